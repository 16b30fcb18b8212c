// Stand-in for Minecraft's Container (host game): a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks the game's removeItem, isEmpty, stillValid and clearContent.
 */
public interface Container {
    /** getContainerSize */
    int m_6643_();
    /** getItem */
    ItemStack m_8020_(int slot);
    /** setItem */
    void m_6836_(int slot, ItemStack stack);
    /** setChanged */
    void m_6596_();

    default int getContainerSize() { return m_6643_(); }
    default ItemStack getItem(int slot) { return m_8020_(slot); }
    default void setItem(int slot, ItemStack stack) { m_6836_(slot, stack); }
    default void setChanged() { m_6596_(); }
}
