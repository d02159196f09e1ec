/*
 * Shares image-loading constants and turns any data into a Coil ImageRequest, returning an
 * existing request unchanged.
 */
package com.soldavo.android.image.coil.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.createConstraints
import coil.request.ImageRequest
import coil.size.RealSizeResolver

@JvmField
val ZeroConstraints = createConstraints(0, 0, 0, 0)

@JvmField
val OriginalSizeResolver = RealSizeResolver()

@Composable
fun requestOf(data: Any?): ImageRequest = if (data is ImageRequest) data else {
    val context = LocalContext.current
    // Keyed on context and data, so a new request is built only when either of them changes.
    remember(context, data) { ImageRequest.Builder(context).data(data).build() }
}
