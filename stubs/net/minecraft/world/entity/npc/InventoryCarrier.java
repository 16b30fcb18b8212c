// Stand-in for Minecraft's InventoryCarrier (host game): an entity with its own item inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;

public interface InventoryCarrier {
    /** getInventory */
    SimpleContainer m_35311_();

    default SimpleContainer getInventory() { return m_35311_(); }
}
