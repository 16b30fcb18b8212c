// Stand-in for the Corpse mod (corpse): a death record holding a player's inventories, position and time, with its
// NBT form and a Builder.
package de.maxhenkel.corpse.corelib.death;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Death {
    private UUID id;
    private UUID playerUUID;
    private String playerName = "";
    private final NonNullList<ItemStack> mainInventory = NonNullList.m_122780_(36, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorInventory = NonNullList.m_122780_(4, ItemStack.f_41583_);
    private final NonNullList<ItemStack> offHandInventory = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final NonNullList<ItemStack> additionalItems = NonNullList.m_122779_();
    private final NonNullList<ItemStack> equipment =
            NonNullList.m_122780_(EquipmentSlot.values().length, ItemStack.f_41583_);
    private long timestamp;
    private int experience;
    private double posX, posY, posZ;
    private String dimension = "minecraft:overworld";
    private byte model;

    private Death() {}

    public UUID getId() { return id; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public NonNullList<ItemStack> getMainInventory() { return mainInventory; }
    public NonNullList<ItemStack> getArmorInventory() { return armorInventory; }
    public NonNullList<ItemStack> getOffHandInventory() { return offHandInventory; }
    public NonNullList<ItemStack> getAdditionalItems() { return additionalItems; }
    public NonNullList<ItemStack> getEquipment() { return equipment; }
    public long getTimestamp() { return timestamp; }
    public int getExperience() { return experience; }
    public double getPosX() { return posX; }
    public double getPosY() { return posY; }
    public double getPosZ() { return posZ; }
    public String getDimension() { return dimension; }
    public byte getModel() { return model; }

    /** True when no item is left in the main, armor, offhand and additional lists. */
    public boolean isEmpty() {
        for (List<ItemStack> list : List.of(mainInventory, armorInventory, offHandInventory, additionalItems)) {
            for (ItemStack stack : list) if (!stack.m_41619_()) return false;
        }
        return true;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128362_("PlayerUUID", playerUUID);
        tag.m_128359_("PlayerName", playerName);
        tag.m_128365_("MainInventory", saveItems(mainInventory));
        tag.m_128365_("ArmorInventory", saveItems(armorInventory));
        tag.m_128365_("OffHandInventory", saveItems(offHandInventory));
        tag.m_128365_("AdditionalItems", saveItems(additionalItems));
        tag.m_128365_("Equipment", saveItems(equipment));
        tag.m_128356_("Timestamp", timestamp);
        tag.m_128405_("Experience", experience);
        tag.m_128347_("PosX", posX);
        tag.m_128347_("PosY", posY);
        tag.m_128347_("PosZ", posZ);
        tag.m_128359_("Dimension", dimension);
        tag.m_128344_("Model", model);
        return tag;
    }

    public static Death fromNBT(CompoundTag tag) {
        Death death = new Death();
        death.id = tag.m_128403_("Id") ? tag.m_128342_("Id") : UUID.randomUUID();
        death.playerUUID = tag.m_128342_("PlayerUUID");
        death.playerName = tag.m_128461_("PlayerName");
        loadItems(tag.m_128437_("MainInventory", Tag.TAG_COMPOUND), death.mainInventory);
        loadItems(tag.m_128437_("ArmorInventory", Tag.TAG_COMPOUND), death.armorInventory);
        loadItems(tag.m_128437_("OffHandInventory", Tag.TAG_COMPOUND), death.offHandInventory);
        loadItems(tag.m_128437_("AdditionalItems", Tag.TAG_COMPOUND), death.additionalItems);
        loadItems(tag.m_128437_("Equipment", Tag.TAG_COMPOUND), death.equipment);
        death.timestamp = tag.m_128454_("Timestamp");
        death.experience = tag.m_128451_("Experience");
        death.posX = tag.m_128459_("PosX");
        death.posY = tag.m_128459_("PosY");
        death.posZ = tag.m_128459_("PosZ");
        if (tag.m_128425_("Dimension", Tag.TAG_STRING)) death.dimension = tag.m_128461_("Dimension");
        death.model = tag.m_128445_("Model");
        return death;
    }

    /** The non-empty stacks of a list, each with its slot index. */
    public static ListTag saveItems(List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;
            CompoundTag item = stack.save(new CompoundTag());
            item.m_128405_("Slot", i);
            list.add(item);
        }
        return list;
    }

    /** Puts saved stacks back at their slots; a growable list takes them in order instead. */
    public static void loadItems(ListTag list, NonNullList<ItemStack> into) {
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.m_128728_(i);
            ItemStack stack = ItemStack.of(item);
            if (stack.m_41619_()) continue;
            put(into, item.m_128451_("Slot"), stack);
        }
    }

    /** Copies a list's stacks into a Death's list: slot by slot into a fixed one, all of them into a growable one. */
    private static void fill(NonNullList<ItemStack> into, List<ItemStack> from) {
        into.clear();
        for (int i = 0; i < from.size(); i++) {
            ItemStack stack = from.get(i);
            if (stack != null && !stack.m_41619_()) put(into, i, stack);
        }
    }

    /** Sets a slot of a fixed list; a growable list (emptied first) takes the stack at its end. */
    private static void put(NonNullList<ItemStack> into, int slot, ItemStack stack) {
        if (slot >= 0 && slot < into.size()) {
            into.set(slot, stack);
            return;
        }
        try {
            into.add(stack);
        } catch (UnsupportedOperationException fixedSize) {
            // A fixed list has no such slot: the stack is left out.
        }
    }

    public static class Builder {
        private final Death death = new Death();

        public Builder(UUID playerUUID, UUID id) {
            death.playerUUID = playerUUID;
            death.id = id;
        }

        public Builder playerName(String name) { death.playerName = name == null ? "" : name; return this; }
        public Builder mainInventory(NonNullList<ItemStack> items) { fill(death.mainInventory, items); return this; }
        public Builder armorInventory(NonNullList<ItemStack> items) { fill(death.armorInventory, items); return this; }
        public Builder offHandInventory(NonNullList<ItemStack> items) { fill(death.offHandInventory, items); return this; }
        public Builder additionalItems(NonNullList<ItemStack> items) { fill(death.additionalItems, items); return this; }
        public Builder equipment(NonNullList<ItemStack> items) { fill(death.equipment, items); return this; }
        public Builder timestamp(long timestamp) { death.timestamp = timestamp; return this; }
        public Builder experience(int experience) { death.experience = experience; return this; }
        public Builder posX(double x) { death.posX = x; return this; }
        public Builder posY(double y) { death.posY = y; return this; }
        public Builder posZ(double z) { death.posZ = z; return this; }
        public Builder dimension(String dimension) { death.dimension = dimension; return this; }
        public Builder model(byte model) { death.model = model; return this; }

        public Death build() { return death; }
    }
}
