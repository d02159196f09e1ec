package com.soldavo.android.compose.mobile.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Each colour and the theme flag are held in Compose state, so composables reading them recompose
 * on change; private setters keep assignment inside this class.
 */
class HooplaDesignColors(
    text1: Long,
    text2: Long,
    text3: Long,
    textWhite1: Long,
    textWhite2: Long,
    isLightTheme: Boolean
) {
    var hoopla_text1 by mutableStateOf(Color(text1))
        private set
    var hoopla_text2 by mutableStateOf(Color(text2))
        private set
    var hoopla_text3 by mutableStateOf(Color(text3))
        private set
    var hoopla_textwhite1 by mutableStateOf(Color(textWhite1))
        private set
    var hoopla_textwhite2 by mutableStateOf(Color(textWhite2))
        private set

    var isLight by mutableStateOf(isLightTheme)
        private set
}
