/*
 * Binds to the Corpse classes by name through reflection and gives typed helpers to build corpse
 * entities and their Death records, read and change a corpse's state, open its GUI, find the
 * corpse behind a container menu and read server config. resolve() tries this class's own loader
 * first, then the loader of the mod object registered as "corpse", then the thread context loader,
 * moving on only while the four core handles are still missing. Every handle is a static volatile
 * field shared by all callers; each public method calls resolve() first, checks the handle it
 * needs for null, and returns a neutral value such as null, false, an empty list, string or
 * Optional, or DEFAULTS when the handle is missing or the call throws. Failures are logged at most
 * once per key through WARNED. createDeath supplies the death object that createCorpseEntity
 * requires.
 */
package dev.selradex.mcacorpses.corpse;

import dev.selradex.mcacorpses.McaCorpses;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

/**
 * Sole reflection gateway into the Corpse mod ({@code de.maxhenkel.corpse}).
 *
 * <p>Every upstream class FQN, every executable member, and the {@code Death.Builder} chain
 * is resolved by name (never a compile-time jar dependency). All {@code Field.set} calls
 * operate on handles bound in {@link #resolve()}. A missing member degrades to
 * "bridge not bound" and logs a warning once.
 *
 * <p>Call chain used to build a corpse:
 * <ol>
 *   <li>{@code new Death.Builder(villagerUUID, UUID.randomUUID()).playerName(...).mainInventory(...)
 *       .armorInventory(...).offHandInventory(...).additionalItems(...).equipment(...)
 *       .timestamp(...).experience(...).posX(..).posY(..).posZ(..).dimension(..).model(..)
 *       .build()}</li>
 *   <li>{@code CorpseEntity corpse = new CorpseEntity(level)}</li>
 *   <li>the {@code death} field is set directly</li>
 *   <li>{@code corpse.setCorpseUUID(villagerUUID)}</li>
 *   <li>{@code corpse.setCorpseName(name)}, {@code corpse.setEquipment(list)},
 *       {@code corpse.setCorpseModel((byte)0)}</li>
 *   <li>{@code corpse.m_6034_(x,y,z)}, {@code corpse.m_146922_(yaw)}</li>
 * </ol>
 */
public final class CorpseBinding {

    /**
     * Names are passed to Class.forName; if a name does not resolve, load returns null and every
     * handle in that group stays unbound.
     */
    private static final String CORPSE_ENTITY = "de.maxhenkel.corpse.entities.CorpseEntity";
    private static final String DEATH_CLASS = "de.maxhenkel.corpse.corelib.death.Death";
    private static final String DEATH_BUILDER_CLASS = "de.maxhenkel.corpse.corelib.death.Death$Builder";
    private static final String MAIN_CLASS = "de.maxhenkel.corpse.Main";
    private static final String SERVER_CONFIG_CLASS = "de.maxhenkel.corpse.ServerConfig";
    private static final String GUIS_CLASS = "de.maxhenkel.corpse.gui.Guis";
    private static final String CONTAINER_BASE_CLASS = "de.maxhenkel.corpse.gui.CorpseContainerBase";

    // Corpse entity handles
    private static volatile Class<?> corpseEntityClass;
    /**
     * Bound only when corpseEntityClass loads; each handle stays null on its own if its member is
     * not found, and the accessors below test each one separately.
     */
    private static volatile Constructor<?> corpseLevelCtor;
    /**
     * Written directly by createCorpseEntity and required by hasCoreHandles, so without it no
     * corpse can be built.
     */
    private static volatile Field corpseDeathField;
    private static volatile Method getDeath;
    private static volatile Method setCorpseUUID;
    private static volatile Method getCorpseUUID;
    private static volatile Method setCorpseName;
    private static volatile Method getCorpseName;
    private static volatile Method setEquipment;
    private static volatile Method getEquipment;
    private static volatile Method setCorpseModel;
    private static volatile Method isSkeleton;
    private static volatile Method setIsSkeleton;
    private static volatile Method isEmpty;
    /**
     * Written with setInt in syncNativeAges, so the upstream fields must be int-typed or the write
     * throws and is logged once.
     */
    private static volatile Field corpseAgeField;
    private static volatile Field corpseEmptyAgeField;

    // Death handles
    private static volatile Class<?> deathClass;
    private static volatile Method deathFromNbt;
    /**
     * These five list getters are chosen by deathList through its string key.
     */
    private static volatile Method deathGetMainInventory;
    private static volatile Method deathGetArmorInventory;
    private static volatile Method deathGetOffHandInventory;
    private static volatile Method deathGetAdditionalItems;
    private static volatile Method deathGetEquipment;
    private static volatile Method deathGetPlayerUUID;
    private static volatile Method deathGetPlayerName;
    private static volatile Method deathGetTimestamp;

    // Death.Builder handles
    private static volatile Constructor<?> deathBuilderCtor;
    /**
     * Invoked by createDeath in the order declared here; a null setter is skipped, so the built
     * Death keeps whatever the builder holds for that value.
     */
    private static volatile Method builderPlayerName;
    private static volatile Method builderMainInventory;
    private static volatile Method builderArmorInventory;
    private static volatile Method builderOffHandInventory;
    private static volatile Method builderAdditionalItems;
    private static volatile Method builderEquipment;
    private static volatile Method builderTimestamp;
    private static volatile Method builderExperience;
    private static volatile Method builderPosX;
    private static volatile Method builderPosY;
    private static volatile Method builderPosZ;
    private static volatile Method builderDimension;
    private static volatile Method builderModel;
    /**
     * Together with deathBuilderCtor, the only Builder handles createDeath cannot do without.
     */
    private static volatile Method builderBuild;

    // Config handles
    private static volatile Field mainServerConfigField;
    /**
     * Each is expected to hold a ForgeConfigSpec BooleanValue or IntValue; readBool and readInt
     * fall back to the DEFAULTS value for any other content.
     */
    private static volatile Field cfgOnlyOwnerAccess;
    private static volatile Field cfgCorpseDespawnTime;
    private static volatile Field cfgCorpseForceDespawnTime;
    private static volatile Field cfgCorpseSkeletonTime;
    private static volatile Field cfgSpawnCorpseOnFace;
    private static volatile Field cfgRenderEquipment;

    // Gui handles
    private static volatile Method openCorpseGuiMethod;
    private static volatile Class<?> containerBaseClass;
    private static volatile Method containerGetCorpse;

    /**
     * Set at the end of each resolve(ClassLoader) pass, whether or not lookups succeeded;
     * resetForProbe clears it.
     */
    private static volatile boolean resolved;
    /**
     * Holds keys of failures already logged; Set.add returns false for a repeat key, so each key
     * such as "load:<class>", "method:<owner>.<name>" or a warnOnce call name logs once until the
     * process ends.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    /** Snapshot of Corpse {@code ServerConfig} values, with fallback defaults. */
    public record CorpseConfigSnapshot(
            boolean onlyOwnerAccess,
            int skeletonTime,
            int emptyDespawnTime,
            int forceDespawnTime,
            boolean spawnOnFace,
            boolean renderEquipment) {
        /**
         * Used whole when the config object cannot be read and field by field when a single value
         * cannot: 72000 skeleton time, 1200 empty despawn time, -1 force despawn time, and only
         * renderEquipment true.
         */
        public static final CorpseConfigSnapshot DEFAULTS = new CorpseConfigSnapshot(
                false, 72000, 1200, -1, false, true);
    }

    /**
     * Holds static members only, so it is never instantiated.
     */
    private CorpseBinding() {
    }

    /** Resolve every handle, falling back to the Corpse mod's and the context classloader (best effort). */
    public static void resolve() {
        // Once any pass has run, this returns at once even if the core handles are still unbound;
        // a new lookup needs resetForProbe or a direct resolve(loader) call.
        if (resolved) {
            return;
        }
        ClassLoader primary = CorpseBinding.class.getClassLoader();
        resolve(primary);
        // Whether a fallback loader is tried depends only on the four core handles; a pass that
        // binds them but misses other members is not retried.
        if (!hasCoreHandles()) {
            ClassLoader corpseLoader = findCorpseModClassLoader();
            if (corpseLoader != null && corpseLoader != primary) {
                // The retry pass overwrites the handle fields with what this loader finds and sets
                // resolved again when it ends.
                resolved = false;
                resolve(corpseLoader);
            }
        }
        if (!hasCoreHandles()) {
            // Last fallback, skipped when it is the same loader already tried first.
            ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
            if (ctxLoader != null && ctxLoader != primary) {
                resolved = false;
                resolve(ctxLoader);
            }
        }
        // Surface a single actionable diagnosis when anything load-bearing failed to bind.
        if (!hasCoreHandles() && WARNED.add("resolve_summary")) {
            McaCorpses.LOGGER.warn("CorpseBinding incomplete: corpseEntityClass={}, corpseLevelCtor={}, deathClass={}, deathBuilderCtor={}, corpseDeathField={}, primaryLoader={}",
                    corpseEntityClass, corpseLevelCtor, deathClass, deathBuilderCtor, corpseDeathField, primary);
        }
    }

    /**
     * The four handles createDeath and createCorpseEntity cannot run without; isAvailable reports
     * exactly this check.
     */
    private static boolean hasCoreHandles() {
        return corpseEntityClass != null && corpseLevelCtor != null && deathBuilderCtor != null
                && corpseDeathField != null;
    }

    /**
     * Takes the class loader of the mod object registered under id "corpse"; a missing mod gives
     * null through orElse, and any Throwable from ModList is also turned into null.
     */
    private static ClassLoader findCorpseModClassLoader() {
        try {
            return ModList.get().getModObjectById("corpse")
                    .map(obj -> obj.getClass().getClassLoader())
                    .orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** For the probe command: nulls all handles so the next resolve(loader) rebinds. */
    public static void resetForProbe() {
        // Clearing resolved makes the next resolve() run a full pass; WARNED is not cleared, so
        // failures already logged stay silent on the rebind.
        resolved = false;
        corpseEntityClass = null;
        corpseLevelCtor = null;
        corpseDeathField = null;
        getDeath = null;
        setCorpseUUID = null;
        getCorpseUUID = null;
        setCorpseName = null;
        getCorpseName = null;
        setEquipment = null;
        getEquipment = null;
        setCorpseModel = null;
        isSkeleton = null;
        setIsSkeleton = null;
        isEmpty = null;
        corpseAgeField = null;
        corpseEmptyAgeField = null;
        deathClass = null;
        deathFromNbt = null;
        deathGetMainInventory = null;
        deathGetArmorInventory = null;
        deathGetOffHandInventory = null;
        deathGetAdditionalItems = null;
        deathGetEquipment = null;
        deathGetPlayerUUID = null;
        deathGetPlayerName = null;
        deathGetTimestamp = null;
        deathBuilderCtor = null;
        builderPlayerName = null;
        builderMainInventory = null;
        builderArmorInventory = null;
        builderOffHandInventory = null;
        builderAdditionalItems = null;
        builderEquipment = null;
        builderTimestamp = null;
        builderExperience = null;
        builderPosX = null;
        builderPosY = null;
        builderPosZ = null;
        builderDimension = null;
        builderModel = null;
        builderBuild = null;
        mainServerConfigField = null;
        cfgOnlyOwnerAccess = null;
        cfgCorpseDespawnTime = null;
        cfgCorpseForceDespawnTime = null;
        cfgCorpseSkeletonTime = null;
        cfgSpawnCorpseOnFace = null;
        cfgRenderEquipment = null;
        openCorpseGuiMethod = null;
        containerBaseClass = null;
        containerGetCorpse = null;
    }

    /**
     * Skips the work only when a pass has already run and the loader is this class's own; a call
     * with any other loader always repeats the lookups, class group by class group.
     */
    public static void resolve(ClassLoader loader) {
        if (resolved && loader == CorpseBinding.class.getClassLoader()) {
            return;
        }
        corpseEntityClass = load(CORPSE_ENTITY, loader);
        if (corpseEntityClass != null) {
            // Constructor taking a single Level, used to create the entity in createCorpseEntity.
            corpseLevelCtor = ctor(corpseEntityClass, Level.class);
            corpseDeathField = field(corpseEntityClass, "death");
            getDeath = method(corpseEntityClass, "getDeath");
            setCorpseUUID = method(corpseEntityClass, "setCorpseUUID", UUID.class);
            getCorpseUUID = method(corpseEntityClass, "getCorpseUUID");
            setCorpseName = method(corpseEntityClass, "setCorpseName", String.class);
            getCorpseName = method(corpseEntityClass, "getCorpseName");
            setEquipment = method(corpseEntityClass, "setEquipment", NonNullList.class);
            getEquipment = method(corpseEntityClass, "getEquipment");
            // getMethod matches parameter types exactly, so byte.class here must match a primitive
            // byte parameter and not Byte.
            setCorpseModel = method(corpseEntityClass, "setCorpseModel", byte.class);
            isSkeleton = method(corpseEntityClass, "isSkeleton");
            setIsSkeleton = method(corpseEntityClass, "setIsSkeleton", boolean.class);
            isEmpty = method(corpseEntityClass, "isEmpty");
            corpseAgeField = field(corpseEntityClass, "age");
            corpseEmptyAgeField = field(corpseEntityClass, "emptyAge");
        }

        deathClass = load(DEATH_CLASS, loader);
        if (deathClass != null) {
            deathFromNbt = method(deathClass, "fromNBT", CompoundTag.class);
            deathGetMainInventory = method(deathClass, "getMainInventory");
            deathGetArmorInventory = method(deathClass, "getArmorInventory");
            deathGetOffHandInventory = method(deathClass, "getOffHandInventory");
            deathGetAdditionalItems = method(deathClass, "getAdditionalItems");
            deathGetEquipment = method(deathClass, "getEquipment");
            deathGetPlayerUUID = method(deathClass, "getPlayerUUID");
            deathGetPlayerName = method(deathClass, "getPlayerName");
            deathGetTimestamp = method(deathClass, "getTimestamp");
        }

        Class<?> builderClass = load(DEATH_BUILDER_CLASS, loader);
        if (builderClass != null) {
            // The Builder constructor takes two UUIDs; createDeath passes the villager's UUID
            // first and a fresh random one second.
            deathBuilderCtor = ctor(builderClass, UUID.class, UUID.class);
            builderPlayerName = method(builderClass, "playerName", String.class);
            builderMainInventory = method(builderClass, "mainInventory", NonNullList.class);
            builderArmorInventory = method(builderClass, "armorInventory", NonNullList.class);
            builderOffHandInventory = method(builderClass, "offHandInventory", NonNullList.class);
            builderAdditionalItems = method(builderClass, "additionalItems", NonNullList.class);
            builderEquipment = method(builderClass, "equipment", NonNullList.class);
            builderTimestamp = method(builderClass, "timestamp", long.class);
            builderExperience = method(builderClass, "experience", int.class);
            builderPosX = method(builderClass, "posX", double.class);
            builderPosY = method(builderClass, "posY", double.class);
            builderPosZ = method(builderClass, "posZ", double.class);
            builderDimension = method(builderClass, "dimension", String.class);
            builderModel = method(builderClass, "model", byte.class);
            builderBuild = method(builderClass, "build");
        }

        Class<?> mainClass = load(MAIN_CLASS, loader);
        if (mainClass != null) {
            mainServerConfigField = field(mainClass, "SERVER_CONFIG");
        }

        Class<?> serverCfgClass = load(SERVER_CONFIG_CLASS, loader);
        if (serverCfgClass != null) {
            cfgOnlyOwnerAccess = field(serverCfgClass, "onlyOwnerAccess");
            cfgCorpseDespawnTime = field(serverCfgClass, "corpseDespawnTime");
            cfgCorpseForceDespawnTime = field(serverCfgClass, "corpseForceDespawnTime");
            cfgCorpseSkeletonTime = field(serverCfgClass, "corpseSkeletonTime");
            cfgSpawnCorpseOnFace = field(serverCfgClass, "spawnCorpseOnFace");
            cfgRenderEquipment = field(serverCfgClass, "renderEquipment");
        }

        Class<?> guisClass = load(GUIS_CLASS, loader);
        if (guisClass != null && corpseEntityClass != null) {
            // The loaded entity class is passed as a parameter type, so this lookup only makes
            // sense against the class from this same loader pass.
            openCorpseGuiMethod = method(guisClass, "openCorpseGUI", ServerPlayer.class, corpseEntityClass);
        }

        containerBaseClass = load(CONTAINER_BASE_CLASS, loader);
        if (containerBaseClass != null) {
            containerGetCorpse = method(containerBaseClass, "getCorpse");
        }

        // Marked resolved even after partial failure, so later resolve() calls do not repeat
        // failed lookups.
        resolved = true;
    }

    public static boolean isAvailable() {
        resolve();
        // True when only the four core handles are bound; allCoreMembersBound is the stricter
        // check.
        return hasCoreHandles();
    }

    public static boolean isCorpseEntity(Entity entity) {
        resolve();
        // isInstance is tested against the class bound from the chosen loader; an entity whose
        // class came from a different loader would not match.
        return entity != null && corpseEntityClass != null && corpseEntityClass.isInstance(entity);
    }

    public static boolean isCorpseContainer(AbstractContainerMenu menu) {
        resolve();
        return menu != null && containerBaseClass != null && containerBaseClass.isInstance(menu);
    }

    public static Entity getCorpseFromContainer(AbstractContainerMenu menu) {
        resolve();
        // Null for a menu that is not a corpse container, a missing getter, a result that is not
        // an Entity, or a call that throws.
        if (!isCorpseContainer(menu) || containerGetCorpse == null) {
            return null;
        }
        try {
            Object result = containerGetCorpse.invoke(menu);
            return result instanceof Entity entity ? entity : null;
        } catch (Throwable t) {
            warnOnce("getCorpseFromContainer", t);
            return null;
        }
    }

    /**
     * Build a fully populated {@code Death} from the villager's captured inventories
     * through {@code Death.Builder}.
     */
    public static Object createDeath(UUID villagerUuid, String villagerName,
                                     NonNullList<ItemStack> mainInventory,
                                     NonNullList<ItemStack> armorInventory,
                                     NonNullList<ItemStack> offHandInventory,
                                     NonNullList<ItemStack> additionalItems,
                                     NonNullList<ItemStack> equipment,
                                     double x, double y, double z, String dimension, long timestamp) {
        resolve();
        // Without the constructor or build() no Death can be made; every other setter is optional.
        if (deathBuilderCtor == null || builderBuild == null) {
            return null;
        }
        try {
            // A new random UUID as the second argument means two calls for the same villager never
            // pass the builder the same pair of UUIDs.
            Object builder = deathBuilderCtor.newInstance(villagerUuid, UUID.randomUUID());
            if (builderPlayerName != null) builderPlayerName.invoke(builder, villagerName);
            if (builderMainInventory != null) builderMainInventory.invoke(builder, mainInventory);
            if (builderArmorInventory != null) builderArmorInventory.invoke(builder, armorInventory);
            if (builderOffHandInventory != null) builderOffHandInventory.invoke(builder, offHandInventory);
            if (builderAdditionalItems != null) builderAdditionalItems.invoke(builder, additionalItems);
            if (builderEquipment != null) builderEquipment.invoke(builder, equipment);
            if (builderTimestamp != null) builderTimestamp.invoke(builder, timestamp);
            // Experience is always 0 and the model byte is always 0 for corpses built here,
            // whatever the caller passes.
            if (builderExperience != null) builderExperience.invoke(builder, 0);
            if (builderPosX != null) builderPosX.invoke(builder, x);
            if (builderPosY != null) builderPosY.invoke(builder, y);
            if (builderPosZ != null) builderPosZ.invoke(builder, z);
            if (builderDimension != null) builderDimension.invoke(builder, dimension);
            if (builderModel != null) builderModel.invoke(builder, (byte) 0);
            // The whole chain shares one try, so a throw from any setter or from build() gives
            // null and one "createDeath" warning.
            return builderBuild.invoke(builder);
        } catch (Throwable t) {
            warnOnce("createDeath", t);
            return null;
        }
    }

    /** Construct, hydrate and return an unspawned CorpseEntity. */
    public static Entity createCorpseEntity(Level level, Object death, UUID villagerUuid,
                                            String villagerName, NonNullList<ItemStack> equipment,
                                            double x, double y, double z, float yRot) {
        resolve();
        // death is normally the result of createDeath; a null there, for instance after
        // createDeath failed, stops entity creation too.
        if (corpseLevelCtor == null || death == null || corpseDeathField == null) {
            return null;
        }
        try {
            // The entity is created but not added to the level; the caller must spawn it.
            Entity corpse = (Entity) corpseLevelCtor.newInstance(level);
            // The death field is set straight on the handle bound in resolve, before the setters
            // run.
            corpseDeathField.set(corpse, death);
            if (setCorpseUUID != null) setCorpseUUID.invoke(corpse, villagerUuid);
            if (setCorpseName != null) setCorpseName.invoke(corpse, villagerName);
            if (setEquipment != null) setEquipment.invoke(corpse, equipment);
            if (setCorpseModel != null) setCorpseModel.invoke(corpse, (byte) 0);
            // y is raised to at least the value returned by level.m_141937_(); for example, if y
            // is 10 and that call returns 20, the corpse gets y 20, while a y of 30 is kept.
            double clampedY = Math.max(y, level.m_141937_());
            corpse.m_6034_(x, clampedY, z);
            corpse.m_146922_(yRot);
            return corpse;
        } catch (Throwable t) {
            warnOnce("createCorpseEntity", t);
            return null;
        }
    }

    public static Object getDeath(Entity corpse) {
        resolve();
        if (!isCorpseEntity(corpse) || getDeath == null) {
            return null;
        }
        try {
            return getDeath.invoke(corpse);
        } catch (Throwable t) {
            warnOnce("getDeath", t);
            return null;
        }
    }

    public static NonNullList<ItemStack> getCorpseEquipment(Entity corpse) {
        resolve();
        if (!isCorpseEntity(corpse) || getEquipment == null) {
            // Every failure path returns the list from NonNullList.m_122779_() rather than null,
            // so callers can iterate the result without a null check.
            return NonNullList.m_122779_();
        }
        try {
            Object list = getEquipment.invoke(corpse);
            // Only the list type is checked; the cast to ItemStack elements is unchecked and
            // relies on the upstream getter's element type.
            return list instanceof NonNullList<?> nnl ? (NonNullList<ItemStack>) nnl : NonNullList.m_122779_();
        } catch (Throwable t) {
            warnOnce("getCorpseEquipment", t);
            return NonNullList.m_122779_();
        }
    }

    public static void setCorpseEquipment(Entity corpse, NonNullList<ItemStack> equipment) {
        resolve();
        if (!isCorpseEntity(corpse) || setEquipment == null || equipment == null) {
            return;
        }
        try {
            setEquipment.invoke(corpse, equipment);
        } catch (Throwable t) {
            warnOnce("setCorpseEquipment", t);
        }
    }

    public static boolean isSkeleton(Entity corpse) {
        resolve();
        if (!isCorpseEntity(corpse) || isSkeleton == null) {
            return false;
        }
        try {
            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(isSkeleton.invoke(corpse));
        } catch (Throwable t) {
            warnOnce("isSkeleton", t);
            return false;
        }
    }

    public static void setSkeleton(Entity corpse, boolean skeleton) {
        resolve();
        if (!isCorpseEntity(corpse) || setIsSkeleton == null) {
            return;
        }
        try {
            setIsSkeleton.invoke(corpse, skeleton);
        } catch (Throwable t) {
            warnOnce("setSkeleton", t);
        }
    }

    public static boolean isEmpty(Entity corpse) {
        resolve();
        if (!isCorpseEntity(corpse) || isEmpty == null) {
            // A missing handle, a non-corpse entity or a failed call is reported as empty (true),
            // the opposite default to isSkeleton.
            return true;
        }
        try {
            return Boolean.TRUE.equals(isEmpty.invoke(corpse));
        } catch (Throwable t) {
            warnOnce("isEmpty", t);
            return true;
        }
    }

    /** Best-effort: write the given ages into upstream's native age fields. */
    public static void syncNativeAges(Entity corpse, int age, int emptyAge) {
        resolve();
        if (!isCorpseEntity(corpse)) {
            return;
        }
        try {
            // Both writes share one try: if the first setInt throws, the second field is not
            // written.
            if (corpseAgeField != null) corpseAgeField.setInt(corpse, age);
            if (corpseEmptyAgeField != null) corpseEmptyAgeField.setInt(corpse, emptyAge);
        } catch (Throwable t) {
            warnOnce("syncNativeAges", t);
        }
    }

    public static Optional<UUID> getCorpseUuid(Entity corpse) {
        resolve();
        if (!isCorpseEntity(corpse) || getCorpseUUID == null) {
            return Optional.empty();
        }
        try {
            Object val = getCorpseUUID.invoke(corpse);
            // The upstream getter is expected to return an Optional; any other type, an empty
            // Optional or non-UUID content all give Optional.empty().
            if (val instanceof Optional<?> opt && opt.isPresent() && opt.get() instanceof UUID id) {
                return Optional.of(id);
            }
            return Optional.empty();
        } catch (Throwable t) {
            warnOnce("getCorpseUuid", t);
            return Optional.empty();
        }
    }

    public static String getCorpseName(Entity corpse) {
        resolve();
        if (!isCorpseEntity(corpse) || getCorpseName == null) {
            return "";
        }
        try {
            Object val = getCorpseName.invoke(corpse);
            // A missing handle, a non-String result or a failure all give an empty string rather
            // than null.
            return val instanceof String s ? s : "";
        } catch (Throwable t) {
            warnOnce("getCorpseName", t);
            return "";
        }
    }

    /** Returns one of a Death's inventory lists, selected by slot kind. */
    public static NonNullList<ItemStack> deathList(Object death, String which) {
        resolve();
        if (death == null) {
            return NonNullList.m_122779_();
        }
        // Keys are case-sensitive: only "main", "armor", "offhand", "additional" and "equipment"
        // match, so "Main" yields the empty fallback list; which must be non-null, because a
        // switch on a null String throws NullPointerException before the try.
        Method m = switch (which) {
            case "main" -> deathGetMainInventory;
            case "armor" -> deathGetArmorInventory;
            case "offhand" -> deathGetOffHandInventory;
            case "additional" -> deathGetAdditionalItems;
            case "equipment" -> deathGetEquipment;
            default -> null;
        };
        if (m == null) {
            return NonNullList.m_122779_();
        }
        try {
            Object res = m.invoke(death);
            return res instanceof NonNullList<?> nnl ? (NonNullList<ItemStack>) nnl : NonNullList.m_122779_();
        } catch (Throwable t) {
            // The key includes the list kind, so a failure for "armor" and one for "main" are each
            // logged once.
            warnOnce("deathList:" + which, t);
            return NonNullList.m_122779_();
        }
    }

    public static boolean openCorpseGui(ServerPlayer player, Entity corpse) {
        resolve();
        if (player == null || !isCorpseEntity(corpse) || openCorpseGuiMethod == null) {
            return false;
        }
        try {
            // Invoked as a static method with a null receiver; true only means the call returned
            // without throwing.
            openCorpseGuiMethod.invoke(null, player, corpse);
            return true;
        } catch (Throwable t) {
            warnOnce("openCorpseGui", t);
            return false;
        }
    }

    public static CorpseConfigSnapshot serverConfig() {
        resolve();
        if (mainServerConfigField == null) {
            return CorpseConfigSnapshot.DEFAULTS;
        }
        try {
            // SERVER_CONFIG is static, so it is read with a null receiver; if it holds null, the
            // whole DEFAULTS snapshot is returned.
            Object cfg = mainServerConfigField.get(null);
            if (cfg == null) {
                return CorpseConfigSnapshot.DEFAULTS;
            }
            // Argument order follows the record: skeletonTime from corpseSkeletonTime,
            // emptyDespawnTime from corpseDespawnTime and forceDespawnTime from
            // corpseForceDespawnTime, each falling back on its own.
            return new CorpseConfigSnapshot(
                    readBool(cfg, cfgOnlyOwnerAccess, CorpseConfigSnapshot.DEFAULTS.onlyOwnerAccess()),
                    readInt(cfg, cfgCorpseSkeletonTime, CorpseConfigSnapshot.DEFAULTS.skeletonTime()),
                    readInt(cfg, cfgCorpseDespawnTime, CorpseConfigSnapshot.DEFAULTS.emptyDespawnTime()),
                    readInt(cfg, cfgCorpseForceDespawnTime, CorpseConfigSnapshot.DEFAULTS.forceDespawnTime()),
                    readBool(cfg, cfgSpawnCorpseOnFace, CorpseConfigSnapshot.DEFAULTS.spawnOnFace()),
                    readBool(cfg, cfgRenderEquipment, CorpseConfigSnapshot.DEFAULTS.renderEquipment()));
        } catch (Throwable t) {
            warnOnce("serverConfig", t);
            return CorpseConfigSnapshot.DEFAULTS;
        }
    }

    /** True when every core member bound. */
    public static boolean allCoreMembersBound() {
        resolve();
        // Not every handle is checked: the Death player-UUID, player-name and timestamp getters
        // and the Builder setters other than build() are left out of this test.
        return corpseEntityClass != null
                && corpseLevelCtor != null && corpseDeathField != null
                && getDeath != null && setCorpseUUID != null && getCorpseUUID != null
                && setCorpseName != null && getCorpseName != null
                && setEquipment != null && getEquipment != null
                && setCorpseModel != null && isSkeleton != null && setIsSkeleton != null
                && isEmpty != null && corpseAgeField != null && corpseEmptyAgeField != null
                && deathClass != null && deathFromNbt != null
                && deathGetMainInventory != null && deathGetArmorInventory != null
                && deathGetOffHandInventory != null && deathGetAdditionalItems != null
                && deathGetEquipment != null
                && deathBuilderCtor != null && builderBuild != null
                && mainServerConfigField != null && cfgOnlyOwnerAccess != null
                && cfgCorpseDespawnTime != null && cfgCorpseForceDespawnTime != null
                && cfgCorpseSkeletonTime != null && cfgSpawnCorpseOnFace != null
                && cfgRenderEquipment != null
                && openCorpseGuiMethod != null
                && containerBaseClass != null && containerGetCorpse != null;
    }

    // --- Config value readers ---

    private static boolean readBool(Object cfg, Field f, boolean fallback) {
        // Returns the fallback when the field is missing, its value is not a BooleanValue, get()
        // returns null, or any step throws; nothing is logged.
        if (f == null) return fallback;
        try {
            Object val = f.get(cfg);
            if (!(val instanceof ForgeConfigSpec.BooleanValue bv)) return fallback;
            Boolean b = bv.get();
            return b == null ? fallback : b;
        } catch (Throwable e) {
            return fallback;
        }
    }

    /**
     * Same rules as readBool, for IntValue: a missing field, wrong type, null value or throw gives
     * the fallback without logging.
     */
    private static int readInt(Object cfg, Field f, int fallback) {
        if (f == null) return fallback;
        try {
            Object val = f.get(cfg);
            if (!(val instanceof ForgeConfigSpec.IntValue iv)) return fallback;
            Integer i = iv.get();
            return i == null ? fallback : i;
        } catch (Throwable e) {
            return fallback;
        }
    }

    // --- Reflection helpers (warn once + return null on failure) ---

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            // initialize=false loads the class without running its static initializers.
            return Class.forName(name, false, loader);
        } catch (Throwable t) {
            if (WARNED.add("load:" + name)) {
                McaCorpses.LOGGER.warn("CorpseBinding failed to load '{}' with loader {}: {}", name, loader, t.toString());
            }
            return null;
        }
    }

    /**
     * getDeclaredConstructor also finds non-public constructors, and setAccessible lets them be
     * invoked; the warn key is per owner class, so only the first failed constructor lookup on a
     * class is logged.
     */
    private static Constructor<?> ctor(Class<?> owner, Class<?>... params) {
        if (owner == null) return null;
        try {
            Constructor<?> c = owner.getDeclaredConstructor(params);
            c.setAccessible(true);
            return c;
        } catch (Throwable t) {
            if (WARNED.add("ctor:" + owner.getName())) {
                McaCorpses.LOGGER.warn("CorpseBinding failed to find constructor on {}: {}", owner.getName(), t.toString());
            }
            return null;
        }
    }

    private static Method method(Class<?> owner, String name, Class<?>... params) {
        // A null owner or null parameter type returns null without logging, which is how
        // openCorpseGUI is skipped when the entity class did not load.
        if (owner == null || (params != null && Arrays.stream(params).anyMatch(p -> p == null))) return null;
        try {
            // getMethod finds public methods, inherited ones included; the declared fallback below
            // also finds non-public methods, but only those declared on the owner itself.
            Method m = owner.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            // Fall back to declared for non-public methods
            try {
                Method m = owner.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (Throwable t) {
                if (WARNED.add("method:" + owner.getName() + "." + name)) {
                    McaCorpses.LOGGER.warn("CorpseBinding failed to find method {}.{}: {}", owner.getName(), name, t.toString());
                }
                return null;
            }
        } catch (Throwable t) {
            if (WARNED.add("method:" + owner.getName() + "." + name)) {
                McaCorpses.LOGGER.warn("CorpseBinding failed to inspect method {}.{}: {}", owner.getName(), name, t.toString());
            }
            return null;
        }
    }

    private static Field field(Class<?> owner, String name) {
        if (owner == null) return null;
        try {
            // getDeclaredField only searches the owner class itself, not its superclasses; a
            // missing field returns null and, unlike the other helpers, logs nothing.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    /**
     * The throwable is passed as the last argument, after the single placeholder value, so the
     * logger prints its stack trace with the first warning for each key.
     */
    private static void warnOnce(String key, Throwable t) {
        if (WARNED.add(key)) {
            McaCorpses.LOGGER.warn("CorpseBinding call '{}' failed; degrading safely.", key, t);
        }
    }
}
