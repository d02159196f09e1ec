/*
 * Packs several unrelated callbacks into one function object: the three fields carry a receiver,
 * an element and a context whose types depend on classId, and each invoke overload casts them for
 * the branch it runs. The (Any?) entry point routes ids 2 to 6 and 8 to the Activity overload, 0
 * and any unlisted id to the Throwable overload, and handles 1 and 7 itself. The Activity overload
 * drives fragment UI such as menus, lists, error dialogs and tutorials. The Throwable overload
 * hands a channel element that was never delivered to its undelivered-element handler.
 */
package kotlinx.coroutines.internal

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.handlePostBorrowTutorial
import com.google.common.base.Predicates
import com.soldavo.android.R
import com.soldavo.android.audio.LeanbackPlaybackSpeed
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.SearchCategoriesData
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.controller.BrowseSeriesControllerImpl
import com.soldavo.android.ui.fragment.BaseBottomNavigationFragment
import com.soldavo.android.ui.fragment.BrowseCollectionGroupFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment
import com.soldavo.android.ui.fragment.ChatAssistantFragment
import com.soldavo.android.ui.fragment.SearchResultsFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackAudioPlayerFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.DynamicArtistsCarouselPresenter
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.CHANNEL_CLOSED
import kotlinx.coroutines.handleCoroutineException
import okio.Okio
import kotlin.coroutines.CoroutineContext

/** Shared one-argument lambda; [classId] selects which behaviour runs. */
class BindCancellationFun1(
    val thisBindCancellationFun: Any?,
    val element: Any?,
    val context: Any?,
    val classId: Int
): kotlin.jvm.internal.Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Runs the UI branch for classId, using the given Activity as the Context. Ids 2 to 6 have
     * their own branch; any other id, including 8 from the dispatcher, is treated as a
     * LeanbackTitleDetailsFragment.
     */
    fun invoke(activity: Activity) {
        when (classId) {
            2 -> {
                (thisBindCancellationFun as BaseBottomNavigationFragment).run {

                    (element as Menu).run {
                        (this@BindCancellationFun1.context as android.view.MenuInflater).inflate(
                            R.menu.home,
                            this
                        )

                        // The safe cast leaves kidsModeMenuIcon null when the item is missing or
                        // its action view is not an ImageView, and then no click listener is set.
                        // updateKidsModeMenuItem runs after the field is assigned, so it sees the
                        // current icon.
                        kidsModeMenuIcon = findItem(R.id.kids_mode)?.actionView as? ImageView
                        kidsModeMenuIcon?.setOnClickListener { switchKidsMode() }
                        updateKidsModeMenuItem()
                    }
                }
                Unit
            }
            3 -> {
                thisBindCancellationFun as BrowseCollectionGroupFragment

                // Only the first call sets the name and toolbar title. If that first batch is
                // empty, it reports an error and returns before any adapter is built, so a later
                // non-empty batch then creates the adapter.
                if (!thisBindCancellationFun.initialized) {
                    thisBindCancellationFun.initialized = true
                    thisBindCancellationFun.collectionGroupName = element as String
                    Predicates.setToolbarTitle(thisBindCancellationFun.fragmentHost, element)
                    if ((context as List<*>).isEmpty()) {
                        thisBindCancellationFun.onError1()
                        return
                    }
                }

                //update UI
                with(thisBindCancellationFun.recyclerView) {
                    // The first batch that reaches here creates an ObjectAdapter over a copy of
                    // the list. Later batches are appended with addItems, and empty ones change
                    // nothing.
                    if (adapter !is ObjectAdapter) {
                        //create UI
                        adapter = ObjectAdapter(
                            activity,
                            ArrayList(this@BindCancellationFun1.context as List<*>),
                            DynamicArtistsCarouselPresenter(thisBindCancellationFun.fragmentHost, 1),
                            BrowseSeriesFragment.InnerDataSource(thisBindCancellationFun, 3)
                        )
                    } else {
                        //update UI
                        if ((this@BindCancellationFun1.context as List<*>).isNotEmpty()) {
                            (adapter as ObjectAdapter)
                                .addItems(this@BindCancellationFun1.context as List<*>)
                        }
                    }
                }
                Unit
            }
            4 -> {
                (thisBindCancellationFun as ErrorResponse).run {
                    // Each listed borrow, hold or request failure gets its own dialog, stored in
                    // alertDialog. Three of them append a tip string to the server error after a
                    // blank line. Any other action goes to onFailure with the bare error.
                    when (action) {
                        ErrorResponseAction.BORROW_FAILED_MAX_HOLDS -> {
                            val message = error + "\n\n" + activity.getString(R.string.borrow_failed_max_flex_borrows_tip)
                            (element as BrowseSeriesFragment).run {
                                alertDialog =
                                    Okio.displayBorrowFailedMaxHoldsDialog(activity, message,
                                        ChatAssistantFragment.HandleErrorResponse11(5,this),
                                        BrowseSeriesFragment.HandleGenericErrorResponse12(this, this@BindCancellationFun1.context as SeriesTitleListItem, 0))
                            }
                        }
                        ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED -> (element as BrowseSeriesFragment).run {
                            alertDialog = Okio.displayBorrowFailedHoldRequiredDialog(activity, error,
                                BrowseSeriesFragment.HandleGenericErrorResponse12(this, this@BindCancellationFun1.context as SeriesTitleListItem, 1))
                        }
                        ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED -> (element as BrowseSeriesFragment).run {
                            alertDialog = Okio.displayBorrowFailedRequestRequiredDialog(activity, error,
                                BrowseSeriesFragment.HandleGenericErrorResponse12(this, this@BindCancellationFun1.context as SeriesTitleListItem, 2))
                        }
                        // This dialog gets only the error text and no extra handlers.
                        ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES -> (element as BrowseSeriesFragment).run {
                            alertDialog = Okio.displayBorrowFailedNoEstLicensesDialog(activity, error)
                        }
                        ErrorResponseAction.HOLD_FAILED_MAX_HOLDS -> {
                            val message = error + "\n\n" + activity.getString(R.string.hold_failed_max_holds_tip)
                            (element as BrowseSeriesFragment).run {
                                alertDialog =
                                    Okio.displayHoldFailedDialog(activity, message,
                                        ChatAssistantFragment.HandleErrorResponse11(6,this),
                                        BrowseSeriesFragment.HandleGenericErrorResponse12(this, this@BindCancellationFun1.context as SeriesTitleListItem, 3))
                            }
                        }
                        ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS -> {
                            val message = error + "\n\n" + activity.getString(R.string.request_failed_max_requests_tip)
                            (element as BrowseSeriesFragment).run {
                                alertDialog =
                                    Okio.displayTitleRequestFailedMaxTitleRequestsDialog(activity, message,
                                        ChatAssistantFragment.HandleErrorResponse11(7,this))
                            }
                        }
                        else -> (element as BrowseSeriesFragment).onFailure(error)
                    }
                    Unit
                }
                Unit
            }
            // Dismisses the current dialog before updating the item, then shows the post-borrow
            // tutorial for the TutorialType held in context.
            5 -> {
                with((thisBindCancellationFun as BrowseSeriesFragment)) {
                    dismissDialog()
                    handleItemUpdate((element as SeriesTitleListItem))
                    handlePostBorrowTutorial(fragmentHost, this@BindCancellationFun1.context as TutorialType)
                    Unit
                }
                Unit
            }
            6 -> {
                thisBindCancellationFun as CategoriesSearchResultsFragment
                thisBindCancellationFun.initialized = true

                val objects = ArrayList<Any>()
                val results = (element as SearchCategoriesData)

                // Builds one flat list: for each non-empty group, in the order collections,
                // genres, subjects, a ResultLabel followed by its items. E.g. two collections, no
                // genres and one subject give five entries: label, two collections, label,
                // subject. When all three groups are empty, the list holds just one Job.Key()
                // entry.
                if (results.collections.isEmpty() && results.genres.isEmpty() && results.subjects.isEmpty()) {
                    objects.add(Job.Key())
                } else {
                    if (results.collections.isNotEmpty()) {
                        objects.add(CategoriesSearchResultsFragment.ResultLabel(thisBindCancellationFun.getString(R.string.collections_label)))
                        objects.addAll(results.collections)
                    }
                    if (results.genres.isNotEmpty()) {
                        objects.add(CategoriesSearchResultsFragment.ResultLabel(thisBindCancellationFun.getString(R.string.genres_label)))
                        objects.addAll(results.genres)
                    }
                    if (results.subjects.isNotEmpty()) {
                        objects.add(CategoriesSearchResultsFragment.ResultLabel(thisBindCancellationFun.getString(R.string.subjects_label)))
                        objects.addAll(results.subjects)
                    }
                }

                //update UI
                with(thisBindCancellationFun.recyclerView) {
                    // A new adapter replaces the old one on every call, unlike the append path in
                    // branch 3. The String in context is handed to the presenter selector.
                    adapter =
                        ObjectAdapter(
                            activity,
                            objects,
                            CategoriesSearchResultsFragment.CategoriesPresenterSelector(
                                activity,
                                this@BindCancellationFun1.context as String,
                                SearchResultsFragment.OnResults11(5,thisBindCancellationFun)
                            ),
                            null
                        )
                }
                Unit
            }
            else -> {
                (thisBindCancellationFun as LeanbackTitleDetailsFragment).run {
                    // Any previous dialog is cleared first. A new one is shown only for a
                    // non-empty message, and onTitleLoaded runs with the Title either way.
                    clearAlertDialog()
                    if (!TextUtils.isEmpty(element as String)) {
                        alertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                            .setTitle("")
                            .setMessage(element)
                            .setPositiveButton(R.string.ok_button_label,
                                LeanbackTitleDetailsFragment.OnTitleBorrowed11(this,0)).show()
                    }
                    onTitleLoaded(this@BindCancellationFun1.context as Title)
                    Unit
                }
                Unit
            }

        }
        Unit
    }

    /**
     * The Throwable argument is not read; only classId and the stored fields decide what happens.
     * Ids other than 0 call the BufferedChannel's onUndeliveredElement with element and context,
     * unless element is the CHANNEL_CLOSED marker.
     */
    fun invoke(e: Throwable?) {
        when (classId) {
            0 -> {
                // For id 0 the receiver is the undelivered-element callback. An exception it
                // throws comes back as the return value instead of propagating, and is then
                // reported through the coroutine context.
                val undeliveredElementException = (thisBindCancellationFun as (Any?) -> Unit).callUndeliveredElementCatchingException(element, null)
                if (undeliveredElementException != null) {
                    handleCoroutineException(context as CoroutineContext, undeliveredElementException)
                }
            }
            else ->
                if (element !== CHANNEL_CLOSED)
                    (thisBindCancellationFun as BufferedChannel<Any?>)
                        .onUndeliveredElement!!.callUndeliveredElement(element, context as CoroutineContext)
        }
    }

    /**
     * Entry point for callers holding a plain (Any?) -> Unit. It casts p1 to the type its branch
     * expects and returns Unit.
     */
    override fun invoke(p1: Any?): kotlin.Unit {
        when (classId) {
            0 -> invoke(p1 as Throwable?)
            1 -> {
                val errorResponse = p1 as ErrorResponse
                with(thisBindCancellationFun as BrowseSeriesControllerImpl) {
                    // Notifies the callback with an empty third argument. It then records the
                    // failure for the series and title, using the message from the webservices
                    // ErrorResponse in context, which is a different type from the bean
                    // ErrorResponse in p1.
                    callback?.onTitleRequestFailed(
                        element as SeriesTitleListItem,
                        errorResponse,
                        ""
                    )

                    businessAnalyticsService.onSeriesRequestFailure(series.id,
                        (element as SeriesTitleListItem).titleId,
                        (this@BindCancellationFun1.context as com.soldavo.android.webservices.ErrorResponse<*>).errorMessage)
                }
            }
            2,3,4,5,6 -> invoke(p1 as Activity)
            7 -> {
                // p1 is the chosen option index. The dialog is closed first, and fromInt turns the
                // index into a speed that is compared with the current one held in context.
                val selection = (p1 as Number).toInt()
                (thisBindCancellationFun as AlertDialog).dismiss()
                (element as LeanbackAudioPlayerFragment).run {
                    (this@BindCancellationFun1.context as LeanbackPlaybackSpeed).run {
                        val newSpeed = LeanbackPlaybackSpeed.fromInt(selection)
                        // Nothing is sent when the speed is unchanged. Otherwise the new speed
                        // goes as a float extra in a custom media-session action; the send is
                        // skipped if there is no controller, and any exception it throws is caught
                        // and ignored.
                        if (this != newSpeed) {
                            val adapter = audioPlayerAdapter
                            try {
                                val bundle = Bundle()
                                bundle.putFloat("MEDIA_SESSION_EXTRA_PLAYBACK_SPEED", newSpeed.speed)
                                adapter.mediaController?.transportControls
                                    ?.sendCustomAction("MEDIA_SESSION_COMMAND_PLAYBACK_SPEED", bundle)
                            } catch (ex: Throwable) { }
                        }
                    }
                }
            }
            // Id 8 has no branch of its own in the Activity overload, so it runs the else branch
            // there.
            8 -> invoke(p1 as Activity)
            else -> invoke(p1 as Throwable?)
        }
        return Unit
    }
}
