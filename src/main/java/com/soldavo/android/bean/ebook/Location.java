/*
 * A plain mutable holder with no logic of its own: no accessor checks a value or ties one field to
 * another, so keeping the reflowable and fixed-layout fields consistent is up to whoever fills it.
 */
package com.soldavo.android.bean.ebook;

/**
 * A place in an ebook: the reading position, a bookmark or a search hit. Reflowable books use the
 * start CFI and spine fields, fixed-layout books the page position. The timestamp is in seconds.
 */
public class Location {
    private String id;
    private String contentId;
    /**
     * Stored as an int, so a value must fit in 32 bits; an unset timestamp reads 0.
     */
    private int timestamp;
    /**
     * Null until set, like every String field here.
     */
    private String startCFI;
    /**
     * Primitive int fields default to 0, so an unset position here cannot be told apart from a
     * real position 0; the same holds for the spine index and the page.
     */
    private int fixedLayoutPosition;
    private int percentComplete;
    private String label;
    private String locationLabel;
    private String spineId;
    private int spineIndex;
    private int pageInBook;
    private String highlightQuery;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getContentId() { return contentId; }

    public void setContentId(String contentId) { this.contentId = contentId; }

    public int getTimestamp() { return timestamp; }

    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }

    public String getStartCFI() { return startCFI; }

    public void setStartCFI(String startCFI) { this.startCFI = startCFI; }

    public int getFixedLayoutPosition() { return fixedLayoutPosition; }

    public void setFixedLayoutPosition(int fixedLayoutPosition) { this.fixedLayoutPosition = fixedLayoutPosition; }

    public int getPercentComplete() { return percentComplete; }

    /**
     * Stored as given; nothing clamps the value to a percentage range.
     */
    public void setPercentComplete(int percentComplete) { this.percentComplete = percentComplete; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getLocationLabel() { return locationLabel; }

    public void setLocationLabel(String locationLabel) { this.locationLabel = locationLabel; }

    public void setSpineId(String spineId) { this.spineId = spineId; }

    public int getSpineIndex() { return spineIndex; }

    public void setSpineIndex(int spineIndex) { this.spineIndex = spineIndex; }

    public int getPageInBook() { return pageInBook; }

    public void setPageInBook(int pageInBook) { this.pageInBook = pageInBook; }

    public String getHighlightQuery() { return highlightQuery; }
}
