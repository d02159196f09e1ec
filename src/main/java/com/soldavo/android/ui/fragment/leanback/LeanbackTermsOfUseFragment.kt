/*
 * Shows the TV terms-of-use screen as a Compose view inside a fragment, drawing whatever state the
 * view model exposes. The view model comes from a factory built with a Koin-resolved
 * ComposeTvFrameworkImpl. Its polling manager is started in onResume and cancelled in onPause, so
 * polling runs only while the fragment is resumed.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.soldavo.android.compose.mobile.theme.HooplaDesignMaterialTheme
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.termsofuse.Content
import com.soldavo.android.compose.tv.termsofuse.TvTermsOfUseViewModel
import com.soldavo.android.compose.tv.welcome.SignInViewModelFactory
import org.koin.java.KoinJavaComponent

class LeanbackTermsOfUseFragment : Fragment() {

    private val viewModel: TvTermsOfUseViewModel by viewModels { SignInViewModelFactory(KoinJavaComponent.get(ComposeTvFrameworkImpl::class.java), 2) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle rather than to the
            // fragment, which can outlive its view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                HooplaDesignMaterialTheme {
                    Surface(Modifier.fillMaxSize()) {
                        // currentData supplies the first value, so the screen draws at once,
                        // before dataFlow emits; each later emission recomposes Content.
                        viewModel.dataFlow().collectAsState(viewModel.currentData())
                            .value
                            .Content()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.pollingManager.startPolling()
    }

    override fun onPause() {
        super.onPause()

        val pollingManager = viewModel.pollingManager
        try {
            pollingManager.pollingJob?.cancel()
        } catch (e: Throwable) {
            // a failed cancellation is ignored, the job is dropped anyway
        }
        // The reference is cleared even when cancel throws, so the manager keeps no job while the
        // fragment is paused.
        pollingManager.pollingJob = null
    }
}
