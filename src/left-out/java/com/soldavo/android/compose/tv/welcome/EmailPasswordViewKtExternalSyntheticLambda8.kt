/*
 * Runs one of two unrelated actions, picked by variant, over four untyped captured values that
 * each action casts to the types it needs. Variant 0 reads the e-mail and password from two
 * MutableStates and calls enactLogin on the model. Any other variant fills the fragment with a new
 * row of titles, an optional see-more entry and a header. A wrong capture type makes the matching
 * cast throw ClassCastException.
 */
package com.soldavo.android.compose.tv.welcome

import androidx.compose.runtime.MutableState
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.navigation.NavHostController

import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.ui.fragment.leanback.LeanbackFavoriteTitlesFragment
import com.soldavo.android.ui.leanback.presenter.selector.TitlePresenterSelector

import org.jsoup.helper.DataUtil

class EmailPasswordViewKtExternalSyntheticLambda8(
  private val first: Any?,
  private val second: Any?,
  private val third: Any?,
  private val fourth: Any?,
  private val variant: Int
) : Function0<Unit> {
  override fun invoke() {
    when (variant) {
      // Signs in with the entered e-mail and password.
      0 -> {
        // The cast to String throws if the state holds null, so both fields must hold text before
        // this runs.
        val email = (third as MutableState<*>).value as String
        val password = (fourth as MutableState<*>).value as String
        val model = first as EmailPasswordViewModel
        val navController = second as NavHostController
        model.enactLogin(email, password, navController)
      }
      // Shows the loaded favorite titles as a new row.
      else -> {
        val fragment = first as LeanbackFavoriteTitlesFragment
        // Titles have arrived, so the loading spinner and the no-title message are both hidden
        // before the row appears.
        fragment.hideSpinner()
        fragment.setNoTitleTextVisibility(false)
        val adapter = ArrayObjectAdapter(TitlePresenterSelector())
        adapter.addAll(0, second as List<*>?)
        val title = third as SeeMoreTitle?
        if (title != null) {
          adapter.add(title)
        }
        // The header name may be null.
        val row = ListRow(HeaderItem(fourth as String?), adapter)
        fragment.rowsAdapter.add(row)
        // Data readiness is signaled only after the row is already in rowsAdapter.
        val charset = fragment.mainFragmentAdapter.`val$manifestModules` as DataUtil.BomCharset
        fragment.mainFragmentAdapter
        charset.notifyDataReady()
      }
    }
  }
}
