package com.hx.app.fragments.Dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 * First step of DateTimeChooser. The picker starts on today and has no minimum date: Charts
 * back-dates readings, and the lab hosts check the date themselves.
 */
public class DateChooser extends Fragment {
    /**
     * Read by DateTimeChooser on NEXT and again on DONE, after this fragment has been replaced.
     * The picker is therefore kept when the view is destroyed, and Back shows it with the same date.
     * getMonth() is 0-based.
     */
    public DatePicker datePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (datePicker == null) {
            datePicker = new DatePicker(getActivity());
        }
        return datePicker;
    }
}
