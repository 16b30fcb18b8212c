// Stand-in for Forge's IItemHandler (host loader): slots of items exposed as a capability.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * Forge's IItemHandler also declares insertItem, extractItem, getSlotLimit and isItemValid; this
 * stub has only these two.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
