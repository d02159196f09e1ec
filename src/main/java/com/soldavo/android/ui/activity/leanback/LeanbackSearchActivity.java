/*
 * Runs leanback search. The fragment passes every typed or submitted query to search(), which
 * filters it and starts a fetch task on the controller. The controller answers with result rows or
 * a no-results notice. All rows live in one adapter that the fragment reads through
 * getResultsAdapter. The newSearch flag makes the first row of a new search wipe the rows of the
 * last search, while later rows of the same search are appended.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.widget.HeaderItem;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.soldavo.android.R;
import com.soldavo.android.controller.leanback.LeanbackSearchController;
import com.soldavo.android.controller.leanback.LeanbackSearchControllerImpl;
import com.soldavo.android.util.LeanbackActivityRouterUtil;

import java.util.List;

import com.soldavo.android.bean.leanback.SeeMoreTitle;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter;
import com.soldavo.android.ui.leanback.presenter.selector.TitlePresenterSelector;
import com.soldavo.android.ui.listener.leanback.BrowseItemViewClickedListener;
import com.soldavo.android.ui.listener.leanback.ItemAction;
import com.soldavo.android.ui.listener.leanback.MoreItemAction;
import com.soldavo.android.ui.listener.leanback.QueryItemAction;
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory;

public class LeanbackSearchActivity extends FragmentActivity implements
        LeanbackSearchController.Callback, SearchSupportFragment.SearchResultProvider {

    /**
     * This id is given only to the no-results header, so clearNoSearchResults can find that row.
     * Result rows use the name-only HeaderItem constructor and do not get this id.
     */
    private static final long NO_SEARCH_RESULTS_HEADER_ID = 1;

    /**
     * It is cast to LeanbackSearchControllerImpl wherever its fields are set, so it must stay that
     * type.
     */
    private final LeanbackSearchController controller;

    private ArrayObjectAdapter rowsAdapter;
    /**
     * It is set when a query is sent to the controller and cleared by the first row that comes
     * back.
     */
    private boolean newSearch;
    /**
     * It is true between onPause and onResume, and each result callback returns early while it is
     * set.
     */
    private boolean activityPaused = false;

    /**
     * The final field is filled here, before onCreate builds the click actions that use it.
     */
    public LeanbackSearchActivity() {
        LeanbackApplicationControllerFactory.getInstance();
        controller = new LeanbackSearchControllerImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction;
        SearchSupportFragment searchFragment;
        BrowseItemViewClickedListener itemViewClickedListener;

        super.onCreate(savedInstanceState);

        // The adapter is created before the fragment is committed, so getResultsAdapter has a
        // value when the fragment reads it.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        searchFragment = new SearchSupportFragment();
        searchFragment.setSearchResultProvider(this);

        // The QueryItemAction gets the same controller instance that search() sends queries to.
        itemViewClickedListener =
                new BrowseItemViewClickedListener(
                        new ItemAction[]{
                                new MoreItemAction(1),
                                new QueryItemAction(controller),
                                new MoreItemAction(0)
                        }
                );
        searchFragment.setOnItemViewClickedListener(itemViewClickedListener);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, searchFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is set only while resumed and cleared in onPause, so the controller holds
        // no reference to a paused activity.
        activityPaused = false;
        ((LeanbackSearchControllerImpl) controller).callback = this;
    }

    @Override
    public void onPause() {
        super.onPause();

        activityPaused = true;
        ((LeanbackSearchControllerImpl) controller).callback = null;
    }

    @Override
    public void onAuthenticationError() {
        LeanbackActivityRouterUtil.startAuthenticationActivity(LeanbackSearchActivity.this, 0);
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        search(newQuery);
        // Returning true marks the query as handled. Every text change starts a search, not only a
        // submit.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public void onSearchResults(String header, List<TitleListItem> titles) {
        // A result that arrives while paused is dropped, and the rows stay as they were.
        if (activityPaused) {
            return;
        }

        // The order matters. A new search clears every row first. Otherwise a no-results row at
        // the top is removed, and this row is appended after the earlier rows of the same search.
        clearResultsOnNewSearch();
        clearNoSearchResults();

        // Each row gets its own adapter of TitleListItemPresenter(0) cards. addAll at index 0 into
        // the empty adapter keeps the list order.
        ArrayObjectAdapter titlesAdapter = new ArrayObjectAdapter(new TitleListItemPresenter(0));
        titlesAdapter.addAll(0, titles);
        ListRow listRow = new ListRow(new HeaderItem(header), titlesAdapter);
        rowsAdapter.add(listRow);

        // The whole range is notified, not only the new row, so rows kept from earlier in the
        // search are rebound too.
        rowsAdapter.notifyItemRangeChanged(0, rowsAdapter.size());
    }

    @Override
    public void onSearchResults(String header, List<TitleListItem> titles, SeeMoreTitle seeMoreTitle) {
        if (activityPaused) {
            return;
        }

        clearResultsOnNewSearch();
        clearNoSearchResults();

        // The selector lets one row mix title cards with the trailing SeeMoreTitle item, which the
        // two-argument overload never adds.
        ArrayObjectAdapter titlesAdapter = new ArrayObjectAdapter(new TitlePresenterSelector());
        titlesAdapter.addAll(0, titles);
        titlesAdapter.add(seeMoreTitle);
        ListRow listRow = new ListRow(new HeaderItem(header), titlesAdapter);
        rowsAdapter.add(listRow);

        rowsAdapter.notifyItemRangeChanged(0, rowsAdapter.size());
    }

    @Override
    public void onNoSearchResults(String query) {
        if (activityPaused) {
            return;
        }

        // A null or empty query gives an empty header. A query such as abc gives the message
        // string, a space, then abc.
        String header = (TextUtils.isEmpty(query)) ? "" : getString(R.string.no_search_results_message) + " " + query;

        // All rows are cleared, earlier results included. In their place goes one header-only row
        // with an empty item adapter, and its id lets the next result remove it.
        rowsAdapter.clear();
        rowsAdapter.add(new ListRow(new HeaderItem(NO_SEARCH_RESULTS_HEADER_ID, header), new ArrayObjectAdapter()));
        // Only index 0 is notified, because the adapter now holds exactly one row.
        rowsAdapter.notifyItemRangeChanged(0, 1);
    }

    @Override
    public void onAppVersionError() {
        LeanbackActivityRouterUtil.startAppVersionErrorActivity(LeanbackSearchActivity.this);
    }

    private void clearResultsOnNewSearch() {
        // Only the first row of each search gets in here, because the flag is cleared at once.
        if (newSearch) {
            newSearch = false;
            // The first search result has been intercepted clean up all previous searches
            rowsAdapter.clear();
        }
    }

    private void clearNoSearchResults() {
        // Only index 0 is checked, because onNoSearchResults leaves its row as the sole row, and
        // every result call removes it before appending.
        if (rowsAdapter.size() >= 1) {
            Object row = rowsAdapter.get(0);
            if (row instanceof ListRow) {
                ListRow listRow = (ListRow) row;
                HeaderItem headerItem = listRow.getHeaderItem();
                if (headerItem.getId() == NO_SEARCH_RESULTS_HEADER_ID) {
                    rowsAdapter.remove(row);
                }
            }
        }
    }

    private void search(String query) {
        // A null or empty query shows the empty no-results row, which also wipes the rows of any
        // earlier search.
        if (TextUtils.isEmpty(query)) {
            this.onNoSearchResults(query);
        } else if (query.length() <= 1 || query.equalsIgnoreCase("nil") || query.equalsIgnoreCase("null")) {
            // Single-character queries and "nil" / "null" are ignored
        } else {
            // For example, ab passes both checks and starts a fetch, while a, NIL or Null do
            // nothing and leave the current rows on screen.
            newSearch = true;
            LeanbackSearchControllerImpl controllerImpl = (LeanbackSearchControllerImpl) controller;
            // The query is stored on the controller before the task starts. Each keystroke that
            // reaches this branch starts its own task.
            controllerImpl.query = query;
            new LeanbackSearchControllerImpl.FetchSearchResultsTask(query, controllerImpl).execute();
        }
    }

}
