// Stand-in for Minecraft's Mob (host game): AI switch, and equipment that drops on death when its slot is a guaranteed drop.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean noAi;
    private final Set<EquipmentSlot> guaranteedDrops = EnumSet.noneOf(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }

    public void setGuaranteedDrop(EquipmentSlot slot) { guaranteedDrops.add(slot); }

    /**
     * Other slots never drop here, whereas in the game each also has a small chance (0.085 by
     * default) when a player recently hit the mob.
     */
    @Override protected void dropCustomDeathLoot(List<ItemEntity> drops) {
        for (EquipmentSlot slot : guaranteedDrops) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) {
                drops.add(dropped(stack.m_41777_()));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noAi = tag.m_128471_("NoAI");
    }
}
