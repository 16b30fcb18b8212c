// Stand-in for Minecraft's WalkAnimationState (host game): the limb swing speed of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    /** setSpeed */
    public void m_267771_(float speed) { this.speed = speed; }
    public float speed() { return speed; }
}
