/*
 * Looks up MCA's villager, zombie villager, village, family tree and tombstone types by reflection
 * and turns them into plain static queries and updates on Minecraft entities and levels. One
 * resolve pass tries each package root until the villager class loads. It then derives the other
 * classes from that root, chains method lookups through return types, and caches each hit in a
 * volatile static field. Each public method calls resolve() first and returns false, null, zero or
 * an empty Optional when a member it needs is missing or the entity has the wrong type. Reflective
 * failures end in the same neutral result and are logged once per operation key.
 */
package dev.selradex.mcacorpses.mca;

import dev.selradex.mcacorpses.McaCorpses;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Bridge between mca-corpses and the MCA mod.
 *
 * <p>Every member is resolved reflectively at first call and cached
 * in a volatile field. All failures are degraded safely — callers must tolerate
 * a null return.
 *
 * <p>Package-root resolution prefers {@code forge.net.conczin.mca} and falls
 * back to the other known package layouts in order.
 */
public final class McaBinding {

    /**
     * Probe order matters: the first root whose entity.VillagerEntityMCA class loads wins, and
     * every other class name is built from that root.
     */
    private static final String[] PACKAGE_ROOTS = {
            "forge.net.conczin.mca",
            "forge.net.mca",
            "net.conczin.mca",
            "net.mca"
    };

    /**
     * Set only at the end of a pass, so a caller that sees true also sees the fields written
     * before it; each lookup below that fails leaves its field null.
     */
    private static volatile boolean resolved;
    private static volatile String packageRoot;
    private static volatile Class<?> villagerClass;
    private static volatile Class<?> zombieVillagerClass;
    private static volatile Class<?> villagerLikeClass;

    /**
     * Each method handle is nullable; callers check the specific handles they invoke rather than
     * relying on resolved alone.
     */
    private static volatile Method getVillagerBrain;
    private static volatile Method getArmorWear;
    private static volatile Method getResidency;
    private static volatile Method getHomeVillage;
    private static volatile Method getVillageId;
    private static volatile Method getVillageName;
    private static volatile Method findNearestVillage;
    private static volatile Method isHostile;
    private static volatile Method getClothes;
    private static volatile Method setClothes;
    private static volatile Field zombieInventoryField;
    private static volatile Method familyTreeGet;
    private static volatile Method familyTreeGetOrEmpty;
    private static volatile Method familyTreeNodeIsDeceased;
    private static volatile Method familyTreeNodeSetDeceased;
    private static volatile Method graveyardGet;
    private static volatile Method graveyardFindAll;
    private static volatile Class<?> tombstoneDataClass;
    private static volatile Field tombstoneEntityDataField;
    private static volatile Field entityDataNbtField;
    private static volatile Method tombstoneSetEntity;

    /**
     * Keys are operation names, so each operation logs its first failure and stays silent after
     * that, even if later causes differ.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    /**
     * Value returned by homeVillage and nearestVillage; name is never null, because a null village
     * name becomes an empty string.
     */
    public record VillageRef(int id, String name) {}

    private McaBinding() {}

    /** Resolve reflected members against this class's classloader. Idempotent. */
    public static void resolve() {
        // Passing this class's own loader is what makes repeat calls return early once resolved is
        // set.
        resolve(McaBinding.class.getClassLoader());
    }

    /**
     * Resets the lazy-resolution cache so the next resolve() re-probes from scratch.
     */
    public static void resetForProbe() {
        // Only clears state; the next resolve() call performs the new probe. WARNED is left
        // unchanged, so operations that already warned stay silent.
        resolved = false;
        packageRoot = null;
        villagerClass = null;
        zombieVillagerClass = null;
        villagerLikeClass = null;
        getVillagerBrain = null;
        getArmorWear = null;
        getResidency = null;
        getHomeVillage = null;
        getVillageId = null;
        getVillageName = null;
        findNearestVillage = null;
        isHostile = null;
        getClothes = null;
        setClothes = null;
        zombieInventoryField = null;
        familyTreeGet = null;
        familyTreeGetOrEmpty = null;
        familyTreeNodeIsDeceased = null;
        familyTreeNodeSetDeceased = null;
        graveyardGet = null;
        graveyardFindAll = null;
        tombstoneDataClass = null;
        tombstoneEntityDataField = null;
        entityDataNbtField = null;
        tombstoneSetEntity = null;
    }

    /**
     * Resolve reflected members against the supplied classloader.
     * Idempotent for this class's own classloader.
     */
    public static void resolve(ClassLoader loader) {
        // With any other loader the probe always runs again and overwrites the shared cached
        // fields, even when already resolved.
        if (resolved && loader == McaBinding.class.getClassLoader()) return;

        String foundRoot = null;
        Class<?> foundVillager = null;
        // ClassNotFoundException moves on to the next root; with no match both foundRoot and
        // foundVillager stay null.
        for (String root : PACKAGE_ROOTS) {
            try {
                foundVillager = Class.forName(root + ".entity.VillagerEntityMCA", false, loader);
                foundRoot = root;
                break;
            } catch (ClassNotFoundException ignored) { /* try next */ }
        }
        packageRoot = foundRoot;
        villagerClass = foundVillager;
        // With no root found, isAvailable() and isMcaVillagerInstance() return false, and callers
        // treat MCA as absent.
        if (foundRoot == null || foundVillager == null) {
            // Mark resolved so the next call is fast.
            resolved = true;
            return;
        }

        // Optional companions: a null result only disables the features that depend on them, such
        // as zombieInventory.
        zombieVillagerClass = load(foundRoot + ".entity.ZombieVillagerEntityMCA", loader);
        villagerLikeClass = load(foundRoot + ".entity.VillagerLike", loader);

        // The brain's return type is only known at runtime, so getArmorWear is looked up on
        // whatever class getVillagerBrain declares it returns.
        getVillagerBrain = method(foundVillager, "getVillagerBrain");
        if (getVillagerBrain != null) {
            getArmorWear = method(getVillagerBrain.getReturnType(), "getArmorWear");
        }

        getResidency = method(foundVillager, "getResidency");
        if (getResidency != null) {
            getHomeVillage = method(getResidency.getReturnType(), "getHomeVillage");
        }

        // findNearest is later invoked with a null receiver, so it must be a static method taking
        // an Entity for nearestVillage to work.
        Class<?> villageClass = load(foundRoot + ".server.world.data.Village", loader);
        if (villageClass != null) {
            getVillageId = method(villageClass, "getId");
            getVillageName = method(villageClass, "getName");
            findNearestVillage = method(villageClass, "findNearest", Entity.class);
        }

        isHostile = method(foundVillager, "isHostile");

        // Clothes accessors are looked up on VillagerLike when that type exists, otherwise on the
        // villager class itself.
        Class<?> clothesTarget = villagerLikeClass != null ? villagerLikeClass : foundVillager;
        getClothes = method(clothesTarget, "getClothes");
        setClothes = method(clothesTarget, "setClothes", String.class);

        if (zombieVillagerClass != null) {
            zombieInventoryField = field(zombieVillagerClass, "inventory");
        }

        Class<?> familyTreeClass = load(foundRoot + ".server.world.data.FamilyTree", loader);
        if (familyTreeClass != null) {
            // Both get(ServerLevel) lookups are invoked statically later, taking the level as
            // their only argument.
            familyTreeGet = method(familyTreeClass, "get", ServerLevel.class);
            familyTreeGetOrEmpty = method(familyTreeClass, "getOrEmpty", UUID.class);
        }
        Class<?> familyTreeNodeClass = load(foundRoot + ".server.world.data.FamilyTreeNode", loader);
        if (familyTreeNodeClass != null) {
            familyTreeNodeIsDeceased = method(familyTreeNodeClass, "isDeceased");
            familyTreeNodeSetDeceased = method(familyTreeNodeClass, "setDeceased", boolean.class);
        }

        Class<?> graveyardClass = load(foundRoot + ".server.world.data.GraveyardManager", loader);
        if (graveyardClass != null) {
            graveyardGet = method(graveyardClass, "get", ServerLevel.class);
            graveyardFindAll = method(graveyardClass, "findAll", AABB.class, boolean.class, boolean.class);
        }
        // Nested classes are named with the binary '$' form that Class.forName requires.
        tombstoneDataClass = load(foundRoot + ".block.TombstoneBlock$Data", loader);
        if (tombstoneDataClass != null) {
            tombstoneEntityDataField = field(tombstoneDataClass, "entityData");
            tombstoneSetEntity = method(tombstoneDataClass, "setEntity", Entity.class);
        }
        Class<?> entityDataClass = load(foundRoot + ".block.TombstoneBlock$Data$EntityData", loader);
        if (entityDataClass != null) {
            entityDataNbtField = field(entityDataClass, "nbt");
        }

        // Reached only after every optional lookup has been attempted; members that were not found
        // stay null.
        resolved = true;
    }

    /**
     * Reports only whether the villager class was found; individual features may still be
     * unavailable.
     */
    public static boolean isAvailable() {
        resolve();
        return villagerClass != null;
    }

    public static String packageRoot() {
        resolve();
        return packageRoot;
    }

    public static boolean isMcaVillagerInstance(Entity entity) {
        resolve();
        return villagerClass != null && villagerClass.isInstance(entity);
    }

    public static boolean isMcaZombieVillagerInstance(Entity entity) {
        resolve();
        return zombieVillagerClass != null && zombieVillagerClass.isInstance(entity);
    }

    /** Returns true if this MCA villager's brain reports that it wears armour. */
    public static boolean wearsArmor(Entity entity) {
        resolve();
        // Any missing handle, a non-MCA entity or a null brain yields false, as does any
        // non-Boolean or null armour value.
        if (entity == null || !isMcaVillagerInstance(entity) || getVillagerBrain == null || getArmorWear == null) {
            return false;
        }
        try {
            Object brain = getVillagerBrain.invoke(entity);
            if (brain == null) return false;
            Object value = getArmorWear.invoke(brain);
            return Boolean.TRUE.equals(value);
        } catch (Throwable t) {
            warnOnce("wearsArmor", t);
            return false;
        }
    }

    public static boolean isHostile(Entity entity) {
        resolve();
        if (entity == null || !isMcaVillagerInstance(entity) || isHostile == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(isHostile.invoke(entity));
        } catch (Throwable t) {
            warnOnce("isHostile", t);
            return false;
        }
    }

    /** Returns the ZombieVillagerEntityMCA inventory as a {@link Container}. */
    public static Container zombieInventory(Entity zombieVillager) {
        resolve();
        if (zombieVillager == null || !isMcaZombieVillagerInstance(zombieVillager) || zombieInventoryField == null) {
            return null;
        }
        try {
            Object inv = zombieInventoryField.get(zombieVillager);
            // A field value that is not a Container, including null, is reported as null and not
            // as an error.
            return inv instanceof Container c ? c : null;
        } catch (Throwable t) {
            warnOnce("zombieInventory", t);
            return null;
        }
    }

    /** Home village reference on the villager's Residency, if any. */
    public static Optional<VillageRef> homeVillage(Entity entity) {
        resolve();
        // The home village comes from Residency.getHomeVillage(), which is expected to return an
        // Optional; extractVillageRef unwraps it.
        if (entity == null || !isMcaVillagerInstance(entity) || getResidency == null || getHomeVillage == null) {
            return Optional.empty();
        }
        try {
            Object residency = getResidency.invoke(entity);
            if (residency == null) return Optional.empty();
            Object opt = getHomeVillage.invoke(residency);
            return extractVillageRef(opt);
        } catch (Throwable t) {
            warnOnce("homeVillage", t);
            return Optional.empty();
        }
    }

    /** Nearest village to the supplied anchor entity. */
    public static Optional<VillageRef> nearestVillage(Entity anchor) {
        resolve();
        // Unlike homeVillage, this accepts any entity as the anchor because the lookup is static
        // on the village class.
        if (anchor == null || findNearestVillage == null) return Optional.empty();
        try {
            Object opt = findNearestVillage.invoke(null, anchor);
            return extractVillageRef(opt);
        } catch (Throwable t) {
            warnOnce("nearestVillage", t);
            return Optional.empty();
        }
    }

    /**
     * Declared to throw so the caller's catch block handles reflection errors, and a null id that
     * fails to unbox, with its own warning key.
     */
    private static Optional<VillageRef> extractVillageRef(Object optionalVillage) throws Throwable {
        if (!(optionalVillage instanceof Optional<?> opt) || opt.isEmpty()) return Optional.empty();
        Object village = opt.get();
        if (getVillageId == null || getVillageName == null) return Optional.empty();
        // Example: a village with id 7 and a null name produces VillageRef(7, "").
        int id = (Integer) getVillageId.invoke(village);
        String name = (String) getVillageName.invoke(village);
        return Optional.of(new VillageRef(id, name == null ? "" : name));
    }

    public static String getClothes(Entity entity) {
        resolve();
        // The method may be declared on a supertype such as VillagerLike, so the instance check
        // uses its declaring class rather than villagerClass.
        if (entity == null || getClothes == null || !getClothes.getDeclaringClass().isInstance(entity)) {
            return null;
        }
        try {
            Object value = getClothes.invoke(entity);
            return value instanceof String s ? s : null;
        } catch (Throwable t) {
            warnOnce("getClothes", t);
            return null;
        }
    }

    public static boolean setClothes(Entity entity, String clothes) {
        resolve();
        // A null clothes string is rejected before reflection; true means only that the invoke did
        // not throw.
        if (entity == null || clothes == null || setClothes == null
                || !setClothes.getDeclaringClass().isInstance(entity)) {
            return false;
        }
        try {
            setClothes.invoke(entity, clothes);
            return true;
        } catch (Throwable t) {
            warnOnce("setClothes", t);
            return false;
        }
    }

    /**
     * Query MCA's family tree for the deceased flag of a villager node.
     * Returns {@link Optional#empty()} when MCA is missing, the tree can't be
     * resolved, or the villager has no entry yet.
     */
    public static Optional<Boolean> isDeceasedInFamilyTree(ServerLevel level, UUID villagerUuid) {
        resolve();
        if (level == null || villagerUuid == null
                || familyTreeGet == null || familyTreeGetOrEmpty == null
                || familyTreeNodeIsDeceased == null) {
            return Optional.empty();
        }
        try {
            // Empty means unknown: no tree, no node for this UUID, or a failure. A found node
            // always gives a present true or false.
            Object tree = familyTreeGet.invoke(null, level);
            if (tree == null) return Optional.empty();
            Object optNode = familyTreeGetOrEmpty.invoke(tree, villagerUuid);
            if (!(optNode instanceof Optional<?> opt) || opt.isEmpty()) return Optional.empty();
            Object node = opt.get();
            // A node whose isDeceased returns anything other than Boolean.TRUE is reported as not
            // deceased.
            return Optional.of(Boolean.TRUE.equals(familyTreeNodeIsDeceased.invoke(node)));
        } catch (Throwable t) {
            warnOnce("isDeceasedInFamilyTree", t);
            return Optional.empty();
        }
    }

    /**
     * Flip the FamilyTreeNode's deceased flag in MCA's data layer.
     * Returns false if the node can't be found or the call fails.
     */
    public static boolean setDeceasedInFamilyTree(ServerLevel level, UUID villagerUuid, boolean deceased) {
        resolve();
        if (level == null || villagerUuid == null
                || familyTreeGet == null || familyTreeGetOrEmpty == null
                || familyTreeNodeSetDeceased == null) {
            return false;
        }
        try {
            Object tree = familyTreeGet.invoke(null, level);
            if (tree == null) return false;
            Object optNode = familyTreeGetOrEmpty.invoke(tree, villagerUuid);
            if (!(optNode instanceof Optional<?> opt) || opt.isEmpty()) return false;
            Object node = opt.get();
            // Returns true once the setter runs without throwing; it does not read the flag back.
            familyTreeNodeSetDeceased.invoke(node, deceased);
            return true;
        } catch (Throwable t) {
            warnOnce("setDeceasedInFamilyTree", t);
            return false;
        }
    }

    /**
     * Clear stored-entity data on any tombstone within the radius whose entity
     * UUID matches the villager. Returns the number of tombstones cleared.
     */
    public static int clearMatchingTombstones(ServerLevel level, BlockPos center, UUID villagerUuid, int radius) {
        resolve();
        // Every handle on the tombstone path must be bound, or nothing is scanned and 0 is
        // returned.
        if (level == null || center == null || villagerUuid == null
                || graveyardGet == null || graveyardFindAll == null
                || tombstoneDataClass == null || tombstoneEntityDataField == null
                || entityDataNbtField == null || tombstoneSetEntity == null) {
            return 0;
        }
        int cleared = 0;
        try {
            Object graveyard = graveyardGet.invoke(null, level);
            if (graveyard == null) return 0;
            AABB box = new AABB(center).m_82400_(radius);
            // The result must be a List; entries that are not BlockPos are skipped, as are
            // positions whose block entity is not a tombstone.
            Object rawList = graveyardFindAll.invoke(graveyard, box, false, true);
            if (!(rawList instanceof List<?> positions)) return 0;
            for (Object item : positions) {
                if (!(item instanceof BlockPos pos)) continue;
                BlockEntity be = level.m_7702_(pos);
                if (be == null || !tombstoneDataClass.isInstance(be)) continue;
                Object optData = tombstoneEntityDataField.get(be);
                if (!(optData instanceof Optional<?> opt) || opt.isEmpty()) continue;
                Object entityData = opt.get();
                Object nbtObj = entityDataNbtField.get(entityData);
                if (!(nbtObj instanceof CompoundTag tag)) continue;
                // A tombstone whose stored tag has no UUID cannot match and is left untouched.
                if (!tag.m_128403_("UUID")) continue;
                if (villagerUuid.equals(tag.m_128342_("UUID"))) {
                    // The cast passes one null argument to setEntity; without it varargs would
                    // pass a null array, meaning zero arguments, and the call would fail.
                    tombstoneSetEntity.invoke(be, (Object) null);
                    cleared++;
                }
            }
        } catch (Throwable t) {
            // A failure partway through keeps the tombstones already cleared, and their count is
            // still returned.
            warnOnce("clearMatchingTombstones", t);
        }
        return cleared;
    }

    /** Aggregate of all core resolutions. */
    public static boolean allCoreMembersBound() {
        resolve();
        // Covers every cached member except packageRoot and villagerLikeClass, so it can be false
        // while most features still work.
        return villagerClass != null
                && zombieVillagerClass != null
                && getVillagerBrain != null
                && getArmorWear != null
                && getResidency != null
                && getHomeVillage != null
                && getVillageId != null
                && getVillageName != null
                && findNearestVillage != null
                && isHostile != null
                && getClothes != null
                && setClothes != null
                && zombieInventoryField != null
                && familyTreeGet != null
                && familyTreeGetOrEmpty != null
                && familyTreeNodeIsDeceased != null
                && familyTreeNodeSetDeceased != null
                && graveyardGet != null
                && graveyardFindAll != null
                && tombstoneDataClass != null
                && tombstoneEntityDataField != null
                && entityDataNbtField != null
                && tombstoneSetEntity != null;
    }

    /**
     * Loads without running static initializers; only a missing class maps to null.
     */
    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * getMethod finds public members, including inherited ones; the getDeclaredMethod fallback
     * adds non-public methods declared on owner itself.
     */
    private static Method method(Class<?> owner, String name, Class<?>... params) {
        if (owner == null) return null;
        try {
            Method m = owner.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            try {
                Method m = owner.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }
    }

    /**
     * Only fields declared directly on owner are found; a field inherited from a superclass
     * resolves to null.
     */
    private static Field field(Class<?> owner, String name) {
        if (owner == null) return null;
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    /**
     * The throwable goes to the logger as the last argument after the single placeholder.
     */
    private static void warnOnce(String key, Throwable t) {
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("McaBinding call '{}' failed; degrading safely.", key, t);
        }
    }
}
