/*
 * Stand-in for the JSortTable of the jsorttable library, which no registry serves: a JTable
 * sorted by a click on a column header, with a popup menu and no editing in place, with only
 * what jSMS calls.
 */
package jsorttable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class JSortTable extends JTable {
	private static final long serialVersionUID = 1L;

	private boolean ascending = true;
	private JPopupMenu popupMenu;
	private int sortedColumn = -1;

	@SuppressWarnings("rawtypes")
	public JSortTable(Vector data, Vector columnNames) {
		this(new DefaultSortTableModel(data, columnNames));
	}

	public JSortTable(DefaultSortTableModel model) {
		super(model);
		// Columns stay where they are, since their widths are saved by position.
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				if (column != -1)
					sortColumn(convertColumnIndexToModel(column));
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	public int getSortedColumnIndex() {
		return sortedColumn;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public boolean isSortedColumnAscending() {
		return ascending;
	}

	/**
	 * Sorts again by the current column, after rows were added.
	 */
	public void resortTable() {
		if (sortedColumn != -1)
			((DefaultSortTableModel) getModel()).sortColumn(sortedColumn, ascending);
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger() || popupMenu == null)
			return;
		int row = rowAtPoint(e.getPoint());
		if (row != -1 && !isRowSelected(row))
			setRowSelectionInterval(row, row);
		popupMenu.show(this, e.getX(), e.getY());
	}

	/**
	 * The sorted column flips its direction; another column is sorted ascending.
	 */
	public void sortColumn(int column) {
		ascending = column != sortedColumn || !ascending;
		sortedColumn = column;
		resortTable();
	}
}
