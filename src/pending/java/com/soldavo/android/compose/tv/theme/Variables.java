package com.soldavo.android.compose.tv.theme;

import androidx.compose.ui.text.font.FontWeight;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Theme constants for the TV screens, fixed once in the static block and shared by reference.
 */
public abstract class Variables {
    /**
     * Only these four sizes are set at declaration; the rest are assigned in the static block.
     */
    public static final long FontSIzesHeadingLarge = TextUnitKt.getSp(20);
    public static final long FontSIzesDisplayExtraLarge = TextUnitKt.getSp(40);
    public static final long FontSIzesDisplayLarge = TextUnitKt.getSp(36);
    public static final long FontSIzesDisplayMedium = TextUnitKt.getSp(30);
    public static final long FontSIzesTitleLarge;
    public static final long FontSIzesButtonTextLarge;
    public static final long FontSIzesTitleExtraLarge;
    public static final long FontSIzesLabelMedium;
    public static final long FontSIzesTextExtraLarge;
    public static final long FontSIzesTextLarge;

    public static final FontWeight BoldWeight;
    public static final FontWeight SubTitleWeight;
    public static final FontWeight RegularWeight;

    public static final long ColorsTextText1;
    public static final long ColorsSurfacesPrimaryTransparentWhite3;
    public static final long ColorsSurfacesPrimaryBlueButton;
    public static final long ColorsTextTextWhite1;
    public static final long ColorsTextTextDark1;
    public static final long ColorsTextTextWhite3;
    public static final long ColorsTextTextWhite4;
    public static final long ColorsTextTextBlue;
    public static final long ColorsTextTextRed;
    public static final long ColorsSurfacesPrimaryTransparent2;
    public static final long ColorsSurfacesPrimaryTransparent3;

    public static final RoundedCornerShape MediumCardCornerShape;

    public static final float PaddingLarge;
    public static final float PaddingStartTitle;
    public static final float PaddingStartRow;
    public static final float PaddingTopRow;
    public static final float PaddingBottomRow;
    public static final float PaddingStepColumnStart;
    public static final float PaddingStepColumnBottom;
    public static final float PaddingStepRowBottom;
    public static final float PaddingDividerStart;
    public static final float TermsOfUseCardPadding;
    public static final float QRCodeSize;
    public static final float TermsOfUseQRCodeSize;
    public static final float TermsOfUseCardTextWidth;
    public static final float SpacingBetweenCardSections;
    public static final float SpacingBetweenTextElements;
    public static final float TermsOfUseLogoTopPadding;
    public static final float TermsOfUseButtonBottomMargin;
    public static final float TermsOfUseButtonVerticalPadding;
    public static final float TermsOfUseButtonHorizontalPadding;
    public static final float TertiaryButtonProgressStrokeWidth;
    public static final float MarqueeCardWidth;

    static {
        TextUnitKt.getSp(24);
        // Several sizes share one sp value but are built separately, so changing one leaves the
        // others as they are.
        FontSIzesTitleLarge = TextUnitKt.getSp(14);
        FontSIzesButtonTextLarge = TextUnitKt.getSp(16);
        TextUnitKt.getSp(14);
        FontSIzesTitleExtraLarge = TextUnitKt.getSp(15);
        FontSIzesLabelMedium = TextUnitKt.getSp(14);
        TextUnitKt.getSp(16);
        FontSIzesTextExtraLarge = TextUnitKt.getSp(16);
        FontSIzesTextLarge = TextUnitKt.getSp(14);
        TextUnitKt.getSp(12);
        TextUnitKt.getSp(10);
        // Numeric weights on the 100–900 scale: 700 bold, 600 semibold, 400 regular.
        BoldWeight = new FontWeight(700);
        SubTitleWeight = new FontWeight(600);
        RegularWeight = new FontWeight(400);
        ColorKt.Color(4287271334L);
        // ColorsTextTextWhite1 is built from the same value; they are separate fields, so editing
        // one does not change the other.
        ColorsTextText1 = ColorKt.Color(4293980661L);
        ColorsSurfacesPrimaryTransparentWhite3 = ColorKt.Color(233894389);
        ColorsSurfacesPrimaryBlueButton = ColorKt.Color(4280307933L);
        ColorsTextTextWhite1 = ColorKt.Color(4293980661L);
        ColorsTextTextDark1 = ColorKt.Color(4280888893L);
        ColorKt.Color(693606143);
        ColorKt.Color(452787453);
        ColorKt.Color(4279111451L);
        ColorsTextTextWhite3 = ColorKt.Color(3656446453L);
        ColorsTextTextWhite4 = ColorKt.Color(2163274229L);
        ColorsTextTextBlue = ColorKt.Color(4283930367L);
        ColorsTextTextRed = ColorKt.Color(4294406770L);
        ColorsSurfacesPrimaryTransparent2 = ColorKt.Color(864589992);
        ColorsSurfacesPrimaryTransparent3 = ColorKt.Color(861956224);
        ColorKt.Color(4282600289L);
        ColorKt.Color(4294967295L);
        // Shared by the card corner radius and the button's vertical padding
        float smallSize = 8;
        // The corner radius comes from smallSize, so it changes with
        // TermsOfUseButtonVerticalPadding.
        MediumCardCornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(smallSize);
        PaddingLarge = 60;
        PaddingStartTitle = 320;
        // The only fractional padding here; the cast keeps it a float.
        PaddingStartRow = (float) 66.5;
        PaddingTopRow = 40;
        PaddingBottomRow = 50;
        PaddingStepColumnStart = 15;
        PaddingStepColumnBottom = 6;
        PaddingStepRowBottom = 21;
        PaddingDividerStart = 75;
        TermsOfUseCardPadding = 24;
        QRCodeSize = 160;
        TermsOfUseQRCodeSize = 184;
        TermsOfUseCardTextWidth = 280;
        SpacingBetweenCardSections = 32;
        SpacingBetweenTextElements = 12;
        TermsOfUseLogoTopPadding = 30;
        // This is the same value as PaddingTopRow (40). PaddingTopRow must be assigned first, so
        // keep this line after it.
        TermsOfUseButtonBottomMargin = PaddingTopRow;
        // Takes the same 8 as the card corner radius.
        TermsOfUseButtonVerticalPadding = smallSize;
        TermsOfUseButtonHorizontalPadding = 20;
        TertiaryButtonProgressStrokeWidth = 2;
        MarqueeCardWidth = 731;
    }
}
