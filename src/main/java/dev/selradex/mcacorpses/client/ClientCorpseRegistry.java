/*
 * Keeps a client-side cache, keyed by corpse entity id, of the synced look of each MCA villager
 * corpse, and builds from it a living dummy entity that the corpse renderer can draw instead of
 * the default corpse. put stores synced data, getOrCreateView lazily builds or rebuilds the dummy
 * through createDummy, and markFailedType switches an entity type off after a render error. A tick
 * counter drives an idle sweep every 40 ticks and forgets failed types every 1200 ticks, while
 * level unload and logout empty the cache. All of this state is static and shared by the event
 * handlers and the renderer.
 */
package dev.selradex.mcacorpses.client;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.mca.McaBinding;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mcacorpses", value = Dist.CLIENT)
public final class ClientCorpseRegistry {

    /**
     * Cap on cached corpses; put evicts the least recently used entries beyond it.
     */
    private static final int MAX_ENTRIES = 256;
    /**
     * An entry not read or written for more than this many client ticks is dropped by the sweep in
     * onClientTick.
     */
    private static final long IDLE_EXPIRE_TICKS = 600L;

    /**
     * Synced corpse data plus a lazily built dummy; the dummy fields record the level and outfit
     * choice it was built for, so getOrCreateView can tell when it is stale.
     */
    public static final class VisualEntry {
        final String entityType;
        final String villagerName;
        final String roleOutfit;
        final CompoundTag snapshotNbt;

        LivingEntity dummy;
        ClientLevel dummyWorld;
        boolean dummyAppliedRoleOutfit;
        long lastUsedTick;

        VisualEntry(String entityType, String villagerName, String roleOutfit, CompoundTag snapshotNbt) {
            this.entityType = entityType;
            this.villagerName = villagerName;
            this.roleOutfit = roleOutfit;
            // A null snapshot becomes an empty tag, so createDummy never has to check for it.
            this.snapshotNbt = snapshotNbt == null ? new CompoundTag() : snapshotNbt.m_6426_();
        }
    }

    /**
     * Access-ordered map: each get or put moves the entry to the end, so the first key iterated is
     * the least recently used one, which is the key put evicts.
     */
    private static final Map<Integer, VisualEntry> ENTRIES = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * Entity types whose dummy failed to build or render; getOrCreateView returns null for them
     * until the set is cleared every 1200 ticks or on logout.
     */
    private static final Set<String> FAILED_TYPES = new HashSet<>();
    private static long clock;

    private ClientCorpseRegistry() {}

    /**
     * Replaces any earlier entry for the same id, dropping its dummy, then trims to MAX_ENTRIES;
     * e.g. storing a 257th id removes the entry that was least recently read or written.
     */
    public static void put(int corpseEntityId, String entityType, String villagerName,
                           String roleOutfit, CompoundTag snapshotNbt) {
        VisualEntry entry = new VisualEntry(entityType, villagerName, roleOutfit, snapshotNbt);
        entry.lastUsedTick = clock;
        ENTRIES.put(corpseEntityId, entry);
        while (ENTRIES.size() > MAX_ENTRIES) {
            Iterator<Integer> it = ENTRIES.keySet().iterator();
            it.next();
            it.remove();
        }
    }

    /**
     * Returns null whenever the corpse should keep its default look: not in a client level, no
     * synced entry, or a failed type. A successful lookup refreshes lastUsedTick and the map
     * order.
     */
    public static LivingEntity getOrCreateView(Entity corpse) {
        if (corpse == null) return null;
        Level level = corpse.m_9236_();
        if (!(level instanceof ClientLevel clientLevel)) return null;

        VisualEntry entry = ENTRIES.get(corpse.m_19879_());
        if (entry == null) return null;
        if (FAILED_TYPES.contains(entry.entityType)) return null;
        entry.lastUsedTick = clock;

        // The outfit is applied only when the entry has a non-blank outfit and the client option,
        // which defaults to true, allows it.
        boolean wantOutfit = entry.roleOutfit != null && !entry.roleOutfit.isBlank()
                && ConfigAccess.bool(McaCorpsesConfig.CLIENT.renderRoleOutfits, true);

        // The dummy is rebuilt when missing, when it belongs to another level, or when the outfit
        // choice differs from the one it was built with, so toggling the option shows on the next
        // frame.
        if (entry.dummy == null
                || entry.dummyWorld != clientLevel
                || entry.dummyAppliedRoleOutfit != wantOutfit) {
            LivingEntity fresh = createDummy(clientLevel, entry, wantOutfit);
            // A failed build blocks the whole entity type, not just this corpse, so the attempt is
            // not repeated every frame for each corpse of that type.
            if (fresh == null) {
                FAILED_TYPES.add(entry.entityType);
                return null;
            }
            entry.dummy = fresh;
            entry.dummyWorld = clientLevel;
            entry.dummyAppliedRoleOutfit = wantOutfit;
        }
        return entry.dummy;
    }

    /**
     * Called by the renderer after a draw throws; because add returns true only for a new type,
     * the warning prints once per type until FAILED_TYPES is cleared.
     */
    public static void markFailedType(Entity corpse, Throwable failure) {
        if (corpse == null) return;
        VisualEntry entry = ENTRIES.get(corpse.m_19879_());
        if (entry != null && FAILED_TYPES.add(entry.entityType)) {
            McaCorpses.LOGGER.warn("Disabling MCA corpse renderer for {} after render error; falling back to default corpse.", entry.entityType, failure);
        }
    }

    /**
     * Resolves the stored type id in the entity registry, creates an entity of that type in the
     * given level and loads the snapshot into it; an unparsable id, unknown or non-living type, or
     * any thrown error yields null.
     */
    private static LivingEntity createDummy(ClientLevel level, VisualEntry entry, boolean applyOutfit) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(entry.entityType);
            if (id == null) return null;
            Optional<EntityType<?>> typeOpt = BuiltInRegistries.f_256780_.m_6612_(id);
            if (typeOpt.isEmpty()) return null;
            Entity raw = typeOpt.get().m_20615_(level);
            if (!(raw instanceof LivingEntity dummy)) return null;

            CompoundTag nbt = entry.snapshotNbt.m_6426_();
            // Each dummy gets a fresh random UUID in place of whatever UUID the snapshot held.
            nbt.m_128362_("UUID", UUID.randomUUID());
            dummy.m_20258_(nbt);

            dummy.m_6842_(false);
            if (dummy instanceof Mob mob) mob.m_21557_(true);
            dummy.f_20916_ = 0;
            dummy.f_20919_ = 0;
            dummy.m_6593_(null);
            dummy.m_20340_(false);

            if (applyOutfit) {
                McaBinding.setClothes(dummy, entry.roleOutfit);
            }

            dummy.m_6210_();
            return dummy;
        } catch (Throwable t) {
            McaCorpses.LOGGER.warn("Failed to instantiate MCA corpse preview for {}", entry.entityType, t);
            return null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        clock++;
        // The sweep runs on every 40th tick; with IDLE_EXPIRE_TICKS at 600, an entry last used at
        // tick 0 survives the check at 600 and is dropped at 640, so idle entries go after 601 to
        // 640 ticks.
        if ((clock % 40L) != 0L) return;

        var minecraft = Minecraft.m_91087_();
        ClientLevel currentLevel = minecraft.f_91073_;

        // Entries whose dummy was built for a level other than the current one, including when no
        // level is loaded, are dropped at once; entries that never built a dummy stay until they
        // go idle.
        ENTRIES.values().removeIf(entry ->
                (entry.dummy != null && entry.dummyWorld != currentLevel)
                        || clock - entry.lastUsedTick > IDLE_EXPIRE_TICKS);

        // 1200 is a multiple of 40, so this check is reached on those ticks and gives failed types
        // another try.
        if ((clock % 1200L) == 0L) {
            FAILED_TYPES.clear();
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only levels passing this check empty the cache; failed types survive a level unload but
        // are cleared on logout.
        if (event.getLevel().m_5776_()) {
            ENTRIES.clear();
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ENTRIES.clear();
        FAILED_TYPES.clear();
    }
}
