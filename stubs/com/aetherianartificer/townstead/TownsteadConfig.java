// Stand-in for Townstead (townstead): its config, with the villager fatigue switch.
package com.aetherianartificer.townstead;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TownsteadConfig {
    public static final ForgeConfigSpec.BooleanValue VILLAGER_FATIGUE;
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("villagers");
        VILLAGER_FATIGUE = builder.comment("Villagers get tired and need sleep.").define("villagerFatigue", true);
        builder.pop();
        SPEC = builder.build();
    }

    private TownsteadConfig() {}

    /** The switch's value; its default until the host has loaded the config. */
    public static boolean isVillagerFatigueEnabled() {
        return SPEC.isLoaded() ? VILLAGER_FATIGUE.get() : VILLAGER_FATIGUE.getDefault();
    }
}
