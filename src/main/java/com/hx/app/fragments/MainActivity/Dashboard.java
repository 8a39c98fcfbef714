/*
 * Builds the dashboard tab in code. onCreateView returns a dark ScrollView holding an empty padded
 * list and starts get_post_list; when the reply's status is true, show fills the list. show adds a
 * top row with points and the alerts button, then the refer and share cards, then one card per
 * post, and card appends each card to the list in call order. Each tap records a "Dashboard Tap"
 * event through track with a button name and the stored mobile, then opens the matching screen or
 * dialog.
 */
package com.hx.app.fragments.MainActivity;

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
import android.widget.ScrollView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.Notifications.Notifications;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.activity.ShareScreen;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.Share;
import com.hx.app.models.Post.PostList;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 0. Shows the account's points, the unread alerts, a refer-a-friend card, a share-and-earn
 * entry and the posts, all from get_post_list. Everything is built in code once the reply arrives.
 */
public class Dashboard extends Fragment {
    Context context;
    LinearLayout ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in a field because the reply callback and the click listeners use it after this
        // method returns.
        context = getActivity();
        ScrollView sv = new ScrollView(context);
        sv.setBackgroundColor(Color.parseColor("#494046"));
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding keeps the last card clear of the chat button.
        ll.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 80));
        sv.addView(ll);

        NetworkUtils.get_post_list(context, new HashMap<String, String>(), new NetworkUtils.NetworkCallback<ResponseModel.Response_Post_List>() {
            @Override
            public void onSuccess(ResponseModel.Response_Post_List response) {
                // A false status leaves the list empty, with no message.
                if (response.status)
                    show(response.response);
            }

            @Override
            public void onError() {
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
        return sv;
    }

    void show(com.hx.app.models.Dashboard.Dashboard dashboard) {
        // Points on the left, the alerts button with the unread count on the right.
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(0, 0, 0, CommonFunction.dpToPixels(context, 10));
        ll.addView(top);

        // The points value goes on a second line under its label.
        CustomTextView points = new CustomTextView(context, "Your points\n" + dashboard.points, Typeface.BOLD, 16, Color.WHITE, Gravity.START);
        // Zero width with weight 1 takes the spare width and pushes the alerts button to the
        // right.
        points.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        top.addView(points);

        CustomTextView alerts = new CustomTextView(context, "ALERTS (" + dashboard.notifications + ")", Typeface.BOLD, 13, Color.WHITE);
        alerts.setBackground(rounded("#D65B4A"));
        alerts.setPadding(CommonFunction.dpToPixels(context, 12), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 12), CommonFunction.dpToPixels(context, 8));
        alerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("alerts");
                startActivity(new Intent(context, Notifications.class));
                // Called right after startActivity so the new screen opens with the left_in and
                // left_out animations.
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        top.addView(alerts);

        // card has already added the card to the list, so only its listener is set here.
        View refer = card("Refer a friend", "Invite a friend to the app and earn when they sign up");
        refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("refer a friend");
                new Share().show(getFragmentManager(), "share");
            }
        });

        // The amount is read from ApplicationController when the card is built; if it has not been
        // set yet, it shows 0.
        View share = card("Share and earn", "Share your referral code and earn Rs. " + ApplicationController.getInstance().getReferPoint() + " for every friend who orders");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("share and earn");
                startActivity(new Intent(context, ShareScreen.class));
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        for (final PostList post : dashboard.postLists) {
            // The image is inserted at index 0, above the heading and text that card added.
            LinearLayout postCard = card(post.title, post.desc);
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 150)));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundColor(Color.parseColor("#D5D5D5"));
            postCard.addView(iv, 0);
            Picasso.with(context).load(post.img_url).into(iv);
            postCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    track("post");
                    Intent i = new Intent(context, PostView.class);
                    // The post's id travels as "uid", which PostView sends back as "id" when
                    // fetching the post.
                    i.putExtra("uid", post.id);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            });
        }
    }

    /**
     * Adds a white rounded card with a heading and a grey line of text to the list and returns it.
     */
    LinearLayout card(String heading, String text) {
        // Cards are added in call order, so the list shows them in the order show creates them.
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(rounded("#FFFFFF"));
        card.setPadding(CommonFunction.dpToPixels(context, 12), CommonFunction.dpToPixels(context, 12), CommonFunction.dpToPixels(context, 12), CommonFunction.dpToPixels(context, 12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 7 margin above and below each card gives 14 between neighbouring cards.
        lp.setMargins(0, CommonFunction.dpToPixels(context, 7), 0, CommonFunction.dpToPixels(context, 7));
        card.setLayoutParams(lp);
        card.addView(new CustomTextView(context, heading, Typeface.BOLD, 15, Color.BLACK, Gravity.START));
        card.addView(new CustomTextView(context, text, Typeface.NORMAL, 12, Color.parseColor("#868686"), Gravity.START));
        ll.addView(card);
        return card;
    }

    /**
     * Returns a new drawable on each call, filled with the given colour and with corners of radius
     * 7.
     */
    GradientDrawable rounded(String colour) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(colour));
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
        return gd;
    }

    void track(String button) {
        try {
            JSONObject props = new JSONObject();
            // A JSONException from building the properties is only logged, and the tap still goes
            // on to open its screen.
            props.put("button", button);
            props.put("mobile", PreferenceUtils.getMobile(context));
            ApplicationController.getInstance().getMixpanelInstance().track("Dashboard Tap", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
