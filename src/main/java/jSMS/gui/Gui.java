/*
 * Main application window, held as one static instance created when the class loads. The
 * constructor sets only the title, icon, close behaviour and saved bounds. The first setVisible
 * call builds the menu, the six tabs, the progress box and the status bar, then syncs each tab's
 * action states. Closing the window goes through windowClosing to exit. exit may ask for
 * confirmation while messages are still sending and may offer to save changed data. It then copies
 * window geometry, table column layout and current selections into the properties, saves them and
 * ends the process. A separate thread can blink the title until it is stopped.
 */
package jSMS.gui;

import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.group.ContactGroup;
import jSMS.group.ContactGroupManager;
import jSMS.gui.menu.MainMenu;
import jSMS.history.HistoryManager;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class Gui extends JFrame implements WindowListener
{
  /** alterna o titulo da janela a cada segundo */
  protected class TitleChangerThread extends Thread
  {
    /** se verdadeiro, a thread termina */
    private boolean done;

    public TitleChangerThread()
    {
      super("TitleChanger");
    }

    /** encerra a thread */
    public void done()
    {
      // Setting the flag alone would leave the thread asleep for up to a second. The interrupt
      // cuts the current sleep short, so the loop reaches its check after at most about one more
      // sleep.
      done = true;
      interrupt();
    }

    public void run()
    {
      // Each pass shows the marked title for one second and the plain title for another, so the
      // title blinks on a two-second cycle. Interruptions are swallowed, so only the done flag
      // ends the loop.
      while (!done)
      {
        Gui.getInstance().setTitle("(***) " + JSMS.APP_NAME + " " + JSMS.VERSION);

        try
        {
          sleep(1000);
        }
        catch (InterruptedException ie)
        {
        }

        Gui.getInstance().setTitle(JSMS.APP_NAME + " " + JSMS.VERSION);

        try
        {
          sleep(1000);
        }
        catch (InterruptedException ie)
        {
        }
      }

      // Restores the plain title on the way out, whichever half of the blink cycle the thread was
      // in when it was stopped.
      Gui.getInstance().setTitle(JSMS.APP_NAME + " " + JSMS.VERSION);
    }
  }

  /* ====================================================================== */

  /**
   * Centraliza qualquer <i>JComponent</i> horizontalmente.
   * 
   * @param component
   *          componente Swing
   * 
   * @return <i>Box</i> contendo o componente passado como argumento
   */
  public static Box generateHorizontalGluedBox(final JComponent component)
  {
    // The glue on each side takes an equal share of the spare width, which keeps the component
    // centred as the box is resized.
    Box box = new Box(BoxLayout.X_AXIS);
    box.add(Box.createHorizontalGlue());
    box.add(component);
    box.add(Box.createHorizontalGlue());

    return box;
  }


  /** unica instancia do janela principal do programa */
  private final static Gui instance = new Gui();

  private static final long serialVersionUID = 1L;

  /**
   * Returns the window built during class initialization, so every call gets the same frame.
   */
  public static Gui getInstance()
  {
    return instance;
  }

  /** texto, digitacao, etc */
  private MessageTab messageTab;

  /**
   * These fields stay null until the first setVisible call builds the interface, so their getters
   * return null before then.
   */
  private ProgressBox progressBox;
  private StatusBar statusBar;
  private JTabbedPane tabbedPane;
  private TitleChangerThread titleChangerThread;

  /**
   * Building the components is deferred to setVisible, whose preferred sizes are derived from the
   * width and height that the saved bounds set here.
   */
  public Gui()
  {
    super(JSMS.APP_NAME + " " + JSMS.VERSION);

    final ImageIcon icon = JSMS.getIcon(true);

    // getIcon may give null, in which case no icon image is set and the default stays.
    if (icon != null)
    {
      setIconImage(icon.getImage());
    }

    // The frame never closes itself. windowClosing calls exit, and if exit returns early because
    // the user declined, the window simply stays open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(this);

    final JSMSProperties properties = JSMSProperties.getInstance();

    setBounds(properties.getGuiBounds());
  }

  /** encerra a aplicacao apos as alteracoes serem salvas no disco */
  public void exit()
  {
    // Order matters here: history is finished before it is saved, and every manager's state is
    // copied into the properties before the single properties.save, after which the JVM ends.
    HistoryManager historyManager = HistoryManager.getInstance();

    // pergunta antes de sair.. apenas se existirem mensagens pendentes
    // de envio...
    if (historyManager.isSending())
    {
      // Any answer other than Yes, including closing the dialog, cancels the whole exit.
      int option = JOptionPane.showConfirmDialog(this,
          "Existem mensagens que ainda n\u00e3o foram enviadas. Tem certeza?",
          "Tem certeza que deseja sair?", JOptionPane.YES_NO_OPTION);

      if (option != JOptionPane.YES_OPTION)
      {
        return;
      }
    }

    final JSMSProperties properties = JSMSProperties.getInstance();
    ContactManager contactManager = ContactManager.getInstance();

    JSMS.logln("");

    // tem modificacoes?
    // Sim (perguntar se deseja salvar)...
    if (properties.hasChangesToSave())
    {
      final boolean contactsChanged = properties.hadContactsChanged();
      final boolean groupsChanged = properties.hadGroupsChanged();
      final boolean profilesChanged = properties.hadProfilesChanged();

      String questionMessage;

      // The six explicit branches each name one combination of changed sets. The final branch uses
      // the profiles-only wording for whatever combination remains.
      if (contactsChanged && groupsChanged && profilesChanged)
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (contatos, grupos e perfis) no disco?";
      }
      else if (contactsChanged && !groupsChanged && profilesChanged)
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (contatos e perfis) no disco?";
      }
      else if (contactsChanged && groupsChanged && !profilesChanged)
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (contatos e grupos) no disco?";
      }
      else if (!contactsChanged && groupsChanged && profilesChanged)
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (grupos e perfis) no disco?";
      }
      else if (contactsChanged && !groupsChanged && !profilesChanged)
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (contatos) no disco?";
      }
      else if (!contactsChanged && groupsChanged && !profilesChanged)
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (grupos) no disco?";
      }
      else
      {
        questionMessage = "Salvar altera\u00e7\u00f5es (perfis) no disco?";
      }

      // Yes saves only the sets whose flag is true. No skips those saves but the exit still
      // continues. Closing the dialog aborts the exit before anything is written.
      int option = JOptionPane.showConfirmDialog(this, questionMessage,
          "Salvar altera\u00e7\u00f5es?", JOptionPane.YES_NO_OPTION);

      // sim
      if (option == JOptionPane.YES_OPTION)
      {
        // fecha o buffer e salva
        historyManager.finish();

        // contatos modificados?
        if (contactsChanged)
        {
          // salvar contatos
          contactManager.save();
        }

        // grupos modificados?
        if (groupsChanged)
        {
          // salvar grupos
          ContactGroupManager.getInstance().save();
        }

        // perfis modificados?
        if (profilesChanged)
        {
          // salvar perfis
          ProfileManager.getInstance().save();
        }
      }
      // dialogo fechado...
      else if (option == JOptionPane.CLOSED_OPTION)
      { return; }
    }
    // Nao...
    else
    // salva o perfil para o caso de um item ser
    // incluido automaticamente ou removido por erros (abrir txt, etc)
    {
      ProfileManager.getInstance().save();
    }

    // salva o historico antes de salvar as configuracoes
    historyManager.finish();

    // The history buffer is always finished just above, but it is written to disk only while
    // History.enabled is true.
    if (properties.getPropertyAsBoolean("History.enabled"))
    {
      historyManager.save();
    }

    // Logs without a newline, so the later logln of yes or no completes this same log line.
    JSMS.log("Saving properties...");

    // salvar posicao da janela
    properties.setProperty("Gui.window.location.x", String.valueOf(this.getX()));
    properties.setProperty("Gui.window.location.y", String.valueOf(this.getY()));

    // salvar tamanho da janela
    properties.setProperty("Gui.window.size.width", String
        .valueOf(this.getWidth()));
    properties.setProperty("Gui.window.size.height", String
        .valueOf(this.getHeight()));

    /* ================================================================ */

    // salvar dimensoes das colunas
    properties.setProperty("Contact.Column.Name.width", String
        .valueOf(contactManager.getTable().getColumnModel().getColumn(0)
            .getPreferredWidth()));
    // Widths are stored by column position 0 to 4. The order must stay matched with the table's
    // column order and the code that reads them back.
    properties.setProperty("Contact.Column.DDD.width", String
        .valueOf(contactManager.getTable().getColumnModel().getColumn(1)
            .getPreferredWidth()));
    properties.setProperty("Contact.Column.Phone_number.width", String
        .valueOf(contactManager.getTable().getColumnModel().getColumn(2)
            .getPreferredWidth()));
    properties.setProperty("Contact.Column.Operator.width", String
        .valueOf(contactManager.getTable().getColumnModel().getColumn(3)
            .getPreferredWidth()));
    properties.setProperty("Contact.Column.Comment.width", String
        .valueOf(contactManager.getTable().getColumnModel().getColumn(4)
            .getPreferredWidth()));

    // coluna ordenada
    properties.setProperty("Contact.Column.Sorted.ascending", String
        .valueOf(contactManager.getTable().isSortedColumnAscending()));
    properties.setProperty("Contact.Column.Sorted.index", String
        .valueOf(contactManager.getTable().getSortedColumnIndex()));

    /* ================================================================ */

    properties.setProperty("History.Column.Date.width", String
        .valueOf(historyManager.getTable().getColumnModel().getColumn(0)
            .getPreferredWidth()));
    // Six widths stored by position 0 to 5, in the key order that HistoryTab reads back into its
    // column model.
    properties.setProperty("History.Column.Status.width", String
        .valueOf(historyManager.getTable().getColumnModel().getColumn(1)
            .getPreferredWidth()));
    properties.setProperty("History.Column.Operator.width", String
        .valueOf(historyManager.getTable().getColumnModel().getColumn(2)
            .getPreferredWidth()));
    properties.setProperty("History.Column.From.width", String
        .valueOf(historyManager.getTable().getColumnModel().getColumn(3)
            .getPreferredWidth()));
    properties.setProperty("History.Column.To.width", String
        .valueOf(historyManager.getTable().getColumnModel().getColumn(4)
            .getPreferredWidth()));
    properties.setProperty("History.Column.Message.width", String
        .valueOf(historyManager.getTable().getColumnModel().getColumn(5)
            .getPreferredWidth()));

    // coluna ordenada
    properties.setProperty("History.Column.Sorted.ascending", String
        .valueOf(historyManager.getTable().isSortedColumnAscending()));
    // HistoryTab's constructor reads these two keys back. It sorts by the stored index and sorts
    // once more if the resulting direction differs from the stored flag.
    properties.setProperty("History.Column.Sorted.index", String
        .valueOf(historyManager.getTable().getSortedColumnIndex()));

    /* ================================================================ */

    // salvar contato selecionado
    ContactEntry contact = contactManager.getSelectedContactFromCombo();

    // With no contact selected an empty string is written, so an earlier selection does not carry
    // over to the next start.
    if (contact != null)
    {
      properties.setProperty("Contact.selected", contact.getName());
    }
    else
    {
      properties.setProperty("Contact.selected", "");
    }

    // operadora selecionada
    AbstractOperator operator = OperatorManager.getInstance()
        .getSelectedOperator();

    // Unlike the other selections, nothing is written when no operator is selected, so any earlier
    // Operator.selected value stays as it was.
    if (operator != null)
    {
      properties.setProperty("Operator.selected", operator.toString());
    }

    // perfil selecionado
    final int profileIndex = ProfileManager.getInstance().getComboBox()
        .getSelectedIndex();

    // The profile is stored by its combo index, not its name. An index of -1 means nothing is
    // selected and is stored as an empty string.
    if (profileIndex != -1)
    {
      properties.setProperty("Profile.selected", String.valueOf(profileIndex));
    }
    else
    {
      properties.setProperty("Profile.selected", "");
    }

    // grupo selecionado
    final ContactGroup group = ContactGroupManager.getInstance()
        .getSelectedGroupFromCombo();

    if (group != null)
    {
      properties.setProperty("Group.selected", group.toString());
    }
    else
    {
      properties.setProperty("Group.selected", "");
    }

    // salvar arquivo de config
    try
    {
      // A failed save is only logged, and the process exits either way.
      properties.save();
      JSMS.logln("yes");
    }
    catch (IOException ioe)
    {
      JSMS.logln("no (" + ioe.getMessage() + ")");
    }

    // Ends the JVM with status 0, so exit never returns once it gets this far.
    System.exit(0);
  }

  public void windowActivated(WindowEvent we)
  {
    // ignore
  }

  public void windowClosed(WindowEvent we)
  {
    // torna a janela visivel novamente
    setVisible(true);
  }

  public void windowClosing(WindowEvent we)
  {
    exit();
  }

  public void windowDeactivated(WindowEvent we)
  {
    // ignore
  }

  public void windowDeiconified(WindowEvent we)
  {
    // ignore
  }

  public void windowIconified(WindowEvent we)
  {
    // ignore
  }

  public void windowOpened(WindowEvent we)
  {
    // ignore
  }

  public MessageTab getMessageTab()
  {
    return messageTab;
  }

  public ProgressBox getProgressBox()
  {
    return progressBox;
  }

  /**
   * Builds the recipient list from the Sending.mode property. In contacts mode, which is the
   * default when the property is unset, the list holds at most the one contact chosen in the
   * combo. In groups mode it holds each resolvable contact named below the selected group. The
   * result is an empty list, never null, when nothing is selected.
   */
  public ArrayList<ContactEntry> getSelectedContacts()
  {
    // contatos ou grupos selecionados?
    final boolean selectingContacts = JSMSProperties.getInstance().getProperty(
        "Sending.mode", "contacts").equals("contacts");

    // lista de contato para enviar a mensagem
    final ArrayList<ContactEntry> selectedContacts = new ArrayList<ContactEntry>();

    // contatos...
    if (selectingContacts)
    {
      // selecionar contatos do combo pequeno
      if (ContactManager.getInstance().getSelectedContactFromCombo() != null)
      {
        selectedContacts.add(ContactManager.getInstance()
            .getSelectedContactFromCombo());
      }
    }
    // grupos...
    else
    {
      // grupo selecionado no combo
      final ContactGroup selectedGroup = ContactGroupManager.getInstance()
          .getSelectedGroupFromCombo();

      // existe grupo selecionado no combo (pequeno)
      if (selectedGroup != null)
      {
        // adicionar todos os contatos sob o escolhido no combo pequeno
        final ArrayList<String> contactNamesInPath = selectedGroup
            .getContactNamesBelow();
        final int size = contactNamesInPath.size();

        for (int i = 0; i < size; i++)
        {
          // recupera o objeto contato
          final ContactEntry contactEntry = ContactManager.getInstance()
              .getContactByName(contactNamesInPath.get(i));

          // Names that no longer resolve to a contact are skipped. A group listing three names,
          // one of them since deleted, yields a list of two.
          if (contactEntry != null)
          {
            selectedContacts.add(contactEntry);
          }
        }
      }
    }

    // Drops spare capacity. A new list is created on each call, so callers can change it without
    // touching another caller's list.
    selectedContacts.trimToSize();

    return selectedContacts;
  }

  public StatusBar getStatusBar()
  {
    return statusBar;
  }

  /** faz a primeira aba (index zero) a ser selecionada */
  public void selectMainTab()
  {
    // Index 0 is the message tab, the first one added in setVisible.
    tabbedPane.setSelectedIndex(0);
  }

  /** constroi a GUI na primeira chamada */
  public void setVisible(final boolean b)
  {
    // primeira vez?
    if (tabbedPane == null)
    {
      // o menu tem que ser definido antes de usá-lo em
      // HistoryTab
      final MainMenu mainMenu = new MainMenu();
      // The menu must exist before ContactTab and HistoryTab, which both receive it. HistoryTab
      // adds its export item to it.
      setJMenuBar(mainMenu.build());

      statusBar = new StatusBar();
      // Preferred sizes follow the frame size from the constructor's bounds. An 800 by 600 window
      // gives a 785 by 22 status bar, a 785 by 30 progress box and a 785 by 500 tab pane.
      statusBar.setPreferredSize(new Dimension(getWidth() - 15, 22));

      progressBox = new ProgressBox();
      progressBox.setPreferredSize(new Dimension(getWidth() - 15, 30));

      tabbedPane = new JTabbedPane();
      tabbedPane.setMaximumSize(new Dimension(Integer.MAX_VALUE,
          Integer.MAX_VALUE));
      tabbedPane.setPreferredSize(new Dimension(getWidth() - 15,
          getHeight() - 100));
      tabbedPane.setMinimumSize(new Dimension(100, 100));

      messageTab = new MessageTab();
      tabbedPane.addTab(" Mensagem ", null, messageTab,
          "Escreva e envie suas mensagens");

      final ContactTab contactTab = new ContactTab(mainMenu);
      tabbedPane.addTab(" Contatos ", null, contactTab,
          "Organize sua lista de contatos");

      // GroupTab takes the contact tab built just above, so the contact tab has to be created
      // first.
      final GroupTab groupTab = new GroupTab(contactTab);
      tabbedPane.addTab(" Grupos ", null, groupTab,
          "Organize seus grupos de contatos");

      final ProfileTab profileTab = new ProfileTab();
      tabbedPane.addTab(" Perfis ", null, profileTab,
          "Organize sua lista de perfis");

      OperatorTab operatorTab = new OperatorTab();
      tabbedPane.addTab(" Operadoras ", null, operatorTab,
          "Gerencie as operadoras respons\u00e1veis pelo envio de mensagens");

      final HistoryTab historyTab = new HistoryTab(mainMenu);
      tabbedPane.addTab(" Hist\u00f3rico ", null, historyTab,
          "Hist\u00f3rico de mensagens enviadas e seus respectivos status");

      // The history tab is handed to the manager only once it exists, because the tab's own
      // constructor takes the manager's table.
      HistoryManager.getInstance().setDependencies(historyTab);

      // dependencias
      // "chutar" atualizacao...
      contactTab.tableChanged(null);
      // The listeners fire only on later changes, so each handler is called once with a null event
      // to set the initial enabled state of its actions. The handlers must therefore accept a null
      // event.
      contactTab.valueChanged(null);

      groupTab.valueChanged(null);
      groupTab.treeNodesRemoved(null);

      historyTab.tableChanged(null);
      historyTab.valueChanged(null);

      // restaurar o modo de envio salvo (contatos ou grupos)
      if (JSMSProperties.getInstance().getProperty("Sending.mode", "contacts")
          .equals("contacts"))
      {
        // Uses the same default as getSelectedContacts: an unset Sending.mode means contact mode.
        messageTab.selectContactMode();
      }
      else
      {
        messageTab.selectGroupMode();
      }

      // montar gui
      final Box mainVertical = new Box(BoxLayout.Y_AXIS);

      // The struts leave fixed 5- and 3-pixel gaps between the tab pane, progress box and status
      // bar, and the outer horizontal box adds 5 pixels on each side.
      mainVertical.add(Box.createVerticalStrut(5));

      mainVertical.add(tabbedPane);

      mainVertical.add(Box.createVerticalStrut(5));
      mainVertical.add(progressBox);

      mainVertical.add(Box.createVerticalStrut(3));
      mainVertical.add(statusBar);
      mainVertical.add(Box.createVerticalStrut(5));

      final Box mainHorizontal = new Box(BoxLayout.X_AXIS);
      mainHorizontal.add(Box.createHorizontalStrut(5));
      mainHorizontal.add(mainVertical);
      mainHorizontal.add(Box.createHorizontalStrut(5));

      getContentPane().add(mainHorizontal);

      statusBar.log("Bem-vindo(a) ao " + JSMS.APP_NAME + " " + JSMS.VERSION);

      // chamado para atualizar barra de status
      messageTab.updateCharCount();
      messageTab.updateOperatorLogo();
    }

    // This runs on every call. Only the building above is limited to the first call.
    super.setVisible(b);

    // foca a area da mensagem
    if (b)
    {
      // Focus is requested only when showing, and only after the frame has been made visible.
      messageTab.focusMessageArea();
    }
  }

  /** inicia o thread que alterna o titulo da janela */
  public void startTitleChanger()
  {
    // Stops any previous thread first, so repeated calls replace the old blinker instead of
    // leaving two threads blinking the title.
    stopTitleChanger();

    titleChangerThread = new TitleChangerThread();
    titleChangerThread.start();
  }

  /** encerra o thread que alterna o titulo da janela */
  public void stopTitleChanger()
  {
    if (titleChangerThread != null)
    {
      // The field is cleared at once. The old thread may still finish its current pass and restore
      // the plain title shortly afterwards.
      titleChangerThread.done();
      titleChangerThread = null;
    }
  }
}
