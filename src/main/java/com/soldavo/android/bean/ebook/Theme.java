/*
 * Reading color themes, each pairing text, secondary text and background color resource IDs from
 * its constructor with five abstract icon lookups that every constant overrides. BLACK uses light
 * icons on a dark background; WHITE, GREY and MINT share the dark navigation, font-setting and
 * search icons and differ in their bookmark pair; SEPIA has its own full icon set. All values are
 * Android resource IDs that must be resolved through Resources before use, and fromName turns a
 * stored name back into a constant with WHITE as default.
 */
package com.soldavo.android.bean.ebook;

import com.soldavo.android.R;

public enum Theme
{
    /**
     * Text and secondary text use the base ebook theme colors on the platform black background;
     * all five icons are the light variants so they stand out against it.
     */
    BLACK(R.color.ebook_theme_text, R.color.ebook_theme_secondary_text, android.R.color.black)
            {
                @Override
                public final int getNavigationImageResourceId()
                {
                    return R.drawable.ic_ebook_nav_light;
                }

                @Override
                public final int getFontSettingImageResourceId()
                {
                    return R.drawable.ic_ebook_font_light;
                }

                @Override
                public final int getSearchImageResourceId()
                {
                    return R.drawable.ic_ebook_search_light;
                }

                @Override
                public final int getSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_light_fill;
                }

                @Override
                public final int getUnSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_light_outline;
                }
            },
    /**
     * Uses the alternate text colors over the platform white background, with dark icons and the
     * dark bookmark pair.
     */
    WHITE(R.color.ebook_theme_alt_text, R.color.ebook_theme_alt_secondary_text, android.R.color.white)
            {
                @Override
                public final int getNavigationImageResourceId()
                {
                    return R.drawable.ic_ebook_nav_dark;
                }

                @Override
                public final int getFontSettingImageResourceId()
                {
                    return R.drawable.ic_ebook_font_dark;
                }

                @Override
                public final int getSearchImageResourceId()
                {
                    return R.drawable.ic_ebook_search_dark;
                }

                @Override
                public final int getSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_dark_fill;
                }

                @Override
                public final int getUnSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_dark_outline;
                }
            },
    /**
     * Shares WHITE's text colors and dark navigation, font and search icons, but its background is
     * ebook_theme_text, the same resource BLACK uses for its text color, and its bookmarks use the
     * grey pair.
     */
    GREY(R.color.ebook_theme_alt_text, R.color.ebook_theme_alt_secondary_text, R.color.ebook_theme_text)
            {
                @Override
                public final int getNavigationImageResourceId()
                {
                    return R.drawable.ic_ebook_nav_dark;
                }

                @Override
                public final int getFontSettingImageResourceId()
                {
                    return R.drawable.ic_ebook_font_dark;
                }

                @Override
                public final int getSearchImageResourceId()
                {
                    return R.drawable.ic_ebook_search_dark;
                }

                @Override
                public final int getSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_grey_fill;
                }

                @Override
                public final int getUnSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_grey_outline;
                }
            },
    /**
     * Same text colors and dark navigation, font and search icons as WHITE, with a background
     * given as a plain integer and the mint bookmark pair.
     */
    MINT(R.color.ebook_theme_alt_text, R.color.ebook_theme_alt_secondary_text, 2131099793)
            {
                @Override
                public final int getNavigationImageResourceId()
                {
                    return R.drawable.ic_ebook_nav_dark;
                }

                @Override
                public final int getFontSettingImageResourceId()
                {
                    return R.drawable.ic_ebook_font_dark;
                }

                @Override
                public final int getSearchImageResourceId()
                {
                    return R.drawable.ic_ebook_search_dark;
                }

                @Override
                public final int getSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_mint_fill;
                }

                @Override
                public final int getUnSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_mint_outline;
                }
            },
    /**
     * Only theme with its own sepia text, secondary text and background colors and a matching
     * sepia version of every icon.
     */
    SEPIA(R.color.ebook_theme_sepia_text, R.color.ebook_theme_sepia_secondary_text, R.color.ebook_theme_sepia_background)
            {
                @Override
                public final int getNavigationImageResourceId()
                {
                    return R.drawable.ic_ebook_nav_sepia;
                }

                @Override
                public final int getFontSettingImageResourceId()
                {
                    return R.drawable.ic_ebook_font_sepia;
                }

                @Override
                public final int getSearchImageResourceId()
                {
                    return R.drawable.ic_ebook_search_sepia;
                }

                @Override
                public final int getSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_sepia_fill;
                }

                @Override
                public final int getUnSelectedBookmarkImageResourceId()
                {
                    return R.drawable.ic_bookmark_sepia_outline;
                }
            };

    /**
     * Case-insensitive match, so "sepia" and "Sepia" both give SEPIA; null and unknown names fall
     * through every branch and return WHITE, which is why WHITE itself needs no branch.
     */
    public static Theme fromName(String name) {
        Theme t = WHITE;
        if (BLACK.name().equalsIgnoreCase(name))
        {
            t = BLACK;
        }
        else if (GREY.name().equalsIgnoreCase(name))
        {
            t = GREY;
        }
        else if (MINT.name().equalsIgnoreCase(name))
        {
            t = MINT;
        }
        else if (SEPIA.name().equalsIgnoreCase(name))
        {
            t = SEPIA;
        }
        return t;
    }

    /**
     * Set once per constant in the constructor; each is a color resource ID, not an ARGB value.
     */
    private final int textColorResourceId;
    private final int secondaryTextColorResourceId;
    private final int backgroundColorResourceId;

    Theme(int textColorResourceId, int secondaryTextColorResourceId, int backgroundColorResourceId)
    {
        this.textColorResourceId = textColorResourceId;
        this.secondaryTextColorResourceId = secondaryTextColorResourceId;
        this.backgroundColorResourceId = backgroundColorResourceId;
    }

    public final int getTextColorResourceId()
    {
        return textColorResourceId;
    }

    public final int getSecondaryTextColorResourceId()
    {
        return secondaryTextColorResourceId;
    }

    public final int getBackgroundColorResourceId()
    {
        return backgroundColorResourceId;
    }

    /**
     * Each constant must override all five icon getters; a theme added without them fails to
     * compile because these methods are abstract.
     */
    public abstract int getNavigationImageResourceId();

    public abstract int getFontSettingImageResourceId();

    public abstract int getSearchImageResourceId();

    /**
     * Selected and unselected getters form a fill and outline pair; every theme returns both
     * drawables from the same family.
     */
    public abstract int getSelectedBookmarkImageResourceId();

    public abstract int getUnSelectedBookmarkImageResourceId();
}
