/*
 * Two text alignment choices, each holding the CSS text-align value it stands for.
 */
package com.soldavo.android.bean.ebook;

public enum TextAlignment
{
    NONE("inherit"), CENTER("justify");

    /**
     * Matches on the CSS value, not the constant name: only "inherit" yields NONE, while
     * "justify", "NONE", null or anything else yields CENTER.
     */
    public static TextAlignment fromString(String name)
    {
        TextAlignment a = CENTER;
        if (NONE.alignment.equals(name))
        {
            a = NONE;
        }
        return a;
    }

    private String alignment;

    TextAlignment(String alignment)
    {
        this.alignment = alignment;
    }

    public final String getAlignment()
    {
        return alignment;
    }
}
