/*
 * Builds a DatePickerDialog from the year, month and day that newInstance stores in the arguments,
 * optionally bounded by first and last dates added to the same bundle. Only the arguments survive
 * recreation, not the listener field, so onCreateDialog falls back to
 * DateChooserFactory.standardPickerListener when that field is null. Call newInstance first, then
 * setFirstAndLastDate and setOnDateChangedListener, then show the fragment.
 */
package com.velrotor.reader.fragments.dialogs;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velrotor.reader.utilities.DateChooserFactory;

import java.util.Calendar;

/**
 * A DatePickerDialog limited to a range of dates. After the dialog is recreated its listener is the
 * one DateChooserFactory created last.
 */
public class DateDialogFragment extends DialogFragment {

	/**
	 * Keys of the arguments bundle; first and last hold serialized Calendar objects.
	 */
	private static final String YEAR = "year", MONTH = "month", DAY = "day", FIRST = "first", LAST = "last";

	private DatePickerDialog.OnDateSetListener listener;

	/**
	 * @param month zero-based, as Calendar keeps it
	 */
	public static DateDialogFragment newInstance(int year, int month, int day) {
		Bundle arguments = new Bundle();
		arguments.putInt(YEAR, year);
		arguments.putInt(MONTH, month);
		arguments.putInt(DAY, day);
		DateDialogFragment fragment = new DateDialogFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	public void setOnDateChangedListener(DatePickerDialog.OnDateSetListener listener) {
		this.listener = listener;
	}

	/**
	 * @param first first date that can be picked, null for no limit
	 * @param last  last date that can be picked, null for no limit
	 */
	public void setFirstAndLastDate(Calendar first, Calendar last) {
		// Writes into the bundle that newInstance set, so it must be called after newInstance; a
		// null argument stores null, which onCreateDialog reads as no limit.
		getArguments().putSerializable(FIRST, first);
		getArguments().putSerializable(LAST, last);
	}

	/**
	 * getDatePicker, with its minimum and maximum dates, needs API level 11, which this annotation
	 * declares.
	 */
	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		DatePickerDialog.OnDateSetListener onDateSet = listener != null ? listener : DateChooserFactory.standardPickerListener;
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSet, arguments.getInt(YEAR),
				arguments.getInt(MONTH), arguments.getInt(DAY));
		Calendar first = (Calendar) arguments.getSerializable(FIRST);
		Calendar last = (Calendar) arguments.getSerializable(LAST);
		if (last != null) {
			dialog.getDatePicker().setMaxDate(last.getTimeInMillis());
		}
		if (first != null) {
			dialog.getDatePicker().setMinDate(first.getTimeInMillis());
		}
		return dialog;
	}
}
