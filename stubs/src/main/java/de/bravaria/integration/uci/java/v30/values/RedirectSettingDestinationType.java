// Stand-in for the telephone system's UCI 3.0 API: where a call is redirected to.
package de.bravaria.integration.uci.java.v30.values;

public enum RedirectSettingDestinationType {
    NUMBER, VOICEMAIL
}
