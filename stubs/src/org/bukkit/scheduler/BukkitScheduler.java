// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sync tasks and timers run on the main thread, one tick at a time (the server calls tick() 20
 * times a second); async tasks run on threads of their own.
 */
public final class BukkitScheduler {
    static final class Task {
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        volatile boolean cancelled;

        private Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(plugin, task, 1, 0);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        asyncRunning.incrementAndGet();
        async.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING, "Async task generated an exception", e);
            } finally {
                asyncRunning.decrementAndGet();
            }
        });
    }

    /** Runs the task after delay ticks (at least one), then every period ticks if period > 0. */
    synchronized Task schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One tick of the main thread: each due task runs, in the order it was scheduled. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(task -> task.cancelled || task.nextTick <= currentTick).toList();
        }
        for (Task task : due) {
            if (!task.cancelled) {
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    task.plugin.getLogger().log(Level.WARNING, "Task generated an exception", e);
                }
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) task.nextTick += task.period;
                else tasks.remove(task);
            }
        }
    }

    /** True when no sync task, timer or async task is left to run. */
    public synchronized boolean isIdle() {
        return tasks.isEmpty() && asyncRunning.get() == 0;
    }

    public void shutdown() {
        synchronized (this) {
            tasks.clear();
        }
        async.shutdownNow();
    }
}
