/*
 * Keeps the SMS history, which is also the send queue, as a singleton over the row list that
 * AbstractManager loads from "History.filepath". Each row holds six display columns and, in slot
 * 6, the SMSContainer, or null for rows read from file. Rows are appended to data directly and
 * removed through tableModel, so the JSortTable must share the same row vector. New messages go
 * into both data and toSendVector. The SenderThread pulls them through getNextMessage and reports
 * back through reported. setDependencies must run before any call that uses senderThread.
 * prepareToSave drops the SMS column and rewrites statuses that are still in progress.
 */
package jSMS.history;

import jSMS.AbstractManager;
import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.core.SMSContainer;
import jSMS.core.SenderThread;
import jSMS.exception.JSMSException;
import jSMS.gui.HistoryTab;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import jsorttable.DefaultSortTableModel;
import jsorttable.JSortTable;

public class HistoryManager extends AbstractManager<Vector<Object>>{
	private static final HistoryManager instance = new HistoryManager();
	
	/**
	 * When false, getNextMessage hands out nothing and new messages do not wake the sender.
	 */
	private boolean active;
	private HistoryTab historyTab;
	private SenderThread senderThread;
	protected JSortTable table;
	private DefaultSortTableModel tableModel;
	/**
	 * Messages added but not yet taken by the sender, in FIFO order. Rows whose SMS is here are
	 * never dropped by the history limit.
	 */
	private ArrayList<SMSContainer> toSendVector;
	/**
	 * Starts at 0 and increases by one for each queued SMS, so IDs are unique within this run.
	 */
	private int lastUsedID;
	
	
	
	public static HistoryManager getInstance() {
		return instance;
	}

	
	
	public HistoryManager(){
		super(Vector.class,"History.filepath");
		// Only the first row's size is checked, and every row is then converted. Old rows had
		// seven columns with the time in slot 1.
		if(data.size()!=0){
			Vector<Object> v = data.firstElement();
			if(v.size()==7){
				JSMS.log("\tConverting from old history file...");
				for(int i=0; i<data.size();i++){
					v = data.elementAt(i);
					String time = v.remove(1).toString();
					// The removed time is merged into the date column, and the value that shifted
					// into slot 1 is replaced by the status "ok", leaving six columns.
					v.setElementAt(v.elementAt(0)+" - "+time,0);
					v.setElementAt("ok",1);
				}
				JSMS.logln("yes");
			}
		}
		
		active=true;
		toSendVector = new ArrayList<SMSContainer>();
		
		Vector<String> columnNames = new Vector<String>();
		columnNames.addElement("Data de envio");
		columnNames.addElement("Status");
		columnNames.addElement("Operadora");
		columnNames.addElement("De");
		columnNames.addElement("Para");
		columnNames.addElement("Mensagem");
		table = new JSortTable(data,columnNames);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowGrid(true);
		table.setOpaque(false);
		
		table.addMouseListener(new MouseAdapter(){//limpa a seleção ao clicar fora das linhas
			public void mouseClicked(MouseEvent e) {
				if(table.rowAtPoint(e.getPoint())==-1) table.clearSelection();
			}
		});
		
		tableModel = (DefaultSortTableModel)table.getModel();
		
		// Must run after the conversion above, because it pads every row to seven elements, which
		// would make the old-format check meaningless.
		checkData();
	}

	//adiciona um novo SMS na fila de envio do jSMS
	private synchronized void addSMS(SMSContainer sms, String date, String time){
		// synchronized keeps the ID, the row append and the queue append consistent when batches
		// arrive from different threads.
		sms.setID(lastUsedID++);
		Vector<Object> elem = new Vector<Object>(7);
		elem.add(date+" - "+time);
		elem.add(sms.getStatusName());
		elem.add(sms.getOperators().toString());
		elem.add(sms.getOrigin().getName());
		elem.add(sms.getDestinationName());
		elem.add(sms.getParsedMessage());
		elem.add(sms);
		
		int size = data.size();
		int limit = JSMSProperties.getInstance().getPropertyAsInt("History.limit");
		// Example: with limit 3 and rows [A queued, B, C], adding D skips A and removes B. If
		// every row is queued, nothing is removed and the table grows past the limit.
		if((limit!=0)&&(size>=limit)){//remove a linha mais antiga que não está na fila de envio
			int index=0;
			while((index<size)&&toSendVector.contains(data.elementAt(index).lastElement())) index++;
			if(index<size){
				tableModel.removeRow(index);
				size--;
			}
		}
		data.add(elem);
		toSendVector.add(sms);
		// After a removal, size has been decremented, so it equals the index of the row just
		// appended.
		tableModel.fireTableRowsInserted(size,size);
	}

	//ajusta a tabela ao limite do histórico e completa as linhas sem SMS associado
	private void checkData(){
		// A limit of zero or less disables trimming here. Each pass removes the oldest row whose
		// last element is not queued.
		int limit = JSMSProperties.getInstance().getPropertyAsInt("History.limit");
		if(limit>0){
			int excess = data.size()-limit;
			if(excess>0)//se há alguma coisa que não cabe no limite
				for(int i=0; i<excess; i++){
					int index=0;
					while((index<data.size())&&toSendVector.contains(data.elementAt(index).lastElement())) index++;
					if(index<data.size())
						data.removeElementAt(index);
				}
		}
		// Rows from file have six elements, so a null SMS slot is appended and getSMS can always
		// read index 6.
		for(int i=0; i<data.size(); i++){//linhas carregadas do arquivo não têm a coluna do SMS
			Vector<Object> vector = data.elementAt(i);
			if(vector.size()!=7)
				vector.addElement(null);
		}
	}

	//remove apenas os SMS que não estão em envio nem aguardando
	public synchronized int clear(){
		// Returns -1 only for an already empty history, while 0 means rows existed but all were
		// sending or waiting.
		if(data.size()==0)
			return -1;
		
		int i=0;
		int removed=0;
		
		while(i<data.size()){
			SMSContainer sms = getSMS(i);
			if((sms==null)||((!sms.isSending())&&(!sms.isWaiting()))){
				// i is not advanced after a removal, because the next row shifts into position i.
				tableModel.removeRow(i);
				removed++;
			}else
				i++;
		}
		if(isEmpty())
			table.clearSelection();
		
		return removed;
	}
	
	protected void dataChanged(){
		checkData();
		tableModel.fireTableDataChanged();
	}
	
	public synchronized void finish(){
		senderThread.setDone(true);
	}
	
	public Iterator<Vector<Object>> getHistoryIterator(){
		return data.iterator();
	}
	
	//retorna o próximo elemento da fila de espera para que este seja enviado pelo SenderThread
	public synchronized SMSContainer getNextMessage(){
		// Taking the head removes it from the queue, so the history limit can now drop this row;
		// reported then refreshes its status cell or removes it.
		if(active&&(!toSendVector.isEmpty())){
			SMSContainer sms = toSendVector.remove(0);
			reported(sms);
			return sms;
		}else
			return null;
	}
	
	public String getOverwriteMessage(Object obj){
		return null;
	}
	
	//obtém o SMS localizado na linha indicada da tabela
	private SMSContainer getSMS(int index){
		Vector<Object> vector = data.elementAt(index);
		// Requires a valid row index; Vector.elementAt throws for anything out of range.
		return (SMSContainer)vector.elementAt(6);
	}
	
	public JSortTable getTable() {
		return table;
	}
	
	//obtém os dados (no Vector) de um SMS
	private Vector<Object> getTableSmsData(SMSContainer sms){
		// A linear search by equals on the last element; returns null once the row has been
		// removed.
		for(Vector<Object> vector : data){
			Object last = vector.lastElement();
			if((last!=null) && (last.equals(sms)))
				return vector;
		}
		return null;
	}
	
	protected int indexOfCompatibleData(Object obj){
		Vector<?> vector = (Vector<?>)obj;
		int size = data.size();
		for(int iData=0; iData<size; iData++){
			boolean differs=false;
			Vector<Object> dataVector = data.elementAt(iData);
			int vSize=vector.size();
			// Only the incoming vector's length is compared, so a six-column saved row matches a
			// seven-column table row whose first six values are equal.
			for(int i=0; i<vSize; i++){
				if(!vector.elementAt(i).equals(dataVector.elementAt(i))){
					differs=true;
					break;
				}
			}
			if(!differs)
				return iData;
		}
		return -1;
	}
	
	public boolean isSending(){//retorna se o SenderThread do jSMS está enviando ou não os SMSs
		// Returns false only when nothing is queued and the thread is paused.
		if(toSendVector.isEmpty()&&senderThread.isPaused())
			return false;
		else
			return true;
	}

	//adiciona uma lista de SMS à fila de envio do jSMS
	public void newSMS(ArrayList<SMSContainer> messages){
		GregorianCalendar calendar = new GregorianCalendar();
		String date = withLeadingZero(calendar.get(GregorianCalendar.DAY_OF_MONTH));
		// MONTH is zero-based in GregorianCalendar, hence the +1. Every message in one batch gets
		// the same date and time.
		date+="/"+withLeadingZero(calendar.get(GregorianCalendar.MONTH)+1);
		date+="/"+withLeadingZero(calendar.get(GregorianCalendar.YEAR));
		String time = withLeadingZero(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		time+=":"+withLeadingZero(calendar.get(GregorianCalendar.MINUTE));
		time+=":"+withLeadingZero(calendar.get(GregorianCalendar.SECOND));
		
		for(int i=0;i<messages.size();i++){
			SMSContainer sms = messages.get(i);
			addSMS(sms,date,time);
		}
		
		// While inactive, messages are queued but the sender is not woken.
		if(active) resumeThread();
	}
	
	//versão simplificada que aceita apenas um argumento
	public void newSMS(SMSContainer message){
		ArrayList<SMSContainer> list = new ArrayList<SMSContainer>(1);
		list.add(message);
		newSMS(list);
	}

	public void pauseThread() {
		senderThread.setPause(true);
	}
	
	//retorna a tabela stringfied para que possa ser salva
	protected Vector<Vector<Object>> prepareToSave() {
		Vector<Vector<Object>> vector = new Vector<Vector<Object>>(data.size());
		for(Vector<Object> sms : data){
			Vector<Object> v = new Vector<Object>(6);
			v.addElement(sms.elementAt(0));
			String status = sms.elementAt(1).toString();
			// For a parenthesised status still in progress the save records it as cancelled;
			// otherwise the prefix up to the first space is dropped, so "(1/2) erro" becomes
			// "erro".
			if(status.startsWith("(")){
				if((status.indexOf("enviando")!=-1)||(status.indexOf("aguardando")!=-1))
					status = "envio cancelado";
				else{
					int index = status.indexOf(' ');
					if(index!=-1) status = status.substring(index+1);
				}
			}else if(status.equals("aguardando"))
				status = "envio cancelado";
			v.addElement(status);
			v.addElement(sms.elementAt(2));
			v.addElement(sms.elementAt(3));
			v.addElement(sms.elementAt(4));
			v.addElement(sms.elementAt(5));
			vector.addElement(v);
		}
		return vector;
	}

	//remove o(s) SMS selecionado(s)
	public synchronized int removeSelectedSMS() throws JSMSException {
		int[] rows = table.getSelectedRows();
		if(rows.length==0)
			throw new JSMSException("nenhuma selecionada");
		
		int removed=0;
		for(int i=0; i<rows.length; i++){
			// getSelectedRows is ascending, and each removal shifts later rows up by one. Selected
			// rows {2,5} therefore remove index 2 and then index 4.
			int index = rows[i]-i;
			SMSContainer sms  = getSMS(index);
			if(sms!=null){
				if(sms.isSending()){
					senderThread.cancel();
				}
			}
			// Removing from the queue stops the sender from picking up this SMS later; for rows
			// from file, sms is null.
			toSendVector.remove(sms);
			tableModel.removeRow(index);
			removed++;
		}
		return removed;
	}

	//altera o status do SMS na tabela (chamado pelo SenderThread)
	public synchronized void reported(SMSContainer sms){
		for(int i=0; i<data.size(); i++){
			SMSContainer smsAtTable = getSMS(i);
			if((smsAtTable!=null)&&(sms.equals(smsAtTable))){
				// The row is deleted only on STATUS_OK with the property set; any other status is
				// written into the Status cell.
				if((sms.getStatus()==SMSContainer.STATUS_OK)&&(JSMSProperties.getInstance().getPropertyAsBoolean("History.remove_after_successfully_send"))){
					tableModel.removeRow(i);
				}else
					reported(sms,i);
				break;
			}
		}
	}
	
	//método auxiliar
	private synchronized void reported(SMSContainer sms, int index){
		// The Status column is found by its header name rather than a fixed index.
		int columnIndex = table.getColumnModel().getColumnIndex("Status");
		table.setValueAt(sms.getStatusName(),index,columnIndex);
	}
	
	public void resumeThread(){
		//despausa e acorda o SenderThread
		senderThread.setPause(false);
		// setPause(false) comes before notify so the woken thread sees itself as unpaused, and
		// notify requires holding the mutex monitor.
		Object mutex = senderThread.getMutex();
		synchronized(mutex){
			mutex.notify();
		}
	}
	
	public synchronized void sendAgain() throws Exception {
		int[] rows = table.getSelectedRows();
		
		if(rows.length==0)
			throw new Exception("selecione pelo menos um sms");
		
		ContactManager contactManager = ContactManager.getInstance();
		OperatorManager operatorManager = OperatorManager.getInstance();
		ProfileManager profileManager = ProfileManager.getInstance();
		
		for(int i=0; i<rows.length; i++){
			int index = rows[i];
			// New rows are appended at the end of data, so the selected indices still point to the
			// same rows during the loop.
			if(getSMS(index)==null){//a linha não tem SMS associado; reconstrói a partir dos dados da tabela
				Vector<Object> vector = data.elementAt(index);
				
				ArrayList<AbstractOperator> operators = new ArrayList<AbstractOperator>();
				
				String operatorsString = vector.elementAt(2).toString();
				// Column 2 holds the operator list's toString, such as "[X, Y]"; stripping the
				// brackets and splitting on comma and space gives X and Y.
				operatorsString = operatorsString.substring(1,operatorsString.length()-1);
				StringTokenizer tokenizer = new StringTokenizer(operatorsString,", ");
				while(tokenizer.hasMoreTokens()){
					String token = tokenizer.nextToken();
					AbstractOperator operator = operatorManager.getOperatorByName(token);
					if(operator!=null)
						operators.add(operator);
					else
						throw new Exception("a operadora "+token+" é inválida");
				}
				
				String token = vector.elementAt(3).toString();
				UserProfile origin = profileManager.getProfileByName(token);
				if(origin==null)
					throw new Exception("o perfil "+token+" é inválido");
				
				token = vector.elementAt(4).toString();
				ContactEntry destination = contactManager.getContactByName(token);
				if(destination==null)
					throw new Exception("o destinatário "+token+" é inválido");
				
				String message = vector.elementAt(5).toString();
				
				// Each row is queued through its own newSMS call. If a later row holds an invalid
				// name, the rows queued before the exception stay queued.
				newSMS(new SMSContainer(operators,destination,origin,message));
			}else
				newSMS(getSMS(index).cloneIt());
		}
	}
	
	public void setActive(boolean active){
		this.active = active;
		if(active) resumeThread();
		else pauseThread();
	}
	
	public void setDependencies(HistoryTab historyTab){
		this.historyTab = historyTab;
		
		// Creates and starts the sender; finish, pauseThread, resumeThread and isSending all need
		// this to have run.
		senderThread = new SenderThread();
		senderThread.start();
	}

	//método chamado pela HistoryTab para descobrir qual a mensagem a ser mostrada na janela de visualização
	public void showMessage() throws JSMSException {
		int index = table.getSelectedRow();
		// Requires a selected row; getSelectedRow returns -1 otherwise, and elementAt then throws.
		SMSContainer sms = getSMS(index);
		String message;
		ContactEntry destination;
		if(sms!=null){
			message = sms.getParsedMessage();
			destination = sms.getDestination();
		}else{
			Vector<Object> vector = data.elementAt(index);
			destination = ContactManager.getInstance().getContactByName(vector.elementAt(4).toString());
			message = vector.elementAt(5).toString();
		}
		historyTab.showMessage(destination,message);
	}

	public synchronized void updateMessagesTo(ContactEntry contactEntry){
		// If the portability operator name is unknown, nothing is changed.
		AbstractOperator operator = OperatorManager.getInstance().getOperatorByName(contactEntry.getPortabilityInformation().getOperatorName());
		if(operator==null)
			return;
		
		// Only messages still in the queue are retargeted; a message already taken by the sender
		// keeps its operators.
		for(SMSContainer sms : toSendVector)
			if(sms.getDestination().equals(contactEntry)){
				sms.getOperators().clear();
				sms.getOperators().add(operator);
				Vector<Object> tableData = getTableSmsData(sms);
				if(tableData!=null)
					tableData.setElementAt(sms.getOperators().toString(),2);
			}
	}
	
	private String withLeadingZero(int number){
		// 7 gives "07" and 12 gives "12".
		if(number<10)
			return "0"+number;
		else
			return String.valueOf(number);
	}
	
}
