/*
 * Re-invokes a list-taking LoadedView with the saved nav controller, list and flags when Compose
 * requests recomposition. Only classId 0 reaches the _Collections variant, and every other value,
 * 1 included, calls Dimension.LoadedView.
 */
package com.soldavo.android.compose.tv.home

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import coil.size.Dimension
import coil.util._Collections
import java.util.ArrayList

// Recomposition callback for the list-based LoadedView screens; classId picks the screen.
class HomeViewSyntheticLambda2(
    private val navController: NavHostController?,
    private val list: ArrayList<*>,
    private val changed: Int,
    private val classId: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changedFlags: Int) {
        // The changedFlags argument goes unused, and the saved flags get their lowest bit set
        // before being passed on.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        when (classId) {
            0 -> _Collections.LoadedView(navController, list, composer, updateChangedFlags)
            1 -> Dimension.LoadedView(navController, list, composer, updateChangedFlags)
            else -> Dimension.LoadedView(navController, list, composer, updateChangedFlags)
        }
    }
}
