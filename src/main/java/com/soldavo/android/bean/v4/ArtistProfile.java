/*
 * Mutable holder for one artist's profile: identity, display text, favorite flag, thumbnail,
 * related artists and titles. Each field can be set directly or through its accessors.
 */
package com.soldavo.android.bean.v4;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so the contents of similarArtists must serialize too. The boxed id stays null
 * until set.
 */
public final class ArtistProfile implements Serializable {
    public String carouselId;
    public String description;
    public boolean favorited;
    public Long id;
    public String name;
    public ArrayList similarArtists;
    public String thumbnail;
    public List<TitleListItem> titles;

    /**
     * Returns null until setId is called, so callers must handle a missing id.
     */
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isFavorited() { return favorited; }
    public void setFavorited(boolean favorited) { this.favorited = favorited; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    /**
     * description and similarArtists have setters but no getters, so reads go through the public
     * fields. carouselId has neither.
     */
    public void setDescription(String description) { this.description = description; }
    public void setSimilarArtists(ArrayList similarArtists) { this.similarArtists = similarArtists; }
    /**
     * Returns the stored list itself, so changes made through it reach this profile.
     */
    public List<TitleListItem> getTitles() { return titles; }
    public void setTitles(List<TitleListItem> titles) { this.titles = titles; }
}
