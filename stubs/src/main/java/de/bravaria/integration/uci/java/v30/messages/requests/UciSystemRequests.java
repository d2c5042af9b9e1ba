// Stand-in for the telephone system's UCI 3.0 API: system setting requests.
package de.bravaria.integration.uci.java.v30.messages.requests;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.types.GlobalLineConfiguration;
import de.bravaria.integration.uci.java.v30.types.WebServerConfiguration;

public interface UciSystemRequests {

    GlobalLineConfiguration getGlobalLineConfiguration() throws UciException;

    void setGlobalLineConfiguration(GlobalLineConfiguration config) throws UciException;

    WebServerConfiguration getWebServerConfiguration() throws UciException;

    String getServerVersion() throws UciException;

    String getTimeZoneId() throws UciException;
}
