/*
 * Exercises the offline playback position table through a fresh helper for each test, stopping
 * Koin after each test. Positions saved with the offline flag are kept one per content id and are
 * handed out by the offline fetch only once, while the stored position stays readable. An unknown
 * id yields a zeroed position, not null.
 */
package com.soldavo.android.sqlite

import com.soldavo.android.bean.PlaybackPosition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Playback positions kept on the device while offline, handed to the sync once. */
@RunWith(RobolectricTestRunner::class)
class LocalPlaybackPositionTableHelperTest {

    private val helper = LocalPlaybackPositionTableHelper(RuntimeEnvironment.getApplication(), "PlaybackPosition", null, 6)

    /** Each test's App starts Koin, which is process-wide. */
    @After
    fun stopKoin() = org.koin.core.context.stopKoin()

    private fun position(contentId: Long, seconds: Int) = PlaybackPosition().apply {
        this.contentId = contentId
        this.seconds = seconds
        // Integer division: 130 gives 13 and 5 gives 0. The tests never assert this value.
        this.percentComplete = seconds / 10
    }

    @Test
    fun offlinePositionIsUpdatedInPlaceAndSyncedOnce() {
        helper.save(position(42L, 100), true)
        helper.save(position(42L, 130), true)
        // Saved with false, content 7 must not appear in the offline list below.
        helper.save(position(7L, 5), false)

        assertEquals(130, helper.fetch(42L).seconds)

        val offline = helper.fetchAllOfflinePositions(true)
        assertEquals(listOf(42L), offline.map { it.contentId })
        assertEquals(130, offline[0].seconds)
        // The second offline fetch is empty, yet fetch(42) still returns 130, so handing the
        // positions out clears their offline mark without deleting them.
        assertTrue(helper.fetchAllOfflinePositions(true).isEmpty())
        assertEquals(130, helper.fetch(42L).seconds)
    }

    @Test
    fun unknownContentStartsAtTheBeginning() {
        val fetched = helper.fetch(99L)

        assertEquals(99L, fetched.contentId)
        assertEquals(0, fetched.seconds)
        assertEquals(0L, fetched.timestamp)
    }
}
