/*
 * Shows each tracked measurement series as a line chart in a scrolling list, with controls on each
 * row to add a value at a chosen time, open a details screen, or create a new chart. onCreateView
 * waits 700 ms, then fetches every series. The result, or a single empty "Blood Sugar"
 * placeholder, feeds ListCustomAdapter, which builds one chart row per series, and the fragment
 * then adds the list and a bottom "Add a new chart" bar to the layout. Dialogs report back through
 * onActivityResult by request code: 1 inserts a new empty series at the top, 2 sets the time on
 * the row recorded in picked, and 10 refetches through reloadChart. The adapter field lca is
 * shared by all of these paths and is only assigned once a fetch succeeds with a true status.
 */
package com.hx.app.fragments.Statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.hx.app.R;
import com.hx.app.activity.Statistics.StatisticsDetail;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.DateTimeChooser;
import com.hx.app.fragments.Dialogs.NewChart;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.DataPoint;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Charts extends Fragment {

    /**
     * Both context and activity are set from getActivity() in onCreateView, before the delayed
     * fetch runs; rows, click handlers and network callbacks read them later instead of calling
     * getActivity() each time.
     */
    Context context;
    Activity activity;
    // The date label of the row whose date and time chooser is open.
    CustomTextView picked;
    /**
     * Stays null until the first successful fetch. reloadChart replaces its _data and
     * onActivityResult prepends to it, so both expect that fetch to have completed.
     */
    ListCustomAdapter lca;

    /**
     * Inflates an empty container and defers all list building to a runnable, so the returned view
     * is blank for at least 700 ms plus the network time.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_charts, container, false);
        context = getActivity();
        activity = getActivity();
        final RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.charts_layout);
        // A Handler created here binds to the main thread's looper, so the runnable, and the view
        // work that follows it, run on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No parameters are sent, so the request asks for every series of the current
                // user.
                HashMap<String, String> params = new HashMap<>();
                NetworkUtils.fetch_data(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Fetch_Datapoint>() {
                    @Override
                    public void onSuccess(ResponseModel.Response_Fetch_Datapoint response) {
                        // When the status is false nothing is built and lca stays null, so the
                        // screen remains empty with no message.
                        if (response.status) {
                            // An empty response still gets one row: a "Blood Sugar" series with no
                            // points, whose chart shows the no-data text and whose UPDATE control
                            // can add the first value.
                            if (response.response.size() == 0) {
                                DataPoint dp = new DataPoint();
                                dp.type = "Blood Sugar";
                                dp.data = new ArrayList<>();
                                ArrayList<DataPoint> arr = new ArrayList<DataPoint>();
                                arr.add(dp);
                                lca = new ListCustomAdapter(arr);
                            } else
                                lca = new ListCustomAdapter(response.response);

                            // The callback can arrive after the fragment has been detached during
                            // the delay or the request. getResources() throws
                            // IllegalStateException on a detached fragment, so all view work is
                            // skipped in that case.
                            if (isAdded()) {
                                Display display = activity.getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int y = size.y;
                                HeaderListView lv = new HeaderListView(context);
                                // The list height is the full screen height minus 160 dp, a fixed
                                // allowance that keeps the rows clear of the 45 dp bar added below
                                // and the rest of the screen chrome.
                                lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, y - CommonFunction.dpToPixels(context, 160)));
                                lv.setAdapter(lca);
                                lv.getListView().setDivider(
                                        getResources().getDrawable(R.drawable.list_divider));
                                lv.getListView().setDividerHeight(
                                        CommonFunction.dpToPixels(context, 0.5f));
                                // Section headers are never shown (hasSectionHeaderView returns
                                // false), so pinning is turned off as well.
                                lv.pinnHeader(false);
                                ll.addView(lv);


                                // The bar is pinned to the bottom of the RelativeLayout by
                                // ALIGN_PARENT_BOTTOM, and because it is added after the list it
                                // is drawn over the list's lower edge.
                                LinearLayout newChartLayout = new LinearLayout(context);
                                RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction
                                        .dpToPixels(context, 45));
                                rlpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                rlpp.setMargins(0, 0, 0,
                                        CommonFunction.dpToPixels(context, 0));
                                newChartLayout.setLayoutParams(rlpp);
                                newChartLayout.setBackgroundColor(Color.WHITE);
                                newChartLayout.setGravity(Gravity.CENTER);
                                newChartLayout.setOrientation(LinearLayout.HORIZONTAL);
                                // This drawable replaces the white colour set just above, so the
                                // bar's final look comes from button_drawable.
                                newChartLayout.setBackground(getResources().getDrawable(R.drawable.button_drawable));
                                newChartLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Each tap sends a "Charts Tap" analytics event tagged
                                            // with the button name and the stored mobile number. A
                                            // JSON failure is only printed and never blocks the
                                            // action.
                                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                            JSONObject props = new JSONObject();
                                            props.put("button", "new chart");
                                            props.put("mobile", PreferenceUtils.getMobile(context));
                                            mixpanel.track("Charts Tap", props);
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        // The NewChart dialog gets this fragment as its target
                                        // with request code 1, so the name it returns reaches
                                        // onActivityResult and becomes a new empty series at the
                                        // top of the list.
                                        NewChart fl = NewChart.newInstance();
                                        fl.show(getFragmentManager(), "new");
                                        fl.setTargetFragment(Charts.this, 1);
                                        // The window is asked to show the soft keyboard so the new
                                        // chart's name can be typed straight away.
                                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                    }
                                });
                                ll.addView(newChartLayout);

                                LinearLayout newChartButton = new LinearLayout(context);
                                newChartButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                newChartButton.setOrientation(LinearLayout.HORIZONTAL);
                                newChartButton.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                                newChartLayout.addView(newChartButton);

                                CustomTextView btnText = new CustomTextView(context, "Add a new chart", Typeface.BOLD, 14.0f, Color.parseColor("#FFFFFF"));
                                btnText.setPadding(CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 2), 0, 0);
                                newChartButton.addView(btnText);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed fetch shows a toast and builds nothing; the screen stays blank
                        // until the fragment is recreated.
                        Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, 700);
        return view;
    }

    /**
     * A single section with one row per DataPoint in _data. Other code changes _data directly, by
     * replacement or by prepending, and then calls notifyDataSetChanged to rebuild the rows.
     */
    class ListCustomAdapter extends SectionAdapter {
        ArrayList<DataPoint> _data;

        public ListCustomAdapter(ArrayList<DataPoint> data) {
            this._data = data;
        }

        @Override
        public int numberOfSections() {
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            return _data.size();
        }

        @Override
        public DataPoint getRowItem(int section, int row) {
            // The section argument is ignored because numberOfSections is always 1, so the row
            // index maps straight into _data.
            return _data.get(row);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return false;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            return 2;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return section % 2;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            // A fresh row is built on every call and convertView is never reused. Any
            // notifyDataSetChanged therefore rebuilds every chart, closes any open update panel,
            // re-runs setData and resets each row's time to now.
            LinearLayout mainlistLayout = new LinearLayout(context);
            mainlistLayout.setOrientation(LinearLayout.VERTICAL);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));
            // Each row layout gets a newly generated id, so rebuilt rows never share an id.
            mainlistLayout.setId(ViewIdGenerator.generateViewId());

            final DataPoint dp = getRowItem(section, row);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The screen width is read once per row and used to place the chart description near
            // the right edge.
            final int width = size.x;

            final LinearLayout listlayout = new LinearLayout(context);
            listlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            listlayout.setOrientation(LinearLayout.VERTICAL);

            mainlistLayout.addView(listlayout);

            final LineChart lc = new LineChart(context);
            lc.setDrawGridBackground(false);
            lc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 200)));
            lc.setDescription(dp.type);
            lc.setDescriptionColor(Color.WHITE);
            lc.setDescriptionTextSize(16);
            lc.setDescriptionTypeface(CustomTextView.getFont(context, Typeface.BOLD));
            // The description is drawn at 30 dp from the screen's right edge and 20 dp from the
            // top, so the series name sits in the chart's top-right corner.
            lc.setDescriptionPosition(width - CommonFunction.dpToPixels(context, 30), CommonFunction.dpToPixels(context, 20));
            // This message and the description below it appear only when the series has no points,
            // which is always the case for the placeholder and for newly created charts.
            lc.setNoDataText("Currently no \"" + dp.type + "\" data to show");
            CustomMarkerView mv = new CustomMarkerView(context, R.layout.custom_marker_layout);
            lc.setMarkerView(mv);
            lc.setNoDataTextDescription("Please tap on UPDATE to add data points");
            // The info paint draws the no-data text. It is made white so the text shows on the
            // dark background set below.
            Paint p = lc.getPaint(LineChart.PAINT_INFO);
            p.setColor(Color.WHITE);

            lc.setPinchZoom(false);
            lc.setScaleXEnabled(true);
            // The shader spans the chart's current height. All three colour stops are the same, so
            // the fill is uniform; using different colours here would give a vertical gradient.
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    LinearGradient lg = new LinearGradient(0, 0, 0, lc.getHeight(),
                            new int[]{
                                    Color.parseColor("#494046"),
                                    Color.parseColor("#494046"),
                                    Color.parseColor("#494046"),
                            }, new float[]{
                            0, 0.45f, 0.75f
                    }, Shader.TileMode.REPEAT);
                    return lg;
                }
            };
            PaintDrawable p1 = new PaintDrawable();
            p1.setShape(new RectShape());
            p1.setShaderFactory(sf);
            lc.setBackground(p1);
            // The data is set before the axes are configured. Each rebuild creates a new chart, so
            // every row re-reads dp.data here.
            setData(lc, dp);

            XAxis xAxis = lc.getXAxis();
            xAxis.setTextSize(10);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAvoidFirstLastClipping(false);

            YAxis leftAxis = lc.getAxisLeft();
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setDrawGridLines(false);
            leftAxis.needsOffset();
            leftAxis.setTextSize(10);
            // The axes are not forced to start at zero, and auto min/max scaling is turned on
            // below, so the vertical range follows the values actually plotted.
            leftAxis.setStartAtZero(false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

            YAxis rightAxis = lc.getAxisRight();
            rightAxis.setEnabled(false);
            rightAxis.setStartAtZero(false);

            Legend l = lc.getLegend();
            l.setEnabled(false);
            lc.setAutoScaleMinMaxEnabled(true);
            lc.moveViewToX(1);
            lc.moveViewToY(0, YAxis.AxisDependency.LEFT);

            // Because rows are rebuilt on every notifyDataSetChanged, this 2-second animation
            // replays on all charts after each update, cancel or reload.
            lc.animateXY(2000, 2000);
            lc.invalidate();

            listlayout.addView(lc);

            // updateChart (the input panel) and actionsLayout (the "+ UPDATE" and "DETAILS" links)
            // are toggled as a pair: "+ UPDATE" shows the panel and hides the links, and a
            // successful UPDATE or CANCEL restores them.
            final LinearLayout updateChart = new LinearLayout(context);
            updateChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            updateChart.setOrientation(LinearLayout.VERTICAL);
            updateChart.setGravity(Gravity.CENTER);
            updateChart.setVisibility(View.GONE);
            updateChart.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
            listlayout.addView(updateChart);

            final RelativeLayout actionsLayout = new RelativeLayout(context);
            actionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            listlayout.addView(actionsLayout);

            final EditText data = new EditText(context);
            data.setHint("What's the latest count?");
            data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, CommonFunction
                    .dpToPixels(context, 35)));
            data.setTextColor(Color.parseColor("#ffffff"));
            data.setHintTextColor(Color.WHITE);
            data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            data.setGravity(Gravity.CENTER);
            // TYPE_CLASS_NUMBER with no flags accepts digits only, so the value sent is a whole
            // number without a sign or decimal point.
            data.setInputType(InputType.TYPE_CLASS_NUMBER);
            data.setTypeface(CustomTextView.getFont(context, Typeface.NORMAL));
            data.setBackground(null);
            updateChart.addView(data);

            Space sp = new Space(context);
            sp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 10)));
            updateChart.addView(sp);

            // One drawable is shared as the background of both UPDATE and CANCEL. Each
            // setBackground call replaces the green colour set just before it.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#D65B4A"));
            gd.setCornerRadius(CommonFunction.dpToPixels(context, 3.0f));

            // Produces labels like "05 Mar | 14:30", with a 24-hour time and no year.
            DateFormat dateFormat = new SimpleDateFormat("dd MMM | HH:mm");
            // Each row keeps its own time in its date label's tag: now when the row is built, until
            // a date picked in the chooser for that label replaces it. UPDATE on the row sends it.
            long time = System.currentTimeMillis();
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            LinearLayout editview = new LinearLayout(context);
            editview.setOrientation(LinearLayout.HORIZONTAL);
            editview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            editview.setGravity(Gravity.CENTER);
            updateChart.addView(editview);

            // The label text shows the row's time, and its tag holds the same moment as a Long in
            // milliseconds, which UPDATE reads when it submits.
            final CustomTextView dateLabel = new CustomTextView(context, dateFormat.format(calendar.getTime()), Typeface.BOLD, 14.0f, Color.parseColor("#99FFFFFF"));
            dateLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dateLabel.setTag(time);
            // picked must be set before the chooser opens, because the request-code-2 result only
            // carries date fields and relies on picked to know which row to change.
            dateLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picked = dateLabel;
                    DateTimeChooser fl = DateTimeChooser.newInstance(dateLabel, null);
                    fl.show(getFragmentManager(), "new");
                    fl.setTargetFragment(Charts.this, 2);
                }
            });
            editview.addView(dateLabel);

            // The icon font is loaded from assets on every row build, and the fa_edit string
            // supplies the pencil glyph in front of " Edit".
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");

            TextView editLink = new TextView(context);
            editLink.setTypeface(font, Typeface.NORMAL);
            editLink.setGravity(Gravity.CENTER);
            editLink.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            editLink.setText(context.getString(R.string.fa_edit) + " Edit");
            editLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            editLink.setTextColor(Color.parseColor("#D65B4A"));
            editLink.setPadding(CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 5), 0);
            // Does exactly the same as tapping the date label, so either control opens the chooser
            // for this row.
            editLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    picked = dateLabel;
                    DateTimeChooser fl = DateTimeChooser.newInstance(dateLabel, null);
                    fl.show(getFragmentManager(), "new");
                    fl.setTargetFragment(Charts.this, 2);
                }
            });
            editview.addView(editLink);

            Space sp1 = new Space(context);
            sp1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, CommonFunction
                    .dpToPixels(context, 10)));
            updateChart.addView(sp1);

            LinearLayout buttonAction = new LinearLayout(context);
            buttonAction.setGravity(Gravity.CENTER);
            buttonAction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            buttonAction.setOrientation(LinearLayout.HORIZONTAL);
            updateChart.addView(buttonAction);

            Button btn = new Button(context);
            btn.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context,
                    100), CommonFunction
                    .dpToPixels(context, 40)));
            btn.setText("UPDATE");
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            btn.setTypeface(CustomTextView.getFont(context, 5));
            btn.setBackgroundColor(Color.parseColor("#61C790"));
            btn.setBackground(gd);
            // An empty field only shows an error and sends nothing. Otherwise the series type, the
            // typed value and the row's time in seconds are posted, and the new point is added
            // locally only after the server confirms it.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getText().toString().equals("")) {
                        data.setError("Value required");
                    } else {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "update submit");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Charts Tap", props);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", dp.type);
                        params.put("data", data.getText().toString());
                        // Integer division drops the milliseconds: a tag of 90500 is sent as "90".
                        params.put("timestamp", (Long) dateLabel.getTag() / 1000 + "");
                        NetworkUtils.add_data(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Add_Datapoint>() {
                            @Override
                            public void onSuccess(ResponseModel.Response_Add_Datapoint response) {
                                if (response.status) {
                                    // The point returned by the server is appended to the shared
                                    // series, then the series is re-sorted by x. setData uses the
                                    // list position as the x index, so this ordering is what keeps
                                    // the line in time order.
                                    dp.data.add(response.response.get("data"));
                                    Collections.sort(dp.data, new Comparator<com.hx.app.models.Statistics.Point>() {
                                        @Override
                                        public int compare(com.hx.app.models.Statistics.Point c1,
                                                           com.hx.app.models.Statistics.Point c2) {
                                            // Sorts ascending by x; points with equal x keep their
                                            // arrival order because Collections.sort is stable.
                                            return c1.x > c2.x ? 1 : c1.x < c2.x ? -1 : 0;
                                        }
                                    });
                                    // The rebuild replaces this row with a fresh one, so the
                                    // visibility and keyboard changes after it act on views that
                                    // are no longer in the list; the keyboard is still hidden
                                    // through the old field's window token.
                                    notifyDataSetChanged();
                                    lc.invalidate();
                                    actionsLayout.setVisibility(View.VISIBLE);
                                    updateChart.setVisibility(View.GONE);
                                    data.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(data.getWindowToken(), 0);
                                }
                            }

                            @Override
                            public void onError() {
                                // On failure the panel stays open and the typed value is kept, so
                                // the user can press UPDATE again.
                                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            buttonAction.addView(btn);

            Space space = new Space(context);
            space.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 15), LinearLayout.LayoutParams.MATCH_PARENT));
            buttonAction.addView(space);

            Button cancelBtn = new Button(context);
            cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context,
                    100), CommonFunction
                    .dpToPixels(context, 40)));
            cancelBtn.setText("CANCEL");
            cancelBtn.setTextColor(Color.WHITE);
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            cancelBtn.setTypeface(CustomTextView.getFont(context, 5));
            cancelBtn.setBackgroundColor(Color.parseColor("#61C790"));
            cancelBtn.setBackground(gd);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "update cancel");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Charts Tap", props);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Hiding the keyboard uses the field's window token, so the field must still
                    // be attached when this runs; the rebuild after it then drops the typed text
                    // and any time picked for the row.
                    data.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(data.getWindowToken(), 0);
                    notifyDataSetChanged();
                    actionsLayout.setVisibility(View.VISIBLE);
                    updateChart.setVisibility(View.GONE);
                }
            });
            buttonAction.addView(cancelBtn);


            // Opens the input panel for this row, focuses the value field and asks for the soft
            // keyboard. SHOW_IMPLICIT is only a hint, so some keyboards may stay hidden.
            final CustomTextView update = new CustomTextView(context, "+ UPDATE", Typeface.BOLD, 14, Color.parseColor("#C7871C"));
            update.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            update.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "update");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Charts Tap", props);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    data.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(data, InputMethodManager.SHOW_IMPLICIT);
                    actionsLayout.setVisibility(View.GONE);
                    updateChart.setVisibility(View.VISIBLE);
                }
            });
            actionsLayout.addView(update);

            CustomTextView details = new CustomTextView(context, "DETAILS", Typeface.BOLD, 14, Color.parseColor("#C0C0C0"));
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            details.setLayoutParams(rlp);
            details.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
            // Opens the details screen for this series by passing its type, and slides it in from
            // the left.
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "details");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Charts Tap", props);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    Intent i = new Intent(context, StatisticsDetail.class);
                    i.putExtra("type", dp.type);
                    // The activity is started through the host activity with request code 10, so
                    // the result goes to the activity's onActivityResult first. Code 10 in this
                    // fragment's handler triggers reloadChart.
                    getActivity().startActivityForResult(i, 10);
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            });
            actionsLayout.addView(details);

            return mainlistLayout;
        }
    }

    /**
     * @param lc - LineChart of the chart created
     * @param dp - DataPoint object to be shown
     *           The function is used to create Line Chart
     */

    private void setData(LineChart lc, DataPoint dp) {
        // Each point i gets an x label from its timestamp, stored in seconds and multiplied by
        // 1000, and a y entry at index i. The x axis is therefore categorical: two points a week
        // apart and two points a minute apart are drawn equally spaced.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < dp.data.size(); i++) {
            xVals.add(getDate(dp.data.get(i).x * 1000L));
            yVals.add(new Entry(dp.data.get(i).y, i));
        }
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        set1.disableDashedLine();
        set1.setColor(Color.parseColor("#D65B4A"));
        // The line width is converted from 0.31 dp, giving a hairline that still scales with
        // screen density.
        set1.setLineWidth(CommonFunction.dpToPixels(context, 0.31f));
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        // An alpha of 85 out of 255 makes the area under the line about one-third opaque, so the
        // line stays visible against the fill.
        set1.setFillAlpha(85);
        set1.setFillColor(Color.parseColor("#D65B4A"));
        set1.setDrawFilled(true);
        // Cubic mode smooths the line between points. With circles and value labels turned off,
        // only the curve and its fill are drawn.
        set1.setDrawCubic(true);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        LineData data = new LineData(xVals, dataSets);
        lc.setData(data);
    }

    /**
     * Formats a millisecond timestamp as "dd MMM" in the device's default time zone, for example
     * "05 Mar". Any exception yields an empty string, which then appears as a blank x label.
     */
    private String getDate(long timeStamp) {
        String s = "";
        try {

            Calendar calendar = Calendar.getInstance();
            TimeZone.getDefault();
            calendar.setTimeInMillis(timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
            Date date = calendar.getTime();
            s = sdf.format(date);
        } catch (Exception e) {
        }
        return s;
    }


    /**
     * Refetches all charts. The result, or the placeholder when it is empty, replaces the
     * adapter's list in place.
     */
    public void reloadChart() {
        // Needs lca to exist already. A false status leaves the current list untouched, and any
        // result replaces the list, so series added only locally and not yet fetched are dropped.
        HashMap<String, String> params = new HashMap<>();
        NetworkUtils.fetch_data(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Fetch_Datapoint>() {
            @Override
            public void onSuccess(ResponseModel.Response_Fetch_Datapoint response) {
                if (response.status) {
                    if (response.response.size() == 0) {
                        DataPoint dp = new DataPoint();
                        dp.type = "Blood Sugar";
                        dp.data = new ArrayList<>();
                        ArrayList<DataPoint> arr = new ArrayList<DataPoint>();
                        arr.add(dp);
                        lca._data = arr;
                        lca.notifyDataSetChanged();
                    } else {
                        lca._data = response.response;
                        lca.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError() {
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the NewChart dialog. The returned name becomes a new series
        // with no points, inserted at position 0 so it appears first, and it is not sent to the
        // server until its first UPDATE.
        if (requestCode == 1) {
            String name = data.getStringExtra("name");
            DataPoint dp = new DataPoint();
            dp.type = name;
            dp.data = new ArrayList<>();
            lca._data.add(0, dp);
            lca.notifyDataSetChanged();
        } else if (requestCode == 2) {
            // Missing extras default to 0. The month is passed to GregorianCalendar unchanged,
            // which treats it as zero-based (0 is January) and reads the fields in the default
            // time zone.
            int year = data.getIntExtra("year", 0);
            int month = data.getIntExtra("month", 0);
            int date = data.getIntExtra("date", 0);
            int hour = data.getIntExtra("hour", 0);
            int min = data.getIntExtra("min", 0);
            Calendar calendar = new GregorianCalendar(year, month, date, hour, min);
            // This only changes the timestamp used by the next UPDATE of the row whose label
            // opened the chooser. The chooser itself writes that label.
            picked.setTag(calendar.getTimeInMillis());
        } else if (requestCode == 10) {
            // Request code 10 is the details screen's code, and the full list is refetched because
            // the series may have changed there.
            reloadChart();
        }
    }

    /**
     * Shows the highlighted point's value as an integer, centred horizontally above the point. The
     * offsets shift the marker left by half its width and up by its full height, so the point sits
     * at its bottom centre.
     */
    public class CustomMarkerView extends MarkerView {

        private TextView tvContent;

        public CustomMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            // tvContent comes from the marker layout inflated by the MarkerView constructor, so
            // the layout passed in must contain R.id.tvContent.
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The cast truncates toward zero, so a value of 7.8 is shown as "7".
            tvContent.setText("" + (int) e.getVal());
        }

        @Override
        public int getXOffset() {
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset() {
            return -getHeight();
        }
    }

}
