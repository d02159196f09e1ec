package com.soldavo.android.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A centred line of body text in the app theme, with the given space above and below it.
 */
@Composable
fun StyledText(text: String, modifier: Modifier = Modifier, paddingTop: Dp = 0.dp, paddingBottom: Dp = 0.dp) {
    Text(
        text = text,
        modifier = modifier.padding(top = paddingTop, bottom = paddingBottom),
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center
    )
}
