/*
 * A Swing panel for viewing and editing login;password pairs kept per operator in a table keyed by
 * operator name. setOriginalData must be called before any event: it keeps the table, fills the
 * combo box with the sorted operator names and resets the buttons. Selecting an operator copies
 * its vector into the list model, so list positions match vector positions. The Novo, Editar and
 * Remover buttons open dialogs and apply each change to both the vector and the list model so they
 * stay in step, and copyDataTo hands every operator's vector to a UserProfile.
 */
package jSMS.gui;

import jSMS.operator.OperatorLogin;
import jSMS.operator.OperatorManager;
import jSMS.profile.UserProfile;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for the buttons, the combo box and the list selection, so each handler
 * has to work out which case it is in.
 */
public class LoginManagerBox extends Box implements ActionListener, ItemListener, ListSelectionListener
{
	private static final long serialVersionUID = 1;
	private JButton addButton, editButton, delButton;
	private JComboBox comboBox;
	private DefaultComboBoxModel comboModel;
	private JList list;
	private DefaultListModel listModel;
	/**
	 * Stored as passed in, not copied, so adding, editing and removing logins change the vectors
	 * inside the caller's table.
	 */
	private Hashtable<String, Vector<OperatorLogin>> originalData;
	
	public LoginManagerBox()
	{
		super(BoxLayout.Y_AXIS);
		
		JLabel operatorLabel = new JLabel("Logins da operadora:");
		operatorLabel.setHorizontalAlignment(JLabel.RIGHT);
		operatorLabel.setMaximumSize(new Dimension(200,22));
		operatorLabel.setPreferredSize(new Dimension(150,22));
		
		comboModel = new DefaultComboBoxModel();
		comboBox = new JComboBox(comboModel);
		comboBox.setMaximumSize(new Dimension(150,25));
		comboBox.setPreferredSize(new Dimension(120,25));
		comboBox.setSelectedItem(null);
		comboBox.addItemListener(this);
		
		listModel = new DefaultListModel();
		list = new JList(listModel);
		list.addListSelectionListener(this);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		JScrollPane scrollPane = new JScrollPane(list);
		// A minimum width of Integer.MAX_VALUE makes the vertical box stretch the list across the
		// full panel width.
		scrollPane.setMinimumSize(new Dimension(Integer.MAX_VALUE,60));
		scrollPane.setPreferredSize(new Dimension(250,60));
		scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE));
		
		addButton = new JButton("Novo");
		addButton.setMnemonic('N');
		addButton.addActionListener(this);
		addButton.setToolTipText("Adiciona um novo login para a operadora selecionada");
		
		editButton = new JButton("Editar");
		editButton.setMnemonic('E');
		editButton.addActionListener(this);
		editButton.setToolTipText("Edita o login selecionado da operadora selecionada");
		
		delButton = new JButton("Remover");
		delButton.setMnemonic('R');
		delButton.addActionListener(this);
		delButton.setToolTipText("Remove o login selecionado da operadora selecionada");
		
		Box operatorBox = new Box(BoxLayout.X_AXIS);
		operatorBox.add(Box.createHorizontalGlue());
		operatorBox.add(operatorLabel);
		operatorBox.add(Box.createHorizontalStrut(5));
		operatorBox.add(comboBox);
		operatorBox.add(Box.createHorizontalGlue());
		operatorBox.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
		
		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.setMinimumSize(new Dimension(Integer.MAX_VALUE,22));
		buttonsBox.setPreferredSize(new Dimension(250,22));
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(addButton);
		buttonsBox.add(Box.createRigidArea(new Dimension(10,0)));
		buttonsBox.add(editButton);
		buttonsBox.add(Box.createRigidArea(new Dimension(10,0)));
		buttonsBox.add(delButton);
		buttonsBox.add(Box.createHorizontalGlue());
		
		add(operatorBox);
		add(Box.createRigidArea(new Dimension(0,10)));
		add(scrollPane);
		add(Box.createRigidArea(new Dimension(0,5)));
		add(buttonsBox);
	}
	
	// EVT ---
	
	public void actionPerformed(ActionEvent e)
	{
		// An operator has to be selected first. Dispatch goes by event source: any source that is
		// neither Novo nor Editar is handled as Remover.
		String operatorName = comboModel.getSelectedItem().toString();
		
		if (!e.getSource().equals(addButton))
		{
			if (e.getSource().equals(editButton))
			{
				// Each selected login gets its own dialog, prefilled with its current
				// login;password text.
				int[] indices = list.getSelectedIndices();
				
				for (int i = 0; i < indices.length; i++)
				{
					Gui.getInstance().getStatusBar().log("Editando login de operadora... ");
					
					String message, title, inputedData;
					String[] values;
					int firstIndex, lastIndex;
					OperatorLogin oldLogin = (OperatorLogin)listModel.elementAt(indices[i]);
					
					message = "O formato de login do jSMS é LOGIN;SENHA.\nO tipo de login e de senha varia de acordo com a operadora.\nNo caso da "+operatorName+": "+OperatorManager.getInstance().getOperatorByName(operatorName).getLoginFormatString();
					title = "Editar login de operadora";
					inputedData = (String)JOptionPane.showInputDialog(Gui.getInstance(), message, title, JOptionPane.INFORMATION_MESSAGE, null, null, oldLogin.getLogin()+";"+oldLogin.getPassword());
					
					if (inputedData != null)
					{
						firstIndex = inputedData.indexOf(';');
						lastIndex = inputedData.lastIndexOf(';');
						
						// Exactly one semicolon is required: in "joao;1234" both indexOf and
						// lastIndexOf return 4, so it is accepted. "a;b;c" (1 and 3) and "abc"
						// (-1) are rejected.
						if (firstIndex != -1 && firstIndex == lastIndex)
						{
							// The -1 limit keeps trailing empty strings, so "user;" splits into
							// ["user", ""] and values[1] exists. Without it, the split gives one
							// element and values[1] would throw.
							values = inputedData.split(";", -1);
							OperatorLogin login = new OperatorLogin(values[0],values[1]);
							Vector<OperatorLogin> vector = originalData.get(operatorName);
							
							// The same index is valid in both structures because itemStateChanged
							// filled the list from this vector in order.
							vector.set(indices[i],login);
							listModel.set(indices[i],login);
						}
						else
							Gui.getInstance().getStatusBar().appendError("formato inválido!");
					}
					else
						Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
				}
			}
			else // CASO Remover
			{
				Vector<OperatorLogin> vector = originalData.get(operatorName);
				// Removal goes by value, not index. removeElement drops the first element equal to
				// each selected object from the vector and from the list model.
				Object[] values = list.getSelectedValues();
				
				for (int i = 0; i < values.length; i++)
				{
					vector.removeElement(values[i]);
					listModel.removeElement(values[i]);
				}
			}
		}
		else // CASO Novo
		{
			Gui.getInstance().getStatusBar().log("Criando login de operadora... ");
			
			String message, title, inputedData;
			String[] values;
			int firstIndex, lastIndex;
			
			// Unlike the edit dialog, this one starts empty and only shows the operator's format
			// hint.
			message = "O formato de login do jSMS é LOGIN;SENHA.\n"+OperatorManager.getInstance().getOperatorByName(operatorName).getLoginFormatString();
			title = "Novo login de operadora";
			inputedData = JOptionPane.showInputDialog(Gui.getInstance(), message, title, JOptionPane.INFORMATION_MESSAGE);
			
			if (inputedData != null)
			{
				firstIndex = inputedData.indexOf(';');
				lastIndex = inputedData.lastIndexOf(';');
				
				if (firstIndex != -1 && firstIndex == lastIndex)
				{
					values = inputedData.split(";", -1);
					OperatorLogin login = new OperatorLogin(values[0],values[1]);
					Vector<OperatorLogin> vector = originalData.get(operatorName);
					
					// New logins go at the end of both the vector and the list, which keeps their
					// indices aligned.
					vector.add(login);
					listModel.addElement(login);
				}
				else
					Gui.getInstance().getStatusBar().appendError("formato inválido!");
			}
			else
				Gui.getInstance().getStatusBar().append("cancelado pelo usuário.");
		}
	}
	
	// GET/SET ---
	
	public void copyDataTo(UserProfile newProfile)
	{
		// Each vector is passed to the profile as the same object this panel edits.
		Iterator<String> iterator = originalData.keySet().iterator();
		
		while (iterator.hasNext())
		{
			String key = iterator.next();
			newProfile.setLoginsFor(key,originalData.get(key));
		}
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		// Changing the combo selection fires DESELECTED for the old item and SELECTED for the new
		// one. Only SELECTED reloads the list.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			String operatorName = e.getItem().toString();
			Vector<OperatorLogin> vector;
			
			listModel.clear();
			// The key is always present because the combo items come from this table's keys.
			vector = originalData.get(operatorName);
			for (int i = 0; i < vector.size(); i++)
				listModel.addElement(vector.elementAt(i));
			list.clearSelection();
		}
	}
	
	public void setOriginalData(Hashtable<String, Vector<OperatorLogin>> originalData)
	{
		Iterator<String> iterator;
		
		this.originalData = originalData;
		// TreeSet sorts the names in natural String order. For example, keys {"Vivo", "Claro"}
		// appear in the combo as Claro, then Vivo.
		TreeSet<String> set = new TreeSet<String>();
		
		iterator = originalData.keySet().iterator();
		
		while (iterator.hasNext())
			set.add(iterator.next());
		
		// Once the combo is emptied, DefaultComboBoxModel selects the first element added. That
		// fires itemStateChanged and loads the first operator's logins.
		comboModel.removeAllElements();
		
		iterator = set.iterator();
		
		while (iterator.hasNext())
			comboModel.addElement(iterator.next());
		
		// Called directly only to refresh the button state. The event argument is never read, so
		// null is acceptable.
		valueChanged(null);
	}
	
	public void setSelectedOperator(String operatorName)
	{
		comboModel.setSelectedItem(operatorName);
	}
	
	// LSL ---
	
	public void valueChanged(ListSelectionEvent e)
	{
		// getSelectedIndex returns -1 when nothing is selected, so Editar and Remover are enabled
		// only with a selection, while Novo stays enabled.
		boolean enabled = list.getSelectedIndex() != -1;
		
		editButton.setEnabled(enabled);
		delButton.setEnabled(enabled);
	}
}
