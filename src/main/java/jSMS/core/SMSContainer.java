/*
 * Holds one outgoing SMS: its sender profile, its destination contact, its text, the operators to
 * try in order, and a status code that the sending loop updates as attempts run. Once the status
 * is cancelled it stays cancelled, because later updates are ignored. The try count feeds both the
 * displayed status name and the sending check. A static converter gives a plain form of the text,
 * and that form is cached per message.
 */
package jSMS.core;

import jSMS.contact.ContactEntry;
import jSMS.operator.AbstractOperator;
import jSMS.profile.UserProfile;

import java.util.ArrayList;

/**
 * Class used to save the status and some info about a sms
 * message before sending/after sending it
 *
 */
public class SMSContainer {

	/**
	 * The status codes are distinct values from 0 to 14, and each has a display name in
	 * getStatusName(int). Cancelled is 0, which is the int default, so the constructor has to set
	 * a status explicitly.
	 */
	public static final int STATUS_CANCELLED						= 0;
	public static final int STATUS_ERROR   							= 3;
	public static final int STATUS_CONNECTION_REFUSED				= 1;
	public static final int STATUS_CONNECTION_TIMEOUT				= 2;
	public static final int STATUS_INVALID_CODE						= 4;
	public static final int STATUS_INVALID_IMAGE					= 5;
	public static final int STATUS_INVALID_LOGIN					= 6;
	public static final int STATUS_MESSAGES_LIMIT_EXCEEDED			= 7;
	public static final int STATUS_NETWORK_ERROR					= 8;
	public static final int STATUS_OK 								= 9;
	public static final int STATUS_SENDING   						= 10;
	public static final int STATUS_SERVER_BUSY  					= 11;
	public static final int STATUS_UNKNOW  							= 12;
	public static final int STATUS_UNSUPPORTED_PHONE_NUMBER = 13;
	public static final int STATUS_WAITING   						= 14;
	protected ContactEntry destination;
	private int ID;
	private int status;
	private int triedTimes;
	private String message;
	private String parsedMessage;
	/**
	 * Operators in the order they are tried. The list passed in is stored as is, so clones share
	 * it.
	 */
	protected ArrayList<AbstractOperator> operators;
	private UserProfile origin;
	/**
	 * When true, the sending loop stops retrying after a messages-limit or invalid-login result
	 * instead of trying again.
	 */
	private boolean stopSending;

	/**
	 * Wraps a single operator in a one-element list for the single-operator constructor.
	 */
	private static ArrayList<AbstractOperator> createList(AbstractOperator operator)
	{
	  ArrayList<AbstractOperator> list = new ArrayList<AbstractOperator>(1);
	  list.add(operator);
	  return list;
	}

	/**
	 * Builds the result one character at a time. A letter with one of the listed char codes
	 * becomes the letter appended for it, and other letters are kept. A newline or space becomes
	 * one space, and any other character is kept. For example, "a\nb" gives "a b", and a letter
	 * with code 231 gives 'c'.
	 */
	public static final String parseMessage(String str) {
    StringBuffer returnText = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (Character.isLetter(c))
        switch (c) {
          default: returnText.append(c); break;
          case 192: case 193: case 194: case 195: case 196:
            returnText.append('A'); break;
          case 199: returnText.append('C'); break;
          case 201: case 202: case 203:
            returnText.append('E'); break;
          case 204: case 205: case 207:
            returnText.append('I'); break;
          case 210: case 211: case 213: case 214:
            returnText.append('O'); break;
          case 217: case 218: case 220:
            returnText.append('U'); break;
          case '`': case '^': case '~':
            break;
          case 224: case 225: case 226: case 227: case 228:
            returnText.append('a'); break;
          case 231: returnText.append('c'); break;
          case 233: case 234: case 235:
            returnText.append('e'); break;
          case 236: case 237: case 239: returnText.append('i');
                break;
          case 242: case 243: case 245: case 246:
            returnText.append('o');
            break;
          case 249: case 250: case 252: returnText.append('u');
                break;
          case '"': case 39: break;
        }
      else
        if(c == '\n' || c== ' ')
          returnText.append(' ');
        else
          returnText.append(c);
    }
    return returnText.toString();
	}

	public SMSContainer(AbstractOperator operator, ContactEntry destination, UserProfile origin, String message) {
		this(createList(operator), destination, origin, message);
	}

	public SMSContainer(ArrayList<AbstractOperator> operators, ContactEntry destination, UserProfile origin, String message) {
		this.operators = operators;
		this.origin = origin;
		this.message = message;
		this.destination = destination;
		// Without this the status would stay 0, which reads as cancelled, and setStatus would then
		// ignore every change.
		this.status	= STATUS_WAITING;
		this.triedTimes = 0;
	}

	/**
	 * Copies only operators, destination, origin and text, so the copy starts waiting with zero
	 * tries, ID 0 and stopSending false.
	 */
	public SMSContainer cloneIt() {
		return new SMSContainer(getOperators(), getDestination(), getOrigin(), getMessage());
	}

	@Override
	public boolean equals(Object value) {
		if(value instanceof SMSContainer) {
			SMSContainer item = (SMSContainer)value;
			if(!item.getDestination().equals(getDestination())) return false;
			if(!item.getOrigin().equals(getOrigin())) return false;
			if(!item.getMessage().equals(getMessage())) return false;
			if(item.getTriedTimes() != getTriedTimes()) return false;
			if(!item.getOperators().equals(getOperators())) return false;
			if(item.getID() != getID()) return false;
			return true;
		}
		return false;
	}

	public ContactEntry getDestination() {
		return destination;
	}

	public String getDestinationName() {
		return destination.getName();
	}

	public int getID() {
		return ID;
	}

	protected String getMessage() {
		return message;
	}

	public ArrayList<AbstractOperator> getOperators() {
		return operators;
	}

	public UserProfile getOrigin() {
		return origin;
	}

	/**
	 * Converted on the first call and cached after that.
	 */
	public String getParsedMessage() {
		if(parsedMessage == null)
			parsedMessage = parseMessage(message);

		return parsedMessage;
	}

	public synchronized int getStatus() {
		return status;
	}

	/**
	 * Prefixes the try count once a try has happened, e.g. two tries with status ok give "(2) ok".
	 */
	public String getStatusName() {
		if(triedTimes == 0)
			return getStatusName(status);
		return "(" + String.valueOf(triedTimes) + ") " + getStatusName(status);
	}

	/**
	 * Returns null for a value that matches no status code.
	 */
	public String getStatusName(int statusValue) {
		switch(statusValue) {
		case STATUS_OK:
			return "ok";
		case STATUS_CANCELLED:
			return "envio cancelado";
		case STATUS_ERROR:
			return "erro";
		case STATUS_INVALID_IMAGE:
			return "imagem inválida";
		case STATUS_NETWORK_ERROR:
			return "erro na conexão";
		case STATUS_SERVER_BUSY:
			return "servidor ocupado";
		case STATUS_UNKNOW:
			return "erro desconhecido no servidor";
		case STATUS_WAITING:
			return "aguardando";
		case STATUS_SENDING:
			return "enviando";
		case STATUS_INVALID_CODE:
			return "código inválido";
		case STATUS_INVALID_LOGIN:
			return "login inválido";
		case STATUS_CONNECTION_REFUSED:
			return "conexão recusada";
		case STATUS_CONNECTION_TIMEOUT:
			return "tempo esgotado";
		case STATUS_MESSAGES_LIMIT_EXCEEDED:
			return "limite excedido";
		case STATUS_UNSUPPORTED_PHONE_NUMBER:
			return "telefone não suportado";
		}
		return null;
	}

	public int getTriedTimes() {
		return triedTimes;
	}

	public void incTriedTimes() {
		triedTimes++;
	}

	/**
	 * Also true while a retry is pending, meaning status waiting with at least one try. A fresh
	 * message with zero tries is only waiting.
	 */
	public boolean isSending() {
		return status == STATUS_SENDING || (triedTimes != 0 && status == STATUS_WAITING);
	}

	public boolean isWaiting() {
		return status == STATUS_WAITING;
	}

	public void setID(int id) {
		ID = id;
	}

	/**
	 * A result an operator returns after a cancel cannot overwrite the cancelled status.
	 */
	public synchronized void setStatus(int newValue) {
		if(status != STATUS_CANCELLED) // cancelled message skiped
			status = newValue;
	}

	public void setStopSending(boolean stopSending) {
	  this.stopSending = stopSending;
	}

	public boolean stopSending() {
    return stopSending;
  }

	@Override
	public String toString() {
		// The bracketed count is the length of the raw text, not of the parsed form.
		return "From " + origin + " - To " + destination + " -> " + message + " [" + message.length() + "]";
	}
}
