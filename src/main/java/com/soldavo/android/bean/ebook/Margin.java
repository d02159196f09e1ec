/*
 * Three page margin sizes, each mapped to a dimension resource ID rather than a pixel value, so it
 * must be resolved through Android resources.
 */
package com.soldavo.android.bean.ebook;

import com.soldavo.android.R;

public enum Margin
{
    THIN(R.dimen.ebook_margin_thin), NORMAL(R.dimen.ebook_margin_normal), THICK(R.dimen.ebook_margin_thick);

    /**
     * Exact name match; anything else, including null, falls back to NORMAL.
     */
    public static Margin fromName(String name)
    {
        return THIN.name().equals(name) ? THIN : (THICK.name().equals(name) ? THICK : NORMAL);
    }

    private int margin;

    private Margin(int margin)
    {
        this.margin = margin;
    }

    public final int getMarginResource()
    {
        return margin;
    }
}
