// Stand-in for Guard Villagers (guardvillagers): its entry class, which registers the guard entity type.
package tallestegg.guardvillagers;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;
import tallestegg.guardvillagers.entities.Guard;

@Mod(GuardVillagers.MOD_ID)
public class GuardVillagers {
    public static final String MOD_ID = "guardvillagers";

    /** guardvillagers:guard, registered once per JVM by the first construction. */
    public static EntityType<Guard> GUARD;

    public GuardVillagers() {
        synchronized (GuardVillagers.class) {
            if (GUARD == null) GUARD = EntityType.register(MOD_ID, "guard", Guard::new, 0.6f, 1.95f);
        }
    }
}
