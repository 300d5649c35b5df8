/*
 * Stand-in for the DateSlider dialog of the android-dateslider widget library, written from this
 * app's caller (DateChooserFactory): only the members it calls, on a support DialogFragment. The
 * dialog shows the given layout, which must hold a TextView @android:id/text1 (shows the chosen
 * date), a SeekBar @android:id/progress (one step a day from min to max) and a Button
 * @android:id/button1 (reports the chosen date to the listener and closes the dialog).
 */
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

public class DateSlider extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selected);
	}

	private static final String LAYOUT = "layout", INITIAL = "initial", MIN = "min", MAX = "max", SELECTED = "selected";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private OnDateSetListener listener;
	private Calendar selected;

	/**
	 * For the fragment manager's re-creation; the listener is then gone.
	 */
	public DateSlider() {
	}

	/**
	 * @param initial the date chosen at first (null for today); min and max bound the choice (null: the initial date)
	 */
	public DateSlider(int layoutId, OnDateSetListener listener, Calendar initial, Calendar min, Calendar max) {
		this.listener = listener;
		Calendar start = day(initial != null ? initial : Calendar.getInstance());
		Bundle arguments = new Bundle();
		arguments.putInt(LAYOUT, layoutId);
		arguments.putSerializable(INITIAL, start);
		arguments.putSerializable(MIN, min != null ? day(min) : start);
		arguments.putSerializable(MAX, max != null ? day(max) : start);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		final Calendar min = (Calendar) arguments.getSerializable(MIN);
		Calendar max = (Calendar) arguments.getSerializable(MAX);
		Calendar saved = savedInstanceState != null ? (Calendar) savedInstanceState.getSerializable(SELECTED) : null;
		selected = saved != null ? saved : (Calendar) arguments.getSerializable(INITIAL);

		View view = LayoutInflater.from(getActivity()).inflate(arguments.getInt(LAYOUT), null);
		final TextView text = (TextView) view.findViewById(android.R.id.text1);
		SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
		seekBar.setMax(Math.max(0, days(min, max)));
		seekBar.setProgress(days(min, selected));
		select(plusDays(min, seekBar.getProgress()), text);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				select(plusDays(min, progress), text);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Only the position matters.
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Only the position matters.
			}
		});
		view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDateSet(DateSlider.this, (Calendar) selected.clone());
				}
				dismiss();
			}
		});

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SELECTED, selected);
	}

	private void select(Calendar day, TextView text) {
		selected = day;
		text.setText(DateFormat.getDateInstance(DateFormat.LONG).format(day.getTime()));
	}

	/** A copy of calendar at the start of its day. */
	private static Calendar day(Calendar calendar) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	/** Whole days from one midnight to another, rounded to absorb daylight saving shifts. */
	private static int days(Calendar from, Calendar to) {
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (double) DAY_MS);
	}

	private static Calendar plusDays(Calendar from, int days) {
		Calendar day = (Calendar) from.clone();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}
}
