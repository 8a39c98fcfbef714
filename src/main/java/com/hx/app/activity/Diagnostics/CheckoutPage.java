/*
 * Runs the checkout screen for a lab test order. onCreate sends the chosen tests and lab from the
 * intent to the network, and on a successful reply sums the prices into shared fields. It then
 * fills a two-section list and adds a bottom panel that first holds an AddAddress fragment.
 * addressSelected swaps that panel to a LabSummary built from those totals. place_order reads that
 * summary, posts the order and opens the next screen. The calls need this order: the test reply
 * must arrive before addressSelected, and addressSelected must run before place_order.
 */
package com.hx.app.activity.Diagnostics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.fragments.Diagnostics.LabSummary;
import com.hx.app.fragments.MedicineOrder.AddAddress;
import com.hx.app.models.Diagnostics.LabRes;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.TypefaceSpan;
import com.hx.app.utils.ViewIdGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class CheckoutPage extends AppCompatActivity
{
    /**
     * Starts as the "labname" intent extra and is replaced by the first returned item's labName
     * once the test list arrives; addressSelected passes it to the summary.
     */
    String labname;
    /**
     * Percentage saved over the whole order, set in the success callback; addressSelected
     * truncates it to an int for the "(You save N%)" text.
     */
    float total_discount;
    /**
     * The value last given to addressSelected; place_order sends it as the "address" parameter and
     * passes it on as an intent extra.
     */
    int address_selected;
    /**
     * Created only in the success callback, so addressSelected and place_order, which both use its
     * id, need the test list to have arrived first.
     */
    LinearLayout bottomContent;
    Context context;
    /**
     * Sum of every item's mrp, parsed as whole numbers.
     */
    int mrp;
    /**
     * The order's mrp minus its price, rounded; mrp 800 and price 705.4 give 95.
     */
    int disc;

    /**
     * Sum of the item prices as a float; addressSelected rounds it, and the pickup row compares it
     * with lab_min.
     */
    public float total;
    /**
     * Charge shown in the pickup row when total is not above lab_min.
     */
    public int pickup;
    /**
     * Booking threshold for the pickup charge; at 0 the pickup row draws nothing.
     */
    public int lab_min;
    /**
     * Sent unchanged as the "appointment" parameter when the order is placed.
     */
    public long appointment;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets the title to 16 dp text in the custom typeface across its full length.
        String title = "Checkout";
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        setContentView(R.layout.activity_checkout_page);
        context = this;

        // Both start at 0, so the pickup row stays empty unless lab_min is set to a non-zero
        // value.
        pickup = 0;
        lab_min = 0;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int x = size.x;
        // The screen height sizes the list below: the list gets the height minus 370 dp, leaving
        // room for the 280 dp bottom panel.
        final int height = size.y;

        final RelativeLayout ll = (RelativeLayout) findViewById(R.id.checkoutPage);

        // These same two extras are read again in place_order, so the order goes out with the
        // tests that were priced here.
        ArrayList<String> testsname = this.getIntent().getStringArrayListExtra("tests");
        String lab = this.getIntent().getStringExtra("lab");

        labname = this.getIntent().getStringExtra("labname");

        // Defaults to an empty list, so place_order's size check still works when the "labtests"
        // extra is missing.
        labtests = new ArrayList<String>();

        if (this.getIntent().hasExtra("labtests"))
        {
            labtests = this.getIntent().getStringArrayListExtra("labtests");
        }

        HashMap<String, String> params = new HashMap<>();
        // The test names go to the server as one JSON array string under "tests".
        params.put("tests", new JSONArray(testsname).toString());
        params.put("lab", lab);

        // The reply arrives later through the callback. A reply with a false status builds
        // nothing, so the screen stays without a list or bottom panel.
        NetworkUtils.get_lab_test(this.context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Lab_Tests>()
        {
            @Override
            public void onSuccess(ResponseModel.Response_Lab_Tests response)
            {
                if (response.status)
                {
                    total_discount = 0;
                    mrp = 0;
                    float price = 0;

                    // Only mrp is parsed as an int, so a decimal mrp string such as "499.5" throws
                    // NumberFormatException. Prices "450" and "255" with mrps "500" and "300" give
                    // mrp 800 and price 705.
                    for (int i = 0; i < response.response.size(); i++)
                    {
                        LabRes item = response.response.get(i);
                        mrp+=Integer.parseInt(item.mrp);
                        price+=Float.parseFloat(item.price);
                    }

                    total = price;
                    disc = Math.round(mrp-price);
                    // This is a float percentage, because mrp - price is a float. For example, mrp
                    // 1000 and price 850 give disc 150 and total_discount 15.0. If the list is
                    // empty, mrp is 0 and the saving stays 0.
                    if (mrp != 0) total_discount = (mrp-price)*100/mrp;

                    HeaderListView lv = new HeaderListView(context);
                    lca = new ListCustomAdapter(response.response);

                    lv.setAdapter(lca);

                    lv.getListView().setDivider(null);
                    lv.getListView().setDividerHeight(0);

                    // The list height is fixed from the screen height, not measured, so the bottom
                    // panel placed later covers only the space left under the list.
                    lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height - CommonFunction.dpToPixels(context, 370))));
                    lv.pinnHeader(false);
                    ll.addView(lv);


                    // The lab name from the first item, if any, replaces the one passed in the
                    // intent.
                    if (!response.response.isEmpty()) labname = response.response.get(0).labName;

                    // White fill with a 1-pixel grey stroke, used as the bottom panel's
                    // background; it replaces the plain white background set just after.
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.WHITE);
                    gd.setStroke(1, Color.parseColor("#CDDADF"));

                    bottomContent = new LinearLayout(context);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 280));
                    // Pinned to the bottom of the page layout, so the panel sits over the lower
                    // part of the screen regardless of the list's height.
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    bottomContent.setLayoutParams(rlp);
                    bottomContent.setBackgroundColor(Color.WHITE);
                    // Fragment transactions find their container by view id, and addressSelected
                    // and place_order both look the panel up by this same id.
                    bottomContent.setId(ViewIdGenerator.generateViewId());
                    bottomContent.setBackground(gd);
                    ll.addView(bottomContent);

                    final Calendar myCalendar = Calendar.getInstance();
                    String myFormat = "MM/dd/yy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // The address fragment comes first; addressSelected later replaces it under
                    // the same tag.
                    AddAddress fragment = new AddAddress();
                    fragmentTransaction.add(bottomContent.getId(), fragment, "HELLO");

                    // This commit runs inside a network callback that may come back after the
                    // activity's state was saved, and commitAllowingStateLoss lets it go through
                    // then instead of throwing.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onError()
            {
                // On a network failure only a toast is shown, and the screen has no list or panel.
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_checkout_page, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        // addressSelected adds the summary to the back stack, so Up first goes back to the address
        // fragment and finishes the activity only when the stack is empty.
        if (item.getItemId() == android.R.id.home)
        {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0)
            {
                fm.popBackStack();
            }
            else
            {
                finish();
            }
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the summary for the chosen address. It uses today's date as MM/dd/yy in the US
     * locale, "Cash On Delivery" and the lab name. The saving is truncated, so 11.9 shows as "(You
     * save 11%)". The total is rounded, so 705.4 becomes 705, and the order's mrp is passed too.
     */
    public void addressSelected(int type)
    {
        final Calendar myCalendar = Calendar.getInstance();
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        address_selected = type;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        LabSummary fragment = LabSummary.newInstance(address_selected, sdf.format(myCalendar.getTime()), "Cash On Delivery", labname, "(You save "+(int)total_discount+"%)", Math.round(total), mrp);

        // Replacing into the bottom panel and adding to the back stack lets Back or Up bring the
        // address fragment back.
        fragmentTransaction.replace(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public ArrayList<String> labtests;
    public ListCustomAdapter lca;

    /**
     * Section 0 has one row per returned test. Section 1 has a single row for the pickup charge.
     */
    public class ListCustomAdapter extends SectionAdapter
    {
        ArrayList<LabRes> _data;

        public ListCustomAdapter(ArrayList<LabRes> data)
        {
            _data = data;
        }

        public int numberOfSections()
        {
            return 2;
        }

        public int numberOfRows(int section)
        {
            // Every section except 1 reports the full test count, and numberOfSections limits the
            // sections to 0 and 1.
            if(section!=1) return _data.size();

            return 1;
        }

        /**
         * Ignores the section and indexes the list by row alone; in the code shown it is only
         * called for section 0.
         */
        public LabRes getRowItem(int section, int row)
        {
            return _data.get(row);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public boolean hasSectionHeaderView(int section){
            return false;
        }

        /**
         * Builds a new view tree on every call and ignores convertView, so no row view is reused.
         */
        public View getRowView(int section, final int row, View convertView, ViewGroup parent)
        {
            LinearLayout mainlistLayout = new LinearLayout(context);
            mainlistLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));
            mainlistLayout.setId(ViewIdGenerator.generateViewId());

            GradientDrawable gdd = new GradientDrawable();
            gdd.setColor(Color.WHITE);
            // Rounded 7 dp corners for the card behind each test row.
            gdd.setCornerRadius(CommonFunction.dpToPixels(context, 7));


            if(section==0)
            {
                final LabRes item = getRowItem(section, row);
                LinearLayout box=new LinearLayout(context);

                box.setBackgroundColor(Color.WHITE);
                box.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                box.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15));
                box.setOrientation(LinearLayout.HORIZONTAL);
                mainlistLayout.addView(box);

                box.setBackground(gdd);

                //left image , labtest icon


                ImageView iv3=new ImageView(context);
                iv3.setImageResource(R.drawable.lab_test_icon);

                LinearLayout.LayoutParams rlp1 = new LinearLayout.LayoutParams(
                        CommonFunction.dpToPixels(context, 50), CommonFunction.dpToPixels(context, 50));
                iv3.setLayoutParams(rlp1);
                box.addView(iv3);

                //RIGHT LINEAR LAYOUT FOR TEXT AND PRICE

                LinearLayout textContent = new LinearLayout(context);
                textContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                textContent.setOrientation(LinearLayout.VERTICAL);
                textContent.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5), 0, 0);
                box.addView(textContent);


                //LabTestName

                LinearLayout textContentTop=new LinearLayout(context);
                textContentTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                textContentTop.setOrientation(LinearLayout.VERTICAL);
                textContent.addView(textContentTop);


                //Name

                CustomTextView name=new CustomTextView(context,item.name,Typeface.NORMAL,15,Color.BLACK,GravityCompat.START);
                name.setSingleLine();
                name.setPadding(0,0,CommonFunction.dpToPixels(context, 10),0);

                textContentTop.addView(name);

                //MRP PRICE AND DISCOUNT


                LinearLayout textContentBottom=new LinearLayout(context);
                textContentBottom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                textContentBottom.setOrientation(LinearLayout.HORIZONTAL);
                textContent.addView(textContentBottom);




                // Compares the raw strings, so "500" and "500.0" count as different and show the
                // struck-through mrp, the price and the saving.
                if(item.mrp.equals(item.price))
                {
                    CustomTextView price=new CustomTextView(context, "Rs. "+item.price, 4, 14, Color.parseColor("#BAA7AE"));
                    price.setPadding(0,0,CommonFunction.dpToPixels(context, 15),0);
                    textContentBottom.addView(price);
                }
                else
                {
                    CustomTextView mrp=new CustomTextView(context,"Rs. "+item.mrp,4,14,Color.parseColor("#BAA7AE"));
                    mrp.setPadding(0,0,CommonFunction.dpToPixels(context, 10),0);
                    // The strike-through flag is added to the existing paint flags, so the view's
                    // other flags are kept.
                    mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textContentBottom.addView(mrp);
                    CustomTextView price=new CustomTextView(context,""+item.price,4,14,Color.parseColor("#FD6C3B"));
                    price.setPadding(0,0,CommonFunction.dpToPixels(context, 15),0);
                    textContentBottom.addView(price);
                    // item.discount comes from the reply and is rounded for display; this row does
                    // not recompute it from mrp and price.
                    CustomTextView disc=new CustomTextView(context, "(You save " + Math.round(item.discount) + "%)", 4, 14, Color.parseColor("#BAA7AE"));
                    textContentBottom.addView(disc);
                }

            }
            else if (section == 1)
            {
                // When lab_min is 0, the row is only the padded outer layout.
                if(lab_min!=0) {

                    LinearLayout mainLayout = new LinearLayout(context);
                    mainLayout.setBackgroundColor(Color.WHITE);
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    mainLayout.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10));

                    mainlistLayout.addView(mainLayout);


                    LinearLayout dis_info = new LinearLayout(context);
                    dis_info.setOrientation(LinearLayout.HORIZONTAL);
                    mainLayout.addView(dis_info);

                    LinearLayout leftBookingText = new LinearLayout(context);
                    leftBookingText.setOrientation(LinearLayout.VERTICAL);
                    leftBookingText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    dis_info.addView(leftBookingText);


                    CustomTextView med_name = new CustomTextView(context, "PICKUP CHARGE", Typeface.BOLD, 11, Color.parseColor("#424242"), GravityCompat.START);
                    med_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    med_name.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0));
                    leftBookingText.addView(med_name);


                    // The note's threshold comes from lab_min, so it matches the comparison below.
                    CustomTextView med_text = new CustomTextView(context, "(applicable for bookings less than Rs. "+lab_min+")", Typeface.NORMAL, 10, Color.parseColor("#424242"), GravityCompat.START);
                    med_text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    med_text.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10));
                    leftBookingText.addView(med_text);


                    // The check is strict: with lab_min 500, a total of 500 shows the pickup
                    // charge and a total of 500.5 shows "Rs. 0".
                    if(total>lab_min)
                    {
                        CustomTextView med_timing = new CustomTextView(context, "Rs. 0", Typeface.NORMAL, 11, Color.parseColor("#424242"), Gravity.RIGHT);
                        med_timing.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        med_timing.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10));
                        dis_info.addView(med_timing);
                    }
                    else{

                        CustomTextView med_timing = new CustomTextView(context, "Rs. "+pickup, Typeface.NORMAL, 11, Color.parseColor("#424242"), Gravity.RIGHT);
                        med_timing.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        med_timing.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10));
                        dis_info.addView(med_timing);
                    }

                }

            }

            return mainlistLayout;
        }



        /**
         * Returns a plain tinted layout with a generated id; hasSectionHeaderView reports false
         * for every section.
         */
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
        {

            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            listLayout.setBackgroundColor(Color.parseColor("#48BC4F8B"));
            listLayout.setId(ViewIdGenerator.generateViewId());

            return listLayout;
        }

        /**
         * Two header view types, one for each section; getSectionHeaderItemViewType uses the
         * section's parity, so section 0 is type 0 and section 1 is type 1.
         */
        public int getSectionHeaderViewTypeCount()
        {
            return 2;
        }

        public int getSectionHeaderItemViewType(int section)
        {
            return section % 2;
        }
    }

    public void place_order()
    {
        ArrayList<String> testsname = this.getIntent().getStringArrayListExtra("tests");
        String lab = this.getIntent().getStringExtra("lab");

        // Assumes the bottom panel holds a LabSummary, that is, addressSelected has run; while
        // AddAddress is still there the cast throws ClassCastException.
        final LabSummary oc = (LabSummary) getSupportFragmentManager().findFragmentById(this.bottomContent.getId());
        // The button is disabled while the request is in flight so it cannot be pressed again and
        // resubmit the order. The callbacks below turn it back on, and a refusal shows its message.
        oc.btn.setEnabled(false);

        // Sends the tests and lab from onCreate's request, plus the chosen address, the
        // appointment and the fixed type "normal".
        HashMap<String, String> params = new HashMap<>();
        params.put("tests", new JSONArray(testsname).toString());
        params.put("lab", lab);
        params.put("address", ""+address_selected);
        params.put("appointment", ""+appointment);
        params.put("type", "normal");

        NetworkUtils.place_lab_order(this.context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Dictionary>()
        {
            @Override
            public void onSuccess(ResponseModel.Response_Dictionary response)
            {
                if(response.status)
                {
                    // The button is turned back on before navigation, so it works again if the
                    // user returns here.
                    oc.btn.setEnabled(true);

                    // With no "labtests" left, the order is finished: the completion screen opens
                    // and this activity closes. Otherwise Labs opens with those test ids and the
                    // address, and this activity stays on the stack.
                    if(labtests.size() == 0)
                    {
                        Intent i = new Intent(context, LabOrderComplete.class);
                        i.putExtra("address", address_selected);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        Intent i = new Intent(context, Labs.class);
                        i.putExtra("selectedTestIDS", labtests);
                        i.putExtra("address", address_selected);
                        startActivity(i);
                    }
                }
                else
                {
                    oc.btn.setEnabled(true);
                    Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError()
            {
                oc.btn.setEnabled(true);
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }
}
