/*
 * Holds shared DASH values: the manifest file name, the WebVTT MIME type, the English locale code
 * and -1 as the unset subtitle-track marker.
 */
package com.soldavo.android.dash;

public final class DASHConstants {

    public static final String  MPD_FILE_NAME            = "Manifest.mpd";
    public static final String  VTT_MIME_TYPE            = "text/vtt";
    public static final String  ENGLISH_LOCALE           = "en";
    public static final int     SUBTITLE_TRACK_INDEX_NOT_SET = -1;

}
