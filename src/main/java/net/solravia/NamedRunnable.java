/*
 * Runs a task with the current thread temporarily renamed to a name that is formatted once, at
 * construction.
 */
package net.solravia;

import okhttp3.internal.Util;

public abstract class NamedRunnable implements Runnable {
    public final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = Util.format(format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.name);

        try {
            this.execute();
        } finally {
            // Placed in finally so the old name is restored even if execute throws.
            Thread.currentThread().setName(oldName);
        }

    }

    public abstract void execute();
}
