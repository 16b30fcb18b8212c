// Stand-in for MCA Reputation (mcareputation): records incidents (one per dedupe key) and keeps each actor's standing
// with each community, which an incident lowers when it had a victim and raises when it had a beneficiary.
package dev.selradex.mcareputation.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.selradex.mcareputation.McaReputation;
import dev.selradex.mcareputation.community.CommunityKey;
import net.minecraft.server.MinecraftServer;

public final class McaReputationApi {
    public static final Set<String> FEATURES = Set.of("incidents", "dedupe", "witnesses", "standing_change");

    private record StandingKey(CommunityKey community, UUID actor) {}

    private static final List<ReputationRequest> INCIDENTS = new ArrayList<>();
    private static final Set<String> DEDUPE_KEYS = new HashSet<>();
    private static final Map<StandingKey, Integer> STANDING = new HashMap<>();

    private McaReputationApi() {}

    public static ReputationCapabilities capabilities(MinecraftServer server) {
        return new ReputationCapabilities(McaReputation.enabled(), FEATURES);
    }

    /**
     * Records the incident and applies its standing change. False (nothing recorded) when recording is switched off
     * or an incident with the same dedupe key was already recorded.
     */
    public static synchronized boolean record(ReputationRequest request) {
        if (request == null || !McaReputation.enabled()) return false;
        if (request.dedupeKey() != null && !DEDUPE_KEYS.add(request.dedupeKey())) return false;
        INCIDENTS.add(request);
        int change = standingChange(request);
        if (change != 0) STANDING.merge(new StandingKey(request.community(), request.actor()), change, Integer::sum);
        return true;
    }

    private static int standingChange(ReputationRequest request) {
        if (request.subject() == null || request.subject().role() == null) return 0;
        return switch (request.subject().role()) {
            case "victim" -> -1;
            case "beneficiary" -> 1;
            default -> 0;
        };
    }

    /** Every recorded incident, oldest first. */
    public static synchronized List<ReputationRequest> incidents() { return List.copyOf(INCIDENTS); }

    /** The actor's standing with the community; 0 before any incident. */
    public static synchronized int standing(CommunityKey community, UUID actor) {
        return STANDING.getOrDefault(new StandingKey(community, actor), 0);
    }

    public static synchronized void clear() {
        INCIDENTS.clear();
        DEDUPE_KEYS.clear();
        STANDING.clear();
    }
}
