// Stand-in for Minecraft's client (host game): its level, its entity renderers, the client tick, and the
// packets that reach it from the server.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;

    /** level: the client level, null when not in a world */
    public ClientLevel f_91073_;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public Minecraft() {
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }
    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public void setLevel(ClientLevel level) {
        clearLevel();
        f_91073_ = level;
    }

    /** Leaves the current level, posting its unload event. */
    public void clearLevel() {
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        f_91073_ = null;
    }

    public void tick() {
        // Both client tick events are posted back to back with nothing run between them, unlike
        // Minecraft, whose whole client tick runs between the START and END events.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A packet from the server, handed to the channel it was sent on. */
    public void handlePacket(ResourceLocation channel, FriendlyByteBuf packet) {
        NetworkRegistry.channel(channel).receive(packet, NetworkDirection.PLAY_TO_CLIENT);
    }
}
