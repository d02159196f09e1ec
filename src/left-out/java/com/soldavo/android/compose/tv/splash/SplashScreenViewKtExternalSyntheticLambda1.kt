/*
 * Rebuilds a composable during recomposition: invoke chooses a composable by classId and passes it
 * the stored text and stored changed flags with bit 0 set, converted through
 * AnchoredGroupPath.updateChangedFlags.
 */
package com.soldavo.android.compose.tv.splash

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import coil.GenericPlaceholderView
import kotlin.text.ShowSplashScreen

// Recomposition callback shared by ShowSplashScreen (classId 0) and GenericPlaceholderView
class SplashScreenViewKtExternalSyntheticLambda1(
    private val text: String,
    private val changed: Int,
    private val classId: Int
) : Function2<Composer, Int, Unit> {

    /**
     * The changedFlags argument is ignored, so only the stored changed value reaches the
     * composable.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        when (classId) {
            // For example, changed 6 becomes 7 before conversion.
            0 -> ShowSplashScreen(text, composer, AnchoredGroupPath.updateChangedFlags(changed or 1))
            else -> GenericPlaceholderView(text, composer, AnchoredGroupPath.updateChangedFlags(changed or 1))
        }
    }
}
