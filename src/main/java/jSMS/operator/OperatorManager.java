/*
 * Keeps the single registry of operators, loaded at construction from .class files in the operator
 * directory under the configured path, split into all operators, those offered in the combo box,
 * and those used for portability checks. getSupportedOperators picks operators per contact: in
 * automatic mode from the contact's stored operator name or from prefix rules, otherwise from the
 * combo's selection. createCheckOperatorForContact decides when a contact's operator should be
 * rechecked and builds a check message through the first portability operator, and
 * setContactOperator records the answer. The combo box is created lazily and keeps its selection
 * across reloads.
 */
package jSMS.operator;

import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.contact.ContactManager;
import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;
import jSMS.gui.Gui;
import jSMS.history.HistoryManager;
import jSMS.profile.ProfileManager;
import jSMS.profile.UserProfile;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;

public class OperatorManager {
    /**
     * Built when the class initializes, which runs reloadOperators and so needs
     * JSMSProperties.getInstance() to return a value by then.
     */
    private static final OperatorManager instance = new OperatorManager();

    public static OperatorManager getInstance() {
        return instance;
    }

    /**
     * Created lazily by getComboBox; until then getSelectedOperator returns null and
     * reloadOperators skips restoring a selection.
     */
    private JComboBox comboBox;
    /**
     * Operators whose isOperator is true. The combo box is built on this Vector and keeps using
     * it, so refilling it in reloadOperators changes the combo's items.
     */
    private Vector<AbstractOperator> comboBoxOperators;
    private Vector<AbstractOperator> operators;
    /**
     * Operators whose isForPortability is true; createOperatorCheckSms sends through the first of
     * them.
     */
    private Vector<AbstractOperator> portabilityOperators;

    public OperatorManager() {
        this.operators = new Vector<AbstractOperator>();
        this.comboBoxOperators = new Vector<AbstractOperator>();
        this.portabilityOperators = new Vector<AbstractOperator>();
        this.reloadOperators();
    }

    /**
     * Returns null while a check is already running for the contact, or when neither automatic
     * mode nor forced is on. Otherwise a check message is built when the contact's operator is
     * unknown, when forced, when no earlier check date exists, or when the period since that date
     * has passed; a period of -1 stops rechecks of known operators unless forced.
     */
    public SMSContainer createCheckOperatorForContact(ContactEntry contactEntry, boolean forced) {
        if (contactEntry.getPortabilityInformation().isCheckingOperator()) { return null; }
        boolean auto = JSMSProperties.getInstance().getPropertyAsBoolean("Operator.automatically");
        if (!auto && !forced) { return null; }

        if (contactEntry.getPortabilityInformation().getOperatorName() == null) { return createOperatorCheckSms(contactEntry); }

        int days = JSMSProperties.getInstance().getCheckPortabilityPeriod();
        if (days == -1 && !forced) { return null; }

        GregorianCalendar lastCheckCalendar = contactEntry.getPortabilityInformation().getLastOperatorCheckCalendar();
        if (lastCheckCalendar != null && !forced) {
            // Cloned so that adding the period does not move the contact's stored check date.
            GregorianCalendar last = (GregorianCalendar) lastCheckCalendar.clone();
            last.add(Calendar.DAY_OF_YEAR, days);
            GregorianCalendar today = new GregorianCalendar();
            // The check is due once today reaches the last check day plus the period. Last day 100
            // with 30 days gives day 130; a sum that crosses into the next year is due then.
            if (!(today.get(Calendar.YEAR) < last.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) < last.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == last.get(Calendar.YEAR))) { return createOperatorCheckSms(contactEntry); }
        } else { return createOperatorCheckSms(contactEntry); }

        return null;
    }

    /**
     * Needs at least one portability operator, as Vector.firstElement throws
     * NoSuchElementException on an empty list. The sender is a new profile named jSMS, or the
     * selected profile if building it throws. Setting the checking flag makes
     * createCheckOperatorForContact return null for this contact while the flag stays set.
     */
    private SMSContainer createOperatorCheckSms(ContactEntry contactEntry) {
        AbstractOperator portabilityOperator = this.portabilityOperators.firstElement();
        String message = "Verificando a operadora de " + contactEntry.getName();
        UserProfile origin;
        try {
            origin = new UserProfile("jSMS", "", "");
        } catch (JSMSException e) {
            origin = ProfileManager.getInstance().getSelectedProfile();
        }
        contactEntry.getPortabilityInformation().setCheckingOperator(true);
        return new SMSContainer(portabilityOperator, contactEntry, origin, message);
    }

    /**
     * Created once; the saved Operator.selected name picks the matching entry, and in automatic
     * mode the combo is disabled, since getSupportedOperators then ignores its selection.
     */
    public JComboBox getComboBox() {
        if (this.comboBox == null) {
            this.comboBox = new JComboBox(this.comboBoxOperators);

            String selectionName = JSMSProperties.getInstance().getProperty("Operator.selected");
            if (selectionName != null && selectionName.length() > 0) {
                // The index comes from the selectable list, the combo's own.
                int index = getOperatorIndex(selectionName);
                if (index != -1 && index < this.comboBoxOperators.size()) {
                    this.comboBox.setSelectedIndex(index);
                }
            }

            this.comboBox.setEnabled(!JSMSProperties.getInstance().getPropertyAsBoolean("Operator.automatically"));
        }
        return this.comboBox;
    }

    public ArrayList<AbstractOperator> getLoginRequiredOperators() {
        ArrayList<AbstractOperator> list = new ArrayList<AbstractOperator>();

        for (AbstractOperator operator : this.operators) {
            if (operator.requiresLogin()) {
                list.add(operator);
            }
        }

        return list;
    }

    /**
     * Takes the smallest limit in the list and subtracts the origin's length: limits 150 and 140
     * with an origin of length 10 give 130. An empty list gives -1 minus that length.
     */
    public int getNumberOfCharactersFrom(ArrayList<AbstractOperator> operatorsList, UserProfile origin) {
        int minimum = -1;
        AbstractOperator operator;
        int size = operatorsList.size();
        for (int i = 0; i < size; i++) {
            operator = operatorsList.get(i);
            if (minimum == -1) {
                minimum = operator.getNumberOfCharacters();
            } else if (operator.getNumberOfCharacters() < minimum) {
                minimum = operator.getNumberOfCharacters();
            }
        }
        return minimum - origin.length();
    }

    /**
     * Compares fully qualified names, such as operator.Foo for a class loaded by reloadOperators.
     */
    public AbstractOperator getOperatorByClassName(String className) {
        for (AbstractOperator operator : this.operators) {
            if (operator.getClass().getName().equals(className)) { return operator; }
        }
        return null;
    }

    public AbstractOperator getOperatorByName(String name) {
        if (name == null) { return null; }

        for (AbstractOperator operator : this.operators) {
            if (operator.toString().equals(name)) { return operator; }
        }
        return null;
    }

    private int getOperatorIndex(String name) {
        for (int i = 0; i < this.comboBoxOperators.size(); i++) {
            if (this.comboBoxOperators.get(i).toString().equals(name)) { return i; }
        }
        return -1;
    }

    public AbstractOperator getSelectedOperator() {
        if (this.comboBox == null) { return null; }
        return (AbstractOperator) this.comboBox.getSelectedItem();
    }

    /**
     * Merges each contact's operators without duplicates, in first-seen order, and returns early
     * once one contact alone yields as many operators as comboBoxOperators holds.
     */
    public ArrayList<AbstractOperator> getSupportedOperators(ArrayList<ContactEntry> destinations) {
        ArrayList<AbstractOperator> result = new ArrayList<AbstractOperator>();

        for (ContactEntry entry : destinations) {
            ArrayList<AbstractOperator> list = getSupportedOperators(entry);
            for (AbstractOperator operator : list) {
                if (!result.contains(operator)) {
                    result.add(operator);
                }
            }
            if (list.size() == this.comboBoxOperators.size()) { return result; }
        }

        return result;
    }

    /**
     * In automatic mode, a stored operator name that maps to a loaded operator is returned alone;
     * otherwise every loaded operator whose prefix rules accept the contact is listed, portability
     * ones included. In manual mode the list holds the combo's selection, or is empty before the
     * combo exists.
     */
    public ArrayList<AbstractOperator> getSupportedOperators(ContactEntry destination) {
        ArrayList<AbstractOperator> list = new ArrayList<AbstractOperator>(1);

        boolean auto = JSMSProperties.getInstance().getPropertyAsBoolean("Operator.automatically");
        if (auto) {
            String operatorName = destination.getPortabilityInformation().getOperatorName();
            if (operatorName != null) {
                AbstractOperator operator = getOperatorByName(operatorName);
                if (operator != null) {
                    list.add(operator);
                    return list;
                }
            }

            for (int i = 0; i < this.operators.size(); i++) {
                AbstractOperator operator = this.operators.elementAt(i);
                if (operator.canHandlePhone(destination)) {
                    list.add(operator);
                }
            }
        } else {
            if (getSelectedOperator() != null) {
                list.add(getSelectedOperator());
            }
        }

        return list;
    }

    /**
     * When the operator directory is missing, it is created and the method returns, as a new
     * directory holds no classes; if creating it fails, listFiles yields null below and the method
     * returns there.
     */
    public void reloadOperators() {
        File baseDir = JSMSProperties.getInstance().getPropertyAsFile("Operators.filepath");
        JSMS.log("Checking for operators' directory...");
        File operatorsDir = new File(baseDir, "operator");

        if (!operatorsDir.exists()) {

            JSMS.logln("no");
            JSMS.log("\tCreating an operators' directory...");

            try {
                if (operatorsDir.mkdirs()) {
                    JSMS.logln("yes");
                    return;
                } else {
                    JSMS.logln("no");
                }
            } catch (SecurityException e) {
                JSMS.logln("no (" + e.getMessage() + ")");
            }
        } else {
            JSMS.logln("yes");
        }

        JSMS.log("Checking for operators...");

        OperatorClassLoader operatorClassLoader = null;

        try {
            // The loader is rooted at baseDir rather than the operator subdirectory, so the class
            // name operator.Foo resolves to baseDir/operator/Foo.class.
            operatorClassLoader = new OperatorClassLoader(baseDir);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            JSMS.logln("no (" + e.getMessage() + ")");
            return;
        }

        // Ordering by name makes operators load alphabetically and keeps one entry per class name.
        Comparator<Class<?>> comparator = new Comparator<Class<?>>() {
            public int compare(Class<?> o1, Class<?> o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };

        TreeSet<Class<? extends AbstractOperator>> classes = new TreeSet<Class<? extends AbstractOperator>>(comparator);

        File[] files = operatorsDir.listFiles();
        if (files == null) {
            JSMS.logln("no (invalid operators' directory)");
            return;
        }

        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.endsWith(".class")) {
                try {
                    // Only the ".class" ending is cut, so "Foo.class" becomes "Foo".
                    String className = "operator." + fileName.replaceAll("\\.class$", "");
                    // A file failing with NoClassDefFoundError or ClassNotFoundException prints
                    // its trace and is skipped.
                    Class<? extends AbstractOperator> c = operatorClassLoader.findClass(className);
                    // inner classes are loaded but not registered as operators
                    if (fileName.indexOf('$') == -1) {
                        classes.add(c);
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Read before the lists are cleared so it can be reselected after the reload.
        AbstractOperator selection = this.getSelectedOperator();

        this.operators.clear();
        this.comboBoxOperators.clear();
        this.portabilityOperators.clear();

        JSMS.logln("");

        // Takes classes in name order through their no-argument constructors; any Throwable,
        // including one from a constructor, logs the failure and skips that class, and removing
        // each class ends the loop.
        while (!classes.isEmpty()) {
            Class<? extends AbstractOperator> c = classes.first();
            JSMS.log("\tLoading operator " + c.getName() + "...");
            try {
                AbstractOperator operator = c.newInstance();
                operators.addElement(operator);
                if (operator.isOperator()) {
                    this.comboBoxOperators.addElement(operator);
                }
                if (operator.isForPortability()) {
                    this.portabilityOperators.add(operator);
                }
                JSMS.logln("yes");
            } catch (Throwable e) {
                JSMS.logln("no (" + e.getMessage() + ")");
            }
            classes.remove(c);
        }

        // Falls back to the first selectable operator when nothing ends up selected, then
        // refreshes the logo and character count shown for the message.
        if (this.comboBox != null) {
            this.comboBox.setSelectedItem(selection);

            if (this.getSelectedOperator() == null) {
                if (!this.comboBoxOperators.isEmpty()) {
                    this.comboBox.setSelectedIndex(0);
                }
            }

            Gui.getInstance().getMessageTab().updateOperatorLogo();
            Gui.getInstance().getMessageTab().updateCharCount();
        }
    }

    public void reloadProxyConfiguration() {
        for (AbstractOperator operator : this.operators) {
            operator.loadProxyConfiguration();
        }
    }

    /**
     * Deletes the .class file of the simple class name and those of its inner classes. Only the
     * full operator list is updated.
     */
    public boolean removeOperatorByClassName(String className) {
        // Keeps the simple name after the last dot: operator.Foo gives Foo, which matches
        // Foo.class and Foo$1.class but not FooBar.class. Delete results are not checked.
        String classNamePrefix = className.substring(className.lastIndexOf('.') + 1);

        File baseDir = JSMSProperties.getInstance().getPropertyAsFile("Operators.filepath");
        File operatorsDir = new File(baseDir, "operator");

        File[] files = operatorsDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.endsWith(".class") && (fileName.startsWith(classNamePrefix + ".") || fileName.startsWith(classNamePrefix + "$"))) {
                files[i].delete();
            }
        }

        // False when no loaded operator has that class name, since the lookup then passes null.
        return this.operators.removeElement(this.getOperatorByClassName(className));
    }

    /**
     * Upper-cases both sides and takes the first operator, in list order, whose portability name
     * occurs inside the given text, so REDE FOO SA matches an operator named Foo; with no match
     * the name becomes null. The check date and the changed flag are set in every case.
     */
    public void setContactOperator(ContactEntry contactEntry, String operatorNameString) {
        System.err.println(operatorNameString);
        operatorNameString = operatorNameString.toUpperCase();
        String newOperatorName = null;
        String originalOperatorName = contactEntry.getPortabilityInformation().getOperatorName();
        for (AbstractOperator operator : this.operators) {
            String portabilityOperatorName = operator.getPortabilityName().toUpperCase();
            if (operatorNameString.contains(portabilityOperatorName)) {
                newOperatorName = operator.getName();
                break;
            }
        }
        contactEntry.getPortabilityInformation().setOperatorName(newOperatorName);
        contactEntry.getPortabilityInformation().setLastOperatorCheckCalendar(new GregorianCalendar());
        JSMSProperties.getInstance().setContactsChanged(true);
        // The condition is false only when both names are the same non-null String object; two
        // nulls, or equal text held in different String objects, still run the updates.
        if (originalOperatorName != newOperatorName || originalOperatorName == null || newOperatorName == null || !originalOperatorName.equals(newOperatorName)) {
            HistoryManager.getInstance().updateMessagesTo(contactEntry);
            Gui.getInstance().getMessageTab().updateOperatorLogo();
            ContactManager.getInstance().updateContactAtTable(contactEntry);
            ContactManager.getInstance().persistContact(contactEntry);
        }
    }
}
