package com.soldavo.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array-backed list adapter whose subclasses build their rows in getView from context and items.
 */
public class ListAdapter<T> extends ArrayAdapter<T> {

    protected final Context context;
    protected final List<T> items;

    public ListAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    /**
     * The rows become the given items; the adapter keeps its own list, so the caller's list is
     * only copied.
     */
    public void setItems(List<T> newItems) {
        clear();
        addAll(newItems);
    }
}
