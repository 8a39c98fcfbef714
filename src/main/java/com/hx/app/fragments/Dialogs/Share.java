/*
 * Collects a friend's name and 10-digit mobile number and sends a referral request. The form is
 * built in code inside the inflated layout, and the field widths follow the screen width read
 * through the activity stored in onAttach. On Invite, every check runs. Only when all of them pass
 * does the code log a Mixpanel event and send name and mobile through NetworkUtils.refer_friend. A
 * successful reply with status true, or a network error, closes the dialog; a reply with status
 * false shows the server message and leaves the form open for another try.
 */
package com.hx.app.fragments.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import com.hx.app.R;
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

public class Share extends DialogFragment
{
    /**
     * Set only when the attached context is an Activity; onCreateView uses it to read the display
     * size.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes the title bar. requestFeature must run before the dialog's content is set, and
        // onCreateView comes before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_share, container, false);

        final Context context = getActivity();

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.share);
        ll.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));

        CustomTextView title = new CustomTextView(context, "Refer Carewell to your friends. Get 100 Carewell cash when your friend signs up", Typeface.NORMAL, 14, Color.BLACK, Gravity.CENTER);
        title.setLineSpacing(CommonFunction.dpToPixels(context, 5), 1);
        title.setPadding(0, 0, 0, CommonFunction.dpToPixels(context, 20));
        ll.addView(title);

        // getting the screen dimensions and placing the components accordingly

        Display display = activity.getWindowManager().getDefaultDisplay();
        // The screen size is read through the activity stored in onAttach, and the sizes are in
        // pixels: each field takes 70% of the screen width as it is.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        final EditText name = new EditText(context);
        name.setHint("Friend's Name");
        // Example: a screen 1080 px wide gives a field 756 px wide.
        name.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.7f), LinearLayout.LayoutParams.WRAP_CONTENT));
        name.setTextColor(Color.parseColor("#000000"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        name.setGravity(Gravity.START);
        name.setTypeface(CustomTextView.getFont(context, 0));
        name.setBackground(null);
        ll.addView(name);

        Space sp = new Space(context);
        sp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 20)));
        ll.addView(sp);

        final EditText number = new EditText(context);
        number.setHint("Friend's Mobile Number");
        // Input is capped at 10 characters, and with the length check below only exactly 10 digits
        // pass.
        number.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        number.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.7f), LinearLayout.LayoutParams.WRAP_CONTENT));
        number.setTextColor(Color.parseColor("#000000"));
        number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        number.setGravity(Gravity.START);
        // Opens a numeric keypad, so only digits can be typed.
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setTypeface(CustomTextView.getFont(context, 0));
        number.setBackground(null);
        ll.addView(number);

        Space sp1 = new Space(context);
        sp1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 20)));
        ll.addView(sp1);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#D65B4A")); // Changes this drawable to use a single color instead of a gradient
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 3));

        Button btn = new Button(context);
        btn.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 100), CommonFunction.dpToPixels(context, 40)));
        btn.setText("Invite");
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setTypeface(CustomTextView.getFont(context, 5));
        btn.setBackgroundColor(Color.parseColor("#61C790"));
        btn.setBackground(gd);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The checks do not stop at the first failure, so every failing field shows its
                // error, and focus ends on the last one checked.
                boolean status = true;

                if(name.getText().toString().isEmpty()) {
                    name.requestFocus();
                    name.setError("Field required");
                    status = false;
                }

                if(number.getText().toString().isEmpty()) {
                    number.requestFocus();
                    number.setError("Field required");
                    status = false;
                }

                // An empty number also fails here, so its "Field required" error is replaced by
                // "Incorrect number". Example: both fields empty leaves an error on each, with
                // focus on the number.
                if(number.getText().toString().length() < 10) {
                    number.requestFocus();
                    number.setError("Incorrect number");
                    status = false;
                }

                if(status)
                {
                    // The request parameters are keyed "name" and "mobile".
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("name", name.getText().toString());
                    params.put("mobile", number.getText().toString());

                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "share submit button");
                        props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                        // The event is logged before the request, so it is recorded even if the
                        // request fails.
                        mixpanel.track("Dashboard Tap",props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The reply arrives asynchronously, and the callback decides whether the
                    // dialog closes.
                    NetworkUtils.refer_friend(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Dictionary>() {
                        @Override
                        public void onSuccess(ResponseModel.Response_Dictionary response) {
                            if(response.status)
                            {
                                Toast.makeText(context, "Request Sent", Toast.LENGTH_LONG).show();
                                dismiss();
                            } else
                            {
                                // With status false the server's msg is shown and the form stays
                                // open with its input kept.
                                Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                            // A network error also closes the dialog, so the user has to reopen it
                            // to try again.
                            dismiss();
                        }
                    });
                }
            }
        });

        ll.addView(btn);

        return view;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Any other Context leaves activity null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
