// Stand-in for the telephone system's UCI 3.0 client: subscribes listeners of one events interface.
package de.bravaria.integration.uci.v30.client.utils;

public interface EventsProvider<T> {

    void subscribeEvents(T listener);
}
