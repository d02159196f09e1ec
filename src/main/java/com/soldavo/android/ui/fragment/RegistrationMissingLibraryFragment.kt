/*
 * Shows a registration form that collects an email and a zip code, sends them through the
 * callback, and can switch to a confirmation state. inflateView inflates the layout, loads an
 * optional background image, binds the view fields and reports that the screen was shown.
 * onViewCreated then tints the system bars, wires the back and next buttons, and restores the
 * submitted state from saved state. Pressing next shows a progress curtain until
 * hideWaitingCurtain is called. requestSubmitted is the one piece of state that survives
 * recreation through onSaveInstanceState.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.soldavo.android.R
import com.soldavo.android.util.BaseImageLoader

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.registration.RegistrationMissingLibraryView
import com.soldavo.android.ui.util.WindowUtils

class RegistrationMissingLibraryFragment : RegistrationFragment(), RegistrationMissingLibraryView {
    companion object {
        /**
         * Bundle key that carries requestSubmitted across recreation; the same key is used both
         * when saving and when restoring.
         */
        private const val KEY_REQUEST_SUBMITTED: String = "request_submitted"
    }

    /**
     * When this is true at restore time, the confirmation texts and Done actions replace the form.
     */
    var requestSubmitted: Boolean = false

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves the view unattached; the caller receives it as the return value.
        val view: View = inflater.inflate(R.layout.registration_missing_library, container, false)

        (view.findViewById<View>(R.id.registration_tablet_bg) as? ImageView)?.let { imageView ->
            // The framework's image loader holder wraps the actual BaseImageLoader
            val imageLoader = Framework.imageLoader
            // This block only runs when the layout holds an ImageView with this id, because as?
            // turns a missing or differently typed view into null and the load is skipped.
            val context = getContext()
            val loader = imageLoader
            loader.with(context)
            loader.load(R.drawable.content_titles_bg_v5).into(imageView)
        }

        // These lateinit fields are read by onViewCreated, hideWaitingCurtain and
        // updateUiForSubmittedRequest, so they must be set here first; reading one earlier throws
        // UninitializedPropertyAccessException.
        emailView = view.findViewById(R.id.email)
        zipView = view.findViewById(R.id.zip)
        header = view.findViewById(R.id.header)
        intro = view.findViewById(R.id.intro)
        next = view.findViewById(R.id.next)
        curtain = view.findViewById(R.id.curtain)
        progress = view.findViewById(R.id.progress)
        back = view.findViewById(R.id.back)

        // The safe call skips the notification when no callback is set.
        callback?.onRegistrationMissingLibraryDisplayed()

        return view
    }

    /**
     * Expects the controller to be a RegistrationControllerImpl whose analytics service is a
     * BusinessAnalyticsServiceImpl; either cast throws ClassCastException otherwise.
     */
    override fun onBackButtonSelected(controller: RegistrationController) {
        ((controller as RegistrationControllerImpl).businessAnalyticsService as BusinessAnalyticsServiceImpl).onBackButtonSelected(BusinessAnalyticsViewName.REGISTRATION_REQUEST_HOOPLA)
    }

    /**
     * Undoes the progress and curtain that the next click made visible.
     */
    public override fun hideWaitingCurtain() {
        progress.setVisibility(View.GONE)
        curtain.setVisibility(View.GONE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super so this key is added to the state the base class saves.
        outState.putBoolean(KEY_REQUEST_SUBMITTED, requestSubmitted)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity: FragmentActivity? = getActivity()

        // Tinting is skipped only when both checks hold; for example, a tablet in landscape or a
        // smartphone in portrait still gets tinted bars.
        if (!Framework.deviceConfiguration.isSmartphone(false) || !WindowUtils.isLandscapeOrientation(activity)) {
            WindowUtils.adjustAndTintSystemBars(
                view.findViewById(R.id.root), view.findViewById(R.id.status_bar_shim),
                view.findViewById(R.id.nav_bar_shim),
                view.findViewById(R.id.nav_bar_shim_side_start),
                view.findViewById(R.id.nav_bar_shim_side_end),
                getActivity()
            )
        }

        back.setOnClickListener { callback?.onMissingLibraryBackButtonSelected() }
        next.setOnClickListener {
            // The curtain stays up after submitting and is only removed by hideWaitingCurtain.
            progress.setVisibility(View.VISIBLE)
            curtain.setVisibility(View.VISIBLE)
            callback?.submitRequestForLibrary(emailView.getText().toString(), zipView.getText().toString())
        }

        // Restoring runs after the listeners above are wired, so updateUiForSubmittedRequest
        // replaces them with the Done actions instead of being overwritten.
        if (savedInstanceState != null) {
            requestSubmitted = savedInstanceState.getBoolean(KEY_REQUEST_SUBMITTED, false)
            if (requestSubmitted) {
                updateUiForSubmittedRequest()
            }
        }
    }

    /**
     * After this call, both buttons lead to the same Done callback and the email and zip inputs
     * are hidden.
     */
    fun updateUiForSubmittedRequest() {
        header.setText(getString(R.string.request_sent_title))
        intro.setText(getString(R.string.request_sent_message))
        next.setText(getString(R.string.done_label))
        next.setOnClickListener { callback?.onRegistrationMissingLibraryDoneButtonSelected() }
        back.setOnClickListener { callback?.onRegistrationMissingLibraryDoneButtonSelected() }
        emailView.setVisibility(View.GONE)
        zipView.setVisibility(View.GONE)
    }

    lateinit var emailView: TextView
    lateinit var header: TextView
    lateinit var intro: TextView
    lateinit var next: TextView
    lateinit var zipView: TextView
    lateinit var back: View
    lateinit var progress: View
    lateinit var curtain: View
}
