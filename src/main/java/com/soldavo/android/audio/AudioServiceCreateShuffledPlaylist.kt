/*
 * Builds a playlist from either every music title or only the starting item's album, and hands it
 * with a start index to onShuffledPlaylistGenerated on the main dispatcher. ALL_ALBUMS chooses its
 * source by connectivity. Every other mode, including OFF and null, uses only the album whose
 * contentId matches the starting item's id.
 */
package com.soldavo.android.audio

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.download.DownloadManagerImpl
import com.soldavo.android.util.fetchAllPlayableContentByKinds
import com.soldavo.android.util.getCurrentClassAndFunctionName
import java.util.Collections
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * extension function of AudioService
 */
internal suspend fun AudioService.createShuffledPlaylist(
        shuffleMode: ShuffleMode?,
        initialPlaylistItem: PlaylistItem
) {
    val playlist = ArrayList<PlaylistItem>()

    when (shuffleMode) {
        ShuffleMode.ALL_ALBUMS -> {
            // get the playlist items from all albums
            val audioList = ArrayList<PlayableContent>()

            val framework = Framework.instance
            // Both checks must pass; otherwise only music titles already downloaded are used, so
            // offline play draws on local content.
            val isNetworkAvailable = framework.isNetworkAvailable()
                    && framework.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)

            if (isNetworkAvailable) {
                audioList.addAll(fetchAllPlayableContentByKinds(listOf(KindName.MUSIC)))
            } else {
                val downloadManager = framework.downloadManager
                val contents = framework.playableContentDataStore.all
                for (content in contents) {
                    if (content.kindName == KindName.MUSIC) {
                        if ((downloadManager as DownloadManagerImpl).isTitleDownloaded(content.contentId)) {
                            audioList.add(content)
                        }
                    }
                }
            }

            if (!audioList.isEmpty()) {
                playlist.addAll(PlaylistFactory().newPlaylistForTitles(audioList))
            }
        }

        else -> {
            // normal shuffle: just get the playlist for this album
            val playableContent = Framework.instance
                    .playableContentDataStore
                    .all
                    .firstOrNull { it.contentId == initialPlaylistItem.id }

            if (playableContent != null) {
                playlist.addAll(PlaylistFactory().newPlaylistForTitle(playableContent))
            }
        }
    }

    // With OFF, the index of the matching subId is used, which is -1 when the item is absent from
    // the rebuilt list.
    var currentItem = 0
    if (shuffleMode == ShuffleMode.OFF) {
        // this first one may not be the chapter we're playing now, need to find the current one
        currentItem = playlist.indexOfFirst { it.subId == initialPlaylistItem.subId }
    } else {
        Collections.shuffle(playlist)
        // the current item is moved to the front, so it stays at index 0
        val shuffledIndex = playlist.indexOfFirst { it.subId == initialPlaylistItem.subId }
        if (shuffledIndex >= 0) {
            // Moves the current item to the front, so [C,A,D,B] with D current becomes [D,C,A,B]
            // and currentItem stays 0. If no item matches, the shuffled order is kept.
            playlist.add(0, playlist.removeAt(shuffledIndex))
        }
    }

    // The callback runs on the main dispatcher in a new scope, independent of the caller's
    // coroutine.
    CoroutineScope(Dispatchers.Main).launch {
        onShuffledPlaylistGenerated(playlist, currentItem)
    }
}
