package com.cybezo.widget.datetimepicker.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import org.joda.time.DateTime;

/**
 * A date picker in a dialog: opens on the given day (month from 0), lets the user pick a day from
 * the least date on within the year range, and hands the picked day, at its last minute, to the
 * listener. A picker recreated by the system, which has no listener, closes itself.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DateTime when);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private int minYear = 1900;
    private int maxYear = 2100;
    private DateTime minDate;

    public static DatePickerDialog newInstance(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    /**
     * The first day that may be picked (month from 1).
     */
    public void setMinDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = new DateTime(year, monthOfYear, dayOfMonth, 0, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (listener == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(new DateTime(year, month + 1, dayOfMonth, 23, 59));
                }
            }
        }, year, month, day);
        DatePicker picker = dialog.getDatePicker();
        DateTime first = new DateTime(minYear, 1, 1, 0, 0);
        picker.setMinDate((minDate != null && minDate.isAfter(first) ? minDate : first).getMillis());
        picker.setMaxDate(new DateTime(maxYear, 12, 31, 23, 59).getMillis());
        return dialog;
    }
}
