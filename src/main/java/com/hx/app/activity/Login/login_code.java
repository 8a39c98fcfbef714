/*
 * Runs the one-time-password step of phone login. It builds the whole screen in code on top of the
 * activity_login_code layout, lets the user ask for the code again after a countdown, and submits
 * the code either when Verify is tapped or when a local broadcast delivers it. Both submit paths
 * call NetworkUtils.login_with_otp with the mobile number from the starting Intent and save the
 * returned account data in PreferenceUtils and ApplicationController. They then call
 * NetworkUtils.firewall_test; if it reports a live session, they either show the HardUpdate dialog
 * or open LoginInfo for new accounts and MainActivity for the rest. A shared seconds counter and
 * Timer drive the Re-send label, and the broadcast receiver is registered in onCreate and removed
 * in onDestroy.
 */
package com.hx.app.activity.Login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.MainActivity;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.HardUpdate;
import com.hx.app.models.Common.FirewallTest;
import com.hx.app.models.Login.Login;
import com.hx.app.models.Login.LoginWithOTP;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching Intent to carry a "mobile" string extra, because every request made from
 * this screen sends that value as "number".
 */
public class login_code extends Activity {

    /**
     * The Verify button; it is a field because the broadcast receiver also changes its text and
     * enabled state.
     */
    CustomTextView done;
    /**
     * Holds the typed code and also shows a code that arrives through the broadcast.
     */
    EditText code;
    /**
     * Seconds left before Re-send turns on; both countdown tasks read and decrement it on the UI
     * thread, and each puts it back to 20 when it reaches zero.
     */
    Integer time;
    /**
     * The most recently started countdown Timer; a tick cancels whatever Timer this field holds at
     * the moment it reaches zero.
     */
    private Timer myTimer;


    /**
     * Adds every view by hand to the root layout, starts the first countdown at once, and
     * registers the code receiver last, after the done and code fields have been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        // Kept final so the click listeners below can read the "mobile" extra when they run.
        final Intent i = getIntent();

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.login_code);


        //Mixpanel analytics
        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
        // Sent each time the screen is created, before any view is built.
        mixpanel.track("Login Code open");


        // The countdown starts at 20 seconds so Re-send stays off while the first code is
        // expected.
        time = 20;

        // A 150 dp wide background image, scaled from its top-left corner.
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.login_background);
        iv.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setScaleType(ImageView.ScaleType.FIT_START);
        rl.addView(iv);

        // A full-size vertical column that holds the centred content.
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        rl.addView(ll);


        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setGravity(Gravity.CENTER);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(mainContent);


        ImageView logo = new ImageView(this);
        logo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        logo.setImageResource(R.drawable.aermed_logo);
        logo.setPadding(0, CommonFunction.dpToPixels(this, 60), 0, CommonFunction.dpToPixels(this, 40));
        mainContent.addView(logo);


        //Title
        CustomTextView title = new CustomTextView(this, "Please wait! We will automatically detect the One time password", Typeface.NORMAL, 17, Color.parseColor("#66FFFFFF"));
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setPadding(CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 0), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 30));
        mainContent.addView(title);

        //Line
        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setOrientation(LinearLayout.VERTICAL);
        lineLayout.setGravity(Gravity.CENTER);
        mainContent.addView(lineLayout);

        // The screen width in pixels sets the width of the divider lines and of the button row, so
        // they span three quarters of the screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int y = size.y;

        LinearLayout line = new LinearLayout(this);
        // A 1 dp light grey rule above the code field; for a 1080 px wide screen it is 810 px
        // long.
        line.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line.setBackgroundColor(Color.LTGRAY);
        lineLayout.addView(line);

        //Code input
        LinearLayout inputbox = new LinearLayout(this);
        inputbox.setGravity(Gravity.CENTER);
        inputbox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputbox.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(inputbox);

        // A borderless, numeric-only field with white text and hint, 40 dp tall and centred in its
        // row.
        code = new EditText(this);
        code.setHint("Code");
        code.setBackground(null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(this, 40));
        lp.gravity = Gravity.CENTER;
        code.setPadding(CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 1), CommonFunction.dpToPixels(this, 10), 0);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        code.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        code.setTextColor(Color.WHITE);
        code.setHintTextColor(Color.WHITE);
        code.setLayoutParams(lp);
        inputbox.addView(code);

        LinearLayout lineLayout1 = new LinearLayout(this);
        lineLayout1.setOrientation(LinearLayout.VERTICAL);
        lineLayout1.setGravity(Gravity.CENTER);
        mainContent.addView(lineLayout1);


        // A matching 1 dp rule below the code field, so the input sits between two lines of the
        // same width.
        LinearLayout line1 = new LinearLayout(this);
        line1.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this, 1)));
        line1.setBackgroundColor(Color.LTGRAY);
        lineLayout1.addView(line1);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER);
        mainContent.addView(buttonLayout);

        //Button
        RelativeLayout btnLayout = new RelativeLayout(this);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonLayout.addView(btnLayout);


        // Starts disabled and grey; the timer below enables it and turns it orange once the count
        // reaches zero.
        final CustomTextView resend = new CustomTextView(this, "Re-send(" + time + ")", Typeface.BOLD, 17, Color.parseColor("#FE9D26"));
        resend.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        resend.setPadding(CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 20), CommonFunction.dpToPixels(this, 0), CommonFunction.dpToPixels(this, 10));
        resend.setEnabled(false);
        resend.setTextColor(Color.parseColor("#BAA7AE"));

        // Asks the server to send a new code and disables the button until the reply arrives.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend.setText("Sending...");
                resend.setEnabled(false);


                // A JSONException from building the analytics properties is only printed, so the
                // resend request below still goes out.
                try {
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                    JSONObject props = new JSONObject();
                    props.put("button", "resend");
                    props.put("mobile", PreferenceUtils.getMobile(login_code.this));
                    mixpanel.track("Login Code Tap", props);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("number", i.getStringExtra("mobile"));
                // Reuses the login request with just the number, the same call that sends a fresh
                // code.
                NetworkUtils.login(login_code.this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Login>() {
                    @Override
                    public void onSuccess(ResponseModel.Response_Login response) {
                        // Only a reply with status true and a non-null otp starts a new 20-second
                        // wait; the button stays disabled and grey during it.
                        if (response.status && response.response.otp != null) {
                            if (response.response.otp != null) {
                                resend.setEnabled(false);

                                resend.setTextColor(Color.parseColor("#BAA7AE"));

                                // A new Timer on every successful resend; its task uses the shared
                                // time counter, which the earlier countdown reset to 20 when it
                                // finished.
                                myTimer = new Timer();
                                myTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {


                                        // Timer tasks run on a background thread, and Android
                                        // views may only be changed on the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Starting from 20, the first tick (at 0 ms) shows
                                                // 20 and leaves 19, and the tick one second later
                                                // shows 19. The tick at 19 s shows 1 and leaves 0,
                                                // so the tick at 20 s enables the button.
                                                if (time == 0) {
                                                    myTimer.cancel();
                                                    resend.setText("Re-send");
                                                    resend.setTextColor(Color.parseColor("#FE9D26"));
                                                    resend.setEnabled(true);
                                                    time = 20;
                                                } else {
                                                    resend.setText("Re-send (" + time + ")");
                                                    time--;
                                                }
                                            }
                                        });

                                    }

                                }, 0, 1000);

                            }
                        } else {
                            // A false status, or a reply with no OTP, re-enables Re-send at once so
                            // the user can try again without waiting.
                            resend.setEnabled(true);
                            resend.setText("Re-send");
                            resend.setTextColor(Color.parseColor("#FE9D26"));

                        }
                    }

                    @Override
                    public void onError() {
                        // A network or parsing failure enables Re-send at once and shows a generic
                        // message.
                        Toast.makeText(login_code.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        resend.setEnabled(true);
                        resend.setText("Re-send");
                        resend.setTextColor(Color.parseColor("#FE9D26"));

                    }
                });

            }
        });
        btnLayout.addView(resend);

        // The first countdown, begun as soon as the screen opens, with the same per-second steps
        // as the one started after a resend.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (time == 0) {
                            myTimer.cancel();
                            resend.setText("Re-send");
                            resend.setTextColor(Color.parseColor("#FE9D26"));
                            resend.setEnabled(true);
                            time = 20;
                        } else {
                            resend.setText("Re-send (" + time + ")");
                            time--;
                        }
                    }
                });
            }
        }, 0, 1000);



        // Verify is aligned to the right end of the button row.
        done = new CustomTextView(this, "Verify", Typeface.BOLD, 17, Color.parseColor("#FE9D26"));
        RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlpp.setMargins(0, CommonFunction.dpToPixels(this, 0), 0, 0);
        done.setLayoutParams(rlpp);
        done.setPadding(CommonFunction.dpToPixels(this, 0), CommonFunction.dpToPixels(this, 20), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 10));
        // Sends the typed code; the button stays disabled with "Verifying..." until every branch
        // below gives it back its text and enabled state.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done.setText("Verifying...");
                done.setEnabled(false);

                try {
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                    JSONObject props = new JSONObject();
                    props.put("button", "submit");
                    props.put("mobile", PreferenceUtils.getMobile(login_code.this));
                    mixpanel.track("Login Code Tap", props);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The code is sent as typed, with no length or empty check.
                HashMap<String, String> params = new HashMap<>();
                params.put("number", i.getStringExtra("mobile"));
                params.put("code", code.getText().toString());
                NetworkUtils.login_with_otp(login_code.this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_LoginWithOTP>() {
                    @Override
                    public void onSuccess(final ResponseModel.Response_LoginWithOTP response) {
                        // On success the token, new-account flag, mobile, first-login marker and
                        // referral code are saved before the session check.
                        if (response.status) {
                            PreferenceUtils.setToken(login_code.this, response.response.id);
                            PreferenceUtils.setCondition(login_code.this, response.response.new_account);
                            PreferenceUtils.setMobile(login_code.this, response.response.mobile);
                            PreferenceUtils.setFirstLogin(login_code.this);
                            PreferenceUtils.setReferralCode(login_code.this, response.response.referral_code);
                            // The premium flag from the login reply is set here and set again from
                            // the firewall reply if that reply has a live session.
                            ApplicationController.getInstance().setPremium(response.response.premium);
                            HashMap<String, String> param = new HashMap<>();
                            // The version string sent to firewall_test is fixed in code, not read
                            // from the installed package.
                            String versionName = "2.3";
                            param.put("version", versionName);

                            // The second request checks the session and loads app settings, and
                            // its result decides whether and where the user goes next.
                            NetworkUtils.firewall_test(login_code.this, param, new NetworkUtils.NetworkCallback<ResponseModel.Response_Firewall_test>() {
                                @Override
                                public void onSuccess(ResponseModel.Response_Firewall_test firewallResponse) {
                                    // The address list is cleared first, so after the loop it
                                    // holds exactly the addresses from this reply.
                                    if (firewallResponse.response.session) {
                                        ApplicationController.getInstance().clearAddress();
                                        for (int i = 0; i < firewallResponse.response.address.size(); i++) {
                                            ApplicationController.getInstance().addAddress(firewallResponse.response.address.get(i));
                                        }
                                        // When the reply asks for an update, the HardUpdate dialog
                                        // stays and the navigation further down does not run.
                                        if (firewallResponse.response.update) {
                                            HardUpdate updateDialog = new HardUpdate();
                                            updateDialog.show(getFragmentManager(), "update");
                                            return;
                                        }
                                        // These values are stored in ApplicationController for
                                        // later screens and are set only when no update is
                                        // required.
                                        ApplicationController.getInstance().setPremium(firewallResponse.response.premium);
                                        ApplicationController.getInstance().setBatch_time(firewallResponse.response.batch_time);
                                        ApplicationController.getInstance().setDiscount(firewallResponse.response.discount);
                                        ApplicationController.getInstance().setExpress_time(firewallResponse.response.express_time);
                                        ApplicationController.getInstance().setDelivery_charges(firewallResponse.response.delivery_charges);
                                        ApplicationController.getInstance().setReferPoint(firewallResponse.response.refer_point);
                                        ApplicationController.getInstance().setMinReferralOrder(firewallResponse.response.min_referral_order);
                                        ApplicationController.getInstance().setChatReceiver(firewallResponse.response.chat_receiver);
                                        // The button is reset before navigating, in case the
                                        // activity is still shown when control returns.
                                        done.setText("Verify");
                                        done.setEnabled(true);
                                        // A new account goes to LoginInfo to finish its profile;
                                        // an existing one goes to MainActivity. finishAffinity
                                        // closes this screen and the ones below it in the task, so
                                        // Back does not return to login.
                                        if (response.response.new_account) {
                                            Intent i = new Intent(login_code.this, LoginInfo.class);
                                            startActivity(i);
                                            finishAffinity();
                                        } else {
                                            Intent i = new Intent(login_code.this, MainActivity.class);
                                            startActivity(i);
                                            finishAffinity();
                                        }

                                    } else {
                                        // A reply without a live session only re-enables Verify,
                                        // with no message, on this path.
                                        done.setText("Verify");
                                        done.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onError() {
                                    done.setText("Verify");
                                    done.setEnabled(true);
                                    Toast.makeText(login_code.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                                }
                            });


                        } else {
                            // A false status shows the server's own msg text, for example for a
                            // wrong code.
                            done.setText("Verify");
                            done.setEnabled(true);
                            Toast.makeText(login_code.this, response.msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError() {
                        // A network failure on the first request resets Verify and shows the
                        // generic message.
                        done.setText("Verify");
                        done.setEnabled(true);
                        Toast.makeText(login_code.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        btnLayout.addView(done);

        // A fixed 130 dp empty block under the buttons pushes the centred content upward.
        LinearLayout space = new LinearLayout(this);
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 130)));
        mainContent.addView(space);

        // Registered once for the screen's life (unregistered in onDestroy), so a code still
        // arrives while the SMS app is in front, and only once.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("AddedItem"));
    }

    /**
     * The parent call finishes the activity first; the slide animations replace the default exit
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_code, menu);
        return true;
    }

    /**
     * The settings item is marked as handled but starts no action; every other item goes to the
     * parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Fills in the received code and submits it automatically
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // The "message" extra is taken as the code; it is shown in the field and sent straight
        // away, without waiting for a tap on Verify.
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            done.setText("Verifying...");
            done.setEnabled(false);

            code.setText(message);

            HashMap<String, String> params = new HashMap<>();
            // Reads the number from getIntent() directly, since the final local from onCreate is
            // not in scope here.
            params.put("number", getIntent().getStringExtra("mobile"));
            params.put("code", message);
            NetworkUtils.login_with_otp(login_code.this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_LoginWithOTP>() {
                @Override
                public void onSuccess(final ResponseModel.Response_LoginWithOTP response) {
                    if (response.status) {
                        PreferenceUtils.setToken(login_code.this, response.response.id);
                        PreferenceUtils.setCondition(login_code.this, response.response.new_account);
                        PreferenceUtils.setMobile(login_code.this, response.response.mobile);
                        PreferenceUtils.setFirstLogin(login_code.this);
                        PreferenceUtils.setReferralCode(login_code.this, response.response.referral_code);
                        // On this path the addresses from the login reply are loaded first; a
                        // firewall reply with a live session then replaces them.
                        ApplicationController.getInstance().clearAddress();
                        for (int i = 0; i < response.response.address.size(); i++) {
                            ApplicationController.getInstance().addAddress(response.response.address.get(i));
                        }


                        HashMap<String, String> param = new HashMap<>();
                        String versionName = "2.3";
                        param.put("version", versionName);

                        NetworkUtils.firewall_test(login_code.this, param, new NetworkUtils.NetworkCallback<ResponseModel.Response_Firewall_test>() {
                            @Override
                            public void onSuccess(ResponseModel.Response_Firewall_test firewallResponse) {
                                // Same session handling as the Verify path, except that the login
                                // reply's premium flag is not set first.
                                if (firewallResponse.response.session) {
                                    ApplicationController.getInstance().clearAddress();
                                    for (int i = 0; i < firewallResponse.response.address.size(); i++) {
                                        ApplicationController.getInstance().addAddress(firewallResponse.response.address.get(i));
                                    }
                                    if (firewallResponse.response.update) {
                                        HardUpdate updateDialog = new HardUpdate();
                                        updateDialog.show(getFragmentManager(), "update");
                                        return;
                                    }
                                    ApplicationController.getInstance().setPremium(firewallResponse.response.premium);
                                    ApplicationController.getInstance().setBatch_time(firewallResponse.response.batch_time);
                                    ApplicationController.getInstance().setDiscount(firewallResponse.response.discount);
                                    ApplicationController.getInstance().setExpress_time(firewallResponse.response.express_time);
                                    ApplicationController.getInstance().setDelivery_charges(firewallResponse.response.delivery_charges);
                                    ApplicationController.getInstance().setReferPoint(firewallResponse.response.refer_point);
                                    ApplicationController.getInstance().setMinReferralOrder(firewallResponse.response.min_referral_order);
                                    ApplicationController.getInstance().setChatReceiver(firewallResponse.response.chat_receiver);

                                    if (response.response.new_account) {
                                        Intent i = new Intent(login_code.this, LoginInfo.class);
                                        startActivity(i);
                                        finishAffinity();
                                    } else {
                                        Intent i = new Intent(login_code.this, MainActivity.class);
                                        startActivity(i);
                                        finishAffinity();
                                    }
                                    // On this path Verify is reset after the next activity has
                                    // been started.
                                    done.setText("Verify");
                                    done.setEnabled(true);
                                } else {
                                    done.setText("Verify");
                                    done.setEnabled(true);
                                    // Unlike the Verify path, a reply without a live session shows
                                    // the firewall reply's msg text.
                                    Toast.makeText(login_code.this, firewallResponse.msg, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError() {
                                done.setText("Verify");
                                done.setEnabled(true);
                                Toast.makeText(login_code.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // A rejected code reports the server's msg and lets the user retry by
                        // hand.
                        done.setText("Verify");
                        done.setEnabled(true);
                        Toast.makeText(login_code.this, response.msg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError() {
                    // A failed login request resets Verify so the user can submit the code by
                    // hand.
                    done.setText("Verify");
                    done.setEnabled(true);
                    Toast.makeText(login_code.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });


        }
    };


    /**
     * Unregistering here matches the registration in onCreate, so no broadcast reaches the
     * receiver after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
