// Stand-in for MCA Crime (mcacrime): its entry class; crimes are kept by CrimeDetector.
package dev.selradex.mcacrime;

import net.minecraftforge.fml.common.Mod;

@Mod(McaCrime.MOD_ID)
public class McaCrime {
    public static final String MOD_ID = "mcacrime";

    public McaCrime() {}
}
