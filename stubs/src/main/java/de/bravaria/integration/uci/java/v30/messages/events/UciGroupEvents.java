// Stand-in for the telephone system's UCI 3.0 API: the listener of group changes.
package de.bravaria.integration.uci.java.v30.messages.events;

import de.bravaria.integration.uci.java.v30.types.GroupSetting;

import java.util.List;

public interface UciGroupEvents {

    void groupSettingsChanged(List<GroupSetting> groupSettings);
}
