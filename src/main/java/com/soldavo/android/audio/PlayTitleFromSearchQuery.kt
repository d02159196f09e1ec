/*
 * Resolves a search query to a title and starts it on the audio service. Titles come from a
 * network fetch of audiobook and music content when online, or from the local playable-content
 * store when offline. An empty query plays the first music title, or the first audiobook if there
 * is no music. Any other query is matched in three passes, on track names, then title names, then
 * artists, and the first hit wins. When nothing starts, the media session state is refreshed from
 * the current playback data.
 */
package com.soldavo.android.audio

import com.soldavo.android.bean.KindName
import com.soldavo.android.util.fetchAllPlayableContentByKinds
import com.soldavo.android.util.getCurrentClassAndFunctionName
import com.soldavo.android.service.Framework
import kotlin.coroutines.cancellation.CancellationException

class PlayTitleFromSearchQuery(
    private val query: String,
    private val service: AudioService
) {

    suspend fun invoke() {
        try {
            // Both the framework flag and the network manager check must pass; if either one
            // fails, the offline store is used.
            val isNetworkAvailable = Framework.instance.isNetworkAvailable() && Framework.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)

            val titles = when (isNetworkAvailable) {
                true -> fetchAllPlayableContentByKinds(listOf(KindName.AUDIOBOOK, KindName.MUSIC))
                false -> Framework.instance.playableContentDataStore.all
            }

            when (query.isEmpty()) {
                // With no titles of either kind this throws, and the catch below only refreshes
                // the session state.
                true -> (titles.firstOrNull { it.kindName == KindName.MUSIC } ?: titles.firstOrNull { it.kindName == KindName.AUDIOBOOK } ?: throw Exception("nothing to play"))
                    .also { title ->
                        service.startPlaylist(
                            PlaylistFactory().newPlaylistForTitle(title),
                            0,
                            if (title.kindName == KindName.MUSIC) AudioType.MUSIC else AudioType.AUDIOBOOK
                        )
                    }
                false -> {
                    // Matches both ways and ignores case: the query "play hey jude" contains the
                    // track "Hey Jude", and the artist "The Beatles" contains the query "beatles".
                    fun String.matchesQuery() = this@PlayTitleFromSearchQuery.query.contains(this, true) || this.contains(this@PlayTitleFromSearchQuery.query, true)

                    // The first pass searches only music titles, by track name, and the matching
                    // track's index becomes the start position in that title's playlist.
                    titles.forEach { title ->
                        if (title.kindName == KindName.MUSIC) {
                            title.tracks.forEachIndexed { index, track ->
                                if (track.title.matchesQuery()) {
                                    PlaylistFactory()
                                        .newPlaylistForTitle(title)
                                        .also { playlist ->
                                            service.startPlaylist(playlist, index, AudioType.MUSIC)
                                        }
                                    // forEach is inline, so this returns from invoke itself and
                                    // skips the later passes.
                                    return
                                }
                            }
                        }
                    }

                    // The second pass compares title names and starts at index 0.
                    titles.forEach { title ->
                        if ((title.kindName == KindName.MUSIC || title.kindName == KindName.AUDIOBOOK) && title.title.matchesQuery()) {
                            PlaylistFactory()
                                .newPlaylistForTitle(title)
                                .also { playlist ->
                                    service.startPlaylist(
                                        playlist,
                                        0,
                                        if (title.kindName == KindName.MUSIC) AudioType.MUSIC else AudioType.AUDIOBOOK
                                    )
                                }
                            return
                        }
                    }

                    // The last pass compares artists; if it also finds nothing, the session state
                    // is refreshed from the current playback data.
                    titles.forEach { title ->
                        if ((title.kindName == KindName.AUDIOBOOK || title.kindName == KindName.MUSIC) && title.artist.matchesQuery()) {
                            PlaylistFactory()
                                .newPlaylistForTitle(title)
                                .also { playlist ->
                                    service.startPlaylist(
                                        playlist,
                                        0,
                                        if (title.kindName == KindName.MUSIC) AudioType.MUSIC else AudioType.AUDIOBOOK
                                    )
                                }
                            return
                        }
                    }

                    (service.mediaSessionManager as MediaSessionManagerImpl).updateState(service.getCurrentPlaybackStateData())
                }
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so the coroutine still stops; any other error only
            // refreshes the session state.
            if (t is CancellationException) throw t
            (service.mediaSessionManager as MediaSessionManagerImpl).updateState(service.getCurrentPlaybackStateData())
        }

    }

}
