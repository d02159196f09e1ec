/*
 * Turns an incoming app link URI into an Intent for the matching detail or loading activity.
 * hasAppLink checks that an intent carries data, and storeAppLink saves the URI through a
 * preferences DAO. mapAppLinkToIntent reads the first path segment as the content type and the
 * last as a numeric ID, and returns null for anything it cannot map.
 */
package com.soldavo.android.links

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.soldavo.android.bean.KindName
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.ui.activity.ArtistDetailActivity
import com.soldavo.android.ui.activity.BrowsePublisherActivity
import com.soldavo.android.ui.activity.LoadCollectionActivity
import com.soldavo.android.ui.activity.LoadGenreActivity
import com.soldavo.android.ui.activity.LoadSeriesActivity
import com.soldavo.android.ui8.activity.LoadTitleActivity

fun hasAppLink(intent: Intent?): Boolean {
    return intent != null && intent.data != null
}

fun storeAppLink(uri: Uri?) {
    AppLinkPrefsDao(0).storeLink(uri)
}

fun mapAppLinkToIntent(uri: Uri?, context: Context?): Intent? {
    // At least two segments are needed, a type and an ID, as in /title/123.
    if (context == null || uri == null || uri.pathSegments == null || uri.pathSegments.size < 2) {
        return null
    }

    val type = uri.pathSegments[0] ?: return null
    val bundle = Bundle()
    val extra: String
    val activity: Class<*>

    // All media kinds and plain title go to the same title loader; any other type returns null.
    when (type) {
        "audiobook",
        "comic",
        "ebook",
        "music",
        "movie",
        "television",
        "title" -> {
            activity = LoadTitleActivity::class.java
            extra = LoadTitleActivity.EXTRA_TITLE_ID
        }
        "artist" -> {
            activity = ArtistDetailActivity::class.java
            extra = ArtistDetailActivity.EXTRA_ARTIST_ID
        }
        "collection" -> {
            activity = LoadCollectionActivity::class.java
            extra = LoadCollectionActivity.EXTRA_COLLECTION_ID
        }
        "genre" -> {
            activity = LoadGenreActivity::class.java
            extra = "EXTRA_GENRE_ID"
            // Genre links always carry MOVIE as the kind, whatever the genre.
            bundle.putSerializable("EXTRA_KIND_NAME", KindName.MOVIE)
        }
        "publisher" -> {
            activity = BrowsePublisherActivity::class.java
            extra = BrowsePublisherActivity.EXTRA_PUBLISHER_ID
        }
        "series" -> {
            activity = LoadSeriesActivity::class.java
            extra = LoadSeriesActivity.EXTRA_SERIES_ID
        }
        else -> return null
    }

    // open using intent
    val intent = Intent(context, activity)

    // extract ID from path and add to intent
    try {
        // The last segment must parse as a Long: /title/abc throws and the link is rejected. With
        // more than two segments, only the last one is used as the ID.
        intent.putExtra(extra, uri.lastPathSegment!!.toLong())
    } catch (t: Throwable) {
        return null // Malformed link
    }

    // pass key/value pairs into intent
    intent.putExtras(bundle)

    return intent
}
