// Stand-in for the server.
package org.bukkit;

public final class ChatColor {
    /**
     * Null input throws here; Bukkit returns null.
     */
    public static String stripColor(String input) { return input.replaceAll("(?i)\u00A7[0-9A-FK-ORX]", ""); }
}
