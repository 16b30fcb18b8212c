// Stand-in for Forge's EventBus (host loader): where listeners are added and events posted.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener whose event type is the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of a class (static ones) or of an object (instance ones). */
    void register(Object target);

    /** Posts the event to its listeners; true when it ended up cancelled. */
    boolean post(Event event);
}
