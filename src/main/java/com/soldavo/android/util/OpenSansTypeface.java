/*
 * Loads six font resources into Typeface fields and shares one holder across the process through
 * getInstance.
 */
package com.soldavo.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.soldavo.android.R;

public class OpenSansTypeface {

    public final Typeface bold;
    public final Typeface semibold;
    public final Typeface semiboldItalic;
    public final Typeface regular;
    public final Typeface light;
    public final Typeface italic;

    public static OpenSansTypeface instance;

    /**
     * Synchronized lazy creation: the first caller's context loads the fonts, and contexts passed
     * in later calls are ignored.
     */
    public static synchronized OpenSansTypeface getInstance(Context context) {
        if (instance == null) {
            instance = new OpenSansTypeface(context);
        }
        return instance;
    }

    @SuppressLint("ResourceType")
    public OpenSansTypeface(Context context) {
        bold = ResourcesCompat.getFont(context, R.font.open_sans_bold);
        semibold = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold);
        semiboldItalic = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold_italic);
        regular = ResourcesCompat.getFont(context, R.font.open_sans);
        light = ResourcesCompat.getFont(context, R.font.open_sans_light);
        italic = ResourcesCompat.getFont(context, R.font.open_sans_italic);
    }

}
