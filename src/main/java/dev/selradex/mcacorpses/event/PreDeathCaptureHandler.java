package dev.selradex.mcacorpses.event;

import dev.selradex.mcacorpses.integration.mobcompat.MobCompatBridge;
import dev.selradex.mcacorpses.integration.townstead.TownsteadCompat;
import dev.selradex.mcacorpses.mca.McaEntities;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Captures a pre-death equipment snapshot for MCA villagers and zombies (and any mob resolved by
 * {@link MobCompatBridge}) when incoming damage will bring their health to zero.
 *
 * <p>Listens at {@link EventPriority#LOWEST} and ignores cancelled events.
 *
 * <p>Snapshots are one-shot per UUID via {@link #consume(UUID)} and are cleared at the end of
 * every server tick.
 */
@Mod.EventBusSubscriber(modid = "mcacorpses")
public final class PreDeathCaptureHandler {

    /**
     * equipment holds an entry for every EquipmentSlot. capturedTick is the level's m_46467_() at
     * capture time.
     */
    public record PreDeathSnapshot(Map<EquipmentSlot, ItemStack> equipment,
                                   Set<EquipmentSlot> protectedSlots,
                                   long capturedTick) {}

    private static final Map<UUID, PreDeathSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    private PreDeathCaptureHandler() {}

    /**
     * LOWEST priority lets this handler see the amount and cancellation state left by every other
     * listener.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.isCanceled()) return;
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        if (event.getAmount() <= 0.0f) return;
        // Only damage that brings health to zero or below passes. For example, health 5 with
        // amount 5 is captured, while amount 4.5 is not.
        if (!(entity.m_21223_() - event.getAmount() <= 0.0f)) return;

        captureIfEligible(entity);
    }

    /**
     * Also captures on {@link LivingHurtEvent}, unless a snapshot for the entity already exists.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        if (event.getAmount() <= 0.0f) return;
        if (!(entity.m_21223_() - event.getAmount() <= 0.0f)) return;
        // This handler never overwrites an existing snapshot, whereas the put in captureIfEligible
        // from onLivingDamage replaces one taken here.
        if (SNAPSHOTS.containsKey(entity.m_20148_())) return; // already captured

        captureIfEligible(entity);
    }

    private static void captureIfEligible(LivingEntity entity) {
        // Hidden proxies never get a snapshot, even if they would otherwise be eligible.
        if (MobCompatBridge.isHiddenProxy(entity)) return;
        boolean eligible = McaEntities.isMcaVillagerOrZombie(entity)
                || MobCompatBridge.resolveActorDeath(entity).isPresent();
        if (!eligible) return;

        EnumMap<EquipmentSlot, ItemStack> eq = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.m_6844_(slot);
            // A null stack or one with m_41619_() true is stored as ItemStack.f_41583_, so no slot
            // maps to null.
            eq.put(slot, stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_());
        }
        Set<EquipmentSlot> protectedSlots = TownsteadCompat.assignedArmorSlots(entity);

        SNAPSHOTS.put(entity.m_20148_(), new PreDeathSnapshot(
                eq, protectedSlots, entity.m_9236_().m_46467_()));
    }

    /** One-shot: returns the pending snapshot for this UUID and removes it from the table. */
    public static PreDeathSnapshot consume(UUID entityUuid) {
        // A null UUID returns null and leaves the table unchanged.
        if (entityUuid == null) return null;
        return SNAPSHOTS.remove(entityUuid);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (SNAPSHOTS.isEmpty()) return;
        // Snapshots left unconsumed by the end of the tick are dropped.
        SNAPSHOTS.clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SNAPSHOTS.clear();
    }
}
