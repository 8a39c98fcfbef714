/*
 * Confirms a placed medicine order and then moves the user on. onCreate sets a styled action bar
 * title and builds a rounded white card in code. The card holds an image, an "ORDER SENT" heading
 * and a bordered message, with a DONE button placed below the card. A Handler opens the share
 * screen 5000 ms after creation unless onDestroy clears it first. DONE and the back key both start
 * MainActivity and close the whole task through finishAffinity, so the user can't step back into
 * the order flow.
 */
package com.hx.app.activity.OrderMedicine;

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

public class OrderComplete extends AppCompatActivity {

    /** Holds the delayed opening of the share screen, dropped when this screen is destroyed. */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title1 = "Order Placed";
        final SpannableString s =
                new SpannableString(title1);
        // The span size is 16 in density-independent units, because the second argument is true.
        s.setSpan(new AbsoluteSizeSpan(16,true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"),0, title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is styled before setContentView inflates the layout the rest of the
        // method fills.
        actionBar.setTitle(s);
        setContentView(R.layout.activity_order_complete);
        LinearLayout ll = (LinearLayout) findViewById(R.id.order_complete);
        ll.setPadding(CommonFunction.dpToPixels(this, 10), 0, CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 30));
        // The address whose id equals the intent's "address" extra is searched for; if the extra
        // is missing the id compared is 0, and with duplicate ids the last match wins.
        Address address = null;
        for (Address a : ApplicationController.getInstance().getAddress())
            if (a.id == getIntent().getIntExtra("address", 0)) address = a;

        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setBackgroundColor(Color.WHITE);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainContent.setPadding(CommonFunction.dpToPixels(this, 20), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 20), CommonFunction.dpToPixels(this, 30));
        mainContent.setGravity(Gravity.CENTER);
        ll.addView(mainContent);

        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColor(Color.WHITE);
        gd1.setCornerRadius(CommonFunction.dpToPixels(this, 6));
        // The rounded drawable replaces the plain white background set above, which gives the card
        // its 6dp corners.
        mainContent.setBackground(gd1);

        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(this,100), CommonFunction.dpToPixels(this,100)));
        iv.setImageResource(R.drawable.order_sent);
        mainContent.addView(iv);

        CustomTextView order_sent = new CustomTextView(this, "ORDER SENT", Typeface.BOLD, 16, Color.parseColor("#5C5C5C"));
        order_sent.setPadding(0,CommonFunction.dpToPixels(this,20),0,CommonFunction.dpToPixels(this,20));
        mainContent.addView(order_sent);


        LinearLayout mainaddressLayout = new LinearLayout(this);
        mainaddressLayout.setOrientation(LinearLayout.VERTICAL);
        mainaddressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainContent.addView(mainaddressLayout);

        LinearLayout addressLayout = new LinearLayout(this);
        addressLayout.setOrientation(LinearLayout.VERTICAL);
        addressLayout.setBackgroundColor(Color.WHITE);
        addressLayout.setPadding(CommonFunction.dpToPixels(this, 40),CommonFunction.dpToPixels(this, 20),CommonFunction.dpToPixels(this, 40),CommonFunction.dpToPixels(this, 20));
        mainaddressLayout.addView(addressLayout);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        // A 2-pixel border is drawn around the message box with the same 6dp corner radius as the
        // card.
        gd.setStroke(2, Color.parseColor("#CDDADF"));
        gd.setCornerRadius(CommonFunction.dpToPixels(this, 6));
        addressLayout.setBackground(gd);


        CustomTextView desc = new CustomTextView(this,"Thankyou! Our pharmacist will call you to confirm the exact medicines to be sent to your chosen address.",Typeface.NORMAL,14,Color.parseColor("#5C5C5C"));
        desc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addressLayout.addView(desc);

        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        btnLayout.setPadding(CommonFunction.dpToPixels(this, 0), CommonFunction.dpToPixels(this, 20), CommonFunction.dpToPixels(this, 0), 0);
        ll.addView(btnLayout);


        Button btn = new Button(this);
        btn.setText("DONE");
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.WHITE);
        btn.setBackground(getResources().getDrawable(R.drawable.button_drawable));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 50));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn.setLayoutParams(rl);
        // The main screen is opened as a new start and every activity in this task is finished, so
        // back from the main screen doesn't return to this order.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderComplete.this,MainActivity.class);
                startActivity(i);
                finishAffinity();
            }
        });

        btnLayout.addView(btn);
        // A named reference lets the delayed Runnable start the share screen from this activity.
        final OrderComplete complete = this;

        // Open the share screen a few seconds after the order screen is shown
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread after 5000 ms unless onDestroy has removed it
                // first.
                complete.startActivity(new Intent(complete, ShareScreen.class));

            }
        }, 5000);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_complete, menu);
        return true;
    }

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
        // Left by DONE or back, the share screen is not opened over the main screen; a recreated
        // screen posts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Matches the DONE button, so back also lands on a fresh main screen rather than the
        // previous order step.
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        finishAffinity();
    }
}
