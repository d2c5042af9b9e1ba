/*
 * Renders list cells by handing DefaultListCellRenderer a swapped value. A Mailbox is replaced by
 * its name before delegation, so selection and focus colouring stay the default.
 */
package de.bravaria.examples.uci30.swing.view;

import de.bravaria.integration.uci.java.v30.types.Mailbox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a {@link Mailbox} by its name.
 */
public class MailboxesListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Any other value, including null, passes through unchanged; the default renderer shows
		// null as empty text and other objects by toString.
		Object name = value instanceof Mailbox ? ((Mailbox) value).getName() : value;
		return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
	}
}
