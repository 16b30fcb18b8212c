package dev.selradex.mcacorpses.corpse;

/**
 * Pure timer math for the corpse lifecycle. {@link #evaluate} takes a corpse's tick-time state plus
 * the configured thresholds and returns what should happen this tick, with no Minecraft types.
 */
public final class CorpseTimerPolicy {

    /**
     * Result of one tick of timer evaluation.
     *
     * @param hasAnyOverride     any per-villager timer override is active.
     * @param shouldBeSkeleton   the corpse should skeletonize this tick.
     * @param shouldDespawn      the corpse should despawn this tick.
     * @param nextAge            the corpse's age after this tick ({@code currentAge + 1}).
     * @param nextEmptyAge       the corpse's emptied-at age after this tick.
     */
    public record TickDecision(boolean hasAnyOverride, boolean shouldBeSkeleton, boolean shouldDespawn,
                               int nextAge, int nextEmptyAge) {}

    private CorpseTimerPolicy() {
    }

    /**
     * Only negative values mean "use global". Zero counts as an override, and because evaluate
     * treats 0 as never, an override of 0 turns that timer off for this villager.
     */
    public static boolean hasOverride(int skeletonTimeOverride, int emptyDespawnTimeOverride,
                                      int forceDespawnTimeOverride) {
        return skeletonTimeOverride >= 0 || emptyDespawnTimeOverride >= 0 || forceDespawnTimeOverride >= 0;
    }

    /**
     * Evaluates one tick.
     *
     * @param currentAge                  current corpse age in ticks.
     * @param currentEmptyAge             age at which the corpse emptied, or {@code -1} if it still holds items.
     * @param isEmpty                     corpse currently holds no items.
     * @param corpseSkeletonTime          global skeletonize-after threshold (ticks; 0 = never).
     * @param corpseEmptyDespawnTime      global empty-despawn threshold (ticks; 0 = never).
     * @param corpseForceDespawnTime      global force-despawn threshold (ticks; 0 = never).
     * @param villagerSkeletonOverride    per-villager skeletonize override (negative = use global).
     * @param villagerEmptyDespawnOverride per-villager empty-despawn override (negative = use global).
     * @param villagerForceDespawnOverride per-villager force-despawn override (negative = use global).
     */
    public static TickDecision evaluate(int currentAge,
                                        int currentEmptyAge,
                                        boolean isEmpty,
                                        int corpseSkeletonTime,
                                        int corpseEmptyDespawnTime,
                                        int corpseForceDespawnTime,
                                        int villagerSkeletonOverride,
                                        int villagerEmptyDespawnOverride,
                                        int villagerForceDespawnOverride) {
        boolean hasAnyOverride = hasOverride(villagerSkeletonOverride, villagerEmptyDespawnOverride,
                villagerForceDespawnOverride);
        // Thresholds are compared against the post-increment age. Example: a skeleton time of 100
        // triggers on the tick where currentAge is 99.
        int nextAge = currentAge + 1;

        // The emptied-at age is stamped once, on the first empty tick. It resets to -1 as soon as
        // items return, so refilling restarts the empty-despawn countdown.
        int nextEmptyAge = isEmpty ? (currentEmptyAge < 0 ? nextAge : currentEmptyAge) : -1;

        int skeletonTime = villagerSkeletonOverride >= 0 ? villagerSkeletonOverride : corpseSkeletonTime;
        // Once reached, this stays true on every later tick, not just on the crossing tick.
        boolean shouldBeSkeleton = skeletonTime > 0 && nextAge >= skeletonTime;

        int forceDespawnTime = villagerForceDespawnOverride >= 0
                ? villagerForceDespawnOverride
                : corpseForceDespawnTime;
        // This uses strict > where the other timers use >=: a threshold of 200 fires when nextAge
        // is 201. Force despawn takes priority over empty despawn, and shouldBeSkeleton is still
        // reported.
        if (forceDespawnTime > 0 && nextAge > forceDespawnTime) {
            return new TickDecision(hasAnyOverride, shouldBeSkeleton, true, nextAge, nextEmptyAge);
        }

        int emptyDespawnTime = villagerEmptyDespawnOverride >= 0
                ? villagerEmptyDespawnOverride
                : corpseEmptyDespawnTime;
        // Example: emptied at nextEmptyAge 50 with a threshold of 40 despawns when nextAge reaches
        // 90. When isEmpty is true, nextEmptyAge is never negative.
        boolean shouldDespawn = isEmpty
                && emptyDespawnTime > 0
                && nextEmptyAge >= 0
                && nextAge - nextEmptyAge >= emptyDespawnTime;

        return new TickDecision(hasAnyOverride, shouldBeSkeleton, shouldDespawn, nextAge, nextEmptyAge);
    }
}
