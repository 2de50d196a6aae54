/*
 * Keeps a list of one element type that is saved to and loaded from a file by Java serialization,
 * the file being found through a named setting. The constructor loads the list at once and falls
 * back to an empty list when loading fails. reload merges the file's contents into the list in
 * memory, and subclasses decide which elements clash and whether to ask before overwriting. save
 * writes whatever prepareToSave returns. load and save report progress through the verbose log as
 * "...yes" or "...no (reason)" and never throw.
 */
package jSMS;

import jSMS.gui.Gui;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class AbstractManager<T> {
	protected Vector<T> data;
	private String propertieName;
	private Class<? super T> storedType;

	public AbstractManager(Class<? super T> storedType, String propertieName) {
		this.propertieName = propertieName;
		this.storedType = storedType;
		data = new Vector<T>();
		// load returns null on any failure, and the check below turns that into an empty list.
		data = load();
		if (data == null)
			data = new Vector<T>();
	}

	protected abstract void dataChanged();
	public abstract String getOverwriteMessage(Object object);
	protected abstract int indexOfCompatibleData(Object object);

	public boolean isEmpty() {
        return data.isEmpty();
    }

	private Vector<T> load() {
		// The setting name must contain a '.', since indexOf gives -1 otherwise and substring
		// throws; a name such as "Contact.file" is logged as "contact".
		JSMS.log("Reading " + propertieName.substring(0, propertieName.indexOf('.')).toLowerCase() + " file...");

		try {
			Vector<T> vector = performLoad();

			// performLoad has already logged why it rejected the file.
			if (vector != null)
				JSMS.logln("yes");
			return vector;
		} catch (FileNotFoundException e) {
			JSMS.logln("no (file not found)");
		} catch (IOException e) {
			JSMS.logln("no (I/O exception: " + e.getMessage() + ")");
		} catch (ClassNotFoundException e) {
			JSMS.logln("no (unsupported version)");
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected Vector<T> performLoad() throws IOException, ClassNotFoundException {
		File file = JSMSProperties.getInstance().getPropertyAsFile(propertieName);
		if (file == null)
		    throw new FileNotFoundException();
		// The whole file is read into memory in one call, with its size cast to int, before it is
		// deserialized.
		byte[] b = new byte[(int)file.length()];
		FileInputStream fis = new FileInputStream(file);
		fis.read(b);
		fis.close();
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		ObjectInputStream in = new ObjectInputStream(bais);
		Vector<T> vector = (Vector<T>)in.readObject();
		in.close();

		// Rejects the whole file if any element is not exactly of the stored type
		for (Iterator<T> iterator = vector.iterator(); iterator.hasNext(); ) {
            T o = iterator.next();
            // The match is exact class equality, so an element of a subclass of storedType also
            // rejects the file.
            if (!(o.getClass().equals(storedType))) {
    		    JSMS.logln("no (invalid stored data: " + o.getClass().getName() + " not equals to " + storedType.getName() + ")");
    		    return null;
    		}
        }

		return vector;
	}

	protected void performSave(Vector<T> savingData) throws IOException {
		File file = JSMSProperties.getInstance().getPropertyAsFile(propertieName);
		if (file == null)
		    throw new FileNotFoundException();
		// This replaces any existing file.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(savingData);
		out.close();
	}

	/**
	 * Hook for subclasses to save something other than the live list; the default saves data
	 * itself.
	 */
	protected Vector<T> prepareToSave() {
		return data;
	}

	/**
	 * A failed load leaves the list unchanged and skips dataChanged.
	 */
	public void reload() {
		Vector<T> newData = load();
		if (newData == null)
			return;

		int size = newData.size();
		for (int iData = 0; iData < size; iData++) {
			T object = newData.elementAt(iData);
			int index = indexOfCompatibleData(object);
			if (index != -1) {
				String message = getOverwriteMessage(object);
				// A null message keeps the existing element without asking, and answering no also
				// keeps it.
				if (message != null) {
					int option = JOptionPane.showConfirmDialog(Gui.getInstance(), message, "Dados concorrentes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (option == JOptionPane.YES_OPTION)
					    data.setElementAt(object, index);
				}
			} else {
				data.addElement(object);
			}
		}
		// Listeners are told once, after the whole merge.
		dataChanged();
	}

	/**
	 * Returns null on success, otherwise a short reason that has also been logged.
	 */
	public String save() {
		String error = null;
		JSMS.log("Saving " + propertieName.substring(0, propertieName.indexOf('.')).toLowerCase() + " to disk...");
		try {
		    performSave(prepareToSave());
		} catch (FileNotFoundException exception) {
			error = "file not found";
		} catch (IOException exception) {
			error = "I/O exception: " + exception.getMessage();
		}
		if (error != null)
			JSMS.logln("no (" + error + ")");
		else
		    JSMS.logln("yes");
		return error;
	}
}
