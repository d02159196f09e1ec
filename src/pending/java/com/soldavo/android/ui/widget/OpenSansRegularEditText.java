package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.soldavo.android.di.koin.instance.ResolutionContext;

/**
 * Edit text that uses the Typeface from the qualifier field of the context's ResolutionContext,
 * shared with RegularTextView and AutoCompleteTextView.
 */
public class OpenSansRegularEditText extends AppCompatEditText {

    public OpenSansRegularEditText(Context context) {
        super(context);
        // Set after the super constructor, so it overrides any typeface from XML attributes.
        Typeface typeface = (Typeface) ResolutionContext.getInstance(context).qualifier;
        setTypeface(typeface);
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = (Typeface) ResolutionContext.getInstance(context).qualifier;
        setTypeface(typeface);
    }

    public OpenSansRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = (Typeface) ResolutionContext.getInstance(context).qualifier;
        setTypeface(typeface);
    }
}
