package de.bravaria.examples.uci30.swing.view;

import de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

/**
 * CellEditor for {@link RedirectSetting}s destinationType.
 * Uses a {@link JComboBox} for the editor component. The combobox contains all
 * possible values of {@link RedirectSettingDestinationType}.
 */
public class RedirectSettingsDestinationTypeCellEditor extends DefaultCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	public RedirectSettingsDestinationTypeCellEditor() {
		// A JComboBox must be passed here, because the constructor casts editorComponent back to
		// JComboBox to set its model.
		super(new JComboBox());
		
		// The items are enum names as strings, in declaration order, so the edited value is a
		// String, not a RedirectSettingDestinationType.
		Vector<String> destinationTypeNames = new Vector<String>();
		for (RedirectSettingDestinationType type: RedirectSettingDestinationType.values()) {
			destinationTypeNames.add(type.name());
		}
		
		((JComboBox)this.editorComponent).setModel(new DefaultComboBoxModel<String>(destinationTypeNames));
	}
}
