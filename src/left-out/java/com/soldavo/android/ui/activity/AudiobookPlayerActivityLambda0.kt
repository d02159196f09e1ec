/*
 * Wraps an AudiobookPlayerActivity as a no-argument callback; invoke picks one of three static
 * activity methods by classId, and any id besides 0 and 1 takes the last.
 */
package com.soldavo.android.ui.activity

class AudiobookPlayerActivityLambda0(
    private val activity: AudiobookPlayerActivity,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke(): Unit = when (classId) {
        0 -> AudiobookPlayerActivity.`$r8$lambda$6ZWthRf0ul_aEnE8_3AZpxjaug4`(activity)
        1 -> AudiobookPlayerActivity.`$r8$lambda$7hHftPrFwibtOrnivwHS4sLOys0`(activity)
        else -> AudiobookPlayerActivity.`$r8$lambda$MALWiYuMeiPJs3VNCGJ4spIqKP8`(activity)
    }
}
