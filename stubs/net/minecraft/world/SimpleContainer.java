// Stand-in for Minecraft's SimpleContainer (host game): a plain list of slots, saved as NBT.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
    /** Nothing listens to a plain container's changes. */
    @Override public void m_6596_() {}

    /** Puts the stack into the first empty slot; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        // The game first tops up matching stacks to their limit; this stub puts the whole stack in
        // the first empty slot.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                m_6836_(i, stack.m_41777_());
                return ItemStack.f_41583_;
            }
        }
        return stack;
    }

    public ListTag createTag() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) if (!stack.m_41619_()) list.add(stack.save(new CompoundTag()));
        return list;
    }

    public void fromTag(ListTag list) {
        items.clear();
        for (int i = 0; i < list.size(); i++) addItem(ItemStack.of(list.m_128728_(i)));
    }
}
