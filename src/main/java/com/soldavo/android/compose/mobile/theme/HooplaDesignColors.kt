package com.soldavo.android.compose.mobile.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Each colour and the theme flag are held in Compose state, so composables reading them recompose
 * on change; the theme copies a new scheme into them through the internal setters.
 */
class HooplaDesignColors(
    hoopla_text1: Color,
    hoopla_text2: Color,
    hoopla_text3: Color,
    hoopla_textwhite1: Color,
    hoopla_textwhite2: Color,
    isLight: Boolean
) {
    var hoopla_text1 by mutableStateOf(hoopla_text1)
        internal set
    var hoopla_text2 by mutableStateOf(hoopla_text2)
        internal set
    var hoopla_text3 by mutableStateOf(hoopla_text3)
        internal set
    var hoopla_textwhite1 by mutableStateOf(hoopla_textwhite1)
        internal set
    var hoopla_textwhite2 by mutableStateOf(hoopla_textwhite2)
        internal set

    var isLight by mutableStateOf(isLight)
        internal set
}
