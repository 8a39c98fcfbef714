/*
 * Shows an order-summary screen: a grid of prescription page images with an "add page" cell at the
 * end, and a bottom panel that steps from address entry to order options and finally uploads the
 * pages. Pages come from the path passed in the launching intent and from the kbeanie image
 * chooser; every page is resized by Picasso and appended to `images`, while its source file is
 * appended to `imagesUri`, and the two lists are kept in step by index. The bottom panel's
 * fragments call back into `addressSelected`, `deliverySelected` and `placeOrder`. `placeOrder`
 * JPEG-encodes each bitmap, names it after the file at the same index, uploads it with the
 * delivery and address parameters, and opens `OrderComplete` when the upload succeeds.
 */
package com.hx.app.activity.OrderMedicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.Dialogs.UploadPrescriptionOrderSummary;
import com.hx.app.fragments.MedicineOrder.AddAddress;
import com.hx.app.fragments.MedicineOrder.OrderComponents;
import com.hx.app.models.ResponseModel;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.NetworkUtils;
import com.hx.app.utils.TypefaceSpan;
import com.hx.app.utils.ViewIdGenerator;
import com.joooonho.SelectableRoundedImageView;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderSummary extends AppCompatActivity implements ImageChooserListener{

    GridView gridView;
    public ProgressBar pbar;
    Context context;
    LinearLayout bottomContent;
    /**
     * Id of the address chosen in `AddAddress`; it is sent as the "address" upload parameter and
     * passed on to `OrderComplete`.
     */
    int address_selected;
    /**
     * Set to "Batch" when an address is picked and replaced by `deliverySelected`; it is sent as
     * the "delivery" parameter.
     */
    String delivery_speed;
    /**
     * Request code of the chooser in use (296 or 297 in `onActivityResult`). `onImageChosen` reads
     * it to decide whether to accept a result, and `reinitializeImageChooser` needs it to rebuild
     * the manager.
     */
    public int chooserType;
    /**
     * Path returned by `ImageChooserManager.choose()`, kept so that a rebuilt manager can be
     * reinitialized with it.
     */
    public String filePath;

    // List of images
    ImageAdapter imageAdapter;
    /**
     * Resized page bitmaps, in display order; the adapter shares this same list.
     */
    public ArrayList<Bitmap> images;
    /**
     * Source files of the pages, index-aligned with `images`; `placeOrder` takes each upload's
     * file name from here.
     */
    public ArrayList<File> imagesUri;
    static  final String TAG = "OrderSummary";
    //for use of camera i.e package com.kbeanie....
    public ImageChooserManager imageChooserManager;
    public Uri imageUri;
    /**
     * Receives every decoded page. Picasso keeps its targets only weakly, so this field, and the
     * grid view's tag set in `onCreate`, keep the target reachable while a load is pending.
     */
    private Target loadtarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap source, Picasso.LoadedFrom from) {
            // Loaded bitmap is here (bitmap)
            double aspectRatio = (double) source.getHeight() / source.getWidth();
            int targetWidth, targetHeight;
            // Scales so the shorter side becomes 600 px: 1200x1800 gives a ratio of 1.5 and
            // becomes 600x900; 2000x1000 gives 0.5 and becomes 1200x600. Bitmaps that have already
            // passed through `transformation` come out the same size.
            if (aspectRatio > 1) {
                targetWidth = 600;
                targetHeight = (int) (targetWidth * aspectRatio);
            } else {
                targetHeight = 600;
                targetWidth = (int) (targetHeight / aspectRatio);
            }
            Bitmap newbit = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Appending here means the bitmap order follows load completion, and that order is
            // what `placeOrder` pairs with `imagesUri`.
            images.add(newbit);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The picked file was recorded last; it has no bitmap, so its name goes too.
            imagesUri.remove(imagesUri.size() - 1);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


    /**
     * The same shorter-side-to-600-px resize as `loadtarget`, applied by Picasso before it
     * delivers the bitmap.
     */
    Transformation transformation = new Transformation() {

        @Override public Bitmap transform(Bitmap source) {
            double aspectRatio = (double)source.getHeight() / source.getWidth();
            int targetWidth,targetHeight;
            if(aspectRatio > 1){
                targetWidth = 600;
                targetHeight = (int)(targetWidth * aspectRatio);
            }
            else{
                targetHeight = 600;
                targetWidth = (int)(targetHeight / aspectRatio);
            }
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso requires a transformation that returns a new bitmap to recycle its input.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // Picasso folds this key into its cache key; because it is fixed, every use of this
        // transformation shares the same key suffix.
        @Override public String key() {
            return "transformation" + " desiredWidth";
        }
    };

    /**
     * Builds the layout in code. The grid fills the screen above a 230 dp bottom panel that first
     * holds `AddAddress`, and then the intent's image is loaded as the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "Order Placed";
        SpannableString s = new SpannableString(title);
        s.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Created before the adapter, which holds this same list rather than a copy.
        images = new ArrayList<>();
        MixpanelAPI mixpanel = ApplicationController.getInstance().getMixpanelInstance();
        mixpanel.track("Order Medicine Open");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is set on the action bar before the content view is inflated;
        // `getSupportActionBar()` must return a bar here, or the calls above fail.
        setContentView(R.layout.activity_order_summary);
        context = this;
        pbar = (ProgressBar)findViewById(R.id.progressBar);
        pbar.setVisibility(View.GONE);
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.order_summary);
        ll.setPadding(0,0,0, CommonFunction.dpToPixels(this,0));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // GRID VIEW MANAGEMENT

        gridView = new GridView(context);
        // The grid height is the screen height minus 310 dp, which leaves room for the 230 dp
        // bottom panel.
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - CommonFunction.dpToPixels(context , 310)));
        gridView.setColumnWidth(CommonFunction.dpToPixels(context, 160));
        // AUTO_FIT with 160 dp columns lets the number of columns follow the screen width, and
        // STRETCH_COLUMN_WIDTH spreads any leftover space across them.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        ll.addView(gridView);

        imagesUri = new ArrayList<>();
        // The launching intent must carry an "imageUri" path, or this File construction throws.
        // The file is recorded before its load starts, so a failed load can drop it again.
        imagesUri.add(new File(getIntent().getStringExtra("imageUri")));

        imageAdapter = new ImageAdapter(images);
        // Holds a strong reference to `loadtarget` for as long as the grid view lives.
        gridView.setTag(loadtarget);
        gridView.setAdapter(imageAdapter);

        GradientDrawable gd = new GradientDrawable();  // prepare a rectangle...
        gd.setColor(Color.WHITE); // fill it with white
        gd.setStroke(1, Color.parseColor("#CDDADF")); // 1px border
        bottomContent = new LinearLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , CommonFunction.dpToPixels(context, 230));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContent.setLayoutParams(rlp);
        bottomContent.setBackgroundColor(Color.WHITE);
        // A generated id lets the fragment transactions below and in `addressSelected` and
        // `deliverySelected` target this panel, and lets `placeOrder` find the fragment inside it.
        bottomContent.setId(ViewIdGenerator.generateViewId());
        bottomContent.setBackground(gd);
        ll.addView(bottomContent);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AddAddress fragment = new AddAddress();
        // The tag "HELLO" is reused for every fragment placed in this panel.
        fragmentTransaction.add(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.commit();

        File file = new File(getIntent().getStringExtra("imageUri"));

        Picasso.with(this)
                .load(file)
                .transform(transformation)
                .into(loadtarget);
    }

    /**
     * Called once an address has been picked. It stores the id, resets delivery to "Batch", and
     * swaps the panel to `OrderComponents` with cash on delivery. The back-stack entry lets Back
     * return to the address step.
     */
    public void addressSelected(int addressId){
        address_selected = addressId;
        delivery_speed = "Batch";
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderComponents fragment = OrderComponents.newInstance(address_selected, delivery_speed, "Cash On Delivery", null);
        fragmentTransaction.replace(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Rebuilds the panel with the new delivery method and the stored address. Each call pushes one
     * more back-stack entry, so Back steps through the earlier choices one by one.
     */
    public void deliverySelected(String method){
        delivery_speed = method;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderComponents fragment = OrderComponents.newInstance(address_selected, delivery_speed, "Cash On Delivery", null);
        fragmentTransaction.replace(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Any exception thrown while preparing the upload is caught and shown as "Failed to load".
     * That includes an `imagesUri` shorter than `images`, and a panel that does not yet hold an
     * `OrderComponents`.
     */
    public void placeOrder(final ProgressBar spinner) throws URISyntaxException {
        try{
            ArrayList<InputStream> files = new ArrayList<InputStream>();
            ArrayList<String> fileNames = new ArrayList<>();
            for (int j = 0; j < images.size(); j ++){
                Bitmap bitmap = images.get(j);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 80 JPEG; the whole encoded page is held in memory and wrapped as a
                // stream for the upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                InputStream in = new ByteArrayInputStream(bos.toByteArray());
                files.add(in);
                // The name comes from the file at the same index, so the two lists must still line
                // up here.
                fileNames.add(imagesUri.get(j).getName());
            }
            // The cast only succeeds after `addressSelected` has put an `OrderComponents` into the
            // panel.
            final OrderComponents oc = (OrderComponents)getSupportFragmentManager().findFragmentById(bottomContent.getId());
            // The button stays disabled until one of the callbacks below runs, which blocks a
            // second tap from starting a duplicate upload.
            oc.btn.setEnabled(false);
            HashMap<String, String> params = new HashMap<>();
            params.put("delivery", delivery_speed);
            // The address is sent as the decimal string of its id, so id 101 becomes "101".
            params.put("address", "" + address_selected);
            // Both callbacks hide the caller's spinner and re-enable the button.
            NetworkUtils.upload_image(this, params, files, fileNames, new NetworkUtils.NetworkCallback<ResponseModel.Response_Upload_Image>(){
                @Override
                public void onSuccess(ResponseModel.Response_Upload_Image response) {
                    Intent i = new Intent(OrderSummary.this, OrderComplete.class);
                    i.putExtra("address", address_selected);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_in,R.anim.left_out);
                    spinner.setVisibility(View.GONE);
                    // The screen closes after a successful order, so Back from `OrderComplete`
                    // does not return here.
                    finish();
                    oc.btn.setEnabled(true);
                }
                @Override
                public void onError() {
                    // Lists and panel state are left as they were, so the user can tap the button
                    // again.
                    Toast.makeText(OrderSummary.this, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    spinner.setVisibility(View.GONE);
                    oc.btn.setEnabled(true);
                }
            });

        } catch (Exception e) {
            // The exception is only logged; the button is not disabled again and no spinner is
            // touched.
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
            Log.e("Camera", e.toString());
        }
    }

    /**
     * Back first undoes panel steps pushed by `addressSelected` and `deliverySelected`; the
     * activity closes only once none are left.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        // The Up button follows the same rule as Back, but calls `finish()` directly once the
        // stack is empty.
        if(item.getItemId() == android.R.id.home){
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }
            response = true;
        }
        else response = super.onOptionsItemSelected(item);
        return response;
    }

    /**
     * Results for request codes other than 296 and 297 are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
        requestCode == 296 --> Open gallery
        requestCode == 297 --> Open Camera
        */
        if(requestCode == 297 || requestCode == 296){
            if (resultCode == RESULT_OK) {
                // The manager can be null when this activity instance did not start the chooser
                // itself, so it is rebuilt from `chooserType` and `filePath`.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // The manager processes the result and answers through `onImageChosen`,
                // `onImagesChosen` or `onError`.
                imageChooserManager.submit(requestCode, data);
            } else {
                // A cancelled or failed pick only hides the spinner that `takePicture` showed.
                pbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listener callback. The work is posted to the UI thread because it touches views and the
     * lists the adapter reads.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String originalFilePath = image.getFilePathOriginal();
                image.getFileThumbnail();
                pbar.setVisibility(View.GONE);
                if (image != null) {
                    // Only chooser types 296 and 297 add a page, and both handle it the same way.
                    // Any other `chooserType` leaves the lists unchanged.
                    if (chooserType == 297) {
                        //if chooser type is for camera
                        File file = new File(originalFilePath);
                        // Recorded before loading, following the same order as `onCreate`, so
                        // `onBitmapFailed` removes the right entry.
                        imagesUri.add(file);
                        Picasso.with(context)
                                .load(file)
                                .transform(transformation)
                                .into(loadtarget);

                    } else if (chooserType == 296) {
                        File file = new File(originalFilePath);
                        imagesUri.add(file);
                        Picasso.with(context)
                                .load(file)
                                .transform(transformation)
                                .into(loadtarget);
                    }
                } else {
                    Log.i(TAG, "Chosen Image: Is null");
                }
            }
        });
    }

    /**
     * Rebuilds the chooser for `onActivityResult` with the stored type, multi-select enabled in
     * its extras, and this activity as listener. `reinitialize` hands it the output path that
     * `choose()` returned earlier.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this,
                chooserType, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Only the first chosen image is used; the count is just logged.
     */
    @Override
    public void onImagesChosen(final ChosenImages images) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "On Images Chosen: " + images.size());
                // `onImageChosen` posts a second runnable, so the page is added one UI-thread pass
                // later.
                onImageChosen(images.getImage(0));
            }
        });
    }

    /**
     * Also called from `takePicture` when the chooser cannot start. It hides the spinner and shows
     * the reason as a long toast.
     */
    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "OnError: " + reason);
                pbar.setVisibility(View.GONE);
                Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts a chooser for the given request code. The result arrives later through
     * `onActivityResult` and the listener callbacks, which read `chooserType` and `filePath` from
     * here.
     */
    public void takePicture(int chooseType) {
        // The spinner stays up until onActivityResult, onImageChosen or onError (also called when
        // the chooser cannot start) hides it.
        pbar.setVisibility(View.VISIBLE);
        chooserType = chooseType;
        imageChooserManager = new ImageChooserManager(this,
                chooserType, true);
        Bundle bundle = new Bundle();
        // Unlike `reinitializeImageChooser`, the extras here are empty, so multi-select is not
        // requested.
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        // camera choosers start from a clean state
        if(chooseType == 297 || chooseType == 298)
            imageChooserManager.clearOldFiles();
        try {
            // The returned path is kept so the manager can be rebuilt if the activity is recreated
            // before the result arrives.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError("Some error occurred. Please try again later");
        } catch (Exception e) {
            e.printStackTrace();
            onError("Some error occurred. Please try again later");
        }
    }

    /**
     * Grid adapter over the shared `images` list; one extra cell at the end opens the upload
     * dialog.
     */
    public class ImageAdapter extends BaseAdapter {

        // references to our images
        ArrayList<Bitmap> data;

        public ImageAdapter(ArrayList<Bitmap> data) {
            this.data = data;
        }

        public int getCount() {
            // One more than the number of bitmaps: with 2 pages the count is 3, positions 0 and 1
            // show pages and position 2 shows the add cell.
            return data.size() + 1;
        }

        /**
         * Only valid for positions below `data.size()`; `getView` never calls it for the add cell.
         */
        public Bitmap getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new cell for each image, plus a trailing "add" cell
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is built on every call and `convertView` is never reused, so each
            // rebind recreates the views and loads the icon font again.
            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            listLayout.setId(ViewIdGenerator.generateViewId());
            // The last position is the add cell rather than a page.
            if(position == data.size()){
                listLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
                //added new item
                RelativeLayout add = new RelativeLayout(context);
                add.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 200)));
                add.setBackgroundColor(Color.LTGRAY);
                listLayout.addView(add);
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the framework fragment manager, not the support manager that the
                        // bottom panel uses.
                        UploadPrescriptionOrderSummary up = new UploadPrescriptionOrderSummary();
                        up.show(getFragmentManager(), "prescription");
                    }
                });
                //code for add icon
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
                LinearLayout textLayout = new LinearLayout(context);
                textLayout.setOrientation(LinearLayout.VERTICAL);
                RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlpp.addRule(RelativeLayout.CENTER_IN_PARENT);
                textLayout.setLayoutParams(rlpp);
                add.addView(textLayout);
                TextView plusIcon = new TextView(context);
                plusIcon.setTypeface(font, Typeface.BOLD);
                plusIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                plusIcon.setText(context.getString(R.string.fa_plus));
                plusIcon.setTextColor(Color.parseColor("#8a8a8a"));
                plusIcon.setGravity(Gravity.CENTER);
                plusIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textLayout.addView(plusIcon);


                CustomTextView text = new CustomTextView(context, "Upload next page", Typeface.BOLD, 13, Color.parseColor("#8a8a8a"), Gravity.CENTER);
                text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textLayout.addView(text);
            }
            else {
                // Page cell: a rounded, center-cropped image with a small close button in the
                // top-right corner.
                Bitmap item = getItem(position);
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imageLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
                listLayout.addView(imageLayout);
                SelectableRoundedImageView sriv = new SelectableRoundedImageView(OrderSummary.this);
                sriv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                sriv.setBorderColor(Color.parseColor("#94868F"));
                sriv.setBorderWidthDP(1.5F);
                sriv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 200)));
                sriv.setImageBitmap(item);
                imageLayout.addView(sriv);
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(CommonFunction.dpToPixels(context, 10));
                gd.setColor(Color.LTGRAY);
                gd.setStroke(CommonFunction.dpToPixels(context , 1), Color.parseColor("#BBBBBB"));
                RelativeLayout close = new RelativeLayout(context);
                close.setBackgroundColor(Color.LTGRAY);

                close.setBackground(gd);
                RelativeLayout.LayoutParams rrlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context,20), CommonFunction.dpToPixels(context,20));
                rrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                close.setLayoutParams(rrlp);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `position` is fixed when the cell is built. `notifyDataSetChanged`
                        // rebuilds every cell, so later close buttons get indices that match the
                        // shortened lists.
                        images.remove(position);
                        // keep file names aligned with the remaining images
                        if (position < imagesUri.size()) {
                            imagesUri.remove(position);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                listLayout.addView(close);
                //code for close icon
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
                TextView closeIcon = new TextView(context);
                closeIcon.setTypeface(font, Typeface.NORMAL);
                closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                closeIcon.setText(context.getString(R.string.fa_close));
                closeIcon.setTextColor(Color.parseColor("#BBBBBB"));
                RelativeLayout.LayoutParams rlpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlpp.addRule(RelativeLayout.CENTER_IN_PARENT);
                closeIcon.setLayoutParams(rlpp);
                close.addView(closeIcon);
            }
            return listLayout;
        }
    }
}
