/*
 * Builds a panel with the filter and ordering combos and a query button on top, the redirect
 * settings table in the center and the two send buttons at the bottom. The constructor only lays
 * out empty components. setViewModel then connects them to a RedirectViewModel: each button gets
 * one of the model's action listeners, and each combo is bound through a JGoodies BeanAdapter to a
 * bound property of the model. The table shows the model's table model, and its row selection is
 * tied to the model's selected-row property, so the actions act on whatever row the table has
 * selected.
 */
package de.bravaria.examples.uci30.swing.view;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.list.SelectionInList;

import de.bravaria.examples.uci30.swing.viewmodel.RedirectViewModel;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingProperties;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Panel for querying, editing and sending redirect settings.
 */
public class RedirectSettingsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The combos stay empty until setViewModel binds them to their choice lists and selection
	 * properties.
	 */
	private JComboBox typeRestrictionCombo = new JComboBox();
	private JComboBox groupRestrictionCombo = new JComboBox();
	private JComboBox orderPropertyCombo = new JComboBox();
	private JComboBox orderDirectionCombo = new JComboBox();
	private JButton btGetRedirectSettings = new JButton("Get redirect settings");
	private JButton btSetRedirectSetting = new JButton("Set selected");
	private JButton btSetRedirectSettings = new JButton("Set all");
	private JTable redirectSettingsTable = new JTable();

	public RedirectSettingsPanel() {
		this.setLayout(new BorderLayout());

		// MainWindowTest finds the combos by the order they were added here (type, group, order
		// by, direction) and finds the buttons by their text, so reordering or renaming them
		// changes what the test drives.
		JPanel p = new JPanel();
		this.add(p, BorderLayout.NORTH);
		p.add(new JLabel("type"));
		p.add(typeRestrictionCombo);
		p.add(new JLabel("group"));
		p.add(groupRestrictionCombo);
		p.add(new JLabel("order by"));
		p.add(orderPropertyCombo);
		p.add(new JLabel("order direction"));
		p.add(orderDirectionCombo);
		p.add(btGetRedirectSettings);

		// BorderLayout gives the center, and so the scrollable table, whatever space the top and
		// bottom rows leave.
		this.add(new JScrollPane(redirectSettingsTable), BorderLayout.CENTER);

		p = new JPanel();
		this.add(p, BorderLayout.SOUTH);
		p.add(btSetRedirectSetting);
		p.add(btSetRedirectSettings);
	}

	/**
	 * Call once; each call adds the action listeners again and binds the components again.
	 */
	public void setViewModel(RedirectViewModel model) {
		btGetRedirectSettings.addActionListener(model.getGetRedirectSettingsActionListener());
		btSetRedirectSetting.addActionListener(model.getSetRedirectSettingActionListener());
		btSetRedirectSettings.addActionListener(model.getSetRedirectSettingsActionListener());

		// Passing true makes the adapter listen to the model's property changes, so changes the
		// model makes itself, such as new group choices, reach the bound combos.
		BeanAdapter<RedirectViewModel> beanAdapter = new BeanAdapter<RedirectViewModel>(model, true);
		// SelectionInList pairs the fixed choice array with the type-restriction property, so
		// picking an item writes it to the model and a model change moves the combo selection.
		Bindings.bind(typeRestrictionCombo, new SelectionInList(model.getTypeRestrictionValues(), beanAdapter.getValueModel(RedirectViewModel.PROPERTY_TYPE_RESTRICTION)));
		// The group choices arrive with group events, so the list itself is a bound property.
		Bindings.bind(groupRestrictionCombo, new SelectionInList(beanAdapter.getValueModel(RedirectViewModel.PROPERTY_GROUP_RESTRICTION_VALUES), beanAdapter.getValueModel(RedirectViewModel.PROPERTY_GROUP_RESTRICTION)));
		// Bound the same way as the type combo: the order-property and order-direction choices are
		// fixed arrays, and the selected item goes to its own property.
		Bindings.bind(orderPropertyCombo, new SelectionInList(model.getOrderPropertyValues(), beanAdapter.getValueModel(RedirectViewModel.PROPERTY_ORDER_PROPERTY)));
		Bindings.bind(orderDirectionCombo, new SelectionInList(model.getOrderDirectionValues(), beanAdapter.getValueModel(RedirectViewModel.PROPERTY_ORDER_DIRECTION)));

		// The editors and the renderer cast the table's model to RedirectSettingsTableModel, so
		// the table gets no row sorter.
		redirectSettingsTable.setModel(model.getRedirectSettingsTableModel());
		// The adapter turns the table's selection into one row index held in the selected-row
		// property, in both directions, and it allows only one row to be selected at a time.
		redirectSettingsTable.setSelectionModel(new SingleListSelectionAdapter(beanAdapter.getValueModel(RedirectViewModel.PROPERTY_SELECTED_ROW)));
		// JTable.getColumn looks the column up by its identifier, here the column name from the
		// table model, so the model's column names must equal the RedirectSettingProperties
		// constant names or getColumn throws IllegalArgumentException.
		redirectSettingsTable.getColumn(RedirectSettingProperties.destinationType.name()).setCellEditor(new RedirectSettingsDestinationTypeCellEditor());
		TableColumn destinationColumn = redirectSettingsTable.getColumn(RedirectSettingProperties.destination.name());
		destinationColumn.setCellEditor(new RedirectSettingsDestinationCellEditor());
		destinationColumn.setCellRenderer(new RedirectSettingsDestinationCellRenderer());
	}
}
