// Stand-in for the telephone system's UCI 3.0 API: the listener of system setting changes.
package de.bravaria.integration.uci.java.v30.messages.events;

import de.bravaria.integration.uci.java.v30.types.GlobalLineConfiguration;

public interface UciSystemEvents {

    void receiveGlobalLineConfigChange(GlobalLineConfiguration config);
}
