/*
 * Connects the redirect settings screen to the UCI service. It holds the filter and sort choices,
 * a table model of settings, and action listeners that fetch the list or send one or all rows
 * back. Group events from the provider given at construction refresh the group choices. Redirect
 * events, subscribed once setUciServiceRequests has run, are filtered by type and merged into the
 * table. Every setter reports its change through PropertyChangeSupport so bound widgets can
 * follow, and setUciServiceRequests must run before any action listener fires, since each one
 * calls redirectRequests.
 */
package de.bravaria.examples.uci30.swing.viewmodel;

import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.events.UciGroupEvents;
import de.bravaria.integration.uci.java.v30.messages.events.UciRedirectEvents;
import de.bravaria.integration.uci.java.v30.messages.requests.UciRedirectRequests;
import de.bravaria.integration.uci.java.v30.types.GroupSetting;
import de.bravaria.integration.uci.java.v30.types.RedirectSetting;
import de.bravaria.integration.uci.java.v30.values.OrderDirection;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingProperties;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingType;
import de.bravaria.integration.uci.v30.client.UciServiceRequests;
import de.bravaria.integration.uci.v30.client.utils.EventsProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

public class RedirectViewModel implements UciRedirectEvents, UciGroupEvents {

    /**
     * Set only by setUciServiceRequests and null until then.
     */
    private UciRedirectRequests redirectRequests;

    /**
     * Each listener is created once, so the getters hand out the same instance and a view can
     * later remove exactly what it added.
     */
    private final ActionListener getRedirectSettingsActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            doGetRedirectSettings();
        }
    };
    private final ActionListener setRedirectSettingActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            doSetRedirectSetting();
        }
    };
    private final ActionListener setRedirectSettingsActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            doSetRedirectSettings();
        }
    };

    private final RedirectSettingsTableModel redirectSettingsTableModel = new RedirectSettingsTableModel();
    /**
     * Row index into the table model; -1 means no selection and makes doSetRedirectSetting do
     * nothing.
     */
    private int selectedRow = -1;

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);


    /**
     * Null means no type filter, both for the request in doGetRedirectSettings and for incoming
     * redirect events.
     */
    private RedirectSettingType typeRestriction;
    private RedirectSettingProperties orderProperty;
    private OrderDirection orderDirection;

    /**
     * Holds either a String from the choice list ("" or "NON_GROUP") or a GroupSetting;
     * doGetRedirectSettings turns a GroupSetting into its id.
     */
    private Object groupRestriction = "";
    private List<Object> groupRestrictionValues;

    public RedirectViewModel(EventsProvider<UciGroupEvents> groupEventsProvider) {

        // Seeds the choices with the two fixed string entries before any group event arrives.
        setGroupRestrictionValues(Collections.<GroupSetting>emptyList());
        groupEventsProvider.subscribeEvents(this);
    }

    public void setUciServiceRequests(UciServiceRequests uciServiceRequests) throws UciException {
        redirectRequests = uciServiceRequests.getRequests(UciRedirectRequests.class);
        uciServiceRequests.subscribeEventsAsync(this, UciRedirectEvents.class);
    }

    @Override
    public void groupSettingsChanged(List<GroupSetting> groupSettings) {

        setGroupRestrictionValues(groupSettings);
    }

    @Override
    public void redirectSettingsChanged(List<RedirectSetting> redirectSettings) {

        // Removes settings of other types from the incoming list in place, so that list must
        // support Iterator.remove. Because the merge that follows drops rows absent from its
        // input, rows of other types also leave the table.
        if (typeRestriction != null) {

            Iterator<RedirectSetting> iter = redirectSettings.iterator();
            while (iter.hasNext()) {
                if (iter.next().getType() != typeRestriction) {
                    iter.remove();
                }
            }
        }

        redirectSettingsTableModel.updateRedirectSettings(redirectSettings);
    }

    private void doGetRedirectSettings() {
        try {
            // A GroupSetting yields its id and anything else is cast to String, so a value of
            // another type throws ClassCastException here.
            String groupRestriction = this.groupRestriction instanceof GroupSetting ? ((GroupSetting) this.groupRestriction).getId() : (String) this.groupRestriction;
            List<RedirectSetting> redirectSettings = redirectRequests.getRedirectSettings(typeRestriction, groupRestriction, orderProperty, orderDirection);
            // Replaces the table contents wholesale, unlike the merge used for pushed events.
            redirectSettingsTableModel.setRedirectSettings(redirectSettings);
        } catch (UciException e) {
            // Failures are only printed, and the table keeps its previous rows.
            e.printStackTrace();
        }
    }

    private void doSetRedirectSetting() {

        // Sends just the selected row's object, including any edits made through the table.
        if (selectedRow >= 0) {

            RedirectSetting redirectSetting = redirectSettingsTableModel.getRedirectSetting(selectedRow);

            try {
                redirectRequests.setRedirectSetting(redirectSetting);
            } catch (UciException e) {
                e.printStackTrace();
            }
        }
    }

    private void doSetRedirectSettings() {
        try {
            // Sends the model's live list, so every edited row goes out in one request.
            redirectRequests.setRedirectSettings(redirectSettingsTableModel.getRedirectSettings());
        } catch (UciException e) {
            e.printStackTrace();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public final static String PROPERTY_SELECTED_ROW = "selectedRow";

    public int getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(int selectedRow) {
        int old = this.selectedRow;
        this.selectedRow = selectedRow;
        // PropertyChangeSupport skips the event when old and new values are equal and non-null, so
        // selecting the same row again notifies nobody.
        changeSupport.firePropertyChange(PROPERTY_SELECTED_ROW, old, selectedRow);
    }

    public TableModel getRedirectSettingsTableModel() {
        return redirectSettingsTableModel;
    }

    public final static String PROPERTY_TYPE_RESTRICTION = "typeRestriction";

    public RedirectSettingType getTypeRestriction() {
        return typeRestriction;
    }

    public void setTypeRestriction(RedirectSettingType typeRestriction) {
        RedirectSettingType old = this.typeRestriction;
        this.typeRestriction = typeRestriction;
        changeSupport.firePropertyChange(PROPERTY_TYPE_RESTRICTION, old, typeRestriction);
    }

    public final static String PROPERTY_ORDER_PROPERTY = "orderProperty";

    public RedirectSettingProperties getOrderProperty() {
        return orderProperty;
    }

    public void setOrderProperty(RedirectSettingProperties orderProperty) {
        RedirectSettingProperties old = this.orderProperty;
        this.orderProperty = orderProperty;
        changeSupport.firePropertyChange(PROPERTY_ORDER_PROPERTY, old, orderProperty);
    }

    public final static String PROPERTY_ORDER_DIRECTION = "orderDirection";

    public OrderDirection getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(OrderDirection orderDirection) {
        OrderDirection old = this.orderDirection;
        this.orderDirection = orderDirection;
        changeSupport.firePropertyChange(PROPERTY_ORDER_DIRECTION, old, orderDirection);
    }

    public final static String PROPERTY_GROUP_RESTRICTION = "groupRestriction";

    public Object getGroupRestriction() {
        return groupRestriction;
    }

    public void setGroupRestriction(Object groupRestriction) {
        Object old = this.groupRestriction;
        this.groupRestriction = groupRestriction;
        changeSupport.firePropertyChange(PROPERTY_GROUP_RESTRICTION, old, groupRestriction);
    }

    public final static String PROPERTY_GROUP_RESTRICTION_VALUES = "groupRestrictionValues";

    public List<Object> getGroupRestrictionValues() {
        return groupRestrictionValues;
    }

    private void setGroupRestrictionValues(List<GroupSetting> groupSettings) {

        List<Object> old = this.groupRestrictionValues;

        // A fresh list leaves the old value intact for the event. Because ArrayList equality
        // compares contents, an update with the same groups in the same order fires nothing.
        groupRestrictionValues = new ArrayList<Object>();
        groupRestrictionValues.add("");
        groupRestrictionValues.add("NON_GROUP");
        groupRestrictionValues.addAll(groupSettings);

        if (changeSupport != null) {
            changeSupport.firePropertyChange(PROPERTY_GROUP_RESTRICTION_VALUES, old, groupRestrictionValues);
        }
    }

    public ActionListener getSetRedirectSettingActionListener() {
        return setRedirectSettingActionListener;
    }

    public ActionListener getSetRedirectSettingsActionListener() {
        return setRedirectSettingsActionListener;
    }

    public ActionListener getGetRedirectSettingsActionListener() {
        return getRedirectSettingsActionListener;
    }

    /**
     * Each call builds a new array through Utils for a choice widget.
     */
    public RedirectSettingType[] getTypeRestrictionValues() {
        return Utils.createArrayWithLeadingNull(RedirectSettingType.values());
    }

    public OrderDirection[] getOrderDirectionValues() {
        return Utils.createArrayWithLeadingNull(OrderDirection.values());
    }

    public RedirectSettingProperties[] getOrderPropertyValues() {
        return Utils.createArrayWithLeadingNull(RedirectSettingProperties.values());
    }
}
