/*
 * Declares OnBookmarkListener as an interface with no members.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

interface OnBookmarkListener
