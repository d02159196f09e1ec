/*
 * Enumerates fixed view names, among them registration steps, browse kinds and targets, favorites,
 * player types and settings pages, and caches them in a read-only entries list.
 */
package com.soldavo.android.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Each constant's ordinal follows declaration order, so inserting a name in the middle shifts the
 * ordinals of every later one; anything stored by ordinal() or compared with compareTo would see
 * new values.
 */
public enum BusinessAnalyticsViewName {
    HOME,
    FAVORITES,

    REGISTRATION_WELCOME,
    REGISTRATION_FIND_LIBRARY,
    REGISTRATION_REQUEST_HOOPLA,
    REGISTRATION_LIBRARY_INFO,
    REGISTRATION_ACCOUNT_INFO,
    REGISTRATION_SUCCESS,
    REGISTRATION_TERMS_USE,

    WELCOME,

    TITLE_DETAILS,

    LOGIN,

    BORROWED,

    SEARCH,
    ADVANCED_SEARCH,
    UNKNOWN,

    BROWSE_KIND,
    BROWSE_KIND_POPULAR,
    BROWSE_KIND_FEATURED,
    BROWSE_KIND_GENRES,
    BROWSE_KIND_TRENDING,
    BROWSE_KIND_RECOMMENDED,
    BROWSE_KIND_RECENT,
    BROWSE_KIND_COLLECTIONS,
    BROWSE_KIND_PUBLISHERS,
    BROWSE_KIND_CATEGORIES,
    BROWSE_KIND_CATEGORIES_SEARCH_RESULTS,
    BROWSE_KIND_ALL_COLLECTIONS,
    BROWSE_NON_COMIC_PUBLISHER,
    BROWSE_COMIC_PUBLISHER,
    BROWSE_TRENDING,
    BROWSE_IMPRINT,
    BROWSE_SERIES,
    BROWSE_GENRE,
    BROWSE_TAG,
    BROWSE_SUBJECT,

    FAVORITE_KIND,
    FAVORITE_ARTIST,
    FAVORITE_SERIES,

    ARTIST_DETAILS,
    SEARCH_RESULTS,
    REQUESTS,
    HOLDS,
    HOOTIE,
    ML_SEE_MORE,

    AUDIOBOOK_PLAYER,
    MUSIC_PLAYER,
    VIDEO_PLAYER,
    REFLOWABLE_EBOOK_PLAYER,
    FIXED_LAYOUT_EBOOK_PLAYER,
    CHROMECAST_PLAYER,
    COMIC_PLAYER,

    HISTORY,
    OFFLINE,
    HELP,
    HOW_TO,
    SETTINGS,

    CURATED_SEARCH_MANGA,
    BROWSE_BINGEPASS_CONTENT,
    BROWSE_COLLECTION,
    TERMS_OF_USE,
    LIBRARY_SETTINGS,
    BROWSE_MOVIES,
    BROWSE_AUDIOBOOKS,
    BROWSE_COMICS,
    BROWSE_EBOOKS,
    BROWSE_TV,
    BROWSE_MUSIC,
    ;

    /**
     * Built once from values(), which returns a fresh array on every call; getEntries hands out
     * this same read-only list, in declaration order from HOME to BROWSE_MUSIC.
     */
    private static final EnumEntries<BusinessAnalyticsViewName> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BusinessAnalyticsViewName> getEntries() {
        return $ENTRIES;
    }
}
