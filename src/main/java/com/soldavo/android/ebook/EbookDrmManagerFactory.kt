/*
 * Hides the concrete DRM manager class, so callers depend only on the interface.
 */
package com.soldavo.android.ebook

import com.soldavo.android.bean.Content

class EbookDrmManagerFactory {

    companion object {
        @JvmStatic
        fun newInstance(content: Content): EbookDrmManager = EbookDrmManagerImpl(content)
    }

}
