/*
 * Shows the order summary for a diagnostics booking as a list of rows over a bottom action button,
 * all built in code inside an inflated layout. Which rows appear depends on whether the host
 * activity is LabsPrescription or CheckoutPage. On creation it fetches the cash points for the
 * chosen address behind a blocking progress dialog. The result fills points, discount and the
 * pickup charges, then the rows are refreshed. The button and the appointment row open
 * DateTimeChooser with this fragment as target under request code 2, and onActivityResult turns
 * the returned fields into a timestamp in time. Once time is set, the button opens
 * OrderConfirmation instead.
 */
package com.hx.app.fragments.Diagnostics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.Diagnostics.CheckoutPage;
import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.DateTimeChooser;
import com.hx.app.fragments.Dialogs.OrderConfirmation;
import com.hx.app.models.Common.AermedPoints;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.Address;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LabSummary extends Fragment {
    /**
     * address is an id matched against Address.id in the application's address list and is also
     * sent to the points fetch.
     */
    public int address;
    public String appointment;
    /**
     * lab is shown as the value of the Lab row.
     */
    public String lab;
    public String payment;
    Context context;
    /**
     * discount stays null from the short newInstance until the fetch fills it; a non-null value
     * passed in is kept, because the fetch only fills it when null.
     */
    public String discount;
    /**
     * points is the cash amount from the fetch, shown in the read-only last row; it is null until
     * the fetch succeeds.
     */
    String points;
    ListCustomAdapter lca;
    /**
     * total feeds the Total row and is 0 when built by the short newInstance.
     */
    int total, mrp;
    public Button btn;
    /**
     * pickup is 0 unless the fetch finds the CheckoutPage total at or below the lab minimum, when
     * it takes the pickup charge; both picker openings hand it to DateTimeChooser.
     */
    int pickup;
    /**
     * time is the chosen appointment in epoch milliseconds; 0 means none yet, and that decides
     * what the button does.
     */
    long time;
    /**
     * Both stay 0 until a fetch succeeds while hosted by a CheckoutPage.
     */
    int minimum_charge,pickup_charge;

    public LabSummary() {
    }

    /**
     * The values are assigned straight to fields rather than put in an arguments Bundle.
     */
    public static LabSummary newInstance(int address, String appointment, String payment, String lab) {
        LabSummary fragment = new LabSummary();
        fragment.address = address;
        fragment.lab = lab;
        fragment.appointment = appointment;
        fragment.payment = payment;
        fragment.discount = null;
        fragment.total = 0;
        fragment.pickup = 0;
        fragment.mrp = 0;
        return fragment;
    }

    /**
     * Used when total and mrp are already known; the discount given here wins over the one the
     * fetch returns.
     */
    public static LabSummary newInstance(int address, String appointment, String payment, String lab, String discount, int total, int mrp) {
        LabSummary fragment = new LabSummary();
        fragment.address = address;
        fragment.lab = lab;
        fragment.appointment = appointment;
        fragment.payment = payment;
        fragment.discount = discount;
        fragment.total = total;
        fragment.mrp = mrp;
        fragment.pickup = 0;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must hold a RelativeLayout with id order_component, since the list,
        // button and spinner are all added to it.
        View view = inflater.inflate(R.layout.fragment_order_components, container, false);
        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.order_component);
        // context is kept for callbacks that run later, such as the fetch's error toast and the
        // analytics events.
        context = getActivity();


        ListView lv = new ListView(getActivity());
        // getView picks each row's kind by comparing its label in lower case, so changing this
        // text changes the row. On LabsPrescription the rows are appointment, Discount, Address
        // and cash; on CheckoutPage they are appointment, Total, Lab, Address and cash.
        ArrayList<String> arr = new ArrayList<>();
        arr.add("Pick an Appointment");
        if (getActivity() instanceof LabsPrescription)
            arr.add("Discount");
        else if (getActivity() instanceof CheckoutPage)
            arr.add("Total");
        if (getActivity() instanceof CheckoutPage)
            arr.add("Lab");
        arr.add("Address");
        arr.add("Aermed Cash to be used");
        lca = new ListCustomAdapter(arr);
        lv.setAdapter(lca);
        lv.setPadding(0, 0, 0, CommonFunction.dpToPixels(getActivity(), 15));
        // The list-level listener does nothing; rows that react to taps set their own listeners in
        // getView.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        ll.addView(lv);


        // The spinner starts hidden and is handed, with the button, to OrderConfirmation.
        ProgressBar spinner = new ProgressBar(getActivity());

        btn = new Button(getActivity());


        btn.setText("Choose appointment date & time");
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundColor(Color.parseColor("#FD6C3B"));

        // The button is pinned to the bottom of the layout at 50dp tall.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(getActivity(), 50));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn.setLayoutParams(rl);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No appointment chosen yet: open the date/time picker, otherwise place the order
                if (time == 0) {
                    try {
                        // Records an analytics tap event; a failure while building the JSON
                        // properties is only printed and the picker still opens.
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "choose appointment button");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Diagnostic tap", props);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The picker receives the adapter, the button and the current pickup, and its
                    // result returns through onActivityResult with request code 2.
                    DateTimeChooser fl = DateTimeChooser.newInstance(lca, btn, pickup);
                    fl.show(getFragmentManager(), "asd");
                    fl.setTargetFragment(LabSummary.this, 2);
                } else {
                    if (getActivity() instanceof LabsPrescription) {
                        LabsPrescription lp = (LabsPrescription) getActivity();

                        // On LabsPrescription an order needs at least one prescription image; with
                        // none, the spinner is hidden and a toast asks for one.
                        if (lp.images.size() == 0)
                        {
                            spinner.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Please choose a prescription to upload", Toast.LENGTH_LONG).show();
                        }
                        else {
                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "place order");
                                props.put("mobile", PreferenceUtils.getMobile(context));
                                mixpanel.track("Diagnostic tap", props);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            getActivity().getSupportFragmentManager().beginTransaction();
                            // OrderConfirmation is given the spinner and the button.
                            OrderConfirmation newFragment = OrderConfirmation.newInstance(spinner, btn);
                            newFragment.show(getFragmentManager(), "dialog");
                        }
                    }
                    else {
                        // Any other host, CheckoutPage included, goes straight to the confirmation
                        // dialog without the image check.
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "place order");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Diagnostic tap", props);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        getActivity().getSupportFragmentManager().beginTransaction();
                        OrderConfirmation newFragment = OrderConfirmation.newInstance(spinner, btn);
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                }
            }
        });

        ll.addView(btn);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner.setLayoutParams(rlp);
        spinner.setProgressDrawable(getResources().
                getDrawable(R.drawable.circular_progress_bar));
        spinner.setVisibility(View.GONE);
        ll.addView(spinner);

        // The dialog stays up until the fetch reports success or error, and both callbacks dismiss
        // it.
        ProgressDialog progress = ProgressDialog.show(getActivity(), "Please wait",
                "Fetching latest Aermed cash", true);
        progress.show();

        HashMap<String,String> params = new HashMap<>();
        // address is the id of the chosen address, sent as a decimal string.
        params.put("address",""+address);

        NetworkUtils.fetch_aermed_points(getActivity(),params, new NetworkUtils.NetworkCallback<ResponseModel.Response_AermedPoints>() {
            @Override
            public void onSuccess(ResponseModel.Response_AermedPoints response) {

                // points is replaced on every success, while the server's lab discount is used
                // only when none was passed in.
                points = response.response.points ;
                if (discount == null)
                    discount = response.response.discount_labs;

                lca.notifyDataSetChanged();
                // On CheckoutPage the pickup charge and lab minimum are also copied into the
                // activity, and its own list is refreshed.
                if (getActivity() instanceof CheckoutPage) {
                    CheckoutPage cp = (CheckoutPage) getActivity();
                    cp.pickup = response.response.pickup_charge;
                    cp.lab_min = response.response.lab_min;
                    cp.lca.notifyDataSetChanged();
                    minimum_charge=response.response.lab_min;
                    pickup_charge=response.response.pickup_charge;

                    // With lab_min 500 and pickup_charge 50, a cart total of 450 or 500 sets
                    // pickup to 50, while 600 leaves it at 0.
                    if (cp.total<=minimum_charge)
                        pickup=pickup_charge;

                }
                progress.dismiss();
            }

            @Override
            public void onError() {
                progress.dismiss();
                Toast.makeText(context,"Some error occurred. Please try again later",Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * Builds every row afresh from its label; convertView is not reused, so each call creates new
     * views.
     */
    public class ListCustomAdapter extends BaseAdapter {
        ArrayList<String> _data;
        /**
         * choose holds the appointment row's value view from the latest getView, and chooseText is
         * the text that row shows, starting as Choose; both are public so holders of the adapter
         * can reach them.
         */
        public CustomTextView choose;
        public String chooseText;

        public ListCustomAdapter(ArrayList<String> data) {
            _data = data;
            chooseText ="Choose";
        }

        @Override
        public int getCount() {
            // An empty label list reports one row; otherwise the count is the number of labels.
            return _data.size() < 0 ? 0 : _data.size() == 0 ? 1 : _data.size();
        }

        @Override
        public Object getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is a RelativeLayout with the label on the left and, for the known labels, a
            // value aligned to the right.
            RelativeLayout listLayout = new RelativeLayout(getActivity());
            listLayout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listLayout.setPadding(CommonFunction.dpToPixels(getActivity(), 16),
                    CommonFunction.dpToPixels(getActivity(), 16),
                    CommonFunction.dpToPixels(getActivity(), 16),
                    CommonFunction.dpToPixels(getActivity(), 10));
            CustomTextView leftText, rightText;
            leftText = new CustomTextView(getActivity(), _data.get(position), 0, 13);
            leftText.setPadding(CommonFunction.dpToPixels(getActivity(), 0), 0, 0, 0);
            listLayout.addView(leftText);

            // The right-hand text is add1 of the entry whose id is address in the application's
            // address list. The address must be in that list.
            if (_data.get(position).toLowerCase().equals("address")) {
                Address add = null;
                // If several entries share the id, the last match is kept.
                for (Address a : ApplicationController.getInstance().getAddress())
                    if (a.id == address) add = a;
                rightText = new CustomTextView(getActivity(), add.add1, 1, 13, Color.parseColor("#4C4C4C"));
                // Tapping the address row pops the back stack, returning to the screen before this
                // fragment.
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFragmentManager().popBackStack();
                    }
                });

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightText.setLayoutParams(rlp);
                rightText.setPadding(0, 0, CommonFunction.dpToPixels(getActivity(), 0), 0);
                listLayout.addView(rightText);
            } else if (_data.get(position).toLowerCase().equals("lab")) {
                rightText = new CustomTextView(getActivity(), lab, 1, 13, Color.parseColor("#4C4C4C"));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightText.setLayoutParams(rlp);
                // Tapping the lab row finishes the whole activity.
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
                rightText.setPadding(0, 0, CommonFunction.dpToPixels(getActivity(), 0), 0);
                listLayout.addView(rightText);
            } else if (_data.get(position).toLowerCase().equals("pick an appointment")) {
                // Shows chooseText in the accent colour; tapping the row opens the same picker as
                // the button, with the current pickup.
                choose = new CustomTextView(getActivity(), chooseText, 1, 13, Color.parseColor("#FD6C3B"));
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                choose.setLayoutParams(rlp);
                choose.setPadding(0, 0, CommonFunction.dpToPixels(getActivity(), 0), 0);
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateTimeChooser fl = DateTimeChooser.newInstance(lca, btn, pickup);
                        fl.show(getFragmentManager(), "asd");
                        fl.setTargetFragment(LabSummary.this, 2);
                    }
                });
                listLayout.addView(choose);
            } else if (_data.get(position).toLowerCase().equals("discount")) {
                // Shows discount, which is null until it is passed in or fetched.
                rightText = new CustomTextView(getActivity(), discount, 1, 13, Color.parseColor("#4C4C4C"));

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightText.setLayoutParams(rlp);
                rightText.setPadding(0, 0, CommonFunction.dpToPixels(getActivity(), 0), 0);

                listLayout.addView(rightText);
            } else if (_data.get(position).toLowerCase().equals("total")) {
                LinearLayout textContentBottom = new LinearLayout(context);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textContentBottom.setLayoutParams(rlp);
                textContentBottom.setOrientation(LinearLayout.HORIZONTAL);
                listLayout.addView(textContentBottom);

                // Orders at or below the lab minimum carry the pickup charge, as the picker's
                // pickup does
                int total_charge;
                // Until the points fetch succeeds, minimum_charge and pickup_charge are 0, so the
                // plain total is shown. With minimum_charge 500 and pickup_charge 50, a total of
                // 500 shows "Rs. 550" and a total of 600 shows "Rs. 600".
                if (total<= minimum_charge)
                    total_charge=total+pickup_charge;
                else
                    total_charge=total;

                final CustomTextView priceText = new CustomTextView(context, "Rs. " + total_charge, 1, 13, Color.parseColor("#FD6C3B"));
                priceText.setPadding(0, 0, CommonFunction.dpToPixels(context, 5), 0);
                textContentBottom.addView(priceText);
                // The discount text follows the price in a lighter colour inside the same
                // horizontal layout.
                final CustomTextView disc = new CustomTextView(context, discount, 1, 13, Color.parseColor("#BAA7AE"));
                textContentBottom.addView(disc);

            } else if (_data.get(position).toLowerCase().equals("aermed cash to be used")) {
                // The cash row shows points in a disabled EditText 100dp wide and right aligned,
                // so it cannot be edited. The row's top padding drops to 7dp and the label is
                // pushed down 7dp so the two line up.
                EditText editText = new EditText(getActivity());
                editText.setText(points);
                editText.setEnabled(false);
                leftText.setPadding(0, CommonFunction.dpToPixels(getActivity(), 7), 0, 0);
                listLayout.setPadding(CommonFunction.dpToPixels(getActivity(), 16),
                        CommonFunction.dpToPixels(getActivity(), 7),
                        CommonFunction.dpToPixels(getActivity(), 16),
                        CommonFunction.dpToPixels(getActivity(), 10));
                editText.setBackground(null);
                editText.setGravity(Gravity.END);
                editText.setTypeface(CustomTextView.getFont(getActivity(), 1));
                editText.setTextColor(Color.parseColor("#4C4C4C"));
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(getActivity(), 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                editText.setLayoutParams(rlp);
                listLayout.addView(editText);
            }

            return listLayout;

        }
    }

    /**
     * Handles only request code 2 from DateTimeChooser, and missing extras read as 0.
     * GregorianCalendar counts months from 0, so month 0 is January, and the time is built in the
     * device's default time zone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {

            int year = data.getIntExtra("year", 0);
            int month = data.getIntExtra("month", 0);

            int date = data.getIntExtra("date", 0);

            int hour_fetched = data.getIntExtra("hour", 0);
            int min_fetched = data.getIntExtra("min", 0);


            Calendar calendar = new GregorianCalendar(year, month, date,hour_fetched, min_fetched);

            // Only these two host types store the timestamp, in the activity's appointment and in
            // time. Under any other host, time stays 0 and the button keeps opening the picker.
            if (getActivity() instanceof CheckoutPage) {
                CheckoutPage cp = (CheckoutPage) getActivity();
                cp.appointment=calendar.getTimeInMillis();
                time = calendar.getTimeInMillis();
            }

            else if (getActivity() instanceof LabsPrescription) {
                LabsPrescription cp = (LabsPrescription) getActivity();
                cp.appointment=calendar.getTimeInMillis();
                time = calendar.getTimeInMillis();
            }
        }


    }
}
