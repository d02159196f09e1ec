/*
 * Mutable holder for an average rating, the user's own rating and a total rating count.
 */
package com.soldavo.android.bean;

public final class UserRatingSummary {
    public float averageRating;
    public int userRating;
    public int totalRatings;
}
