/*
 * Offers the same camera-or-album choice for a prescription image, but picks the flow from the
 * type of the host activity instead of a fragment argument. An OrderSummary host receives request
 * codes 297 for camera and 296 for album, a LabsPrescription host 298 and 293, and each tap logs a
 * Mixpanel event named for that flow. Unlike UploadPrescription, it extends the platform
 * DialogFragment, keeps no field for the host and shows no progress bar.
 */
package com.hx.app.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hx.app.activity.Diagnostics.LabsPrescription;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescriptionOrderSummary extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CustomTextView title = new CustomTextView(getActivity(), "Select type", Typeface.BOLD, (float) 18.0);
        title.setPadding(0, CommonFunction.dpToPixels(getActivity(), 20), 0, CommonFunction.dpToPixels(getActivity(), 10));
        builder.setCustomTitle(title);
        builder.setMessage("Upload prescription from")
                .setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "upload prescription using camera");

                            // The host type is checked with instanceof at tap time, so no cast can
                            // fail. Any other activity turns the button into a no-op, apart from
                            // the usual dismissal of the dialog.
                            if (getActivity() instanceof OrderSummary) {
                                ((OrderSummary) getActivity()).takePicture(297);
                                mixpanel.track("Order Medicine Tap", props);
                            } else if (getActivity() instanceof LabsPrescription) {
                                ((LabsPrescription) getActivity()).takePicture(298);
                                mixpanel.track("Diagnostic Tap", props);
                            }
                        } catch (JSONException e1) {
                            // put runs before the type checks, so if it threw, neither takePicture
                            // nor tracking would run.
                            e1.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("ALBUM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
                            JSONObject props = new JSONObject();
                            props.put("button", "upload prescription using album");

                            // The album branch mirrors the camera branch and swaps in codes 296
                            // and 293 for the two host types.
                            if (getActivity() instanceof OrderSummary) {
                                ((OrderSummary) getActivity()).takePicture(296);
                                mixpanel.track("Order Medicine Tap", props);
                            } else if (getActivity() instanceof LabsPrescription) {
                                ((LabsPrescription) getActivity()).takePicture(293);
                                mixpanel.track("Diagnostic Tap", props);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
        // Create the AlertDialog object and return it
        AlertDialog alert = builder.create();

        // Showing the dialog before returning creates its content views, so findViewById below
        // finds the message TextView instead of returning null.
        alert.show();
        alert.getWindow().getAttributes();

        TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
        // The message is restyled to 14 dip text and centred, with bottom padding of 20 against a
        // top padding of 10.
        msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        msgTxt.setGravity(Gravity.CENTER);
        msgTxt.setPadding(CommonFunction.dpToPixels(getActivity(), 15), CommonFunction.dpToPixels(getActivity(), 10), CommonFunction.dpToPixels(getActivity(), 15), CommonFunction.dpToPixels(getActivity(), 20));


        return alert;
    }


}
