/*
 * Declares the bundled Open Sans family and a static composition local whose default is a fresh
 * HooplaDesignTypography, used when no theme provides one.
 */
package o.com.soldavo.android.compose.mobile.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.soldavo.android.R

/**
 * Weight requests match the files as listed: ExtraBold selects the bold file and ExtraLight the
 * light one.
 */
val hoopla_open_sans = FontFamily(
    Font(R.font.open_sans),
    Font(R.font.open_sans_bold, FontWeight.ExtraBold),
    Font(R.font.open_sans_medium, FontWeight.Medium),
    Font(R.font.open_sans_light, FontWeight.ExtraLight),
    Font(R.font.open_sans_semibold, FontWeight.SemiBold),
    Font(R.font.open_sans_semi_bold_italic, FontWeight.SemiBold, FontStyle.Italic),
    Font(R.font.open_sans_italic, FontWeight.Normal, FontStyle.Italic),
)

val LocalTypography = staticCompositionLocalOf {
    HooplaDesignTypography()
}
