/*
 * Shows one kind's titles in a kids-mode grid tab whose first row is a full-width header. Each
 * time the tab becomes visible, onVisible creates the data fetcher if needed, with the kind id and
 * sort option, and starts a fetch from offset 0 with this tab as the callback. onSuccess then
 * wraps the returned list and the same fetcher in a data provider for the grid adapter. The
 * recycler view built by inflate is shared state: results that arrive after onDestroyed clears it
 * are dropped, and onHidden detaches the adapter so the next visible pass installs fresh data.
 */
package com.soldavo.android.ui.tab;

import android.os.AsyncTask;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.ServerResponse;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.recyclerview.BrowseViewHolder;
import com.soldavo.android.ui.recyclerview.GridItemDecoration;
import com.soldavo.android.ui.recyclerview.SingleKindBrowseAdapter;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.DeviceProfile;

import java.util.List;

/**
 * The constructor arguments pass unchanged into the fetcher, the adapter's data provider and the
 * screen name. Only recyclerView and dataFetcher change after construction.
 */
public final class GenericKidsModeTab extends AnalyticsTab implements CallbackHandler {

    private final BaseActivity activity;
    private final DeviceProfile deviceProfile;
    private final String title;
    private final KindName kindName;
    private final SortOption sortOption;
    private final Long kindId;

    private RecyclerView recyclerView;
    /**
     * Created on first visibility and then reused, so every later fetch and adapter shares one
     * fetcher.
     */
    private DataFetcher<TitleListItem> dataFetcher;

    public GenericKidsModeTab(BaseActivity activity, DeviceProfile deviceProfile, KindName kindName, Long kindId, SortOption sortOption, String title) {
        this.activity = activity;
        this.deviceProfile = deviceProfile;
        this.kindName = kindName;
        this.kindId = kindId;
        this.sortOption = sortOption;
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container, int index) {
        // Read once per inflate, and the span lookup below captures it. With 3 items per row,
        // position 0 takes span 3, so the header fills a whole row, and every other position takes
        // span 1.
        final int itemsPerRow = deviceProfile.getItemsPerRow();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, itemsPerRow, LinearLayout.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans the whole row
                return position == 0 ? itemsPerRow : 1;
            }
        });

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change; the view fills its parent either way.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridItemDecoration(activity, GridItemDecoration.ClassIds.LOGIN_BANNER_VERT_LIST_ITEM_DECORATION));
        recyclerView.setLayoutManager(gridLayoutManager);

        return recyclerView;
    }

    @Override
    public void onSuccess(Object result) {
        // Raw cast: the callback result is treated as a list of titles.
        List<TitleListItem> items = (List) result;
        // A result that arrives after onDestroyed has cleared the view is discarded without any
        // message.
        if (recyclerView != null) {
            // A null or empty page is reported like a failure, so the user sees the generic error
            // toast and no adapter is installed.
            if (items == null || items.size() == 0) {
                onFailure(null);
            } else {
                // The adapter receives the items, the kind name and the fetcher that produced this
                // page.
                SingleKindBrowseAdapter.DataProvider dataProvider = new SingleKindBrowseAdapter.DefaultDataProvider.Builder(items, kindName)
                        .setDataFetcher(dataFetcher)
                        .build();
                recyclerView.setAdapter(new BrowseAdapter(activity, dataProvider));
            }
        }
    }

    @Override
    public void onFailure(String message) {
        // The server message is ignored, so every failure, including an empty result, shows the
        // same short toast.
        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(activity);
    }

    @Override
    public void onAppVersionError(String minimumRequiredVersion) {
        ActivityUtilKt.handleAppVersionError(activity, minimumRequiredVersion);
    }

    @Override
    public String getScreenName() {
        // Joins the fetcher's fixed description with the tab title; a title "Books" gives "Kids
        // Mode Books". dataFetcher must already have been created by onVisible.
        return String.format("%s %s", dataFetcher.getDescription(), title);
    }

    @Override
    public void onVisible() {
        // Kept across hide/show cycles, since kindId and sortOption never change after
        // construction.
        if (dataFetcher == null) {
            dataFetcher = new GenericKidsModeDataFetcher(kindId, sortOption);
        }

        // The fetch runs on the IO dispatcher, in parallel with other tasks rather than queued
        // behind them.
        new FetchMoreDataTask(this, 0, dataFetcher)
                .execute();

        // Screen tracking is requested on every visibility, not only the first.
        requestOnShow();
    }

    @Override
    public void onHidden() {
        if (recyclerView != null) {
            // While hidden, no items stay bound; onVisible refetches from offset 0 and sets a new
            // adapter on success.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDestroyed() {
        // With the view cleared, any late fetch result reaching onSuccess does nothing.
        recyclerView = null;
    }

    @Override
    public void onActivityResumed() {
        // Resuming the activity only re-requests the show event; nothing is refetched.
        requestOnShow();
    }

    @Override
    public void onActivityPaused() {
    }

    /**
     * Shifts the data down by one to make room for the header, so data index = adapter position -
     * 1.
     */
    private static final class BrowseAdapter extends SingleKindBrowseAdapter {

        /**
         * View types chosen by position alone: position 0 is HEADER_TYPE and every other position
         * is ITEM_TYPE.
         */
        private static final int HEADER_TYPE = 0;
        private static final int ITEM_TYPE = 1;

        private final BaseActivity activity;

        private BrowseAdapter(BaseActivity activity, DataProvider dataProvider) {
            super(activity, dataProvider);
            this.activity = activity;
        }

        /**
         * With 10 items this reports 11 rows: the header at 0 and the items at 1 to 10.
         */
        @Override
        public int getItemCount() {
            // One extra row for the header
            return items.size() + 1;
        }

        @Override
        public BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                LinearLayout container = new LinearLayout(activity);
                container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.setOrientation(LinearLayout.VERTICAL);
                // Padding and the text sizes below are fixed values; the padding is in raw pixels.
                container.setPadding(50, 50, 50, 50);

                SemiboldTextView title = new SemiboldTextView(activity);
                title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                title.setTextColor(activity.getResources().getColor(R.color.primary_color));
                title.setText(R.string.generic_kids_mode_empty_header);
                container.addView(title);

                RegularTextView subtitle = new RegularTextView(activity);
                subtitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                subtitle.setTextColor(activity.getResources().getColor(R.color.primary_color));
                subtitle.setText(R.string.generic_kids_mode_empty_message);
                container.addView(subtitle);

                return new BrowseViewHolder(container);
            }

            // Non-header rows are built by the parent adapter, which receives ITEM_TYPE as the
            // view type.
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void doViewBind(BrowseViewHolder holder, int position) {
            // The header is static, so there is nothing to bind at position 0.
            if (position == 0) {
                return;
            }
            // Adapter position 3 binds data item 2.
            super.doViewBind(holder, position - 1);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_TYPE : ITEM_TYPE;
        }
    }

    /**
     * Picks one of three REST listing calls by sort option, each asking for 40 titles of the fixed
     * kind from the given start offset.
     */
    private static final class GenericKidsModeDataFetcher implements DataFetcher<TitleListItem> {

        private final Long kindId;
        private final SortOption sortOption;

        private GenericKidsModeDataFetcher(Long kindId, SortOption sortOption) {
            this.kindId = kindId;
            this.sortOption = sortOption;
        }

        @Override
        public ServerResponse fetchMoreData(int start) {
            // RECENT maps to new titles, AZ to all titles, and any other value to top titles.
            // Calling equals on the constant means a null sortOption also falls through to top
            // titles.
            if (SortOption.RECENT.equals(sortOption)) {
                return new ServerResponse(FrameworkServiceFactory.getInstance().getRestWsManager().getNewTitles(kindId, start, 40));
            } else if (SortOption.AZ.equals(sortOption)) {
                return new ServerResponse(FrameworkServiceFactory.getInstance().getRestWsManager().getAllTitles(kindId, start, 40));
            } else {
                return new ServerResponse(FrameworkServiceFactory.getInstance().getRestWsManager().getTopTitles(kindId, start, 40));
            }
        }

        @Override
        public String getDescription() {
            // Becomes the first half of the tab's screen name.
            return "Kids Mode";
        }
    }
}
