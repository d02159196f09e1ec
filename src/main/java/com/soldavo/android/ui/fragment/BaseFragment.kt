/*
 * Serves as the common base for the app's fragments. In onCreate it reads the device type and
 * orientation once, and attaches a post-play suggestion observer when subclasses allow it. It
 * keeps the first inflated view, so later onCreateView calls return that same instance.
 * Terms-of-use dialogs go through one use case bound to the child fragment manager, and are
 * cleared every time the fragment pauses. A paused flag, set in onPause and cleared in onResume,
 * gates ensureActivityAndFragmentState. Subclasses supply inflateView and may override the three
 * open switches.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.widget.HeaderToolbar
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

abstract class BaseFragment : Fragment() {
    internal var fragmentPaused = false
    /**
     * Held from the first inflation until onDestroy, so when the fragment's view is destroyed and
     * created again, the same View object is handed back instead of a fresh inflation.
     */
    private var cachedView: View? = null
    var fragmentHost: FragmentHost = FragmentFactory.INSTANCE
    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    internal val userPreferences: UserPreferencesDataStore = Framework.instance.userPreferencesDataStore
    private val featureFlagService = Framework.instance.featureFlagService
    val deviceConfiguration: DeviceConfiguration = frameworkService.deviceConfiguration
    var smartphone: Boolean = false
    var portraitOrientation: Boolean = false
    /**
     * The lambda looks up childFragmentManager only when the use case needs it, not while fields
     * are initialized before the fragment is attached.
     */
    private val displayTermsDialogsUseCase = DisplayTermsDialogsUseCase { childFragmentManager }
    var viewName: BusinessAnalyticsViewName = BusinessAnalyticsViewName.UNKNOWN

    val isPaused: Boolean get() = fragmentPaused

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a context, neither flag is set and no observer is added, so smartphone and
        // portraitOrientation keep their false defaults.
        context?.let { ctx ->
            smartphone = deviceConfiguration.isSmartphone(false)
            portraitOrientation = deviceConfiguration.isPortraitOrientation()

            if (isDisplayingPostPlaySuggestionSupported()) {
                // Registered on this fragment's lifecycle, so the handler receives its lifecycle
                // events from here on; subclasses opt out by returning false from
                // isDisplayingPostPlaySuggestionSupported.
                lifecycle.addObserver(
                    PostPlayInfoHandler(
                        context = ctx,
                        fragmentHost = fragmentHost,
                        webService = get(WebService::class.java)
                    )
                )
            }
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Because onCreateView is final, inflateView runs at most once per fragment instance until
        // onDestroy clears the cache.
        if (cachedView != null) {
            return cachedView
        } else {
            cachedView = inflateView(inflater, container, savedInstanceState)
            return cachedView
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than on view destruction, so the cached view survives view
        // recreation but not the fragment itself.
        cachedView = null
    }

    override fun onPause() {
        super.onPause()
        fragmentPaused = true

        // Terms dialogs are dropped whenever the fragment pauses; nothing here shows them again on
        // resume.
        dismissTermsDialog()
    }

    fun dismissTermsDialog() {
        displayTermsDialogsUseCase.clearDialogs()
    }

    abstract fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    override fun onResume() {
        super.onResume()
        fragmentPaused = false
        // A null headerToolbar makes this a no-op.
        if (isDefaultToolbarConfig()) fragmentHost.headerToolbar?.configureForBaseFragment()
    }

    fun getFeatureFlagService(): FeatureFlagService = featureFlagService

    fun getUserPreferences(): UserPreferencesDataStore = userPreferences

    fun showTermsOfUseDialog(
        termsDoc: WebContent,
        onAccept: () -> Unit,
        onDeclineConfirmation: () -> Unit
    ) {
        displayTermsDialogsUseCase.showTermsOfUseDialog(
            termsDoc = termsDoc,
            onAccept = onAccept,
            onDeclineConfirmation = onDeclineConfirmation
        )
    }

    fun showTermsIntroDialog(isPreTermsDialog: Boolean, actionListener: () -> Unit) {
        displayTermsDialogsUseCase.showTermsIntroDialog(
            isKidsMode = isPreTermsDialog,
            actionListener = actionListener
        )
    }

    fun showTermsAlreadyAcceptedDialog() {
        displayTermsDialogsUseCase.showTermsAlreadyAcceptedDialog()
    }

    fun ensureActivityAndFragmentState(callback: (FragmentActivity) -> Unit) {
        // After onPause, isPaused stays true until onResume, so the callback is dropped, not
        // queued; before the first resume the flag is still false, so callbacks run.
        if (isPaused || isDetached) return

        activity?.run { callback(this) }
    }

    open fun isDisplayingPostPlaySuggestionSupported(): Boolean = true

    open fun isDefaultToolbarConfig(): Boolean = true

    open fun canShowChatAssistantIcon(): Boolean = true
}
