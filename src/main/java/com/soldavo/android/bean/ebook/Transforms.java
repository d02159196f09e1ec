/*
 * Page-turn animation styles as an enum with no attached data.
 */
package com.soldavo.android.bean.ebook;

public enum Transforms
{
    SLIDE, DEPTH, FADE, ZOOM;

    /**
     * Exact, case-sensitive match on DEPTH, FADE or ZOOM; null or any other string, "SLIDE"
     * included, falls to SLIDE.
     */
    public static Transforms fromName(String name)
    {
        Transforms transforms;
        if (DEPTH.name().equals(name))
        {
            transforms = DEPTH;
        }
        else if (FADE.name().equals(name))
        {
            transforms = FADE;
        }
        else if (ZOOM.name().equals(name))
        {
            transforms = ZOOM;
        }
        else
        {
            transforms = SLIDE;
        }
        return transforms;
    }
}
