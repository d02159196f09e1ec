/*
 * Turns one integer selector plus one captured object into a single-argument callback. When
 * invoked, it casts both the captured object and the argument to the types that selector expects,
 * then runs that action. Most actions are UI side effects, such as setting backgrounds, opening
 * fragments, showing snackbars or dialogs, and logging analytics, and these return Unit. Selectors
 * 1, 6, 26 and 28 return a Boolean or a parsed Long, and selector 2 returns a navigation
 * back-stack entry. Nothing is stored between calls besides the two constructor values. The
 * creator must pair each selector with a matching target and argument, because any mismatch fails
 * at the cast with ClassCastException.
 */
package coil.disk

import android.app.Activity
import android.app.Notification
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.core.view.SoftwareKeyboardControllerCompat
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.recyclerview.widget.ChildHelper
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.RepeatMode
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.compose.tv.ScaffoldRouteContent
import com.soldavo.android.compose.tv.routes.Routes
import com.soldavo.android.controller.ArtistDetailsControllerImpl
import com.soldavo.android.controller.AudiobookPlayerControllerImpl
import com.soldavo.android.controller.FavoritesTabControllerImpl
import com.soldavo.android.notification.AudioPlayerNotificationFactory
import com.soldavo.android.ui.activity.AudiobookPlayerActivity
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.MusicPlayerActivity
import com.soldavo.android.ui.activity.OfflineActivity
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.bottomsheet.FavoritesSortBottomSheetDialog
import com.soldavo.android.ui.fragment.AudiobookBookmarkListFragment
import com.soldavo.android.ui.fragment.BrandedBorrowingHistoryFragment
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.BrowseMoreAIMLTitlesFragment
import com.soldavo.android.ui.fragment.BrowseMoreTrendingTitlesFragment
import com.soldavo.android.ui.fragment.BrowsePublisherFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.ui.leanback.presenter.ReportProblemPresenter
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.util.updateMaxLinesForHoopla
import kotlin.composable
import kotlin.jvm.internal.Ref

/**
 * Single-argument callback that runs one of several actions, chosen by [classId],
 * against the captured [target].
 */
class DispatchLambda(
    @JvmField val classId: Int,
    @JvmField val target: Any?
) : (Any?) -> Any? {

    /**
     * Builds the navigation variant: selector 2 with the navigator as target, so invoke maps
     * back-stack entries through that navigator.
     */
    constructor(navigator: Navigator<*>, options: NavOptions?) : this(2, navigator)

    /**
     * Each branch returns from inside the when, so exactly one action runs per call. Selectors
     * outside 0..28, negative ones included, fall through to the last branch, not to an error.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? {
        when (classId) {
            // Ignores the argument and only flags the captured cache as having journal errors.
            0 -> {
                (target as DiskLruCache).hasJournalErrors = true
                return Unit
            }
            // Works as a "key is missing" predicate. It yields true when the referenced Bundle is
            // still unset or lacks the key. For example, with a Bundle holding only "id", the
            // argument "id" gives false and "page" gives true.
            1 -> {
                val str = obj as String
                val element = (target as Ref.ObjectRef<*>).element
                return element == null || !(element as Bundle).containsKey(str)
            }
            // Maps an existing back-stack entry through the captured navigator. A missing
            // destination, or a navigator that returns null, yields null. An equal destination
            // reuses the same entry. A different destination gets a fresh entry from the
            // navigator's state, with its defaults merged into the old arguments.
            2 -> {
                val backStackEntry = obj as NavBackStackEntry
                val navDestination: NavDestination? = backStackEntry.destination
                var entry: NavBackStackEntry? = null
                if (navDestination != null) {
                    val impl = backStackEntry.impl
                    impl.`getArguments$navigation_common_release`()
                    val navigator = target as Navigator<NavDestination>
                    val navigate = navigator.navigate(navDestination)
                    if (navigate != null) {
                        entry = if (navigate == navDestination) {
                            backStackEntry
                        } else {
                            navigator.state.createBackStackEntry(
                                navigate,
                                navigate.addInDefaultArgs(impl.`getArguments$navigation_common_release`())
                            )
                        }
                    }
                }
                return entry
            }
            // Registers five composable routes on the builder in this order. Each route's content
            // gets the shared controller and its own index, 0 through 4, matching the order of the
            // calls.
            3 -> {
                val navGraphBuilder = obj as NavGraphBuilder
                val navHostController = target as NavHostController
                composable(navGraphBuilder, Routes.Splash::class, ComposableLambdaImpl(true, -644910922, ScaffoldRouteContent(navHostController, 0)))
                composable(navGraphBuilder, Routes.Welcome::class, ComposableLambdaImpl(true, -1766195987, ScaffoldRouteContent(navHostController, 1)))
                composable(navGraphBuilder, Routes.SignIn::class, ComposableLambdaImpl(true, -1573264786, ScaffoldRouteContent(navHostController, 2)))
                composable(navGraphBuilder, Routes.EmailPassword::class, ComposableLambdaImpl(true, -1380333585, ScaffoldRouteContent(navHostController, 3)))
                composable(navGraphBuilder, Routes.Home::class, ComposableLambdaImpl(true, -1187402384, ScaffoldRouteContent(navHostController, 4)))
                return Unit
            }
            // Starts playback only when the controller currently has transport controls; otherwise
            // the call does nothing.
            4 -> {
                (target as AudiobookPlayerControllerImpl).transportControls?.play()
                return Unit
            }
            // The analytics event is sent before the callback check, so it is logged even when no
            // host is attached to open the list.
            5 -> {
                val str = obj as String
                val favoritesTabControllerImpl = target as FavoritesTabControllerImpl
                favoritesTabControllerImpl.businessAnalyticsService.onFavoritesSeeMoreClicked(str)
                val callback = favoritesTabControllerImpl.callback
                if (callback != null) {
                    val fragmentHost = callback.fragmentHost
                    val browseFavoriteItemsFragment = BrowseFavoriteItemsFragment()
                    // The arguments are set before the fragment is added, so it reads the series
                    // title and item type as soon as it is created.
                    val bundle = Bundle()
                    bundle.putInt("EXTRA_TOOL_BAR_TITLE_ID", R.string.browse_favorite_series_label)
                    bundle.putSerializable("EXTRA_FAVORITE_ITEM_TYPE", FavoriteItemType.SERIES)
                    browseFavoriteItemsFragment.arguments = bundle
                    fragmentHost.addFragment(browseFavoriteItemsFragment)
                }
                return Unit
            }
            // Picks a numeric id at offset i+1 or i+2 of the captured list. For list
            // ["a","42","7"] and i=0, "42" is all digits and yields 42. For ["a","x","7"] it falls
            // back to 7. An index past the end throws IndexOutOfBoundsException.
            6 -> {
                val i = obj as Int
                val list = target as List<*>
                val str = list[i + 1] as CharSequence?
                if (!str.isNullOrEmpty() && str.all { it.isDigit() }) {
                    // A digit-only string too long for a Long still throws NumberFormatException
                    // from toLong.
                    return (list[i + 1] as String).toLong()
                }
                return (list[i + 2] as String).toLong()
            }
            // Builds and posts a playback notification. When no artwork bitmap is passed, a large
            // icon is used in its place.
            7 -> {
                var largeBitmap = obj as Bitmap?
                val listenerSet = target as ListenerSet<*>
                if (largeBitmap == null) {
                    val app = listenerSet.iterationFinishedEvent as App
                    // Renders the vector icon at its intrinsic size into an ARGB_8888 bitmap. A
                    // missing drawable, or a non-positive intrinsic size rejected by createBitmap,
                    // throws and drops to the raster fallback resource.
                    largeBitmap = try {
                        val resources = app.resources
                        val theme = app.theme
                        val drawable = resources.getDrawable(R.drawable.icon_large, theme)!!
                        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        drawable.setBounds(0, 0, canvas.width, canvas.height)
                        drawable.draw(canvas)
                        bitmap
                    } catch (unused: Exception) {
                        BitmapFactory.decodeResource(app.resources, R.drawable.icon_large_no_r)
                    }
                }
                // The playlist item, the flag, the repeat and shuffle modes, and the factory all
                // come from fields of the captured set. The built notification then goes to the
                // stored handler function.
                val playlistItem = listenerSet.queuedEvents as PlaylistItem
                val notification = (listenerSet.clock as AudioPlayerNotificationFactory.Factory).build(
                    playlistItem,
                    listenerSet.released,
                    largeBitmap!!,
                    listenerSet.listeners as RepeatMode,
                    listenerSet.flushingEvents as ShuffleMode
                )
                (listenerSet.handler as (Notification) -> Unit).invoke(notification)
                return Unit
            }
            // Applies one background drawable to the root view and to every panel of the player.
            // Each panel except the bookmark list is wrapped so that any Throwable is ignored and
            // the remaining panels are still updated.
            8 -> {
                val drawable = obj as Drawable
                val audiobookPlayerActivity = target as AudiobookPlayerActivity
                audiobookPlayerActivity.findViewById<View>(R.id.bg)?.background = drawable
                val sleepTimerView = audiobookPlayerActivity.sleepTimerView
                try {
                    sleepTimerView.background = drawable
                    sleepTimerView.view?.background = drawable
                } catch (unused: Throwable) {
                }
                val chapterListView = audiobookPlayerActivity.chapterListView
                try {
                    chapterListView.background = drawable
                    chapterListView.view?.background = drawable
                } catch (unused2: Throwable) {
                }
                // This step is not guarded, so an exception here propagates and leaves the
                // edit-bookmark and playback-speed panels unchanged.
                val bookmarkListView = audiobookPlayerActivity.bookmarkListView
                bookmarkListView.drawable = drawable
                bookmarkListView.view?.background = drawable
                val editBookmarkView = audiobookPlayerActivity.editBookmarkView
                try {
                    editBookmarkView.background = drawable
                    editBookmarkView.view?.background = drawable
                } catch (unused3: Throwable) {
                }
                val playbackSpeedView = audiobookPlayerActivity.playbackSpeedView
                try {
                    playbackSpeedView.background = drawable
                    playbackSpeedView.view?.background = drawable
                } catch (unused4: Throwable) {
                }
                return Unit
            }
            // Resumes the mini player only when the argument is true; false is a no-op.
            9 -> {
                if (obj as Boolean) {
                    (target as HomeActivity).miniPlayerDelegate.onResumed()
                }
                return Unit
            }
            // Swaps the bitmap into the chat-assistant layer of the button's layered icon, then
            // re-sets and invalidates the drawable so the new layer is drawn.
            10 -> {
                val floatingActionButton = target as FloatingActionButton
                val bitmapDrawable = BitmapDrawable(floatingActionButton.resources, obj as Bitmap?)
                val layerDrawable = floatingActionButton.drawable as? LayerDrawable
                layerDrawable?.setDrawableByLayerId(R.id.chat_assistant_icon, bitmapDrawable)
                floatingActionButton.setImageDrawable(layerDrawable)
                floatingActionButton.invalidate()
                return Unit
            }
            // Sets the background only when the activity's background view exists.
            11 -> {
                val drawable = obj as Drawable
                (target as MusicPlayerActivity).bg?.background = drawable
                return Unit
            }
            // Sets the background only when the holder's container view exists.
            12 -> {
                val drawable = obj as Drawable
                (target as OfflineActivity.OfflineViewHolder).container?.background = drawable
                return Unit
            }
            // The float rating is truncated toward zero by toInt, so 3.5 is sent as 3. The dialog
            // closes only after the rating call returns. Selectors 14 and 15 repeat this for the
            // other two delegate types.
            13 -> {
                val delegate = target as MusicTitleDetailsUiDelegate
                delegate.controller.rateTitle(delegate.title.id, (obj as Float).toInt())
                delegate.dismissDialog()
                return Unit
            }
            14 -> {
                val delegate = target as NonListBasedTitleDetailsUiDelegate
                delegate.controller.rateTitle(delegate.title.id, (obj as Float).toInt())
                delegate.dismissDialog()
                return Unit
            }
            15 -> {
                val delegate = target as TelevisionTitleDetailsUiDelegate
                delegate.controller.rateTitle(delegate.title.id, (obj as Float).toInt())
                delegate.dismissDialog()
                return Unit
            }
            16 -> {
                (target as SoftwareKeyboardControllerCompat.Impl20).mView.background = obj as Drawable
                return Unit
            }
            // Opens the artist's detail screen through the host held by the helper, then reports
            // the click with the summary's carousel item id.
            17 -> {
                val artistSummary = obj as ArtistSummary
                val childHelper = target as ChildHelper
                (childHelper.mBucket as FragmentHost).addFragment(FragmentFactory.newArtistDetailFragment(artistSummary.id))
                val artistDetailsControllerImpl = childHelper.mViewInRemoveView as ArtistDetailsControllerImpl
                val carouselItemId = artistSummary.carouselItemId
                artistDetailsControllerImpl.businessAnalyticsWebService.onArtistDetailsViewSimilarArtistsItemClicked(carouselItemId)
                return Unit
            }
            // The raw ordinal is stored even when no callback is attached. An ordinal outside the
            // enum, for example -1, is still stored as given, but sorting falls back to RECENT.
            18 -> {
                val i = obj as Int
                val audiobookBookmarkListFragment = target as AudiobookBookmarkListFragment
                audiobookBookmarkListFragment.sortTypeOrdinal = i
                val callback = audiobookBookmarkListFragment.callback
                if (callback != null) {
                    val audiobookBookmarkSortType = try {
                        AudiobookBookmarkSortType.values()[i]
                    } catch (unused: Throwable) {
                        AudiobookBookmarkSortType.RECENT
                    }
                    callback.controller.sortBookmarks(audiobookBookmarkSortType)
                }
                return Unit
            }
            19 -> {
                (target as View).background = obj as Drawable
                return Unit
            }
            20 -> {
                (target as BrandedBorrowingHistoryFragment.HistoryViewHolder).container.background = obj as Drawable
                return Unit
            }
            // Offers three sort choices with the fragment's current sort preselected, and routes
            // the choice to onUpdatedSort. The dialog is kept on the fragment after showing.
            21 -> {
                val activity = obj as Activity
                val browseFavoriteItemsFragment = target as BrowseFavoriteItemsFragment
                val favoritesSortBottomSheetDialog = FavoritesSortBottomSheetDialog(
                    activity,
                    arrayOf(FavoritesSort.NONE, FavoritesSort.A_Z, FavoritesSort.Z_A),
                    browseFavoriteItemsFragment.sort,
                    browseFavoriteItemsFragment::onUpdatedSort
                )
                favoritesSortBottomSheetDialog.show()
                browseFavoriteItemsFragment.bottomSheetDialog = favoritesSortBottomSheetDialog
                return Unit
            }
            // Only logs the carousel click for the tapped title; no navigation happens here.
            22 -> {
                val titleListItem = obj as TitleListItem
                val browseImprintControllerImpl = (target as BrowseImprintFragment.RecentTitlesPresenter).controller
                val carouselItemId = titleListItem.carouselItemId
                browseImprintControllerImpl.businessAnalyticsWebService.onBrowseImprintCarouselItemClicked(carouselItemId)
                return Unit
            }
            // Shows an indefinite error snackbar on the list with an OK action. The empty action
            // still renders the button, and Snackbar dismisses itself when the button is tapped.
            // The line-limit helper is applied before show. Selector 24 does the same for the
            // trending list.
            23 -> {
                val browseMoreAIMLTitlesFragment = target as BrowseMoreAIMLTitlesFragment
                val snackbar = Snackbar.make(browseMoreAIMLTitlesFragment.recyclerView, browseMoreAIMLTitlesFragment.getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.ok_button_label) { }
                updateMaxLinesForHoopla(snackbar)
                snackbar.show()
                return Unit
            }
            24 -> {
                val browseMoreTrendingTitlesFragment = target as BrowseMoreTrendingTitlesFragment
                val snackbar = Snackbar.make(browseMoreTrendingTitlesFragment.recyclerView, browseMoreTrendingTitlesFragment.getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.ok_button_label) { }
                updateMaxLinesForHoopla(snackbar)
                snackbar.show()
                return Unit
            }
            // Opens the browse screen for the tapped series id through the fragment's host.
            25 -> {
                val seriesListItem = obj as SeriesListItem
                val fragmentHost = (target as BrowsePublisherFragment).fragmentHost
                fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment(seriesListItem.seriesId))
                return Unit
            }
            // Acts as an equality test that matches items by title id. An argument of another
            // type, or null, fails the cast and yields false.
            26 -> {
                val seriesTitleListItem = target as SeriesTitleListItem
                return try {
                    (obj as SeriesTitleListItem).titleId == seriesTitleListItem.titleId
                } catch (unused: Throwable) {
                    false
                }
            }
            // Logs the sign-up click under the series view. The registration screen starts only
            // while the fragment is attached to an activity.
            27 -> {
                val browseSeriesFragment = target as BrowseSeriesFragment
                (browseSeriesFragment.controller.businessAnalyticsService as BusinessAnalyticsServiceImpl).onSignUpClicked(BusinessAnalyticsViewName.BROWSE_SERIES)
                val activity = browseSeriesFragment.activity
                if (activity != null) {
                    browseSeriesFragment.startActivity(intentForRegistrationActivity(activity))
                }
                return Unit
            }
            // Matches chat messages by id only when both are response titles. Any other pairing
            // fails a cast inside the try and yields false.
            28 -> {
                val chatMessage = target as ChatMessage
                return try {
                    (obj as ChatMessage.ResponseTitle).id == (chatMessage as ChatMessage.ResponseTitle).id
                } catch (unused: Throwable) {
                    false
                }
            }
            else -> {
                // Appends one row to the details adapter: a header and a single action, both with
                // fixed ids, drawn by the problem-report presenter built on the passed activity.
                val activity = obj as Activity
                val leanbackTitleDetailsFragment = target as LeanbackTitleDetailsFragment
                val action = Action(7L, leanbackTitleDetailsFragment.getString(R.string.guidance_title))
                val reportProblemPresenter = ReportProblemPresenter(activity)
                val arrayObjectAdapter = ArrayObjectAdapter(reportProblemPresenter)
                arrayObjectAdapter.add(action)
                leanbackTitleDetailsFragment.rowsAdapter.add(
                    ListRow(HeaderItem(4L, leanbackTitleDetailsFragment.getString(R.string.problems_header), 0), arrayObjectAdapter)
                )
                return Unit
            }
        }
    }
}
