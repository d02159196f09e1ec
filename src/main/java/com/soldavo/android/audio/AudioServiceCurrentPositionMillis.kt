package com.soldavo.android.audio

// The playback session is given the position saved for the session.
fun AudioService.currentPositionMillis(): Long {
    return getSaveSessionPositionMs()
}
