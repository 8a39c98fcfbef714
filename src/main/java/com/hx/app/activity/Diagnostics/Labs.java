/*
 * Lists the labs that can run the tests the user picked and lets the user choose one. onCreate
 * sends the selected test ids, which come from the "selectedTestIDS" extra encoded as a JSON array
 * string, to NetworkUtils.get_labs. When a response comes back with status true, a HeaderListView
 * backed by ListCustomAdapter is added to the screen; on error a toast is shown instead. The
 * adapter shows one section, whose rows come from the home-test labs when that list is not empty
 * and from the lab-test labs otherwise. Tapping a row logs a Mixpanel event and opens CheckoutPage
 * with the lab's id and name and the matching test id lists.
 */
package com.hx.app.activity.Diagnostics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Diagnostics.LabsModel;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.TypefaceSpan;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Labs extends AppCompatActivity {

    /**
     * Set in onCreate, then used by the network callback and by the adapter to build views.
     */
    Context context;
    int address_selected;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labs);
        context = this;
        String title = "Choose Lab";
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16,true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(context, "GothamRnd-Book.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        final LinearLayout ll = (LinearLayout)findViewById(R.id.labs);

        HashMap<String, String> params = new HashMap<>();

        // The ids "3" and "7" are sent as the string ["3","7"] under the key tests.
        params.put("tests", new JSONArray(getIntent().getStringArrayListExtra("selectedTestIDS")).toString());

        // A successful call whose status is false adds nothing to the screen and shows no message.
        NetworkUtils.get_labs(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Labs>() {
            @Override
            public void onSuccess(ResponseModel.Response_Labs response) {
                if (response.status) {
                    HeaderListView lv = new HeaderListView(context);
                    ListCustomAdapter lca = new ListCustomAdapter(response.response);
                    lv.setAdapter(lca);
                    // Both the divider and its height are cleared, so rows are separated only by
                    // their own padding.
                    lv.getListView().setDivider(null);
                    lv.getListView().setDividerHeight(0);
                    // The header scrolls away with the list instead of staying fixed at the top.
                    lv.pinnHeader(false);
                    ll.addView(lv);
                }
            }

            @Override
            public void onError() {
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_labs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Home closes this screen and returns to the one that opened it; any other item falls
        // through to the default handling.
        boolean check = true;
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                check = super.onOptionsItemSelected(item);
        }

        return check;
    }
    /**
     * Adapts the labs response to HeaderListView and builds every row and header view in code.
     */
    class ListCustomAdapter extends SectionAdapter {

        public ListCustomAdapter(com.hx.app.models.Diagnostics.Labs data) {
            _data = data;
        }

        /**
         * Holds both lab lists and both test id lists. Every adapter method and every row click
         * reads from it.
         */
        com.hx.app.models.Diagnostics.Labs _data;

        @Override
        public int numberOfSections() {
            // There is a single section, so the section argument is always 0.
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            // With 3 home-test labs and 5 lab-test labs this gives 3 rows; with 0 and 5 it gives
            // 5. It must choose its list by the same test that getRowItem uses.
            return  _data.home_test.size()>0 ? _data.home_test.size() : _data.lab_test.size();
        }

        @Override
        public LabsModel getRowItem(int section, int row) {
            return  _data.home_test.size()>0 ? _data.home_test.get(row) : _data.lab_test.get(row);

        }

        @Override
        public long getItemId(int position) {
            // The position itself is used as the id.
            return position;

        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            // Each section gets a header: the empty tinted band built in getSectionHeaderView.
            return true;
        }

        @Override
        public View getRowView(int section, int row, View convertView,
                               ViewGroup parent) {
            LinearLayout mainlistLayout = new LinearLayout(context);
            mainlistLayout.setOrientation(LinearLayout.VERTICAL);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));
            // Each row gets a fresh generated view id.
            mainlistLayout.setId(ViewIdGenerator.generateViewId());

            // Declared final so the click listener below can read the lab's id and name.
            final LabsModel item = getRowItem(section,row);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#FFFFFF")); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(CommonFunction.dpToPixels(context, 6));
            gd.setStroke(CommonFunction.dpToPixels(context, 2), Color.parseColor("#E9E9E9"));

            RelativeLayout box = new RelativeLayout(context);
            // The drawable set next replaces this colour. The visible box is white, with 6 dp
            // corners and a 2 dp grey border.
            box.setBackgroundColor(Color.WHITE);
            box.setBackground(gd);
            box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            box.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15));
            mainlistLayout.addView(box);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If building the analytics properties fails, the stack trace is printed and
                    // navigation to checkout still happens.
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "selected");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Choose Lab tap", props);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent(context, CheckoutPage.class);
                    i.putExtra("lab",item.id);
                    i.putExtra("labname",item.name);
                    // This follows the same choice as numberOfRows. When home tests exist they are
                    // sent as tests and the lab tests as labtests; otherwise the lab tests are
                    // sent as tests and labtests is left out.
                    if (_data.home_tests_ids.size() > 0) {
                        i.putExtra("tests",_data.home_tests_ids);
                        i.putExtra("labtests",_data.lab_tests_ids);
                    } else {
                        i.putExtra("tests",_data.lab_tests_ids);
                    }

                    startActivity(i);

                }
            });

            LinearLayout textContent = new LinearLayout(context);
            textContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textContent.setOrientation(LinearLayout.VERTICAL);
            box.addView(textContent);

            LinearLayout textContentTop = new LinearLayout(context);
            textContentTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textContentTop.setOrientation(LinearLayout.HORIZONTAL);
            textContent.addView(textContentTop);
            // A lab with a non-empty logo URL shows its logo, 120 dp wide and centre-cropped.
            // Otherwise its name is shown in bold at size 19. Both get a 15 dp gap on the right.
            if (item.logo !=null && !item.logo.equals("")) {

                ImageView logo = new ImageView(context);
                logo.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 120), LinearLayout.LayoutParams.MATCH_PARENT));
                logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                logo.setPadding(0,0, CommonFunction.dpToPixels(context, 15), 0);

                // Universal Image Loader fetches the URL and sets the image into the view once it
                // is loaded.
                ImageLoader.getInstance().displayImage(item.logo, logo);
                textContentTop.addView(logo);
            } else {

                CustomTextView name = new CustomTextView(context, item.name, Typeface.BOLD, 19, Color.BLACK);
                name.setPadding(0,0, CommonFunction.dpToPixels(context, 15), 0);
                textContentTop.addView(name);
            }

            // This filler layout takes the rest of the top line, so the rating can be pinned to
            // its right edge.
            RelativeLayout rl = new RelativeLayout(context);
            rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            textContentTop.addView(rl);

            // Only the RatingBar is taken from the inflated layout.
            View view = getLayoutInflater().inflate(R.layout.rating_layout, null);

            final RatingBar rating = (RatingBar) view.findViewById(R.id.ratingBar);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rating.setLayoutParams(rllp);
            rating.setNumStars(5);
            // Whole-star steps, out of 5, and disabled, so the bar only displays the lab's rating
            // and cannot be changed.
            rating.setStepSize(1);
            rating.setRating(item.rating);
            rating.setEnabled(false);
            rating.setPadding(0, CommonFunction.dpToPixels(context, 7), 0, 0);
            rl.addView(rating);

            // Shows the lab's add field as grey secondary text.
            CustomTextView description = new CustomTextView(context,item.add,Typeface.NORMAL,14,Color.parseColor("#BBBBBB"));
            textContent.addView(description);

            LinearLayout textContentBottom = new LinearLayout(context);
            textContentBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textContentBottom.setOrientation(LinearLayout.HORIZONTAL);
            textContent.addView(textContentBottom);

            // For mrp 500, price 400 and discount 20 this line reads "Rs. 500" struck through,
            // then "400", then "(You save 20%)". All three values are shown as received and are
            // not computed here.
            CustomTextView mrp = new CustomTextView(context,"Rs. "+item.mrp,Typeface.BOLD,15,Color.parseColor("#BAA7AE"));
            mrp.setPadding(0,0, CommonFunction.dpToPixels(context, 10), 0);
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textContentBottom.addView(mrp);

            CustomTextView price = new CustomTextView(context,item.price+"",Typeface.BOLD,15,Color.parseColor("#FD6C3B"));
            price.setPadding(0, 0, CommonFunction.dpToPixels(context, 15), 0);
            textContentBottom.addView(price);

            CustomTextView disc = new CustomTextView(context,"(You save "+item.discount+"%)",Typeface.BOLD,15,Color.parseColor("#BAA7AE"));
            textContentBottom.addView(disc);

            return mainlistLayout;

        }

        @Override
        public View getSectionHeaderView(int section, View convertView,
                                         ViewGroup parent) {

            // The header has no children; it is only a translucent tinted band above the rows.
            LinearLayout listLayout = new LinearLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setBackgroundColor(Color.parseColor("#66494046"));
            listLayout.setId(ViewIdGenerator.generateViewId());

            return listLayout;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            // Declares two header view types, picked by section parity. With a single section,
            // type 0 is the only one used.
            return 2;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return section%2;
        }
    }

}
