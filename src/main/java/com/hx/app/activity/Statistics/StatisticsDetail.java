/*
 * Lists every reading of one chart, named by the "type" extra, and lets each be edited. onCreate
 * sets the title and an empty list, then calls reload; reload fetches all charts, clears the list
 * and, through addRow, adds a row per point of the matching chart. Tapping a row calls edit, whose
 * SAVE sends edit_data and, on success, calls reload again so the list shows the stored values.
 * finish is overridden so every way out, Back or the home arrow, sets RESULT_OK with an Intent.
 */
package com.hx.app.activity.Statistics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.DataPoint;
import com.hx.app.models.Statistics.Point;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.TypefaceSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reading of the chart named by the "type" extra, newest first. Tapping a reading edits its
 * value. The screen always finishes with a result Intent, so MainActivity reloads the charts.
 */
public class StatisticsDetail extends AppCompatActivity {
    Context context;
    String type;
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        type = getIntent().getStringExtra("type");
        // The chart's type string is also the screen title.
        SpannableString s = new SpannableString(type);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        ScrollView sv = new ScrollView(context);
        sv.setBackgroundColor(Color.WHITE);
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);
        setContentView(sv);
        reload();
    }

    /**
     * Fetches all charts and lists the points of this one. The server sends the points oldest
     * first, so they are walked backwards.
     */
    void reload() {
        // An empty parameter map asks for every chart; this one is picked out by type below.
        NetworkUtils.fetch_data(context, new HashMap<String, String>(), new NetworkUtils.NetworkCallback<ResponseModel.Response_Fetch_Datapoint>() {
            @Override
            public void onSuccess(ResponseModel.Response_Fetch_Datapoint response) {
                // A false status leaves the current list as it is and shows nothing.
                if (!response.status)
                    return;
                // Cleared first, so a reload after an edit replaces the rows instead of adding a
                // second copy.
                ll.removeAllViews();
                for (DataPoint dp : response.response) {
                    // Every chart whose type matches is listed; if several match, their points
                    // follow one another in reply order.
                    if (dp.type.equals(type)) {
                        // Walking from the last index down: data of [a, b, c] gives rows c, b, a.
                        for (int i = dp.data.size() - 1; i >= 0; i--)
                            addRow(dp.data.get(i));
                    }
                }
                // No children means no matching chart or no points, since each point adds two
                // children (the row and its divider).
                if (ll.getChildCount() == 0) {
                    CustomTextView empty = new CustomTextView(context, "No readings yet. Tap UPDATE on the chart to add one.", Typeface.NORMAL, 14, Color.parseColor("#868686"));
                    empty.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 16), 0);
                    ll.addView(empty);
                }
            }

            @Override
            public void onError() {
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    void addRow(final Point p) {
        // Whole readings show without ".0"; the text is also the edit dialog's starting value.
        final String value = p.y == (int) p.y ? String.valueOf((int) p.y) : String.valueOf(p.y);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 14), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 14));
        // Stored x values are seconds.
        CustomTextView date = new CustomTextView(context, new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(p.x * 1000L)), Typeface.NORMAL, 14, Color.parseColor("#868686"), Gravity.START);
        // Zero width with weight 1 gives the date all spare width, pushing the value to the right
        // edge.
        date.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(date);
        row.addView(new CustomTextView(context, value, Typeface.BOLD, 16, Color.BLACK));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shown text so the dialog opens with the value the user sees.
                edit(p, value);
            }
        });
        ll.addView(row);
        ll.addView(CommonFunction.drawLine(context, Color.parseColor("#E9E9E9")));
    }

    /**
     * Logs a "Charts Tap" event, then opens a dialog with a numeric field holding the current
     * value; SAVE sends the typed text as the new value of point p.
     */
    void edit(final Point p, String value) {
        try {
            JSONObject props = new JSONObject();
            props.put("button", "edit");
            props.put("mobile", PreferenceUtils.getMobile(context));
            ApplicationController.getInstance().getMixpanelInstance().track("Charts Tap", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final EditText data = new EditText(context);
        // Allows digits and a decimal point only.
        data.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        data.setText(value);
        new AlertDialog.Builder(context)
                .setTitle("Edit reading")
                .setView(data)
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", p.id);
                        params.put("type", type);
                        // The typed text is sent as it is, with no parsing here; the server's
                        // reply decides whether it is accepted.
                        params.put("data", data.getText().toString());
                        NetworkUtils.edit_data(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Edit_Datapoint>() {
                            @Override
                            public void onSuccess(ResponseModel.Response_Edit_Datapoint response) {
                                // Success refetches the whole list; a false status shows the
                                // server's msg and keeps the old rows.
                                if (response.status)
                                    reload();
                                else
                                    Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void finish() {
        // MainActivity reloads the charts only when the result carries an Intent.
        setResult(RESULT_OK, new Intent());
        // setResult comes before super.finish so the result is delivered to the caller.
        super.finish();
    }
}
