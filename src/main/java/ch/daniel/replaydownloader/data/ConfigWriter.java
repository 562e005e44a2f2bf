package ch.daniel.replaydownloader.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.UUID;

/**
 * Reads and writes all configuration options from the given config file
 *
 */
public class ConfigWriter {
	
	private Hashtable<String, String> config;
	private File file;
	
	public static void main(String[] args) {
	}

	/**
	 * Tries to read an existing config file. If the file does not already exist or can't be read
	 * default values are used instead.
	 */
	@SuppressWarnings("unchecked")
	public ConfigWriter(String file) {
		FileInputStream fis = null;
		try {
			this.file = new File(file);
			config = new Hashtable<String, String>();
			config.put("warcraft3_path", "");
			config.put("autoDownload", "1");
			config.put("replay_folder", "replay");
			if(this.file.exists()) {
				fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				config = (Hashtable<String, String>) ois.readObject();
			}
			if(config.get("replay_folder") == null) {
				config.put("replay_folder", "replay");
			}
		} catch (Exception ex) {
			System.err.println(ex);
		} finally {
			try {
				fis.close();
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Puts a new configuration value into the config object and persists it
	 */
	public void setValue(String key, String value) {
		config.put(key, value);
		save();
	}
	
	/**
	 * Returns a value of the config object
	 */
	public String getValue(String key) {
		return config.get(key);
	}
	
	/**
	 * Persists the config.
	 */
	private void save() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(config);
		} catch (Exception ex) {
			System.err.println("Couldn't write config file");
		} finally {
			try {
				fos.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Returns the UID for user identification. If there is no UID yet one will be generated.
	 */
	public String getUID() {
		if(config.get("uid") == null) {
			setValue("uid", UUID.randomUUID().toString());
		}
		return getValue("uid");
	}
}
