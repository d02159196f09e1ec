/*
 * Holds references to the views of one browse row and its click listener, so binding code can fill
 * the row without looking views up again. Every field is fixed at construction. The one-argument
 * constructor keeps only the root layout and leaves every view and the listener null.
 */
package o.com.soldavo.android.ui.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.view.ThumbnailImageView;

import o.com.soldavo.android.ui.listener.OnTitleClickedListener;

public final class ApiBrowseViewHolder extends RecyclerView.ViewHolder {
    public final TextView pa;
    public final TextView availabilityLabel;
    public final ImageView kindIcon;
    public final TextView kindLabel;
    /**
     * Null when the holder is built through the single-argument constructor.
     */
    public final OnTitleClickedListener listener;
    public final ImageView licenseIcon;

    public final TextView subTitle;

    /**
     * Null when the holder is built through the single-argument constructor, like every other view
     * field.
     */
    public final ThumbnailImageView thumbnail;

    public final TextView title;

    /**
     * 调用下面的构造函数，并将指定部分的参数设置为null
     */
    public ApiBrowseViewHolder(LinearLayout linearLayout) {
        this(linearLayout, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Stores the given views exactly as passed; nothing is looked up from the root view.
     */
    public ApiBrowseViewHolder(View view, ImageView licenseIcon, TextView availabilityLabel, ThumbnailImageView thumbnail, ImageView kindIcon, TextView kindLabel, TextView pa, TextView title, TextView subTitle, OnTitleClickedListener listener) {
        // RecyclerView.ViewHolder rejects a null item view, so the root must be non-null. The
        // other arguments may be null.
        super(view);
        this.licenseIcon = licenseIcon;
        this.availabilityLabel = availabilityLabel;
        this.thumbnail = thumbnail;
        this.kindIcon = kindIcon;
        this.kindLabel = kindLabel;
        this.pa = pa;
        this.title = title;
        this.subTitle = subTitle;
        this.listener = listener;
    }
}
