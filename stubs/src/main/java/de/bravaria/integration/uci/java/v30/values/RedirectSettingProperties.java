// Stand-in for the telephone system's UCI 3.0 API: the properties of a redirect setting, by name, with their types.
package de.bravaria.integration.uci.java.v30.values;

import java.util.List;

public enum RedirectSettingProperties {
    type(RedirectSettingType.class),
    enabled(Boolean.class),
    groupId(String.class),
    calledNumber(String.class),
    distinctCalledNumber(String.class),
    timeout(Integer.class),
    destinationType(RedirectSettingDestinationType.class),
    destination(String.class),
    lastDestinationNumber(String.class),
    lastDestinationMailbox(String.class),
    mailboxes(List.class);

    private final Class<?> valueType;

    RedirectSettingProperties(Class<?> valueType) {
        this.valueType = valueType;
    }

    public Class<?> getType() {
        return valueType;
    }
}
