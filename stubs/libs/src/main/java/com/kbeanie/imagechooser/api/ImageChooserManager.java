// Stand-in for the image chooser library's ImageChooserManager, which no registry here serves: only
// the members the app calls. Types 297 and 298 take a photo into an output file; 293 and 296 pick
// one from the album. The host's onActivityResult gets requestCode == type and hands the result to
// submit, which leaves the image as a local file (a picked content URI is copied) and reports it
// to the listener from a worker thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserManager {
    private static final long SESSION_START = System.currentTimeMillis();
    private static final int THUMB_EDGE = 400;
    private final Activity activity;
    private final int type;
    private final boolean thumbnails;
    private Bundle extras;
    private ImageChooserListener listener;
    private String outputPath;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.thumbnails = shouldCreateThumbnails;
    }

    public void setExtras(Bundle extras) { this.extras = extras; }
    public void setImageChooserListener(ImageChooserListener listener) { this.listener = listener; }

    /** Restores the photo's output path after the host was recreated while the camera was open. */
    public void reinitialize(String path) { outputPath = path; }

    /** Deletes the files left in the chooser's folder by earlier runs of the app. */
    public void clearOldFiles() {
        File[] files = dir().listFiles();
        if (files != null) for (File f : files) if (f.lastModified() < SESSION_START) f.delete();
    }

    /** Starts the camera or the album; returns the photo's output path (null for the album). */
    public String choose() {
        if (listener == null) throw new IllegalArgumentException("ImageChooserListener not set");
        Intent intent;
        if (capture()) {
            File out = newFile("jpg");
            outputPath = out.getAbsolutePath();
            Uri uri = Uri.fromFile(out);
            // Giving the output as ClipData up front keeps the platform from rewriting it into a
            // MediaStore entry on its way out.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (type == 293 || type == 296) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        if (extras != null) intent.putExtras(extras);
        activity.startActivityForResult(intent, type);
        return outputPath;
    }

    public void submit(int requestCode, final Intent data) {
        if (listener == null) return;
        if (requestCode != type) {
            listener.onError("Request code " + requestCode + " is not chooser type " + type);
            return;
        }
        new Thread(() -> {
            try {
                List<ChosenImage> images = new ArrayList<>();
                File photo = !capture() || outputPath == null ? null : new File(outputPath);
                Object bitmap = data == null ? null : data.getExtras() == null ? null : data.getExtras().get("data");
                if (photo != null && photo.length() > 0) {
                    images.add(image(photo));
                } else if (photo != null && bitmap instanceof Bitmap) { // camera returned only a preview
                    try (OutputStream os = new FileOutputStream(photo)) { ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 95, os); }
                    images.add(image(photo));
                } else if (data != null) {
                    ClipData clip = data.getClipData();
                    if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) images.add(image(copy(clip.getItemAt(i).getUri())));
                    else if (data.getData() != null) images.add(image(copy(data.getData())));
                }
                if (images.isEmpty()) listener.onError("No image was returned");
                else if (images.size() == 1) listener.onImageChosen(images.get(0));
                else listener.onImagesChosen(new ChosenImages(images));
            } catch (Exception e) {
                listener.onError("Could not read the chosen image: " + e.getMessage());
            }
        }, "ImageChooser").start();
    }

    private boolean capture() { return type == 297 || type == 298; }

    private File dir() {
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File d = new File(base != null ? base : activity.getFilesDir(), "imagechooser");
        d.mkdirs();
        return d;
    }

    private File newFile(String ext) {
        return new File(dir(), "img_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1e6) + "." + ext);
    }

    private File copy(Uri uri) throws IOException {
        String ext = null;
        try {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        } catch (RuntimeException unknownProvider) { // the stream may still open
        }
        File f = newFile(ext != null ? ext : "jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(f)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return f;
    }

    /** The chosen file plus, if asked for, a scaled-down JPEG copy as its thumbnail. */
    private ChosenImage image(File f) {
        String thumb = f.getAbsolutePath();
        if (thumbnails) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumb, o);
            o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / THUMB_EDGE);
            o.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeFile(thumb, o);
            File t = new File(dir(), f.getName().replaceFirst("\\.[^.]*$", "") + "_thumb.jpg");
            if (b != null) {
                try (OutputStream os = new FileOutputStream(t)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 85, os);
                    thumb = t.getAbsolutePath();
                } catch (IOException ignored) { // keep the original as the thumbnail
                }
            }
        }
        return new ChosenImage(f.getAbsolutePath(), thumb);
    }
}
