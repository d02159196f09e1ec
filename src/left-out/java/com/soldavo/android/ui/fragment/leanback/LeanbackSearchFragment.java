/*
 * A leanback search screen, built on the text search fragment, that shows its results as list rows
 * in rowsAdapter and acts as its own result provider. onCreate links the controller back to the
 * fragment and installs a click listener with three item actions, and onDetach unlinks it. On the
 * first view creation without saved state, a start runnable is posted after a 500 ms delay. A row
 * whose header id is 1 marks no results, and clearNoSearchResults and isEmptyResults test only the
 * first row for it.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.bugsnag.android.Client$3;
import com.soldavo.android.controller.leanback.LeanbackSearchControllerImpl;
import com.soldavo.android.ui.listener.leanback.BrowseItemViewClickedListener;
import com.soldavo.android.ui.listener.leanback.ItemAction;
import com.soldavo.android.ui.listener.leanback.MoreItemAction;
import com.soldavo.android.ui.listener.leanback.QueryItemAction;

import java.util.ArrayList;

import kotlin.io.CloseableKt;

public class LeanbackSearchFragment extends LeanbackTextSearchFragment {

    public final LeanbackSearchControllerImpl controller;

    public boolean newSearch;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Non-null once the delayed start has been posted, so a later onViewCreated in the same
     * instance doesn't post it again.
     */
    public Client$3 initialStartRunnable;

    public LeanbackSearchFragment() {
        super();

        CloseableKt.getInstance();
        controller = new LeanbackSearchControllerImpl(0);
    }

    public void clearNoSearchResults() {
        // Only the first row is checked, and an empty adapter is left alone. The row is removed
        // from mItems directly and then reported as one item removed at that index, which keeps
        // the rows view in step with the list.
        if (rowsAdapter.mItems.size() >= 1) {
            Object firstItem = rowsAdapter.mItems.get(0);
            // The row with header id 1 holds the "no results" message
            if (firstItem instanceof ListRow && ((ListRow) firstItem).mHeaderItem.mId == 1L) {
                ArrayList mItems = rowsAdapter.mItems;
                int index = mItems.indexOf(firstItem);
                if (index >= 0) {
                    mItems.remove(index);
                    rowsAdapter.mObservable.notifyItemRangeRemoved(index, 1);
                }
            }
        }
    }

    @Override
    public boolean isEmptyResults() {
        // A first row with header id 1 holds only the no-results message, so it still counts as
        // empty.
        boolean result = super.isEmptyResults();
        if (!result) {
            Object item = rowsAdapter.mItems.get(0);
            if (item instanceof ListRow) {
                HeaderItem header = ((ListRow) item).mHeaderItem;
                if (header != null && 1L == header.mId) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again in onDetach, so the controller refers to this fragment only while it is
        // attached.
        controller.callback = this;

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        mSearchResultProvider = this;
        BrowseItemViewClickedListener listener = new BrowseItemViewClickedListener(
                new ItemAction[]{
                        new MoreItemAction(1),
                        new QueryItemAction(controller),
                        new MoreItemAction(0)
                }
        );
        // The listener is stored only when it is a new one; if the rows fragment isn't created
        // yet, only the field is set.
        if (listener != mOnItemViewClickedListener) {
            mOnItemViewClickedListener = listener;
            RowsSupportFragment rowsFragment = mRowsFragment;
            if (rowsFragment != null) {
                rowsFragment.setOnItemViewClickedListener(listener);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        controller.callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only on a fresh start, not after restoring state; for example, a rotation passes a
        // non-null bundle and posts nothing.
        if (savedInstanceState == null && initialStartRunnable == null) {
            initialStartRunnable = new Client$3(24, this);
            new Handler().postDelayed(initialStartRunnable, 500);
        }
    }
}
