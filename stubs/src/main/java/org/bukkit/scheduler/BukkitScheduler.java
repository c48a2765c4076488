// Stand-in for the Paper API's scheduler: main-thread tasks run when Server.tick reaches them,
// asynchronous ones on a pool of daemon threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task {
        final Plugin plugin; final Runnable run; final boolean async; final long period; long due;

        Task(Plugin plugin, Runnable run, boolean async, long due, long period) {
            this.plugin = plugin; this.run = run; this.async = async; this.due = due; this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server-Async");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    /**
     * Scheduling here returns nothing, where Paper returns a BukkitTask that can be cancelled.
     */
    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, false, currentTick + Math.max(1, delay), 0));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) { async.execute(task); }

    public synchronized void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, true, currentTick + Math.max(1, delay), period));
    }

    public synchronized void cancelTasks(Plugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    /** Advances one tick: runs the main-thread tasks now due here and hands due async ones to the pool. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task t : tasks) if (t.due <= currentTick) due.add(t);
            tasks.removeIf(t -> t.due <= currentTick && t.period <= 0);
            for (Task t : due) t.due += t.period;
        }
        for (Task t : due) {
            if (t.async) async.execute(t.run); else t.run.run();
        }
    }

    public synchronized long getCurrentTick() { return currentTick; }
}
