/*
 * Shows Library objects as padded text rows in both normal and drop-down lists; setLibraries fills
 * both the libraries field that the attached filter reads and the adapter's own item list, so
 * filtering and display work from the same data.
 */
package com.soldavo.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.fragment.app.FragmentActivity;

import com.soldavo.android.R;
import com.soldavo.android.bean.Library;
import com.soldavo.android.ui.widget.RegularTextView;

import java.util.ArrayList;
import java.util.List;

public final class LibraryListAdapter extends ArrayAdapter {
    public final LibraryListAdapter$InternalFilter filter;
    public List<Library> libraries;

    public LibraryListAdapter(FragmentActivity context) {
        super(context, 0);

        filter = new LibraryListAdapter$InternalFilter(this);
        libraries = new ArrayList<>();
    }

    /**
     * Both the filter's list and the rows become the given libraries.
     */
    public final void setLibraries(List<Library> libraries) {
        // The field keeps the caller's list object itself, so later edits to that list reach the
        // filter but not the rows added below.
        this.libraries = libraries;
        clear();
        addAll(libraries);
    }

    @Override
    public final View getDropDownView(int position, View view, ViewGroup parent) {
        return getView(position, view, parent);
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        Library library = (Library) getItem(position);

        RegularTextView textView;
        // A new RegularTextView gets its color and 40-pixel padding only when nothing is recycled;
        // a reused view is cast back, so any convert view passed in must be one this method made.
        if (view == null) {
            Context context = getContext();
            textView = new RegularTextView(context);
            textView.setTextColor(context.getColor(R.color.secondary_text));
            textView.setPadding(40, 40, 40, 40);
        } else {
            textView = (RegularTextView) view;
        }

        textView.setText(library.name);

        return textView;
    }
}
