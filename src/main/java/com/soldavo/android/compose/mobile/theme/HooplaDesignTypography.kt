/*
 * Defines the design system's fixed set of Compose text styles, grouped into headings, titles,
 * labels, wider-spaced caption labels, body text, button text and alerts. Every style uses the
 * font family hoopla_open_sans and sets size, weight, line height and letter spacing explicitly.
 * The class takes no constructor parameters and holds no mutable state, so every instance builds
 * the same 24 styles. Its hand-written equals, hashCode and toString compare, hash and print all
 * 24 fields.
 */
package com.soldavo.android.compose.mobile.theme

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Every property is a val set when the object is built, so an instance can be shared freely.
 * Because each instance builds identical styles, two instances always compare equal.
 */
class HooplaDesignTypography {

    /*
    This is where the typography settings are configured for Hoopla Design
    * headings
    * titles
    * labels
    * caption labels (wider letter spacing)
    * text
    * button text
    * alerts
    */
    //Heading type styles
    val headingExtraLarge = TextStyle(
        fontSize = 80.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = 88.sp,
        letterSpacing = 0.sp
    )

    /**
     * Line height here is 1.2 times the font size: 72 × 1.2 = 86.4sp, while headingExtraLarge
     * above uses 1.1 (80 → 88sp).
     */
    val headingLarge = TextStyle(
        fontSize = 72.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 86.4.sp,
        letterSpacing = 0.sp
    )

    /**
     * Keeps the 1.2 line-height ratio: 20 × 1.2 = 24sp.
     */
    val headingMedium = TextStyle(
        fontSize = 20.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 24.sp,
        letterSpacing = 0.sp
    )

    /**
     * Again 1.2 times the font size: 48 × 1.2 = 57.6sp.
     */
    val headingSmall = TextStyle(
        fontSize = 48.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 57.6.sp,
        letterSpacing = 0.sp
    )

    //Title type style

    val titleExtraLarge = TextStyle(
        fontSize = 30.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 36.sp,
        letterSpacing = 0.sp
    )

    /**
     * Titles keep the 1.2 ratio: 28 × 1.2 = 33.6sp, as titleExtraLarge above does with 30 → 36sp.
     */
    val titleLarge = TextStyle(
        fontSize = 28.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 33.6.sp,
        letterSpacing = 0.sp
    )

    /**
     * 24 × 1.2 = 28.8sp line height.
     */
    val titleMedium = TextStyle(
        fontSize = 24.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 28.8.sp,
        letterSpacing = 0.sp
    )

    /**
     * 20 × 1.2 = 24sp, with the same size and line height as headingMedium but SemiBold rather
     * than Bold.
     */
    val titleSmall = TextStyle(
        fontSize = 20.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 24.sp,
        letterSpacing = 0.sp
    )

    // Label type styles
    val labelLarge = TextStyle(
        fontSize = 32.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Medium,
        lineHeight = 38.4.sp,
        letterSpacing = 0.sp
    )

    /**
     * Same 1.2 ratio as labelLarge (32 → 38.4sp): 28 → 33.6sp.
     */
    val labelMedium = TextStyle(
        fontSize = 28.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Medium,
        lineHeight = 33.6.sp,
        letterSpacing = 0.sp
    )

    /**
     * Line height equals the font size (24sp), a ratio of 1.0 instead of the 1.2 the other labels
     * use, so wrapped lines sit closer together.
     */
    val labelSmall = TextStyle(
        fontSize = 24.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Medium,
        lineHeight = 24.sp,
        letterSpacing = 0.sp
    )

    //Caption Label styles, with a larger letter spacing
    val capLabelLarge = TextStyle(
        fontSize = 32.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Medium,
        lineHeight = 38.4.sp,
        letterSpacing = 16.sp
    )

    /**
     * Caption labels set letter spacing to half the font size: 20 → 10sp here, 32 → 16sp in
     * capLabelLarge and 16 → 8sp in capLabelSmall.
     */
    val capLabelMedium = TextStyle(
        fontSize = 20.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 24.sp,
        letterSpacing = 10.sp
    )

    /**
     * 16 × 1.2 = 19.2sp line height, with 8sp letter spacing as half of 16.
     */
    val capLabelSmall = TextStyle(
        fontSize = 16.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 19.2.sp,
        letterSpacing = 8.sp
    )

    // Text type styles
    val textExtraLarge = TextStyle(
        fontSize = 18.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Normal,
        lineHeight = 25.2.sp,
        letterSpacing = 0.sp
    )

    /**
     * Body text uses a 1.4 line-height ratio: 16 × 1.4 = 22.4sp, and textExtraLarge above has 18 →
     * 25.2sp.
     */
    val textLarge = TextStyle(
        fontSize = 16.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Normal,
        lineHeight = 22.4.sp,
        letterSpacing = 0.sp
    )

    /**
     * 14 × 1.4 = 19.6sp line height.
     */
    val textMedium = TextStyle(
        fontSize = 14.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Normal,
        lineHeight = 19.6.sp,
        letterSpacing = 0.sp
    )

    /**
     * 12 × 1.4 = 16.8sp line height.
     */
    val textSmall = TextStyle(
        fontSize = 12.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Normal,
        lineHeight = 16.8.sp,
        letterSpacing = 0.sp
    )

    // button styles
    val buttonTextLarge = TextStyle(
        fontSize = 16.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 16.sp,
        letterSpacing = 0.sp
    )

    /**
     * Button styles set the line height equal to the font size (14sp here), so a single-line label
     * takes no extra vertical room.
     */
    val buttonTextMedium = TextStyle(
        fontSize = 14.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Bold,
        lineHeight = 14.sp,
        letterSpacing = 0.sp
    )

    /**
     * Same 1.0 ratio (12sp), but SemiBold, where the two larger button styles are Bold.
     */
    val buttonTextSmall = TextStyle(
        fontSize = 12.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 12.sp,
        letterSpacing = 0.sp
    )

    //Alert style settings

    val alertLarge = TextStyle(
        fontSize = 16.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 19.2.sp,
        letterSpacing = 0.sp
    )

    /**
     * Alerts use the 1.2 ratio: 14 × 1.2 = 16.8sp, as alertLarge does with 16 → 19.2sp.
     */
    val alertMedium = TextStyle(
        fontSize = 14.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 16.8.sp,
        letterSpacing = 0.sp
    )

    /**
     * 12 × 1.2 = 14.4sp line height. Unlike the other two alert styles, this one sets 8sp letter
     * spacing and Medium weight.
     */
    val alertSmall = TextStyle(
        fontSize = 12.sp,
        fontFamily = hoopla_open_sans,
        fontWeight = FontWeight.Medium,
        lineHeight = 14.4.sp,
        letterSpacing = 8.sp
    )

    /**
     * Two instances are equal when each of the 24 styles is equal, and TextStyle compares by
     * value, not identity.
     */
    override fun equals(other: Any?): Boolean {
        // Returns at once when both references point to the same object, which skips the 24 field
        // comparisons.
        if (this === other) return true
        // Rejects null and every other type, so equals(null) returns false.
        if (other !is HooplaDesignTypography) return false
        // Each field must appear both here and in hashCode. A style added to the class but left
        // out of one of them would break the rule that equal objects share a hash code.
        return headingExtraLarge == other.headingExtraLarge &&
            headingLarge == other.headingLarge &&
            headingMedium == other.headingMedium &&
            headingSmall == other.headingSmall &&
            titleExtraLarge == other.titleExtraLarge &&
            titleLarge == other.titleLarge &&
            titleMedium == other.titleMedium &&
            titleSmall == other.titleSmall &&
            labelLarge == other.labelLarge &&
            labelMedium == other.labelMedium &&
            labelSmall == other.labelSmall &&
            capLabelLarge == other.capLabelLarge &&
            capLabelMedium == other.capLabelMedium &&
            capLabelSmall == other.capLabelSmall &&
            textExtraLarge == other.textExtraLarge &&
            textLarge == other.textLarge &&
            textMedium == other.textMedium &&
            textSmall == other.textSmall &&
            buttonTextLarge == other.buttonTextLarge &&
            buttonTextMedium == other.buttonTextMedium &&
            buttonTextSmall == other.buttonTextSmall &&
            alertLarge == other.alertLarge &&
            alertMedium == other.alertMedium &&
            alertSmall == other.alertSmall
    }

    override fun hashCode(): Int {
        // Seeds the hash with the first style, then folds in each following style in the same
        // order equals uses.
        var result = headingExtraLarge.hashCode()
        // Each step multiplies the running value by 31 and adds the next hash. Int overflow wraps
        // around silently, which is harmless for a hash value.
        result = 31 * result + headingLarge.hashCode()
        result = 31 * result + headingMedium.hashCode()
        result = 31 * result + headingSmall.hashCode()
        result = 31 * result + titleExtraLarge.hashCode()
        result = 31 * result + titleLarge.hashCode()
        result = 31 * result + titleMedium.hashCode()
        result = 31 * result + titleSmall.hashCode()
        result = 31 * result + labelLarge.hashCode()
        result = 31 * result + labelMedium.hashCode()
        result = 31 * result + labelSmall.hashCode()
        result = 31 * result + capLabelLarge.hashCode()
        result = 31 * result + capLabelMedium.hashCode()
        result = 31 * result + capLabelSmall.hashCode()
        result = 31 * result + textExtraLarge.hashCode()
        result = 31 * result + textLarge.hashCode()
        result = 31 * result + textMedium.hashCode()
        result = 31 * result + textSmall.hashCode()
        result = 31 * result + buttonTextLarge.hashCode()
        result = 31 * result + buttonTextMedium.hashCode()
        result = 31 * result + buttonTextSmall.hashCode()
        result = 31 * result + alertLarge.hashCode()
        result = 31 * result + alertMedium.hashCode()
        result = 31 * result + alertSmall.hashCode()
        return result
    }

    override fun toString(): String {
        // Builds one string naming each of the 24 fields, each shown through TextStyle's own
        // toString, in the same order as equals.
        return "HooplaDesignTypography(headingExtraLarge=$headingExtraLarge, headingLarge=$headingLarge" +
            ", headingMedium=$headingMedium, headingSmall=$headingSmall, titleExtraLarge=" +
            "$titleExtraLarge, titleLarge=$titleLarge, titleMedium=$titleMedium, titleSmall=" +
            "$titleSmall, labelLarge=$labelLarge, labelMedium=$labelMedium, labelSmall=" +
            "$labelSmall, capLabelLarge=$capLabelLarge, capLabelMedium=$capLabelMedium" +
            ", capLabelSmall=$capLabelSmall, textExtraLarge=$textExtraLarge, textLarge=$textLarge" +
            ", textMedium=$textMedium, textSmall=$textSmall, buttonTextLarge=$buttonTextLarge" +
            ", buttonTextMedium=$buttonTextMedium, buttonTextSmall=$buttonTextSmall, alertLarge=" +
            "$alertLarge, alertMedium=$alertMedium, alertSmall=$alertSmall)"
    }
}
