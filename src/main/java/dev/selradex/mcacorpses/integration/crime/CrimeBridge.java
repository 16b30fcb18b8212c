package dev.selradex.mcacorpses.integration.crime;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

/**
 * A <b>soft</b> bridge to mcacrime. When that mod is present, looting an MCA corpse is reported to it as a theft
 * crime via {@code CrimeDetector.commitDirect}.
 * <p>
 * The detector is referenced by <b>string</b> and resolved reflectively, so there is no compile-time dependency.
 * Absent mcacrime, or if resolution fails, every method is a safe no-op.
 */
public final class CrimeBridge {

    /** Resolved at runtime; never referenced at compile time. */
    private static final String DETECTOR_CLASS = "dev.selradex.mcacrime.detect.CrimeDetector";

    /** The theft definition id we report under. */
    private static final ResourceLocation THEFT_CRIME = McaCorpses.location("mcacrime", "theft");

    /**
     * These are volatile so that other threads see the values written by resolve(). `resolved` is
     * written last, so a reader that sees it true also sees the final `available`.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;
    private static volatile Method commitDirectLegacy;

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private CrimeBridge() { }

    /** Resolve the detector once; a no-op when mcacrime is absent. */
    public static void resolve() {
        if (resolved) return;
        // With the mod absent, resolution is marked done, so later calls return at once.
        if (!ModList.get().isLoaded("mcacrime")) {
            resolved = true;
            available = false;
            return;
        }
        try {
            // Passing false loads the class without running its static initialisers.
            Class<?> detector = Class.forName(DETECTOR_CLASS, false, CrimeBridge.class.getClassLoader());
            // commitDirect(ServerPlayer, ResourceLocation, LivingEntity, ServerLevel, boolean, int)
            commitDirectLegacy = detector.getMethod("commitDirect",
                    ServerPlayer.class, ResourceLocation.class, LivingEntity.class,
                    ServerLevel.class, boolean.class, int.class);
            available = true;
        } catch (Throwable t) {
            // Degrade to a no-op rather than take the server down.
            warnOnce("resolve", t);
            available = false;
        }
        // This is set even after a failure, so a broken lookup is not retried on every call.
        resolved = true;
    }

    /** Whether the integration is present <b>and</b> its master toggle is on. Triggers resolution. */
    public static boolean isAvailable() {
        resolve();
        // The config toggle is read on every call, so changing it applies without resolving again.
        return available && ConfigAccess.bool(McaCorpsesConfig.COMMON.enableCrime, true);
    }

    /**
     * Report that a player just looted an MCA corpse as a theft crime. No-op when unavailable.
     *
     * @param player         the looter.
     * @param witnessSubject the entity passed to mcacrime as the subject of the crime.
     * @param serverLevel    the level the theft happened in.
     * @param witnessCount   number of witnesses; any positive count marks the theft as witnessed.
     * @return {@code true} if the report was dispatched to mcacrime.
     */
    public static boolean reportCorpseTheft(ServerPlayer player, LivingEntity witnessSubject, ServerLevel serverLevel, int witnessCount) {
        // The method reference is checked as well as `available`, so a partial resolution never
        // reaches invoke.
        if (player == null || serverLevel == null || !isAvailable() || commitDirectLegacy == null) {
            return false;
        }
        try {
            // The null receiver means commitDirect is called as a static method. witnessCount 0
            // reports an unwitnessed theft, and 3 reports a witnessed one with count 3.
            // witnessSubject is passed through even when it is null.
            commitDirectLegacy.invoke(null, player, THEFT_CRIME, witnessSubject, serverLevel, witnessCount > 0, witnessCount);
            return true;
        } catch (Throwable t) {
            // Only the first failure is logged. Later failures just return false.
            warnOnce("reportCorpseTheft", t);
            return false;
        }
    }

    private static void warnOnce(String key, Throwable t) {
        // Set.add returns true only for a key's first arrival, so each key warns at most once per
        // JVM.
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("CrimeBridge '{}' failed; degrading safely.", key, t);
        }
    }
}
