/*
 * An ImageView that can pass a Bitmap of each newly set image to a listener. Both setImageDrawable
 * and setImageResource turn the current drawable into a Bitmap and hand it to the listener if one
 * is set. A BitmapDrawable gives its own bitmap, and a VectorDrawable is drawn into a new bitmap
 * at its intrinsic size. Other drawable types give no bitmap, so the listener is not called.
 * createBackgroundLoader returns a listener that builds a day/night palette from the bitmap and
 * applies the result as this view's background.
 */
package com.soldavo.android.ui8.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import kotlin.Unit;
import com.soldavo.android.ui.util.DrawableUtilKt;

public class ObservableImageView extends ImageView
{
    public interface OnBitmapDrawableLoadedListener
    {
        void onBitmapDrawableLoaded(Bitmap toBitmap);
    }

    /**
     * Only images set after this is assigned are reported; assigning it does not replay the
     * drawable already shown.
     */
    private OnBitmapDrawableLoadedListener onBitmapDrawableLoadedListener;

    public ObservableImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ObservableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObservableImageView(Context context)
    {
        super(context);
    }

    /**
     * Returns null for any drawable that is neither a BitmapDrawable nor a VectorDrawable, and
     * callers skip the callback in that case.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable)
    {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else if (drawable instanceof VectorDrawable)
        {
            bitmap = getBitmapFromVectorDrawable((VectorDrawable) drawable);
        }

        return bitmap;
    }

    private Bitmap getBitmapFromVectorDrawable(VectorDrawable drawable)
    {
        // The intrinsic width and height must both be positive, because Bitmap.createBitmap
        // rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the full canvas so the vector scales to fill the bitmap rather than
        // drawing at any earlier bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * The Unit return type lets this method be passed as the Kotlin callback that receives the
     * generated background drawable.
     */
    private Unit setBackgroundFromDrawable(Drawable drawable)
    {
        setBackground(drawable);
        return null;
    }

    private void generateBackgroundPalette(Bitmap bitmap)
    {
        DrawableUtilKt.generateDayNightPalette(bitmap, this::setBackgroundFromDrawable);
    }

    /**
     * The returned listener has no effect until it is passed to setOnBitmapDrawableLoadedListener.
     */
    public OnBitmapDrawableLoadedListener createBackgroundLoader()
    {
        return this::generateBackgroundPalette;
    }

    public OnBitmapDrawableLoadedListener getOnBitmapDrawableLoadedListener()
    {
        return onBitmapDrawableLoadedListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        if (onBitmapDrawableLoadedListener != null && drawable != null)
        {
            Bitmap toBitmap = getBitmapFromDrawable(drawable);
            if (toBitmap != null)
            {
                onBitmapDrawableLoadedListener.onBitmapDrawableLoaded(toBitmap);
            }
        }
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        // The drawable is read back after super resolves the resource, because only the id is
        // passed in.
        Drawable drawable = getDrawable();
        if (onBitmapDrawableLoadedListener != null && drawable != null)
        {
            Bitmap toBitmap = getBitmapFromDrawable(drawable);
            if (toBitmap != null)
            {
                onBitmapDrawableLoadedListener.onBitmapDrawableLoaded(toBitmap);
            }
        }
    }

    public void setOnBitmapDrawableLoadedListener(OnBitmapDrawableLoadedListener onBitmapDrawableLoadedListener)
    {
        this.onBitmapDrawableLoadedListener = onBitmapDrawableLoadedListener;
    }

}
