/*
 * Maps file extensions, spelled as the constant names, to MIME type strings for text, images,
 * e-books, fonts, comic archives and streaming files. Several names share one type, for example
 * JPEG, JPG and JPE all give image/jpeg.
 */
package com.soldavo.android.util;

public enum MimeType
{

    TEXT("text/plain"),
    XML("text/xml"),
    HTM("text/html"),
    HTML("text/html"),
    XHTML("application/xhtml+xml"),
    JPEG("image/jpeg"),
    JPG("image/jpeg"),
    JPE("image/jpeg"),
    BMP("image/bmp"),
    PNG("image/png"),
    GIF("image/gif"),
    CSS("text/css"),
    EPUB("application/epub+zip"),
    OPF("application/oebps-package+xml"),
    NCX("application/x-dtbncx+xml"),
    TTF("application/x-font-ttf"),
    OTF("application/x-font-opentype"),
    XPGT("application/vnd.adobe-page-template+xml"),
    CBR("application/x-cbr"),
    CBZ("application/x-cbr"),
    CBT("application/x-cbr"),
    JSON("text/json"),

    /**
     * Streaming entries; their names do not match a bare file extension, so fromExtension("ts")
     * falls back to TEXT, not HLS_TS.
     */
    M3U8("application/vnd.apple.mpegurl"),
    HLS_TS("video/MP2T"),
    HLS_KEY("application/octet-stream"),
    MPD("application/octet-stream");

    private final String mimeType;

    MimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    /**
     * Compares each constant's name with the extension, ignoring case, so "Jpg" gives JPG and
     * "image/jpeg". The extension must not include the dot. A null or unknown extension matches
     * nothing and returns TEXT. The loop does not stop early, but the names are unique, so at most
     * one constant matches.
     */
    public static MimeType fromExtension(String extension)
    {
        MimeType mimeType = TEXT;
        for (MimeType type : MimeType.values())
        {
            if (type.name().equalsIgnoreCase(extension))
            {
                mimeType = type;
            }
        }
        return mimeType;
    }

    public final String getMimeType()
    {
        return mimeType;
    }

}
