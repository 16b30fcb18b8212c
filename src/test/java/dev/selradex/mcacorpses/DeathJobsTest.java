/*
 * Tests which deaths leave a corpse and what it holds: a plain MCA villager, a zombie villager, a
 * guard and a recruit bridged to a character through Mob Compatibility, Curios slots and equipment
 * drops, and deaths that config or conversion must leave without one. Each test starts from an
 * empty TestWorld. The items helper reads one named list of a corpse's death record and keeps only
 * non-empty stacks. hurt(1000) is the usual way to kill, while some cases post LivingDeathEvent or
 * LivingConversionEvent directly to reach paths a normal death does not take.
 */
package dev.selradex.mcacorpses;

import static dev.selradex.mcacorpses.TestWorld.corpses;
import static dev.selradex.mcacorpses.TestWorld.level;
import static dev.selradex.mcacorpses.TestWorld.onlyCorpse;
import static dev.selradex.mcacorpses.TestWorld.spawn;
import static dev.selradex.mcacorpses.TestWorld.villager;
import static dev.selradex.mcacorpses.TestWorld.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.talhanation.recruits.Recruits;
import com.talhanation.recruits.entities.AbstractInventoryEntity;
import de.maxhenkel.corpse.entities.CorpseEntity;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.corpse.VillagerKind;
import dev.selradex.mcamobcompat.api.CharacterInfo;
import dev.selradex.mcamobcompat.api.MobCompatibilityAPI;
import dev.selradex.mcamobcompat.character.CharacterRole;
import forge.net.conczin.mca.MCA;
import forge.net.conczin.mca.entity.VillagerEntityMCA;
import forge.net.conczin.mca.entity.ZombieVillagerEntityMCA;
import tallestegg.guardvillagers.GuardVillagers;
import tallestegg.guardvillagers.entities.Guard;
import top.theillusivec4.curios.api.CuriosApi;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/** Jobs 3 to 7 and 18: deaths that leave corpses, and those that must not. */
class DeathJobsTest {

    @BeforeEach
    void emptyWorld() {
        TestWorld.reset();
    }

    /**
     * Empty stacks are filtered out, so get(0) is the first filled stack, not slot 0.
     */
    private static List<ItemStack> items(Entity corpse, String list) {
        return CorpseBinding.deathList(CorpseBinding.getDeath(corpse), list).stream().filter(s -> !s.m_41619_()).toList();
    }

    @Test
    void aDyingVillagerLeavesACorpseHoldingItsItems() {
        ServerPlayer watcher = TestWorld.player("Watcher", 4);
        VillagerEntityMCA ada = villager(2, "Ada", new ItemStack(Items.IRON_SWORD), new ItemStack(Items.BREAD, 3));
        // The sword is both in the inventory and held in the main hand, yet main ends up with only
        // two stacks, so the held copy adds no third entry.
        ada.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Counted before the death, so the single extra packet afterwards is the appearance sent
        // to this tracking player.
        int packets = watcher.connection.sent().size();

        ada.hurt(1000);

        Entity corpse = onlyCorpse();
        assertEquals(Items.IRON_SWORD, items(corpse, "main").get(0).m_41720_());
        assertEquals(3, items(corpse, "main").get(1).m_41613_());
        assertEquals(2, items(corpse, "main").size());
        assertTrue(ada.getInventory().createTag().isEmpty(), "the villager's inventory was emptied");
        McaCorpseData data = McaCorpseData.read(corpse);
        assertEquals(ada.m_20148_(), data.villagerUuid());
        assertEquals("Ada", data.villagerName());
        assertEquals(VillagerKind.VILLAGER, data.kind());
        // The corpse is placed at the villager's position, x = 2.
        assertEquals(2.0, corpse.m_20185_());
        assertEquals(packets + 1, watcher.connection.sent().size(), "the appearance went to the tracking player");

        // Bo gets a death event and then converts into a zombie villager; Cy gets a death event at
        // 0 health with no drops event. After one tick only Cy's corpse has joined Ada's, so a
        // corpse without a drops event is spawned at the tick's end and a converted villager gets
        // none.
        VillagerEntityMCA converted = villager(6, "Bo", new ItemStack(Items.BREAD));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(converted));
        MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Post(converted, spawn(MCA.MALE_ZOMBIE_VILLAGER, 6, null)));
        VillagerEntityMCA quiet = villager(8, "Cy", new ItemStack(Items.EMERALD));
        quiet.m_21153_(0);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(quiet));
        TestWorld.ticks(1);
        assertEquals(2, corpses().size(), "a death with no drops event spawns at the tick's end; a converted one none");
    }

    @Test
    void aZombieVillagerLeavesAHostileCorpseWithItsInventory() {
        // The zombie's corpse is marked hostile and takes both emeralds, leaving slot 0 of the
        // zombie's inventory empty.
        ZombieVillagerEntityMCA zombie = spawn(MCA.FEMALE_ZOMBIE_VILLAGER, 0, "Rot");
        zombie.getInventory().addItem(new ItemStack(Items.EMERALD, 2));
        zombie.hurt(1000);
        McaCorpseData data = McaCorpseData.read(onlyCorpse());
        assertEquals(VillagerKind.ZOMBIE_VILLAGER, data.kind());
        assertTrue(data.hostile());
        assertEquals(2, items(onlyCorpse(), "main").get(0).m_41613_());
        assertTrue(zombie.getInventory().m_8020_(0).m_41619_());
    }

    @Test
    void aBridgedGuardLeavesTheCharactersCorpseWithBothInventoriesButItsProxyNone() {
        VillagerEntityMCA proxy = villager(0, "Cid", new ItemStack(Items.BREAD, 2));
        Guard guard = spawn(GuardVillagers.GUARD, 1, null);
        // The helmet sits in the guard's own inventory while the bread stays with the proxy
        // villager; the corpse's main list later holds the helmet first, then the bread.
        guard.guardInventory.m_6836_(0, new ItemStack(Items.IRON_HELMET));
        CharacterInfo info = MobCompatibilityAPI.bridge(guard, proxy, new ResourceLocation("mcamobcompat", "guardvillagers"),
                CharacterInfo.Standing.FRIENDLY);
        // This outfit is what the corpse records as roleOutfit.
        CharacterRole.of(EntityType.m_20613_(GuardVillagers.GUARD)).dress(info.character(), "mca:clothes/guard");

        // The proxy dies first and leaves no corpse; the corpse from the guard's death carries the
        // character's uuid.
        proxy.hurt(1000);
        assertTrue(corpses().isEmpty(), "a hidden proxy never gets a corpse");
        guard.hurt(1000);

        McaCorpseData data = McaCorpseData.read(onlyCorpse());
        assertEquals(VillagerKind.BRIDGED_GUARD, data.kind());
        assertEquals(info.character(), data.villagerUuid());
        assertEquals("mca:clothes/guard", data.roleOutfit());
        assertEquals(List.of(Items.IRON_HELMET, Items.BREAD), items(onlyCorpse(), "main").stream().map(ItemStack::m_41720_).toList());
        assertTrue(guard.guardInventory.m_8020_(0).m_41619_());
    }

    @Test
    void curiosAndDropsGoIntoTheCorpseAndCapturedDropsAreCancelled() {
        VillagerEntityMCA ada = villager(0, "Ada");
        // An emerald in the first Curios slot and a helmet marked as a guaranteed drop: the
        // emerald lands in the additional list, the helmet in armor, and no item entity is left in
        // the level.
        CuriosApi.getCuriosInventory(ada).resolve().orElseThrow().getEquippedCurios().setStackInSlot(0, new ItemStack(Items.EMERALD));
        ada.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        ada.setGuaranteedDrop(EquipmentSlot.HEAD);
        ada.hurt(1000);
        assertEquals(Items.EMERALD, items(onlyCorpse(), "additional").get(0).m_41720_());
        assertEquals(Items.IRON_HELMET, items(onlyCorpse(), "armor").get(0).m_41720_(), "the dropped helmet is its own");
        assertTrue(level().getAllEntities().stream().noneMatch(e -> e instanceof ItemEntity));

        // With captureLivingDrops off, Bo still gets a corpse, but his guaranteed helmet drops as
        // the one item entity in the level.
        with(McaCorpsesConfig.SERVER.captureLivingDrops, false, () -> {
            VillagerEntityMCA bo = villager(5, "Bo", new ItemStack(Items.BREAD));
            bo.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            bo.setGuaranteedDrop(EquipmentSlot.HEAD);
            bo.hurt(1000);
        });
        assertEquals(2, corpses().size());
        assertEquals(1, level().getAllEntities().stream().filter(e -> e instanceof ItemEntity).count());
    }

    @Test
    void disabledKindsAndEmptyLayoutsGetNoCorpse() {
        // Each with block restores its setting afterwards. Ada dies with villager corpses off and
        // the empty Bo with spawnEmptyCorpses off, so neither leaves a corpse, while the empty Cid
        // gets one under the defaults.
        with(McaCorpsesConfig.SERVER.enableVillagerCorpses, false, () -> villager(0, "Ada", new ItemStack(Items.BREAD)).hurt(1000));
        with(McaCorpsesConfig.SERVER.spawnEmptyCorpses, false, () -> villager(2, "Bo").hurt(1000));
        assertTrue(corpses().isEmpty());
        villager(4, "Cid").hurt(1000);
        assertEquals(1, corpses().size(), "an empty corpse spawns by default");
    }

    /**
     * A bridged recruit's death leaves exactly one corpse, the mod's, holding the recruit's bread;
     * an unbridged recruit still gets the Recruits corpse, found as the non-MCA corpse whose uuid
     * is the loner's.
     */
    @Test
    void recruitsSpawnsNoSecondCorpseForADeathTheModHandled() {
        VillagerEntityMCA proxy = villager(0, "Dax");
        AbstractInventoryEntity recruit = spawn(Recruits.RECRUIT, 1, null);
        recruit.getInventory().m_6836_(0, new ItemStack(Items.BREAD));
        MobCompatibilityAPI.bridge(recruit, proxy, new ResourceLocation("mcamobcompat", "recruits"), CharacterInfo.Standing.FRIENDLY);
        recruit.hurt(1000);
        assertEquals(1, level().getAllEntities().stream().filter(e -> e instanceof CorpseEntity).count());
        assertEquals(VillagerKind.BRIDGED_RECRUIT, McaCorpseData.read(onlyCorpse()).kind());
        assertEquals(Items.BREAD, items(onlyCorpse(), "main").get(0).m_41720_());
        assertTrue(recruit.getInventory().m_8020_(0).m_41619_());

        AbstractInventoryEntity loner = spawn(Recruits.RECRUIT, 3, null);
        UUID lonerId = loner.m_20148_();
        loner.hurt(1000);
        List<Entity> all = level().getAllEntities().stream().filter(e -> e instanceof CorpseEntity).toList();
        assertEquals(2, all.size(), "Recruits' own corpse for a death the mod did not handle");
        // Takes the first corpse not marked as an MCA corpse; assertFalse on isEmpty fails when
        // there is no such corpse or its uuid is not the loner's.
        assertFalse(all.stream().filter(c -> !McaCorpseData.isMcaCorpse(c)).findFirst().flatMap(CorpseBinding::getCorpseUuid)
                .filter(lonerId::equals).isEmpty());
    }
}
