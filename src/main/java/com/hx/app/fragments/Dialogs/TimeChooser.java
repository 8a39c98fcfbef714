package com.hx.app.fragments.Dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

/**
 * Second step of DateTimeChooser for hosts other than the lab screens. The picker starts on the
 * current time, in 24-hour form.
 */
public class TimeChooser extends Fragment {
    /**
     * Read by DateTimeChooser on DONE (getCurrentHour 0-23, getCurrentMinute). Kept when the view
     * is destroyed, like DateChooser.datePicker.
     */
    public TimePicker timePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (timePicker == null) {
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
        }
        return timePicker;
    }
}
