/*
 * A stateless composable that stacks a drawable above one line of text, leaving size and position
 * to the caller's modifier.
 */
package com.soldavo.android.ui.fragment.myhoopla

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * What a my-shelf tab shows when it has nothing to list: an icon over a centred message.
 */
@Composable
fun EmptyState(modifier: Modifier = Modifier, @DrawableRes imageRes: Int, message: String) {
    // The caller's modifier goes to the column, so it decides size and placement, and the 16 dp
    // gap separates the image from the text.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // With contentDescription null, screen readers skip the image and read only the message.
        Image(painter = painterResource(id = imageRes), contentDescription = null)
        Text(text = message, textAlign = TextAlign.Center)
    }
}
