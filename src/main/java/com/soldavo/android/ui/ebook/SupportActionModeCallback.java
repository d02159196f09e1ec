/*
 * Drives the text-selection action mode for the ebook web view. It fills the menu from a resource
 * and hides the lookup entry when no network is available. It turns the lookup and search entries
 * into JavaScript calls in the loaded page. Clicks are refused with a snackbar until the view's
 * reflowable view is set and reports its pages as calculated.
 */
package com.soldavo.android.ui.ebook;

import com.google.android.material.snackbar.Snackbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.soldavo.android.R;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

public final class SupportActionModeCallback implements ActionMode.Callback {
    private final WebView webView;

    public SupportActionModeCallback(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.ebook_selection_menu, menu);

        if (!FrameworkServiceFactory.getInstance().getNetworkState().isNetworkAvailable()) {
            menu.findItem(R.id.lookup).setVisible(false);
        }

        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // clicked a context menu item before the pages have been calculated
        if (webView.reflowableView == null || !webView.reflowableView.isPagesCalculated()) {
            // Returning true consumes the click but leaves the action mode open, so the selection
            // is still there for another try.
            Snackbar.make(webView, R.string.pages_not_calculated_message, Snackbar.LENGTH_LONG).show();
            return true;
        }

        if (item.getItemId() == R.id.lookup) {
            webView.loadUrl("javascript:getSelectedTextForLookup();");
            // Finishing the mode after the script call closes the selection menu; the search
            // branch below does the same.
            mode.finish();
            return true;
        }

        if (item.getItemId() == R.id.search) {
            webView.loadUrl("javascript:getSelectedTextForSearch();");
            mode.finish();
            return true;
        }

        // Items other than lookup and search are reported as unhandled.
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Focus is dropped when the mode ends so the web view no longer keeps it after the
        // selection menu closes.
        webView.clearFocus();
    }
}
