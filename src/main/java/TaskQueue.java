import java.util.Vector;

/**
 * The queue of tasks that TaskQueueThread runs in order. The one queue and its thread start with
 * the first task added.
 */
final class TaskQueue {
    private static TaskQueue queue;
    private final Vector pending = new Vector();

    public static synchronized void add(Task task) {
        if (queue == null) {
            queue = new TaskQueue();
            new TaskQueueThread(queue);
        }
        queue.pending.addElement(task);
    }

    public static Vector getPending(TaskQueue queue) {
        return queue.pending;
    }

    public static Task takeNext(TaskQueue queue) {
        synchronized (queue.pending) {
            if (queue.pending.isEmpty()) {
                return null;
            }
            Task task = (Task) queue.pending.elementAt(0);
            queue.pending.removeElementAt(0);
            return task;
        }
    }
}
