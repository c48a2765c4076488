// Stand-in for ProtocolLib, whose manager only exists inside a running Minecraft server.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static final ProtocolManager MANAGER = new ProtocolManager();

    private ProtocolLibrary() {}

    public static ProtocolManager getProtocolManager() { return MANAGER; }
}
