/*
 * Sends leanback item clicks through an ordered chain of ItemAction handlers fixed at
 * construction. On each click it reads the clicked view's Context and offers the item to each
 * action in turn until one handles it. With no actions, a click does nothing.
 */
package com.soldavo.android.ui.listener.leanback;

import android.content.Context;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class BaseItemViewClickedListener implements OnItemViewClickedListener {
    public final ArrayList<ItemAction> itemActions;

    public BaseItemViewClickedListener(ItemAction... actions) {
        ArrayList<ItemAction> list = new ArrayList<>();
        this.itemActions = list;
        Collections.addAll(list, actions);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // If the context can't be read, for instance because the holder is null, the click is
        // dropped and no action runs.
        Context context = null;
        try {
            context = itemViewHolder.view.getContext();
        } catch (Throwable ignored) {
        }
        if (context != null) {
            // Stops at the first action that handles the item
            Iterator<ItemAction> iterator = itemActions.iterator();
            while (iterator.hasNext() && !iterator.next().handleItem(context, item)) {
            }
        }
    }
}
