/**
 * A piece of work run later, one at a time, on the task queue's thread.
 */
interface Task {
    void execute();
}
