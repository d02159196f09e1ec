/*
 * Gives the grid span for each position by asking the presenter that the adapter selects for that
 * item.
 */
package o.com.soldavo.android.ui.recyclerview;

import androidx.appcompat.view.menu.BaseMenuWrapper;

public final class ObjectAdapterSpanSizeLookup extends BaseMenuWrapper {
    public final ObjectAdapter adapter;

    public ObjectAdapterSpanSizeLookup(ObjectAdapter objectAdapter) {
        super(2, false);
        this.adapter = objectAdapter;
    }

    @Override // androidx.appcompat.view.menu.BaseMenuWrapper
    public final int getSpanSize(int i) {
        ObjectAdapter objectAdapter = this.adapter;
        Object obj = objectAdapter.items.get(i);
        // The span comes from the presenter alone, so items that share a presenter share a span
        // size.
        return objectAdapter.selector.getPresenter(obj).getItemSpanSize();
    }
}
