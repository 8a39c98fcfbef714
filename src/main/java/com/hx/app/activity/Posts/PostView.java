/*
 * Fetches one post by the id in the "uid" extra and builds its page in code once the reply
 * arrives. onCreate sets the styled action-bar title and shows an empty vertical list inside a
 * white ScrollView, then calls get_post. When the reply's status is true, show fills that list
 * with the picture, title, likes, text and, if present, the doctor row and consultation button.
 * The list and uid are fields because show and the button's listener use them after onCreate has
 * returned. A false status shows the server's msg, and a network error shows a generic toast.
 */
package com.hx.app.activity.Posts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Post.Doctor;
import com.hx.app.models.Post.PostList;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post, fetched by the "uid" extra: picture, title, text and the doctor who wrote it, with a
 * button that asks that doctor for a consultation.
 */
public class PostView extends AppCompatActivity {
    Context context;
    String uid;
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "Health Feed";
        SpannableString s = new SpannableString(title);
        // The size span sets 16 in dip units because of the true flag, and both spans cover the
        // whole title.
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        context = this;
        // Kept in a field because the consultation request sends it again, as "post".
        uid = getIntent().getStringExtra("uid");
        ScrollView sv = new ScrollView(context);
        sv.setBackgroundColor(Color.WHITE);
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // The list starts empty, and the content view is set at once so the screen appears while
        // the request is still running.
        sv.addView(ll);
        setContentView(sv);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", uid);
        // The reply arrives later through the callback, so nothing below this call can rely on the
        // post being loaded yet.
        NetworkUtils.get_post(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Post>() {
            @Override
            public void onSuccess(ResponseModel.Response_Post response) {
                if (response.status)
                    show(response.response);
                else
                    Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    void show(PostList post) {
        // One padding value from CommonFunction.dpToPixels(context, 16), reused for the sides of
        // every block on the page.
        int pad = CommonFunction.dpToPixels(context, 16);
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 200)));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey background fills the 200-high box while Picasso loads the picture, and it stays
        // visible if the load fails.
        iv.setBackgroundColor(Color.parseColor("#D5D5D5"));
        ll.addView(iv);
        Picasso.with(context).load(post.img_url).into(iv);

        // Views are added in order, so the page reads picture, heading, likes, then content from
        // top to bottom.
        CustomTextView heading = new CustomTextView(context, post.title, Typeface.BOLD, 18, Color.BLACK, Gravity.START);
        heading.setPadding(pad, pad, pad, 0);
        ll.addView(heading);

        CustomTextView likes = new CustomTextView(context, post.likes_count + " likes", Typeface.NORMAL, 12, Color.parseColor("#868686"), Gravity.START);
        likes.setPadding(pad, 0, pad, 0);
        ll.addView(likes);

        CustomTextView content = new CustomTextView(context, post.content, Typeface.NORMAL, 14, Color.BLACK, Gravity.START);
        // Adds dpToPixels(context, 3) of extra space between lines, with a multiplier of 1.
        content.setLineSpacing(CommonFunction.dpToPixels(context, 3), 1);
        content.setPadding(pad, pad, pad, pad);
        ll.addView(content);

        // Final because the button's listener reads doctor.id. With no doctor the page ends after
        // the content: no divider, doctor row or button.
        final Doctor doctor = post.doctor;
        if (doctor == null)
            return;
        ll.addView(CommonFunction.drawLine(context, Color.parseColor("#E9E9E9")));

        LinearLayout docRow = new LinearLayout(context);
        docRow.setGravity(Gravity.CENTER_VERTICAL);
        docRow.setPadding(pad, pad, pad, pad);
        ll.addView(docRow);

        ImageView picture = new ImageView(context);
        picture.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 60), CommonFunction.dpToPixels(context, 60)));
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.setBackgroundColor(Color.parseColor("#D5D5D5"));
        docRow.addView(picture);
        Picasso.with(context).load(doctor.display_picture).into(picture);

        // Name, qualification and address go on three lines of one text view, to the right of the
        // picture.
        CustomTextView info = new CustomTextView(context, doctor.name + "\n" + doctor.qualification + "\n" + doctor.address, Typeface.NORMAL, 13, Color.BLACK, Gravity.START);
        info.setPadding(pad, 0, 0, 0);
        docRow.addView(info);

        // A red fill with rounded corners, used as the button's background.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#D65B4A"));
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 3));

        Button btn = new Button(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 40));
        lp.setMargins(pad, 0, pad, pad);
        btn.setLayoutParams(lp);
        btn.setText("Request consultation");
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setTypeface(CustomTextView.getFont(context, 5));
        btn.setBackground(gd);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent first. A JSONException is only logged, and the
                // consultation request still goes out.
                try {
                    JSONObject props = new JSONObject();
                    props.put("button", "request consultation");
                    props.put("mobile", PreferenceUtils.getMobile(context));
                    ApplicationController.getInstance().getMixpanelInstance().track("Post Tap", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> params = new HashMap<>();
                // The request names both the doctor and this post.
                params.put("doctor", doctor.id);
                params.put("post", uid);
                NetworkUtils.request_consultation(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Dictionary>() {
                    @Override
                    public void onSuccess(ResponseModel.Response_Dictionary response) {
                        // The server's msg is shown whatever the status, so it reports either
                        // success or the reason for refusal.
                        Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Added after docRow, so the button sits under the doctor's details.
        ll.addView(btn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow behaves exactly like Back, including the exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing uses the right_in and right_out animations.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
