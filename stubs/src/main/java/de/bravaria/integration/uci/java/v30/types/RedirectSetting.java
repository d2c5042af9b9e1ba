// Stand-in for the telephone system's UCI 3.0 API: a redirect (call forwarding) setting of one called number.
package de.bravaria.integration.uci.java.v30.types;

import de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingType;

import java.util.ArrayList;
import java.util.List;

public class RedirectSetting {

    private RedirectSettingType type;
    private Boolean enabled;
    private String groupId;
    private String calledNumber;
    private String distinctCalledNumber;
    private Integer timeout;
    private RedirectSettingDestinationType destinationType;
    private String destination;
    private String lastDestinationNumber;
    private String lastDestinationMailbox;
    private List<Mailbox> mailboxes;

    public RedirectSetting() {
    }

    public RedirectSetting(RedirectSetting other) {
        type = other.type;
        enabled = other.enabled;
        groupId = other.groupId;
        calledNumber = other.calledNumber;
        distinctCalledNumber = other.distinctCalledNumber;
        timeout = other.timeout;
        destinationType = other.destinationType;
        destination = other.destination;
        lastDestinationNumber = other.lastDestinationNumber;
        lastDestinationMailbox = other.lastDestinationMailbox;
        if (other.mailboxes != null) {
            mailboxes = new ArrayList<>();
            for (Mailbox mailbox : other.mailboxes) {
                mailboxes.add(new Mailbox(mailbox));
            }
        }
    }

    public RedirectSettingType getType() {
        return type;
    }

    public void setType(RedirectSettingType type) {
        this.type = type;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public String getDistinctCalledNumber() {
        return distinctCalledNumber;
    }

    public void setDistinctCalledNumber(String distinctCalledNumber) {
        this.distinctCalledNumber = distinctCalledNumber;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public RedirectSettingDestinationType getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(RedirectSettingDestinationType destinationType) {
        this.destinationType = destinationType;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getLastDestinationNumber() {
        return lastDestinationNumber;
    }

    public void setLastDestinationNumber(String lastDestinationNumber) {
        this.lastDestinationNumber = lastDestinationNumber;
    }

    public String getLastDestinationMailbox() {
        return lastDestinationMailbox;
    }

    public void setLastDestinationMailbox(String lastDestinationMailbox) {
        this.lastDestinationMailbox = lastDestinationMailbox;
    }

    public List<Mailbox> getMailboxes() {
        return mailboxes;
    }

    public void setMailboxes(List<Mailbox> mailboxes) {
        this.mailboxes = mailboxes;
    }

    @Override
    public String toString() {
        return "RedirectSetting[" + type + " " + calledNumber + ", enabled=" + enabled + ", groupId=" + groupId + ", timeout=" + timeout + ", "
                + destinationType + " " + destination + "]";
    }
}
