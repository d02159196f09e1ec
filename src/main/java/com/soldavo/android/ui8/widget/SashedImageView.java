/*
 * Shows images either unchanged or, while the sashed flag is set, as a DemoDrawable built from the
 * given drawable's bitmap; null drawables always pass through unchanged.
 */
package com.soldavo.android.ui8.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldavo.android.view.DemoDrawable;

public class SashedImageView extends ObservableImageView {

    private boolean sashed;

    public SashedImageView(Context context) {
        super(context);
    }

    public SashedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SashedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Affects only later setImageDrawable calls; the image already shown is not rewrapped.
     */
    public void setSashed(boolean sashed) {
        this.sashed = sashed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // When sashed, a non-null drawable must be a BitmapDrawable, since its bitmap is taken by
        // cast.
        if (drawable != null && this.sashed) {
            super.setImageDrawable(new DemoDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap()));
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
