/*
 * Compose UI for the TV terms screen. Content switches on the UI state. Display renders the title,
 * message and buttons through DisplayView, whose clicks go to the view model's onAction. Dismiss
 * runs the leanback finish action on the hosting activity with the state's logout flag, and
 * Loading shows a centred spinner. DisplayView lays out the texts and a row of buttons, then moves
 * focus to the first button.
 */
package com.soldavo.android.compose.tv.termsofuse

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.soldavo.android.compose.tv.theme.Variables
import com.soldavo.android.ui.fragment.leanback.LeanbackTermsOfUseFinishAction

/** Draws one state of the TV terms screen; Dismiss closes the screen (restarting sign-in after a sign-out). */
@Composable
fun TvTermsOfUseUiState.Content() {
    when (this) {
        is TvTermsOfUseUiState.Display -> {
            // The fragment has already made this view model, so this finds the same instance.
            val viewModel: TvTermsOfUseViewModel = viewModel()
            // The resource ids from the display type and from each action become strings here. A
            // click passes the action type itself back to onAction, not its label.
            DisplayView(stringResource(displayType.titleResId), stringResource(displayType.messageResId), actionTypes, viewModel::onAction)
        }
        is TvTermsOfUseUiState.Dismiss -> {
            // The composable must be hosted where the local context is an Activity, or this cast
            // throws.
            val activity = LocalContext.current as Activity
            // Keyed on this state, so the finish action runs once per Dismiss value rather than on
            // every recomposition.
            LaunchedEffect(this) { LeanbackTermsOfUseFinishAction(logout)(activity) }
        }
        // Loading only centres a spinner; no buttons exist, so no focus request is made.
        TvTermsOfUseUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

/** Title, message and one button per action; the first button takes focus, a focused one is outlined in the secondary colour. */
@Composable
fun DisplayView(title: String, message: String, items: List<TvTermsOfUseActionType>, action: (TvTermsOfUseActionType) -> Unit) {
    val colors = MaterialTheme.colors
    // Unfocused and disabled buttons get a transparent 2 dp border, so only focused or pressed
    // buttons show an outline.
    val border = Border(BorderStroke(2.dp, Color.Transparent))
    // Outlined in the theme's secondary colour.
    val focusedBorder = Border(BorderStroke(2.dp, colors.secondary))
    // remember keeps one requester, so the first button's modifier and the closing effect refer to
    // the same object.
    val focusRequester = remember { FocusRequester() }
    Column(Modifier.padding(Variables.PaddingLarge), verticalArrangement = Arrangement.spacedBy(Variables.SpacingBetweenTextElements)) {
        Text(title, fontSize = Variables.FontSIzesDisplayMedium, fontWeight = Variables.BoldWeight)
        // The message is limited to the marquee card width (731 dp), so long text wraps.
        Text(message, Modifier.width(Variables.MarqueeCardWidth), fontSize = Variables.FontSIzesTextExtraLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(Variables.SpacingBetweenTextElements)) {
            // Only the button at index 0 gets the focus requester. Colours are primary with
            // onPrimary text in every state except pressed, which uses primaryVariant. Focused and
            // pressed buttons take the secondary outline.
            items.forEachIndexed { index, item ->
                Button(
                    onClick = { action(item) },
                    modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                    colors = ButtonDefaults.colors(colors.primary, colors.onPrimary, colors.primary, colors.onPrimary,
                        colors.primaryVariant, colors.onPrimary, colors.primary, colors.onPrimary),
                    border = ButtonDefaults.border(border, focusedBorder, focusedBorder, border, border)
                ) { Text(stringResource(item.buttonResId), Modifier.padding(Variables.TermsOfUseButtonHorizontalPadding, Variables.TermsOfUseButtonVerticalPadding)) }
            }
        }
    }
    // Launched effects run after the composition is applied, so the requester is attached to the
    // first button by then. A changed items list runs it again, pulling focus back to the first
    // button.
    LaunchedEffect(items) { focusRequester.requestFocus() }
}
