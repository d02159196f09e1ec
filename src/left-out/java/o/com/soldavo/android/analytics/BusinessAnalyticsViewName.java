/*
 * Names the app's screens for analytics, from home and the registration steps through browse,
 * favorites, media players and settings. getEntries hands out one shared list of all the
 * constants, built when the class loads, so callers can iterate them without calling values() each
 * time.
 */
package o.com.soldavo.android.analytics;

import kotlin.enums.EnumEntries;
import com.soldavo.android.ui.uiutils.UuidKt;

/**
 * Names of screens for analytics; reordering constants changes their ordinals and the order of
 * getEntries.
 */
public enum BusinessAnalyticsViewName {
    /**
     * Ordinals count from zero here: HOME is 0 and FAVORITES is 1.
     */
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
    /**
     * UNKNOWN sits mid-list rather than first, so its ordinal is 15, not 0.
     */
    UNKNOWN,
    /**
     * BROWSE_KIND and its BROWSE_KIND_ variants form one block, apart from the plain BROWSE_
     * screens after it.
     */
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
    /**
     * The player screens run together from here through COMIC_PLAYER.
     */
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
    BROWSE_COLLECTION;

    /**
     * Built once from values(), keeping declaration order.
     */
    private static final EnumEntries entries
            = UuidKt.enumEntries(values());

    /**
     * Returns the same shared instance on every call; nothing is rebuilt.
     */
    public static EnumEntries getEntries() {
        return entries;
    }
}
