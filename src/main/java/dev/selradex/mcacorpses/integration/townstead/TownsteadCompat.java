package dev.selradex.mcacorpses.integration.townstead;

import dev.selradex.mcacorpses.McaCorpses;
import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.mca.McaBinding;
import dev.selradex.mcacorpses.util.ConfigAccess;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.fml.ModList;

/**
 * Safety fences for interacting with Townstead.
 *
 * <p>All operations are reflective to keep the mod loadable without Townstead.
 * When Townstead is present, we:
 * <ul>
 *   <li>Surface the {@code "townstead:assigned_armor"} NBT bitmask so the
 *       equipment dispatcher doesn't strip Townstead-assigned armour.</li>
 *   <li>Reset Townstead needs (hunger / thirst / fatigue) on a
 *       freshly-revived villager.</li>
 * </ul>
 *
 * <p>All Townstead reflection is resolved lazily on first use and cached.
 * Failure degrades to no-op with a single warning per failing operation.
 */
public final class TownsteadCompat {

    /**
     * Int bitmask: bit 0 is HEAD, bit 1 CHEST, bit 2 LEGS, bit 3 FEET.
     */
    private static final String ASSIGNED_ARMOR_KEY = "townstead:assigned_armor";

    private static final String TOWNSTEAD_VILLAGERS_CLASS =
            "com.aetherianartificer.townstead.villager.TownsteadVillagers";
    private static final String THIRST_BRIDGE_CLASS =
            "com.aetherianartificer.townstead.compat.thirst.ThirstBridgeResolver";
    private static final String TOWNSTEAD_CONFIG_CLASS =
            "com.aetherianartificer.townstead.TownsteadConfig";

    /**
     * resolved is written last in resolve(), so a thread that reads it as true also sees the
     * members and available set before it.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;
    private static volatile Method villagersGet;
    private static volatile Method villagersFlush;
    private static volatile Method villagerNeeds;
    private static volatile Method resetHunger;
    private static volatile Method resetThirst;
    private static volatile Method resetFatigue;
    private static volatile Method thirstIsActive;
    private static volatile Method fatigueEnabled;

    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private TownsteadCompat() {}

    /** Resolve Townstead reflection lazily. Safe to call multiple times. */
    public static void resolve() {
        // There is no lock, so concurrent first calls may each run the lookups; they assign the
        // same members.
        if (resolved) return;
        if (!ModList.get().isLoaded("townstead")) {
            resolved = true;
            available = false;
            return;
        }
        try {
            ClassLoader cl = TownsteadCompat.class.getClassLoader();
            Class<?> tvClass = Class.forName(TOWNSTEAD_VILLAGERS_CLASS, false, cl);
            // Matches on name and parameter count only; when several methods match, the last one
            // returned wins.
            for (Method m : tvClass.getMethods()) {
                if ("get".equals(m.getName()) && m.getParameterCount() == 1) villagersGet = m;
                else if ("flush".equals(m.getName()) && m.getParameterCount() == 1) villagersFlush = m;
            }
            if (villagersGet != null) {
                // needs() is looked up on whatever get returns; a missing reset method throws into
                // the outer catch and disables the whole integration.
                villagerNeeds = villagersGet.getReturnType().getMethod("needs");
                Class<?> needsClass = villagerNeeds.getReturnType();
                resetHunger = needsClass.getMethod("resetHunger", int.class, float.class);
                resetThirst = needsClass.getMethod("resetThirst", int.class, int.class);
                resetFatigue = needsClass.getMethod("resetFatigue", int.class);
            }
            // The thirst and fatigue gates are optional: without them only that reset is skipped.
            try {
                Class<?> thirst = Class.forName(THIRST_BRIDGE_CLASS, false, cl);
                thirstIsActive = thirst.getMethod("isActive");
            } catch (Throwable ignored) {}
            try {
                Class<?> cfg = Class.forName(TOWNSTEAD_CONFIG_CLASS, false, cl);
                fatigueEnabled = cfg.getMethod("isVillagerFatigueEnabled");
            } catch (Throwable ignored) {}

            // flush and the resets may be absent; get and needs are the minimum.
            available = villagersGet != null && villagerNeeds != null;
        } catch (Throwable t) {
            // resolved still becomes true below, so a failed resolution is not retried.
            warnOnce("resolve", t);
            available = false;
        }
        resolved = true;
    }

    /**
     * Checks only that the mod is loaded, not that resolve() succeeded, so the armour mask is read
     * even when reflection failed.
     */
    public static boolean isAvailable() {
        return ModList.get().isLoaded("townstead");
    }

    /**
     * Decode the {@code "townstead:assigned_armor"} bitmask into a set of armor
     * slots that Townstead controls. Returns an empty set if Townstead is not
     * loaded, the integration is disabled, or the NBT key is absent.
     */
    public static Set<EquipmentSlot> assignedArmorSlots(Entity entity) {
        if (entity == null) return EnumSet.noneOf(EquipmentSlot.class);
        if (!ConfigAccess.bool(McaCorpsesConfig.COMMON.enableTownstead, true)) return EnumSet.noneOf(EquipmentSlot.class);
        if (!isAvailable()) return EnumSet.noneOf(EquipmentSlot.class);
        return assignedArmorSlots(entity.getPersistentData());
    }

    /**
     * No config or mod check here. Bits above 0b1000 are ignored; e.g. mask 5 (0b0101) gives HEAD
     * and LEGS.
     */
    public static Set<EquipmentSlot> assignedArmorSlots(CompoundTag persistentData) {
        EnumSet<EquipmentSlot> slots = EnumSet.noneOf(EquipmentSlot.class);
        if (persistentData == null) return slots;
        // An entry stored with any type other than int leaves the set empty.
        if (!persistentData.m_128425_(ASSIGNED_ARMOR_KEY, 3 /* int */)) return slots;
        int mask = persistentData.m_128451_(ASSIGNED_ARMOR_KEY);
        if ((mask & 0b0001) != 0) slots.add(EquipmentSlot.HEAD);
        if ((mask & 0b0010) != 0) slots.add(EquipmentSlot.CHEST);
        if ((mask & 0b0100) != 0) slots.add(EquipmentSlot.LEGS);
        if ((mask & 0b1000) != 0) slots.add(EquipmentSlot.FEET);
        return slots;
    }

    /**
     * Called when an MCA villager is revived. Resets Townstead's
     * hunger/thirst/fatigue needs and flushes the villager's Townstead data.
     */
    public static void onVillagerRevived(Entity villager) {
        // The config and MCA checks come first, so a disabled or non-MCA case never triggers
        // reflection.
        if (villager == null || !ConfigAccess.bool(McaCorpsesConfig.COMMON.enableTownstead, true)) return;
        if (!McaBinding.isMcaVillagerInstance(villager)) return;
        resolve();
        if (!available || villagersGet == null || villagerNeeds == null) return;
        try {
            Object tv = villagersGet.invoke(null, villager);
            if (tv == null) return;
            Object needs = villagerNeeds.invoke(tv);
            if (needs != null) {
                if (resetHunger != null) resetHunger.invoke(needs, 50, 50.0F);
                // The thirst and fatigue resets run only when their gate returns Boolean.TRUE; a
                // missing gate skips them.
                if (resetThirst != null && thirstIsActive != null
                        && Boolean.TRUE.equals(thirstIsActive.invoke(null))) {
                    resetThirst.invoke(needs, 10, 5);
                }
                if (resetFatigue != null && fatigueEnabled != null
                        && Boolean.TRUE.equals(fatigueEnabled.invoke(null))) {
                    resetFatigue.invoke(needs, 10);
                }
            }
            // Flush runs after the resets, and even when needs() returned null.
            if (villagersFlush != null) villagersFlush.invoke(null, villager);
        } catch (Throwable t) {
            // A failure part way through keeps the resets already applied; only the first failure
            // is logged.
            warnOnce("onVillagerRevived", t);
        }
    }

    private static void warnOnce(String key, Throwable t) {
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("TownsteadCompat '{}' failed; degrading safely.", key, t);
        }
    }
}
