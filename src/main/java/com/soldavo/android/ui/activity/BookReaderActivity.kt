/*
 * Hosts a book reader that shows download and processing progress, then hands the screen to one of
 * three presenters (reflowable ebook, fixed-layout ebook or comic) when BookReaderControllerImpl
 * calls the matching onResume callback. onResume sets this activity as the controller's callback,
 * starts the controller with the content id from the intent, registers three broadcast receivers
 * and schedules the screen dimmer. onPause undoes all of that in reverse. The presenter is created
 * on the first callback and reused afterwards. Menu, back, touch and volume-key events go to the
 * presenter first. The background color and comic view mode are saved in the instance state and
 * restored in onCreate.
 */
package com.soldavo.android.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import androidx.core.content.ContextCompat
import com.soldavo.android.ui.leanback.graphics.BoundsRule

import com.soldavo.android.R
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.BookReaderController
import com.soldavo.android.controller.BookReaderControllerImpl
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.ui.comic.ComicBookPresenter
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutControllerImpl
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutEbookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.displayDismissDialogClickListener
import com.soldavo.android.util.displayDownloadBackgroundRestrictionDialog
import com.soldavo.android.util.displayTitleExpiredDialog
import com.soldavo.android.util.extractContentIdFromIntent
import com.soldavo.android.util.extractDownloadStateFromIntent
import com.soldavo.android.util.intentForHelpPage
import com.soldavo.android.util.intentForTerminateAudio

import com.soldavo.android.service.Framework
import com.soldavo.android.ui.comic.ComicBookControllerImpl
import com.soldavo.android.ui.comic.ComicReaderMode
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.util.WindowDimmer
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Receives the controller's callbacks. Which onResume, progress or failure callback fires is
 * decided by the controller after initialize.
 */
class BookReaderActivity : BaseActivity(), BookReaderController.Callback {

    /**
     * Assigned in onCreate, which runs before onResume and before any touch dispatch, the two
     * places that schedule it.
     */
    internal lateinit var windowDimmer: WindowDimmer

    /**
     * Built at construction with a WebService resolved from Koin's global container. The code
     * casts it to BookReaderControllerImpl wherever it needs callback, initialize, content or the
     * data stores.
     */
    internal val controller: BookReaderController = BookReaderControllerImpl(get(WebService::class.java))

    /**
     * Each receiver below is registered in onResume and unregistered in onPause, so it only fires
     * while the activity is in the foreground.
     */
    private val downloadStatusBroadcastReceiver = DownloadStatusBroadcastReceiver(this)
    private val downloadStatusIntentFilter = IntentFilter(
        "ACTION_DOWNLOAD_STATUS"
    )

    private val sdCardBroadcastReceiver = SDCardBroadcastReceiver(this)
    /**
     * Media mount broadcasts carry a file URI, so the filter must declare the "file" scheme or
     * ACTION_MEDIA_UNMOUNTED would never match.
     */
    private val sdCardIntentFilter = IntentFilter().apply {
        addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        addDataScheme("file")
    }

    private val audioServiceBroadcastReceiver = AudioServiceBroadcastReceiver()
    /**
     * An anonymous IntentFilter subclass whose init block adds the single playback-started action;
     * it behaves the same as an apply block.
     */
    private val audioServiceIntentFilter = object : IntentFilter() {
        init {
            addAction(
                "AudioService:ACTION_PLAYBACK_STARTED"
            )
        }
    }

    /**
     * Stays null until setupDownloadingView inflates the downloading layout, and doubles as the
     * flag that the layout is already set.
     */
    private var downloadProgressTextView: TextView? = null

    /**
     * Null until the first onResume callback from the controller; after that the same instance is
     * resumed on every later callback.
     */
    private var presenter: BookPresenter? = null

    /**
     * Handle on the delayed dimmer start, kept so onPause can cancel it before the 500 ms delay
     * runs out.
     */
    private var dimmerStartJob: Job? = null
    /**
     * Restored in onCreate and passed to ComicBookPresenter only when that presenter is first
     * built.
     */
    private var comicReaderMode: ComicReaderMode = ComicReaderMode.PAGE

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // try to change the background color while restoring the instance state
        try {
            (bundle?.getInt(
                BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR, -1
            ) ?: -1)
                .takeIf { it > -1 }
                ?.let {
                    findViewById<View>(
                        android.R.id.content
                    )
                        .setBackgroundColor(it)
                }
        } catch (e: Throwable) {
            // no-op
        }

        // try to restore the comic view mode from the instance state
        comicReaderMode = try {
            (bundle?.getSerializable(BUNDLE_EXTRA_RESTORE_COMIC_VIEW_MODE) as ComicReaderMode?)
                ?: ComicReaderMode.PAGE
        } catch (e: Throwable) {
            ComicReaderMode.PAGE
        }

        // FLAG_SECURE is set only for the PROD environment; every other environment leaves the
        // window unflagged.
        if (FrameworkServiceFactory.getInstance().environment == Environment.PROD) {
            /*
             * Don't allow screenshotting in the production environment
             */
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // instantiate the screen dimmer
        windowDimmer = WindowDimmer(window)
    }

    override fun onResume() {
        super.onResume()

        (controller as BookReaderControllerImpl).apply {
            // The callback must be set before initialize so that callbacks fired during
            // initialization reach this activity.
            callback = this@BookReaderActivity
            initialize(extractContentIdFromIntent(intent))
        }

        // Sent on every resume, not only the first one.
        sendBroadcast(intentForTerminateAudio())

        // trigger the screen dimmer after a slight delay
        dimmerStartJob = CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            windowDimmer.schedule()
        }

        // register the download status receiver
        try {
            // The download status receiver is not exported, so only in-app broadcasts reach it.
            // The SD card receiver below is exported so it can receive system media broadcasts.
            ContextCompat.registerReceiver(
                this,
                downloadStatusBroadcastReceiver,
                downloadStatusIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }

        // register the sdcard receiver
        try {
            ContextCompat.registerReceiver(
                this,
                sdCardBroadcastReceiver,
                sdCardIntentFilter,
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }

        // register the audio service receiver
        try {
            ContextCompat.registerReceiver(
                this,
                audioServiceBroadcastReceiver,
                audioServiceIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }
    }

    override fun onPause() {
        super.onPause()

        // The presenter is paused before the controller goes inactive; both are skipped for the
        // presenter when none has been created.
        presenter?.onPause()

        (controller as BookReaderControllerImpl).onInactive()

        // cancel the screen dimming job
        try {
            // Cancels both the pending delayed start and any dimming job the dimmer already
            // launched.
            dimmerStartJob?.cancel()
            windowDimmer.screenDimJob?.cancel()
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }

        // clear whatever was left for the job
        windowDimmer.screenDimJob = null

        // unregister the download status receiver
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example if registration in onResume failed; the catch ignores that.
            unregisterReceiver(downloadStatusBroadcastReceiver)
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }

        // unregister the sdcard receiver
        try {
            unregisterReceiver(sdCardBroadcastReceiver)
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }

        // unregister the audio service receiver
        try {
            unregisterReceiver(audioServiceBroadcastReceiver)
        } catch (e: Throwable) {
            // protect us from this bubbling up and causing a crash
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // try to save the current background color on restore
        try {
            // presenter!! throws while no presenter exists; the catch then skips the key, and
            // onCreate falls back to -1 (no color change) and PAGE.
            outState.putInt(BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR, presenter!!.restoreBackgroundColor)
        } catch (e: Throwable) {
            // no-op
        }

        // try to save the current comic view mode on restore
        try {
            outState.putSerializable(BUNDLE_EXTRA_RESTORE_COMIC_VIEW_MODE, presenter!!.comicReaderMode)
        } catch (e: Throwable) {
            // no-op
        }
    }

    override fun onResumeReflowableEbook() {
        // Built once with the controller's ebook data source; later calls skip straight to
        // onResume.
        if (presenter == null) {
            ReflowableBookPresenter(
                this,
                ReflowableEbookControllerImpl(
                    ContextDelegateImpl(applicationContext),
                    (controller as BookReaderControllerImpl).getEbookDataSource()
                )
            ).apply {
                presenter = this
                initialize()
            }
        }

        // Runs both right after creation and on every later resume.
        presenter?.onResume()
    }

    override fun onResumeComic() {
        // When presenter is null, a comic presenter is built from the controller's content, comic
        // data store, web service and the download base location stored for contentId, using the
        // saved comicReaderMode. It is then stored, initialized and resumed.
        presenter?.onResume() ?: ComicBookPresenter(
            this,
            ComicBookControllerImpl(
                BoundsRule(
                    (controller as BookReaderControllerImpl).content,
                    (controller as BookReaderControllerImpl)
                        .framework
                        .comicDataStore,
                    (controller as BookReaderControllerImpl).webService,
                    ((controller as BookReaderControllerImpl)
                        .downloadDataStore as DownloadSqlOpenHelper)
                        .getDownloadMetaData((controller as BookReaderControllerImpl).contentId)
                        .downloadBaseLocation,
                    BoundsRule((controller as BookReaderControllerImpl).content)
                )
            ),
            comicReaderMode
        ).apply {
            presenter = this
            initialize()
        }.onResume()
    }

    override fun onResumeFixedLayoutEbook() {
        // Same lazy pattern as the comic case: when presenter is null, a fixed-layout presenter is
        // built over the ebook data source, stored, initialized and resumed.
        presenter?.onResume() ?: FixedLayoutEbookPresenter(
            this,
            FixedLayoutControllerImpl(
                (controller as BookReaderControllerImpl).getEbookDataSource()
            )
        ).apply {
            presenter = this
            initialize()
        }.onResume()
    }

    override fun onBackgroundRestrictionsEnabled() {
        // The first action opens the background-restrictions help page; the second closes the
        // reader.
        displayDownloadBackgroundRestrictionDialog(
            this,
            {
                startActivity(
                    intentForHelpPage(
                        this,
                        HelpDocType.BACKGROUND_RESTRICTIONS
                    )
                )
            },
            {
                finish()
            }
        )
    }

    override fun onDownloadProgress(progress: Int) {
        // Only the first call replaces the content view; later calls just update the text. For
        // example, progress 42 is formatted into the downloading label.
        setupDownloadingView()
        downloadProgressTextView?.text = getString(R.string.downloading_progress_label, progress)
    }

    override fun onProcessingProgress(progress: Int) {
        setupDownloadingView()
        downloadProgressTextView?.text = getString(R.string.processing_progress_label, progress)
    }

    override fun onPlaybackFailure(error: String) {
        // The error text is not shown; every playback failure shows the title-expired dialog,
        // which closes the reader.
        displayTitleExpiredDialog(
            this,
            { finish() }
        )
    }

    override fun onNetworkDisconnected() {
        // no-op
    }

    override fun onDownloadFailed(error: String) {
        // A blank reason, including the empty string the download receiver substitutes for a
        // missing extra, shows the title-expired dialog. Any other reason is shown as the message.
        if (error.isBlank()) {
            displayTitleExpiredDialog(
                this,
                { finish() }
            )
        } else {
            // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way
            // out. If show throws, no dialog appears and the activity stays open.
            AlertDialog.Builder(this).apply {
                setMessage(error)
                setPositiveButton(R.string.ok_button_label) { _, _ -> finish() }
                setCancelable(false)
                try {
                    show()
                } catch (e: Throwable) {
                    // no-op
                }
            }
        }
    }

    /*
     * Menu Items
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returns true only when the presenter reports the menu as handled; otherwise, or with no
        // presenter, the default menu handling runs.
        return if (presenter?.onCreateOptionsMenu(menu) == true) true else super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (presenter?.onOptionsItemSelected(item) == true) true else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        presenter?.let {
            // Default back handling runs when no presenter exists or the presenter returns false.
            if (!it.onBackPressed()) super.onBackPressed()
        } ?: super.onBackPressed()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // reset the window dimmer
        windowDimmer.schedule()

        // The presenter sees the event before normal view dispatch, and its result is ignored.
        event?.let { presenter?.dispatchTouchEvent(it) }

        // An exception from normal dispatch is swallowed and the event is reported as consumed
        // (true).
        return runCatching { super.dispatchTouchEvent(event) }.getOrDefault(true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // With a presenter, its return value is used as is; the system volume handling runs
            // only when no presenter exists.
            presenter?.handleVolumeKey(keyCode) ?: super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /*
     * BroadcastReceivers
     */

    private class DownloadStatusBroadcastReceiver(private val activity: BookReaderActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Null intents are ignored, and a missing failure reason is passed on as an empty
            // string.
            if (intent != null) {
                (activity.controller as BookReaderControllerImpl).onDownloadStatusUpdate(
                    extractContentIdFromIntent(intent),
                    extractDownloadStateFromIntent(intent),
                    intent.getStringExtra(
                        "EXTRA_DOWNLOAD_FAILURE_REASON"
                    ) ?: ""
                )
            }
        }
    }

    private class SDCardBroadcastReceiver(private val activity: BookReaderActivity) : BroadcastReceiver() {
        /**
         * Any matching broadcast notifies the controller; the intent's contents are not inspected.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            (activity.controller as BookReaderControllerImpl).onSdCardStateChanged()
        }
    }

    private class AudioServiceBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // The context here is the activity that registered the receiver, which the AlertDialog
            // needs as its window context.
            context?.run {
                AlertDialog.Builder(this).apply {
                    setTitle(R.string.multi_kind_warning_title)
                    setMessage(R.string.multi_kind_warning_msg)
                    setCancelable(false)
                    setPositiveButton(R.string.ok_button_label, displayDismissDialogClickListener())
                }.show()
            }
        }
    }

    /**
     * Inflates/sets the downloading layout and downloading progress text view.
     */
    private fun setupDownloadingView() {
        // Ensures the downloading layout and cover-art load happen once per activity instance.
        if (downloadProgressTextView == null) {
            setContentView(R.layout.book_downloading)

            val imageLoader: BaseImageLoader = Framework.imageLoader
            imageLoader.with(this)

            val readerController = controller as BookReaderControllerImpl
            val artKey = readerController.content.artKey
            val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration

            // EBOOK content gets the ebook cover art; every other kind gets the comic cover art
            // for the same art key.
            imageLoader
                .load(
                    if (readerController.content.kindName == KindName.EBOOK) {
                        deviceConfiguration.getEbookCoverArt(artKey)
                    } else {
                        deviceConfiguration.getComicCoverArt(artKey)
                    }
                )
                .into(findViewById<ImageView>(R.id.cover_art))

            downloadProgressTextView = findViewById(R.id.download_progress) as TextView
        }
    }

    companion object {

        const val CHECK_CONTENT_BORROWED_DELAY = 5000L

        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate.
         */
        private const val BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR = "BUNDLE_EXTRA_RESTORE_BACKGROUND_COLOR"
        private const val BUNDLE_EXTRA_RESTORE_COMIC_VIEW_MODE = "BUNDLE_EXTRA_RESTORE_COMIC_VIEW_MODE"
    }
}
