/*
 * Fragment that waits 700 ms after building its view, then fetches the user's prescriptions and
 * builds the rest of the screen in code inside the medicine_info container. When the response
 * holds prescriptions, it shows a HeaderListView driven by the inner ListCustomAdapter, with an
 * upload bar pinned to the bottom. When the list is empty, it shows an illustration, two
 * instruction steps and an upload button instead. Each upload tap logs an analytics event and
 * opens the UploadPrescription dialog. The activity field comes from onAttach and is read in the
 * network callback, and onActivityResult forwards the captured image URI to OrderSummary.
 */
package com.hx.app.fragments.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.activity.OrderMedicine.Checkout;
import com.hx.app.activity.OrderMedicine.Dosage;
import com.hx.app.activity.OrderMedicine.OrderSummary;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.UploadPrescription;
import com.hx.app.models.OrderMedicine.Medicine;
import com.hx.app.models.OrderMedicine.Prescription;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.ui.DosageDiagram;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;
import com.hx.app.utils.ViewIdGenerator;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the warning for the deprecated Resources.getDrawable(int) call used on the upload bar
 * background.
 */
@SuppressWarnings("deprecation")
public class OrderMedicine extends Fragment {

	/**
	 * Set in onCreateView from getActivity() and shared by the network callbacks and the adapter,
	 * which build every view with it.
	 */
	Context context;
	/**
	 * Assigned only in onAttach, and only when the attached context is an Activity; the success
	 * callback reads it to get the display size.
	 */
	Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view built later is added under R.id.medicine_info inside this inflated layout,
		// not to the root.
		final View view = inflater.inflate(R.layout.fragment_order_medicine, container, false);

		context = getActivity();
		
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.medicine_info);
		
		// The Handler is created on the thread running onCreateView, which is the main thread, so
		// the posted runnable and the views it builds run there too.
		final Handler handler = new Handler();
		// The request starts 700 ms after the view is created, and the screen stays empty until
		// the response arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The map is empty, so this side adds no request parameters.
				HashMap<String, String> params = new HashMap<>();
				NetworkUtils.get_prescription(context, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Prescription>() {

					@Override
					public void onSuccess(com.hx.app.models.ResponseModel.Response_Prescription response) {
						// If status is false, nothing is added and no message is shown; only
						// onError shows a toast.
						if (response.status) {
							// A non-empty list builds the list screen; an empty list falls through
							// to the instructions screen in the else branch.
							if (response.response.size() != 0) {
								
								// A RelativeLayout is used so the upload bar can be aligned to the
								// bottom over the same area as the list.
								RelativeLayout mainContent = new RelativeLayout(context);
								mainContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								mainContent.setPadding (
										CommonFunction.dpToPixels(context, 0), 
										CommonFunction.dpToPixels(context, 0), 
										CommonFunction.dpToPixels(context, 0), 
										CommonFunction.dpToPixels(context, 0)
									);
								ll.addView(mainContent);
								
								// This depends on onAttach having stored an Activity before the
								// response arrives.
								Display display = activity.getWindowManager().getDefaultDisplay();
								Point size = new Point();
								
								display.getSize(size);
								int width = size.x;
								int height = size.y;
								
								HeaderListView lv = new HeaderListView(context);
								final ListCustomAdapter lca = new ListCustomAdapter(response.response);
								lv.setAdapter(lca);
								// The list height is the screen height minus 125 dp. For example,
								// on a 1920 px tall display where dpToPixels(context, 125) gives
								// 375 px, the list is 1545 px tall.
								lv.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height - CommonFunction.dpToPixels(context,125)));
								// Removing the divider and its height leaves the spacing between
								// rows to each row's own padding.
								lv.getListView().setDivider(null);
								lv.getListView().setDividerHeight(0);
								// With pinning off, the "Order Medicines" header scrolls away with
								// the rows instead of sticking to the top.
								lv.pinnHeader(false);
								lv.getListView().setVerticalScrollBarEnabled(false);
								lv.setPadding(CommonFunction.dpToPixels(context, 16), 0, CommonFunction.dpToPixels(context, 16), 0);
								mainContent.addView(lv);
								
								//Upload a new prescription
								LinearLayout scanLayout = new LinearLayout(context);
								// The bar is 45 dp tall and aligned to the bottom of mainContent.
								RelativeLayout.LayoutParams rlpp = 
										new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 45));
								rlpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								rlpp.setMargins(0, 0, 0, CommonFunction.dpToPixels(context,0));
								scanLayout.setLayoutParams(rlpp);
								scanLayout.setBackgroundColor(Color.WHITE);
								scanLayout.setGravity(Gravity.CENTER);
								scanLayout.setOrientation(LinearLayout.HORIZONTAL);
								// This color is overwritten on the next lines whenever the
								// fragment is added, so it only shows if the fragment has already
								// been detached.
								scanLayout.setBackgroundColor(Color.parseColor("#FE9D26"));
								// The callback arrives asynchronously, and Fragment.getResources()
								// throws IllegalStateException when the fragment is not attached,
								// so the drawable is only applied while isAdded() is true.
								if(OrderMedicine.this.isAdded() ) {
									scanLayout.setBackground(getResources().getDrawable(R.drawable.button_drawable));
								}
								
								scanLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// If building the JSON fails, the error is only printed
										// and the dialog still opens.
										try {
											// track Uploadprescription event
											MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
											
											JSONObject props = new JSONObject();
											props.put("button", "upload prescription");
											// The stored mobile number is sent with each tap event
											// so events can be grouped by user.
											props.put("mobile", PreferenceUtils.getMobile(context));
											mixpanel.track("Order Medicine Tap", props);
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										Bundle bundle = new Bundle();
										// The "caller" argument tells UploadPrescription which
										// screen opened it.
										bundle.putString("caller", "order_medicine");
										
										UploadPrescription up = new UploadPrescription();
										up.setArguments(bundle);
										// The dialog is shown through this fragment's
										// FragmentManager under the tag "prescription".
										up.show(getFragmentManager(), "prescription");
									}
								});
								mainContent.addView(scanLayout);
								
								// The camera glyph in R.string.fa_camera only renders as an icon
								// when this asset font is applied to the TextView.
								Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/fontawesome-webfont.ttf");
								TextView cameraIcon = new TextView(context);
								cameraIcon.setTypeface(font, Typeface.NORMAL);
								cameraIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
								cameraIcon.setPadding (
										CommonFunction.dpToPixels(context, 15), 
										CommonFunction.dpToPixels(context, 0), 
										CommonFunction.dpToPixels(context, 15), 
										0
									);
								cameraIcon.setText(context.getString(R.string.fa_camera));
								
								cameraIcon.setTextColor(Color.WHITE);
								scanLayout.addView(cameraIcon);

								// This inner layout holds only the label; its 10 dp top padding
								// lowers the text to line up with the icon inside the 45 dp bar.
								LinearLayout scanButton = new LinearLayout(context);
								scanButton.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
								scanButton.setOrientation(LinearLayout.HORIZONTAL);
								scanButton.setPadding (
										0, 
										CommonFunction.dpToPixels(context, 10), 
										0, 
										0
									);
								scanLayout.addView(scanButton);
								
								CustomTextView btnText = new CustomTextView(context, "Upload a new prescription", Typeface.BOLD, 14, Color.parseColor("#FFFFFF"));
								btnText.setPadding (
										CommonFunction.dpToPixels(context, 5), 
										CommonFunction.dpToPixels(context, 2), 
										0, 
										0
									);
								scanButton.addView(btnText);
								
							} else {
								// Empty-list branch: the views are added straight to ll in this
								// order: illustration, title, step 1 row, step 2 row, upload
								// button.
								ImageView iv = new ImageView(context);
								iv.setImageResource(R.drawable.medicine_scan_icon);
								iv.setScaleType(ScaleType.FIT_XY);
								iv.setAdjustViewBounds(true);
								iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								iv.setPadding(
										CommonFunction.dpToPixels(context, 60), 
										CommonFunction.dpToPixels(context, 60), 
										CommonFunction.dpToPixels(context, 60), 
										CommonFunction.dpToPixels(context, 20)
									);
								ll.addView(iv);

								//**************************** Main Texts ***************************************************//
								CustomTextView text1 = new CustomTextView(context, "Upload Your Prescription", Typeface.BOLD, 24, Color.WHITE, Gravity.CENTER);
								text1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
								text1.setPadding (
										CommonFunction.dpToPixels(context, 15), 
										CommonFunction.dpToPixels(context, 20), 
										CommonFunction.dpToPixels(context, 15), 
										CommonFunction.dpToPixels(context, 10)
									);
								ll.addView(text1);
								
								LinearLayout textLayout1 = new LinearLayout(context);
								textLayout1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
								// The step 1 row is left-aligned, while the step 2 row below is
								// centered.
								textLayout1.setGravity(Gravity.LEFT);
								textLayout1.setPadding (
										CommonFunction.dpToPixels(context, 15), 
										0, 
										CommonFunction.dpToPixels(context, 15), 
										0
									);
								textLayout1.setOrientation(LinearLayout.HORIZONTAL);
								ll.addView(textLayout1);
								
								CustomTextView step1 = new CustomTextView(context, "Step 1: ", Typeface.NORMAL, 15, Color.WHITE, Gravity.LEFT);
								step1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								step1.setLineSpacing(CommonFunction.dpToPixels(context, 4), 1); 
								// Steps and their texts are drawn at 60% opacity so they read as
								// secondary to the bold title.
								step1.setAlpha(0.6f);
								textLayout1.addView(step1);
								
								CustomTextView step1text = new CustomTextView(context, "Upload a photo of your prescription", Typeface.NORMAL, 15, Color.WHITE, Gravity.LEFT);
								step1text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								step1text.setLineSpacing(CommonFunction.dpToPixels(context, 4), 1);
								step1text.setAlpha(0.6f);
								textLayout1.addView(step1text);
								
								LinearLayout textLayout2 = new LinearLayout(context);
								textLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
								textLayout2.setGravity(Gravity.CENTER);
								textLayout2.setPadding (
										CommonFunction.dpToPixels(context, 15), 
										CommonFunction.dpToPixels(context, 10), 
										CommonFunction.dpToPixels(context, 15), 
										0
									);
								textLayout2.setOrientation(LinearLayout.HORIZONTAL);
								ll.addView(textLayout2);
								
								CustomTextView step2 = new CustomTextView(context, "Step 2: ", Typeface.NORMAL, 15, Color.WHITE, Gravity.LEFT);
								step2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
								step2.setLineSpacing(CommonFunction.dpToPixels(context, 4), 1);
								step2.setAlpha(0.6f);
								textLayout2.addView(step2);
								
								CustomTextView step2text = new CustomTextView(context, "Our pharmacist will call you to confirm medicines and their quantities", Typeface.NORMAL, 15, Color.WHITE, Gravity.LEFT);
								step2text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								step2text.setLineSpacing(CommonFunction.dpToPixels(context, 4), 1);
								step2text.setAlpha(0.6f);
								textLayout2.addView(step2text);

								//**************************** Scan button **************************************************//

								LinearLayout buttonLayout = new LinearLayout(context);
								buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								buttonLayout.setPadding (
										CommonFunction.dpToPixels(context, 20), 
										0, 
										CommonFunction.dpToPixels(context, 20), 
										0
									);
								buttonLayout.setGravity(Gravity.CENTER);
								ll.addView(buttonLayout);
								
								LinearLayout scanButton = new LinearLayout(context);
								// The button fills the row width at the same 45 dp height as the
								// bar in the list screen.
								scanButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context,45)));
								scanButton.setBackgroundColor(Color.parseColor("#FE9D26"));
								scanButton.setOrientation(LinearLayout.HORIZONTAL);
								scanButton.setGravity(Gravity.CENTER);
								// Same tracking and dialog launch as the bottom bar in the list
								// screen, with identical event properties.
								scanButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											// track Uploadprescription event
											MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
											
											JSONObject props = new JSONObject();
											props.put("button", "upload prescription");
											props.put("mobile", PreferenceUtils.getMobile(context));
											mixpanel.track("Order Medicine Tap", props);
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										Bundle bundle = new Bundle();
										bundle.putString("caller", "order_medicine");
										
										UploadPrescription up = new UploadPrescription();
										up.setArguments(bundle);
										up.show(getFragmentManager(), "prescription");
									}
								});
								buttonLayout.addView(scanButton);
								
								Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/fontawesome-webfont.ttf");
								TextView cameraIcon = new TextView(context);
								cameraIcon.setTypeface(font, Typeface.NORMAL);
								// The icon is 25 sp here, larger than the 20 sp icon in the
								// list-screen bar, and it fills the button so gravity can center
								// it.
								cameraIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
								cameraIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								cameraIcon.setPadding (
										CommonFunction.dpToPixels(context, 15), 
										CommonFunction.dpToPixels(context, 0), 
										CommonFunction.dpToPixels(context, 15), 
										0
									);
								cameraIcon.setGravity(Gravity.CENTER);
								cameraIcon.setText(context.getString(R.string.fa_camera));
								
								cameraIcon.setTextColor(Color.WHITE);
								scanButton.addView(cameraIcon);
							}
						}
					}

					@Override
					public void onError() {
						// Any network failure only shows this toast; no retry is scheduled and
						// nothing else is added to the screen.
						Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
					}
				});
				
			}
		},700);

		// The view is returned at once, before the delayed request has added any content.
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Only TAKE_PICTURE is handled, and only with RESULT_OK; other request codes and cancelled
	    // results do nothing.
	    switch(requestCode) { 
	    case TAKE_PICTURE:
	        if (resultCode == Activity.RESULT_OK){  
	            Intent i = new Intent(getActivity(), OrderSummary.class);
	            // Reads the public imageUri field, which has to be set before the camera is
	            // launched, and passes it to OrderSummary as a string extra.
	            i.putExtra("imageUri", imageUri.toString());
	            startActivity(i);
	        }
	    }
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The Activity reference is kept only when the attached context really is an Activity;
		// otherwise activity keeps its previous value.
		if (context instanceof Activity){
			activity = (Activity) context;
		}
	}
	
	/**
	 * Request code that onActivityResult matches to recognise a camera capture result.
	 */
	public static final int TAKE_PICTURE = 2;
	public Uri imageUri;

	/**
	 * Adapter with a single section holding one row per prescription, under a header titled "Order
	 * Medicines".
	 */
	class ListCustomAdapter extends SectionAdapter {

		/**
		 * Holds the response's list by reference; rows are read from it each time a view is built.
		 */
		ArrayList<Prescription> _data;

		public ListCustomAdapter(ArrayList<Prescription> data) {
			_data = data;
		}

		@Override
		public int numberOfSections() {
			return 1;
		}

		@Override
		public int numberOfRows(int section) {
			// The section argument is ignored because there is only one section.
			return _data.size();
		}

		@Override
		public Prescription getRowItem(int section, int row) {
			return _data.get(row);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the stable id.
			return position;
		}

		@Override
		public boolean hasSectionHeaderView(int section) {
			return true;
		}

		/**
		 * convertView is never reused: each call builds a new row tree from the prescription at
		 * this row index.
		 */
		@Override
		public View getRowView(int section, int row, View convertView, ViewGroup parent) {

			final LinearLayout mainlistLayout = new LinearLayout(context);
			mainlistLayout.setOrientation(LinearLayout.VERTICAL);
			mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mainlistLayout.setPadding (
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 10), 
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 5)
				);
			// Each row container gets a freshly generated view id.
			mainlistLayout.setId(ViewIdGenerator.generateViewId());

			final Prescription item = getRowItem(section, row);
			LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setBackgroundColor(Color.WHITE);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mainLayout.setPadding (
					CommonFunction.dpToPixels(context, 15), 
					0,
					CommonFunction.dpToPixels(context, 15), 
					CommonFunction.dpToPixels(context, 0)
				);
			mainlistLayout.addView(mainLayout);

			// White background with 7 dp rounded corners for the prescription card.
			final GradientDrawable gdd = new GradientDrawable();
			gdd.setColor(Color.WHITE);
			gdd.setCornerRadius(CommonFunction.dpToPixels(context, 7));
			mainLayout.setBackground(gdd);
			
			final RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mainLayout.addView(rl);
			
			// Dosage and Re-order actions appear only on prescriptions that have not expired;
			// expired cards show just the name, date and medicines.
			if( !item.prescription_expired ) {
				LinearLayout imageLayout = new LinearLayout(context);
				imageLayout.setPadding (
						CommonFunction.dpToPixels(context, 10), 
						0, 
						CommonFunction.dpToPixels(context, 10), 
						0
					);
				imageLayout.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams rlp = 
						new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context,50));
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Both action blocks align to the right edge of rl; the 40 dp right margin puts
				// Dosage to the left of Re-order, which sits at the edge.
				rlp.setMargins(0, CommonFunction.dpToPixels(context,15), CommonFunction.dpToPixels(context,40), 0);
				imageLayout.setLayoutParams(rlp);
				imageLayout.setOrientation(LinearLayout.VERTICAL);
				rl.addView(imageLayout);
				
				ImageView iv1 = new ImageView(context);
				iv1.setImageResource(R.drawable.dosage);
				iv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context,30)));
				iv1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							// track dosage tap event
							MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
							
							JSONObject props = new JSONObject();
							props.put("button", "dosage");
							props.put("mobile", PreferenceUtils.getMobile(context));
							mixpanel.track("Order Medicine Tap", props);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Intent i = new Intent(context, Dosage.class);
						// Dosage receives only the prescription id under "pid" and opens with the
						// top_in/top_out animation.
						i.putExtra("pid", item.id);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.top_in, R.anim.top_out);
					}
				});
				imageLayout.addView(iv1);
				
				CustomTextView dosage = new CustomTextView(context, "Dosage", Typeface.NORMAL, 10, Color.parseColor("#FD6C3B"));
				imageLayout.addView(dosage);
				
				LinearLayout imageLayout1 = new LinearLayout(context);
				imageLayout1.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams rlp1 = 
						new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context,50));
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp1.setMargins(0, CommonFunction.dpToPixels(context,15), CommonFunction.dpToPixels(context,0), 0);
				imageLayout1.setLayoutParams(rlp1);
				imageLayout1.setOrientation(LinearLayout.VERTICAL);
				rl.addView(imageLayout1);
			
				ImageView iv2 = new ImageView(context);
				iv2.setImageResource(R.drawable.reorder);
				iv2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonFunction.dpToPixels(context,30)));
				iv2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							// track reorder tap event
							MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
							
							JSONObject props = new JSONObject();
							props.put("button", "reorder");
							props.put("mobile", PreferenceUtils.getMobile(context));
							mixpanel.track("Order Medicine Tap", props);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Intent i = new Intent(context, Checkout.class);
						// The whole Prescription object goes to Checkout as an extra, which
						// compiles only because Prescription is Serializable or Parcelable.
						i.putExtra("prescription", item);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.top_in, R.anim.top_out);
					}
				});
				imageLayout1.addView(iv2);
				CustomTextView reorder = new CustomTextView(context, "Re-order", Typeface.NORMAL, 10, Color.parseColor("#FD6C3B"));
				imageLayout1.addView(reorder);
			}
			
			// Vertical header holding the prescription name and, beneath it, a horizontal row of
			// details.
			LinearLayout header = new LinearLayout(context);
			header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			header.setOrientation(LinearLayout.VERTICAL);
			rl.addView(header);
			
			CustomTextView text1 = new CustomTextView(context, item.name, Typeface.BOLD, 16, Color.BLACK, Gravity.START);
			text1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text1.setPadding (
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 20), 
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 10)
				);
			header.addView(text1);
			
			LinearLayout header_desc = new LinearLayout(context);
			header_desc.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			header_desc.setOrientation(LinearLayout.HORIZONTAL);
			header.addView(header_desc);

			// Despite the variable name, this view shows item.date in dark gray.
			CustomTextView name = new CustomTextView(context, item.date, Typeface.NORMAL, 14, Color.parseColor("#424242"), Gravity.START);
			name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			name.setPadding(
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 0),
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 10)
				);
			header_desc.addView(name);
			
			CustomTextView date = new CustomTextView(context, " | " + item.date, Typeface.NORMAL, 14, Color.parseColor("#BBBBBB"), Gravity.CENTER);
			date.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			date.setPadding(
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 0),
					CommonFunction.dpToPixels(context, 10), 
					CommonFunction.dpToPixels(context, 10)
				);
			
			// For each medicine, a row is added, followed by a 1 dp orange line except after the
			// last one. With three medicines, mainLayout gets row, line, row, line, row.
			for( int i = 0; i < item.medicines.size(); i++) {
				LinearLayout med_info = new LinearLayout(context);
				med_info.setOrientation(LinearLayout.HORIZONTAL);
				// Tapping any medicine row opens Dosage for the whole prescription (item.id), not
				// for that single medicine.
				med_info.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						  try {
							// track medicine tap event
							MixpanelAPI mixpanel =  ApplicationController.getInstance().getMixpanelInstance();
							
							JSONObject props = new JSONObject();
							props.put("button", "medicine");
							props.put("mobile", PreferenceUtils.getMobile(context));
							mixpanel.track("Order Medicine Tap", props);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					  
						Intent i = new Intent(context,Dosage.class);
						i.putExtra("pid",item.id);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.top_in, R.anim.top_out);
					}
				});
				mainLayout.addView(med_info);
				
				// The medicine is read after its row has been added; the row's children are filled
				// in below.
				Medicine m = item.medicines.get(i); 
				
				if( i != item.medicines.size() - 1 ) {
					LinearLayout line = new LinearLayout(context);
					line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context,1)));
					line.setBackgroundColor(Color.parseColor("#FE9D26"));
					mainLayout.addView(line);
				}

				CustomTextView med_name = new CustomTextView(context, m.name, Typeface.BOLD, 11, Color.parseColor("#424242"), Gravity.START);
				med_name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				med_name.setPadding (
						CommonFunction.dpToPixels(context, 0), 
						CommonFunction.dpToPixels(context, 10),
						CommonFunction.dpToPixels(context, 0), 
						CommonFunction.dpToPixels(context, 10)
					);
				med_info.addView(med_name);
				
				boolean dosage_status = false; // stays false when every timing is "0"
				// Any entry that is not "0" turns dosage_status on. For example, ["0","1","0"]
				// draws a DosageDiagram, while ["0","0","0"] or an empty list shows "As advised by
				// doctor".
				for( int j = 0 ; j < m.timing.size() ; j++) {
					if(!m.timing.get(j).equals("0")){
						dosage_status = true;
					}
				}
				
				if( dosage_status ) {
					// The full timing list is passed to DosageDiagram, which draws it beside the
					// medicine name.
					final DosageDiagram dg = new DosageDiagram(context, m.timing);
					med_info.addView(dg);
				} else {
					// Right-aligned at match-parent width, so the text sits at the far edge of the
					// row opposite the name.
					CustomTextView med_timing = new CustomTextView(context, "As advised by doctor", Typeface.NORMAL, 11, Color.parseColor("#424242"), Gravity.RIGHT);
					med_timing.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					med_timing.setPadding (
							CommonFunction.dpToPixels(context, 10), 
							CommonFunction.dpToPixels(context, 10),
							CommonFunction.dpToPixels(context, 5), 
							CommonFunction.dpToPixels(context, 10)
						);
					med_info.addView(med_timing);
				}
			}

			return mainlistLayout;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			// A new header view is built on every call; convertView is ignored here too.
			final LinearLayout listLayout = new LinearLayout(context);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			listLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			listLayout.setId(ViewIdGenerator.generateViewId());

			CustomTextView title = new CustomTextView(context, "Order Medicines", 4, 20, Color.parseColor("#ffffff"));
			title.setPadding (
					CommonFunction.dpToPixels(context, 0), 
					CommonFunction.dpToPixels(context, 20), 
					0, 
					CommonFunction.dpToPixels(context, 10)
				);
			title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			listLayout.addView(title);
			
	        return listLayout;
		}
		
		@Override
	    public int getSectionHeaderViewTypeCount() {
	        // Two header view types are declared, but with one section
	        // getSectionHeaderItemViewType only ever returns 0.
	        return 2;
	    }
	    
	    @Override
	    public int getSectionHeaderItemViewType(int section) {
	        // Alternates types by section parity: section 0 gives 0 and section 1 would give 1.
	        return section % 2;
	    }
	}
}
