/*
 * Hands a web-content result to the handleWebContent method of one of four title-details delegate
 * types, picked by classId, passing flag, webContent and position through unchanged.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate

/**
 * target is held as Any and cast only inside invoke, so its real type must match classId: 0
 * MusicTitleDetailsUiDelegate, 1 BingePassTitleDetailsUiDelegate, 2
 * NonListBasedTitleDetailsUiDelegate, any other value TelevisionTitleDetailsUiDelegate; a mismatch
 * throws ClassCastException when invoked.
 */
class MusicTitleDetailsUiDelegateLambda11(
    val target: Any,
    val flag: Boolean,
    val webContent: WebContent,
    val position: Long,
    val classId: Int
) : () -> Any? {

    // The target delegate type depends on the class id
    override fun invoke(): Any? {
        val id = classId
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    return TelevisionTitleDetailsUiDelegate.handleWebContent(target as TelevisionTitleDetailsUiDelegate, flag, webContent, position)
                }
                return NonListBasedTitleDetailsUiDelegate.handleWebContent(target as NonListBasedTitleDetailsUiDelegate, flag, webContent, position)
            }
            return BingePassTitleDetailsUiDelegate.handleWebContent(target as BingePassTitleDetailsUiDelegate, flag, webContent, position)
        }
        return MusicTitleDetailsUiDelegate.handleWebContent(target as MusicTitleDetailsUiDelegate, flag, webContent, position)
    }
}
