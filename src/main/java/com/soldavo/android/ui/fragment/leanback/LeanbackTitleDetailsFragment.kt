/*
 * Shows one title on a TV details screen and keeps it in step with borrow, renew and favorite
 * results. onResume makes the fragment the controller's callback and asks it to load the title id
 * from the arguments. onTitleLoaded stores the title and its first content, then either swaps in a
 * deleted-title message or fetches cover art. onBitmapLoaded builds every row on its first run and
 * on later runs only rewrites the borrow/renew and favorite actions or diffs the episode list. The
 * alertDialog field holds whichever dialog is showing, and most dialog paths call clearAlertDialog
 * before showing a new one.
 */
package com.soldavo.android.ui.fragment.leanback

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.leanback.widget.HeaderItem
import androidx.core.content.ContextCompat
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.app.DetailsSupportFragmentBackgroundController
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.DiffCallback
import com.soldavo.android.ui.leanback.presenter.HooplaStyledDetailsOverviewLogoPresenter
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.soldavo.android.R
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsController
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.leanback.action.PositionAction
import com.soldavo.android.ui.leanback.presenter.EpisodeCardPresenter
import com.soldavo.android.ui.leanback.presenter.HooplaStyledDetailsRowPresenter
import com.soldavo.android.ui.leanback.presenter.ReportProblemPresenter
import com.soldavo.android.ui.leanback.presenter.SettingPresenter
import com.soldavo.android.ui.leanback.presenter.TitleDetailsDescriptionPresenter
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.blur
import com.soldavo.android.util.buildLoadingDialogTitle
import com.soldavo.android.ui.listener.DialogEventListener
import com.soldavo.android.util.getActionButtonTextId
import com.soldavo.android.util.intentForLeanbackReportError
import com.soldavo.android.util.intentForLeanbackTitleDetails
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.safeShowWithAccessibilityHeading
import com.soldavo.android.view.leanback.EpisodeDetailView
import com.soldavo.android.webservices.manager.WebService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import com.soldavo.android.ui.util.ensureActivityAndFragmentState
import com.soldavo.android.ui.util.isFragmentStateValid
import org.koin.java.KoinJavaComponent.get

/**
 * Serves as the controller's callback, the row click and selection listener, and the episode
 * view's renew listener, so all results and user input end up in this one fragment.
 */
class LeanbackTitleDetailsFragment : DetailsSupportFragment(), OnItemViewClickedListener, OnItemViewSelectedListener,
    LeanbackTitleDetailsController.Callback, EpisodeDetailView.OnRenewEpisodeClickedListener {

    /**
     * At most one dialog is tracked at a time, whether loading, message or episode detail;
     * replacing it without clearAlertDialog leaves the old one on screen with no handle to it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * The controller is built eagerly with the WebService taken from Koin, so the Koin graph must
     * be running before this fragment is instantiated.
     */
    private val controller: LeanbackTitleDetailsControllerImpl =
        LeanbackTitleDetailsControllerImpl(get(WebService::class.java))
    private val detailsBackground = DetailsSupportFragmentBackgroundController(this)
    /**
     * Whether this adapter is empty decides if onBitmapLoaded builds the rows from scratch or only
     * updates the existing actions and episodes.
     */
    var rowsAdapter = ArrayObjectAdapter()
    var episodesAdapter = ArrayObjectAdapter()
    /**
     * Both the title and content start as empty placeholders; onTitleLoaded replaces them before
     * any row is built.
     */
    private var title: Title = Title()
    private var content: Content = Content()
    /**
     * These placeholders hold id 0 and an empty label until the first build. Afterwards their
     * position is the slot in actionAdapter that the update branch replaces.
     */
    private var actionButton = PositionAction(0L, "")
    private var favoriteAction = PositionAction(0L, "")
    private var actionAdapter = ArrayObjectAdapter()

    /**
     * Set in onCreateView and used only by showTitleDeletedUi; while it is null the deleted
     * message cannot be shown.
     */
    private var container: ViewGroup? = null
    private var initialized = false

    /**
     * Swaps the borrowed episode into its card slot and redraws only that one item, so the rest of
     * the episode row keeps its state.
     */
    override fun onEpisodeBorrowed(episode: Content, position: Int) {
        ensureActivityAndFragmentState {
            episodesAdapter.replace(position, episode)
            episodesAdapter.notifyArrayItemRangeChanged(position, 1)
        }
    }

    /**
     * Records the action's index in the adapter as its position. Borrow/renew and favorite later
     * use that index to be replaced in place.
     */
    private fun addPositionAction(adapter: ArrayObjectAdapter, action: PositionAction) {
        adapter.add(action)
        action.position = adapter.indexOf(action)
    }

    /**
     * Dismissal errors are swallowed so callers can always clear the dialog, and the field is
     * nulled either way so a later call is a no-op.
     */
    fun clearAlertDialog() {
        try {
            alertDialog?.dismiss()
        } catch (t: Throwable) {
            // Failures to dismiss are ignored
        }

        alertDialog = null
    }

    /**
     * Builds a replacement action that keeps the old action's slot, so actionAdapter.replace
     * overwrites the same button rather than adding a new one.
     */
    private fun createActionPosition(action_id: Long, label: CharSequence, position: Int): PositionAction {
        val action = PositionAction(action_id, label)
        action.position = position
        return action
    }

    /**
     * Any open loading dialog is closed before the error toast, so the user is not left behind a
     * non-cancelable dialog.
     */
    override fun onError(errorMessage: String) {
        ensureActivityAndFragmentState { activity ->
            clearAlertDialog()
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * After the toast, the title is reloaded through onTitleLoaded. Because the rows already exist
     * by then, the next onBitmapLoaded only swaps the favorite label.
     */
    override fun onFavoriteTitleUpdated(title: Title) {
        isFragmentStateValid {
            Toast.makeText(
                activity,
                if (title.isFavorite) R.string.favorite_added else R.string.favorite_removed,
                Toast.LENGTH_SHORT
            ).show()
            onTitleLoaded(title)
        }
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        ensureActivityAndFragmentState { activity ->
            activity.startActivity(intent)
        }
    }

    /**
     * Closes any dialog so it does not outlive the screen, and tells the controller to go
     * inactive; onResume undoes this.
     */
    override fun onPause() {
        super.onPause()

        clearAlertDialog()

        controller.onInactive()
    }

    /**
     * The callback is set again on every resume because onPause makes the controller inactive. The
     * title is loaded only while initialized is false. With no arguments or no id key the id
     * passed is 0.
     */
    override fun onResume() {
        super.onResume()

        controller.callback = this

        if (!initialized) {
            controller.loadTitleWithId(arguments?.getLong(EXTRA_TITLE_ID) ?: 0L)
        }
    }

    /**
     * No terms-of-use handling is done on this screen.
     */
    override fun onTermsOfUseRequired() {}

    /** The episode view's renew button: the episode is renewed behind the loading dialog. */
    fun onEpisdoeRenewClicked(content: Content) {
        onUpdateLoadingDialog(buildLoadingDialogTitle(title, content))
        controller.renewContent(content)
    }

    /**
     * Replaces any loading dialog with a dismissible message dialog showing the error text with an
     * empty title.
     */
    override fun onTitleBorrowFailed(error: String) {
        ensureActivityAndFragmentState { activity ->
            clearAlertDialog()

            alertDialog = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle("")
                .setMessage(error)
                .setPositiveButton(R.string.ok_button_label, { _: DialogInterface, _: Int -> clearAlertDialog() })
                .show()
        }
    }

    /**
     * An empty message shows no dialog, but the loading dialog is still cleared. Either way the
     * title is reloaded so the actions reflect the new loan.
     */
    override fun onTitleBorrowed(title: Title, message: String) {
        ensureActivityAndFragmentState { activity ->
            clearAlertDialog()

            if (!TextUtils.isEmpty(message)) {
                alertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(R.string.ok_button_label, { _: DialogInterface, _: Int -> clearAlertDialog() })
                    .show()
            }

            onTitleLoaded(title)
        }
    }

    /**
     * A failed load leaves nothing to show, so after the toast the hosting activity is closed.
     */
    override fun onTitleLoadFailed() {
        isFragmentStateValid {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show()
            activity?.finish()
        }
    }

    /**
     * The title must have at least one content, because contents[0] becomes the current content.
     * An empty list throws here.
     */
    override fun onTitleLoaded(title: Title) {
        this.title = title
        this.content = title.contents[0]

        if (title.isDeleted) {
            showTitleDeletedUi()
        } else {
            showTitleDetailsUi()
        }
    }

    override fun onUpdateFavoriteFailed() {
        isFragmentStateValid { Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The loading dialog is non-cancelable, so it stays up until a result callback or onPause
     * clears it.
     */
    fun onUpdateLoadingDialog(dialogTitle: String) {
        ensureActivityAndFragmentState { activity ->
            clearAlertDialog()

            alertDialog = (
                AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(dialogTitle)
                    .setMessage(R.string.loading_please_wait_msg)
                    .setCancelable(false)
            ).safeShowWithAccessibilityHeading()
        }
    }

    /**
     * Replaces everything in the container with one centered, full-size message; the details rows
     * are not built for a deleted title.
     */
    private fun showTitleDeletedUi() {
        val container: ViewGroup? = container

        if (container != null) {
            container.removeAllViews()

            val textView = RegularTextView(container.context)
            textView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            textView.gravity = Gravity.CENTER
            textView.setText(R.string.title_deleted_message)

            container.addView(textView)
        }
    }

    /**
     * The cover art URL depends on the kind: television and movie share the video art, audiobook
     * and music have their own, and any other or null kind gets no URL. Kind and art key are read
     * from the controller's title, not from this.title. With no URL the controller's
     * onBitmapLoaded is called with null straight away instead of loading an image.
     */
    private fun showTitleDetailsUi() {
        val kindName: KindName? = controller.title.kindName
        val framework: Framework = controller.framework
        val imageUrl: String? = when (kindName) {
            KindName.TELEVISION -> Framework.deviceConfiguration.getVideoCoverArt(controller.title.artKey)
            KindName.AUDIOBOOK -> Framework.deviceConfiguration.getAudiobookCoverArt(controller.title.artKey)
            KindName.MUSIC -> Framework.deviceConfiguration.getMusicCoverArt(controller.title.artKey)
            KindName.MOVIE -> Framework.deviceConfiguration.getVideoCoverArt(controller.title.artKey)
            else -> null
        }

        if (imageUrl != null) {
            val imageLoader: BaseImageLoader = Framework.imageLoader as BaseImageLoader
            imageLoader.with(controller.context)
            imageLoader.load(imageUrl)
                .into(controller::onBitmapLoaded)
        } else {
            controller.onBitmapLoaded(null)
        }
    }

    /**
     * Gives up if the fragment has lost its activity or is detached, since every step below needs
     * the activity.
     */
    override fun onBitmapLoaded(bitmap: Bitmap) {
        if (activity == null || isDetached) return

        // The flag passed on is true only for non-television content whose circ record is
        // renewable. A missing circ record or a television title gives false.
        val isCirculating = if (content.kindName != KindName.TELEVISION) {
            content.circRecord?.renewable ?: false
        } else {
            false
        }

        // The description presenter gets a lambda that borrows the current content by id, so its
        // own button starts the same borrow as the Borrow action.
        val detailsParallaxDrawable = HooplaStyledDetailsRowPresenter(
            activity!!,
            TitleDetailsDescriptionPresenter(activity!!, isCirculating) {
                controller.borrowContentWithId(content.id)
            },
            HooplaStyledDetailsOverviewLogoPresenter()
        )
        // The shared-element helper starts the transition on its own and is registered as the row
        // presenter's listener, so it is told when the overview view is ready.
        val detailsConfiguration = FullWidthDetailsOverviewSharedElementHelper().apply {
            autoStartSharedElementTransition = true
            setSharedElementEnterTransition(activity!!, "DUMMY TEXT")
            detailsParallaxDrawable.setListener(this)
        }
        // Paired with the delayed startEntranceTransition at the end of this method; the entrance
        // animation waits until the adapter has been set.
        prepareEntranceTransition()

        // Build branch. It runs only while no rows exist, so the first bitmap builds the screen
        // and later calls fall through to the update branch below.
        if (rowsAdapter.size() <= 0) {
            // Each row class gets its presenter: the overview row uses the styled details
            // presenter, and every list row uses a plain ListRowPresenter.
            rowsAdapter = ArrayObjectAdapter(
                ClassPresenterSelector().apply {
                    addClassPresenter(
                        DetailsOverviewRow::class.java,
                        detailsParallaxDrawable
                    )
                    addClassPresenter(ListRow::class.java, ListRowPresenter())
                }
            )

            val detailsOverview = DetailsOverviewRow(title).apply {
                imageDrawable = BitmapDrawable(activity!!.resources, bitmap)
            }

            // Blur the cover art off the main thread and use it as the parallax background
            launchUICoroutine {
                // Runs blur on the IO dispatcher and resumes on the UI coroutine. If it returns
                // null the cover is left alone, but parallax is enabled in both cases.
                val blurredBitmap: Bitmap? = CoroutineScope(Dispatchers.IO).async { blur(bitmap) }.await()
                if (blurredBitmap != null) {
                    detailsBackground.coverBitmap = blurredBitmap
                }
                detailsBackground.enableParallax()
            }

            // For Renew and Borrow button states
            actionAdapter = ArrayObjectAdapter()
            detailsOverview.actionsAdapter = actionAdapter

            rowsAdapter.add(detailsOverview)

            // Tracks the row index that the next jump action should select. Row 0 is the overview,
            // so the first added list row is 1. Example: a non-television title with artists and
            // related titles puts cast/artists at row 1 and related titles at row 2.
            var position = 1

            // Television titles list every content as an episode card in row 1, with an Episodes
            // action that jumps there. Other kinds get a single Borrow or Renew button instead.
            if (KindName.TELEVISION == title.kindName) {

                episodesAdapter = ArrayObjectAdapter(EpisodeCardPresenter(activity!!))

                title.contents.forEach { call ->
                    episodesAdapter.add(call)
                }

                val episodeAction =
                    PositionAction(Companion.ACTION_EPISODES, getString(R.string.episodes_label))
                episodeAction.position = 1
                actionAdapter.add(episodeAction)

                rowsAdapter.add(
                    ListRow(
                        HeaderItem(1L, getString(R.string.episodes_label)),
                        episodesAdapter
                    )
                )

                position++
            } else {
                // A circ record on the current content means it is already out, so the button
                // renews with a label chosen by getActionButtonTextId. Without one it borrows.
                // addPositionAction stores the button's adapter index for later replacement.
                if (content.circRecord != null) {
                    actionButton = PositionAction(
                        Companion.ACTION_RENEW,
                        getString(getActionButtonTextId(title))
                    )
                    addPositionAction(actionAdapter, actionButton)
                } else {
                    actionButton = PositionAction(
                        Companion.ACTION_BORROW,
                        getString(R.string.borrow_label)
                    )
                    addPositionAction(actionAdapter, actionButton)
                }
            }

            // The title's own circ record wins; the first content's record is only the fallback.
            val circRecord: CircRecord? = title.circRecord ?: title.contents[0].circRecord

            // Titles whose license type is EST get no favorite action. A null circ record does not
            // count as EST, so those titles do get one.
            if (circRecord?.licenseType != LicenseType.EST) {
                if (title.isFavorite) {
                    favoriteAction =
                        PositionAction(
                            Companion.ACTION_UNFAVORITE,
                            getString(R.string.action_unfavorite)
                        )
                    addPositionAction(actionAdapter, favoriteAction)
                } else {
                    favoriteAction =
                        PositionAction(Companion.ACTION_FAVORITE, getString(R.string.action_favorite))
                    addPositionAction(actionAdapter, favoriteAction)
                }
            }

            // Music and audiobook titles label the people row as artists; every other kind labels
            // it as cast. The action id chosen here decides which label the click handler sees.
            val artistLabel: String
            if (title.artists != null && title.artists.size > 0) {
                val artistIconResId: Long

                if (KindName.MUSIC == title.kindName || KindName.AUDIOBOOK == title.kindName) {
                    artistLabel = getString(R.string.artists_label)
                    artistIconResId = Companion.ACTION_ARTISTS.toLong()
                } else {
                    artistLabel = getString(R.string.cast_label)
                    artistIconResId = Companion.ACTION_CAST.toLong()
                }

                val action = PositionAction(artistIconResId.toLong(), artistLabel)
                // This position is a row index, not an adapter index, so a click on this action
                // selects the artist row via setSelectedPosition.
                action.position = position
                actionAdapter.add(action)

                position++

                val artistAdapter = ArrayObjectAdapter(SettingPresenter(activity!!, 1))

                title.artists.forEach { artist: ContentArtist ->
                    artistAdapter.add(artist)
                }

                rowsAdapter.add(ListRow(HeaderItem(2L, artistLabel), artistAdapter))
            }

            // If Title.Related is available
            if (title.related != null && title.related.size > 0) {
                val action = PositionAction(
                    Companion.ACTION_RELATED,
                    getString(R.string.action_related)
                )
                action.position = position
                actionAdapter.add(action)

                val mRelatedPresenter: Presenter = TitleListItemPresenter(0)
                val relatedTitleAdapter = ArrayObjectAdapter(mRelatedPresenter)

                title.related.forEach { relatedTitle: TitleListItem ->
                    relatedTitleAdapter.add(relatedTitle)
                }

                rowsAdapter.add(
                    ListRow(
                        HeaderItem(0L, getString(R.string.related_titles_label)),
                        relatedTitleAdapter
                    )
                )
            }

            // Add Problems Row
            if (KindName.TELEVISION != content.kindName) {
                if (!isDetached) {
                    val activity: Activity? = activity
                    if (activity != null) {
                        val problemsAction =
                            Action(ACTION_PROBLEMS.toLong(), getString(R.string.guidance_title))
                        val problemAdapter = ArrayObjectAdapter(
                            ReportProblemPresenter(
                                activity
                            )
                        )
                        problemAdapter.add(problemsAction)
                        rowsAdapter.add(
                            ListRow(
                                HeaderItem(4L, getString(R.string.problems_header)),
                                problemAdapter
                            )
                        )
                    }
                }
            }
        } else {
            // Update branch. Episode cards are diffed by content id and only rebound when the circ
            // record's circId changed. Example: borrowing one episode gives it a new circId, so
            // only that card redraws.
            if (KindName.TELEVISION == title.kindName) {
                episodesAdapter.setItems(
                    title.contents,
                    object : DiffCallback<Content>() {
                        override fun areItemsTheSame(oldContent: Content, newContent: Content): Boolean {
                            return oldContent.id == newContent.id
                        }

                        override fun areContentsTheSame(oldContent: Content, newContent: Content): Boolean {
                            return oldContent.circRecord?.circId == newContent.circRecord?.circId
                        }
                    })
            } else {
                // The borrow/renew button is rebuilt from the current circ record and written back
                // into the slot saved at build time.
                actionButton = when (content.circRecord) {
                    null ->
                        createActionPosition(
                            Companion.ACTION_BORROW.toLong(),
                            getString(R.string.borrow_label),
                            actionButton.position
                        )
                    else ->
                        createActionPosition(
                            Companion.ACTION_RENEW.toLong(),
                            getString(getActionButtonTextId(title)),
                            actionButton.position
                        )
                }

                actionAdapter.replace(actionButton.position, actionButton)
            }

            // The favorite action is rebuilt the same way. It is skipped for EST licenses,
            // matching the build branch.
            val circRecord: CircRecord? = title.circRecord ?: title.contents[0].circRecord

            if (circRecord?.licenseType != LicenseType.EST) {
                if (title.isFavorite) {
                    favoriteAction = createActionPosition(
                        Companion.ACTION_UNFAVORITE.toLong(),
                        getString(R.string.action_unfavorite),
                        favoriteAction.position
                    )
                } else {
                    favoriteAction = createActionPosition(
                        Companion.ACTION_FAVORITE.toLong(),
                        getString(R.string.action_favorite),
                        favoriteAction.position
                    )
                }
                actionAdapter.replace(favoriteAction.position, favoriteAction)
            }
        }

        // Setting the adapter on every call lets the fragment pick up both a freshly built adapter
        // and updated items.
        adapter = rowsAdapter

        // The entrance transition starts 500 ms later on the main thread, giving the rows time to
        // lay out after prepareEntranceTransition.
        Handler(Looper.getMainLooper()).postDelayed({ startEntranceTransition() }, 500)

        setOnItemViewSelectedListener(this)
        setOnItemViewClickedListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is kept so showTitleDeletedUi can later replace the details rows in place.
        this.container = container

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Related-title cards open a new details screen for that title id. Episode cards open an
     * EpisodeDetailView in a dialog; the view sends renew clicks and loading-dialog requests back
     * here. Actions are dispatched by id.
     */
    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        ensureActivityAndFragmentState { activity ->
            if (item is TitleListItem) {
                activity.startActivity(intentForLeanbackTitleDetails(activity, item.id))
            } else if (item is Content) {
                // The episode view sends renew clicks and loading-dialog requests back to this fragment.
                val episodeDetailView = EpisodeDetailView(
                    activity,
                    controller,
                    title,
                    item,
                    this,
                    object : DialogEventListener { override fun onStartLoadingDialog(message: String) = onUpdateLoadingDialog(message) }
                )
                alertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setView(episodeDetailView)
                    .show()
            }

            if (item is Action) {
                when (item.id) {
                    // Borrow shows its own non-cancelable dialog before calling the controller, so
                    // a result or error callback has to clear it.
                    ACTION_BORROW -> {
                        alertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                            .setTitle(R.string.borrowing_title_message)
                            .setMessage(R.string.please_wait_message)
                            .setCancelable(false)
                            .show()
                        controller.borrowContentWithId(content.id)
                    }
                    // Renew shows the loading dialog titled from the title and content, then hands
                    // the content to controller.play.
                    ACTION_RENEW -> {
                        onUpdateLoadingDialog(buildLoadingDialogTitle(title, content))
                        controller.play(activity, content)
                    }
                    // These actions jump to their row
                    ACTION_EPISODES, ACTION_PLAY, ACTION_CAST, ACTION_ARTISTS, ACTION_RELATED ->
                        setSelectedPosition((item as PositionAction).position)
                    ACTION_FAVORITE -> controller.updateFavorite(true)
                    ACTION_UNFAVORITE -> controller.updateFavorite(false)
                    // Report a problem opens the error-report screen for the current content.
                    ACTION_PROBLEMS -> activity.startActivity(intentForLeanbackReportError(activity, content))
                }
            }
        }
    }

    /**
     * Any row below the overview gets the related background color. Selecting the overview row, or
     * getting a null row, clears the background.
     */
    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        if (row != null && rowsAdapter.indexOf(row) > 0) {
            val activity = activity
            if (activity != null) {
                view?.setBackgroundColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.detail_view_related_background
                    )
                )
            }
        } else {
            view?.background = null
        }
    }

    /**
     * Click dispatch matches these ids. Borrow and renew use 0 and 1, the same values as some
     * header ids, but headers and actions never meet in one check.
     */
    companion object {

        private const val ACTION_EPISODES = 6L
        private const val ACTION_BORROW = 0L
        private const val ACTION_RENEW = 1L
        private const val ACTION_CAST = 4L
        private const val ACTION_ARTISTS = 9L
        private const val ACTION_FAVORITE = 2L
        private const val ACTION_UNFAVORITE = 3L
        private const val ACTION_PLAY = 8L
        private const val ACTION_RELATED = 5L
        private const val ACTION_PROBLEMS = 7L

        /**
         * Argument key read in onResume; a missing key loads id 0.
         */
        private const val EXTRA_TITLE_ID = "EXTRA_TITLE_ID"
    }
}
