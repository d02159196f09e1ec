/*
 * Loads a series by the id in the intent on a background task. When a series arrives it opens
 * BrowseSeriesActivity with it and finishes; otherwise it shows a short toast and finishes.
 */
package com.soldavo.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.soldavo.android.bean.Series;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.util.ActivityUtilKt;

public class LoadSeriesActivity extends BaseActivity implements
        WSAsyncTask.CallbackHandler {

    public static final String EXTRA_SERIES_ID
            = LoadSeriesActivity.class.getName() + ":EXTRA_SERIES_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives -1, which goes to the request as is.
        new FetchSeriesTask(this, getIntent().getLongExtra(EXTRA_SERIES_ID, -1))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSuccess(Object object) {
        Series series = (Series) object;
        // A null series reuses the failure path, so the toast and finish are handled in one place.
        if (series == null) {
            onFailure(null);
            return;
        }
        startActivity(new Intent(LoadSeriesActivity.this, BrowseSeriesActivity.class)
                .putExtra(BrowseSeriesActivity.EXTRA_SERIES, series));
        // Finishing drops this loading screen from the back stack.
        finish();
    }

    @Override
    public void onFailure(String errorMessage) {
        Toast.makeText(this, 2131820920, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public void onAppVersionError(String currentVersionNumber) {
        ActivityUtilKt.handleAppVersionError(this, currentVersionNumber);
    }

    @Override
    public String getScreenName() {
        return "";
    }

    private static final class FetchSeriesTask extends WSAsyncTask<Series> {

        private final Long seriesId;

        public FetchSeriesTask(CallbackHandler<Series> callbackHandler, Long seriesId) {
            super(callbackHandler);
            this.seriesId = seriesId;
        }

        @Override
        protected ServerResponse<Series> execute() {
            // The rest manager's response is returned unchanged, with no status or data check
            // here, unlike the collection fetch.
            return FrameworkServiceFactory.getInstance().getRestWsManager().getSeries(seriesId);
        }

    }

}
