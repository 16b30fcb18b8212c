/*
 * Builds and places a villager corpse. It creates a death record through CorpseBinding from the
 * inventory layout, turns that record into a corpse entity, writes McaCorpseData onto it, adds it
 * to the level, and sends an appearance packet to players tracking it. A null argument, an
 * unavailable binding, or any step that fails returns null.
 */
package dev.selradex.mcacorpses.corpse;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.network.CorpseAppearancePacket;
import dev.selradex.mcacorpses.network.CorpsePackets;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared corpse assembly for MCA villagers.
 */
public final class McaCorpseSpawner {
    private McaCorpseSpawner() {}

    public static Entity spawn(ServerLevel level, Vec3 pos, float yaw,
                               McaCorpseData data, InventoryClassifier.CorpseInventoryLayout layout) {
        if (level == null || pos == null || data == null || layout == null) return null;
        if (!CorpseBinding.isAvailable()) {
            McaCorpses.LOGGER.warn("CorpseBinding is unavailable; cannot spawn MCA villager corpse for {}.",
                data.villagerUuid());
            return null;
        }

        String dimension = level.m_46472_().m_135782_().toString();
        // This is wall-clock milliseconds, not game ticks.
        long deathTime = System.currentTimeMillis();
        Object record = CorpseBinding.createDeath(data.villagerUuid(), data.villagerName(),
            layout.mainInventory(), layout.armorInventory(), layout.offHandInventory(),
            layout.additionalItems(), layout.equipment(),
            pos.f_82479_, pos.f_82480_, pos.f_82481_, dimension, deathTime);
        if (record == null) return null;

        Entity corpse = CorpseBinding.createCorpseEntity(level, record, data.villagerUuid(),
            data.villagerName(), layout.equipment(), pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw);
        if (corpse == null) return null;

        // The data is written before the entity joins the level, so isMcaCorpse already holds for
        // it once it is in the world.
        McaCorpseData.write(corpse, data);
        if (!level.m_7967_(corpse)) return null;
        // The packet is keyed by the entity's numeric network id, which is only known after the
        // entity has been created.
        CorpsePackets.sendToTracking(corpse, CorpseAppearancePacket.from(corpse.m_19879_(), data));
        McaCorpses.debug("Spawned MCA corpse {} for {} ({}, {})", corpse.m_20148_(), data.villagerName(),
            data.kind(), data.villagerUuid());
        return corpse;
    }
}
