/*
 * Renews offline DASH licenses by asking DashLicenseManager to fetch a license into an
 * OfflineLicenseCallback, then polling that callback's success flag a few times with fixed delays
 * rather than waiting for a completion signal. One entry point handles a single non-music title.
 * Another handles every track of a music item in parallel. A third handles the downloaded episodes
 * of a season one after another. The music and season paths write a running percentage to the
 * download database and reset it to 0 at the end. Each path catches any Throwable, so callers
 * never see a failure.
 */
package com.soldavo.android.dash

import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.download.OfflineLicenseCallback
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicInteger

class DashOfflineLicenseRenewer {

    /**
     * Resolved from Koin once per renewer and shared by every DashLicenseManager this instance
     * creates.
     */
    private val webService = get<WebService>(WebService::class.java)

    suspend fun renewGenericOfflineLicense(content: PlayableContent) {
        try {
            val licenseCallback = OfflineLicenseCallback()
            DashLicenseManager(webService).downloadOfflineLicenseForNonMusicTitle(
                content = content,
                callback = licenseCallback
            )
            // Poll up to three times for the license; a failed wait still counts as an attempt
            for (i in 0 until 3) {
                try {
                    // Waits 3000 ms per check, so this path gives up after about 9 seconds; an
                    // exception from delay is swallowed so the remaining checks still run.
                    delay(3 * 1000)
                } catch (ignored: Throwable) {
                }
                if (licenseCallback.success) {
                    break
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    suspend fun renewOfflineLicencesForMusic(content: PlayableContent) {
        try {
            val dashLicenseManager = DashLicenseManager(webService)
            val downloadSQLiteHelper = Framework.instance.downloadSQLiteHelper
            val deferredList = ArrayList<Deferred<Unit>>()
            // Integer division: 3 tracks give 33 each, so progress ends at 99, not 100. An empty
            // track list throws ArithmeticException here, which the outer catch absorbs before any
            // license is requested.
            val increment = 100 / content.tracks.size
            // Atomic because the per-track blocks run concurrently on Dispatchers.IO and each adds
            // its share.
            val progress = AtomicInteger(0)
            for (track in content.tracks) {
                deferredList.add(
                    CoroutineScope(Dispatchers.IO).async {
                        val licenseCallback = OfflineLicenseCallback()
                        dashLicenseManager.downloadOfflineLicenseForMusicTrack(
                            track = track,
                            callback = licenseCallback,
                            content = content
                        )
                        // Up to three 2000 ms waits, about 6 seconds per track; progress is added
                        // below whether or not the license arrived.
                        for (i in 0 until 3) {
                            delay(2 * 1000)
                            if (licenseCallback.success) {
                                break
                            }
                        }
                        val currentProgress = progress.addAndGet(increment)
                        downloadSQLiteHelper.updateProcessingProgress(
                            content.contentId,
                            currentProgress
                        )
                    }
                )
            }
            // Awaiting every track keeps the reset to 0 from landing before the last progress
            // write; an exception from any track is rethrown by await and skips the reset.
            for (deferred in deferredList) {
                deferred.await()
            }
            downloadSQLiteHelper.updateProcessingProgress(
                content.contentId,
                0
            )
        } catch (ignored: Throwable) {
        }
    }

    suspend fun renewTelevisionSeason(seasonEpisodes: List<PlayableContent>) {
        try {
            val dashLicenseManager = DashLicenseManager(webService)
            val framework = Framework.instance
            val downloadSQLiteHelper = framework.downloadSQLiteHelper
            val downloadManager = framework.downloadManager
            val deferredList = ArrayList<Deferred<Unit>>()
            // Same integer division as the music path: 4 episodes give 25 each, and an empty list
            // throws before any work.
            val increment = 100 / seasonEpisodes.size
            // A plain var suffices because each episode is awaited before the next is started.
            var progress = 0
            for (episode in seasonEpisodes) {
                deferredList.add(
                    CoroutineScope(Dispatchers.IO).async {
                        val offlineLicenseCallback = OfflineLicenseCallback()
                        // Episodes that are not downloaded get no license request but still
                        // advance progress.
                        if (downloadManager.isTitleDownloaded(episode.contentId)) {
                            dashLicenseManager.downloadOfflineLicenseForNonMusicTitle(
                                content = episode,
                                callback = offlineLicenseCallback
                            )
                            for (i in 0 until 3) {
                                delay(2 * 1000)
                                if (offlineLicenseCallback.success) {
                                    break
                                }
                            }
                        }
                        progress += increment
                        // Progress is stored under each episode's titleId, while the final reset
                        // uses the first episode's titleId.
                        downloadSQLiteHelper.updateProcessingProgress(
                            episode.titleId,
                            progress
                        )
                    }
                )
                // Wait for every episode started so far before moving on to the next one
                for (deferred in deferredList) {
                    deferred.await()
                }
            }
            downloadSQLiteHelper.updateProcessingProgress(
                seasonEpisodes[0].titleId,
                0
            )
        } catch (ignored: Throwable) {
        }
    }
}
