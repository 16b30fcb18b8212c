package dev.selradex.mcacorpses.integration.mobcompat;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.VillagerKind;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.ModList;

/**
 * Bridges {@code mcamobcompat} mob-proxy entities back to their canonical MCA character so a mob
 * death resolves into a {@code BRIDGED_*} kind, preserving the character identity and an optional
 * role outfit.
 *
 * <p>A bridged mob dies as a proxy that carries the canonical MCA character UUID and an adapter-id
 * (e.g. {@code mcamobcompat:guardvillagers}).
 *
 * <p>Soft dependency: the API is resolved reflectively in {@link #resolve()} only when
 * the mod is loaded, the API class is loaded with {@code initialize=false}, and every call is
 * wrapped so an absent/renamed API degrades safely (warn-once, no crash).
 */
public final class MobCompatBridge {
    /** Scoreboard tag marking an mcamobcompat proxy. */
    private static final String PROXY_SCOREBOARD_TAG = "mcamobcompat_proxy";
    /** persistentData UUID key marking an mcamobcompat proxy. */
    private static final String PROXY_GUARD_UUID_KEY = "mcamobcompat:guard";

    private static final String API_CLASS = "dev.selradex.mcamobcompat.api.MobCompatibilityAPI";
    private static final String INFO_CLASS = "dev.selradex.mcamobcompat.api.CharacterInfo";
    private static final String ROLE_CLASS = "dev.selradex.mcamobcompat.character.CharacterRole";

    /**
     * available is written only after every required handle, and resolved last. A reader that sees
     * available as true therefore sees those handles set.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;
    private static volatile Method isCharacterActor;
    private static volatile Method characterIdentity;
    private static volatile Method characterInfo;
    private static volatile Method infoAdapter;
    private static volatile Method infoStanding;
    private static volatile Method infoCharacter;
    private static volatile Method roleOf;
    private static volatile Method roleOutfit;

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    /** The canonical character resolved from a bridged mob's death. */
    public record BridgedDeathContext(
        VillagerKind kind,
        Mob proxyVillager,
        UUID canonicalCharacterUuid,
        boolean hostile,
        String roleOutfit) {
    }

    private MobCompatBridge() {
    }

    /** Resolves the soft-dep reflectively. Never throws. */
    public static void resolve() {
        if (resolved) return;
        if (!ModList.get().isLoaded("mcamobcompat")) {
            resolved = true;
            available = false;
            return;
        }
        try {
            ClassLoader cl = MobCompatBridge.class.getClassLoader();
            Class<?> api = Class.forName(API_CLASS, false, cl);
            Class<?> info = Class.forName(INFO_CLASS, false, cl);

            // The six required lookups run in order. The first missing member jumps to the catch
            // and leaves available false, even if earlier handles were already set.
            isCharacterActor = api.getMethod("isCharacterActor", Entity.class);
            characterIdentity = api.getMethod("characterIdentity", Entity.class);
            characterInfo = api.getMethod("characterInfo", Entity.class);
            infoAdapter = info.getMethod("adapter");
            infoStanding = info.getMethod("standing");
            infoCharacter = info.getMethod("character");

            // Best-effort outfit lookup; absence just means we won't restore a role outfit.
            try {
                // If this block fails after roleOf was found, roleOutfit stays null. resolveOutfit
                // checks both before using either.
                Class<?> role = Class.forName(ROLE_CLASS, false, cl);
                roleOf = role.getMethod("of", ResourceLocation.class);
                roleOutfit = role.getMethod("outfit", UUID.class);
            } catch (Throwable ignored) {
                // leave null
            }

            available = true;
        } catch (Throwable t) {
            warnOnce("resolve", t);
            available = false;
        }
        resolved = true;
    }

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    /** True if {@code entity} is an mcamobcompat mob proxy (hidden AI stand-in). */
    public static boolean isHiddenProxy(Entity entity) {
        // Either marker alone is enough. This check needs neither the mod nor the config switch.
        if (entity == null) return false;
        return entity.m_19880_().contains(PROXY_SCOREBOARD_TAG)
            || entity.getPersistentData().m_128403_(PROXY_GUARD_UUID_KEY);
    }

    /**
     * Resolves a dead entity that is a bridged proxy back to its canonical character context.
     * Empty if the mod is absent, the integration is disabled, or the entity is not a resolvable proxy.
     */
    public static Optional<BridgedDeathContext> resolveActorDeath(Entity actor) {
        // The config switch is read before resolve(), so a disabled integration does no reflection
        // at all. true is the fallback passed to ConfigAccess.
        if (actor == null || !ConfigAccess.bool(McaCorpsesConfig.COMMON.enableMobCompat, true)) return Optional.empty();
        resolve();
        if (!available || isCharacterActor == null || characterIdentity == null || characterInfo == null) {
            return Optional.empty();
        }
        try {
            // Comparing against Boolean.TRUE treats a null or non-Boolean result as not an actor.
            if (!Boolean.TRUE.equals(isCharacterActor.invoke(null, actor))) return Optional.empty();

            Object optIdentity = characterIdentity.invoke(null, actor);
            if (!(optIdentity instanceof Optional<?> idOpt) || idOpt.isEmpty()) return Optional.empty();
            // The identity must be a Mob, and it becomes proxyVillager in the context.
            if (!(idOpt.get() instanceof Mob proxy)) return Optional.empty();

            Object optInfo = characterInfo.invoke(null, actor);
            if (!(optInfo instanceof Optional<?> infoOpt) || infoOpt.isEmpty()) return Optional.empty();
            Object info = infoOpt.get();

            // String.valueOf turns a null adapter into "null". mapAdapter has no case for that, so
            // the death is not bridged.
            String adapter = String.valueOf(infoAdapter.invoke(info));
            String standing = String.valueOf(infoStanding.invoke(info));
            // A non-UUID value throws ClassCastException, which the catch below handles. A null
            // UUID passes through and only skips the outfit lookup.
            UUID canonicalUuid = (UUID) infoCharacter.invoke(info);

            VillagerKind kind = mapAdapter(adapter);
            if (kind == null) return Optional.empty();

            // The standing match is exact and case-sensitive. A kind that is hostile by kind stays
            // hostile whatever the standing.
            boolean hostile = "HOSTILE".equals(standing) || kind.isHostileByKind();
            String outfit = resolveOutfit(actor, canonicalUuid);
            return Optional.of(new BridgedDeathContext(kind, proxy, canonicalUuid, hostile, outfit));
        } catch (Throwable t) {
            warnOnce("resolveActorDeath", t);
            return Optional.empty();
        }
    }

    /**
     * Adapter ids must match exactly. An unlisted adapter yields null, and resolveActorDeath then
     * returns empty, so each new bridged adapter needs its own case here.
     */
    private static VillagerKind mapAdapter(String adapter) {
        if (adapter == null) return null;
        return switch (adapter) {
            case "mcamobcompat:guardvillagers" -> VillagerKind.BRIDGED_GUARD;
            case "mcamobcompat:recruits" -> VillagerKind.BRIDGED_RECRUIT;
            case "mcamobcompat:workers" -> VillagerKind.BRIDGED_WORKER;
            case "mcamobcompat:wandering_traders" -> VillagerKind.BRIDGED_TRADER;
            case "mcamobcompat:pillagers" -> VillagerKind.BRIDGED_PILLAGER;
            default -> null;
        };
    }

    private static String resolveOutfit(Entity actor, UUID characterUuid) {
        // Failures here return null without a warning, so a missing outfit never drops the whole
        // death context.
        if (roleOf == null || roleOutfit == null || characterUuid == null) return null;
        try {
            Object role = roleOf.invoke(null, EntityType.m_20613_(actor.m_6095_()));
            if (role == null) return null;
            Object outfit = roleOutfit.invoke(role, characterUuid);
            // A blank outfit string is treated the same as no outfit.
            return (outfit instanceof String s && !s.isBlank()) ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void warnOnce(String key, Throwable t) {
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("MobCompatBridge '{}' failed; degrading safely.", key, t);
        }
    }
}
