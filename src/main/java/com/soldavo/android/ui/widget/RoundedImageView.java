/*
 * Draws bitmap images as circles: setImageDrawable wraps a BitmapDrawable's bitmap in a circular
 * RoundedBitmapDrawable before handing it to the superclass. Every constructor sets FIT_XY, which
 * stretches the image to the view's bounds.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with a defStyleAttr of 0.
        this(context, attrs, 0);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), ((BitmapDrawable) drawable).getBitmap());
            // setCircular makes the drawable clip its bitmap to a circle.
            roundedDrawable.setCircular(true);

            BitmapShader mBitmapShader = (BitmapShader) roundedDrawable.getPaint().getShader();
            Paint mPaint = roundedDrawable.getPaint();

            // The radius is half the bitmap's shorter intrinsic side, using integer division. For
            // example, a 300 by 201 bitmap gives min 201, so the radius is 100.
            roundedDrawable.setCornerRadius(Math.min(roundedDrawable.getIntrinsicHeight(), roundedDrawable.getIntrinsicWidth()) / 2);

            // The shader read from the paint above is set back on that same paint, and then
            // invalidateSelf asks for a redraw.
            mPaint.setShader(mBitmapShader);
            roundedDrawable.invalidateSelf();

            super.setImageDrawable(roundedDrawable);

        }
    }

}
