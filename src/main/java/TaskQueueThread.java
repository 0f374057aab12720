/**
 * Runs queued tasks on a thread that starts itself in the constructor. It polls every 30 ms while
 * the queue is empty, then takes and executes the next task.
 */
final class TaskQueueThread extends Thread {
    private boolean running;
    private final TaskQueue queue;

    public TaskQueueThread(TaskQueue queue) {
        this.queue = queue;
        // running is set before start, so run sees true on its first check.
        this.running = true;
        this.start();
    }

    @Override
    public final void run() {
        while (this.running) {
            while (TaskQueue.getPending(this.queue).isEmpty()) {
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Task task = TaskQueue.takeNext(this.queue);
            if (task != null) {
                // A task that fails is reported and the later tasks still run.
                try {
                    task.execute();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
