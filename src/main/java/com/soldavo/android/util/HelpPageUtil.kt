/*
 * Opens in-app help pages. Each method that takes a FragmentHost hands FragmentFactory a
 * HelpDocType and adds the resulting fragment to that host, adding nothing when the host is null.
 * The context-only displayBackgroundRestrictionHelpPage instead builds a title and the localized
 * page URL and starts DisplayHelpPageActivity with them as extras.
 */
package com.soldavo.android.util

import android.content.Context
import android.content.Intent
import com.soldavo.android.R
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.ui.activity.DisplayHelpPageActivity
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost

/**
 * Each URL is a versioned base, then the locale postfix, then the page name. The help fragment
 * takes the page's HelpDocType and looks up its own title and URL.
 */
object HelpPageUtil {

    /**
     * Adds the comic reader help fragment to fragmentHost.
     */
    @JvmStatic
    fun displayComicReaderHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val comics = context.resources.getQuantityString(R.plurals.comics, 2)

        val url = "http://help-pages.example/android/4.14" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/comic-tutorial.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.COMIC_READER))
    }

    /**
     * Adds the kids mode help fragment to fragmentHost.
     */
    @JvmStatic
    fun displayKidsModeHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val title = context.getString(R.string.heading_help_kids_mode)

        val url = "http://help-pages.example/android/4.14" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/kidsmode.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.KIDS_MODE))
    }

    /**
     * Adds the background restriction help fragment to fragmentHost. The overload without a host
     * opens the same page as an activity instead.
     */
    @JvmStatic
    fun displayBackgroundRestrictionHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val title = context.resources.getString(R.string.set_background_restrictions_short)

        val url = "http://help-pages.example/android/4.29.1" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/BackgroundRestrictionTutorial.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BACKGROUND_RESTRICTIONS))
    }

    /**
     * Adds the downloads help fragment to fragmentHost.
     */
    @JvmStatic
    fun displayDownloadsHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val title = context.resources.getString(R.string.heading_help_downloads)
        val url = "http://help-pages.example/android/4.13" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/downloads.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.DOWNLOADS))
    }

    /**
     * Adds the instant versus flex borrows help fragment to fragmentHost.
     */
    @JvmStatic
    fun displayInstantVsFlextBorrowsHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val title = context.resources.getString(R.string.flex_vs_instant_borrows)
        val url = "http://help-pages.example/android/4.33" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/instant_vs_flex.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX))
    }

    /**
     * The only method here that starts an activity rather than adding a fragment, so it works
     * without a FragmentHost. The URL is built from the same base and page name as the fragment
     * overload above, with the locale postfix taken from the current configuration.
     */
    @JvmStatic
    fun displayBackgroundRestrictionHelpPage(context: Context) {
        val title = context.resources.getString(R.string.set_background_restrictions_short)

        val url = "http://help-pages.example/android/4.29.1" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/BackgroundRestrictionTutorial.html"
        // The title and URL go in as string extras under the keys EXTRA_TITLE_STRING and
        // EXTRA_URL. Renaming either key on one side only would leave DisplayHelpPageActivity
        // without that value.
        val intent = Intent(context, DisplayHelpPageActivity::class.java)
        intent.putExtra("EXTRA_TITLE_STRING", title)
        intent.putExtra("EXTRA_URL", url)
        context.startActivity(intent)
    }

    /**
     * Adds the holds help fragment to fragmentHost.
     */
    @JvmStatic
    fun displayHoldsHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val title = context.resources.getString(R.string.heading_help_holds)
        val url = "http://help-pages.example/android/4.33" +
            LocaleUtil.getLocalePostfix(context.resources.configuration) +
            "/holds.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.HOLDS))
    }

    /**
     * Adds the title requests help fragment to fragmentHost.
     */
    @JvmStatic
    fun displayTitleRequestsHelpPage(context: Context, fragmentHost: FragmentHost?) {
        val title = context.resources.getString(R.string.heading_help_title_requests)
        val url = "http://help-pages.example/android/4.33" +
                LocaleUtil.getLocalePostfix(context.resources.configuration) +
                "/title_requests.html"
        fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.TITLE_REQUESTS))
    }

}
