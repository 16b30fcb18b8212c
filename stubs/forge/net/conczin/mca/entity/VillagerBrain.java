// Stand-in for the MCA mod (mca): a villager's behaviour settings, here whether it wears armor.
package forge.net.conczin.mca.entity;

public class VillagerBrain {
    private boolean armorWear;

    public boolean getArmorWear() { return armorWear; }
    public void setArmorWear(boolean armorWear) { this.armorWear = armorWear; }
}
