/*
 * Builds a condition-choice screen in code inside the activity_conditions container: a thin
 * progress strip, a heading and five choice buttons. Each choice is an inner ButtonLayout whose
 * click() marks it pink, shows its spinner, disables every view in its parent and posts its label
 * as "condition" through NetworkUtils.save_condition. A true status stores the condition flag in
 * PreferenceUtils and replaces this activity with MainActivity. A false status or a network error
 * calls retry(), which restores the saved background and enables the choices again. Each button's
 * clicked flag is the state that click() and retry() share.
 */
package com.hx.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.PreferenceUtils;

import java.util.HashMap;

public class Conditions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conditions);
		LinearLayout ll = (LinearLayout)findViewById(R.id.condition);
		
		
		// Full-width row, 10dp tall, that holds the two weighted segments added below.
		LinearLayout progressBar = new LinearLayout(this);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,CommonFunction.dpToPixels(this, 10)));
		ll.addView(progressBar);
		
		
		// Fills the remaining space and centres its children vertically; click() casts each
		// button's parent to LinearLayout, so the buttons must stay direct children of this
		// layout.
		LinearLayout mainContent = new LinearLayout(this);
		mainContent.setGravity(Gravity.CENTER);
		mainContent.setOrientation(LinearLayout.VERTICAL);
		mainContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		ll.addView(mainContent);
		
		LinearLayout progress = new LinearLayout(this);
	    // Zero width with weight 3 against the empty segment's weight 1 makes the pink part three
	    // quarters of the row, e.g. a 400px row gives 300px pink and 100px empty.
	    progress.setLayoutParams(new LayoutParams(0, CommonFunction.dpToPixels(this, 10),(float)3));
	    progress.setBackgroundColor(Color.parseColor("#ef65a1"));
	    progressBar.addView(progress);
		
		LinearLayout noprogress = new LinearLayout(this);
		noprogress.setLayoutParams(new LayoutParams(0, CommonFunction.dpToPixels(this, 10),(float)1));
	    progressBar.addView(noprogress);
	    
		CustomTextView heading = new CustomTextView(this,"WHAT IS YOUR PRIMARY CONDITION?",1,14);
		heading.setPadding(0, 0, 0, CommonFunction.dpToPixels(this, 40));
		heading.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		mainContent.addView(heading);
	    
		// Only a 1px grey stroke is set and no fill colour, so this draws a border; only the
		// diabetes button gets it, and the others start with no background.
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(1, Color.parseColor("#949390"));
		// Label, style 0, size 16 and a dark grey text colour are passed through to the inner
		// CustomTextView.
		final ButtonLayout diabetes = new ButtonLayout(this,"DIABETES",0,16,Color.parseColor("#353535"));
		diabetes.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		diabetes.setPadding(CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10));
	    diabetes.setBackground(gd);
	    // The anonymous listener can reach the button only because the variable is final; the real
	    // work is in click().
	    diabetes.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				diabetes.click();
			}
	    	
	    });
	    mainContent.addView(diabetes);
	    
	    final ButtonLayout asthma = new ButtonLayout(this,"ASTHMA",0,16,Color.parseColor("#353535"));
	    asthma.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	    asthma.setPadding(CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10));
	    asthma.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				asthma.click();
				// setEnabled on a LinearLayout does not pass down to its children; the children
				// themselves are disabled inside click().
				mainContent.setEnabled(false);
			}
	    	
	    });
	    mainContent.addView(asthma);
	    
	    final ButtonLayout hbp = new ButtonLayout(this,"HIGH BLOOD PRESSURE",0,16,Color.parseColor("#353535"));
	    hbp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	    hbp.setPadding(CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10));
	    hbp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hbp.click();
				mainContent.setEnabled(false);
			}
	    	
	    });
	    mainContent.addView(hbp);
	    
	    final ButtonLayout allergy = new ButtonLayout(this,"ALLERGY",0,16,Color.parseColor("#353535"));
	    allergy.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	    allergy.setPadding(CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10));
	    allergy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				allergy.click();
				mainContent.setEnabled(false);
			}
	    	
	    });
	    mainContent.addView(allergy);
	    
	    final ButtonLayout others = new ButtonLayout(this,"OTHERS",0,16,Color.parseColor("#353535"));
	    others.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	    others.setPadding(CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10), CommonFunction.dpToPixels(this, 30), CommonFunction.dpToPixels(this, 10));
	    others.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				others.click();
				mainContent.setEnabled(false);
			}
	    	
	    });
	    mainContent.addView(others);
	    
	}
	
	/**
	 * Returning true makes the inflated menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_conditions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed here and does nothing else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * A horizontal row with the label first and a 25dp indeterminate spinner after it; GONE keeps
	 * the spinner from taking space until click() shows it.
	 */
	class ButtonLayout extends LinearLayout{
		CustomTextView textbox;
		public ProgressBar pb;
		/**
		 * Boxed, but set to false here, so the unboxing in click() never meets null.
		 */
		private Boolean clicked=false;
		
		public ButtonLayout(Context context,String text,int style,float size,int color) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			
			textbox=new CustomTextView(context,text,style,size,color);
			textbox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			// The 10dp right padding keeps the label apart from the spinner once it appears.
			textbox.setPadding(0, 0, CommonFunction.dpToPixels(context, 10),0);
			addView(textbox);
			
			pb=new ProgressBar(context);
			pb.setIndeterminate(true);
			pb.setLayoutParams(new LayoutParams(CommonFunction.dpToPixels(context, 25),CommonFunction.dpToPixels(context, 25)));
			pb.setVisibility(View.GONE);
			addView(pb);
		}
		// Marks this choice, disables all sibling views and sends the chosen condition to the server.
		public void click(){
			// clicked is reset only when the save fails, so each button sends one request at a time.
			if(!clicked){
				// Kept before setBackgroundColor replaces it, so retry() can put back the grey
				// border or no background at all.
				final Drawable background = getBackground();
				pb.setVisibility(View.VISIBLE);
		    	setBackgroundColor(Color.parseColor("#ef65a1"));
		    	clicked=true;
		    	// The cast holds only while the button sits in a LinearLayout; here that is
		    	// mainContent.
		    	LinearLayout main=(LinearLayout)getParent();
		    	// Every sibling is disabled before the request, including the heading and this
		    	// button, to block a second choice while waiting. A failed save enables them again.
		    	for(int i=0;i<main.getChildCount();i++){
		    		View v=main.getChildAt(i);
		    		v.setEnabled(false);
			    }
		    	HashMap<String, String> params = new HashMap<String,String>();
				// The visible label is the value sent, e.g. "HIGH BLOOD PRESSURE" for that button.
				params.put("condition", textbox.getText().toString());
				NetworkUtils.save_condition(Conditions.this, params, new NetworkUtils.NetworkCallback<ResponseModel.Response_Save_Condition>() {
					@Override
					public void onSuccess(ResponseModel.Response_Save_Condition response) {
						// The flag is stored before MainActivity starts, and finish() removes this
						// screen so Back does not return to the choices.
						if(response.status){
							PreferenceUtils.setCondition(Conditions.this, true);
							Intent i = new Intent(Conditions.this,MainActivity.class);
							Conditions.this.startActivity(i);
							Conditions.this.finish();
						}else{
							// A failed status shows the server message and lets the user choose again.
							Toast.makeText(Conditions.this, response.msg, Toast.LENGTH_LONG).show();
							retry(background);
						}
					}

					@Override
					public void onError() {
						// Network failure takes the same recovery path as a false status.
						Toast.makeText(Conditions.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
						retry(background);
					}
				});
			}
		}

		// Undoes click() after a failed save: the choices are enabled and unmarked again.
		private void retry(Drawable background){
			pb.setVisibility(View.GONE);
			setBackground(background);
			clicked=false;
			// Every child of the parent is enabled again, the heading included, since click()
			// disabled all of them.
			LinearLayout main=(LinearLayout)getParent();
			for(int i=0;i<main.getChildCount();i++){
				main.getChildAt(i).setEnabled(true);
			}
		}
		
	}
}
