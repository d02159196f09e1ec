package com.soldavo.android.ui.ebook.presenter.reflowable

/**
 * index is the entry's position in reading order. Equality compares all four fields.
 */
data class Spine(
        val id: String,
        val index: Int,
        val href: String,
        val title: String
)
