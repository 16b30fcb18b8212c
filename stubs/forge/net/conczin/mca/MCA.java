// Stand-in for the MCA mod (mca): the mod entry; registers the villager and zombie villager entity types,
// the staff of life item and the outlaw profession.
package forge.net.conczin.mca;

import forge.net.conczin.mca.entity.VillagerEntityMCA;
import forge.net.conczin.mca.entity.ZombieVillagerEntityMCA;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;

@Mod("mca")
public class MCA {
    public static final String MOD_ID = "mca";
    public static final ResourceLocation OUTLAW_ID = new ResourceLocation(MOD_ID, "outlaw");

    public static EntityType<VillagerEntityMCA> MALE_VILLAGER;
    public static EntityType<VillagerEntityMCA> FEMALE_VILLAGER;
    public static EntityType<ZombieVillagerEntityMCA> MALE_ZOMBIE_VILLAGER;
    public static EntityType<ZombieVillagerEntityMCA> FEMALE_ZOMBIE_VILLAGER;
    public static Item STAFF_OF_LIFE;
    public static VillagerProfession OUTLAW;

    private static boolean registered;

    public MCA() {
        register();
    }

    /** Registers everything once per JVM; later calls do nothing. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        MALE_VILLAGER = EntityType.register(MOD_ID, "male_villager", VillagerEntityMCA::new, 0.6f, 1.95f);
        FEMALE_VILLAGER = EntityType.register(MOD_ID, "female_villager", VillagerEntityMCA::new, 0.6f, 1.95f);
        MALE_ZOMBIE_VILLAGER = EntityType.register(MOD_ID, "male_zombie_villager", ZombieVillagerEntityMCA::new, 0.6f, 1.95f);
        FEMALE_ZOMBIE_VILLAGER = EntityType.register(MOD_ID, "female_zombie_villager", ZombieVillagerEntityMCA::new, 0.6f, 1.95f);
        STAFF_OF_LIFE = Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation(MOD_ID, "staff_of_life"), new Item(1, 10));
        OUTLAW = VillagerProfession.register(OUTLAW_ID);
    }
}
