/*
 * Shows a help menu whose rows each start a different screen. Four rows open
 * DisplayHelpPageActivity with a title and a URL in which LocaleUtil's postfix for the current
 * configuration sits just before the page file name. Two rows hand off to HelpUtil, and the rest
 * open feedback, acknowledgements, privacy policy, terms, or a store review link. The help-page
 * and review listeners log a "Help" event tagged with the active patron id only after the
 * navigation has been started, inside a catch-all so logging cannot undo it.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.controller.AnalyticsControllerImplKt;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;
import com.soldavo.android.ui.listener.OnLinkClickedListener;
import com.soldavo.android.util.HelpUtil;
import com.soldavo.android.util.IntentUtilKt;
import com.soldavo.android.util.LocaleUtil;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, which would otherwise
        // return null and fail on setOnClickListener.
        setContentView(2131558534);

        // This title resource is the same one OnAboutClickedListener later passes as its help page
        // title.
        getSupportActionBar().setTitle(2131820583);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The listeners are inner classes, so besides the Context given here they reach this
        // activity's getString, getResources and startActivity directly.
        findViewById(R.id.about_hoopla).setOnClickListener(new OnAboutClickedListener(this));
        findViewById(R.id.how_to).setOnClickListener(new OnHowToClickedListener(this));
        findViewById(R.id.downloads).setOnClickListener(new OnDownloadsClickedListener(this));
        findViewById(R.id.kids_mode).setOnClickListener(new OnKidsModeClickedListener(this));
        findViewById(R.id.comic_reader).setOnClickListener(new OnComicReaderClickedListener(this));
        findViewById(R.id.common_errors).setOnClickListener(new OnCommonErrorsClickedListener(this));
        // This row and the acknowledgements, privacy and terms rows use a plain
        // View.OnClickListener, not the NetworkAwareOnClickListener base used by the help-page
        // rows above.
        findViewById(2131362222).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, SubmitFeedbackActivity.class));
            }
        });

        findViewById(R.id.write_review).setOnClickListener(
                new OnWriteReviewClickedListener(this, "market://details?id=" + getPackageName()));
        findViewById(R.id.acknowledgements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, AcknowledgementsActivity.class));
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentUtilKt.intentForPrivacyPolicy(HelpActivity.this));
            }
        });
        findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentUtilKt.intentForTermsAndConditions(HelpActivity.this, false));
            }
        });

        // append keeps the label text already in the layout and adds a space and the version after
        // it.
        String hotaVersionNumber = "4.28";
        ((TextView) findViewById(R.id.version_number)).append(" " + hotaVersionNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking here rather than in onCreate counts every return to the screen, not only its
        // first creation.
        onTrackShow(this);
    }

    @Override
    public String getScreenName() {
        return "About Hoopla";
    }

    /**
     * Opens the about page; it reuses the action bar's title resource as the page title.
     */
    private final class OnAboutClickedListener extends NetworkAwareOnClickListener {

        public OnAboutClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            String aboutHooplaTitle = getString(2131820583);
            // The locale postfix is concatenated straight onto the version path segment, so the
            // page file name stays last whatever postfix is returned.
            String aboutHooplaUrl = "http://help.example/android/4.24" +
                    LocaleUtil.getLocalePostfix(getResources().getConfiguration()) + "/about.html";

            // The title and URL travel as extras keyed by DisplayHelpPageActivity's own constants,
            // which is how that screen gets them.
            startActivity(new Intent(HelpActivity.this, DisplayHelpPageActivity.class)
                    .putExtra(DisplayHelpPageActivity.EXTRA_TITLE, aboutHooplaTitle)
                    .putExtra(DisplayHelpPageActivity.EXTRA_URL, aboutHooplaUrl));

            // The screen view is recorded as the label plus a " Tutorial" suffix.
            AnalyticsControllerImplKt.trackScreenView(String.format("%s Tutorial",
                    "About Hoopla"));

            // Both getActivePatronId and logEvent are inside the try, so any Throwable from either
            // is swallowed and the page opened above stays open.
            try {
                frameworkService.logEvent("Help",
                        "About Hoopla",
                        "patronId: " + frameworkService.getActivePatronId());
            } catch (Throwable t) {
                // event logging failures are ignored
            }
        }

    }

    /**
     * Same flow as the about listener, but with its own title, page file and log label.
     */
    private final class OnHowToClickedListener extends NetworkAwareOnClickListener {

        public OnHowToClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            String howToTitle = getString(2131820941);
            // Built the same way as the about URL, with its own version segment and the howto
            // page.
            String howToUrl = "http://help.example/android/4.17" + LocaleUtil.getLocalePostfix(getResources().getConfiguration()) + "/howto.html";

            startActivity(new Intent(HelpActivity.this, DisplayHelpPageActivity.class)
                    .putExtra(DisplayHelpPageActivity.EXTRA_TITLE, howToTitle)
                    .putExtra(DisplayHelpPageActivity.EXTRA_URL, howToUrl));

            AnalyticsControllerImplKt.trackScreenView(String.format("%s Tutorial",
                    "How-to"));

            try {
                frameworkService.logEvent("Help",
                        "How To",
                        "patronId: " + frameworkService.getActivePatronId());
            } catch (Throwable t) {
                // event logging failures are ignored
            }
        }

    }

    /**
     * Same flow as the about listener, for the downloads page.
     */
    private final class OnDownloadsClickedListener extends NetworkAwareOnClickListener {

        public OnDownloadsClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            String downloadsTitle = getString(2131820820);
            String downloadsUrl = "http://help.example/android/4.13" +
                    LocaleUtil.getLocalePostfix(getResources().getConfiguration()) + "/downloads.html";

            startActivity(new Intent(HelpActivity.this, DisplayHelpPageActivity.class)
                    .putExtra(DisplayHelpPageActivity.EXTRA_TITLE, downloadsTitle)
                    .putExtra(DisplayHelpPageActivity.EXTRA_URL, downloadsUrl));

            AnalyticsControllerImplKt.trackScreenView(String.format("%s Tutorial",
                    "Downloads"));

            try {
                frameworkService.logEvent("Help",
                        "Downloads",
                        "patronId: " + frameworkService.getActivePatronId());
            } catch (Throwable t) {
                // event logging failures are ignored
            }
        }

    }

    /**
     * No URL or logging here; HelpUtil owns how the kids mode help is shown.
     */
    private final class OnKidsModeClickedListener extends NetworkAwareOnClickListener {

        public OnKidsModeClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            HelpUtil.launchKidsModeHelpActivity(HelpActivity.this);
        }

    }

    /**
     * Delegates to HelpUtil in the same way as the kids mode row.
     */
    private final class OnComicReaderClickedListener extends NetworkAwareOnClickListener {

        public OnComicReaderClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            HelpUtil.launchComicReaderHelpActivity(HelpActivity.this);
        }

    }

    /**
     * Same flow as the about listener; the page file is messages.html while the log label is
     * "Common Errors".
     */
    private final class OnCommonErrorsClickedListener extends NetworkAwareOnClickListener {

        public OnCommonErrorsClickedListener(Context context) {
            super(context);
        }

        @Override
        protected void handleClick() {
            String commonErrorsTitle = getString(2131820746);
            String commonErrorsUrl = "http://help.example/android/4.17" +
                    LocaleUtil.getLocalePostfix(getResources().getConfiguration()) + "/messages.html";

            startActivity(new Intent(HelpActivity.this, DisplayHelpPageActivity.class)
                    .putExtra(DisplayHelpPageActivity.EXTRA_TITLE, commonErrorsTitle)
                    .putExtra(DisplayHelpPageActivity.EXTRA_URL, commonErrorsUrl));

            AnalyticsControllerImplKt.trackScreenView(String.format("%s Tutorial",
                    "Common Error Messages"));

            try {
                frameworkService.logEvent("Help",
                        "Common Errors",
                        "patronId: " + frameworkService.getActivePatronId());
            } catch (Throwable t) {
                // event logging failures are ignored
            }
        }

    }

    /**
     * Extends OnLinkClickedListener, which holds the store link given in onCreate.
     */
    private final class OnWriteReviewClickedListener extends OnLinkClickedListener {

        public OnWriteReviewClickedListener(Context context, String link) {
            super(context, link);
        }

        @Override
        protected void handleClick() {
            // The base handling for the link runs first, so the review event is logged only after
            // it returns without throwing.
            super.handleClick();

            try {
                frameworkService.logEvent("Help",
                        "write playstore review",
                        "patronId: " + frameworkService.getActivePatronId());
            } catch (Throwable t) {
                // event logging failures are ignored
            }
        }

    }

}
