/*
 * Builds a reorder screen for one prescription: a card listing its medicines with per-medicine
 * pack counters, and a bottom button that shows the running total and opens CheckoutPrescription.
 * With a "pid" extra, the prescription is fetched over the network and pack counts are pre-filled
 * from the validity days. Without it, the prescription comes from the intent and every medicine
 * starts at zero packs. The plus and minus buttons change the shared Medicine objects in place and
 * call notifyDataSetChanged. That rebuilds the rows, which recomputes the total field and rewrites
 * the button label before the same Prescription is passed on.
 */
package com.hx.app.activity.OrderMedicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.OrderMedicine.Medicine;
import com.hx.app.models.OrderMedicine.Prescription;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.TypefaceSpan;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order button and running total as fields because the adapter writes both while drawing
 * rows, and the order click handlers read them afterwards.
 */
public class Checkout extends AppCompatActivity {
    /**
     * Sum of count times price over all medicines, rewritten each time getRowView draws section 0;
     * the "pid" path sends it on as the "price" extra.
     */
    float total;
    /**
     * Created in onCreate; getRowView replaces its "ORDER NOW" text with the total, so it must be
     * assigned before the list first builds its rows.
     */
    Button btn;
    /**
     * Set to this activity in onCreate and used by the network callback, the click listeners and
     * the inner adapter to build views.
     */
    Context context;
    /**
     * Sets the styled title, then takes one of two paths depending on whether the intent has a
     * "pid" extra. Each path adds a HeaderListView filling the checkout RelativeLayout and a 45dp
     * button pinned to its bottom.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar title is a SpannableString so a 16dip size and the GothamRnd-Book
        // typeface can be applied over the whole text.
        String title = "Reorder Medicines";
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        // Must run before findViewById(R.id.checkout) below, otherwise the lookup finds no layout
        // to add the list and button to.
        setContentView(R.layout.activity_checkout);
        context = this;
        // With a "pid", quantities are computed from the server's prescription data; without it,
        // the caller must supply a serialized "prescription" extra instead.
        if(getIntent().hasExtra("pid")){
            String pid = getIntent().getStringExtra("pid");
            HashMap<String,String> params = new HashMap<>();
            params.put("pid",pid);
            // Screen content is built only inside this callback, so until the request returns the
            // layout stays empty.
            NetworkUtils.get_prescription_detail(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Prescription_Detail>() {
                @Override
                public void onSuccess(ResponseModel.Response_Prescription_Detail response) {
                    // When status is false nothing is added, so the screen shows neither a list
                    // nor a button and no message is shown.
                    if(response.status){
                        final Prescription p = response.response;
                        final RelativeLayout ll = (RelativeLayout) findViewById(R.id.checkout);
                        HeaderListView lv = new HeaderListView(context);
                        // Quantities are suggested for at most 10 days
                        int validity = p.max_validity < 10 ? p.max_validity : 10;
                        // Overwrites count and packs on each Medicine of the fetched prescription
                        // before the adapter reads them.
                        for (int i = 0; i < p.medicines.size(); i++) {
                            Medicine m = p.medicines.get(i);

                            // Type is compared case-insensitively, so "ML", "Vial" and "vial" all
                            // take this branch.
                            if(m.type.toLowerCase().equals("ml") || m.type.toLowerCase().equals("vial")){
                                // For "ml" and "vial" types, count is one unit per started week of
                                // validity. For example, 10 days gives ceil(10 / 7.0) = 2 and 7
                                // days gives 1. It is then rounded up to whole packs and snapped
                                // to them, as in the branch below.
                                m.count= (int) Math.ceil((float) validity / 7);
                                // Example: count 2 and pack_size 5 gives ceil(0.4) = 1 pack.
                                m.packs = (int) Math.ceil((float) m.count / m.pack_size);
                                // Count is snapped to whole packs, so the example above becomes 1
                                // * 5 = 5 units.
                                m.count = m.pack_size * m.packs;
                            }else{
                                // Round the needed doses up to whole packs
                                if(validity <= m.remaining){
                                    // Validity fits within the remaining days here, so doses cover
                                    // all of validity. Example: validity 10 and get_timing_total()
                                    // 2 gives 20; with pack_size 15 that is ceil(20 / 15.0) = 2
                                    // packs and count 30.
                                    Double d = Math.ceil(validity * m.get_timing_total());
                                    m.count = d.intValue();
                                    Double ps = Math.ceil((float) m.count/m.pack_size);
                                    m.packs = ps.intValue();
                                    m.count = m.pack_size * m.packs;
                                }else{
                                    // Remaining days are fewer than validity, so only remaining
                                    // days are covered. Example: remaining 4 and
                                    // get_timing_total() 2 gives 8; with pack_size 10 that is 1
                                    // pack and count 10.
                                    Double d = Math.ceil(m.remaining*m.get_timing_total());
                                    m.count = d.intValue();
                                    Double ps = Math.ceil((float) m.count/m.pack_size);
                                    m.packs = ps.intValue();
                                    m.count = m.pack_size * m.packs;
                                }
                            }
                        }
                        // The adapter works on a list, so the single prescription is wrapped in
                        // one and shows up as row 0 of each section.
                        ArrayList<Prescription> arr = new ArrayList<>();
                        arr.add(p);
                        // Validity becomes the adapter's numOfDays, which the order click later
                        // sends as "numofdays".
                        final ListCustomAdapter lca = new ListCustomAdapter(arr,validity);
                        lv.setAdapter(lca);
                        lv.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                        ));
                        // Dividers are removed so only the separator views drawn in getRowView
                        // show between items.
                        lv.getListView().setDivider(null);
                        lv.getListView().setDividerHeight(0);
                        // Headers are not pinned; the adapter also reports no header views for any
                        // section.
                        lv.pinnHeader(false);
                        ll.addView(lv);

                        // Text is only a placeholder until getRowView sets it to the computed
                        // total.
                        btn = new Button(context);
                        btn.setText("ORDER NOW");
                        btn.setTextColor(Color.WHITE);
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        btn.setTypeface(CustomTextView.getFont(context, 1));
                        btn.setBackground(getResources().getDrawable(R.drawable.button_drawable));
                        // Full width and 45dp tall, aligned to the bottom of the checkout
                        // RelativeLayout and added after the list, so it draws over the list's
                        // lower edge.
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                CommonFunction.dpToPixels(context, 45)
                        );
                        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        btn.setLayoutParams(rl);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logs the tap to Mixpanel with the stored mobile number; a
                                // JSONException only prints a stack trace, and the order still
                                // goes ahead.
                                try{
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "order now");
                                    props.put("mobile",PreferenceUtils.getMobile(context));
                                    mixpanel.track("Reorder Medicine Tap", props);
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                                // Passes the same Prescription whose Medicine objects the plus and
                                // minus buttons have edited, so the chosen pack counts go forward
                                // with it.
                                Intent i = new Intent(context, CheckoutPrescription.class);
                                i.putExtra("prescription",p);
                                i.putExtra("numofdays",lca.numOfDays);
                                // Total holds whatever getRowView last computed, matching the
                                // amount shown on the button.
                                i.putExtra("price",total);
                                startActivity(i);
                                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                        });
                        ll.addView(btn);
                    }
                }

                // Network failure only shows a toast; the screen stays empty and there is no
                // retry.
                @Override
                public void onError() {
                    Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
        }
        else{
            // Without a "pid", the intent must carry a serializable "prescription" extra, since p
            // is used without a null check.
            final Prescription p = (Prescription) getIntent().getSerializableExtra("prescription");

            final RelativeLayout ll = (RelativeLayout) findViewById(R.id.checkout);

            HeaderListView lv = new HeaderListView(context);
            // Same cap as the "pid" path: validity is max_validity, but never more than 10.
            int validity = p.max_validity < 10 ? p.max_validity : 10;
            // Every medicine starts at zero packs and zero count, so the user builds the order
            // with the plus buttons and the total starts at 0.
            for (int i = 0; i < p.medicines.size(); i++) {
                Medicine m = p.medicines.get(i);
                m.packs = 0;
                m.count = m.pack_size * m.packs;
            }

            ArrayList<Prescription> arr = new ArrayList<>();
            arr.add(p);

            // Adapter gets the capped validity, so "numofdays" is the same as on the "pid" path
            // even though no quantities were derived from it.
            final ListCustomAdapter lca = new ListCustomAdapter(arr,validity);
            lv.setAdapter(lca);
            lv.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
            lv.getListView().setDivider(null);
            lv.getListView().setDividerHeight(0);
            lv.pinnHeader(false);
            ll.addView(lv);

            btn = new Button(context);
            btn.setText("ORDER NOW");
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            btn.setTypeface(CustomTextView.getFont(context, 1));
            btn.setBackground(getResources().getDrawable(R.drawable.button_drawable));
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    CommonFunction.dpToPixels(context, 45)
            );
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn.setLayoutParams(rl);
            // Ordering is allowed only when at least one medicine has a pack selected; otherwise a
            // toast tells the user to tap plus.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set by any medicine with packs > 0; the loop does not stop early, which does
                    // not change the result.
                    boolean check = false;
                    for (int i = 0; i < p.medicines.size(); i++) {
                        Medicine m = p.medicines.get(i);
                        if(m.packs>0)
                        {
                            check = true;
                        }
                    }
                    if(check) {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "order now");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Reorder Medicine Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sends the edited prescription and numOfDays to CheckoutPrescription and
                        // slides in with the left animations.
                        Intent i = new Intent(context, CheckoutPrescription.class);
                        i.putExtra("prescription", p);
                        i.putExtra("numofdays", lca.numOfDays);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }else{
                        Toast.makeText(context, "You have not ordered anything. Click on \"PLUS\" symbol to add quantity", Toast.LENGTH_LONG).show();
                    }
                }
            });
            ll.addView(btn);

        }
    }

    /**
     * Two sections, each with one row per prescription: section 0 draws the medicine card with
     * counters, and section 1 draws a one-line price disclaimer.
     */
    class ListCustomAdapter extends SectionAdapter {
        ArrayList<Prescription> _data;
        /**
         * Starts at 1 but the constructor always overwrites it with validity; nothing in the
         * adapter changes it later.
         */
        int numOfDays = 1;
        public ListCustomAdapter(ArrayList<Prescription>data,int validity){
            _data  = data;
            numOfDays = validity;
        }

        /**
         * Fixed at two: the medicine card and the disclaimer below it.
         */
        @Override
        public int numberOfSections() {
            return 2;
        }

        /**
         * Both sections return the list size, so with the single wrapped prescription each section
         * has exactly one row.
         */
        @Override
        public int numberOfRows(int section) {
            return _data.size();
        }

        /**
         * Section is ignored; both sections map row n to the same prescription.
         */
        @Override
        public Prescription getRowItem(int section, int row) {
            return _data.get(row);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * No section shows a header, so getSectionHeaderView only supplies an empty container.
         */
        @Override
        public boolean hasSectionHeaderView(int section) {
            return false;
        }

        /**
         * Builds a new view tree on every call and never reuses convertView, so each
         * notifyDataSetChanged rebuilds the whole card from the current Medicine values.
         */
        @Override
        public View getRowView(final int section, final int row, View convertView, ViewGroup parent) {
            LinearLayout mainlistLayout = new LinearLayout(context);
            mainlistLayout.setOrientation(LinearLayout.VERTICAL);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT
            ));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 16),
                    CommonFunction.dpToPixels(context, 10),
                    CommonFunction.dpToPixels(context,16),
                    CommonFunction.dpToPixels(context,5));
            // Each row container gets a freshly generated view id.
            mainlistLayout.setId(ViewIdGenerator.generateViewId());
            // Drawing this section also recomputes total and rewrites the order button text, so
            // any plus or minus tap updates the price.
            if(section==0){
                final Prescription item = getRowItem(section,row);
                // Reset first because the loop adds onto the field; without it each redraw would
                // add onto the previous total.
                total = 0;
                for(int i=0;i<item.medicines.size();i++){
                    Medicine m = item.medicines.get(i);
                    // Uses count times price for every medicine, expired ones included. Example:
                    // count 30 and price 2.5 adds 75.
                    total = total+(m.count * m.price);
                }
                // Rounds to two decimals: total 123.456 becomes round(12345.6) = 12346, and
                // dividing as a double gives 123.46.
                btn.setText("Total Rs. "+((double)Math.round(total*100)/100)+" - Order now");

                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setBackgroundColor(Color.WHITE);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                mainLayout.setPadding(0,0,0,CommonFunction.dpToPixels(context,10));
                mainlistLayout.addView(mainLayout);

                // A white GradientDrawable with 5dp corners replaces the plain white background
                // set a few lines above, giving the card rounded corners.
                GradientDrawable gdd = new GradientDrawable();
                gdd.setColor(Color.WHITE);
                gdd.setCornerRadius(CommonFunction.dpToPixels(context, 5));
                mainLayout.setBackground(gdd);

                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));
                mainLayout.addView(rl);

                LinearLayout header = new LinearLayout(context);
                header.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                header.setOrientation(LinearLayout.VERTICAL);
                header.setPadding(CommonFunction.dpToPixels(context,15),
                        CommonFunction.dpToPixels(context,0),
                        CommonFunction.dpToPixels(context,15),
                        0);
                rl.addView(header);

                // Card heading; header_desc below is added empty, and only the grey line follows
                // it.
                CustomTextView text1 = new CustomTextView(
                        context,
                        "Reorder Medicines",
                        0,
                        18,
                        Color.parseColor("#000000"),
                        Gravity.START
                );
                text1.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                text1.setPadding(CommonFunction.dpToPixels(context,0),
                        CommonFunction.dpToPixels(context,15),
                        CommonFunction.dpToPixels(context,0),
                        CommonFunction.dpToPixels(context,20));
                header.addView(text1);

                LinearLayout header_desc = new LinearLayout(context);
                header_desc.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                header_desc.setOrientation(LinearLayout.HORIZONTAL);
                header.addView(header_desc);



                // One-dp grey rule between the card heading and the first medicine.
                LinearLayout line1 = new LinearLayout(context);
                line1.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        CommonFunction.dpToPixels(context,1)
                ));
                line1.setBackgroundColor(Color.parseColor("#DFDADA"));
                mainLayout.addView(line1);

                // One block per medicine: name, per-pack price and line total on the left, and on
                // the right either an EXPIRED label or the minus, pack count and plus controls.
                for(int i=0;i<item.medicines.size();i++){
                    RelativeLayout med_info = new RelativeLayout(context);
                    med_info.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    med_info.setBackgroundColor(Color.WHITE);
                    mainLayout.addView(med_info);

                    // Orange separator after every medicine except the last, so a list of three
                    // draws two separators.
                    if(i!= item.medicines.size()-1)
                    {
                        LinearLayout line = new LinearLayout(context);
                        line.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                CommonFunction.dpToPixels(context,1)
                        ));
                        line.setBackgroundColor(Color.parseColor("#FE9D26"));
                        mainLayout.addView(line);
                    }

                    // Final so the click listeners below can capture this Medicine and change its
                    // packs and count in place.
                    final Medicine m = item.medicines.get(i);

                    LinearLayout textLayout = new LinearLayout(context);
                    textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    ));
                    textLayout.setGravity(Gravity.CENTER);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    med_info.addView(textLayout);

                    CustomTextView med_name = new CustomTextView(
                            context,
                            m.name,
                            1,
                            12,
                            Color.parseColor("#424242"),
                            Gravity.START
                    );
                    med_name.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    med_name.setPadding(CommonFunction.dpToPixels(context,15),
                            CommonFunction.dpToPixels(context,10),
                            CommonFunction.dpToPixels(context,15),
                            CommonFunction.dpToPixels(context,5));
                    textLayout.addView(med_name);

                    LinearLayout priceLayout = new LinearLayout(context);
                    priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                    priceLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    priceLayout.setPadding(CommonFunction.dpToPixels(context,15),
                            CommonFunction.dpToPixels(context,5),
                            CommonFunction.dpToPixels(context,15),
                            CommonFunction.dpToPixels(context,10)
                    );
                    textLayout.addView(priceLayout);

                    // Shows the rounded per-pack price and pack size, ending in " | " so the line
                    // total below reads after it on the same row.
                    CustomTextView med_price = new CustomTextView(
                            context,
                            "Rs. "+Math.round(m.pack_price)+" / pack of "+m.pack_size+" | ",
                            4,
                            12,
                            Color.parseColor("#B9B0B0"),
                            Gravity.START
                    );
                    med_price.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    priceLayout.addView(med_price);

                    // Line total is pack_price times packs, rounded to a whole number. Example:
                    // pack_price 45.6 and 2 packs shows Rs. 91. The button total above is computed
                    // from count times price instead.
                    CustomTextView med_price_total = new CustomTextView(
                            context,
                            "Rs. "+Math.round(m.pack_price*m.packs),
                            1,
                            12,
                            Color.parseColor("#FFAD31"),
                            Gravity.START
                    );
                    med_price_total.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    priceLayout.addView(med_price_total);


                    // Expired medicines get only a red EXPIRED label in place of the counters, so
                    // their packs cannot be changed on this screen.
                    if(m.expired){
                        LinearLayout addBox1 = new LinearLayout(context);
                        addBox1.setOrientation(LinearLayout.HORIZONTAL);
                        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                CommonFunction.dpToPixels(context,40)
                        );
                        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlp1.setMargins(0,
                                CommonFunction.dpToPixels(context,10),
                                CommonFunction.dpToPixels(context,10),
                                CommonFunction.dpToPixels(context,10)
                        );
                        addBox1.setGravity(Gravity.CENTER);
                        addBox1.setBackgroundColor(Color.WHITE);
                        addBox1.setLayoutParams(rlp1);
                        med_info.addView(addBox1);

                        CustomTextView med_timing = new CustomTextView(
                                context,
                                "EXPIRED",
                                0,
                                11,
                                Color.parseColor("#D65B4A"),
                                Gravity.RIGHT
                        );
                        med_timing.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        ));
                        med_timing.setPadding(CommonFunction.dpToPixels(context,10),
                                CommonFunction.dpToPixels(context,10),
                                CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,10)
                        );
                        addBox1.addView(med_timing);
                    }
                    else{
                        LinearLayout addBox1 = new LinearLayout(context);
                        addBox1.setOrientation(LinearLayout.HORIZONTAL);
                        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                CommonFunction.dpToPixels(context,40)
                        );
                        // Right-aligned 40dp box, so the counters sit opposite the name and price
                        // text in the same RelativeLayout.
                        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlp1.setMargins(0,
                                CommonFunction.dpToPixels(context,10),
                                CommonFunction.dpToPixels(context,10),
                                CommonFunction.dpToPixels(context,10)
                        );
                        addBox1.setGravity(Gravity.CENTER);
                        addBox1.setBackgroundColor(Color.WHITE);
                        addBox1.setLayoutParams(rlp1);
                        med_info.addView(addBox1);

                        // Pack count is shown bold above the word "Packs", rendered through
                        // Html.fromHtml.
                        CustomTextView days1 = new CustomTextView(
                                context,
                                Html.fromHtml("<b>"+m.packs+"</b>" +
                                        "<br>Packs"),
                                0,
                                12,
                                Color.parseColor("#000000"),
                                Gravity.CENTER
                        );
                        days1.setPadding(CommonFunction.dpToPixels(context,10),
                                0,
                                CommonFunction.dpToPixels(context,10),
                                0);

                        ImageView deduction1 = new ImageView(context);
                        deduction1.setBackground(null);
                        deduction1.setImageResource(R.drawable.deduction);
                        deduction1.setLayoutParams(new LinearLayout.LayoutParams(
                                CommonFunction.dpToPixels(context,35),
                                CommonFunction.dpToPixels(context,35)
                        ));
                        deduction1.setPadding(CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,5));
                        // Minus button: logs a Mixpanel event, then removes one pack and refreshes
                        // the list.
                        deduction1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "deduction days");
                                    props.put("mobile",PreferenceUtils.getMobile(context));
                                    mixpanel.track("Reorder Medicine Tap", props);
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                                // Guard keeps packs from dropping below zero; count stays equal to
                                // packs * pack_size, so 2 packs of 15 becomes 1 pack and count 15.
                                if(m.packs>0){
                                    m.packs--;
                                    m.count = m.packs * m.pack_size;
                                }
                                // Rebuilds every row through getRowView, which also updates the
                                // total and the button label.
                                notifyDataSetChanged();
                            }
                        });
                        addBox1.addView(deduction1);

                        LinearLayout daysLayout1 = new LinearLayout(context);
                        daysLayout1.setOrientation(LinearLayout.VERTICAL);
                        daysLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        ));
                        addBox1.addView(daysLayout1);
                        daysLayout1.addView(days1);

                        ImageView addition1 = new ImageView(context);
                        addition1.setBackground(null);
                        addition1.setImageResource(R.drawable.addition);
                        addition1.setLayoutParams(new LinearLayout.LayoutParams(
                                CommonFunction.dpToPixels(context,35),
                                CommonFunction.dpToPixels(context,35)
                        ));
                        addition1.setPadding(CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,5),
                                CommonFunction.dpToPixels(context,5));
                        // Plus button: logs a Mixpanel event, then adds one pack, resets count to
                        // packs * pack_size and refreshes the list.
                        addition1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "addition days");
                                    props.put("mobile",PreferenceUtils.getMobile(context));
                                    mixpanel.track("Reorder Medicine Tap", props);
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                                // Example: 0 packs with pack_size 10 becomes 1 pack and count 10,
                                // so the no-"pid" order check now passes.
                                if(m.packs>=0){
                                    m.packs++;
                                    m.count = m.packs * m.pack_size;
                                }
                                notifyDataSetChanged();
                            }
                        });
                        addBox1.addView(addition1);
                    }
                }
            }
            else if(section == 1){
                // Section 1 is a single right-aligned white line of text with no medicine data.
                CustomTextView text = new CustomTextView(
                        context,
                        "Prices & pack size are subject to change",
                        2,
                        11,
                        Color.parseColor("#FFFFFF"),
                        Gravity.RIGHT
                );
                text.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                text.setPadding(0,0,CommonFunction.dpToPixels(context,5),CommonFunction.dpToPixels(context, 5));
                mainlistLayout.addView(text);
            }

            // Section 0 and section 1 each return their own new container; any other section value
            // returns it empty.
            return mainlistLayout;
        }

        /**
         * Returns an empty, id-tagged container, since no section is marked as having a header.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            LinearLayout listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
            ));
            listLayout.setId(ViewIdGenerator.generateViewId());
            return  listLayout;
        }

        /**
         * Two header view types, matching the two sections numbered by section % 2 below.
         */
        @Override
        public int getSectionHeaderViewTypeCount() {
            return 2;
        }

        /**
         * Section 0 maps to type 0 and section 1 maps to type 1.
         */
        @Override
        public int getSectionHeaderItemViewType(int section) {
            return section%2;
        }
    }

    /**
     * Adds the items from menu_checkout to the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_checkout, menu);
        return true;
    }

    /**
     * Handles the up arrow enabled in onCreate by finishing this activity; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
