// Stand-in for the Corpse mod (corpse): the mod class; registers the server config, the corpse entity type and,
// on a client, the corpse renderer.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.entities.CorpseRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(Main.MODID)
public class Main {
    public static final String MODID = "corpse";

    public static ServerConfig SERVER_CONFIG;

    public Main() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        SERVER_CONFIG = new ServerConfig(builder);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, builder.build());

        // Reading the holder registers corpse:corpse (once per JVM, in its static initializer).
        EntityType<CorpseEntity> type = CorpseEntity.TYPE;
        if (FMLEnvironment.dist == Dist.CLIENT && Minecraft.m_91087_() != null) {
            registerRenderer(type);
        }
    }

    /** The renderer class loads only here, on a client, after the host has booted Mixin. */
    private static void registerRenderer(EntityType<CorpseEntity> type) {
        Minecraft.m_91087_().m_91290_().register(type, CorpseRenderer::new);
    }
}
