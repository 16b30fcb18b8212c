/*
 * Holds the MCA resource ids for two villager entity types, their two zombie counterparts, one
 * item and one profession, and answers yes/no checks against them. The entity checks derive a
 * ResourceLocation from the entity's type and test it against a two-element set, so a null entity
 * or any other type gives false. The outlaw check compares a villager's profession id first and
 * otherwise defers to McaBinding.isHostile.
 */
package dev.selradex.mcacorpses.mca;

import dev.selradex.mcacorpses.McaCorpses;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * Centralized MCA entity, item and profession IDs, plus checks that compare
 * entities and items against them.
 */
public final class McaEntities {

    public static final ResourceLocation MALE_VILLAGER        = McaCorpses.location("mca", "male_villager");
    public static final ResourceLocation FEMALE_VILLAGER      = McaCorpses.location("mca", "female_villager");
    public static final ResourceLocation MALE_ZOMBIE_VILLAGER  = McaCorpses.location("mca", "male_zombie_villager");
    public static final ResourceLocation FEMALE_ZOMBIE_VILLAGER = McaCorpses.location("mca", "female_zombie_villager");
    public static final ResourceLocation STAFF_OF_LIFE        = McaCorpses.location("mca", "staff_of_life");
    public static final ResourceLocation OUTLAW_PROFESSION   = McaCorpses.location("mca", "outlaw");

    /**
     * Male and female variants count equally, so any further variant has to be added to one of
     * these immutable sets.
     */
    private static final Set<ResourceLocation> LIVING_VILLAGER_IDS = Set.of(
            MALE_VILLAGER, FEMALE_VILLAGER);

    private static final Set<ResourceLocation> ZOMBIE_VILLAGER_IDS = Set.of(
            MALE_ZOMBIE_VILLAGER, FEMALE_ZOMBIE_VILLAGER);

    private McaEntities() {}

    public static boolean isMcaLivingVillager(Entity entity) {
        if (entity == null) return false;
        // ResourceLocation is compared by value, so an entity matches only when its type id is
        // exactly one of the two entries.
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        return LIVING_VILLAGER_IDS.contains(id);
    }

    public static boolean isMcaZombieVillager(Entity entity) {
        if (entity == null) return false;
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        return ZOMBIE_VILLAGER_IDS.contains(id);
    }

    /**
     * A null entity fails both checks and gives false.
     */
    public static boolean isMcaVillagerOrZombie(Entity entity) {
        return isMcaLivingVillager(entity) || isMcaZombieVillager(entity);
    }

    public static boolean isStaffOfLife(ItemStack stack) {
        // An empty stack is rejected before the registry lookup, so only a non-empty stack whose
        // item id equals STAFF_OF_LIFE passes.
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return STAFF_OF_LIFE.equals(id);
    }

    /**
     * True if the given entity is a villager with the outlaw profession or,
     * as a fallback, if {@link McaBinding#isHostile(Entity)} reports it as
     * hostile.
     */
    public static boolean isOutlaw(Entity entity) {
        // An entity that is not a Villager skips the profession test and is judged only by the
        // hostility fallback.
        if (entity instanceof Villager villager) {
            ResourceLocation prof = BuiltInRegistries.f_256735_
                    .m_7981_(villager.m_7141_().m_35571_());
            // A villager with any other profession is not rejected here; it still falls through to
            // the hostility check.
            if (OUTLAW_PROFESSION.equals(prof)) return true;
        }
        return McaBinding.isHostile(entity);
    }
}
