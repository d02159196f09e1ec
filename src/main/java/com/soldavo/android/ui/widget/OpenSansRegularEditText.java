/*
 * An editable text field set in the regular face of the context's OpenSansTypeface. Each
 * constructor runs the matching superclass constructor first and then applies that face.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.soldavo.android.util.OpenSansTypeface;

/**
 * Edit text that uses the Typeface from the regular field of the context's OpenSansTypeface,
 * shared with RegularTextView and AutoCompleteTextView.
 */
public class OpenSansRegularEditText extends AppCompatEditText {

    /**
     * The face is set after super, so it replaces any typeface that XML attributes or a style
     * applied during construction, for the hint as well as the typed text.
     */
    public OpenSansRegularEditText(Context context) {
        super(context);
        Typeface typeface = OpenSansTypeface.getInstance(context).regular;
        setTypeface(typeface);
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = OpenSansTypeface.getInstance(context).regular;
        setTypeface(typeface);
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = OpenSansTypeface.getInstance(context).regular;
        setTypeface(typeface);
    }
}
