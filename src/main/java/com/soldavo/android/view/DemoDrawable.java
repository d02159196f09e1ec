/*
 * Draws a bitmap with a semi-transparent ribbon drawable pinned to its top-right corner and the
 * text "DEMO" rotated 45 degrees over the ribbon. The constructor sizes the text from screen
 * density and prepares the ribbon and paint. onBoundsChange keeps the ribbon positioned whenever
 * the drawable is resized. draw paints in the order bitmap, ribbon, text, so each layer covers the
 * one before it.
 */
package com.soldavo.android.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DemoDrawable extends BitmapDrawable
{

    private final int fontSize;
    private final int offsetSize;
    private Drawable ribbon;
    private Paint textPaint;

    private float scaleFactor = 1;

    public DemoDrawable(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);

        float density = res.getDisplayMetrics().density;
        // Density is cast to int before multiplying, so a fractional density is truncated: at
        // density 1.5 the font size is 12, not 18.
        fontSize = 12 * (int) density;
        offsetSize = 6 * (int) density;
        ribbon = res.getDrawable(2131231388);
        // Alpha is on a 0 to 255 scale, so 244 leaves the ribbon slightly translucent.
        ribbon.setAlpha(244);

        textPaint = new Paint();
        textPaint.setColor(Color.argb(192, 255, 255, 255));
        textPaint.setShadowLayer(1, 0, 1, Color.argb(160, 0, 0, 0));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAlpha(255);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public final int getIntrinsicWidth()
    {
        // Reports the bitmap's own size multiplied by scaleFactor; at the initial factor of 1 it
        // equals the bitmap size.
        return (int) (super.getIntrinsicWidth() * scaleFactor);
    }

    @Override
    public final int getIntrinsicHeight()
    {
        return (int) (super.getIntrinsicHeight() * scaleFactor);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom)
    {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    protected final void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // Pin the ribbon to the top-right corner
        int top = bounds.top;
        int right = bounds.right;
        int width = ribbon.getIntrinsicWidth();
        // With bounds.right 200 and a ribbon width of 50, the ribbon spans x 150 to 200, using its
        // intrinsic size rather than scaling.
        int left = right - width;
        int height = ribbon.getIntrinsicHeight();
        int bottom = top + height;
        ribbon.setBounds(left, top, right, bottom);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        super.draw(canvas);
        ribbon.draw(canvas);

        // Saving and restoring the canvas keeps the 45-degree rotation from affecting anything
        // drawn after this drawable.
        canvas.save();
        // The sum is divided as an int before conversion to float: with a ribbon width of 41 and
        // an offset of 6, x is left plus 23.
        float x = ribbon.getBounds().left + (ribbon.getIntrinsicWidth() + offsetSize) / 2;
        float y = ribbon.getBounds().top + (ribbon.getIntrinsicHeight() - offsetSize) / 2;
        canvas.rotate(45, x, y);
        canvas.drawText("DEMO", x, y, textPaint);
        canvas.restore();
    }

}
