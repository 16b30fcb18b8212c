/*
 * Sessions begin when a player opens an MCA corpse container and are keyed by that player's UUID.
 * Each session is evaluated at the end of every server tick and once more when the container
 * closes or the session goes stale. Each evaluation compares the corpse's item total with a stored
 * baseline, so only a drop in count can lead to a looting mark. The mark is written into the
 * corpse data before witnesses are gathered and the crime bridge, or otherwise the reputation
 * bridge, is notified. Equipment visuals are compared by a list hash so unchanged equipment is not
 * rewritten.
 */
package dev.selradex.mcacorpses.event;

import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.InventoryClassifier;
import dev.selradex.mcacorpses.corpse.LootingPolicy;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.corpse.WitnessScanner;
import dev.selradex.mcacorpses.integration.crime.CrimeBridge;
import dev.selradex.mcacorpses.integration.reputation.ReputationBridge;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks container-open sessions for MCA corpses. Every server tick and on close, the handler syncs
 * visible equipment and, when items were removed and the looting policy applies, marks the looter
 * and notifies the crime or reputation integrations.
 */
@Mod.EventBusSubscriber(modid = "mcacorpses")
public final class CorpseLootingHandler {

    /**
     * Per-player state for one open corpse container. It holds the menu that was opened, plus the
     * item total and equipment hash from the last evaluation, which are the baselines for the next
     * comparison.
     */
    private static final class OpenSession {
        final ServerPlayer player;
        final AbstractContainerMenu menu;
        final Entity corpse;
        int lastItemCount;
        int lastEquipmentHash;

        OpenSession(ServerPlayer player, AbstractContainerMenu menu, Entity corpse, int itemCount, int eqHash) {
            this.player = player;
            this.menu = menu;
            this.corpse = corpse;
            this.lastItemCount = itemCount;
            this.lastEquipmentHash = eqHash;
        }
    }

    /** Player UUID -> active corpse GUI session. */
    private static final Map<UUID, OpenSession> SESSIONS = new ConcurrentHashMap<>();

    private CorpseLootingHandler() {}

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity corpse = CorpseBinding.getCorpseFromContainer(event.getContainer());
        if (corpse == null || !McaCorpseData.isMcaCorpse(corpse)) return;
        int count = totalItemCount(corpse);
        int eqHash = equipmentHash(corpse);
        // A second open by the same player replaces the earlier session without evaluating it.
        SESSIONS.put(player.m_20148_(), new OpenSession(player, event.getContainer(), corpse, count, eqHash));
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        OpenSession session = SESSIONS.remove(player.m_20148_());
        if (session == null) return;

        // Removing the session before evaluating means the close gets exactly one final evaluation
        // and the tick loop cannot pick it up again.
        evaluateSession(session);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (SESSIONS.isEmpty()) return;

        for (OpenSession session : List.copyOf(SESSIONS.values())) {
            // A session ends when the player or corpse is removed, or when the player's f_36096_
            // no longer refers to this session's menu. It still gets one last evaluation, which
            // returns at once if the corpse is removed.
            if (session.player.m_213877_() || session.player.f_36096_ != session.menu || session.corpse.m_213877_()) {
                SESSIONS.remove(session.player.m_20148_());
                evaluateSession(session);
                continue;
            }

            evaluateSession(session);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SESSIONS.clear();
    }

    private static void evaluateSession(OpenSession session) {
        if (session.corpse.m_213877_()) return;
        if (!(session.corpse.m_9236_() instanceof ServerLevel level)) return;

        if (ConfigAccess.bool(McaCorpsesConfig.SERVER.syncLootedEquipmentVisuals, true)) {
            syncEquipmentVisuals(session);
        }

        int currentCount = totalItemCount(session.corpse);
        // Example: a baseline of 10 and a current count of 7 goes on to the policy check with (10,
        // 7). A current count of 10 or 12 just becomes the new baseline.
        if (currentCount >= session.lastItemCount) {
            session.lastItemCount = currentCount;
            return;
        }

        McaCorpseData data = McaCorpseData.read(session.corpse);
        if (data == null) {
            session.lastItemCount = currentCount;
            return;
        }

        boolean featureEnabled = ConfigAccess.bool(McaCorpsesConfig.SERVER.penalizeLootingFriendlyCorpses, true);
        boolean creativeOrSpec = session.player.m_7500_() || session.player.m_5833_();
        if (!LootingPolicy.shouldPenalize(
                featureEnabled,
                data.hostile(),
                creativeOrSpec,
                data.hasLooted(session.player.m_20148_()),
                session.lastItemCount,
                currentCount)) {
            // Still update the baseline so the next comparison starts from the current count.
            session.lastItemCount = currentCount;
            return;
        }

        // Marking and saving come before notification, so hasLooted is true for this player in
        // later evaluations of the same corpse.
        data.markLooted(session.player.m_20148_());
        McaCorpseData.write(session.corpse, data);
        session.lastItemCount = currentCount;

        notifySocialMods(level, session.player, session.corpse, data);
    }

    private static void syncEquipmentVisuals(OpenSession session) {
        Object death = CorpseBinding.getDeath(session.corpse);
        if (death == null) return;

        NonNullList<ItemStack> derived = InventoryClassifier.deriveEquipmentFromDeath(
                CorpseBinding.deathList(death, "main"),
                CorpseBinding.deathList(death, "armor"),
                CorpseBinding.deathList(death, "offhand"));
        // The hash covers the main, armor and offhand lists only. An unchanged hash means the
        // visuals already match, so nothing is written.
        int hash = hashList(derived);
        if (hash == session.lastEquipmentHash) return;

        session.lastEquipmentHash = hash;
        NonNullList<ItemStack> deathEquipment = CorpseBinding.deathList(death, "equipment");
        // Only the overlapping prefix of the two lists is overwritten, each slot with the derived
        // stack's m_41777_(). Extra slots in either list keep their contents.
        for (int i = 0; i < Math.min(deathEquipment.size(), derived.size()); i++) {
            deathEquipment.set(i, derived.get(i).m_41777_());
        }
        CorpseBinding.setCorpseEquipment(session.corpse, derived);
    }

    private static void notifySocialMods(ServerLevel level, ServerPlayer player, Entity corpse, McaCorpseData data) {
        double radius = ConfigAccess.dbl(McaCorpsesConfig.SERVER.witnessRadius, 16.0D);
        boolean requireLos = ConfigAccess.bool(McaCorpsesConfig.SERVER.requireLineOfSightForWitnesses, true);
        List<LivingEntity> witnesses =
                WitnessScanner.findWitnesses(level, corpse, player, radius, requireLos);

        boolean crimeReported = false;
        if (ConfigAccess.bool(McaCorpsesConfig.SERVER.enableCrimeHooks, true) && CrimeBridge.isAvailable()) {
            // The first scanned witness is passed as the primary one, or null when there is none,
            // together with the witness count.
            LivingEntity primaryWitness = witnesses.isEmpty() ? null : witnesses.get(0);
            crimeReported = CrimeBridge.reportCorpseTheft(player, primaryWitness, level, witnesses.size());
        }

        // Reputation is recorded only when the crime path did not report, so one theft reaches at
        // most one of the two integrations.
        if (!crimeReported
                && ConfigAccess.bool(McaCorpsesConfig.SERVER.enableReputationHooks, true)
                && ReputationBridge.isAvailable()) {
            List<UUID> witnessIds = witnesses.stream().map(Entity::m_20148_).toList();
            ReputationBridge.recordCorpseLooted(level, player, corpse, data, witnessIds);
        }
    }

    private static int totalItemCount(Entity corpse) {
        Object death = CorpseBinding.getDeath(corpse);
        if (death == null) return 0;

        // The death's equipment list is not summed, so syncEquipmentVisuals rewriting it does not
        // change the count compared for looting.
        return countList(CorpseBinding.deathList(death, "main"))
                + countList(CorpseBinding.deathList(death, "armor"))
                + countList(CorpseBinding.deathList(death, "offhand"))
                + countList(CorpseBinding.deathList(death, "additional"));
    }

    private static int countList(List<ItemStack> list) {
        int total = 0;
        for (ItemStack s : list) {
            // Null stacks and stacks whose m_41619_() is true add nothing; every other stack adds
            // its m_41613_().
            if (s != null && !s.m_41619_()) total += s.m_41613_();
        }
        return total;
    }

    private static int equipmentHash(Entity corpse) {
        return hashList(CorpseBinding.getCorpseEquipment(corpse));
    }

    private static int hashList(List<ItemStack> list) {
        // Uses the List.hashCode pattern with multiplier 31. Empty or null slots still shift the
        // hash, so slot positions matter. Example: an empty list hashes to 1 and one empty slot to
        // 31. A non-empty slot mixes in its m_41720_(), its m_41613_() and its m_41783_().
        int h = 1;
        for (ItemStack s : list) {
            if (s == null || s.m_41619_()) {
                h = 31 * h;
            } else {
                h = 31 * h + s.m_41720_().hashCode();
                h = 31 * h + s.m_41613_();
                h = 31 * h + Objects.hashCode(s.m_41783_());
            }
        }
        return h;
    }
}
