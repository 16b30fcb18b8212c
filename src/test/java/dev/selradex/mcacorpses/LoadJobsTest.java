/*
 * Tests loading and health reporting on the shared host: the registered configs and network
 * channel, bound members and available integrations, the common-setup log, config-reload logging,
 * the status command and where the two hooks landed. No test here resets the world beforehand;
 * only the status test calls TestWorld.reset, after it builds its command source. Log lines are
 * captured with TestWorld.logged, and debug logging is switched on only inside with blocks, which
 * put the setting back afterwards.
 */
package dev.selradex.mcacorpses;

import static dev.selradex.mcacorpses.TestWorld.logged;
import static dev.selradex.mcacorpses.TestWorld.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.hook.Hooks;
import dev.selradex.mcacorpses.integration.crime.CrimeBridge;
import dev.selradex.mcacorpses.integration.curios.CuriosCompat;
import dev.selradex.mcacorpses.integration.guardvillagers.GuardVillagersCompat;
import dev.selradex.mcacorpses.integration.mobcompat.MobCompatBridge;
import dev.selradex.mcacorpses.integration.recruits.RecruitsCompat;
import dev.selradex.mcacorpses.integration.reputation.ReputationBridge;
import dev.selradex.mcacorpses.integration.townstead.TownsteadCompat;
import dev.selradex.mcacorpses.mca.McaBinding;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkRegistry;

/** Jobs 1, 2, 14 and 19: loading the mod, config reload, the status command and hook health. */
class LoadJobsTest {
    /**
     * Looked up once when the class loads; orElseThrow fails the whole class if the mod is missing
     * from the mod list.
     */
    private static final ModContainer MOD = ModList.get().getModContainerById(McaCorpses.MOD_ID).orElseThrow();

    @Test
    void loadingRegistersConfigsAndChannelAndSetupBindsEverything() {
        // The configs must be registered in this order: common, server, then client.
        assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.SERVER, ModConfig.Type.CLIENT),
                MOD.getConfigs().stream().map(ModConfig::getType).toList());
        assertNotNull(NetworkRegistry.channel(McaCorpses.id("main")));
        assertTrue(McaBinding.allCoreMembersBound() && CorpseBinding.allCoreMembersBound());
        assertTrue(MobCompatBridge.isAvailable() && RecruitsCompat.isAvailable() && GuardVillagersCompat.isAvailable()
                && CuriosCompat.isAvailable() && TownsteadCompat.isAvailable() && CrimeBridge.isAvailable()
                && ReputationBridge.isAvailable());

        List<String> log = new ArrayList<>();
        with(McaCorpsesConfig.COMMON.debugLogging, true, () -> log.addAll(logged(() -> {
            // The setup event is posted to the mod's own bus and the work queued during that post
            // is then run; the log is checked only after both steps.
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            MOD.getEventBus().post(setup);
            setup.runEnqueuedWork();
        })));
        assertTrue(log.contains("MCA: Corpses initialized (MCA root=forge.net.conczin.mca, Corpse bound=true)."), log::toString);
        assertEquals(2, log.stream().filter(l -> l.contains("Hook status: ")).count());
    }

    @Test
    void aConfigReloadIsLoggedWhenDebugging() {
        ModConfig common = MOD.getConfigs().get(0);
        // Outside the with block a reload logs nothing; inside it, one line names the reloaded
        // common file.
        List<String> quiet = logged(() -> MOD.getEventBus().post(new ModConfigEvent.Reloading(common)));
        assertTrue(quiet.isEmpty());
        with(McaCorpsesConfig.COMMON.debugLogging, true, () -> assertEquals(
                List.of("[MCA: Corpses] Config reloaded: mcacorpses-common.toml"),
                logged(() -> MOD.getEventBus().post(new ModConfigEvent.Reloading(common)))));
    }

    @Test
    void statusListsVersionBindingsHooksAndIntegrationsForAnySource() {
        List<Component> out = new ArrayList<>();
        // Permission level 0 at Vec3.ZERO shows that status answers any source.
        CommandSourceStack anyone = new CommandSourceStack(out::add, Vec3.ZERO, TestWorld.level(), 0, "p", null);
        TestWorld.reset();
        TestWorld.villager(0, "Ada").hurt(1000);
        var commands = TestWorld.host().server().getCommands();
        commands.performPrefixedCommand(anyone, "mcacorpses status");
        // Each status call gives four lines: version, bindings with the live corpse count, hook
        // armed flags, and integrations; Ada's empty corpse shows as active corpses=1.
        assertEquals(List.of("MCA: Corpses 0.1.0",
                "Bindings: MCA root=forge.net.conczin.mca, Corpse bound=true, active corpses=1",
                "Hooks: corpse renderer armed=true, recruits corpse spawner armed=true",
                "Integrations: Mob Compatibility=true, Townstead=true, Curios=true, Recruits=true, Guard Villagers=true, Crime=true, Reputation=true"),
                out.stream().map(Component::getString).toList());
        commands.performPrefixedCommand(new CommandSourceStack(out::add, new Vec3(0, 64, 0), TestWorld.level(), 2, "op", null), "mcacorpses clear");
        commands.performPrefixedCommand(anyone, "mcacorpses status");
        assertTrue(out.get(6).getString().endsWith("active corpses=0"), out.get(6)::getString);
    }

    @Test
    void bothHooksLandedAndReportWhere() {
        // The targets are the simple class names that HookMixinPlugin recorded from the patched
        // classes.
        assertTrue(Hooks.armed(Hooks.CORPSE_RENDERER) && Hooks.armed(Hooks.RECRUITS_CORPSE_SPAWNER));
        assertEquals("CorpseRenderer", Hooks.target(Hooks.CORPSE_RENDERER));
        assertEquals("RecruitCorpseSpawner", Hooks.target(Hooks.RECRUITS_CORPSE_SPAWNER));
    }
}
