// Stand-in for Forge's NetworkEvent (host loader): the context a packet handler runs in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private boolean handled;

        public Context(NetworkDirection direction) { this.direction = direction; }

        public NetworkDirection getDirection() { return direction; }

        /** The host handles packets on its main thread already, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) { this.handled = handled; }
        public boolean getPacketHandled() { return handled; }
    }
}
