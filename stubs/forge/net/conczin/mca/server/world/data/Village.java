// Stand-in for the MCA mod (mca): a village with an id, name, center and radius, kept per level; finds the
// nearest village whose area holds an entity.
package forge.net.conczin.mca.server.world.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Village {
    private static final Map<Level, List<Village>> VILLAGES = new WeakHashMap<>();
    private static int nextId = 1;

    private final int id;
    private final String name;
    private final BlockPos center;
    private final int radius;

    private Village(int id, String name, BlockPos center, int radius) {
        this.id = id;
        this.name = name;
        this.center = center;
        this.radius = radius;
    }

    /** Creates a village in the level; ids are unique across all levels, starting at 1. */
    public static synchronized Village create(Level level, String name, BlockPos center, int radius) {
        Village village = new Village(nextId++, name, center, radius);
        VILLAGES.computeIfAbsent(level, l -> new ArrayList<>()).add(village);
        return village;
    }

    public static synchronized List<Village> all(Level level) {
        return List.copyOf(VILLAGES.getOrDefault(level, List.of()));
    }

    public static Optional<Village> byId(Level level, int id) {
        return all(level).stream().filter(v -> v.id == id).findFirst();
    }

    /**
     * Among the villages of the entity's level whose area holds it (horizontal distance to the center at most
     * the radius), the one with the nearest center.
     */
    public static Optional<Village> findNearest(Entity entity) {
        return all(entity.m_9236_()).stream()
                .filter(v -> v.horizontalDistanceSqr(entity) <= (double) v.radius * v.radius)
                .min(Comparator.comparingDouble(v -> v.horizontalDistanceSqr(entity)));
    }

    private double horizontalDistanceSqr(Entity entity) {
        double dx = entity.m_20185_() - (center.getX() + 0.5), dz = entity.m_20189_() - (center.getZ() + 0.5);
        return dx * dx + dz * dz;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public BlockPos getCenter() { return center; }
    public int getRadius() { return radius; }
}
