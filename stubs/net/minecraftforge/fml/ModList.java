// Stand-in for Forge's ModList (host loader): the mods the host loaded, by id.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /**
     * Unlike Forge's ModList, which has no add, a repeated mod id here replaces the earlier
     * container.
     */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public Optional<?> getModObjectById(String modId) {
        return getModContainerById(modId).map(ModContainer::getMod);
    }
}
