// Stand-in for the telephone system (a device) behind the UCI 3.0 client: kept in memory, it answers every request
// from its own state, hands out copies as a remote server would, and pushes events through its connection.
package de.bravaria.integration.uci.v30.client;

import static de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType.NUMBER;
import static de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType.VOICEMAIL;
import static de.bravaria.integration.uci.java.v30.values.RedirectSettingType.BUSY;
import static de.bravaria.integration.uci.java.v30.values.RedirectSettingType.NO_ANSWER;
import static de.bravaria.integration.uci.java.v30.values.RedirectSettingType.UNCONDITIONAL;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.events.UciRedirectEvents;
import de.bravaria.integration.uci.java.v30.messages.events.UciSystemEvents;
import de.bravaria.integration.uci.java.v30.messages.requests.UciMonitorRequests;
import de.bravaria.integration.uci.java.v30.messages.requests.UciPermissionRequests;
import de.bravaria.integration.uci.java.v30.messages.requests.UciRedirectRequests;
import de.bravaria.integration.uci.java.v30.messages.requests.UciSystemRequests;
import de.bravaria.integration.uci.java.v30.types.GlobalLineConfiguration;
import de.bravaria.integration.uci.java.v30.types.GroupSetting;
import de.bravaria.integration.uci.java.v30.types.Mailbox;
import de.bravaria.integration.uci.java.v30.types.MonitorListEntry;
import de.bravaria.integration.uci.java.v30.types.RedirectSetting;
import de.bravaria.integration.uci.java.v30.types.WebServerConfiguration;
import de.bravaria.integration.uci.java.v30.values.MonitorListEntryProperties;
import de.bravaria.integration.uci.java.v30.values.OrderDirection;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingProperties;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingType;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

class TelephoneSystem implements UciRedirectRequests, UciSystemRequests, UciMonitorRequests, UciPermissionRequests {

    private static final String TIME_ZONE_ID = "Europe/Berlin";
    private static final String NON_GROUP = "NON_GROUP";

    private final UciConnection connection;
    private final List<GroupSetting> groups = List.of(new GroupSetting("g1", "Sales"), new GroupSetting("g2", "Support"),
            new GroupSetting("g3", "Management"));
    private final List<RedirectSetting> redirects = new ArrayList<>();
    private final List<MonitorListEntry> entries = new ArrayList<>();
    private final List<String> permissions = new ArrayList<>(List.of("MONITOR_READ"));
    private GlobalLineConfiguration line = new GlobalLineConfiguration();
    private final WebServerConfiguration webServer = new WebServerConfiguration();

    TelephoneSystem(UciConnection connection) {
        this.connection = connection;
        redirect(UNCONDITIONAL, true, "g1", "201", null, NUMBER, "+493055501");
        redirect(BUSY, true, "g1", "201", null, VOICEMAIL, "2012");
        redirect(NO_ANSWER, false, "g2", "202", 20, VOICEMAIL, "2021");
        redirect(UNCONDITIONAL, false, null, "203", null, VOICEMAIL, "2032");
        redirect(BUSY, true, null, "204", null, NUMBER, "205");
        redirect(NO_ANSWER, true, "g3", "205", 15, NUMBER, "+4917055502");
        entry("+493055510", "201", 5, 9, 12, 4);
        entry("202", "+4989555120", 3, 14, 30, 12);
        entry("+4917055530", "205", 12, 8, 5, 1);
        entry("204", "203", 7, 17, 45, 23);
        entry("+493055540", "202", 3, 10, 0, 7);
        entry("201", "+4940555150", 9, 11, 20, 2);
        line.setLineName("Main line");
        line.setCountryCode("49");
        line.setAreaCode("30");
        line.setLocalNumber("55500");
        webServer.setHostName("localhost");
        webServer.setPort(8080);
        webServer.setHttpsEnabled(false);
    }

    private void redirect(RedirectSettingType type, boolean enabled, String groupId, String calledNumber, Integer timeout,
            RedirectSettingDestinationType destinationType, String destination) {
        RedirectSetting setting = new RedirectSetting();
        setting.setType(type);
        setting.setEnabled(enabled);
        setting.setGroupId(groupId);
        setting.setCalledNumber(calledNumber);
        setting.setDistinctCalledNumber("+49 30 55500-" + calledNumber);
        setting.setTimeout(timeout);
        setting.setMailboxes(List.of(new Mailbox(calledNumber + "1", "Mailbox " + calledNumber),
                new Mailbox(calledNumber + "2", "Team mailbox " + calledNumber)));
        setting.setLastDestinationNumber("+493055599");
        setting.setLastDestinationMailbox(calledNumber + "1");
        setting.setDestinationType(destinationType);
        setting.setDestination(destination);
        remember(setting);
        redirects.add(setting);
    }

    private void entry(String callingNumber, String calledNumber, int day, int hour, int minute, int minutes) {
        MonitorListEntry entry = new MonitorListEntry();
        entry.setId(String.valueOf(entries.size() + 1));
        entry.setCallingNumber(callingNumber);
        entry.setCalledNumber(calledNumber);
        ZonedDateTime start = ZonedDateTime.of(2024, 3, day, hour, minute, 0, 0, ZoneId.of(TIME_ZONE_ID));
        entry.setMonitortimestart(Date.from(start.toInstant()));
        entry.setMonitortimeend(Date.from(start.plusMinutes(minutes).plusSeconds(13 * day).toInstant()));
        entry.setFile("call-" + entry.getId() + ".wav");
        entries.add(entry);
    }

    /** Keeps the destination as the last number or the last mailbox, according to its type. */
    private static void remember(RedirectSetting setting) {
        if (setting.getDestination() != null) {
            if (setting.getDestinationType() == VOICEMAIL) {
                setting.setLastDestinationMailbox(setting.getDestination());
            } else {
                setting.setLastDestinationNumber(setting.getDestination());
            }
        }
    }

    static <T> List<T> copies(Collection<T> beans, UnaryOperator<T> copy) {
        return beans.stream().map(copy).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Orders by the named bean property, nulls first; no property keeps the natural order. DESC reverses. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> List<T> sorted(List<T> beans, Object property, OrderDirection direction) throws UciException {
        List<T> result = new ArrayList<>(beans);
        if (property != null) {
            Map<T, Comparable> keys = new IdentityHashMap<>();
            for (T bean : result) {
                keys.put(bean, key(bean, property.toString()));
            }
            Comparator<Comparable> order = Comparator.nullsFirst(Comparator.naturalOrder());
            result.sort((a, b) -> order.compare(keys.get(a), keys.get(b)));
        }
        if (direction == OrderDirection.DESC) {
            Collections.reverse(result);
        }
        return result;
    }

    private static Comparable<?> key(Object bean, String property) throws UciException {
        try {
            Object value = new PropertyDescriptor(property, bean.getClass()).getReadMethod().invoke(bean);
            return value == null || value instanceof Comparable ? (Comparable<?>) value : value.toString();
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new UciException("Cannot order by " + property, e);
        }
    }

    synchronized List<GroupSetting> groups() {
        return copies(groups, GroupSetting::new);
    }

    @Override
    public synchronized List<RedirectSetting> getRedirectSettings(RedirectSettingType typeRestriction, String groupRestriction,
            RedirectSettingProperties orderProperty, OrderDirection orderDirection) throws UciException {
        List<RedirectSetting> found = redirects.stream()
                .filter(r -> typeRestriction == null || r.getType() == typeRestriction)
                .filter(r -> groupRestriction == null || groupRestriction.isEmpty()
                        || (NON_GROUP.equals(groupRestriction) ? r.getGroupId() == null : groupRestriction.equals(r.getGroupId())))
                .collect(Collectors.toList());
        return copies(sorted(found, orderProperty, orderDirection), RedirectSetting::new);
    }

    @Override
    public void setRedirectSetting(RedirectSetting redirectSetting) throws UciException {
        setRedirectSettings(Collections.singletonList(redirectSetting));
    }

    /** Checks every setting before storing any; then tells the subscribers the full list. */
    @Override
    public synchronized void setRedirectSettings(List<RedirectSetting> redirectSettings) throws UciException {
        if (redirectSettings == null) {
            throw new UciException("No redirect settings given");
        }
        List<RedirectSetting> stored = new ArrayList<>();
        for (RedirectSetting received : redirectSettings) {
            stored.add(find(received));
        }
        for (int i = 0; i < stored.size(); i++) {
            RedirectSetting received = redirectSettings.get(i);
            RedirectSetting setting = stored.get(i);
            setting.setEnabled(received.getEnabled());
            setting.setTimeout(received.getTimeout());
            setting.setDestinationType(received.getDestinationType());
            setting.setDestination(received.getDestination());
            remember(setting);
        }
        List<RedirectSetting> all = copies(redirects, RedirectSetting::new);
        connection.publish(UciRedirectEvents.class, listener -> listener.redirectSettingsChanged(copies(all, RedirectSetting::new)));
    }

    private RedirectSetting find(RedirectSetting wanted) throws UciException {
        if (wanted != null) {
            for (RedirectSetting setting : redirects) {
                if (setting.getType() == wanted.getType() && Objects.equals(setting.getCalledNumber(), wanted.getCalledNumber())) {
                    return setting;
                }
            }
        }
        throw new UciException("Unknown redirect setting: " + wanted);
    }

    @Override
    public synchronized GlobalLineConfiguration getGlobalLineConfiguration() {
        return new GlobalLineConfiguration(line);
    }

    @Override
    public synchronized void setGlobalLineConfiguration(GlobalLineConfiguration config) throws UciException {
        if (config == null) {
            throw new UciException("No global line configuration given");
        }
        GlobalLineConfiguration stored = new GlobalLineConfiguration(config);
        line = stored;
        connection.publish(UciSystemEvents.class, listener -> listener.receiveGlobalLineConfigChange(new GlobalLineConfiguration(stored)));
    }

    @Override
    public synchronized WebServerConfiguration getWebServerConfiguration() {
        return new WebServerConfiguration(webServer);
    }

    @Override
    public String getServerVersion() {
        return "UCI 3.0.0 (in-memory telephone system)";
    }

    @Override
    public String getTimeZoneId() {
        return TIME_ZONE_ID;
    }

    @Override
    public synchronized List<MonitorListEntry> getMonitorListEntries(Date startedAfter, Date startedBefore, MonitorListEntryProperties orderProperty,
            OrderDirection orderDirection, int offset, int limit) throws UciException {
        if (offset < 0 || limit < 0) {
            throw new UciException("Offset and limit must not be negative: " + offset + ", " + limit);
        }
        List<MonitorListEntry> found = entries.stream()
                .filter(e -> startedAfter == null || e.getMonitortimestart().after(startedAfter))
                .filter(e -> startedBefore == null || e.getMonitortimestart().before(startedBefore))
                .collect(Collectors.toList());
        return sorted(found, orderProperty, orderDirection).stream().skip(offset).limit(limit == 0 ? Long.MAX_VALUE : limit)
                .map(MonitorListEntry::new).collect(Collectors.toCollection(ArrayList::new));
    }

    private MonitorListEntry entry(String entryId) throws UciException {
        for (MonitorListEntry entry : entries) {
            if (entry.getId().equals(entryId)) {
                return entry;
            }
        }
        throw new UciException("Unknown call monitor entry: " + entryId);
    }

    @Override
    public synchronized String getMonitorFileDownloadPath(String entryId) throws UciException {
        return "/recordings/" + entry(entryId).getFile();
    }

    /** The recording: a small byte array made from the entry. */
    @Override
    public synchronized byte[] downloadMonitorFile(String entryId) throws UciException {
        return ("recording of " + entry(entryId)).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void deleteMonitorListEntry(String entryId) throws UciException {
        deleteMonitorListEntries(Collections.singletonList(entryId));
    }

    /** Deletes all or, if one id is unknown, none. */
    @Override
    public synchronized void deleteMonitorListEntries(List<String> entryIds) throws UciException {
        if (entryIds == null) {
            throw new UciException("No entry ids given");
        }
        List<MonitorListEntry> doomed = new ArrayList<>();
        for (String entryId : entryIds) {
            doomed.add(entry(entryId));
        }
        entries.removeAll(doomed);
    }

    @Override
    public synchronized void requestPermission(String permissionName) throws UciException {
        if (permissionName == null || permissionName.isBlank()) {
            throw new UciException("A permission needs a name");
        }
        if (!permissions.contains(permissionName)) {
            permissions.add(permissionName);
        }
    }

    @Override
    public synchronized List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }
}
