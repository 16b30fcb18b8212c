// Stand-in for the MCA mod (mca): what MCA villagers and zombie villagers share, their clothes.
package forge.net.conczin.mca.entity;

public interface VillagerLike {
    /** The clothes texture id; empty when none was set. */
    String getClothes();

    void setClothes(String clothes);
}
