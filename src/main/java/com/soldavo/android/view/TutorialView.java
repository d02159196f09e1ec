/*
 * A full-window overlay that dims the screen, cuts a transparent circle at a chosen point, draws a
 * bubble drawable over it, and shows an inflated layout on top; any touch dismisses it. showAt
 * stores the point and attaches the view to the Activity's decor view. Each global layout then
 * calls updateBitmap, which sizes an offscreen buffer to the view. dispatchDraw paints the dim
 * layer, the hole and the bubble into that buffer and copies it to the screen before drawing the
 * children. onTouch detaches the listener and the view and recycles the buffer, so showAt must be
 * called again to show it.
 */
package com.soldavo.android.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class TutorialView extends RelativeLayout implements View.OnTouchListener {
    private final Activity context;
    private final TutorialView$DecoratedTutorialDrawer drawer;
    /**
     * -1 means no point has been set; dispatchDraw skips the overlay while either coordinate is
     * negative.
     */
    private int showcaseX = -1;
    private int showcaseY = -1;
    private Bitmap bitmapBuffer;
    /**
     * Kept in a field so the same listener instance can be removed in onTouch and showAt.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateBitmap;

    public TutorialView(Activity context, int layoutId) {
        super(context);

        this.context = context;
        this.drawer = new TutorialView$DecoratedTutorialDrawer(context);

        setFitsSystemWindows(true);
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        setClickable(true);
        setOnTouchListener(this);
        View.inflate(context, layoutId, this);
    }

    private void clearBitmap() {
        if (this.bitmapBuffer != null && !this.bitmapBuffer.isRecycled()) {
            this.bitmapBuffer.recycle();
            this.bitmapBuffer = null;
        }

    }

    private boolean haveBoundsChanged() {
        // Requires bitmapBuffer to be non-null; updateBitmap only calls this after its null check.
        return this.getMeasuredWidth() != this.bitmapBuffer.getWidth() || this.getMeasuredHeight() != this.bitmapBuffer.getHeight();
    }

    public final void updateBitmap() {
        // A new buffer is allocated only on the first layout or after the measured size changes,
        // so repeated layouts at the same size reuse it.
        if (this.bitmapBuffer == null || this.haveBoundsChanged()) {
            if (this.bitmapBuffer != null) {
                this.bitmapBuffer.recycle();
            }

            this.bitmapBuffer = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (this.showcaseX < 0 || this.showcaseY < 0 || this.bitmapBuffer == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // The whole buffer is refilled each frame, which also clears the previous hole and bubble
        // before they are redrawn.
        this.bitmapBuffer.eraseColor(this.drawer.backgroundColor);
        TutorialView$DecoratedTutorialDrawer decoratedTutorialDrawer = this.drawer;
        Bitmap bitmapBuffer = this.bitmapBuffer;
        float showcaseX = (float) this.showcaseX;
        float showcaseY = (float) this.showcaseY;
        Canvas bufferCanvas = new Canvas(bitmapBuffer);
        Paint eraserPaint = decoratedTutorialDrawer.eraserPaint;
        bufferCanvas.drawCircle(showcaseX, showcaseY, decoratedTutorialDrawer.showcaseRadius, eraserPaint);
        Drawable showcaseDrawable = decoratedTutorialDrawer.showcaseDrawable;
        // The bubble is drawn at half its intrinsic size and centred on the point: a 200x120
        // drawable at (300, 400) gets bounds (250, 370, 350, 430), i.e. 100x60.
        int showcaseWidth = showcaseDrawable.getIntrinsicWidth() / 4;
        int showcaseHeight = showcaseDrawable.getIntrinsicHeight() / 4;
        int left = (int) (showcaseX - (float) showcaseWidth);
        int top = (int) (showcaseY - (float) showcaseHeight);
        int right = showcaseDrawable.getIntrinsicWidth() / 2 + left;
        int bottom = showcaseDrawable.getIntrinsicHeight() / 2 + top;
        showcaseDrawable.setBounds(left, top, right, bottom);
        showcaseDrawable.draw(bufferCanvas);

        canvas.drawBitmap(this.bitmapBuffer, 0.0F, 0.0F, this.drawer.basicPaint);
        // Children are drawn after the buffer, so the inflated layout sits above the dimmed
        // overlay.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        ((ViewGroup) this.context.getWindow().getDecorView()).removeView(this);
        this.clearBitmap();
        // Returning true consumes the touch, so it does not reach views beneath the overlay.
        return true;
    }

    public void showAt(int showcaseX, int showcaseY) {
        this.showcaseX = showcaseX;
        this.showcaseY = showcaseY;
        // Removing before adding keeps the listener registered only once when showAt is called
        // more than once.
        getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        ((ViewGroup) this.context.getWindow().getDecorView()).addView(this);
    }
}
