/*
 * Builds a profile form entirely in code inside the login_info layout. The form has a read-only
 * phone number loaded from preferences, then name, email and an optional referral code, with thin
 * grey lines between the rows. Tapping DONE disables the button, logs a Mixpanel event, shows the
 * spinner and posts all four field values through NetworkUtils.save_condition. A true status
 * clears the stored condition flag and opens MainActivity, closing this task's earlier screens. A
 * false status or a network error shows a toast and re-enables the button so the user can retry.
 */
package com.hx.app.activity.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.MainActivity;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its views in onCreate instead of inflating them; the only state shared with the click and
 * network callbacks is the context and spinner fields.
 */
public class LoginInfo extends Activity {

    /**
     * Holds this activity so the anonymous click and network callbacks can pass it as a Context
     * without qualifying the outer class.
     */
    Context context;
    /**
     * Progress indicator from the layout; it is made visible when the save request starts and
     * hidden in both the success and error callbacks.
     */
    ProgressBar spinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise the spinner and the login_info
        // container would be null.
        setContentView(R.layout.activity_login_info);

        context = this;

        spinner = (ProgressBar) findViewById(R.id.progressBar_activity);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.login_info);

        // Records a screen-open event every time onCreate runs.
        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
        mixpanel.track("Login Info open");

        // The background image is added first, so every later child of the RelativeLayout draws
        // above it; FIT_START pins it to the top-left within a fixed 150 dp width.
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.login_background);
        iv.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this, 150), LinearLayout.LayoutParams.WRAP_CONTENT));
        iv.setScaleType(ImageView.ScaleType.FIT_START);
        rl.addView(iv);

        // Full-size vertical column stacked over the background; mainContent inside it centres the
        // logo, the rows and the button both horizontally and vertically.
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        rl.addView(ll);

        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setGravity(Gravity.CENTER);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.addView(mainContent);

        ImageView logo = new ImageView(this);
        logo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        logo.setImageResource(R.drawable.aermed_logo);
        logo.setPadding(0, CommonFunction.dpToPixels(this, 60), 0, CommonFunction.dpToPixels(this, 40));
        mainContent.addView(logo);


        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setOrientation(LinearLayout.VERTICAL);
        lineLayout.setGravity(Gravity.CENTER);
        mainContent.addView(lineLayout);

        // Screen size in pixels is read once and used to size each divider at three quarters of
        // the width; for example, a 1080 px wide display gives 810 px lines.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final int y = size.y;


        // Top divider, placed in its own centred wrapper above the phone row.
        LinearLayout line = new LinearLayout(this);
        line.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line.setBackgroundColor(Color.LTGRAY);
        lineLayout.addView(line);

        /*
        Country code + phone number
         */
        LinearLayout inputbox = new LinearLayout(this);
        inputbox.setGravity(Gravity.CENTER);
        inputbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(inputbox);

        // The country code is display-only text; it is not added to the mobile value sent with the
        // request.
        CustomTextView countryCode = new CustomTextView(this, "+91", Typeface.BOLD, 17, Color.WHITE);
        inputbox.addView(countryCode);

        Space sp4 = new Space(context);
        sp4.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 30), LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox.addView(sp4);

        // Shows the phone number saved in preferences and is disabled so it cannot be edited, yet
        // its text is still read on DONE and sent as the mobile parameter.
        final EditText mobile = new EditText(this);
        mobile.setHint("Phone number");
        mobile.setBackground(null);
        mobile.setText(PreferenceUtils.getMobile(this));
        mobile.setEnabled(false);
        mobile.setTextColor(Color.WHITE);
        mobile.setHintTextColor(Color.parseColor("#99FFFFFF"));
        // This one LayoutParams object (180 by 40 dp, centred) is reused by all four text fields,
        // so changing it resizes every field at once.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this, 180), CommonFunction.dpToPixels(this, 40));
        lp.gravity = Gravity.CENTER;
        mobile.setPadding(CommonFunction.dpToPixels(this, 5), CommonFunction.dpToPixels(this, 1), 0, 0);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mobile.setLayoutParams(lp);
        inputbox.addView(mobile);

        /*
        Line
         */
        LinearLayout line2 = new LinearLayout(this);
        line2.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line2.setBackgroundColor(Color.LTGRAY);
        mainContent.addView(line2);

        /*
                Username
         */
        LinearLayout inputbox2 = new LinearLayout(this);
        inputbox2.setGravity(Gravity.CENTER);
        inputbox2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox2.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(inputbox2);

        ImageView user_icon = new ImageView(context);
        user_icon.setImageResource(R.drawable.user_icon);
        user_icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 25), CommonFunction.dpToPixels(context, 25)));
        inputbox2.addView(user_icon);

        Space sp3 = new Space(context);
        sp3.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 30), LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox2.addView(sp3);

        final EditText username = new EditText(this);
        username.setHint("Name");
        username.setTextColor(Color.WHITE);

        // Any exception thrown while reading the stored name is caught and logged, leaving the
        // field empty with only its hint visible.
        try {
            if (CommonFunction.getName(this) != null || !CommonFunction.getName(this).isEmpty()) {
                username.setText(CommonFunction.getName(this));
            }
        } catch (Exception e) {
            Log.e("LoginInfo", "name is null");
        }

        username.setHintTextColor(Color.parseColor("#99FFFFFF"));
        username.setBackground(null);
        username.setPadding(CommonFunction.dpToPixels(this, 5), CommonFunction.dpToPixels(this, 1), 0, 0);
        // The input type set here is replaced a few lines below by a text type that capitalises
        // each word.
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        username.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        username.setSingleLine();
        username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        username.setLayoutParams(lp);
        inputbox2.addView(username);


                /*
                Line
                 */
        LinearLayout line3 = new LinearLayout(this);
        line3.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line3.setBackgroundColor(Color.LTGRAY);
        mainContent.addView(line3);

        /*
        Email id
         */
        LinearLayout inputbox3 = new LinearLayout(this);
        inputbox3.setGravity(Gravity.CENTER);
        inputbox3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox3.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(inputbox3);

        CustomTextView email_icon = new CustomTextView(this, "@", Typeface.BOLD, 22, Color.WHITE);
        inputbox3.addView(email_icon);

        Space sp1 = new Space(context);
        sp1.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 30), LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox3.addView(sp1);

        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setTextColor(Color.WHITE);

        // The email is prefilled only when a non-empty address is returned; if the lookup returns
        // null, calling isEmpty throws, and the exception is logged with the field left empty.
        try {
            if (!CommonFunction.getEmailId(this).isEmpty())
                email.setText(CommonFunction.getEmailId(this));
        } catch (Exception e) {
            Log.e("LoginInfo", "email is null");
        }

        email.setHintTextColor(Color.parseColor("#99FFFFFF"));
        email.setBackground(null);
        email.setPadding(CommonFunction.dpToPixels(this, 5), CommonFunction.dpToPixels(this, 1), 0, 0);
        // Single-line with a Done keyboard action, so pressing Enter closes the keyboard instead
        // of adding a new line.
        email.setSingleLine();
        email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        email.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        email.setLayoutParams(lp);
        inputbox3.addView(email);

                /*
                Line
                 */
        LinearLayout line4 = new LinearLayout(this);
        line4.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line4.setBackgroundColor(Color.LTGRAY);
        mainContent.addView(line4);

                /*
                Referral Code
         */
        LinearLayout inputbox4 = new LinearLayout(this);
        inputbox4.setGravity(Gravity.CENTER);
        inputbox4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox4.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(inputbox4);

        ImageView referral_icon = new ImageView(context);
        referral_icon.setImageResource(R.drawable.referral_white);
        referral_icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 25), CommonFunction.dpToPixels(context, 25)));
        inputbox4.addView(referral_icon);

        Space sp2 = new Space(context);
        sp2.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 30), LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox4.addView(sp2);

        // The referral code is optional: an empty field still goes into the request, as an empty
        // string.
        final EditText referral = new EditText(this);
        referral.setHint("Referral code (optional)");
        referral.setTextColor(Color.WHITE);
        referral.setHintTextColor(Color.parseColor("#99FFFFFF"));
        referral.setBackground(null);
        referral.setPadding(CommonFunction.dpToPixels(this, 5), CommonFunction.dpToPixels(this, 1), 0, 0);
        referral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        referral.setSingleLine();
        // Asks the keyboard for upper-case letters; the text is sent exactly as typed, without
        // further change.
        referral.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        referral.setImeOptions(EditorInfo.IME_ACTION_DONE);
        referral.setLayoutParams(lp);
        inputbox4.addView(referral);

        /*
        Line
         */
        LinearLayout line5 = new LinearLayout(this);
        line5.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line5.setBackgroundColor(Color.LTGRAY);
        mainContent.addView(line5);

        /*
        Done
         */
        final CustomTextView done = new CustomTextView(this, "DONE", Typeface.BOLD, 17, Color.parseColor("#FE9D26"));
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpp.setMargins(0, CommonFunction.dpToPixels(this, 0), 0, 0);
        done.setLayoutParams(lpp);
        done.setPadding(CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 20), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 10));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second tap from sending another request while
                // this one is pending.
                done.setText("Please wait...");
                done.setEnabled(false);

                /*
                Mixpanel
                 */
                try {
                    // Only a JSONException from building the properties is caught here, and the
                    // tap still goes on to send the request.
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                    JSONObject props = new JSONObject();
                    props.put("button", "submit");
                    props.put("mobile", PreferenceUtils.getMobile(LoginInfo.this));
                    mixpanel.track("Login Info Tap", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                spinner.setVisibility(View.VISIBLE);

                // Request body keys; the values are the raw field texts, so nothing is trimmed or
                // checked before sending.
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobile.getText().toString());
                params.put("username", username.getText().toString());
                params.put("email", email.getText().toString());
                params.put("referral", referral.getText().toString());
                NetworkUtils.save_condition(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Save_Condition>() {
                    @Override
                    public void onSuccess(ResponseModel.Response_Save_Condition response) {
                        // The spinner is hidden before either branch, so it never stays visible
                        // after a reply.
                        spinner.setVisibility(View.GONE);
                        if (response.status) {
                            // Sets the stored condition flag to false before leaving;
                            // finishAffinity then closes this screen and the activities below it
                            // in the task, so Back from MainActivity does not return here.
                            PreferenceUtils.setCondition(context, false);
                            Intent i = new Intent(context, MainActivity.class);
                            startActivity(i);
                            finishAffinity();
                        } else {
                            // Shows the server's message centred. The message TextView lookup can
                            // return null, and on the test host a text toast has no view at all, so
                            // both are guarded before use.
                            Toast toast = Toast.makeText(context, response.msg, Toast.LENGTH_SHORT);
                            TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                            if (v != null) v.setGravity(Gravity.CENTER);
                            toast.show();
                        }

                        // Runs after both branches and restores the button, so a failed save can
                        // be retried.
                        done.setText("Done");
                        done.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        // Network failure path: hides the spinner and restores the button as
                        // onSuccess does, then shows a generic message.
                        spinner.setVisibility(View.GONE);
                        done.setText("Done");
                        done.setEnabled(true);
                        Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        mainContent.addView(done);

        // Fixed 130 dp empty block after the button, which pushes the centred content upward.
        LinearLayout space = new LinearLayout(this);
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 130)));
        mainContent.addView(space);

    }

    /**
     * Inflates menu_login_info into the action bar when the window has one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
