// Stand-in for Minecraft's SoundEvent (host game): a sound id.
package net.minecraft.sounds;

public record SoundEvent(String id) {}
