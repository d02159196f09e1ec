package com.soldavo.android.task.v2

import android.os.AsyncTask
import com.soldavo.android.audio.PlaylistFactory
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.service.Framework
import kotlinx.coroutines.runBlocking

/**
 * Builds a playlist from borrowed music: every music title for ALL_ALBUMS, otherwise only the
 * current item's title.
 */
class CreateShuffledPlaylistTask(
        private val currentItem: PlaylistItem,
        private val shuffleMode: ShuffleMode,
        private val callback: (playlist: List<PlaylistItem>, currentItemIndex: Int) -> Unit
) : AsyncTask<Unit, Unit, List<PlaylistItem>>() {

    /**
     * Written in the background and read in onPostExecute; stays 0 when shuffled because the
     * current item is moved to the front.
     */
    private var currentItemIndex = 0

    override fun doInBackground(vararg params: Unit): List<PlaylistItem> {
        if (shuffleMode == ShuffleMode.ALL_ALBUMS) {
            var playlist: List<PlaylistItem> = emptyList()
            val titles = Framework.instance.playableContentDataStore.getAll()
                    .filter { it.kindName == KindName.MUSIC }
            // With no borrowed music the playlist is empty and the index stays 0.
            if (!titles.isEmpty()) {
                playlist = runBlocking { PlaylistFactory().newPlaylistForTitles(titles) }.toMutableList()
                shufflePlaylist(playlist)
            }
            return playlist
        }

        return createPlaylistForSingleMusicTitle()
    }

    override fun onPostExecute(playlist: List<PlaylistItem>) {
        callback(playlist, currentItemIndex)
    }

    private fun createPlaylistForSingleMusicTitle(): List<PlaylistItem> {
        var playlist: List<PlaylistItem> = emptyList()

        Framework.instance.playableContentDataStore.getAll()
                .find { it.contentId == currentItem.id }
                ?.let { title ->
                    // add songs (if any) for the current item
                    val mutablePlaylist = runBlocking { PlaylistFactory().newPlaylistForTitle(title) }.toMutableList()
                    playlist = mutablePlaylist

                    shufflePlaylist(mutablePlaylist)
                }

        return playlist
    }

    private fun shufflePlaylist(playlist: MutableList<PlaylistItem>) {
        // Unshuffled order is kept; the index becomes -1 if no item has the current item's subId.
        if (shuffleMode == ShuffleMode.OFF) {
            // make sure the current item index points to the item we're playing
            currentItemIndex = playlist.indexOfFirst { it.subId == currentItem.subId }
            return
        }

        // shuffle the playlist
        playlist.shuffle()
        // now put the current item at the very beginning:
        // get the index of the current item
        val index = playlist.indexOfFirst { it.subId == currentItem.subId }
        // If the current item isn't in the list, the shuffled order is left as is.
        if (index >= 0) {
            // delete the current item from the playlist
            val itemToAdd = playlist.removeAt(index)
            // add it back at the front of the list
            playlist.add(0, itemToAdd)
        }
    }
}
