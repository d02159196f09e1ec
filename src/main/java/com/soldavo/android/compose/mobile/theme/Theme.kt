/*
 * Defines the light and dark text color sets for the Hoopla design theme, plus a composable that
 * provides colors, shapes and typography to its content through composition locals. The theme
 * picks DarkColors or LightColors from darkTheme. It copies the chosen values into one remembered
 * HooplaDesignColors instance and provides that instance as LocalColors.
 */
package com.soldavo.android.compose.mobile.theme

import android.content.res.Configuration
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import com.soldavo.android.compose.mobile.theme.ColorKt.*
import com.soldavo.android.compose.mobile.theme.ShapeKt.LocalShapes
import com.soldavo.android.compose.mobile.theme.VariablesKt.LocalColors

/**
 * Each slot converts its ColorKt constant with toULong and passes it to Color's packed-value
 * constructor.
 */
val LightColors = HooplaDesignColors(
    hoopla_text1 = Color(text1.toULong()),
    hoopla_text2 = Color(text2.toULong()),
    hoopla_text3 = Color(text3.toULong()),
    hoopla_textwhite1 = Color(textwhite1.toULong()),
    hoopla_textwhite2 = Color(textwhite2.toULong()),
    isLight = true
)

/**
 * Same slots as LightColors, filled from the _darkmode constants, with isLight false.
 */
val DarkColors = HooplaDesignColors(
    hoopla_text1 = Color(text1_darkmode.toULong()),
    hoopla_text2 = Color(text2_darkmode.toULong()),
    hoopla_text3 = Color(text3_darkmode.toULong()),
    hoopla_textwhite1 = Color(textwhite1_darkmode.toULong()),
    hoopla_textwhite2 = Color(textwhite2_darkmode.toULong()),
    isLight = false
)

/**
 * By default darkTheme follows the system night flag. Because infix and binds tighter than ==,
 * uiMode is masked with UI_MODE_NIGHT_MASK before being compared with UI_MODE_NIGHT_YES.
 */
@Composable
fun HooplaDesignMaterialTheme(
    typography: HooplaDesignTypography = LocalTypography.current,
    shapes: Shapes = LocalShapes.current,
    darkTheme: Boolean = LocalConfiguration.current.uiMode and
            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
    content: @Composable() () -> Unit,
) {
    // Update color schemes when system is in a different theme
    val colorScheme = if (darkTheme) DarkColors else LightColors
    // remember has no keys, so this instance is built once from the first chosen scheme and kept
    // across recompositions. A later darkTheme change reaches it only through the assignments
    // below.
    val animatedColorScheme = remember {
        HooplaDesignColors(
            hoopla_text1 = colorScheme.hoopla_text1,
            hoopla_text2 = colorScheme.hoopla_text2,
            hoopla_text3 = colorScheme.hoopla_text3,
            hoopla_textwhite1 = colorScheme.hoopla_textwhite1,
            hoopla_textwhite2 = colorScheme.hoopla_textwhite2,
            isLight = colorScheme.isLight
        )
    }

    // Copy the selected scheme into the remembered instance
    animatedColorScheme.hoopla_text1 = colorScheme.hoopla_text1
    animatedColorScheme.hoopla_text2 = colorScheme.hoopla_text2
    animatedColorScheme.hoopla_text3 = colorScheme.hoopla_text3
    animatedColorScheme.hoopla_textwhite1 = colorScheme.hoopla_textwhite1
    animatedColorScheme.hoopla_textwhite2 = colorScheme.hoopla_textwhite2
    animatedColorScheme.isLight = colorScheme.isLight
    CompositionLocalProvider(
        LocalColors provides animatedColorScheme,
        LocalShapes provides shapes,
        LocalTypography provides typography
    ) {
        content()
    }
}
