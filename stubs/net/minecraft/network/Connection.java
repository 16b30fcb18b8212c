// Stand-in for Minecraft's Connection (host game): the packets a player is sent, handed to the client bound to it.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;

public final class Connection {
    private final List<FriendlyByteBuf> sent = new ArrayList<>();
    private BiConsumer<ResourceLocation, FriendlyByteBuf> receiver;

    public void send(ResourceLocation channel, FriendlyByteBuf packet) {
        sent.add(packet);
        if (receiver != null) receiver.accept(channel, new FriendlyByteBuf(packet.array()));
    }

    public List<FriendlyByteBuf> sent() { return sent; }
    public void bindReceiver(BiConsumer<ResourceLocation, FriendlyByteBuf> receiver) { this.receiver = receiver; }
}
