package dev.selradex.mcacorpses.corpse;

import dev.selradex.mcacorpses.integration.mobcompat.MobCompatBridge;
import dev.selradex.mcacorpses.mca.McaEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Scans for living MCA villagers near a corpse that could witness an event.
 * Filters out sleeping villagers, hidden compat proxies and outlaws.
 *
 * When line of sight is required and a looter is given, only villagers that
 * can see the corpse or the looter are kept.
 */
public final class WitnessScanner {
    private WitnessScanner() {
    }

    public static List<LivingEntity> findWitnesses(ServerLevel level,
                                                   Entity corpse,
                                                   ServerPlayer looter,
                                                   double radius,
                                                   boolean requireLineOfSight) {
        // The box is grown by the radius, then the squared-distance check trims it to a sphere
        // around the corpse's position.
        AABB box = corpse.m_20191_().m_82400_(radius);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, box, entity ->
                entity.m_6084_()
                        && !entity.m_5803_()
                        && McaEntities.isMcaLivingVillager(entity)
                        && !MobCompatBridge.isHiddenProxy(entity)
                        && !McaEntities.isOutlaw(entity)
                        && entity.m_20280_(corpse) <= radius * radius);
        // Without a looter, line of sight is not checked at all, even when requested.
        if (!requireLineOfSight || looter == null) {
            return candidates;
        }
        // Seeing either the corpse or the looter is enough to count as a witness.
        return candidates.stream()
                .filter(villager -> villager.m_142582_(corpse) || villager.m_142582_(looter))
                .toList();
    }
}
