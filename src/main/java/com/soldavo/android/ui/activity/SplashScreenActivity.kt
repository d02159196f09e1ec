/*
 * Shows the launch splash screen while a per-activity controller does the startup work, and draws
 * the screen when the controller calls back with a dark or light theme. onStart activates the
 * controller and syncs it with the launch intent, onPause deactivates it, and onDestroy asks it to
 * recache the splash. A URI from onLoadUri is written into the activity's intent. When the splash
 * completes, that intent data is forwarded to HomeActivity.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.airbnb.lottie.LottieAnimationView
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.controller.SplashScreenController
import com.soldavo.android.controller.SplashScreenControllerImpl

import com.soldavo.android.ui.util.WindowUtils

import java.io.File

import com.soldavo.android.service.Framework

class SplashScreenActivity : AppCompatActivity(), SplashScreenController.Callback {

    private val controller: SplashScreenController = SplashScreenControllerImpl()

    /**
     * Must run after setContentView, because it looks up the shim views in the inflated splash
     * layout.
     */
    private fun applyWindowInsets() {
        val container = findViewById<View>(R.id.container)
        val bottomShim = findViewById<View>(R.id.nav_bar_shim)

        WindowUtils.applyWindowInsetShims(
            container,
            findViewById(R.id.status_bar_shim),
            bottomShim,
            findViewById(R.id.nav_bar_shim_side_start),
            findViewById(R.id.nav_bar_shim_side_end)
        )
    }

    /**
     * Dark theme ignores any splash config: a fixed branding background, no logo image, the
     * library name as text and the dark loading animation.
     */
    override fun onSplashScreenLoadedForDarkTheme(libraryName: String) {
        enableEdgeToEdge()
        setContentView(R.layout.splash_screen)

        window.decorView.findViewById<View>(android.R.id.content)
            ?.setBackgroundColor(
                ContextCompat.getColor(this@SplashScreenActivity, R.color.library_branding_splash_background)
            )

        findViewById<View>(R.id.splash_image).visibility = View.GONE
        val text = findViewById<TextView>(R.id.splash_text)
        text.text = libraryName
        text.visibility = View.VISIBLE
        // Picks the phone or tablet round background from the controller's device check. The light
        // theme makes the same choice.
        findViewById<ImageView>(R.id.round_background).setImageResource(
            if (controller.isSmartphone()) R.drawable.splash_round_background_phone else R.drawable.splash_round_background_tablet
        )
        findViewById<LottieAnimationView>(R.id.loading_bar_animation_view)
            .setAnimation(R.raw.hoopla_loading_bar_dark)

        applyWindowInsets()
    }

    /**
     * Light theme: the background and status bar come from setSplashBackground, and the logo or
     * its text fallback is resolved in a one-shot pre-draw listener.
     */
    override fun onSplashScreenLoadedForLightTheme(splashConfig: SplashConfig?, libraryName: String) {
        enableEdgeToEdge()
        setContentView(R.layout.splash_screen)

        val bgColorView = window.decorView.findViewById<View>(android.R.id.content)
        setSplashBackground(splashConfig, bgColorView)

        val splashImage = findViewById<ImageView>(R.id.splash_image)
        val viewTreeObserver = splashImage.viewTreeObserver
        viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val appCompatActivity = this@SplashScreenActivity
                    val localImageUrl = splashConfig?.localImageUrl
                    val onlineImageUrl = splashConfig?.onlineImageUrl

                    // The cached local file is used only when the config exists, the local path is
                    // non-blank and isImageCached is true. Otherwise a non-blank online URL is
                    // loaded. With neither, the library name is shown as text.
                    if (splashConfig == null || localImageUrl == null || localImageUrl.isBlank() || splashConfig.isImageCached.not()
                    ) {
                        if (onlineImageUrl == null || onlineImageUrl.isBlank()) {
                            // No usable logo: show the library name instead
                            val textColor = splashConfig?.textColor
                            val backgroundColor = splashConfig?.backgroundColor
                            // The custom text colour is applied only when both a text colour and a
                            // background colour are set. With only one of them, the name shows in
                            // the layout's default colour.
                            if (!textColor.isNullOrBlank() && !backgroundColor.isNullOrBlank()) {
                                try {
                                    // The image is hidden before parsing, so if parseColor throws,
                                    // the image stays hidden while the catch shows the text.
                                    splashImage.visibility = View.GONE
                                    val splashText = appCompatActivity.findViewById<TextView>(R.id.splash_text)
                                    splashText.setTextColor(Color.parseColor(textColor))
                                    splashText.text = libraryName
                                    splashText.visibility = View.VISIBLE
                                } catch (e: Throwable) {
                                    // An unparseable text colour shows the library name in the default colour
                                    val splashText = appCompatActivity.findViewById<TextView>(R.id.splash_text)
                                    splashText.text = libraryName
                                    splashText.visibility = View.VISIBLE
                                }
                            } else {
                                splashImage.visibility = View.GONE
                                val splashText = appCompatActivity.findViewById<TextView>(R.id.splash_text)
                                splashText.text = libraryName
                                splashText.visibility = View.VISIBLE
                            }
                        } else {
                            val imageLoader = Framework.imageLoader
                            imageLoader.with(appCompatActivity)
                            with (imageLoader.load(onlineImageUrl)) {
                                resize(R.dimen.splash_logo_width, 0).onlyScaleDown().into(splashImage)
                            }
                        }
                    } else {
                        val imageLoader = Framework.imageLoader
                        imageLoader.with(appCompatActivity)
                        // localImageUrl is treated as a file-system path, not as a URL.
                        val localImageFile = File(localImageUrl)
                        with (imageLoader.load(localImageFile)) {
                            resize(R.dimen.splash_logo_width, 0).onlyScaleDown().into(splashImage)
                        }
                    }

                    // The listener removes itself so the logo is resolved only once. The captured
                    // observer can stop being alive, and removing a listener from a dead observer
                    // throws IllegalStateException, hence the isAlive check.
                    val viewTreeObserverTemp = viewTreeObserver
                    if (viewTreeObserverTemp.isAlive) {
                        viewTreeObserverTemp.removeOnPreDrawListener(this)
                    }
                    // Returning true lets the pending draw go ahead.
                    return true
                }
            }
        )

        findViewById<ImageView>(R.id.round_background).setImageResource(
            if (controller.isSmartphone()) R.drawable.splash_round_background_phone else R.drawable.splash_round_background_tablet
        )
        findViewById<LottieAnimationView>(R.id.loading_bar_animation_view)
            .setAnimation(R.raw.hoopla_loading_bar)

        applyWindowInsets()
    }

    /**
     * Picks one of three backgrounds. When both image URLs are set, it uses the config colour or,
     * if that is blank, the branding colour. When not, but both the text and background colours
     * are set, it uses the config colour. Otherwise it uses the primary colour under a vertical
     * gradient. A null config always ends in the third case. isBackgroundLight becomes true only
     * after a successful colour parse with luminance above 0.25. For example, mid-grey
     * (128,128,128) has a luminance of about 0.22, so it counts as dark.
     */
    private fun setSplashBackground(
        splashConfig: SplashConfig?,
        backgroundLayoutView: View
    ) {
        var isBackgroundLight = false
        val bgColorHexString = splashConfig?.backgroundColor

        if (!splashConfig?.onlineImageUrl.isNullOrBlank() &&
                !splashConfig?.localImageUrl.isNullOrBlank()) {
            if (bgColorHexString.isNullOrBlank()) {
                val bgColor = ContextCompat.getColor(this, R.color.library_branding_splash_background)
                isBackgroundLight = Color.luminance(bgColor) > 0.25f
                backgroundLayoutView.setBackgroundColor(bgColor)
            } else {
                try {
                    val bgColorInt = Color.parseColor(bgColorHexString)
                    isBackgroundLight = Color.luminance(bgColorInt) > 0.25f
                    backgroundLayoutView.setBackgroundColor(bgColorInt)
                } catch (e: Throwable) {
                    // An unparseable background colour leaves the default background
                }
            }
        } else if (!splashConfig?.textColor.isNullOrBlank() && !bgColorHexString.isNullOrBlank()) {
            try {
                val bgColorInt = Color.parseColor(bgColorHexString)
                isBackgroundLight = Color.luminance(bgColorInt) > 0.25f
                backgroundLayoutView.setBackgroundColor(bgColorInt)
            } catch (e: Throwable) {
                // An unparseable background colour leaves the default background
            }
        } else {
            // This branch never sets isBackgroundLight, so the gradient background always gets the
            // dark-background status bar setting.
            val bgColor = ContextCompat.getColor(this, R.color.primary_color)
            setSplashBackgroundDrawable(
                backgroundLayoutView,
                LayerDrawable(
                    arrayOf<Drawable>(
                        ColorDrawable(bgColor),
                        ContextCompat.getDrawable(App.getInstance(), R.drawable.white_to_black_gradient_vertical)!!
                    )
                )
            )
        }

        // Light backgrounds get dark status bar icons
        WindowInsetsControllerCompat(
            window, window.decorView
        ).isAppearanceLightStatusBars = isBackgroundLight
    }

    /**
     * Runs on every start, so after returning from the background the controller is reactivated
     * and resynced with the current intent, including any URI stored by onLoadUri.
     */
    override fun onStart() {
        super.onStart()
        controller.onActive(this)
        controller.onAppStart()
        controller.sync(intent)
    }

    override fun onPause() {
        super.onPause()
        // The controller becomes inactive on pause, but it is reactivated only in the next
        // onStart, not in onResume.
        controller.onInactive()
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.recacheSplashScreen()
    }

    override fun onLoadUri(uri: Uri) {
        // Mutates this activity's own intent, whose data onSplashScreenComplete forwards later.
        intent = intent.apply { data = uri }
    }

    override fun onSplashScreenComplete() {
        // The data may be null when no URI was loaded. finish removes the splash from the back
        // stack, so Back from home does not return to it.
        startActivity(Intent(this@SplashScreenActivity, HomeActivity::class.java).setData(intent.data))
        finish()
    }

    private fun setSplashBackgroundDrawable(
        layoutView: View,
        drawable: Drawable
    ) {
        // Replaces any existing background, including a colour set earlier.
        layoutView.background = drawable
    }
}
