/*
 * Receives results of a title-list fetch and applies them to the hosting fragment. Every handler
 * acts only while the fragment is attached and has an activity. Version and authentication errors
 * hide the spinner and open the matching screen. Failure and success both hide the spinner and
 * start the entrance transition. Success also appends the new titles to the fragment's adapter.
 */
package com.soldavo.android.controller.leanback;

import com.soldavo.android.util.LeanbackActivityRouterUtil;
import androidx.leanback.widget.ObjectAdapter;

import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.fragment.leanback.LeanbackMoreTitlesFragment;

import java.util.List;

public class LeanbackMoreTitlesControllerImpl implements LeanbackMoreTitlesController, CallbackHandler {

    /**
     * Must be a LeanbackMoreTitlesFragment, since each handler casts it. A null callback turns
     * every handler into a no-op.
     */
    public LeanbackMoreTitlesController.Callback callback;

    public DataFetcher<TitleListItem> dataFetcher;

    @Override
    public void onAppVersionError(String message) {
        if (callback != null) {
            // the callback is always the hosting fragment
            LeanbackMoreTitlesFragment fragment = (LeanbackMoreTitlesFragment) callback;
            // Skips UI work once the fragment is detached or has no activity, because these
            // results can arrive late.
            if (!fragment.isDetached() && fragment.getActivity() != null) {
                fragment.waitingProgressBar.hideSpinner();
                LeanbackActivityRouterUtil.startAppVersionErrorActivity(fragment.getActivity());
            }
        }
    }

    @Override
    public void onAuthenticationError() {
        if (callback != null) {
            LeanbackMoreTitlesFragment fragment = (LeanbackMoreTitlesFragment) callback;
            if (!fragment.isDetached() && fragment.getActivity() != null) {
                fragment.waitingProgressBar.hideSpinner();
                LeanbackActivityRouterUtil.startAuthenticationActivity(fragment.getActivity());
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if (callback != null) {
            LeanbackMoreTitlesFragment fragment = (LeanbackMoreTitlesFragment) callback;
            if (!fragment.isDetached() && fragment.getActivity() != null) {
                // Null tells the notifier that no items arrived.
                fragment.notifier.updateNotifierCondition(null);
                fragment.waitingProgressBar.hideSpinner();
                fragment.startEntranceTransition();
            }
        }
    }

    @Override
    public void onSuccess(Object value) {
        List<TitleListItem> items = (List<TitleListItem>) value;
        // A null or empty list is handled exactly like a failure, so the adapter is left
        // unchanged.
        if (items == null || items.size() == 0) {
            onFailure(null);
            return;
        }
        if (callback != null) {
            LeanbackMoreTitlesFragment fragment = (LeanbackMoreTitlesFragment) callback;
            if (!fragment.isDetached() && fragment.getActivity() != null) {
                fragment.notifier.updateNotifierCondition(items);
                // New titles go after the current end. For example, 10 existing rows and 5 new
                // titles give an insert at 10 and a notified range of 10 to 14.
                int size = fragment.arrayObjectAdapter.size();
                fragment.arrayObjectAdapter.addAll(size, items);
                ObjectAdapter adapter = fragment.arrayObjectAdapter;
                adapter.notifyItemRangeChanged(size, items.size());
                fragment.waitingProgressBar.hideSpinner();
                fragment.startEntranceTransition();
            }
        }
    }
}
