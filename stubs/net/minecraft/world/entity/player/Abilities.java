// Stand-in for Minecraft's Abilities (host game): what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: creative mode */
    public boolean f_35937_;
    public boolean invulnerable;
    public boolean mayfly;
}
