// Stand-in for the MCA mod (mca): the tombstone positions of one server level, searched by box and by
// whether each tombstone holds an entity.
package forge.net.conczin.mca.server.world.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import forge.net.conczin.mca.block.TombstoneBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public class GraveyardManager {
    private static final Map<ServerLevel, GraveyardManager> MANAGERS = new WeakHashMap<>();

    private final ServerLevel level;
    private final Set<BlockPos> tombstones = ConcurrentHashMap.newKeySet();

    private GraveyardManager(ServerLevel level) { this.level = level; }

    public static synchronized GraveyardManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, GraveyardManager::new);
    }

    /** Called by TombstoneBlock.place. */
    public void add(BlockPos pos) { tombstones.add(pos); }

    /**
     * Tombstones whose block meets the box. onlyEmpty keeps those holding no entity, onlyFilled those holding
     * one (both true finds nothing). Positions whose block entity is no longer a tombstone are forgotten.
     */
    public List<BlockPos> findAll(AABB box, boolean onlyEmpty, boolean onlyFilled) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos pos : List.copyOf(tombstones)) {
            if (!(level.m_7702_(pos) instanceof TombstoneBlock.Data data)) {
                tombstones.remove(pos);
                continue;
            }
            if (!new AABB(pos).intersects(box)) continue;
            if (onlyEmpty && data.hasEntity() || onlyFilled && !data.hasEntity()) continue;
            out.add(pos);
        }
        return out;
    }
}
