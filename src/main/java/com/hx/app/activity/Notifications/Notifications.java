/*
 * Shows a list of alerts fetched from the server for the notification type given in the launching
 * intent. Each alert is one row, and swiping a row reveals a delete button. onCreate styles the
 * action bar title, logs an open event to Mixpanel, and requests the list. Only when the
 * response's status is true does it add the swipe list and a hidden progress spinner to the
 * layout. A delete sends the notification's id to the server; on success it removes that item from
 * the list the adapter holds and redraws. ListCustomAdapter builds every row in code and picks the
 * icon and heading colour from the notification's type.
 */
package com.hx.app.activity.Notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Dashboard.Notification;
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

public class Notifications extends AppCompatActivity {
    /**
     * Set to this activity in onCreate before the list request starts, because the network
     * callbacks, the swipe menu, the toasts and every adapter row read it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*ActionBar Creation Starts*/
        String title = "Alerts";
        // The title gets two spans over its whole text, 0 to 6 for "Alerts": a size of 16 in dp
        // (the true flag) and a typeface loaded from an asset font file.
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // title.length() and s.length() give the same value here, since the spannable was built
        // from title.
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only a JSONException from filling the properties is caught. If it happens the event is
        // not tracked, but the screen still opens.
        try {
            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
            JSONObject props = new JSONObject();
            props.put("mobile", PreferenceUtils.getMobile(this));
            mixpanel.track("Notification open", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activity's theme must supply an action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        // The up arrow shown here reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        /*ActionBar Creation Ends*/

        setContentView(R.layout.activity_notifications);
        // The container the list and spinner are added to once the response arrives. It is looked
        // up after setContentView because findViewById finds nothing before the layout is set.
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.notifications);

        context = this;
        // The intent's "type" extra is forwarded as is; if the launching intent has none, the map
        // holds null for "type".
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", getIntent().getStringExtra("type"));
        NetworkUtils.get_all_notifications(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_All_Notifications>() {
            @Override
            public void onSuccess(ResponseModel.Response_All_Notifications response) {
                // When status is false, nothing is added and no message is shown, so the screen
                // keeps only the inflated layout.
                if(response.status) {
                    final SwipeMenuListView lv = new SwipeMenuListView(context);
                    // The adapter keeps this list itself, not a copy, so removals made after a
                    // delete change the same list.
                    final ListCustomAdapter lca = new ListCustomAdapter(response.response);
                    lv.setAdapter(lca);
                    // A light gray divider 0.5 dp thick is drawn between rows.
                    ColorDrawable gd = new ColorDrawable(Color.parseColor("#FFE7E7E7"));
                    lv.setDivider(gd);
                    lv.setDividerHeight(CommonFunction.dpToPixels(context, 0.5f));
                    rl.addView(lv);

                    // The creator gives every row the same menu with a single delete item, so the
                    // click listener below only ever sees index 0.
                    SwipeMenuCreator creator = new SwipeMenuCreator() {

                        @Override
                        public void create(SwipeMenu menu) {
                            // create "delete" item
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    getApplicationContext());
                            // set item background
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                    0x3F, 0x25)));
                            // set item width
                            deleteItem.setWidth(CommonFunction.dpToPixels(context, 90));
                            // set a icon
                            deleteItem.setIcon(android.R.drawable.ic_menu_delete);
                            // add to menu
                            menu.addMenuItem(deleteItem);
                        }
                    };
                    // set creator
                    lv.setMenuCreator(creator);

                    // The spinner is added after the list, so it draws on top of it, centred in
                    // the container. It stays GONE until a delete request starts.
                    final ProgressBar spinner = new ProgressBar(context);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    spinner.setLayoutParams(rlp);
                    spinner.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                    spinner.setVisibility(View.GONE);
                    rl.addView(spinner);

                    // listener for swipe menu item clicks
                    lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                            // Index 0 is the delete item, the first and only item the creator adds
                            // to each row's menu.
                            switch (index) {
                                case 0:
                                    try {
                                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                        JSONObject props = new JSONObject();
                                        props.put("button", "delete");
                                        props.put("mobile", PreferenceUtils.getMobile(context));
                                        mixpanel.track("Notification tap", props);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The Notification object is taken now, while position still
                                    // matches the adapter's list; the success callback removes by
                                    // this object rather than by position.
                                    final Notification item = lca.getItem(position);
                                    String id = item.id;
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("id", id);
                                    // Shown before the request goes out. Both callbacks hide it
                                    // again with INVISIBLE, so it stays in the layout without
                                    // being seen.
                                    spinner.setVisibility(View.VISIBLE);
                                    NetworkUtils.remove_notification(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Dictionary>() {
                                        @Override
                                        public void onSuccess(ResponseModel.Response_Dictionary response) {
                                            // Runs only after the server confirms the delete.
                                            // Removing from the list the adapter holds and then
                                            // notifying redraws the rows without fetching the list
                                            // again. The row is removed as the item tapped, since
                                            // an earlier delete may have moved its position.
                                            lca._data.remove(item);
                                            lca.notifyDataSetChanged();
                                            spinner.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            // On failure the row stays in the list, the spinner is
                                            // hidden and a toast appears; nothing retries.
                                            spinner.setVisibility(View.INVISIBLE);
                                            Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                            }
                            // false : close the menu; true : not close the menu
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // If the list cannot be loaded, only a toast is shown. No list or spinner is
                // added, so the screen stays empty.
                Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
            }
        });

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true tells the framework the item was handled. The up arrow is consumed here, and any
        // other item gets the superclass's answer.
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called right after finish() so the closing uses the right_in/right_out slide;
                // back presses use the same pair.
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so back closes the screen with the same slide
        // animations as the up arrow.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Adapter that reads its rows straight from _data, so a removal from that list shows up once
     * notifyDataSetChanged is called. It is an inner class so its rows can be built with the
     * activity's context field.
     */
    class ListCustomAdapter extends BaseAdapter {

        /**
         * The very list passed to the constructor. It is shared with the delete callback, which
         * removes items from it.
         */
        ArrayList<Notification> _data;

        public ListCustomAdapter(ArrayList<Notification> data) {
            _data = data;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public Notification getItem(int position) {
            return _data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids shift down by one for rows after a
            // removed item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new row tree from scratch, and the tree does not depend on
            // convertView.
            RelativeLayout mainlistLayout = new RelativeLayout(context);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mainlistLayout.setId(ViewIdGenerator.generateViewId());

            // item.type must be non-null, since equals is called on it to choose the row style
            // below.
            Notification item = getItem(position);

            LinearLayout mainContent = new LinearLayout(context);
            mainContent.setOrientation(LinearLayout.HORIZONTAL);
            mainContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mainContent.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10),
                    CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
            mainContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
            mainlistLayout.addView(mainContent);

            LinearLayout textContent = null;
            // The type picks the icon and heading colour. "refill" uses the refill icon and
            // orange. "health_record" uses the stat icon and orange. "medicine_reminder" uses the
            // medicine icon and amber. "doctor" uses the doctor icon and blue. Any other type
            // falls back to the stat icon and orange. Only the refill heading leaves its gravity
            // unset.
            if(item.type.equals("refill")) {
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 40), CommonFunction.dpToPixels(context, 40)));
                icon.setImageResource(R.drawable.med_refill_notif_icon);
                mainContent.addView(icon);

                // The vertical column to the right of the icon: the heading goes in first and the
                // message under it.
                textContent = new LinearLayout(context);
                textContent.setOrientation(LinearLayout.VERTICAL);
                mainContent.addView(textContent);

                // The heading shows the "title" value from data in bold at size 12. It is padded
                // 15 dp left and right and 7 dp below, which spaces it from the message.
                CustomTextView heading = new CustomTextView(context, item.data.get("title"), Typeface.BOLD, 12.0f, Color.parseColor("#FD6C3B"));
                heading.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0),
                        CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 7));
                textContent.addView(heading);
            } else if(item.type.equals("health_record")) {
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 40), CommonFunction.dpToPixels(context, 40)));
                icon.setImageResource(R.drawable.stat_notif_icon);
                mainContent.addView(icon);

                textContent = new LinearLayout(context);
                textContent.setOrientation(LinearLayout.VERTICAL);
                mainContent.addView(textContent);

                CustomTextView heading = new CustomTextView(context, item.data.get("title"), Typeface.BOLD, 12.0f, Color.parseColor("#FD6C3B"));
                heading.setGravity(Gravity.LEFT);
                heading.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0),
                        CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 7));
                textContent.addView(heading);
            } else if(item.type.equals("medicine_reminder")) {
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 40), CommonFunction.dpToPixels(context, 40)));
                icon.setImageResource(R.drawable.med_notif_icon);
                mainContent.addView(icon);

                textContent = new LinearLayout(context);
                textContent.setOrientation(LinearLayout.VERTICAL);
                mainContent.addView(textContent);

                CustomTextView heading = new CustomTextView(context, item.data.get("title"), Typeface.BOLD, 12.0f, Color.parseColor("#FE9D26"));
                heading.setGravity(Gravity.LEFT);
                heading.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0),
                        CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 7));
                textContent.addView(heading);
            } else if(item.type.equals("doctor")) {
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 40), CommonFunction.dpToPixels(context, 40)));
                icon.setImageResource(R.drawable.doctor_notif_icon);
                mainContent.addView(icon);

                textContent = new LinearLayout(context);
                textContent.setOrientation(LinearLayout.VERTICAL);
                mainContent.addView(textContent);

                CustomTextView heading = new CustomTextView(context, item.data.get("title"), Typeface.BOLD, 12.0f, Color.parseColor("#3AA3DD"));
                heading.setGravity(Gravity.LEFT);
                heading.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0),
                        CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 7));
                textContent.addView(heading);
            } else {
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 40), CommonFunction.dpToPixels(context, 40)));
                icon.setImageResource(R.drawable.stat_notif_icon);
                mainContent.addView(icon);

                textContent = new LinearLayout(context);
                textContent.setOrientation(LinearLayout.VERTICAL);
                mainContent.addView(textContent);

                CustomTextView heading = new CustomTextView(context, item.data.get("title"), Typeface.BOLD, 12.0f, Color.parseColor("#FD6C3B"));
                heading.setGravity(Gravity.LEFT);
                heading.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0),
                        CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 7));
                textContent.addView(heading);
            }

            // textContent is non-null here because every branch, the fallback included, assigns
            // it. The message shows the "message" value from data and starts at the leading edge.
            CustomTextView message = new CustomTextView(context, item.data.get("message"), Typeface.NORMAL, 13.0f, Color.BLACK, Gravity.START);
            // Only left and right padding of 15 dp is applied, so the message lines up under the
            // heading text, which uses the same side padding.
            message.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0),
                    CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0));
            textContent.addView(message);
            // The outer RelativeLayout is returned, not mainContent, and it carries AbsListView
            // layout params that fill the list's width.
            return mainlistLayout;
        }
    }
}
