package async.core.task;

/**
 * Other name of core.async.task.CancellableTask.
 */
public class CancellableTask extends core.async.task.CancellableTask {
}
