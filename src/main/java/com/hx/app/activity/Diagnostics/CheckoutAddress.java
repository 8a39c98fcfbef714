/*
 * Lists the lab tests passed in by the launching intent above a fixed bottom panel that holds an
 * address fragment, and opens Labs once an address is picked. onCreate reads the "selectedTests"
 * list into a one-section HeaderListView, then adds a 230dp panel pinned to the bottom of the root
 * layout and places an AddAddress fragment in it. addressSelected stores the chosen address and
 * starts Labs with that address and the "selectedTestIDS" string list from the same launching
 * intent. So the launcher must supply both extras: the Tests objects for display and their ids for
 * forwarding.
 */
package com.hx.app.activity.Diagnostics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.hx.app.R;
import com.hx.app.fragments.MedicineOrder.AddAddress;
import com.hx.app.models.Diagnostics.Tests;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.TypefaceSpan;
import com.hx.app.utils.ViewIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutAddress extends ActionBarActivity {
	/**
	 * Set in onCreate; the adapter and addressSelected both use it, so neither may run before
	 * onCreate.
	 */
	Context context;
	LinearLayout bottomContent;
	/**
	 * Last address index passed to addressSelected; it is forwarded to Labs as the "address"
	 * extra.
	 */
	int address_selected;
	public ArrayList<String> labtests;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String title = "Choose Pickup Address";
		SpannableString s = new SpannableString(title);
		// The true flag reads 16 as density-independent pixels, so the title keeps the same visual
		// size on every screen density.
		s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(s);
		setContentView(R.layout.activity_checkout_address);

		// Must come after setContentView, otherwise the root layout does not exist yet and the
		// lookup returns null.
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.address_checkout);

		context = CheckoutAddress.this;

		// Screen size in pixels; only the height is used, to size the list.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int height = size.y;
		
		// Precondition: the intent carries a serializable ArrayList of Tests under
		// "selectedTests", because the adapter reads its size directly.
		ArrayList<Tests> testsname = (ArrayList<Tests>) getIntent().getSerializableExtra("selectedTests");
		HashMap<Integer, ArrayList<Tests>> TestMap = new HashMap<Integer, ArrayList<Tests>>();

		HeaderListView lv = new HeaderListView(context);
		ListCustomAdapter lca = new ListCustomAdapter(testsname);
		lv.setAdapter(lca);
		lv.getListView().setDivider(null);
		lv.getListView().setDividerHeight(0);

		// The list reserves 310dp below it, 80dp more than the 230dp bottom panel. The panel is
		// aligned to the bottom of the same RelativeLayout, so the two only stay apart while that
		// 80dp covers whatever else takes up the display height.
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - CommonFunction.dpToPixels(context, 310)));
		// No section headers are drawn (see hasSectionHeaderView), so nothing needs pinning.
		lv.pinnHeader(false);

		ll.addView(lv);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.WHITE);
		// 1-pixel grey border around the bottom panel.
		gd.setStroke(1, Color.parseColor("#CDDADF"));

		bottomContent = new LinearLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 230));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomContent.setLayoutParams(rlp);
		bottomContent.setBackgroundColor(Color.WHITE);
		// The panel needs an id before the fragment transaction below, which uses that id as the
		// container for the address fragment. The id is fixed, so an address fragment restored
		// with the recreated screen finds its container again.
		bottomContent.setId(R.id.bottom_content);
		// Replaces the plain white background set above with the bordered drawable.
		bottomContent.setBackground(gd);
		ll.addView(bottomContent);

		// A recreated screen gets its address fragment back from the saved state.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			AddAddress fragment = new AddAddress();
			// The fragment goes into the bottom panel by that panel's id and can later be found by
			// the tag "HELLO".
			fragmentTransaction.add(bottomContent.getId(), fragment,"HELLO");
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_checkout_address, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Closes this screen and returns to whichever activity started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does not finish this activity, so pressing back on Labs returns here with the list and
	 * fragment intact.
	 */
	public void addressSelected(int selectedAddress) {
		this.address_selected = selectedAddress;
		// Separate from "selectedTests": Labs receives the id strings, not the Tests objects shown
		// in the list.
		ArrayList<String> selectedTestIDS = getIntent().getStringArrayListExtra("selectedTestIDS");

		Intent i = new Intent(context, Labs.class);
		i.putExtra("selectedTestIDS", selectedTestIDS);
		i.putExtra("address", address_selected);
		startActivity(i);
	}

	/**
	 * Shows every selected test as one row in a single section. Row views are built fresh on each
	 * call and the recycled view argument is ignored.
	 */
	class ListCustomAdapter extends SectionAdapter {
		ArrayList<Tests> _data;

		public ListCustomAdapter(ArrayList<Tests> data) {
			_data = data;
		}

		@Override
		public int numberOfSections() {
			return 1;
		}

		@Override
		public int numberOfRows(int section) {
			return _data.size();
		}

		@Override
		public Tests getRowItem(int section, int row) {
			return _data.get(row);
		}

		@Override
		public long getItemId(int i) {
			// Uses the position itself as the id, so ids are stable only while the list does not
			// change.
			return i;
		}

		@Override
		public boolean hasSectionHeaderView(int i) {
			return false;
		}

		@Override
		public View getRowView(int index, int position, View v, ViewGroup parent) {
			LinearLayout mainlistLayout = new LinearLayout(context);
			mainlistLayout.setOrientation(LinearLayout.HORIZONTAL);
			mainlistLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			mainlistLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 5));
			// Gives each row a unique view id at runtime.
			mainlistLayout.setId(ViewIdGenerator.generateViewId());

			GradientDrawable gdd = new GradientDrawable();
			gdd.setColor(Color.WHITE);
			// Gives the card 7dp rounded corners; it replaces the flat white background set on the
			// box.
			gdd.setCornerRadius(CommonFunction.dpToPixels(context, 7));

			final Tests item = getRowItem(index, position);
			LinearLayout box = new LinearLayout(context);
			box.setBackgroundColor(Color.WHITE);
			box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			box.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 15));
			box.setOrientation(LinearLayout.HORIZONTAL);
			mainlistLayout.addView(box);
			box.setBackground(gdd);


			ImageView iv3 = new ImageView(context);
			iv3.setImageResource(R.drawable.lab_test_icon);
			LinearLayout.LayoutParams rlp1;
			rlp1 = new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 50), CommonFunction.dpToPixels(context, 50));
			iv3.setLayoutParams(rlp1);
			box.addView(iv3);

			LinearLayout textContent = new LinearLayout(context);
			textContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			textContent.setOrientation(LinearLayout.VERTICAL);
			textContent.setPadding(CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 5), 0, 0);
			box.addView(textContent);

			LinearLayout textContentTop = new LinearLayout(context);
			textContentTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textContentTop.setOrientation(LinearLayout.VERTICAL);
			textContent.addView(textContentTop);

			CustomTextView name = new CustomTextView(context, item.name, 0, 15.0f, Color.BLACK, Gravity.START);
			name.setPadding(0, 0, CommonFunction.dpToPixels(context, 10), 0);
			textContentTop.addView(name);

			// Shows a range when the prices differ and a single price when they are equal: min
			// 300, max 500 gives "Rs.300 - Rs.500", while min = max = 300 gives "Rs.300".
			if (item.max != item.min) {
				CustomTextView description = new CustomTextView(context, "Rs." + item.min + " - Rs." + item.max, 4, 13.0f, Color.parseColor("#BBBBBB"));
				textContent.addView(description);
			} else {
				CustomTextView description = new CustomTextView(context, "Rs." + item.min, 4, 13.0f, Color.parseColor("#BBBBBB"));
				textContent.addView(description);
			}
			return mainlistLayout;
		}

		@Override
		public View getSectionHeaderView(int section, View v, ViewGroup parent) {
			RelativeLayout listLayout = new RelativeLayout(context);
			listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// The 8-digit form is alpha first, so 0x48 makes this tint partly transparent.
			listLayout.setBackgroundColor(Color.parseColor("#48BC4F8B"));
			listLayout.setId(ViewIdGenerator.generateViewId());

			return listLayout;
		}

		@Override
		public int getSectionHeaderViewTypeCount() {
			// Declares two header view types; getSectionHeaderItemViewType must return only 0 or
			// 1.
			return 2;
		}

		@Override
		public int getSectionHeaderItemViewType(int section) {
			// Alternates the type by section parity; with a single section it always returns 0.
			return section % 2;
		}
	}



}
