/*
 * Fades a toolbar in as a RecyclerView scrolls. Each scroll event adds its vertical delta to a
 * running total, turns that total into an alpha capped at 1 over parallaxHeight pixels, and
 * applies that alpha to the primary colour (background) and to white (title text) through
 * ScrollUtils.getColorWithAlpha.
 */
package com.soldavo.android.ui.listener;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;

import com.soldavo.android.R;
import com.soldavo.android.util.ScrollUtils;

public final class ToolbarRecyclerViewListener extends RecyclerView.OnScrollListener {
    private final Toolbar toolbar;
    private final int whiteColor;
    private final int primaryColor;

    protected final int parallaxHeight;

    /**
     * A running total is needed because RecyclerView reports only per-event deltas. It starts at
     * 0, so the listener assumes the list begins at the top.
     */
    private int totalScroll;

    public ToolbarRecyclerViewListener(Context context, Toolbar toolbar, int parallaxDimen) {
        this.toolbar = toolbar;

        this.whiteColor = Color.WHITE;
        this.primaryColor = context.getResources().getColor(R.color.primary_color);

        this.parallaxHeight = context.getResources().getDimensionPixelOffset(parallaxDimen);

        this.totalScroll = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        totalScroll += dy;

        // With parallaxHeight 300 and totalScroll 150, alpha is 0.5. At 600 the ratio is 2, which
        // is capped to 1.
        float alpha = Math.min(1, (float) totalScroll / parallaxHeight);

        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, primaryColor));
        toolbar.setTitleTextColor(ScrollUtils.getColorWithAlpha(alpha, whiteColor));
    }
}
