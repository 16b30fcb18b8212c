// Stand-in for Minecraft's BuiltInRegistries (host game): the entity type, item and profession registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;

/**
 * All three registries start empty, unlike Minecraft's, which come filled with vanilla entries.
 */
public final class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>();
    /** VILLAGER_PROFESSION */
    public static final Registry<VillagerProfession> f_256735_ = new Registry<>();

    private BuiltInRegistries() {}
}
