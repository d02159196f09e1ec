/*
 * Runs one of many single-argument callbacks chosen by the classId given at construction, with
 * owner and block as the captured objects each branch needs. The first invoke handles classIds 0
 * to 3 directly: it removes a handler callback, starts or abandons audio playback, switches
 * captions and reloads a sort sheet. For every other classId it either parses a user profile from
 * a server response or casts its argument to Activity and passes it to the Activity overload. That
 * overload shows snackbars, dialogs and screens for many fragments. Each branch casts owner and
 * block to fixed types, so a mismatch throws ClassCastException.
 */
package kotlinx.coroutines.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.leanback.widget.Action
import androidx.leanback.widget.PlaybackControlsRow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.audio.AudioService
import com.soldavo.android.audio.MediaBrowserConnectionManager
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.v4.UserProfile
import com.soldavo.android.dash.Subtitle
import com.soldavo.android.playback.DefaultPlaybackManager
import com.soldavo.android.ui.activity.VideoPlayerActivity
import com.soldavo.android.ui.activity.leanback.LeanbackMoreTitlesActivity
import com.soldavo.android.ui.bottomsheet.BundledTitleListItemBottomSheetDialog
import com.soldavo.android.ui.bottomsheet.FavoritesSortBottomSheetDialog
import com.soldavo.android.ui.fragment.ArtistDetailsFragment
import com.soldavo.android.ui.fragment.BaseBottomNavigationFragment
import com.soldavo.android.ui.fragment.BrowseComicTitlesFragment
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.BrowseKindMoreTitlesFragment
import com.soldavo.android.ui.fragment.BrowseMoreBingePassBundleFragment
import com.soldavo.android.ui.fragment.BrowseMoreRecommendedTitlesFragment
import com.soldavo.android.ui.fragment.BrowsePublisherFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.BrowseSubjectChildrenFragment
import com.soldavo.android.ui.fragment.KidsModeBrowseKindFragment
import com.soldavo.android.ui.fragment.SearchResultsFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackAudioPlayerFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackBorrowedTitlesFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackFavoriteTitlesFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.ui.leanback.action.PositionAction
import com.soldavo.android.ui.leanback.glue.AudioPlayerTransportationControlGlue
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.view.leanback.EpisodeDetailView
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl

import java.io.Serializable

import kotlin.jvm.internal.Lambda

// Several one-argument callbacks sharing one class; classId selects the behaviour.
class ResumeActivityAction(
    private val owner: Any?,
    private val classId: Int,
    private val block: Any?
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * The argument's type depends on classId: ignored for 0, a Boolean for 1, an Int for 2, a Map
     * for 3, an Activity for 4 to 28, and a ServerResponse for any other value. Branches 0 to 28
     * return Unit; the fallback returns the parsed profile or null.
     */
    override fun invoke(value: Any?): Any? {
        // Branches 4 to 28 only cast and forward, so their real work is in the Activity overload
        // below.
        when (classId) {

            // Takes the Runnable captured in block off the owner's handler queue, so a posted task
            // that has not run yet is dropped; the argument is not read.
            0 -> {
                (owner as HandlerContext).handler.removeCallbacks(block as Runnable)
                return Unit
            }
            1 -> {
                // The Boolean reports whether playback may go ahead.
                value as Boolean

                if (value) {
                    // start the audio service
                    (owner as DefaultPlaybackManager).apply {
                        // Starting the service as a foreground service lets it run while the app
                        // is in the background; the callback then gets an audio player intent
                        // built from the content's kind name.
                        ActivityCompat.startForegroundService(
                            context,
                            Intent(
                                context,
                                AudioService::class.java
                            )
                        )
                        // The safe call means nothing is sent when no callback is registered, but
                        // the service above has already been started.
                        callback?.onIntentToStartPlayback(intentForAudioPlayer(context, (block as PlayableContent).kindName))
                    }
                } else {
                    // On refusal, disconnecting the media browser before reporting the error
                    // leaves no open connection behind a failed start.
                    MediaBrowserConnectionManager.instance.disconnect()
                    (owner as DefaultPlaybackManager).callbackWithPlaybackError()
                }
                return Unit
            }
            2 -> {
                // The Int selects a caption track, with 0 meaning none.
                value as Int

                (owner as VideoPlayerActivity).apply {
                    @Suppress("UNCHECKED_CAST")
                    val subtitles = block as MutableList<Subtitle>
                    // Index 0 is kept for "off", so track n is at list position n - 1. For
                    // example, value 2 enables subtitles[1]. Values must lie between 0 and the
                    // list size.
                    if (value == 0)
                        controller.disableCaptions()
                    else
                        controller.internalEnableCaption(
                            subtitles.get(value - 1)
                        )

                }
                return Unit
            }
            3 -> {
                // The Map argument is only cast. The callback below receives the map captured in
                // block instead.
                value as Map<*, *>

                (owner as FavoritesSortBottomSheetDialog).apply {
                    (scrollView as RadioGroup).removeAllViews()

                    (scrollView as ViewGroup).addView(
                        ProgressBar(progressBar as Context).apply {
                            // One dimension resource sets both the width and the height, so the
                            // spinner is square and centred where the sort options were just
                            // removed.
                            val size =
                                context.resources.getDimensionPixelSize(R.dimen.filter_sort_progress_bar_size)
                            layoutParams = LinearLayout.LayoutParams(
                                size,
                                size
                            ).apply {
                                gravity = Gravity.CENTER
                            }
                        }
                    )

                    // The callback runs after the spinner is added, so the loading state is
                    // visible while the caller applies the sort parameters.
                    @Suppress("UNCHECKED_CAST")
                    callback.invoke(block as Map<String, String>)
                }
                return Unit
            }

            // Calling invoke with a value typed as Activity picks the more specific overload
            // below, so this branch and branches 5 to 28 run the matching classId branch there.
            4 -> {
                this.invoke(value as Activity)
                return Unit
            }
            5 -> {
                this.invoke(value as Activity)
                return Unit
            }
            6 -> {
                this.invoke(value as Activity)
                return Unit
            }
            7 -> {
                this.invoke(value as Activity)
                return Unit
            }
            8 -> {
                this.invoke(value as Activity)
                return Unit
            }
            9 -> {
                this.invoke(value as Activity)
                return Unit
            }
            10 -> {
                this.invoke(value as Activity)
                return Unit
            }
            11 -> {
                this.invoke(value as Activity)
                return Unit
            }
            12 -> {
                this.invoke(value as Activity)
                return Unit
            }
            13 -> {
                this.invoke(value as Activity)
                return Unit
            }
            14 -> {
                this.invoke(value as Activity)
                return Unit
            }
            15 -> {
                this.invoke(value as Activity)
                return Unit
            }
            16 -> {
                this.invoke(value as Activity)
                return Unit
            }
            17 -> {
                this.invoke(value as Activity)
                return Unit
            }
            18 -> {
                this.invoke(value as Activity)
                return Unit
            }
            19 -> {
                this.invoke(value as Activity)
                return Unit
            }
            20 -> {
                this.invoke(value as Activity)
                return Unit
            }
            21 -> {
                this.invoke(value as Activity)
                return Unit
            }
            22 -> {
                this.invoke(value as Activity)
                return Unit
            }
            23 -> {
                this.invoke(value as Activity)
                return Unit
            }
            24 -> {
                this.invoke(value as Activity)
                return Unit
            }
            25 -> {
                this.invoke(value as Activity)
                return Unit
            }
            // The Activity overload has no branch for 28, so classId 28 ends in that method's
            // final else, which handles details-screen actions.
            28 -> {
                this.invoke(value as Activity)
                return Unit
            }
            26 -> {
                this.invoke(value as Activity)
                return Unit
            }
            27 -> {
                this.invoke(value as Activity)
                return Unit
            }
            else -> {
                // Every classId above 28 is treated as a profile lookup, with the response in the
                // argument and the extra parse input in block.
                val response = value as ServerResponse
                // Owner is only cast here; a wrong owner type throws before parsing.
                owner as GraphQLWebServiceImpl
                // The parser's result is cast to a nullable UserProfile, so a null result is
                // returned as null instead of throwing.
                return JSONResponseParser.parseUserProfile(
                    response.responseBody,
                    block as String
                ) as UserProfile?
            }
        }
    }

    /**
     * Reached only through the first invoke for classIds 4 to 28. The activity supplies the
     * context for the dialogs and intents built here.
     */
    operator fun invoke(activity: Activity) {
        when (classId) {

            // Shows the error text from block on the fragment's recycler view. The OK action
            // closes the snackbar. Branches 8, 10, 15, 16, 20 and 21 repeat this for other
            // fragments.
            4 -> {
                ((owner as ArtistDetailsFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            // Returning the snackbar out of the nested lets lets the outer chain
                            // call show() on it.
                            snackbar
                        }
                    }
                }.show()
                return
            }
            // Opens the screen described by the Intent in block, using the owner fragment as the
            // starting point.
            5 -> {
                (owner as BaseBottomNavigationFragment).startActivity(block as Intent)
                return
            }
            // Closes any open dialog before showing the message in block, so the two never show
            // together.
            6 -> {
                (owner as BaseBottomNavigationFragment).apply {
                    // A failure while dismissing the old dialog is ignored, so the reference below
                    // is still cleared.
                    try
                    {
                        alertDialog?.dismiss()
                    }
                    catch(t:Throwable)
                    {

                    }

                    // Clearing the field keeps later code from dismissing a dialog that is already
                    // gone.
                    alertDialog = null
                    // requireView throws when the fragment has no view, for example after it is
                    // detached; that and any other snackbar failure are ignored, so the message is
                    // simply not shown.
                    try
                    {
                        requireView().let { view ->
                            (block as String).let { message ->
                                Snackbar.make(view, message).let { snackbar ->
                                    snackbar.updateMaxLinesForHoopla()
                                    snackbar.setAction(
                                        android.R.string.ok,
                                        {
                                        }
                                    )
                                    snackbar
                                }
                            }
                        }.show()
                    }
                    catch(t:Throwable)
                    {

                    }
                }
                return
            }
            // Shows the read-over-Wi-Fi warning for the audiobook in block.
            7 -> {
                (owner as BaseBottomNavigationFragment).apply {
                    val content = block as PlayableContent
                    // The first lambda runs on confirm and starts playback without checking Wi-Fi
                    // again; the second is an empty action for the other choice.
                    displayReadOverWifiErrorDialog(
                        activity,
                        {
                            playContentWithoutWifiCheckForAudiobook(
                                activity,
                                content
                            )
                        },
                        {}
                    )
                }
                return
            }
            // Same snackbar pattern as branch 4, on the comic titles list.
            8 -> {
                ((owner as BrowseComicTitlesFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            snackbar
                        }
                    }
                }.show()
                return
            }
            // Appends the list in block to the recycler view's adapter. When the adapter is not an
            // ObjectAdapter, the safe cast makes this a no-op.
            9 -> {
                (owner as BrowseKindFragment).recyclerView.apply {
                    @Suppress("UNCHECKED_CAST")
                    (adapter as? ObjectAdapter)?.addItems(block as List<Any>)
                }
                return
            }
            // Same snackbar pattern as branch 4, on the kind's more-titles list.
            10 -> {
                ((owner as BrowseKindMoreTitlesFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            snackbar
                        }
                    }
                }.show()
                return
            }
            // Opens a bottom sheet for the bundled item in block and keeps track of it on the
            // fragment.
            11 -> {
                (owner as BrowseMoreBingePassBundleFragment).apply {
                    val item = block as BundledTitleListItem
                    // Stores the item as the fragment's visible content before the sheet opens.
                    visibleContent = item
                    // The dismiss lambda clears the stored sheet reference, so the field holds a
                    // sheet only while it is showing.
                    BundledTitleListItemBottomSheetDialog(
                        activity,
                        item,
                        { bundledTitleBottomSheetDialog = null },
                        this
                    ).let {
                        // The sheet is saved before show() is called, so the field is already set
                        // by the time the sheet appears.
                        bundledTitleBottomSheetDialog = it
                        it.show()
                    }
                }
                return
            }
            // Dismisses the fragment's alert dialog first, so no dialog stays open behind the
            // screen started from block.
            12 -> {
                (owner as BrowseMoreBingePassBundleFragment).apply {
                    dismissAlertDialog()
                    startActivity(block as Intent)
                }
                return
            }
            // Like branch 6: it dismisses the dialog and then shows the block message, ignoring
            // any failure while showing it.
            13 -> {
                (owner as BrowseMoreBingePassBundleFragment).apply {
                    dismissAlertDialog()
                    try
                    {
                        requireView().let { view ->
                            (block as String).let { message ->
                                Snackbar.make(view, message).let { snackbar ->
                                    snackbar.updateMaxLinesForHoopla()
                                    snackbar.setAction(
                                        android.R.string.ok,
                                        {
                                        }
                                    )
                                    snackbar
                                }
                            }
                        }.show()
                    }
                    catch(t:Throwable)
                    {

                    }
                }
                return
            }
            // Here the roles are swapped: owner is the content to play and block is the fragment
            // that plays it.
            14 -> {
                (owner as PlayableContent).apply {
                    val fragment = block as BrowseMoreBingePassBundleFragment
                    // On confirm, this refers to the PlayableContent from apply, so that content
                    // plays as music without another Wi-Fi check.
                    displayReadOverWifiErrorDialog(
                        activity,
                        {
                            fragment.playContentWithoutWifiCheckForMusic(
                                activity,
                                this
                            )
                        },
                        {}
                    )
                }
                return
            }
            // Same snackbar pattern as branch 4, on the recommended titles list.
            15 -> {
                ((owner as BrowseMoreRecommendedTitlesFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            snackbar
                        }
                    }
                }.show()
                return
            }
            // Same snackbar pattern as branch 4, on the publisher's list.
            16 -> {
                ((owner as BrowsePublisherFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            snackbar
                        }
                    }
                }.show()
                return
            }
            // Like branch 9, but a missing adapter also makes this a no-op.
            17 -> {
                (owner as BrowsePublisherFragment).recyclerView.adapter?.apply {
                    @Suppress("UNCHECKED_CAST")
                    (block as List<Any>).let {
                        (this as? ObjectAdapter)?.addItems(
                            it
                        )
                    }
                }
                return
            }
            // Closes the pending dialog and then shows the block message.
            18 -> {
                (owner as BrowseSeriesFragment).apply {
                    dismissDialog()
                    // A blank or whitespace-only message is replaced by the generic error string,
                    // so the user never sees an empty message.
                    displayMessage((block as String).takeIf { string -> !string.isBlank() } ?: getString(R.string.generic_error))
                }
                return
            }
            // Fills the subject list with a header row followed by the child items from block.
            19 -> {
                // Any failure in this branch, such as a null fragment view at the !! below, is
                // ignored and leaves the list unchanged.
                try {
                    (owner as BrowseSubjectChildrenFragment).initialized = true

                    // The flag is set before the list is built, so it stays true even if building
                    // the list fails.
                    @Suppress("UNCHECKED_CAST")
                    val data = mutableListOf<Any>().apply {
                        add(
                            BrowseSubjectChildrenFragment.Header(
                                (owner as BrowseSubjectChildrenFragment).getString(
                                    R.string.see_all_genre_titles_label,
                                    (owner as BrowseSubjectChildrenFragment).subject.label
                                )
                            )
                        )
                        // The header comes first, so the data list is always one row longer than
                        // the block list.
                        addAll(block as List<Any>)
                    }
                    (owner as BrowseSubjectChildrenFragment).view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
                        // A new vertical layout manager and adapter replace whatever the recycler
                        // view held before.
                        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                        adapter = BrowseSubjectChildrenFragment.SubjectAdapter(
                            activity,
                            (owner as BrowseSubjectChildrenFragment).fragmentHost,
                            (owner as BrowseSubjectChildrenFragment).subject,
                            data,
                            (owner as BrowseSubjectChildrenFragment).kindId,
                        )
                    }
                }
                catch(t: Throwable)
                {

                }
                return
            }
            20 -> {
                ((owner as KidsModeBrowseKindFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            snackbar
                        }
                    }
                }.show()
                return
            }
            21 -> {
                ((owner as SearchResultsFragment).recyclerView as View).let { view ->
                    (block as String).let { message ->
                        Snackbar.make(view, message).let { snackbar ->
                            snackbar.setAction(
                                R.string.ok_button_label
                            ) { snackbar.dismiss() }
                            snackbar
                        }
                    }
                }.show()
                return
            }
            // Shows a shuffle-mode picker with the player's current mode preselected, then applies
            // the choice to the action in block.
            22 -> {
                (owner as LeanbackAudioPlayerFragment).apply {
                    val playerAdapter = audioPlayerAdapter
                    // OFF stays as the default when reading the media controller's shuffle mode
                    // fails.
                    var shuffleMode = ShuffleMode.OFF
                    try {
                        // Maps the media session's modes to the app's own: SHUFFLE_MODE_ALL
                        // becomes ALBUM, SHUFFLE_MODE_GROUP becomes ALL_ALBUMS, and anything else
                        // becomes OFF.
                        shuffleMode = when (playerAdapter.mediaController.shuffleMode) {
                            PlaybackStateCompat.SHUFFLE_MODE_ALL -> ShuffleMode.ALBUM
                            PlaybackStateCompat.SHUFFLE_MODE_GROUP -> ShuffleMode.ALL_ALBUMS
                            else -> ShuffleMode.OFF
                        }
                    } catch (e: Throwable) {

                    }

                    // The dialog is shown before the adapter is attached, and the item lambda
                    // needs the dialog so it can dismiss it.
                    buildAlertDialogRecyclerView(activity).let { recyclerView ->
                        val dialog = AlertDialog.Builder(activity,
                            R.style.Theme_AppCompat_Dialog_Alert).apply {
                            setTitle(R.string.shuffle_mode)
                            setView(recyclerView)
                        }.show()
                        // The enum ordinal is passed as the preselected position, so it indexes
                        // into this string array.
                        val items = activity.resources.getStringArray(R.array.shuffle_modes)
                        val action = block as PlaybackControlsRow.ShuffleAction
                        recyclerView.adapter =
                            LeanbackAudioPlayerFragment.MenuItemAdapter(
                                activity,
                                items,
                                shuffleMode.ordinal
                            ) { position: Int ->
                                dialog.dismiss()
                                // The chosen row index is written to the action before
                                // updateAlertDialog receives the dismissed dialog and the updated
                                // action.
                                action.index = position
                                updateAlertDialog(dialog, action)
                            }
                    }
                }
                return
            }
            // Same flow as branch 22, for the sleep timer: the current timer's ordinal picks the
            // preselected row.
            23 -> {
                (owner as LeanbackAudioPlayerFragment).apply {
                    // The current timer is read from the player adapter without a try block,
                    // unlike the shuffle mode in branch 22.
                    val alarmMode = audioPlayerAdapter.sleepTimer
                    buildAlertDialogRecyclerView(activity).let { recyclerView ->
                        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).apply {
                            setTitle(R.string.alarm_mode)
                            setView(recyclerView)
                        }.show()
                        // Rows come from the alarm-mode array, and a chosen position is written to
                        // the sleep timer action in block.
                        val items = activity.resources.getStringArray(R.array.audiobook_alarm_modes)
                        val action = block as AudioPlayerTransportationControlGlue.SleepTimerAction
                        recyclerView.adapter =
                            LeanbackAudioPlayerFragment.MenuItemAdapter(
                                activity,
                                items,
                                alarmMode.ordinal
                            ) { position: Int ->
                                dialog.dismiss()
                                action.index = position
                                updateAlertDialog(dialog, action)
                            }
                    }
                }
                return
            }
            // Opens title details only when owner is a borrowed title item; any other type, or
            // null, does nothing.
            24 -> {
                // Uses the item's id, converted to Long, to build the details intent, which
                // block's fragment then starts.
                owner?.let {
                    when (owner) {
                        is BorrowedTitleListItem -> (block as LeanbackBorrowedTitlesFragment).startActivity(
                            activity.intentForLeanbackTitleDetails(owner.id.toLong())
                        )
                    }
                }
                return
            }
            // Routes a favorites row by its type; the first matching type wins, and other types do
            // nothing.
            25 -> {
                owner?.let {
                    // A see-more row opens the more-titles screen, while a title row opens that
                    // title's details.
                    when (owner) {
                        is SeeMoreTitle -> (block as LeanbackFavoriteTitlesFragment).let { fragment ->
                            fragment.startActivity(
                                Intent(
                                    fragment.context,
                                    LeanbackMoreTitlesActivity::class.java
                                ).apply {
                                    // The row object is passed whole as a Serializable extra under
                                    // the more-titles key.
                                    putExtra(
                                        LeanbackMoreTitlesActivity.EXTRA_MORE,
                                        owner as Serializable
                                    )
                                }
                            )
                        }

                        is TitleListItem -> (block as LeanbackFavoriteTitlesFragment).startActivity(
                            activity.intentForLeanbackTitleDetails(owner.id.toLong())
                        )
                    }
                }
                return
            }
            // Renews the Content in block behind a loading dialog that cannot be cancelled.
            26 -> {
                (owner as LeanbackTitleDetailsFragment).apply {
                    // Any earlier dialog is cleared first, so it is not left behind when the field
                    // is overwritten.
                    clearAlertDialog()
                    alertDialog = AlertDialog.Builder(
                        activity,
                        R.style.Theme_AppCompat_Dialog_Alert
                    ).apply {
                        setTitle(R.string.renewing_title_message)
                        setMessage(R.string.please_wait_message)
                        setCancelable(false)
                    }.show()

                    // The dialog is shown before the renewal request starts, so it covers the
                    // whole wait.
                    controller.renewContent(block as Content)
                }
                return
            }
            // Renews the fragment's own content instead of block, then hides the View given in
            // block.
            27 -> {
                (owner as LeanbackTitleDetailsFragment).apply {
                    // This branch does not clear an earlier dialog before replacing the reference.
                    alertDialog = AlertDialog.Builder(
                        activity,
                        R.style.Theme_AppCompat_Dialog_Alert
                    ).apply {
                        setTitle(R.string.renewing_title_message)
                        setMessage(R.string.please_wait_message)
                        setCancelable(false)
                    }.show()
                    // The button view is hidden right after the request starts, which stops the
                    // user from tapping it again.
                    controller.renewContent(content)
                    (block as View).visibility = View.GONE
                }
                return
            }
            else -> {
                // Handles details-screen rows and actions; block is the
                // LeanbackTitleDetailsFragment throughout. Reached for classId 28.
                this@ResumeActivityAction.apply {
                    // Part one: a title item opens its details, and a Content owner opens an
                    // episode dialog.
                    owner?.let {
                        when (owner) {
                            is TitleListItem -> activity.startActivity(
                                activity.intentForLeanbackTitleDetails(owner.id.toLong())
                            )
                            is Content -> AlertDialog.Builder(
                                activity,
                                R.style.Theme_AppCompat_Dialog_Alert
                            ).let {
                                // The same play listener type, built from the fragment, is passed
                                // twice. The shown dialog is stored on the fragment so it can be
                                // closed later.
                                it.setView(
                                    EpisodeDetailView(
                                        activity,
                                        (block as LeanbackTitleDetailsFragment).controller,
                                        (block as LeanbackTitleDetailsFragment).title,
                                        owner,
                                        LeanbackTitleDetailsFragment.OnPlayClickedListener(block as LeanbackTitleDetailsFragment),
                                        LeanbackTitleDetailsFragment.OnPlayClickedListener(block as LeanbackTitleDetailsFragment)

                                    )
                                )
                                (block as LeanbackTitleDetailsFragment).alertDialog = it.show()
                            }
                        }
                    }

                    (owner as? Action)?.id.apply {
                        // Part two runs after part one in every call: owner's Action id picks the
                        // command. When owner is not an Action the id is null, so no branch
                        // matches.
                        when (this) {

                            // Id 0 borrows the fragment's content behind a loading dialog that
                            // cannot be cancelled.
                            0L -> {
                                (block as LeanbackTitleDetailsFragment).apply {
                                    alertDialog = AlertDialog.Builder(
                                        activity,
                                        R.style.Theme_AppCompat_Dialog_Alert
                                    ).apply {
                                        setTitle(R.string.borrowing_title_message)
                                        setMessage(R.string.please_wait_message)
                                        setCancelable(false)
                                    }.show()
                                    controller.borrowContentWithId(content.id.toLong())
                                }
                            }
                            // Id 1 starts playback.
                            1L -> {
                                (block as LeanbackTitleDetailsFragment).apply {
                                    // The dialog title is built from the title and content before
                                    // the state check.
                                    val alertTitle = buildLoadingDialogTitle(title, content)
                                    // The dialog is created only inside this callback, which
                                    // receives the activity to use.
                                    ensureActivityAndFragmentState(
                                        this,
                                        { uiActivity: Activity ->
                                            alertDialog = AlertDialog.Builder(
                                                uiActivity,
                                                R.style.Theme_AppCompat_Dialog_Alert
                                            ).apply {
                                                setTitle(alertTitle)
                                                setMessage(R.string.please_wait_message)
                                                setCancelable(false)
                                            }.show()
                                        }
                                    )

                                    // Playback is requested whether or not the dialog was shown.
                                    controller.play(
                                        content,
                                        activity
                                    )
                                }
                            }
                            // These five ids are position actions: their own position is selected
                            // on the fragment.
                            6L,
                            8L,
                            4L,
                            9L,
                            5L -> {
                                (block as LeanbackTitleDetailsFragment).apply {
                                    // The owner is cast to PositionAction, so any action using one
                                    // of these ids must be one.
                                    val position = (owner as PositionAction).position
                                    setSelectedPosition(position, true)
                                }
                            }
                            // Ids 2 and 3 set the favorite flag on and off.
                            2L -> {
                                (block as LeanbackTitleDetailsFragment).controller.updateFavorite(true)
                            }
                            3L -> {
                                (block as LeanbackTitleDetailsFragment).controller.updateFavorite(false)
                            }
                            // Id 7 opens the error report screen for the fragment's content.
                            7L -> {
                                activity.startActivity(
                                    activity.intentForLeanbackReportError(
                                        (block as LeanbackTitleDetailsFragment).content
                                    )
                                )
                            }
                        }
                    }
                }
                // The overload returns Unit, and the first invoke supplies the Unit result for its
                // caller.
                return
            }
        }
    }
}
