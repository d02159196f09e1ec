/*
 * Splash screen that drives a splash controller through the activity lifecycle and draws whatever
 * splash the controller delivers through its callbacks. On resume the controller is marked active
 * with this activity as its callback and a sync is started. On pause it is marked inactive, and on
 * destroy it is asked to recache. When a light-theme config arrives, the layout is inflated and
 * styled from the config's colors and text, and the image is handed to a pre-draw listener. A
 * missing config, or completion, moves on to authentication and finishes.
 */
package com.soldavo.android.ui.activity.leanback

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.controller.SplashScreenController
import com.soldavo.android.controller.SplashScreenControllerImpl
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity

class LeanbackSplashScreenActivity : Activity(), SplashScreenController.Callback {
    private val controller: SplashScreenController = SplashScreenControllerImpl()

    override fun onDestroy() {
        super.onDestroy()

        controller.recacheSplashScreen()
    }

    override fun onPause() {
        super.onPause()

        controller.onInactive()
    }

    override fun onResume() {
        super.onResume()

        controller.onActive(this)
        controller.sync(null)
    }

    override fun onSplashScreenComplete() {
        // Completing here without a config is followed by the controller's own completion.
        if (isFinishing) return
        startAuthenticationActivity(this, 0)
        finish()
    }

    override fun onLoadUri(uri: Uri) {}

    override fun onSplashScreenLoadedForDarkTheme(libraryName: String) {}

    override fun onSplashScreenLoadedForLightTheme(config: SplashConfig?, libraryName: String) {
        if (config == null) {
            onSplashScreenComplete()
            return
        }

        setContentView(R.layout.leanback_splash_screen)
        val content: View = window.decorView.findViewById(android.R.id.content)

        // If parseColor throws on the config's value, for example a malformed string, the
        // background falls back to white.
        try {
            content.setBackgroundColor(Color.parseColor(config.backgroundColor))
        } catch (t: Throwable) {
            content.setBackgroundColor(Color.WHITE)
        }

        val headerView: TextView = findViewById(R.id.header)
        val attributionView: TextView = findViewById(R.id.attribution)

        val displayText: String? = config.displayText
        if (TextUtils.isEmpty(displayText)) {
            attributionView.visibility = View.GONE
        } else {
            attributionView.text = displayText
        }

        // If the text color cannot be parsed, both views keep the colors from the layout.
        try {
            val textColor: Int = Color.parseColor(config.textColor)
            headerView.setTextColor(textColor)
            attributionView.setTextColor(textColor)
        } catch (t: Throwable) {}

        val splashImageView: ImageView = findViewById(R.id.splash_image)
        val viewTreeObserver: ViewTreeObserver = splashImageView.viewTreeObserver
        viewTreeObserver.addOnPreDrawListener(SplashScreenPreDrawListener(config, splashImageView, this, viewTreeObserver))
    }
}
