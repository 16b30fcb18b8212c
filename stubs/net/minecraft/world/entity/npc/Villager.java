// Stand-in for Minecraft's Villager (host game): a mob with its profession and an 8-slot inventory, both saved.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Villager extends Mob implements InventoryCarrier {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** getVillagerData */
    public VillagerData m_7141_() { return villagerData; }
    public void setVillagerData(VillagerData data) { villagerData = data; }

    @Override public SimpleContainer m_35311_() { return inventory; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128365_("Inventory", inventory.createTag());
        // The game keeps the profession inside a VillagerData compound, so saves from one do not
        // load the profession in the other.
        ResourceLocation profession = BuiltInRegistries.f_256735_.m_7981_(villagerData.m_35571_());
        if (profession != null) tag.m_128359_("profession", profession.toString());
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.m_128425_("Inventory", 9)) inventory.fromTag(tag.m_128437_("Inventory", 10));
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("profession"));
        VillagerProfession profession = id == null ? null : BuiltInRegistries.f_256735_.get(id);
        if (profession != null) villagerData = new VillagerData(profession);
    }
}
