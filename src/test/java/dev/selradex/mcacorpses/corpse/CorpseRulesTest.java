/*
 * Exercises the rule classes with hand-built inputs, each check set next to the boundary it
 * guards. InventoryClassifier lays a corpse's items out into armor, offhand, main and overflow
 * lists. CorpseTimerPolicy turns ages and limits into skeleton, despawn and empty-timer decisions,
 * while CorpsePolicy and LootingPolicy decide revival refusals and looting penalties.
 * SnapshotSanitizer strips entity NBT for client rendering or for revival, and McaCorpseData must
 * survive an NBT round trip. A moved boundary or a changed check order fails here.
 */
package dev.selradex.mcacorpses.corpse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The rules the corpse jobs rest on: inventory layout, timers, revival and looting policy, snapshots, corpse data. */
class CorpseRulesTest {

    /**
     * Fixes the fifth argument to an empty Set and the last to false, the two inputs these tests
     * never vary.
     */
    private static InventoryClassifier.CorpseInventoryLayout classify(VillagerKind kind, Map<EquipmentSlot, ItemStack> worn,
                                                                      List<ItemStack> inventory, List<ItemStack> drops,
                                                                      boolean wearsArmor) {
        return InventoryClassifier.classify(kind, worn, inventory, drops, Set.of(), wearsArmor, false);
    }

    @Test
    void villagersShowOnlyEquipmentTheyOwnOtherKindsShowAll() {
        Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
        worn.put(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        worn.put(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        worn.put(EquipmentSlot.OFFHAND, new ItemStack(Items.BREAD));
        List<ItemStack> inventory = List.of(new ItemStack(Items.BREAD));

        // The worn sword has no match in the inventory, so a villager's main slot 0 stays empty.
        // The worn helmet shows in armor slot 3 only when the last argument is true.
        var villager = classify(VillagerKind.VILLAGER, worn, inventory, List.of(), true);
        assertTrue(villager.mainInventory().get(0).m_41619_(), "an unowned sword is not shown");
        assertEquals(Items.IRON_HELMET, villager.armorInventory().get(3).m_41720_(), "worn armor counts as owned");
        assertEquals(Items.BREAD, villager.offHandInventory().get(0).m_41720_());
        assertTrue(villager.mainInventory().stream().allMatch(ItemStack::m_41619_), "the worn bread was taken from the inventory");
        assertTrue(classify(VillagerKind.VILLAGER, worn, inventory, List.of(), false).armorInventory().get(3).m_41619_());

        // A bridged guard shows the unowned sword both in main slot 0 and in equipment at the
        // MAINHAND ordinal.
        var guard = classify(VillagerKind.BRIDGED_GUARD, worn, inventory, List.of(), false);
        assertEquals(Items.IRON_SWORD, guard.mainInventory().get(0).m_41720_());
        assertEquals(Items.IRON_SWORD, guard.equipment().get(EquipmentSlot.MAINHAND.ordinal()).m_41720_());
    }

    @Test
    void wornItemsAreDedupedAgainstInventoryAndDrops() {
        Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
        worn.put(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        worn.put(EquipmentSlot.OFFHAND, new ItemStack(Items.BREAD, 1));
        // One worn bread is taken from the stack of 5, leaving 4 in main slot 0. The worn
        // chestplate is matched by its drop and sits at armor index 2, so of the two drops only
        // the 3 emeralds stay in additionalItems.
        var layout = classify(VillagerKind.VILLAGER, worn, List.of(new ItemStack(Items.BREAD, 5)),
                List.of(new ItemStack(Items.IRON_CHESTPLATE), new ItemStack(Items.EMERALD, 3)), false);
        assertEquals(Items.IRON_CHESTPLATE, layout.armorInventory().get(2).m_41720_());
        assertEquals(1, layout.offHandInventory().get(0).m_41613_());
        assertEquals(4, layout.mainInventory().get(0).m_41613_(), "one bread of the stack of five is the worn one");
        assertEquals(1, layout.additionalItems().size(), "only the unmatched drop stays extra");
        assertEquals(Items.EMERALD, layout.additionalItems().get(0).m_41720_());
    }

    @Test
    void mainInventoryOverflowsIntoAdditionalItems() {
        Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
        worn.put(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        List<ItemStack> inventory = new ArrayList<>(List.of(new ItemStack(Items.IRON_SWORD)));
        for (int i = 0; i < 40; i++) inventory.add(new ItemStack(Items.BREAD, i + 1));
        // The inventory sword matches the worn one and takes slot 0, and breads with counts 1 to
        // 40 follow. Main slots hold 36 stacks, so slot 35 has count 35, and the breads of 36 to
        // 40 spill over as five stacks, the last with count 40.
        var layout = classify(VillagerKind.VILLAGER, worn, inventory, List.of(), false);
        assertEquals(Items.IRON_SWORD, layout.mainInventory().get(0).m_41720_());
        assertEquals(1, layout.mainInventory().get(1).m_41613_());
        assertEquals(35, layout.mainInventory().get(35).m_41613_());
        assertEquals(5, layout.additionalItems().size());
        assertEquals(40, layout.additionalItems().get(4).m_41613_());
    }

    @Test
    void timerOverridesBeatGlobalsForceDespawnIsStrictAndEmptyTimerRestarts() {
        // The override of 5 in the seventh argument decides over the global 100. An override of 0
        // disables skeletons despite a global of 3, and a global of 0 with override -1 gives none.
        assertTrue(CorpseTimerPolicy.evaluate(4, -1, false, 100, 0, 0, 5, -1, -1).shouldBeSkeleton());
        assertFalse(CorpseTimerPolicy.evaluate(4, -1, false, 3, 0, 0, 0, -1, -1).shouldBeSkeleton(), "an override of 0 turns it off");
        assertFalse(CorpseTimerPolicy.evaluate(3, -1, false, 0, 0, 0, -1, -1, -1).shouldBeSkeleton());

        // With a limit of 10 in the sixth argument, age 9 keeps the corpse and age 10 despawns it.
        assertFalse(CorpseTimerPolicy.evaluate(9, -1, false, 0, 0, 10, -1, -1, -1).shouldDespawn());
        assertTrue(CorpseTimerPolicy.evaluate(10, -1, false, 0, 0, 10, -1, -1, -1).shouldDespawn());

        // First seen empty at age 50, the empty timer records 51. With a limit of 5 it despawns at
        // age 55 but not at 54, and a non-empty evaluation at 52 resets it to -1.
        var emptied = CorpseTimerPolicy.evaluate(50, -1, true, 0, 5, 0, -1, -1, -1);
        assertEquals(51, emptied.nextEmptyAge());
        assertEquals(-1, CorpseTimerPolicy.evaluate(52, 51, false, 0, 5, 0, -1, -1, -1).nextEmptyAge(), "refilling restarts it");
        assertFalse(CorpseTimerPolicy.evaluate(54, 51, true, 0, 5, 0, -1, -1, -1).shouldDespawn());
        assertTrue(CorpseTimerPolicy.evaluate(55, 51, true, 0, 5, 0, -1, -1, -1).shouldDespawn());
    }

    @Test
    void revivalRefusalsAreReportedInOrder() {
        // Each case passes the checks ahead of the one it targets, so the results pin the order of
        // the checks; here DISABLED wins even though the second argument alone would give
        // ALREADY_REVIVED.
        assertEquals(CorpsePolicy.RevivalRejection.DISABLED, CorpsePolicy.canRevive(false, true, true, false, true, false, false));
        assertEquals(CorpsePolicy.RevivalRejection.ALREADY_REVIVED, CorpsePolicy.canRevive(true, true, true, false, true, false, false));
        assertEquals(CorpsePolicy.RevivalRejection.ZOMBIE_DISABLED, CorpsePolicy.canRevive(true, false, true, false, true, false, false));
        assertEquals(CorpsePolicy.RevivalRejection.SKELETON_DISABLED, CorpsePolicy.canRevive(true, false, true, true, true, false, false));
        assertEquals(CorpsePolicy.RevivalRejection.NO_REVIVAL_DATA, CorpsePolicy.canRevive(true, false, false, false, true, true, false));
        assertEquals(CorpsePolicy.RevivalRejection.NONE, CorpsePolicy.canRevive(true, false, false, false, false, false, true));
    }

    @Test
    void lootingPenaltyNeedsAStrictDropFromAFriendlyCorpseBySomeoneNew() {
        // The fifth argument must exceed the sixth (5 over 4 penalizes, 5 and 5 does not) and the
        // first must be true; any of the second to fourth being true blocks the penalty.
        assertTrue(LootingPolicy.shouldPenalize(true, false, false, false, 5, 4));
        assertFalse(LootingPolicy.shouldPenalize(true, false, false, false, 5, 5));
        assertFalse(LootingPolicy.shouldPenalize(false, false, false, false, 5, 4));
        assertFalse(LootingPolicy.shouldPenalize(true, true, false, false, 5, 4));
        assertFalse(LootingPolicy.shouldPenalize(true, false, true, false, 5, 4));
        assertFalse(LootingPolicy.shouldPenalize(true, false, false, true, 5, 4));
    }

    @Test
    void snapshotsKeepIdentityForRevivalOnlyAndLoseProxyMarks() {
        UUID id = UUID.randomUUID();
        // raw carries one field of each kind the sanitizers treat: identity, health, inventory,
        // appearance, a proxy tag and a ForgeData mark.
        CompoundTag raw = new CompoundTag();
        raw.m_128362_("UUID", id);
        raw.m_128350_("Health", 7f);
        raw.m_128365_("Inventory", new ListTag());
        raw.m_128359_("clothes", "mca:skins/farmer");
        ListTag tags = new ListTag();
        tags.add(StringTag.m_129297_("mcamobcompat_proxy"));
        tags.add(StringTag.m_129297_("keep"));
        raw.m_128365_("Tags", tags);
        CompoundTag forge = new CompoundTag();
        forge.m_128362_("mcamobcompat:guard", id);
        forge.m_128405_("other", 1);
        raw.m_128365_("ForgeData", forge);

        CompoundTag client = SnapshotSanitizer.sanitizeForClientRender(raw);
        assertFalse(client.m_128403_("UUID") || client.m_128441_("Health") || client.m_128441_("Inventory"));
        assertEquals("mca:skins/farmer", client.m_128461_("clothes"));
        // 8 is the NBT string tag type, the type of the entries in Tags.
        assertEquals(1, client.m_128437_("Tags", 8).size());
        assertEquals("keep", client.m_128437_("Tags", 8).m_128778_(0));
        assertFalse(client.m_128469_("ForgeData").m_128441_("mcamobcompat:guard"));
        assertEquals(1, client.m_128469_("ForgeData").m_128451_("other"));

        // The revival copy keeps UUID and Health but, like the client copy, drops Inventory;
        // neither call changes raw.
        CompoundTag revival = SnapshotSanitizer.sanitizeForRevival(raw);
        assertEquals(id, revival.m_128342_("UUID"));
        assertEquals(7f, revival.m_128457_("Health"));
        assertFalse(revival.m_128441_("Inventory"));
        assertTrue(raw.m_128441_("Inventory"), "the source tag is left alone");

        // Removing "keep" leaves only the proxy mark in Tags, and that mark is stripped, so the
        // list ends up empty.
        tags.remove(1);
        assertFalse(SnapshotSanitizer.sanitizeForRevival(raw).m_128441_("Tags"), "an emptied tag list is dropped");
    }

    @Test
    void corpseDataRoundTripsThroughNbt() {
        UUID villager = UUID.randomUUID();
        UUID looter = UUID.randomUUID();
        CompoundTag snapshot = new CompoundTag();
        snapshot.m_128359_("clothes", "x");
        McaCorpseData data = new McaCorpseData("mca:female_villager", villager, "Ada", VillagerKind.BRIDGED_GUARD, true,
                "outfit", OptionalInt.of(3), "Elm", snapshot, snapshot);
        data.setMcaAge(12);
        data.setMcaEmptyAge(9);
        data.setRevived(true);
        data.markLooted(looter);
        CompoundTag tag = data.toNbt();
        // A malformed entry is appended to the written looter list; reading skips it, so looters
        // holds only the marked UUID.
        tag.m_128437_("Looters", 8).add(StringTag.m_129297_("not-a-uuid"));

        McaCorpseData read = McaCorpseData.fromNbt(tag);
        assertEquals(villager, read.villagerUuid());
        assertEquals("mca:female_villager", read.villagerEntityType());
        assertEquals(VillagerKind.BRIDGED_GUARD, read.kind());
        assertTrue(read.hostile() && read.revived());
        assertEquals("outfit", read.roleOutfit());
        assertEquals(OptionalInt.of(3), read.homeVillageId());
        assertEquals("Elm", read.homeVillageName());
        assertEquals(12, read.mcaAge());
        assertEquals(9, read.mcaEmptyAge());
        assertEquals(Set.of(looter), read.looters());
        assertEquals(snapshot, read.snapshotNbt());

        // Null strings, a blank outfit and a null village id read back as null or empty, and the
        // unset empty age reads back as -1. A tag without corpse data gives null instead of
        // throwing.
        McaCorpseData bare = McaCorpseData.fromNbt(new McaCorpseData(null, villager, null, null, false, " ",
                null, null, null, null).toNbt());
        assertNull(bare.roleOutfit());
        assertNull(bare.homeVillageName());
        assertTrue(bare.homeVillageId().isEmpty());
        assertEquals(-1, bare.mcaEmptyAge());
        assertNull(McaCorpseData.fromNbt(new CompoundTag()));
    }
}
