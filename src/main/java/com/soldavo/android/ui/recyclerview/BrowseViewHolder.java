/*
 * Holds the views of one browse card (thumbnail, title, pa and subtitle text) plus the card's
 * click listener. The adapters can then rebind a recycled card by setting text, image and listener
 * item directly, without looking views up.
 */
package com.soldavo.android.ui.recyclerview;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.view.ThumbnailImageView;

public final class BrowseViewHolder extends RecyclerView.ViewHolder {
    public final ThumbnailImageView imageView;
    public final TextView title;
    public final TextView pa;
    public final TextView subtitle;
    public final OnTitleClickedListener listener;

    /**
     * This constructor leaves every field null. Both adapters' bind code dereferences these
     * fields, so a holder made this way must not be bound by them.
     */
    public BrowseViewHolder(View itemView) {
        super(itemView);

        this.imageView = null;
        this.title = null;
        this.pa = null;
        this.subtitle = null;
        this.listener = null;
    }

    /**
     * Used by both adapters, which build the card views in code and pass them in here.
     */
    public BrowseViewHolder(View itemView, ThumbnailImageView imageView, TextView title, TextView pa, TextView subtitle, OnTitleClickedListener listener) {
        super(itemView);

        this.imageView = imageView;
        this.title = title;
        this.pa = pa;
        this.subtitle = subtitle;
        this.listener = listener;
    }
}
