/*
 * Stand-in for the Bukkit API, not the real thing: holds the one server of this process.
 */
package org.bukkit;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Called once by the server that hosts the plugins. */
    public static void setServer(Server s) {
        server = s;
    }
}
