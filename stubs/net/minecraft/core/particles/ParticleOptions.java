// Stand-in for Minecraft's ParticleOptions (host game): a particle type that can be sent to clients.
package net.minecraft.core.particles;

public record ParticleOptions(String id) {}
