/*
 * Keeps one shared composable lambda, under a fixed key, around the placeholder square content.
 */
package o.com.soldavo.android.compose.tv.common.components.titleListItem

import androidx.compose.runtime.internal.ComposableLambdaImpl

object ComposableSingletonsTitleListItemViewKt {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(2036274996, ComposableSingletonsTitleListItemViewKtLambda1, false)
}
