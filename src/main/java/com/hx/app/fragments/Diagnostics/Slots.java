/*
 * Loads the available time slots for one date and shows each as a tappable card, keeping the
 * selected slot's hour and minute in public fields. The request sends date as a decimal string. On
 * a successful reply, one card is added to the slots layout per slot, with a 15dp spacer after
 * each. The first card starts selected, and tapping a card resets every card border before
 * darkening its own. A reply with no slots shows a message, sets the caller's button text to NEXT
 * and pops the back stack.
 */
package com.hx.app.fragments.Diagnostics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;

import java.util.HashMap;

public class Slots extends Fragment {
    /**
     * hour and minute hold the selected slot; they stay 0 until a reply with at least one slot
     * arrives.
     */
    public long date;
    public Button btn;
    public int hour,minute;

    public Slots() {
    }

    /**
     * btn belongs to the calling screen, and this fragment only changes its text, when no slot is
     * available.
     */
    public static Slots newInstance(long date,Button btn)
    {
        Slots fragment = new Slots();
        fragment.date=date;
        fragment.btn=btn;

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_slots, container, false);


        final Context context = getActivity();
        HashMap<String,String> params = new HashMap<>();
        params.put("date",""+date);

        NetworkUtils.get_available_slot(context,params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Available_Slots>() {
            @Override
            public void onSuccess(ResponseModel.Response_Available_Slots response) {
                // When status is false, or the page was left before the reply came (it has no
                // activity or fragment manager then), nothing is drawn and no message is shown.
                if(response.status && isAdded()) {
                    // Cards go into the view with id slots, which must be a LinearLayout.
                    final LinearLayout ll = (LinearLayout) view.findViewById(R.id.slots);
                    ll.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));

                    if (response.response.isEmpty())
                    {
                        Toast.makeText(getActivity(), "Sorry no slot available", Toast.LENGTH_LONG).show();
                        btn.setText("NEXT");
                        getFragmentManager().popBackStack();

                    }

                    // With an empty list this loop adds nothing.
                    for (int i = 0; i < response.response.size(); i++) {
                        final com.hx.app.models.Diagnostics.Slots s = response.response.get(i);
                        // Each card gets its own GradientDrawable so its border can change alone;
                        // the tap handler casts every LinearLayout child's background to
                        // GradientDrawable.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setStroke(CommonFunction.dpToPixels(context, 2), Color.parseColor("#FFEDEDED"));
                        gd.setColor(Color.WHITE);
                        gd.setCornerRadius(CommonFunction.dpToPixels(context, 5));
                        final LinearLayout textLayout = new LinearLayout(context);
                        textLayout.setOrientation(LinearLayout.VERTICAL);
                        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        textLayout.setPadding(0, CommonFunction.dpToPixels(context, 20), 0, CommonFunction.dpToPixels(context, 20));
                        textLayout.setBackground(gd);
                        textLayout.setGravity(Gravity.CENTER);
                        textLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hour=s.hour;
                                minute=s.minute;

                                // Reset every slot's border, then highlight the tapped one
                                for (int j = 0; j < ll.getChildCount(); j++) {
                                    // The type check skips the Space spacers placed between cards.
                                    if (ll.getChildAt(j) instanceof LinearLayout) {
                                        LinearLayout card = (LinearLayout) ll.getChildAt(j);
                                        GradientDrawable gdd = (GradientDrawable) card.getBackground();
                                        gdd.setStroke(CommonFunction.dpToPixels(context, 2), Color.parseColor("#FFEDEDED"));

                                    }
                                }
                                GradientDrawable gdd = (GradientDrawable) textLayout.getBackground();
                                gdd.setStroke(CommonFunction.dpToPixels(context, 2), Color.parseColor("#494046"));
                                textLayout.setBackground(gdd);
                            }
                        });
                        ll.addView(textLayout);
                        // Preselecting the first card means hour and minute are set even if the
                        // user taps nothing.
                        if (i == 0) {
                            GradientDrawable gdd = (GradientDrawable) textLayout.getBackground();
                            gdd.setStroke(CommonFunction.dpToPixels(context, 2), Color.parseColor("#494046"));
                            textLayout.setBackground(gdd);
                            hour=s.hour;
                            minute=s.minute;
                        }
                        CustomTextView express = new CustomTextView(context, s.text, 0, 13);
                        express.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        express.setGravity(Gravity.CENTER);
                        textLayout.addView(express);
                        Space space = new Space(context);
                        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 15)));
                        ll.addView(space);
                    }

                }

            }

            @Override
            public void onError() {
                // On a failed request no cards are drawn and hour and minute keep their old
                // values.
                Toast.makeText(context,"Some error occurred. Please try again later",Toast.LENGTH_LONG).show();

            }
        });


        return view;
    }
}
