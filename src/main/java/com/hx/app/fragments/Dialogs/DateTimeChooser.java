/*
 * Runs a two-step picker inside one dialog: a date step, then either a time step or a slot step,
 * all swapped in and out of the same child container. The NEXT button is built in code, and its
 * label is the only step state: "NEXT" means the date is still being chosen and "DONE" means the
 * second step is showing. The host activity type decides several things: which second step is
 * shown, where the formatted result is written (the adapter or the text view), and how the host's
 * order button is relabelled. On DONE the chosen values go into an Intent, which is passed to the
 * target fragment with result code 1 before the dialog dismisses.
 */
package com.hx.app.fragments.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.Diagnostics.CheckoutPage;
import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.fragments.Diagnostics.LabSummary;
import com.hx.app.fragments.Diagnostics.Slots;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeChooser extends DialogFragment
{
    /**
     * Receives the formatted date and time on DONE when the host is neither CheckoutPage nor
     * LabsPrescription; only the first newInstance sets it.
     */
    CustomTextView edit;
    Button btn;
    /**
     * Amount added to CheckoutPage's total in the order button label.
     */
    int pickup;

    Context context;
    /**
     * Adapter whose chooseText receives the formatted slot on DONE for lab hosts; only the second
     * newInstance sets it.
     */
    LabSummary.ListCustomAdapter lca;

    /**
     * Use for hosts other than CheckoutPage and LabsPrescription, because their DONE path writes
     * into edit and never touches lca.
     */
    public static DateTimeChooser newInstance(CustomTextView edit, Button btn)
    {
        DateTimeChooser fragment = new DateTimeChooser();
        fragment.edit = edit;
        fragment.btn = btn;

        return fragment;
    }

    /**
     * Use for CheckoutPage and LabsPrescription, because their DONE path writes into lca and reads
     * pickup for the button label.
     */
    public static DateTimeChooser newInstance(LabSummary.ListCustomAdapter adapter, Button btn, int pickup)
    {
        DateTimeChooser fragment = new DateTimeChooser();
        fragment.lca = adapter;
        fragment.btn = btn;
        fragment.pickup = pickup;

        return fragment;
    }

    /**
     * Saves nothing and does not call super. edit, btn, lca and pickup are plain fields set only
     * by newInstance, so a picker recreated with its screen (after a rotation) has none of them:
     * onCreate closes it, and the host's button opens a new one.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Inflated with a null parent, so the root element's layout_ attributes in the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_datetime_chooser, null);

        final LinearLayout datetime = (LinearLayout) view.findViewById(R.id.fragment_datetime);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.datetime_chooser);

        // The child manager keeps the date, time and slot fragments inside this dialog, so the
        // back-stack entries added on NEXT pop back to the date step.
        final FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        final DateChooser dateChooser = new DateChooser();
        final TimeChooser timeChooser = new TimeChooser();

        // Every later replace uses the same container and tag, so only one step is attached at a
        // time.
        fragmentTransaction.add(datetime.getId(), dateChooser, "HELLO");

        fragmentTransaction.commit();

        final Button btn1 = new Button(context);
        btn1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 40)));
        btn1.setText("NEXT");
        btn1.setTextColor(Color.WHITE);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn1.setTypeface(null,Typeface.BOLD);
        btn1.setBackgroundColor(Color.parseColor("#FD6C3B"));

        // One Slots instance per view, so DONE reads hour and minute from the same object that
        // NEXT showed.
        final Slots slots = new Slots();

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(btn1.getText().equals("NEXT"))
                {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // changing the Child Fragment UI
                    if(((getActivity() instanceof CheckoutPage) || (getActivity() instanceof LabsPrescription)))
                    {
                        // getting date from DateChooser and constructing a calendar instance
                        Calendar calendar = new GregorianCalendar(dateChooser.datePicker.getYear(), dateChooser.datePicker.getMonth(), dateChooser.datePicker.getDayOfMonth(), 0, 0);

                        // Comparing yyyyMMdd strings compares calendar days only: a date picked
                        // for today at 00:00 and the current time of 15:30 both format to the same
                        // string, so today is accepted even though its midnight is already past.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                        if(sdf.format(new Date()).equals(sdf.format(calendar.getTime()))){
                            // Seconds since the epoch at local midnight of the chosen day; the
                            // integer division drops the milliseconds.
                            long time = calendar.getTimeInMillis() / 1000;
                            slots.date = time;
                            slots.btn = btn1;
                            fragmentTransaction.replace(datetime.getId(), slots, "HELLO");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                            btn1.setText("DONE");
                        } else if(new Date().after(calendar.getTime())){
                            Toast.makeText(context, "Pickup date should be greater than today's date", Toast.LENGTH_LONG).show();
                        } else {
                            long time = calendar.getTimeInMillis() / 1000;
                            slots.date = time;
                            slots.btn = btn1;
                            fragmentTransaction.replace(datetime.getId(), slots, "HELLO");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                            btn1.setText("DONE");
                        }
                    } else
                    {
                        // Non-lab hosts get a plain time picker instead of slots.
                        fragmentTransaction.replace(datetime.getId(), timeChooser, "HELLO");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        btn1.setText("DONE");
                    }
                } else
                {
                    // DatePicker months are zero-based, so "month" is 0 for January.
                    Intent intent = new Intent();
                    intent.putExtra("year", dateChooser.datePicker.getYear());
                    intent.putExtra("month", dateChooser.datePicker.getMonth());
                    intent.putExtra("date", dateChooser.datePicker.getDayOfMonth());

                    // Gives text such as "05 Mar | 14:30".
                    DateFormat display = new SimpleDateFormat("dd MMM | HH:mm");

                    // for labs dialog
                    if(((getActivity() instanceof CheckoutPage) || (getActivity() instanceof LabsPrescription)))
                    {
                        intent.putExtra("hour", slots.hour);
                        intent.putExtra("min", slots.minute);

                        Calendar calendar = new GregorianCalendar(dateChooser.datePicker.getYear(), dateChooser.datePicker.getMonth(), dateChooser.datePicker.getDayOfMonth(), slots.hour, slots.minute);
                        lca.chooseText = display.format(calendar.getTimeInMillis());
                        lca.notifyDataSetChanged();
                    }
                    else
                    {
                        // getCurrentHour is always 0 to 23, whatever clock style the picker shows.
                        intent.putExtra("hour", timeChooser.timePicker.getCurrentHour());
                        intent.putExtra("min", timeChooser.timePicker.getCurrentMinute());

                        Calendar calendar = new GregorianCalendar(dateChooser.datePicker.getYear(), dateChooser.datePicker.getMonth(), dateChooser.datePicker.getDayOfMonth(), timeChooser.timePicker.getCurrentHour(), timeChooser.timePicker.getCurrentMinute());
                        edit.setText(display.format(calendar.getTimeInMillis()));
                    }

                    // Example: a total of 500.0 and a pickup of 50 give "Total Rs. 550.0 - Place
                    // Order", because float plus int yields a float. A zero total gives plain
                    // "Place Order".
                    if(btn!=null) {
                        if(getActivity() instanceof CheckoutPage)
                        {
                            CheckoutPage cp = (CheckoutPage) getActivity();
                            if(cp.total != 0.0f)
                            {
                                btn.setText("Total Rs. " + (cp.total+pickup) + " - Place Order");
                            } else btn.setText("Place Order");
                        } else btn.setText("Place Order");
                    }

                    // Requires a target fragment set before the dialog is shown; the extras year,
                    // month, date, hour and min are what it receives.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
                    dismiss();
                }
            }
        });

        ll.addView(btn1);

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
}
