// Stand-in for the server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Player(String name, boolean op) { super(name, op); }

    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes()); }

    /**
     * Grants every permission to ops and none to others, unlike the server, which checks each
     * permission.
     */
    public boolean hasPermission(String permission) { return isOp(); }

    public Player getPlayer() { return this; }

    public void kickPlayer(String reason) {
        System.out.println("kick " + getName() + ": " + reason);
        Bukkit.getServer().quit(this);
    }
}
