/*
 * Renders a full-width, padded column in which the status and icon appear only when given. The
 * heading and message always show, styled from MaterialTheme typography.
 */
package com.soldavo.android.ui.uiutils

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Empty state of a my-shelf tab: the tab's status line, then the icon (left out when null), the
 * heading and the message, centred.
 */
@Composable
fun MyHooplaEmptyState(status: String, heading: String, message: String, @DrawableRes iconRes: Int?) {
    // Unlike EmptyState, the full width and 16 dp padding are fixed here, because callers cannot
    // pass a modifier.
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // An empty status leaves the line out entirely, so no blank labelMedium row or extra 16 dp
        // gap appears.
        if (status.isNotEmpty()) Text(text = status, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
        // A null iconRes removes the image and its gap. When shown, the image has a null
        // contentDescription, so screen readers stay on the text.
        if (iconRes != null) Image(painter = painterResource(id = iconRes), contentDescription = null)
        // The heading and message are never checked for emptiness, so an empty string still gets
        // its row and spacing.
        Text(text = heading, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(text = message, textAlign = TextAlign.Center)
    }
}
