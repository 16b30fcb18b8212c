// Stand-in for Townstead (townstead): its entry class, which registers Townstead's config.
package com.aetherianartificer.townstead;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(Townstead.MOD_ID)
public class Townstead {
    public static final String MOD_ID = "townstead";

    public Townstead() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TownsteadConfig.SPEC);
    }
}
