// Stand-in for Bukkit's scheduler: an async task is a thread, awaited when the server stops.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Thread> tasks = new ArrayList<>();

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task);
        tasks.add(thread);
        thread.start();
    }

    public void awaitTasks() throws InterruptedException {
        for (Thread task : tasks) {
            task.join();
        }
    }
}
