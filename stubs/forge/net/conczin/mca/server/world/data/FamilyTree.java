// Stand-in for the MCA mod (mca): the family tree of one server level, a node per villager UUID. A villager's
// node is created when it joins the level (MCAEvents) or dies.
package forge.net.conczin.mca.server.world.data;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

public class FamilyTree {
    private static final Map<ServerLevel, FamilyTree> TREES = new WeakHashMap<>();

    private final Map<UUID, FamilyTreeNode> nodes = new ConcurrentHashMap<>();

    public static synchronized FamilyTree get(ServerLevel level) {
        return TREES.computeIfAbsent(level, l -> new FamilyTree());
    }

    public Optional<FamilyTreeNode> getOrEmpty(UUID id) { return Optional.ofNullable(nodes.get(id)); }

    public FamilyTreeNode getOrCreate(UUID id) { return nodes.computeIfAbsent(id, FamilyTreeNode::new); }
}
