// Stand-in for Minecraft's ParticleTypes (host game): the two particle types the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** TOTEM_OF_UNDYING */
    public static final ParticleOptions f_123767_ = new ParticleOptions("minecraft:totem_of_undying");
    /** HAPPY_VILLAGER */
    public static final ParticleOptions f_123746_ = new ParticleOptions("minecraft:happy_villager");

    private ParticleTypes() {}
}
