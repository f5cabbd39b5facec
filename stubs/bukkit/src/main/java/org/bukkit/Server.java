/*
 * Stand-in for the Bukkit API, not the real thing.
 */
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    /** Null on a region-threaded server, which schedules through its region schedulers instead. */
    BukkitScheduler getScheduler();
}
