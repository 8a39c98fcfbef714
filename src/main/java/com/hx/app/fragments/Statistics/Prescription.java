/*
 * Fetches prescriptions through NetworkUtils.get_all_prescription, sending an empty parameter map,
 * and lists them as cards inside the R.id.prescription container. If the response status is true,
 * the success callback attaches a ListView backed by ListCustomAdapter over response.response. A
 * false status leaves the container empty, and onError shows a toast. Each real row installs its
 * own click handler, which records a Mixpanel event and opens ShowPrescriptionResult with that
 * row's prescription value. When there are no prescriptions, a single explanatory row is shown
 * instead.
 */
package com.hx.app.fragments.Statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.Statistics.ShowPrescriptionResult;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.DigitalPrescription;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Prescription extends Fragment{
    /**
     * Host activity, taken in onCreateView; rows, click handlers and the error toast all depend on
     * it having been set first.
     */
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prescription, container, false);
        context = getActivity();

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.prescription);

        HashMap<String, String> params = new HashMap<>();
        NetworkUtils.get_all_prescription(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_All_Prescription>() {
            @Override
            public void onSuccess(final ResponseModel.Response_All_Prescription response) {
                // A false status adds nothing and shows no message; only onError reports a
                // problem.
                if (response.status) {
                    // list of prescriptions
                    ListView lv = new ListView(context);
                    // The adapter keeps the response list as given and indexes it directly by row
                    // position.
                    ListCustomAdapter lca = new ListCustomAdapter(response.response);
                    lv.setAdapter(lca);
                    // Without dividers, card spacing comes only from each row's 7dp top and bottom
                    // padding.
                    lv.setDivider(null);
                    lv.setDividerHeight(0);
                    lv.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });

                    // The list is attached only from inside the success callback, into the
                    // container looked up before the request.
                    ll.addView(lv);
                }
            }

            @Override
            public void onError() {
                // onError receives no details, so the same generic message covers every failure.
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();

            }
        });

        return view;
    }

    /**
     * Builds each row in code from the fragment's context; the empty list is handled by one
     * placeholder row.
     */
    class ListCustomAdapter extends BaseAdapter {

        ArrayList<DigitalPrescription> _data;

        public ListCustomAdapter(ArrayList<DigitalPrescription> data) {
            _data = data;
        }

        /**
         * 0 prescriptions gives 1 row, and 5 give 5, so row positions match list indices whenever
         * data exists.
         */
        @Override
        public int getCount() {
            // one placeholder row when there are no prescriptions
            return (_data.size() == 0) ? 1 : _data.size();
        }

        /**
         * Only valid while _data is non-empty; with the placeholder count of 1, position 0 would
         * be out of range.
         */
        @Override
        public DigitalPrescription getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused; each call creates a new row with a freshly generated view id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listLayout.setId(ViewIdGenerator.generateViewId());
            // 16dp sides and 7dp top and bottom, so adjacent cards end up 14dp apart.
            listLayout.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 7), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 7));

            // The placeholder row gets no click handler, so tapping it opens nothing.
            if (_data.size() == 0) {
                // no prescriptions
                CustomTextView name = new CustomTextView(context, "The prescriptions you use to order your medicines will be stored here. Never lose a prescription again!", Typeface.BOLD, 14, Color.WHITE);
                name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                listLayout.addView(name);
            } else {
                // create card view for a prescription
                final DigitalPrescription dp = getItem(position);

                // Clicks are handled on the row view itself, and the final dp captured here ties
                // each row's handler to its own prescription.
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If building the event properties throws JSONException, it is only
                        // printed, and the prescription still opens because the intent code
                        // follows the try block.
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "prescription result open");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Prescription Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent i = new Intent(context, ShowPrescriptionResult.class);
                        // Only the prescription value is passed, under the "img" key.
                        i.putExtra("img", dp.prescription);
                        getActivity().startActivity(i);
                        // Called right after startActivity so the slide animations apply to this
                        // transition.
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });

                LinearLayout textContent = new LinearLayout(context);
                RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlpp.addRule(RelativeLayout.CENTER_IN_PARENT);
                textContent.setLayoutParams(rlpp);
                textContent.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                textContent.setOrientation(LinearLayout.VERTICAL);
                // The rounded drawable set below replaces this flat white through setBackground.
                textContent.setBackgroundColor(Color.WHITE);

                // Card shape: 7dp corners, a 1dp light grey border and a white fill.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
                gd.setStroke(CommonFunction.dpToPixels(context, 1), Color.parseColor("#E9E9E9"));
                gd.setColor(Color.WHITE);
                textContent.setBackground(gd);

                listLayout.addView(textContent);

                // doctor name
                CustomTextView name = new CustomTextView(context, dp.docname, Typeface.BOLD, 17, Color.BLACK);
                // The doctor name and the date share a 16dp left inset, so they line up in one
                // column.
                name.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 10), 0, 0);
                textContent.addView(name);

                // date
                CustomTextView date = new CustomTextView(context, dp.date, Typeface.NORMAL, 14, Color.BLACK);
                // The 20dp bottom padding closes the card under the date line.
                date.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 0), 0, CommonFunction.dpToPixels(context, 20));
                textContent.addView(date);


                ImageView iv = new ImageView(context);
                // The icon is 30dp wide, right-aligned 20dp in, and centred vertically. It is
                // added after the card, so it draws over it.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context,30), RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.setMargins(0, 0, CommonFunction.dpToPixels(context, 20), 0);
                iv.setLayoutParams(rlp);
                iv.setImageResource(R.drawable.test_result);
                listLayout.addView(iv);
            }

            return listLayout;
        }
    }
}
