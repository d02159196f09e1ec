package com.soldavo.android.ui.leanback.presenter;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid presenter that hands adapterListener to the grid's item adapter on every bind.
 */
public final class NotifyingVerticalGridPresenter extends VerticalGridPresenter {

    public NotifyingVerticalGridPresenter$NotifyingAdapterListener adapterListener;

    public NotifyingVerticalGridPresenter() {
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        VerticalGridPresenter.ViewHolder gridHolder = (VerticalGridPresenter.ViewHolder) holder;
        // item must be an ObjectAdapter, or the cast throws ClassCastException.
        gridHolder.mItemBridgeAdapter.setAdapter((ObjectAdapter) item);
        VerticalGridPresenter.VerticalGridItemBridgeAdapter itemBridgeAdapter = gridHolder.mItemBridgeAdapter;
        RecyclerView gridView = gridHolder.mGridView;
        // The listener is attached after setAdapter, on the adapter the grid reports. A null
        // adapterListener is passed through as is.
        gridView.setAdapter(itemBridgeAdapter);
        ((ItemBridgeAdapter) gridView.getAdapter()).mAdapterListener = this.adapterListener;
    }
}
