/*
 * Shows the checkout screen for one prescription passed in the launching Intent, lists its
 * medicines with a delivery row and a discounted total, and places the order over the network.
 * onCreate sums the medicine prices into total, puts a HeaderListView driven by ListCustomAdapter
 * above a fixed bottom panel, and fills that panel with an AddAddress fragment. addressSelected
 * and deliverySelected swap OrderComponents fragments into the same panel and record the chosen
 * address and delivery speed. placeOrder reads those fields, so it depends on addressSelected
 * having run first. Back and home pop the panel's back stack before leaving the activity.
 */
package com.hx.app.activity.OrderMedicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.MedicineOrder.AddAddress;
import com.hx.app.fragments.MedicineOrder.OrderComponents;
import com.hx.app.models.OrderMedicine.Medicine;
import com.hx.app.models.OrderMedicine.Prescription;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.TypefaceSpan;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPrescription extends AppCompatActivity {

    /**
     * Undiscounted sum of count times price over the prescription's medicines, computed once in
     * onCreate and read by the TOTAL row and by addressSelected.
     */
    float total;
    /**
     * Adapter for the list; kept as a field so deliverySelected can refresh it and placeOrder can
     * read the prescription back from its _data.
     */
    ListCustomAdapter lca;
    /**
     * Container at the bottom of the screen that holds the address and order fragments; its
     * generated id is the target of every fragment transaction here.
     */
    LinearLayout bottomContent;
    Context context;
    /**
     * delivery_charges starts at 0 and is added to the TOTAL row; address_selected holds the id
     * passed to addressSelected and is sent with the order.
     */
    int delivery_charges,address_selected;
    /**
     * Delivery speed sent as the "delivery" parameter; null until addressSelected sets it to
     * "Batch".
     */
    String delivery_speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action bar title is a span sized to 16 dip with the Gotham typeface applied over its
        // whole length.
        String title = "Checkout";
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        // Records an analytics event each time the screen is created.
        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
        mixpanel.track("Checkout Prescription opened");

        setContentView(R.layout.activity_checkout_prescription);
        context = this;

        // Screen size in pixels; only the height is used, to size the list.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RelativeLayout ll = (RelativeLayout) findViewById(R.id.checkout_prescription);
        ll.setPadding(0,0,0, CommonFunction.dpToPixels(CheckoutPrescription.this,0));

        // The launching Intent must carry a serialized Prescription under "prescription" with a
        // non-null medicines list, or the loop below throws.
        Prescription p = (Prescription) getIntent().getSerializableExtra("prescription");

        // Every medicine is summed regardless of its expired flag. Example: counts 2 and 1 at
        // prices 12.5 and 30 give total = 25 + 30 = 55.
        total = 0;
        for(int i=0;i <p.medicines.size();i++){
            Medicine m = p.medicines.get(i);
            total += (m.count*m.price);
        }

        // The adapter takes a list, so the single prescription is wrapped in one; sections 0 and 2
        // therefore have one row each.
        ArrayList<Prescription> arr = new ArrayList<>();
        arr.add(p);

        HeaderListView lv = new HeaderListView(context);
        // "numofdays" defaults to 1 when the extra is missing.
        lca = new ListCustomAdapter(arr,getIntent().getIntExtra("numofdays",1));
        lv.setAdapter(lca);
        // The list is given the screen height minus 360dp so it sits above the 270dp bottom panel.
        lv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height- CommonFunction.dpToPixels(context, 360)));
        lv.getListView().setDivider(null);
        lv.getListView().setDividerHeight(0);
        lv.pinnHeader(false);
        ll.addView(lv);

        // White fill with a 1px light border, used as the bottom panel's background.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setStroke(1, Color.parseColor("#CDDADF"));

        bottomContent = new LinearLayout(this);
        // Fixed 270dp height, pinned to the bottom of the RelativeLayout.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 270));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContent.setLayoutParams(rlp);
        bottomContent.setBackgroundColor(Color.WHITE);
        // A generated id is required so FragmentTransaction.add and replace can address this
        // programmatically created container.
        bottomContent.setId(ViewIdGenerator.generateViewId());
        bottomContent.setBackground(gd);
        ll.addView(bottomContent);

        // The first fragment is added without addToBackStack, so with the address fragment
        // showing, back has nothing to pop and leaves the activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AddAddress fragment = new AddAddress();
        fragmentTransaction.add(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_checkout_prescription, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home mirrors onBackPressed: it pops a fragment if one was pushed, otherwise finishes
        // with the right-slide animation.
        if (item.getItemId()==android.R.id.home) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the address id, then replaces the panel with an OrderComponents fragment built from
     * the current total and delivery_charges, with payment fixed to "Cash On Delivery".
     */
    public void addressSelected(int addressId){

        address_selected = addressId;
        // "Batch" is the default speed until deliverySelected is called.
        delivery_speed = "Batch";

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderComponents fragment = OrderComponents.newInstance(address_selected, delivery_speed,"Cash On Delivery",total,delivery_charges);
        fragmentTransaction.replace(bottomContent.getId(), fragment, "HELLO");
        // Pushing to the back stack lets back or home return to the previous panel instead of
        // closing the screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Records the chosen delivery type, shows a new OrderComponents fragment, then updates
     * delivery_charges and redraws the list so the TOTAL row includes the new charge.
     */
    public void deliverySelected(String type){

         delivery_speed = type;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This call passes the Intent's "price" extra (0 if absent) rather than total.
        OrderComponents fragment = OrderComponents.newInstance(address_selected,delivery_speed,"Cash On Delivery",getIntent().getFloatExtra("price", 0));
        fragmentTransaction.replace(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // "Express" sets delivery_charges to 50 and any other type back to 0. The adapter is
        // notified so its rows are built again.
        delivery_charges = type.equals("Express") ? 50 : 0;
        lca.notifyDataSetChanged();
    }

    /**
     * Builds form parameters from the chosen address, speed and the first prescription, posts them
     * through NetworkUtils.place_order, and hides the given spinner when the call returns.
     */
    public void placeOrder(final ProgressBar spinner){

        HashMap<String,String> params = new HashMap<>();
        params.put("delivery",delivery_speed);
        params.put("address",address_selected+"");
        // Only the first prescription in the adapter is ordered; its id is sent as "pid".
        params.put("pid",lca._data.get(0).id);
        params.put("type","prescription");
        // Medicines are sent as one JSON array string, e.g. [{"id":…, "name":"…", "quantity":2,
        // "price":12.5}], one object per medicine including hidden ones.
        JSONArray arr = new JSONArray();
        for(int i=0;i < lca._data.get(0).medicines.size();i++){
            Medicine m = lca._data.get(0).medicines.get(i);
            JSONObject obj = new JSONObject();
            // A JSONException is only printed; the object, possibly partly filled, is still
            // appended to the array.
            try {
                obj.put("id",m.id);
                obj.put("name",m.name);
                obj.put("quantity",m.count);
                obj.put("price",m.price);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(obj);
        }
        params.put("medicines",arr.toString());

        // The fragment in the panel must be an OrderComponents at this point, which holds only
        // after addressSelected; with AddAddress still shown the cast throws ClassCastException.
        final OrderComponents oc = (OrderComponents)getSupportFragmentManager().findFragmentById(bottomContent.getId());
        // The order button stays disabled while the request is in flight, so repeated taps cannot
        // send it twice; both callbacks enable it again.
        oc.btn.setEnabled(false);
        NetworkUtils.place_order(this,params,new NetworkUtils.NetworkCallback<ResponseModel.Response_Upload_Image>() {
            @Override
            public void onSuccess(ResponseModel.Response_Upload_Image response) {
                // On success OrderComplete is opened with the address id, the spinner is hidden
                // and this activity finishes.
                Intent i = new Intent(context,OrderComplete.class);
                i.putExtra("address",address_selected);
                startActivity(i);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                spinner.setVisibility(View.GONE);
                finish();
                oc.btn.setEnabled(true);
            }

            @Override
            public void onError() {
                // On failure the user sees a toast and the screen stays as it was, ready for
                // another attempt.
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                spinner.setVisibility(View.GONE);
                oc.btn.setEnabled(true);
            }
        });
    }
    /**
     * Has three sections. Section 0 has one row per prescription, showing its medicines. Section 1
     * has a single delivery-charges row, section 2 the TOTAL row.
     */
    class ListCustomAdapter extends SectionAdapter {

        /**
         * Passed in from the "numofdays" extra; the row views shown here do not read it.
         */
        int numOfDays = 1;

        public ListCustomAdapter(ArrayList<Prescription> data,int numOfDays) {
            _data = data;
            this.numOfDays = numOfDays;
        }

        /**
         * Prescriptions backing section 0; onCreate supplies exactly one.
         */
        ArrayList<Prescription> _data;

        @Override
        public int numberOfSections() {
            return 3;
        }

        @Override
        public int numberOfRows(int section) {
            // Sections 0 and 2 have _data.size() rows, section 1 always has one. With one
            // prescription every section has one row.
            return section != 1 ? _data.size() : 1;
        }

        @Override
        public Prescription getRowItem(int section, int row) {
            // The section is ignored; the row index picks the prescription, which is only
            // meaningful for section 0.
            return _data.get(row);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return false;
        }

        @Override
        public View getRowView(int section, int row, View convertView, final ViewGroup parent) {

            // A new view tree is built on every call and convertView is never reused, so
            // notifyDataSetChanged always rebuilds rows with current totals.
            LinearLayout mainlistLayout = new LinearLayout(context);
            mainlistLayout.setOrientation(LinearLayout.VERTICAL);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 16), CommonFunction.dpToPixels(context, 5));
            mainlistLayout.setId(ViewIdGenerator.generateViewId());

            if(section ==0) {

                final Prescription item = getRowItem(section, row);

                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setBackgroundColor(Color.WHITE);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mainLayout.setPadding(CommonFunction.dpToPixels(context, 15), 0, CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0));
                mainlistLayout.addView(mainLayout);

                GradientDrawable gdd = new GradientDrawable();
                gdd.setColor(Color.WHITE);
                gdd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
                mainLayout.setBackground(gdd);

                //--------------Header Part-------------//
                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                mainLayout.addView(rl);

                LinearLayout header = new LinearLayout(context);
                header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                header.setOrientation(LinearLayout.VERTICAL);
                rl.addView(header);

                CustomTextView text1 = new CustomTextView(context, item.name, 1, 16, Color.BLACK, Gravity.START);
                text1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                text1.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
                header.addView(text1);

                LinearLayout header_desc = new LinearLayout(context);
                header_desc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                header_desc.setOrientation(LinearLayout.HORIZONTAL);
                header.addView(header_desc);

                CustomTextView name = new CustomTextView(context, item.date, 0, 14, Color.parseColor("#424242"), Gravity.START);
                name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                name.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
                header_desc.addView(name);

                CustomTextView date = new CustomTextView(context, " | " + item.date, 0, 14, Color.parseColor("#BBBBBB"), Gravity.CENTER);
                date.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                date.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));

                for (int i = 0; i < item.medicines.size(); i++) {

                    Medicine m = item.medicines.get(i);
                    // Medicines marked expired or with a count of 0 get no row.
                    if(!m.expired && m.count !=0) {
                        LinearLayout med_info = new LinearLayout(context);
                        med_info.setOrientation(LinearLayout.HORIZONTAL);
                        mainLayout.addView(med_info);

                        // A 1dp orange separator is added after each shown medicine whose index is
                        // not the last in the list, including when later medicines are hidden.
                        if (i != item.medicines.size() - 1) {
                            LinearLayout line = new LinearLayout(context);
                            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 1)));
                            line.setBackgroundColor(Color.parseColor("#FE9D26"));

                            mainLayout.addView(line);
                        }

                        CustomTextView med_name = new CustomTextView(context, m.name, 1, 11, Color.parseColor("#424242"), Gravity.START);
                        med_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        med_name.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
                        med_info.addView(med_name);

                        CustomTextView med_timing = null;
                        // The label is singular for 0 or 1 packs and plural otherwise, e.g. "2
                        // PACKS".
                        if (m.packs == 1 || m.packs == 0) {
                            // The line price is rounded to two decimals: price 3.333 and count 3
                            // give 9.999, times 100 is 999.9, Math.round gives 1000, divided by
                            // 100.0 shows 10.0.
                            med_timing = new CustomTextView(context, m.packs + " PACK | Rs. " + Math.round(m.price * m.count*100.0F)/100.0, 0, 11, Color.parseColor("#424242"), Gravity.RIGHT);
                        } else {
                            med_timing = new CustomTextView(context, m.packs + " PACKS | Rs. " + Math.round(m.price * m.count*100.0F)/100.0, 0, 11, Color.parseColor("#424242"), Gravity.RIGHT);
                        }
                        med_timing.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        med_timing.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10));
                        med_info.addView(med_timing);
                    }
                }

            }else if(section ==1){

                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setBackgroundColor(Color.WHITE);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mainLayout.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10));
                mainlistLayout.addView(mainLayout);

                GradientDrawable gdd = new GradientDrawable();
                gdd.setColor(Color.WHITE);
                gdd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
                mainLayout.setBackground(gdd);
                LinearLayout dis_info = new LinearLayout(context);
                dis_info.setOrientation(LinearLayout.HORIZONTAL);
                mainLayout.addView(dis_info);

                // This row shows only fixed text; the charge amount itself appears only inside the
                // TOTAL figure.
                CustomTextView med_name = new CustomTextView(context, "DELIVERY CHARGES", 1, 11, Color.parseColor("#424242"), Gravity.START);
                med_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                med_name.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
                dis_info.addView(med_name);

                CustomTextView med_timing = new CustomTextView(context, "Applicable on orders below Rs.500", 0, 11, Color.parseColor("#424242"), Gravity.RIGHT);
                med_timing.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                med_timing.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10));
                dis_info.addView(med_timing);

            }else if(section ==2){

                LinearLayout mainLayout = new LinearLayout(context);
                mainLayout.setBackgroundColor(Color.WHITE);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mainLayout.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10));
                mainlistLayout.addView(mainLayout);

                GradientDrawable gdd = new GradientDrawable();
                gdd.setColor(Color.WHITE);
                gdd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
                mainLayout.setBackground(gdd);
                LinearLayout dis_info = new LinearLayout(context);
                dis_info.setOrientation(LinearLayout.HORIZONTAL);
                mainLayout.addView(dis_info);

                CustomTextView med_name = new CustomTextView(context, "TOTAL", 1, 11, Color.parseColor("#424242"), Gravity.START);
                med_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                med_name.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
                dis_info.addView(med_name);

                // Discount d comes from ApplicationController. With d = 0.1, total 55 and
                // delivery_charges 50 this shows "Rs. 99.50 (You save Rs. 5.50)": 0.9 × 55 + 50
                // and 0.1 × 55. The saving leaves out delivery.
                CustomTextView med_timing = new CustomTextView(context, "Rs. "+String.format("%.2f", (1 - ApplicationController.getInstance().getDiscount()) * total + delivery_charges) + " (You save Rs. "+String.format("%.2f", ApplicationController.getInstance().getDiscount() * total) + ")", 0, 11, Color.parseColor("#424242"), Gravity.RIGHT);
                med_timing.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                med_timing.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10));
                dis_info.addView(med_timing);
            }
            return mainlistLayout;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

            // Returns an empty layout; hasSectionHeaderView is false for every section, so nothing
            // visible is added.
            LinearLayout listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listLayout.setId(ViewIdGenerator.generateViewId());

            return listLayout;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            // Two header view types are declared to match the values that
            // getSectionHeaderItemViewType returns.
            return 2;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            // Sections 0 and 2 get type 0 and section 1 gets type 1.
            return section % 2;
        }
    }

    @Override
    public void onBackPressed() {
        // Pops the last pushed order fragment when there is one; otherwise closes the screen and
        // plays the right-slide exit animation.
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }
}
