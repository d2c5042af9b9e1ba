/*
 * Adapts a list of RedirectSetting objects to a Swing table with eight fixed columns. Each column
 * is bound to one RedirectSettingProperties constant, and its cells are read or written through
 * Utils. The owning view model either replaces the whole list with setRedirectSettings or merges a
 * new snapshot with updateRedirectSettings, and both notify every registered listener with a
 * whole-table change. Edits reach only four columns, and changing the destination type also
 * rewrites the destination cell and refreshes it.
 */
package de.bravaria.examples.uci30.swing.viewmodel;

import de.bravaria.integration.uci.java.v30.types.RedirectSetting;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingProperties;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RedirectSettingsTableModel implements TableModel {

    /**
     * Maps a column index to the property shown there. The array is sized three fewer than the
     * enum's constants, and the static block fills indices 0 to 7, which the hard-coded column
     * numbers in isCellEditable and setValueAt rely on.
     */
    private static final RedirectSettingProperties[] columnOrder = new RedirectSettingProperties[RedirectSettingProperties.values().length - 3];

    /**
     * Guarded by its own monitor in add, remove and fire, so listeners may register from another
     * thread; notification runs while that lock is held.
     */
    private List<TableModelListener> listeners = new ArrayList<TableModelListener>(1);
    private List<RedirectSetting> redirectSettings = new ArrayList<RedirectSetting>();

    static {
        columnOrder[0] = RedirectSettingProperties.type;
        columnOrder[1] = RedirectSettingProperties.enabled;
        columnOrder[2] = RedirectSettingProperties.groupId;
        columnOrder[3] = RedirectSettingProperties.calledNumber;
        columnOrder[4] = RedirectSettingProperties.distinctCalledNumber;
        columnOrder[5] = RedirectSettingProperties.timeout;
        columnOrder[6] = RedirectSettingProperties.destinationType;
        columnOrder[7] = RedirectSettingProperties.destination;
    }

    /**
     * Stores the caller's list itself, so later merges by updateRedirectSettings and edits through
     * setValueAt change that same list object.
     */
    public void setRedirectSettings(List<RedirectSetting> redirectSettings) {
        this.redirectSettings = redirectSettings;
        fireTableChanged(new TableModelEvent(this));
    }

    public void addTableModelListener(TableModelListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public Class<?> getColumnClass(int columnIndex) {
        return columnOrder[columnIndex].getType();
    }

    public int getColumnCount() {
        return columnOrder.length;
    }

    public String getColumnName(int columnIndex) {
        return columnOrder[columnIndex].name();
    }

    public int getRowCount() {
        return redirectSettings.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return Utils.getProperty(columnOrder[columnIndex], redirectSettings.get(rowIndex));
    }

    /**
     * Only enabled (1), timeout (5), destinationType (6) and destination (7) are editable; these
     * numbers must stay in step with columnOrder.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 1:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    public List<RedirectSetting> getRedirectSettings() {
        return redirectSettings;
    }

    public RedirectSetting getRedirectSetting(int rowIndex) {
        return redirectSettings.get(rowIndex);
    }

    public void removeTableModelListener(TableModelListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Writes aimed at any other column fall through the switch and are ignored.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

        switch (columnIndex) {
            case 1:
            case 5:
            case 6:
            case 7:
                Utils.setProperty(columnOrder[columnIndex], redirectSettings.get(rowIndex), value);
                break;
        }

        // After a destination type change, the destination is swapped for the last value
        // remembered for that kind: switching to VOICEMAIL shows the last mailbox, and any other
        // type shows the last number. Only column 7 of this row is announced.
        if (columnIndex == 6) {    // update the destination column, if destination type is modified

            RedirectSetting redirectSetting = redirectSettings.get(rowIndex);

            if (redirectSetting.getDestinationType() == RedirectSettingDestinationType.VOICEMAIL) {
                redirectSetting.setDestination(redirectSetting.getLastDestinationMailbox());
            } else {
                redirectSetting.setDestination(redirectSetting.getLastDestinationNumber());
            }

            fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, 7, TableModelEvent.UPDATE));
        }
    }

    private void fireTableChanged(TableModelEvent e) {
        synchronized (listeners) {
            for (TableModelListener l : listeners) {
                l.tableChanged(e);
            }
        }
    }

    /**
     * Keys rows by calledNumber plus type. With current [A, B] and update [B', C], the first loop
     * gives [A, B', C] and the second loop drops A, leaving [B', C]. Surviving rows keep their
     * place and new ones are appended at the end.
     */
    public void updateRedirectSettings(List<RedirectSetting> updatedRedirectSettings) {

        for (RedirectSetting updatedSetting : updatedRedirectSettings) {
            int row = getRedirectSettingRow(redirectSettings, updatedSetting.getCalledNumber(), updatedSetting.getType());
            if (row < 0) {
                redirectSettings.add(updatedSetting);
            } else {
                redirectSettings.set(row, updatedSetting);
            }
        }

        Iterator<RedirectSetting> iter = redirectSettings.iterator();
        while (iter.hasNext()) {
            RedirectSetting redirectSetting = iter.next();
            int row = getRedirectSettingRow(updatedRedirectSettings, redirectSetting.getCalledNumber(), redirectSetting.getType());
            if (row < 0) {
                iter.remove();
            }
        }


        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Linear search that returns the first index whose type is identical and whose calledNumber is
     * equal, or -1; a null calledNumber argument throws NullPointerException from equals.
     */
    private static int getRedirectSettingRow(List<RedirectSetting> settings, String calledNumber, RedirectSettingType type) {

        for (int row = 0; row < settings.size(); row++) {
            RedirectSetting setting = settings.get(row);
            if (type == setting.getType() && calledNumber.equals(setting.getCalledNumber())) {
                return row;
            }
        }

        return -1;
    }
}
