// Stand-in for the telephone system's UCI 3.0 API: the direction of an ordered query.
package de.bravaria.integration.uci.java.v30.values;

public enum OrderDirection {
    ASC, DESC
}
