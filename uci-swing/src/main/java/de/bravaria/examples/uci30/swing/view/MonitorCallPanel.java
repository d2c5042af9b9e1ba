/*
 * Lays out a fixed-position form for querying call monitor entries (time range, ordering, offset,
 * limit), a row of action buttons and a table of results, and later wires it all to a
 * MonitorCallViewModel. The constructor builds every component through lazy getters, so the fields
 * exist before setViewModel runs initBindings, which uses several fields directly. After binding,
 * the view model drives the panel: button clicks go to its action listeners, form fields and
 * combos read and write its bean properties, the table shows its table model, and its property
 * change events enable or disable the four entry buttons.
 */
package de.bravaria.examples.uci30.swing.view;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.list.SelectionInList;

import de.bravaria.examples.uci30.swing.view.binding.MultiListSelectionAdapter;
import de.bravaria.examples.uci30.swing.viewmodel.MonitorCallViewModel;
import de.bravaria.integration.uci.java.v30.values.MonitorListEntryProperties;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;

/**
 * Panel for querying, downloading and deleting call monitor entries.
 */
@SuppressWarnings("serial")
public class MonitorCallPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JScrollPane monitorsListScrollPane;
	private JTable monitorListEntriesTable;
	private JButton allMonitorsButton;
	private JButton deleteMonitorEntryButton;
	private JButton deleteMonitorEntriesButton;
	private JButton downloadMonitorEntryButton;
	private JButton createDownloadPathMonitorEntryButton;
	private JLabel startedAfterLabel;
	private JLabel startedBeforeLabel;
	private JLabel orderPropertyLabel;
	private JLabel orderDirectionLabel;
	private JLabel limitLabel;
	private JLabel offsetLabel;
	private JLabel monitorPathLabel;
	private JTextField downloadPathText;
	private JTextField offset;
	private JTextField limit;
	/**
	 * Field initializers run after super() but before the constructor's initComponents call, so
	 * these texts are already set when the button getters use them as the initial tooltips of the
	 * disabled buttons.
	 */
	private String selectSingleEntry = "Select a single entry";
	private String selectMultipleEntries = "Select at least one entry";
	private JComboBox orderDirectionCombo;
	private JComboBox orderPropertyCombo;
	/**
	 * Both date fields use EmptyDateFormatter and are later bound to the view model's
	 * startedAfterMonitor and startedBeforeMonitor properties.
	 */
	private JFormattedTextField startedAfterText;
	private JFormattedTextField startedBeforeText;
	private static final String PREFERRED_LOOK_AND_FEEL = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";

	


	/**
	 * Only builds and places the components; nothing is bound or reacts to clicks until
	 * setViewModel is called.
	 */
	public MonitorCallPanel() {
		super();
		initComponents();

	}

	/**
	 * Each getter creates its component on first call, so this single pass decides the instance
	 * stored in every field.
	 */
	private void initComponents() {
		setMinimumSize(new Dimension(850, 500));
		setPreferredSize(new Dimension(850, 500));
		
		setLayout(new org.dyno.visual.swing.layouts.GroupLayout());
		// The results table scrolls inside a pane that stretches across the width (Bilateral) and
		// sits at vertical offset 130, below the form rows at 6 and 40, the download path row at
		// 70 and the button row at 100.
		add(getMonitorsListScrollPane(), new Constraints(new Bilateral(9, 10, 500), new Leading(130, 350, 6, 6)));
		add(getStartedAfterLabel(), new Constraints(new Leading(9, 100, 6, 6), new Leading(6, 6, 6)));
		add(getStartedBeforeLabel(), new Constraints(new Leading(9, 100, 6, 6), new Leading(40, 6, 6)));
		add(getStartedAfterText(), new Constraints(new Leading(130, 150, 6, 6), new Leading(6, 6, 6)));
		add(getStartedBeforeText(), new Constraints(new Leading(130, 150, 6, 6), new Leading(40, 6, 6)));
		add(getOrderPropertyLabel(), new Constraints(new Leading(300, 100, 6), new Leading(6, 6, 6)));
		add(getOrderDirectionLabel(), new Constraints(new Leading(300, 100, 6), new Leading(40, 6, 6)));
		add(getOrderPropertyCombo(), new Constraints(new Leading(420, 120, 6, 6), new Leading(6, 6, 6)));
		add(getOrderDirectionCombo(), new Constraints(new Leading(420, 120, 6, 6), new Leading(40, 6, 6)));
		add(getOffsetLabel(), new Constraints(new Leading(550, 100, 6, 6), new Leading(6, 6, 6)));
		add(getLimitLabel(), new Constraints(new Leading(550, 100, 6, 6), new Leading(40, 6, 6)));
		add(getOffset(), new Constraints(new Leading(680, 40, 6, 6), new Leading(6, 6, 6)));
		add(getLimit(), new Constraints(new Leading(680, 40, 6, 6), new Leading(40, 6, 6)));
		add(getMonitorPathLabel(), new Constraints(new Leading(9, 100, 6, 6), new Leading(70, 6, 6)));
		add(getDownloadPathText(), new Constraints(new Leading(130, 600, 6, 6), new Leading(70, 6, 6)));
		add(getAllMonitorsButton(), new Constraints(new Leading(9, 150, 6, 6), new Leading(100, 6, 6)));
		add(getCreateDownloadPathMonitorEntryButton(), new Constraints(new Leading(170, 150, 6, 6), new Leading(100, 6, 6)));
		add(getDownloadMonitorEntryButton(), new Constraints(new Leading(330, 150, 6, 6), new Leading(100, 6, 6)));
		add(getDeleteMonitorEntryButton(), new Constraints(new Leading(490, 150, 6, 6), new Leading(100, 6, 6)));
		add(getDeleteMonitorEntriesButton(), new Constraints(new Leading(650, 150, 6, 6), new Leading(100, 6, 6)));
		this.setSize(570, 500);

	}

	private JLabel getMonitorPathLabel() {
		if (monitorPathLabel == null) {
			monitorPathLabel = new JLabel();
			monitorPathLabel.setText("download path");
		}
		return monitorPathLabel;
	}

	private JLabel getLimitLabel() {
		if (limitLabel == null) {
			limitLabel = new JLabel();
			limitLabel.setText("entries limit");
		}
		return limitLabel;
	}

	private JLabel getOffsetLabel() {
		if (offsetLabel == null) {
			offsetLabel = new JLabel();
			offsetLabel.setText("entries offset");
		}
		return offsetLabel;
	}

	private JLabel getStartedAfterLabel() {
		if (startedAfterLabel == null) {
			startedAfterLabel = new JLabel();
			startedAfterLabel.setText("start after");
		}
		return startedAfterLabel;
	}

	private JLabel getStartedBeforeLabel() {
		if (startedBeforeLabel == null) {
			startedBeforeLabel = new JLabel();
			startedBeforeLabel.setText("start before");
		}
		return startedBeforeLabel;
	}

	private JLabel getOrderPropertyLabel() {
		if (orderPropertyLabel == null) {
			orderPropertyLabel = new JLabel();
			orderPropertyLabel.setText("order by");
		}
		return orderPropertyLabel;
	}

	private JLabel getOrderDirectionLabel() {
		if (orderDirectionLabel == null) {
			orderDirectionLabel = new JLabel();
			orderDirectionLabel.setText("order direction");
		}
		return orderDirectionLabel;
	}

	private JTextField getStartedBeforeText() {
		if (startedBeforeText == null) {
			// The return type is JTextField, but the field keeps the JFormattedTextField, which is
			// what initBindings binds.
			startedBeforeText = new JFormattedTextField(new EmptyDateFormatter());
		}
		return startedBeforeText;
	}

	private JTextField getStartedAfterText() {
		if (startedAfterText == null) {
			startedAfterText = new JFormattedTextField(new EmptyDateFormatter());
		}
		return startedAfterText;
	}

	private JTextField getOffset() {
		if (offset == null) {
			// The "0" shown here lasts only until initBindings binds the field to the view model's
			// offsetMonitor value.
			offset = new JTextField("0");
		}
		return offset;
	}

	private JTextField getLimit() {
		if (limit == null) {
			limit = new JTextField("0");
		}
		return limit;
	}

	private JComboBox getOrderPropertyCombo() {
		if (orderPropertyCombo == null) {
			orderPropertyCombo = new JComboBox();
		}
		return orderPropertyCombo;
	}

	private JComboBox getOrderDirectionCombo() {
		if (orderDirectionCombo == null) {
			orderDirectionCombo = new JComboBox();
		}
		return orderDirectionCombo;
	}

	private JTextField getDownloadPathText() {
		if (downloadPathText == null) {
			// Read-only, because its text comes from the view model's downloadPathMonitor property
			// through the binding in initBindings.
			downloadPathText = new JTextField("");
			downloadPathText.setEditable(false);
		}
		return downloadPathText;
	}

	private JButton getCreateDownloadPathMonitorEntryButton() {
		if (createDownloadPathMonitorEntryButton == null) {
			createDownloadPathMonitorEntryButton = new JButton();
			createDownloadPathMonitorEntryButton.setText("Get Download Path");
			// Starts disabled and only changes when the view model fires getDownloadPathIsAllowed;
			// the other entry buttons follow the same pattern with their own property names.
			createDownloadPathMonitorEntryButton.setEnabled(false);
			createDownloadPathMonitorEntryButton.setToolTipText(selectSingleEntry);
		}
		return createDownloadPathMonitorEntryButton;
	}

	private JButton getDownloadMonitorEntryButton() {
		if (downloadMonitorEntryButton == null) {
			downloadMonitorEntryButton = new JButton();
			downloadMonitorEntryButton.setText("Download File");
			downloadMonitorEntryButton.setEnabled(false);
			downloadMonitorEntryButton.setToolTipText(selectSingleEntry);
		}
		return downloadMonitorEntryButton;
	}

	private JButton getDeleteMonitorEntryButton() {
		if (deleteMonitorEntryButton == null) {
			deleteMonitorEntryButton = new JButton();
			deleteMonitorEntryButton.setText("delete entry");
			deleteMonitorEntryButton.setEnabled(false);
			deleteMonitorEntryButton.setToolTipText(selectSingleEntry);
		}
		return deleteMonitorEntryButton;
	}

	private JButton getDeleteMonitorEntriesButton() {
		if (deleteMonitorEntriesButton == null) {
			deleteMonitorEntriesButton = new JButton();
			deleteMonitorEntriesButton.setText("delete entries");
			deleteMonitorEntriesButton.setEnabled(false);
			deleteMonitorEntriesButton.setToolTipText(selectMultipleEntries);
		}
		return deleteMonitorEntriesButton;
	}

	/**
	 * Unlike the entry buttons, this one never depends on a selection and is enabled from the
	 * start.
	 */
	private JButton getAllMonitorsButton() {
		if (allMonitorsButton == null) {
			allMonitorsButton = new JButton();
			allMonitorsButton.setText("getMonitorEntries");
		}
		return allMonitorsButton;
	}

	private JScrollPane getMonitorsListScrollPane() {
		if (monitorsListScrollPane == null) {
			monitorsListScrollPane = new JScrollPane();
			monitorsListScrollPane.setViewportView(getMonitorListEntriesTable());
		}
		return monitorsListScrollPane;
	}

	private JTable getMonitorListEntriesTable() {
		if (monitorListEntriesTable == null) {
			monitorListEntriesTable = new JTable();
			// The table starts with no rows and no columns; initBindings replaces this model with
			// the view model's table model, so getColumnClass here only has the empty types array
			// to index.
			monitorListEntriesTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}) {
				private static final long serialVersionUID = 1L;
				Class<?>[] types = new Class[] {};

				@Override
				public Class<?> getColumnClass(int columnIndex) {
					return types[columnIndex];
				}
			});
			// Row selection with column selection off means a click selects whole entries, which
			// is what the selection adapter set in initBindings passes to the view model.
			monitorListEntriesTable.setRowSelectionAllowed(true);
			monitorListEntriesTable.setColumnSelectionAllowed(false);
		}
		return monitorListEntriesTable;
	}
	
	
	/**
	 * Each of the four listeners receives every property change of the view model and acts only on
	 * its own property name.
	 */
	private PropertyChangeListener enableGetDownloadPathButton = new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent e) {
	    	if (e.getPropertyName() == "getDownloadPathIsAllowed") {
	    		// The new value is unboxed to a primitive boolean, so the view model must fire a
	    		// non-null Boolean for this property.
	    		boolean enableButton = (boolean)e.getNewValue();
	    		getCreateDownloadPathMonitorEntryButton().setEnabled(enableButton);
	    		// A null tooltip removes the hint once the button is usable; when disabled the
	    		// hint tells the user to select a single entry.
	    		getCreateDownloadPathMonitorEntryButton().setToolTipText(enableButton ? null : selectSingleEntry);
	    	}
	    }
	};
	
	private PropertyChangeListener enableDownloadFileButton = new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent e) {
	    	if (e.getPropertyName() == "downloadEntryIsAllowed") {
	    		boolean enableButton = (boolean)e.getNewValue();
	    		getDownloadMonitorEntryButton().setEnabled(enableButton);
	    		getDownloadMonitorEntryButton().setToolTipText(enableButton ? null : selectSingleEntry);
	    	}
	    }
	};
	
	private PropertyChangeListener enableDeleteEntryButton = new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent e) {
	    	if (e.getPropertyName() == "deleteEntryIsAllowed") {
	    		boolean enableButton = (boolean)e.getNewValue();
	       		getDeleteMonitorEntryButton().setEnabled(enableButton);
	       		getDeleteMonitorEntryButton().setToolTipText(enableButton ? null : selectSingleEntry);
	    	}
	    }
	};
	
	private PropertyChangeListener enableDeleteEntriesButton = new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent e) {
	    	if (e.getPropertyName() == "deleteEntriesIsAllowed") {
	    		boolean enableButton = (boolean)e.getNewValue();
	    		getDeleteMonitorEntriesButton().setEnabled(enableButton);
	    		getDeleteMonitorEntriesButton().setToolTipText(enableButton ? null : selectMultipleEntries);
	    	}
	    }
	};
	
	/**
	 * Every call calls initBindings again, which adds another set of action and property listeners
	 * to the buttons and view model.
	 */
	public void setViewModel (final MonitorCallViewModel viewModel) {
		
		initBindings(viewModel);
		
	}

	/**
	 * Binds the actions, properties and monitor list table of the view model to the components.
	 * The entry buttons are enabled or disabled when the view model reports a changed selection.
	 * @param viewModel the MonitorCallViewModel
	 */
	private void initBindings(MonitorCallViewModel viewModel) {
		SelectionInList selection;
	
		// Clicks go straight to the view model's listeners; this panel runs no action logic of its
		// own.
		getAllMonitorsButton().addActionListener(viewModel.getAllMonitorsActionListener());
		getDeleteMonitorEntryButton().addActionListener(viewModel.getDeleteMonitorEntryActionListener());
		getDeleteMonitorEntriesButton().addActionListener(viewModel.getDeleteMonitorEntriesActionListener());
		getDownloadMonitorEntryButton().addActionListener(viewModel.getDownloadMonitorEntryActionListener());
		getCreateDownloadPathMonitorEntryButton().addActionListener(viewModel.getGetDownloadFileUrlMonitorEntryActionListener());
		
		// The true argument makes the adapter observe the view model's property changes, so value
		// models created from it push updates from the view model back into the bound components.
		BeanAdapter<MonitorCallViewModel> beanAdapter = new BeanAdapter<MonitorCallViewModel>(viewModel, true);
		
		// Registered before any selection happens, so the first selection change can already
		// enable the matching buttons.
		viewModel.addPropertyChangeListener(enableDeleteEntriesButton);
		viewModel.addPropertyChangeListener(enableDeleteEntryButton);
		viewModel.addPropertyChangeListener(enableDownloadFileButton);
		viewModel.addPropertyChangeListener(enableGetDownloadPathButton);
		
		Bindings.bind(downloadPathText, beanAdapter.getValueModel("downloadPathMonitor"));
		
		// The offset and limit text fields hold their numbers as text edited by the user, and
		// their bindings carry that text to and from the view model's offsetMonitor and
		// limitMonitor properties.
		Bindings.bind(limit, beanAdapter.getValueModel("limitMonitor"));
		Bindings.bind(offset, beanAdapter.getValueModel("offsetMonitor"));
		Bindings.bind(startedAfterText, beanAdapter.getValueModel("startedAfterMonitor"));
		Bindings.bind(startedBeforeText, beanAdapter.getValueModel("startedBeforeMonitor"));
		
		// The combo lists the view model's order direction values, and the chosen item is written
		// to and read from its orderDirectionMonitor property.
		selection = new SelectionInList(viewModel.getOrderDirectionMonitorValues(), beanAdapter.getValueModel("orderDirectionMonitor"));
		Bindings.bind(orderDirectionCombo, selection);
		
		// The order-by combo offers the view model's MonitorListEntryProperties values and keeps
		// the choice in its monitorListEntryProperties property.
		selection = new SelectionInList(viewModel.getMonitorListEntryPropertiesValues(), beanAdapter.getValueModel("monitorListEntryProperties"));
		Bindings.bind(orderPropertyCombo, selection);
		
		// This must come before the column removal and renderer setup below, because setting a
		// model rebuilds the table's columns from it; both lookups use MonitorListEntryProperties
		// names, and getColumn throws IllegalArgumentException if the model has no column with
		// that identifier.
		monitorListEntriesTable.setModel(viewModel.getMonitorListTableModel());
		// Table row selection is kept in the view model's selected rows object through this
		// adapter.
		monitorListEntriesTable.setSelectionModel(new MultiListSelectionAdapter(viewModel.getSelectedRows()));
		// The listener is added after setSelectionModel so it attaches to the adapter rather than
		// to the default selection model being replaced.
		monitorListEntriesTable.getSelectionModel().addListSelectionListener(viewModel.getSelectedRowsListener());
		
		//hide 'file' property
		monitorListEntriesTable.removeColumn(monitorListEntriesTable.getColumn(MonitorListEntryProperties.file.toString()));
		
		//custom date renderer
	    class myDateCellRenderer extends DefaultTableCellRenderer {
			public myDateCellRenderer() {}
	
	        @Override
	        public void setValue(Object value) {
	            // Minutes are not zero-padded in this pattern, so five past nine shows as "9:5",
	            // and the month name follows the default locale.
	            SimpleDateFormat sdf = new SimpleDateFormat("H:m MMM d, yyyy");
	            // Empty time cells show as blank text instead of failing in format.
	            setText((value == null) ? "" : sdf.format(value));
	        }
	    }
		// Start and end times both use the same renderer class, each with its own instance.
		monitorListEntriesTable.getColumn(MonitorListEntryProperties.monitortimestart.toString()).setCellRenderer(new myDateCellRenderer());
		monitorListEntriesTable.getColumn(MonitorListEntryProperties.monitortimeend.toString()).setCellRenderer(new myDateCellRenderer());
	}


}
