/*
 * Builds a TextView in code with the given text, one of three asset fonts, a size in sp, and
 * either centered or given gravity, sized to wrap its content through LinearLayout params. Each
 * constructor repeats the same steps. The overloads differ only in taking a String or a Spanned,
 * and in using a given color and gravity rather than black and center. getFont is static and loads
 * the fonts from assets every time it is called.
 */
package com.hx.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTextView extends TextView {
    Context context;

    /**
     * Black text, centered in its own bounds.
     */
    public CustomTextView(Context context, String text, int font,float size){
        super(context);
        this.context = context;
        setText(text);
        // The font id is also passed as the Typeface style argument, where 1 equals Typeface.BOLD.
        // Its italic bit is cleared, so the Book id (2) is not slanted as Typeface.ITALIC.
        setTypeface(getFont(context,font),font & ~Typeface.ITALIC);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTextColor(Color.parseColor("#000000"));
        // Size is taken in scaled pixels, so it follows the user's font scale setting; a size of
        // 14 gives 14sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        setGravity(Gravity.CENTER);
    }

    /**
     * Same steps as the String form, but the Spanned text keeps its spans.
     */
    public CustomTextView(Context context, Spanned text, int font,float size){
        super(context);
        this.context = context;
        setText(text);
        setTypeface(getFont(context,font),font & ~Typeface.ITALIC);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTextColor(Color.parseColor("#000000"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        setGravity(Gravity.CENTER);
    }

    /**
     * Takes a color int, such as Color.RED, in place of black; gravity stays centered.
     */
    public CustomTextView(Context context, String text, int font,float size,int color){
        super(context);
        this.context = context;
        setText(text);
        setTypeface(getFont(context,font),font & ~Typeface.ITALIC);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        setGravity(Gravity.CENTER);
    }

    /**
     * Takes both a color and a Gravity value, such as Gravity.START, in place of center.
     */
    public CustomTextView(Context context, String text, int font,float size,int color,int gravity){
        super(context);
        this.context = context;
        setText(text);
        setTypeface(getFont(context,font),font & ~Typeface.ITALIC);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        setGravity(gravity);
    }

    /**
     * Sets gravity before size, unlike the other constructors; the order of these two setters does
     * not change the result.
     */
    public CustomTextView(Context context, Spanned text, int font,float size,int color,int gravity){
        super(context);
        this.context = context;
        setText(text);
        setTypeface(getFont(context,font),font & ~Typeface.ITALIC);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTextColor(color);
        setGravity(gravity);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * Creates all three typefaces from their font files on every call before choosing one, so each
     * view built this way reads three assets; an id of 1 gives Bold, 0 gives Light, and any other
     * value, such as 2 or 5, gives Book.
     */
    public static Typeface getFont(Context context,int id){
        Typeface tf_regular;
        Typeface tf_bold = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Bold.ttf");
        tf_regular = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Light.ttf");
        Typeface tf_book = Typeface.createFromAsset(context.getAssets(),"fonts/GothamRnd-Book.ttf");
        /*
        CustomTypeFace
        bold = 1
        regular=0
        book=2
         */
        Typeface tf;
        if (id==1) {
             tf = tf_bold;
        }else if (id==0){
            tf = tf_regular;
        }else {
            tf = tf_book;
        }
        return tf;
    }

}
