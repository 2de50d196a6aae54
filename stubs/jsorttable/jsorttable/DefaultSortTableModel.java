/*
 * Stand-in for the DefaultSortTableModel of the jsorttable library, which no registry serves:
 * a DefaultTableModel that sorts its own data Vector in place, with only what jSMS calls.
 */
package jsorttable;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class DefaultSortTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public DefaultSortTableModel() {
	}

	@SuppressWarnings("rawtypes")
	public DefaultSortTableModel(Vector data, Vector columnNames) {
		super(data, columnNames);
	}

	/**
	 * Reorders the rows of the data Vector itself, so callers that keep that Vector read the rows
	 * in the order shown. Text is compared ignoring case and empty cells come first.
	 */
	@SuppressWarnings("unchecked")
	public void sortColumn(final int column, final boolean ascending) {
		Vector<Vector<Object>> rows = (Vector<Vector<Object>>) (Vector<?>) getDataVector();
		rows.sort(new Comparator<Vector<Object>>() {
			public int compare(Vector<Object> row1, Vector<Object> row2) {
				Object o1 = row1.elementAt(column);
				Object o2 = row2.elementAt(column);
				int result;
				if (o1 == null || o2 == null)
					result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
				else
					result = o1.toString().compareToIgnoreCase(o2.toString());
				return ascending ? result : -result;
			}
		});
		fireTableDataChanged();
	}
}
