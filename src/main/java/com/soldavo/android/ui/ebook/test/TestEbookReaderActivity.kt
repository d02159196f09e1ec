/*
 * Shows a full-screen progress label while TestEbookReaderControllerImpl fetches and processes a
 * book, then swaps in a fixed-layout or reflowable presenter once the controller reports the book
 * as loaded. The controller talks back through the Callback methods for progress, errors,
 * permission requests and loading. Until loading finishes presenter is null, so every forwarding
 * call is null-safe. onResume attaches the callback and starts the controller, onPause marks it
 * inactive and onDestroy deletes the download.
 */
package com.soldavo.android.ui.ebook.test

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.ui.util.PermissionsUtil
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutControllerImpl
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutEbookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.test.TestEbookReaderController
import com.soldavo.android.ui.ebook.test.TestEbookReaderControllerImpl
import com.soldavo.android.ui.ebook.test.TestTitleData
import com.soldavo.android.ui.util.WindowDimmer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin

class TestEbookReaderActivity : AppCompatActivity(), TestEbookReaderController.Callback {

    private val TERMS_SHOWN_STATUS = "terms_shown"

    /**
     * Typed as the interface, but onResume, onPause and onDestroy cast it to
     * TestEbookReaderControllerImpl, so another implementation would throw ClassCastException.
     */
    private var controller: TestEbookReaderController = TestEbookReaderControllerImpl()
    internal var presenter: BookPresenter? = null

    /**
     * Activity-side flag that limits controller initialization to the first resume, apart from the
     * reload case checked in onResume.
     */
    private var initialized = false

    lateinit var windowDimmer: WindowDimmer
    /**
     * Set as the whole content view in onCreate; the progress callbacks overwrite its text.
     */
    internal lateinit var progressLabel: TextView

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        windowDimmer.schedule()
        presenter?.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onBackPressed() {
        // With no presenter yet, or one that does not consume the press, the default back
        // behaviour runs.
        if (presenter == null || !presenter!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onBookLoaded(data: TestTitleData) {
        // One Koin built from the loaded data feeds whichever presenter is chosen.
        val koin = Koin(data)

        presenter = if (data.isFixedLayoutEbook) {
            FixedLayoutEbookPresenter(
                this,
                FixedLayoutControllerImpl(
                    koin
                )
            )
        } else {
            ReflowableBookPresenter(
                this,
                ReflowableEbookControllerImpl(
                    ContextDelegateImpl(applicationContext),
                    koin
                )
            )
        }
        presenter?.initialize()
        // The activity's own onResume has already passed with a null presenter, so the new
        // presenter is resumed explicitly here.
        presenter?.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        windowDimmer = WindowDimmer(window)

        // Fills the parent, centers 8 pt text and starts at 0% until the first progress callback
        // arrives.
        progressLabel = RegularTextView(this)
        progressLabel.layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        progressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8F)
        progressLabel.gravity = Gravity.CENTER
        progressLabel.text = "Downloading...0%"
        setContentView(progressLabel)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        presenter?.run {
            if (this.onCreateOptionsMenu(menu)) {
                return true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Runs on every destroy, including recreation for a configuration change; the new instance
        // creates its own controller.
        super.onDestroy()
        (controller as TestEbookReaderControllerImpl).deleteDownload()
    }

    override fun onRequestStoragePermission() {
        // Delegates the storage permission request to PermissionsUtil, with this activity as the
        // requester.
        PermissionsUtil.requestStoragePermissions(this)
    }

    override fun onDownloadProgress(progress: Int) {
        // Download and processing share one label; each call replaces the text, for example 42
        // gives "Downloading...42%".
        progressLabel.text = "Downloading...$progress%"
    }

    override fun onError(error: String) {
        // Anchored to the content root; the OK action has an empty body, so tapping it only
        // dismisses, and the max-lines extension is applied before show.
        Snackbar.make(window.decorView.findViewById<View>(android.R.id.content), error, Snackbar.LENGTH_LONG)
            .setAction(android.R.string.ok) { }
            .apply { updateMaxLinesForHoopla() }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        presenter?.run {
            if (this.onOptionsItemSelected(item)) {
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        (controller as TestEbookReaderControllerImpl).onInactive()

        presenter?.onPause()
    }

    override fun onProcessingProgress(progress: Int) {
        // Replaces the download text once processing starts, for example 7 gives
        // "Processing...7%".
        progressLabel.text = "Processing...$progress%"
    }

    override fun onResume() {
        super.onResume()

        val ctrl = controller as TestEbookReaderControllerImpl
        // The callback is reattached on every resume; initialize is called with the intent data
        // only on the first resume, or again when the book was loaded while paused and so never
        // shown. The data may be null.
        ctrl.callback = this
        // && binds tighter than ||: on the first resume initialized is false, so this runs; later
        // it runs only when presenter is null and ctrl.initialized is true, and any loaded
        // presenter skips it.
        if (!initialized || presenter == null && ctrl.initialized) {
            initialized = true
            // Cleared before initialize so that the controller's flag reflects only the new run.
            ctrl.initialized = false
            ctrl.initialize(intent?.data)
        }

        // No-op before a book is loaded, since presenter is still null.
        presenter?.onResume()

        // Schedules the window dimmer shortly after resuming.
        CoroutineScope(Dispatchers.Main).launch {
            // Each resume launches a new coroutine that waits 500 ms before scheduling.
            delay(500L)
            windowDimmer.schedule()
        }
    }
}
