// Stand-in for Curios (curios): its entry class; the accessory inventories live in CuriosApi.
package top.theillusivec4.curios;

import net.minecraftforge.fml.common.Mod;

@Mod(Curios.MOD_ID)
public class Curios {
    public static final String MOD_ID = "curios";

    /**
     * Empty here, unlike Curios's own constructor, which sets up its config and event listeners.
     */
    public Curios() {}
}
