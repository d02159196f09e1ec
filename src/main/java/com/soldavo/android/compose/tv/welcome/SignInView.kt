/*
 * Sign-in-by-code screen. A view model from SignInViewModelFactory drives a left-aligned column.
 * Loaded shows a prompt and the rendezvous token in large bold type, while Error shows a header
 * and a button that calls returnToLogin. SignedIn navigates to Home, and any other state shows a
 * loading view inside the same column.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.soldavo.android.R
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.LoadingView
import com.soldavo.android.compose.tv.common.components.SecondaryButton
import com.soldavo.android.compose.tv.routes.`Routes$Home`
import com.soldavo.android.compose.tv.routes.`Routes$Welcome`
import com.soldavo.android.compose.tv.theme.Variables
import org.koin.java.KoinJavaComponent

/**
 * Shows the rendezvous code to enter on another device while the view model polls for it; once a
 * code signs the user in, Home replaces the sign-in screens.
 */
@Composable
fun SignInView(navController: NavController) {
    val framework = remember { KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) }
    // Argument 0 to the same factory that SplashScreenView calls with 1.
    val viewModel: SignInViewModel = viewModel(factory = SignInViewModelFactory(framework, 0))
    val state = viewModel.stateFlow.collectAsState().value
    // Same start and top offsets and spacing as WelcomeView, so text begins at the same point on
    // both screens.
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(start = 264.dp, top = 189.5.dp)
    ) {
        when (state) {
            is `SignInState$Loaded` -> {
                // The 432 dp width makes the prompt wrap instead of running across the screen.
                Text(
                    modifier = Modifier.width(432.dp),
                    text = stringResource(R.string.onboarding_rendezvous_message),
                    color = Variables.ColorsTextText1,
                    fontSize = Variables.FontSIzesTextExtraLarge
                )
                // The token is shown as the loaded model holds it, at the largest display size in
                // the theme.
                Text(
                    text = state.model.rendezvousToken,
                    color = Variables.ColorsTextText1,
                    fontSize = Variables.FontSIzesDisplayExtraLarge,
                    fontWeight = Variables.BoldWeight
                )
            }
            is `SignInState$Error` -> {
                // Same 432 dp width as the prompt, so a long header wraps the same way.
                Text(
                    modifier = Modifier.width(432.dp),
                    text = stringResource(R.string.error_screen_header),
                    color = Variables.ColorsTextText1,
                    fontSize = Variables.FontSIzesDisplayMedium,
                    fontWeight = Variables.BoldWeight
                )
                // The button only calls the view model; any change of screen comes back through
                // the collected state.
                SecondaryButton(stringResource(R.string.error_screen_button), Modifier) { viewModel.returnToLogin() }
            }
            is `SignInState$SignedIn` -> LaunchedEffect(state) {
                // Keyed on the SignedIn state, so navigation runs once. Popping up to and
                // including Welcome also removes SignIn above it, so nothing from sign-in stays
                // behind Home.
                navController.navigate(`Routes$Home`.INSTANCE) { popUpTo(`Routes$Welcome`.INSTANCE) { inclusive = true } }
            }
            else -> LoadingView()
        }
    }
}
