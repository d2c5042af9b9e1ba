// Stand-in for the telephone system's UCI 3.0 API: the listener of redirect setting changes.
package de.bravaria.integration.uci.java.v30.messages.events;

import de.bravaria.integration.uci.java.v30.types.RedirectSetting;

import java.util.List;

public interface UciRedirectEvents {

    void redirectSettingsChanged(List<RedirectSetting> redirectSettings);
}
