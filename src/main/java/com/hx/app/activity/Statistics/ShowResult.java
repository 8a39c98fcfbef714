/*
 * Shows a report's pages from the "img" string list extra in a dark ScrollView. The "pdf" boolean
 * extra, false when absent, picks the form of every item: an underlined "Report n (PDF)" link that
 * hands its URL to an ACTION_VIEW Intent, or a full-width image that Picasso loads. The title
 * field is read in onCreate, so a subclass sets it in an instance initializer, which has already
 * run by then. Items keep the order of the list.
 */
package com.hx.app.activity.Statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.hx.app.R;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A lab report: the page images of the "img" extra one under another, or, when the "pdf" extra is
 * true, a list of the documents' links that open in a viewer.
 */
public class ShowResult extends AppCompatActivity {
    // ShowPrescriptionResult shows its pages the same way under its own title.
    String title = "Lab Report";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the title field, so a subclass's value is already in place here.
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        Context context = this;
        ScrollView sv = new ScrollView(context);
        sv.setBackgroundColor(Color.parseColor("#494046"));
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 10));
        sv.addView(ll);
        setContentView(sv);

        ArrayList<String> pages = getIntent().getStringArrayListExtra("img");
        // With the extra missing this is false, so every URL is loaded as an image.
        boolean pdf = getIntent().getBooleanExtra("pdf", false);
        for (int i = 0; i < pages.size(); i++) {
            // Final so each listener keeps the URL of its own item.
            final String url = pages.get(i);
            if (pdf) {
                // Numbers start at 1: the first URL (i = 0) is labelled "Report 1 (PDF)".
                CustomTextView link = new CustomTextView(context, "Report " + (i + 1) + " (PDF)", Typeface.BOLD, 16, Color.WHITE, Gravity.START);
                // OR-ing adds the underline and keeps the paint flags the text view already had.
                link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                link.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 12), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 12));
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The system picks an app that can view the parsed URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
                ll.addView(link);
            } else {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10 bottom margin separates each page from the next.
                lp.setMargins(0, 0, 0, CommonFunction.dpToPixels(context, 10));
                iv.setLayoutParams(lp);
                // The page keeps its aspect ratio at the screen's width.
                iv.setAdjustViewBounds(true);
                ll.addView(iv);
                Picasso.with(context).load(url).into(iv);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
