// Stand-in for Guard Villagers (guardvillagers): the guard, a mob with its own per-instance inventory.
package tallestegg.guardvillagers.entities;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Guard extends Mob {
    public static final int INVENTORY_SIZE = 6;

    public final SimpleContainer guardInventory = new SimpleContainer(INVENTORY_SIZE);

    public Guard(EntityType<? extends Guard> type, Level level) {
        super(type, level);
    }
}
