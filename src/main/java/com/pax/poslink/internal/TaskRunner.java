package com.pax.poslink.internal;

/**
 * Runs a task on the caller's thread, for the library's blocking calls.
 */
public class TaskRunner {
    private static final TaskRunner INSTANCE = new TaskRunner();

    public static TaskRunner getInstance() {
        return INSTANCE;
    }

    public void run(Runnable task) {
        task.run();
    }
}
