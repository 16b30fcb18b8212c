// Stand-in for Minecraft's Items (host game): air and a few vanilla items, registered on bootstrap.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these six items, while the game's Items declares every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(64, 0));
    public static final Item BREAD = register("bread", new Item(64, 0));
    public static final Item EMERALD = register("emerald", new Item(64, 0));
    public static final Item IRON_SWORD = register("iron_sword", new Item(1, 250));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(1, 165));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(1, 240));

    private Items() {}

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path), item);
    }
}
