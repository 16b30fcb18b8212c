// Stand-in for Forge's ModContainer (host loader): one loaded mod, its info, instance, mod bus and configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final IEventBus modBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();
    private Object mod;

    public ModContainer(IModInfo info) { this.info = info; }

    public String getModId() { return info.getModId(); }
    public IModInfo getModInfo() { return info; }
    public IEventBus getEventBus() { return modBus; }
    public Object getMod() { return mod; }
    public void setMod(Object mod) { this.mod = mod; }
    public List<ModConfig> getConfigs() { return configs; }
    /**
     * Kept in a list here, so configs of the same type pile up; Forge keeps one per type, and the
     * later one replaces the earlier.
     */
    public void addConfig(ModConfig config) { configs.add(config); }
}
