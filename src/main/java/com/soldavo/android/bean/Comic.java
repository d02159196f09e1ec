/*
 * Holds a comic's reading data, which a loader fills through the setters. The pages and panels
 * lists are created once and never replaced, so a loader adds to the lists that the getters
 * return. Each Panel carries its own page number, so the comic-wide panel list can be read without
 * going through Page. getFrame turns a panel's origin and size into the edge form that Rect uses.
 */
package com.soldavo.android.bean;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A downloaded comic as the page/panel reader loads it: its pages and panels read from the decrypted
 * navigation.json, the key that decrypts its images, and an error when loading failed.
 */
public final class Comic {
    /**
     * Boxed, so it stays null until a loader sets it; Location keeps its content id as a String
     * instead.
     */
    private Long contentId;
    private String mediaKey;
    private String downloadLocation;
    /**
     * The getter returns this same array, not a copy, so changing the returned array in place
     * changes the key the comic holds.
     */
    private byte[] decryptionKey;
    /**
     * Holds a message when loading failed and stays null otherwise.
     */
    private String error;
    private boolean initialized;
    /**
     * Final and filled in place: getPages returns this list itself, so a loader adds pages to the
     * list it gets back.
     */
    private final ArrayList<Page> pages = new ArrayList<>();
    private final ArrayList<Panel> panels = new ArrayList<>();

    public Long getContentId() { return contentId; }
    public void setContentId(Long contentId) { this.contentId = contentId; }
    public String getMediaKey() { return mediaKey; }
    public void setMediaKey(String mediaKey) { this.mediaKey = mediaKey; }
    public String getDownloadLocation() { return downloadLocation; }
    public void setDownloadLocation(String downloadLocation) { this.downloadLocation = downloadLocation; }
    public byte[] getDecryptionKey() { return decryptionKey; }
    public void setDecryptionKey(byte[] decryptionKey) { this.decryptionKey = decryptionKey; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
    /** Pages in reading order. */
    public ArrayList<Page> getPages() { return pages; }
    /** Panels of all pages in reading order; a panel's index is its position here. */
    public ArrayList<Panel> getPanels() { return panels; }

    /** A reading position: 1-based page, with the time (seconds) it was stored. */
    public static final class Location {
        private String contentId;
        private int page;
        private int timestamp;
        private String label;

        public String getContentId() { return contentId; }
        public void setContentId(String contentId) { this.contentId = contentId; }
        public int getPage() { return page; }
        public void setPage(int page) { this.page = page; }
        public int getTimestamp() { return timestamp; }
        public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    public static final class Page {
        private int index;
        private String filename;
        /**
         * Holds only this page's panels and is filled in place through getPanels, like the
         * comic-wide lists.
         */
        private final ArrayList<Panel> panels = new ArrayList<>();

        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        public String getFilename() { return filename; }
        public void setFilename(String filename) { this.filename = filename; }
        public ArrayList<Panel> getPanels() { return panels; }
    }

    /** A panel's rectangle in its page image's pixels. */
    public static final class Panel {
        private int page;
        private int index;
        private int x;
        private int y;
        private int width;
        private int height;

        public int getPage() { return page; }
        public void setPage(int page) { this.page = page; }
        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
        /**
         * Turns origin plus size into Rect's left, top, right and bottom edges: x=10, y=20,
         * width=100, height=50 gives Rect(10, 20, 110, 70). Each call builds a new Rect, so a
         * caller can change the result without touching the panel.
         */
        public Rect getFrame() { return new Rect(x, y, x + width, y + height); }
    }
}
