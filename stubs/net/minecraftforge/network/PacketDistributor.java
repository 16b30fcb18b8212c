// Stand-in for Forge's PacketDistributor (host loader): who a packet goes to. Every player in an entity's level
// tracks it.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /**
     * Unlike Forge, which uses tracking range, this picks every other player in the entity's
     * server level, and none off a server level.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> {
        List<ServerPlayer> players = new ArrayList<>();
        if (entity.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer p : level.players()) if (p != entity) players.add(p);
        }
        return players;
    });

    public record PacketTarget(List<ServerPlayer> players) {}

    private final Function<T, List<ServerPlayer>> recipients;

    private PacketDistributor(Function<T, List<ServerPlayer>> recipients) { this.recipients = recipients; }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(recipients.apply(target.get())); }
}
