/*
 * Stand-in for the Bukkit API, not the real thing: the owner a scheduled task is run for.
 */
package org.bukkit.plugin;

public interface Plugin {
}
