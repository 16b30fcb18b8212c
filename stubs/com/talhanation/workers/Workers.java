// Stand-in for Villager Workers (workers): its entry class only; workers use Recruits' inventory entity.
package com.talhanation.workers;

import net.minecraftforge.fml.common.Mod;

@Mod(Workers.MOD_ID)
public class Workers {
    public static final String MOD_ID = "workers";

    public Workers() {}
}
