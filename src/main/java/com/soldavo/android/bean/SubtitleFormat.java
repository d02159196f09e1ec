/*
 * Lists the four subtitle formats that a Subtitle's format field can hold.
 */
package com.soldavo.android.bean;

public enum SubtitleFormat {

    SRT, TTML, VTT, SCC;
}
