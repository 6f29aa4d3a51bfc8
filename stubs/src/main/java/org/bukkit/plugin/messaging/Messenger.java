// Stand-in for the server.
package org.bukkit.plugin.messaging;

import java.util.*;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
    private final Map<String, PluginMessageListener> listeners = new HashMap<>();

    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        // One listener per channel, replacing earlier ones; the server keeps every registration.
        listeners.put(channel, listener);
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        listeners.get(channel).onPluginMessageReceived(channel, source, message);
    }
}
