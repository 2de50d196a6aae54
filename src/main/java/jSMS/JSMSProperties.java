/*
 * Keeps the application's settings as one shared Properties object, created by createInstance and
 * fetched by getInstance. The constructor reads jSMS.properties from the given folder or, failing
 * that, fills in hard-coded defaults. It then always sets the five data-file paths to locations
 * inside that folder, and processProperties removes every key not on its allow-list and adds a few
 * missing ones. Typed getters read values leniently, turning missing or unparsable numbers into 0,
 * and the bounds getters fix bad window geometry. save writes the entries back to the same file;
 * the three change flags are plain fields, so store never writes them.
 */
package jSMS;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;

public class JSMSProperties extends Properties {
	
	private static final long serialVersionUID = -5661196966183735079L;
	
	/**
	 * Set only by createInstance, so getInstance returns null until that has run once.
	 */
	private static JSMSProperties instance;
	
	/**
	 * The settings file inside the constructor's folder; load and save both use it, and
	 * processProperties takes its parent folder for missing path defaults.
	 */
	private File file;
	
	/**
	 * Change flags kept outside the property table: the setters raise or clear them,
	 * hasChangesToSave reads them, and they are not written by save.
	 */
	private boolean contactsChanged;
	private boolean groupsChanged;
	private boolean profilesChanged;
	
	/**
	 * Each call builds a fresh object that rereads the file, so unsaved entries and flags in an
	 * earlier instance are dropped.
	 */
	public static void createInstance(File folder) {
		instance = new JSMSProperties(folder);
	}
	
	public static JSMSProperties getInstance() {
		return instance;
	}
		
	/**
	 * Order matters: load or defaults first, then the fixed file paths, then processProperties,
	 * which prunes and completes whatever the first two steps produced.
	 */
	private JSMSProperties(File folder) {
		JSMS.log("Reading properties file...");
		
		file = new File(folder, "jSMS.properties");
		
		// Defaults are used only when load fails; a file that loads but lacks some keys gets only
		// the few fallbacks in processProperties.
		if (load() == false) {
			JSMS.logln("no (using default hard coded one)");
			
			Dimension guiSize = new Dimension(540, 455);
			setProperty("Gui.window.size.width", String.valueOf(guiSize.width));
			setProperty("Gui.window.size.height", String.valueOf(guiSize.height));
			
			// Centres the main window on the screen, e.g. a 1920x1080 screen gives x = 960 - 270 =
			// 690 and y = 540 - 227 = 313 (integer division of 455).
			int guiX = Toolkit.getDefaultToolkit().getScreenSize().width;
			guiX = (guiX / 2) - (guiSize.width / 2);
			
			int guiY = Toolkit.getDefaultToolkit().getScreenSize().height;
			guiY = (guiY / 2) - (guiSize.height / 2);
			
			setProperty("Gui.window.location.x", String.valueOf(guiX));
			setProperty("Gui.window.location.y", String.valueOf(guiY));
			
			Dimension configurationSize = new Dimension(505, 375);
			setProperty("Configuration.window.size.width", String.valueOf(configurationSize.width));
			setProperty("Configuration.window.size.height", String.valueOf(configurationSize.height));
			
			// (2 * guiX + width) / 2 is the main window's centre, so the dialog is centred over
			// it: with guiX 690, (1380 + 540) / 2 - 252 = 708, and with guiY 313, (626 + 455) / 2
			// - 187 = 353.
			int configurationX = (2 * guiX) + guiSize.width;
			configurationX = (configurationX / 2) - (configurationSize.width / 2);
			
			int configurationY = (2 * guiY) + guiSize.height;
			configurationY = (configurationY / 2) - (configurationSize.height / 2);
			
			setProperty("Configuration.window.location.x", String.valueOf(configurationX));
			setProperty("Configuration.window.location.y", String.valueOf(configurationY));
			
			Dimension operatorPrefixSize = new Dimension(505, 350);
			setProperty("Prefix.window.size.width", String.valueOf(operatorPrefixSize.width));
			setProperty("Prefix.window.size.height", String.valueOf(operatorPrefixSize.height));
			
			// Same centring over the main window; with the numbers above this gives x 708 and y
			// 540 - 175 = 365.
			int operatorPrefixX = (2 * guiX) + guiSize.width;
			operatorPrefixX = (operatorPrefixX / 2) - (operatorPrefixSize.width / 2);
			
			int operatorPrefixY = (2 * guiY) + guiSize.height;
			operatorPrefixY = (operatorPrefixY / 2) - (operatorPrefixSize.height / 2);
			
			setProperty("Prefix.window.location.x", String.valueOf(operatorPrefixX));
			setProperty("Prefix.window.location.y", String.valueOf(operatorPrefixY));
			
			Dimension updateSize = new Dimension(320, 135);
			setProperty("Update.window.size.width", String.valueOf(updateSize.width));
			setProperty("Update.window.size.height", String.valueOf(updateSize.height));
			
			// Same centring for the smaller window: x = 960 - 160 = 800 and y = 540 - 67 = 473 for
			// the example screen.
			int updateX = (2 * guiX) + guiSize.width;
			updateX = (updateX / 2) - (updateSize.width / 2);
			
			int updateY = (2 * guiY) + guiSize.height;
			updateY = (updateY / 2) - (updateSize.height / 2);
			
			setProperty("Update.window.location.x", String.valueOf(updateX));
			setProperty("Update.window.location.y", String.valueOf(updateY));
			
			setProperty("Contact.selected", "");
			setProperty("Group.selected", "");
			setProperty("Operator.selected", "");
			setProperty("Profile.selected", "");
			
			setProperty("Contact.Column.Name.width", "285");
			setProperty("Contact.Column.DDD.width", "43");
			setProperty("Contact.Column.Phone_number.width", "90");
			setProperty("Contact.Column.Operator.width", "90");
			setProperty("Contact.Column.Comment.width", "85");
			
			setProperty("Contact.Column.Sorted.index", "0");
			setProperty("Contact.Column.Sorted.ascending", "true");
			
			setProperty("History.Column.Date.width", "150");
			setProperty("History.Column.Status.width", "50");
			setProperty("History.Column.Operator.width", "80");
			setProperty("History.Column.From.width", "60");
			setProperty("History.Column.To.width", "80");
			setProperty("History.Column.Message.width", "350");
			
			setProperty("History.Column.Sorted.index", "-1");
			setProperty("History.Column.Sorted.ascending", "true");
			
			setProperty("History.enabled", "true");
			setProperty("History.limit", "10000");
			
			setProperty("History.remove_after_successfully_send", "false");
			
			setProperty("Portability.check_daily", "false");
			setProperty("Portability.number_of_days", "7");
			
			setProperty("Operator.attempt_waiting_time", "3");
			
			setProperty("Operator.automatically", "true");
			setProperty("Operator.number_of_tries", "3");
			setProperty("Operator.waiting_time", "5");
			
			// Empty server and port mean no proxy: Proxy.port "" parses to 0 in getPropertyAsInt,
			// which fails the check in applyProxySettings.
			setProperty("Proxy.server", "");
			setProperty("Proxy.port", "");
			
			setProperty("Proxy.username", "");
			setProperty("Proxy.password", "");
			
			setProperty("Sending.mode", "contacts");
			
			setProperty("Sending.number_segments", "true");
			
			setProperty("Message.hide_forbidden_chars", "false");
			
			setProperty("Startup.operator.update_check", "true");
			setProperty("Startup.update_check", "true");
			
			setProperty("Update.check_unstable", "false");
			
			setProperty("Contact.separator", ",");
			setProperty("History.separator", ",");
			
			setProperty("Zoom.value", "0");
		}
		else JSMS.logln("yes");
		
		// Runs after both branches, so any paths stored in the file are replaced and the data
		// files always sit next to jSMS.properties.
		setProperty("Contacts.filepath", new File(folder, "contacts").getAbsolutePath());
		setProperty("Groups.filepath", new File(folder, "groups").getAbsolutePath());
		setProperty("Profiles.filepath", new File(folder, "profiles").getAbsolutePath());
		setProperty("History.filepath", new File(folder, "history").getAbsolutePath());
		setProperty("Operators.filepath", folder.getAbsolutePath());
		
		processProperties();
	}
	
	/**
	 * Clears old credentials and the old default proxy first, so a client reused after the proxy
	 * setting is emptied goes back to a direct connection.
	 */
	public void applyProxySettings(DefaultHttpClient httpClient) {
		httpClient.getCredentialsProvider().clear();
		httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		
		String server = getProperty("Proxy.server", "");
		int port = getPropertyAsInt("Proxy.port");
		
		// A proxy applies only with a non-empty server and a port that parses to a non-zero int,
		// e.g. "proxy" with "8080"; a port like "abc" parses to 0 and no proxy is set.
		if ((server.length() > 0) && (port != 0)) {
			String username = getProperty("Proxy.username", "");
			String password = getProperty("Proxy.password", "");
			
			// Credentials are added only when both username and password are non-empty, and are
			// scoped to that proxy host and port only.
			if ((username.length() > 0) && (password.length() > 0)) {
				Credentials credentials = new UsernamePasswordCredentials(username, password);
				AuthScope authScope = new AuthScope(server, port);
				
				httpClient.getCredentialsProvider().setCredentials(authScope, credentials);
			}
			
			HttpHost proxyServer = new HttpHost(server, port);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyServer);
		}
	}
	
	/**
	 * Sets the proxy on a single message only; unlike applyProxySettings it does not clear an
	 * earlier proxy and adds no credentials.
	 */
	public void applyProxySettingsToMethod(AbstractHttpMessage method) {
		String server = getProperty("Proxy.server", "");
		int port = getPropertyAsInt("Proxy.port");
		
		if ((server.length() > 0) && (port != 0)) {
			HttpHost proxyServer = new HttpHost(server, port);
			method.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyServer);
		}
	}
	
	/**
	 * Returns -1 when daily checking is off, otherwise the stored day count, which is 0 when
	 * missing or unparsable.
	 */
	public int getCheckPortabilityPeriod() {
		boolean active = getPropertyAsBoolean("Portability.check_daily");
		
		if (active == false) return -1;
		
		return getPropertyAsInt("Portability.number_of_days");
	}
	
	/**
	 * Stored values of 0 or less for size fall back to the default 505x375, and negative positions
	 * are clamped to 0, so an unparsable value ends up as 0 or the default.
	 */
	public Rectangle getConfigurationBounds() {
		int w = getPropertyAsInt("Configuration.window.size.width");
		if (w <= 0) w = 505;
		
		int h = getPropertyAsInt("Configuration.window.size.height");
		if (h <= 0) h = 375;
		
		int x = getPropertyAsInt("Configuration.window.location.x");
		if (x < 0) x = 0;
		
		int y = getPropertyAsInt("Configuration.window.location.y");
		if (y < 0) y = 0;
		
		return new Rectangle(x, y, w, h);
	}
	
	public File getFile() {
		return file;
	}
	
	/**
	 * The main window uses floors instead of zero: a stored width of 60 becomes 540 and 76 is
	 * kept; a height of 125 or less becomes 455.
	 */
	public Rectangle getGuiBounds() {
		int w = getPropertyAsInt("Gui.window.size.width");
		if (w <= 75) w = 540;
		
		int h = getPropertyAsInt("Gui.window.size.height");
		if (h <= 125) h = 455;
		
		int x = getPropertyAsInt("Gui.window.location.x");
		if (x < 0) x = 0;
		
		int y = getPropertyAsInt("Gui.window.location.y");
		if (y < 0) y = 0;
		
		return new Rectangle(x, y, w, h);
	}
	
	/**
	 * Same floors as the main window, with 505x350 as the fallback size.
	 */
	public Rectangle getOperatorPrefixBounds() {
		int w = getPropertyAsInt("Prefix.window.size.width");
		if (w <= 75) w = 505;
		
		int h = getPropertyAsInt("Prefix.window.size.height");
		if (h <= 125) h = 350;
		
		int x = getPropertyAsInt("Prefix.window.location.x");
		if (x < 0) x = 0;
		
		int y = getPropertyAsInt("Prefix.window.location.y");
		if (y < 0) y = 0;
		
		return new Rectangle(x, y, w, h);
	}
	
	/**
	 * Case-insensitive match on "true": "TRUE" gives true, while "yes", "1" or a missing key give
	 * false.
	 */
	public boolean getPropertyAsBoolean(String name) {
		String s = getProperty(name);
		
		if ((s != null) && (s.toLowerCase().equals("true"))) return true;
		
		return false;
	}
	
	/**
	 * Returns null for a missing key; any other value, even an empty one, becomes a File.
	 */
	public File getPropertyAsFile(String name) {
		String s = getProperty(name);
		if (s != null) return new File(getProperty(name));
		return null;
	}
	
	/**
	 * A missing key parses "0"; an empty string, non-number or value past int range throws
	 * NumberFormatException and also yields 0, so 0 cannot be told apart from a stored "0".
	 */
	public int getPropertyAsInt(String name) {
		try {
			return Integer.parseInt(getProperty(name, "0"));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Same rules as getPropertyAsInt, with long range.
	 */
	public long getPropertyAsLong(String name) {
		try {
			return Long.parseLong(getProperty(name, "0"));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Sizes of 0 or less fall back to 320x135, negative positions become 0.
	 */
	public Rectangle getUpdateBounds() {
		int w = getPropertyAsInt("Update.window.size.width");
		if (w <= 0) w = 320;
		
		int h = getPropertyAsInt("Update.window.size.height");
		if (h <= 0) h = 135;
		
		int x = getPropertyAsInt("Update.window.location.x");
		if (x < 0) x = 0;
		
		int y = getPropertyAsInt("Update.window.location.y");
		if (y < 0) y = 0;
		
		return new Rectangle(x, y, w, h);
	}
	
	public boolean hadContactsChanged() {
		return contactsChanged;
	}
	
	public boolean hadGroupsChanged() {
		return groupsChanged;
	}
	
	public boolean hadProfilesChanged() {
		return profilesChanged;
	}
	
	/**
	 * True while any of the three flags is set; they stay set until cleared through their setters.
	 */
	public boolean hasChangesToSave() {
		if ((contactsChanged == true) || (groupsChanged == true) || (profilesChanged == true)) return true;
		
		return false;
	}
	
	public boolean isHideForbiddenMessageChars() {
		return getPropertyAsBoolean("Message.hide_forbidden_chars");
	}
	
	/**
	 * Returns false on any IOException, including a missing file, or a malformed entry, which
	 * makes the constructor use the defaults.
	 */
	private boolean load() {
		// Loads into this object itself; IllegalArgumentException comes from a malformed escape in
		// the file.
		try (FileInputStream inputStream = new FileInputStream(file)) {
			load(inputStream);
		}
		catch (IOException | IllegalArgumentException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Keeps only known keys so that obsolete or misspelled entries are not carried into the next
	 * save.
	 */
	private void processProperties() {
		Iterator<Object> iterator = keySet().iterator();
		
		while (iterator.hasNext()) {
			// The cast holds because entries only enter through load and setProperty, both of
			// which use String keys.
			String key = (String) iterator.next();
			
			if (key.equals("Gui.window.size.width") ||
				key.equals("Gui.window.size.height") ||
				key.equals("Gui.window.location.x") ||
				key.equals("Gui.window.location.y") ||
				
				key.equals("Configuration.window.size.width") ||
				key.equals("Configuration.window.size.height") ||
				key.equals("Configuration.window.location.x") ||
				key.equals("Configuration.window.location.y") ||
				
				key.equals("Prefix.window.size.width") ||
				key.equals("Prefix.window.size.height") ||
				key.equals("Prefix.window.location.x") ||
				key.equals("Prefix.window.location.y") ||
				
				key.equals("Update.window.size.width") ||
				key.equals("Update.window.size.height") ||
				key.equals("Update.window.location.x") ||
				key.equals("Update.window.location.y") ||
				
				key.equals("Contact.selected") ||
				key.equals("Group.selected") ||
				key.equals("Operator.selected") ||
				key.equals("Profile.selected") ||
				
				key.equals("Contact.Column.Name.width") ||
				key.equals("Contact.Column.DDD.width") ||
				key.equals("Contact.Column.Phone_number.width") ||
				key.equals("Contact.Column.Operator.width") ||
				key.equals("Contact.Column.Comment.width") ||
				
				key.equals("Contact.Column.Sorted.index") ||
				key.equals("Contact.Column.Sorted.ascending") ||
				
				key.equals("History.Column.Date.width") ||
				key.equals("History.Column.Status.width") ||
				key.equals("History.Column.Operator.width") ||
				key.equals("History.Column.From.width") ||
				key.equals("History.Column.To.width") ||
				key.equals("History.Column.Message.width") ||
				
				key.equals("History.Column.Sorted.index") ||
				key.equals("History.Column.Sorted.ascending") ||
				
				key.equals("History.enabled") ||
				key.equals("History.limit") ||
				
				key.equals("History.remove_after_successfully_send") ||
				
				key.equals("Portability.check_daily") ||
				key.equals("Portability.number_of_days") ||
				
				key.equals("Operator.attempt_waiting_time") ||
				
				key.equals("Operator.automatically") ||
				key.equals("Operator.number_of_tries") ||
				key.equals("Operator.waiting_time") ||
				
				key.equals("Proxy.server") ||
				key.equals("Proxy.port") ||
				
				key.equals("Proxy.username") ||
				key.equals("Proxy.password") ||
				
				key.equals("Startup.operator.update_check") ||
				key.equals("Startup.update_check") ||
				
				key.equals("Update.check_unstable") ||
				
				key.equals("Update.operator.last_time") ||
				key.equals("Update.last_time") ||
				
				key.equals("Sending.mode") ||
				key.equals("Sending.number_segments") ||
				
				key.equals("Zoom.value") ||
				
				key.equals("Message.hide_forbidden_chars") ||
				
				key.equals("Contacts.filepath") ||
				key.equals("Groups.filepath") ||
				key.equals("Profiles.filepath") ||
				key.equals("History.filepath") ||
				key.equals("Operators.filepath") ||
				
				key.equals("Contact.separator") ||
				key.equals("History.separator") ||
				
				key.equals("Warning.expensive_profile") ||
				key.equals("Warning.operator.limit_exceeded") ||
				key.equals("Warning.destination_not_supported") ||
				key.equals("Warning.operator.maintenance") ||
				key.equals("Warning.operator.login") ||
				key.equals("Warning.phone_not_supported") ||
				key.equals("Warning.portability.check")) {
				// Some allowed keys, such as the Warning and last_time ones, get no default here
				// and survive only if the file or other code sets them.
				continue;
			}
			
			// Removing through the iterator deletes the entry from this table without breaking the
			// ongoing iteration, which a direct remove(key) would do.
			iterator.remove();
		}
		
		// Fills keys that a loaded file may lack, since the defaults branch runs only when loading
		// fails; existing values, even empty ones, are left alone.
		if (getProperty("Startup.operator.update_check") == null) {
			setProperty("Startup.operator.update_check", "true");
		}
		
		if (getProperty("Startup.update_check") == null) {
			setProperty("Startup.update_check", "true");
		}
		
		if (getProperty("Operator.attempt_waiting_time") == null) {
			setProperty("Operator.attempt_waiting_time", "3");
		}
		
		if (getProperty("Operator.waiting_time") == null) {
			setProperty("Operator.waiting_time", "5");
		}
		
		if (getProperty("History.enabled") == null) {
			setProperty("History.enabled", "true");
		}
		
		if (getProperty("History.limit") == null) {
			setProperty("History.limit", "10000");
		}
		
		if (getProperty("Contact.separator") == null) {
			setProperty("Contact.separator", ",");
		}
		
		if (getProperty("History.separator") == null) {
			setProperty("History.separator", ",");
		}
		
		// Uses the parent folder of the settings file, which is the constructor's folder, so these
		// fallbacks match the paths set there.
		if (getProperty("Contacts.filepath") == null) {
			setProperty("Contacts.filepath", new File(file.getParent(), "contacts").getAbsolutePath());
		}
		
		if (getProperty("Groups.filepath") == null) {
			setProperty("Groups.filepath", new File(file.getParent(), "groups").getAbsolutePath());
		}
		
		if (getProperty("Profiles.filepath") == null) {
			setProperty("Profiles.filepath", new File(file.getParent(), "profiles").getAbsolutePath());
		}
		
		if (getProperty("History.filepath") == null) {
			setProperty("History.filepath", new File(file.getParent(), "history").getAbsolutePath());
		}
		
		if (getProperty("Operators.filepath") == null) {
			setProperty("Operators.filepath", file.getParentFile().getAbsolutePath());
		}
	}
	
	/**
	 * Overwrites the whole file with the current entries; an IOException, e.g. from a missing
	 * parent folder, reaches the caller.
	 */
	public void save() throws IOException {
		if (file.exists() == false) file.createNewFile();
		
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			store(outputStream, null);
		}
	}
	
	/**
	 * Raised by code that edits contacts and cleared after they are saved, feeding
	 * hasChangesToSave.
	 */
	public void setContactsChanged(boolean contactsChanged) {
		this.contactsChanged = contactsChanged;
	}
	
	public void setGroupsChanged(boolean groupsChanged) {
		this.groupsChanged = groupsChanged;
	}
	
	public void setProfilesChanged(boolean profilesChanged) {
		this.profilesChanged = profilesChanged;
	}
}
