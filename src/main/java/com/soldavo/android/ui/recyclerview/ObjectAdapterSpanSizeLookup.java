/*
 * Gives each grid position the span size that its item's presenter reports.
 */
package com.soldavo.android.ui.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ObjectAdapterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final ObjectAdapter adapter;

    public ObjectAdapterSpanSizeLookup(ObjectAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final int getSpanSize(int position) {
        ObjectAdapter adapter = this.adapter;
        // The item at the adapter position is read from the adapter's items.
        Object item = adapter.items.get(position);
        // The same selector that chooses the item's presenter also decides its width in spans.
        return adapter.selector.getPresenter(item).getItemSpanSize();
    }
}
