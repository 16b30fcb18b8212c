// Stand-in for Minecraft's Registry (host game): ids mapped both ways to registered values.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    /** getOptional */
    public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    /** getKey: null for a value that was never registered. */
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    public T get(ResourceLocation id) { return byId.get(id); }
}
