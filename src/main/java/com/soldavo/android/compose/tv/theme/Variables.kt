/*
 * Holds the sizes, font weights, colours, shapes and spacings that the TV screens read, such as
 * the colours that DefaultButton starts from. Properties declared without a value are filled by
 * the init block, which runs once, on the first access to the object, after the declared
 * initializers. The compiler requires each such property to be assigned exactly once there, and a
 * value read inside the block must already be assigned above the read.
 */
package com.soldavo.android.compose.tv.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Theme constants for the TV screens, fixed once when the object is built and shared by reference.
 */
object Variables {
    /**
     * Only these four sizes are set at declaration; the rest are assigned in the init block.
     */
    val FontSIzesHeadingLarge = 20.sp
    val FontSIzesDisplayExtraLarge = 40.sp
    val FontSIzesDisplayLarge = 36.sp
    val FontSIzesDisplayMedium = 30.sp
    val FontSIzesTitleLarge: TextUnit
    val FontSIzesButtonTextLarge: TextUnit
    val FontSIzesTitleExtraLarge: TextUnit
    val FontSIzesLabelMedium: TextUnit
    val FontSIzesTextExtraLarge: TextUnit
    val FontSIzesTextLarge: TextUnit

    val BoldWeight: FontWeight
    val SubTitleWeight: FontWeight
    val RegularWeight: FontWeight

    /**
     * DefaultButton starts its text and border with this colour, so a change here reaches every
     * primary, secondary and tertiary button.
     */
    val ColorsTextText1: Color
    val ColorsSurfacesPrimaryTransparentWhite3: Color
    /**
     * PrimaryButton's fill before focus; the secondary and tertiary buttons pass a transparent
     * fill instead.
     */
    val ColorsSurfacesPrimaryBlueButton: Color
    val ColorsTextTextWhite1: Color
    val ColorsTextTextDark1: Color
    val ColorsTextTextWhite3: Color
    val ColorsTextTextWhite4: Color
    val ColorsTextTextBlue: Color
    val ColorsTextTextRed: Color
    val ColorsSurfacesPrimaryTransparent2: Color
    val ColorsSurfacesPrimaryTransparent3: Color

    val MediumCardCornerShape: RoundedCornerShape

    val PaddingLarge: Dp
    val PaddingStartTitle: Dp
    val PaddingStartRow: Dp
    val PaddingTopRow: Dp
    val PaddingBottomRow: Dp
    val PaddingStepColumnStart: Dp
    val PaddingStepColumnBottom: Dp
    val PaddingStepRowBottom: Dp
    val PaddingDividerStart: Dp
    val TermsOfUseCardPadding: Dp
    val QRCodeSize: Dp
    val TermsOfUseQRCodeSize: Dp
    val TermsOfUseCardTextWidth: Dp
    val SpacingBetweenCardSections: Dp
    val SpacingBetweenTextElements: Dp
    val TermsOfUseLogoTopPadding: Dp
    val TermsOfUseButtonBottomMargin: Dp
    val TermsOfUseButtonVerticalPadding: Dp
    val TermsOfUseButtonHorizontalPadding: Dp
    val TertiaryButtonProgressStrokeWidth: Dp
    val MarqueeCardWidth: Dp

    init {
        24.sp
        FontSIzesTitleLarge = 14.sp
        FontSIzesButtonTextLarge = 16.sp
        14.sp
        FontSIzesTitleExtraLarge = 15.sp
        FontSIzesLabelMedium = 14.sp
        16.sp
        FontSIzesTextExtraLarge = 16.sp
        FontSIzesTextLarge = 14.sp
        12.sp
        10.sp
        // FontWeight rejects values outside 1 to 1000, which would throw while the object is being
        // initialized.
        BoldWeight = FontWeight(700)
        SubTitleWeight = FontWeight(600)
        RegularWeight = FontWeight(400)
        Color(4287271334L)
        // Same value as ColorsTextTextWhite1 below, but the two are separate properties, so
        // changing one leaves the other as it is.
        ColorsTextText1 = Color(4293980661L)
        // Values that fit in an Int go to the Int overload, larger ones need the L suffix for the
        // Long overload; both read the low 32 bits as alpha, red, green and blue.
        ColorsSurfacesPrimaryTransparentWhite3 = Color(233894389)
        ColorsSurfacesPrimaryBlueButton = Color(4280307933L)
        ColorsTextTextWhite1 = Color(4293980661L)
        ColorsTextTextDark1 = Color(4280888893L)
        Color(693606143)
        Color(452787453)
        Color(4279111451L)
        ColorsTextTextWhite3 = Color(3656446453L)
        ColorsTextTextWhite4 = Color(2163274229L)
        ColorsTextTextBlue = Color(4283930367L)
        ColorsTextTextRed = Color(4294406770L)
        ColorsSurfacesPrimaryTransparent2 = Color(864589992)
        ColorsSurfacesPrimaryTransparent3 = Color(861956224)
        Color(4282600289L)
        Color(4294967295L)
        // Shared by the card corner radius and the button's vertical padding
        val smallSize = 8.dp
        // RoundedCornerShape with one size rounds all four corners by the same 8 dp.
        MediumCardCornerShape = RoundedCornerShape(smallSize)
        PaddingLarge = 60.dp
        PaddingStartTitle = 320.dp
        // The only fractional padding here.
        PaddingStartRow = 66.5.dp
        PaddingTopRow = 40.dp
        PaddingBottomRow = 50.dp
        PaddingStepColumnStart = 15.dp
        PaddingStepColumnBottom = 6.dp
        PaddingStepRowBottom = 21.dp
        PaddingDividerStart = 75.dp
        TermsOfUseCardPadding = 24.dp
        QRCodeSize = 160.dp
        TermsOfUseQRCodeSize = 184.dp
        TermsOfUseCardTextWidth = 280.dp
        SpacingBetweenCardSections = 32.dp
        SpacingBetweenTextElements = 12.dp
        TermsOfUseLogoTopPadding = 30.dp
        // Reads PaddingTopRow, so it must stay below that assignment and follows any change to it,
        // 40 dp now.
        TermsOfUseButtonBottomMargin = PaddingTopRow
        TermsOfUseButtonVerticalPadding = smallSize
        TermsOfUseButtonHorizontalPadding = 20.dp
        TertiaryButtonProgressStrokeWidth = 2.dp
        MarqueeCardWidth = 731.dp
    }
}
