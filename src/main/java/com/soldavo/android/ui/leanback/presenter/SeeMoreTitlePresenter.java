/*
 * Shows a fixed "see more" card: each view is inflated from the see-more layout, and binding sets
 * the same label whatever the item is.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.util.ResourceCache;

public class SeeMoreTitlePresenter extends Presenter {
    public ResourceCache resourceCache;

    public SeeMoreTitlePresenter() {
        super();
        resourceCache = new ResourceCache();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The view lookup goes through ResourceCache rather than findViewById directly.
        TextView primaryTextView = (TextView) resourceCache.getViewById(
                R.id.primary_text,
                viewHolder.view
        );
        primaryTextView.setText(R.string.see_more_label);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // from a parent.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.leanback_see_more_title_view,
                null
        ));
    }
}
