package dev.selradex.mcacorpses.corpse;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Maps a villager's raw tail inventory (and worn equipment) into the four corpse inventory
 * lists (main/armor/offhand/additional), de-duplicating items that are both
 * held and shown in a slot and skipping items the villager does not own.
 */
public final class InventoryClassifier {

    /**
     * classify copies exactly this many entries out of the generic lists, so these sizes must
     * match what classifyGeneric fills.
     */
    public static final int MAIN_INVENTORY_SIZE = 36;
    public static final int ARMOR_INVENTORY_SIZE = 4;
    public static final int OFFHAND_INVENTORY_SIZE = 1;
    /**
     * Equipment lists are indexed by EquipmentSlot.ordinal(), so this size follows the enum.
     */
    public static final int EQUIPMENT_SIZE = EquipmentSlot.values().length;

    /**
     * The full on-corpse inventory outcome.
     */
    public record CorpseInventoryLayout(
            NonNullList<ItemStack> mainInventory,
            NonNullList<ItemStack> armorInventory,
            NonNullList<ItemStack> offHandInventory,
            NonNullList<ItemStack> additionalItems,
            NonNullList<ItemStack> equipment) {

        /**
         * equipment is not checked. In layouts built by classifyGeneric, its hand and armor
         * entries are also copied into main slot 0, armor or offhand.
         */
        public boolean isEmpty() {
            return allEmpty(mainInventory)
                    && allEmpty(armorInventory)
                    && allEmpty(offHandInventory)
                    && allEmpty(additionalItems);
        }

        private static boolean allEmpty(List<ItemStack> stacks) {
            for (ItemStack stack : stacks) {
                // Null entries count as empty.
                if (stack != null && !stack.m_41619_()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The MC-types-free result of {@link #classifyGeneric}, holding one list per slot/region in slot
     * order. {@link #classify} converts this into a {@link CorpseInventoryLayout} of NonNullLists.
     */
    public record GenericLayout<T>(
            List<T> mainInventory,
            List<T> armorInventory,
            List<T> offHandInventory,
            List<T> additionalItems,
            List<T> equipment) {

        /**
         * This follows the same rule as CorpseInventoryLayout.isEmpty: equipment is not checked
         * and null entries count as empty.
         */
        public boolean isEmpty(Predicate<T> isStackEmpty) {
            return allEmpty(mainInventory, isStackEmpty)
                    && allEmpty(armorInventory, isStackEmpty)
                    && allEmpty(offHandInventory, isStackEmpty)
                    && allEmpty(additionalItems, isStackEmpty);
        }

        private static <T> boolean allEmpty(List<T> stacks, Predicate<T> isStackEmpty) {
            for (T stack : stacks) {
                if (stack != null && !isStackEmpty.test(stack)) {
                    return false;
                }
            }
            return true;
        }
    }

    private InventoryClassifier() {
    }

    /**
     * Classifies a villager inventory into corpse slot lists.
     *
     * <p>Ownership rule: for {@link VillagerKind#VILLAGER}, a pre-death equipped item is only shown
     * if its slot is protected, a matching stack was found in {@code primaryInventory} or
     * {@code extraDrops}, it is armor while {@code villagerWearsArmor} is set, or
     * {@code includeUnownedEquipment} is set. Other kinds always show their equipment.</p>
     *
     * <p>Deduplication rule: for each worn slot, at most one matching item is consumed from
     * {@code primaryInventory} or {@code extraDrops} before the inventory remainder is laid out.</p>
     *
     * @param kind                   the villager's corpse kind (only {@link VillagerKind#VILLAGER} has
     *                               the extra ownership restriction).
     * @param preDeathEquipment      pre-death worn equipment (nullable → no equipment shown).
     * @param primaryInventory       the villager's tail items.
     * @param extraDrops             loot-drop items not represented by equipment slots.
     * @param protectedSlots         slots holding temporary items — always shown.
     * @param villagerWearsArmor     whether armor-type items may appear on the body.
     * @param includeUnownedEquipment if true, items the villager did not own may still appear.
     */
    public static CorpseInventoryLayout classify(VillagerKind kind,
                                                 Map<EquipmentSlot, ItemStack> preDeathEquipment,
                                                 List<ItemStack> primaryInventory,
                                                 List<ItemStack> extraDrops,
                                                 Set<EquipmentSlot> protectedSlots,
                                                 boolean villagerWearsArmor,
                                                 boolean includeUnownedEquipment) {
        GenericLayout<ItemStack> generic = classifyGeneric(kind, preDeathEquipment, primaryInventory, extraDrops,
                protectedSlots, villagerWearsArmor, includeUnownedEquipment,
                ItemStack.f_41583_, stack -> stack == null || stack.m_41619_(), ItemStack::m_41777_,
                InventoryClassifier::consumeMatchingStack);

        // Entries are copied by index, which relies on classifyGeneric returning fixed-size lists
        // of at least these lengths.
        NonNullList<ItemStack> mainInventory = NonNullList.m_122780_(MAIN_INVENTORY_SIZE, ItemStack.f_41583_);
        for (int i = 0; i < MAIN_INVENTORY_SIZE; i++) {
            mainInventory.set(i, generic.mainInventory().get(i));
        }
        NonNullList<ItemStack> armorInventory = NonNullList.m_122780_(ARMOR_INVENTORY_SIZE, ItemStack.f_41583_);
        for (int i = 0; i < ARMOR_INVENTORY_SIZE; i++) {
            armorInventory.set(i, generic.armorInventory().get(i));
        }
        NonNullList<ItemStack> offHandInventory = NonNullList.m_122780_(OFFHAND_INVENTORY_SIZE, ItemStack.f_41583_);
        offHandInventory.set(0, generic.offHandInventory().get(0));
        // additionalItems has no fixed size; it takes every entry the generic core produced.
        NonNullList<ItemStack> additionalItems = NonNullList.m_122779_();
        additionalItems.addAll(generic.additionalItems());
        NonNullList<ItemStack> equipment = NonNullList.m_122780_(EQUIPMENT_SIZE, ItemStack.f_41583_);
        for (int i = 0; i < EQUIPMENT_SIZE; i++) {
            equipment.set(i, generic.equipment().get(i));
        }
        return new CorpseInventoryLayout(mainInventory, armorInventory, offHandInventory, additionalItems, equipment);
    }

    /**
     * MC-types-free core of {@link #classify}: the slot fill, ownership rule, and cross-source
     * dedupe (via {@code consumeFn}, which should remove at most one matching stack from the source
     * list and report whether it found one). The Minecraft-typed {@code classify} converts the
     * result into {@link CorpseInventoryLayout}.
     */
    public static <T> GenericLayout<T> classifyGeneric(VillagerKind kind,
                                                       Map<EquipmentSlot, T> preDeathEquipment,
                                                       List<T> primaryInventory,
                                                       List<T> extraDrops,
                                                       Set<EquipmentSlot> protectedSlots,
                                                       boolean villagerWearsArmor,
                                                       boolean includeUnownedEquipment,
                                                       T emptyValue,
                                                       Predicate<T> isStackEmpty,
                                                       UnaryOperator<T> copyFn,
                                                       BiPredicate<List<T>, T> consumeFn) {
        List<T> mainInventory = filledList(MAIN_INVENTORY_SIZE, emptyValue);
        List<T> armorInventory = filledList(ARMOR_INVENTORY_SIZE, emptyValue);
        List<T> offHandInventory = filledList(OFFHAND_INVENTORY_SIZE, emptyValue);
        List<T> additionalItems = new ArrayList<>();
        List<T> equipment = filledList(EQUIPMENT_SIZE, emptyValue);

        // These fresh lists keep the removals made by consumeFn away from the caller's lists.
        // Nulls and empties are dropped here, so later steps never see them.
        List<T> remainingPrimaryInventory = new ArrayList<>();
        if (primaryInventory != null) {
            for (T stack : primaryInventory) {
                if (stack != null && !isStackEmpty.test(stack)) {
                    remainingPrimaryInventory.add(copyFn.apply(stack));
                }
            }
        }

        List<T> remainingExtraDrops = new ArrayList<>();
        if (extraDrops != null) {
            for (T stack : extraDrops) {
                if (stack != null && !isStackEmpty.test(stack)) {
                    remainingExtraDrops.add(copyFn.apply(stack));
                }
            }
        }

        Map<EquipmentSlot, T> displayedEquipment = new EnumMap<>(EquipmentSlot.class);

        // Classify pre-death equipment, deduping against inventory.
        if (preDeathEquipment != null) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Slots missing from the map are treated as empty.
                T stack = preDeathEquipment.getOrDefault(slot, emptyValue);
                if (stack == null || isStackEmpty.test(stack)) {
                    continue;
                }
                boolean isTemporaryEquipment = protectedSlots != null && protectedSlots.contains(slot);
                // Dedupe runs before the ownership test and for every kind, so a shown worn item
                // never also lands in main or additional. Extra drops are searched only when main
                // had no match, so at most one stack is consumed per slot.
                boolean consumedFromMain = consumeFn.test(remainingPrimaryInventory, stack);
                boolean consumedFromExtra = !consumedFromMain && consumeFn.test(remainingExtraDrops, stack);
                // Real villagers only own items still present in their inventory,
                // except for worn armor.
                boolean ownedByVillager = kind != VillagerKind.VILLAGER
                        || isTemporaryEquipment
                        || consumedFromMain
                        || consumedFromExtra
                        || (villagerWearsArmor && slot.m_20743_() == EquipmentSlot.Type.ARMOR)
                        || includeUnownedEquipment;

                // An unowned item was not consumed from either source, so it appears nowhere on
                // the corpse.
                if (!ownedByVillager) {
                    continue;
                }
                displayedEquipment.put(slot, copyFn.apply(stack));
            }
        }

        // Slot fill in enum order.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is written, and slots with nothing shown get emptyValue. Each target list
            // gets its own copyFn call.
            T stack = displayedEquipment.getOrDefault(slot, emptyValue);
            equipment.set(slot.ordinal(), copyFn.apply(stack));
            switch (slot) {
                // Armor indices 0 to 3 are FEET, LEGS, CHEST, HEAD, the same order
                // deriveEquipmentGeneric reads.
                case FEET -> armorInventory.set(0, copyFn.apply(stack));
                case LEGS -> armorInventory.set(1, copyFn.apply(stack));
                case CHEST -> armorInventory.set(2, copyFn.apply(stack));
                case HEAD -> armorInventory.set(3, copyFn.apply(stack));
                case OFFHAND -> offHandInventory.set(0, copyFn.apply(stack));
                case MAINHAND -> mainInventory.set(0, copyFn.apply(stack));
                default -> {
                }
            }
        }

        // First free main slot: index 0 holds the main-hand item when present.
        int nextMainSlot = isStackEmpty.test(mainInventory.get(0)) ? 0 : 1;

        // Leftovers fill main slots in order and spill into additionalItems past index 35.
        // Example: with a main-hand item and 40 leftovers, slots 1 to 35 take 35 stacks and 5 go
        // to additional.
        for (T stack : remainingPrimaryInventory) {
            if (nextMainSlot < MAIN_INVENTORY_SIZE) {
                mainInventory.set(nextMainSlot++, stack);
            } else {
                additionalItems.add(stack);
            }
        }
        // Unmatched extra drops always go to additionalItems, even when main slots are free.
        additionalItems.addAll(remainingExtraDrops);

        return new GenericLayout<>(mainInventory, armorInventory, offHandInventory, additionalItems, equipment);
    }

    /**
     * Derives the equipped-equipment view from a villager's main/armor/offhand inventories.
     */
    public static NonNullList<ItemStack> deriveEquipmentFromDeath(List<ItemStack> mainInventoryData,
                                                                  List<ItemStack> armorInventoryData,
                                                                  List<ItemStack> offHandInventoryData) {
        // This reverses the slot fill in classifyGeneric: main index 0 is the main hand, and armor
        // indices 0 to 3 are FEET to HEAD.
        List<ItemStack> derived = deriveEquipmentGeneric(mainInventoryData, armorInventoryData, offHandInventoryData,
                ItemStack.f_41583_, s -> s == null || s.m_41619_(), ItemStack::m_41777_);
        NonNullList<ItemStack> result = NonNullList.m_122780_(EQUIPMENT_SIZE, ItemStack.f_41583_);
        for (int i = 0; i < EQUIPMENT_SIZE; i++) {
            result.set(i, derived.get(i));
        }
        return result;
    }

    /** MC-types-free core of {@link #deriveEquipmentFromDeath}. */
    public static <T> List<T> deriveEquipmentGeneric(List<T> mainInventoryData,
                                                     List<T> armorInventoryData,
                                                     List<T> offHandInventoryData,
                                                     T emptyValue,
                                                     Predicate<T> isStackEmpty,
                                                     UnaryOperator<T> copyFn) {
        List<T> result = filledList(EQUIPMENT_SIZE, emptyValue);
        // A null, empty or short source list leaves its slots as emptyValue. An armor list shorter
        // than 4 fills only its leading slots.
        if (mainInventoryData != null && !mainInventoryData.isEmpty()) {
            result.set(EquipmentSlot.MAINHAND.ordinal(), safeCopy(mainInventoryData.get(0), emptyValue, isStackEmpty, copyFn));
        }
        if (offHandInventoryData != null && !offHandInventoryData.isEmpty()) {
            result.set(EquipmentSlot.OFFHAND.ordinal(), safeCopy(offHandInventoryData.get(0), emptyValue, isStackEmpty, copyFn));
        }
        if (armorInventoryData != null) {
            if (armorInventoryData.size() > 0) {
                result.set(EquipmentSlot.FEET.ordinal(), safeCopy(armorInventoryData.get(0), emptyValue, isStackEmpty, copyFn));
            }
            if (armorInventoryData.size() > 1) {
                result.set(EquipmentSlot.LEGS.ordinal(), safeCopy(armorInventoryData.get(1), emptyValue, isStackEmpty, copyFn));
            }
            if (armorInventoryData.size() > 2) {
                result.set(EquipmentSlot.CHEST.ordinal(), safeCopy(armorInventoryData.get(2), emptyValue, isStackEmpty, copyFn));
            }
            if (armorInventoryData.size() > 3) {
                result.set(EquipmentSlot.HEAD.ordinal(), safeCopy(armorInventoryData.get(3), emptyValue, isStackEmpty, copyFn));
            }
        }
        return result;
    }

    private static <T> List<T> filledList(int size, T fill) {
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(fill);
        }
        return list;
    }

    private static <T> T safeCopy(T stack, T emptyValue, Predicate<T> isStackEmpty, UnaryOperator<T> copyFn) {
        if (stack == null || isStackEmpty.test(stack)) {
            return emptyValue;
        }
        return copyFn.apply(stack);
    }

    /**
     * Attempts to remove one matching stack from {@code stacks}.
     *
     * <p>Exact matches are preferred. When no exact match exists, the first stack of the same item
     * and tags with at least the target's count is used: it is removed if the counts are equal,
     * otherwise shrunk by the target's count.</p>
     */
    private static boolean consumeMatchingStack(List<ItemStack> stacks, ItemStack target) {
        // The exact pass runs first, so an identical stack is taken whole before any larger
        // same-item stack is shrunk.
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack candidate = stacks.get(i);
            if (ItemStack.m_41728_(candidate, target)) {
                stacks.remove(i);
                return true;
            }
        }
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack candidate = stacks.get(i);
            // Example: a target count of 1 against a candidate of 5 leaves 4 in place. A target is
            // never split across several smaller stacks; with no single large-enough stack the
            // call returns false.
            if (ItemStack.m_150942_(candidate, target)
                    && candidate.m_41613_() >= target.m_41613_()) {
                if (candidate.m_41613_() == target.m_41613_()) {
                    stacks.remove(i);
                } else {
                    // The entry stays in the list with its reduced count.
                    candidate.m_41774_(target.m_41613_());
                }
                return true;
            }
        }
        return false;
    }
}
