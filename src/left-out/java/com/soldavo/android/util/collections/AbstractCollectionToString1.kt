/*
 * Bundles many unrelated one-argument callbacks into one class. The integer classId picks the
 * behaviour, and captured holds the object that behaviour acts on. The generic invoke(Any?) is the
 * entry point: it either handles a case itself or casts its argument and forwards it to a typed
 * overload for activities, drawables, integer indexes or float ratings, and each overload switches
 * on classId again. Every branch casts captured, and most also cast the argument, to fixed types,
 * so the classId chosen at construction must match both the captured object and the later
 * argument. Otherwise a ClassCastException is thrown, except in the equality case, which yields
 * false.
 */
package com.soldavo.android.util.collections

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View

import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SeriesSearchResult
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.dash.Subtitle
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.MusicPlayerActivity
import com.soldavo.android.ui.activity.OfflineActivity.OfflineViewHolder
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.bottomsheet.FavoritesSortBottomSheetDialog
import com.soldavo.android.ui.fragment.ArtistDetailsFragment.BlurHeaderListener
import com.soldavo.android.ui.fragment.ArtistDetailsFragment.HeaderPresenter
import com.soldavo.android.ui.fragment.AudiobookBookmarkListFragment
import com.soldavo.android.ui.fragment.BorrowingHistoryFragment.HistoryViewHolder
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.ui.fragment.BrowseMoreTrendingTitlesFragment
import com.soldavo.android.ui.fragment.BrowsePublisherFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.ui.leanback.presenter.ReportProblemPresenter
import com.soldavo.android.ui.miniplayer.MiniPlayerView
import com.soldavo.android.ui.tab.HoldsTab.HoldsViewHolder
import com.soldavo.android.ui.tab.TitleRequestsTab.RequestsViewHolder
import com.soldavo.android.video.leanback.ExoPlayerAdapter
import com.soldavo.android.video.leanback.VideoMediaPlayerGlue
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

import java.io.IOException

import kotlin.UShort
import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.sync.SemaphoreImpl

import okhttp3.internal.cache.DiskLruCache

import org.json.JSONObject

/**
 * Shared one-argument callback; [classId] selects which behaviour runs against [captured].
 */
class `AbstractCollection$toString$1`(val classId : Int, val captured : Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Handles ids 13, 14 and 17, and id 18 falls to the else branch. Each branch uses the passed
     * activity or the captured fragment to show or add UI.
     */
    fun invoke(activity: Activity) {
        when (classId) {
            13 -> {
                val captured = captured as BrowseFavoriteItemsFragment

                run {
                            // Offers the three favorites orders with the fragment's current sort
                            // passed in, and the chosen order goes back through updateSort.
                            val dialog = FavoritesSortBottomSheetDialog(activity, arrayOf(
                                        FavoritesSort.NONE,
                                        FavoritesSort.A_Z,
                                        FavoritesSort.Z_A), captured.sort) { sort ->
                                captured.updateSort(sort)
                            }
                            dialog.show()
                            // The dialog is stored on the fragment only after show(), so the
                            // fragment's field holds the dialog that is already on screen.
                            captured.bottomSheetDialog = dialog
                        }
            }
            14 -> {
                val captured = captured as BrowseMoreTrendingTitlesFragment

                run {
                            // LENGTH_INDEFINITE keeps the error message visible until the OK
                            // action dismisses it.
                            val snackbar = Snackbar.make(captured.recyclerView, captured.getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                            snackbar.setAction(R.string.ok_button_label) { snackbar.dismiss() }
                            snackbar.show()
                        }
            }
            17 -> {
                val captured = captured as BrowseSeriesFragment

                run {
                            // The sign-up event is recorded even when the fragment has no activity
                            // and no registration screen is opened.
                            captured.controller.businessAnalyticsService.onSignUpClicked()

                            captured.activity?.let {
                                captured.startActivity(it.intentForRegistrationActivity())
                            }
                        }
            }
            else -> {
                val captured = captured as LeanbackTitleDetailsFragment

                run {
                            // Builds a single-action row with a fixed action id and header id and
                            // appends it to the fragment's existing rows adapter.
                            val action = Action(7L, captured.getString(R.string.guidance_title))
                            val adapter = ArrayObjectAdapter(ReportProblemPresenter(activity))
                            adapter.add(action)
                            val item = HeaderItem(4L, captured.getString(R.string.problems_header))
                            captured.rowsAdapter.add(ListRow(item, adapter))
                        }
            }
        }
    }

    /**
     * Reached for ids 1, 3, 4, 8, 11, 12, 19, 20 and 21, with 21 using the else branch. Each case
     * puts the same drawable behind the captured activity, holder or view.
     */
    fun invoke(background: Drawable) {
        when (classId) {
            1 -> {
                val captured = captured as AudiobookPlayerActivity

                run {
                            // The root view is looked up by id, so a layout without that id is
                            // skipped instead of throwing.
                            captured.findViewById<View?>(R.id.bg)?.background = background
                            val sleepTimerView = captured.sleepTimerView
                            // Each panel except the bookmark list is wrapped on its own, so a
                            // throw from one panel does not stop the panels after it.
                            try {
                                sleepTimerView.background = background
                                sleepTimerView.view?.background = background
                            } catch (e: Throwable) {
                                // no-op
                            }
                            val chapterListView = captured.chapterListView
                            try {
                                chapterListView.background = background
                                chapterListView.view?.background = background
                            } catch (e: Throwable) {
                                // no-op
                            }
                            val bookmarkListView = captured.bookmarkListView
                            // The bookmark list takes the drawable through its own drawable
                            // property and is not wrapped, so a throw here leaves the
                            // edit-bookmark and playback-speed panels unchanged.
                            bookmarkListView.drawable = background
                            bookmarkListView.view?.background = background
                            val editBookmarkView = captured.editBookmarkView
                            try {
                                editBookmarkView.background = background
                                editBookmarkView.view?.background = background
                            } catch (e: Throwable) {
                                // no-op
                            }
                            val playbackSpeedView = captured.playbackSpeedView
                            try {
                                playbackSpeedView.background = background
                                playbackSpeedView.view?.background = background
                            } catch (e: Throwable) {
                                // no-op
                            }
                        }
            }
            3 -> {
                val captured = captured as MusicPlayerActivity

                run {
                            captured.bg?.background = background
                        }
            }
            4 -> {
                val captured = captured as OfflineViewHolder

                run {
                            captured.container?.background = background
                        }
            }
            8 -> {
                val captured = captured as BlurHeaderListener

                run {
                            captured.header.setBackground(background)
                        }
            }
            11 -> {
                val captured = captured as View

                run {
                            captured.background = background
                        }
            }
            12 -> {
                val captured = captured as HistoryViewHolder

                run {
                            captured.container.background = background
                        }
            }
            19 -> {
                val captured = captured as MiniPlayerView

                run {
                            captured.background = background
                        }
            }
            20 -> {
                val captured = captured as HoldsViewHolder

                run {
                            captured.container?.background = background
                        }
            }
            else -> {
                val captured = captured as RequestsViewHolder

                run {
                            captured.container?.background = background
                        }
            }
        }
    }

    /**
     * Reached for ids 10 and 22, with 22 using the else branch. The integer is a bookmark sort
     * ordinal or a caption menu index.
     */
    fun invoke(sortTypeOrdinal: Int) {
        when (classId) {
            10 -> {
                val captured = captured as AudiobookBookmarkListFragment

                run {
                            // The raw ordinal is stored even when it does not map to a sort type.
                            captured.sortTypeOrdinal = sortTypeOrdinal

                            val callback = captured.callback
                            if (callback != null) {
                                // An ordinal outside values(), for example -1, throws inside the
                                // try and falls back to RECENT.
                                val type = try {
                                    AudiobookBookmarkSortType.values()[sortTypeOrdinal]
                                } catch (e: Throwable) {
                                    AudiobookBookmarkSortType.RECENT
                                }
                                // Sorting happens only when the fragment has a callback, and that
                                // callback must be the player activity for the cast to succeed.
                                val activity = callback as AudiobookPlayerActivity
                                activity.controller.sortBookmarks(type)
                            }
                        }
            }
            else -> {
                val captured = captured as ExoPlayerAdapter

                run {
                            val subtitles = captured.subtitles
                            // The open captions dialog is dismissed and cleared before the choice
                            // is applied, so a later selection cannot dismiss a stale dialog.
                            captured.captionsDialog?.dismiss()
                            captured.captionsDialog = null
                            captured.selectedCaptionIndex = sortTypeOrdinal
                            // index 0 turns captions off, any other index selects subtitles[index - 1]
                            if (sortTypeOrdinal == 0) {
                                val captionEventListener = captured.captionEventListener
                                if (captionEventListener != null) {
                                    val glue = captionEventListener as VideoMediaPlayerGlue
                                    val closedCaptioningAction = glue.closedCaptioningAction
                                    // The glue's captions action shows 0 for off and 1 for on, and
                                    // notifyActionChanged makes the control redraw with that
                                    // state.
                                    closedCaptioningAction.index = 0
                                    glue.notifyActionChanged(closedCaptioningAction)
                                }
                                captured.controller?.disableCaptions()
                            } else {
                                val captionEventListener = captured.captionEventListener
                                if (captionEventListener != null) {
                                    val glue = captionEventListener as VideoMediaPlayerGlue
                                    val closedCaptioningAction = glue.closedCaptioningAction
                                    closedCaptioningAction.index = 1
                                    glue.notifyActionChanged(closedCaptioningAction)
                                }
                                val controller = captured.controller
                                if (controller != null) {
                                    // For example, menu index 3 enables subtitles[2]; the listener
                                    // and controller are each checked for null separately, so the
                                    // button state and the active caption are updated
                                    // independently.
                                    val subtitle = subtitles[sortTypeOrdinal - 1] as Subtitle
                                    controller.internalEnableCaption(subtitle)
                                }
                            }
                        }
            }
        }
    }

    /**
     * Reached for ids 5, 6 and 7, with 7 using the else branch. The rating bar's float is
     * truncated by toInt, so 3.5 becomes 3 before it is sent.
     */
    fun invoke(f: Float) {
        when (classId) {
            5 -> {
                val captured = captured as MusicTitleDetailsUiDelegate

                run {
                            // The title id is widened to Long for rateTitle, and the dialog is
                            // dismissed only after the rating call returns.
                            captured.controller.rateTitle(captured.title.id.toLong(), f.toInt())
                            captured.dismissDialog()
                        }
            }
            6 -> {
                val captured = captured as NonListBasedTitleDetailsUiDelegate

                run {
                            captured.controller.rateTitle(captured.title.id.toLong(), f.toInt())
                            captured.dismissDialog()
                        }
            }
            else -> {
                val captured = captured as TelevisionTitleDetailsUiDelegate

                run {
                            captured.controller.rateTitle(captured.title.id.toLong(), f.toInt())
                            captured.dismissDialog()
                        }
            }
        }
    }

    /**
     * Dispatch table: side-effect branches return Unit, while ids 0, 16, 23, 24 and 25 return a
     * computed value.
     */
    override fun invoke(p1: Any?) : Any? {
        return when (classId) {
            // Element formatter for a collection's toString: an element that is the collection
            // itself prints as a placeholder, which avoids endless recursion when a collection
            // contains itself.
            0 -> { val it = p1
                val captured = captured

                (if (it === captured) "(this Collection)" else it.toString())
            }
            // The argument must be a Drawable, and the typed overload picks the target from
            // classId.
            1, 3, 4, 8, 11, 12, 19, 20, 21 -> {
                invoke(p1 as Drawable)
                Unit
            }
            2 -> {
                val captured = captured as HomeActivity

                run {
                            // Only a true value resumes the mini player; false does nothing.
                            val isVisible = p1 as Boolean
                            if (isVisible) {
                                captured.miniPlayerDelegate.onResumed()
                            }
                            Unit
                        }
            }
            // Any Number is accepted, so an Int or Double rating is converted to Float before
            // dispatch.
            5, 6, 7 -> {
                invoke((p1 as Number).toFloat())
                Unit
            }
            9 -> { val it = p1 as ArtistSummary
                val captured = captured as HeaderPresenter

                run {
                            // Opens a detail screen for the clicked artist's id through the
                            // presenter's fragment host.
                            val item = it

                            (captured.fragmentHost as FragmentHost).addFragment(
                                    UShort.newArtistDetailFragment(item.id))
                            Unit
                        }
            }
            // Any Number is accepted and truncated by toInt, so 2.9 arrives as 2.
            10, 22 -> {
                invoke((p1 as Number).toInt())
                Unit
            }
            // The argument must be an Activity for ids 13, 14, 17 and 18.
            13, 14, 17, 18 -> {
                invoke(p1 as Activity)
                Unit
            }
            15 -> { val it = p1 as SeriesListItem
                val captured = captured as BrowsePublisherFragment

                run {
                            // The series id is widened to Long before the browse screen is created
                            // and added.
                            captured.fragmentHost.addFragment(
                                    UShort.newBrowseSeriesFragment(it.seriesId.toLong()))
                            Unit
                        }
            }
            16 -> {
                // Equality test by titleId: if either side is not a SeriesTitleListItem, the cast
                // throws and the result is false.
                run {
                            try {
                                (p1 as SeriesTitleListItem).titleId == (captured as SeriesTitleListItem).titleId
                            } catch (e: Throwable) {
                                false
                            }
                        }
            }
            23 -> { val it = p1 as ServerResponse
                @Suppress("UNCHECKED_CAST")
                val captured = captured as Map<Long, Int>

                run {
                            JSONResponseParser.run {
                                // Missing data or search objects, or invalid JSON, throw here and
                                // are not caught, so the whole parse fails.
                                val root = JSONObject(it.responseBody).getJSONObject("data").getJSONObject("search")

                                // optInt gives 0 when found is absent, so a response without a
                                // count still parses.
                                val total = root.optInt("found")

                                val hits = root.getJSONArray("hits")
                                val list = ArrayList<SeriesTitleListItem>()
                                for (i in 0 until hits.length()) {
                                    // A hit that fails to parse is skipped, so for example 10 hits
                                    // with one bad entry give a list of 9 while total keeps the
                                    // server count.
                                    try {
                                        val hit = hits.getJSONObject(i)
                                        list.add(hit.getSeriesTitleListItem(captured))
                                    } catch (e: Throwable) {
                                        // no-op
                                    }
                                }

                                // The aggregations array is required; getJSONArray throws when it
                                // is absent.
                                val aggregations = root.getJSONArray("aggregations").aggregationsFromJson()

                                SeriesSearchResult(total, aggregations, list)
                            }
                        }
            }
            24 -> { val it = p1 as IntRange
                val captured = captured as CharSequence

                // IntRange bounds are inclusive, so 2..4 on "abcdef" yields "cde".
                captured.substring(it)
            }
            25 -> { val it = p1 as Throwable
                @Suppress("UNCHECKED_CAST")
                val captured = captured as (Throwable) -> Throwable

                // keep the copy only when it carries the original message
                runCatching {
                            val copy = captured(it)
                            // For example, with original IOException("x") a copy with message "x"
                            // is kept and a copy with message "y" is dropped; a throw from the
                            // copier also gives null through getOrNull.
                            if (it.message != copy.message && copy.message != it.toString()) null else copy
                        }.getOrNull()
            }
            26 -> {
                val captured = captured as SemaphoreImpl

                run {
                        // Releases one permit on the captured semaphore.
                        captured.release()
                        Unit
                    }
            }
            else -> {
                p1 as IOException
                val captured = captured as DiskLruCache

                run {
                            // Any IOException passed in only marks the cache journal as having
                            // errors; the exception itself is not rethrown.
                            captured.hasJournalErrors = true
                            Unit
                        }
            }
        }
    }
}
