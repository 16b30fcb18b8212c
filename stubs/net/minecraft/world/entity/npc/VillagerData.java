// Stand-in for Minecraft's VillagerData (host game): a villager's profession.
package net.minecraft.world.entity.npc;

/**
 * Holds only the profession; the game's record also has a type and a level.
 */
public record VillagerData(VillagerProfession profession) {
    /** getProfession */
    public VillagerProfession m_35571_() { return profession; }
}
