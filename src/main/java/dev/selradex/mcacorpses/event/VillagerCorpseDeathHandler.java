/*
 * Turns the death of an MCA villager, an MCA zombie villager or a bridged actor into a corpse that
 * holds its gear. At death the code captures NBT, name, home village and equipment, and empties
 * the inventories into a pending entry keyed by the dying entity's UUID. The drops event later
 * removes that entry, can absorb the normal drops and any remaining curios, classifies everything
 * and spawns the corpse. An end-of-tick sweep finalizes entries the drops event did not take, and
 * a conversion discards its entry. A second set marks recruit deaths handled here; both
 * collections are emptied at every server tick end and when the server stops.
 */
package dev.selradex.mcacorpses.event;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.CorpsePolicy;
import dev.selradex.mcacorpses.corpse.InventoryClassifier;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.corpse.McaCorpseSpawner;
import dev.selradex.mcacorpses.corpse.SnapshotSanitizer;
import dev.selradex.mcacorpses.corpse.VillagerKind;
import dev.selradex.mcacorpses.integration.curios.CuriosCompat;
import dev.selradex.mcacorpses.integration.guardvillagers.GuardVillagersCompat;
import dev.selradex.mcacorpses.integration.mobcompat.MobCompatBridge;
import dev.selradex.mcacorpses.integration.recruits.RecruitsCompat;
import dev.selradex.mcacorpses.integration.townstead.TownsteadCompat;
import dev.selradex.mcacorpses.mca.McaBinding;
import dev.selradex.mcacorpses.mca.McaEntities;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mcacorpses")
public final class VillagerCorpseDeathHandler {
    /**
     * Everything captured at death that finalizeAndSpawn needs later; position and rotation are
     * taken at death so the corpse lands where the victim died.
     */
    private record PendingCorpse(
        ServerLevel level,
        LivingEntity victim,
        Vec3 pos,
        float yRot,
        VillagerKind kind,
        McaCorpseData data,
        Map<EquipmentSlot, ItemStack> equipment,
        Set<EquipmentSlot> protectedSlots,
        boolean villagerWearsArmor,
        List<ItemStack> primaryInventory
    ) {
    }

    /**
     * Keyed by the victim's own UUID, not the canonical character UUID, so the drops event for the
     * same entity finds its entry; no entry survives past the next server tick end.
     */
    private static final Map<UUID, PendingCorpse> PENDING = new ConcurrentHashMap<>();
    /**
     * Cleared at every tick end, so consumeHandledRecruit only reports recruit deaths recorded
     * during the current tick.
     */
    private static final Set<UUID> HANDLED_RECRUITS = ConcurrentHashMap.newKeySet();

    private VillagerCorpseDeathHandler() {
    }

    /**
     * Lowest priority lets other listeners cancel the death first; a cancelled death records
     * nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide || !(victim.level() instanceof ServerLevel level)) return;
        if (MobCompatBridge.isHiddenProxy(victim)) return;

        VillagerKind kind;
        LivingEntity entity;
        UUID canonicalUuid;
        boolean hostile;
        String roleOutfit = null;
        Optional<MobCompatBridge.BridgedDeathContext> bridgedOpt = Optional.empty();

        // MCA villagers are hostile only as outlaws, and zombie villagers are always hostile.
        // Anything else must resolve through the bridge or is ignored.
        if (McaEntities.isMcaLivingVillager(victim)) {
            kind = VillagerKind.VILLAGER;
            entity = victim;
            canonicalUuid = victim.getUUID();
            hostile = McaEntities.isOutlaw(victim);
        } else if (McaEntities.isMcaZombieVillager(victim)) {
            kind = VillagerKind.ZOMBIE_VILLAGER;
            entity = victim;
            canonicalUuid = victim.getUUID();
            hostile = true;
        } else {
            bridgedOpt = MobCompatBridge.resolveActorDeath(victim);
            if (bridgedOpt.isEmpty()) return;
            MobCompatBridge.BridgedDeathContext ctx = bridgedOpt.get();
            kind = ctx.kind();
            // For bridged actors the proxy villager supplies the NBT, name and home village. The
            // victim is still used for equipment, inventory and the PENDING key.
            entity = ctx.proxyVillager();
            canonicalUuid = ctx.canonicalCharacterUuid();
            hostile = ctx.hostile() || McaEntities.isOutlaw(ctx.proxyVillager());
            roleOutfit = ctx.roleOutfit();
        }

        if (!CorpsePolicy.shouldHandle(kind)) return;

        // Snapshot the entity NBT; one copy is sanitized for client rendering, one for revival.
        CompoundTag rawNbt = new CompoundTag();
        // saveWithoutId leaves out the type, so it is put back as "id" before the two sanitized
        // copies are made.
        entity.saveWithoutId(rawNbt);
        String entityTypeId = EntityType.getKey(entity.getType()).toString();
        rawNbt.putString("id", entityTypeId);
        CompoundTag snapshotNbt = SnapshotSanitizer.sanitizeForClientRender(rawNbt);
        CompoundTag revivalNbt = SnapshotSanitizer.sanitizeForRevival(rawNbt);

        String villagerName;
        if (entity.hasCustomName() && entity.getCustomName() != null) {
            villagerName = entity.getCustomName().getString();
        } else {
            villagerName = entity.getName().getString();
        }
        // If the proxy's name comes out blank, the dying entity's own custom name is used instead.
        if (villagerName.isBlank() && victim.hasCustomName() && victim.getCustomName() != null) {
            villagerName = victim.getCustomName().getString();
        }
        Optional<McaBinding.VillageRef> villageRef = McaBinding.homeVillage(entity);
        OptionalInt villageId = villageRef.isPresent() ? OptionalInt.of(villageRef.get().id()) : OptionalInt.empty();
        String villageName = villageRef.map(McaBinding.VillageRef::name).orElse(null);

        McaCorpseData data = new McaCorpseData(
            entityTypeId,
            canonicalUuid,
            villagerName,
            kind,
            hostile,
            roleOutfit,
            villageId,
            villageName,
            snapshotNbt,
            revivalNbt
        );

        // consume takes the pre-death snapshot for this UUID. When one exists it supplies the
        // equipment and protected slots; otherwise the current slots and Townstead's assigned
        // armor slots are read now.
        PreDeathCaptureHandler.PreDeathSnapshot preDeath = PreDeathCaptureHandler.consume(victim.getUUID());
        Map<EquipmentSlot, ItemStack> equipment = preDeath != null
            ? preDeath.equipment()
            : snapshotCurrentEquipment(victim);
        Set<EquipmentSlot> protectedSlots = preDeath != null
            ? preDeath.protectedSlots()
            : TownsteadCompat.assignedArmorSlots(victim);
        // Only plain villagers can count as armor wearers; every other kind passes false.
        boolean wearsArmor = kind == VillagerKind.VILLAGER && McaBinding.wearsArmor(victim);

        // Stacks are copied out and the source slots emptied here, so from now on those items
        // exist only in the pending entry.
        List<ItemStack> primaryInventory = drainPrimaryInventories(victim, kind, bridgedOpt.orElse(null));

        PENDING.put(victim.getUUID(), new PendingCorpse(
            level,
            victim,
            victim.position(),
            victim.getYRot(),
            kind,
            data,
            equipment,
            protectedSlots,
            wearsArmor,
            primaryInventory
        ));

        // Recruit deaths are marked so other code can learn once, through consumeHandledRecruit,
        // that this handler took the inventory.
        if (kind == VillagerKind.BRIDGED_RECRUIT || RecruitsCompat.isRecruitInventoryEntity(victim)) {
            HANDLED_RECRUITS.add(victim.getUUID());
        }
    }

    /**
     * An entity that converts after its death was recorded gets no corpse and no recruit mark.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingConversion(LivingConversionEvent.Post event) {
        UUID id = event.getEntity().getUUID();
        PENDING.remove(id);
        HANDLED_RECRUITS.remove(id);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;

        // Removing the entry means the corpse is spawned at most once; the tick sweep no longer
        // sees it.
        PendingCorpse pending = PENDING.remove(entity.getUUID());
        if (pending == null) return;

        List<ItemStack> extraDrops = new ArrayList<>();
        // With captureLivingDrops on (default true) and the event not cancelled, copies of the
        // drops go into the corpse and the event is cancelled so nothing drops in the world.
        // Otherwise the normal drops are left alone and only curios are added.
        if (ConfigAccess.bool(McaCorpsesConfig.SERVER.captureLivingDrops, true) && !event.isCanceled()) {
            for (ItemEntity itemEntity : event.getDrops()) {
                if (itemEntity == null || itemEntity.getItem().isEmpty()) continue;
                extraDrops.add(itemEntity.getItem().copy());
            }
            event.getDrops().clear();
            event.setCanceled(true);
        }

        extraDrops.addAll(CuriosCompat.drainRemainingCurios(entity));
        finalizeAndSpawn(pending, extraDrops);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (!PENDING.isEmpty()) {
            // Finalizes entries the drops event did not consume. The corpse is spawned when the
            // victim is still in the world or is dead or dying, so a victim removed while alive
            // gets none.
            for (PendingCorpse pending : List.copyOf(PENDING.values())) {
                if (!pending.victim().isRemoved() || pending.victim().isDeadOrDying()) {
                    List<ItemStack> extras = CuriosCompat.drainRemainingCurios(pending.victim());
                    finalizeAndSpawn(pending, extras);
                }
            }
            // Every entry is dropped after the sweep, whether or not it spawned.
            PENDING.clear();
        }

        if (!HANDLED_RECRUITS.isEmpty()) {
            HANDLED_RECRUITS.clear();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PENDING.clear();
        HANDLED_RECRUITS.clear();
    }

    /**
     * Returns true at most once per UUID, because the mark is removed; null or unmarked UUIDs
     * return false.
     */
    public static boolean consumeHandledRecruit(UUID entityUuid) {
        return entityUuid != null && HANDLED_RECRUITS.remove(entityUuid);
    }

    private static void finalizeAndSpawn(PendingCorpse pending, List<ItemStack> extraDrops) {
        // dropUnownedGuardEquipment defaults to false and only tells the classifier whether to
        // include unowned guard gear.
        boolean includeUnowned = ConfigAccess.bool(McaCorpsesConfig.SERVER.dropUnownedGuardEquipment, false);
        InventoryClassifier.CorpseInventoryLayout layout = InventoryClassifier.classify(
            pending.kind(),
            pending.equipment(),
            pending.primaryInventory(),
            extraDrops,
            pending.protectedSlots(),
            pending.villagerWearsArmor(),
            includeUnowned
        );
        // CorpsePolicy decides whether an empty layout still gets a corpse; a skipped one is only
        // logged at debug level.
        if (!CorpsePolicy.shouldSpawn(layout.isEmpty())) {
            McaCorpses.debug("Skipping empty MCA corpse for {} ({}).",
                pending.data().villagerName(), pending.data().villagerUuid());
            return;
        }
        McaCorpseSpawner.spawn(pending.level(), pending.pos(), pending.yRot(), pending.data(), layout);
    }

    private static Map<EquipmentSlot, ItemStack> snapshotCurrentEquipment(LivingEntity entity) {
        EnumMap<EquipmentSlot, ItemStack> eq = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            // Every slot gets a key; empty or null stacks become ItemStack.EMPTY, and real stacks
            // are copied so later changes on the entity don't reach the snapshot.
            eq.put(slot, stack != null && !stack.isEmpty() ? stack.copy() : ItemStack.EMPTY);
        }
        return eq;
    }

    private static List<ItemStack> drainPrimaryInventories(
        LivingEntity victim,
        VillagerKind kind,
        MobCompatBridge.BridgedDeathContext bridged
    ) {
        List<ItemStack> items = new ArrayList<>();
        // Plain villagers drain their own inventory and zombie villagers the MCA zombie inventory.
        // Bridged actors drain their own inventory plus the recruit and guard inventories. Any
        // other case returns an empty list.
        if (kind == VillagerKind.VILLAGER && victim instanceof InventoryCarrier carrier) {
            drainContainer(carrier.getInventory(), items);
        } else if (kind == VillagerKind.ZOMBIE_VILLAGER) {
            drainContainer(McaBinding.zombieInventory(victim), items);
        } else if (bridged != null) {
            if (victim instanceof InventoryCarrier bridgedCarrier) {
                drainContainer(bridgedCarrier.getInventory(), items);
            }
            items.addAll(RecruitsCompat.drainInventory(victim));
            items.addAll(GuardVillagersCompat.drainInventory(victim));
            // mergeEnlistedCivilianInventory (default true) also empties the proxy villager's
            // civilian inventory into the same list.
            if (ConfigAccess.bool(McaCorpsesConfig.SERVER.mergeEnlistedCivilianInventory, true)
                && bridged.proxyVillager() instanceof InventoryCarrier proxyCarrier) {
                drainContainer(proxyCarrier.getInventory(), items);
            }
        }
        return items;
    }

    private static void drainContainer(Container container, List<ItemStack> out) {
        if (container == null) return;
        // Each non-empty stack is copied and its slot cleared; setChanged runs once after the
        // loop. A null container leaves the list untouched.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            out.add(stack.copy());
            container.setItem(i, ItemStack.EMPTY);
        }
        container.setChanged();
    }
}
