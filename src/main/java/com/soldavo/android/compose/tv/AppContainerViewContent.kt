/*
 * Chooses one of three composable layouts from an integer variant. Variant 0 stacks the shared
 * INSTANCE, which is variant 1 and so the bare scaffold, over a cropped remote background image.
 * Any other value shows the app container.
 */
package com.soldavo.android.compose.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

// 0: background image with the scaffold on top, 1: the scaffold alone, 2: the whole app container
class AppContainerViewContent(val variant: Int) {

    @Composable
    fun Content() {
        // Every value other than 0 or 1, including negatives, falls to AppContainerView.
        when (variant) {
            0 -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                AsyncImage(
                    model = "https://assets.example/android/compose-tv/images/compose_tv_background.jpg",
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
                // Box draws later children on top, so the scaffold sits above the image.
                INSTANCE.Content()
            }
            1 -> ScaffoldView()
            else -> AppContainerView()
        }
    }

    companion object {
        @JvmField val INSTANCE = AppContainerViewContent(1)
        @JvmField val APP_CONTAINER_INSTANCE = AppContainerViewContent(2)
    }
}
