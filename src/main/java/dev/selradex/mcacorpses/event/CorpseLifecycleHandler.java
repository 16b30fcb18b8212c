/*
 * Keeps a registry of live MCA corpse entities and, at the start of each level tick, advances
 * their age counters through CorpseTimerPolicy. Depending on the result it despawns each corpse or
 * toggles its skeleton state. Entities join the registry when isMcaCorpse holds as they enter a
 * level. They leave it on level leave, removal, unreadable data, despawn or server stop. The tick
 * walk only runs when a villager timer override is configured. Separately, players who start
 * tracking a corpse are sent its appearance packet.
 */
package dev.selradex.mcacorpses.event;

import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.CorpseTimerPolicy;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.network.CorpseAppearancePacket;
import dev.selradex.mcacorpses.network.CorpsePackets;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mcacorpses")
public final class CorpseLifecycleHandler {
    /** Registry of live corpse entities by UUID, for per-tick lifecycle sync. */
    private static final Map<UUID, Entity> ACTIVE_CORPSES = new ConcurrentHashMap<>();

    private CorpseLifecycleHandler() {
    }

    /**
     * Counts entries across all levels. A removed entity stays counted until it leaves its level
     * or a tick of that level, with an override set, prunes it.
     */
    public static int activeCorpseCount() {
        return ACTIVE_CORPSES.size();
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity target = event.getTarget();
        McaCorpseData data = McaCorpseData.read(target);
        if (data != null) {
            // Sent only to the tracking player, so each client receives a corpse's appearance when
            // it starts tracking it. Targets without corpse data send nothing.
            CorpsePackets.sendToPlayer(player, CorpseAppearancePacket.from(target.m_19879_(), data));
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (McaCorpseData.isMcaCorpse(event.getEntity())) {
            ACTIVE_CORPSES.put(event.getEntity().m_20148_(), event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Runs for every leaving entity, not only corpses; removing an absent UUID has no effect.
        ACTIVE_CORPSES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.START || event.level.m_5776_()) return;
        if (!(event.level instanceof ServerLevel serverLevel)) return;
        if (ACTIVE_CORPSES.isEmpty()) return;

        // -1 is the fallback value; hasOverride decides from all three values whether the walk is
        // needed.
        int skelOverride = ConfigAccess.integer(McaCorpsesConfig.SERVER.villagerSkeletonTime, -1);
        int emptyOverride = ConfigAccess.integer(McaCorpsesConfig.SERVER.villagerEmptyDespawnTime, -1);
        int forceOverride = ConfigAccess.integer(McaCorpsesConfig.SERVER.villagerForceDespawnTime, -1);
        // Without any configured override, the per-tick entity walk is skipped.
        if (!CorpseTimerPolicy.hasOverride(skelOverride, emptyOverride, forceOverride)) return;

        CorpseBinding.CorpseConfigSnapshot corpseCfg = CorpseBinding.serverConfig();

        // Iterating a copy lets entries be removed from the map inside the loop. Corpses in other
        // levels wait for their own level's tick.
        for (Entity corpse : List.copyOf(ACTIVE_CORPSES.values())) {
            if (corpse.m_9236_() != serverLevel) continue;
            if (corpse.m_213877_()) {
                ACTIVE_CORPSES.remove(corpse.m_20148_());
                continue;
            }

            McaCorpseData data = McaCorpseData.read(corpse);
            if (data == null) {
                ACTIVE_CORPSES.remove(corpse.m_20148_());
                continue;
            }

            boolean empty = CorpseBinding.isEmpty(corpse);
            CorpseTimerPolicy.TickDecision decision = CorpseTimerPolicy.evaluate(
                    data.mcaAge(), data.mcaEmptyAge(), empty,
                    corpseCfg.skeletonTime(), corpseCfg.emptyDespawnTime(), corpseCfg.forceDespawnTime(),
                    skelOverride, emptyOverride, forceOverride);

            data.setMcaAge(decision.nextAge());
            data.setMcaEmptyAge(decision.nextEmptyAge());
            // Ages are saved before the despawn check, so they are written on every processed
            // tick, including the one that despawns the corpse.
            McaCorpseData.write(corpse, data);

            if (decision.shouldDespawn()) {
                corpse.m_146870_();
                ACTIVE_CORPSES.remove(corpse.m_20148_());
                continue;
            }

            if (CorpseBinding.isSkeleton(corpse) != decision.shouldBeSkeleton()) {
                CorpseBinding.setSkeleton(corpse, decision.shouldBeSkeleton());
            }
            // Mirror the phase into the entity's native age fields; the skeleton age is only
            // used when the forced despawn time does not come before it.
            boolean canHoldSkeletonAge = corpseCfg.forceDespawnTime() <= 0
                    || corpseCfg.forceDespawnTime() > corpseCfg.skeletonTime();
            // Example: with skeletonTime 12000 and forceDespawnTime 6000, canHoldSkeletonAge is
            // false, so nativeAge stays 0 even for a skeleton. With forceDespawnTime 0 it becomes
            // 12000. A negative skeletonTime is clamped to 0.
            int nativeAge = decision.shouldBeSkeleton() && canHoldSkeletonAge
                    ? Math.max(0, corpseCfg.skeletonTime())
                    : 0;
            CorpseBinding.syncNativeAges(corpse, nativeAge, -1);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_CORPSES.clear();
    }
}
