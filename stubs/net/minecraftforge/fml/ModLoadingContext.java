// Stand-in for Forge's ModLoadingContext (host loader): the mod being constructed, where it registers its configs.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /**
     * One active container for all threads here; Forge keeps a context per thread.
     */
    private ModContainer active;

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() { return active; }
    public void setActiveContainer(ModContainer container) { active = container; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        active.addConfig(new ModConfig(type, spec, active));
    }
}
