// Stand-in for Forge's FMLEnvironment (host loader): the physical side, set by the host when it boots.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Writable here and defaults to the dedicated server; Forge's field is final and fixed at
     * launch.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
