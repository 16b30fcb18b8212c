/*
 * Defines the mod's three Forge config specs. Common covers logging and integration toggles.
 * Server covers corpse spawning, decay timers, bridged characters, revival and social penalties.
 * Client covers rendering toggles. A static initializer builds each spec once by handing the
 * holder's constructor to a ForgeConfigSpec.Builder, which returns the filled holder and its
 * finished spec together. The SPEC fields are what gets registered with Forge, while callers read
 * settings through the holder fields, such as COMMON.debugLogging or SERVER.witnessRadius.
 */
package dev.selradex.mcacorpses;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class McaCorpsesConfig {

    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;

    public static final Server SERVER;
    public static final ForgeConfigSpec SERVER_SPEC;

    public static final Client CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // configure calls Common's constructor with the builder and then builds the spec from
        // every value it defined. Returning both as a Pair keeps each holder tied to the exact
        // spec that owns its values. The same steps repeat for Server and Client.
        Pair<Common, ForgeConfigSpec> commonPair =
                new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = commonPair.getLeft();
        COMMON_SPEC = commonPair.getRight();

        Pair<Server, ForgeConfigSpec> serverPair =
                new ForgeConfigSpec.Builder().configure(Server::new);
        SERVER = serverPair.getLeft();
        SERVER_SPEC = serverPair.getRight();

        Pair<Client, ForgeConfigSpec> clientPair =
                new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT = clientPair.getLeft();
        CLIENT_SPEC = clientPair.getRight();
    }

    /**
     * Private and empty, so the class is used only through its static fields.
     */
    private McaCorpsesConfig() {
    }

    /**
     * Each field is a live handle into the loaded config rather than a copied value, so readers
     * call get() to see the current setting.
     */
    public static final class Common {
        public final ForgeConfigSpec.BooleanValue debugLogging;
        public final ForgeConfigSpec.BooleanValue enableMobCompat;
        public final ForgeConfigSpec.BooleanValue enableTownstead;
        public final ForgeConfigSpec.BooleanValue enableCurios;

        Common(ForgeConfigSpec.Builder b) {
            // push and pop nest keys, so this one is stored as general.debugLogging. Every push
            // must be matched by a pop before the next section starts, or later keys would nest
            // under the wrong section.
            b.push("general");
            debugLogging = b.comment("Enable verbose diagnostic logging for MCA: Corpses.")
                    .define("debugLogging", false);
            b.pop();

            b.push("integrations");
            // Every toggle in this section defaults to true, so each integration is on unless a
            // user turns it off.
            enableMobCompat = b.comment("Integrate with MCA: Mob Compatibility bridged characters (guards, recruits, workers, traders, pillagers).")
                    .define("enableMobCompat", true);
            enableTownstead = b.comment("Integrate with Townstead assigned armor and revival state resets.")
                    .define("enableTownstead", true);
            enableCurios = b.comment("Capture and restore Curios inventory items on MCA villagers when Curios is installed.")
                    .define("enableCurios", true);
            // enableCrime and enableReputation are declared below the constructor. Java still
            // allows this, because each final field is assigned exactly once here.
            enableCrime = b.comment("Report looting friendly villager corpses to MCA: Crime when installed.")
                    .define("enableCrime", true);
            enableReputation = b.comment("Report looting and Staff of Life revival events to MCA: Reputation when installed.")
                    .define("enableReputation", true);
            b.pop();
        }

        public final ForgeConfigSpec.BooleanValue enableCrime;
        public final ForgeConfigSpec.BooleanValue enableReputation;
    }

    /** Server-side. */
    public static final class Server {
        /**
         * The first block of fields maps to the corpses section. The second maps to
         * bridged_characters, the third to revival, and the social fields are declared after the
         * constructor.
         */
        public final ForgeConfigSpec.BooleanValue enableVillagerCorpses;
        public final ForgeConfigSpec.BooleanValue enableZombieVillagerCorpses;
        public final ForgeConfigSpec.BooleanValue spawnEmptyCorpses;
        public final ForgeConfigSpec.BooleanValue allowNonOwnerAccess;
        public final ForgeConfigSpec.BooleanValue dropUnownedGuardEquipment;
        public final ForgeConfigSpec.BooleanValue captureLivingDrops;
        public final ForgeConfigSpec.BooleanValue syncLootedEquipmentVisuals;
        public final ForgeConfigSpec.IntValue villagerSkeletonTime;
        public final ForgeConfigSpec.IntValue villagerEmptyDespawnTime;
        public final ForgeConfigSpec.IntValue villagerForceDespawnTime;

        public final ForgeConfigSpec.BooleanValue enableBridgedGuards;
        public final ForgeConfigSpec.BooleanValue enableBridgedRecruits;
        public final ForgeConfigSpec.BooleanValue enableBridgedWorkers;
        public final ForgeConfigSpec.BooleanValue enableBridgedTraders;
        public final ForgeConfigSpec.BooleanValue enableBridgedPillagers;
        public final ForgeConfigSpec.BooleanValue mergeEnlistedCivilianInventory;

        public final ForgeConfigSpec.BooleanValue enableStaffOfLifeRevival;
        public final ForgeConfigSpec.BooleanValue allowRevivingZombieCorpses;
        public final ForgeConfigSpec.BooleanValue allowRevivingSkeletonCorpses;
        public final ForgeConfigSpec.BooleanValue restoreRemainingCorpseItems;
        public final ForgeConfigSpec.BooleanValue clearMatchingTombstone;

        Server(ForgeConfigSpec.Builder b) {
            b.push("corpses");
            enableVillagerCorpses = b.comment("Spawn an MCA corpse when a living MCA villager dies.")
                    .define("enableVillagerCorpses", true);
            enableZombieVillagerCorpses = b.comment("Spawn an MCA corpse when an MCA zombie villager dies.")
                    .define("enableZombieVillagerCorpses", true);
            spawnEmptyCorpses = b.comment("Spawn a corpse even if the villager died carrying no items or equipment.")
                    .define("spawnEmptyCorpses", true);
            allowNonOwnerAccess = b.comment("Allow any player to open MCA villager corpses even when Corpse's onlyOwnerAccess is enabled.")
                    .define("allowNonOwnerAccess", true);
            // Defaults to false, so unowned default guard gear stays out of the corpse unless
            // enabled.
            dropUnownedGuardEquipment = b.comment("Include unowned default MCA guard gear (when VillagerBrain.getArmorWear() is false) in the corpse.")
                    .define("dropUnownedGuardEquipment", false);
            captureLivingDrops = b.comment("Absorb LivingDropsEvent items (such as Curios and modded drops) into the corpse instead of dropping them on the ground.")
                    .define("captureLivingDrops", true);
            syncLootedEquipmentVisuals = b.comment("Update the rendered armor/weapons on an MCA corpse in real time as items are looted from its GUI.")
                    .define("syncLootedEquipmentVisuals", true);
            // The range starts at -1 so the inherit sentinel stays valid alongside 0 and positive
            // tick counts. For example, 1200 means the corpse becomes a skeleton after 1200 ticks,
            // which is 60 seconds at 20 ticks per second.
            villagerSkeletonTime = b.comment("Ticks before an MCA villager corpse turns into a skeleton (-1 = inherit Corpse config, 0 = never turn into a skeleton, >0 = custom ticks).")
                    .defineInRange("villagerSkeletonTime", -1, -1, Integer.MAX_VALUE);
            // Uses the same -1, 0, positive scheme as the skeleton timer. The timer counts from
            // when the corpse becomes empty, not from death.
            villagerEmptyDespawnTime = b.comment("Ticks after becoming empty before an MCA villager corpse despawns (-1 = inherit Corpse config, 0 = never despawn when empty, >0 = custom ticks).")
                    .defineInRange("villagerEmptyDespawnTime", -1, -1, Integer.MAX_VALUE);
            // The upper bound is Integer.MAX_VALUE, so any non-negative int tick count is
            // accepted.
            villagerForceDespawnTime = b.comment("Ticks before an MCA villager corpse forcibly despawns regardless of contents (-1 = inherit Corpse config, 0 = never force despawn, >0 = custom ticks).")
                    .defineInRange("villagerForceDespawnTime", -1, -1, Integer.MAX_VALUE);
            b.pop();

            b.push("bridged_characters");
            // All five character toggles default to true.
            enableBridgedGuards = b.comment("Spawn unified MCA corpses for Guard Villagers guards bridged by MCA: Mob Compatibility.")
                    .define("enableBridgedGuards", true);
            enableBridgedRecruits = b.comment("Spawn unified MCA corpses for Villager Recruits bridged by MCA: Mob Compatibility (suppresses Recruits' duplicate corpse).")
                    .define("enableBridgedRecruits", true);
            enableBridgedWorkers = b.comment("Spawn unified MCA corpses for Villager Workers bridged by MCA: Mob Compatibility.")
                    .define("enableBridgedWorkers", true);
            enableBridgedTraders = b.comment("Spawn unified MCA corpses for Wandering Traders bridged by MCA: Mob Compatibility.")
                    .define("enableBridgedTraders", true);
            enableBridgedPillagers = b.comment("Spawn unified MCA corpses for Pillagers bridged by MCA: Mob Compatibility.")
                    .define("enableBridgedPillagers", true);
            // Also defaults to true, so an enlisted character's own MCA inventory is added to the
            // bridged actor's inventory unless disabled.
            mergeEnlistedCivilianInventory = b.comment("Include an enlisted character's personal MCA inventory alongside the bridged actor's native inventory.")
                    .define("mergeEnlistedCivilianInventory", true);
            b.pop();

            b.push("revival");
            enableStaffOfLifeRevival = b.comment("Allow right-clicking an MCA villager corpse with MCA's Staff of Life to revive the villager directly.")
                    .define("enableStaffOfLifeRevival", true);
            // Zombie revival is the only revival option here that defaults to false. Skeleton
            // revival, item restore and tombstone clearing all default to true.
            allowRevivingZombieCorpses = b.comment("Allow using the Staff of Life to revive MCA zombie villager corpses.")
                    .define("allowRevivingZombieCorpses", false);
            allowRevivingSkeletonCorpses = b.comment("Allow reviving MCA villager corpses even after they have decayed into a skeleton.")
                    .define("allowRevivingSkeletonCorpses", true);
            restoreRemainingCorpseItems = b.comment("Restore remaining items from the corpse back into the revived villager's inventory.")
                    .define("restoreRemainingCorpseItems", true);
            // Matching is by the villager's UUID, so clearing this option can leave a tombstone
            // that revives the same villager again.
            clearMatchingTombstone = b.comment("Clear any nearby MCA village tombstone holding the same villager UUID upon corpse revival to prevent duplicate revivals.")
                    .define("clearMatchingTombstone", true);
            b.pop();

            b.push("social");
            // These keys live in the social section. The boolean hooks here all default to true.
            enableCrimeHooks = b.comment("Notify MCA: Crime when a player loots a friendly villager's corpse.")
                    .define("enableCrimeHooks", true);
            enableReputationHooks = b.comment("Notify MCA: Reputation when a player loots or revives a friendly villager's corpse.")
                    .define("enableReputationHooks", true);
            penalizeLootingFriendlyCorpses = b.comment("Record theft/reputation penalty when taking items from a friendly villager corpse.")
                    .define("penalizeLootingFriendlyCorpses", true);
            rewardRevivingFriendlyCorpses = b.comment("Record positive reputation when reviving a friendly villager corpse with the Staff of Life.")
                    .define("rewardRevivingFriendlyCorpses", true);
            // The double literals select the double overload of defineInRange, which is why this
            // field is a DoubleValue. The default radius is 16 blocks, and allowed values run from
            // 1.0 to 64.0.
            witnessRadius = b.comment("Radius in blocks around a corpse within which living MCA villagers can witness corpse looting.")
                    .defineInRange("witnessRadius", 16.0, 1.0, 64.0);
            // When on, a villager within witnessRadius still counts as a witness only if it can
            // also see the corpse or the looter.
            requireLineOfSightForWitnesses = b.comment("Require living villagers to have line of sight to the corpse/looter to count as witnesses.")
                    .define("requireLineOfSightForWitnesses", true);
            b.pop();
        }

        public final ForgeConfigSpec.BooleanValue enableCrimeHooks;
        public final ForgeConfigSpec.BooleanValue enableReputationHooks;
        public final ForgeConfigSpec.BooleanValue penalizeLootingFriendlyCorpses;
        public final ForgeConfigSpec.BooleanValue rewardRevivingFriendlyCorpses;
        public final ForgeConfigSpec.DoubleValue witnessRadius;
        public final ForgeConfigSpec.BooleanValue requireLineOfSightForWitnesses;
    }

    /** Client only. */
    public static final class Client {
        public final ForgeConfigSpec.BooleanValue renderMcaVillagerCorpses;
        public final ForgeConfigSpec.BooleanValue renderRoleOutfits;
        public final ForgeConfigSpec.BooleanValue renderCorpseEquipment;

        Client(ForgeConfigSpec.Builder b) {
            // All three rendering toggles sit under rendering and default to true. Each can be
            // turned off separately, for example keeping the MCA model while hiding corpse
            // equipment.
            b.push("rendering");
            renderMcaVillagerCorpses = b.comment("Render MCA villager corpses using the deceased villager's exact MCA model, skin, clothing, and layers.")
                    .define("renderMcaVillagerCorpses", true);
            renderRoleOutfits = b.comment("Apply MCA: Mob Compatibility role outfits onto bridged character corpses when rendering.")
                    .define("renderRoleOutfits", true);
            renderCorpseEquipment = b.comment("Render the armor and held items remaining in the corpse onto the MCA villager model.")
                    .define("renderCorpseEquipment", true);
            b.pop();
        }
    }
}
