/*
 * Turns two corpse events, a player looting a corpse and a player reviving a villager, into
 * reputation incident requests sent through a reflectively loaded API. Both public record methods
 * funnel into recordIncident, which gates on isAvailable, which in turn resolves the reflective
 * handles lazily on first use. It then runs the one-time capability check, finds a village id,
 * turns it into a community key, and drives the request builder through its setters before
 * building and recording. All handles are static fields filled once by resolve and shared by every
 * caller, and failures are logged at most once per key through the WARNED set.
 */
package dev.selradex.mcacorpses.integration.reputation;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.mca.McaBinding;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * Bridges corpse events (looting a corpse, reviving a villager) into {@code mcareputation}
 * incidents for the surrounding community.
 *
 * <p>Soft dependency: every API class / method is resolved reflectively in
 * {@link #resolve()}, the API classes are loaded with {@code initialize=false}, and every call is
 * wrapped in a warn-once try/catch — so an absent or renamed API degrades safely, never crashes.
 */
public final class ReputationBridge {
    /**
     * Classes are named by string and looked up at runtime, so this class links and loads even
     * when the reputation mod is absent; the builder uses the '$' binary name because it is a
     * nested class.
     */
    private static final String API_CLASS = "dev.selradex.mcareputation.api.McaReputationApi";
    private static final String REQUEST_CLASS = "dev.selradex.mcareputation.api.ReputationRequest";
    private static final String BUILDER_CLASS = "dev.selradex.mcareputation.api.ReputationRequest$Builder";
    private static final String CAPABILITIES_CLASS = "dev.selradex.mcareputation.api.ReputationCapabilities";
    private static final String COMMUNITY_KEY_CLASS = "dev.selradex.mcareputation.community.CommunityKey";
    private static final String SUBJECT_CLASS = "dev.selradex.mcareputation.incident.IncidentSubject";

    private static final ResourceLocation SOURCE_ID = McaCorpses.id("corpses");
    private static final ResourceLocation INCIDENT_LOOTED = McaCorpses.id("corpse_looted");
    private static final ResourceLocation INCIDENT_REVIVED = McaCorpses.id("villager_revived");

    private static volatile boolean resolved;
    private static volatile boolean available;
    private static volatile boolean driftChecked;

    // McaReputationApi
    private static volatile Method apiRecord;
    private static volatile Method apiCapabilities;

    // ReputationCapabilities
    private static volatile Method capsFeatures;
    private static volatile Method capsEnabled;

    // CommunityKey.of(ResourceLocation dimension, int villageId) -> Optional<CommunityKey>
    private static volatile Method communityKeyOf;
    // IncidentSubject.villager(UUID entityUuid, String entityName, String role)
    private static volatile Method subjectVillager;
    // ReputationRequest.builder(server, actor, communityKey, incidentType, sourceId)
    private static volatile Method requestBuilder;
    // ReputationRequest.Builder fluent setters
    private static volatile Method builderDedupeKey;
    private static volatile Method builderSubject;
    private static volatile Method builderWitnesses;
    private static volatile Method builderGameTime;
    private static volatile Method builderBuild;

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private ReputationBridge() {
    }

    /** Resolves the soft-dep reflectively. Idempotent. Never throws. */
    public static void resolve() {
        // The resolved flag is written only after every lookup has succeeded or failed, so a later
        // call returns here without repeating the class loading.
        if (resolved) return;
        // When the mod is not loaded, no Class.forName call is made at all and the bridge stays
        // permanently unavailable.
        if (!ModList.get().isLoaded("mcareputation")) {
            resolved = true;
            available = false;
            return;
        }
        try {
            ClassLoader cl = ReputationBridge.class.getClassLoader();
            Class<?> api = Class.forName(API_CLASS, false, cl);
            Class<?> request = Class.forName(REQUEST_CLASS, false, cl);
            Class<?> builder = Class.forName(BUILDER_CLASS, false, cl);
            Class<?> caps = Class.forName(CAPABILITIES_CLASS, false, cl);
            Class<?> communityKey = Class.forName(COMMUNITY_KEY_CLASS, false, cl);
            Class<?> subject = Class.forName(SUBJECT_CLASS, false, cl);

            // getMethod needs exact parameter types, so each signature is built from the Class
            // objects loaded above. Any missing class or method throws, and the catch leaves
            // available false, which every public entry point checks.
            apiRecord = api.getMethod("record", request);
            apiCapabilities = api.getMethod("capabilities", MinecraftServer.class);
            capsFeatures = caps.getMethod("features");
            capsEnabled = caps.getMethod("enabled");
            // The primitive int.class is required here; Integer.class would not match an
            // of(ResourceLocation, int) signature.
            communityKeyOf = communityKey.getMethod("of", ResourceLocation.class, int.class);
            subjectVillager = subject.getMethod("villager", UUID.class, String.class, String.class);
            requestBuilder = request.getMethod("builder", MinecraftServer.class, UUID.class,
                communityKey, ResourceLocation.class, ResourceLocation.class);
            builderDedupeKey = builder.getMethod("dedupeKey", String.class);
            builderSubject = builder.getMethod("subject", subject);
            builderWitnesses = builder.getMethod("witnesses", Iterable.class);
            builderGameTime = builder.getMethod("gameTime", long.class);
            builderBuild = builder.getMethod("build");

            available = true;
        } catch (Throwable t) {
            warnOnce("resolve", t);
            available = false;
        }
        resolved = true;
    }

    /** One-time capability drift check — warns if expected MCA Reputation features are missing. */
    public static void checkCapabilities(MinecraftServer server) {
        // isAvailable runs before the handle checks, so the handles have been resolved by the time
        // they are tested.
        if (driftChecked || server == null || !isAvailable() || apiCapabilities == null || capsFeatures == null) return;
        // The flag is set before the reflective calls, so the check runs at most once per class
        // load, even when it throws or the capabilities come back null.
        driftChecked = true;
        try {
            Object caps = apiCapabilities.invoke(null, server);
            if (caps == null) return;
            Object rawFeatures = capsFeatures.invoke(caps);
            // The enabled value is only reported in the debug line below and does not change
            // behaviour.
            boolean enabled = Boolean.TRUE.equals(capsEnabled.invoke(caps));
            // The warning fires only when features is a Set that lacks the key; a null or non-Set
            // result skips it silently.
            if (rawFeatures instanceof Set<?> features
                && !features.contains("standing_change")) {
                McaCorpses.LOGGER.warn("MCA: Reputation missing expected capability 'standing_change'; standing hooks may degrade.");
            }
            McaCorpses.debug("Verified MCA: Reputation capabilities (enabled={}).", enabled);
        } catch (Throwable t) {
            warnOnce("checkCapabilities", t);
        }
    }

    public static boolean isAvailable() {
        resolve();
        // Both conditions must hold: the API must have resolved and the enableReputation setting
        // must be on, with true as the fallback given to ConfigAccess.bool.
        return available && ConfigAccess.bool(McaCorpsesConfig.COMMON.enableReputation, true);
    }

    /** A player looted the corpse. Records the incident with the villager as victim. */
    public static void recordCorpseLooted(ServerLevel level, ServerPlayer player, Entity corpse,
                                          McaCorpseData data, List<UUID> witnessUuids) {
        // The dedupe key pairs the corpse entity UUID with the looter's UUID, so the same player
        // looting the same corpse again produces the same key.
        recordIncident(level, player, corpse, data, INCIDENT_LOOTED, "victim",
            "loot:" + corpse.m_20148_() + ":" + player.m_20148_(), witnessUuids);
    }

    /** A player revived the villager. Records the incident with the villager as beneficiary. */
    public static void recordVillagerRevived(ServerLevel level, ServerPlayer player, Entity corpse,
                                             McaCorpseData data) {
        // Adding the game time to the villager UUID gives each revival on a different tick its own
        // key; no witnesses are passed.
        recordIncident(level, player, corpse, data, INCIDENT_REVIVED, "beneficiary",
            "revive:" + data.villagerUuid() + ":" + level.m_46467_(), List.of());
    }

    private static void recordIncident(ServerLevel level, ServerPlayer player, Entity anchor,
                                       McaCorpseData data, ResourceLocation incidentType,
                                       String subjectRole, String dedupeKey, List<UUID> witnesses) {
        // Null inputs are rejected before the availability check, so the check's side effects
        // (resolve and the capability probe) never run for them.
        if (level == null || player == null || anchor == null || data == null) return;
        if (!isAvailable()) return;
        checkCapabilities(level.m_7654_());
        try {
            int villageId = resolveVillageId(anchor, data);
            // -1 is the sentinel from resolveVillageId meaning no village was found, in which case
            // no incident is recorded.
            if (villageId < 0) return;
            // The community key is built from the level's dimension id plus the village id; an
            // empty Optional means no community exists there, so nothing is sent.
            Object optKey = communityKeyOf.invoke(null,
                level.m_46472_().m_135782_(), villageId);
            if (!(optKey instanceof Optional<?> keyOpt) || keyOpt.isEmpty()) return;

            Object builder = requestBuilder.invoke(null, level.m_7654_(), player.m_20148_(),
                keyOpt.get(), incidentType, SOURCE_ID);
            // The setters' return values are discarded; the same builder object is carried through
            // to build.
            builderDedupeKey.invoke(builder, dedupeKey);
            builderGameTime.invoke(builder, level.m_46467_());

            // A blank stored name falls back to "Villager" before the subject is created.
            String name = data.villagerName().isBlank() ? "Villager" : data.villagerName();
            Object subj = subjectVillager.invoke(null, data.villagerUuid(), name, subjectRole);
            builderSubject.invoke(builder, subj);
            // The witnesses setter is called only for a non-empty list, so revivals, which pass
            // List.of(), never call it.
            if (witnesses != null && !witnesses.isEmpty()) {
                builderWitnesses.invoke(builder, witnesses);
            }
            Object req = builderBuild.invoke(builder);
            apiRecord.invoke(null, req);
        } catch (Throwable t) {
            // The incident type is part of the warning key, so looting and revival failures each
            // log once on their own.
            warnOnce("recordIncident:" + incidentType, t);
        }
    }

    /**
     * Resolves the corpse's home village. Uses the stored id when present, otherwise the nearest
     * village to the anchor. Returns -1 when no village can be resolved.
     */
    private static int resolveVillageId(Entity anchor, McaCorpseData data) {
        // A stored home village always wins over proximity; a corpse with stored id 7 lying near
        // village 3 still reports 7.
        if (data.homeVillageId().isPresent()) {
            return data.homeVillageId().getAsInt();
        }
        // With no stored id and no nearby village, the result is -1.
        return McaBinding.nearestVillage(anchor).map(McaBinding.VillageRef::id).orElse(-1);
    }

    private static void warnOnce(String key, Throwable t) {
        // Set.add returns true only the first time a key is seen, so each key is logged at most
        // once.
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("ReputationBridge '{}' failed; degrading safely.", key, t);
        }
    }
}
