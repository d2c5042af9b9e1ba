// Stand-in for the telephone system's UCI 3.0 API: when a call is redirected.
package de.bravaria.integration.uci.java.v30.values;

public enum RedirectSettingType {
    UNCONDITIONAL, BUSY, NO_ANSWER
}
