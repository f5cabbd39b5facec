/*
 * Stand-in for the Bukkit API, not the real thing: the chat colours the plugin uses, each printing
 * as its chat colour code.
 */
package org.bukkit;

public enum ChatColor {
    RED('c'), AQUA('b'), YELLOW('e'), GREEN('a'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
