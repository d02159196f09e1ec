/*
 * Adapts a radio-group check change into a static call on the target. classId 0 treats the target
 * as AudiobookPlayerActivity, and any other id treats it as RadioGroupBottomSheetDialog.
 */
package com.soldavo.android.ui.activity

import android.widget.RadioGroup
import com.soldavo.android.ui.bottomsheet.RadioGroupBottomSheetDialog

class AudiobookPlayerActivityLambda5(
    private val classId: Int,
    private val target: Any
) : RadioGroup.OnCheckedChangeListener {
    /**
     * A target of the wrong type for its classId throws ClassCastException on the first change.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int): Unit = when (classId) {
        0 -> AudiobookPlayerActivity.`$r8$lambda$YbtgDiK8KHpBj_OnPihFbWW_hKs`(target as AudiobookPlayerActivity, radioGroup, i)
        else -> RadioGroupBottomSheetDialog.`$r8$lambda$QzeAd89TsJWzjUzONVT3ZJXSaU0`(target as RadioGroupBottomSheetDialog, radioGroup, i)
    }
}
