package dev.selradex.mcacorpses.corpse;

import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.util.ConfigAccess;

/**
 * Gating logic for corpse handling. This class takes only the resolved {@link VillagerKind} plus
 * plain flags.
 */
public final class CorpsePolicy {

    /** Reason a revival was refused, or {@link #NONE} when it is allowed. */
    public enum RevivalRejection {
        NONE,
        DISABLED,
        ALREADY_REVIVED,
        ZOMBIE_DISABLED,
        SKELETON_DISABLED,
        NO_REVIVAL_DATA
    }

    private CorpsePolicy() {
    }

    /**
     * Whether corpse handling applies to the given kind at all, per the per-kind enable toggles.
     */
    public static boolean shouldHandle(VillagerKind kind) {
        // An unresolved kind is never handled, and no config value is read for it.
        if (kind == null) {
            return false;
        }
        // The switch has no default, so a new VillagerKind constant will not compile until it gets
        // its own toggle here.
        return switch (kind) {
            case VILLAGER -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableVillagerCorpses, true);
            case ZOMBIE_VILLAGER -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableZombieVillagerCorpses, true);
            case BRIDGED_GUARD -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableBridgedGuards, true);
            case BRIDGED_RECRUIT -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableBridgedRecruits, true);
            case BRIDGED_WORKER -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableBridgedWorkers, true);
            case BRIDGED_TRADER -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableBridgedTraders, true);
            case BRIDGED_PILLAGER -> ConfigAccess.bool(McaCorpsesConfig.SERVER.enableBridgedPillagers, true);
        };
    }

    /**
     * Whether a corpse should materialise given how much its inventory classified to. A corpse with
     * content always spawns; an empty one only spawns when {@code spawnEmptyCorpses} is on.
     */
    public static boolean shouldSpawn(boolean layoutEmpty, boolean spawnEmptyCorpses) {
        return !layoutEmpty || spawnEmptyCorpses;
    }

    /**
     * Convenience overload that reads the live {@code spawnEmptyCorpses} config value.
     */
    public static boolean shouldSpawn(boolean layoutEmpty) {
        return shouldSpawn(layoutEmpty, ConfigAccess.bool(McaCorpsesConfig.SERVER.spawnEmptyCorpses, true));
    }

    /**
     * Whether a dead corpse may be revived. Checks are applied in order and the first failing one
     * is reported; revival also requires {@code hasRevivalData}.
     */
    public static RevivalRejection canRevive(boolean revivalEnabled,
                                             boolean alreadyRevived,
                                             boolean isZombie,
                                             boolean allowZombieRevival,
                                             boolean isSkeleton,
                                             boolean allowSkeletonRevival,
                                             boolean hasRevivalData) {
        // Order matters: the first failing check names the rejection, so a disabled feature
        // reports DISABLED even for an already-revived zombie with no data. NO_REVIVAL_DATA is
        // reported only after every permission check has passed.
        if (!revivalEnabled) {
            return RevivalRejection.DISABLED;
        }
        if (alreadyRevived) {
            return RevivalRejection.ALREADY_REVIVED;
        }
        // A corpse that is both zombie and skeleton, with both disallowed, reports
        // ZOMBIE_DISABLED.
        if (isZombie && !allowZombieRevival) {
            return RevivalRejection.ZOMBIE_DISABLED;
        }
        if (isSkeleton && !allowSkeletonRevival) {
            return RevivalRejection.SKELETON_DISABLED;
        }
        if (!hasRevivalData) {
            return RevivalRejection.NO_REVIVAL_DATA;
        }
        return RevivalRejection.NONE;
    }
}
