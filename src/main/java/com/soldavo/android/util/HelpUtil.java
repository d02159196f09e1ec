/*
 * Opens help pages in DisplayHelpPageActivity and records them for analytics. Each launcher builds
 * a help URL from a fixed base, the locale postfix and a page name, starts the activity with title
 * and URL extras, tracks a screen view named after the title, and logs a Help event carrying the
 * active patron id.
 */
package com.soldavo.android.util;

import android.app.Activity;
import android.content.Intent;

import com.soldavo.android.R;
import com.soldavo.android.controller.AnalyticsControllerImplKt;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.activity.DisplayHelpPageActivity;

public final class HelpUtil {

    public static void launchComicReaderHelpActivity(Activity currentActivity) {
        // Quantity 2 selects the plural form of the tutorial title.
        String title = currentActivity.getResources().getQuantityString(R.plurals.tutorial_title, 2);
        String url = "http://help.example/android/4.14" + LocaleUtil.getLocalePostfix(currentActivity.getResources().getConfiguration()) + "/comic-tutorial.html";

        Intent intent = new Intent(currentActivity, DisplayHelpPageActivity.class);
        intent.putExtra(DisplayHelpPageActivity.EXTRA_TITLE, title);
        intent.putExtra(DisplayHelpPageActivity.EXTRA_URL, url);
        currentActivity.startActivity(intent);

        FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

        AnalyticsControllerImplKt.trackScreenView(String.format("%s Tutorial", title));
        // A failing event log is swallowed, so the help page already started stays open.
        try {
            frameworkService.logEvent("Help", "Comic Reader", "patronId: " + frameworkService.getActivePatronId());
        } catch (Throwable t) {
            // ignored
        }
    }

    public static void launchKidsModeHelpActivity(Activity currentActivity) {
        String title = currentActivity.getString(R.string.text_kids_mode);
        // The locale postfix sits between the base and the page name, giving a language-specific
        // copy of the page.
        String url = "http://help.example/android/4.14" + LocaleUtil.getLocalePostfix(currentActivity.getResources().getConfiguration()) + "/kidsmode.html";

        Intent intent = new Intent(currentActivity, DisplayHelpPageActivity.class);
        intent.putExtra(DisplayHelpPageActivity.EXTRA_TITLE, title);
        intent.putExtra(DisplayHelpPageActivity.EXTRA_URL, url);
        currentActivity.startActivity(intent);

        AnalyticsControllerImplKt.trackScreenView(String.format("%s Tutorial", title));
        // Unlike the comic launcher, obtaining the service is inside the try, so a factory failure
        // is ignored as well.
        try {
            FrameworkService frameworkService = FrameworkServiceFactory.getInstance();
            frameworkService.logEvent("Help", "Kids Mode", "patronId: " + frameworkService.getActivePatronId());
        } catch (Throwable t) {
            // ignored
        }
    }
}
