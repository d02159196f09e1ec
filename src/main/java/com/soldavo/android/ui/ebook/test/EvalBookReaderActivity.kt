/*
 * Hosts a book reader that builds one BookPresenter in onCreate according to presenterType and
 * then forwards touches, back presses, options-menu calls and pause/resume to it. Each touch also
 * reschedules the WindowDimmer, and the window keeps the screen on while it is visible. The
 * presenter is lateinit and every override reads it, so it must be assigned in onCreate before any
 * other callback runs.
 */
package com.soldavo.android.ui.ebook.test

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.soldavo.android.ui.comic.ComicBookPresenter
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutControllerImpl
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutEbookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl

import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.ui.ebook.presenter.reflowable.eval.EvalEbookDataSource
import com.soldavo.android.ui.comic.ComicBookControllerImpl
import com.soldavo.android.ui.comic.ComicReaderMode
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.test.BookPresenterType
import com.soldavo.android.ui.util.WindowDimmer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin

class EvalBookReaderActivity : AppCompatActivity() {

    private val TERMS_SHOWN_STATUS = "terms_shown"

    lateinit var windowDimmer: WindowDimmer

    /**
     * Fixed at FIXEDLAYOUT, so onCreate's when always takes the fixed-layout branch; choosing
     * another reader means changing this value.
     */
    private val presenterType: BookPresenterType = BookPresenterType.FIXEDLAYOUT
    /**
     * Assigned only in the COMIC branch of onCreate; reading it after another branch ran throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var comicDownloadLocation: String
    private lateinit var presenter: BookPresenter

    /**
     * The presenter's result is ignored, so each event still goes through normal view dispatch
     * after the presenter has seen it.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        windowDimmer.schedule()
        presenter.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onBackPressed() {
        // The presenter gets the first chance; only when it returns false does the default back
        // behaviour (finishing the activity) run.
        if (!presenter.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        windowDimmer = WindowDimmer(window)

        // The when is exhaustive over BookPresenterType, and each branch builds its controller
        // with a new data source bound to this activity.
        presenter = when (presenterType) {
            BookPresenterType.FIXEDLAYOUT -> {
                FixedLayoutEbookPresenter(
                    this,
                    FixedLayoutControllerImpl(
                        EvalEbookDataSource(this)
                    )
                )
            }
            BookPresenterType.REFLOWABLE -> {
                ReflowableBookPresenter(
                    this,
                    ReflowableEbookControllerImpl(
                        ContextDelegateImpl(applicationContext),
                        EvalEbookDataSource(this)
                    )
                )
            }
            BookPresenterType.COMIC -> {
                // Builds a path under the app-specific external files directory, which the comic
                // data source is given through Koin.
                comicDownloadLocation = "${getExternalFilesDir(null)}/xmen.002"
                ComicBookPresenter(
                    this,
                    ComicBookControllerImpl(
                        EvalComicDataSource(Koin(comicDownloadLocation))
                    ),
                    ComicReaderMode.PAGE
                )
            }
        }
        // Called once per onCreate, only after presenter is assigned.
        presenter.initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        with(presenter) {
            // A true result from the presenter ends handling here, so the default menu creation is
            // skipped.
            if (this.onCreateOptionsMenu(menu)) {
                return true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        with(presenter) {
            // Same pattern as the menu creation: the presenter handles the item first, otherwise
            // the superclass does.
            if (this.onOptionsItemSelected(item)) {
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Runs after super.onPause, mirroring onResume, where the presenter resumes after
        // super.onResume.
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()

        presenter.onResume()

        // Dispatchers.Main posts the launch, so the dimmer is scheduled on the main thread, 500 ms
        // after this onResume returns.
        CoroutineScope(Dispatchers.Main).launch {
            delay(500L)
            windowDimmer.schedule()
        }
    }
}
