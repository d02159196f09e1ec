/*
 * Holds the ordered slide layouts; the tutorial activity uses their count both as the page total
 * and to detect the last slide.
 */
@file:JvmName("MultiplePatronsTutorialActivityKt")

package com.soldavo.android.ui.activity

import com.soldavo.android.R

val TUTORIAL_SLIDES = arrayOf(
        R.layout.multiple_patrons_tutorial_one,
        R.layout.multiple_patrons_tutorial_two,
        R.layout.multiple_patrons_tutorial_three,
        R.layout.multiple_patrons_tutorial_four,
        R.layout.multiple_patrons_tutorial_five,
        R.layout.multiple_patrons_tutorial_six,
        R.layout.multiple_patrons_tutorial_seven)
