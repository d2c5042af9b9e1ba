// Stand-in for the telephone system's UCI 3.0 API: redirect (call forwarding) requests.
package de.bravaria.integration.uci.java.v30.messages.requests;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.types.RedirectSetting;
import de.bravaria.integration.uci.java.v30.values.OrderDirection;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingProperties;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingType;

import java.util.List;

public interface UciRedirectRequests {

    /** groupRestriction: "" or null for all, "NON_GROUP" for settings without a group, else a group id. */
    List<RedirectSetting> getRedirectSettings(RedirectSettingType typeRestriction, String groupRestriction,
            RedirectSettingProperties orderProperty, OrderDirection orderDirection) throws UciException;

    void setRedirectSetting(RedirectSetting redirectSetting) throws UciException;

    void setRedirectSettings(List<RedirectSetting> redirectSettings) throws UciException;
}
