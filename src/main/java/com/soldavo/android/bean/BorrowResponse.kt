/*
 * Holds a message and three tutorial flags, and every constructor argument is required.
 */
package com.soldavo.android.bean

data class BorrowResponse
@JvmOverloads constructor(
    val message: String,
    val showComicTutorial: Boolean,
    val showKidsModeTutorial: Boolean,
    val showTraditionalMangaTutorial: Boolean
)
