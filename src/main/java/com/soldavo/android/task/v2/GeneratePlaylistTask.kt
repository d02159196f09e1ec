/*
 * Builds the playlist for the first playable title matching the id in the background and passes
 * it, with the title's audio type, to the callback on the main thread.
 */
package com.soldavo.android.task.v2

import android.os.AsyncTask
import com.soldavo.android.audio.AudioType
import com.soldavo.android.audio.PlaylistFactory
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.service.Framework
import kotlinx.coroutines.runBlocking

class GeneratePlaylistTask(
        private val titleId: Long,
        private val callback: (playlist: List<PlaylistItem>, audioType: AudioType) -> Unit
) : AsyncTask<Unit, Unit, List<PlaylistItem>>() {

    /**
     * Written in the background and read in onPostExecute; it stays MUSIC when no title matches,
     * and the playlist is then empty.
     */
    private var audioType = AudioType.MUSIC

    override fun doInBackground(vararg params: Unit): List<PlaylistItem> {
        var playlist: List<PlaylistItem> = listOf()
        Framework.instance.playableContentDataStore.getAll()
                .find { it.titleId == titleId }
                ?.let { title ->
                    audioType = if (title.kindName == KindName.MUSIC) AudioType.MUSIC else AudioType.AUDIOBOOK
                    playlist = runBlocking { PlaylistFactory().newPlaylistForTitle(title) }
                }

        return playlist
    }

    override fun onPostExecute(playlist: List<PlaylistItem>) {
        callback(playlist, audioType)
    }
}
