/*
 * Builds, in code and not from XML, a vertical column with an image view sized imageSize by
 * imageSize above a centered caption of up to two lines. The image shows a placeholder drawable
 * until a caller replaces it, and callers reach both child views through the getters to fill them.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavo.android.R;

public class ArtistImageView
        extends LinearLayout
{
    private RoundedImageView imageView;
    private SemiboldTextView textView;

    public ArtistImageView(Context context, int imageSize)
    {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // set up the image view
        imageView = new RoundedImageView(context);
        // Layout params take pixels, so imageSize is used as a pixel count for both width and
        // height.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
        // The placeholder stays until a caller sets another image through getImageView.
        imageView.setImageResource(R.drawable.img_artist_placeholder);
        addView(imageView);

        textView = new SemiboldTextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setMaxLines(2);
        // Padding values are raw pixels, not dp, so the gap under the image looks smaller on
        // denser screens.
        textView.setPadding(10, 10, 10, 0);
        int color = context.getResources().getColor(R.color.dark);
        textView.setTextColor(color);
        // The size is in sp, so the caption follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(textView);
    }

    public final ImageView getImageView()
    {
        return imageView;
    }

    public final TextView getTextView()
    {
        return textView;
    }
}
