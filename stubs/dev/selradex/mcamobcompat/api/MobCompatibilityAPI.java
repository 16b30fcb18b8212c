// Stand-in for the Mob Compatibility mod (mcamobcompat): bridges an actor mob to the hidden MCA villager (proxy) that
// stands for its character, keeps that mapping per actor and answers who an actor is.
package dev.selradex.mcamobcompat.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class MobCompatibilityAPI {
    /** Scoreboard tag and persistent-data key (holding the actor's UUID) that mark a proxy. */
    public static final String PROXY_TAG = "mcamobcompat_proxy";
    public static final String PROXY_GUARD_KEY = "mcamobcompat:guard";

    private record Bridge(Mob proxy, CharacterInfo info) {}

    /** Actor UUID -> its proxy and character. */
    private static final Map<UUID, Bridge> ACTORS = new ConcurrentHashMap<>();

    private MobCompatibilityAPI() {}

    /**
     * Bridges actor to proxy: the proxy's UUID becomes the character, and the proxy is hidden (tagged, marked with
     * the actor's UUID, invisible, without AI). A later bridge of the same actor replaces the earlier one.
     */
    public static CharacterInfo bridge(Entity actor, Mob proxy, ResourceLocation adapter, CharacterInfo.Standing standing) {
        CharacterInfo info = new CharacterInfo(adapter, standing, proxy.getUUID());
        proxy.m_19880_().add(PROXY_TAG);
        proxy.getPersistentData().putUUID(PROXY_GUARD_KEY, actor.getUUID());
        proxy.m_6842_(true);
        proxy.m_21557_(true);
        ACTORS.put(actor.getUUID(), new Bridge(proxy, info));
        return info;
    }

    public static boolean isCharacterActor(Entity entity) {
        return entity != null && ACTORS.containsKey(entity.getUUID());
    }

    /** The proxy villager that stands for the actor's character. */
    public static Optional<Mob> characterIdentity(Entity entity) {
        return bridgeOf(entity).map(Bridge::proxy);
    }

    public static Optional<CharacterInfo> characterInfo(Entity entity) {
        return bridgeOf(entity).map(Bridge::info);
    }

    private static Optional<Bridge> bridgeOf(Entity entity) {
        return entity == null ? Optional.empty() : Optional.ofNullable(ACTORS.get(entity.getUUID()));
    }
}
