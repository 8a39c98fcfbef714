/*
 * Shows a grid of prescription page images for a lab order and uploads them once an address is
 * picked. The first page comes from the launching intent's imageUri path. Later pages come from
 * the image chooser through takePicture, onActivityResult and onImageChosen, and each is loaded by
 * Picasso through the shared transformation into loadtarget. images holds the scaled bitmaps and
 * imagesUri the matching files, kept index-aligned: a path is appended before its load and dropped
 * again if the load fails. The bottom panel hosts AddAddress, then LabSummary after
 * addressSelected, and placeOrder reads that LabSummary while compressing and uploading every
 * bitmap.
 */
package com.hx.app.activity.Diagnostics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.hx.app.fragments.Diagnostics.LabSummary;
import com.hx.app.fragments.Dialogs.UploadPrescriptionOrderSummary;
import com.hx.app.fragments.MedicineOrder.AddAddress;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own ImageChooserListener, so every chooser result lands in onImageChosen,
 * onImagesChosen or onError.
 */
public class LabsPrescription extends AppCompatActivity implements ImageChooserListener {
    static final String TAG = "LabsPrescription";
    Context context;
    /**
     * Spinner shown while the image chooser is open; it is hidden on a chosen image, a chooser
     * error or a non-OK result.
     */
    public ProgressBar pbar;
    LinearLayout bottomContent;
    /**
     * Scaled page bitmaps shown in the grid and uploaded by placeOrder; index j belongs with
     * imagesUri index j.
     */
    public ArrayList<Bitmap> images;
    ImageAdapter imageAdapter;
    /**
     * Source files of the pages; each entry is added before its bitmap arrives, so during a load
     * this list is one longer than images.
     */
    public ArrayList<File> imagesUri;
    /**
     * Address id passed to addressSelected; it is sent with the upload and handed to the
     * completion screen.
     */
    int address_selected;
    public long appointment;

    /**
     * Request code of the current chooser session; onImageChosen loads an image only for 298 or
     * 293.
     */
    public int chooserType;
    public ImageChooserManager imageChooserManager;
    public Uri imageUri;
    /**
     * Path returned by choose(), kept so reinitializeImageChooser can rebuild the manager when it
     * is null on return.
     */
    public String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labs_prescription);
        String tit = "Checkout";
        SpannableString st = new SpannableString(tit);
        // Size 16 with the second argument true is in dip, so the title size follows screen
        // density.
        st.setSpan(new AbsoluteSizeSpan(16, true), 0, st.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        st.setSpan(new TypefaceSpan(this, "GothamRnd-Book.ttf"), 0, tit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        context = this;

        pbar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until takePicture opens the chooser.
        pbar.setVisibility(View.GONE);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(st);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.labs_prescription);
        ll.setPadding(0, 0, 0, CommonFunction.dpToPixels(this, 0));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        GridView gv = new GridView(this);
        // Fixed grid height: the full display height less 310dp. With AUTO_FIT and 160dp columns
        // stretched to fill, the column count follows the screen width.
        gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - CommonFunction.dpToPixels(context, 310)));
        gv.setColumnWidth(CommonFunction.dpToPixels(this, 160));
        gv.setNumColumns(GridView.AUTO_FIT);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv.setGravity(Gravity.CENTER);
        ll.addView(gv);

        images = new ArrayList();
        imagesUri = new ArrayList();

        // The first page's path goes in before its bitmap is loaded at the end of onCreate, the
        // same order onImageChosen uses.
        imagesUri.add(new File(getIntent().getStringExtra("imageUri")));

        imageAdapter = new ImageAdapter(images);
        gv.setAdapter(imageAdapter);
        // Picasso keeps targets only by weak reference; the tag gives the grid a reference to
        // loadtarget as well.
        gv.setTag(loadtarget);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setStroke(1, Color.parseColor("#CDDADF"));
        bottomContent = new LinearLayout(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(this, 240));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContent.setLayoutParams(rlp);
        bottomContent.setBackgroundColor(Color.WHITE);
        // A generated id gives the fragment transactions here, in addressSelected and in
        // placeOrder one container to address.
        bottomContent.setId(ViewIdGenerator.generateViewId());
        bottomContent.setBackground(gd);
        ll.addView(bottomContent);
        Calendar myCalendar = Calendar.getInstance();

        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AddAddress fragment = new AddAddress();
        // The address form fills the bottom panel first; addressSelected later replaces it under
        // the same tag.
        fragmentTransaction.add(bottomContent.getId(), fragment, "HELLO");
        fragmentTransaction.commit();

        File imgFileBottom = new File(getIntent().getStringExtra("imageUri"));
        // Loads the first page through the transformation; onBitmapLoaded then appends it to
        // images to pair with the path added above.
        Picasso.with(this).load(imgFileBottom).transform(transformation).into(loadtarget);
    }

    /**
     * Switches the bottom panel to the order summary for the chosen address, with today's date
     * formatted as MM/dd/yy, and records the id for placeOrder.
     */
    public void addressSelected(int id) {
        Calendar myCalendar = Calendar.getInstance();

        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        address_selected = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The payment and lab strings are fixed here; only the address id and the date vary.
        LabSummary fragment = LabSummary.newInstance(address_selected, sdf.format(myCalendar.getTime()), "Cash On Delivery", "Metropolis");
        fragmentTransaction.replace(bottomContent.getId(), fragment, "HELLO");
        // Putting this on the back stack lets back or the home button pop to the address form
        // instead of leaving the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Uploads every page as JPEG at quality 30 along with the address, appointment and type
     * fields; the caller's spinner is hidden in either callback. Any exception thrown while
     * building the request, including from the fragment cast, is caught and shown as a toast.
     */
    public void placeOrder(final ProgressBar spinner) throws URISyntaxException {
        try {
            ArrayList<InputStream> files = new ArrayList<>();
            ArrayList<String> fileNames = new ArrayList<>();
            for (int j = 0; j < images.size(); j++) {
                Bitmap bitmap = images.get(j);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
                InputStream in = new ByteArrayInputStream(bos.toByteArray());
                files.add(in);
                // File names come from imagesUri at the same index, so the two lists must be
                // aligned and imagesUri must be at least as long as images.
                fileNames.add(imagesUri.get(j).getName());
            }
            // Casts whatever fragment sits in the bottom panel; this holds only after
            // addressSelected has replaced AddAddress with LabSummary, otherwise the cast throws
            // into the catch below.
            final LabSummary oc = (LabSummary) getSupportFragmentManager().findFragmentById(bottomContent.getId());
            // The button stays disabled for the duration of the upload and is re-enabled in both
            // callbacks.
            oc.btn.setEnabled(false);
            HashMap<String, String> params = new HashMap<>();
            params.put("address", "" + address_selected);
            params.put("appointment", "" + appointment);
            params.put("type", "prescription");
            // onSuccess ignores the response content and moves straight on to the completion
            // screen.
            NetworkUtils.upload_lab_image(this, params, files, fileNames, new NetworkUtils.NetworkCallback<ResponseModel.Response_Dictionary>() {
                @Override
                public void onSuccess(ResponseModel.Response_Dictionary response) {
                    Intent i = new Intent(context, LabOrderComplete.class);
                    i.putExtra("address", address_selected);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);

                    spinner.setVisibility(View.GONE);
                    // Finishing after starting the next screen takes this checkout off the task's
                    // activity stack.
                    finish();
                    oc.btn.setEnabled(true);
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "Some error occurred. Please try again later", Toast.LENGTH_LONG).show();
                    spinner.setVisibility(View.GONE);
                    oc.btn.setEnabled(true);

                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
            Log.e("Camera", e.toString());
        }
    }

    /**
     * Receives each decoded page and appends it to images. Picasso delivers target callbacks on
     * the main thread, so the adapter can be notified directly.
     */
    private Target loadtarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap source, Picasso.LoadedFrom from) {
            int desiredHeight, desiredWidth;
            double aspectRatio;

            // Height over width: a value above 1 means a portrait page.
            aspectRatio = (double) source.getHeight() / (double) source
                    .getWidth();
            // Scales so the shorter side is 600px. A 1200x1800 page gives aspect 1.5, width 600
            // and height 900; a 1600x1200 page gives aspect 0.75, height 600 and width (int)(600 /
            // 0.75) = 800. A square page takes the else branch at 600x600.
            if (aspectRatio > 1) {
                desiredWidth = 600;
                desiredHeight = (int) (desiredWidth * aspectRatio);
            } else {
                desiredHeight = 600;
                desiredWidth = (int) (desiredHeight / aspectRatio);
            }
            // The transformation already applied the same sizing, so here the bitmap usually keeps
            // its dimensions.
            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth,
                    desiredHeight, false);
            images.add(result);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The failed load is the latest one (a new load into this target cancels the one
            // before), so its path is the last in imagesUri and gets no bitmap.
            imagesUri.remove(imagesUri.size() - 1);
        }
    };
    /**
     * Resizes each page on Picasso's worker thread before it reaches loadtarget, using the same
     * 600px shorter-side rule.
     */
    Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth, targetHeight;
            double aspectRatio;

            aspectRatio = (double) source.getHeight() / (double) source
                    .getWidth();
            if (aspectRatio > 1) {
                targetWidth = 600;
                targetHeight = (int) (targetWidth * aspectRatio);
            } else {
                targetHeight = 600;
                targetWidth = (int) (targetHeight / aspectRatio);
            }

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
                    targetHeight, false);

            // Picasso expects the input to be recycled when a different bitmap is returned. When
            // the size already matches, createScaledBitmap can hand back the source itself, which
            // must not be recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso includes this key in its cache key; the sizing takes no parameters, so a
            // constant string is enough.
            return "transformation" + " desiredWidth";
        }
    };
    /**
     * Returns a new bitmap rotated by degree, with filtering applied; for 90 or 270 the width and
     * height swap.
     */
    public Bitmap rotateImage(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops LabSummary back to AddAddress before letting back leave the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_labs_prescription, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow follows the same rule as onBackPressed.
        if (id == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Lays out the page bitmaps followed by one add tile. It reads the shared images list, so
     * changes to images show after notifyDataSetChanged.
     */
    public class ImageAdapter extends BaseAdapter {
        ArrayList<Bitmap> data;

        public ImageAdapter(ArrayList<Bitmap> data) {
            this.data = data;
        }

        // One extra cell for the "upload next page" tile
        @Override
        public int getCount() {
            return data.size() + 1;
        }

        @Override
        public Bitmap getItem(int position) {
            // Valid only for positions below data.size(); getView never asks for the add tile's
            // position.
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is built on every call; convertView is not reused.
            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            listLayout.setId(ViewIdGenerator.generateViewId());
            // The position just past the last bitmap is the add tile.
            if (position == data.size()) {
                listLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));

                RelativeLayout add = new RelativeLayout(context);
                add.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 200)));
                add.setBackgroundColor(Color.LTGRAY);
                listLayout.addView(add);
                listLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        UploadPrescriptionOrderSummary up = new UploadPrescriptionOrderSummary();
                        // Opens the upload dialog with the framework fragment manager rather than
                        // the support one used for the bottom panel.
                        up.show(getFragmentManager(), "prescription");
                    }
                });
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
            } else {

                Bitmap item = getItem(position);
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imageLayout.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 10));
                listLayout.addView(imageLayout);
                SelectableRoundedImageView sriv = new SelectableRoundedImageView(context);
                sriv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                sriv.setBorderColor(Color.parseColor("#94868F"));
                sriv.setBorderWidthDP(1.5f);
                sriv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 200)));
                sriv.setImageBitmap(item);
                imageLayout.addView(sriv);
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(CommonFunction.dpToPixels(context, 10));
                gd.setColor(Color.LTGRAY);
                gd.setStroke(CommonFunction.dpToPixels(context, 1), Color.parseColor("#BBBBBB"));
                RelativeLayout close = new RelativeLayout(context);
                close.setBackgroundColor(Color.LTGRAY);
                close.setBackground(gd);
                RelativeLayout.LayoutParams rrlp = new RelativeLayout.LayoutParams(CommonFunction.dpToPixels(context, 20), CommonFunction.dpToPixels(context, 20));
                rrlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rrlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                close.setLayoutParams(rrlp);
                // Removes the page at this cell's position from both lists together to keep them
                // aligned. notifyDataSetChanged rebuilds every cell, so the captured positions
                // stay current.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        images.remove(position);
                        imagesUri.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                listLayout.addView(close);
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 298 and 293 are the image chooser request codes
        if (requestCode == 298 ||
                requestCode == 293) {
            if (resultCode == Activity.RESULT_OK) {
                // The manager can be null here when the activity was recreated while the chooser
                // was open. It is rebuilt from chooserType and filePath before the result is
                // submitted.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // submit hands the result to the library, which answers through onImageChosen,
                // onImagesChosen or onError.
                imageChooserManager.submit(requestCode, intent);
            }else {
                pbar.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The work is posted to the UI thread because it touches views, the grid's lists and
        // Picasso.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String originalFilePath = image.getFilePathOriginal();
                image.getFileThumbnail();
                pbar.setVisibility(View.GONE);
                if(image != null){
                    // The path is appended before the load so onBitmapFailed can drop the last
                    // entry. Both request codes take the same steps, and any other code loads
                    // nothing.
                    if (chooserType == 298){
                        File imgFile = new File(originalFilePath);
                        imagesUri.add(imgFile);

                        Picasso.with(context).load(imgFile).transform(transformation).into(loadtarget);

                    }else if (chooserType == 293) {
                        File imgFile = new File(originalFilePath);
                        imagesUri.add(imgFile);
                        Picasso.with(context).load(imgFile).transform(transformation).into(loadtarget);
                    }
                }else{
                    Log.i(TAG, "Chosen Image: Is null");
                }
            }
        });
    }
    /**
     * Rebuilds the manager for the saved chooserType and reinitializes it with filePath, the path
     * returned by choose() in takePicture, so that submit can complete the earlier request.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }
    @Override
    public void onImagesChosen(final ChosenImages images) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "On Images Chosen: " + images.size());
                // Only the first of several chosen images is kept.
                onImageChosen(images.getImage(0));
            }
        });
    }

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
     * Starts the image chooser for requestType, the code later matched in onActivityResult and
     * onImageChosen.
     */
    public void takePicture(int requestType) {
        // Shown until onImageChosen, onError (also called when the chooser cannot start) or a
        // non-OK result in onActivityResult hides it.
        pbar.setVisibility(View.VISIBLE);
        this.chooserType = requestType;
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        Bundle bundle = new Bundle();
        imageChooserManager.setExtras(bundle);
        imageChooserManager.setImageChooserListener(this);
        // Old chooser files are cleared only for request codes 297 and 298.
        if (chooserType == 297 ||
                chooserType == 298) {
            imageChooserManager.clearOldFiles();
        }
        try {
            // The returned path is kept for reinitializeImageChooser.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError("Some error occurred. Please try again later");
        } catch (Exception e) {
            e.printStackTrace();
            onError("Some error occurred. Please try again later");
        }
    }

}
