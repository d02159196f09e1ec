package com.soldavo.android.audio

// One function object for two lambdas over the last played audio info; kind picks which one runs.
class LastPlayedAudioInfoFunction(val info: LastPlayedAudioInfo, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        // Kind 0 runs the service lambda; any other kind yields the contentId and trackIndex pair.
        return when (kind) {
            0 -> AudioService.lastPlayedAudioInfoLambda(info)
            else -> Pair(info.contentId, info.trackIndex)
        }
    }
}
