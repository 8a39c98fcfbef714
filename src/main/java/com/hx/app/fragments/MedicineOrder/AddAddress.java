/*
 * Lets a host checkout activity pick a saved delivery or pickup address, or add a new one. The
 * saved addresses come from the ApplicationController singleton. With none saved, an entry form is
 * shown at once. Otherwise a horizontal row of cards is shown above a DONE button, and the chosen
 * card's id is kept in selected. DONE, or a successful save from the form, hands an address id to
 * the host's addressSelected, with the host found by instanceof checks. The card list and the form
 * take turns as the only content of ll, and the shared btn is hidden while the form shows.
 * Mixpanel events are logged for each tap.
 */
package com.hx.app.fragments.MedicineOrder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.activity.Diagnostics.CheckoutAddress;
import com.hx.app.activity.Diagnostics.CheckoutPage;
import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.activity.OrderMedicine.CheckoutPrescription;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.ResponseModel;
import com.hx.app.models.Statistics.Address;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to an activity. The host's class decides the list title, which callback runs
 * and which Mixpanel event name is used. A host of any other class gets no callback.
 */
public class AddAddress extends Fragment {

    /**
     * Set from getActivity() in onCreateView and used by every view builder here, so selectAddress
     * and newAddress only work after onCreateView has run.
     */
    Context context;
    /**
     * The bottom DONE button in rl. It is created at most once per fragment view, in onCreateView
     * or in selectAddress, whichever runs first with saved addresses. It is hidden, not removed,
     * while the form is shown.
     */
    Button btn;
    /**
     * Id of the address chosen for the DONE button: the first card's id once the cards are built,
     * then the id of the card tapped.
     */
    int selected;
    /**
     * Address-line-1 field of the most recent form. Each newAddress call replaces it, so focus and
     * keyboard calls always target the form that is currently built.
     */
    EditText add1;
    /**
     * Container whose children are swapped between the card list and the form. Each swap calls
     * removeAllViews first so only one of them shows.
     */
    LinearLayout ll;
    /**
     * Parent of btn; btn is added here rather than to ll so it stays at the bottom when ll's
     * content is replaced.
     */
    RelativeLayout rl;

    /**
     * Builds the screen from the current size of the shared address list. At zero it shows the
     * form only. Otherwise it creates btn first and then the card list, which reuses that btn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_address, container, false);

        ll = (LinearLayout) view.findViewById(R.id.add_address);
        rl = (RelativeLayout) view.findViewById(R.id.add_address_relative);

        context = getActivity();
        selected = 0;

        // Checked once here. The list is not watched, so a later change only shows up when a
        // builder method runs again.
        if (ApplicationController.getInstance().getAddress().size() == 0) {
            // With nothing saved, btn stays null and the form's cancel button is hidden, since
            // there is no list to return to.
            ll.addView(newAddress(view));
        } else {

            // Created before selectAddress is called below, so that method's btn == null check
            // finds it and no second DONE button is added to rl. This one gets a drawable
            // background, unlike the plain-colour one built in selectAddress.
            btn = new Button(getActivity());
            btn.setText("DONE");
            btn.setTypeface(CustomTextView.getFont(context, 1));
            btn.setTextColor(Color.WHITE);
            btn.setBackground(getResources().getDrawable(R.drawable.button_drawable));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Full width, 45dp high, pinned to the bottom of rl.
            final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(getActivity(), 45));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn.setLayoutParams(rlp);
            // Reads selected at tap time, so it reports whichever card was last tapped, or the
            // first card if none was tapped.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each branch casts to one host type, passes selected to its addressSelected,
                    // then logs an event named for that flow. If the host matches none of these
                    // types, the tap does nothing.
                    if (getActivity() instanceof OrderSummary) {
                        OrderSummary activity = (OrderSummary) getActivity();
                        // The host is told before the analytics code runs, so a JSONException
                        // while building props skips only the tracking, not the selection.
                        activity.addressSelected(selected);

                        try {

                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Order Medicine Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else if (getActivity() instanceof CheckoutPage) {

                        CheckoutPage activity = (CheckoutPage) getActivity();
                        activity.addressSelected(selected);

                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            // Only the CheckoutPage and CheckoutAddress events carry the premium
                            // flag. The other hosts send just button and mobile.
                            props.put("premium", ApplicationController.getInstance().getPremium());
                            mixpanel.track("Diagnostics Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() instanceof CheckoutAddress) {

                        CheckoutAddress activity = (CheckoutAddress) getActivity();
                        activity.addressSelected(selected);

                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            props.put("premium", ApplicationController.getInstance().getPremium());
                            mixpanel.track("Diagnostics Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (getActivity() instanceof CheckoutPrescription) {
                        CheckoutPrescription activity = (CheckoutPrescription) getActivity();
                        activity.addressSelected(selected);

                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Checkout Prescription Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (getActivity() instanceof LabsPrescription) {
                        LabsPrescription activity = (LabsPrescription) getActivity();
                        activity.addressSelected(selected);

                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Diagnostics Prescription Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
            // Added to rl before the list is built, so it sits at the bottom whatever ll holds.
            rl.addView(btn);
            // Clears whatever the inflated layout had inside ll, so the card list becomes its only
            // child.
            ll.removeAllViews();
            ll.addView(selectAddress(view));
        }

        return view;
    }

    /**
     * Builds the title, the card row, the DONE button if absent, and the add-new-address link. It
     * returns them in one vertical layout for the caller to put into ll. It also resets selected
     * to the first card's id, so each rebuild starts with the first card chosen.
     */
    public LinearLayout selectAddress(final View view) {

        LinearLayout listlayout = new LinearLayout(context);
        listlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listlayout.setOrientation(LinearLayout.VERTICAL);

        // Pickup wording for the two lab hosts, delivery wording for every other host. The two
        // branches differ only in the text.
        if (getActivity() instanceof LabsPrescription || getActivity() instanceof CheckoutPage) {

            CustomTextView title = new CustomTextView(context, "Choose Pickup Address", 5, 14);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.parseColor("#494046"));
            title.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0));
            listlayout.addView(title);

        } else {

            CustomTextView title = new CustomTextView(context, "Choose Delivery Address", 5, 14);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.parseColor("#494046"));
            title.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0));
            listlayout.addView(title);

        }

        // Read once per call. Cards follow list order, and an empty list yields no cards and
        // leaves selected as it was.
        final ArrayList<Address> address = ApplicationController.getInstance().getAddress();

        // Horizontal scrolling lets any number of fixed-width cards fit. For example, four 220dp
        // cards need 880dp plus padding and scroll on a narrower screen.
        final HorizontalScrollView hsv = new HorizontalScrollView(context);
        hsv.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, CommonFunction.dpToPixels(context, 0));
        hsv.setHorizontalScrollBarEnabled(false);
        listlayout.addView(hsv);

        final LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        hsv.addView(mainLayout);

        // Each pass adds one wrapper-plus-card to mainLayout. The tap handler later walks
        // mainLayout's children in this same order.
        for (int i = 0; i < address.size(); i++) {

            final Address add = address.get(i);

            // The wrapper exists to give each card a fixed 220dp width plus 5dp left and 10dp
            // right padding, which spaces the cards apart in the row.
            LinearLayout mainaddressLayout = new LinearLayout(context);
            mainaddressLayout.setOrientation(LinearLayout.VERTICAL);
            mainaddressLayout.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 220), ViewGroup.LayoutParams.WRAP_CONTENT));
            mainaddressLayout.setPadding(CommonFunction.dpToPixels(context, 5), 0, CommonFunction.dpToPixels(context, 10), 0);
            mainLayout.addView(mainaddressLayout);

            // The tappable card itself. Its first four children must stay the four address text
            // views, because the tap handler casts children 0 to 3 to TextView.
            final LinearLayout addressLayout = new LinearLayout(context);
            addressLayout.setOrientation(LinearLayout.VERTICAL);
            addressLayout.setBackgroundColor(Color.parseColor("#FFEDEDED"));
            // The view id is set to the address id. The selection itself reads add.id directly
            // rather than this id.
            addressLayout.setId(add.id);
            mainaddressLayout.addView(addressLayout);

            // Held in a local so the first-card branch below can recolour it in place. Taps
            // replace it with a fresh drawable.
            final GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#FFEDEDED"));
            gd.setCornerRadius(CommonFunction.dpToPixels(context, 2));
            addressLayout.setBackground(gd);

            final CustomTextView add1 = new CustomTextView(context, add.add1, Typeface.NORMAL, 14);
            add1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            add1.setGravity(Gravity.START);
            add1.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0));
            addressLayout.addView(add1);

            final CustomTextView add2 = new CustomTextView(context, add.add2, Typeface.NORMAL, 14);
            add2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            add2.setGravity(Gravity.START);
            add2.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0));
            addressLayout.addView(add2);

            final CustomTextView city = new CustomTextView(context, add.city, Typeface.NORMAL, 14);
            city.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            city.setGravity(Gravity.START);
            city.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 0));
            addressLayout.addView(city);

            // The empty-string prefix turns pincode into text for the view.
            final CustomTextView pincode = new CustomTextView(context, "" + add.pincode, Typeface.NORMAL, 14);
            pincode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pincode.setGravity(Gravity.START);
            pincode.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));
            addressLayout.addView(pincode);

            // Single-choice highlight: every card is reset first, then only the tapped one is
            // marked and recorded in selected.
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each child of mainLayout is a wrapper. Its child 0 is the card, whose
                    // children 0 to 3 are the address lines, city and pincode.
                    for (int j = 0; j < mainLayout.getChildCount(); j++) {

                        LinearLayout ad = (LinearLayout) mainLayout.getChildAt(j);
                        // A new drawable for each card, so no two cards share a background that a
                        // later recolour would change together.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Color.parseColor("#FFEDEDED"));
                        gd.setCornerRadius(CommonFunction.dpToPixels(context, 2));
                        // Resets the unselected look. After the first tap, unselected cards show
                        // black text, not the text view's default colour.
                        ad.getChildAt(0).setBackground(gd);
                        LinearLayout adl = (LinearLayout) ad.getChildAt(0);
                        ((TextView) adl.getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) adl.getChildAt(1)).setTextColor(Color.BLACK);
                        ((TextView) adl.getChildAt(2)).setTextColor(Color.BLACK);
                        ((TextView) adl.getChildAt(3)).setTextColor(Color.BLACK);
                    }
                    add1.setTextColor(Color.parseColor("#494046"));
                    add2.setTextColor(Color.parseColor("#494046"));
                    city.setTextColor(Color.parseColor("#494046"));
                    pincode.setTextColor(Color.parseColor("#494046"));
                    // Only this assignment and the first-card branch change selected, so DONE
                    // sends the id of the card last highlighted.
                    selected = add.id;
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor("#94868F"));
                    gd.setCornerRadius(CommonFunction.dpToPixels(context, 2));
                    addressLayout.setBackground(gd);
                }
            });

            // The first card starts highlighted and selected. Recolouring gd works because the same
            // drawable is already its background.
            if (i == 0) {
                selected = add.id;
                gd.setColor(Color.parseColor("#94868F"));
                add1.setTextColor(Color.parseColor("#494046"));
                add2.setTextColor(Color.parseColor("#494046"));
                city.setTextColor(Color.parseColor("#494046"));
                pincode.setTextColor(Color.parseColor("#494046"));
            }
        }

        // Non-null when onCreateView built the button first or an earlier call made it. Only a
        // call that finds it null creates and adds one, so rl never gets two.
        if (btn == null) {

            btn = new Button(getActivity());
            btn.setText("DONE");
            btn.setTypeface(CustomTextView.getFont(context, 1));
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundColor(Color.parseColor("#FE9D26"));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(getActivity(), 45));
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn.setLayoutParams(rlp);
            // Handles four host types, each calling addressSelected with selected before logging
            // its own event. Any other host, LabsPrescription included, gets no callback from this
            // button.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity() instanceof OrderSummary) {
                        OrderSummary activity = (OrderSummary) getActivity();
                        activity.addressSelected(selected);
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Order Medicine Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() instanceof CheckoutPage) {

                        CheckoutPage activity = (CheckoutPage) getActivity();
                        activity.addressSelected(selected);
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            props.put("premium", ApplicationController.getInstance().getPremium());
                            mixpanel.track("Diagnostics Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (getActivity() instanceof CheckoutAddress) {

                        CheckoutAddress activity = (CheckoutAddress) getActivity();
                        activity.addressSelected(selected);

                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            props.put("premium", ApplicationController.getInstance().getPremium());
                            mixpanel.track("Diagnostics Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (getActivity() instanceof CheckoutPrescription) {

                        CheckoutPrescription activity = (CheckoutPrescription) getActivity();
                        activity.addressSelected(selected);
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "address selected");
                            props.put("mobile", PreferenceUtils.getMobile(context));
                            mixpanel.track("Checkout Prescription Tap", props);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            rl.addView(btn);
        }

        // Tap target for switching to the form. It holds a label and an arrow glyph, pushed to the
        // right edge by its gravity.
        LinearLayout newAdd = new LinearLayout(context);
        newAdd.setOrientation(LinearLayout.HORIZONTAL);
        newAdd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Adds 10dp of space above the link for every host except OrderSummary.
        if (!(getActivity() instanceof OrderSummary)) {
            newAdd.setPadding(0, CommonFunction.dpToPixels(context, 10), 0, 0);
        }

        newAdd.setGravity(Gravity.RIGHT);
        // Swaps the card list for a fresh form and hides btn, because the form has its own CANCEL
        // and DONE buttons.
        newAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                    JSONObject props = new JSONObject();
                    props.put("button", "add new address");
                    // The same props object is sent under two event names.
                    mixpanel.track("Checkout Prescription Tap", props);
                    mixpanel.track("Address tap", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                ll.removeAllViews();
                // btn is not null here, because the block above created it if it was missing.
                btn.setVisibility(View.GONE);
                ll.addView(newAddress(view));
                // add1 here is the field that newAddress has just reassigned, not the per-card
                // text view from the loop, so focus and the soft keyboard go to the new form's
                // first input.
                add1.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(add1, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        listlayout.addView(newAdd);

        // Label of the link, with 10dp right padding to separate it from the arrow.
        CustomTextView addaddress = new CustomTextView(context, "Add new address", Typeface.NORMAL, 14, Color.parseColor("#494046"));
        addaddress.setPadding(CommonFunction.dpToPixels(context, 0), 0, CommonFunction.dpToPixels(context, 10), 0);
        newAdd.addView(addaddress);

        // The font asset is loaded again on every call, including each rebuild after the form's
        // cancel.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        TextView angle = new TextView(context);
        angle.setTypeface(font, Typeface.NORMAL);
        angle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // A glyph from the font asset above, drawn as an arrow beside the label.
        angle.setText(context.getString(R.string.fa_angle_right));
        angle.setTextColor(Color.parseColor("#FE9D26"));
        angle.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 5), CommonFunction.dpToPixels(context, 10), 0);
        newAdd.addView(angle);

        // Not yet attached; the caller adds it to ll.
        return listlayout;
    }

    public LinearLayout newAddress(final View view) {

        LinearLayout listlayout = new LinearLayout(context);
        listlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listlayout.setOrientation(LinearLayout.VERTICAL);

        CustomTextView title = new CustomTextView(context, "Add Address", Typeface.BOLD, 14);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));
        listlayout.addView(title);

        // Assigned to the field, unlike the other inputs, because selectAddress's link handler and
        // the cancel handler use it after this method returns.
        add1 = new EditText(getActivity());
        add1.setBackground(null);
        add1.setHint("Address Line 1");
        add1.setSingleLine();
        add1.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
        add1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        add1.setTypeface(CustomTextView.getFont(context, 0));
        add1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        listlayout.addView(add1);

        // Thin separator drawn between inputs, since each EditText has its background removed.
        LinearLayout line1 = CommonFunction.drawLine(context, Color.parseColor("#d6d6d6"));
        listlayout.addView(line1);

        final EditText add2 = new EditText(getActivity());
        add2.setBackground(null);
        add2.setHint("Address Line 2");
        add2.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 8));
        add2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        add2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        add2.setSingleLine();
        add2.setTypeface(CustomTextView.getFont(context, 0));
        listlayout.addView(add2);

        LinearLayout line2 = CommonFunction.drawLine(context, Color.parseColor("#d6d6d6"));
        listlayout.addView(line2);

        final EditText city = new EditText(getActivity());
        city.setBackground(null);
        city.setHint("City");
        city.setSingleLine();
        city.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        city.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 8));
        city.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        city.setTypeface(CustomTextView.getFont(context, 0));
        listlayout.addView(city);

        LinearLayout line3 = CommonFunction.drawLine(context, Color.parseColor("#d6d6d6"));
        listlayout.addView(line3);

        final EditText pincode = new EditText(getActivity());
        pincode.setBackground(null);
        pincode.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 8));
        pincode.setHint("Pincode");
        pincode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        pincode.setTypeface(CustomTextView.getFont(context, 0));
        // Numeric keyboard for the pincode. Its text is still sent as a string.
        pincode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The last field offers Done instead of Next and has no editor listener, so the IME's
        // default handling applies.
        pincode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        listlayout.addView(pincode);

        add1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    add2.requestFocus();
                    return true;
                }
                return false;
            }
        });
        add2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    city.requestFocus();
                    return true;
                }
                return false;
            }
        });
        city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    pincode.requestFocus();
                    return true;
                }
                return false;
            }
        });

        LinearLayout line4 = CommonFunction.drawLine(context, Color.parseColor("#d6d6d6"));
        listlayout.addView(line4);

        // Full width and 45dp high. These params are given to the button row below.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(getActivity(), 45));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 10dp gap between the last separator and the buttons.
        Space sp = new Space(context);
        sp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 10)));
        listlayout.addView(sp);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(rlp);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        listlayout.addView(buttonLayout);

        Button cancel = new Button(getActivity());
        cancel.setText("CANCEL");
        cancel.setTypeface(CustomTextView.getFont(context, 1));
        cancel.setTextColor(Color.WHITE);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancel.setBackgroundColor(Color.parseColor("#FE9D26"));
        // Zero width with weight 1 splits the row evenly, for example half each on a 360dp row.
        // When cancel is hidden, submit takes all of it.
        cancel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        cancel.setPressed(true);
        // Returns to the card list without saving: keyboard hidden, the list rebuilt from the
        // shared addresses and btn shown again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared and the keyboard hidden before ll is emptied, while add1 is
                // still attached and its window token still valid.
                add1.clearFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(add1.getWindowToken(), 0);
                ll.removeAllViews();
                // btn was hidden when the link opened the form. The list rebuilt next finds it
                // non-null and does not add another.
                btn.setVisibility(View.VISIBLE);
                // The rebuild rereads the shared list and resets selected to the first card, so an
                // earlier card choice is not kept.
                ll.addView(selectAddress(view));
                try {
                    MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                    JSONObject props = new JSONObject();
                    props.put("button", "address cancelled");
                    props.put("mobile", PreferenceUtils.getMobile(context));
                    mixpanel.track("Add Address Tap", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        buttonLayout.addView(cancel);

        // Hidden when nothing is saved, because the list cancel would return to would be empty.
        if (ApplicationController.getInstance().getAddress().size() == 0) {
            cancel.setVisibility(View.GONE);
        }

        Button submit = new Button(getActivity());
        submit.setText("DONE");
        submit.setTypeface(CustomTextView.getFont(context, 1));
        submit.setTextColor(Color.WHITE);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        submit.setBackgroundColor(Color.parseColor("#FE9D26"));
        submit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Checks the required fields, then either posts the address or logs a failed attempt. All
        // checks run before deciding, so every empty field shows its error at once.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean status = true;
                // Only exactly empty text fails. A field holding only spaces passes.
                if (add1.getText().toString().equals("")) {
                    add1.setError("Field required");
                    status = false;
                }
                if (city.getText().toString().equals("")) {
                    city.setError("Field required");
                    status = false;
                }
                if (pincode.getText().toString().equals("")) {
                    pincode.setError("Field required");
                    status = false;
                }

                // Tracking runs before the request, so the event is logged whether or not the save
                // then succeeds.
                if (status) {
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "address added");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Add Address Tap", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Keyboard hidden before the request so the reply, a toast or the host update,
                    // is not covered.
                    add1.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(add1.getWindowToken(), 0);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("add1", add1.getText().toString());
                    params.put("add2", add2.getText().toString());
                    params.put("city", city.getText().toString());
                    params.put("pincode", pincode.getText().toString());
                    // The callback receives the server's reply. The form and its typed values stay
                    // in place whatever the outcome.
                    NetworkUtils.add_address(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Add_Address>() {
                        @Override
                        public void onSuccess(ResponseModel.Response_Add_Address response) {

                            // A reply can arrive with status false. Then nothing is stored and the
                            // server's message is shown.
                            if (response.status) {
                                // Stored in the shared list so later reads of getAddress, such as
                                // a rebuilt card list, include the new address.
                                ApplicationController.getInstance().addAddress(response.response);

                                // After a successful save, only these five hosts are told the new
                                // id.
                                if (getActivity() instanceof OrderSummary) {

                                    OrderSummary activity = (OrderSummary) getActivity();
                                    activity.addressSelected(response.response.id);
                                } else if (getActivity() instanceof CheckoutPage) {
                                    CheckoutPage activity = (CheckoutPage) getActivity();
                                    activity.addressSelected(response.response.id);
                                } else if (getActivity() instanceof CheckoutAddress) {
                                    CheckoutAddress activity = (CheckoutAddress) getActivity();
                                    activity.addressSelected(response.response.id);
                                } else if (getActivity() instanceof CheckoutPrescription) {
                                    CheckoutPrescription activity = (CheckoutPrescription) getActivity();
                                    activity.addressSelected(response.response.id);
                                } else if (getActivity() instanceof LabsPrescription) {
                                    LabsPrescription activity = (LabsPrescription) getActivity();
                                    activity.addressSelected(response.response.id);
                                }
                            } else {
                                // Shows the server's own msg text, not a fixed message.
                                Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError() {
                            // Network failure keeps the entered text in the form so the user can
                            // retry. context, as getActivity() is null once the user has left.
                            Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // Validation failed, so the request is not sent and only this event is logged.
                    // The field errors set above stay visible.
                    try {
                        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                        JSONObject props = new JSONObject();
                        props.put("button", "address not added");
                        props.put("mobile", PreferenceUtils.getMobile(context));
                        mixpanel.track("Add Address Tap", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Added after cancel, so DONE sits on the right half, or fills the row when cancel is
        // hidden.
        buttonLayout.addView(submit);


        // Not yet attached; the caller adds it to ll.
        return listlayout;
    }
}
