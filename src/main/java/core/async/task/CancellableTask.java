package core.async.task;

/**
 * Cancellation flag of a background task; the task checks isCancelled and stops once it is set.
 */
public class CancellableTask {

    /**
     * volatile, so a cancel made on another thread is seen at the task's next isCancelled check.
     */
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
