/*
 * Shows text in the semibold face of the context's OpenSansTypeface. Each constructor runs the
 * matching superclass constructor first and then sets that face.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.soldavo.android.util.OpenSansTypeface;

/**
 * Text view that always uses the Typeface from the semibold field of the context's OpenSansTypeface.
 */
public class SemiboldTextView extends AppCompatTextView {

    /**
     * The face is set after super, so it replaces any typeface that XML attributes or a style
     * applied during construction.
     */
    public SemiboldTextView(Context context) {
        super(context);
        Typeface typeface = OpenSansTypeface.getInstance(context).semibold;
        setTypeface(typeface);
    }

    public SemiboldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = OpenSansTypeface.getInstance(context).semibold;
        setTypeface(typeface);
    }

    public SemiboldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = OpenSansTypeface.getInstance(context).semibold;
        setTypeface(typeface);
    }
}
