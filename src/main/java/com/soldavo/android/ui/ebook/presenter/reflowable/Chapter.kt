/*
 * A chapter entry made of its title, href and integer depth.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class Chapter(
        val title: String,
        val href: String,
        val depth: Int
)
