/*
 * Empties every equipped Curios slot of a living entity and returns copies of the removed stacks,
 * reaching Curios only through reflection. resolve runs once, checking that the curios mod is
 * loaded and looking up the two API methods. isAvailable and drainRemainingCurios rely on that
 * result together with the enableCurios config toggle. Failures are logged once per key and never
 * thrown to the caller.
 */
package dev.selradex.mcacorpses.integration.curios;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * A reflective seam over Curios. We need to empty every Curios slot so accessories don't
 * outlive the death. Reflects onto the public Curios API so a missing Curios is a safe no-op.
 *
 * <pre>
 * top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(LivingEntity) -> LazyOptional&lt;ICuriosItemHandler&gt;
 * top.theillusivec4.curios.api.type.capability.ICuriosItemHandler.getEquippedCurios()
 *     -> IItemHandlerModifiable
 * </pre>
 */
public final class CuriosCompat {

    private static final String CURIOS_API_CLASS = "top.theillusivec4.curios.api.CuriosApi";

    /**
     * resolved is written only after available and both Method fields are set, so a caller that
     * sees it true also sees the final lookup result.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;

    private static volatile Method getCuriosInventory; // CuriosApi.getCuriosInventory(LivingEntity)
    private static volatile Method getEquippedCurios;  // ICuriosItemHandler.getEquippedCurios()

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private CuriosCompat() { }

    public static void resolve() {
        if (resolved) return;
        // Without Curios loaded, no class lookup is attempted at all.
        if (!ModList.get().isLoaded("curios")) {
            resolved = true;
            available = false;
            return;
        }
        try {
            ClassLoader cl = CuriosCompat.class.getClassLoader();
            // Passing false loads the class without running its static initialisers.
            Class<?> api = Class.forName(CURIOS_API_CLASS, false, cl);
            getCuriosInventory = api.getMethod("getCuriosInventory", LivingEntity.class);

            Class<?> handlerClass = Class.forName(
                    "top.theillusivec4.curios.api.type.capability.ICuriosItemHandler", false, cl);
            getEquippedCurios = handlerClass.getMethod("getEquippedCurios");
            available = true;
        } catch (Throwable t) {
            warnOnce("resolve", t);
            available = false;
        }
        resolved = true;
    }

    public static boolean isAvailable() {
        resolve();
        return available && ConfigAccess.bool(McaCorpsesConfig.COMMON.enableCurios, true);
    }

    /**
     * Type-agnostic drain: clears every equipped Curios stack and returns copies of the
     * removed items to the caller. Returns an empty list when Curios is unavailable or disabled.
     */
    public static List<ItemStack> drainRemainingCurios(LivingEntity entity) {
        List<ItemStack> drained = new ArrayList<>();
        if (entity == null) return drained;
        // The toggle is checked before resolve, so a disabled integration returns an empty list
        // without doing any reflective lookup.
        if (!ConfigAccess.bool(McaCorpsesConfig.COMMON.enableCurios, true)) return drained;
        resolve();
        if (!available || getCuriosInventory == null || getEquippedCurios == null) {
            return drained;
        }
        try {
            Object rawLazy = getCuriosInventory.invoke(null, entity);
            // Any result other than a LazyOptional, null included, yields an empty list.
            if (!(rawLazy instanceof LazyOptional<?> lazy)) return drained;
            Optional<?> resolvedHandler = lazy.resolve();
            if (resolvedHandler.isEmpty()) return drained;
            Object rawEquipped = getEquippedCurios.invoke(resolvedHandler.get());
            if (rawEquipped instanceof IItemHandlerModifiable handler) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (!stack.m_41619_()) {
                        // The copy is taken before the slot is overwritten, so the returned stack
                        // does not depend on the handler's contents.
                        drained.add(stack.m_41777_());
                        handler.setStackInSlot(i, ItemStack.f_41583_);
                    }
                }
            }
        } catch (Throwable t) {
            // If an exception stops the loop partway, the stacks already drained are still
            // returned and their slots stay emptied.
            warnOnce("drainRemainingCurios", t);
        }
        return drained;
    }

    private static void warnOnce(String key, Throwable t) {
        // Set.add returns false for a key already present, so each key logs at most one warning
        // per JVM.
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("CuriosCompat '{}' failed; degrading safely.", key, t);
        }
    }
}
