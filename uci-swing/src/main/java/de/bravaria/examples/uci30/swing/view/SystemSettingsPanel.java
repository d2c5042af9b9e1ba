/*
 * Builds a panel with four request buttons above a read-only text area, and setViewModel ties it
 * to a SystemSettingViewModel. The text area takes over the view model's document, so any text the
 * model writes into that document shows up here without further calls. Each button simply triggers
 * one of the model's request listeners.
 */
package de.bravaria.examples.uci30.swing.view;

import de.bravaria.examples.uci30.swing.viewmodel.SystemSettingViewModel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel for the system settings: configurations in a text area, version and time zone by dialog.
 */
public class SystemSettingsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton btGlobalLineConfiguration = new JButton("Global line configuration");
	private JButton btWebServerConfiguration = new JButton("Web server configuration");
	private JButton btServerVersion = new JButton("Server version");
	private JButton btTimeZone = new JButton("Server time zone");
	private JTextArea taSettings = new JTextArea();

	public SystemSettingsPanel() {
		this.setLayout(new BorderLayout());

		JPanel p = new JPanel();
		this.add(p, BorderLayout.NORTH);
		p.add(btGlobalLineConfiguration);
		p.add(btWebServerConfiguration);
		p.add(btServerVersion);
		p.add(btTimeZone);

		// The area only displays text that the view model writes into its shared document, so the
		// user cannot edit it.
		taSettings.setEditable(false);
		this.add(new JScrollPane(taSettings), BorderLayout.CENTER);
	}

	/**
	 * Call once; each call adds another action listener to every button.
	 */
	public void setViewModel(SystemSettingViewModel model) {
		// The area now shows the model's document, and it keeps showing it after later changes to
		// that document, including changes made outside a button press.
		taSettings.setDocument(model.getDocument());
		btGlobalLineConfiguration.addActionListener(model.getRequestSystemSettingsActionListener());
		btWebServerConfiguration.addActionListener(model.getRequestWebServerConfigurationActionListener());
		btServerVersion.addActionListener(model.getRequestSystemVersionActionListener());
		btTimeZone.addActionListener(model.getRequestSystemTimeZoneIdActionListener());
	}
}
