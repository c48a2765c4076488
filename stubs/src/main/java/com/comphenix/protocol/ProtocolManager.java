// Stand-in for ProtocolLib's ProtocolManager: delivers a client packet, on the caller's thread, to
// every registered listener of its type.
package com.comphenix.protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

    public void addPacketListener(PacketAdapter listener) { listeners.add(listener); }

    public void removePacketListeners(Plugin plugin) { listeners.removeIf(l -> l.getPlugin() == plugin); }

    public void receiveClientPacket(Player sender, PacketContainer packet) {
        // Runs listeners in added order; ProtocolLib sorts by priority.
        for (PacketAdapter l : listeners) {
            if (l.getTypes().contains(packet.getType())) l.onPacketReceiving(new PacketEvent(sender, packet));
        }
    }
}
