/*
 * Central store of design constants for the TV theme: font sizes, three font weights, colours and
 * padding or size values, all public static final and fixed once the class initializes. The class
 * is abstract and has no instance members, so callers only read its static fields. Most constants
 * are set where declared, and the font weights are set in the static block.
 */
package com.soldavo.android.compose.tv.theme;

import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.font.FontWeight;

import coil.util._Bitmaps;

public abstract class Variables {
   /**
    * Several sizes share a value but are separate constants: TitleLarge, LabelMedium and TextLarge
    * all pass 14, and ButtonTextLarge and TextExtraLarge both pass 16. Changing one leaves the
    * others as they are.
    */
   public static final long FontSIzesHeadingLarge = _Bitmaps.getSp(20);
   public static final long FontSIzesDisplayExtraLarge = _Bitmaps.getSp(40);
   public static final long FontSIzesDisplayLarge = _Bitmaps.getSp(36);
   public static final long FontSIzesDisplayMedium = _Bitmaps.getSp(30);
   public static final long FontSIzesTitleLarge = _Bitmaps.getSp(14);
   public static final long FontSIzesButtonTextLarge = _Bitmaps.getSp(16);
   public static final long FontSIzesTitleExtraLarge = _Bitmaps.getSp(15);
   public static final long FontSIzesLabelMedium = _Bitmaps.getSp(14);
   public static final long FontSIzesTextExtraLarge = _Bitmaps.getSp(16);
   public static final long FontSIzesTextLarge = _Bitmaps.getSp(14);
   /**
    * The three weight fields have no initializer, so Java requires the static block to assign each
    * of them exactly once.
    */
   public static final FontWeight BoldWeight;
   public static final FontWeight SubTitleWeight;
   public static final FontWeight RegularWeight;
   /**
    * ColorsTextText1 and ColorsTextTextWhite1 are built from the same literal, but each is its own
    * constant.
    */
   public static final long ColorsTextText1 = ColorKt.Color(4293980661L);
   public static final long ColorsSurfacesPrimaryTransparentWhite3 = ColorKt.Color(233894389);
   public static final long ColorsSurfacesPrimaryBlueButton = ColorKt.Color(4280307933L);
   public static final long ColorsTextTextWhite1 = ColorKt.Color(4293980661L);
   public static final long ColorsTextTextDark1 = ColorKt.Color(4280888893L);
   public static final long ColorsTextTextWhite3 = ColorKt.Color(3656446453L);
   public static final long ColorsTextTextWhite4 = ColorKt.Color(2163274229L);
   public static final long ColorsTextTextBlue = ColorKt.Color(4283930367L);
   public static final long ColorsTextTextRed = ColorKt.Color(4294406770L);
   public static final long ColorsSurfacesPrimaryTransparent3 = ColorKt.Color(861956224);
   /**
    * These values are plain floats with no unit attached here. PaddingStartRow, at 66.5, is the
    * only one that is not a whole number.
    */
   public static final float PaddingLarge = 60;
   public static final float PaddingStartTitle = 320;
   public static final float PaddingStartRow = 66.5f;
   public static final float PaddingTopRow = 40;
   public static final float PaddingBottomRow = 50;
   public static final float PaddingStepColumnStart = 15;
   public static final float PaddingStepColumnBottom = 6;
   public static final float PaddingStepRowBottom = 21;
   public static final float PaddingDividerStart = 75;
   public static final float QRCodeSize = 160;

   static {
      // Sizes and colours that are computed but not kept.
      _Bitmaps.getSp(24);
      _Bitmaps.getSp(14);
      _Bitmaps.getSp(16);
      _Bitmaps.getSp(12);
      _Bitmaps.getSp(10);
      ColorKt.Color(4287271334L);
      ColorKt.Color(693606143);
      ColorKt.Color(452787453);
      ColorKt.Color(4279111451L);
      ColorKt.Color(864589992);
      ColorKt.Color(4282600289L);
      // The Compose FontWeight constructor requires a weight from 1 to 1000 and rejects anything
      // outside that range, so the values 700, 600 and 400 pass.
      BoldWeight = new FontWeight(700);
      SubTitleWeight = new FontWeight(600);
      RegularWeight = new FontWeight(400);
   }
}
