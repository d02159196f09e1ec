/*
 * A serializable holder with plain accessors and no logic; the id is a primitive long, so an
 * artist whose id was never set reads 0 rather than null.
 */
package com.soldavo.android.bean.v4;

import java.io.Serializable;

/**
 * An artist in the patron's favorites: id, name and portrait thumbnail URL.
 */
public class FavoriteArtist implements Serializable {
    private long id;
    private String name;
    private String thumbnail;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
