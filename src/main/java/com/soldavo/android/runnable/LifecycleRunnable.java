/*
 * A Runnable that can also be started, stopped and checked for being stopped.
 */
package com.soldavo.android.runnable;

public interface LifecycleRunnable extends Runnable {
    boolean isStopped();

    void start();

    void stop();
}
