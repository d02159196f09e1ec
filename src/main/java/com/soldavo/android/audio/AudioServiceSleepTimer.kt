/*
 * Pauses playback after a delay, either a given time or the rest of the current chapter.
 * scheduleJob starts a delayed IO coroutine that, when it expires, pauses on the main thread,
 * clears the timer through cancel and empties the media session extras. Each schedule cancels the
 * previous job first, so only one job is held at a time. End-of-chapter mode needs enabled,
 * endOfChapter and the chapter bounds set before scheduleAsEndOfChapter or onPlaybackResumed act.
 */
package com.soldavo.android.audio

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioServiceSleepTimer(private val service: AudioService) {
    var chapterEndSeconds = 0
    var chapterStartSeconds = 0
    var enabled = false
    var endOfChapter = false
    var job: Job? = null
    var type = ""

    fun cancel() {
        cancelJob()
        enabled = false
        type = ""
        endOfChapter = false
        chapterStartSeconds = 0
        chapterEndSeconds = 0
    }

    fun cancelJob() {
        try {
            job?.cancel()
        } catch (th: Throwable) {
        }
        job = null
    }

    fun scheduleAsEndOfChapter() {
        try {
            if (enabled && endOfChapter) {
                cancelJob()
                // The remaining time is divided by playback speed: end 600 s, position 540000 ms
                // and speed 1.5 give 60000 / 1.5 = 40000 ms.
                val leftMs = ((chapterEndSeconds * 1000L - service.getCurrentPlaybackPositionMs()) / service.playbackSpeed).toLong()
                scheduleJob(leftMs)
                (service.mediaSessionManager as MediaSessionManagerImpl).enableSleepTimer(0, type, leftMs)
            }
        } catch (th: Throwable) {
        }
    }

    fun scheduleJob(leftMs: Long) {
        cancelJob()
        try {
            job = CoroutineScope(Dispatchers.IO).launch {
                try {
                    delay(leftMs)
                } catch (th: Throwable) {
                    return@launch
                }
                try {
                    // When the timer runs out, playback is paused on the main thread and the timer is cleared.
                    CoroutineScope(Dispatchers.Main).launch {
                        service.pause(true)
                        // All fields are reset, so a later schedule starts from the disabled
                        // state.
                        this@AudioServiceSleepTimer.cancel()
                        (service.mediaSessionManager as MediaSessionManagerImpl).mediaSession.setExtras(Bundle())
                    }
                } catch (th: Throwable) {
                }
            }
        } catch (th: Throwable) {
        }
    }

    fun onPlaybackResumed() {
        try {
            if (enabled && endOfChapter) {
                val currentPlaybackPositionSeconds = (service.getCurrentPlaybackPositionMs() / 1000L).toInt()
                val startSeconds = chapterStartSeconds
                val endSeconds = chapterEndSeconds
                // Within a second of the chapter end, or before its start, the timer is dropped
                // rather than rescheduled; for example, start 100, end 200 and position 199 lead
                // to cancel.
                if (currentPlaybackPositionSeconds >= endSeconds - 1 || startSeconds > currentPlaybackPositionSeconds) {
                    cancel()
                    (service.mediaSessionManager as MediaSessionManagerImpl).mediaSession.setExtras(Bundle())
                } else {
                    scheduleAsEndOfChapter()
                }
            }
        } catch (th: Throwable) {
        }
    }
}
