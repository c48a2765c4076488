// Stand-in for ProtocolLib's EnumWrappers: the packet enums the checks compare against.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {}

    public enum EntityUseAction { INTERACT, ATTACK }

    public enum PlayerDigType { START_DESTROY_BLOCK, STOP_DESTROY_BLOCK }
}
