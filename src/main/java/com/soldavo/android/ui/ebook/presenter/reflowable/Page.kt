/*
 * Holds a page URL with an optional media overlay and SMIL JSON.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class Page(val url: String, val mediaOverlay: String?, val smilJSON: String)
