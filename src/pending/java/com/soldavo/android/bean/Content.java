package com.soldavo.android.bean;

import java.util.ArrayList;

/**
 * Adds public, directly mutable media fields to BaseContent.
 */
public final class Content extends BaseContent {
    public ArrayList chapters;
    public String mediaKey;
    public MediaType mediaType;
    public String sapId;
    public ArrayList segments;
    public String subtitle;
    public ArrayList subtitles;
    public Long titleId;
}
