/*
 * Asks for the name of one variable to track and returns it to the target fragment. The content is
 * built entirely in code: a text field, a separator line, a spacer and an Add button stacked in a
 * vertical layout. That layout is set as the view of a plain AlertDialog. Pressing Add sends the
 * field text under "name" with result code 1 and closes the dialog.
 */
package com.hx.app.fragments.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;

import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;

public class NewChart extends DialogFragment
{
    Context context;

    public static NewChart newInstance()
    {
        NewChart fragment = new NewChart();

        return fragment;
    }

    /**
     * Left empty without calling super, so nothing about this dialog is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Stored for the view constructors and dp conversions below; it is valid only while the
        // fragment is attached.
        context = getActivity();

        LinearLayout mainContent = new LinearLayout(context);
        mainContent.setBackgroundColor(Color.WHITE);
        mainContent.setGravity(Gravity.CENTER);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setPadding(0,CommonFunction.dpToPixels(context, 15),0,CommonFunction.dpToPixels(context, 15));

        // TYPE_TEXT_FLAG_CAP_WORDS asks the keyboard to capitalise each word.
        final EditText data = new EditText(context);
        data.setHint("Enter variable to track? ex: Weight");
        data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 35)));
        data.setTextColor(Color.BLACK);
        data.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        data.setGravity(Gravity.CENTER);
        data.setTypeface(CustomTextView.getFont(context, 4));
        // The underline is removed here, and the line drawn next serves as the field's separator
        // instead.
        data.setBackground(null);
        data.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mainContent.addView(data);

        mainContent.addView(CommonFunction.drawLine(context, Color.parseColor("#D65B4A")));

        Space sp = new Space(context);
        sp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 10)));
        mainContent.addView(sp);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#D65B4A")); // Changes this drawable to use a single color instead of a gradient
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 3));
        gd.setStroke(CommonFunction.dpToPixels(context, 1), Color.parseColor("#CDDADF"));

        Button btn = new Button(context);
        btn.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 100), CommonFunction.dpToPixels(context, 40)));
        btn.setText("Add");
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btn.setTypeface(null,Typeface.BOLD);
        btn.setBackgroundColor(Color.parseColor("#61C790"));
        // This drawable replaces the color set just above, so the button shows #D65B4A with
        // rounded corners and a light border.
        btn.setBackground(gd);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is passed as typed; an empty field arrives as an empty string.
                intent.putExtra("name", data.getText().toString());

                // Requires the caller to have set a target fragment before showing the dialog.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
                dismiss();
            }
        });
        mainContent.addView(btn);

        builder.setView(mainContent);

        Dialog d = builder.create();

        // Opens the keyboard with the dialog so the user can type at once.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return d;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
}
