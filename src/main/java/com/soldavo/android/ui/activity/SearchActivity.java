/*
 * Runs a search screen: the user types a query, gets suggestions fetched in the background while
 * typing, sees a list of trending searches, and is sent on to results, artist or series screens.
 * onCreate wires the listeners onto the text field and starts the trending fetch. The fetch tasks
 * are given this activity, and their results come back through the SearchView callbacks, which
 * rebuild the layout or swap the adapter's list. The suggestionsTask field is shared by the typing
 * and touch listeners so that each new suggestion fetch first cancels the previous one.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavo.android.adapter.ListAdapter;
import com.soldavo.android.bean.SearchSuggestion;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.FetchSuggestionsTask;
import com.soldavo.android.task.v2.FetchTrendingSearchesTask;
import com.soldavo.android.ui.SearchView;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;
import com.soldavo.android.ui.widget.AutoCompleteTextView;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.ActivityUtilKt;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView {

    /**
     * Holds whichever list onSearchSuggestionsLoaded last set; its filter never narrows that list,
     * so the dropdown shows exactly those items.
     */
    private SuggestListAdapter adapter;
    /**
     * One shared zero-length list used whenever there are no suggestions, so the adapter is never
     * handed null.
     */
    private List<SearchSuggestion> emptyList;
    private AutoCompleteTextView searchTextView;
    /**
     * The most recent suggestion fetch, kept so that the next fetch can cancel it with
     * cancel(false), which asks it to stop without interrupting its thread.
     */
    private AsyncTask<?, ?, ?> suggestionsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558721);

        getSupportActionBar().setTitle(2131821292);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // create the adapter
        emptyList = new ArrayList<>(0);
        adapter = new SuggestListAdapter(new ArrayList<SearchSuggestion>());
        // The list passed to the constructor is replaced at once, so the adapter starts out on the
        // shared empty list.
        adapter.setItems(emptyList);

        // set the adapter on the autocomplete text view
        searchTextView = (AutoCompleteTextView)findViewById(2131362624);
        searchTextView.setOnTouchListener(new OnCloseTouchedListener());
        searchTextView.setOnEditorActionListener(new OnSearchClickedListener());
        searchTextView.setAdapter(adapter);
        // In kids mode neither listener is added, so typing fetches no suggestions and tapping a
        // suggestion opens nothing.
        if (!userPreferences.isKidsModeEnabled()) {
            searchTextView.addTextChangedListener(new OnTextInputListener());
            searchTextView.setOnItemClickListener(new OnSuggestionSelectedListener());
        }

        // Runs on the thread pool executor rather than the default serial one, so it does not
        // queue behind suggestion fetches.
        new FetchTrendingSearchesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        onTrackShow(this);
    }

    @Override
    public final void onTrendingSearchesLoaded(final List<String> trendingSearches) {
        // With no trending searches nothing is added, not even the section title.
        if (trendingSearches == null || trendingSearches.size() == 0) {
            return;
        }

        // Pixel sizes are density times a base value; with a density of 3, margin8 is 24 and
        // margin10 is 30.
        int margin8 = deviceProfile.getDensity() * 8;
        int margin10 = deviceProfile.getDensity() * 10;

        LinearLayout container = (LinearLayout)findViewById(R.id.container);

        // title text-view
        TextView textView = new SemiboldTextView(SearchActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = deviceProfile.getDensity() * 30;
        params.bottomMargin = margin8;
        textView.setLayoutParams(params);
        textView.setText(2131821372);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(getResources().getColor(2131099929));
        container.addView(textView);

        // The item colour is read once, outside the loop.
        final int itemColor = getResources().getColor(2131099922);

        // items
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        for (String trendingSearch : trendingSearches) {
            textView = new RegularTextView(SearchActivity.this);
            textView.setLayoutParams(params);
            textView.setPadding(margin10, margin8, margin10, margin8);
            textView.setText(trendingSearch);
            textView.setTextColor(itemColor);
            textView.setClickable(true);
            // Each listener keeps its own trending string, which becomes the query when that row
            // is tapped.
            textView.setOnClickListener(new OnTrendingSearchItemClickedListener(this, trendingSearch));

            container.addView(textView);
        }
    }

    @Override
    public final void onSearchSuggestionsLoaded(final List<SearchSuggestion> suggestions) {
        // activityPaused comes from the base activity; results arriving after a pause are dropped
        // rather than shown.
        if (activityPaused) {
            // this callback can arrive after onPause has been called
            return;
        }

        // An empty or null result clears the list and hides the dropdown; otherwise the new list
        // is shown and the dropdown opened.
        if (suggestions == null || suggestions.size() == 0) {
            adapter.setItems(emptyList);
            adapter.notifyDataSetChanged();
            searchTextView.dismissDropDown();
        } else {
            adapter.setItems(suggestions);
            adapter.notifyDataSetChanged();
            searchTextView.showDropDown();
        }
    }

    @Override
    public final void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public final void onAppVersionError(String appVersion) {
        ActivityUtilKt.handleAppVersionError(this, appVersion);
    }

    @Override
    public final String getScreenName() {
        return "Search";
    }

    /**
     * Sends one trending-search metric off the main thread; the result is ignored and
     * doInBackground returns null.
     */
    private static final class SendTrendingSearchMetricTask extends AsyncTask {
        private final String trendingSearch;

        public SendTrendingSearchMetricTask(final String trendingSearch) {
            this.trendingSearch = trendingSearch;
        }

        @Override
        protected final Object doInBackground(final Object[] args) {
            FrameworkServiceFactory.getInstance().getRestWsManager().sendTrendingSearchMetric(trendingSearch);

            return null;
        }

    }

    /**
     * Shows suggestions as plain text rows, with header rows in bold and not selectable.
     */
    private final class SuggestListAdapter extends ListAdapter<SearchSuggestion> implements Filterable {

        public SuggestListAdapter(List<SearchSuggestion> items) {
            super(SearchActivity.this, 0, items);
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            final SearchSuggestion item = items.get(position);

            TextView textView;

            // A new TextView with 40-pixel padding is made only when there is no recycled view;
            // the cast in the other branch holds because this adapter only ever creates TextViews.
            if (view == null) {
                textView = new TextView(context);
                textView.setPadding(40, 40, 40, 40);
                view = textView;
            } else {
                textView = (TextView)view;
            }

            // The typeface is set in both branches because a recycled row may still be bold from
            // an earlier header.
            if (SearchSuggestion.Type.HEADER.equals(item.getType())) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
            }

            textView.setText(item.getLabel());

            return view;
        }

        @Override
        public final boolean isEnabled(int position) {
            // Header rows report disabled, so they cannot be clicked in the dropdown.
            return !SearchSuggestion.Type.HEADER.equals(items.get(position).getType());
        }

        @Override
        public final Filter getFilter() {
            // No matching is done locally: performFiltering reports the whole current list and
            // publishResults leaves the adapter as it is, so only setItems decides what is listed.
            return new Filter() {
                @Override
                protected final FilterResults performFiltering(final CharSequence typedText) {
                    // simply return all items in the full list
                    final FilterResults filterResults = new FilterResults();
                    filterResults.count = items.size();
                    filterResults.values = items;

                    return filterResults;
                }

                @Override
                protected final void publishResults(final CharSequence typedText, final FilterResults filteredList) {
                    return;
                }
            };
        }

    }

    private final class OnTrendingSearchItemClickedListener extends NetworkAwareOnClickListener {

        private final String query;

        public OnTrendingSearchItemClickedListener(final Context context, final String query) {
            super(context);

            this.query = query;
        }

        @Override
        protected final void handleClick() {
            // Sends the metric in the background, logs the event, then opens the results screen
            // with the trending text as the query.
            new SendTrendingSearchMetricTask(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            frameworkService.logEvent("Search", "Trending Search", query);

            startActivity(new Intent(SearchActivity.this, SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_QUERY, query));
        }
    }

    private final class OnTextInputListener implements TextWatcher {

        @Override
        public final void afterTextChanged(final Editable editable) {

        }

        @Override
        public final void beforeTextChanged(final CharSequence typedText, final int start, final int count, final int after) {
            
        }

        @Override
        public final void onTextChanged(final CharSequence typedText, final int start, final int before, final int count) {
            // Offline, typing neither cancels the running fetch nor starts a new one.
            if (frameworkService.getNetworkState().isNetworkAvailable()) {
                if (suggestionsTask != null) {
                    // The old fetch is cancelled before the length check, so deleting down to one
                    // character still stops the previous fetch.
                    suggestionsTask.cancel(false);
                }
                // At least two characters are needed: "ab" starts a fetch, "a" does not.
                if (typedText.length() > 1) {
                    suggestionsTask = new FetchSuggestionsTask(typedText.toString(), SearchActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

    }

    private final class OnSearchClickedListener implements TextView.OnEditorActionListener {

        @Override
        public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
            // Offline, every action shows a toast and returns false.
            if (frameworkService.getNetworkState().isNetworkAvailable()) {
                // With a network, actions other than search return false, leaving them to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String query = searchTextView.getText().toString();
                    // A query shorter than two characters shows a toast, and the action is still
                    // consumed.
                    if (query.length() > 1) {
                        frameworkService.logEvent("Search", "Search Phrase", query);
                        startActivity(new Intent(SearchActivity.this, SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_QUERY, query));
                        return true;
                    }
                    Toast.makeText(SearchActivity.this, 2131821295, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                Toast.makeText(SearchActivity.this, 2131821091, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

    }

    /**
     * Handles taps on the clear icon at the end of the field, and refetches suggestions when the
     * field is tapped while the dropdown is closed.
     */
    private final class OnCloseTouchedListener implements View.OnTouchListener {

        @Override
        public final boolean onTouch(final View view, final MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; with getRight at
                // 1000 and a 60-pixel-wide icon, the threshold is 940.
                final int bounds = searchTextView.getRight() - searchTextView.getCompoundDrawables()[2].getBounds().width();
                if (motionEvent.getRawX() >= bounds) {
                    searchTextView.setText("");
                    // The tap is consumed, so clearing the text does not also move the cursor.
                    return true;
                }

                // Tapping the field while the dropdown is hidden fetches suggestions again for the
                // current text, so the list can come back without any new typing.
                if (!userPreferences.isKidsModeEnabled() && frameworkService.getNetworkState().isNetworkAvailable() && !searchTextView.isPopupShowing()) {
                    final String query = searchTextView.getText().toString();
                    if (query.length() > 1) {
                        if (suggestionsTask != null) {
                            suggestionsTask.cancel(false);
                        }
                        suggestionsTask = new FetchSuggestionsTask(query.toString(), SearchActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            // Returning false lets the field handle the touch as usual, for cursor placement and
            // the keyboard.
            return false;
        }

    }

    private final class OnSuggestionSelectedListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // The action depends on the suggestion type: plain suggestions search by label, artist
            // and series open by id, and any other type does nothing.
            final SearchSuggestion selectedSuggestion = adapter.getItem(position);
            if (SearchSuggestion.Type.PLAIN.equals(selectedSuggestion.getType())) {
                frameworkService.logEvent("Search", "Search Suggest Title", selectedSuggestion.getLabel());
                startActivity(new Intent(SearchActivity.this, SearchResultsActivity.class)
                        .putExtra(SearchResultsActivity.EXTRA_QUERY, selectedSuggestion.getLabel()));
            } else if (SearchSuggestion.Type.ARTIST.equals(selectedSuggestion.getType())) {
                frameworkService.logEvent("Search", "Search Suggest Artist", selectedSuggestion.getLabel());
                // Artist and series screens receive the suggestion id rather than its label.
                startActivity(new Intent(SearchActivity.this, ArtistDetailActivity.class)
                        .putExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, selectedSuggestion.getId()));
            } else if (SearchSuggestion.Type.SERIES.equals(selectedSuggestion.getType())) {
                frameworkService.logEvent("Search", "Search Suggest Series", selectedSuggestion.getLabel());
                startActivity(new Intent(SearchActivity.this, BrowseSeriesActivity.class)
                        .putExtra(BrowseSeriesActivity.EXTRA_LICENSE_ID, selectedSuggestion.getId()));
            }
        }

    }

}
