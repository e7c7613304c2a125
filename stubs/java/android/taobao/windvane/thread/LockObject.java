/*
 * Stand-in for the WindVane SDK's LockObject (not served by any registry): a latch, lwait waits
 * until lnotify has been called; result 0 means the data came.
 */
package android.taobao.windvane.thread;

public class LockObject {
    public int result;
    private boolean waiting = true;

    public synchronized void lwait() {
        while (waiting) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void lnotify() {
        waiting = false;
        notifyAll();
    }
}
