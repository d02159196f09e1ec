/*
 * Mutable model of a loaded book: its layout type, the spine of chapters, the list of pages, a
 * page count, content width and height, a fixed-layout start position and a media overlay class
 * name. Each field is set on its own through a setter and no method ties them together, so nothing
 * keeps pageCount equal to the size of pages; a caller that replaces one must update the other.
 * Fields never set read as 0 for the ints and null for the references.
 */
package com.soldavo.android.bean.ebook;

import java.util.List;

public final class Ebook
{
    private EbookType type;
    private List<Chapter> spine;
    private List<Page> pages;
    /**
     * Kept apart from pages, so it holds whatever was last set, not a computed size.
     */
    private int pageCount;
    private int contentWidth;
    private int contentHeight;
    private int fixedLayoutStartPosition;
    private String mediaOverlayClass;

    private boolean readAlong;

    public final EbookType getType()
    {
        return type;
    }

    public final void setType(EbookType type)
    {
        this.type = type;
    }

    public final void setReadAlong(boolean readAlong)
    {
        this.readAlong = readAlong;
    }

    public final List<Chapter> getSpine()
    {
        return spine;
    }

    public final List<Page> getPages()
    {
        return pages;
    }

    public final void setPages(List<Page> pages)
    {
        this.pages = pages;
    }

    public final void setSpine(List<Chapter> spine)
    {
        this.spine = spine;
    }

    public final int getPageCount()
    {
        return pageCount;
    }

    public final void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public final int getContentWidth()
    {
        return contentWidth;
    }

    public final void setContentWidth(int contentWidth)
    {
        this.contentWidth = contentWidth;
    }

    public final int getContentHeight()
    {
        return contentHeight;
    }

    public final void setContentHeight(int contentHeight)
    {
        this.contentHeight = contentHeight;
    }

    public final int getFixedLayoutStartPosition()
    {
        return fixedLayoutStartPosition;
    }

    public final void setFixedLayoutStartPosition(int fixedLayoutStartPosition)
    {
        this.fixedLayoutStartPosition = fixedLayoutStartPosition;
    }

    public final String getMediaOverlayClass()
    {
        return mediaOverlayClass;
    }

    public final void setMediaOverlayClass(String mediaOverlayClass)
    {
        this.mediaOverlayClass = mediaOverlayClass;
    }
}
