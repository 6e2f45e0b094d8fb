/*
 * Shows a date picker dialog that allows only today or earlier, optionally preset from a
 * "dd/MM/yyyy" string, and returns the chosen date as zero-padded "dd/MM/yyyy" through
 * OnDatePicker. newInstance stores the preset and the listener. onAttach falls back to the host
 * when no listener was set. onCreateDialog makes this fragment the dialog's date-set listener, so
 * onDateSet runs when the user confirms.
 */
package com.normevik.nashamuktbharatabhiyaan.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.normevik.nashamuktbharatabhiyaan.interfaces.OnDatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked date; newInstance sets it, or onAttach takes the host in its place.
     */
    private OnDatePicker mListener;
    /**
     * Preset date as "dd/MM/yyyy"; an empty string opens the picker on today.
     */
    private String dateStr = "";
    private Context context;
    private final String TAG = "DatePickerFragment";
    /**
     * Copy of the last formatted date; the listener receives the same text.
     */
    String pickedDate = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A fragment that the system recreates (after a rotation, say) has no listener of its
        // own; the screen that hosts it is the one that asked for the date.
        if (mListener == null && context instanceof OnDatePicker) {
            mListener = (OnDatePicker) context;
        }
    }

    public static DatePickerFragment newInstance(String dateStr, OnDatePicker listener) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.dateStr = dateStr;
        datePickerFragment.mListener = listener;

        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int day, month, year;
        // The defaults are today's date; Calendar.MONTH is zero-based, which is what
        // DatePickerDialog expects.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Preset the picker from a "dd/MM/yyyy" string when one was given
        if (this.dateStr.length() != 0) {
            // Day is the text before the first slash, month the text between the first and last
            // slash, and year the text after the last slash; month drops by one for the zero-based
            // picker, so "05/03/2021" gives day 5, month 2, year 2021.
            day = Integer.parseInt(this.dateStr.substring(0,this.dateStr.indexOf("/")));
            month = Integer.parseInt(this.dateStr.substring(this.dateStr.indexOf("/")+1, this.dateStr.lastIndexOf("/"))) - 1;
            year = Integer.parseInt(this.dateStr.substring(this.dateStr.lastIndexOf("/")+1));
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Dates after the present moment cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePickerDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Log.d(TAG, "onDateSet.................................." );

        String dayStr = "";
        String date = "";

        // Pads to two digits; month arrives zero-based, so month < 9 covers January to September,
        // and day 7, month 0, year 2024 yields "07/01/2024".
        if(day < 10){
            dayStr = "0"+ String.valueOf(day);
        }else{
            dayStr = day + "";
        }

        String monthStr = "";
        if (month < 9){
            monthStr = "0"+ (month+1);
        }else{
            monthStr = (month+1) + "";
        }

        date = dayStr  + "/" + monthStr + "/" + String.valueOf(year);
        pickedDate = dayStr  + "/" + monthStr + "/" + String.valueOf(year);

        // The second argument is only the padded day, for example "07".
        mListener.onDatePick(date, dayStr);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy DatePickerDialog............................");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView DatePickerDialog............................");
    }
}
