/*
 * Picks a light or dark text palette and exposes it, with shapes and typography, to content
 * through composition locals. The palette comes from the system night-mode bits unless darkTheme
 * is passed. One palette object is kept at this call site and overwritten field by field on each
 * recomposition, so readers of LocalColors keep the same instance.
 */
package o.com.soldavo.android.compose.mobile.theme

import android.content.res.Configuration
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration

val LightColors = HooplaDesignColors(
    text1,
    text2,
    text3,
    textwhite1,
    textwhite2,
    true
)

val DarkColors = HooplaDesignColors(
    text1_darkmode,
    text2_darkmode,
    text3_darkmode,
    textwhite1_darkmode,
    textwhite2_darkmode,
    false
)

@Composable
fun HooplaDesignMaterialTheme(
    typography: HooplaDesignTypography = LocalTypography.current,
    shapes: Shapes = LocalShapes.current,
    darkTheme: Boolean = LocalConfiguration.current.uiMode.and(
        Configuration.UI_MODE_NIGHT_MASK
    ) == Configuration.UI_MODE_NIGHT_YES,
    content: @Composable () -> Unit
) {
    // Example: when the night bits of uiMode equal UI_MODE_NIGHT_YES, darkTheme is true and
    // DarkColors is chosen. Any other night value, including undefined, gives LightColors.
    val colors = if (darkTheme) DarkColors else LightColors

    // One remembered palette instance whose state is refreshed from the selected palette
    val rememberedColors = remember {
        HooplaDesignColors(
            colors.hoopla_text1,
            colors.hoopla_text2,
            colors.hoopla_text3,
            colors.hoopla_textwhite1,
            colors.hoopla_textwhite2,
            colors.isLight
        )
    }.apply {
        // This runs on every recomposition, so a light-to-dark switch replaces the values inside
        // the remembered instance rather than creating a new one.
        hoopla_text1 = colors.hoopla_text1
        hoopla_text2 = colors.hoopla_text2
        hoopla_text3 = colors.hoopla_text3
        hoopla_textwhite1 = colors.hoopla_textwhite1
        hoopla_textwhite2 = colors.hoopla_textwhite2
        isLight = colors.isLight
    }

    CompositionLocalProvider(
        LocalColors provides rememberedColors,
        LocalShapes provides shapes,
        LocalTypography provides typography
    ) {
        content()
    }
}
