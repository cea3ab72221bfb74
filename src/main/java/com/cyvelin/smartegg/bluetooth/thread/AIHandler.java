/*
 * Schedules, delays and cancels Runnable tasks, and exposes the thread behind them.
 */
package com.cyvelin.smartegg.bluetooth.thread;

public interface AIHandler {
    abstract void post(Runnable task);

    abstract void postDelayed(Runnable runnable, long delayMillis);

    abstract void removeCallback(Runnable runnable);

    Thread getThread();
}
