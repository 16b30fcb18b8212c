/*
 * Owns the mod's single Forge SimpleChannel and the two ways of sending the appearance packet.
 * register must run before any send: until then channel is null and both send methods drop the
 * packet silently. Both sides must report protocol "1" for the channel to be accepted, and the
 * appearance packet is registered as index 0 for play-to-client only.
 */
package dev.selradex.mcacorpses.network;

import dev.selradex.mcacorpses.McaCorpses;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CorpsePackets {

    private static final String PROTOCOL = "1";
    private static SimpleChannel channel;

    private CorpsePackets() {}

    public static void register() {
        // Repeated calls return here, so the channel and message index 0 are registered only once.
        if (channel != null) return;
        channel = NetworkRegistry.newSimpleChannel(
                McaCorpses.id("main"),
                () -> PROTOCOL,
                PROTOCOL::equals,
                PROTOCOL::equals
        );

        channel.registerMessage(
                0,
                CorpseAppearancePacket.class,
                CorpseAppearancePacket::encode,
                CorpseAppearancePacket::decode,
                CorpseAppearancePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendToPlayer(ServerPlayer player, CorpseAppearancePacket packet) {
        if (channel == null || player == null || packet == null) return;
        channel.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToTracking(Entity tracked, CorpseAppearancePacket packet) {
        if (channel == null || tracked == null || packet == null) return;
        // A tracked entity whose level has f_46443_ set returns without sending; only other levels
        // reach the TRACKING_ENTITY distributor.
        if (tracked.m_9236_().f_46443_) return;
        channel.send(PacketDistributor.TRACKING_ENTITY.with(() -> tracked), packet);
    }
}
