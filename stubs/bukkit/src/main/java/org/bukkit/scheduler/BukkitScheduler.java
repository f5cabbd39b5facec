/*
 * Stand-in for the Bukkit API, not the real thing.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on another thread. */
    void runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Runs the task on the server's main thread. */
    void runTask(Plugin plugin, Runnable task);
}
