/*
 * Adapts a WebView's text-selection action mode to ActionMode.Callback2. The four menu callbacks
 * go straight to a SupportActionModeCallback built from that WebView. The content rectangle comes
 * from a separately set callback, called through reflection, and falls back to the default when
 * that call fails.
 */
package com.soldavo.android.ui.ebook;

import android.graphics.Rect;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public final class ActionModeCallback extends ActionMode.Callback2 {

    private final SupportActionModeCallback callback;
    private ActionMode.Callback wrappedCallback;

    public ActionModeCallback(WebView webView) {
        callback = new SupportActionModeCallback(webView);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return callback.onCreateActionMode(actionMode, menu);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return callback.onPrepareActionMode(actionMode, menu);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return callback.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        callback.onDestroyActionMode(actionMode);
    }

    @Override
    public final void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        try {
            // The method is looked up on the wrapped object's runtime class, so it is found even
            // when that object is a plain Callback that merely declares it. If no callback was
            // set, the null raises an exception, and the catch turns it into the default
            // rectangle.
            wrappedCallback.getClass().getMethod("onGetContentRect", new Class[]{ActionMode.class, View.class, Rect.class}).invoke(wrappedCallback, new Object[] {mode, view, outRect});
        } catch (Throwable t) {
            Log.getStackTraceString(t);
            super.onGetContentRect(mode, view, outRect);
        }
    }

    /**
     * Set this before the platform asks for the content rect, otherwise the default rectangle is
     * used.
     */
    public final void setWrappedCallback(ActionMode.Callback wrappedCallback) {
        this.wrappedCallback = wrappedCallback;
    }
}
