/*
 * Shows a confirmation dialog that, on YES, logs an analytics event and starts the host screen's
 * order call, and on NO, logs a cancel event. onAttach stores the host activity, and both button
 * listeners later test it with instanceof. Each event carries the button label and the user's
 * mobile number from PreferenceUtils. A JSONException while building the properties is only
 * printed, and the rest of the branch still runs. The AlertDialog is shown inside onCreateDialog
 * so that its message view can be restyled before it is returned.
 */
package com.hx.app.fragments.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hx.app.activity.Diagnostics.CheckoutPage;
import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.activity.OrderMedicine.CheckoutPrescription;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.utils.PreferenceUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yes/No confirmation before placing an order. The host activity type decides which Mixpanel event
 * is tracked and which order call runs. spinner and btn are views owned by the host screen.
 */
public class OrderConfirmation extends DialogFragment
{
    /**
     * Host order button whose label changes to "Please Wait..." on YES.
     */
    Button btn;
    /**
     * Host spinner shown on YES and passed on to the host's placeOrder; the CheckoutPage branch
     * does not touch it.
     */
    ProgressBar spinner;
    /**
     * Set in onAttach, which runs before onCreateDialog, so the builder and listeners can use it.
     */
    Activity activity;

    public static OrderConfirmation newInstance(ProgressBar spinner, Button btn)
    {
        OrderConfirmation frag = new OrderConfirmation();
        frag.spinner = spinner;
        frag.btn = btn;

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // spinner and btn are views of the host screen, which no saved state can carry: a dialog
        // recreated with its screen (after a rotation) closes, and the order button opens a new one.
        if (savedInstanceState != null) dismiss();
        // Uses the activity stored in onAttach as the dialog's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Do you wish to confirm the order ?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Checked in this order. A host that matches none of the branches gets no
                        // event and no order call, and YES simply closes the dialog.
                        if (activity instanceof CheckoutPrescription) {
                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Reorder Medicine tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The spinner and label change before placeOrder runs, so the host
                            // shows the wait state while the order is placed.
                            spinner.setVisibility(View.VISIBLE);
                            btn.setText("Please Wait...");
                            ((CheckoutPrescription) activity).placeOrder(spinner);
                        } else if (activity instanceof OrderSummary) {

                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Order Medicine tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                spinner.setVisibility(View.VISIBLE);
                                btn.setText("Please Wait...");
                                ((OrderSummary) activity).placeOrder(spinner);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else if (activity instanceof CheckoutPage) {

                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Diagnostic tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // This branch leaves spinner untouched and calls place_order without it.
                            CheckoutPage summary = (CheckoutPage) getActivity();
                            btn.setText("Please Wait...");
                            summary.place_order();
                        } else if (activity instanceof LabsPrescription) {

                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Diagnostic Prescription tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // getActivity() returns the same activity stored in onAttach while the
                            // dialog is attached.
                            LabsPrescription summary = (LabsPrescription) getActivity();
                            spinner.setVisibility(View.VISIBLE);
                            btn.setText("Please Wait...");
                            try {
                                summary.placeOrder(spinner);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // LabsPrescription has no cancel event here; for that host, NO only
                        // dismisses.
                        if (activity instanceof CheckoutPage) {

                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation cancel dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Diagnostic tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (activity instanceof CheckoutPrescription) {

                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation cancel dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Reorder Medicine tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (activity instanceof OrderSummary) {

                            try {
                                MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                                JSONObject props = new JSONObject();
                                props.put("button", "order confirmation cancel dialog");
                                props.put("mobile",PreferenceUtils.getMobile(getActivity()));
                                mixpanel.track("Order Medicine tap", props);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs for every host, including one that matched no branch.
                        dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        // show() has to come first, because the AlertDialog creates its content views then; before
        // it, findViewById for the message returns null.
        alert.show();
        alert.getWindow().getAttributes();

        TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
        // Left-aligns the message and makes it black.
        msgTxt.setGravity(Gravity.START);
        msgTxt.setTextColor(Color.BLACK);

        return alert;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // Kept so that both button listeners can branch on the host type.
            this.activity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }
}
