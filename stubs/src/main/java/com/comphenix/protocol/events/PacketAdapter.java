// Stand-in for ProtocolLib's PacketAdapter: a plug-in's listener for some packet types.
package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    private final Plugin plugin;
    private final List<PacketType> types;

    /**
     * The priority is dropped here; ProtocolLib keeps it to order listeners.
     */
    protected PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.types = List.of(types);
    }

    public void onPacketReceiving(PacketEvent event) {}

    public Plugin getPlugin()          { return plugin; }
    public List<PacketType> getTypes() { return types; }
}
