/*
 * Three line-spacing choices, each a multiplier from 1.5 to 2.5.
 */
package com.soldavo.android.bean.ebook;

public enum LineHeight
{
    COMPACT(1.5), NORMAL(2.0), DOUBLE(2.5);

    /**
     * Exact, case-sensitive name match; null, lower case or any other string gives NORMAL (2.0).
     */
    public static LineHeight fromName(String name)
    {
        return COMPACT.name().equals(name) ? COMPACT : (DOUBLE.name().equals(name) ? DOUBLE : NORMAL);
    }

    private final double height;

    private LineHeight(double height)
    {
        this.height = height;
    }

    public final double getHeight()
    {
        return height;
    }
}
