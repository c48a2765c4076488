// Stand-in for ProtocolLib's PacketType: the client packets the plug-in listens to.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;

    private PacketType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    public static final class Play {
        public static final class Client {
            public static final PacketType POSITION = new PacketType("POSITION");
            public static final PacketType POSITION_LOOK = new PacketType("POSITION_LOOK");
            public static final PacketType LOOK = new PacketType("LOOK");
            public static final PacketType USE_ENTITY = new PacketType("USE_ENTITY");
            public static final PacketType BLOCK_PLACE = new PacketType("BLOCK_PLACE");
            public static final PacketType BLOCK_DIG = new PacketType("BLOCK_DIG");
            public static final PacketType WINDOW_CLICK = new PacketType("WINDOW_CLICK");
            public static final PacketType USE_ITEM = new PacketType("USE_ITEM");
            public static final PacketType ARM_ANIMATION = new PacketType("ARM_ANIMATION");
        }
    }
}
