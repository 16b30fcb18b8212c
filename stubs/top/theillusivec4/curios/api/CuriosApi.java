// Stand-in for Curios (curios): hands out each living entity's accessory inventory, made on first use and kept with
// that entity.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    /** necklace, back, belt, ring, ring, charm */
    public static final int SLOTS = 6;

    private static final Map<LivingEntity, LazyOptional<ICuriosItemHandler>> INVENTORIES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private CuriosApi() {}

    /** The entity's accessory inventory; empty for null. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return LazyOptional.empty();
        // Any living entity gets an inventory here, whereas Curios returns empty for entities
        // without its capability.
        return INVENTORIES.computeIfAbsent(entity, e -> {
            ICuriosItemHandler handler = new Inventory();
            return LazyOptional.of(() -> handler);
        });
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Stacks equipped = new Stacks();

        @Override public IItemHandlerModifiable getEquippedCurios() { return equipped; }
    }

    private static final class Stacks implements IItemHandlerModifiable {
        private final ItemStack[] slots = new ItemStack[SLOTS];

        Stacks() { Arrays.fill(slots, ItemStack.f_41583_); }

        @Override public int getSlots() { return slots.length; }
        @Override public ItemStack getStackInSlot(int slot) { return slots[slot]; }
        @Override public void setStackInSlot(int slot, ItemStack stack) { slots[slot] = stack == null ? ItemStack.f_41583_ : stack; }
    }
}
