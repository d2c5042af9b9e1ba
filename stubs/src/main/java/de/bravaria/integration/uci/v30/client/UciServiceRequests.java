// Stand-in for the telephone system's UCI 3.0 client: hands out the request interfaces and subscribes event listeners.
package de.bravaria.integration.uci.v30.client;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.v30.client.utils.EventsProvider;

public interface UciServiceRequests {

    <T> T getRequests(Class<T> requestsInterface) throws UciException;

    void subscribeEventsAsync(Object listener, Class<?> eventsInterface) throws UciException;

    <T> EventsProvider<T> getEventsProvider(Class<T> eventsInterface);
}
