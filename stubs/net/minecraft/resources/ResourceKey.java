// Stand-in for Minecraft's ResourceKey (host game): an id within a registry, such as a dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location) {
        // A new object on each call here; the game interns keys and compares them by identity.
        return new ResourceKey<>(registry, location);
    }

    /** location */
    public ResourceLocation m_135782_() { return location; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return registry.hashCode() * 31 + location.hashCode(); }
}
