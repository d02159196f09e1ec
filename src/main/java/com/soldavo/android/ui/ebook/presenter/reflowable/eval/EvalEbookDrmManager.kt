/*
 * Identity DRM manager whose decrypt returns the very array it was given, unchanged.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.eval

import com.soldavo.android.ebook.EbookDrmManager

internal class EvalEbookDrmManager : EbookDrmManager {

    override fun decrypt(content: ByteArray): ByteArray {
        return content
    }

}
