// Stand-in for the MCA mod (mca): the MCA zombie villager; hostile by nature, with its own saved inventory
// and clothes.
package forge.net.conczin.mca.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ZombieVillagerEntityMCA extends Mob implements VillagerLike {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private String clothes = "";

    public ZombieVillagerEntityMCA(EntityType<? extends ZombieVillagerEntityMCA> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() { return inventory; }

    public boolean isHostile() { return true; }

    @Override public String getClothes() { return clothes; }
    @Override public void setClothes(String clothes) { this.clothes = clothes == null ? "" : clothes; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128365_("Inventory", inventory.createTag());
        tag.m_128359_("clothes", clothes);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.m_128425_("Inventory", 9)) inventory.fromTag(tag.m_128437_("Inventory", 10));
        if (tag.m_128425_("clothes", 8)) clothes = tag.m_128461_("clothes");
    }
}
