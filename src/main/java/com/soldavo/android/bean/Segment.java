package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * Serializable, mutable description of one media segment; its boxed fields start null.
 */
public final class Segment implements Serializable {
    public String formattedLength;
    public Long id;
    public String mediaKey;
    public String name;
    public Integer seconds;
}
