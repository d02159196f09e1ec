/*
 * Restart lambda: each call runs _Lifecycles.ErrorView again with the title, message and model it
 * captured.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer

import coil.util._Lifecycles

class EmailPasswordViewKtExternalSyntheticLambda3(
  private val titleRes: Int,
  private val messageRes: Int,
  private val model: EmailPasswordViewModel,
  private val changed: Int
) : Function2<Composer, Int, Unit> {
  // Recomposes the error view with the same arguments.
  override fun invoke(composer: Composer, flags: Int) {
    // Setting the lowest bit of the stored changed flags forces the restarted call to run instead
    // of skipping.
    _Lifecycles.ErrorView(titleRes, messageRes, model, composer, AnchoredGroupPath.updateChangedFlags(changed or 1))
  }
}
