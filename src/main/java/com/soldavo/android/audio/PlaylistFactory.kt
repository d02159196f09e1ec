/*
 * Turns PlayableContent titles into PlaylistItem entries for playback. An audiobook becomes a
 * single item covering the whole title, while any other kind becomes one MUSIC item per track. The
 * download location and the downloaded flag are looked up once per title and shared by all of that
 * title's items, and each item's manifest path is built beneath that location. The app context and
 * the downloads store are taken from Framework at construction, so Framework must be set up before
 * a factory is created.
 */
package com.soldavo.android.audio

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.toolkit.getCoverArtUrl

class PlaylistFactory {
    val context: App
    val downloadsDataStore: DownloadsDataStore

    init {
        this.context = Framework.applicationContext
        this.downloadsDataStore = Framework.instance.downloadsDataStore
    }

    suspend fun newPlaylistForTitle(content: PlayableContent): List<PlaylistItem> {
        val result = ArrayList<PlaylistItem>()

        // Requires the downloads store to be a DownloadSqlOpenHelper; otherwise the cast throws.
        val downloadLocation = (downloadsDataStore as DownloadSqlOpenHelper).getDownloadLocation(content.contentId)
        val isDownloaded = Framework.instance.downloadManager.isTitleDownloaded(content.contentId)
        val coverArt = content.getCoverArtUrl()

        if (content.kindName == KindName.AUDIOBOOK) {
            val playlistItem = PlaylistItem()
            playlistItem.id = content.contentId
            playlistItem.kindId = content.kindId
            playlistItem.kindName = content.kindName
            // For download location L this gives "L/Manifest.mpd"; the path is built whether or
            // not the title is actually downloaded.
            playlistItem.downloadedManifestUrl = downloadLocation + "/Manifest.mpd"
            playlistItem.artist = content.artist
            playlistItem.circId = content.circId
            playlistItem.patronId = content.patronId
            playlistItem.mediaKey = content.mediaKey
            playlistItem.coverArt = coverArt
            playlistItem.title = content.title
            playlistItem.album = content.title
            playlistItem.duration = content.duration
            playlistItem.downloaded = isDownloaded
            playlistItem.audioType = AudioType.AUDIOBOOK

            result.add(playlistItem)
        } else {
            // A blank artist is replaced by a string resource; the audiobook branch copies the
            // artist as given.
            val artist = if (content.artist.isBlank()) context.getString(R.string.artist_not_available) else content.artist
            // A title with no tracks adds nothing, so the result is an empty list.
            for (track in content.tracks) {
                val playlistItem = PlaylistItem()
                // Every track shares the title's id; subId tells the tracks apart.
                playlistItem.id = content.contentId
                playlistItem.subId = track.id
                playlistItem.kindId = content.kindId
                playlistItem.kindName = content.kindName
                // For location L and track media key K this gives "L/K/Manifest.mpd".
                playlistItem.downloadedManifestUrl = downloadLocation + '/'.toString() + track.mediaKey + "/Manifest.mpd"
                playlistItem.artist = artist
                playlistItem.circId = content.circId
                playlistItem.patronId = content.patronId
                playlistItem.mediaKey = track.mediaKey
                playlistItem.coverArt = coverArt
                playlistItem.title = track.title
                playlistItem.album = content.title
                playlistItem.duration = track.duration
                // Downloaded status is per title, so all its tracks get the same flag.
                playlistItem.downloaded = isDownloaded
                playlistItem.audioType = AudioType.MUSIC

                result.add(playlistItem)
            }
        }

        return result
    }

    suspend fun newPlaylistForTitles(contentList: List<PlayableContent>): List<PlaylistItem> {
        val playlist: MutableList<PlaylistItem> = ArrayList()

        for (content in contentList) {
            // Titles are handled one after another in input order, and each title's items keep
            // their track order.
            playlist.addAll(newPlaylistForTitle(content))
        }

        return playlist
    }
}
