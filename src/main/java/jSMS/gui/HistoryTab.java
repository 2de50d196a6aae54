/*
 * Tab holding the message history table, with buttons, a popup menu, a Delete key binding and a
 * double-click binding for the actions on it. The constructor restores the saved sort and column
 * widths from the properties. It then creates the actions, shares them between the buttons, the
 * popup and the main menu, and registers the tab as selection and model listener. Selection
 * changes enable edit, remove and send again, while model changes enable clear and export.
 * showMessage copies a history message back into the message tab for sending.
 */
package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.exception.JSMSException;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.gui.menu.MainMenu;
import jSMS.history.HistoryManager;
import jSMS.history.action.ClearHistoryAction;
import jSMS.history.action.EditMessageHistoryAction;
import jSMS.history.action.EnableHistoryAction;
import jSMS.history.action.ExportHistoryAction;
import jSMS.history.action.RemoveHistoryAction;
import jSMS.history.action.SendAgainHistoryAction;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import jsorttable.JSortTable;

/**
 * Aba com a tabela do histórico de mensagens enviadas e as ações sobre ela.
 */
public class HistoryTab extends Box implements ListSelectionListener, MouseListener, TableModelListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Kept as fields because the listener methods toggle their enabled state. They are null until
   * the constructor reaches them.
   */
  private AbstractJSMSAction clearAction;
  private AbstractJSMSAction editAction;
  private AbstractJSMSAction exportAction;
  private AbstractJSMSAction removeAction;
  private AbstractJSMSAction sendAgainAction;

  /**
   * Gui builds this tab after the main menu exists. The table belongs to HistoryManager, so this
   * tab lays out and decorates the manager's table rather than creating its own.
   */
  public HistoryTab(final MainMenu mainMenu)
  {
    super(BoxLayout.X_AXIS);


    final JSortTable table = HistoryManager.getInstance().getTable();

    // menu popup com Remover
    final JPopupMenu popupMenu = new JPopupMenu("Histórico");
    // The popup starts empty and receives each item below as its action is created.
    table.setPopupMenu(popupMenu);


              // ordenar coluna?
              {
                // A negative or out-of-range index leaves the table unsorted. For example, -1 is
                // skipped, and so is 6 when there are six columns.
                final int sortColumnIndex = JSMSProperties.getInstance().getPropertyAsInt("History.Column.Sorted.index");

                // verifica se a coluna ordenada existe (zero - negativo para ninguem)
                if ((sortColumnIndex > -1) && (sortColumnIndex < table.getColumnCount()))
                {
                  final boolean ascending = JSMSProperties.getInstance().getPropertyAsBoolean("History.Column.Sorted.ascending");

                  // A second sortColumn on the same column reverses the order, and the check below
                  // relies on this. If descending was saved but the first call sorts ascending,
                  // the second call flips it.
                  table.sortColumn(sortColumnIndex);

                  // "ajustar" ordem de acordo com a anterior (salva ne arquivo de props.)
                  if (table.isSortedColumnAscending() != ascending)
                  {
                    table.sortColumn(sortColumnIndex);
                  }
                }
              }

              // aplicar dimensoes das colunas
              // 0: date  1: status  2: operator  3: from  4: to  5: message
              final int[] columnWidths = new int[] { JSMSProperties.getInstance().getPropertyAsInt("History.Column.Date.width"),
                                               JSMSProperties.getInstance().getPropertyAsInt("History.Column.Status.width"),
                                               JSMSProperties.getInstance().getPropertyAsInt("History.Column.Operator.width"),
                                               JSMSProperties.getInstance().getPropertyAsInt("History.Column.From.width"),
                                               JSMSProperties.getInstance().getPropertyAsInt("History.Column.To.width"),
                                               JSMSProperties.getInstance().getPropertyAsInt("History.Column.Message.width") };
              for (int i = 0; i < columnWidths.length; i++)
              {
                // A stored width of zero or less leaves that column at its default width.
                if (columnWidths[i] > 0)
                {
                  table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
                }
              }


    // aba
    final JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    // The preferred width follows the main window: an 800-pixel window gives a 750-pixel scroll
    // pane.
    scrollPane.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 50, 220));

    removeAction = new RemoveHistoryAction();
          // Each action backs both its button and its popup item, so enabling or disabling the
          // action updates both at once.
          popupMenu.add(removeAction);

    final JButton removeButton = new JButton(removeAction);
    removeButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
    removeButton.setPreferredSize(new Dimension(90, 22));

    // The Delete key on the table runs the same remove action as the button.
    table.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "del-sms");
    table.getActionMap().put("del-sms", removeAction);

    clearAction = new ClearHistoryAction();
            popupMenu.add(clearAction);
            popupMenu.addSeparator();

    final JButton clearButton = new JButton(clearAction);
    clearButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
    clearButton.setPreferredSize(new Dimension(90, 22));

    sendAgainAction = new SendAgainHistoryAction();
              popupMenu.add(sendAgainAction);

    final JButton sendAgainButton = new JButton(sendAgainAction);
    sendAgainButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
    sendAgainButton.setPreferredSize(new Dimension(90, 22));

    editAction = new EditMessageHistoryAction();
            popupMenu.add(editAction);
            popupMenu.addSeparator();

    // Registered under edit-history so that mouseClicked can look it up in the table's action map.
    table.getActionMap().put("edit-history", editAction);

    table.addMouseListener(this);

    // Selection drives edit, remove and send-again. Model changes drive clear and export. Added
    // once the actions exist, since restoring the saved sort above changes the model.
    table.getSelectionModel().addListSelectionListener(this);
    table.getModel().addTableModelListener(this);

    // exportar para arquivo
    exportAction = new ExportHistoryAction();
              // Only the popup item's text is overridden here. The item added to the main menu
              // keeps the action's own name.
              popupMenu.add(exportAction).setText("Exportar histórico");
    mainMenu.addExportFileMenuItem(exportAction);

    // ativar lista de mensagens enviadas
    final JCheckBox activateHistoryCheckBox = new JCheckBox(new EnableHistoryAction());
    activateHistoryCheckBox.setHorizontalAlignment(JCheckBox.CENTER);
    activateHistoryCheckBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
    activateHistoryCheckBox.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 50, 22));
    activateHistoryCheckBox.setSelected(true);
    activateHistoryCheckBox.setOpaque(false);

    final Box horizontalBox1 = new Box(BoxLayout.X_AXIS);
    horizontalBox1.add(Box.createHorizontalGlue());
    horizontalBox1.add(removeButton);
    horizontalBox1.add(Box.createHorizontalGlue());
    horizontalBox1.add(clearButton);
    horizontalBox1.add(Box.createHorizontalGlue());
    horizontalBox1.add(sendAgainButton);
    horizontalBox1.add(Box.createHorizontalGlue());

    final Box verticalBox = new Box(BoxLayout.Y_AXIS);
    verticalBox.add(Box.createVerticalStrut(10));
    verticalBox.add(Gui.generateHorizontalGluedBox(activateHistoryCheckBox));
    verticalBox.add(Box.createVerticalStrut(5));
    verticalBox.add(scrollPane);
    verticalBox.add(Box.createVerticalStrut(5));
    verticalBox.add(horizontalBox1);
    verticalBox.add(Box.createVerticalStrut(10));

    add(Box.createHorizontalStrut(10));
    add(verticalBox);
    add(Box.createHorizontalStrut(10));
  }

  /**
   * Exibe uma mensagem na aba de edição/envio para o destinatário
   * especificado.
   *
   * @param entryTo destinatário da mensagem
   * @param message mensagem a ser exibida
   * @throws JSMSException destinatário nulo
   */
  public void showMessage(ContactEntry entryTo, String message) throws JSMSException
  {
    // verificar...
    if (entryTo == null)
    {
      // A null recipient is rejected before any selection or tab change happens.
      throw new JSMSException("destinatário inválido");
    }

    // exibe
    ContactManager.getInstance().selectElement(entryTo, false);
    // Switches to contact mode so the chosen contact, not a group, becomes the recipient. It then
    // fills in the text and brings the message tab to the front.
    Gui.getInstance().getMessageTab().selectContactMode();
    Gui.getInstance().getMessageTab().setMessage(message);
    Gui.getInstance().selectMainTab();
  }

  /**
   * Ignores the event and asks the manager directly, which lets Gui call this with null to set the
   * initial state.
   */
  public void tableChanged(TableModelEvent tme)
  {
    final boolean tableIsNotEmpty = !HistoryManager.getInstance().isEmpty();
    clearAction.setEnabled(tableIsNotEmpty);
    exportAction.setEnabled(tableIsNotEmpty);
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // -1 means no row is selected. Any selected row enables all three actions.
    final boolean rowSelected = HistoryManager.getInstance().getTable().getSelectedRow() != -1;
    editAction.setEnabled(rowSelected);
    removeAction.setEnabled(rowSelected);
    sendAgainAction.setEnabled(rowSelected);
  }

  public void mouseEntered(MouseEvent me)
  {
    // ignore
  }

  public void mouseExited(MouseEvent me)
  {
    // ignore
  }

  public void mousePressed(MouseEvent me)
  {
    // ignore
  }

  public void mouseReleased(MouseEvent me)
  {
    // ignore
  }

  public void mouseClicked(MouseEvent me)
  {
    // Any click counted as the second or later of a burst, such as a double or triple click, runs
    // the edit action. Popup-trigger clicks are left to the popup menu.
    if (me.getClickCount() >= 2)
    {
      if (!me.isPopupTrigger())
      {
        // Passes a null event, so the edit action has to work without one.
        HistoryManager.getInstance().getTable().getActionMap().get("edit-history").actionPerformed(null);
      }
    }
  }
}
