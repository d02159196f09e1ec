package com.soldavo.android.feature.termsofuse

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.soldavo.android.R
import com.soldavo.android.ui.activity.BaseActivity

import kotlinx.coroutines.launch

import com.soldavo.android.service.Framework

/**
 * Back presses are swallowed, so the user can only review the terms or sign out. The screen
 * finishes itself once the status turns Locked.
 */
class AccountLockedActivity : BaseActivity() {

    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // NO-OP
        }
    }

    private val viewModel: AccountLockedViewModel by viewModels()

    private lateinit var container: View

    /**
     * The fragment manager is passed as a lambda, so it is read only when a dialog is shown.
     */
    private val displayTermsDialogsUseCase = DisplayTermsDialogsUseCase(
        { supportFragmentManager }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.account_locked_activity)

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
            // Only top and bottom padding follow the system bars. The existing left and right
            // padding is kept.
            container.setPadding(container.paddingLeft, systemBars.top, container.paddingRight, systemBars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // The callback is tied to this activity's lifecycle and is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        lifecycleScope.launch {
            // This collection runs in lifecycleScope without repeatOnLifecycle, so it keeps
            // running while the activity is stopped.
            viewModel.termsOfUseStatus.collect {
                when (it) {
                    is TermsOfUseStatus.Accepted -> {
                        // NO-OP
                    }
                    is TermsOfUseStatus.Error,
                    is TermsOfUseStatus.Unknown,
                    is TermsOfUseStatus.Pending,
                    TermsOfUseStatus.Released -> {
                        // NO-OP
                    }
                    is TermsOfUseStatus.Locked -> {
                        // This is a null-safe call, so on a window without an insets controller
                        // the bars are not restored before finishing.
                        window.insetsController?.show(WindowInsets.Type.navigationBars() or WindowInsets.Type.statusBars())
                        val mainIntent = Intent().apply {
                            action = AnalyticsActionConstants.ACTION_TOU_ACCOMPLISHED
                        }
                        setResult(RESULT_NEEDS_RESET, mainIntent)
                        finish()
                    }
                }
            }
        }

        lifecycleScope.launch {
            // Collection is cancelled once the lifecycle drops below CREATED, which happens at
            // destroy.
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
                viewModel.showDialogEvents.collect {
                    when (it.termsType) {
                        null,
                        TermsOfUseType.NONE,
                        TermsOfUseType.ALL -> {
                            // NO-OP
                        }
                        // Only POLICIES and TOU open a dialog.
                        TermsOfUseType.POLICIES, TermsOfUseType.TOU -> {
                            displayTermsDialogsUseCase.showDialog(
                                termsType = it.termsType,
                                universalDocuments = it.universalDocuments
                            )
                        }
                    }
                }
            }
        }

        // The screen display is logged only once per view model
        if (!viewModel.hasLoggedScreenDisplayed) {
            // The flag is set before logging. Because the view model survives configuration
            // changes, a rotation does not log again.
            viewModel.hasLoggedScreenDisplayed = true
            viewModel.businessAnalyticsService.onTermsOfUseAccountLockedDisplayed()
        }
    }

    override fun onPause() {
        super.onPause()

        displayTermsDialogsUseCase.clearDialogs()
    }
}
