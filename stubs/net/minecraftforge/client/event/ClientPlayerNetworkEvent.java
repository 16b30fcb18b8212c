// Stand-in for Forge's ClientPlayerNetworkEvent (host loader): the client's player logs in or out of a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
