/*
 * Turns a corpse back into a living villager entity. tryRevive first checks config-driven policy.
 * It then stops if the villager is still alive in the world or in the family tree. Otherwise it
 * rebuilds an entity from the corpse's stored snapshot, spawns it, and runs the side effects:
 * restoring items, updating the family tree, clearing tombstones, a compat hook, visual effects,
 * staff damage and reputation. Every failure returns a RevivalResult with success false and a
 * translation key. The corpse data's revived flag is written back to the corpse on the
 * already-alive and spawn paths. restoreCorpseInventory and its helpers share one overflow list,
 * which is dropped as item entities at the end.
 */
package dev.selradex.mcacorpses.corpse;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.integration.reputation.ReputationBridge;
import dev.selradex.mcacorpses.integration.townstead.TownsteadCompat;
import dev.selradex.mcacorpses.mca.McaBinding;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.item.ItemStack;

public final class StaffOfLifeRevival {
    /**
     * Radius passed to the tombstone search around the corpse's position. It is only used when
     * clearMatchingTombstone is enabled.
     */
    private static final int TOMBSTONE_SEARCH_RADIUS = 192;

    /**
     * revivedEntity is non-null only when success is true. translationKey is null when policy
     * reports DISABLED.
     */
    public record RevivalResult(boolean success, Entity revivedEntity, String translationKey) {}

    private StaffOfLifeRevival() {
    }

    public static RevivalResult tryRevive(ServerPlayer player, InteractionHand hand, ItemStack staffStack, Entity corpse, McaCorpseData data) {
        // A null corpse, null data or a corpse outside a server level fails at once, with no
        // message sent to the player.
        if (corpse == null || data == null || !(corpse.m_9236_() instanceof ServerLevel level)) {
            return new RevivalResult(false, null, "mcacorpses.revive.failed");
        }
        boolean skeleton = CorpseBinding.isSkeleton(corpse);
        // hasData is false when there is no revival snapshot at all. The policy turns that case
        // into NO_REVIVAL_DATA.
        boolean hasData = data.revivalNbt() != null && !data.revivalNbt().m_128456_();
        // The defaults passed here turn staff revival and skeleton revival on, and zombie revival
        // off.
        CorpsePolicy.RevivalRejection rejection = CorpsePolicy.canRevive(
                ConfigAccess.bool(McaCorpsesConfig.SERVER.enableStaffOfLifeRevival, true),
                data.revived(),
                data.kind().isZombie(),
                ConfigAccess.bool(McaCorpsesConfig.SERVER.allowRevivingZombieCorpses, false),
                skeleton,
                ConfigAccess.bool(McaCorpsesConfig.SERVER.allowRevivingSkeletonCorpses, true),
                hasData);
        if (rejection != CorpsePolicy.RevivalRejection.NONE) {
            String key = switch (rejection) {
                // DISABLED maps to a null key, so the player gets no message and the result
                // carries a null key.
                case DISABLED -> null;
                case ALREADY_REVIVED -> "mcacorpses.revive.already_revived";
                case ZOMBIE_DISABLED -> "mcacorpses.revive.zombie_disabled";
                case SKELETON_DISABLED -> "mcacorpses.revive.skeleton_disabled";
                case NO_REVIVAL_DATA -> "mcacorpses.revive.no_data";
                default -> "mcacorpses.revive.failed";
            };
            if (player != null && key != null) {
                player.m_5661_(Component.m_237115_(key), true);
            }
            return new RevivalResult(false, null, key);
        }

        // Looks for an entity that already has the stored villager UUID in this level. A dead or
        // dying one is removed so the new entity can take the UUID. A healthy one means the
        // villager is alive, so the corpse is marked revived and cannot be reused.
        Entity existing = level.m_8791_(data.villagerUuid());
        if (existing != null) {
            boolean dying = !existing.m_6084_() || (existing instanceof LivingEntity livingExisting && livingExisting.m_21224_());
            if (dying) {
                existing.m_146870_();
            } else {
                data.setRevived(true);
                McaCorpseData.write(corpse, data);
                if (player != null) {
                    player.m_5661_(Component.m_237110_("mcacorpses.revive.already_alive", displayName(data)), true);
                }
                return new RevivalResult(false, null, "mcacorpses.revive.already_alive");
            }
        }

        // An empty Optional means the family tree gave no answer and revival goes on. Only an
        // explicit "not deceased" stops it, again marking the corpse revived.
        Optional<Boolean> deceasedOpt = McaBinding.isDeceasedInFamilyTree(level, data.villagerUuid());
        if (deceasedOpt.isPresent() && !deceasedOpt.get()) {
            data.setRevived(true);
            McaCorpseData.write(corpse, data);
            if (player != null) {
                player.m_5661_(Component.m_237110_("mcacorpses.revive.already_alive", displayName(data)), true);
            }
            return new RevivalResult(false, null, "mcacorpses.revive.already_alive");
        }

        // A null here means the entity type could not be resolved or created, as described in
        // instantiateFromData.
        Entity revived = instantiateFromData(level, corpse, data);
        if (revived == null) {
            if (player != null) {
                player.m_5661_(Component.m_237110_("mcacorpses.revive.failed", displayName(data)), true);
            }
            return new RevivalResult(false, null, "mcacorpses.revive.failed");
        }
        // The flag is written before spawning and cleared again if the spawn below is rejected,
        // so the corpse can be used for another try.
        data.setRevived(true);
        McaCorpseData.write(corpse, data);
        // A rejected spawn sends no message to the player, unlike the other failure paths.
        if (!level.m_7967_(revived)) {
            data.setRevived(false);
            McaCorpseData.write(corpse, data);
            return new RevivalResult(false, null, "mcacorpses.revive.failed");
        }
        // Items are moved into the revived entity while the corpse still exists. The corpse is
        // only removed further down.
        if (ConfigAccess.bool(McaCorpsesConfig.SERVER.restoreRemainingCorpseItems, true)) {
            restoreCorpseInventory(level, corpse, revived);
        }
        // Marking the villager as not deceased means a later tryRevive on another corpse with the
        // same UUID stops at the family-tree check above.
        McaBinding.setDeceasedInFamilyTree(level, data.villagerUuid(), false);
        if (ConfigAccess.bool(McaCorpsesConfig.SERVER.clearMatchingTombstone, true)) {
            int cleared = McaBinding.clearMatchingTombstones(level, corpse.m_20183_(), data.villagerUuid(), TOMBSTONE_SEARCH_RADIUS);
            if (cleared > 0) {
                McaCorpses.debug("Cleared {} matching tombstone(s) after corpse revival of {}", cleared, data.villagerUuid());
            }
        }
        TownsteadCompat.onVillagerRevived(revived);
        spawnRevivalEffects(level, corpse);
        // The staff loses one point of durability only when a player is present, the stack is
        // non-empty and the player's ability flag f_35937_ is false. A null hand defaults to the
        // main hand for the break callback.
        if (player != null && staffStack != null && !staffStack.m_41619_() && !player.m_150110_().f_35937_) {
            final InteractionHand usedHand = hand == null ? InteractionHand.MAIN_HAND : hand;
            staffStack.m_41622_(1, player, user -> user.m_21190_(usedHand));
        }
        // The corpse is removed only after every step that reads its position or its death record.
        corpse.m_146870_();
        if (player != null) {
            player.m_5661_(Component.m_237110_("mcacorpses.revive.success", displayName(data)), true);
        }
        // The reputation reward needs a player, a corpse that is not marked hostile, and three
        // config switches that all default to true.
        if (player != null
                && !data.hostile()
                && ConfigAccess.bool(McaCorpsesConfig.COMMON.enableReputation, true)
                && ConfigAccess.bool(McaCorpsesConfig.SERVER.enableReputationHooks, true)
                && ConfigAccess.bool(McaCorpsesConfig.SERVER.rewardRevivingFriendlyCorpses, true)) {
            ReputationBridge.recordVillagerRevived(level, player, corpse, data);
        }
        return new RevivalResult(true, revived, "mcacorpses.revive.success");
    }

    /**
     * Parses the stored type id. If parsing yields null, it falls back to the mca male villager,
     * or the male zombie villager for zombie kinds. An id unknown to the registry, or a failed
     * creation, returns null, which tryRevive reports as a failure.
     */
    private static Entity instantiateFromData(ServerLevel level, Entity corpse, McaCorpseData data) {
        ResourceLocation typeId = ResourceLocation.m_135820_(data.villagerEntityType());
        if (typeId == null) {
            typeId = McaCorpses.location("mca", data.kind().isZombie() ? "male_zombie_villager" : "male_villager");
        }
        Optional<EntityType<?>> optType = BuiltInRegistries.f_256780_.m_6612_(typeId);
        if (optType.isEmpty()) {
            return null;
        }
        Entity created = optType.get().m_20615_(level);
        if (created == null) {
            return null;
        }
        // The sanitized snapshot has the stored UUID written into it, and the UUID is set again
        // after loading. The entity therefore carries the villager's UUID whatever the snapshot
        // held.
        CompoundTag revivalNbt = SnapshotSanitizer.sanitizeForRevival(data.revivalNbt());
        revivalNbt.m_128362_("UUID", data.villagerUuid());
        created.m_20258_(revivalNbt);
        created.m_20084_(data.villagerUuid());
        // Places the entity on the corpse's coordinates with the corpse's yaw and a pitch of 0,
        // then zeroes its motion.
        created.m_7678_(corpse.m_20185_(), corpse.m_20186_(), corpse.m_20189_(), corpse.m_146908_(), 0.0F);
        created.m_20334_(0.0, 0.0, 0.0);
        // Living entities start with health set to their maximum value.
        if (created instanceof LivingEntity living) {
            living.m_21153_(living.m_21233_());
            living.m_21219_();
        }
        return created;
    }

    /**
     * Reads four named lists from the corpse's death record and returns early if the corpse has
     * none. The target container is the InventoryCarrier inventory or the zombie inventory from
     * McaBinding, and it may be null.
     */
    private static void restoreCorpseInventory(ServerLevel level, Entity corpse, Entity revived) {
        Object death = CorpseBinding.getDeath(corpse);
        if (death == null) {
            return;
        }
        NonNullList<ItemStack> armor = CorpseBinding.deathList(death, "armor");
        NonNullList<ItemStack> offhand = CorpseBinding.deathList(death, "offhand");
        NonNullList<ItemStack> main = CorpseBinding.deathList(death, "main");
        NonNullList<ItemStack> additional = CorpseBinding.deathList(death, "additional");

        Container targetContainer;
        if (revived instanceof InventoryCarrier carrier) {
            targetContainer = carrier.m_35311_();
        } else {
            targetContainer = McaBinding.zombieInventory(revived);
        }

        List<ItemStack> overflow = new ArrayList<>();
        Set<EquipmentSlot> assignedArmor = TownsteadCompat.assignedArmorSlots(revived);

        // Armor list indices 0 to 3 map to feet, legs, chest and head in that order. An index past
        // the list's end is skipped.
        if (revived instanceof LivingEntity living) {
            restoreArmorSlot(living, EquipmentSlot.FEET, armor, 0, assignedArmor, targetContainer, overflow);
            restoreArmorSlot(living, EquipmentSlot.LEGS, armor, 1, assignedArmor, targetContainer, overflow);
            restoreArmorSlot(living, EquipmentSlot.CHEST, armor, 2, assignedArmor, targetContainer, overflow);
            restoreArmorSlot(living, EquipmentSlot.HEAD, armor, 3, assignedArmor, targetContainer, overflow);
        }

        // Only the first offhand entry is used. It goes into the container when one exists,
        // otherwise straight into the offhand slot of a living entity.
        if (!offhand.isEmpty()) {
            if (targetContainer != null) {
                insertOrCollect(targetContainer, offhand.get(0), overflow);
            } else if (revived instanceof LivingEntity livingRevived) {
                applySlot(livingRevived, EquipmentSlot.OFFHAND, offhand, 0, overflow);
            }
        }

        // Main and additional items go through insertOrCollect. With a null container, every one
        // of them ends up in overflow.
        for (ItemStack stack : main) {
            insertOrCollect(targetContainer, stack, overflow);
        }
        for (ItemStack extra : additional) {
            insertOrCollect(targetContainer, extra, overflow);
        }

        // Whatever did not fit is dropped as item entities 0.25 above the revived entity's
        // position.
        for (ItemStack drop : overflow) {
            if (!drop.m_41619_()) {
                level.m_7967_(new ItemEntity(level, revived.m_20185_(), revived.m_20186_() + 0.25, revived.m_20189_(), drop));
            }
        }

        // The corpse's lists are emptied afterwards so its death record no longer holds the items
        // just handed out.
        clearList(main);
        clearList(armor);
        clearList(offhand);
        additional.clear();
    }

    /**
     * A slot that Townstead reports as assigned is equipped directly. Otherwise the piece goes
     * into the container, and it is equipped only when there is no container.
     */
    private static void restoreArmorSlot(LivingEntity living,
                                         EquipmentSlot slot,
                                         NonNullList<ItemStack> list,
                                         int idx,
                                         Set<EquipmentSlot> assignedArmor,
                                         Container targetContainer,
                                         List<ItemStack> overflow) {
        if (idx >= list.size()) {
            return;
        }
        ItemStack stack = list.get(idx);
        if (stack == null || stack.m_41619_()) {
            return;
        }
        if (assignedArmor != null && assignedArmor.contains(slot)) {
            applySlot(living, slot, list, idx, overflow);
        } else if (targetContainer != null) {
            insertOrCollect(targetContainer, stack, overflow);
        } else {
            applySlot(living, slot, list, idx, overflow);
        }
    }

    /**
     * Equips a copy only when the slot is empty. If the slot is occupied, the existing gear stays
     * and the copy goes to overflow.
     */
    private static void applySlot(LivingEntity living,
                                  EquipmentSlot slot,
                                  NonNullList<ItemStack> list,
                                  int idx,
                                  List<ItemStack> overflow) {
        if (idx >= list.size()) {
            return;
        }
        ItemStack stack = list.get(idx);
        if (stack == null || stack.m_41619_()) {
            return;
        }
        if (living.m_6844_(slot).m_41619_()) {
            living.m_8061_(slot, stack.m_41777_());
        } else {
            overflow.add(stack.m_41777_());
        }
    }

    /**
     * Works on a copy of the stack and walks the slots in order. The first empty slot takes
     * everything left and ends the loop. A matching stack (per ItemStack.m_150942_) below its max
     * is topped up first. For example, an existing 60 of max 64 with 10 remaining moves 4 and
     * carries 6 forward. Because the slots are walked in order, an empty slot that comes before a
     * partial stack takes the whole remainder. Any leftover is added to overflow, and the
     * container is marked changed even if nothing moved.
     */
    private static void insertOrCollect(Container container, ItemStack stack, List<ItemStack> overflow) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        ItemStack remaining = stack.m_41777_();
        if (container != null) {
            for (int i = 0; i < container.m_6643_() && !remaining.m_41619_(); i++) {
                ItemStack existing = container.m_8020_(i);
                if (existing.m_41619_()) {
                    container.m_6836_(i, remaining.m_41777_());
                    remaining = ItemStack.f_41583_;
                    break;
                }
                if (ItemStack.m_150942_(existing, remaining) && existing.m_41613_() < existing.m_41741_()) {
                    int space = existing.m_41741_() - existing.m_41613_();
                    int move = Math.min(space, remaining.m_41613_());
                    existing.m_41769_(move);
                    remaining.m_41774_(move);
                }
            }
            container.m_6596_();
        }
        if (!remaining.m_41619_()) {
            overflow.add(remaining);
        }
    }

    /**
     * Replaces every entry with the empty stack while keeping the list's size.
     */
    private static void clearList(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, ItemStack.f_41583_);
        }
    }

    /**
     * Spawns a lightning bolt at the corpse with its flag set to true, then plays a sound and two
     * particle bursts of 24 and 12 particles around the corpse.
     */
    private static void spawnRevivalEffects(ServerLevel level, Entity corpse) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_20874_(true);
            bolt.m_6027_(corpse.m_20185_(), corpse.m_20186_(), corpse.m_20189_());
            level.m_7967_(bolt);
        }
        level.m_5594_(null, corpse.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123767_, corpse.m_20185_(), corpse.m_20186_() + 0.5, corpse.m_20189_(), 24, 0.4, 0.5, 0.4, 0.15);
        level.m_8767_(ParticleTypes.f_123746_, corpse.m_20185_(), corpse.m_20186_() + 0.4, corpse.m_20189_(), 12, 0.3, 0.4, 0.3, 0.05);
    }

    /**
     * A blank stored name falls back to the literal "Villager" in message arguments.
     */
    private static String displayName(McaCorpseData data) {
        return data.villagerName().isBlank() ? "Villager" : data.villagerName();
    }
}
