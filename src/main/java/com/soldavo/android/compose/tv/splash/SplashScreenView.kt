/*
 * Splash flow. On first composition it starts the view model's task, then follows the state.
 * ShowSplash draws the library name centred. Authenticated navigates to Home and Unauthenticated
 * to Welcome, and any other state shows a loading view.
 */
package com.soldavo.android.compose.tv.splash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.LoadingView
import com.soldavo.android.compose.tv.routes.`Routes$Home`
import com.soldavo.android.compose.tv.routes.`Routes$Splash`
import com.soldavo.android.compose.tv.routes.`Routes$Welcome`
import com.soldavo.android.compose.tv.theme.Variables
import com.soldavo.android.compose.tv.welcome.SignInViewModelFactory
import org.koin.java.KoinJavaComponent

/**
 * Starts the view model's task once, shows the library name while the splash lasts, then leaves
 * for Home when signed in or for Welcome otherwise; Splash is dropped from the back stack.
 */
@Composable
fun SplashScreenView(navController: NavController) {
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    // Built by SignInViewModelFactory with argument 1; SignInView passes 0 to the same factory for
    // its own view model.
    val viewModel: SplashScreenViewModel = viewModel(factory = SignInViewModelFactory(framework, 1))
    // Keyed on the view model, so the task starts once per instance rather than on each
    // recomposition. startPerformTask launches it in viewModelScope, so it keeps running after
    // this effect leaves composition.
    LaunchedEffect(viewModel) { startPerformTask(viewModel) }
    // Each new state value recomposes this when, picking one branch.
    when (val state = viewModel.stateFlow.collectAsState().value) {
        is SplashScreenState.ShowSplash -> ShowSplashScreen(state.libraryName)
        SplashScreenState.Authenticated -> LaunchedEffect(state) {
            // Keyed on the state, so navigation fires once when Authenticated is entered. The
            // inclusive popUpTo means Back from Home does not land on the splash.
            navController.navigate(`Routes$Home`.INSTANCE) { popUpTo(`Routes$Splash`.INSTANCE) { inclusive = true } }
        }
        // Same pattern as Authenticated, sending a signed-out user to Welcome with Splash removed.
        SplashScreenState.Unauthenticated -> LaunchedEffect(state) {
            navController.navigate(`Routes$Welcome`.INSTANCE) { popUpTo(`Routes$Splash`.INSTANCE) { inclusive = true } }
        }
        else -> LoadingView()
    }
}

/** The library name in the middle of the screen. */
@Composable
fun ShowSplashScreen(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = Variables.ColorsTextText1,
            fontSize = Variables.FontSIzesDisplayLarge,
            fontWeight = Variables.BoldWeight,
            textAlign = TextAlign.Center
        )
    }
}
