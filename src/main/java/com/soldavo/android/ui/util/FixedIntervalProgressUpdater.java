/*
 * Runs a progress callback on the main thread at a fixed rate: one background scheduler ticks
 * first after 100 ms, then every updateInterval milliseconds, and each tick posts the task to a
 * main-looper handler. start cancels any earlier schedule first, so only the latest schedule keeps
 * ticking.
 */
package com.soldavo.android.ui.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

public final class FixedIntervalProgressUpdater {
    public final long initialInterval;
    public final ScheduledExecutorService executorService;
    public ScheduledFuture scheduleFuture;
    public final Handler handler;
    public final long updateInterval;
    public final Runnable updateProgressTask;

    /**
     * E.g. mask 4 with updateInterval 250 yields 1000 ms; mask 0 keeps 250.
     */
    public FixedIntervalProgressUpdater(Function0 updateProgressTask, long updateInterval, int mask) {
        // bit 4 of the mask selects the default interval of one second
        long interval = (mask & 4) != 0 ? 1000 : updateInterval;
        this.initialInterval = 100;
        this.updateInterval = interval;
        this.updateProgressTask = updateProgressTask::invoke;
        this.executorService = Executors.newSingleThreadScheduledExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void start() {
        stop();
        ScheduledExecutorService scheduledExecutorService = this.executorService;
        // Scheduling on a shut-down executor would throw, so start then does nothing.
        if (!scheduledExecutorService.isShutdown()) {
            this.scheduleFuture = scheduledExecutorService.scheduleAtFixedRate(() -> handler.post(this.updateProgressTask), this.initialInterval, this.updateInterval, TimeUnit.MILLISECONDS);
        }
    }

    public final void stop() {
        ScheduledFuture scheduledFuture = this.scheduleFuture;
        if (scheduledFuture != null) {
            // false lets a running tick finish instead of interrupting it.
            scheduledFuture.cancel(false);
        }
    }
}
