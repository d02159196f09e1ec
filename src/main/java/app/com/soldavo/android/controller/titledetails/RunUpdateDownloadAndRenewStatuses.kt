/*
 * Refreshes download and renew status for borrowed items of the controller's title: all bundled
 * items of a borrowed binge pass bundle, otherwise each borrowed content.
 */
package app.com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.isBorrowed

internal suspend fun TitleDetailsControllerImpl.runUpdateDownloadAndRenewStatuses() {
    // Any exception silently ends the pass.
    try {
        if (title.isBingePassBundle) {
            if (title.isBorrowed) {
                title.bundledTitleListItems
                    .forEach { processDownloadAndRenewStatus(it.contentId) }
            }
        } else {
            title.contents
                .forEach { if (it.isBorrowed) processDownloadAndRenewStatus(it.id.toLong()) }
        }
    } catch (ignore: Throwable) {
    }
}
