// Stand-in for the telephone system's UCI 3.0 API: call monitor requests.
package de.bravaria.integration.uci.java.v30.messages.requests;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.types.MonitorListEntry;
import de.bravaria.integration.uci.java.v30.values.MonitorListEntryProperties;
import de.bravaria.integration.uci.java.v30.values.OrderDirection;

import java.util.Date;
import java.util.List;

public interface UciMonitorRequests {

    /** Null bounds, property and direction mean none, natural order and ASC; limit 0 means no limit. */
    List<MonitorListEntry> getMonitorListEntries(Date startedAfter, Date startedBefore, MonitorListEntryProperties orderProperty,
            OrderDirection orderDirection, int offset, int limit) throws UciException;

    String getMonitorFileDownloadPath(String entryId) throws UciException;

    byte[] downloadMonitorFile(String entryId) throws UciException;

    void deleteMonitorListEntry(String entryId) throws UciException;

    void deleteMonitorListEntries(List<String> entryIds) throws UciException;
}
