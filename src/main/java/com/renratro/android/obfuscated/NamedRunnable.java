package com.renratro.android.obfuscated;

/**
 * The thread name is formatted once at construction, so its arguments are read then, not at run
 * time.
 */
public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String format, Object... args) {
        this.threadName = String.format(java.util.Locale.US, format, args);
    }

    // Runs the task under the formatted thread name, restoring the previous name afterwards
    @Override
    public final void run() {
        final String name = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            runTask();
        } finally {
            Thread.currentThread().setName(name);
        }
    }

    public abstract void runTask();
}
