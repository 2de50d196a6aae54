/*
 * Connects the history to the generic export action: getDataIterator hands over the history
 * manager's row iterator, and processData renders one row as a single separator-joined text line.
 */
package jSMS.history.action;

import jSMS.gui.action.AbstractExportAction;
import jSMS.history.HistoryManager;

import java.util.Iterator;
import java.util.Vector;

public class ExportHistoryAction extends AbstractExportAction<Vector<Object>> {
    private static final long serialVersionUID = 7726333750757848385L;

    public ExportHistoryAction() {
        super("History.separator");

        putValue(NAME, "Histórico");
        putValue(SHORT_DESCRIPTION, "Exporta as mensagens do histórico para um arquivo");
        putValue(ACTION_COMMAND_KEY, "export-history");
    }

    /*
     * (non-Javadoc)
     * 
     * @see jSMS.gui.action.AbstractExportAction#getDataIterator()
     */
    @Override
    protected Iterator<Vector<Object>> getDataIterator() {
        return HistoryManager.getInstance().getHistoryIterator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see jSMS.gui.action.AbstractExportAction#processData(java.lang.Object)
     */
    @Override
    protected String processData(Object data) {
        Vector<?> v = (Vector<?>) data;

        // The row must be non-empty with a non-null first element; later null cells are dropped
        // along with their separator, so ["a", null, "b"] becomes a, separator, b and the later
        // columns shift left.
        String line = v.firstElement().toString();
        for (int i = 1; i < v.size(); ++i) {
            Object elem = v.elementAt(i);
            if (elem != null) {
                line += getSeparator() + elem.toString();
            }
        }

        return line;
    }
}
