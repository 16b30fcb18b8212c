/*
 * Entry point Forge loads under the mcacorpses id. The constructor registers the common, server
 * and client config specs, adds setup and config-reload listeners to the mod event bus, and
 * registers the network packets. During common setup, queued work resolves the MCA and Corpse
 * bindings and then each integration in a fixed order. It then logs the result and lists hook
 * status. The static helpers build resource locations and write debug logs that are gated by the
 * common debugLogging flag.
 */
package dev.selradex.mcacorpses;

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
import dev.selradex.mcacorpses.network.CorpsePackets;
import dev.selradex.mcacorpses.util.ConfigAccess;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(McaCorpses.MOD_ID)
public final class McaCorpses {

    public static final String MOD_ID = "mcacorpses";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public McaCorpses() {
        ModLoadingContext modLoading = ModLoadingContext.get();
        // Reading COMMON_SPEC here runs McaCorpsesConfig's static initializer, which builds all
        // three specs at once.
        modLoading.registerConfig(ModConfig.Type.COMMON, McaCorpsesConfig.COMMON_SPEC);
        modLoading.registerConfig(ModConfig.Type.SERVER, McaCorpsesConfig.SERVER_SPEC);
        modLoading.registerConfig(ModConfig.Type.CLIENT, McaCorpsesConfig.CLIENT_SPEC);

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onConfigReload);

        CorpsePackets.register();
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread instead of the parallel setup thread.
        // The bindings are resolved first so the log line below can report their outcome.
        event.enqueueWork(() -> {
            McaBinding.resolve();
            CorpseBinding.resolve();
            MobCompatBridge.resolve();
            RecruitsCompat.resolve();
            GuardVillagersCompat.resolve();
            TownsteadCompat.resolve();
            CuriosCompat.resolve();
            CrimeBridge.resolve();
            ReputationBridge.resolve();
            LOGGER.info("MCA: Corpses initialized (MCA root={}, Corpse bound={}).",
                    McaBinding.packageRoot(), CorpseBinding.isAvailable());
            // Each status line goes through debug, so it appears only when debugLogging is on.
            for (String line : Hooks.describe()) {
                McaCorpses.debug("Hook status: {}", line);
            }
        });
    }

    private void onConfigReload(final ModConfigEvent.Reloading event) {
        McaCorpses.debug("Config reloaded: {}", event.getConfig().getFileName());
    }

    public static ResourceLocation location(final String namespace, final String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation id(final String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    public static void debug(final String message, final Object... args) {
        // The flag is read on every call rather than cached, with false passed to ConfigAccess as
        // the fallback.
        if (ConfigAccess.bool(McaCorpsesConfig.COMMON.debugLogging, false)) {
            // The prefix is joined into the format string itself, so any {} placeholders in
            // message still bind to args in order.
            LOGGER.info("[MCA: Corpses] " + message, args);
        }
    }
}
