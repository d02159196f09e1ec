/*
 * Shows search results for the query passed in EXTRA_QUERY, in a grid that the user can narrow to
 * one kind of result through a filter dialog. onCreate restores any saved filter and starts a
 * FetchSearchResultsTask for page 0. The task reports back through onSuccess or onFailure.
 * onSuccess builds the filter dialog from the first successful response. It then installs one of
 * two adapters: a mixed-kind one when no kind is chosen, or a single-kind one that can load more
 * pages. Picking a filter updates the label, filter and kindName fields, logs the screen view and
 * fetches page 0 again.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.bean.GenericSearchResults;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.SearchResultType;
import com.soldavo.android.bean.graphql.Audience;
import com.soldavo.android.controller.AnalyticsControllerImplKt;
import com.soldavo.android.service.TutorialPreferenceService;
import com.soldavo.android.task.v2.FetchSearchResultsTask;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.task.v2.datafetcher.MoreSearchResultsDataFetcher;
import com.soldavo.android.ui.recyclerview.BrowseViewHolder;
import com.soldavo.android.ui.recyclerview.GridItemDecoration;
import com.soldavo.android.ui.recyclerview.MultiKindBrowseAdapter;
import com.soldavo.android.ui.recyclerview.SingleKindBrowseAdapter;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.OpenSansTypeface;
import com.soldavo.android.view.TutorialView;

import java.io.Serializable;
import java.util.List;

public class SearchResultsActivity extends BaseActivity implements WSAsyncTask.CallbackHandler<GenericSearchResults> {

    public static final String EXTRA_QUERY = SearchResultsActivity.class.getName() + ":EXTRA_QUERY";

    private static final String EXTRA_FILTER = SearchResultsActivity.class.getName() + ":EXTRA_FILTER";
    private static final String EXTRA_FILTER_TYPES = SearchResultsActivity.class.getName() + ":EXTRA_FILTER_TYPES";
    private static final String EXTRA_FILTER_INDEX = SearchResultsActivity.class.getName() + ":EXTRA_FILTER_INDEX";

    private String query;
    private String filter;
    private KindName kindName;
    private TextView searchLabel;

    private int selectedFilterIndex;
    private List<SearchResultType> filterTypes;
    private AlertDialog filterDialog;
    private RecyclerView recyclerView;
    private View actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);
        getSupportActionBar().setTitle(R.string.search_results_screen_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        query = getIntent().getStringExtra(EXTRA_QUERY);
        searchLabel = (TextView) findViewById(R.id.search_results_label);

        // The saved state is restored only when a non-null filter was saved. If "all" was
        // selected, filter is null and the screen starts fresh, as on first launch.
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_FILTER, null) != null) {
            filter = savedInstanceState.getString(EXTRA_FILTER, null);
            selectedFilterIndex = savedInstanceState.getInt(EXTRA_FILTER_INDEX, -1);
            filterTypes = (List<SearchResultType>) savedInstanceState.getSerializable(EXTRA_FILTER_TYPES);

            if (filter != null) {
                try {
                    // KindName.fromString is wrapped in a catch-all, so an unrecognised kind
                    // string leaves kindName null and shows the bare query.
                    kindName = KindName.fromString(filter);
                    searchLabel.setText(query + " (" + kindName.getLabel(this, 2) + ")");
                } catch (Throwable t) {
                    searchLabel.setText(query);
                }
            }
            if (filterTypes != null) {
                setupFilter(filterTypes, selectedFilterIndex);
            }
        } else {
            filter = null;
            selectedFilterIndex = -1;
            filterTypes = null;

            searchLabel.setText(query);
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(this, deviceProfile.getItemsPerRow(), LinearLayoutManager.VERTICAL, false);
        // The last adapter position is the padding view that both adapters add, and it spans the
        // whole row. With 3 items per row and 7 results, getItemCount is 8, so position 7 spans 3
        // columns and each other position spans 1. The lookup reads recyclerView only when layout
        // runs, after the field is assigned below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                if (position + 1 == recyclerView.getAdapter().getItemCount()) {
                    return deviceProfile.getItemsPerRow();
                }
                return 1;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridItemDecoration(this, GridItemDecoration.ClassIds.TITLE_LIST_ITEM_DECORATION));
        recyclerView.setLayoutManager(layoutManager);

        // Page 0 is fetched with the restored filter, or with null for all kinds.
        new FetchSearchResultsTask(this, query, filter, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // kindName drives the name, so "No" is logged when no kind is chosen, giving "Search
        // Results - No Filter".
        AnalyticsControllerImplKt.trackScreenView(String.format("Search Results - %s Filter", getFilterScreenName()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // All three values are written even when null. The restore check in onCreate looks only at
        // EXTRA_FILTER.
        outState.putString(EXTRA_FILTER, filter);
        outState.putInt(EXTRA_FILTER_INDEX, selectedFilterIndex);
        outState.putSerializable(EXTRA_FILTER_TYPES, (Serializable) filterTypes);
    }

    @Override
    public final void onSuccess(GenericSearchResults searchResults) {
        // A null response, or one with no results, is handled as a failure and shows the
        // no-results message.
        if (searchResults == null || searchResults.results == null || searchResults.results.size() == 0) {
            onFailure(null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_results).setVisibility(View.GONE);

            // The filter dialog is built only once, from the types in the first non-empty
            // response, with index 0 selected. Later responses, such as those after picking a
            // filter, reuse the same dialog.
            if (actionButton == null) {
                setupFilter(searchResults.types, 0);
            }

            // A filter whose kind could not be parsed still goes to the mixed-kind adapter. Later
            // pages are searched within one kind, the filter's (read off its first result); the
            // mixed-kind fetcher has no kind, so it loads no further pages.
            if (filter == null || kindName == null) {
                recyclerView.setAdapter(new GenericSearchResultsAdapter(this,
                        new MultiKindBrowseAdapter.DefaultDataProvider(searchResults.results, new MoreSearchResultsDataFetcher(null, query, Audience.ALL), null)));
            } else {
                recyclerView.setAdapter(new KindSpecificSearchResultsAdapter(this,
                        new SingleKindBrowseAdapter.DefaultDataProvider.Builder(searchResults.results, kindName)
                                .setDataFetcher(new MoreSearchResultsDataFetcher(searchResults.results.get(0).kindId, query, Audience.ALL))
                                .build()));
            }
        }
    }

    @Override
    public final void onFailure(String errorMessage) {
        recyclerView.setVisibility(View.GONE);

        AnalyticsControllerImplKt.trackScreenView("No Search Results");

        TextView tv = (TextView) findViewById(R.id.no_results);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(query);
        spannable.setSpan(new BoldSpan(this), 0, query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The bold query is appended after the view's original text, separated by a space.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        tv.setText((CharSequence) tv.getTag());
        tv.append(" ");
        tv.append(spannable);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public final String getScreenName() {
        // Screen views for this activity are logged by hand in onResume and in the filter dialog,
        // using the current filter's name.
        return "";
    }

    /**
     * Builds the single-choice filter dialog from the labels of types, in the same order. It
     * stores types and selectedIndex so they can be saved, reveals the action button that opens
     * the dialog, and shows the filter tutorial the first time. Index 0 means no filter.
     */
    private void setupFilter(final List<SearchResultType> types, int selectedIndex) {
        final String[] typesArray = new String[types.size()];
        final TutorialPreferenceService tutorialPreferenceService = new TutorialPreferenceService();

        String type;
        for (int i = 0; i < types.size(); i++) {
            type = types.get(i).getLabel();
            typesArray[i] = type;
        }

        this.filterTypes = types;
        this.selectedFilterIndex = selectedIndex;

        filterDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_filter)
                .setSingleChoiceItems(typesArray, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SearchResultType searchResultType;
                        KindName kind;

                        // Choice 0 clears the kind and shows the plain query. Any other choice
                        // takes the kind string of types[which], and an unparseable kind falls
                        // back to no kind with the plain query.
                        if (which == 0) {
                            kindName = null;
                            searchLabel.setText(query);
                        } else {
                            searchResultType = types.get(which);
                            filter = searchResultType.getKind();
                            try {
                                kind = KindName.fromString(filter);
                                kindName = kind;
                                searchLabel.setText(query + " (" + kindName.getLabel(SearchResultsActivity.this, 2) + ")");
                            } catch (Throwable t) {
                                kindName = null;
                                searchLabel.setText(query);
                            }
                        }

                        selectedFilterIndex = which;
                        // filter keeps the raw kind string even when it could not be parsed. In
                        // that case onSuccess still chooses the mixed-kind adapter, because
                        // kindName is null.
                        filter = which == 0 ? null : types.get(which).getKind();

                        AnalyticsControllerImplKt.trackScreenView(String.format("Search Results - %s Filter", getFilterScreenName()));

                        // Every choice, including the one already selected, starts a new page-0
                        // fetch whose result replaces the adapter in onSuccess.
                        new FetchSearchResultsTask(SearchResultsActivity.this,
                                query,
                                filter,
                                0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        dialog.dismiss();
                    }
                }).create();

        actionButton = findViewById(R.id.action_button);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                filterDialog.show();
            }
        });

        // The tip is marked acknowledged before it is shown, so it appears at most once even if
        // showing it fails. It is placed 60dp in from the bottom-right of the display: for
        // example, a 1080-pixel width at density 3 gives xOffset 1080 - 180 = 900.
        if (!tutorialPreferenceService.searchFilterTipAcknowledged()) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            final int consumableWidth = size.x;
            final int consumableHeight = size.y;
            final float density = getResources().getDisplayMetrics().density;
            final int xOffset = consumableWidth - (int) (60 * density);
            final int yOffset = consumableHeight - (int) (60 * density);

            tutorialPreferenceService.acknowledgeSearchFilter(true);
            new TutorialView(this, R.layout.tutorial_search_filter).showAt(xOffset, yOffset);
        }
    }

    private String getFilterScreenName() {
        return kindName == null ? "No" : kindName.name();
    }

    @Override
    public final void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public final void onAppVersionError(String message) {
        ActivityUtilKt.handleAppVersionError(this, message);
    }

    /**
     * Mixed-kind adapter that adds one empty padding row after the results and maps each result's
     * kind to a view type.
     */
    private static final class GenericSearchResultsAdapter extends MultiKindBrowseAdapter {

        GenericSearchResultsAdapter(final BaseActivity activity, DataProvider dataProvider) {
            super(activity, dataProvider);
        }

        @Override
        public final int getItemViewType(int position) {
            // Position items.size() is the extra padding slot counted by getItemCount. Kinds map
            // to 0 for AUDIOBOOK, 1 for COMIC, 2 for EBOOK and 3 for MUSIC, and any other kind,
            // including null, maps to 4.
            if (position == items.size()) return 5; // pad view

            KindName kindName = items.get(position).kindName;
            return
                    (KindName.AUDIOBOOK.equals(kindName)) ? 0 :
                            (KindName.COMIC.equals(kindName)) ? 1 :
                                    (KindName.EBOOK.equals(kindName)) ? 2 :
                                            (KindName.MUSIC.equals(kindName)) ? 3 :
                                                    4;
        }

        @Override
        public final int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public final BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The padding view is a blank View 80dp tall, which is 160 pixels at density 2. It
            // gives space at the end of the list.
            if (viewType == 5) {
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (80 * context.getResources().getDisplayMetrics().density)));

                return new BrowseViewHolder(view);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        protected final void doViewBind(BrowseViewHolder holder, int position) {
            // Don't bind view holder for padding view
            if (position == items.size()) return;
            super.doViewBind(holder, position);
        }
    }

    /**
     * Single-kind counterpart of the adapter above: view type 0 for every result and 1 for the
     * trailing padding row.
     */
    private static final class KindSpecificSearchResultsAdapter extends SingleKindBrowseAdapter {

        public KindSpecificSearchResultsAdapter(final BaseActivity activity, DataProvider dataProvider) {
            super(activity, dataProvider);
        }

        @Override
        public final int getItemViewType(int position) {
            if (position == items.size()) return 1; // pad view
            return 0;
        }

        @Override
        public final int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public final BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (80 * context.getResources().getDisplayMetrics().density)));

                return new BrowseViewHolder(view);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        protected final void doViewBind(BrowseViewHolder holder, int position) {
            // Don't bind view holder for padding view
            if (position == items.size()) return;
            super.doViewBind(holder, position);
        }
    }

    /**
     * A ClickableSpan used for its drawing hooks. It draws the query in the light foreground
     * colour with the semibold Open Sans face, on a transparent background and with no underline.
     */
    private static final class BoldSpan extends ClickableSpan {

        private final Context context;

        public BoldSpan(Context context) {
            this.context = context;
        }

        @Override
        public final void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);

            tp.setColor(context.getResources().getColor(R.color.colorUIForegroundLight));
            tp.bgColor = Color.TRANSPARENT;

            tp.setTypeface(OpenSansTypeface.getInstance(context).semibold);
            tp.setUnderlineText(false);
        }

        @Override
        public final void onClick(View view) {
            // On a tap, the background of the tapped view is reset to transparent.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
