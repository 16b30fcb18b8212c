// Stand-in for Villager Recruits (recruits): a mob with its own item inventory; when it really dies, Recruits spawns
// its own corpse for it.
package com.talhanation.recruits.entities;

import java.util.List;

import com.talhanation.recruits.compat.corpse.RecruitCorpseSpawner;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractInventoryEntity extends Mob {
    public static final int INVENTORY_SIZE = 18;

    private final SimpleContainer inventory = new SimpleContainer(INVENTORY_SIZE);
    private boolean died;

    protected AbstractInventoryEntity(EntityType<? extends AbstractInventoryEntity> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() { return inventory; }

    /** The game collects death loot only once a death goes through (its event not cancelled). */
    @Override protected void dropCustomDeathLoot(List<ItemEntity> drops) {
        died = true;
        super.dropCustomDeathLoot(drops);
    }

    @Override public void die() {
        boolean wasDead = died;
        super.die();
        if (!wasDead && died && !level().isClientSide) RecruitCorpseSpawner.spawnCorpse(this);
    }
}
