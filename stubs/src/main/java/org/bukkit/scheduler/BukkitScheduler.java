// Stand-in for the Bukkit API: runs each task on the server tick that it is due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    public record Task(long dueTick, Runnable task) {
    }

    private final List<Task> pending = new ArrayList<>();
    private long currentTick;
    private int lastId;

    public int scheduleSyncDelayedTask(final Plugin plugin, final Runnable task, final long delay) {
        pending.add(new Task(currentTick + delay, task));
        return ++lastId;
    }

    // Called by the server once a tick: runs the tasks that are due, in the order they came.
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(pending)) {
            if (task.dueTick() <= currentTick) {
                pending.remove(task);
                task.task().run();
            }
        }
    }

    public List<Task> getPendingTasks() {
        return pending;
    }
}
