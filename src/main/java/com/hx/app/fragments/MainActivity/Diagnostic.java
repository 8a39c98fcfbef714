/*
 * Builds a diagnostic-test picker screen in code, with no item layouts. 700 ms after the view is
 * inflated, it fetches the test list with an empty query. It then adds a search field, a caption,
 * a sectioned list and a bottom prescription-upload button to the inflated RelativeLayout. Typing
 * or pressing the search key re-queries the same endpoint and swaps the adapter's data; for an
 * empty query, chosen tests that the reply lacks are put back at the top. Tapping a row toggles it
 * in two parallel lists, selectedTests and selectedTestIDS, which must stay index-aligned, and
 * recolors a floating button on MainActivity. The adapter field lca is set only when the first
 * fetch succeeds, so the search listeners that use it are attached inside that success callback.
 */
package com.hx.app.fragments.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.activity.MainActivity;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.UploadPrescription;
import com.hx.app.models.Diagnostics.Tests;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Diagnostic extends Fragment {

    /**
     * Taken from getActivity() in onCreateView; every view built here and in the adapter is
     * constructed with it.
     */
    Context context;
    /**
     * Set in onAttach only when the attached Context is an Activity; the first fetch's success
     * callback reads it to get the display size.
     */
    Activity activity;

    /**
     * Tests the user has put in the cart. Index i here matches index i in selectedTestIDS, and the
     * row click handler relies on that when it removes by position.
     */
    public ArrayList<Tests> selectedTests;
    /**
     * IDs of selectedTests in the same order. Used for contains checks and for the count that
     * decides the floating button's color.
     */
    public ArrayList<String> selectedTestIDS;
    /**
     * Created in the first fetch's success callback. The search callbacks replace its _data and
     * call notifyDataSetChanged on it.
     */
    ListCustomAdapter lca;

    /**
     * Inflates the layout and resets both selection lists, so a recreated view starts with an
     * empty cart. All dynamic views are built later in a posted Runnable, and the inflated view is
     * returned at once with only the layout's own contents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnostic, container, false);
        context = getActivity();

        selectedTests = new ArrayList<Tests>();
        selectedTestIDS = new ArrayList<String>();

        // Root container for the header block, the list, the "OR" label and the bottom bar. Being
        // a RelativeLayout, it lets the list be placed by top margin and the bar by parent-bottom
        // alignment.
        final RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.diagnostic);

        // A Handler created with no arguments binds to the current thread's looper, here the UI
        // thread, so the Runnable and the views it builds run on the UI thread after 700 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty "q" requests the unfiltered list, which becomes the list's first
                // contents.
                HashMap<String, String> params = new HashMap<>();
                params.put("q", "");
                NetworkUtils.get_all_test(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_All_Tests>() {
                    @Override
                    public void onSuccess(ResponseModel.Response_All_Tests response) {

                        // Vertical header block holding the title, the search field and the
                        // caption, with 10 dp padding on every side.
                        LinearLayout mainLayout = new LinearLayout(context);
                        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        mainLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        ll.addView(mainLayout);

                        CustomTextView title = new CustomTextView(context, "Diagnostic Tests", 4, 20, Color.parseColor("#FFFFFF"));
                        title.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 20), 0, CommonFunction.dpToPixels(context, 20));
                        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        mainLayout.addView(title);

                        // Rounded, translucent background for the search field with 6 dp corners.
                        // In an eight-digit color string, the first two hex digits are the alpha
                        // channel.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Color.parseColor("#7FFD6C3B")); // Changes this drawbale to use a single color instead of a gradient
                        gd.setCornerRadius(CommonFunction.dpToPixels(context, 6));

                        // Display size in pixels. The height is used below to place the "OR" label
                        // relative to the bottom edge.
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        final int x = size.x;
                        final int height = size.y;

                        // Light font for the search field's typed text and hint.
                        final Typeface font_regular = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Light.ttf");

                        final EditText search = new EditText(context);
                        search.setHint("Search for tests like LFT, CBC, etc.");

                        search.setBackground(gd);
                        search.setTextColor(Color.parseColor("#ffffff"));
                        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        search.setInputType(InputType.TYPE_CLASS_TEXT);
                        search.setTypeface(font_regular, Typeface.NORMAL);
                        search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        search.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));

                        int sdk = android.os.Build.VERSION.SDK_INT;

                        // The int overload of setCompoundDrawablesRelativeWithIntrinsicBounds
                        // exists only from API 17, after JELLY_BEAN. Older devices get no magnifier
                        // icon. The relative form puts the icon at the end edge, so it follows
                        // right-to-left layouts.
                        if (sdk > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            search.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.magnify, 0);
                        }

                        search.setHintTextColor(Color.parseColor("#ffffff"));
                        // The search field spans the full width and is fixed at 40 dp tall.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 40));
                        lp.gravity = Gravity.CENTER;
                        search.setLayoutParams(lp);

                        mainLayout.addView(search);

                        // Created before the listeners because both search handlers toggle its
                        // visibility, but added to mainLayout only after them. It is visible only
                        // while the query is empty.
                        final CustomTextView tests = new CustomTextView(context, "Frequently ordered tests", 4, 13, Color.parseColor("#ffffff"));
                        search.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(final Editable s) {
                                try {
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "search");
                                    props.put("mobile", PreferenceUtils.getMobile(context));
                                    mixpanel.track("Diagnostic tap", props);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // param is captured by the callback so the reply can be compared
                                // with the field's text when the reply arrives.
                                HashMap<String, String> param = new HashMap<>();
                                param.put("q", s.toString());

                                if (s.toString().equals("")) {
                                    tests.setVisibility(View.VISIBLE);
                                } else {
                                    tests.setVisibility(View.GONE);
                                }

                                // Every edit sends its own request. A response replaces the list
                                // contents only if its query is still the field's text, so an
                                // older query's late reply does not overwrite a newer one.
                                NetworkUtils.get_all_test(context, param, new NetworkUtils.NetworkCallback<ResponseModel.Response_All_Tests>() {
                                    @Override
                                    public void onSuccess(ResponseModel.Response_All_Tests response) {
                                        // Both the status flag and the query match are required.
                                        // Example: typing "L" and then "LF" sends two requests; if
                                        // the reply for "L" arrives while the field reads "LF",
                                        // "L" does not equal "LF" and that reply is dropped.
                                        if (response.status && param.get("q").equals(s.toString())) {
                                            // The adapter now holds the reply's own list, so the
                                            // inserts below add to that same list.
                                            lca._data = response.response;

                                            // The merge runs only for the empty query: the reply's
                                            // IDs are collected, then each selected test absent
                                            // from them is inserted at index 0. Example: reply
                                            // [A,B] and selected [B,C] give [C,A,B]; selected
                                            // [C,D] gives C first, then D in front of it, for
                                            // [D,C,A,B].
                                            ArrayList<String> ids = new ArrayList<>();

                                            if (s.toString().equals("")) {
                                                for (int j = 0; j < response.response.size(); j++) {
                                                    ids.add(response.response.get(j).id);
                                                }
                                                for (int i = 0; i < selectedTests.size(); i++) {
                                                    if (!ids.contains(selectedTests.get(i).id)) {
                                                        lca._data.add(0, selectedTests.get(i));
                                                    }
                                                }

                                            }
                                            // Rebuilds the visible rows from the new data; each
                                            // row reads its cart icon state from selectedTestIDS.
                                            lca.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });

                        // Handles the keyboard's search action. It hides the keyboard and runs the
                        // same request as typing, using the field's text at that moment.
                        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Other editor actions return false, so their default handling
                                // still runs.
                                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                    if (search.getText().toString().equals("")) {
                                        tests.setVisibility(View.VISIBLE);
                                    } else {
                                        tests.setVisibility(View.GONE);
                                    }
                                    // Focus is dropped, and the soft keyboard is hidden through
                                    // the field's window token.
                                    search.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("q", search.getText().toString());
                                    NetworkUtils.get_all_test(context, param, new NetworkUtils.NetworkCallback<ResponseModel.Response_All_Tests>() {
                                        @Override
                                        public void onSuccess(ResponseModel.Response_All_Tests response) {
                                            if (response.status && param.get("q").equals(search.getText().toString())) {
                                                // Same check and merge as in afterTextChanged. The
                                                // text is again read when the response arrives.
                                                lca._data = response.response;

                                                if (search.getText().toString().equals("")) {
                                                    // Put selected tests missing from the result back at the top
                                                    ArrayList<String> ids = new ArrayList<>();
                                                    for (int j = 0; j < response.response.size(); j++) {
                                                        ids.add(response.response.get(j).id);
                                                    }
                                                    for (int i = 0; i < selectedTests.size(); i++) {
                                                        if (!ids.contains(selectedTests.get(i).id)) {
                                                            lca._data.add(0, selectedTests.get(i));
                                                        }
                                                    }
                                                }
                                                lca.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    // Returning true marks the search action as consumed.
                                    return true;
                                }
                                return false;
                            }
                        });
                        // The caption sits 10 dp below the search field.
                        tests.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 0));
                        tests.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        mainLayout.addView(tests);

                        // HeaderListView wraps a ListView. Its divider is removed so the rows' own
                        // 5 dp padding gives the spacing, and header pinning is turned off.
                        HeaderListView lv = new HeaderListView(context);
                        // The adapter starts with the list from the first reply, which the search
                        // callbacks later replace.
                        lca = new ListCustomAdapter(response.response);
                        lv.setAdapter(lca);
                        lv.getListView().setDivider(null);
                        lv.getListView().setDividerHeight(0);
                        lv.pinnHeader(false);

                        RelativeLayout.LayoutParams rrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // A 155 dp top margin keeps the list below the header block. Both are
                        // children of the same RelativeLayout and would otherwise overlap.
                        rrlp.setMargins(0, CommonFunction.dpToPixels(context, 100 + 55), 0, 0);
                        lv.setLayoutParams(rrlp);

                        ll.addView(lv);

                        CustomTextView text = new CustomTextView(context, "OR", 4, 14, Color.parseColor("#ffffff"), Gravity.CENTER);
                        RelativeLayout.LayoutParams rrllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The top margin is dpToPixels(150) plus the display height minus
                        // dpToPixels(310). Example, if dpToPixels multiplies by 3 on a
                        // 1920-pixel-tall display: 450 + (1920 − 930) = 1440 px, which leaves 480
                        // px, or 160 dp, below the label's top.
                        rrllp.setMargins(0, CommonFunction.dpToPixels(context, 100 + 50) + (height - CommonFunction.dpToPixels(context, 160 + 100 + 50)), 0, 0);
                        text.setLayoutParams(rrllp);
                        text.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 0));
                        ll.addView(text);

                        // Bottom bar, 45 dp tall and aligned to the parent's bottom; a tap opens
                        // the prescription upload dialog.
                        final LinearLayout scanLayout = new LinearLayout(context);
                        RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 45));
                        rlpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        rlpp.setMargins(0, 0, 0, CommonFunction.dpToPixels(context, 0));
                        scanLayout.setLayoutParams(rlpp);
                        scanLayout.setBackgroundColor(Color.WHITE);
                        scanLayout.setGravity(Gravity.CENTER);
                        scanLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // When the fragment is still added, the setBackground below replaces this
                        // color. getResources needs an attached fragment, hence the isAdded guard.
                        scanLayout.setBackgroundColor(Color.parseColor("#FE9D26"));

                        if (isAdded()) {
                            scanLayout.setBackground(getResources().getDrawable(R.drawable.button_drawable));
                        }
                        scanLayout.setOnClickListener(new View.OnClickListener() {
                            // Logs the tap, then shows UploadPrescription tagged "prescription",
                            // with "caller" set to "labtest" in its arguments so the dialog can
                            // tell which screen opened it.
                            @Override
                            public void onClick(View v) {
                                try {
                                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                    JSONObject props = new JSONObject();
                                    props.put("button", "upload prescription");
                                    props.put("mobile", PreferenceUtils.getMobile(context));
                                    mixpanel.track("Order Medicine Tap", props);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("caller", "labtest");
                                UploadPrescription up = new UploadPrescription();
                                up.setArguments(bundle);
                                up.show(getFragmentManager(), "prescription");
                            }
                        });
                        ll.addView(scanLayout);

                        // The camera icon is a character from the fa_camera string resource, drawn
                        // with this icon font.
                        final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
                        TextView cameraIcon = new TextView(context);
                        cameraIcon.setTypeface(font, Typeface.NORMAL);
                        cameraIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        cameraIcon.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 15), 0);
                        cameraIcon.setText(context.getString(R.string.fa_camera));
                        cameraIcon.setTextColor(Color.WHITE);
                        scanLayout.addView(cameraIcon);

                        // Holds the button label; the 10 dp top padding lowers the text within the
                        // 45 dp bar.
                        LinearLayout scanButton = new LinearLayout(context);
                        scanButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        scanButton.setOrientation(LinearLayout.HORIZONTAL);
                        scanButton.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
                        scanLayout.addView(scanButton);

                        final CustomTextView btnText = new CustomTextView(context, "Order tests from prescription", 1, 14, Color.parseColor("#FFFFFF"));
                        btnText.setPadding(CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 2), 0, 0);
                        scanButton.addView(btnText);
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, 700);


        return view;
    }

    /**
     * Stores the host as an Activity for the display lookup in the first fetch callback; a
     * non-Activity context leaves activity unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Single-section adapter for HeaderListView over _data. An empty list still reports one row,
     * which getRowView draws as a "could not find" message instead of a test.
     */
    class ListCustomAdapter extends SectionAdapter {

        /**
         * The search callbacks assign the reply's list here directly, so their index-0 inserts
         * change the list this adapter reads.
         */
        ArrayList<Tests> _data;

        public ListCustomAdapter(ArrayList<Tests> data) {
            this._data = data;
        }

        @Override
        public int numberOfSections() {
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            // Example: 0 tests give 1 row (the message), and 5 tests give 5 rows.
            return _data.size() == 0 ? 1 : _data.size();
        }

        /**
         * Called from getRowView only when _data is non-empty, where row is below _data.size().
         */
        @Override
        public Tests getRowItem(int section, int row) {
            return _data.get(row);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item ID.
            return position;
        }

        /**
         * Every section gets a header view, which getSectionHeaderView builds as an empty
         * container.
         */
        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        /**
         * Builds a new row on every call, ignoring convertView. For a test, it draws a white
         * rounded card with the name, an optional alias and the price, adds a cart icon showing
         * the current selection, and wires the tap toggle.
         */
        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            RelativeLayout mainlistLayout;
            mainlistLayout = new RelativeLayout(context);
            mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));

            // With no data, the single row shows a message that points the user to the
            // prescription upload.
            if (_data.size() == 0) {
                CustomTextView text = new CustomTextView(context, "Could not find the test you were looking for? You can send us the prescription, we will find it for you,", 0, 14, Color.parseColor("#ffffff"), Gravity.CENTER);
                text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setPadding(0, CommonFunction.dpToPixels(context, 15), 0, 0);
                mainlistLayout.addView(text);
            } else {
                final Tests item = getRowItem(section, row);

                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor("#FFFFFF")); // Changes this drawbale to use a single color instead of a gradient
                gd.setCornerRadius(CommonFunction.dpToPixels(context, 6));
                // White card with 6 dp corners and a 2 dp light-gray border.
                gd.setStroke(CommonFunction.dpToPixels(context, 2), Color.parseColor("#E9E9E9"));

                RelativeLayout box = new RelativeLayout(context);
                box.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                box.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15));

                mainlistLayout.addView(box);
                // setBackground on the next line replaces this plain white with the rounded
                // drawable gd.
                box.setBackgroundColor(Color.WHITE);
                box.setBackground(gd);

                LinearLayout textContent = new LinearLayout(context);
                textContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textContent.setOrientation(LinearLayout.VERTICAL);
                box.addView(textContent);

                LinearLayout textContentTop = new LinearLayout(context);
                textContentTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textContentTop.setOrientation(LinearLayout.HORIZONTAL);
                textContent.addView(textContentTop);

                CustomTextView name = new CustomTextView(context, item.name, 1, 16, Color.BLACK, Gravity.START);
                name.setPadding(0, 0, CommonFunction.dpToPixels(context, 10), 0);
                textContentTop.addView(name);

                // Only the first alternate name is shown, and only when the list has one. isEmpty
                // is called on secondary_name, so it must not be null here.
                if (!item.secondary_name.isEmpty()) {
                    CustomTextView type = new CustomTextView(context, "Also known as " + item.secondary_name.get(0), 0, 13, Color.BLACK, Gravity.START);
                    type.setPadding(0, CommonFunction.dpToPixels(context, 2), CommonFunction.dpToPixels(context, 50), 0);
                    textContent.addView(type);
                }

                // The price text is a range when min and max differ, else a single value. Example:
                // min 300 and max 500 give "Rs.300 - Rs.500"; min and max both 300 give "Rs.300".
                if (item.max != item.min) {
                    CustomTextView description = new CustomTextView(context, "Rs." + item.min + " - Rs." + item.max, 1, 13, Color.parseColor("#BBBBBB"));
                    description.setPadding(0, CommonFunction.dpToPixels(context, 5), 0, 0);
                    textContent.addView(description);
                } else {
                    CustomTextView description = new CustomTextView(context, "Rs." + item.min, 1, 13, Color.parseColor("#BBBBBB"));
                    description.setPadding(0, CommonFunction.dpToPixels(context, 5), 0, 0);
                    textContent.addView(description);
                }

                final ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.cart);
                // Cart icon 40 dp wide, pinned to the card's right edge with a 10 dp margin, and
                // centered vertically.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.setMargins(0, 0, CommonFunction.dpToPixels(context, 10), 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(rlp);
                // The whole row is clickable, not just the icon.
                mainlistLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "test selected");
                            props.put("testname", item.name);
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Diagnostic tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Toggle. Removing by the ID's index in selectedTestIDS keeps the two
                        // lists aligned. Example: for IDs [a,b,c], tapping b removes selectedTests
                        // index 1, then b from the ID list. The icon changes only on this row
                        // view.
                        if (selectedTestIDS.contains(item.id)) {
                            selectedTests.remove(selectedTestIDS.indexOf(item.id));
                            // selectedTestIDS holds Strings, so this call resolves to
                            // remove(Object) and removes the matching element, not an index.
                            selectedTestIDS.remove(item.id);
                            iv.setImageResource(R.drawable.cart);
                        } else {
                            selectedTests.add(item);
                            selectedTestIDS.add(item.id);
                            iv.setImageResource(R.drawable.cart_selected);
                        }
                        // The floating button is gray with nothing selected and orange otherwise.
                        // The cast requires the host activity to be MainActivity.
                        MainActivity act = (MainActivity) getActivity();
                        if (selectedTestIDS.size() == 0) {
                            act.fab11.setColorNormal(Color.parseColor("#FF6F696F"));
                        } else {
                            act.fab11.setColorNormal(Color.parseColor("#FD6C3B"));
                        }
                    }
                });

                // Rows are rebuilt on every scroll and data change, so the selected icon is
                // restored from selectedTestIDS each time.
                if (selectedTestIDS.contains(item.id)) {
                    iv.setImageResource(R.drawable.cart_selected);
                }

                mainlistLayout.addView(iv);

            }

            return mainlistLayout;
        }

        /**
         * Returns an empty vertical container with a generated ID; with wrap-content height, the
         * single header takes no visible space.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            LinearLayout listLayout;
            listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            listLayout.setId(ViewIdGenerator.generateViewId());
            return listLayout;
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            // Two header view types are declared; section % 2 maps the only section, 0, to type 0.
            return 2;
        }

        @Override
        public int getSectionHeaderItemViewType(int section) {
            return section % 2;
        }
    }
}
