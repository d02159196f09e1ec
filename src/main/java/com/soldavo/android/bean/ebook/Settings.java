/*
 * Mutable set of reader display preferences: theme, font and its multiplier, line height, text
 * alignment, column count, margin, brightness, toggles for volume-key paging, night mode and
 * publisher defaults, page transition and pagination style. Setters store values with no range
 * checks, and copy lets one instance take over every value of another without the two sharing the
 * object.
 */
package com.soldavo.android.bean.ebook;

public final class Settings
{
    private Theme theme;
    private Font font;
    /**
     * Stored as a whole number with no range check; an unset instance reads 0.
     */
    private int fontMultiplier;
    private LineHeight lineHeight;
    private TextAlignment textAlignment;
    /**
     * No bounds are checked, so 0 or negative values can be stored.
     */
    private int columns;
    private Margin margin;
    /**
     * Float with no clamping here; an unset instance reads 0.0.
     */
    private float brightness;
    private boolean volumePagination;
    private boolean nightModeEnabled;
    private boolean publisherDefaultsEnabled;
    private Transforms transforms;
    private PaginationType paginationType;

    public final Theme getTheme()
    {
        return theme;
    }

    public final void setTheme(Theme theme)
    {
        this.theme = theme;
    }

    public final Font getFont()
    {
        return font;
    }

    public final void setFont(Font font)
    {
        this.font = font;
    }

    public final int getFontMultiplier()
    {
        return fontMultiplier;
    }

    public final void setFontMultiplier(int fontMultiplier)
    {
        this.fontMultiplier = fontMultiplier;
    }

    public final LineHeight getLineHeight()
    {
        return lineHeight;
    }

    public final void setLineHeight(LineHeight lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public final TextAlignment getTextAlignment()
    {
        return textAlignment;
    }

    public final void setTextAlignment(TextAlignment textAlignment)
    {
        this.textAlignment = textAlignment;
    }

    public final int getColumns()
    {
        return columns;
    }

    public final void setColumns(int columns)
    {
        this.columns = columns;
    }

    public final Margin getMargin()
    {
        return margin;
    }

    public final void setMargin(Margin margin)
    {
        this.margin = margin;
    }

    public final float getBrightness()
    {
        return brightness;
    }

    public final void setBrightness(float brightness)
    {
        this.brightness = brightness;
    }

    public final boolean isVolumePagination()
    {
        return volumePagination;
    }

    public final void setVolumePagination(boolean volumePagination)
    {
        this.volumePagination = volumePagination;
    }

    public final boolean isNightModeEnabled()
    {
        return nightModeEnabled;
    }

    public final void setNightModeEnabled(boolean nightModeEnabled)
    {
        this.nightModeEnabled = nightModeEnabled;
    }

    public final boolean isPublisherDefaultsEnabled()
    {
        return publisherDefaultsEnabled;
    }

    public final void setPublisherDefaultsEnabled(boolean publisherDefaultsEnabled)
    {
        this.publisherDefaultsEnabled = publisherDefaultsEnabled;
    }

    public final Transforms getTransforms()
    {
        return transforms;
    }

    public final void setTransforms(Transforms transforms)
    {
        this.transforms = transforms;
    }

    public final PaginationType getPaginationType()
    {
        return paginationType;
    }

    public final void setPaginationType(PaginationType paginationType)
    {
        this.paginationType = paginationType;
    }

    /**
     * Copies all thirteen fields from other, one by one; every reference field holds an enum, so
     * both objects simply point to the same constants, and a null other throws
     * NullPointerException on the first read. A field added to this class must also be added here
     * or copies will keep their old value.
     */
    public final void copy(Settings other)
    {
        theme = other.theme;
        font = other.font;
        fontMultiplier = other.fontMultiplier;
        lineHeight = other.lineHeight;
        textAlignment = other.textAlignment;
        columns = other.columns;
        margin = other.margin;
        brightness = other.brightness;
        volumePagination = other.volumePagination;
        nightModeEnabled = other.nightModeEnabled;
        publisherDefaultsEnabled = other.publisherDefaultsEnabled;
        transforms = other.transforms;
        paginationType = other.paginationType;
    }
}
