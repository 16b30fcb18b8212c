// Stand-in for the Corpse mod (corpse): its server config (owner-only access, corpse timers, how corpses lie and
// whether their equipment is drawn).
package de.maxhenkel.corpse;

import java.util.function.Function;

import net.minecraftforge.common.ForgeConfigSpec;

public class ServerConfig {
    public final ForgeConfigSpec.BooleanValue onlyOwnerAccess;
    public final ForgeConfigSpec.IntValue corpseSkeletonTime;
    public final ForgeConfigSpec.IntValue corpseDespawnTime;
    public final ForgeConfigSpec.IntValue corpseForceDespawnTime;
    public final ForgeConfigSpec.BooleanValue spawnCorpseOnFace;
    public final ForgeConfigSpec.BooleanValue renderEquipment;

    public ServerConfig(ForgeConfigSpec.Builder builder) {
        onlyOwnerAccess = builder.comment("Only the player who died may open the corpse")
                .define("only_owner_access", false);
        corpseSkeletonTime = builder.comment("Ticks until a corpse turns into a skeleton (-1 never)")
                .defineInRange("corpse_skeleton_time", 72000, -1, Integer.MAX_VALUE);
        corpseDespawnTime = builder.comment("Ticks an empty corpse stays before it despawns (-1 never)")
                .defineInRange("corpse_despawn_time", 1200, -1, Integer.MAX_VALUE);
        corpseForceDespawnTime = builder.comment("Ticks until any corpse despawns, empty or not (-1 never)")
                .defineInRange("corpse_force_despawn_time", -1, -1, Integer.MAX_VALUE);
        spawnCorpseOnFace = builder.comment("Corpses lie on their face instead of their back")
                .define("spawn_corpse_on_face", false);
        renderEquipment = builder.comment("Corpses show the armor and held items of the dead")
                .define("render_equipment", true);
    }

    /** A value of the loaded config, or the fallback when there is no config or it is not loaded yet. */
    public static boolean get(Function<ServerConfig, ForgeConfigSpec.BooleanValue> value, boolean fallback) {
        try {
            return Main.SERVER_CONFIG == null ? fallback : value.apply(Main.SERVER_CONFIG).get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }
}
