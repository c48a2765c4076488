// Stand-in for ProtocolLib's PacketType: the client packets the plug-in listens to.
package com.comphenix.protocol;

public final class PacketType {
    private PacketType() {}

    public static final class Play {
        public static final class Client {
            public static final PacketType POSITION = new PacketType();
            public static final PacketType POSITION_LOOK = new PacketType();
            public static final PacketType LOOK = new PacketType();
            public static final PacketType USE_ENTITY = new PacketType();
            public static final PacketType BLOCK_PLACE = new PacketType();
            public static final PacketType BLOCK_DIG = new PacketType();
            public static final PacketType WINDOW_CLICK = new PacketType();
            public static final PacketType USE_ITEM = new PacketType();
            public static final PacketType ARM_ANIMATION = new PacketType();
        }
    }
}
