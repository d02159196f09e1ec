/*
 * Shows every title of one series in a grid, with favorite and unfavorite menu actions. The series
 * comes from the intent either as a series object or, failing that, as a license id that the
 * server maps to a series id. FetchDataTask gathers the series details and its titles off the main
 * thread and reports back through the SeriesView callbacks; UpdateFavoriteTask sends favorite
 * changes the same way. The loaded SeriesData is the state the menu depends on: until it is set,
 * the favorite actions send no request.
 */
package com.soldavo.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.Series;
import com.soldavo.android.bean.v4.FavoriteSeries;
import com.soldavo.android.bean.v4.SeriesData;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;
import com.soldavo.android.ui.SeriesView;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.recyclerview.GridItemDecoration;
import com.soldavo.android.ui.recyclerview.MultiKindBrowseAdapter;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.webservices.manager.rest.RestWSManager;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.List;

public class BrowseSeriesActivity extends BaseActivity implements SeriesView {

    public static final String EXTRA_SERIES = BrowseSeriesActivity.class.getName() + ":EXTRA_SERIES";
    public static final String EXTRA_LICENSE_ID = BrowseSeriesActivity.class.getName() + ":EXTRA_LICENSE_ID";

    private RecyclerView recyclerView;
    private View noTitlesMessage;
    /**
     * Set only by an onSeriesLoaded call that has at least one title; the favorite actions need
     * its series id.
     */
    private SeriesData seriesData;
    /**
     * Captured in onCreateOptionsMenu; each state change below shows one of the pair and hides the
     * other.
     */
    private MenuItem favorite;
    private MenuItem unfavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_series);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noTitlesMessage = findViewById(R.id.no_titles_message);

        // The series extra may be a FavoriteSeries or a Series; both supply an id and a name, and
        // the name is shown right away.
        Serializable series = getIntent().getSerializableExtra(EXTRA_SERIES);
        // getLongExtra returns -1 when the extra is absent.
        Long licenseId = getIntent().getLongExtra(EXTRA_LICENSE_ID, -1);

        if (series != null) {
            Long seriesId = null;
            if (series instanceof FavoriteSeries) {
                FavoriteSeries favoriteSeries = (FavoriteSeries) series;
                seriesId = favoriteSeries.getSeriesId();
                getSupportActionBar().setTitle(favoriteSeries.getName());
            } else if (series instanceof Series) {
                Series s = (Series) series;
                seriesId = s.getId();
                getSupportActionBar().setTitle(s.getName());
            }
            // An extra of any other type leaves seriesId null, which shows the generic error and
            // closes the screen.
            if (seriesId != null) {
                new FetchDataTask(seriesId, null, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (licenseId != null) {
            getSupportActionBar().setTitle("");
            new FetchDataTask(null, licenseId, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onTrackShow(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.series_menu, menu);

        favorite = menu.findItem(R.id.favorite);
        unfavorite = menu.findItem(R.id.unfavorite);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Requests are sent only once a series is loaded and the network is up. The menu is
        // flipped at once, before the server replies, and onFavoriteSeries sets the same state
        // again on success.
        if (seriesData != null && frameworkService.getNetworkState().isNetworkAvailable()) {
            if (item.getItemId() == R.id.favorite) {
                new UpdateFavoriteTask(seriesData.getSeriesId(), true, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                favorite.setVisible(false);
                unfavorite.setVisible(true);
            } else if (item.getItemId() == R.id.unfavorite) {
                new UpdateFavoriteTask(seriesData.getSeriesId(), false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                favorite.setVisible(true);
                unfavorite.setVisible(false);
            }
        } else if (!frameworkService.getNetworkState().isNetworkAvailable()) {
            Toast.makeText(this, R.string.error_favorite, Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSeriesLoaded(SeriesData data) {
        // A failed fetch arrives here as null, so load errors and an empty series both end in the
        // no-titles message and leave seriesData null.
        if (data == null || data.getTitles() == null || data.getTitles().size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noTitlesMessage.setVisibility(View.VISIBLE);
            return;
        }
        getSupportActionBar().setTitle(data.getSeriesName());
        // Exactly one of the two menu items is shown, matching the server's favorite flag.
        favorite.setVisible(!data.isFavorited());
        unfavorite.setVisible(data.isFavorited());
        seriesData = data;
        recyclerView.setHasFixedSize(true);
        // The grid's column count comes from the device profile.
        recyclerView.setLayoutManager(new GridLayoutManager(this, deviceProfile.getItemsPerRow(), GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new GridItemDecoration(this, GridItemDecoration.ClassIds.TITLE_LIST_ITEM_DECORATION));
        recyclerView.setAdapter(new MultiKindBrowseAdapter(
                this,
                new MultiKindBrowseAdapter.DefaultDataProvider(data.getTitles(), null, new SeriesTitleObserver())
        ));
    }

    @Override
    public final void onFavoriteSeries(boolean toSet) {
        if (toSet) {
            favorite.setVisible(false);
            unfavorite.setVisible(true);
            Toast.makeText(this, R.string.favorite_alert, Toast.LENGTH_SHORT).show();
        } else {
            favorite.setVisible(true);
            unfavorite.setVisible(false);
            Toast.makeText(this, R.string.unfavorite_alert, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onFavoriteFailed() {
        Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public final void onAppVersionError(String s) {
        ActivityUtilKt.handleAppVersionError(this, s);
    }

    /**
     * Loads the series and its titles in the background. The view is held through a SoftReference,
     * so the task does not itself keep the activity strongly reachable; if the reference has been
     * cleared, the result is dropped.
     */
    private static final class FetchDataTask extends AsyncTask<Void, Void, ServerResponse> {

        private final SoftReference<SeriesView> softReference;
        private final Long seriesId;
        private final Long licenseId;

        FetchDataTask(Long seriesId, Long licenseId, SeriesView seriesView) {
            this.seriesId = seriesId;
            this.licenseId = licenseId;
            this.softReference = new SoftReference<SeriesView>(seriesView);
        }

        @Override
        protected final ServerResponse doInBackground(Void... voids) {

            RestWSManager restWSManager = FrameworkServiceFactory.getInstance().getRestWsManager();

            // Each server step must return status 200 with data; the first step that fails makes
            // the whole task return null, whatever status it had.
            if (seriesId != null) {
                ServerResponse<Series> serverResponse = restWSManager.getSeries(seriesId);

                if (serverResponse != null &&
                        serverResponse.getStatusCode() == 200 &&
                        serverResponse.getData() != null) {

                    ServerResponse<List<TitleListItem>> innerServerResponse = restWSManager.getTitlesForSeries(seriesId);

                    if (innerServerResponse != null &&
                            innerServerResponse.getStatusCode() == 200 &&
                            innerServerResponse.getData() != null) {

                        // The series call supplies the name and favorite flag and the titles call
                        // supplies the list. Both are wrapped in a new 200 response, so
                        // onPostExecute treats the two lookup paths alike.
                        SeriesData seriesData = new SeriesData();
                        seriesData.setFavorited(serverResponse.getData().isFavorited());
                        seriesData.setSeriesId(seriesId);
                        seriesData.setSeriesName(serverResponse.getData().getName());
                        seriesData.setTitles(innerServerResponse.getData());

                        ServerResponse<SeriesData> response = new ServerResponse<SeriesData>(200);
                        response.setData(seriesData);
                        return response;
                    }
                }
            } else if (licenseId != null) {
                // The license path first resolves the series id, then runs the same two calls with
                // that id, which is also stored in the result.
                ServerResponse<Long> midServerResponse = restWSManager.getSeriesIdFromLicenseId(licenseId);

                if (midServerResponse != null && midServerResponse.getStatusCode() == 200 && midServerResponse.getData() != null) {

                    ServerResponse<Series> serverResponse = restWSManager.getSeries(midServerResponse.getData());

                    if (serverResponse != null &&
                            serverResponse.getStatusCode() == 200 &&
                            serverResponse.getData() != null) {

                        ServerResponse<List<TitleListItem>> innerServerResponse = restWSManager.getTitlesForSeries(midServerResponse.getData());

                        if (innerServerResponse != null &&
                                innerServerResponse.getStatusCode() == 200 &&
                                innerServerResponse.getData() != null) {

                            SeriesData seriesData = new SeriesData();
                            seriesData.setFavorited(serverResponse.getData().isFavorited());
                            seriesData.setSeriesId(midServerResponse.getData());
                            seriesData.setSeriesName(serverResponse.getData().getName());
                            seriesData.setTitles(innerServerResponse.getData());

                            ServerResponse<SeriesData> response = new ServerResponse<SeriesData>(200);
                            response.setData(seriesData);
                            return response;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(ServerResponse serverResponse) {
            SeriesView seriesView = softReference.get();
            if (seriesView != null) {
                // Null, or a status other than 200 and 401 without a version error, counts as a
                // load failure and ends in the empty state; for example, a failed series lookup
                // returns null here. 401 and version errors go to their own handlers.
                if (serverResponse == null || (serverResponse.getStatusCode() != 200 && serverResponse.getStatusCode() != 401 && serverResponse.isVersionError() == false)) {
                    seriesView.onSeriesLoaded(null);
                } else {
                    if (serverResponse.getStatusCode() == 401) {
                        seriesView.onAuthenticationError();
                    } else if (serverResponse.isVersionError()) {
                        seriesView.onAppVersionError(serverResponse.getErrorMessage());
                    } else {
                        seriesView.onSeriesLoaded((SeriesData) serverResponse.getData());
                    }
                }
            }
        }
    }

    /**
     * Sets or clears the favorite flag on the server. The favorite field is true to favorite and
     * false to unfavorite, and it is passed back to onFavoriteSeries on success.
     */
    private static final class UpdateFavoriteTask extends AsyncTask<Void, Void, ServerResponse> {

        private final SoftReference<SeriesView> softReference;
        private final Long seriesId;
        private final boolean favorite;

        UpdateFavoriteTask(Long seriesId, boolean favorite, SeriesView seriesView) {
            this.seriesId = seriesId;
            this.favorite = favorite;
            this.softReference = new SoftReference<SeriesView>(seriesView);
        }

        @Override
        protected final ServerResponse<Void> doInBackground(Void... voids) {
            FrameworkService frameworkService = FrameworkServiceFactory.getInstance();
            ServerResponse<Void> response = frameworkService.getRestWsManager().favoriteSeries(seriesId, this.favorite);
            // The analytics event is logged after the call whatever its outcome, with the series
            // id as its label.
            if (favorite) {
                frameworkService.logEvent("Series Detail", "Favorite", String.valueOf(seriesId));
            } else {
                frameworkService.logEvent("Series Detail", "Unfavorite", String.valueOf(seriesId));
            }
            return response;
        }

        @Override
        protected final void onPostExecute(ServerResponse serverResponse) {
            SeriesView seriesView = softReference.get();
            if (seriesView != null) {
                // Success here is 204, not 200. 401 and version errors go to their handlers;
                // anything else, including null, only shows the generic error toast.
                if (serverResponse == null || (serverResponse.getStatusCode() != 204 && serverResponse.getStatusCode() != 401 && !serverResponse.isVersionError())) {
                    seriesView.onFavoriteFailed();
                } else {
                    if (serverResponse.getStatusCode() == 401) {
                        seriesView.onAuthenticationError();
                    } else if (serverResponse.isVersionError()) {
                        seriesView.onAppVersionError(serverResponse.getErrorMessage());
                    } else {
                        seriesView.onFavoriteSeries(this.favorite);
                    }
                }
            }
        }
    }

    /**
     * Reports title clicks in the grid to analytics with the title and kind ids, swallowing any
     * Throwable so it never reaches the caller.
     */
    private static final class SeriesTitleObserver implements OnTitleClickedListener.Observer {

        @Override
        public final void onTitleClicked(TitleListItem title) {
            try {
                FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

                frameworkService.logEvent(new GoogleAnalyticsHitBuilder()
                        .withCategory("Browse")
                        .withAction("Title Selected In View")
                        .withLabel("Series Title Selected")
                        .withTitleId(title.id)
                        .withKindId(title.kindId)
                        .buildEvent());
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "Series Screen";
    }
}
