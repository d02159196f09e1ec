/*
 * Acts as a loading step that fetches one genre by the id in the intent, opens BrowseGenreActivity
 * with it and then finishes. onResume checks the extras and runs a ControllerWSAsyncTask that
 * calls getGenre. A failure or a null result shows a toast and closes the screen. Authentication
 * and app-version errors reach this class through ErrorHandler and go to the shared handling.
 */
package com.soldavo.android.ui.activity

import com.soldavo.android.util.handleAuthenticationError
import android.content.Intent
import android.os.AsyncTask
import android.widget.Toast
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.task.v2.ControllerWSAsyncTask
import com.soldavo.android.task.v2.ErrorHandler

class LoadGenreActivity : BaseActivity(), ErrorHandler {
    /**
     * The MOVIE default is replaced from the intent before any fetch, and onSuccess forwards the
     * replaced value.
     */
    private var kindName: KindName = KindName.MOVIE

    override fun onAuthenticationError() {
        handleAuthenticationError()
    }

    override fun onAppVersionError(message: String) {
        super.handleAppVersionError(message)
    }

    override fun onResume() {
        super.onResume()

        // Every resume starts a new fetch.
        onTrackShow(this)

        // A missing id becomes -1 and fails the check below, so the id must be 0 or more; for
        // example, no extra gives a toast and finish.
        val genreId = intent.getLongExtra("EXTRA_GENRE_ID", -1L)
        // The is check rejects a missing or wrong-typed extra and also narrows the type for the
        // assignment below.
        val kindName = intent.getSerializableExtra("EXTRA_KIND_NAME")

        if (genreId < 0L || kindName !is KindName) {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.kindName = kindName

        val controllerWSAsyncTask = ControllerWSAsyncTask<Genre>(
                { frameworkService: FrameworkService -> frameworkService.getRestWsManager().getGenre(genreId) },
                { onFailure(it) },
                { onSuccess(it) },
                this
        )
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        controllerWSAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun onFailure(result: String) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * A null genre is handled as a failure with the generic message.
     */
    private fun onSuccess(result: Genre?) {
        if (result == null) {
            onFailure(getString(R.string.generic_error))
            return
        }

        startActivity(Intent(this, BrowseGenreActivity::class.java)
                .putExtra("EXTRA_GENRE", result)
                .putExtra("EXTRA_KIND_NAME", kindName))
        // Finishing here means that going back from the browse screen skips this loading screen.
        finish()
    }

    override fun getScreenName(): String = "Load Genre"
}
