/*
 * A layout listener that scrolls the sheet's ScrollView so the child view with `viewId` sits at
 * the top of the visible area. It runs once on the next layout pass.
 */
package com.soldavo.android.ui.bottomsheet;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.soldavo.android.R;

public final class RadioGroupBottomSheetDialog$InnerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View target;
    /**
     * Looked up inside `target`, and its `getTop()` gives the scroll offset.
     */
    public final int viewId;

    public RadioGroupBottomSheetDialog$InnerGlobalLayoutListener(View target, int viewId) {
        this.target = target;
        this.viewId = viewId;
    }

    // Scrolls the selected view into place once, after the first layout pass.
    @Override
    public final void onGlobalLayout() {
        View view = this.target;
        // If the ScrollView or the view is missing, the lookup returns null. That
        // NullPointerException, or a wrong cast, is caught and dropped, so the sheet just stays
        // unscrolled.
        try {
            // The listener removes itself before scrolling, so later layout passes do not scroll
            // the view back after the user has moved it.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ((ScrollView) view.findViewById(R.id.scroll_view)).scrollTo(0, view.findViewById(this.viewId).getTop());
        } catch (Throwable ignored) {
        }
    }
}
