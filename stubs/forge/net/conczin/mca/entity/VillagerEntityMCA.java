// Stand-in for the MCA mod (mca): the MCA villager; clothes, brain (armor wearing), residency (home village),
// and hostility are saved in its NBT, and its family tree node turns deceased when it dies.
package forge.net.conczin.mca.entity;

import forge.net.conczin.mca.MCA;
import forge.net.conczin.mca.server.world.data.FamilyTree;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class VillagerEntityMCA extends Villager implements VillagerLike {
    private final VillagerBrain brain = new VillagerBrain();
    private final Residency residency = new Residency(this);
    private String clothes = "";
    private boolean hostile;

    public VillagerEntityMCA(EntityType<? extends VillagerEntityMCA> type, Level level) {
        super(type, level);
    }

    public VillagerBrain getVillagerBrain() { return brain; }
    public Residency getResidency() { return residency; }

    @Override public String getClothes() { return clothes; }
    @Override public void setClothes(String clothes) { this.clothes = clothes == null ? "" : clothes; }

    /** Hostile when marked so, or when its profession is mca:outlaw. */
    public boolean isHostile() {
        return hostile || MCA.OUTLAW_ID.equals(BuiltInRegistries.f_256735_.m_7981_(m_7141_().m_35571_()));
    }

    public void setHostile(boolean hostile) { this.hostile = hostile; }

    /** After the death pipeline: if the villager is still dead (nobody healed it), its family tree node turns deceased. */
    @Override public void die() {
        super.die();
        if (m_21224_() && m_9236_() instanceof ServerLevel level) {
            FamilyTree.get(level).getOrCreate(m_20148_()).setDeceased(true);
        }
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128359_("clothes", clothes);
        tag.m_128379_("armorWear", brain.getArmorWear());
        tag.m_128379_("hostile", hostile);
        tag.m_128405_("homeVillage", residency.getHomeVillageId());
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.m_128425_("clothes", 8)) clothes = tag.m_128461_("clothes");
        brain.setArmorWear(tag.m_128471_("armorWear"));
        hostile = tag.m_128471_("hostile");
        if (tag.m_128425_("homeVillage", 99)) residency.setHomeVillageId(tag.m_128451_("homeVillage"));
    }
}
