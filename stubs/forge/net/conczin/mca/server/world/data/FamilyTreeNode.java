// Stand-in for the MCA mod (mca): one villager's entry in the family tree, with its deceased flag.
package forge.net.conczin.mca.server.world.data;

import java.util.UUID;

public class FamilyTreeNode {
    private final UUID id;
    private boolean deceased;

    public FamilyTreeNode(UUID id) { this.id = id; }

    public UUID id() { return id; }
    public boolean isDeceased() { return deceased; }
    public void setDeceased(boolean deceased) { this.deceased = deceased; }
}
