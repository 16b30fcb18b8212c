/*
 * Tests reviving a dead villager from its corpse, either by a player using the Staff of Life on it
 * or by the revive command. A full revival is checked end to end: a new live entity under the old
 * uuid with full health and its inventory, overflow dropped at the corpse, family tree and
 * tombstone cleared, Townstead hunger set, visual lightning, one sound and two particle sends,
 * staff damage, corpse removal, a chat line and a reputation incident. Refusals, for zombie
 * villager corpses or when the level cancels the join, leave the corpse in place for another try.
 */
package dev.selradex.mcacorpses;

import static dev.selradex.mcacorpses.TestWorld.level;
import static dev.selradex.mcacorpses.TestWorld.onlyCorpse;
import static dev.selradex.mcacorpses.TestWorld.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.aetherianartificer.townstead.villager.TownsteadVillagers;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcareputation.api.McaReputationApi;
import forge.net.conczin.mca.MCA;
import forge.net.conczin.mca.block.TombstoneBlock;
import forge.net.conczin.mca.entity.VillagerEntityMCA;
import forge.net.conczin.mca.server.world.data.FamilyTree;
import forge.net.conczin.mca.server.world.data.Village;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Jobs 10 and 16: reviving a villager from its corpse, with the Staff of Life or by command. */
class ReviveJobsTest {

    @BeforeEach
    void emptyWorld() {
        TestWorld.reset();
        McaReputationApi.clear();
    }

    @Test
    void theStaffOfLifeBringsTheVillagerBackFromItsCorpse() {
        VillagerEntityMCA ada = villager(0, "Ada", new ItemStack(Items.BREAD, 4));
        UUID id = ada.m_20148_();
        // Ada gets a home village, a tombstone bound to her and Townstead needs flushed before she
        // dies, so the revival has each of these to restore or clear.
        ada.getResidency().setHomeVillage(Village.create(level(), "Elm", new BlockPos(0, 64, 0), 64));
        TombstoneBlock.Data tombstone = TombstoneBlock.place(level(), new BlockPos(5, 64, 5));
        tombstone.setEntity(ada);
        TownsteadVillagers.get(ada).needs().resetHunger(3, 1f);
        TownsteadVillagers.flush(ada);
        ada.hurt(1000);
        Entity corpse = onlyCorpse();
        List<ItemStack> main = CorpseBinding.deathList(CorpseBinding.getDeath(corpse), "main");
        // Main slots 1 to 8 each get a sword on top of the bread in slot 0; exactly one sword does
        // not fit back into the revived inventory and drops as an item entity at the corpse's x.
        for (int i = 1; i <= 8; i++) main.set(i, new ItemStack(Items.IRON_SWORD));
        ServerPlayer player = TestWorld.player("Healer", 1);
        ItemStack staff = new ItemStack(MCA.STAFF_OF_LIFE);
        player.m_8061_(EquipmentSlot.MAINHAND, staff);
        // Counted before the interaction, so the asserts below measure only what the revival adds.
        int sounds = level().playedSounds().size();
        int particles = level().sentParticles().size();

        assertEquals(InteractionResult.SUCCESS, player.interactOn(corpse, InteractionHand.MAIN_HAND));

        // Looked up by the dead villager's uuid; the entity found must be alive and a different
        // object from ada, so the revival spawns a new villager.
        VillagerEntityMCA back = (VillagerEntityMCA) level().m_8791_(id);
        assertTrue(back != null && back != ada && back.m_6084_());
        assertEquals(back.m_21233_(), back.m_21223_());
        assertEquals(4, back.getInventory().m_8020_(0).m_41613_());
        List<ItemEntity> dropped = level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
        assertEquals(1, dropped.size(), "the sword the inventory can't take lands at the corpse");
        assertEquals(Items.IRON_SWORD, dropped.get(0).getItem().m_41720_());
        assertEquals(corpse.m_20185_(), dropped.get(0).m_20185_());
        assertFalse(FamilyTree.get(level()).getOrEmpty(id).orElseThrow().isDeceased());
        assertFalse(tombstone.hasEntity());
        assertEquals(50, TownsteadVillagers.get(back).needs().hunger());
        assertTrue(level().getAllEntities().stream().anyMatch(e -> e instanceof LightningBolt b && b.isVisualOnly()));
        assertEquals(sounds + 1, level().playedSounds().size());
        assertEquals(particles + 2, level().sentParticles().size());
        // One point of damage per successful revival; the refused case below leaves the staff at
        // 0.
        assertEquals(1, staff.getDamageValue());
        assertTrue(corpse.m_213877_());
        assertEquals("Ada has been revived.", last(player));
        assertEquals(1, McaReputationApi.incidents().size());
        assertEquals(McaCorpses.id("villager_revived"), McaReputationApi.incidents().get(0).incidentType());
    }

    @Test
    void aRefusedRevivalSaysWhyAndLeavesTheCorpse() {
        // A zombie villager's corpse: the staff is refused with a reason, the corpse stays and the
        // staff takes no damage.
        TestWorld.spawn(MCA.MALE_ZOMBIE_VILLAGER, 0, "Rot").hurt(1000);
        ServerPlayer player = TestWorld.player("Healer", 1);
        ItemStack staff = new ItemStack(MCA.STAFF_OF_LIFE);
        player.m_8061_(EquipmentSlot.MAINHAND, staff);
        player.interactOn(onlyCorpse(), InteractionHand.MAIN_HAND);
        assertEquals("Zombie villager corpses cannot be revived.", last(player));
        assertFalse(onlyCorpse().m_213877_());
        assertEquals(0, staff.getDamageValue());
    }

    @Test
    void theReviveCommandRevivesTheNearestCorpseWithoutAStaff() {
        VillagerEntityMCA ada = villager(0, "Ada");
        UUID id = ada.m_20148_();
        ada.hurt(1000);
        List<Component> out = new ArrayList<>();
        // The source sits at the corpse's own position, well inside the 16-block reach the replies
        // mention.
        CommandSourceStack op = new CommandSourceStack(out::add, onlyCorpse().m_20182_(), level(), 2, "op", null);
        assertEquals(1, TestWorld.host().server().getCommands().performPrefixedCommand(op, "mcacorpses revive"));
        assertTrue(level().m_8791_(id).m_6084_());
        // The first revive removed the corpse, so this one finds none and returns 0; the zombie
        // corpse spawned next is found but refused, also returning 0.
        assertEquals(0, TestWorld.host().server().getCommands().performPrefixedCommand(op, "mcacorpses revive"));
        TestWorld.spawn(MCA.MALE_ZOMBIE_VILLAGER, 0, "Rot").hurt(1000);
        assertEquals(0, TestWorld.host().server().getCommands().performPrefixedCommand(op, "mcacorpses revive"));
        assertEquals(List.of("Ada has been revived.", "No MCA corpse within 16 blocks.", "Zombie villager corpses cannot be revived."),
                out.stream().map(Component::getString).toList());
    }

    @Test
    void aRevivalTheWorldRefusesLeavesTheCorpseForAnotherTry() {
        VillagerEntityMCA ada = villager(0, "Ada");
        UUID id = ada.m_20148_();
        ada.hurt(1000);
        AtomicBoolean refuse = new AtomicBoolean(true);
        // While refuse is set, the join of any entity with Ada's uuid is cancelled, so the first
        // revive fails as if the level refused the villager.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (refuse.get() && e.getEntity().m_20148_().equals(id)) e.setCanceled(true);
        });
        List<Component> out = new ArrayList<>();
        CommandSourceStack op = new CommandSourceStack(out::add, onlyCorpse().m_20182_(), level(), 2, "op", null);
        // The failed attempt returns 0 and keeps the corpse, so the same command succeeds once
        // refuse is cleared.
        assertEquals(0, TestWorld.host().server().getCommands().performPrefixedCommand(op, "mcacorpses revive"));
        refuse.set(false);
        assertEquals(1, TestWorld.host().server().getCommands().performPrefixedCommand(op, "mcacorpses revive"));
        assertEquals(List.of("Could not revive Ada.", "Ada has been revived."), out.stream().map(Component::getString).toList());
        assertTrue(level().m_8791_(id).m_6084_());
    }

    /**
     * Returns the player's latest chat message; with no messages, get(-1) throws and the test
     * fails.
     */
    private static String last(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        return messages.get(messages.size() - 1).getString();
    }
}
