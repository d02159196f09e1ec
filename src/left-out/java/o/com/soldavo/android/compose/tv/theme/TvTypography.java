/*
 * Builds three fixed Compose text styles once, in a static initializer, for TV screens. Two of
 * them take their font family from the mobile theme, the two bold styles share one W700 weight,
 * and sizes come either from literal sp values or from Variables.
 */
package o.com.soldavo.android.compose.tv.theme;

import androidx.compose.ui.text.font.FontListFontFamily;
import androidx.compose.ui.text.font.FontWeight;

import androidx.compose.ui.text.TextStyle;
import o.com.soldavo.android.compose.mobile.theme.TypographyKt;
import androidx.compose.ui.unit.TextUnitKt;

public abstract class TvTypography {
    public static final TextStyle titleSmall;
    public static final TextStyle textMedium;
    public static final TextStyle buttonTextLarge;

    static {
        FontListFontFamily fontFamily = TypographyKt.hoopla_open_sans;
        FontWeight boldWeight = FontWeight.W700;
        titleSmall = new TextStyle(0L, TextUnitKt.getSp(20), boldWeight, fontFamily, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(24), 16645977);
        FontWeight regularWeight = FontWeight.W400;
        long textLarge = Variables.FontSIzesTextLarge;
        textMedium = new TextStyle(0L, textLarge, regularWeight, fontFamily, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(19.6d), 16645977);
        long buttonTextSize = Variables.FontSIzesButtonTextLarge;
        // Unlike the other two styles, this one passes null where they pass the shared font
        // family.
        buttonTextLarge = new TextStyle(0L, buttonTextSize, boldWeight, null, 0L, 3, TextUnitKt.getSp(16), 16613369);
    }
}
