// Stand-in for the Paper API's PotionEffectType: the effects the checks read.
package org.bukkit.potion;

public enum PotionEffectType { LEVITATION, SLOW_FALLING, JUMP_BOOST, SPEED, SLOWNESS }
