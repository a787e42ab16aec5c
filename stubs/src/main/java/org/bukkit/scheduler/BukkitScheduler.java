// Stand-in for Bukkit's scheduler: tasks on a tick clock (20 ticks a second), and tasks on other
// threads that the server waits for before it goes on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private long tick;

    static class Task {
        Runnable run;
        long due, period;
        boolean cancelled;
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable run) {
        Thread thread = new Thread(run);
        threads.add(thread);
        thread.start();
    }

    public void runTaskLater(JavaPlugin plugin, Runnable run, long delay) { schedule(run, delay, 0); }

    // A delay under one tick means the next tick; a period of 0 runs once
    Task schedule(Runnable run, long delay, long period) {
        Task task = new Task();
        task.run = run;
        task.due = tick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
        return task;
    }

    // Advances the clock one tick and runs the tasks due
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > tick) continue;
            if (task.period > 0) task.due += task.period; else task.cancelled = true;
            task.run.run();
        }
        tasks.removeIf(task -> task.cancelled);
        settle();
    }

    // Waits for the tasks on other threads, which only the server's own thread starts
    public void settle() {
        try {
            for (Thread thread : threads) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        threads.clear();
    }
}
