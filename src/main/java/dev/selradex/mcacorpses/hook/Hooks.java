package dev.selradex.mcacorpses.hook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registry of the cross-mod Mixin hooks that reach into other mods' code.
 * <ul>
 *   <li>{@code corpse} - its renderer draws corpses as players; MCA villager corpses get our own renderer
 *       instead.</li>
 *   <li>{@code recruits} (Villager Recruits) - {@code RecruitCorpseSpawner.spawnCorpse} would spawn a second
 *       corpse for a villager that MCA: Corpses already handled.</li>
 * </ul>
 * A hook against another mod's code can fail quietly when that code changes. This records, per hook, how many
 * injections actually landed and in which class, and counts how often the handlers ran, so
 * {@link #describe()} can report whether each hook is armed.
 */
public final class Hooks {

    /** Stable names for each cross-mod coupling. */
    public static final String CORPSE_RENDERER = "corpse.renderer";
    public static final String RECRUITS_CORPSE_SPAWNER = "recruits.corpse_spawner";

    /** The contract a hook depends on: which third-party method is patched, and what breaks if it moves. */
    public record Contract(String id, String owner, String target, String descriptor, String side, String failure) {}

    /**
     * The order of this list sets the line order of describe(), and each id must match a value in
     * HANDLERS or that hook can never report as armed.
     */
    public static final List<Contract> CONTRACTS = List.of(
            new Contract(CORPSE_RENDERER, "corpse", "CorpseRenderer",
                    "render(<CorpseEntity>, F, F, PoseStack, MultiBufferSource, I)V", "client",
                    "MCA villager corpses fall back to Corpse's default player renderer"),
            new Contract(RECRUITS_CORPSE_SPAWNER, "recruits", "RecruitCorpseSpawner",
                    "spawnCorpse(<AbstractInventoryEntity>)Z", "server",
                    "bridged Villager Recruits would also spawn Recruits' own corpse alongside MCA: Corpses"));

    /** Every Mixin handler that backs a contract, and the contract it backs. */
    static final Map<String, String> HANDLERS = Map.of(
            "mcacorpses$renderMcaCorpse", CORPSE_RENDERER,
            "mcacorpses$suppressRecruitCorpse", RECRUITS_CORPSE_SPAWNER);

    /** handler method -> how many injections actually landed. */
    private static final Map<String, Integer> INJECTED = new ConcurrentHashMap<>();
    /** hook id -> the class the hook was last injected into. */
    private static final Map<String, String> TARGETS = new ConcurrentHashMap<>();
    /**
     * Maps a hook id to its run count. An entry is created on the hook's first call.
     */
    private static final Map<String, AtomicLong> CALLS = new ConcurrentHashMap<>();

    private Hooks() {}

    /**
     * Records that a known handler was injected into a target class. Unknown handlers and zero counts are
     * ignored, since a {@code require = 0} Mixin with an absent target injects zero times.
     */
    static void recordInjections(String handler, String targetClass, int injections) {
        // A handler name not listed in HANDLERS resolves to null here and is dropped.
        String hook = HANDLERS.get(handler);
        if (hook == null || injections <= 0) {
            return;
        }
        // Counts add up across calls. A handler injected once and then twice reports 3 call sites.
        INJECTED.merge(handler, injections, Integer::sum);
        // Only the latest target class is kept. A handler landing in two classes reports only the
        // second.
        TARGETS.put(hook, targetClass);
    }

    /** True only when the hook has handlers and every one of them injected at least once. */
    public static boolean armed(String hook) {
        // Stays false for an id with no handlers, so an unknown hook is never reported as armed.
        boolean any = false;
        for (var e : HANDLERS.entrySet()) {
            if (e.getValue().equals(hook)) {
                any = true;
                // A handler that never recorded an injection has no entry and counts as zero.
                if (INJECTED.getOrDefault(e.getKey(), 0) < 1) {
                    return false;
                }
            }
        }
        return any;
    }

    /** Count an execution of a hook's handler. */
    public static void called(String hook) {
        CALLS.computeIfAbsent(hook, k -> new AtomicLong()).incrementAndGet();
    }

    /** How many times the hook's handler has run; zero if never. */
    public static long calls(String hook) {
        // The default is only read and never stored, so asking about an unknown hook adds no
        // entry.
        return CALLS.getOrDefault(hook, new AtomicLong()).get();
    }

    /** The class a hook actually patched, or {@code null} if it never got applied. */
    public static String target(String hook) {
        return TARGETS.get(hook);
    }

    /** One line per hook: armed state, injected call sites, target class and run count. */
    public static List<String> describe() {
        // Sums each hook's handlers. Two handlers with 1 and 2 injections give 3 call sites.
        Map<String, Integer> perHook = new LinkedHashMap<>();
        for (var e : HANDLERS.entrySet()) {
            perHook.merge(e.getValue(), INJECTED.getOrDefault(e.getKey(), 0), Integer::sum);
        }
        List<String> lines = new ArrayList<>();
        for (Contract c : CONTRACTS) {
            // This yields, for example, "corpse.renderer: armed (1 call site(s) in CorpseRenderer,
            // run 4 time(s))". The "in" part is left out when no target was recorded.
            lines.add(c.id() + ": " + (armed(c.id()) ? "armed" : "not armed")
                    + " (" + perHook.getOrDefault(c.id(), 0) + " call site(s)"
                    + (TARGETS.containsKey(c.id()) ? " in " + TARGETS.get(c.id()) : "")
                    + ", run " + calls(c.id()) + " time(s))");
        }
        return lines;
    }

    /** Test hook. The maps are JVM-global, so without this tests would leak state between each other. */
    static void resetForTest() {
        INJECTED.clear();
        TARGETS.clear();
        CALLS.clear();
    }
}
