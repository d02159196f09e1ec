package com.soldavo.android.bean.ebook;

/**
 * One spine item of an ebook: its manifest id, base CFI, title, file url, and its pagination (page
 * count, index of its first page in the book) and position in the spine.
 */
public class Chapter {
    private final String id;
    private final String cfiBase;
    private String title;
    private String url;
    private final int pageCount;
    private final int pageIndex;
    private final int spineIndex;

    public Chapter(String id, String cfiBase, String title, String url, int pageCount, int pageIndex, int spineIndex) {
        this.id = id;
        this.cfiBase = cfiBase;
        this.title = title;
        this.url = url;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.spineIndex = spineIndex;
    }

    public String getId() { return id; }

    public String getCfiBase() { return cfiBase; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public int getPageCount() { return pageCount; }

    public int getPageIndex() { return pageIndex; }

    public int getSpineIndex() { return spineIndex; }
}
