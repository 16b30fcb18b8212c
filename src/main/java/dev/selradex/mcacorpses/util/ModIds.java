/*
 * Holds the mod-id strings for MCA and other mods as plain constants with no lookup logic; the
 * private constructor stops instantiation.
 */
package dev.selradex.mcacorpses.util;

/**
 * Mod-ID constants for MCA and related mods.
 */
public final class ModIds {

    /**
     * The value equals the namespace literal that McaEntities passes to McaCorpses.location.
     */
    public static final String MCA               = "mca";
    public static final String CORPSE            = "corpse";
    public static final String MOB_COMPAT        = "mcamobcompat";
    public static final String TOWNSTEAD         = "townstead";
    public static final String RECRUITS          = "recruits";
    public static final String WORKERS           = "workers";
    public static final String GUARD_VILLAGERS   = "guardvillagers";
    public static final String CURIOS            = "curios";
    public static final String MCA_CRIME         = "mcacrime";
    public static final String MCA_REPUTATION    = "mcareputation";

    private ModIds() {}
}
