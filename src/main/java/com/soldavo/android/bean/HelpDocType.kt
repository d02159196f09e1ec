/*
 * Enumerates help document kinds, with UNKNOWN as the fallback for any unmatched name.
 */
package com.soldavo.android.bean

enum class HelpDocType {
    COMIC_READER,
    KIDS_MODE,
    BACKGROUND_RESTRICTIONS,
    DOWNLOADS,
    INSTANT_VS_FLEX,
    HOLDS,
    TITLE_REQUESTS,
    BINGE_PASS,
    ANDROID_AUTO,
    ABOUT,
    HOW_TO,
    COMMON_ERRORS,
    DYSLEXIC_FONT,
    TRADITIONAL_MANGA,
    WESTERNIZED_MANGA,
    SUNSET_DEVICES,
    UNKNOWN;

    /**
     * Matches names exactly and case-sensitively; null (the !! throws) or text such as "holds"
     * yields UNKNOWN.
     */
    fun fromString(value: String?): HelpDocType = try {
        HelpDocType.valueOf(value!!)
    } catch (e: Throwable) {
        HelpDocType.UNKNOWN
    }
}
