package dev.selradex.mcacorpses.integration.guardvillagers;

import dev.selradex.mcacorpses.McaCorpses;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Reflective Guard Villagers bridge — drain a guard's per-instance inventory.
 *
 * <p>Guard Villagers exposes the inventory as a public {@code guardInventory} field on
 * {@code tallestegg.guardvillagers.entities.Guard}.
 *
 * <p>Soft dependency: the member is resolved in {@link #resolve()}, the class is loaded
 * with {@code initialize=false}, and every access is wrapped so a renamed member can never hard-crash.
 */
public final class GuardVillagersCompat {
    private static final String GUARD_CLASS = "tallestegg.guardvillagers.entities.Guard";

    /**
     * The handles are written before the volatile resolved flag. A thread that reads resolved as
     * true therefore also sees the final handles.
     */
    private static volatile boolean resolved;
    private static volatile Class<?> guardClass;
    private static volatile Field guardInventoryField;

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private GuardVillagersCompat() {}

    public static void resolve() {
        // Once an attempt has completed, a failed lookup is never retried.
        if (resolved) return;
        if (!ModList.get().isLoaded("guardvillagers")) {
            resolved = true;
            return;
        }
        try {
            // initialize=false loads the class without running its static initializer.
            guardClass = Class.forName(GUARD_CLASS, false, GuardVillagersCompat.class.getClassLoader());
            // public Container guardInventory;
            guardInventoryField = guardClass.getField("guardInventory");
        } catch (Throwable t) {
            warnOnce("resolve", t);
            // Both handles are cleared together, so a class whose field is missing never counts as
            // available.
            guardClass = null;
            guardInventoryField = null;
        }
        resolved = true;
    }

    public static boolean isAvailable() {
        resolve();
        return guardClass != null && guardInventoryField != null;
    }

    /**
     * Empties {@code entity}'s guard inventory into a list of stack copies. No-op (empty list) if
     * the entity is not a Guard or the integration is unavailable.
     */
    public static List<ItemStack> drainInventory(Entity entity) {
        resolve();
        List<ItemStack> items = new ArrayList<>();
        if (entity == null || guardClass == null || guardInventoryField == null || !guardClass.isInstance(entity)) {
            return items;
        }
        try {
            Object raw = guardInventoryField.get(entity);
            if (raw instanceof Container container) {
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    // Only non-empty stacks are copied, and each copy is added to the list before
                    // its slot is overwritten.
                    if (!stack.m_41619_()) {
                        items.add(stack.m_41777_());
                        container.m_6836_(i, ItemStack.f_41583_);
                    }
                }
                container.m_6596_();
            }
        } catch (Throwable t) {
            // If the loop stops partway, the stacks already moved stay in the returned list and
            // their slots stay cleared.
            warnOnce("drainInventory", t);
        }
        return items;
    }

    private static void warnOnce(String key, Throwable t) {
        // This logs one warning per key for the life of the JVM. The concurrent set makes the
        // check-and-add atomic across threads.
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("GuardVillagersCompat '{}' failed; degrading safely.", key, t);
        }
    }
}
