/*
 * Holds reader display preferences; every field defaults to null, so an instance may set only some
 * of them.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class ReaderSettings(
    val font: Font? = null,
    val fontSize: Int? = null,
    val boldText: Boolean? = null,
    val margin: Margin? = null,
    val lineHeight: LineHeight? = null,
    val theme: Theme? = null,
    val doubleColumns: Boolean? = null,
    val readerOrientation: ReaderOrientation? = null,
    val justification: Justification? = null
)
