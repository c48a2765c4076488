// Stand-in for ProtocolLib's WrappedEnumEntityUseAction: the action of a use-entity packet.
package com.comphenix.protocol.wrappers;

public class WrappedEnumEntityUseAction {
    private final EnumWrappers.EntityUseAction action;

    public WrappedEnumEntityUseAction(EnumWrappers.EntityUseAction action) { this.action = action; }

    public EnumWrappers.EntityUseAction getAction() { return action; }
}
