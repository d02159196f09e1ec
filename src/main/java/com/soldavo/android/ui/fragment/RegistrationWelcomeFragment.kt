/*
 * Builds the welcome screen of the registration flow: it inflates the layout, stores references to
 * its progress, curtain, bullet-text and button views, and routes taps to the registration
 * callback. The lateinit fields are assigned in inflateView and first read in onViewCreated, so
 * inflateView must run first or those reads throw. onViewCreated tints the system bars, hides the
 * policy links when terms of use are enabled, and sets accessibility descriptions and roles. Back
 * presses are reported to business analytics through the controller.
 */
package com.soldavo.android.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.soldavo.android.ui.util.AccessibilityDelegateById
import com.soldavo.android.R
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.requestAccessibilityFocus

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.registration.RegistrationWelcomeView
import com.soldavo.android.ui.util.WindowUtils

class RegistrationWelcomeFragment : RegistrationFragment(), RegistrationWelcomeView {

    /**
     * Progress and curtain are made visible together when Start is tapped; nothing in this class
     * hides them again.
     */
    lateinit var progress: View
    lateinit var curtain: View
    lateinit var welcomeMessage1: RegularTextView
    lateinit var welcomeMessage2: RegularTextView
    lateinit var termsButton: SemiboldTextView
    lateinit var privacyButton: SemiboldTextView
    lateinit var nextBtn: BoldTextView

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val view = inflater.inflate(R.layout.registration_welcome, container, false)
        val image = view.findViewById<View>(R.id.registration_tablet_bg)
        // The background image is loaded only if the view found under that id is an ImageView;
        // otherwise, or if it is null, no image is loaded.
        if(image is ImageView) {
            val loader: BaseImageLoader = Framework.imageLoader
            loader.with(context)
            loader.load(R.drawable.content_titles_bg_v5).into(image)
        }

        curtain = view.findViewById(R.id.curtain)
        progress = view.findViewById(R.id.progress)
        val welcomeMessageList = view.findViewById<LinearLayout>(R.id.bullet_list_container)
        // The bullet list container gets a custom accessibility delegate built from an id.
        ViewCompat.setAccessibilityDelegate(welcomeMessageList, AccessibilityDelegateById(9))
        welcomeMessage1 = view.findViewById(R.id.welcome_message_bullet_one)
        welcomeMessage2 = view.findViewById(R.id.welcome_message_bullet_two)
        termsButton = view.findViewById(R.id.terms)
        privacyButton = view.findViewById(R.id.privacy)
        nextBtn = view.findViewById(R.id.start)

        // The callback hears about the display during inflation, before onViewCreated attaches any
        // click listeners.
        callback?.onRegistrationWelcomeDisplayed()

        return view
    }

    override fun onBackButtonSelected(controller: RegistrationController) {
        // Both casts throw a ClassCastException if the controller or its analytics service is
        // another implementation.
        val businessAnalyticsService =
            (controller as RegistrationControllerImpl).businessAnalyticsService as BusinessAnalyticsServiceImpl
        businessAnalyticsService.onBackButtonSelected(BusinessAnalyticsViewName.REGISTRATION_WELCOME)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        WindowUtils.adjustAndTintSystemBars(
            view.findViewById(R.id.root),
            view.findViewById(R.id.status_bar_shim),
            view.findViewById(R.id.nav_bar_shim),
            view.findViewById(R.id.nav_bar_shim_side_start),
            view.findViewById(R.id.nav_bar_shim_side_end),
            activity
        )

        val backBtn = view.findViewById<ImageView>(R.id.back)
        // post defers the focus request until the view has been attached and laid out.
        backBtn.post { requestAccessibilityFocus(backBtn) }

        // Progress and curtain are shown before the callback starts registration, covering the
        // screen while it proceeds.
        view.findViewById<View>(R.id.start).setOnClickListener {
            progress.visibility = View.VISIBLE
            curtain.visibility = View.VISIBLE
            callback?.onStartRegistration()
        }
        view.findViewById<View>(R.id.terms).setOnClickListener {
            callback?.onDisplayPolicy(PolicyType.LEGACY_TERMS_AND_CONDITIONS)
        }
        view.findViewById<View>(R.id.privacy).setOnClickListener {
            callback?.onDisplayPolicy(PolicyType.PRIVACY_POLICY)
        }
        view.findViewById<View>(R.id.back).setOnClickListener {
            callback?.onWelcomeBackButtonSelected()
        }

        // When the callback is null, the disclaimer and both policy links stay visible.
        callback?.let { callback ->
            if (callback.isTermsOfUseEnabled) {
                // The listeners set above stay attached, but the hidden links cannot be tapped.
                view.findViewById<View>(R.id.disclaimer).visibility = View.GONE
                view.findViewById<View>(R.id.terms).visibility = View.GONE
                view.findViewById<View>(R.id.privacy).visibility = View.GONE
            }
        }

        val orientation = resources.configuration.orientation
        // The step-count description is set only in landscape; in portrait the view keeps its
        // default description.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val stepCount = view.findViewById<RegularTextView>(R.id.step_count)
            stepCount.contentDescription = stepCount.resources.getString(R.string.step_count_1_of_4)
        }

        // Each bullet is read with its position out of two plus its text, for example 1, 2 and the
        // first message; if the context is null, the description becomes null.
        welcomeMessage1.contentDescription = context?.getString(R.string.bullet_item_with_position, 1, 2, welcomeMessage1.text)
        welcomeMessage2.contentDescription = context?.getString(R.string.bullet_item_with_position, 2, 2, welcomeMessage2.text)

        // These three text views are announced as buttons by accessibility services.
        termsButton.setAccessibilityRoleButton(null)
        privacyButton.setAccessibilityRoleButton(null)
        nextBtn.setAccessibilityRoleButton(null)
    }
}
