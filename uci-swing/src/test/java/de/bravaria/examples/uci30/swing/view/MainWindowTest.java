/*
 * Builds the four tabs through MainWindow.createTabs over a fresh UciConnection and records every
 * info message as "title: message". The tests then drive each tab the way a user would. Components
 * are found by type and position, or buttons by their text, and the tests assert on the table,
 * list and text contents. Tab 0 is the call monitor, 1 the redirect settings, 2 the permissions
 * and 3 the system settings. Where results arrive through server events, the tests poll with await
 * until the condition holds.
 */
package de.bravaria.examples.uci30.swing.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravaria.integration.uci.java.v30.messages.requests.UciSystemRequests;
import de.bravaria.integration.uci.java.v30.types.GlobalLineConfiguration;
import de.bravaria.integration.uci.java.v30.values.MonitorListEntryProperties;
import de.bravaria.integration.uci.java.v30.values.OrderDirection;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingProperties;
import de.bravaria.integration.uci.java.v30.values.RedirectSettingType;
import de.bravaria.integration.uci.v30.client.UciConnection;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainWindowTest {

	/**
	 * JUnit creates a new test instance for each test method, so every test gets its own
	 * connection and info list.
	 */
	private UciConnection connection = new UciConnection();
	private List<String> infos = new ArrayList<String>();
	private JTabbedPane tabs;

	@BeforeEach
	void createTabs() throws Exception {
		// The lambda serves as the GeneralViewTasks, so the tests can read info dialogs from infos
		// in the order they were shown.
		tabs = MainWindow.createTabs(connection, (title, message) -> infos.add(title + ": " + message));
	}

	@AfterEach
	void close() {
		connection.close();
	}

	@Test
	void callMonitorQueriesDownloadsAndDeletesBySelection() throws Exception {
		Container panel = (Container) tabs.getComponentAt(0);
		JTable table = all(panel, JTable.class).get(0);
		List<JFormattedTextField> dates = all(panel, JFormattedTextField.class);
		List<JComboBox> combos = all(panel, JComboBox.class);
		// all() also returns the JFormattedTextFields, since they are JTextFields, so indices into
		// fields count the date fields as well.
		List<JTextField> fields = all(panel, JTextField.class);
		dates.get(0).setText("2024-03-04 12:00");
		// commitEdit pushes the typed text into the field's value; without it the bound date would
		// not change before the query.
		dates.get(0).commitEdit();
		combos.get(0).setSelectedItem(MonitorListEntryProperties.monitortimestart);
		combos.get(1).setSelectedItem(OrderDirection.DESC);
		fields.get(2).setText("1");
		fields.get(3).setText("2");
		button(panel, "getMonitorEntries").doClick();
		assertEquals(List.of("6", "4"), column(table, 0));
		assertTrue(((JLabel) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getText().endsWith(", 2024"));

		// With exactly one row selected, all four entry buttons are enabled.
		table.setRowSelectionInterval(0, 0);
		assertEquals("[true, true, true, true]", enabled(panel).toString());
		button(panel, "Get Download Path").doClick();
		assertEquals("/recordings/call-6.wav", fields.get(4).getText());
		button(panel, "Download File").doClick();
		Path file = Paths.get(System.getProperty("java.io.tmpdir"), "call-6.wav");
		assertEquals("Download File: Saved to " + file, infos.get(0));
		assertTrue(Files.readString(file).startsWith("recording of"));
		Files.delete(file);

		table.setRowSelectionInterval(0, 1);
		// With two rows selected, only the multi-delete button stays enabled, as
		// selectedRowsListener sets it.
		assertEquals("[false, false, false, true]", enabled(panel).toString());
		button(panel, "delete entries").doClick();
		assertEquals(List.of("1"), column(table, 0));
		// The query that follows the delete clears the selection, which disables every entry
		// button.
		assertEquals("[false, false, false, false]", enabled(panel).toString());

		dates.get(0).setText("");
		dates.get(0).commitEdit();
		fields.get(2).setText("0");
		button(panel, "getMonitorEntries").doClick();
		table.setRowSelectionInterval(0, 0);
		button(panel, "delete entry").doClick();
		assertEquals(List.of("1", "2"), column(table, 0));
	}

	@Test
	void redirectSettingsFilterEditSendAndFollowEvents() throws Exception {
		Container panel = (Container) tabs.getComponentAt(1);
		JTable table = all(panel, JTable.class).get(0);
		List<JComboBox> combos = all(panel, JComboBox.class);
		// The group choices arrive through events, so the test waits until the combo holds its
		// five items before selecting one.
		await(() -> combos.get(1).getItemCount() == 5);
		combos.get(1).setSelectedIndex(2);
		button(panel, "Get redirect settings").doClick();
		assertEquals(List.of("201", "201"), column(table, 3));
		combos.get(0).setSelectedItem(RedirectSettingType.BUSY);
		button(panel, "Get redirect settings").doClick();
		assertEquals(List.of("BUSY"), column(table, 0));

		combos.get(0).setSelectedItem(null);
		combos.get(1).setSelectedItem("NON_GROUP");
		combos.get(2).setSelectedItem(RedirectSettingProperties.calledNumber);
		combos.get(3).setSelectedItem(OrderDirection.DESC);
		button(panel, "Get redirect settings").doClick();
		assertEquals(List.of("204", "203"), column(table, 3));

		List<Integer> updatedColumns = new ArrayList<Integer>();
		// Records the column of each table model event, so the next edit can check that a
		// destination-type change updates only column 7.
		table.getModel().addTableModelListener(e -> updatedColumns.add(e.getColumn()));
		edit(table, 1, 6, "NUMBER");
		assertEquals(List.of(7), updatedColumns);
		assertEquals("+493055599", table.getValueAt(1, 7));
		edit(table, 1, 6, "VOICEMAIL");
		assertEquals("Team mailbox 203", destinationText(table, 1));
		edit(table, 1, 7, 0);
		assertEquals("Mailbox 203", destinationText(table, 1));
		// Sets column 5 directly on the table without using an editor.
		table.setValueAt(30, 1, 5);

		table.setRowSelectionInterval(1, 1);
		button(panel, "Set selected").doClick();
		// After a send, the table is refreshed from events, so the test waits for the new row
		// count.
		await(() -> table.getRowCount() == 6);
		assertEquals(List.of("204", "203", "201", "201", "202", "205"), column(table, 3));
		assertEquals("2031", table.getValueAt(1, 7));
		assertEquals(30, table.getValueAt(1, 5));

		combos.get(0).setSelectedItem(RedirectSettingType.BUSY);
		button(panel, "Set all").doClick();
		await(() -> table.getRowCount() == 2);
		assertEquals(List.of("204", "201"), column(table, 3));
	}

	@Test
	void permissionsAreRequestedByNameAndListed() {
		Container panel = (Container) tabs.getComponentAt(2);
		JList list = all(panel, JList.class).get(0);
		JTextField name = all(panel, JTextField.class).get(0);
		button(panel, "Request permission").doClick();
		name.setText("REDIRECT_WRITE");
		button(panel, "Request permission").doClick();
		button(panel, "Query permissions").doClick();
		assertEquals(2, list.getModel().getSize());
		assertEquals("REDIRECT_WRITE", list.getModel().getElementAt(1));
	}

	@Test
	void systemSettingsShowConfigurationsAndInfos() throws Exception {
		Container panel = (Container) tabs.getComponentAt(3);
		JTextArea text = all(panel, JTextArea.class).get(0);
		button(panel, "Global line configuration").doClick();
		assertTrue(text.getText().contains("Main line"));
		button(panel, "Web server configuration").doClick();
		assertTrue(text.getText().contains("8080"));
		button(panel, "Server version").doClick();
		button(panel, "Server time zone").doClick();
		assertEquals("Server TimeZoneId: Europe/Berlin", infos.get(1));
		assertTrue(infos.get(0).startsWith("Server Version: "));

		GlobalLineConfiguration config = new GlobalLineConfiguration();
		config.setLineName("Second line");
		connection.getRequests(UciSystemRequests.class).setGlobalLineConfiguration(config);
		await(() -> text.getText().contains("Second line"));
	}

	/**
	 * Opens the cell's combo editor and picks an item, by index for an Integer and by value
	 * otherwise. Picking an item can end the edit by itself, so stopCellEditing is called only
	 * while the edit is still open.
	 */
	private static void edit(JTable table, int row, int column, Object item) {
		table.editCellAt(row, column);
		JComboBox combo = (JComboBox) table.getEditorComponent();
		if (item instanceof Integer) {
			combo.setSelectedIndex((Integer) item);
		} else {
			combo.setSelectedItem(item);
		}
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	private static String destinationText(JTable table, int row) {
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 7), row, 7)).getText();
	}

	/**
	 * Reads the model rather than the view and turns every value into a String, so numbers and
	 * enums compare as text.
	 */
	private static List<Object> column(JTable table, int column) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.add(String.valueOf(table.getModel().getValueAt(row, column)));
		}
		return values;
	}

	private static List<Boolean> enabled(Container panel) {
		List<Boolean> states = new ArrayList<Boolean>();
		for (String text : new String[] { "Get Download Path", "Download File", "delete entry", "delete entries" }) {
			states.add(button(panel, text).isEnabled());
		}
		return states;
	}

	/**
	 * Takes the first button whose text matches exactly; Optional.get throws
	 * NoSuchElementException when none matches.
	 */
	private static JButton button(Container panel, String text) {
		return all(panel, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Searches depth-first in add order, which is why index-based picks follow the panels' layout
	 * code. It does not descend into JComboBox, so the combos' internal parts are not collected.
	 */
	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container && !(c instanceof JComboBox)) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Polls at most 100 times, 50 ms apart, which is about 5 seconds, then asserts the condition
	 * one final time so a timeout fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
