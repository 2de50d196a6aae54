/*
 * Sends one SMS by running an ordered list of stages that a subclass defines, all through one HTTP
 * client whose cookie store is kept between them. The constructor has the subclass fill the list,
 * then builds the client with a read timeout, a default host, proxy settings and an https scheme,
 * and points each stage at that host. run either clears or keeps the saved progress, and runStages
 * walks the stages from the saved index, feeding each stage's returned string to the next.
 * Exceptions map to SMSContainer status codes; otherwise the subclass's checkForStatus reads the
 * last output.
 */
package jSMS.operator;

import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.contact.ContactEntry;
import jSMS.core.SMSContainer;
import jSMS.exception.BusyServerException;
import jSMS.exception.CheckForStatusException;
import jSMS.exception.InvalidImageCodeException;
import jSMS.exception.InvalidImageException;
import jSMS.exception.InvalidLoginException;
import jSMS.exception.MessagesLimitExceededException;
import jSMS.exception.PageParsingException;
import jSMS.exception.SendCancelledException;
import jSMS.exception.UnsupportedDestinationNumberException;
import jSMS.gui.Gui;
import jSMS.operator.stage.AbstractOperatorStage;
import jSMS.profile.UserProfile;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.http.HttpHost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public abstract class AbstractOperator {
    /**
     * Two minutes in milliseconds, 2 * 1000 * 60 = 120000; the short constructor passes it as the
     * socket read timeout.
     */
    public static final int DEFAULT_TIMEOUT = 2 * 1000 * 60;

    /**
     * Set by cancelConnection, possibly from another thread, and reset at the start of each
     * runStages; it is checked before each stage and again after the loop, where it overrides any
     * other status.
     */
    private boolean canceling;
    /**
     * Written under synchronized(this), the same lock cancelConnection holds when it aborts this
     * stage.
     */
    private AbstractOperatorStage currentStage;
    /**
     * Stage that runStages starts from; it survives between runs unless run is called with
     * restart, so a later run can resume after a connection failure or timeout.
     */
    private int currentStageIndex;
    private HttpHost defaultHost;
    private DefaultHttpClient httpClient;
    /**
     * Output of the last stage that returned, handed to the next stage as input and finally to
     * checkForStatus; null after a restart.
     */
    private String lastStageReturn;
    private String name;
    private int numberOfCharacters;
    protected ArrayList<AbstractOperatorStage> stages;
    /**
     * Prefix rules filled by subclasses; canHandlePhone accepts a contact when any one pair
     * matches, so an empty list accepts none.
     */
    protected ArrayList<OperatorPrefixPair> supportedNumbersData;
    private String versionDate;
    private int versionNumber;

    /**
     * defineStages is called here, before any subclass field initializer or constructor body runs,
     * so it can only rely on state this constructor has already set. The stages must exist before
     * the host and proxy settings are pushed to them further down.
     */
    protected AbstractOperator(String name, String host, int port, boolean isSsl, int timeout, int numberOfCharacters, int versionNumber, String versionDate) {
        this.name = name;
        this.versionDate = versionDate;
        this.versionNumber = versionNumber;
        this.numberOfCharacters = numberOfCharacters;
        this.supportedNumbersData = new ArrayList<OperatorPrefixPair>();
        this.stages = new ArrayList<AbstractOperatorStage>();
        this.defineStages();
        this.stages.trimToSize();
        defaultHost = new HttpHost(host, port, isSsl ? "https" : "http");
        httpClient = new DefaultHttpClient();
        // SO_TIMEOUT is in milliseconds, and DEFAULT_HOST makes the client send requests that name
        // no target host to defaultHost.
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
        httpClient.getParams().setParameter(ClientPNames.DEFAULT_HOST, defaultHost);
        loadProxyConfiguration();
        try {
            SSLSocketFactory ssf;
            // Registers an https scheme on port 443 from a socket factory built with a null trust
            // store; if this throws, the trace is printed and construction goes on.
            ssf = new SSLSocketFactory((KeyStore) null);
            Scheme https = new Scheme("https", ssf, 443);
            httpClient.getConnectionManager().getSchemeRegistry().register(https);                       
        } catch( Exception e ) {
            e.printStackTrace();
        }       
        // Hosts are set only here because defineStages ran before defaultHost existed.
        for (AbstractOperatorStage stage : stages) {
            stage.setHost(defaultHost);
        }
    }

    protected AbstractOperator(String name, String host, int numberOfCharacters, int versionNumber, String versionDate) {
        this(name, host, 80, false, DEFAULT_TIMEOUT, numberOfCharacters, versionNumber, versionDate);
    }

    protected void addStage(AbstractOperatorStage stage) {
        this.stages.add(stage);
    }

    /**
     * Aborts under the lock runStages takes when switching stages, so the abort reaches the stage
     * now running; the flag also stops the loop before its next stage and turns the final status
     * into STATUS_CANCELLED.
     */
    public void cancelConnection() {
        synchronized (this) {
            this.canceling = true;
            this.currentStage.abort();
        }
    }

    public final boolean canHandlePhone(ContactEntry contactEntry) {
        for (int i = 0; i < supportedNumbersData.size(); i++) {
            OperatorPrefixPair data = supportedNumbersData.get(i);
            if (data.isSupported(contactEntry)) { return true; }
        }
        return false;
    }

    /**
     * Called by runStages only when no exception chose a status and nothing was cancelled, with
     * lastStageReturn, which may be null if no stage has returned since a restart.
     */
    protected abstract int checkForStatus(SMSContainer sms, String stageReturn);

    /**
     * Called once from the constructor; subclasses fill the list through addStage in the order the
     * stages must run.
     */
    protected abstract void defineStages();

    public String getLoginFormatString() {
        return "";
    }

    /**
     * Looks up a GIF on the classpath under /logo_operadoras/ and returns null when it is absent;
     * a null logo name turns into the text null in the path.
     */
    public ImageIcon getLogo() {
        URL url = JSMS.class.getResource("/logo_operadoras/" + getLogoName() + ".gif");
        if (url == null) {
            return null;
        } else {
            return new ImageIcon(url);
        }
    }

    protected abstract String getLogoName();

    public String getName() {
        return this.name;
    }

    /**
     * Returns the first stored login that has a sent count other than -1, has never been used, or
     * was last used on a different day of the year than today; a login with count -1 used today is
     * skipped. When every login is skipped, the last one is returned.
     */
    public OperatorLogin getNextLogin(UserProfile profile) {
        Vector<OperatorLogin> logins = profile.getLoginsFor(this.getName());

        GregorianCalendar todayCalendar = new GregorianCalendar();

        Iterator<OperatorLogin> iterator = logins.iterator();
        OperatorLogin login;
        GregorianCalendar sentCalendar;
        while (iterator.hasNext()) {
            login = iterator.next();
            sentCalendar = login.getLastUsedCalendar();
            if (login.getSentMessages() != -1 || sentCalendar == null || sentCalendar.get(Calendar.DAY_OF_YEAR) != todayCalendar.get(Calendar.DAY_OF_YEAR)) {
                return login;
            }
        }

        return logins.get(logins.size() - 1);
    }

    public int getNumberOfCharacters() {
        return this.numberOfCharacters;
    }

    public int getNumberOfStages(SMSContainer sms) {
        return this.stages.size();
    }

    public String getPortabilityName() {
        return name;
    }

    public Iterator<OperatorPrefixPair> getSupportedNumbersIterator() {
        return supportedNumbersData.iterator();
    }

    public String getVersionDate() {
        return this.versionDate;
    }

    public int getVersionNumber() {
        return this.versionNumber;
    }

    public boolean isForPortability() {
        return false;
    }

    public boolean isLoginSet(UserProfile profile) {
        return !profile.getLoginsFor(this.name).isEmpty();
    }

    public boolean isOperator() {
        return true;
    }

    public boolean isUnderMaintenance() {
        return false;
    }

    /**
     * Does nothing when no properties instance exists; otherwise the proxy goes to this client and
     * then to each stage.
     */
    public void loadProxyConfiguration() {
        if (JSMSProperties.getInstance() == null) {
            return;
        }
        JSMSProperties.getInstance().applyProxySettings(this.httpClient);
        for (AbstractOperatorStage stage : this.stages) {
            stage.loadProxyConfiguration();
        }
    }

    protected void newStatusFound(String message) {
        System.err.println(message);
    }

    public boolean requiresLogin() {
        return false;
    }

    /**
     * With restart, the cookie store, stage index and last output are cleared, so the stages begin
     * at the first one with no cookies; without it the run resumes from currentStageIndex, which
     * the progress box is also reset to.
     */
    public int run(SMSContainer sms, boolean restart) {

        if (restart) {
            this.httpClient.getCookieStore().clear();
            this.currentStageIndex = 0;
            this.lastStageReturn = null;
        }

        Gui.getInstance().getProgressBox().reset(sms, this, this.currentStageIndex);

        return runStages(sms);
    }

    /**
     * Each exception maps to a status of SMSContainer, a page that cannot be parsed to
     * STATUS_UNKNOW. -1 means checkForStatus decides.
     */
    private int runStages(SMSContainer sms) {
        // Cleared here so a cancel from an earlier run does not stop this one.
        this.canceling = false;
        int status = -1;
        int stagesTotal = stages.size();

        JSMS.logln("Sending through " + this.name + " (" + stagesTotal + " stages)");
        try {
            for (int iStage = this.currentStageIndex; iStage < stagesTotal; iStage++) {
                JSMS.logln("\tStage " + (iStage + 1) + " of " + stagesTotal);

                Gui.getInstance().getProgressBox().nextStage();
                synchronized (this) {
                    this.currentStage = this.stages.get(iStage);
                }

                // A cancelled message also stops the run, the same as cancelling.
                if (sms.getStatus() == SMSContainer.STATUS_CANCELLED || this.canceling) {
                    throw new SendCancelledException();
                }

                try {
                    // Each stage receives the previous stage's output; createMethod runs only
                    // after execute returns without throwing.
                    this.lastStageReturn = this.currentStage.execute(this.httpClient, sms, this.lastStageReturn);
                    this.currentStage.createMethod();
                } catch (ConnectException e) {
                    // A connection failure saves the failing stage, so a run without restart
                    // retries it; on the first stage the index simply stays 0.
                    if (iStage != 0) {
                        this.currentStageIndex = iStage;
                    }
                    throw e;
                } catch (InterruptedIOException e) {
                    // A timeout saves the stage before the failing one, so a resume repeats it: a
                    // timeout in stage 3 (index 2) resumes at index 1.
                    if (iStage != 0) {
                        this.currentStageIndex = iStage - 1;
                    }
                    throw e;
                }
            }
        } catch (BusyServerException e) {
            status = SMSContainer.STATUS_SERVER_BUSY;
        } catch (CheckForStatusException e) {
            // Leaves -1 so checkForStatus reads the output of the last stage that returned.
            status = -1;
        } catch (ConnectException e) {
            // Refused or remotely closed connections, and those that give no reason, count as
            // refused. Any other connect failure is a network error.
            if (e.getMessage() == null || e.getMessage().indexOf("refused") != -1 || e.getMessage().equals("Connection closed by remote host")) {
                status = SMSContainer.STATUS_CONNECTION_REFUSED;
            } else {
                e.printStackTrace();
                status = SMSContainer.STATUS_NETWORK_ERROR;
            }
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            status = SMSContainer.STATUS_CONNECTION_TIMEOUT;
        } catch (InvalidImageCodeException e) {
            status = SMSContainer.STATUS_INVALID_CODE;
        } catch (InvalidLoginException e) {
            status = SMSContainer.STATUS_INVALID_LOGIN;
            // The exception's shouldStop value is stored on the message; an exceeded message limit
            // does the same below.
            sms.setStopSending(e.shouldStop());
        } catch (InvalidImageException e) {
            e.printStackTrace();
            status = SMSContainer.STATUS_INVALID_IMAGE;
        } catch (PageParsingException e) {
            e.printStackTrace();
            status = SMSContainer.STATUS_UNKNOW;
        } catch (SendCancelledException e) {
            status = SMSContainer.STATUS_CANCELLED;
        } catch (UnsupportedDestinationNumberException e) {
            status = SMSContainer.STATUS_UNSUPPORTED_PHONE_NUMBER;
        } catch (MessagesLimitExceededException e) {
            status = SMSContainer.STATUS_MESSAGES_LIMIT_EXCEEDED;
            sms.setStopSending(e.shouldStop());
        } catch (Exception e) {
            e.printStackTrace();
            // Other exceptions whose message mentions a timed-out connection are treated as
            // timeouts.
            if (e.getMessage() != null && e.getMessage().indexOf("Connection timed out") != -1) {
                status = SMSContainer.STATUS_CONNECTION_TIMEOUT;
            } else {
                status = SMSContainer.STATUS_NETWORK_ERROR;
                JSMS.logln("\t\tException: " + e.getMessage());
            }
        }

        // Checked after the catches, so a cancel wins even when the aborted stage surfaced as a
        // network error or timeout.
        if (this.canceling) {
            status = SMSContainer.STATUS_CANCELLED;
        } else if (status == -1) {
            status = checkForStatus(sms, this.lastStageReturn);
        }

        JSMS.logln("Status: " + sms.getStatusName(status) + "\n");

        Gui.getInstance().getProgressBox().stop(status);

        return status;
    }

    /**
     * Tracks comment depth: a '<' followed by "!--" raises it, a '-' followed by "->" lowers it,
     * and both markers are dropped along with every character read at a depth other than 0.
     * Tracing "a<!--b-->c": depth becomes 1 at index 1, 'b' is skipped, depth returns to 0 at
     * index 6, giving "ac".
     */
    protected String stripHtmlComments(String original) {
        int i;
        StringBuffer buffer = new StringBuffer();
        char ch;
        int comment = 0;
        for (i = 0; i < original.length(); i++) {
            ch = original.charAt(i);
            if (ch == '<') {
                if (original.startsWith("!--", i + 1)) {
                    comment++;
                    i += 2;
                    continue;
                }
            } else if (ch == '-') {
                if (original.startsWith("->", i + 1)) {
                    comment--;
                    i += 2;
                    continue;
                }
            }
            if (comment == 0) {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
