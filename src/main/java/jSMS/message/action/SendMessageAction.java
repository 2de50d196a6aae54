/*
 * Queues the typed message for the selected contacts into the history, one item per recipient and
 * message segment. It gathers the operators able to reach the recipients, drops those under
 * maintenance with a warning, and validates the profile and recipients. It then asks the message
 * tab to split the text into segments for the remaining operators and builds the per-recipient
 * queue, skipping recipients that need a login the profile lacks or have no usable operator.
 * Status bar text and warning dialogs report the outcome.
 */
package jSMS.message.action;

import jSMS.contact.ContactEntry;
import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;
import jSMS.gui.Gui;
import jSMS.gui.WarningMessageDialog;
import jSMS.gui.action.AbstractJSMSAction;
import jSMS.history.HistoryManager;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class SendMessageAction extends AbstractJSMSAction {
    private static final long serialVersionUID = 1L;

    public SendMessageAction() {
        putValue(NAME, "Enviar");
        putValue(SHORT_DESCRIPTION, "Envia a mensagem");
        putValue(MNEMONIC_KEY, new Integer('E'));
        putValue(ACTION_COMMAND_KEY, "send-message");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Gui.getInstance().getStatusBar().log("Verificando mensagem... ");

        UserProfile origin = ProfileManager.getInstance().getSelectedProfile();
        ArrayList<ContactEntry> destinations = Gui.getInstance().getSelectedContacts();

        ArrayList<AbstractOperator> operatorsList = OperatorManager.getInstance().getSupportedOperators(destinations);

        ArrayList<AbstractOperator> maintenanceOperators = new ArrayList<AbstractOperator>();
        // Operators under maintenance are moved out of operatorsList into their own list, so
        // operatorsList keeps only usable operators; removal goes through the iterator to avoid a
        // ConcurrentModificationException.
        Iterator<AbstractOperator> operatorIterator = operatorsList.iterator();
        while (operatorIterator.hasNext()) {
            AbstractOperator operator = operatorIterator.next();
            if (operator.isUnderMaintenance()) {
                maintenanceOperators.add(operator);
                operatorIterator.remove();
            }
        }

        // Verifies if there are operators under maintenance
        if (!maintenanceOperators.isEmpty()) {
            WarningMessageDialog.showOperatorMaintenanceWarning(maintenanceOperators);

            // if the system has no operator to send the message
            if (operatorsList.isEmpty()) {
                Gui.getInstance().getStatusBar().logError("Enviando... operadora(s) selecionada(s) em manutenção.");
                // This early return, like the one after a segmentation error, skips the final
                // refocus of the message area.
                return;
            }
        }

        // The checks run in order, so a missing profile is reported even when no recipients are
        // selected, and the final else is reached only when no usable operator remains.
        if (origin == null) {
            Gui.getInstance().getStatusBar().logError("Enviando... nenhum perfil selecionado.");
        } else if (destinations.isEmpty()) {
            Gui.getInstance().getStatusBar().logError("Enviando... nenhum destinatário selecionado.");
        } else if (!operatorsList.isEmpty()) {
            ArrayList<String> messages;
            try {
                // The segments depend on the usable operators and on the profile; an empty result
                // is allowed here and reported only after the loop.
                messages = Gui.getInstance().getMessageTab().getMessages(operatorsList, origin);
            } catch (JSMSException e1) {
                Gui.getInstance().getStatusBar().appendError(e1.getMessage() + ".");
                return;
            }
            
            int invalid = 0;
            boolean loginMissing = false;
            Gui.getInstance().getStatusBar().logError("Enviando... ");

            ArrayList<SMSContainer> smsList = new ArrayList<SMSContainer>(destinations.size());
            OperatorManager operatorManager = OperatorManager.getInstance();

            // A recipient blocked by an unset login, or with no operator, adds 1 to invalid.
            for (int iDestination = 0; iDestination < destinations.size(); ++iDestination) {
                ContactEntry entry = destinations.get(iDestination);

                ArrayList<AbstractOperator> list = operatorManager.getSupportedOperators(entry);
                // Each recipient gets its own operator list, so an operator under maintenance or
                // needing a login affects only the recipients it serves.
                list.removeAll(maintenanceOperators);

                boolean foundInvalid = false;
                // One operator in the list that needs a login not set in the profile is enough to
                // skip this recipient entirely, even if other operators could send without it.
                for (AbstractOperator operator : list) {
                    if (operator.requiresLogin() && !operator.isLoginSet(origin)) {
                        foundInvalid = true;
                        break;
                    }
                }

                if (!foundInvalid) {
                    for (int iMessage = 0; iMessage < messages.size(); ++iMessage) {
                        String message = messages.get(iMessage);
                        
                        // With no usable operator, the recipient counts once as invalid, and the
                        // break stops its remaining segments.
                        if (list.size() != 0) {
                            // The portability check is requested for every segment, and any
                            // non-null check message is queued just before that segment.
                            SMSContainer portabilitySms = operatorManager.createCheckOperatorForContact(entry, false);
                            if (portabilitySms != null)
                                smsList.add(portabilitySms);
                            
                            smsList.add(new SMSContainer(list, entry, origin, message));
                        } else {
                            invalid++;
                            break;
                        }
                    }
                } else {
                    invalid++;
                    loginMissing = true;
                }
            }

            // The queue is handed over even when it is empty, e.g. when every recipient was
            // skipped.
            HistoryManager.getInstance().newSMS(smsList);

            if (messages.size() == 0) {
                Gui.getInstance().getStatusBar().logError("Enviando... nenhuma mensagem para enviar.");
            } else if (invalid == destinations.size()) {
                Gui.getInstance().getStatusBar().logError(
                        "Enviando... é necessário login (edite seu perfil).");
            } else {
                String ignored;
                
                // Example: 3 segments with 2 skipped recipients append "no histórico (3 segmentos,
                // 2 destinatários ignorados)."; a single segment with none skipped appends just
                // "no histórico."
                if (invalid == 1)
                    ignored = "1 destinatário ignorado";
                else if (invalid > 1)
                    ignored = invalid + " destinatários ignorados";
                else
                    ignored = null;
                    
                String message = "no histórico";
                if (messages.size() == 1) {
                    if (ignored != null)
                        message += " (" + ignored + ")";
                } else {
                    if (ignored != null)
                        message += " (" + messages.size() + " segmentos, " + ignored + ")";
                    else message += " (" + messages.size() + " segmentos)";
                }
                Gui.getInstance().getStatusBar().append(message + ".");
            }
            
            // The login warning is shown whenever a recipient was skipped for a missing login,
            // including after a partial success.
            if (loginMissing) {
                WarningMessageDialog.showLoginWarning(operatorsList);
            }
        } else {
            Gui.getInstance().getStatusBar().logError(
                    "Enviando... destinatário(s) não suportado(s) por nenhuma operadora.");

            WarningMessageDialog.showNoOperatorWarning();
        }
        Gui.getInstance().getMessageTab().focusMessageArea();
    }
}
