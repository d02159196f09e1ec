/*
 * Single click handler whose behavior is picked by an integer action id, with two untyped
 * arguments whose expected types depend on that id. Each branch casts first and second to what it
 * needs, so a wrong pairing only fails, with a ClassCastException, when the view is clicked. Many
 * branches navigate by adding a fragment to a FragmentHost. Others open lending-info, theme or
 * forgot-PIN dialogs, forward to the mini player or presenter callbacks, or reset a filter. Any id
 * outside 0 to 11 falls through to the forgot-PIN dialog.
 */
package o.com.soldavo.android.ui.util

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.soldavo.android.R
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.fragment.BrowseCollectionGroupFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.miniplayer.MiniPlayerView
import com.soldavo.android.util.displayFlexBorrowsInfoDialog
import com.soldavo.android.util.displayInstantBorrowsInfoDialog
import com.soldavo.android.view.ForgotPinClickListener

import o.com.soldavo.android.bean.graphql.v2.Filter
import o.com.soldavo.android.bean.v4.Collection
import o.com.soldavo.android.bean.v4.Genre
import o.com.soldavo.android.bean.v4.HistoryTitleListItem
import o.com.soldavo.android.bean.v4.HoldListItem
import o.com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import o.com.soldavo.android.bean.v4.SeriesListItem
import o.com.soldavo.android.ui.fragment.myhoopla.BrandedBorrowedFragment
import o.com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import o.com.soldavo.android.ui.fragment.myhoopla.HomeViewAdapterInfoCallback
import o.com.soldavo.android.ui.miniplayer.MiniPlayerData
import o.com.soldavo.android.ui.recyclerview.v2.presenter.BorrowedTitleListItemPresenter
import o.com.soldavo.android.ui.recyclerview.v2.presenter.SeriesTitleListItemPresenter
import o.com.soldavo.android.ui.tab.BrowseKindCollectionsTab
import o.com.soldavo.android.ui.tab.BrowseKindTopGenresTab
import kotlin.jvm.functions.Function0
import com.soldavo.android.di.koin.instance.ResolutionContext

// actionId selects the click action; first and second are that action's arguments
class MultiActionClickListener (
        private val actionId: Int,
        private val first: Any?,
        private val second: Any?
) : View.OnClickListener {

    /**
     * v may be null; only branch 4 uses it, handing it on to MiniPlayerView.handleClick.
     */
    override fun onClick(v: View?) {
        when (actionId) {
            // first must be a FragmentHost and second a no-argument callback, run after the help
            // page is added.
            0 -> {
                (first as FragmentHost).addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BINGE_PASS, true))
                (second as Function0<*>).invoke()
            }
            1 -> {
                val adapter = first as BrandedBorrowedFragment.HomeViewAdapter
                val message = second as HomeLendingMessage
                // PPU licenses get the instant-borrows dialog and all others the flex-borrows
                // dialog; the callback is built with 0 or 1 to match.
                if (message.licenseType == LicenseType.PPU) {
                    displayInstantBorrowsInfoDialog(
                            message.lendingLimit,
                            adapter.context,
                            HomeViewAdapterInfoCallback(adapter, 0)
                    )
                } else {
                    displayFlexBorrowsInfoDialog(
                            message.lendingLimit,
                            adapter.context,
                            HomeViewAdapterInfoCallback(adapter, 1)
                    )
                }
            }
            // The host is reached through the adapter's fragment, and the title id comes from the
            // history item's id.
            2 -> {
                (first as BrandedBorrowedFragment.HomeViewAdapter).fragment.fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment((second as HistoryTitleListItem).id, ""))
            }
            // Hold items carry the title under titleId, not id, and the holds adapter holds its
            // own fragmentHost.
            3 -> (first as BrandedHoldsFragment.HoldsAdapter).fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment((second as HoldListItem).titleId, ""))
            4 -> MiniPlayerView.handleClick(first as MiniPlayerView, second as MiniPlayerData, v)
            5 -> {
                val presenter = first as BorrowedTitleListItemPresenter
                val item = second as HomeBorrowedTitleListItem
                // The selection callback runs before the play callback, and both get the same
                // item.
                presenter.onItemSelected.invoke(item)
                presenter.onPlaySelected.invoke(item.title, item.id)
            }
            6 -> {
                val presenter = first as SeriesTitleListItemPresenter
                val item = second as SeriesListItem
                // onItemSelected is nullable here, so it is skipped when unset, but the series
                // browse screen is opened either way.
                presenter.onItemSelected?.invoke(item)
                presenter.fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment(item.seriesId))
            }
            7 -> {
                val header = first as BrowseKindCollectionsTab.Header
                val tab = second as BrowseKindCollectionsTab
                val fragment: BrowseCollectionGroupFragment
                // Picks by the enum ordinal, so reordering the header type's constants changes the
                // mapping: ordinal 0 gives collection type 1, ordinal 1 gives 2, and any other
                // ordinal gives 0. Each case builds a fresh fragment carrying the tab's kind id.
                when (header.type.ordinal) {
                    0 -> {
                        fragment = BrowseCollectionGroupFragment()
                        fragment.arguments = Bundle().apply {
                            putLong("EXTRA_KIND_ID", tab.kindId)
                            putInt("EXTRA_COLLECTION_TYPE", 1)
                        }
                        tab.fragmentHost.addFragment(fragment)
                    }
                    1 -> {
                        fragment = BrowseCollectionGroupFragment()
                        fragment.arguments = Bundle().apply {
                            putLong("EXTRA_KIND_ID", tab.kindId)
                            putInt("EXTRA_COLLECTION_TYPE", 2)
                        }
                        tab.fragmentHost.addFragment(fragment)
                    }
                    else -> {
                        fragment = BrowseCollectionGroupFragment()
                        fragment.arguments = Bundle().apply {
                            putLong("EXTRA_KIND_ID", tab.kindId)
                            putInt("EXTRA_COLLECTION_TYPE", 0)
                        }
                        tab.fragmentHost.addFragment(fragment)
                    }
                }
            }
            8 -> (first as BrowseKindCollectionsTab).fragmentHost.addFragment(FragmentFactory.newBrowseCollectionFragment(second as Collection))
            9 -> {
                val tab = first as BrowseKindTopGenresTab
                val genre = second as Genre
                // Parent genres open their sub-genre list; genres without children open the genre
                // browse screen.
                if (genre.parent) {
                    tab.fragmentHost.addFragment(FragmentFactory.newBrowseSubGenresFragment(genre))
                } else {
                    tab.fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(genre))
                }
            }
            // Setting -1 clears the filter's selection before the callback runs.
            10 -> {
                (first as Filter).selectedIndex = -1
                (second as Function0<*>).invoke()
            }
            11 -> {
                val activity = first as AppCompatActivity

                // 0 = light, 1 = dark, 2 = follow system (only offered from Android 10)
                val defaultNightMode = AppCompatDelegate.getDefaultNightMode()
                var currentThemeChoice = 0
                // For example, MODE_NIGHT_NO keeps 0 and MODE_NIGHT_YES gives 1. Any other mode
                // gives 2 on Android 10 and above, but stays at 0 below that.
                if (defaultNightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                        currentThemeChoice = 1
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        currentThemeChoice = 2
                    }
                }

                // second must be the option labels, ordered to match indices 0 to 2. The choice is
                // handled by ThemeSelectionListener(1), and Cancel only dismisses.
                AlertDialog.Builder(activity).setTitle(R.string.theme_label)
                        .setSingleChoiceItems(second as Array<String>, currentThemeChoice, ThemeSelectionListener(1))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
            else -> {
                // Fallback for every other id, negative ones included; first must be a Context.
                val context = first as Context

                // Submit hands the context and the ResolutionContext from second to
                // ForgotPinClickListener, built with id 5.
                AlertDialog.Builder(context)
                        .setTitle(R.string.kids_mode_forgot_pin_modal_title)
                        .setMessage(R.string.kids_mode_forgot_pin_modal_message)
                        .setPositiveButton(
                                R.string.submit_button_label,
                                ForgotPinClickListener(5, second as ResolutionContext, context)
                        )
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        }
    }
}
