/*
 * Shows the screen a signed-out user sees first, with log-in, sign-up and explore buttons.
 * onCreate builds the whole screen: it inflates the layout, applies the inset shims, loads the
 * background image and wires each button to record an analytics event through the controller and
 * then open the next activity. Sign-up and explore check the network first and show an error
 * dialog when it is down. It then asks for notification permission, reports the page load and
 * reads a feature flag that can hide the explore button.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat

import com.soldavo.android.controller.WelcomeControllerImpl
import com.soldavo.android.R
import com.soldavo.android.controller.WelcomeController
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.util.intentForHomeActivity
import com.launchdarkly.sdk.android.LDClient

import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.ui.util.showHooplaDialog

class WelcomeActivity : BaseActivity() {

    private lateinit var logInBtn: TextView
    private lateinit var exploreHooplaBtn: TextView
    private lateinit var signUpBtn: TextView

    private val context = this
    /**
     * Every handler casts this to WelcomeControllerImpl and its analytics service to
     * BusinessAnalyticsServiceImpl, so assigning any other implementation makes those casts throw
     * at click or load time.
     */
    val controller: WelcomeController = WelcomeControllerImpl()

    private val featureFlagService: FeatureFlagService = Framework.instance.featureFlagService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.welcome_activity)

        // setLogoConstraint later finds the same root as a ConstraintLayout and connects the logo
        // to nav_bar_shim_side_start, so these views must stay in welcome_activity.
        WindowUtils.applyWindowInsetShims(
            findViewById(R.id.root),
            findViewById(R.id.status_bar_shim),
            findViewById(R.id.nav_bar_shim),
            findViewById(R.id.nav_bar_shim_side_start),
            findViewById(R.id.nav_bar_shim_side_end)
        )

        val imageLoader = Framework.imageLoader

        val loader = imageLoader
        loader.with(context)
        loader
            .load(R.drawable.content_titles_bg_v5)
            .into(findViewById(R.id.bg) as ImageView)

        findViewById<View>(R.id.login).setOnClickListener {
            ((controller as WelcomeControllerImpl).businessAnalyticsService as BusinessAnalyticsServiceImpl)
                .onLoginClicked(BusinessAnalyticsViewName.WELCOME)
            // Login never checks the network and always puts a null "token" extra.
            startActivity(
                Intent(this, LoginActivity::class.java)
                    .putExtra("token", null as String?)
            )
        }

        findViewById<View>(R.id.sign_up).setOnClickListener {
            launchUICoroutine {
                // Analytics and navigation run only when the network check passes. When it fails,
                // nothing is recorded and only the dialog is shown.
                if (networkManager.isNetworkAvailable("")) {
                    ((controller as WelcomeControllerImpl).businessAnalyticsService as BusinessAnalyticsServiceImpl)
                        .onSignUpClicked(BusinessAnalyticsViewName.WELCOME)
                    startActivity(intentForRegistrationActivity(this@WelcomeActivity))
                } else {
                    showHooplaDialog(
                        getString(R.string.network_error_header),
                        getString(R.string.network_unreachable_msg),
                        getString(R.string.ok_button_label)
                    )
                }
            }
        }

        findViewById<View>(R.id.explore).setOnClickListener {
            launchUICoroutine {
                if (networkManager.isNetworkAvailable("")) {
                    // The acknowledgement is saved with apply(), which writes to disk in the
                    // background, before the home activity starts. So the flag is stored even if
                    // the user never returns here.
                    val welcomeController = controller as WelcomeControllerImpl
                    // Remember that the unauthenticated welcome screen was acknowledged
                    (AppLinkPrefsDao(7).level as SharedPreferences).edit()
                        .putBoolean(
                            "com.soldavo.preferences:UpgradePreferences:KEY_UNAUTH_WELCOME_ACK",
                            true
                        )
                        .apply()
                    (welcomeController.businessAnalyticsService as BusinessAnalyticsServiceImpl)
                        .onExploreHooplaClicked()
                    // With CLEAR_TOP and NEW_TASK, a home activity already in the task is brought
                    // forward and the activities above it are finished.
                    startActivity(
                        intentForHomeActivity(
                            this@WelcomeActivity,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK,
                            null
                        )
                    )
                } else {
                    showHooplaDialog(
                        getString(R.string.network_error_header),
                        getString(R.string.network_unreachable_msg),
                        getString(R.string.ok_button_label)
                    )
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This runs on every onCreate on API 33 and above. If the permission is already
            // granted, the system does not prompt again.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                14
            )
        }

        ((controller as WelcomeControllerImpl).businessAnalyticsService as BusinessAnalyticsServiceImpl).onPageLoaded(
            GenericPageLoadEvent(
                BusinessAnalyticsViewName.WELCOME
            )
        )

        // These lateinit fields are read by the flag check and by createTalkBackFeature below, so
        // they must be assigned before either runs. Reading them earlier throws
        // UninitializedPropertyAccessException.
        logInBtn = findViewById(R.id.login)
        exploreHooplaBtn = findViewById(R.id.explore)
        signUpBtn = findViewById(R.id.sign_up)

        setLogoConstraint()

        // Hide the button when the flag cannot be read
        val hideExploreHoopla = try {
            ((featureFlagService as LaunchDarklyFeatureFlagService).client as LDClient?)?.boolVariation(
                "release-hide-unauth-button",
                false
            ) ?: false
        } catch (throwable: Throwable) {
            // A null client does not throw: the elvis operator turns it into false, so the button
            // stays visible. A thrown error, including a failed cast, gives true and the button is
            // hidden.
            true
        }

        if(hideExploreHoopla){
            // GONE also frees the button's space in the layout, so the constraints of the
            // remaining buttons lay them out without it.
            exploreHooplaBtn.visibility = View.GONE
        }

        createTalkBackFeature()
    }


    private fun createTalkBackFeature() {
        logInBtn.setAccessibilityRoleButton(null)
        exploreHooplaBtn.setAccessibilityRoleButton(null)
        signUpBtn.setAccessibilityRoleButton(null)
    }

    /**
     * The logo constraint is applied again here so that a change in orientation that does not
     * recreate the activity still moves the logo.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLogoConstraint()
    }

    private fun setLogoConstraint() {
        val root = findViewById<ConstraintLayout>(R.id.root)
        val constraints = ConstraintSet()
        // Cloning copies every current constraint from root, so applyTo below changes only the
        // logo's start edge.
        constraints.clone(root)
        // If resources or configuration is null, the comparison is false and the portrait branch
        // runs.
        val isLandscape = resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            // In landscape the logo starts at the end of the side navigation-bar shim. Example: a
            // rotation to landscape moves the logo from start_guide to the right of that shim.
            constraints.connect(
                R.id.logo,
                ConstraintSet.START,
                R.id.nav_bar_shim_side_start,
                ConstraintSet.END
            )
        } else {
            constraints.connect(R.id.logo, ConstraintSet.START, R.id.start_guide, ConstraintSet.START)
        }

        constraints.applyTo(root)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of leaving this screen. The key
            // is consumed here, so the default handling does not run.
            moveTaskToBack(true)
            return true
        }

        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Losing the network triggers nothing on this screen. Instead, sign-up and explore check the
     * network each time they are tapped.
     */
    override fun onNetworkDisconnected() {
        // no-op
    }
}
