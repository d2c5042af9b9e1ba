/*
 * Holds the call-monitor query criteria as bound bean properties, runs the query through
 * UciMonitorRequests and exposes the resulting entries as a table model with one column per
 * MonitorListEntryProperties constant. The view's selection model writes the selected rows into
 * selectedRows before its listeners run. selectedRowsListener then fires the enable flags for the
 * entry actions, and the download-path, download and delete actions read their rows from that same
 * holder. setUciServiceRequests must be called before any action runs, because every action goes
 * through monitorRequests. Server failures and unparsable offset or limit text are printed to
 * standard error rather than shown to the user.
 */
package de.bravaria.examples.uci30.swing.viewmodel;

import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.requests.UciMonitorRequests;
import de.bravaria.integration.uci.java.v30.types.MonitorListEntry;
import de.bravaria.integration.uci.java.v30.values.MonitorListEntryProperties;
import de.bravaria.integration.uci.java.v30.values.OrderDirection;
import de.bravaria.integration.uci.v30.client.UciServiceRequests;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Queries, downloads and deletes call monitor entries; the entry actions follow the selected rows.
 */
public class MonitorCallViewModel {

    /**
     * Column index i shows constant i, so the columns follow the enum's declaration order and are
     * named after the constants.
     */
    private static final MonitorListEntryProperties[] columns = MonitorListEntryProperties.values();

    /**
     * Stays null until setUciServiceRequests has run.
     */
    private UciMonitorRequests monitorRequests;
    private final GeneralViewTasks generalViewTasks;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private String downloadPathMonitor = "";
    /**
     * Offset and limit are kept as the text the fields hold and are parsed only when a query runs,
     * so invalid text is accepted here and fails at query time.
     */
    private String limitMonitor = "0";
    private String offsetMonitor = "0";
    /**
     * Null dates, order property and direction are passed to the query as null; the combos offer
     * null as their first choice, built by createArrayWithLeadingNull.
     */
    private Date startedAfterMonitor;
    private Date startedBeforeMonitor;
    private OrderDirection orderDirectionMonitor;
    private MonitorListEntryProperties monitorListEntryProperties;

    /**
     * Each query replaces this list rather than changing it, and the table model reads it on every
     * call, so a refresh only needs the change event.
     */
    private List<MonitorListEntry> entries = new ArrayList<MonitorListEntry>();
    /**
     * The selected rows as an int[], written by the table's selection model before its listeners run.
     */
    private final ValueHolder selectedRows = new ValueHolder(new int[0]);

    /**
     * AbstractTableModel leaves cells non-editable by default and no setValueAt is defined, so the
     * monitor table is read-only.
     */
    private final AbstractTableModel monitorListTableModel = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return entries.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column].name();
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Utils.getProperty calls the entry getter whose bean property name equals the column
            // constant's name.
            return Utils.getProperty(columns[column], entries.get(row));
        }
    };

    /**
     * The listeners are created once and kept in fields, so each getter hands out the same
     * instance every time.
     */
    private final ActionListener allMonitorsActionListener = e -> doGetMonitorEntries();
    private final ActionListener getDownloadFileUrlMonitorEntryActionListener = e -> doGetDownloadPath();
    private final ActionListener downloadMonitorEntryActionListener = e -> doDownloadFile();
    private final ActionListener deleteMonitorEntriesActionListener = e -> doDeleteEntries();

    /**
     * Fires the flags with a null old value, so the change event is always sent. For example, with
     * two selected rows the count is 2, which makes the three single-entry flags false and
     * deleteEntriesIsAllowed true. With no rows selected, all four flags are false.
     */
    private final ListSelectionListener selectedRowsListener = e -> {
        int count = getSelectedRowIndices().length;
        changeSupport.firePropertyChange("getDownloadPathIsAllowed", null, count == 1);
        changeSupport.firePropertyChange("downloadEntryIsAllowed", null, count == 1);
        changeSupport.firePropertyChange("deleteEntryIsAllowed", null, count == 1);
        changeSupport.firePropertyChange("deleteEntriesIsAllowed", null, count > 0);
    };

    public MonitorCallViewModel(GeneralViewTasks generalViewTasks) {
        this.generalViewTasks = generalViewTasks;
    }

    public void setUciServiceRequests(UciServiceRequests uciServiceRequests) throws UciException {
        // A UciException from getRequests propagates to the caller and leaves monitorRequests
        // unset.
        monitorRequests = uciServiceRequests.getRequests(UciMonitorRequests.class);
    }

    private void doGetMonitorEntries() {
        try {
            // The text is trimmed before parsing, so " 2 " becomes 2, while empty or non-numeric
            // text throws NumberFormatException. When that happens, or when the request fails,
            // entries and the table stay as they were.
            entries = monitorRequests.getMonitorListEntries(startedAfterMonitor, startedBeforeMonitor, monitorListEntryProperties,
                    orderDirectionMonitor, Integer.parseInt(offsetMonitor.trim()), Integer.parseInt(limitMonitor.trim()));
            // A full change makes the table clear its selection, which disables the entry buttons.
            monitorListTableModel.fireTableDataChanged();
        } catch (UciException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder starts as an empty int[] and afterwards always holds what getSelectedIndices
     * returned, which lists the selected rows in ascending order.
     */
    private int[] getSelectedRowIndices() {
        return (int[]) selectedRows.getValue();
    }

    private MonitorListEntry getSelectedEntry() {
        // Uses the first selected row and needs at least one selected row. The flags fired by
        // selectedRowsListener enable the single-entry actions only when exactly one row is
        // selected.
        return entries.get(getSelectedRowIndices()[0]);
    }

    private void doGetDownloadPath() {
        try {
            // The path is stored through the setter so that a downloadPathMonitor change event
            // reaches the bound field; the test expects "/recordings/call-6.wav" here.
            setDownloadPathMonitor(monitorRequests.getMonitorFileDownloadPath(getSelectedEntry().getId()));
        } catch (UciException e) {
            e.printStackTrace();
        }
    }

    private void doDownloadFile() {
        MonitorListEntry entry = getSelectedEntry();
        try {
            // Keeps only the file-name part of the entry's file path and places it in the temp
            // directory, so a path ending in call-6.wav becomes tmpdir/call-6.wav. Files.write
            // with no options creates the file or overwrites an existing one.
            Path file = Paths.get(System.getProperty("java.io.tmpdir")).resolve(Paths.get(entry.getFile()).getFileName());
            Files.write(file, monitorRequests.downloadMonitorFile(entry.getId()));
            // The info message is shown only after the file was written; a failed download or
            // write only prints the stack trace.
            generalViewTasks.displayInfo("Download File", "Saved to " + file);
        } catch (UciException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the selected entries, then queries again with the same criteria.
     */
    private void doDeleteEntries() {
        // Ids are collected in ascending row order, and the rows must be read before the later
        // query replaces entries.
        List<String> ids = new ArrayList<String>();
        for (int row : getSelectedRowIndices()) {
            ids.add(entries.get(row).getId());
        }
        try {
            // A single id goes to the single-entry request, and any other count, including zero,
            // goes to the list request.
            if (ids.size() == 1) {
                monitorRequests.deleteMonitorListEntry(ids.get(0));
            } else {
                monitorRequests.deleteMonitorListEntries(ids);
            }
        } catch (UciException e) {
            e.printStackTrace();
        }
        // Queries again even when the delete failed. The full data change clears the table
        // selection, so every entry flag turns false.
        doGetMonitorEntries();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public String getDownloadPathMonitor() {
        return downloadPathMonitor;
    }

    /**
     * PropertyChangeSupport sends no event when the old and new values are equal and not null, so
     * setting the same value twice notifies only once.
     */
    public void setDownloadPathMonitor(String downloadPathMonitor) {
        String old = this.downloadPathMonitor;
        this.downloadPathMonitor = downloadPathMonitor;
        changeSupport.firePropertyChange("downloadPathMonitor", old, downloadPathMonitor);
    }

    public String getLimitMonitor() {
        return limitMonitor;
    }

    public void setLimitMonitor(String limitMonitor) {
        String old = this.limitMonitor;
        this.limitMonitor = limitMonitor;
        changeSupport.firePropertyChange("limitMonitor", old, limitMonitor);
    }

    public String getOffsetMonitor() {
        return offsetMonitor;
    }

    public void setOffsetMonitor(String offsetMonitor) {
        String old = this.offsetMonitor;
        this.offsetMonitor = offsetMonitor;
        changeSupport.firePropertyChange("offsetMonitor", old, offsetMonitor);
    }

    public Date getStartedAfterMonitor() {
        return startedAfterMonitor;
    }

    public void setStartedAfterMonitor(Date startedAfterMonitor) {
        Date old = this.startedAfterMonitor;
        this.startedAfterMonitor = startedAfterMonitor;
        changeSupport.firePropertyChange("startedAfterMonitor", old, startedAfterMonitor);
    }

    public Date getStartedBeforeMonitor() {
        return startedBeforeMonitor;
    }

    public void setStartedBeforeMonitor(Date startedBeforeMonitor) {
        Date old = this.startedBeforeMonitor;
        this.startedBeforeMonitor = startedBeforeMonitor;
        changeSupport.firePropertyChange("startedBeforeMonitor", old, startedBeforeMonitor);
    }

    public OrderDirection getOrderDirectionMonitor() {
        return orderDirectionMonitor;
    }

    public void setOrderDirectionMonitor(OrderDirection orderDirectionMonitor) {
        OrderDirection old = this.orderDirectionMonitor;
        this.orderDirectionMonitor = orderDirectionMonitor;
        changeSupport.firePropertyChange("orderDirectionMonitor", old, orderDirectionMonitor);
    }

    public MonitorListEntryProperties getMonitorListEntryProperties() {
        return monitorListEntryProperties;
    }

    public void setMonitorListEntryProperties(MonitorListEntryProperties monitorListEntryProperties) {
        MonitorListEntryProperties old = this.monitorListEntryProperties;
        this.monitorListEntryProperties = monitorListEntryProperties;
        changeSupport.firePropertyChange("monitorListEntryProperties", old, monitorListEntryProperties);
    }

    public OrderDirection[] getOrderDirectionMonitorValues() {
        // Each call returns a new array with null at index 0, which the combo shows as the choice
        // for no ordering direction.
        return Utils.createArrayWithLeadingNull(OrderDirection.values());
    }

    public MonitorListEntryProperties[] getMonitorListEntryPropertiesValues() {
        return Utils.createArrayWithLeadingNull(MonitorListEntryProperties.values());
    }

    public TableModel getMonitorListTableModel() {
        return monitorListTableModel;
    }

    /**
     * The view's selection model writes the selected indices into this holder as an int[].
     */
    public ValueModel getSelectedRows() {
        return selectedRows;
    }

    public ListSelectionListener getSelectedRowsListener() {
        return selectedRowsListener;
    }

    public ActionListener getAllMonitorsActionListener() {
        return allMonitorsActionListener;
    }

    public ActionListener getGetDownloadFileUrlMonitorEntryActionListener() {
        return getDownloadFileUrlMonitorEntryActionListener;
    }

    public ActionListener getDownloadMonitorEntryActionListener() {
        return downloadMonitorEntryActionListener;
    }

    /**
     * Returns the same listener as getDeleteMonitorEntriesActionListener. With one selected row,
     * doDeleteEntries sends the single-entry delete request.
     */
    public ActionListener getDeleteMonitorEntryActionListener() {
        return deleteMonitorEntriesActionListener;
    }

    public ActionListener getDeleteMonitorEntriesActionListener() {
        return deleteMonitorEntriesActionListener;
    }
}
