/*
 * Plain data holder pairing a kind with its recommended genres.
 */
package com.soldavo.android.bean;

import java.util.List;

public class GenreProfile {

    public List<RecommendedGenre> genres;
    public Kind                   kind;

}
