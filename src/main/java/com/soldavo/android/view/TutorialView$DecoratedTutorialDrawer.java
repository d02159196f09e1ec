/*
 * Holds the paints, sizes and drawable that TutorialView needs to draw its overlay, resolved once
 * from an Activity when the overlay is built. The eraser paint cuts the spotlight hole, the basic
 * paint copies the finished buffer onto the screen, and the radius is converted from
 * density-independent units to pixels.
 */
package com.soldavo.android.view;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.soldavo.android.R;

public final class TutorialView$DecoratedTutorialDrawer {
    public final int backgroundColor;
    public final Paint basicPaint;
    public final Paint eraserPaint;
    public final Drawable showcaseDrawable;
    public final float showcaseRadius;

    public TutorialView$DecoratedTutorialDrawer(Activity context) {
        PorterDuffXfermode drawMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        this.eraserPaint = new Paint();
        // Alpha is set to 0 after the color, so the source is fully transparent; under MULTIPLY
        // the result alpha is source alpha times destination alpha, so every pixel this paint
        // covers becomes transparent.
        this.eraserPaint.setColor(16777215);
        this.eraserPaint.setAlpha(0);
        this.eraserPaint.setXfermode(drawMode);
        this.eraserPaint.setAntiAlias(true);
        this.basicPaint = new Paint();
        // 94 density-independent units in pixels, e.g. density 2.0 gives a 188 px radius.
        this.showcaseRadius = 94.0F * context.getResources().getDisplayMetrics().density;
        this.showcaseDrawable = ContextCompat.getDrawable(context, R.drawable.tutorial_bubble);
        // Translucent fill painted over the whole buffer before the hole is cut.
        this.backgroundColor = ContextCompat.getColor(context, R.color.black_partial_opacity);
    }
}
