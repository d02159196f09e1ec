/*
 * Shows one image full screen on a black background in a ZoomImageView, with a round close button
 * pinned to the top right. display loads the given source into the zoom view through Picasso. The
 * close button clears the image and removes the viewer from the host Activity's decor view, so the
 * viewer only disappears that way if it was added to that decor view, and the context must be an
 * Activity.
 */
package com.soldavo.android.ui.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldavo.android.R;
import com.soldavo.android.ui8.widget.ZoomImageView;
import com.squareup.picasso.Picasso;

public class EbookImageViewer extends FrameLayout {

    private final ZoomImageView imageView;
    private String imageSource;

    public EbookImageViewer(Context context) {
        super(context);

        Resources resources = context.getResources();
        // Density is kept as a float, so for example 1.5 gives a 40x40 button of 60 px.
        final float bitmapScale = resources.getDisplayMetrics().density;
        setBackgroundColor(Color.BLACK);

        imageView = new ZoomImageView(context, null);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(imageView);

        ImageView closeButton = new ImageView(context);
        // All sizes are dp multiplied by density: a 40 square button, a top margin of 25 and a
        // right margin of 6. With the 6 padding on each side, density 2 gives an 80 px button with
        // a 56 px icon area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(40 * bitmapScale), Math.round(40 * bitmapScale));
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = Math.round(25 * bitmapScale);
        layoutParams.rightMargin = Math.round(6 * bitmapScale);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setPadding(Math.round(6 * bitmapScale), Math.round(6 * bitmapScale), Math.round(6 * bitmapScale), Math.round(6 * bitmapScale));
        closeButton.setImageResource(R.drawable.round_close_button);
        closeButton.setContentDescription(context.getString(R.string.close_content_description));
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resource id 0 clears the drawable, so the loaded bitmap is released from the
                // view before the viewer leaves the window.
                imageView.setImageResource(0);
                ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(EbookImageViewer.this);
            }
        });
        addView(closeButton);
    }

    public final void display(String imageSource) {
        this.imageSource = imageSource;

        // Picasso loads the image asynchronously and sets it on the view when it is ready. A later
        // display call on the same view replaces any request still pending.
        Picasso.get()
               .load(this.imageSource)
               .into(imageView);
    }
}
