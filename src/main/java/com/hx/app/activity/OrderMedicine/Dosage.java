/*
 * Shows one prescription's medicines grouped into Morning, Afternoon and Night cards. onCreate
 * sends the prescription id from the launching intent to NetworkUtils.get_prescription_dosage.
 * When the response reports success, it builds a HeaderListView backed by the inner adapter and
 * adds it to the screen's layout. The adapter maps each of its three fixed labels to the matching
 * list in the response map and draws each card by hand, with the medicine names paired two to a
 * line. The activity's context field is shared by the callback and the adapter for building views.
 */
package com.hx.app.activity.OrderMedicine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.models.OrderMedicine.Medicine;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.ViewIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class Dosage extends AppCompatActivity {


    /**
     * Assigned in onCreate before the network call, so the callback and the adapter can always
     * build views with it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosage);
        context = this;
        final LinearLayout ll = (LinearLayout) findViewById(R.id.dosage);
        final HashMap<String,String> params = new HashMap<String,String>();
        // The only request parameter; if the intent carries no "pid" extra, the value put here is
        // null.
        params.put("pid",getIntent().getStringExtra("pid"));

        // Views are only added inside the callback, so the list appears after the response
        // arrives; ll is final because the anonymous callback captures it.
        NetworkUtils.get_prescription_dosage(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Prescription_Dosage>() {
            @Override
            public void onSuccess(ResponseModel.Response_Prescription_Dosage response) {
                // When status is false nothing is added and no message is shown, so the screen
                // stays on its bare layout.
                if(response.status)
                {
                    HeaderListView lv = new HeaderListView(context);
                    // The adapter keeps a reference to the response map and reads from it each
                    // time a row is drawn.
                    ListCustomAdapter lca = new ListCustomAdapter(response.response);
                    lv.setAdapter(lca);
                    lv.getListView().setDivider(null);
                    lv.getListView().setDividerHeight(0);
                    // With pinning off and every header empty, no header ever shows above the
                    // cards.
                    lv.pinnHeader(false);
                    lv.setPadding(0, CommonFunction.dpToPixels(context,10),0,0);
                    ll.addView(lv);
                }


            }
            @Override
            public void onError() {
                // This is the only handling of a failed request; the screen remains empty behind
                // the toast.
                Toast.makeText(context,"Some error occurred. Please try again later",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Exposes exactly one section of three rows, one per time of day, each row holding a whole
     * list of medicines.
     */
    class ListCustomAdapter extends SectionAdapter{

        HashMap<String,ArrayList<Medicine>> _data;
        /**
         * Fixes both the row order and the map keys; a response key spelled differently (for
         * example "morning") is never looked up, so its medicines are not shown.
         */
        ArrayList<String> keys;

        public ListCustomAdapter(HashMap<String, ArrayList<Medicine>> data) {
            this._data = data;
            this.keys = new  ArrayList<String>();
            this.keys.add("Morning");
            this.keys.add("Afternoon");
            this.keys.add("Night");
        }

        @Override
        public int numberOfSections() {
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            // Always three, whatever the map holds, so a time of day with no medicines still gets
            // a card with only its heading.
            return this.keys.size();
        }

        @Override
        public ArrayList<Medicine> getRowItem(int section, int row) {
            // HashMap.get returns null for a missing key, which getRowView tolerates through its
            // item != null loop check.
            return this._data.get(this.keys.get(row));
        }

        @Override
        public long getItemId(int position) {
            // The flat position is returned as the id.
            return position;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return false;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            // A fresh view tree is built on every call and convertView is ignored, so nothing from
            // an earlier row can leak into this one.
            final RelativeLayout mainlistLayout = new RelativeLayout(context);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 5));
            // A generated id gives every row root its own id.
            mainlistLayout.setId(ViewIdGenerator.generateViewId());


            // Fetched before any views are built, so a null from a missing key only skips the
            // medicine loop further down.
            ArrayList<Medicine> item = getRowItem(section, row);
            RelativeLayout mainLayout = new RelativeLayout(context);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mainLayout.setBackgroundColor(Color.parseColor("#48ffffff"));
            mainLayout.setPadding(0, 0, 0, CommonFunction.dpToPixels(context,20));
            // The inner layout carries the card background and a 20dp bottom padding, while the
            // outer one adds spacing between cards.
            mainlistLayout.addView(mainLayout);

            ImageView iv = new ImageView(context);
            // The icon is picked by row index, so it matches the label only while keys keeps the
            // Morning, Afternoon, Night order.
            if(row == 0){
                iv.setImageResource(R.drawable.morning);
            }
            else if(row == 1){
                iv.setImageResource(R.drawable.bitmap);
            }
            else if(row == 2){
                iv.setImageResource(R.drawable.night);
            }
            iv.setScaleType(ImageView.ScaleType.FIT_START);
            // A fixed 60dp height with FIT_START keeps the icon pinned to the card's top-left.
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context,60)));
            mainLayout.addView(iv);

            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);
            textLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Neither child of the RelativeLayout has placement rules, so both sit at the top-left
            // and overlap; the full-width, centred text column draws its heading over the icon.
            mainLayout.addView(textLayout);

            // The heading reuses the row's key, so the label and the map lookup always agree.
            CustomTextView heading = new CustomTextView(context,keys.get(row), Typeface.BOLD, 18, Color.WHITE,Gravity.CENTER);
            heading.setPadding(0, CommonFunction.dpToPixels(context,20),0,CommonFunction.dpToPixels(context,10));
            textLayout.addView(heading);



            // Medicines are laid out two per row; a trailing odd one gets a row of its own
            for (int i = 0; item != null && i < item.size(); i = i + 2) {
                // remaining is how many medicines remain from index i. For example, with 5
                // medicines remaining is 5, 3, then 1, so the last row holds one item. An empty
                // list, or a slot the response lacks, skips the loop and shows only the heading.
                int remaining = item.size()-i;
                LinearLayout sectionLayout = new LinearLayout(context);
                sectionLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sectionLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Each medicine line gets a 10dp top gap from the one above.
                sectionLayout.setPadding(0,CommonFunction.dpToPixels(context,10),0,0);
                textLayout.addView(sectionLayout);
                if(remaining > 1) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor("#E6FFFFFF")); // Changes this drawbale to use a single color instead of a gradient
                    gd.setCornerRadius(CommonFunction.dpToPixels(context, 5));

                    LinearLayout tablet = new LinearLayout(context);
                    tablet.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tablet.setBackground(gd);
                    tablet.setOrientation(LinearLayout.VERTICAL);
                    tablet.setGravity(Gravity.CENTER);
                    tablet.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5));
                    sectionLayout.addView(tablet);

                    CustomTextView title = new CustomTextView(context, item.get(i).name, Typeface.BOLD, 14, Color.parseColor("#B3000000"), Gravity.START);
                    tablet.addView(title);

                    Space space = new Space(context);
                    // A 20dp fixed gap separates the two names on a paired line.
                    space.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 20), LinearLayout.LayoutParams.MATCH_PARENT));
                    sectionLayout.addView(space);

                    GradientDrawable gd2 = new GradientDrawable();
                    gd2.setColor(Color.parseColor("#E6FFFFFF")); // Changes this drawbale to use a single color instead of a gradient
                    gd2.setCornerRadius(CommonFunction.dpToPixels(context, 5));

                    LinearLayout tablet2 = new LinearLayout(context);
                    tablet2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tablet2.setBackground(gd2);
                    tablet2.setOrientation(LinearLayout.VERTICAL);
                    tablet2.setGravity(Gravity.CENTER);
                    tablet2.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5));
                    sectionLayout.addView(tablet2);

                    // Safe to read i + 1 here because this branch runs only when at least two
                    // medicines remain.
                    CustomTextView title2 = new CustomTextView(context, item.get(i + 1).name, Typeface.BOLD, 14, Color.parseColor("#B3000000"), Gravity.CENTER);
                    tablet2.addView(title2);
                }
                else if(remaining > 0){
                    sectionLayout.setPadding(0,CommonFunction.dpToPixels(context,10),0,0);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor("#E6FFFFFF")); // Changes this drawbale to use a single color instead of a gradient
                    gd.setCornerRadius(CommonFunction.dpToPixels(context, 5));

                    LinearLayout tablet = new LinearLayout(context);
                    tablet.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tablet.setBackground(gd);
                    tablet.setOrientation(LinearLayout.VERTICAL);
                    tablet.setGravity(Gravity.CENTER);
                    tablet.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5));
                    sectionLayout.addView(tablet);

                    CustomTextView title = new CustomTextView(context, item.get(i).name, Typeface.BOLD, 14, Color.parseColor("#B3000000"), Gravity.CENTER);
                    tablet.addView(title);
                }
            }
            // The outer layout is returned, carrying the AbsListView layout params the list needs
            // for its direct children.
            return mainlistLayout;
        }


        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Returned only to satisfy the adapter contract, as hasSectionHeaderView is false for
            // the single section.
            final LinearLayout listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            listLayout.setId(ViewIdGenerator.generateViewId());

            return listLayout;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            return 2;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            // With numberOfSections fixed at 1, the only section is 0 and always maps to type 0.
            return section % 2;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dosage, menu);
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
}
