// Stand-in for Curios (curios): an entity's accessory inventory.
package top.theillusivec4.curios.api.type.capability;

import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Only getEquippedCurios exists here, while Curios's interface has many more methods.
 */
public interface ICuriosItemHandler {
    /** Every accessory slot of the entity, as one item handler. */
    IItemHandlerModifiable getEquippedCurios();
}
