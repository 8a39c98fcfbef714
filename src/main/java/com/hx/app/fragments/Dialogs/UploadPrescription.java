/*
 * Shows a two-button dialog where the user picks camera or album as the source of a prescription
 * image, then passes the choice to the host MainActivity. The fragment's "caller" argument selects
 * the labtest or order_medicine flow. Each flow and button pair shows the activity's progress bar
 * and passes its own request code to MainActivity.takePicture. onAttach must run before any button
 * is tapped, because both click handlers reach the host through the act field it sets, and each
 * tap records a Mixpanel event named for the flow.
 */
package com.hx.app.fragments.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hx.app.activity.MainActivity;
import com.hx.app.application.ApplicationController;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescription extends DialogFragment {
    /**
     * Host activity, set in onAttach; the click handlers reveal its pbar and call takePicture
     * through it.
     */
    MainActivity act;
    private int chooserType;
    private ImageChooserManager imageChooserManager;
    private String mediaPath;
    private String thumbPath;
    private String thumbPathSmall;
    private String finalPath;
    private ProgressBar pbar;
    private ImageView imageViewThumbnail;
    private ImageView imageViewThumbSmall;
    private TextView textViewFile;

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
                            // The fragment needs arguments holding a "caller" string. Any value
                            // other than "labtest" or "order_medicine" does nothing here, and the
                            // dialog still closes as an AlertDialog button normally does.
                            if (getArguments().getString("caller").equals("labtest")) {
                                // The bar is made visible before takePicture, so it is already
                                // showing when the picture flow starts; nothing in this class
                                // hides it again.
                                act.pbar.setVisibility(View.VISIBLE);
                                act.takePicture(298);
                                mixpanel.track("Diagnostic Tap", props);
                            } else if (getArguments().getString("caller").equals("order_medicine")) {
                                act.pbar.setVisibility(View.VISIBLE);
                                act.takePicture(297);
                                mixpanel.track("Order Medicine Tap", props);
                            }
                        } catch (JSONException e1) {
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

                            // Same dispatch as the camera button, but with the album request
                            // codes: 293 for labtest and 296 for order_medicine, against 298 and
                            // 297 for the camera.
                            if (getArguments().getString("caller").equals("labtest")) {
                                act.pbar.setVisibility(View.VISIBLE);
                                act.takePicture(293);
                                mixpanel.track("Diagnostic Tap", props);
                            } else if (getArguments().getString("caller").equals("order_medicine")) {
                                act.pbar.setVisibility(View.VISIBLE);
                                act.takePicture(296);
                                mixpanel.track("Order Medicine Tap", props);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
        // Create the AlertDialog object and return it
        AlertDialog alert = builder.create();

        // AlertDialog builds its content views only when shown, so the dialog is shown before
        // returning. Without this, findViewById for the message view below would return null.
        alert.show();
        alert.getWindow().getAttributes();

        TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
        // Restyles the platform view holding the setMessage text; the bottom padding of 20 is
        // twice the top padding of 10.
        msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        msgTxt.setGravity(Gravity.CENTER);
        msgTxt.setPadding(CommonFunction.dpToPixels(getActivity(), 15), CommonFunction.dpToPixels(getActivity(), 10), CommonFunction.dpToPixels(getActivity(), 15), CommonFunction.dpToPixels(getActivity(), 20));


        return alert;
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A host that is not a MainActivity fails here, and the cast's exception is replaced by
        // one carrying the host activity's description.
        try {
            act = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            // The activity is not a MainActivity, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }


}
