// Stand-in for Townstead (townstead): tells whether a thirst mod is loaded, which switches villager thirst on.
package com.aetherianartificer.townstead.compat.thirst;

import java.util.List;

import net.minecraftforge.fml.ModList;

public final class ThirstBridgeResolver {
    /** Mod ids of the thirst mods Townstead bridges to. */
    public static final List<String> THIRST_MODS = List.of("thirst");

    private ThirstBridgeResolver() {}

    public static boolean isActive() {
        return THIRST_MODS.stream().anyMatch(ModList.get()::isLoaded);
    }
}
