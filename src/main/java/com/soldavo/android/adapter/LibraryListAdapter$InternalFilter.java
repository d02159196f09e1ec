/*
 * Filters a LibraryListAdapter without narrowing anything: performFiltering reports the adapter's
 * whole libraries list and its size, and publishResults only notifies the adapter, never copying
 * the values into it.
 */
package com.soldavo.android.adapter;

import android.widget.Filter;

public final class LibraryListAdapter$InternalFilter extends Filter {
    private final LibraryListAdapter adapter;

    public LibraryListAdapter$InternalFilter(LibraryListAdapter libraryListAdapter) {
        super();
        adapter = libraryListAdapter;
    }

    // Returns the adapter's full library list; the constraint is not applied.
    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        filterResults.values = adapter.libraries;
        filterResults.count = adapter.libraries.size();

        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // A list of size zero at filtering time takes the invalidate branch instead of a plain
        // refresh.
        if (filterResults.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
