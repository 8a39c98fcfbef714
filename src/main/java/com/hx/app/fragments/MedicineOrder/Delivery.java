/*
 * Builds, in code, a delivery-speed step with a heading and two outlined cards, Express and Batch,
 * stacked in the add_delivery layout. Each card shows a fixed label plus a time text that is read
 * once from the ApplicationController when the view is created. Tapping a card reports the choice
 * to the hosting activity by calling deliverySelected with "Express" or "Batch". Only OrderSummary
 * and CheckoutPrescription hosts are handled, so under any other activity a tap does nothing.
 */
package com.hx.app.fragments.MedicineOrder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import com.hx.app.R;
import com.hx.app.activity.OrderMedicine.CheckoutPrescription;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;

public class Delivery extends Fragment {

    public Delivery() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery, container, false);
        final Context context = getActivity();

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.add_delivery);
        // Padding values are given in dp and converted to pixels for the current screen: 30dp on
        // the left and right, 10dp on the top and bottom.
        ll.setPadding(CommonFunction.dpToPixels(context,30), CommonFunction.dpToPixels(context,10), CommonFunction.dpToPixels(context,30), CommonFunction.dpToPixels(context,10));

        CustomTextView title=new CustomTextView(context,"Step 2/3: Choose Delivery Speed", Typeface.BOLD,14);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(lp);
        title.setGravity(Gravity.CENTER);
        // Bottom padding only, to separate the heading from the first card.
        title.setPadding(0,0,0,CommonFunction.dpToPixels(context,10));
        ll.addView(title);


        // This drawable gives the Express card its outline and rounded corners. The Batch card
        // gets its own drawable below rather than sharing this one.
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setStroke(CommonFunction.dpToPixels(context,2), Color.parseColor("#FE9D26"));
        gd1.setColor(Color.WHITE);
        gd1.setCornerRadius(CommonFunction.dpToPixels(context, 5));

        LinearLayout textLayout=new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayout.setLayoutParams(layoutParams);
        // The 20dp vertical padding sets each card's tap height. Horizontally, the card fills the
        // width of its parent.
        textLayout.setPadding(0,CommonFunction.dpToPixels(context,20),0,CommonFunction.dpToPixels(context,20));
        textLayout.setBackground(gd1);

        textLayout.setGravity(Gravity.CENTER);
        // The host type is checked when the card is tapped, not when the view is built. The string
        // passed is the key the activity receives for this option.
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof OrderSummary) {
                    ((OrderSummary) getActivity()).deliverySelected("Express");
                }
                else if(getActivity() instanceof CheckoutPrescription){
                    ((CheckoutPrescription) getActivity()).deliverySelected("Express");                }

            }
        });
        // Views are added to ll in the order they appear from top to bottom: heading, Express
        // card, spacer, Batch card.
        ll.addView(textLayout);

        // The label and the time text sit in the card's vertical layout, each one full width and
        // centered.
        CustomTextView delivery=new CustomTextView(context,Html.fromHtml("Express Delivery"), Typeface.NORMAL,13);
        LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        delivery.setLayoutParams(lp1);
        delivery.setGravity(Gravity.CENTER);
        textLayout.addView(delivery);

        // The time text is read once here, so a later change in the ApplicationController does not
        // update this view.
        CustomTextView delivery_ett=new CustomTextView(context, ApplicationController.getInstance().getExpress_time(), Typeface.NORMAL,13);
        LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        delivery_ett.setLayoutParams(lp2);
        delivery_ett.setGravity(Gravity.CENTER);
        textLayout.addView(delivery_ett);



        // This is a separate instance because a drawable set on two views would share its state
        // between them.
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setStroke(CommonFunction.dpToPixels(context,2), Color.parseColor("#FE9D26"));
        gd2.setColor(Color.WHITE);
        gd2.setCornerRadius(CommonFunction.dpToPixels(context, 5));

        Space space=new Space(context);
        // A fixed 20dp gap between the two cards.
        LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,CommonFunction.dpToPixels(context,20));
        space.setLayoutParams(lp5);
        ll.addView(space);

        LinearLayout textLayout2=new LinearLayout(context);
        textLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayout2.setLayoutParams(layoutParams2);
        textLayout2.setPadding(0,CommonFunction.dpToPixels(context,20),0,CommonFunction.dpToPixels(context,20));
        textLayout2.setBackground(gd2);
        textLayout2.setGravity(Gravity.CENTER);
        // The same dispatch as the Express card, but passing "Batch" instead.
        textLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof OrderSummary) {
                    ((OrderSummary) getActivity()).deliverySelected("Batch");
                }
                else if(getActivity() instanceof CheckoutPrescription){
                    ((CheckoutPrescription) getActivity()).deliverySelected("Batch");
                }

            }
        });
        ll.addView(textLayout2);

        CustomTextView batches_delivery=new CustomTextView(context, Html.fromHtml("Batch Delivery"), Typeface.NORMAL,13);
        LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        batches_delivery.setLayoutParams(lp3);
        batches_delivery.setGravity(Gravity.CENTER);
        textLayout2.addView(batches_delivery);

        // The Batch time text, read once like the Express one.
        CustomTextView batches_delivery_ett=new CustomTextView(context, ApplicationController.getInstance().getBatch_time(), Typeface.NORMAL,13);
        LinearLayout.LayoutParams lp4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        batches_delivery_ett.setLayoutParams(lp4);
        batches_delivery_ett.setGravity(Gravity.CENTER);
        textLayout2.addView(batches_delivery_ett);
        return view;
    }

}
