/*
 * Holds the row views of one browse item together with a title-click listener, so a binder can
 * fill them in without repeated lookups. Every field is final, so a holder keeps the references it
 * was built with.
 */
package com.soldavo.android.ui.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavo.android.ui.listener.OnTitleClickedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.view.ThumbnailImageView;

public final class ApiBrowseViewHolder extends RecyclerView.ViewHolder {
    public final TextView availabilityLabel;
    public final ImageView kindIcon;
    public final TextView kindLabel;
    public final ImageView licenseIcon;
    public final TextView pa;
    public final TextView subTitle;
    public final ThumbnailImageView thumbnail;
    public final TextView title;
    public final OnTitleClickedListener listener;

    public ApiBrowseViewHolder(LinearLayout layout) {
        // Every view field and the listener are set to null, so code that uses a holder built this
        // way must check for null before touching them.
        this(layout, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The arguments are stored as given, in the same order as the field list except that
     * licenseIcon comes first, and the root view goes to the RecyclerView superclass.
     */
    public ApiBrowseViewHolder(View view, ImageView licenseIcon, TextView availabilityLabel, ThumbnailImageView thumbnail, ImageView kindIcon, TextView kindLabel, TextView pa, TextView title, TextView subTitle, OnTitleClickedListener listener) {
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
