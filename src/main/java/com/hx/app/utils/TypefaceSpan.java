/*
 * Applies a typeface read from the assets' fonts folder to spanned text, setting it for both
 * measuring and drawing so the widths and the rendering agree. Each constructor call looks up the
 * file name in a cache shared by the whole class and reads the asset only on the first request for
 * that name. Both update methods then set the cached typeface and turn on subpixel text.
 */
package com.hx.app.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a typeface from assets/fonts on a span of text, such as an action bar title. Typefaces are
 * loaded once per file.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontFile) {
        // The lock makes the check and the put one step, so two threads asking for the same new
        // file load it only once.
        synchronized (typefaces) {
            Typeface loaded = typefaces.get(fontFile);
            if (loaded == null) {
                loaded = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontFile);
                typefaces.put(fontFile, loaded);
            }
            typeface = loaded;
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
