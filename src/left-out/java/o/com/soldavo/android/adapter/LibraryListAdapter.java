/*
 * Shows each Library in a list or spinner as a padded text row with the secondary text colour,
 * displaying only the library's name. The drop-down list uses the same row building, and filtering
 * goes through one filter created with the adapter.
 */
package o.com.soldavo.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.soldavo.android.R;
import com.soldavo.android.bean.Library;
import com.soldavo.android.ui.widget.RegularTextView;

import java.util.ArrayList;
import java.util.List;

import androidx.cursoradapter.widget.CursorFilter;

public final class LibraryListAdapter extends ArrayAdapter {
    /**
     * Created once per adapter and handed out by getFilter, so every caller shares this filter.
     */
    public final CursorFilter filter = new CursorFilter(this);
    public List libraries = new ArrayList();

    public LibraryListAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity, 0);
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // Drop-down rows are built by getView, so they look the same as the closed row.
        return getView(i, view, viewGroup);
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }

    @Override
    public final View getView(final int i, View view, ViewGroup viewGroup) {
        // Items come from the ArrayAdapter's own list and must be Library instances, or this cast
        // throws.
        Library library = (Library) getItem(i);
        RegularTextView regularTextView;
        if (view == null) {
            Context context = getContext();
            regularTextView = new RegularTextView(context);
            regularTextView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
            // setPadding takes pixels, so the row's spacing changes with screen density.
            regularTextView.setPadding(40, 40, 40, 40);
        } else {
            // Recycled views are assumed to be rows this adapter built earlier.
            regularTextView = (RegularTextView) view;
        }
        regularTextView.setText(library.name);
        return regularTextView;
    }
}
