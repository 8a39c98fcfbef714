/*
 * Draws a right-aligned horizontal row of three dosage dots joined by two line images, using the
 * first three entries of timing to choose each dot's on or off drawable. Views are added left to
 * right in this order: dot, spacer with line, dot, spacer with line, dot, so timing index 0 is the
 * leftmost dot. The list must hold at least three entries, or a get call throws
 * IndexOutOfBoundsException. With ["1","0","1"] the dots show on, off, on.
 */
package com.hx.app.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hx.app.R;
import com.hx.app.utils.CommonFunction;

import java.util.ArrayList;

public class DosageDiagram extends RelativeLayout {
    public DosageDiagram(Context context, ArrayList<String> timing) {
        super(context);
        // Fills the parent's width so that the right-aligned row inside it sits at the parent's
        // right edge.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the row to the right edge, with a top margin of 15 passed through
        // CommonFunction.dpToPixels.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0,CommonFunction.dpToPixels(context,15),0,0);
        linearLayout.setLayoutParams(layoutParams);
        addView(linearLayout);

        ImageView dosage = new ImageView(context);

        // Each dot is square; 10 is passed through CommonFunction.dpToPixels for both width and
        // height.
        LinearLayout.LayoutParams ImageLayoutParam = new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context,10),CommonFunction.dpToPixels(context,10));
        dosage.setLayoutParams(ImageLayoutParam);
        // Only the exact string "0" shows the off drawable; "1", "0.5" or any other text shows the
        // on drawable.
        if (timing.get(0).equals("0")) {
            dosage.setImageResource(R.drawable.dosage_off);
        }
        else {
            dosage.setImageResource(R.drawable.dosage_on);
        }
        linearLayout.addView(dosage);

        RelativeLayout relativeLayout1 = new RelativeLayout(context);
        // The spacer is 20 wide and as tall as the row, so a line centered in it sits level with
        // the dots on either side.
        relativeLayout1.setLayoutParams(new LinearLayoutCompat.LayoutParams(CommonFunction.dpToPixels(context,20), ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(relativeLayout1);

        ImageView ImageLine1 = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The line spans the spacer's width and is centered vertically, linking the two
        // neighboring dots.
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageLine1.setLayoutParams(layoutParams1);
        ImageLine1.setImageResource(R.drawable.dosage_line);

        relativeLayout1.addView(ImageLine1);

        ImageView dosage1 = new ImageView(context);
        LinearLayout.LayoutParams ImageLayoutParam1 = new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context,10),CommonFunction.dpToPixels(context,10));
        dosage1.setLayoutParams(ImageLayoutParam1);
        // Second entry; throws IndexOutOfBoundsException if timing has fewer than two entries.
        if (timing.get(1).equals("0")) {
            dosage1.setImageResource(R.drawable.dosage_off);
        }
        else {
            dosage1.setImageResource(R.drawable.dosage_on);
        }
        linearLayout.addView(dosage1);

        RelativeLayout relativeLayout2 = new RelativeLayout(context);
        relativeLayout2.setLayoutParams(new LinearLayoutCompat.LayoutParams(CommonFunction.dpToPixels(context,20), ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(relativeLayout2);

        ImageView ImageLine2 = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageLine2.setLayoutParams(layoutParams2);
        ImageLine2.setImageResource(R.drawable.dosage_line);

        relativeLayout2.addView(ImageLine2);

        ImageView dosage2 = new ImageView(context);
        LinearLayout.LayoutParams ImageLayoutParam2 = new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context,10),CommonFunction.dpToPixels(context,10));
        dosage2.setLayoutParams(ImageLayoutParam2);
        // Third entry; a list shorter than three entries fails here, and entries past the third
        // are never shown.
        if (timing.get(2).equals("0")) {
            dosage2.setImageResource(R.drawable.dosage_off);
        }
        else {
            dosage2.setImageResource(R.drawable.dosage_on);
        }
        linearLayout.addView(dosage2);
    }

}
