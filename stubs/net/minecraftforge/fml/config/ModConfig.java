// Stand-in for Forge's ModConfig (host loader): a registered config spec and the file it is kept in.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public Type getType() { return type; }
    public ForgeConfigSpec getSpec() { return spec; }
    public String getModId() { return container.getModId(); }
    public String getFileName() { return getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }
}
