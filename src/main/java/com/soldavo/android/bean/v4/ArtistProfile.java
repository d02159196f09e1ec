package com.soldavo.android.bean.v4;

import java.io.Serializable;
import java.util.ArrayList;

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
}
