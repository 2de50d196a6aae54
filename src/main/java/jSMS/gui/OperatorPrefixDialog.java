/*
 * Shows a modal dialog, owned by the main window, that lists the number ranges of the operator
 * selected in OperatorManager. The constructor only sets the title. display then builds the table
 * and button, fills one row per prefix pair, applies the stored bounds and shows the dialog,
 * blocking until it closes.
 */
package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;
import jSMS.operator.OperatorPrefixPair;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

import jsorttable.DefaultSortTableModel;
import jsorttable.JSortTable;

public class OperatorPrefixDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private DefaultSortTableModel tableModel;
	
	/**
	 * The title reads the selected operator at construction, so one must already be selected.
	 */
	public OperatorPrefixDialog() {
		super(Gui.getInstance(), true);
		setTitle("Prefixos da operadora " + OperatorManager.
				getInstance().getSelectedOperator().getName());
	}

	/**
	 * Rebuilds the table model and content pane on every call, so showing the dialog again starts
	 * from a fresh, empty table.
	 */
	private void createContentPane() {
		// table containing operator prefixes
		tableModel = new DefaultSortTableModel();
		tableModel.addColumn("DDD inicial");
		tableModel.addColumn("DDD final");
		tableModel.addColumn("Prefixo inicial");
		tableModel.addColumn("Prefixo final");
		JSortTable table = new JSortTable(tableModel);
		
		// table scrolling pane
		JScrollPane scrollPane = new JScrollPane(table);
		
		// save button
		JButton saveButton = new JButton("Salvar"); //NON-NLS
		saveButton.setMaximumSize(new Dimension(120, 22));
		saveButton.setPreferredSize(new Dimension(90, 22));
		saveButton.setEnabled(false);
		
		Box contentPane = new Box(BoxLayout.Y_AXIS);
		contentPane.add(Gui.generateHorizontalGluedBox(scrollPane));
		contentPane.add(Box.createRigidArea(new Dimension(0,20)));
		contentPane.add(Gui.generateHorizontalGluedBox(saveButton));
		
		setContentPane(contentPane);
	}
	
	/**
	 * The content must exist before populateTable, which writes into the tableModel created here.
	 */
	public void display() {
		createContentPane();
		populateTable();
		setBounds(JSMSProperties.getInstance().getOperatorPrefixBounds());
		setVisible(true);
	}

	private void populateTable() {
		// insert rows with prefixes
		AbstractOperator operator =
				OperatorManager.getInstance().getSelectedOperator();
		Iterator<OperatorPrefixPair> iterator = operator.getSupportedNumbersIterator();
		while(iterator.hasNext()) {
			OperatorPrefixPair prefix = iterator.next();
			// Each pair becomes one row of first and last DDD and first and last prefix. A
			// one-element array such as {"11"} repeats its value, giving "11" to "11".
			String ddd[] = prefix.getDddArray();
			String ddd1 = ddd[0];
			String ddd2 = ddd.length == 1 ? ddd1 : ddd[ddd.length - 1];
			String pre[] = prefix.getPrefixArray();
			String pre1 = pre[0];
			String pre2 = pre.length == 1 ? pre1 : pre[pre.length - 1];
			String rowData[] = {ddd1, ddd2, pre1, pre2};
			tableModel.addRow(rowData);
		}
	}
}
