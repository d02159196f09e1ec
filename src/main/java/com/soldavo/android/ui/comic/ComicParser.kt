package com.soldavo.android.ui.comic

import com.soldavo.android.ebook.BookDrmManager

/**
 * Holds only the download location and DRM manager, and declares no members.
 */
class ComicParser(val downloadLocation: String, val drmManager: BookDrmManager)
