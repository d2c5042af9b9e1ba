/*
 * Edits a redirect setting's destination cell with a component chosen by the row's destination
 * type: a mailbox combo box for VOICEMAIL, a text field for other types and a read-only label when
 * the type is null. getTableCellEditorComponent stores the current cell value in result,
 * stopCellEditing copies the edited value from the active component back into result, and the
 * table then reads it through getCellEditorValue. The table's model must be a
 * RedirectSettingsTableModel and the cell value a String or null.
 */
package de.bravaria.examples.uci30.swing.view;

import de.bravaria.examples.uci30.swing.viewmodel.RedirectSettingsTableModel;
import de.bravaria.integration.uci.java.v30.types.Mailbox;
import de.bravaria.integration.uci.java.v30.types.RedirectSetting;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Custom {@link TableCellEditor} for editing {@link RedirectSetting}s destinations.
 * Checks {@link RedirectSettingDestinationType} to determine if a {@link JTextField} or
 * a {@link JComboBox} should be used to edit the destination.
 */
public class RedirectSettingsDestinationCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	
	private JTextField textField = new JTextField();
	private JComboBox comboBox = new JComboBox();
	private JLabel label = new JLabel();

	/**
	 * Records which component is active for the current edit; null means the label is showing and
	 * there is nothing to copy back.
	 */
	private RedirectSettingDestinationType destinationType;
	/**
	 * Holds the original cell value while editing and the committed value afterwards; if editing
	 * is cancelled it keeps the original.
	 */
	private String result;
	
	public RedirectSettingsDestinationCellEditor() {
		// The combo box shows mailboxes through MailboxesListCellRenderer, while stopCellEditing
		// reads back the selected Mailbox and stores its id.
		this.comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		this.comboBox.setRenderer(new MailboxesListCellRenderer());
		this.textField.setName("Table.editor");
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		this.result = (String)value;

		// The row index goes straight to the model's getRedirectSetting to learn the destination
		// type and mailboxes of that setting.
		RedirectSettingsTableModel model = (RedirectSettingsTableModel)table.getModel();
		RedirectSetting rs = model.getRedirectSetting(row);
		RedirectSettingDestinationType type = rs.getDestinationType();
		if (type != null){
			this.destinationType = type;
			if (this.destinationType == RedirectSettingDestinationType.VOICEMAIL) {
				List<Mailbox> mailboxes = rs.getMailboxes();
				// The row's mailbox list must be non-null here, because toArray is called on it.
				this.comboBox.setModel(new DefaultComboBoxModel<Object>(mailboxes.toArray()));
				// Preselects the mailbox whose id equals the cell value; with ids "3" and "7" and
				// a cell value of "7", the second mailbox is selected, and with no match nothing
				// is selected.
				this.comboBox.setSelectedItem(computeSelectedItem(this.result, mailboxes));
				return this.comboBox;
			} else {
				textField.setText(this.result);
				return this.textField;
			}			
		} else {
			// Without a type there is no editor, so the value is only shown and stays unchanged.
			this.destinationType = null;
			label.setText(result);
			return label;
		}
	}

	@Override
	public Object getCellEditorValue() {
		return this.result;
	}

	@Override
	public boolean stopCellEditing() {
		
		// A null type means the label was shown, so result keeps the original value.
		if (this.destinationType == null) return super.stopCellEditing();
		
		if (this.destinationType == RedirectSettingDestinationType.VOICEMAIL) {
			Mailbox mailbox = (Mailbox) this.comboBox.getSelectedItem();
			if (mailbox != null)  {
				this.result = mailbox.getId();
			} else {
				// No selected mailbox commits an empty string, not null.
				this.result = "";
			}
		} else {
			this.result = this.textField.getText();
		}
		
		// Cleared so a later stop without a new edit takes the unchanged path above.
		this.destinationType = null;
		return super.stopCellEditing();
	}

	/**
	 * Extract selected item from mailboxes list based on its id.
	 */
	private static Mailbox computeSelectedItem(String value, List<Mailbox> mailboxes) {
		// A null cell value selects nothing; otherwise the first mailbox with an equal id wins,
		// and null is returned when none matches.
		if (value == null) return null;
		
		for (Mailbox m: mailboxes) {
			if (value.equals(m.getId())) {
				return m;
			}
		}
		
		return null;
	}
}
