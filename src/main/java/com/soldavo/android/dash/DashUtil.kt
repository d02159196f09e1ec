package com.soldavo.android.dash

import android.net.Uri
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.soldavo.android.app.App
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Title
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Returns [DashPlaybackData] for playback of the given content.
 *
 * @param title the Title the Content belongs to
 * @param content Content containing PatronCirc data
 * @param downloaded value is true if content comes from offline storage
 * @return DashPlaybackData
 */
fun createDashPlaybackDataForVideo(title: Title, content: Content, downloaded: Boolean): DashPlaybackData {
    // Starts from all defaults. assetId, dashAuthToken and currentPositionMillis are not set here
    // and keep their defaults.
    with(DashPlaybackData()) {
        contentId = content.id
        mediaKey = content.mediaKey
        coverArtUrl = FrameworkServiceFactory.getInstance().deviceConfiguration.getThumbnail(content.artKey)
        titleId = content.titleId.toString()
        kindId = content.kind.id
        this.downloaded = downloaded
        // A missing seconds value becomes 0, the same as the field default.
        this.duration = content.seconds?.toLong() ?: 0L
        this.kindName = content.kindName

        val circRecord = content.circRecord

        // Without a circ record, circId and patronId keep their empty defaults.
        circRecord?.let {
            circId = it.circId.toString()
            patronId = it.patronId.toString()
        }

        // Movies use the title alone. Every other kind appends the content title, for example
        // "Show - Episode 3".
        this.title = if (title.kindName == KindName.MOVIE) {
            title.title
        } else {
            "${title.title} - ${content.title}"
        }

        return this
    }
}

/**
 * Returns [DashPlaybackData] for playback of the given PlayableContent.
 *
 * @param content the PlayableContent to play
 * @param downloaded value is true if content comes from offline storage
 * @return DashPlaybackData
 */
fun createDashPlaybackDataForVideo(content: PlayableContent, downloaded: Boolean): DashPlaybackData {
    // As in the other overload, assetId, dashAuthToken and currentPositionMillis keep their
    // defaults.
    with(DashPlaybackData()) {
        contentId = content.contentId
        mediaKey = content.mediaKey
        coverArtUrl = FrameworkServiceFactory.getInstance().deviceConfiguration.getThumbnail(content.artKey)
        titleId = content.titleId.toString()
        kindId = content.kindId
        this.downloaded = downloaded
        this.duration = content.duration.toLong()

        // Only television appends the episode title here, while the Title overload appends for
        // every kind except movies.
        this.title = if (content.kindName === KindName.TELEVISION) {
            content.title + " - " + content.episodeTitle
        } else {
            content.title
        }

        this.kindName = content.kindName
        this.circId = content.circId.toString()
        this.patronId = content.patronId.toString()

        return this
    }
}

/**
 * Returns a URL for a stream file.
 *
 * @param mediaKey the mediaKey necessary for retrieval
 * @param relativePath the relative path to the stream file
 * @return String the URL
 */
fun getStreamingDashFileUrl(mediaKey: String, relativePath: String): String {
    // No separator is inserted after getDASHUrl(), so it must end with one. For example, base +
    // "key/video/1.m4s".
    return App.getInstance().getDASHUrl() + "$mediaKey/$relativePath"
}

/**
 * Returns a String URL for an .mpd manifest file suitable for DASH via ExoPlayer.
 *
 * @param mediaKey the mediaKey
 * @return String the stream URL
 */
fun getStreamingDashManifestUrl(mediaKey: String): String {
    return App.getInstance().getDASHUrl() + "$mediaKey/Manifest.mpd"
}

/**
 * Returns a DASH Manifest instance parsed from a local DASH download.
 *
 * @param downloadBaseLocation the local file storage path for the video, containing Manifest.mpd
 * @return DashManifest parsed from Manifest.mpd
 */
@Throws(IOException::class)
fun getLocalDashManifest(downloadBaseLocation: String): DashManifest {
    // Local downloads keep the same manifest name that the streaming URL uses.
    val manifestFile = File(downloadBaseLocation, "Manifest.mpd")
    val inputStream = FileInputStream(manifestFile)
    // Passing the file Uri lets the parser resolve relative segment paths against the download
    // folder.
    val dashManifest = try {
        DashManifestParser().parse(Uri.fromFile(manifestFile), inputStream)
    } finally {
        inputStream.close()
    }

    return dashManifest
}
