package com.soldavo.android.download

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import com.soldavo.android.R
import com.soldavo.android.ui.util.ServiceCompat.ForegroundServiceType
import com.soldavo.android.util.launchSuspendOnDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

abstract class QueueService : Service() {

    /**
     * Capacity of Int.MAX_VALUE lets send effectively never suspend.
     */
    private val workChannel: Channel<Intent> = Channel(capacity = Int.MAX_VALUE)
    private val mutex = Mutex()
    private var count: Int = 0
    private var notification: Notification? = null

    abstract fun createNotification(): Notification
    abstract suspend fun handleWorkIntent(intent: Intent)

    final override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    abstract val queueForegroundServiceType: ForegroundServiceType

    final override fun onCreate() {
        super.onCreate()

        val notification = createNotification()
        val type = queueForegroundServiceType
        // API 29 and above also pass the foreground service type.
        if (Build.VERSION.SDK_INT > 28) {
            ServiceCompat.startForeground(
                this,
                R.id.renew_notification_id,
                notification,
                type.toForegroundServiceTypeInt()
            )
        } else {
            startForeground(R.id.renew_notification_id, notification)
        }
        this.notification = notification

        count = 0
        launchSuspendOnDispatcher {

            // Work through queued intents until none are pending, then shut down
            while (true) {
                try {
                    // A throwing handler still falls through to the decrement, so the loop keeps
                    // going.
                    handleWorkIntent(workChannel.receive())
                } catch (e: Throwable) {
                }

                // Each handled intent, failed or not, balances one increment made in
                // onStartCommand.
                mutex.withLock { count-- }

                // Zero means every queued intent has been handled, so the worker stops and the
                // service ends.
                // The check and the shutdown run together on the main thread, where start commands
                // count and queue their intents, so none can slip in between them.
                val isEmpty = withContext(Dispatchers.Main) {
                    val idle = mutex.withLock { count <= 0 }
                    if (idle) {
                        shutdown()
                    }
                    idle
                }
                if (!isEmpty) {
                    continue
                }

                break
            }
        }
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start call renews foreground state with the notification created in onCreate.
        this.notification?.let {
            val type = queueForegroundServiceType
            if (Build.VERSION.SDK_INT > 28) {
                ServiceCompat.startForeground(
                    this,
                    R.id.renew_notification_id,
                    it,
                    type.toForegroundServiceTypeInt()
                )
            } else {
                startForeground(R.id.renew_notification_id, it)
            }
        }

        // A null intent queues no work and leaves the count unchanged.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId)
        }

        // Runs at once on the main thread, so a shutdown check queued behind this start sees the
        // intent counted.
        launchSuspendOnDispatcher(Dispatchers.Main.immediate) {
            // Counting before the send means the worker's decrement can never run ahead of this
            // intent's increment.
            mutex.withLock { count++ }
            workChannel.send(intent)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private suspend fun shutdown() {
        stopForeground(true)
        mutex.withLock { count = 0 }
        try {
            workChannel.cancel()
        } catch (e: Throwable) {
        }
        stopSelf()
    }

}
