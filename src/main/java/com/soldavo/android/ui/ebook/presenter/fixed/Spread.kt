/*
 * The page URLs of one spread; portrait pages load only leftUrl.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

data class Spread(val leftUrl: String, val rightUrl: String)
