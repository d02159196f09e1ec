/*
 * A Runnable that also exposes start, stop and a stopped-state query.
 */
package o.com.soldavo.android.runnable;

public interface LifecycleRunnable extends Runnable {
    boolean isStopped();

    void start();

    void stop();
}
