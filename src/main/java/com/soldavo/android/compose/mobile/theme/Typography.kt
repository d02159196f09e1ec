package com.soldavo.android.compose.mobile.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.soldavo.android.R

/**
 * Fonts without a weight register at the normal weight; the two italic files register in italic
 * style. open_sans_bold is declared ExtraBold, not Bold.
 */
val hoopla_open_sans = FontFamily(
    fonts = listOf(
        Font(R.font.open_sans),
        Font(R.font.open_sans_bold,weight = FontWeight.ExtraBold),
        Font(R.font.open_sans_medium,weight = FontWeight.Medium),
        Font(R.font.open_sans_light,weight = FontWeight.ExtraLight),
        Font(R.font.open_sans_semibold,weight = FontWeight.SemiBold),
        Font(R.font.open_sans_semi_bold_italic,weight = FontWeight.SemiBold, style = FontStyle.Italic),
        Font(R.font.open_sans_italic, style = FontStyle.Italic)
    )
)

/**
 * This default applies wherever no theme provides one.
 */
val LocalTypography = staticCompositionLocalOf { HooplaDesignTypography() }
