package dev.selradex.mcacorpses.corpse;

/**
 * Decides whether the looting-penalty effect should be applied. A penalty fires when the corpse's
 * item count dropped since the previous check.
 */
public final class LootingPolicy {

    private LootingPolicy() {
    }

    public static boolean shouldPenalize(boolean enableLootingPenalty,
                                         boolean hostileCorpse,
                                         boolean playerIsCreativeOrSpectator,
                                         boolean alreadyPenalizedThisCorpse,
                                         int previousItemCount,
                                         int currentItemCount) {
        // Only a strict drop counts, so an equal or higher count never penalizes. Hostile corpses
        // and creative or spectator players are always exempt.
        return enableLootingPenalty
                && !hostileCorpse
                && !playerIsCreativeOrSpectator
                && !alreadyPenalizedThisCorpse
                && currentItemCount < previousItemCount;
    }
}
