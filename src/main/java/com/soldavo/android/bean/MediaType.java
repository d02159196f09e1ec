/*
 * Media formats with a case-insensitive lookup that maps null or any unmatched string to OTHER.
 */
package com.soldavo.android.bean;

public enum MediaType {
    EPUB2,
    EPUB3,
    COMIC,
    OTHER;

    /**
     * "epub3" and "EPUB3" both give EPUB3; "other" reaches OTHER only through the final fallback.
     */
    public static MediaType fromString(String s) {
        if (MediaType.EPUB2.name().equalsIgnoreCase(s)) {
            return MediaType.EPUB2;
        } else if (MediaType.EPUB3.name().equalsIgnoreCase(s)) {
            return MediaType.EPUB3;
        } else if (MediaType.COMIC.name().equalsIgnoreCase(s)) {
            return COMIC;
        } else {
            return OTHER;
        }
    }
}
