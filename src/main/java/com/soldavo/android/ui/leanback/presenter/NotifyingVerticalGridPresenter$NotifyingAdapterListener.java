/*
 * Adapter listener that starts fetching more titles when the grid binds the item the notifier
 * marks as halfway. It checks the notifier's loading flag before anything else. It then passes the
 * fragment's current item count and the controller's data fetcher to a fetch task, or reports
 * failure if there is no fetcher.
 */
package com.soldavo.android.ui.leanback.presenter;

import androidx.leanback.widget.ItemBridgeAdapter;

import com.soldavo.android.controller.leanback.LeanbackMoreTitlesController;
import com.soldavo.android.controller.leanback.LeanbackMoreTitlesControllerImpl;
import com.soldavo.android.ui.fragment.leanback.LeanbackMoreTitlesFragment;

import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask;

public final class NotifyingVerticalGridPresenter$NotifyingAdapterListener extends ItemBridgeAdapter.AdapterListener {

    /**
     * When null, no fetch is ever triggered and onBind does nothing.
     */
    public LeanbackMoreTitlesFragment.ScrolledHalfWayNotifier notifier;

    public NotifyingVerticalGridPresenter$NotifyingAdapterListener() {
    }

    @Override
    public final void onBind(ItemBridgeAdapter.ViewHolder ivh) {
        LeanbackMoreTitlesFragment.ScrolledHalfWayNotifier notifier = this.notifier;
        if (notifier != null) {
            Object item = ivh.getItem();
            // Ids match when compareTo returns 0, and items that are not a TitleListItem never
            // trigger a fetch.
            if (!notifier.getLoading() && (item instanceof TitleListItem) && notifier.getItemAtHalfWay().id.compareTo(((TitleListItem) item).id) == 0) {
                // Set before the fetch starts, so later binds of the same item are ignored until
                // the flag is cleared.
                notifier.setLoading(true);
                LeanbackMoreTitlesFragment fragment = notifier.getFragment();
                LeanbackMoreTitlesController leanbackMoreTitlesController = fragment.getController();
                int i = fragment.arrayObjectAdapter.size();
                // The controller must be a LeanbackMoreTitlesControllerImpl, or the cast throws
                // ClassCastException.
                LeanbackMoreTitlesControllerImpl leanbackMoreTitlesControllerImpl = (LeanbackMoreTitlesControllerImpl) leanbackMoreTitlesController;
                DataFetcher query = leanbackMoreTitlesControllerImpl.dataFetcher;
                // With no data fetcher, onFailure runs with null and loading stays true.
                if (query == null) {
                    leanbackMoreTitlesControllerImpl.onFailure(null);
                } else {
                    new FetchMoreDataTask(leanbackMoreTitlesControllerImpl, i, query).execute();
                }
            }
        }
    }
}
