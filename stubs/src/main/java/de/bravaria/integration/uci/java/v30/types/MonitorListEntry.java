// Stand-in for the telephone system's UCI 3.0 API: one entry of the call monitor list, with its recording file.
package de.bravaria.integration.uci.java.v30.types;

import java.util.Date;

public class MonitorListEntry {

    private String id;
    private String callingNumber;
    private String calledNumber;
    private Date monitortimestart;
    private Date monitortimeend;
    private String file;

    public MonitorListEntry() {
    }

    public MonitorListEntry(MonitorListEntry other) {
        id = other.id;
        callingNumber = other.callingNumber;
        calledNumber = other.calledNumber;
        monitortimestart = other.monitortimestart == null ? null : new Date(other.monitortimestart.getTime());
        monitortimeend = other.monitortimeend == null ? null : new Date(other.monitortimeend.getTime());
        file = other.file;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    public Date getMonitortimestart() {
        return monitortimestart;
    }

    public void setMonitortimestart(Date monitortimestart) {
        this.monitortimestart = monitortimestart;
    }

    public Date getMonitortimeend() {
        return monitortimeend;
    }

    public void setMonitortimeend(Date monitortimeend) {
        this.monitortimeend = monitortimeend;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "MonitorListEntry[id=" + id + ", " + callingNumber + " -> " + calledNumber + ", " + monitortimestart + " - " + monitortimeend
                + ", file=" + file + "]";
    }
}
