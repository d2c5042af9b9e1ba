package de.bravaria.examples.uci30.swing.view;

import de.bravaria.examples.uci30.swing.viewmodel.RedirectSettingsTableModel;
import de.bravaria.integration.uci.java.v30.types.Mailbox;
import de.bravaria.integration.uci.java.v30.types.RedirectSetting;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingDestinationType;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom {@link TableCellRenderer} for displaying {@link RedirectSetting}s destinations.
 * Calculates correct value for mailbox type destinations so mailbox Ids can be
 * translated to mailbox names.
 */
public class RedirectSettingsDestinationCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * Only voicemail rows translate the id to a mailbox name; other types show the raw value.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		RedirectSettingsTableModel model = (RedirectSettingsTableModel)table.getModel();
		RedirectSetting rs = model.getRedirectSetting(row);
		RedirectSettingDestinationType dt = rs.getDestinationType();
		
		if (dt == RedirectSettingDestinationType.VOICEMAIL) {
			List<Mailbox> mailboxes = rs.getMailboxes();
			// Voicemail rows need a non-null mailbox list. An id with no matching mailbox becomes
			// null, which the default renderer shows as empty text.
			value = computeSelectedItemName((String)value, mailboxes);
		}

		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	/**
	 * Selects the name of the mailbox provided in the given mailboxes list.
	 */
	static Object computeSelectedItemName(String value, List<Mailbox> mailboxes) {
		// A null id yields null; the first mailbox with a matching id wins.
		if (value == null) return null;
		
		for(Mailbox m: mailboxes) {
			if (value.equals(m.getId())) {
				return m.getName();
			}
		}
		
		return null;
	}

}
