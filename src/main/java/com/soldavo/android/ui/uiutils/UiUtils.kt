/*
 * Holds stateless helpers used by the e-book reader and the borrow flow. Two of them build CSS
 * text: a body line-height rule read from an Android resource, and a highlight rule for a given
 * class. normalizePublisherCss rewrites a publisher stylesheet line by line. It first drops
 * !important, then cuts break-before declarations through removeColumnBreak, then passes each
 * font-size declaration to normalizeFontSize, which raises small sizes and maps points and
 * keywords to percentages. handlePostBorrowTutorial picks a help page by tutorial type, and only
 * the kids-mode page consults stored state: a preference flag that limits it to one showing.
 */
package com.soldavo.android.ui.uiutils


import android.content.SharedPreferences
import android.util.TypedValue
import com.soldavo.android.app.App
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.ui.ebook.presenter.reflowable.LineHeight
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.regex.Pattern
import com.soldavo.android.dao.AppLinkPrefsDao
import kotlin.text.Charsets
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Shared UI helpers: the tutorial page shown after a borrow, and the CSS the e-book reader builds
 * or cleans up.
 */
abstract class UuidKt {

    companion object {
        @JvmStatic
        fun getBodyCssFromLineHeight(lineHeightSetting: LineHeight): String {
            // DEFAULT emits inherit, so the body takes its parent's line height and no resource is
            // read.
            if (lineHeightSetting === LineHeight.DEFAULT) {
                return "line-height: inherit;\n"
            }
            val outValue: TypedValue = TypedValue()
            FrameworkServiceFactory.getInstance()
            // resolveRefs is true, so a reference in the resource is followed to its final value,
            // which getFloat then reads as a float. A value of 1.5 yields "line-height: 1.5em
            // !important;".
            App.getInstance().getResources().getValue(lineHeightSetting.lineHeightResourceId, outValue, true)
            return StringBuilder().append("line-height: ").append(outValue.getFloat()).append("em !important;\n").toString()
        }

        @JvmStatic
        fun getHighlightCss(hiliteClassName: String, color: String, value: Float): String {
            // The rule places the highlight behind the text (z-index -1) with the given opacity
            // and color, each forced with !important. For ("hl", "yellow", 0.4f) it yields a ".hl"
            // block with opacity: 0.4 and background-color: yellow.
            return "\n." + hiliteClassName + " {\n\tposition: absolute !important;\n\topacity: " + value + " !important;\n\tz-index: -1 !important;\n\tbackground-color: " + color + " !important;\n}\n"
        }

        @JvmStatic
        fun handlePostBorrowTutorial(fragmentHost: FragmentHost, tutorialType: TutorialType) {
            // NONE, and any type not matched below, adds nothing.
            if (tutorialType === TutorialType.NONE) {
                return
            }
            val appLinkPrefsDao: AppLinkPrefsDao = AppLinkPrefsDao(8)
            if (tutorialType === TutorialType.KIDS_MODE) {
                // The kids-mode page shows only while the kids_mode flag is unset. The flag is
                // written with commit, which is synchronous, before the fragment is added, so
                // later borrows skip the page.
                if (!(appLinkPrefsDao.level as SharedPreferences).getBoolean("kids_mode", false)) {
                    (appLinkPrefsDao.level as SharedPreferences).edit().putBoolean("kids_mode", true).commit()
                    fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.KIDS_MODE, true))
                }
            } else if (tutorialType === TutorialType.TRADITIONAL_MANGA) {
                // The manga and comic pages carry no flag and are added on every call with their
                // type.
                fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.TRADITIONAL_MANGA, true))
            } else if (tutorialType === TutorialType.WESTERNIZED_MANGA) {
                fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.WESTERNIZED_MANGA, true))
            } else if (tutorialType === TutorialType.COMIC_READER) {
                fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.COMIC_READER, true))
            }
        }

        @JvmStatic
        fun normalizeFontSize(font: String): String {
            try {
                // The value is the text between the first ':' and the next ';', trimmed, so both
                // "font-size: 12px;" and "font-size:12px" give "12px". Input with no ':' throws
                // and falls to the catch, which returns the input.
                val fontSize: String = font.split(":")[1].split(";")[0].trim()
                // Units are tested in the order %, em, px, pt. So "1rem" reaches the em branch,
                // fails to parse "1r" and is returned unchanged.
                if (fontSize.contains("%")) {
                    // Percent, em and px sizes are only raised to a floor (80%, 0.8em, 18px), and
                    // values at or above it fall through unchanged. For example 12px becomes
                    // "font-size: 18px;".
                    if (fontSize.split("%")[0].toFloat() < 80) {
                        return "font-size: 80%;"
                    }
                } else if (fontSize.contains("em")) {
                    if (fontSize.split("em")[0].toFloat() < 0.8f) {
                        return "font-size: 0.8em;"
                    }
                } else if (fontSize.contains("px")) {
                    if (fontSize.split("px")[0].toFloat() < 18) {
                        return "font-size: 18px;"
                    }
                } else if (fontSize.contains("pt")) {
                    val points: String = fontSize.split("pt")[0]
                    // Point sizes always map to a percentage by upper bound: 9pt gives 80%, 14pt
                    // gives 125%, 20pt gives 175%, and anything above 21pt gives 200%.
                    if (points.toFloat() <= 10) {
                        return "font-size: 80%;"
                    }
                    if (points.toFloat() <= 12) {
                        return "font-size: 100%;"
                    }
                    if (points.toFloat() <= 15) {
                        return "font-size: 125%;"
                    }
                    if (points.toFloat() <= 18) {
                        return "font-size: 150%;"
                    }
                    if (points.toFloat() <= 21) {
                        return "font-size: 175%;"
                    }
                    return "font-size: 200%;"
                } else {
                    // A value with none of the units is treated as a keyword matched ignoring
                    // case, and an unrecognised one such as inherit becomes 100%.
                    val ignoreCase: Boolean = true
                    if (fontSize.equals("xx-small", ignoreCase)) {
                        return "font-size: 80%;"
                    }
                    if (fontSize.equals("x-small", ignoreCase)) {
                        return "font-size: 85%;"
                    }
                    if (fontSize.equals("small", ignoreCase)) {
                        return "font-size: 90%;"
                    }
                    if (fontSize.equals("medium", ignoreCase)) {
                        return "font-size: 100%;"
                    }
                    if (fontSize.equals("large", ignoreCase)) {
                        return "font-size: 125%;"
                    }
                    if (fontSize.equals("x-large", ignoreCase)) {
                        return "font-size: 150%;"
                    }
                    if (fontSize.equals("xx-large", ignoreCase)) {
                        return "font-size: 175%;"
                    }
                    if (fontSize.equals("xxx-large", ignoreCase)) {
                        return "font-size: 200%;"
                    }
                    return "font-size: 100%;"
                }
                // Reached only when a %, em or px size met its floor; the input is returned as
                // given, with or without its ';'.
                return font
            } catch (t: Throwable) {
                return font
            }
        }

        @JvmStatic
        fun normalizePublisherCss(publisherCss: ByteArray): ByteArray {
            try {
                // readLine drops line terminators and none are added back, so the rewritten
                // stylesheet comes out as a single line.
                val reader: BufferedReader = BufferedReader(InputStreamReader(ByteArrayInputStream(publisherCss)))
                val stringBuilder: StringBuilder = StringBuilder()
                var rawLine: String? = reader.readLine()
                while (rawLine != null) {
                    // The pattern also matches forms with spaces such as "! important", so no
                    // publisher declaration keeps !important priority.
                    var line: String = Pattern.compile("!\\s*important").matcher(rawLine).replaceAll("")
                    try {
                        // If removeColumnBreak fails, the line stays as it was after the
                        // !important pass.
                        line = removeColumnBreak(line)
                    } catch (ignored: Throwable) {
                    }
                    // The font-size search ignores case, and a line without a match is copied as
                    // is.
                    var start: Int = line.indexOf("font-size", 0, true)
                    if (start <= -1) {
                        stringBuilder.append(line)
                    } else {
                        var copyFrom: Int = 0
                        // Text before each match is copied verbatim, and the declaration is
                        // replaced by the result of normalizeFontSize. For
                        // "p{font-size:10px;color:red}" this gives "p{font-size: 18px;color:red}".
                        while (start > -1) {
                            if (start > copyFrom) {
                                stringBuilder.append(line.substring(copyFrom, start))
                            }
                            var end: Int = line.indexOf(";", start)
                            if (end <= -1) {
                                // A declaration with no ';' runs to a closing brace or the end of the line.
                                val brace: Int = line.indexOf("}", start)
                                // With a brace, end is set just before it so the brace stays in
                                // the copied tail: "h1{font-size:large}" becomes "h1{font-size:
                                // 125%;}".
                                end = if (brace > -1) brace - 1 else line.length - 1
                            }
                            val declarationEnd: Int = end + 1
                            stringBuilder.append(normalizeFontSize(line.substring(start, declarationEnd)))
                            copyFrom = declarationEnd
                            // The next search starts after the replaced declaration, so each
                            // font-size declaration on a line is handled in turn.
                            start = line.indexOf("font-size", copyFrom, true)
                        }
                        if (copyFrom < line.length) {
                            stringBuilder.append(line.substring(copyFrom))
                        }
                    }
                    rawLine = reader.readLine()
                }
                return stringBuilder.toString().toByteArray(Charsets.UTF_8)
            } catch (t: Throwable) {
                // On any failure the original bytes are returned, so the stylesheet is either
                // fully rewritten or left as it was.
                return publisherCss
            }
        }

        @JvmStatic
        fun removeColumnBreak(line: String): String {
            var result: String = line
            // The search is case-sensitive. Each match, with any prefix (page-, -webkit-column-), is
            // cut through its terminating ';' (or up to a closing brace or the line end when there is
            // none), and the result is scanned again until no match remains.
            var start: Int = result.indexOf("break-before")
            // Walking back over letters and hyphens pulls in the prefix. It stops at any other
            // character, such as '{', a space or ':'.
            while (start > 0 && (result[start - 1] == '-' || result[start - 1].isLetter())) start--
            if (start > -1) {
                var prefix: String = ""
                if (start != 0) {
                    prefix = result.substring(0, start)
                }
                val semicolon: Int = result.indexOf(";", start)
                val brace: Int = result.indexOf("}", start)
                // For "p{page-break-before:always;margin:0}" the prefix is "p{" and the suffix
                // "margin:0}", giving "p{margin:0}". With only a brace after the match, the brace
                // is kept so the rule stays closed.
                val suffix: String = if (semicolon > -1) result.substring(semicolon + 1) else if (brace > -1) result.substring(brace) else ""
                // Each pass removes at least the matched text, so the recursion ends once no
                // break-before remains.
                result = removeColumnBreak(prefix + suffix)
            }
            return result
        }
    }
}
