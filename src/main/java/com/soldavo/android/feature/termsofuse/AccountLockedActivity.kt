/*
 * Shows a locked-account screen from which the user can only review the terms of use or sign out.
 * Button taps go to the view model, and the activity reacts to two flows. The terms flow opens
 * home, shows the terms or already-accepted dialog, or shows an error snackbar. The sign-out flow
 * replaces this screen with the welcome screen. Dialogs are cleared on pause, and the screen's
 * display is logged to analytics once per view model.
 */
package com.soldavo.android.feature.termsofuse

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.ui.activity.BaseActivity
import com.soldavo.android.util.intentForHomeActivity
import com.soldavo.android.util.intentForWelcomeActivity
import com.soldavo.android.util.updateMaxLinesForHoopla

import kotlinx.coroutines.launch

import com.soldavo.android.service.Framework

/**
 * Back presses are swallowed, so the user can only review the terms or sign out. The screen
 * finishes itself once the terms are accepted or the user signs out.
 */
class AccountLockedActivity : BaseActivity() {

    /**
     * Created enabled and registered in onCreate, so it consumes every back press for as long as
     * the activity is alive.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // NO-OP
        }
    }

    private val viewModel: AccountLockedViewModel by viewModels()

    private lateinit var container: View

    /**
     * The fragment manager is passed as a lambda because this field is built before onCreate, and
     * it is read only when a dialog is shown.
     */
    private val displayTermsDialogsUseCase = DisplayTermsDialogsUseCase(
        { supportFragmentManager }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.account_locked_activity)

        // Kept in a field because both the insets listener and the failure snackbar use it after
        // onCreate returns.
        container = findViewById(R.id.account_locked_container)

        val reviewButton = findViewById<AppCompatButton>(R.id.account_locked_review)
        val signOutButton = findViewById<AppCompatButton>(R.id.account_locked_sign_out)

        reviewButton.setOnClickListener {
            viewModel.reviewTermsOfUse()
        }
        signOutButton.setOnClickListener {
            viewModel.signOut()
        }

        // The icon is hidden on smartphones in landscape
        val deviceConfiguration = Framework.deviceConfiguration
        val isLandscapeSmartphone =
            !deviceConfiguration.isPortraitOrientation() && deviceConfiguration.isSmartphone(false)
        findViewById<View>(R.id.account_locked_icon).visibility =
            if (isLandscapeSmartphone) View.GONE else View.VISIBLE

        // Keeps the content clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and bottom padding change; the existing side padding is kept.
            container.setPadding(container.paddingLeft, systemBars.top, container.paddingRight, systemBars.bottom)
            insets
        }

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Collected without repeatOnLifecycle, so actions are handled even while the screen is
        // stopped, until the activity is destroyed.
        lifecycleScope.launch {
            viewModel.termsOfUseFlow.collect {
                when (it) {
                    // Accepting the terms reactivates the account, so the user goes on to home.
                    AccountLockedAction.Accepted -> openHome()
                    AccountLockedAction.AlreadyAccepted -> {
                        // Opens home only once the user dismisses the dialog.
                        displayTermsDialogsUseCase.showTermsAlreadyAcceptedDialog { openHome() }
                    }
                    is AccountLockedAction.DisplayTerms -> {
                        // Absent terms show nothing; declining leaves the account locked.
                        it.termsDoc?.let { termsDoc ->
                            displayTermsDialogsUseCase.showTermsOfUseDialog(
                                termsDoc,
                                { viewModel.acceptTermsOfUse(termsDoc) },
                                { displayTermsDialogsUseCase.clearDialogs() }
                            )
                        }
                    }
                    AccountLockedAction.Failure -> {
                        // Anchored to the container, so the snackbar appears within the padded
                        // content area.
                        Snackbar.make(container, R.string.generic_error, Snackbar.LENGTH_LONG).apply {
                            updateMaxLinesForHoopla()
                            show()
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            // Collection stops when the activity is destroyed and starts again if it is recreated.
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
                // Signing out ends on the welcome screen.
                viewModel.signOutFlow.collect {
                    // Finishing first, then starting the welcome screen, keeps this screen out of
                    // the back stack.
                    finish()
                    startActivity(intentForWelcomeActivity(this@AccountLockedActivity))
                }
            }
        }

        // The screen display is logged only once per view model
        if (!viewModel.hasLoggedScreenDisplayed) {
            // The flag is set before logging, and the view model outlives configuration changes,
            // so a rotation does not log again.
            viewModel.hasLoggedScreenDisplayed = true
            (viewModel.businessAnalyticsService as BusinessAnalyticsServiceImpl).onTermsOfUseAccountLockedDisplayed()
        }
    }

    /**
     * Used for both the accepted and the already-accepted cases.
     */
    private fun openHome() {
        // CLEAR_TOP drops activities above an existing home instance.
        startActivity(intentForHomeActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        // Finishing after the start removes the locked screen, so back from home cannot return to
        // it.
        finish()
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen closes any open terms dialogs, so none stay attached when the user
        // comes back.
        displayTermsDialogsUseCase.clearDialogs()
    }
}
