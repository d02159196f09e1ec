/*
 * Shows the titles of one publisher in four tabs, each fetching that publisher's titles in a
 * different sort order, while a background task fetches the publisher itself to fill in the screen
 * title. Tabs come from initializeTabs through the base class. The fetch result returns through
 * the WSAsyncTask callbacks, where a null publisher or any failure shows a toast and closes the
 * screen. Title clicks in every tab are reported to analytics.
 */
package com.soldavo.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.FetchPublisherTask;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.task.v2.datafetcher.PublishersTitlesDataFetcher;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.tab.GenericGenreTab;
import com.soldavo.android.util.ActivityUtilKt;

public class BrowsePublisherActivity extends TabbedBrowseActivity implements WSAsyncTask.CallbackHandler {

    public static final String EXTRA_PUBLISHER_ID = BrowsePublisherActivity.class.getName() + ":EXTRA_PUBLISHER_ID";

    @Override
    public final void onSuccess(Object data) {
        // A null result is treated as a failure, so the screen closes with the generic error
        // instead of keeping a blank title.
        Publisher result = (Publisher) data;
        if (result == null) {
            onFailure(null);
            return;
        }
        setTitle(result.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title stays blank until FetchPublisherTask reports the publisher through onSuccess.
        setTitle("");
        // Without the extra the id is -1, which is still passed to the fetch and to the tabs.
        Long publisherId = getIntent().getLongExtra(EXTRA_PUBLISHER_ID, -1);

        new FetchPublisherTask(this, publisherId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        setupWithViewPager(publisherId);

        // Tab index 0, Featured, is requested as the visible one.
        setCurrentVisibleTab(0, false);
    }

    /**
     * A genre-style tab fed by a publisher data fetcher; it passes null as the base's second
     * argument, and its title clicks go to PublisherTitleObserver.
     */
    private static final class PublisherTab extends GenericGenreTab {

        private PublisherTab(
                BaseActivity activity,
                String subTitle,
                DataFetcher<TitleListItem> dataFetcher
        ) {
            super(activity, null, subTitle, dataFetcher);
        }

        @Override
        protected final OnTitleClickedListener.Observer getTitleClickObserver() {
            return new PublisherTitleObserver();
        }
    }

    @Override
    protected final Tab[] initializeTabs(Long publisherId) {
        // The four tabs share the publisher id and differ only in sort: TOP, PATRON_RATING, RECENT
        // and AZ, labelled featured, popular, new and A-Z.
        return new Tab[] {
                new PublisherTab(this, this.getString(R.string.tab_title_featured), new PublishersTitlesDataFetcher(publisherId, SortOption.TOP)),
                new PublisherTab(this, this.getString(R.string.tab_title_popular), new PublishersTitlesDataFetcher(publisherId, SortOption.PATRON_RATING)),
                new PublisherTab(this, this.getString(R.string.tab_title_new), new PublishersTitlesDataFetcher(publisherId, SortOption.RECENT)),
                new PublisherTab(this, this.getString(R.string.tab_title_az), new PublishersTitlesDataFetcher(publisherId, SortOption.AZ))
        };
    }

    @Override
    public final void onFailure(String message) {
        // A null or empty message falls back to the generic error text; the activity then
        // finishes, so every failure ends the screen.
        Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.generic_error) : message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public final void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public final void onAppVersionError(String s) {
        ActivityUtilKt.handleAppVersionError(this, s);
    }

    private static final class PublisherTitleObserver implements OnTitleClickedListener.Observer {

        @Override
        public final void onTitleClicked(TitleListItem title) {
            // Logs the click with the title and kind ids; any Throwable from the analytics service
            // is swallowed and never reaches the caller.
            try {
                FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

                frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                        .withCategory("Browse")
                        .withAction("Title Selected In View")
                        .withLabel("Publisher Title Selected")
                        .withTitleId(title.id)
                        .withKindId(title.kindId)
                        .buildEvent());
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "";
    }
}
