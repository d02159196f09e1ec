/*
 * Shows the terms of use in a web view inside a non-cancelable bottom sheet and tracks how far the
 * user has scrolled. onCreate asks the view model to load the terms. onViewCreated collects
 * uiState to load the HTML and pick the buttons, and interactionState to enable review and fade in
 * accept and decline. onPause turns the scroll position into a fraction from 0 to 1 for the view
 * model, and restoreScrollPositionWithRetry maps a fraction back to pixels once the content has a
 * height.
 */
package com.soldavo.android.feature.termsofuse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.widget.DayNightWebView
import com.soldavo.android.util.DeviceConfiguration
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class TermsOfUseBottomSheetDialog : BottomSheetDialogFragment() {

    val viewModel: TermsOfUseViewModel by viewModel()
    lateinit var deviceConfiguration: DeviceConfiguration

    lateinit var webView: DayNightWebView
    lateinit var reviewButton: AppCompatButton
    lateinit var acceptButton: AppCompatButton
    lateinit var declineButton: AppCompatButton

    var dismissOnAcceptClick: Boolean = true
    var dismissOnDeclineClick: Boolean = true

    /**
     * Whether this is set decides, when terms arrive, if accept and decline show at once instead
     * of the review button.
     */
    var onAcceptClicked: (() -> Unit)? = null
    var onDeclineClicked: (() -> Unit)? = null

    /**
     * In this class it is only ever reset to 0, once a restore succeeds or gives up.
     */
    var pendingScrollPercentage: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isCancelable = false

        deviceConfiguration = Framework.deviceConfiguration

        viewModel.loadTerms()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.terms_of_use_bottom_sheet, container, false)
    }

    override fun onPause() {
        super.onPause()

        val scrollPixels = webView.scrollY.toFloat()
        val contentHeight = webView.contentHeight.toFloat()
        val scale = webView.scale
        val webViewHeight = webView.height

        // WebView content height provided by contentHeight is not scaled but scrollY is
        val currentScaledContentHeight = (scale * contentHeight).toInt()
        val scrollableRange = currentScaledContentHeight - webViewHeight

        // The fraction is scrollY divided by the scaled scrollable range. For example, scale 2 and
        // contentHeight 1000 give 2000 pixels; minus an 800-pixel view that leaves 1200, so
        // scrollY 600 gives 0.5. When the content fits the view, the range is below 1 and the
        // divisor becomes 1, and the clamp keeps the result within 0 to 1.
        val percentage = (scrollPixels / (if (scrollableRange < 1) 1 else scrollableRange)).coerceIn(0f, 1f)

        // Keeps showAcceptDecline as it is and returns the existing state when the fraction is
        // unchanged, so an equal position produces no new state.
        viewModel._interactionState.update { state ->
            if (state.scrollPercentage == percentage) state else TermsOfUseInteractionState(percentage, state.showAcceptDecline)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both collectors suspend until the view lifecycle reaches STARTED, which comes after this
        // method returns, so the lateinit views assigned below are set before any state is
        // handled. They stop when the view stops and resume on the next start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    when (state) {
                        TermsOfUseUiState.Idle, TermsOfUseUiState.Loading, TermsOfUseUiState.Accepted -> {
                            // noop
                        }

                        is TermsOfUseUiState.ShowTerms -> {
                            webView.setOnScrollChangeListener(TermsOfUseScrollChangeListener(webView, this@TermsOfUseBottomSheetDialog))

                            // The asset folder as base URL lets relative references in the HTML
                            // resolve to files bundled in the app's assets.
                            webView.loadDataWithBaseURL("file:///android_asset/", state.document.content, "text/html", "utf-8", "")

                            // A host that takes the acceptance gets accept and decline at once;
                            // otherwise only the review button shows.
                            val required = onAcceptClicked != null
                            reviewButton.isVisible = !required

                            acceptButton.isVisible = required
                            declineButton.isVisible = required
                        }

                        // An error leaves the sheet as it is, with no message or retry.
                        TermsOfUseUiState.Error -> {
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.interactionState.collect { state ->
                    reviewButton.isClickable = state.scrollPercentage >= 0.5f

                    // Review is clickable only from half-way down. Accept and decline fade in
                    // once, when showAcceptDecline first arrives while accept is hidden; the
                    // animation is skipped if they were already shown for a required acceptance.
                    if (state.showAcceptDecline && !acceptButton.isVisible) {
                        acceptButton.isVisible = true
                        // Accept is not clickable until its 500 ms fade ends, so a
                        // half-transparent button cannot be tapped.
                        acceptButton.isClickable = false
                        acceptButton.alpha = 0.0f

                        acceptButton.animate()
                            .setDuration(500)
                            .alpha(1.0f)
                            .withEndAction {
                                acceptButton.isClickable = true
                            }
                            .start()

                        declineButton.isVisible = true
                        declineButton.isClickable = false
                        declineButton.alpha = 0.0f

                        // Decline starts 250 ms after accept and fades for 700 ms, so it becomes
                        // clickable at about 950 ms, after accept.
                        declineButton.animate()
                            .setStartDelay(250)
                            .setDuration(700)
                            .alpha(1.0f)
                            .withEndAction {
                                declineButton.isClickable = true
                            }
                            .start()
                    }
                }
            }
        }

        // Unchecked cast. Hide and drag are locked so the sheet stays expanded and closes only
        // through dismiss.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val behavior = bottomSheetDialog.behavior
        behavior.isHideable = false
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        webView = view.findViewById(R.id.terms_of_use_content)
        reviewButton = view.findViewById(R.id.terms_of_use_review)
        acceptButton = view.findViewById(R.id.terms_of_use_accept)
        declineButton = view.findViewById(R.id.terms_of_use_decline)

        acceptButton.setOnClickListener {
            onAcceptClicked?.invoke()
            if (dismissOnAcceptClick) {
                dismiss()
            }
        }

        declineButton.setOnClickListener {
            onDeclineClicked?.invoke()
            if (dismissOnDeclineClick) {
                dismiss()
            }
        }

        // Only accept gets a fixed width on devices that are not smartphones; review and decline
        // keep their layout widths.
        if (!deviceConfiguration.isSmartphone(false)) {
            acceptButton.updateLayoutParams<ViewGroup.LayoutParams> {
                width = resources.getDimensionPixelSize(R.dimen.terms_of_use_accept_width)
            }
        }
    }

    fun restoreScrollPositionWithRetry(
        webView: WebView,
        percentage: Float,
        attempt: Int
    ) {
        // Stops after attempts 0 through 9, ten layout passes in all, without scrolling.
        if (attempt >= 10) {
            pendingScrollPercentage = 0f
            return
        }

        // Scrolls once the content has been laid out, otherwise tries again on the next layout pass
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so each attempt reacts to one layout pass and
                // a retry registers a fresh listener.
                webView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Uses the same scaled range as onPause, so a saved fraction maps back; for
                // example, a range of 1200 and 0.5 scroll to 600. A range of 0 or less means the
                // content has no usable height yet, so it tries again.
                val scrollableRange = (webView.contentHeight * webView.scale).toInt() - webView.height
                if (scrollableRange > 0) {
                    webView.scrollTo(0, (scrollableRange * percentage.coerceIn(0f, 1f)).toInt())
                    pendingScrollPercentage = 0f
                } else {
                    restoreScrollPositionWithRetry(webView, percentage, attempt + 1)
                }
            }
        }
        // If the observer is no longer alive, nothing is registered and pendingScrollPercentage
        // keeps its value. requestLayout triggers the pass that the listener waits for.
        if (webView.viewTreeObserver.isAlive) {
            webView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            webView.requestLayout()
        }
    }

    override fun getTheme(): Int {
        return R.style.HooplaBottomSheetDialogTheme
    }
}
