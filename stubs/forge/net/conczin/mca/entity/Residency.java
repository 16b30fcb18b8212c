// Stand-in for the MCA mod (mca): where a villager lives; holds its home village's id and finds that village
// in the villager's current level.
package forge.net.conczin.mca.entity;

import java.util.Optional;

import forge.net.conczin.mca.server.world.data.Village;

public class Residency {
    private final VillagerEntityMCA villager;
    private int homeVillageId = -1;

    public Residency(VillagerEntityMCA villager) { this.villager = villager; }

    /** Empty when no home is set or the home village does not exist in the villager's level. */
    public Optional<Village> getHomeVillage() {
        return homeVillageId < 0 ? Optional.empty() : Village.byId(villager.m_9236_(), homeVillageId);
    }

    /** null clears the home. */
    public void setHomeVillage(Village village) { homeVillageId = village == null ? -1 : village.getId(); }

    int getHomeVillageId() { return homeVillageId; }
    void setHomeVillageId(int id) { homeVillageId = id; }
}
