package jSMS.gui;

import jSMS.JSMSProperties;
import jSMS.exception.JSMSException;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;
import jSMS.profile.action.AddProfileAction;
import jSMS.profile.action.ClearProfileAction;
import jSMS.profile.action.EditProfileAction;
import jSMS.profile.action.RemoveProfileAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Implementa os elementos da Aba 'Perfil' da janela principal.
 */
public class ProfileTab extends Box implements ItemListener {

	private static final long serialVersionUID = 1L;
	
	/** Ação de limpar o perfil selecionado*/
	private AbstractJSMSAction clearAction;
	
	/** Ação de editar o perfil selecionado*/
	private AbstractJSMSAction editAction;
	
	/** Ação de remover o perfil selecionado*/
	private AbstractJSMSAction removeAction;
	
	/** Label que mostra o número de mensagens enviadas através do perfil selecionado */
	private JLabel sentMessagesNumberLabel;
	
	/* ---------------------------------------------------------------------- */

	/**
	 * Construtor.
	 */
	public ProfileTab() {
		super(BoxLayout.X_AXIS);
		
		// Arquivo onde os perfis são salvos
		JLabel profileFile = new JLabel("Arquivo: " + JSMSProperties.getInstance().getProperty("Profiles.filepath"));
		profileFile.setHorizontalAlignment(SwingConstants.CENTER);
		profileFile.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		profileFile.setPreferredSize(new Dimension(Gui.getInstance().getWidth() - 30, 22));

		// Label Perfil
		JLabel l = new JLabel("Perfil:");
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		l.setMaximumSize(new Dimension(100, 22));
		l.setPreferredSize(new Dimension(70, 22));
		
		// Perfil
		JComboBox comboBox = ProfileManager.getInstance().getComboBox();
		comboBox.setMaximumSize(new Dimension(300, 25));
		comboBox.setPreferredSize(new Dimension(285, 25));
		// Like the operator combo, this combo is shared through the ProfileManager singleton, and
		// each new ProfileTab registers another listener on it.
		comboBox.addItemListener(this);
		// SenderThread selects the profile again after a message is sent, which fires only an
		// action event, so the count shown follows that event too.
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateProfileInformation();
			}
		});
		
		// Botão para adicionar um perfil
		JButton addButton = new JButton(new AddProfileAction());
		// Unbounded maximum width lets the four buttons share the row with the glue between them.
		addButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		addButton.setPreferredSize(new Dimension(90, 22));
		
		// Botão para editar um perfil
		this.editAction = new EditProfileAction();
		JButton editButton = new JButton(this.editAction);
		editButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		editButton.setPreferredSize(new Dimension(90, 22));
		
		// Botão para remover um perfil
		this.removeAction = new RemoveProfileAction();
		JButton removeButton = new JButton(this.removeAction);
		removeButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		removeButton.setPreferredSize(new Dimension(90, 22));
		
		// Botão para limpar a informação do perfil selecionado
		this.clearAction = new ClearProfileAction();
		JButton clearButton = new JButton(this.clearAction);
		clearButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		clearButton.setPreferredSize(new Dimension(90, 22));
		
		// Label que mostra o número de mensagens enviadas através do perfil selecionado
		this.sentMessagesNumberLabel = new JLabel("aaaaaaaaaaaa");
		// The placeholder text is replaced by updateProfileInformation before the tab is laid out.
		this.sentMessagesNumberLabel.setMaximumSize(new Dimension(300, 25));
		
		// Caso a lista de perfis esteja vazia, cria um perfil inicial
		if (ProfileManager.getInstance().isEmpty()) {
			// Adiciona um perfil
			try {
				// When no profiles exist, a default profile named "jSMS" with two empty fields is
				// added before refreshButtons runs, so the buttons start enabled. A failure is
				// only printed, construction continues, and the profiles are still flagged as
				// changed.
				ProfileManager.getInstance().addProfile(null, new UserProfile("jSMS", "", ""));
			} catch (JSMSException e) {
				e.printStackTrace();
			}
			
			// Avisa que as propriedades dos perfis foram modificadas
			JSMSProperties.getInstance().setProfilesChanged(true);
		}
		
		// Atualiza os botões e informações do perfil
		this.refreshButtons();
		// Must run after the default profile is added so the label shows that profile's count.
		this.updateProfileInformation();
		
		// Caixa horizontal para ajuste das informações
		Box profileBox = new Box(BoxLayout.X_AXIS);
		profileBox.add(Box.createHorizontalGlue());
		profileBox.add(l);
		profileBox.add(Box.createHorizontalStrut(5));
		profileBox.add(comboBox);
		profileBox.add(Box.createHorizontalGlue());
		profileBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		
		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(addButton);
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(editButton);
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(removeButton);
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(clearButton);
		buttonsBox.add(Box.createHorizontalGlue());
		
		// Caixa horizontal para ajuste da quantidades de mensagens enviadas através do perfil selecionado
		Box profileInformationBox = new Box(BoxLayout.X_AXIS);
		profileInformationBox.add(Box.createHorizontalGlue());
		profileInformationBox.add(this.sentMessagesNumberLabel);
		profileInformationBox.add(Box.createHorizontalGlue());
		profileInformationBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));		
		
		// Setup da Caixa Vertical
		Box verticalBox = new Box(BoxLayout.Y_AXIS);
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(Gui.generateHorizontalGluedBox(profileFile));
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Gui.generateHorizontalGluedBox(profileBox));
		verticalBox.add(Box.createVerticalStrut(30));		
		verticalBox.add(Gui.generateHorizontalGluedBox(profileInformationBox));
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(buttonsBox);
		verticalBox.add(Box.createVerticalStrut(10));
		
		// A 10 px strut on each side keeps the contents off the tab edges.
		this.add(Box.createHorizontalStrut(10));
		this.add(verticalBox);
		this.add(Box.createHorizontalStrut(10));
	}
	
	/* ------------------------------------------------------------------------
	 * Tratamento de eventos
	 * ------------------------------------------------------------------------- */
	
	/**
	 * Método chamado quando o usuário altera o perfil selecionado.
	 */	
	public void itemStateChanged(ItemEvent e) {
		// The button state depends only on the profile list, so it is recomputed on every
		// selection event, including the DESELECTED/SELECTED pair.
		this.refreshButtons();
		this.updateProfileInformation();
		
		// Only the character count depends on the profile. The operator logo is left unchanged.
		Gui.getInstance().getMessageTab().updateCharCount();
	}
	
	/**
	 * Este método habilita ou desabilita os botões da Aba de Perfis.
	 */
	private void refreshButtons() {
		// Edit, remove and clear are enabled exactly when at least one profile exists, whatever is
		// selected. The add button is never disabled here.
		boolean select = !ProfileManager.getInstance().isEmpty();
		
		this.clearAction.setEnabled(select);
		this.editAction.setEnabled(select);
		this.removeAction.setEnabled(select);
	}
	
	/**
	 * Este método atualiza a informação relativa ao perfil selecionado.
	 */
	public void updateProfileInformation() {
		// #Atualiza a quantidade de mensagens enviadas pelo perfil
		UserProfile profile = ProfileManager.getInstance().getSelectedProfile();
		// With no selected profile the count shows "-".
		if (profile != null)
			this.sentMessagesNumberLabel.setText("Número de mensagens enviadas: " + profile.getSentMessages());
		else
			this.sentMessagesNumberLabel.setText("Número de mensagens enviadas: -");
	}
}
