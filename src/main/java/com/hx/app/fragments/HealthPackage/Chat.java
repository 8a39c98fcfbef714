/*
 * Builds the Health Coach landing screen in code: an illustration, a title, a short blurb and a
 * round START button, all layered into the RelativeLayout inflated from fragment_chat. Tapping the
 * button logs a Mixpanel event with the stored mobile number, starts a Mixpanel timer for "chat
 * started" and opens ChatLayout. The context field is set once in onCreateView, and the click
 * handler reads it later for the mobile lookup and the Intent.
 */
package com.hx.app.fragments.HealthPackage;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hx.app.R;
import com.hx.app.activity.Chat.ChatLayout;
import com.hx.app.application.ApplicationController;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends Fragment {
    /**
     * Host activity, captured in onCreateView; it is null until the view is first created, and the
     * click listener depends on it.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getActivity();
        // The inflated layout must contain a RelativeLayout with id chat. The image and the
        // content column are both placed in it by top margins, not by rules relative to each
        // other.
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.chat);
        ImageView chat_head = new ImageView(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context, 140), CommonFunction.dpToPixels(context, 135));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.setMargins(0, CommonFunction.dpToPixels(context, 40), 0, 0);
        chat_head.setLayoutParams(rlp);
        chat_head.setImageResource(R.drawable.chat_head);
        rl.addView(chat_head);


        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 180 top margin clears the chat_head image: its 40 top margin plus its 135 height
        // ends at 175, which leaves a gap of 5 before the title.
        rlpp.setMargins(0, CommonFunction.dpToPixels(context, 180), 0, 0);
        contentLayout.setLayoutParams(rlpp);
        contentLayout.setGravity(Gravity.CENTER);
        rl.addView(contentLayout);

        CustomTextView title = new CustomTextView(context, "Health Coach", Typeface.BOLD, (float) 24.0, Color.parseColor("#ffffff"), Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10));
        contentLayout.addView(title);

        CustomTextView blurb = new CustomTextView(context, "Get personalised diet and lifestyle counseling from your private health coach. Get started here!", Typeface.NORMAL, (float) 15.0, Color.parseColor("#ffffff"), Gravity.CENTER);
        blurb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        blurb.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 30));
        // An alpha of 0.6 lets the background show through the white blurb text, while the title
        // stays fully opaque.
        blurb.setAlpha((float) .6);
        contentLayout.addView(blurb);


        GradientDrawable gd = new GradientDrawable();
        // A radius of 35 is half the 70 by 70 button size, so the orange background draws as a
        // circle.
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 35));
        gd.setColor(Color.parseColor("#FE9D26"));

        LinearLayout startButton = new LinearLayout(context);
        RelativeLayout.LayoutParams rrlpp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context, 70), CommonFunction.dpToPixels(context, 70));
        startButton.setLayoutParams(rrlpp);
        startButton.setGravity(Gravity.CENTER);
        startButton.setOrientation(LinearLayout.HORIZONTAL);
        startButton.setBackground(gd);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                    JSONObject props = new JSONObject();
                    props.put("button", "start chat");
                    props.put("mobile", PreferenceUtils.getMobile(context));
                    mixpanel.track("Health Record", props);
                    // timeEvent starts Mixpanel's timer now, and the elapsed time is attached when
                    // an event named "chat started" is tracked later.
                    mixpanel.timeEvent("chat started");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // startActivity sits outside the try, so ChatLayout opens even if building the
                // analytics properties fails.
                startActivity(new Intent(context, ChatLayout.class));
            }
        });
        contentLayout.addView(startButton);

        // The label is the button's only child, and the button's centre gravity keeps it in the
        // middle of the circle.
        CustomTextView btnText = new CustomTextView(context, "START!", Typeface.BOLD, (float) 14.0, Color.parseColor("#FFFFFF"));
        btnText.setPadding(CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 5), 0);
        startButton.addView(btnText);


        return view;
    }

}
