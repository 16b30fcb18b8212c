/*
 * Tests the client side of corpses: the registry that turns a received appearance into a villager
 * view, and the renderer that draws that view. Every test starts from a fresh TestWorld with a
 * player and a farmer-clothed villager killed in setup, so onlyCorpse finds exactly one corpse.
 * clientCopy mirrors that server corpse into the client level, and resend pushes its appearance
 * again after the registry has dropped it. Together they let one test walk an entry through idle
 * expiry, a level change and logout.
 */
package dev.selradex.mcacorpses;

import static dev.selradex.mcacorpses.TestWorld.host;
import static dev.selradex.mcacorpses.TestWorld.onlyCorpse;
import static dev.selradex.mcacorpses.TestWorld.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.corpse.entities.CorpseEntity;
import dev.selradex.mcacorpses.client.ClientCorpseRegistry;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.mca.McaBinding;
import dev.selradex.mcacorpses.network.CorpseAppearancePacket;
import dev.selradex.mcacorpses.network.CorpsePackets;
import forge.net.conczin.mca.MCA;
import forge.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

/** Jobs 8 and 9: the corpse's appearance on the client, and drawing it as its villager. */
class ClientJobsTest {
    private ServerPlayer player;

    /**
     * The player exists before Ada dies, so the appearance sent on her death has a recipient;
     * hurt(1000) kills her and leaves the single corpse every test reads.
     */
    @BeforeEach
    void playerBesideADeadVillager() {
        TestWorld.reset();
        player = TestWorld.player("Viewer", 3);
        VillagerEntityMCA ada = villager(0, "Ada", new ItemStack(Items.BREAD));
        ada.setClothes("mca:skins/farmer");
        ada.hurt(1000);
    }

    /** The client's copy of the server's corpse, under the same entity id. */
    private static CorpseEntity clientCopy(Entity serverCorpse) {
        // A new CorpseEntity is built on every call, so each lookup below passes a different
        // object that shares only the id; the registry therefore has to find entries by id, not by
        // instance.
        ClientLevel level = host().client().f_91073_;
        CorpseEntity copy = new CorpseEntity(level);
        copy.setId(serverCorpse.m_19879_());
        level.m_7967_(copy);
        return copy;
    }

    /**
     * Reads the server corpse's current data and sends it only to this test's player, refilling a
     * registry entry that was dropped.
     */
    private void resend(Entity corpse) {
        CorpsePackets.sendToPlayer(player, CorpseAppearancePacket.from(corpse.m_19879_(), McaCorpseData.read(corpse)));
    }

    @Test
    void theClientKeepsTheAppearanceUntilItIdlesOrTheLevelGoes() {
        Entity corpse = onlyCorpse();
        LivingEntity view = ClientCorpseRegistry.getOrCreateView(clientCopy(corpse));
        assertTrue(view instanceof VillagerEntityMCA);
        assertEquals(MCA.MALE_VILLAGER, view.m_6095_());
        assertEquals("mca:skins/farmer", McaBinding.getClothes(view));

        // 640 client ticks with no lookups let the entry idle out, and the null that follows shows
        // the registry builds no view without a packet.
        for (int i = 0; i < 640; i++) host().client().tick();
        assertNull(ClientCorpseRegistry.getOrCreateView(clientCopy(corpse)), "an idle entry expires");

        resend(corpse);
        // Only 40 ticks pass here, far fewer than the 640 that expired the first entry, so the
        // resent entry is still held.
        for (int i = 0; i < 40; i++) host().client().tick();
        assertNotNull(ClientCorpseRegistry.getOrCreateView(clientCopy(corpse)), "an entry received late is kept until it idles");
        // Replacing the client level clears even this fresh entry.
        host().client().setLevel(new ClientLevel(Level.OVERWORLD));
        assertNull(ClientCorpseRegistry.getOrCreateView(clientCopy(corpse)), "unloading the level clears it");

        // Resent first so that the null after the event comes from logout clearing the entry, not
        // from an already empty registry.
        resend(corpse);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertNull(ClientCorpseRegistry.getOrCreateView(clientCopy(corpse)), "logging out clears it");
    }

    @Test
    void anMcaCorpseIsDrawnAsItsVillagerWearingTheCorpsesEquipment() {
        // The helmet is set on the client copy's corpse equipment, and the assert on the model
        // draw shows the villager view wears what that list holds.
        CorpseEntity corpse = clientCopy(onlyCorpse());
        ItemStack helmet = new ItemStack(Items.IRON_HELMET);
        var equipment = CorpseBinding.getCorpseEquipment(corpse);
        equipment.set(EquipmentSlot.HEAD.ordinal(), helmet);
        // Uses the client's own renderer for this corpse, so what the corpse renderer hook changes
        // is what gets drawn.
        EntityRenderer<? super CorpseEntity> renderer = host().client().m_91290_().m_114382_(corpse);

        MultiBufferSource buffers = new MultiBufferSource();
        renderer.m_7392_(corpse, 0f, 1f, new PoseStack(), buffers, 0);
        List<MultiBufferSource.Draw> draws = buffers.draws();
        // The villager model is drawn first, then two extras draws, and the last of them is made
        // for the corpse entity itself, as the index 2 assert checks.
        assertEquals(List.of("model", "extras", "extras"), draws.stream().map(MultiBufferSource.Draw::part).toList());
        assertTrue(draws.get(0).entity() instanceof VillagerEntityMCA);
        assertEquals(Items.IRON_HELMET, draws.get(0).equipment().get(EquipmentSlot.HEAD.ordinal()).m_41720_());
        assertEquals(corpse, draws.get(2).entity());

        // Once the corpse is a skeleton the villager view is skipped and the first draw is one of
        // the corpse's own parts.
        CorpseBinding.setSkeleton(corpse, true);
        MultiBufferSource skeleton = new MultiBufferSource();
        renderer.m_7392_(corpse, 0f, 1f, new PoseStack(), skeleton, 0);
        assertTrue(skeleton.draws().get(0).part().startsWith("corpse"), "a skeleton keeps Corpse's own look");
    }
}
