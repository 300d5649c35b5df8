/*
 * Builds a date-choosing dialog fragment and adapts its callback to OnDateChosenListener, always
 * with a 1-based month. getDateChooser picks a DateSlider when the device-version helper or the
 * caller asks for it, and otherwise a DateDialogFragment. The standard path keeps its callback in
 * a public static field that each call replaces.
 */
package com.velrotor.reader.utilities;

import android.app.DatePickerDialog;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.velrotor.reader.R;
import com.velrotor.reader.fragments.dialogs.DateDialogFragment;
import com.velrotor.reader.listener.OnDateChosenListener;

import java.util.Calendar;

/**
 * Factory for creating either a {@link DatePickerDialog} or a {@link DateSlider}
 */
public class DateChooserFactory {
		
	private static final String TAG = DateChooserFactory.class.toString();

    public static DatePickerDialog.OnDateSetListener standardPickerListener;
	
	private DateChooserFactory() {
	}
	
	/**
	 * Creates either a DateSlider or a DatePickerDialog based on the parameter
	 * @param useDateSliderStandard flag forcing the date slider
	 * @param first first selectable date
	 * @param last last selectable date
	 * @param currentDate initially selected date
	 * @param listener listener
	 */
	public static DialogFragment getDateChooser(boolean useDateSliderStandard, Calendar first, Calendar last, Calendar currentDate, OnDateChosenListener listener) {

        // The version-specific instance decides the default, and a forced flag can only add the
        // slider, never remove it.
        final boolean useDateSliderByDefault = Compatibility.get().useDateSlider();
		if (useDateSliderByDefault || useDateSliderStandard) {
			return createDateSliderDialog(first, last, currentDate, listener);			
		} else {
			return createStandardDatePickerDialog(first, last, currentDate, listener);
		}
	}

	private static DialogFragment createDateSliderDialog(Calendar first, Calendar last, Calendar currentDate, final OnDateChosenListener listener) {
		DateSlider.OnDateSetListener onDateChangedListener = new DateSlider.OnDateSetListener() {
			
			@Override
			public void onDateSet(DateSlider view, Calendar calendar) {
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so March arrives as 2 and reaches the listener as
				// 3.
				int month = calendar.get(Calendar.MONTH)+1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				listener.onDateChosen(year, month, day);
			}
		};

		return new DateSlider(R.layout.vertical_date_slider, onDateChangedListener, currentDate, first, last);
	}

	private static DialogFragment createStandardDatePickerDialog(Calendar first, Calendar last, final Calendar currentDate, final OnDateChosenListener listener) {

		 // Assigning the static field replaces the callback stored by any earlier call.
		 standardPickerListener = new DatePickerDialog.OnDateSetListener() {
			 @Override
			 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                 // DatePicker also reports a zero-based month, so the same +1 gives both paths one
                 // month range.
                 listener.onDateChosen(year, monthOfYear+1, dayOfMonth);
             }
		 };

        // The fragment gets the zero-based month straight from currentDate, while Calendar.DATE is
        // the same field as DAY_OF_MONTH.
        DateDialogFragment fragment = DateDialogFragment.newInstance(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
        fragment.setOnDateChangedListener(standardPickerListener);
        fragment.setFirstAndLastDate(first, last);
        return fragment;
	}
}
