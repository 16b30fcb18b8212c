package dev.selradex.mcacorpses.corpse;

import java.util.Locale;

/**
 * Kinds of villager we model. The bridged kinds are guard, recruit, worker,
 * trader and pillager.
 *
 * Ids are parsed case-insensitively against the constant names; unknown or
 * blank ids fall back to {@link #VILLAGER}.
 */
public enum VillagerKind {
    /**
     * Arguments are (bridged, hostile by kind). Only ZOMBIE_VILLAGER counts as a zombie;
     * BRIDGED_PILLAGER is hostile but not a zombie.
     */
    VILLAGER(false, false),
    ZOMBIE_VILLAGER(false, true),
    BRIDGED_GUARD(true, false),
    BRIDGED_RECRUIT(true, false),
    BRIDGED_WORKER(true, false),
    BRIDGED_TRADER(true, false),
    BRIDGED_PILLAGER(true, true);

    private final boolean bridged;
    private final boolean hostileByKind;

    VillagerKind(boolean bridged, boolean hostileByKind) {
        this.bridged = bridged;
        this.hostileByKind = hostileByKind;
    }

    public boolean isBridged() {
        return bridged;
    }

    public boolean isZombie() {
        return this == ZOMBIE_VILLAGER;
    }

    /** Zombie villagers and pillagers are aggressive by their nature. */
    public boolean isHostileByKind() {
        return hostileByKind;
    }

    /**
     * Leading and trailing spaces are trimmed before the case-insensitive match.
     */
    public static VillagerKind fromId(String raw) {
        if (raw == null || raw.isBlank()) {
            return VILLAGER;
        }
        try {
            return VillagerKind.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return VILLAGER;
        }
    }
}
