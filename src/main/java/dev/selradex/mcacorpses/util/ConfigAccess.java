/*
 * Reads typed ForgeConfigSpec values through a layered lookup: a per-thread override map, then a
 * shared pinned map, then the live config. override installs a value only while a Runnable runs
 * and restores the earlier entry afterwards, so nested overrides of one key unwind in order. pin
 * and unpin change the shared map for every thread until removed. The typed getters return the
 * fallback when the live value is null or reading it throws IllegalStateException.
 */
package dev.selradex.mcacorpses.util;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Per-call config-value access with override + pin support. The lookup
 * order is thread-local override > pinned value > live config, with the
 * given fallback when the live config is unavailable.
 */
public final class ConfigAccess {

    /**
     * IdentityHashMap keys by reference, so an override applies only to the very ConfigValue
     * instance it was set on.
     */
    private static final ThreadLocal<Map<ForgeConfigSpec.ConfigValue<?>, Object>> OVERRIDES =
            ThreadLocal.withInitial(IdentityHashMap::new);

    // Thread-local overrides shadow pinned values; pinned values stay until
    // they are explicitly unpinned.
    private static final Map<ForgeConfigSpec.ConfigValue<?>, Object> PINNED =
            new ConcurrentHashMap<>();

    private ConfigAccess() {}

    private static Object forced(ForgeConfigSpec.ConfigValue<?> key) {
        Object v = OVERRIDES.get().get(key);
        // A stored null counts as absent, so overriding with null falls through to the pinned or
        // live value.
        if (v != null) return v;
        // When nothing is pinned, the concurrent map lookup is skipped.
        if (PINNED.isEmpty()) return null;
        return PINNED.get(key);
    }

    public static boolean bool(ForgeConfigSpec.BooleanValue key, boolean fallback) {
        Object v = forced(key);
        if (v instanceof Boolean b) return b;
        try {
            Boolean live = key.get();
            return live == null ? fallback : live;
        } catch (IllegalStateException missing) {
            return fallback;
        }
    }

    public static int integer(ForgeConfigSpec.IntValue key, int fallback) {
        Object v = forced(key);
        if (v instanceof Integer i) return i;
        try {
            Integer live = key.get();
            return live == null ? fallback : live;
        } catch (IllegalStateException missing) {
            return fallback;
        }
    }

    public static double dbl(ForgeConfigSpec.DoubleValue key, double fallback) {
        Object v = forced(key);
        if (v instanceof Double d) return d;
        try {
            Double live = key.get();
            return live == null ? fallback : live;
        } catch (IllegalStateException missing) {
            return fallback;
        }
    }

    public static <T> void override(ForgeConfigSpec.ConfigValue<T> key, T forcedValue, Runnable body) {
        Map<ForgeConfigSpec.ConfigValue<?>, Object> map = OVERRIDES.get();
        // containsKey is recorded separately because put returns null both for an absent key and a
        // stored null; for example, an inner override of A=true inside an outer A=false restores
        // false afterwards, while an outermost override removes A.
        boolean hadPrevious = map.containsKey(key);
        Object previous = map.put(key, forcedValue);
        try {
            body.run();
        } finally {
            // This runs even when body throws, so an exception never leaves the override in place.
            if (hadPrevious) map.put(key, previous);
            else map.remove(key);
        }
    }

    /**
     * A second pin on the same key replaces the first; unlike override, nothing is stacked or
     * restored.
     */
    public static <T> void pin(ForgeConfigSpec.ConfigValue<T> key, T forcedValue) {
        PINNED.put(key, forcedValue);
    }

    public static void unpin(ForgeConfigSpec.ConfigValue<?> key) {
        PINNED.remove(key);
    }
}
