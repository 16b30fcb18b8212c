// Stand-in for Minecraft's VillagerProfession (host game): a registered villager profession.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerProfession {
    public static final VillagerProfession NONE = register(new ResourceLocation("minecraft", "none"));

    private final String name;

    /**
     * Only a name; the game's profession also has workstation and sound data.
     */
    private VillagerProfession(String name) { this.name = name; }

    public static VillagerProfession register(ResourceLocation id) {
        return Registry.register(BuiltInRegistries.f_256735_, id, new VillagerProfession(id.getPath()));
    }

    @Override public String toString() { return name; }
}
