/*
 * Shows the last step of an order: a list of order details, a confirm button pinned to the bottom
 * and a hidden progress spinner, all built in code inside the order_component layout. A factory
 * sets the address id, price and other inputs as public fields. onCreateView then sends the
 * address id to the server and, on success, stores the points, discount message and delivered-by
 * text in further fields and tells the list adapter to redraw. ListCustomAdapter reads these
 * fields each time it builds a row, choosing the right-hand content by the row's label. The
 * hosting activity, OrderSummary or CheckoutPrescription, decides which rows appear, which
 * analytics event is sent and whether the order can be confirmed.
 */
package com.hx.app.fragments.MedicineOrder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.OrderMedicine.CheckoutPrescription;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.OrderConfirmation;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.Address;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order inputs and server results are held as public fields, and the adapter reads them whenever
 * it builds a row.
 */
public class OrderComponents extends Fragment {

    /**
     * Points text from the server, shown in the last row. It is null until the fetch succeeds, and
     * the EditText then shows it as empty.
     */
    public String points;
    public String delivery;
    /**
     * Text for the "Delivered By" row. It stays empty until the server's answer fills it.
     */
    public String delivered_by;
    /**
     * The address id is sent with the points request and is also matched against Address.id to
     * find the ship-to line.
     */
    public int address;
    public String payment;
    /**
     * Created in onCreateView and handed, together with the spinner, to the confirmation dialog.
     */
    public Button btn;
    /**
     * A boxed value that is unboxed when the total row adds it to delivery_charges.
     */
    public Float price;
    public Float discount;
    public String discount_message;
    /**
     * Added to price only for the "Total MRP" row. The shorter factory leaves it at 0.
     */
    public int delivery_charges;
    public OrderComponents() {
        // Required empty public constructor
    }

    /**
     * Fields are set directly on the new instance. The fields the server fills later start as
     * empty text, with zero discount and zero delivery charges.
     */
    public static OrderComponents newInstance(int address, String delivery, String payment, Float price)
    {
        OrderComponents fragment = new OrderComponents();
        fragment.address = address;
        fragment.delivery=delivery;
        fragment.payment=payment;
        fragment.price = price;
        fragment.delivered_by="";
        fragment.discount = 0f;
        fragment.discount_message = "";
        fragment.delivery_charges = 0;
        return fragment;
    }

    /**
     * The same as the shorter factory, except that delivery_charges comes from the caller.
     */
    public static OrderComponents newInstance(int address, String delivery, String payment, Float price, int delivery_charges)
    {
        OrderComponents fragment = new OrderComponents();
        fragment.address = address;
        fragment.delivery = delivery;
        fragment.payment = payment;
        fragment.price = price;
        fragment.delivered_by = "";
        fragment.discount = 0f;
        fragment.discount_message = "";
        fragment.delivery_charges = delivery_charges;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a final local so that the error callback can show its Toast.
        final Context context = getActivity();
        View view=inflater.inflate(R.layout.fragment_order_components, container, false);
        RelativeLayout ll=(RelativeLayout) view.findViewById(R.id.order_component);
        final ListView lv=new ListView(getActivity());

        // The row labels also serve as keys: getView and the click handler match on this text, so
        // a renamed label must be renamed there too. A CheckoutPrescription host gets five rows,
        // with "Total MRP" fourth, while any other host gets four.
        final ArrayList<String> arr=new ArrayList<>();
        arr.add("Discount Applicable");
        arr.add("Ship To");
        arr.add("Delivered By");
        if(getActivity() instanceof CheckoutPrescription)
            arr.add("Total MRP");
        arr.add("Aermed Cash Available");
        // The adapter keeps this same list, so the positions in the click handler index the rows
        // as they are shown.
        final ListCustomAdapter lca=new ListCustomAdapter(arr);
        lv.setAdapter(lca);
        // Adds 15dp of padding below the last row.
        lv.setPadding(0, 0, 0, CommonFunction.dpToPixels(getActivity(),15));
        // Only the "Ship To" row acts on a tap: it logs an event and then runs the activity's back
        // handling.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(getActivity() instanceof OrderSummary) {
                    OrderSummary summary=(OrderSummary)getActivity();
                    if(arr.get(position).equals("Ship To")) {
                        try {
                            // The event name depends on the host. If building the properties
                            // throws, tracking is skipped, but the back step below still runs.
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "ship to");
                            props.put("mobile", PreferenceUtils.getMobile(getActivity()));
                            mixpanel.track("Order Medicine Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        summary.onBackPressed();
                    }
                    else if(arr.get(position).equals("Delivery Speed")){
                    }
                }
                else if(getActivity() instanceof CheckoutPrescription) {
                    // The same steps as for OrderSummary, but under the checkout event name.
                    CheckoutPrescription summary=(CheckoutPrescription)getActivity();
                    if(arr.get(position).equals("Ship To")) {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "ship to");
                            props.put("mobile", PreferenceUtils.getMobile(getActivity()));
                            mixpanel.track("Checkout Prescription Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        summary.onBackPressed();
                    }
                    else if(arr.get(position).equals("Delivery Speed")){
                    }
                }
            }
        });
        lv.setDivider(new ColorDrawable(Color.parseColor("#CDDADF")));
        // Dividers between rows are 1dp high.
        lv.setDividerHeight(CommonFunction.dpToPixels(getActivity(), 1));
        ll.addView(lv);

        // One spinner per view, shared with the confirmation dialog through newInstance.
        final ProgressBar spinner= new ProgressBar(getActivity());
        btn =new Button(getActivity());
        btn.setText("PRESS HERE TO CONFIRM ORDER");
        btn.setTypeface(CustomTextView.getFont(getActivity(), Typeface.BOLD));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btn.setTextColor(Color.WHITE);
        btn.setBackground(getResources().getDrawable(R.drawable.button_drawable));
        // The button is 45dp tall, full width and aligned to the parent's bottom edge.
        RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  CommonFunction.dpToPixels(getActivity(),45));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn.setLayoutParams(rl);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckoutPrescription host can confirm at once. The analytics call is made
                // before the dialog is shown.
                if(getActivity() instanceof CheckoutPrescription){
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props=new JSONObject();
                        props.put("button","order now");
                        props.put("mobile", PreferenceUtils.getMobile(getActivity()));
                        mixpanel.track("Checkout Prescription Tap",props);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction();
                    // The dialog receives this view's spinner and button and is shown with the tag
                    // "dialog".
                    OrderConfirmation newFragment = OrderConfirmation.newInstance(spinner,btn);
                    newFragment.show(getFragmentManager(), "dialog");

                } else if(getActivity() instanceof OrderSummary) {
                    OrderSummary os=(OrderSummary)getActivity();
                    // An OrderSummary host needs at least one chosen image. With none, the spinner
                    // stays hidden, a Toast asks for a prescription, and no event or dialog
                    // follows.
                    if (os.images.size() == 0) {
                        spinner.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Please choose a prescription to upload", Toast.LENGTH_LONG).show();
                    }
                    else {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "order now");
                            props.put("mobile", PreferenceUtils.getMobile(getActivity()));
                            mixpanel.track("Order Medicine Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getActivity().getSupportFragmentManager().beginTransaction();
                        OrderConfirmation newFragment = OrderConfirmation.newInstance(spinner, btn);
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                }
            }
        });
        ll.addView(btn);
        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Centered in the layout and hidden until something else makes it visible.
        spinner.setLayoutParams(rlp);
        spinner.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
        spinner.setVisibility(View.GONE);
        // Added after the button, so it is drawn above both the list and the button.
        ll.addView(spinner);

        // A non-cancelable, indeterminate progress dialog covers the screen until one of the
        // callbacks dismisses it.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "Please wait", "Fetching latest Aermed cash", true);
        progress.show();
        HashMap<String,String> params=new HashMap<>();
        // The server receives the address id as a decimal string, for example address 101 is sent
        // as "101".
        params.put("address",address+"");
        // Until onSuccess runs, the rows read the factory defaults: an empty discount message,
        // empty delivered-by text and no points.
        NetworkUtils.fetch_aermed_points(getActivity(),params,new NetworkUtils.NetworkCallback<ResponseModel.Response_AermedPoints>() {
            @Override
            public void onSuccess(ResponseModel.Response_AermedPoints response) {
                points = response.response.points;
                discount = response.response.discount;
                discount_message = response.response.discount_message;
                delivered_by = response.response.delivery;
                // All the fields are set before this call, so the redraw picks up every new value
                // at once. The dialog closes afterwards.
                lca.notifyDataSetChanged();
                progress.dismiss();
            }

            @Override
            public void onError() {
                // On failure the fields keep their defaults, and the rows stay as they were first
                // drawn.
                progress.dismiss();
                Toast.makeText(context,"Some error occurred. Please try again later",Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * Builds each row from scratch on every call and ignores convertView, so a row always reflects
     * the fragment's fields at the time it is drawn.
     */
    class ListCustomAdapter extends BaseAdapter
    {
        ArrayList<String> _data;
        public ListCustomAdapter(ArrayList<String> data)
        {
            this._data=data;
        }
        @Override
        public int getCount() {
            return _data.size()<0 ? 0 : _data.size()==0 ? 1 : _data.size();
        }

        @Override
        public Object getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout listLayout=new RelativeLayout(getActivity());
            listLayout.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            listLayout.setPadding(CommonFunction.dpToPixels(getActivity(), 16), CommonFunction.dpToPixels(getActivity(), 16),CommonFunction.dpToPixels(getActivity(), 16),CommonFunction.dpToPixels(getActivity(), 10));

            // The label goes on the left. A right-hand view is added only for the labels matched
            // below.
            CustomTextView leftText=new CustomTextView(getActivity(),_data.get(position), Typeface.NORMAL,13);
            leftText.setPadding(CommonFunction.dpToPixels(getActivity(),0),0,0,0);
            listLayout.addView(leftText);

            // Labels are compared in lower case, so the match ignores the case of the list
            // entries.
            if(_data.get(position).toLowerCase().equals("ship to")){
                // The address field is an address id, looked up in the application's address list.
                ArrayList<Address> add=ApplicationController.getInstance().getAddress();
                Address shipTo = null;
                // The loop does not stop at a match, so if two addresses share the id, the later
                // one in the list is shown.
                for (Address a : add) if (a.id == address) shipTo = a;
                CustomTextView rightText;
                // With no address of that id in the list (an empty list, say) the row shows none.
                if(shipTo==null)
                    rightText = new CustomTextView(getActivity(),"",Typeface.BOLD,13,Color.parseColor("#61C790"));
                else
                    rightText = new CustomTextView(getActivity(),shipTo.add1,Typeface.BOLD,13,Color.parseColor("#4C4C4C"));

                RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightText.setLayoutParams(rlp);
                rightText.setPadding(0,0,CommonFunction.dpToPixels(getActivity(),0),0);
                listLayout.addView(rightText);
            }
            else if(_data.get(position).toLowerCase().equals("delivered by")){
                CustomTextView rightText = new CustomTextView(getActivity(),delivered_by,Typeface.BOLD,13,Color.parseColor("#4C4C4C"));

                RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightText.setLayoutParams(rlp);
                rightText.setPadding(0,0,CommonFunction.dpToPixels(getActivity(),0),0);
                listLayout.addView(rightText);
            }
            else if(_data.get(position).toLowerCase().equals("discount applicable")){
                    CustomTextView rightText = new CustomTextView(getActivity(),discount_message,Typeface.BOLD,13,Color.parseColor("#FD6C3B"));

                    RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rightText.setLayoutParams(rlp);
                    rightText.setPadding(0,0,CommonFunction.dpToPixels(getActivity(),0),0);
                    listLayout.addView(rightText);
            }
            else if(_data.get(position).toLowerCase().equals("total mrp")){
                // The total is price plus delivery charges, rounded to a whole number. For
                // example, a price of 249.6 with charges of 30 gives 279.6, which is shown as "Rs.
                // 280".
                CustomTextView rightText = new CustomTextView(getActivity(),"Rs. "+ Math.round(price+delivery_charges),Typeface.BOLD,13,Color.parseColor("#4C4C4C"));

                RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightText.setLayoutParams(rlp);
                rightText.setPadding(0,0,CommonFunction.dpToPixels(getActivity(),0),0);
                listLayout.addView(rightText);
            }

            else if(_data.get(position).toLowerCase().equals("aermed cash available")) {
                // Points appear in a disabled EditText that is 100dp wide and right-aligned,
                // rather than in a text view.
                EditText editText = new EditText(getActivity());
                editText.setText(points);
                editText.setEnabled(false);
                // Only this row changes its padding: the row's top padding drops from 16dp to 7dp,
                // and the label moves down by 7dp.
                leftText.setPadding(0, CommonFunction.dpToPixels(getActivity(), 7), 0, 0);
                listLayout.setPadding(CommonFunction.dpToPixels(getActivity(), 16), CommonFunction.dpToPixels(getActivity(), 7), CommonFunction.dpToPixels(getActivity(), 16), CommonFunction.dpToPixels(getActivity(), 10));
                editText.setBackground(null);
                editText.setGravity(Gravity.END);
                editText.setTypeface(CustomTextView.getFont(getActivity(), Typeface.BOLD));
                editText.setTextColor(Color.parseColor("#4C4C4C"));
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(getActivity(), 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                editText.setLayoutParams(rlp);
                listLayout.addView(editText);
            }
            return  listLayout;
        }
    }
}
