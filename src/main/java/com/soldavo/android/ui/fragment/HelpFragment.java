/*
 * Builds the help screen: a fixed list of help topics, then feedback, rating, legal and
 * accessibility-statement rows, each wired to open a page through the fragment host. Most topic
 * taps build a help-page fragment for a HelpDocType through FragmentFactory and push it with
 * addFragment, and the two policy rows do the same with a PolicyType. The topic list is also
 * described to accessibility services as a collection, so each row's position and the total must
 * stay in step with which rows are visible. onResume then sets the toolbar title and, once the
 * toolbar has laid out, marks that title as a heading.
 */
package com.soldavo.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.soldavo.android.R;
import com.soldavo.android.bean.HelpDocType;
import com.soldavo.android.bean.PolicyType;
import com.soldavo.android.util.AccessibilityUtilKt;
import com.launchdarkly.sdk.android.LDClient;

import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService;
import com.soldavo.android.analytics.BusinessAnalyticsViewName;
import com.soldavo.android.analytics.GenericPageLoadEvent;
import com.soldavo.android.service.Framework;
import com.soldavo.android.ui.listener.OnLinkClickedListener;
import com.soldavo.android.webservices.graphql.query.DefaultJDOMFactory;

public class HelpFragment extends BaseFragment {
    /**
     * Passes its context and URL unchanged to OnLinkClickedListener and is used for the store
     * review row.
     */
    public static final class OnWriteReviewClickedListener extends OnLinkClickedListener {
        public OnWriteReviewClickedListener(Context context, String url) {
            super(context, url);
        }
    }

    public final DefaultJDOMFactory controller;

    public HelpFragment() {
        this.controller = new DefaultJDOMFactory();
    }

    /**
     * Returning false keeps the chat assistant icon off this screen.
     */
    @Override
    public final boolean canShowChatAssistantIcon() {
        return false;
    }

    @Override
    public final View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the caller rather than added to
        // container here.
        View view = inflater.inflate(R.layout.help, container, false);


        View textView_general = view.findViewById(R.id.general_label);
        // Section labels get a heading role so screen readers can jump from section to section.
        AccessibilityUtilKt.setAccessibilityHeadingRole(textView_general);

        // Position of the first topic; list positions are 1-based and run from 1 up to topicCount.
        int i = 1;

        View textView1 = view.findViewById(R.id.about_hoopla);
        textView1.setOnClickListener(v -> {
            // A Throwable thrown while building or adding the page is caught and dropped, so the
            // tap simply does nothing.
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.ABOUT));
            } catch (Throwable e) {
            }
        });

        View textView2 = view.findViewById(R.id.how_to);
        textView2.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.HOW_TO));
            } catch (Throwable e) {
            }
        });

        View textView3 = view.findViewById(R.id.instant_vs_flex);
        textView3.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX));
            } catch (Throwable e) {
            }
        });

        View textView4 = view.findViewById(R.id.holds);
        textView4.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.HOLDS));
            } catch (Throwable e) {
            }
        });

        View textView5 = view.findViewById(R.id.title_requests);
        textView5.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.TITLE_REQUESTS));
            } catch (Throwable e) {
            }
        });

        View textView6 = view.findViewById(R.id.binge_pass);
        textView6.setOnClickListener(v -> getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BINGE_PASS)));

        View textView7 = view.findViewById(R.id.downloads);
        textView7.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.DOWNLOADS));
            } catch (Throwable e) {
            }
        });

        View textView8 = view.findViewById(R.id.kids_mode);
        textView8.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.KIDS_MODE));
            } catch (Throwable e) {
            }
        });

        View textView9 = view.findViewById(R.id.comic_reader);
        textView9.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.COMIC_READER));
            } catch (Throwable e) {
            }
        });

        // Android Auto is the only optional topic. It is shown only when
        // is_google_platform is true, and then takes position 10, which moves the last two topics
        // down by one.
        View androidAuto;
        // num is the position of the last topic before Common errors: 9 without Android Auto, 10
        // with it.
        int num = 9;
        int androidAutoIndex = -1;
        if (view.getContext().getResources().getBoolean(R.bool.is_google_platform)) {
            androidAuto = view.findViewById(R.id.android_auto);
            androidAuto.setVisibility(View.VISIBLE);
            androidAuto.setOnClickListener(v -> {
                try {
                    // The extra false argument goes only to this topic; the other topics call the
                    // one-argument factory method.
                    getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.ANDROID_AUTO, false));
                } catch (Throwable e) {
                }
            });
            num = 10;
            androidAutoIndex = 10;

        } else {
            // GONE rather than INVISIBLE, so the row takes no space and is left out of topicCount.
            view.findViewById(R.id.android_auto).setVisibility(View.GONE);
        }

        View textView10 = view.findViewById(R.id.common_errors);
        textView10.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.COMMON_ERRORS));
            } catch (Throwable e) {
            }
        });

        View textView11 = view.findViewById(R.id.dyslexic_font);
        // Worked through: with Android Auto shown, num 10 puts Common errors at 11; without it,
        // num 9 puts it at 10.
        int commonErrorsIndex = num + 1;
        textView11.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.DYSLEXIC_FONT));
            } catch (Throwable e) {
            }
        });
        // The total adds Common errors and Dyslexic font to num, giving 12 with Android Auto and
        // 11 without, and Dyslexic font always takes the last position.
        int topicCount = num + 2;

        View linearLayout = view.findViewById(R.id.topics_container);
        // The container is announced as a list of topicCount items, so this count must match the
        // visible rows or screen readers report a wrong total.
        AccessibilityUtilKt.setAccessibilityCollectionInfo(topicCount, linearLayout);

        // Positions 1 to 9 are fixed because the nine topics above Android Auto are never hidden;
        // each row gets its label, position and the shared total.
        AccessibilityUtilKt.setButtonRoleInList(textView1, getString(R.string.what_is_hoopla_label), i, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView2, getString(R.string.how_to_label), 1 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView3, getString(R.string.instant_vs_flex_borrows_help_link), 2 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView4, getString(R.string.holds_label), 3 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView5, getString(R.string.title_requests_help_link), 4 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView6, getString(R.string.binge_pass_help_link), 5 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView7, getString(R.string.downloads_label), 6 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView8, getString(R.string.kids_mode_label), 7 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView9, getString(R.string.comic_tutorial_label), 8 + 1, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView10, getString(R.string.common_errors_label), commonErrorsIndex, topicCount);
        AccessibilityUtilKt.setButtonRoleInList(textView11, getString(R.string.dyslexic_font_label), topicCount, topicCount);

        // androidAutoIndex stays -1 when the row is hidden, so a GONE row never receives a list
        // position.
        if (androidAutoIndex > -1) {
            AccessibilityUtilKt.setButtonRoleInList(view.findViewById(R.id.android_auto), getString(R.string.android_auto_label), androidAutoIndex, topicCount);
        }


        View textView_issues = view.findViewById(R.id.having_issues_label);
        AccessibilityUtilKt.setAccessibilityHeadingRole(textView_issues);


        View feedback = view.findViewById(R.id.feedback);
        feedback.setOnClickListener(v -> getFragmentHost().addFragment(new SubmitFeedbackFragment()));
        // Feedback, review, acknowledgements and the policy rows are plain buttons rather than
        // list items, so they get a button role with no position.
        AccessibilityUtilKt.setAccessibilityRoleButton(view.findViewById(R.id.feedback), null);

        View textView_rate = view.findViewById(R.id.rate_hoopla_label);
        AccessibilityUtilKt.setAccessibilityHeadingRole(textView_rate);

        View writeReview = view.findViewById(R.id.write_review);
        // The market: URI is built from this app's own package name, so it points at this app's
        // store listing.
        writeReview.setOnClickListener(new OnWriteReviewClickedListener(getContext(),
                "market://details?id=" + getContext().getPackageName()));
        AccessibilityUtilKt.setAccessibilityRoleButton(view.findViewById(R.id.write_review), null);

        View acknowledgements = view.findViewById(R.id.acknowledgements);
        acknowledgements.setOnClickListener(v -> getFragmentHost().addFragment(new AcknowledgementsFragment()));
        AccessibilityUtilKt.setAccessibilityRoleButton(view.findViewById(R.id.acknowledgements), null);

        View privacyPolicy = view.findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayPolicyFragment(PolicyType.PRIVACY_POLICY));
            } catch (Throwable e) {
            }
        });
        AccessibilityUtilKt.setAccessibilityRoleButton(view.findViewById(R.id.privacy_policy), null);

        View termsAndConditions = view.findViewById(R.id.terms_and_conditions);
        termsAndConditions.setOnClickListener(v -> {
            try {
                getFragmentHost().addFragment(FragmentFactory.newDisplayPolicyFragment(PolicyType.TERMS_OF_USE));
            } catch (Throwable e) {
            }
        });
        AccessibilityUtilKt.setAccessibilityRoleButton(view.findViewById(R.id.terms_and_conditions), null);
        View accessibilityStatement = view.findViewById(R.id.accessibility_statement);
        accessibilityStatement.setOnClickListener(new OnLinkClickedListener(getContext(), "https://www.media-library.example/accessibility"));
        AccessibilityUtilKt.setAccessibilityRoleButton(view.findViewById(R.id.accessibility_statement), null);

        // The cast expects the flag service to be the LaunchDarkly one; it sits outside the try,
        // so another type would throw ClassCastException here.
        LaunchDarklyFeatureFlagService featureFlagService = (LaunchDarklyFeatureFlagService) getFeatureFlagService();
        boolean accessibilityStatementEnabled;
        try {
            LDClient client = featureFlagService.getClient();
            if (client != null) {
                // The flag defaults to false, and a null client or any Throwable also gives false,
                // so the row shows only when the flag evaluates to true.
                accessibilityStatementEnabled = client.boolVariation("accessibility-statement", false);
            } else {
                accessibilityStatementEnabled = false;
            }
        } catch (Throwable e) {
            accessibilityStatementEnabled = false;
        }
        // The divider is hidden together with the row so no stray divider is left behind.
        if (!accessibilityStatementEnabled) {
            view.findViewById(R.id.accessibility_statement_divider).setVisibility(View.GONE);
            accessibilityStatement.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.version_info)).append(" 4.86");
        // A page-load analytics event is sent each time inflateView runs, including when the view
        // is recreated.
        Framework.instance.businessAnalyticsService.onPageLoaded(new GenericPageLoadEvent(BusinessAnalyticsViewName.HELP));
        return view;
    }

    @Override
    public final void onResume() {
        // Runs on every resume, so returning from a page opened here sets the toolbar title again.
        super.onResume();

        FragmentUtils.setupToolbarForNonNavigationFragment(getFragmentHost());
        FragmentUtils.setToolbarTitle(getFragmentHost(), getString(R.string.about_hoopla_label));
        if (getFragmentHost().getHostToolbar() != null) {
            // post defers the lookup until queued layout work has run; the title is then found as
            // the child TextView whose text equals the toolbar's getTitle().
            getFragmentHost().getHeaderToolbar().post(() -> {
                MaterialToolbar toolbar = getFragmentHost().getHeaderToolbar().getToolbar();
                TextView titleText = null;
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View child = toolbar.getChildAt(i);
                    if ((child instanceof TextView) && toolbar.getTitle().equals(((TextView) child).getText())) {
                        titleText = (TextView) child;
                        break;
                    }
                }
                // If no child matches, nothing is marked as a heading.
                if (titleText != null) {
                    AccessibilityUtilKt.setAccessibilityHeadingRole(titleText);
                }
            });
        }
    }
}
