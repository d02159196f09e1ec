package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * A kind of content that a library offers (ebooks, audiobooks, comics, music, movies, TV), as the
 * server's kind object gives it: id, name (a KindName constant's name), singular and plural
 * labels, and whether the library has it enabled.
 */
public class Kind implements Serializable {
    public Long id = 0L;
    public String name = "";
    public String singular = "";
    public String plural = "";
    public Boolean enabled = Boolean.FALSE;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlural() {
        return plural;
    }
}
