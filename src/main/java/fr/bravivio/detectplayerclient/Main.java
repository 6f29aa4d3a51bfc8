/*
 * Records the client brand each player sends on the minecraft:brand plugin channel, keeps a
 * cleaned copy per player UUID, and may kick players whose brand fails a configured whitelist or
 * blacklist. Settings are read into fields in onEnable and read again by the reload command, so
 * both paths must load the same keys. Brands that pass are logged and may be broadcast to
 * permitted players, /detectclient reads the stored map, and quitting or disabling removes
 * entries.
 */
package fr.bravivio.detectplayerclient;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class Main extends JavaPlugin implements PluginMessageListener, Listener {

    /**
     * Display brand per player UUID, written when a brand message arrives and removed when the
     * player quits.
     */
    private HashMap<UUID, String> playerBrands = new HashMap<>();
    private boolean notify;
    private String joinMessage;
    private List<String> whitelisted_brand;
    private List<String> blacklisted_brand;
    private boolean enable_blacklist;
    private boolean enable_whitelist;
    private String kick_message_whitelist;
    private String kick_message_blacklist;


    @Override
    public void onEnable() {
        saveDefaultConfig();
        notify = getConfig().getBoolean("notify");
        joinMessage = getConfig().getString("notify_message", "%player% joined using %brand%");

        // Brand packets reach onPluginMessageReceived only after this registration.
        Bukkit.getMessenger().registerIncomingPluginChannel(this, "minecraft:brand", this);

        this.getCommand("detectclient").setExecutor(this);
        this.getCommand("detectplayerclientreload").setExecutor(this);
        Bukkit.getServer().getPluginManager().registerEvents(this, this);

        enable_blacklist = getConfig().getBoolean("enable_blacklist");
        blacklisted_brand = getConfig().getStringList("blacklisted_brand");

        enable_whitelist = getConfig().getBoolean("enable_whitelist");
        whitelisted_brand = getConfig().getStringList("whitelisted_brand");

        kick_message_whitelist = getConfig().getString("kick_message_whitelist", "Forbidden Client.");
        kick_message_blacklist = getConfig().getString("kick_message_blacklist", "Forbidden Client.");
    }


    /**
     * Dropping the entry on quit keeps the map from holding players who have left.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        playerBrands.remove(event.getPlayer().getUniqueId());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("detectclient")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
            Player player = (Player) sender;
            
            // Either the permission node or operator status is enough to use the command.
            if (!player.hasPermission("detectplayerclient.command") && !(player.isOp())) {
                player.sendMessage("You do not have permission to use this command.");
                return true;
            }
            
            if (args.length == 0) {
                player.sendMessage("Usage: /detectclient <player>");
                return true;
            }

            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage("Player not found.");
                return true;
            }

            // Sends an empty line if the target has no recorded brand yet.
            player.sendMessage(playerBrands.getOrDefault(target.getUniqueId(),""));

            return true;
        } else if (command.getName().equalsIgnoreCase("detectplayerclientreload")) {
            // Reload needs operator status; the permission node is not checked here.
            if (!sender.isOp()) {
                sender.sendMessage("You do not have permission to use this command.");
                return true;
            } else {
                reloadConfig();
            }

            // These reads must match the keys and defaults in onEnable, or a reload would leave a
            // setting stale or give it a different default.
            notify = getConfig().getBoolean("notify");
            joinMessage = getConfig().getString("notify_message", "%player% joined using %brand%");

            enable_blacklist = getConfig().getBoolean("enable_blacklist");
            blacklisted_brand = getConfig().getStringList("blacklisted_brand");

            enable_whitelist = getConfig().getBoolean("enable_whitelist");
            whitelisted_brand = getConfig().getStringList("whitelisted_brand");

            kick_message_whitelist = getConfig().getString("kick_message_whitelist", "Forbidden Client.");
            kick_message_blacklist = getConfig().getString("kick_message_blacklist", "Forbidden Client.");

            sender.sendMessage("Configuration reloaded.");

            return true;
        }

        // Returning false tells Bukkit the command was not handled, so it shows the registered
        // usage.
        return false;
    }

    /**
     * The first decoded character is dropped, so a payload of a length byte followed by the bytes
     * of vanilla yields vanilla, and an empty payload yields an empty brand.
     */
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // The first byte is the length prefix of the brand string
        String brand = message.length > 0 ? new String(message, StandardCharsets.UTF_8).substring(1) : "";
        String displayBrand = toPlainText(brand);
        playerBrands.put(player.getUniqueId(), displayBrand);

        // When both lists are enabled, the whitelist wins and the blacklist is never checked.
        // Matching uses the raw brand, not the cleaned one, and is an exact, case-sensitive list
        // lookup.
        if(enable_whitelist) {
            if(brand != null && !whitelisted_brand.contains(brand))
            {
                // The kick runs as a task on the main server thread. The return skips the join
                // notice, but the brand stays stored until the player quits.
                Bukkit.getScheduler().runTask(this, () -> {
                    player.getPlayer().kickPlayer(this.kick_message_whitelist);
                });
                return;
            }
        }else if(enable_blacklist) {
            if(brand != null && blacklisted_brand.contains(brand))
            {
                Bukkit.getScheduler().runTask(this, () -> {
                    player.getPlayer().kickPlayer(this.kick_message_blacklist);
                });
                return;
            }
        }

        // With the default template, a player Steve with brand vanilla produces "Steve joined
        // using vanilla".
        String messageToSend = this.joinMessage.replace("%player%", player.getName()).replace("%brand%", displayBrand);
        Bukkit.getLogger().info(messageToSend);
        if (this.notify) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("detectplayerclient.notify")) {
                    p.sendMessage(messageToSend);
                }
            }
        }
    }

    private static String toPlainText(String text) {
        String stripped = ChatColor.stripColor(text);
        // stripColor removes color codes, and any control characters or section signs left over
        // are then deleted, so §avanilla becomes vanilla. A null result becomes an empty string.
        return stripped == null ? "" : stripped.replaceAll("[\\p{Cntrl}\u00A7]", "");
    }

    @Override
    public void onDisable() {
        // Clearing here means a plugin reload starts with an empty map.
        playerBrands.clear();
    }
}
