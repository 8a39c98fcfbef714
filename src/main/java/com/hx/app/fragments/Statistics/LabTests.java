/*
 * Fetches lab test reports through NetworkUtils.view_lab_reports, sending an empty parameter map,
 * and shows them as cards inside the fragment's R.id.lab_tests container. If the response status
 * is true, the success callback builds a ListView backed by ListCustomAdapter over
 * response.response and adds it to that container. A false status leaves the container empty, and
 * onError shows a toast. The adapter shows one explanatory row when the list is empty, and
 * otherwise one card per report. Tapping a report records a Mixpanel event and opens ShowResult
 * with that report's image and PDF values.
 */
package com.hx.app.fragments.Statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.hx.app.activity.Statistics.ShowResult;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.LabTestResults;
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

public class LabTests extends Fragment {
    /**
     * Host activity, taken in onCreateView; the adapter rows, the click listener and the error
     * toast all read it, so no row can be built before onCreateView has run.
     */
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lab_tests, container, false);
        context = getActivity();

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.lab_tests);

        HashMap<String, String> params = new HashMap<>();
        NetworkUtils.view_lab_reports(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Lab_Tests_Result>() {
            @Override
            public void onSuccess(final ResponseModel.Response_Lab_Tests_Result response) {
                // A false status is silent: no list is added and no message is shown, because only
                // onError raises a toast.
                if (response.status) {
                    // list of lab test reports
                    ListView lv = new ListView(context);
                    // The adapter is given the response list itself, so the click listener below
                    // and the adapter index the same list by position.
                    ListCustomAdapter lca = new ListCustomAdapter(response.response);
                    lv.setAdapter(lca);
                    // Dividers are switched off, so the space between cards comes only from each
                    // row's own vertical padding.
                    lv.setDivider(null);
                    lv.setDividerHeight(0);
                    lv.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // With no reports the list still shows one placeholder row, because
                            // getCount returns 1, so this check turns a tap on that row into a
                            // no-op instead of calling get(0) on an empty list.
                            if (response.response.size() > 0) {
                                // A JSONException while building the event properties is only
                                // printed; the report still opens because the intent code sits
                                // after this try block.
                                try {
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "labtest result open");
                                    props.put("mobile", PreferenceUtils.getMobile(context));
                                    mixpanel.track("Lab Test Tap", props);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent i = new Intent(context, ShowResult.class);
                                // Rows and reports share indices whenever data exists, so tapping
                                // the third card sends get(2).report as "img" and get(2).pdf as
                                // "pdf".
                                i.putExtra("img", response.response.get(position).report);
                                i.putExtra("pdf", response.response.get(position).pdf);
                                getActivity().startActivity(i);
                                // Called right after startActivity so the left_in/left_out
                                // animations apply to this transition.
                                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                        }
                    });


                    // The list is attached only from inside the success callback, into the
                    // container looked up before the request was made.
                    ll.addView(lv);
                }
            }

            @Override
            public void onError() {
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();

            }
        });

        return view;
    }

    /**
     * Builds every row in code rather than from a layout file, and reads the fragment's context
     * field for each view it creates.
     */
    class ListCustomAdapter extends BaseAdapter {

        ArrayList<LabTestResults> _data;

        public ListCustomAdapter(ArrayList<LabTestResults> data) {
            _data = data;
        }

        /**
         * For 0 reports the list has 1 row (the placeholder), and for 3 reports exactly 3, so
         * positions equal list indices whenever there is data.
         */
        @Override
        public int getCount() {
            // one placeholder row when there are no reports
            return (_data.size() == 0) ? 1 : _data.size();
        }

        /**
         * Must not be called while _data is empty: getCount then reports 1, and position 0 would
         * be out of range, which is why getView tests the size first.
         */
        @Override
        public LabTestResults getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so each call builds a new row hierarchy with a newly generated
         * id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listLayout.setId(ViewIdGenerator.generateViewId());
            // 16dp sides and 7dp top and bottom; with dividers off, two neighbouring cards sit
            // 14dp apart.
            listLayout.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 7), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 7));

            if (_data.size() == 0) {
                // no lab test reports
                CustomTextView name = new CustomTextView(context, "When you book a lab test on Aermed, your report will be stored here. All your reports at one place! Easily share them with your doctor or family.", Typeface.BOLD, 14, Color.WHITE);
                name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                listLayout.addView(name);
            } else {
                // create card view for a lab test report
                final LabTestResults item = getItem(position);

                LinearLayout textContent = new LinearLayout(context);
                RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlpp.addRule(RelativeLayout.CENTER_IN_PARENT);
                textContent.setLayoutParams(rlpp);
                textContent.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                textContent.setOrientation(LinearLayout.VERTICAL);
                // This flat colour is replaced a few lines below, when setBackground installs the
                // rounded drawable.
                textContent.setBackgroundColor(Color.WHITE);

                // Card shape: 7dp rounded corners, a 1dp light grey border and a white fill.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
                gd.setStroke(CommonFunction.dpToPixels(context, 1), Color.parseColor("#E9E9E9"));
                gd.setColor(Color.WHITE);
                textContent.setBackground(gd);

                listLayout.addView(textContent);

                // lab test name
                CustomTextView name = new CustomTextView(context, item.testname, Typeface.BOLD, 17, Color.BLACK, Gravity.START);
                // The 40dp right padding keeps a long test name back from the right side, where
                // the icon is placed.
                name.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 40), 0);
                textContent.addView(name);

                LinearLayout infoRow = new LinearLayout(context);
                infoRow.setOrientation(LinearLayout.HORIZONTAL);
                infoRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The 20dp bottom padding gives the card room below the lab and date line.
                infoRow.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 0), 0, CommonFunction.dpToPixels(context, 20));
                textContent.addView(infoRow);

                // labname
                CustomTextView lab = new CustomTextView(context, item.labname, Typeface.NORMAL, 14, Color.BLACK);
                infoRow.addView(lab);

                // date
                CustomTextView date = new CustomTextView(context, " | " + item.date, Typeface.NORMAL, 14, Color.parseColor("#BBBBBB"));
                // The date text carries its own " | " prefix, so the row reads as lab name,
                // separator, then date in lighter grey.
                infoRow.addView(date);

                ImageView iv = new ImageView(context);
                // The icon is 30dp wide, pinned to the right edge 20dp in, and centred vertically.
                // It is added after the card, so it draws on top of it.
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
