// Stand-in for Minecraft's ServerPlayer (host game): a player on the server, whose messages and packets go out
// through its connection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final Connection connection = new Connection();
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /**
     * Only recorded here; the game sends the message to the client over the connection.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { messages.add(message); }

    /** The messages this player has been shown, oldest first. */
    public List<Component> receivedMessages() { return messages; }
}
