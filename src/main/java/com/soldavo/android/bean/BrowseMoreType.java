/*
 * Carousel kinds; GenericCarousel stores one and compares it by identity.
 */
package com.soldavo.android.bean;

public enum BrowseMoreType {
    POPULAR,
    FEATURED,
    RECOMMENDED,
    RECENT,
    TRENDING
}
