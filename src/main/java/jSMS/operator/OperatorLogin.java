package jSMS.operator;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * One login of an operator, kept by UserProfile in the profiles file.
 */
public class OperatorLogin implements Serializable {
    private static final long serialVersionUID = 1L;

    private GregorianCalendar lastUsedCalendar;
    private String login;
    private String password;
    private int sentMessages;

    public OperatorLogin(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public GregorianCalendar getLastUsedCalendar() {
        return this.lastUsedCalendar;
    }

    public String getLogin() {
        return this.login;
    }

    public String getPassword() {
        return this.password;
    }

    public int getSentMessages() {
        return this.sentMessages;
    }

    @Override
    public String toString() {
        return this.login;
    }
}
