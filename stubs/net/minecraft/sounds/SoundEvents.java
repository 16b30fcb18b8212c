// Stand-in for Minecraft's SoundEvents (host game): the one sound the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    /** TOTEM_USE */
    public static final SoundEvent f_12513_ = new SoundEvent("minecraft:item.totem.use");

    private SoundEvents() {}
}
