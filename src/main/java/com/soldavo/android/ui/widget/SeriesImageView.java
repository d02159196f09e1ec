/*
 * Shows a favorite series as a fixed-size image above its name, which wraps to at most two lines.
 * The constructor puts a multiple-titles placeholder at the given size, and setup writes the name
 * and, only when a thumbnail address is present, has Picasso load it into the image.
 */
package com.soldavo.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldavo.android.R;
import com.soldavo.android.bean.v4.FavoriteSeries;
import com.squareup.picasso.Picasso;

public class SeriesImageView extends LinearLayout {

    private ImageView        imageView;
    private SemiboldTextView textView;

    /**
     * imageWidth and imageHeight are used directly as pixel layout sizes for the image.
     */
    public SeriesImageView(Context context, int imageWidth, int imageHeight) {
        super(context);

        ViewGroup.LayoutParams lp;

        setOrientation(VERTICAL);

        imageView = new ImageView(context);
        lp = new ViewGroup.LayoutParams(imageWidth, imageHeight);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.ic_multiple_titles);
        addView(imageView);

        textView = new SemiboldTextView(context);
        lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(10, 10, 10, 0);
        textView.setTextColor(context.getResources().getColor(R.color.primary_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(textView);
    }

    public void setup(FavoriteSeries data) {
        textView.setText(data.getName());

        // isEmpty is true for both null and "", and in either case the placeholder stays.
        if (!TextUtils.isEmpty(data.getThumbnail())) {
            Picasso.get().load(data.getThumbnail()).into(imageView);
        }
    }
}
