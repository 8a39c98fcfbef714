package com.hx.app.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;

/**
 * Shown by SplashScreen and login_code when the firewall reply says update. It cannot be cancelled,
 * and UPDATE opens the app's store listing while the dialog stays up.
 */
public class HardUpdate extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A hard update: neither Back nor a touch outside closes the dialog.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CustomTextView title = new CustomTextView(getActivity(), "Update required", Typeface.BOLD, (float) 18.0);
        title.setPadding(0, CommonFunction.dpToPixels(getActivity(), 20), 0, CommonFunction.dpToPixels(getActivity(), 10));
        builder.setCustomTitle(title);
        builder.setMessage("This version of the app is no longer supported. Please update it to continue.")
                .setPositiveButton("UPDATE", null);
        final AlertDialog alert = builder.create();

        // The button's listener is set once shown, so a tap does not dismiss the dialog: returning
        // from the store without updating still finds it.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pkg = getActivity().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                        // Without a store app the listing opens in the browser.
                        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                        }
                        startActivity(intent);
                    }
                });
            }
        });

        return alert;
    }
}
