// Stand-in for the Paper API's Material: only the constants the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), WATER(false), LAVA(false), ICE(true), PACKED_ICE(true), BLUE_ICE(true),
    SLIME_BLOCK(true), COBWEB(false), SNOW(true), DIAMOND_HELMET(false), DIAMOND_CHESTPLATE(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
}
