/*
 * Welcome screen for signed-out users: a column with a title, a message and a row of two buttons.
 * The primary button opens the SignIn route and the secondary one the EmailPassword route. A focus
 * requester is attached to the primary button, and a launched effect passes it to
 * WelcomeViewFocusRequest once the screen is composed.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.soldavo.android.R
import com.soldavo.android.compose.tv.common.components.PrimaryButton
import com.soldavo.android.compose.tv.common.components.SecondaryButton
import com.soldavo.android.compose.tv.routes.`Routes$EmailPassword`
import com.soldavo.android.compose.tv.routes.`Routes$SignIn`
import com.soldavo.android.compose.tv.theme.Variables

/**
 * Greets a signed-out user and offers the two ways to sign in: a code shown on the TV, or e-mail
 * and password. The first button takes focus when the screen opens.
 */
@Composable
fun WelcomeView(navController: NavController) {
    // remember keeps one requester across recompositions, so the button modifier and the effect
    // below share it.
    val focusRequester = remember { FocusRequester() }
    // Same offsets and spacing as SignInView, so the two screens line up.
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(start = 264.dp, top = 189.5.dp)
    ) {
        // Title and message share the 432 dp width, so both wrap at the same edge.
        Text(
            modifier = Modifier.width(432.dp),
            text = stringResource(R.string.onboarding_welcome_title),
            color = Variables.ColorsTextText1,
            fontSize = Variables.FontSIzesDisplayMedium,
            fontWeight = Variables.BoldWeight
        )
        Text(
            modifier = Modifier.width(432.dp),
            text = stringResource(R.string.onboarding_welcome_message),
            color = Variables.ColorsTextText1,
            fontSize = Variables.FontSIzesTextExtraLarge
        )
        // 16 dp separates the two buttons.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            PrimaryButton(stringResource(R.string.sign_in_button_text), Modifier.focusRequester(focusRequester)) {
                // Navigates without popUpTo, so Welcome stays under SignIn and Back returns here;
                // SignInView removes both once signed in.
                navController.navigate(`Routes$SignIn`.INSTANCE)
            }
            SecondaryButton(stringResource(R.string.sign_in_header_email), Modifier) {
                // Also leaves Welcome on the back stack beneath the e-mail screen.
                navController.navigate(`Routes$EmailPassword`.INSTANCE)
            }
        }
    }
    // Keyed on Unit, so it runs once each time the screen enters composition. Launched effects run
    // after composition is applied, so by then the requester is attached to the primary button.
    LaunchedEffect(Unit) { WelcomeViewFocusRequest(focusRequester).invoke() }
}
