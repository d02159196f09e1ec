package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.soldavo.android.util.OpenSansTypeface;

/**
 * Auto-complete field that uses the Typeface from the regular field of the context's
 * OpenSansTypeface, the same one used by RegularTextView.
 */
public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public AutoCompleteTextView(Context context) {
        super(context);
        // Set after the super constructor, so it replaces any typeface that styles or attributes
        // applied.
        Typeface typeface = OpenSansTypeface.getInstance(context).regular;
        setTypeface(typeface);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = OpenSansTypeface.getInstance(context).regular;
        setTypeface(typeface);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = OpenSansTypeface.getInstance(context).regular;
        setTypeface(typeface);
    }

    @Override
    public void replaceText(CharSequence text) {
        // Selecting a suggestion leaves the typed text unchanged.
    }
}
