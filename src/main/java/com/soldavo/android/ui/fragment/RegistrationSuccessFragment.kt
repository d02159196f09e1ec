/*
 * Shows the screen that follows a successful sign-up, with three messages taken from the fragment
 * arguments. inflateView inflates the layout, loads an optional background image, binds the three
 * message views and reports that the screen was shown. onViewCreated tints the system bars, reads
 * the messages and wires the next and help buttons. onResume then writes the messages into their
 * views. Because onResume runs after onViewCreated, the text is in place before the views are
 * filled.
 */
package com.soldavo.android.ui.fragment

import android.os.BaseBundle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.util.BaseImageLoader

import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.analytics.onBackButtonSelected

class RegistrationSuccessFragment : RegistrationFragment() {
    companion object {
        /**
         * Argument keys read in onViewCreated; a message whose key is absent keeps its current
         * value.
         */
        val KEY_BORROW_MESSAGE: String = "KEY_BORROW_MESSAGE"
        val KEY_KIND_MESSAGE: String = "KEY_KIND_MESSAGE"
        val KEY_SUPPORT_MESSAGE: String = "KEY_SUPPORT_MESSAGE"
    }

    /**
     * The empty default is what shows when the arguments carry no message for this key.
     */
    var borrowMessage: String = ""
    var kindMessage: String = ""
    var supportMessage: String = ""

    lateinit var borrowMessageView: TextView
    lateinit var kindMessageView: TextView
    lateinit var supportMessageView: TextView

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves the view unattached; the caller receives it as the return value.
        val view: View = inflater.inflate(R.layout.registration_success, container, false)

        (view.findViewById<View>(R.id.registration_tablet_bg) as? ImageView)?.let { imageView ->
            // The framework's image loader holder wraps the actual BaseImageLoader
            val imageLoader = Framework.imageLoader
            // This block only runs when the layout holds an ImageView with this id, because as?
            // skips a missing or differently typed view.
            val context = getContext()
            val loader = imageLoader
            loader.with(context)
            loader.load(R.drawable.content_titles_bg_v5).into(imageView)
        }

        kindMessageView = view.findViewById(R.id.kind_message)
        borrowMessageView = view.findViewById(R.id.borrow_message)
        supportMessageView = view.findViewById(R.id.support_message)

        callback?.onRegistrationSuccessDisplayed()

        return view
    }

    /**
     * Records the back press with a null view name, then reports that the success screen was
     * dismissed.
     */
    override fun onBackButtonSelected(controller: RegistrationController) {
        ((controller as RegistrationControllerImpl).businessAnalyticsService as BusinessAnalyticsServiceImpl).onBackButtonSelected(null)
        callback?.onSignUpSuccessDismissed()
    }

    override fun onResume() {
        super.onResume()
        // The texts are set again on every resume from the fields filled in onViewCreated.
        kindMessageView.setText(kindMessage)
        borrowMessageView.setText(borrowMessage)
        supportMessageView.setText(supportMessage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unlike the missing-library screen, the bars here are tinted on every device and
        // orientation.
        WindowUtils.adjustAndTintSystemBars(
            view.findViewById(R.id.root), view.findViewById(R.id.status_bar_shim),
            view.findViewById(R.id.nav_bar_shim),
            view.findViewById(R.id.nav_bar_shim_side_start),
            view.findViewById(R.id.nav_bar_shim_side_end),
            getActivity()
        )

        // getString with a default returns that default when the key is missing or maps to null;
        // for example, without KEY_SUPPORT_MESSAGE, supportMessage stays "".
        val bundle: BaseBundle = fragmentArguments
        kindMessage = bundle.getString(KEY_KIND_MESSAGE, kindMessage)
        borrowMessage = bundle.getString(KEY_BORROW_MESSAGE, borrowMessage)
        supportMessage = bundle.getString(KEY_SUPPORT_MESSAGE, supportMessage)

        view.findViewById<View>(R.id.next).setOnClickListener { callback?.onGetStartedButtonSelected() }
        view.findViewById<View>(R.id.help).setOnClickListener { callback?.onHelpDocsSelected() }
    }
}
