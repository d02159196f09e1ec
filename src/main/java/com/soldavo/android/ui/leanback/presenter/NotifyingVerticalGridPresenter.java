package com.soldavo.android.ui.leanback.presenter;

import androidx.leanback.widget.ItemBridgeAdapter;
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

    public NotifyingVerticalGridPresenter(int zoomFactor, boolean useFocusDimmer) {
        super(zoomFactor, useFocusDimmer);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // item must be an ObjectAdapter, or the cast throws ClassCastException.
        super.onBindViewHolder(holder, item);
        // The listener is attached after the adapter is bound, on the adapter the grid reports. A
        // null adapterListener is passed through as is.
        RecyclerView gridView = ((VerticalGridPresenter.ViewHolder) holder).getGridView();
        ((ItemBridgeAdapter) gridView.getAdapter()).setAdapterListener(this.adapterListener);
    }
}
