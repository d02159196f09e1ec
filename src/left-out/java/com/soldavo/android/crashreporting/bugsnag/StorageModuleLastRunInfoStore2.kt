/*
 * Runs one of fourteen unrelated actions on a single captured value, chosen by kind, and casts
 * that value to the type the branch expects. Kinds 0 to 3 and kind 12 build and return objects.
 * Kind 5 returns the task's own result. Kinds 4 and 6 to 11 perform side effects and return Unit.
 * Every kind above 12 returns a connection's peer certificates. Pairing a kind with a value of
 * another type fails with a ClassCastException at the cast.
 */
package com.soldavo.android.crashreporting.bugsnag

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.ViewModelInitializer
import com.bugsnag.android.internal.ImmutableConfig
import com.soldavo.android.audio.LastPlayedState
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.controller.`HistoryControllerImpl$clearHistory$1`
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.CoroutineCompatTask
import com.soldavo.android.ui.activity.MusicPlayerActivity
import com.soldavo.android.ui.bottomsheet.KidsModeSettingBottomSheet
import com.soldavo.android.ui.ebook.presenter.fixed.FixedLayoutEbookPresenter
import com.soldavo.android.ui.fragment.BorrowingHistoryFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackBasePageRowFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackBorrowedTitlesFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackFavoriteTitlesFragment
import com.launchdarkly.logging.LDLogger
import java.security.cert.X509Certificate
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.CertificatePinner
import okhttp3.internal.connection.RealConnection
import okio.Okio
import com.bugsnag.android.DeviceBuildInfo
import com.bugsnag.android.LastRunInfoStore
import com.bugsnag.android.Logger
import com.bugsnag.android.RootDetector
import com.bugsnag.android.SharedPrefMigrator

// Shared lambda class; kind selects the action run on the captured value.
class `StorageModule$lastRunInfoStore$2`(
        private val kind: Int,
        private val immutableConfig: Any
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? = when (kind) {
        0 -> LastRunInfoStore(immutableConfig as ImmutableConfig)
        1 -> {
            val owner = immutableConfig as ViewModelStoreOwner
            // The builder's pins list serves here only as a mutable list holding a single
            // initializer for SavedStateHandlesVM.
            val builder = CertificatePinner.Builder(2)
            val pins = builder.pins
            pins.add(ViewModelInitializer(SavedStateHandlesVM::class.java))
            val initializers = (pins as Collection<ViewModelInitializer<*>>).toTypedArray()
            // The factory gets just that one initializer, so SavedStateHandlesVM is the only class
            // it is given a way to build.
            val factory = InitializerViewModelFactory(*initializers)
            // The instance is fetched by a fixed string key and cast back to SavedStateHandlesVM.
            LDLogger(owner, factory)
                .get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java) as SavedStateHandlesVM
        }
        2 -> {
            val module = immutableConfig as StorageModule
            // The module's delegate fields are cast straight to the logger and build info that
            // RootDetector takes.
            val logger = module.`lastRunInfoStore$delegate` as Logger
            val deviceBuildInfo = module.`sessionStore$delegate` as DeviceBuildInfo
            RootDetector(deviceBuildInfo, logger)
        }
        3 -> SharedPrefMigrator(immutableConfig as Context)
        4 -> {
            val lastPlayedAudioDataStore = Framework.instance.lastPlayedAudioDataStore
            val lastPlayedState = immutableConfig as LastPlayedState
            // Any error while writing is caught, so this kind returns Unit even when the database
            // call throws.
            try {
                val values = ContentValues()
                values.put("column_last_played_state", lastPlayedState.name)
                // The update has no where clause, so it applies to every row. Any count other than
                // 1, whether 0 or several, falls through to an insert.
                val writableDatabase = lastPlayedAudioDataStore.writableDatabase
                // Insert the row when there is none to update.
                if (writableDatabase.update("last_played_audio", values, null, arrayOf<String>()) != 1) {
                    writableDatabase.insert("last_played_audio", null, values)
                }
            } catch (e: Throwable) {
                // Failures are ignored.
            }
            Unit
        }
        // Calls the task's background work directly on the invoking thread and returns its result.
        5 -> (immutableConfig as CoroutineCompatTask<*>).doInBackground()
        6 -> {
            val activity = immutableConfig as MusicPlayerActivity
            // Opens the help page for background restrictions, using the intent built by
            // Okio.intentForHelpPage.
            activity.startActivity(
                Okio.intentForHelpPage(
                    activity,
                    HelpDocType.BACKGROUND_RESTRICTIONS
                )
            )
            Unit
        }
        7 -> {
            (immutableConfig as KidsModeSettingBottomSheet).dismiss()
            Unit
        }
        8 -> {
            (immutableConfig as FixedLayoutEbookPresenter).activity.finish()
            Unit
        }
        9 -> {
            val fragment = immutableConfig as BorrowingHistoryFragment
            // The list is hidden and emptied, and the empty state shown, before the clear work
            // launches, so the UI changes without waiting for it.
            fragment.recyclerView.visibility = View.GONE
            fragment.recyclerView.adapter = null
            fragment.clearHistory.visibility = View.GONE
            fragment.noHistory.visibility = View.VISIBLE
            val controller = fragment.controller
            // A new IO scope is created for each call and not stored, so nothing here keeps a
            // handle to the launched job.
            CoroutineScope(Dispatchers.IO).launch(
                block = `HistoryControllerImpl$clearHistory$1`(controller, null) as suspend CoroutineScope.() -> Unit
            )
            Unit
        }
        10 -> {
            // Kinds 10 and 11 do the same for borrowed and favorite titles: stop the spinner and
            // show the no-title text.
            val fragment: LeanbackBasePageRowFragment = immutableConfig as LeanbackBorrowedTitlesFragment
            fragment.hideSpinner()
            fragment.setNoTitleTextVisibility(true)
            Unit
        }
        11 -> {
            val leanbackBasePageRowFragment: LeanbackBasePageRowFragment = immutableConfig as LeanbackFavoriteTitlesFragment
            leanbackBasePageRowFragment.hideSpinner()
            leanbackBasePageRowFragment.setNoTitleTextVisibility(true)
            Unit
        }
        12 -> {
            val bitmap = immutableConfig as Bitmap
            // Crops a quarter-size region that starts a quarter in from the left and top. For a
            // 400x200 bitmap, that is the 100x50 area at (100, 50). Integer division truncates, so
            // a side under 4 pixels gives a width or height of 0, which createBitmap rejects with
            // an exception.
            val bitmap2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, bitmap.getWidth() / 4, bitmap.getHeight() / 4)
            // The cropped copy, not the input bitmap, is passed to blurBitmap, and its result is
            // returned.
            Okio.blurBitmap(bitmap2, 20)
        }
        else -> {
            // The !! throws a NullPointerException when the connection has no handshake, as with a
            // plain connection without TLS.
            val handshake = (immutableConfig as RealConnection).handshake!!
            // Each peer certificate is cast to X509Certificate; a certificate of any other type
            // throws.
            handshake.peerCertificates.map { it as X509Certificate }
        }
    }
}
