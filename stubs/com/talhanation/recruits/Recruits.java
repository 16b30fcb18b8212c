// Stand-in for Villager Recruits (recruits): its entry class, which registers the recruit entity type.
package com.talhanation.recruits;

import com.talhanation.recruits.compat.corpse.RecruitCorpseSpawner;
import com.talhanation.recruits.entities.RecruitEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(Recruits.MOD_ID)
public class Recruits {
    public static final String MOD_ID = "recruits";

    /** recruits:recruit, registered once per JVM by the first construction. */
    public static EntityType<RecruitEntity> RECRUIT;

    public Recruits() {
        synchronized (Recruits.class) {
            if (RECRUIT == null) RECRUIT = EntityType.register(MOD_ID, "recruit", RecruitEntity::new, 0.6f, 1.95f);
        }
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
    }

    /** The Corpse compat is switched on in setup when the Corpse mod is there. */
    private void setup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> RecruitCorpseSpawner.setEnabled(ModList.get().isLoaded("corpse")));
    }
}
