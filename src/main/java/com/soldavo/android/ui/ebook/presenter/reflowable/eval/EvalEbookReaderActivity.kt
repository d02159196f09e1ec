/*
 * Standalone reader screen that wires a ReflowableBookPresenter to EvalEbookDataSource and hands
 * lifecycle and input events to it. The presenter is created and initialized in onCreate, and
 * every later callback relies on that having run first. The screen is kept on while the window is
 * shown. Back, key and menu events go to the presenter first and reach the AppCompatActivity
 * defaults only when it returns false.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable.eval

import com.soldavo.android.ui.ebook.ContextDelegateImpl
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookControllerImpl

class EvalEbookReaderActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: BookPresenter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter = ReflowableBookPresenter(this, ReflowableEbookControllerImpl(ContextDelegateImpl(applicationContext), EvalEbookDataSource(this)))
        presenter.initialize()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * When the presenter returns true, the back press is consumed and the activity is not
     * finished.
     */
    override fun onBackPressed() {
        if (!presenter.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The presenter sees the key first. The default handling runs only when the presenter
        // returns false.
        return presenter.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return presenter.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) = presenter.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

}
