/*
 * Shows a text field with a button to request one named permission, and below it a button to query
 * permissions above a scrolling list. setViewModel supplies the view model used by both buttons
 * and the list model that fills the list.
 */
package de.bravaria.examples.uci30.swing.view;

import de.bravaria.examples.uci30.swing.viewmodel.PermissionsViewModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PermissionsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by setViewModel; a click on the single-request button before then dereferences a
	 * null model.
	 */
	private PermissionsViewModel model;
	
	private JTextField tfPermissionName = new JTextField(20);
	private JButton btRequestPermission = new JButton("Request permission");
	private JButton btRequestPermissions = new JButton("Query permissions");
	private JList listPermissions = new JList();
	
	public PermissionsPanel() {
		this.setLayout(new BorderLayout());

		JPanel p = new JPanel();
		this.add(p, BorderLayout.NORTH);
		p.add(tfPermissionName);
		p.add(btRequestPermission);

		p = new JPanel();
		p.setLayout(new BorderLayout());
		this.add(p, BorderLayout.CENTER);
		p.add(btRequestPermissions, BorderLayout.NORTH);
		p.add(new JScrollPane(listPermissions), BorderLayout.CENTER);
		
		btRequestPermission.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The field text is passed as typed, including an empty string.
				model.requestPermission(tfPermissionName.getText());
			}
		});
	}
	
	public void setViewModel(PermissionsViewModel model) {
		this.model = model;
		
		// Each call adds one more listener, so calling this twice makes one click run the view
		// model's query listener twice.
		btRequestPermissions.addActionListener(model.getRequestPermissionsActionListener());
		listPermissions.setModel(model.getPermissionListModel());
	}
}
