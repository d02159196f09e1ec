/*
 * Fades a toolbar's background toward the primary colour and its title text toward white as the
 * custom ScrollView reports its vertical offset. The alpha passed to ScrollUtils.getColorWithAlpha
 * grows with that offset and is capped at 1 once it reaches parallaxHeight pixels.
 */
package com.soldavo.android.ui.listener;

import android.content.Context;
import android.graphics.Color;
import androidx.appcompat.widget.Toolbar;

import com.soldavo.android.R;
import com.soldavo.android.ui8.widget.ScrollView;
import com.soldavo.android.util.ScrollUtils;

public final class ToolbarScrollListener implements ScrollView.OnScrollListener {
    private final Toolbar toolbar;
    private final int whiteColor;
    private final int primaryColor;

    protected final int parallaxHeight;

    public ToolbarScrollListener(Context context, Toolbar toolbar, int parallaxDimen) {
        this.toolbar = toolbar;

        this.whiteColor = Color.WHITE;
        this.primaryColor = context.getResources().getColor(R.color.primary_color);

        this.parallaxHeight = context.getResources().getDimensionPixelOffset(parallaxDimen);
    }

    /**
     * scrollY is taken as the absolute offset, so no running total is kept. With parallaxHeight
     * 200 and scrollY 50, alpha is 0.25.
     */
    public void onScroll(int scrollY) {
        float alpha = Math.min(1, (float) scrollY / parallaxHeight);

        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, primaryColor));
        toolbar.setTitleTextColor(ScrollUtils.getColorWithAlpha(alpha, whiteColor));
    }
}
