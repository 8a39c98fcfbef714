/*
 * Shows the confirmation screen after a lab order is placed. It builds a white rounded card in
 * code, holding an icon, an "ORDER SENT" heading and a bordered thank-you note, with a full-width
 * DONE button below it. DONE and the back key do the same thing: they start MainActivity and call
 * finishAffinity. A task posted in onCreate opens ShareScreen after five seconds, and onDestroy
 * clears it so it cannot fire once this screen is gone.
 */
package com.hx.app.activity.Diagnostics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hx.app.R;
import com.hx.app.activity.MainActivity;
import com.hx.app.activity.ShareScreen;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Statistics.Address;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.TypefaceSpan;

public class LabOrderComplete extends AppCompatActivity{
    /** Holds the delayed opening of the share screen, dropped when this screen is destroyed. */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_order_complete);

        // The title is sized to 16 (the true flag makes it density-independent) and drawn in the
        // bundled font across its whole length.
        String title = "Order Placed";
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16,true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(s);

        // This second layout replaces the one set just above, so the container below is looked up
        // in activity_order_complete.
        setContentView(R.layout.activity_order_complete);
        LinearLayout ll = (LinearLayout)findViewById(R.id.order_complete);

        // Gives 10 dp of side padding and 30 dp at the bottom, converted to pixels for the current
        // screen density; the top is left at 0.
        ll.setPadding(CommonFunction.dpToPixels(this, 10),0,CommonFunction.dpToPixels(this, 10),CommonFunction.dpToPixels(this, 30));

        // The extra is the id of an address in the controller's address list and defaults to 0
        // when the caller did not pass one.
        Address address = null;
        // When several addresses share the id the last match wins, and when none matches address
        // stays null.
        for (Address a : ApplicationController.getInstance().getAddress())
            if (a.id == getIntent().getIntExtra("address",0)) address = a;

        // The card stacks its icon, heading and note box vertically and centres them, with 20 dp
        // of side padding and 30 dp above and below.
        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setBackgroundColor(Color.WHITE);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        mainContent.setPadding(CommonFunction.dpToPixels(this, 20),CommonFunction.dpToPixels(this, 30),CommonFunction.dpToPixels(this, 20),CommonFunction.dpToPixels(this, 30));
        mainContent.setGravity(Gravity.CENTER);
        ll.addView(mainContent);

        // The rounded drawable replaces the plain white colour set above, which gives the card 6
        // dp corners.
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
        gd1.setCornerRadius(CommonFunction.dpToPixels(this,6));
        mainContent.setBackground(gd1);

        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this,100),CommonFunction.dpToPixels(this,100)));
        iv.setImageResource(R.drawable.order_sent);
        mainContent.addView(iv);

        CustomTextView order_sent = new CustomTextView(this,"ORDER SENT",Typeface.BOLD,16,Color.parseColor("#5C5C5C"));
        order_sent.setPadding(0, CommonFunction.dpToPixels(this,20),0,CommonFunction.dpToPixels(this,20));
        mainContent.addView(order_sent);

        LinearLayout mainaddressLayout = new LinearLayout(this);
        mainaddressLayout.setOrientation(LinearLayout.VERTICAL);
        mainaddressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainContent.addView(mainaddressLayout);

        LinearLayout addressLayout = new LinearLayout(this);
        addressLayout.setOrientation(LinearLayout.VERTICAL);

        addressLayout.setBackgroundColor(Color.WHITE);
        addressLayout.setPadding(CommonFunction.dpToPixels(this,40),CommonFunction.dpToPixels(this,20),CommonFunction.dpToPixels(this,40),CommonFunction.dpToPixels(this,20));
        mainaddressLayout.addView(addressLayout);

        // setStroke takes pixels rather than dp, so this border is 2 px wide on every density,
        // while the corner radius is converted from 6 dp.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
        gd.setStroke(2, Color.parseColor("#CDDADF"));
        gd.setCornerRadius(CommonFunction.dpToPixels(this,6));
        addressLayout.setBackground(gd);

        CustomTextView desc = new CustomTextView(this,"Thanks for your order booking. Our lab technician will be at your place at the desired time slot.",Typeface.NORMAL,14,Color.parseColor("#5C5C5C"));
        desc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addressLayout.addView(desc);

        // The button sits in its own layout under the card, with a 20 dp gap above it.
        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        btnLayout.setPadding(CommonFunction.dpToPixels(this, 0),CommonFunction.dpToPixels(this, 20),CommonFunction.dpToPixels(this, 0), 0);
        ll.addView(btnLayout);

        Button btn = new Button(this);
        btn.setText("DONE");
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.WHITE);
        btn.setBackground(getResources().getDrawable(R.drawable.button_drawable));
        // The button fills the width and is 50 dp tall.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 50));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn.setLayoutParams(rl);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LabOrderComplete.this, MainActivity.class);
                startActivity(i);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity does not return to the order screens.
                finishAffinity();
            }
        });
        btnLayout.addView(btn);
        // The Runnable needs a Context, but inside the anonymous class "this" would be the
        // Runnable, so the activity is captured here.
        final Context complete = this;
        // The Handler is bound to the main looper because onCreate runs there. Five seconds (5000
        // ms) after the screen is built, ShareScreen is started on top of it, unless the screen
        // is destroyed first (onDestroy drops the pending start).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(complete,ShareScreen.class));
            }
        },5000);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lab_order_complete, menu);
        return true;
    }

    /**
     * The settings item is reported as handled but does nothing; all other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed ShareScreen start. This is done before super.onDestroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back is overridden instead of just finishing, and runs the same path as DONE.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(LabOrderComplete.this, MainActivity.class);
        startActivity(i);
        finishAffinity();
    }
}
