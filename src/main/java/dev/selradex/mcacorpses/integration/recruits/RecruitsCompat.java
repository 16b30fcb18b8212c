package dev.selradex.mcacorpses.integration.recruits;

import dev.selradex.mcacorpses.McaCorpses;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Reflective bridge to The Recruits / Workers {@code AbstractInventoryEntity}.
 *
 * <p>All access is by string-resolved {@link Class} + {@link Method} so this mod still loads and
 * degrades safely when the mods are not installed. Loading is wrapped in try/catch so a renamed
 * method on a future Recruits/Workers version cannot crash the game — it just leaves the relevant
 * query returning empty.
 */
public final class RecruitsCompat {
    private static final String ABSTRACT_INVENTORY_ENTITY = "com.talhanation.recruits.entities.AbstractInventoryEntity";

    private static volatile boolean resolved;
    private static volatile Class<?> abstractInventoryEntityClass;
    private static volatile Method getInventoryMethod;

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private RecruitsCompat() {
    }

    /**
     * Lazily resolves the reflective handles. Cheap to call repeatedly.
     */
    public static void resolve() {
        if (resolved) {
            return;
        }
        // Either mod being loaded triggers the lookup, and the lookup always uses the single class
        // name above.
        if (!ModList.get().isLoaded("recruits") && !ModList.get().isLoaded("workers")) {
            resolved = true;
            return;
        }
        try {
            // initialize=false skips the static initializer. getMethod finds only a public
            // no-argument getInventory, including an inherited one.
            abstractInventoryEntityClass = Class.forName(ABSTRACT_INVENTORY_ENTITY, false, RecruitsCompat.class.getClassLoader());
            getInventoryMethod = abstractInventoryEntityClass.getMethod("getInventory");
        } catch (Throwable t) {
            warnOnce("resolve", t);
            // Both handles are cleared together, so isAvailable never reports a class without its
            // method.
            abstractInventoryEntityClass = null;
            getInventoryMethod = null;
        }
        resolved = true;
    }

    public static boolean isAvailable() {
        resolve();
        return abstractInventoryEntityClass != null && getInventoryMethod != null;
    }

    public static boolean isRecruitInventoryEntity(Entity entity) {
        resolve();
        // isInstance also matches subclasses, so any entity extending this class counts.
        return entity != null && abstractInventoryEntityClass != null && abstractInventoryEntityClass.isInstance(entity);
    }

    /**
     * Empties the entity's inventory into a list of ItemStack copies.
     * Returns an empty list if the entity is not an AbstractInventoryEntity
     * or the integration is unavailable.
     */
    public static List<ItemStack> drainInventory(Entity entity) {
        resolve();
        List<ItemStack> items = new ArrayList<>();
        // For any other entity this returns an empty list and touches nothing.
        if (!isRecruitInventoryEntity(entity) || getInventoryMethod == null) {
            return items;
        }
        try {
            Object raw = getInventoryMethod.invoke(entity);
            // If the returned value is not a Container, the entity is left untouched and the list
            // stays empty.
            if (raw instanceof Container inventory) {
                for (int i = 0; i < inventory.m_6643_(); i++) {
                    ItemStack stack = inventory.m_8020_(i);
                    if (!stack.m_41619_()) {
                        items.add(stack.m_41777_());
                        inventory.m_6836_(i, ItemStack.f_41583_);
                    }
                }
                inventory.m_6596_();
            }
        } catch (Throwable t) {
            // If a failure happens partway, the list keeps what was drained so far, and those
            // slots are already cleared.
            warnOnce("drainInventory", t);
        }
        return items;
    }

    private static void warnOnce(String key, Throwable t) {
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("RecruitsCompat '{}' failed; degrading safely.", key, t);
        }
    }
}
