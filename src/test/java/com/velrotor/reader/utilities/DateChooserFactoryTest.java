/*
 * Tests DateChooserFactory.getDateChooser, which takes the slider flag, the first, last and
 * initial dates, and a listener. false gives a DatePickerDialog; true gives a dialog with a
 * SeekBar. The listener writes year, month and day into chosen, with the month reported 1-12 while
 * GregorianCalendar counts months from 0.
 */
package com.velrotor.reader.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The date choosers report the date picked in their own views, month 1-12, within the first and last dates. */
@RunWith(RobolectricTestRunner.class)
public class DateChooserFactoryTest {

    /**
     * Filled by the listener and compared through Arrays.toString.
     */
    private final int[] chosen = new int[3];

    private Dialog show(boolean slider) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        DialogFragment chooser = DateChooserFactory.getDateChooser(slider, new GregorianCalendar(2026, 0, 10),
                new GregorianCalendar(2026, 11, 31), new GregorianCalendar(2026, 5, 15),
                (year, month, day) -> { chosen[0] = year; chosen[1] = month; chosen[2] = day; });
        chooser.show(activity.getSupportFragmentManager(), "date");
        shadowOf(Looper.getMainLooper()).idle();
        return chooser.getDialog();
    }

    @Test
    public void picksAreReportedWithinTheRange() {
        // The picker is set to a day before the first date, and the report must be the first date
        // itself, with month index 0 reported as 1.
        DatePickerDialog picker = (DatePickerDialog) show(false);
        picker.getDatePicker().updateDate(2026, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2026, 1, 10]", Arrays.toString(chosen));

        Dialog slider = show(true);
        ((SeekBar) slider.findViewById(android.R.id.progress)).setProgress(400);
        slider.findViewById(android.R.id.button1).performClick();
        assertEquals("[2026, 12, 31]", Arrays.toString(chosen));
    }
}
