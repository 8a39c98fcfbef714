/*
 * Builds a phone-number sign-in screen entirely in code and sends the typed number to the login
 * endpoint through NetworkUtils. When a token is already stored it starts LoginInfo or
 * MainActivity instead, chosen by a stored preference flag. A successful reply that carries an OTP
 * opens login_code with the typed number, and any other reply or a network error shows a toast.
 * Mixpanel receives an event when the screen opens and another on each tap of DONE.
 */
package com.hx.app.activity.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class login extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Root container from the inflated layout. Its children stack on top of each other, so the
        // background image added first sits behind the content column added next.
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.login);

        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.login_background);
        iv.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this,150), LinearLayout.LayoutParams.WRAP_CONTENT));
        iv.setScaleType(ImageView.ScaleType.FIT_START);
        rl.addView(iv);

        // Full-size column that holds every visible control and draws over the background image.
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        rl.addView(ll);

        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
        mixpanel.track("Login open");

        // finish() does not stop onCreate, so for a returning user the rest of this method still
        // builds the screen before the activity closes.
        if(PreferenceUtils.getToken(this) != null)
        {
            // A true flag sends the user to LoginInfo, and a false one sends them straight to
            // MainActivity.
            if(PreferenceUtils.getCondition(this))
            {
                Intent i = new Intent(login.this,LoginInfo.class);
                startActivity(i);
                finish();
            }
            else
            {
                Intent i = new Intent(this,MainActivity.class);
                startActivity(i);
                finish();
            }
        }

        // Centres all controls vertically and horizontally and stacks them top to bottom in the
        // order they are added.
        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setGravity(Gravity.CENTER);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        ll.addView(mainContent);

        ImageView logo = new ImageView(this);
        logo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        logo.setImageResource(R.drawable.aermed_logo);
        logo.setPadding(0, CommonFunction.dpToPixels(this, 100), 0, CommonFunction.dpToPixels(this,40));
        mainContent.addView(logo);

        // The text is white with alpha 0x66, so it shows at about 40% opacity against the
        // background.
        CustomTextView title = new CustomTextView(this, "To create an account or sign in, use your phone number", Typeface.NORMAL, 17.0f, Color.parseColor("#66FFFFFF"));
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setPadding(CommonFunction.dpToPixels(this,30), CommonFunction.dpToPixels(this, 0), CommonFunction.dpToPixels(this,30), CommonFunction.dpToPixels(this,30));
        mainContent.addView(title);

        LinearLayout lineLayout = new LinearLayout(this);
        lineLayout.setOrientation(LinearLayout.VERTICAL);
        lineLayout.setGravity(Gravity.CENTER);
        mainContent.addView(lineLayout);

        // The screen width in pixels sizes both divider lines at 75% of that width. For example, a
        // 1080-pixel-wide display gives 810-pixel lines.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // A 1 dp tall gray strip that acts as the top border of the phone field.
        LinearLayout line = new LinearLayout(this);
        line.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), CommonFunction.dpToPixels(this,1)));

        line.setBackgroundColor(Color.LTGRAY);
        lineLayout.addView(line);

        LinearLayout inputbox = new LinearLayout(this);
        inputbox.setGravity(Gravity.CENTER);
        inputbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        inputbox.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(inputbox);

        // The prefix is only displayed. The request below sends just the digits typed into the
        // field.
        CustomTextView countryCode =  new CustomTextView(this, "+91", Typeface.NORMAL, 17.0f, Color.WHITE);
        inputbox.addView(countryCode);

        Typeface font_regular= Typeface.createFromAsset(getAssets(), "fonts/GothamRnd-Light.ttf");

        final EditText mobile = new EditText(this);
        mobile.setHint("Phone number");
        // Removing the default background drops the EditText underline, so the two gray strips
        // frame the field instead.
        mobile.setBackground(null);
        mobile.setTypeface(font_regular, Typeface.NORMAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this,160), CommonFunction.dpToPixels(this,40));
        lp.gravity = Gravity.CENTER;
        mobile.setPadding(CommonFunction.dpToPixels(this,5),CommonFunction.dpToPixels(this,1),0,0);
        // Asks for a digit keyboard. Nothing here caps the length, so more than ten digits can
        // still be entered.
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f);
        mobile.setTextColor(Color.parseColor("#FFFFFF"));
        mobile.setHintTextColor(Color.parseColor("#66FFFFFF"));
        mobile.setLayoutParams(lp);

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Hide the keyboard once a full phone number has been typed
                if (editable.length() >= 10) {
                    mobile.clearFocus();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mobile.getWindowToken(), 0);
                }
            }
        });

        inputbox.addView(mobile);

        LinearLayout lineLayout1 = new LinearLayout(this);
        lineLayout1.setOrientation(LinearLayout.VERTICAL);
        lineLayout1.setGravity(Gravity.CENTER);
        mainContent.addView(lineLayout1);

        // Bottom border strip for the phone field, sized the same as the top one.
        LinearLayout line1 = new LinearLayout(this);
        line1.setLayoutParams(new LinearLayout.LayoutParams((int)(width*0.75), CommonFunction.dpToPixels(this,1)));
        line1.setBackgroundColor(Color.LTGRAY);
        lineLayout1.addView(line1);

        // A styled text view used as the submit button. Its label is changed to report request
        // progress.
        final CustomTextView done = new CustomTextView(this, "DONE", Typeface.BOLD, 17.0f, Color.parseColor("#FE9D26"));
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpp.setMargins(0, CommonFunction.dpToPixels(this,0), 0, 0);
        done.setLayoutParams(lpp);
        done.setPadding(CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this,20), CommonFunction.dpToPixels(this,10), CommonFunction.dpToPixels(this,10));
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                try
                {
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();

                    JSONObject props = new JSONObject();
                    props.put("button", "submit");
                    // The tracked number comes from stored preferences, not from the field. On a
                    // first sign-in it may differ from what was just typed.
                    props.put("mobile", PreferenceUtils.getMobile(login.this));
                    mixpanel.track("Login Tap", props);

                }
                catch (JSONException e)
                {
                    // A JSONException can only come from building the properties. It only skips
                    // this event, and the login request below still runs.
                    e.printStackTrace();
                }

                HashMap<String, String> params = new HashMap<String, String>();
                // The field text goes out unchecked, so an empty or short number is still sent and
                // left to the server to reject.
                params.put("number",mobile.getText().toString());

                // The label shows progress while the request is pending. onError and every reply
                // restore "DONE"; a refusal shows the server's message.
                done.setText("Sending msg...");
                NetworkUtils.login(login.this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Login>()
                {
                    @Override
                    public void onSuccess(ResponseModel.Response_Login response) {

                        // The next screen opens only when status is true and an OTP object is
                        // present. For example, status true with a null otp falls to the else
                        // branch and shows response.msg.
                        if(response.status && response.response.otp != null){
                            done.setText("DONE");
                            Intent i = new Intent(login.this, login_code.class);
                            // login_code receives the number under the key "mobile". This activity
                            // stays open, so Back returns to it.
                            i.putExtra("mobile", mobile.getText().toString());
                            startActivity(i);
                        } else {
                            done.setText("DONE");
                            Toast.makeText(login.this, response.msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError() {
                        done.setText("DONE");
                        Toast.makeText(login.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        mainContent.addView(done);

        // A fixed 110 dp gap that pushes the terms text toward the bottom of the column.
        LinearLayout space = new LinearLayout(this);
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 110)));
        mainContent.addView(space);

        // Html.fromHtml turns the anchors into link spans. The LinkMovementMethod set below is
        // what makes them respond to taps and open the two policy pages.
        CustomTextView tnc = new CustomTextView(this, Html.fromHtml("By signing up, I agree to Examplecare <a href=\"http://www.examplecare.example/tnc/\">T&C</a> and <a href=\"http://www.examplecare.example/privacy/\">Privacy Policy</a>"), Typeface.NORMAL, 14.0f, Color.parseColor("#66FFFFFF"), Gravity.CENTER);
        tnc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tnc.setPadding(CommonFunction.dpToPixels(this,30), CommonFunction.dpToPixels(this, 0), CommonFunction.dpToPixels(this,30), CommonFunction.dpToPixels(this,30));
        tnc.setClickable(true);
        tnc.setMovementMethod(LinkMovementMethod.getInstance());
        mainContent.addView(tnc);

        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard for the phone field so typing can start as soon as the screen
        // opens.
        imm.showSoftInput(mobile, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Fills the action bar from menu_login. Returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is handled here with no action. Every other item goes to the default
        // Activity handling.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
