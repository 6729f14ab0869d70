package com.pax.poslink;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodic tick source of a transaction: calls the registered process every TICK_MS milliseconds.
 */
class MTimer {
    static final int TICK_MS = 100;
    private final Timer timer = new Timer("terminal-timer", true);
    private TimerTask task;

    /** Replaces the ticking task. */
    synchronized void schedule(final Runnable tick) {
        if (task != null) {
            task.cancel();
        }
        timer.schedule(task = new TimerTask() {
            @Override
            public void run() {
                tick.run();
            }
        }, TICK_MS, TICK_MS);
    }

    synchronized void cancel() {
        timer.cancel();
        timer.purge();
    }
}
