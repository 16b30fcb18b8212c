/*
 * Produces stripped copies of a villager's entity NBT, one for client rendering and one for
 * revival. Both copies drop COMMON_TRANSIENT_KEYS and the proxy markers. The client copy also
 * drops CLIENT_EXTRA_STRIP_KEYS, such as Brain, Offers, UUID, Health and Attributes, which the
 * revival copy keeps. The input is never changed, and null input yields an empty compound.
 */
package dev.selradex.mcacorpses.corpse;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Client render NBT is sanitized for transport. Revival NBT uses a narrower strip
 * set and preserves identity/progression data.
 */
public final class SnapshotSanitizer {
    /**
     * These keys are removed from both copies: item containers, effects, position and motion,
     * damage timers and status flags.
     */
    private static final List<String> COMMON_TRANSIENT_KEYS = List.of(
        "Inventory", "Items", "ArmorItems", "HandItems", "ActiveEffects", "active_effects",
        "Passengers", "Motion", "Pos", "Rotation", "HurtTime", "DeathTime",
        "HurtByTimestamp", "FallDistance", "Fire", "Air", "OnGround", "Invisible",
        "NoAI", "Silent", "Invulnerable", "NoGravity", "Dead", "Leash",
        "DeathLootTable", "DeathLootTableSeed"
    );

    /**
     * These keys are removed only for rendering, so the revival copy keeps brain, trades, UUID,
     * health and attributes.
     */
    private static final List<String> CLIENT_EXTRA_STRIP_KEYS = List.of(
        "Brain", "Offers", "UUID", "Health", "Attributes", "CanPickUpLoot",
        "PersistenceRequired", "HomePos", "LastRestock", "RestocksToday",
        "AssignsProfessionWhenSpawned", "Xp"
    );

    private static final String PROXY_SCOREBOARD_TAG = "mcamobcompat_proxy";
    private static final List<String> PROXY_FORGE_DATA_KEYS = List.of(
        "mcamobcompat:guard", "mcamobcompat:tx", "mcamobcompat:generation"
    );

    private SnapshotSanitizer() {}

    public static CompoundTag sanitizeForClientRender(CompoundTag rawEntityNbt) {
        if (rawEntityNbt == null) return new CompoundTag();
        // Working on a copy leaves the caller's tag unchanged.
        CompoundTag copy = rawEntityNbt.m_6426_();
        for (String key : COMMON_TRANSIENT_KEYS) copy.m_128473_(key);
        for (String key : CLIENT_EXTRA_STRIP_KEYS) copy.m_128473_(key);
        stripMobCompatProxyMetadata(copy);
        return copy;
    }

    public static CompoundTag sanitizeForRevival(CompoundTag rawEntityNbt) {
        if (rawEntityNbt == null) return new CompoundTag();
        CompoundTag copy = rawEntityNbt.m_6426_();
        for (String key : COMMON_TRANSIENT_KEYS) copy.m_128473_(key);
        stripMobCompatProxyMetadata(copy);
        return copy;
    }

    private static void stripMobCompatProxyMetadata(CompoundTag tag) {
        // Only exact matches of the proxy tag are dropped. For example, Tags ["a",
        // "mcamobcompat_proxy"] becomes ["a"], while ["mcamobcompat_proxy"] alone removes the Tags
        // key entirely rather than leaving an empty list.
        if (tag.m_128425_("Tags", 9)) {
            ListTag tags = tag.m_128437_("Tags", 8);
            ListTag filtered = new ListTag();
            for (int i = 0; i < tags.size(); i++) {
                String value = tags.m_128778_(i);
                if (!PROXY_SCOREBOARD_TAG.equals(value)) filtered.add(tags.get(i));
            }
            if (filtered.isEmpty()) tag.m_128473_("Tags");
            else tag.m_128365_("Tags", filtered);
        }
        // The nested ForgeData compound is edited in place. It belongs to the copy, so the
        // original is not affected, and any other ForgeData keys are kept.
        if (tag.m_128425_("ForgeData", 10)) {
            CompoundTag forgeData = tag.m_128469_("ForgeData");
            for (String key : PROXY_FORGE_DATA_KEYS) forgeData.m_128473_(key);
        }
    }
}
