/*
 * Fetches the post list from the server and shows it as a scrolling feed of cards, each with a
 * title, a description and a thumbnail loaded in the background. onCreateView returns the inflated
 * layout at once and posts the request to run 100 ms later. On success, a new ListView backed by
 * ListCustomAdapter is added to the postListView container; on failure, only a toast appears. The
 * adapter and the item click listener read the same postLists, so a list position maps straight to
 * the post whose id is sent to PostView.
 */
package com.hx.app.fragments.HealthPackage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.Posts.PostView;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Post.PostList;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.ViewIdGenerator;
import com.joooonho.SelectableRoundedImageView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends Fragment {
    Context context;
    /**
     * Assigned only inside the success callback, so it stays null until the first fetch succeeds.
     */
    ListView lv;

    /**
     * Immutable holder for one row's image URL, title and description. getItem builds a fresh one
     * on every call.
     */
    class StreamItem {

        final String mUrl;
        final String mTitle;
        final String mDesc;

        StreamItem(String url, String title, String desc) throws IOException {
            mUrl = url;
            mTitle = title;
            mDesc = desc;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        context = getActivity();
        final LinearLayout ll = (LinearLayout) view.findViewById(R.id.postListView);
        // The Handler is bound to the thread running onCreateView, which is the UI thread, so the
        // Runnable and the network call start there after a 100 ms delay.
        Handler handler = new Handler();
        // Load the post list shortly after the view is created
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                NetworkUtils.get_post_list(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Post_List>() {
                    @Override
                    public void onSuccess(final ResponseModel.Response_Post_List response) {
                        // A fresh ListView is created for each successful response and appended to
                        // ll; because it is added only here, the container stays empty after an
                        // error.
                        lv = new ListView(context);
                        // The adapter holds the same postLists reference that the click handler
                        // reads, not a copy.
                        ListCustomAdapter lca = new ListCustomAdapter(response.response.postLists);
                        lv.setAdapter(lca);
                        // With the divider removed and its height zeroed, rows are separated only
                        // by the 7 top and bottom padding of each row layout.
                        lv.setDivider(null);
                        lv.setDividerHeight(0);
                        lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        lv.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "feed");
                                    props.put("mobile", PreferenceUtils.getMobile(context));
                                    mixpanel.track("Feed Tap", props);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent i = new Intent(context, PostView.class);
                                // position indexes postLists directly. This holds because getItem
                                // and getItemId map positions one-to-one onto that list without
                                // filtering.
                                i.putExtra("uid", response.response.postLists.get(position).id);
                                startActivity(i);
                                // This is called right after startActivity, so the left_in and
                                // left_out animations apply to the transition just started.
                                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                        });
                        ll.addView(lv);
                    }

                    @Override
                    public void onError() {
                        // Only a toast is shown; the request is not retried, and no list is added.
                        Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();

                    }
                });
            }
        }, 100);


        return view;
    }


    /**
     * Adapter over the server's PostList objects; the count and positions come straight from that
     * list, and each row is built entirely in code.
     */
    class ListCustomAdapter extends BaseAdapter {

        ArrayList<PostList> _data;

        public ListCustomAdapter(ArrayList<PostList> data) {
            _data = data;
        }

        @Override
        public int getCount() {
            // An empty list gives a count of zero and an empty feed.
            return _data.size();
        }

        @Override
        public StreamItem getItem(int position) {
            // Builds a new StreamItem from the PostList at position on every call; on IOException
            // it logs the error and returns null.
            StreamItem si = null;
            try {
                si = new StreamItem(_data.get(position).img_url, _data.get(position).title, _data.get(position).desc);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return si;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so the id passed to onItemClick equals position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused; each call creates a new row, which gets an id from
            // ViewIdGenerator.
            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            listLayout.setId(ViewIdGenerator.generateViewId());
            listLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 7), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 7));

            StreamItem item = getItem(position);

            RelativeLayout rl = new RelativeLayout(context);
            // The card is 110 high, matching the thumbnail height set below, so the image fills
            // the card's full height.
            rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context, 110)));
            // setBackground replaces the colour set first, so the card shows the rounded shadow.
            rl.setBackgroundColor(Color.parseColor("#ffffff"));
            rl.setBackground(getResources().getDrawable(R.drawable.rounded_shadow));
            rl.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 0));
            listLayout.addView(rl);

            LinearLayout textContent = new LinearLayout(context);
            textContent.setOrientation(LinearLayout.VERTICAL);
            textContent.setGravity(Gravity.CENTER);
            textContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rl.addView(textContent);

            CustomTextView title = new CustomTextView(context, item.mTitle, Typeface.BOLD, (float) 14.0, Color.BLACK, Gravity.LEFT);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The right padding of 100 on the title and description equals the width of the image
            // column, which keeps the text from running under the thumbnail at the right edge.
            title.setPadding(CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 100), 0);
            textContent.addView(title);

            CustomTextView desc = new CustomTextView(context, item.mDesc, Typeface.NORMAL, (float) 12.0, Color.parseColor("#868686"), Gravity.LEFT);
            desc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            desc.setPadding(CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 100), 0);
            textContent.addView(desc);


            RelativeLayout imageColumn = new RelativeLayout(context);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context, 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pinned to the card's right edge, on top of the text column, which starts at the
            // left.
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageColumn.setLayoutParams(rllp);
            rl.addView(imageColumn);


            SelectableRoundedImageView sriv = new SelectableRoundedImageView(context);
            sriv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With CENTER_CROP, the image fills the 110-high slot without distortion and trims
            // whichever side overflows.
            sriv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context, 110)));
            sriv.setBackgroundColor(Color.parseColor("#d5d5d5"));
            imageColumn.addView(sriv);

            final ProgressBar spinner = new ProgressBar(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context, 30), CommonFunction.dpToPixels(context, 30));
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Centred in the 100-wide column, then shifted left by the right margin of 30.
            rlp.setMargins(0, 0, CommonFunction.dpToPixels(context, 30), 0);
            spinner.setLayoutParams(rlp);
            spinner.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
            spinner.setVisibility(View.GONE);
            imageColumn.addView(spinner);
            // The spinner is shown when loading starts and hidden when it ends. On failure or
            // cancel the grey background remains as a placeholder.
            ImageLoader.getInstance().displayImage(item.mUrl, sriv, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    spinner.setVisibility(View.GONE);
                }
            });

            // The outer layout is returned rather than the card, so its padding of 10 at the sides
            // and 7 above and below spaces the cards apart.
            return listLayout;
        }
    }

}
