/*
 * Runs downloads as a foreground service that keeps an ongoing notification and hands all download
 * logic to a DownloadServiceController. On creation it goes to the foreground, registers three
 * non-exported broadcast receivers that forward shutdown, cancel and metered-network events to the
 * controller, and then activates and sets up the controller. The controller reports back through
 * the Callback methods, which rewrite the shared notification, rebroadcast status intents, or stop
 * the service when downloads complete. onDestroy unregisters the receivers before tearing the
 * controller down.
 */
package com.soldavo.android.download

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.soldavo.android.R
import com.soldavo.android.controller.DownloadServiceController
import com.soldavo.android.controller.DownloadServiceControllerImpl

import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.ServiceCompat.ForegroundServiceType
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get

class DownloadService : Service(), DownloadServiceController.Callback {
    /**
     * Built when the service object is constructed, so Framework.instance and the Koin WebService
     * binding must already be available by then.
     */
    private val controller: DownloadServiceController = DownloadServiceControllerImpl(
            downloadManager = Framework.instance.downloadManager,
            webService = get(WebService::class.java) as WebService,
            downloadsDataStore = Framework.instance.downloadsDataStore,
            userPreferencesDataStore = Framework.instance.userPreferencesDataStore,
            networkManager = Framework.instance.networkManager
    )
    private val shutdownDownloadBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            controller.onSystemShutdown()
        }
    }

    private val cancelDownloadBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Forwards the received intent unchanged; this receiver does not read any extras
            // itself.
            controller.cancelDownload(intent)
        }
    }

    private val meteredNetworkRestrictionBroadcastReceiver =
            object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    // The intent's contents are ignored; the receipt of the broadcast is the only
                    // signal passed on.
                    controller.onWifiOnlyDownloadToggled()
                }
            }

    private lateinit var notificationManager: NotificationManager
    /**
     * Both are set in onCreate; a callback arriving before that would hit an uninitialized
     * lateinit and throw. The one builder is mutated by every callback, so the icon set here
     * carries over to each later notification.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        val framework = Framework.instance
        // Loads the stored user into the framework before the controller is activated below.
        framework.user = framework.userDataStore.user

        notificationBuilder = NotificationCompat.Builder(this, "download_notification_channel").apply {
            setSmallIcon(2131231306)
            setContentTitle(getString(R.string.starting_download_message))
        }
        val notification = notificationBuilder.build()
        val type = ForegroundServiceType.DATA_SYNC
        // Foreground service types are only supported from API 29 on
        if (Build.VERSION.SDK_INT > 28) {
            // Passes the DATA_SYNC type along with the shared notification id that the progress
            // callbacks later reuse.
            ServiceCompat.startForeground(
                    this,
                    R.id.download_notification_id,
                    notification,
                    type.toForegroundServiceTypeInt()
            )
        } else {
            startForeground(R.id.download_notification_id, notification)
        }

        // Fetched after going foreground; only the callbacks below use it.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Not exported; reboot and shutdown broadcasts sent by the system still reach it.
        ContextCompat.registerReceiver(this, shutdownDownloadBroadcastReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_REBOOT)
            addAction(Intent.ACTION_SHUTDOWN)
            addAction("android.intent.action.QUICKBOOT_POWEROFF")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, cancelDownloadBroadcastReceiver, IntentFilter("ACTION_TERMINATE_DOWNLOAD"), ContextCompat.RECEIVER_NOT_EXPORTED)

        ContextCompat.registerReceiver(
                this,
                meteredNetworkRestrictionBroadcastReceiver,
                IntentFilter().apply {
                    addAction("ACTION_METERED_NETWORK_RESTRICTION_CHANGED")
                },
                ContextCompat.RECEIVER_NOT_EXPORTED,
        )

        // The service is handed to the controller as its callback before setup(), and all
        // receivers are already registered by this point.
        controller.onActive(this)
        controller.setup()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start request is reported to the controller; the start intent itself is not passed
        // on.
        controller.onStartService()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each receiver registered in onCreate is unregistered here before the controller is torn
        // down and made inactive.
        unregisterReceiver(shutdownDownloadBroadcastReceiver)
        unregisterReceiver(cancelDownloadBroadcastReceiver)
        unregisterReceiver(meteredNetworkRestrictionBroadcastReceiver)
        controller.tearDown()
        controller.onInactive()
    }

    override fun onDownloadsComplete() {
        // Stopping the service leads to onDestroy, which releases the receivers and the
        // controller.
        stopSelf()
    }

    override fun onDownloadStatus(intent: Intent) {
        sendBroadcast(intent)
    }

    override fun onDownloadProgress(title: String, progress: Int) {
        notificationBuilder.apply {
            setContentTitle(title)
            // The percentage is formatted into the label; reposting under the same id replaces the
            // foreground notification in place.
            setContentText(getString(R.string.downloading_progress_label, progress))
        }
        notificationManager.notify(R.id.download_notification_id, notificationBuilder.build())
    }

    override fun onProcessingProgress(title: String, progress: Int) {
        notificationBuilder.apply {
            setContentTitle(title)
            setContentText(getString(R.string.processing_progress_label, progress))
        }
        notificationManager.notify(R.id.download_notification_id, notificationBuilder.build())
    }

    override fun onWaitingForInternetConnection() {
        notificationBuilder.apply {
            // Shows the paused state while the controller waits for connectivity.
            setContentTitle(getString(R.string.download_paused_message))
            setContentText(getString(R.string.waiting_for_internet_message))
        }
        notificationManager.notify(R.id.download_notification_id, notificationBuilder.build())
    }

    override fun onWifiOnlyDownloadsEnabled() {
        notificationBuilder.apply {
            setContentTitle(getString(R.string.download_paused_message))
            setContentText(getString(R.string.wifi_only_downloads_enabled_message))
        }
        notificationManager.notify(R.id.download_notification_id, notificationBuilder.build())
    }
}
