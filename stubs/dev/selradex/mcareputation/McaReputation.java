// Stand-in for MCA Reputation (mcareputation): its entry class, which registers the config switch for recording.
package dev.selradex.mcareputation;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(McaReputation.MOD_ID)
public class McaReputation {
    public static final String MOD_ID = "mcareputation";

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ENABLED = builder.comment("Record reputation incidents.").define("enabled", true);
        SPEC = builder.build();
    }

    public McaReputation() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC);
    }

    /** The switch's value; its default until the host has loaded the config. */
    public static boolean enabled() {
        return SPEC.isLoaded() ? ENABLED.get() : ENABLED.getDefault();
    }
}
