/*
 * Serializable pair of a subtitle format and a nullable boxed closed-caption flag.
 */
package com.soldavo.android.bean;

import java.io.Serializable;

public final class Subtitle implements Serializable {

    public SubtitleFormat format;
    public Boolean cc;
}
