/*
 * Tells the callback a title was deleted, using the borrowed ebook-or-comic rule for the first
 * flag and false for the second.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.v4.BundledTitleListItem

internal fun BrowseMoreBingePassBundleControllerImpl.notifyContentDeleted(title: BundledTitleListItem) {
    callback?.onContentDeleted(
        title.contentId,
        isBorrowed && (title.kindName == KindName.EBOOK || title.kindName == KindName.COMIC),
        false
    )
}
