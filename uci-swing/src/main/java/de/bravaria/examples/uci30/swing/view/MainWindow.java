/*
 * Builds the program's frame and its four tabs on one connection, and starts the program.
 * createTabs pairs each view model with its panel: the view model gets the connection first, then
 * its panel receives it, and the panel becomes a tab. The frame itself serves as the
 * GeneralViewTasks for the monitor and system-setting view models, so their messages appear as
 * dialogs over it. main creates the connection on the calling thread and builds and shows the
 * window on the Swing event thread.
 */
package de.bravaria.examples.uci30.swing.view;

import de.bravaria.examples.uci30.swing.viewmodel.GeneralViewTasks;
import de.bravaria.examples.uci30.swing.viewmodel.MonitorCallViewModel;
import de.bravaria.examples.uci30.swing.viewmodel.PermissionsViewModel;
import de.bravaria.examples.uci30.swing.viewmodel.RedirectViewModel;
import de.bravaria.examples.uci30.swing.viewmodel.SystemSettingViewModel;
import de.bravaria.integration.uci.java.v30.exceptions.UciException;
import de.bravaria.integration.uci.java.v30.messages.events.UciGroupEvents;
import de.bravaria.integration.uci.v30.client.UciConnection;
import de.bravaria.integration.uci.v30.client.UciServiceRequests;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The program's window: one tab per panel, all on one UCI connection.
 */
public class MainWindow extends JFrame implements GeneralViewTasks {

	private static final long serialVersionUID = 1L;

	public MainWindow(UciServiceRequests uciServiceRequests) throws UciException {
		super("UCI 3.0 client");
		// Closing the window ends the whole program.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Passing this as GeneralViewTasks routes displayInfo calls from the view models to
		// dialogs parented on this frame.
		setContentPane(createTabs(uciServiceRequests, this));
		// pack sizes the frame to the tabbed pane's preferred size, so it has to come after the
		// content pane is set.
		pack();
	}

	/**
	 * Creates the four view models on the connection and a tab for each of their panels.
	 */
	public static JTabbedPane createTabs(UciServiceRequests uciServiceRequests, GeneralViewTasks generalViewTasks) throws UciException {
		JTabbedPane tabs = new JTabbedPane();

		MonitorCallViewModel monitorCallViewModel = new MonitorCallViewModel(generalViewTasks);
		monitorCallViewModel.setUciServiceRequests(uciServiceRequests);
		MonitorCallPanel monitorCallPanel = new MonitorCallPanel();
		monitorCallPanel.setViewModel(monitorCallViewModel);
		tabs.addTab("Call monitor", monitorCallPanel);

		// This view model is the only one built on an events provider for group events rather than
		// on GeneralViewTasks.
		RedirectViewModel redirectViewModel = new RedirectViewModel(uciServiceRequests.getEventsProvider(UciGroupEvents.class));
		redirectViewModel.setUciServiceRequests(uciServiceRequests);
		RedirectSettingsPanel redirectSettingsPanel = new RedirectSettingsPanel();
		redirectSettingsPanel.setViewModel(redirectViewModel);
		tabs.addTab("Redirect settings", redirectSettingsPanel);

		// The permissions view model takes neither GeneralViewTasks nor an events provider.
		PermissionsViewModel permissionsViewModel = new PermissionsViewModel();
		permissionsViewModel.setUciServiceRequests(uciServiceRequests);
		PermissionsPanel permissionsPanel = new PermissionsPanel();
		permissionsPanel.setViewModel(permissionsViewModel);
		tabs.addTab("Permissions", permissionsPanel);

		SystemSettingViewModel systemSettingViewModel = new SystemSettingViewModel(generalViewTasks);
		systemSettingViewModel.setUciServiceRequests(uciServiceRequests);
		SystemSettingsPanel systemSettingsPanel = new SystemSettingsPanel();
		systemSettingsPanel.setViewModel(systemSettingViewModel);
		tabs.addTab("System settings", systemSettingsPanel);

		return tabs;
	}

	@Override
	public void displayInfo(String title, String message) {
		// The dialog is modal and centred on this frame, so the caller waits until the user
		// dismisses it.
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void main(String[] args) {
		UciConnection uciConnection = new UciConnection();
		// The window is created and shown on the event thread, as Swing components must be.
		SwingUtilities.invokeLater(() -> {
			try {
				new MainWindow(uciConnection).setVisible(true);
			} catch (UciException e) {
				e.printStackTrace();
				uciConnection.close();
			}
		});
	}
}
