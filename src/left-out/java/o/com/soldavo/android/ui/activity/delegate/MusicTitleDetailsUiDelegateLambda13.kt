/*
 * Chooses between playing and downloading one WebContent through the static helpers on
 * MusicTitleDetailsUiDelegate.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate

class MusicTitleDetailsUiDelegateLambda13(
    val delegate: MusicTitleDetailsUiDelegate,
    val webContent: WebContent,
    val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // Only classId 0 plays; every other value, negatives included, downloads.
        if (classId != 0) {
            return MusicTitleDetailsUiDelegate.downloadWebContent(delegate, webContent)
        }
        return MusicTitleDetailsUiDelegate.playWebContent(delegate, webContent)
    }
}
