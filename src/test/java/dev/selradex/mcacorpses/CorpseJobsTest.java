/*
 * Tests what players and operators do with villager corpses once they exist: opening them under
 * the owner-only rule, the age timers that turn them into skeletons and despawn them, loot
 * reporting to the crime and reputation integrations, and the inspect and clear commands. Each
 * test starts from an empty TestWorld with crime and reputation records cleared, so crime and
 * incident counts start at zero. corpseOf kills a named villager at an x position and finds its
 * corpse by the name stored in the corpse data, which keeps several corpses apart in one test.
 */
package dev.selradex.mcacorpses;

import static dev.selradex.mcacorpses.TestWorld.corpses;
import static dev.selradex.mcacorpses.TestWorld.level;
import static dev.selradex.mcacorpses.TestWorld.onlyCorpse;
import static dev.selradex.mcacorpses.TestWorld.villager;
import static dev.selradex.mcacorpses.TestWorld.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.gui.CorpseContainerBase;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacrime.detect.CrimeDetector;
import dev.selradex.mcareputation.api.McaReputationApi;
import dev.selradex.mcareputation.api.ReputationRequest;
import forge.net.conczin.mca.MCA;
import forge.net.conczin.mca.entity.VillagerEntityMCA;
import forge.net.conczin.mca.server.world.data.Village;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/** Jobs 11, 12, 13, 15 and 17: opening, timing, looting, inspecting and clearing corpses. */
class CorpseJobsTest {

    @BeforeEach
    void emptyWorld() {
        TestWorld.reset();
        CrimeDetector.clear();
        McaReputationApi.clear();
    }

    /**
     * The corpse is matched by villagerName, so two villagers with the same name would leave
     * findFirst to pick the first corpse listed; orElseThrow fails the test when the death left no
     * corpse.
     */
    private static Entity corpseOf(String name, double x, ItemStack... items) {
        villager(x, name, items).hurt(1000);
        return corpses().stream().filter(c -> McaCorpseData.read(c).villagerName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void aPlayerWhoIsNotTheOwnerCanOpenTheCorpse() {
        Entity corpse = corpseOf("Ada", 0, new ItemStack(Items.BREAD));
        ServerPlayer player = TestWorld.player("Visitor", 1);
        // Corpse's own owner-only setting is switched on here and restored in finally, because
        // Main.SERVER_CONFIG outlives the test.
        Main.SERVER_CONFIG.onlyOwnerAccess.set(true);
        try {
            // With allowNonOwnerAccess off, the interaction opens nothing and the player's open
            // menu is still the inventory menu.
            with(McaCorpsesConfig.SERVER.allowNonOwnerAccess, false, () -> player.interactOn(corpse, InteractionHand.MAIN_HAND));
            assertSame(player.inventoryMenu, player.f_36096_, "Corpse alone lets only the owner in");
            // Outside the with block the mod's setting is back at its default, and the same
            // non-owner opens the corpse despite Corpse's owner-only flag.
            player.interactOn(corpse, InteractionHand.MAIN_HAND);
            assertSame(corpse, ((CorpseContainerBase) player.f_36096_).getCorpse());
        } finally {
            Main.SERVER_CONFIG.onlyOwnerAccess.set(false);
        }
    }

    @Test
    void corpsesTurnSkeletonAndDespawnWhenEmptiedOrByForce() {
        Entity full = corpseOf("Ada", 0, new ItemStack(Items.BREAD));
        Entity empty = corpseOf("Bo", 4);
        // Skeleton, empty-despawn and force-despawn times are 2, 2 and 4 ticks. Traced: after 2
        // ticks the full corpse is a skeleton with mcaAge 2; the empty corpse is gone after tick
        // 3, two ticks after it was first seen empty; the full corpse, never empty, survives four
        // ticks and is gone after the fifth, one past the force limit.
        with(McaCorpsesConfig.SERVER.villagerSkeletonTime, 2, () ->
                with(McaCorpsesConfig.SERVER.villagerEmptyDespawnTime, 2, () ->
                        with(McaCorpsesConfig.SERVER.villagerForceDespawnTime, 4, () -> {
                            TestWorld.ticks(2);
                            assertTrue(CorpseBinding.isSkeleton(full));
                            // mcaAge equals the number of ticks run so far, here 2.
                            assertEquals(2, McaCorpseData.read(full).mcaAge());
                            TestWorld.ticks(1);
                            assertTrue(empty.m_213877_(), "two ticks after it was first seen empty");
                            TestWorld.ticks(1);
                            assertFalse(full.m_213877_());
                            TestWorld.ticks(1);
                            assertTrue(full.m_213877_());
                        })));
    }

    @Test
    void lootingAFriendlyCorpseIsReportedOnceWithItsWitnessesButNotForCreativePlayers() {
        // Three stacks fill main slots 0 to 2; the thief takes two of them and the creative
        // builder takes the third.
        Entity corpse = corpseOf("Ada", 0, new ItemStack(Items.IRON_SWORD), new ItemStack(Items.BREAD, 2), new ItemStack(Items.EMERALD));
        villager(3, "Witness");
        villager(-3, "Walled off");
        // Two stacked solid blocks at x = -2 stand between the corpse and the villager at x = -3,
        // so only the villager at x = 3 counts as a witness.
        level().setSolid(new BlockPos(-2, 64, 0), true);
        level().setSolid(new BlockPos(-2, 65, 0), true);
        ServerPlayer thief = TestWorld.player("Thief", 1);
        CorpseBinding.openCorpseGui(thief, corpse);
        List<ItemStack> main = CorpseBinding.deathList(CorpseBinding.getDeath(corpse), "main");
        // Loot is taken in two steps a tick apart while the GUI stays open, yet only one crime is
        // on record after closeContainer.
        main.set(0, ItemStack.f_41583_);
        TestWorld.ticks(1);
        main.set(1, ItemStack.f_41583_);
        thief.closeContainer();

        assertEquals(1, CrimeDetector.crimes().size());
        CrimeDetector.Crime crime = CrimeDetector.crimes().get(0);
        assertEquals(thief.m_20148_(), crime.criminal());
        assertTrue(crime.witnessed());
        assertEquals(1, crime.witnessCount(), "a villager behind a wall saw nothing");
        assertTrue(McaCorpseData.read(corpse).hasLooted(thief.m_20148_()));
        // Emptying main slot 0 also clears the corpse's MAINHAND equipment slot, so the gear the
        // corpse shows follows its loot.
        assertTrue(CorpseBinding.getCorpseEquipment(corpse).get(EquipmentSlot.MAINHAND.ordinal()).m_41619_(), "shown gear follows");

        ServerPlayer builder = TestWorld.player("Builder", 2);
        // A player in creative mode takes the last stack and the crime count stays at one.
        builder.setGameMode(GameType.CREATIVE);
        CorpseBinding.openCorpseGui(builder, corpse);
        main.set(2, ItemStack.f_41583_);
        builder.closeContainer();
        assertEquals(1, CrimeDetector.crimes().size());
    }

    @Test
    void anOutlawsCorpseIsNotReportedAndWithoutCrimeHooksReputationRecordsTheLoot() {
        Village.create(level(), "Elm", new BlockPos(0, 64, 0), 64);
        VillagerEntityMCA scar = villager(0, "Scar", new ItemStack(Items.BREAD));
        // Scar gets the OUTLAW profession before dying, which makes his corpse one whose looting
        // is never reported.
        scar.setVillagerData(new VillagerData(MCA.OUTLAW));
        scar.hurt(1000);
        Entity outlaw = onlyCorpse();
        Entity friend = corpseOf("Ada", 4, new ItemStack(Items.BREAD));
        ServerPlayer thief = TestWorld.player("Thief", 1);
        // With crime hooks off no crime is filed; reputation still records one corpse_looted
        // incident, for the friend's corpse only, since the outlaw's is skipped.
        with(McaCorpsesConfig.SERVER.enableCrimeHooks, false, () -> {
            for (Entity corpse : List.of(outlaw, friend)) {
                CorpseBinding.openCorpseGui(thief, corpse);
                CorpseBinding.deathList(CorpseBinding.getDeath(corpse), "main").set(0, ItemStack.f_41583_);
                thief.closeContainer();
            }
        });
        assertTrue(CrimeDetector.crimes().isEmpty());
        assertEquals(List.of(McaCorpses.id("corpse_looted")),
                McaReputationApi.incidents().stream().map(ReputationRequest::incidentType).toList(), "only the friend's loot");
    }

    @Test
    void inspectDescribesTheNearestCorpseForOperatorsOnly() {
        corpseOf("Ada", 0, new ItemStack(Items.BREAD));
        corpseOf("Bo", 5);
        List<Component> out = new ArrayList<>();
        var commands = TestWorld.host().server().getCommands();
        // Three runs: an operator at x 1, nearest to Ada at 0 rather than Bo at 5; an operator at
        // x 99, beyond the 16-block reach; and a permission level 0 source, which gets the
        // parser's error instead of a reply.
        commands.performPrefixedCommand(new CommandSourceStack(out::add, new Vec3(1, 64, 0), level(), 2, "op", null), "mcacorpses inspect");
        commands.performPrefixedCommand(new CommandSourceStack(out::add, new Vec3(99, 64, 0), level(), 2, "op", null), "mcacorpses inspect");
        commands.performPrefixedCommand(new CommandSourceStack(out::add, new Vec3(1, 64, 0), level(), 0, "p", null), "mcacorpses inspect");
        assertEquals(3, out.size());
        assertTrue(out.get(0).getString().startsWith("MCA Corpse [Ada] uuid="), out.get(0).getString());
        // Age is 0 because no tick has run, and items=1 counts Ada's single bread stack.
        assertTrue(out.get(0).getString().endsWith("kind=VILLAGER type=mca:male_villager hostile=false skeleton=false age=0 emptyAge=-1 revived=false items=1 outfit=none"));
        assertEquals("No MCA corpse within 16 blocks.", out.get(1).getString());
        assertTrue(out.get(2).getString().startsWith("Incorrect argument for command"), out.get(2).getString());
    }

    @Test
    void clearRemovesEmptyCorpsesInRangeOrAllWithForce() {
        // Ada at 0 holds bread, Bo at 2 is empty, and Mid at 20 and Far at 40 lie beyond the
        // 8-block range used below.
        corpseOf("Ada", 0, new ItemStack(Items.BREAD));
        corpseOf("Bo", 2);
        corpseOf("Mid", 20);
        corpseOf("Far", 40);
        List<Component> out = new ArrayList<>();
        CommandSourceStack op = new CommandSourceStack(out::add, new Vec3(0, 64, 0), level(), 2, "op", null);
        var commands = TestWorld.host().server().getCommands();
        // clear 8 removes only Bo, the empty corpse in range; with true it also takes Ada and her
        // bread; clear 0 fails the minimum of 1 and returns 0, so Mid and Far are all that remain.
        assertEquals(1, commands.performPrefixedCommand(op, "mcacorpses clear 8"));
        assertEquals(1, commands.performPrefixedCommand(op, "mcacorpses clear 8 true"));
        assertEquals(0, commands.performPrefixedCommand(op, "mcacorpses clear 0"));
        assertEquals(List.of("Cleared 1 MCA corpse(s).", "Cleared 1 MCA corpse(s).",
                "Integer must not be less than 1, found 0 at position 17: ...ses clear <--[HERE]"),
                out.stream().map(Component::getString).toList());
        assertEquals(List.of("Mid", "Far"), corpses().stream().map(c -> McaCorpseData.read(c).villagerName()).toList());
    }
}
