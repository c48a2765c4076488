// Stand-in for ProtocolLib's PacketEvent.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

/**
 * Unlike ProtocolLib's PacketEvent, this one cannot be cancelled.
 */
public class PacketEvent {
    private final Player player;
    private final PacketContainer packet;

    public PacketEvent(Player player, PacketContainer packet) { this.player = player; this.packet = packet; }

    public Player getPlayer()           { return player; }
    public PacketContainer getPacket()  { return packet; }
    public PacketType getPacketType()   { return packet.getType(); }
}
