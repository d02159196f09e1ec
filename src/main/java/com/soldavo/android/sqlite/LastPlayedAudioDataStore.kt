package com.soldavo.android.sqlite

import com.soldavo.android.audio.LastPlayedAudioInfo
import com.soldavo.android.audio.LastPlayedState

/**
 * The last played audio title and its state, kept in the database com.soldavo.LastPlayedAudioDataStore.
 */
interface LastPlayedAudioDataStore {

    fun updateLastPlayedState(lastPlayedState: LastPlayedState)

    /**
     * Null when nothing has been stored yet.
     */
    fun getLastPlayedAudioInfo(): LastPlayedAudioInfo?
}
