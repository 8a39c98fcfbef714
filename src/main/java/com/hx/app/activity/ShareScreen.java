/*
 * Builds a referral screen in code on top of the activity_share_screen root: a header with the
 * reward amounts, a white rounded card showing the user's referral code, an explanation, a row of
 * three icon buttons, and a 45 dp bar pinned to the bottom. The referral code from preferences and
 * the amounts from ApplicationController are read once in onCreate into a single message, and
 * every share path sends that message as plain text. The bottom bar and the Others button open the
 * system chooser. The WhatsApp button checks for its package first, and the Facebook button
 * targets the Messenger package directly and shows a toast when it is missing.
 */
package com.hx.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.TypefaceSpan;

public class ShareScreen extends AppCompatActivity{
    /**
     * Set in onCreate and used by the view constructors, the click handlers and the toasts.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "Share and earn";
        SpannableString s = new SpannableString(title);
        // The true flag makes 16 a size in dip, so the title scales with screen density; both
        // spans cover the whole string.
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow shown here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        setContentView(R.layout.activity_share_screen);
        context = this;

        // Built once and final so the anonymous click listeners can capture it; a referral code or
        // amount that changes later is not picked up until onCreate runs again.
        final String shareText = "Hey, check out HealthMate - your personal healthcare assistant. Get your medicines delivered home (upto 20% off) " +
                "and lab tests done at home (upto 50% off)! Download the app from: https://share.example/app . Use my referral code: " +
                PreferenceUtils.getReferralCode(context) + " to get additional Rs. " + ApplicationController.getInstance().getReferPoint() + " off on your first order!";

        // Every view below is added under this RelativeLayout from the layout file: content stacks
        // from its top and the share bar is aligned to its bottom.
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.shareScreen);

        LinearLayout content = new LinearLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 40 dp bottom margin holds the column's lower edge up from the bottom, where the 45
        // dp share bar sits.
        rlp.setMargins(0, 0, 0, CommonFunction.dpToPixels(context, 40));
        content.setLayoutParams(rlp);
        content.setOrientation(LinearLayout.VERTICAL);
        rl.addView(content);

        CustomTextView header = new CustomTextView(context,
                "Your friend downloads, he earns Rs." + ApplicationController.getInstance().getReferPoint() +
                "\nYour friend orders, you earn Rs." + ApplicationController.getInstance().getReferPoint(), 1, 16, Color.parseColor("#FFFFFF"));

        // Adds 3 dp, converted to pixels, between lines, with the spacing multiplier left at 1.
        header.setLineSpacing(CommonFunction.dpToPixels(context, 3), 1);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 30), CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 30));
        content.addView(header);

        // A white fill with 4 dp corners makes the code area a rounded card; the 40 dp side
        // padding below insets the inner white cardLayout from the card's edges.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFFFFFFFF);
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 4));

        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.VERTICAL);
        codeLayout.setBackground(gd);
        codeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        codeLayout.setPadding(CommonFunction.dpToPixels(context, 40), 0, CommonFunction.dpToPixels(context, 40), 0);
        content.addView(codeLayout);

        LinearLayout cardLayout = new LinearLayout(context);
        cardLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setBackgroundColor(0xFFFFFFFF); //sets background color!!!
        codeLayout.addView(cardLayout);

        CustomTextView heading = new CustomTextView(context, "Your referral code is ", 4, 20, Color.BLACK);
        heading.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        heading.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
        cardLayout.addView(heading);

        // The code shown here is read from preferences again, separately from the copy built into
        // shareText.
        CustomTextView code = new CustomTextView(context, PreferenceUtils.getReferralCode(context), 1, 20, Color.parseColor("#000000"));
        code.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        code.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 20));
        cardLayout.addView(code);

        // The minimum order amount and the reward both come from ApplicationController at creation
        // time.
        CustomTextView text = new CustomTextView(context, "Share your unique code with your friends and family who have not ordered " +
                "from HealthMate. When they sign up using your code & place an order (for more than Rs." + ApplicationController.getInstance().getMinReferralOrder() +
                "), Rs. " + ApplicationController.getInstance().getReferPoint() + " get added to your HealthMate wallet. Go ahead! Share & Earn.", Typeface.NORMAL, 13, Color.parseColor("#FFFFFF"));

        text.setLineSpacing(CommonFunction.dpToPixels(context, 3), 1);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setPadding(CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 30), CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 30));
        content.addView(text);

        LinearLayout shareLayout = new LinearLayout(context);
        // A fixed 45 dp height and ALIGN_PARENT_BOTTOM pin the bar to the bottom of the root; the
        // zero bottom margin keeps it flush.
        RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 45));
        rlpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlpp.setMargins(0, 0, 0, CommonFunction.dpToPixels(context, 0));
        shareLayout.setLayoutParams(rlpp);
        shareLayout.setBackgroundColor(Color.WHITE);
        shareLayout.setGravity(Gravity.CENTER);
        shareLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each background call replaces the previous one, so the button_drawable set last is what
        // the bar shows; the two colours set before it do not remain.
        shareLayout.setBackgroundColor(Color.parseColor("#FE9D26"));
        shareLayout.setBackground(getResources().getDrawable(R.drawable.button_drawable));

        // Tapping the bar does the same as the Others button: ACTION_SEND with plain text through
        // a chooser titled Share via.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        rl.addView(shareLayout);

        // A centred row for the three icon buttons, placed in the content column after the
        // explanation text.
        LinearLayout share = new LinearLayout(context);
        share.setOrientation(LinearLayout.HORIZONTAL);
        share.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        share.setGravity(Gravity.CENTER);
        content.addView(share);

        // The string resource holds the glyph that shareButton draws with its icon font.
        shareButton whatsapp = new shareButton(context, R.string.fa_whatsapp, "Whatsapp");
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickWhatsApp(shareText);
            }
        });
        share.addView(whatsapp);

        shareButton facebook = new shareButton(context, R.string.fa_facebook, "Facebook");
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPackage limits the intent to the Messenger app, so no chooser appears; if the
                // app is not installed, startActivity throws ActivityNotFoundException, which
                // becomes a long toast.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.facebook.orca");
                try {
                    startActivity(sendIntent);
                }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
            }
        });
        share.addView(facebook);

        shareButton others = new shareButton(context, R.string.fa_share_alt, "Others");
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        share.addView(others);

        // The label gets its own row, with 10 dp top padding, inside the centred bar.
        LinearLayout shareLabel = new LinearLayout(context);
        shareLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shareLabel.setOrientation(LinearLayout.HORIZONTAL);
        shareLabel.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
        shareLayout.addView(shareLabel);

        CustomTextView btnText = new CustomTextView(context, "SHARE WITH YOUR FRIENDS", 1, 14, Color.parseColor("#FFFFFF"));
        btnText.setPadding(CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 2), 0, 0);
        shareLabel.addView(btnText);
    }

    /**
     * The package lookup runs before the intent is aimed; getPackageInfo throws
     * NameNotFoundException when WhatsApp is absent, which skips the send and shows a short toast.
     */
    public void onClickWhatsApp(String text) {

        PackageManager pm = getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            // With the package set, the chooser titled Share with only offers WhatsApp targets.
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Inflates menu_share_screen; returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        // android.R.id.home is the Up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A vertical icon-over-label button. The icon is a TextView that shows the string resource's
     * glyph in the fontawesome asset font at 40 sp, and the label is a CustomTextView below it.
     * The font is loaded from assets again for each button created.
     */
    class shareButton extends LinearLayout {
        public shareButton (Context context, int fontawesome, String text) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setPadding(CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 10), 0);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");

            TextView icon = new TextView(context);
            icon.setTypeface(font, Typeface.NORMAL);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            icon.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 15), 0);
            icon.setGravity(Gravity.CENTER);
            icon.setText(context.getString(fontawesome));
            icon.setTextColor(Color.WHITE);
            addView(icon);

            CustomTextView btnText = new CustomTextView(context, text, 1, 14, Color.parseColor("#FFFFFF"));
            btnText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(btnText);
        }
    }

}
