// Stand-in for Townstead (townstead): Townstead's data for each villager, loaded from the entity's persistent data on
// first use, kept with the entity, and written back by flush.
package com.aetherianartificer.townstead.villager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class TownsteadVillagers {
    public record Villager(VillagerNeeds needs) {}

    private static final Map<Entity, Villager> VILLAGERS = Collections.synchronizedMap(new WeakHashMap<>());

    private TownsteadVillagers() {}

    /** The villager's Townstead data; null for null. */
    public static Villager get(Entity entity) {
        if (entity == null) return null;
        return VILLAGERS.computeIfAbsent(entity, e -> {
            VillagerNeeds needs = new VillagerNeeds();
            needs.load(e.getPersistentData());
            return new Villager(needs);
        });
    }

    /** Writes the villager's data to its persistent data. */
    public static void flush(Entity entity) {
        Villager villager = get(entity);
        if (villager != null) villager.needs().save(entity.getPersistentData());
    }
}
