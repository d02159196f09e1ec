/*
 * Shows a full-screen percentage label while TestEbookReaderController downloads and processes a
 * title, then hands the screen to a reflowable book presenter once onBookLoaded delivers the title
 * data. The controller is attached in onResume and detached in onPause, and it reports back
 * through the Callback methods. A storage permission refusal closes the activity. Back, menu and
 * key events go to the presenter first once it exists.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.test

import com.soldavo.android.ui.ebook.ContextDelegateImpl
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl
import com.soldavo.android.ui.util.PermissionsUtil
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.updateMaxLinesForHoopla

class TestEbookReaderActivity : AppCompatActivity(), TestEbookReaderController.Callback {

    /**
     * Fills the whole window and shows download progress, then processing progress, until the
     * presenter takes over.
     */
    private lateinit var progressLabel: TextView

    private var controller: TestEbookReaderController = TestEbookReaderControllerImpl()

    /**
     * Null until onBookLoaded, so every forwarding call below is skipped while the book is still
     * loading.
     */
    private var presenter: BookPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        progressLabel = RegularTextView(this).also {
            it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Sized in points rather than scale-independent pixels, so the user's font scale does
            // not change it.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8f)
            it.gravity = Gravity.CENTER
            it.text = "Downloading...0%"
        }
        setContentView(progressLabel)
    }

    override fun onResume() {
        super.onResume()

        // Attached before initialize so that any callback initialize triggers reaches this
        // activity.
        controller.onActive(this)
        // Runs on every resume with the intent's data URI, which may be null.
        controller.initialize(intent?.data)

        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()

        controller.onInactive()

        presenter?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The download is deleted when the reader closes.
        controller.deleteDownload()
    }

    override fun onBackPressed() {
        // Back only reaches the default handling when there is no presenter or it returns false.
        if (presenter?.onBackPressed() == true) return

        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (presenter?.onCreateOptionsMenu(menu) == true) return true

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (presenter?.onOptionsItemSelected(item) == true) return true

        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys the presenter handles are consumed, and all others get default key handling.
        if (presenter?.handleVolumeKey(keyCode) == true) return true

        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only requestCode and grantResults are checked: a grant lets the controller proceed, and
        // anything else closes the reader.
        PermissionsUtil.handlePermissionsResult(requestCode, grantResults,
            {
                controller.onStoragePermissionGranted()
            },
            {
                finish()
            }
        )
    }

    override fun onRequestStoragePermission() {
        PermissionsUtil.requestStoragePermissions(this)
    }

    override fun onDownloadProgress(progress: Int) {
        // For example, progress 42 shows "Downloading...42%".
        progressLabel.text = "Downloading..." + progress + "%"
    }

    override fun onProcessingProgress(progress: Int) {
        progressLabel.text = "Processing..." + progress + "%"
    }

    override fun onBookLoaded(data: TestTitleData) {
        // The presenter reads the loaded title through a data source built from this activity and
        // the title data.
        presenter = ReflowableBookPresenter(
            this,
            ReflowableEbookControllerImpl(
                ContextDelegateImpl(applicationContext),
                TestEbookDataSource(this, data)
            )
        )
        // Both calls are made here because the activity's own onResume ran while presenter was
        // still null.
        presenter?.also {
            it.initialize()
            it.onResume()
        }
    }

    /**
     * The error stays on screen until OK is tapped, and the OK action only dismisses the snackbar.
     */
    override fun onError(error: String) {
        // show error
        Snackbar.make(window.decorView.findViewById(android.R.id.content), error, Snackbar.LENGTH_INDEFINITE)
            .setAction(android.R.string.ok) {}
            .also {
                it.updateMaxLinesForHoopla()
            }
            .show()
    }

}
