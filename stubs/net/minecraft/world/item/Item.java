// Stand-in for Minecraft's Item (host game): an item kind with its stack size and durability.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(int maxStackSize, int maxDamage) {
        this.maxStackSize = maxDamage > 0 ? 1 : maxStackSize;
        this.maxDamage = maxDamage;
    }

    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }
}
