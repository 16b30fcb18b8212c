// Stand-in for Forge's EventBus (host loader): listeners called by priority, then in the order they were added;
// a cancelled event skips the listeners that do not receive cancelled events.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    /** type is null for a consumer added by addListener, whose parameter type is not visible to reflection. */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** For typeless consumers: per event class, whether the consumer takes it. */
    private final Map<Listener, Map<Class<?>, Boolean>> accepts = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge resolves the consumer's event type when it is added and fails right then if it
        // cannot; here the type stays unknown and is learned by trial in callTypeless.
        add(new Listener(EventPriority.NORMAL, false, null, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> owner = isClass ? (Class<?>) target : target.getClass();
        // Only methods declared on this very class are seen, private ones included; Forge scans
        // getMethods, so it finds public methods inherited from superclasses and no non-public
        // ones.
        for (Method m : owner.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Listener " + m + " must take one Event");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    /** The sort is stable, so listeners of one priority keep the order they were added in. */
    private void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.type() != null) {
                if (l.type().isInstance(event)) l.call().accept(event);
            } else {
                callTypeless(l, event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A lambda's parameter type shows only when it casts the event: a ClassCastException thrown by that cast has
     * this bus as its top visible frame (the lambda's own frame is hidden), while one thrown inside the listener
     * has the listener's code on top and is passed on.
     */
    private void callTypeless(Listener l, Event event) {
        Map<Class<?>, Boolean> known = accepts.computeIfAbsent(l, k -> new ConcurrentHashMap<>());
        if (Boolean.FALSE.equals(known.get(event.getClass()))) return;
        try {
            l.call().accept(event);
            known.put(event.getClass(), true);
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (known.containsKey(event.getClass()) || trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) throw e;
            known.put(event.getClass(), false);
        }
    }
}
