package com.soldavo.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.soldavo.android.ui8.widget.ObservableImageView;

/**
 * ObservableImageView drawn clipped to the largest circle centred in its bounds.
 */
public class CircleImageView extends ObservableImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
