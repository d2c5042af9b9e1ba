// Stand-in for the telephone system's UCI 3.0 API: the properties of a call monitor entry, by name.
package de.bravaria.integration.uci.java.v30.values;

public enum MonitorListEntryProperties {
    id, callingNumber, calledNumber, monitortimestart, monitortimeend, file
}
