// Stand-in for the telephone system's UCI 3.0 client: a connection to an in-memory telephone system (TelephoneSystem)
// that delivers its events to the subscribers, in order, on one event thread.
package de.bravaria.integration.uci.v30.client;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.events.UciGroupEvents;
import de.bravaria.integration.uci.java.v30.messages.events.UciRedirectEvents;
import de.bravaria.integration.uci.java.v30.messages.events.UciSystemEvents;
import de.bravaria.integration.uci.java.v30.messages.requests.UciMonitorRequests;
import de.bravaria.integration.uci.java.v30.messages.requests.UciPermissionRequests;
import de.bravaria.integration.uci.java.v30.messages.requests.UciRedirectRequests;
import de.bravaria.integration.uci.java.v30.messages.requests.UciSystemRequests;
import de.bravaria.integration.uci.java.v30.types.GroupSetting;
import de.bravaria.integration.uci.v30.client.utils.EventsProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class UciConnection implements UciServiceRequests {

    private static final List<Class<?>> REQUESTS = List.of(UciRedirectRequests.class, UciSystemRequests.class, UciMonitorRequests.class,
            UciPermissionRequests.class);
    private static final List<Class<?>> EVENTS = List.of(UciRedirectEvents.class, UciGroupEvents.class, UciSystemEvents.class);

    private final ExecutorService eventThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "uci-events");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Class<?>, List<Object>> subscribers = new ConcurrentHashMap<>();
    private final TelephoneSystem system = new TelephoneSystem(this);

    @Override
    public <T> T getRequests(Class<T> requestsInterface) throws UciException {
        if (!REQUESTS.contains(requestsInterface)) {
            throw new UciException("Unsupported requests interface: " + requestsInterface);
        }
        return requestsInterface.cast(system);
    }

    @Override
    public void subscribeEventsAsync(Object listener, Class<?> eventsInterface) throws UciException {
        if (!EVENTS.contains(eventsInterface)) {
            throw new UciException("Unsupported events interface: " + eventsInterface);
        }
        if (!eventsInterface.isInstance(listener)) {
            throw new UciException("Listener " + listener + " does not implement " + eventsInterface.getName());
        }
        subscribers.computeIfAbsent(eventsInterface, k -> new CopyOnWriteArrayList<>()).add(listener);
        if (eventsInterface == UciGroupEvents.class) {
            List<GroupSetting> groups = system.groups();
            eventThread.execute(() -> ((UciGroupEvents) listener).groupSettingsChanged(groups));
        }
    }

    @Override
    public <T> EventsProvider<T> getEventsProvider(Class<T> eventsInterface) {
        return listener -> {
            try {
                subscribeEventsAsync(listener, eventsInterface);
            } catch (UciException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        };
    }

    public void close() {
        eventThread.shutdown();
    }

    /** Delivers an event to every subscriber of the events interface, later, on the event thread. */
    <T> void publish(Class<T> eventsInterface, Consumer<T> event) {
        for (Object listener : subscribers.getOrDefault(eventsInterface, List.of())) {
            eventThread.execute(() -> event.accept(eventsInterface.cast(listener)));
        }
    }
}
