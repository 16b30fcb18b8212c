// Stand-in for Forge's SimpleChannel (host loader): indexed messages encoded into a FriendlyByteBuf, sent over the
// players' connections, and decoded and handled where they arrive.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted,
                         Predicate<String> serverAccepted) {
        // One host runs both sides with the same mods, so the protocol versions always agree.
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction);
        byType.put(type, message);
        byIndex.put(index, message);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        if (m.direction().isPresent() && m.direction().get() != NetworkDirection.PLAY_TO_CLIENT) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " is not sent to clients");
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(m.index());
        m.encoder().accept(message, buf);
        for (ServerPlayer player : target.players()) player.connection.send(name, buf);
    }

    /** Decodes a packet that arrived on this channel and runs its handler. */
    @SuppressWarnings("unchecked")
    public void receive(FriendlyByteBuf buf, NetworkDirection direction) {
        Message<Object> m = (Message<Object>) byIndex.get(buf.m_130242_());
        // An unknown index throws here; Forge logs an error and drops the packet.
        if (m == null) throw new IllegalStateException("Unknown message index on " + name);
        Object message = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction);
        m.handler().accept(message, () -> context);
    }
}
