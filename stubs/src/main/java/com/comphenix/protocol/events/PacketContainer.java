// Stand-in for ProtocolLib's PacketContainer: a packet's fields, by kind, written and read by index.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import org.bukkit.inventory.ItemStack;

public class PacketContainer {
    private final PacketType type;
    /**
     * Every packet here has every kind of field, empty until written; ProtocolLib's modifiers
     * expose only the packet's real fields, which start with its default values.
     */
    private final StructureModifier<Double> doubles = new StructureModifier<>();
    private final StructureModifier<Float> floats = new StructureModifier<>();
    private final StructureModifier<Boolean> booleans = new StructureModifier<>();
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<WrappedEnumEntityUseAction> useActions = new StructureModifier<>();
    private final StructureModifier<EnumWrappers.PlayerDigType> digTypes = new StructureModifier<>();
    private final StructureModifier<ItemStack> items = new StructureModifier<>();

    public PacketContainer(PacketType type) { this.type = type; }

    public PacketType getType()                                         { return type; }
    public StructureModifier<Double> getDoubles()                       { return doubles; }
    public StructureModifier<Float> getFloat()                          { return floats; }
    public StructureModifier<Boolean> getBooleans()                     { return booleans; }
    public StructureModifier<Integer> getIntegers()                     { return integers; }
    public StructureModifier<WrappedEnumEntityUseAction> getEnumEntityUseActions() { return useActions; }
    public StructureModifier<EnumWrappers.PlayerDigType> getPlayerDigTypes()       { return digTypes; }
    public StructureModifier<ItemStack> getItemModifier()               { return items; }
}
