/*
 * Title, snippet and URL that the look-up list shows and opens on tap.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class WikipediaSuggestion(val title: String, val snippet: String, val url: String)
