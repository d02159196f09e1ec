/*
 * Returns the first subtitle in the list whose format is VTT and whose cc flag is set. Captions
 * count as supported only when such a track exists, and a null or empty list gives null and false.
 */
package com.soldavo.android.video;

import com.soldavo.android.bean.Subtitle;
import com.soldavo.android.bean.SubtitleFormat;

import java.util.List;

public final class ClosedCaptionUtilKt {

    public static final boolean isClosedCaptionsSupported(List<? extends Subtitle> list) {
        return getSubtitleFile(list) != null;
    }

    public static final Subtitle getSubtitleFile(List<? extends Subtitle> list) {
        if (list != null) {
            for (Subtitle subtitle : list) {
                if (subtitle.format == SubtitleFormat.VTT && subtitle.cc) {
                    return subtitle;
                }
            }
        }
        return null;
    }
}
