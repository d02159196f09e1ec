/*
 * Browse tab that shows one fetcher's titles in a grid. inflate builds the RecyclerView in code.
 * onVisible starts a FetchMoreDataTask that reports back to this tab through the CallbackHandler
 * methods. onSuccess installs a SingleKindBrowseAdapter when the tab has a kind, or a
 * MultiKindBrowseAdapter otherwise. Both adapters receive the same fetcher and the observer from
 * getTitleClickObserver. Subclasses override that hook and onVisible to add behaviour. onDestroyed
 * clears the view, so a late result is ignored.
 */
package com.soldavo.android.ui.tab;

import android.os.AsyncTask;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask;
import com.soldavo.android.ui.activity.BaseActivity;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.recyclerview.GridItemDecoration;
import com.soldavo.android.ui.recyclerview.MultiKindBrowseAdapter;
import com.soldavo.android.ui.recyclerview.SingleKindBrowseAdapter;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.DeviceProfile;

import java.util.List;

public class GenericGenreTab extends AnalyticsTab implements CallbackHandler {

    protected final BaseActivity activity;
    protected final DeviceProfile deviceProfile;
    protected final KindName kindName;
    protected final String title;
    protected DataFetcher<TitleListItem> dataFetcher;
    private RecyclerView recyclerView;

    public GenericGenreTab(BaseActivity activity, KindName kindName, String title, DataFetcher<TitleListItem> dataFetcher) {
        this.activity = activity;
        // The shared device profile sets the grid's column count in inflate.
        this.deviceProfile = FrameworkServiceFactory.getInstance().getDeviceProfile();
        this.kindName = kindName;
        this.title = title;
        this.dataFetcher = dataFetcher;
    }

    @Override
    public final String getTabTitle() {
        return title;
    }

    @Override
    public final View inflate(LayoutInflater inflater, ViewGroup parent, int position) {
        recyclerView = new RecyclerView(activity);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridItemDecoration(activity, GridItemDecoration.ClassIds.LOGIN_BANNER_VERT_LIST_ITEM_DECORATION));
        // Columns follow deviceProfile.getItemsPerRow(), e.g. 3 items per row lays titles out
        // three abreast.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, deviceProfile.getItemsPerRow(), GridLayoutManager.VERTICAL, false));

        return recyclerView;
    }

    @Override
    public void onVisible() {
        // A new task runs each time the tab becomes visible, so the grid reloads on every visit.
        new FetchMoreDataTask(this, 0, dataFetcher).execute();
        requestOnShow();
    }

    @Override
    public final void onHidden() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void onActivityResumed() {
        requestOnShow();
    }

    @Override
    public final void onActivityPaused() {
        // Paired with requestOnShow in onActivityResumed, this lets the screen be reported again
        // after a pause.
        shouldConsiderTrackingShow(true);
    }

    @Override
    public final void onDestroyed() {
        recyclerView = null;
    }

    @Override
    public final String getScreenName() {
        // Joins the fetcher description and the tab title with a space; for example "Genre" and
        // "Drama" give "Genre Drama".
        return String.format("%s %s", dataFetcher.getDescription(), title);
    }

    @Override
    public final void onSuccess(Object result) {
        // The task's result must be a List of TitleListItem for this unchecked cast to hold.
        List<TitleListItem> items = (List<TitleListItem>) result;
        if (recyclerView != null) {
            OnTitleClickedListener.Observer titleObserver = getTitleClickObserver();
            // A null kind means the list may mix kinds, which the multi-kind adapter handles.
            if (kindName != null) {
                SingleKindBrowseAdapter.DefaultDataProvider dataProvider = new SingleKindBrowseAdapter.DefaultDataProvider.Builder(items, kindName)
                        .setDataFetcher(dataFetcher)
                        .setTitleClickedObserver(titleObserver)
                        .build();
                recyclerView.setAdapter(new SingleKindBrowseAdapter(activity, dataProvider));
            } else {
                MultiKindBrowseAdapter.DefaultDataProvider dataProvider = new MultiKindBrowseAdapter.DefaultDataProvider(items, dataFetcher, titleObserver);
                recyclerView.setAdapter(new MultiKindBrowseAdapter(activity, dataProvider));
            }
        }
    }

    @Override
    public final void onFailure(String message) {
        // The message is ignored and a generic toast is shown even if the view has been destroyed.
        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(activity);
    }

    @Override
    public final void onAppVersionError(String appMinimumVersion) {
        ActivityUtilKt.handleAppVersionError(activity, appMinimumVersion);
    }

    /**
     * The default returns null, so adapters get no click observer unless a subclass overrides
     * this, as GenericAZTab does.
     */
    protected OnTitleClickedListener.Observer getTitleClickObserver() {
        return null;
    }

}
