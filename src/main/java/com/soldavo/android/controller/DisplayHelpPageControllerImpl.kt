/*
 * Works out which help page to show from the screen extras and reports its localized title and URL
 * to the registered callback. getHelpDocInfo runs on an IO coroutine, maps the help document type
 * to a string resource and a page, and builds the URL with generateUrl and getLocale. It then
 * switches to the main dispatcher to call onHelpDocInfo, or onError on any failure. The callback
 * is the only shared state: onActive sets it and onInactive clears it, so results that arrive
 * after onInactive are dropped.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.util.LocaleUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DisplayHelpPageControllerImpl(private val context: ContextDelegateImpl) : DisplayHelpPageController {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Read on the main thread when a result is posted; while it is null, results are discarded
     * without notice.
     */
    private var callback: DisplayHelpPageController.Callback? = null

    override fun getHelpDocInfo(extras: Bundle?) {
        // Runs in GlobalScope, so onInactive does not cancel the work; only delivery is suppressed
        // through the null callback.
        GlobalScope.launch(dispatcher) {
            try {
                // A null bundle (through !!) or a stored value of another type both throw here and
                // fall back to UNKNOWN, which the else branch turns into onError.
                val docType: HelpDocType = try {
                    extras!!.getSerializable("EXTRA_HELP_DOC_TYPE") as HelpDocType
                } catch (ignored: Throwable) {
                    HelpDocType.UNKNOWN
                }

                val title: String
                val url: String

                // Each listed type assigns both title and url; UNKNOWN and any other value reach
                // else, whose exception is caught below and reported as onError.
                when (docType) {

                    HelpDocType.COMIC_READER -> {
                        // Uses the plural resource with quantity 2 so the title takes the plural
                        // wording; BINGE_PASS does the same.
                        title = context.getQuantityString(R.plurals.comic, 2)
                        url = generateUrl("https://help.media-lending.example/android/4.14", "comic-tutorial.html")
                    }

                    HelpDocType.KIDS_MODE -> {
                        title = context.getString(R.string.kids_mode_label)
                        url = generateUrl("https://help.media-lending.example/android/4.61", "kidsmode.html")
                    }

                    HelpDocType.BACKGROUND_RESTRICTIONS -> {
                        title = context.getString(R.string.background_restriction_label)
                        url = generateUrl("https://help.media-lending.example/android/4.29.1", "BackgroundRestrictionTutorial.html")
                    }

                    HelpDocType.DOWNLOADS -> {
                        title = context.getString(R.string.downloads_label)
                        url = generateUrl("https://help.media-lending.example/android/4.13", "downloads.html")
                    }

                    HelpDocType.INSTANT_VS_FLEX -> {
                        title = context.getString(R.string.instant_vs_flex_borrows_help_link)
                        url = generateUrl("https://help.media-lending.example/android/4.33", "instant_vs_flex.html")
                    }

                    HelpDocType.HOLDS -> {
                        title = context.getString(R.string.holds_label)
                        url = generateUrl("https://help.media-lending.example/android/4.33", "holds.html")
                    }

                    HelpDocType.TITLE_REQUESTS -> {
                        title = context.getString(R.string.title_requests_help_link)
                        url = generateUrl("https://help.media-lending.example/android/4.33", "title_requests.html")
                    }

                    HelpDocType.BINGE_PASS -> {
                        title = context.getQuantityString(R.plurals.external, 2)
                        url = generateUrl("https://help.media-lending.example/android/4.60", "binge_passes.html")
                    }

                    HelpDocType.ANDROID_AUTO -> {
                        title = context.getString(R.string.android_auto_label)
                        url = generateUrl("https://help.media-lending.example/android/4.54", "android_auto.html")
                    }

                    HelpDocType.ABOUT -> {
                        title = context.getString(R.string.about_hoopla_label)
                        url = generateUrl("https://help.media-lending.example/android/4.50", "about.html")
                    }

                    HelpDocType.HOW_TO -> {
                        title = context.getString(R.string.how_to_label)
                        url = generateUrl("https://help.media-lending.example/android/4.17", "howto.html")
                    }

                    HelpDocType.COMMON_ERRORS -> {
                        title = context.getString(R.string.common_errors_label)
                        url = generateUrl("https://help.media-lending.example/android/4.60", "messages.html")
                    }

                    HelpDocType.DYSLEXIC_FONT -> {
                        title = context.getString(R.string.dyslexic_font_label)
                        url = generateUrl("https://help.media-lending.example/android/4.59", "dyslexic-font.html")
                    }

                    else -> throw Exception()
                }

                // Creates a new main-thread scope for each delivery; callback is read when this
                // runs, not when the URL was built.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onHelpDocInfo(title, url)
                }
            } catch (t: Throwable) {
                // Catches anything thrown above, including resource lookup failures and the
                // unmatched-type exception, and reports only onError with no detail.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

    override fun onActive(context: Any?) {
        // Expects the Callback implementation or null; any other object makes the cast throw.
        callback = context as DisplayHelpPageController.Callback?
    }

    override fun onInactive() {
        callback = null
    }

    /**
     * Joins root, locale segment and page name with slashes and adds a dark theme query in dark
     * mode; e.g. root R, page holds.html, French, dark mode gives R/fr/holds.html?theme=dark.
     */
    private fun generateUrl(root: String, path: String): String {
        val configuration = Framework.deviceConfiguration
        return StringBuilder()
                .append(root)
                .append('/')
                .append(getLocale())
                .append('/')
                .append(path)
                .append(if (configuration.isAppInDarkMode()) "?theme=dark" else "")
                .toString()
    }

    private fun getLocale(): String {
        val currentLocale = LocaleUtil.getCurrentLocale(
                Framework.applicationContext.resources.configuration
        )
        // Only French and Spanish, compared case-insensitively, get their own segment; a null
        // locale or any other language maps to en.
        return if (currentLocale != null
                && (("fr".equals(currentLocale.language, ignoreCase = true))
                || ("es".equals(currentLocale.language, ignoreCase = true)))) {
            if ("fr".equals(currentLocale.language, ignoreCase = true)) "fr" else "es"
        } else {
            "en"
        }
    }

}
