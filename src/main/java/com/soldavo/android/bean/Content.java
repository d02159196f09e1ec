/*
 * Concrete content item adding media, chapter, segment and subtitle data to BaseContent as public
 * mutable fields that stay null until assigned.
 */
package com.soldavo.android.bean;

import java.util.ArrayList;
import java.util.List;

public final class Content extends BaseContent {
    public ArrayList<AudiobookChapter> chapters;
    public String mediaKey;
    public MediaType mediaType;
    public String sapId;
    public ArrayList<Segment> segments;
    public String subtitle;
    public List<Subtitle> subtitles;
    public Long titleId;
    /** Playback progress of this content, 0 to 100. */
    public int percentComplete;
}
