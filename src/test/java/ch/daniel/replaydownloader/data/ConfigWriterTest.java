/*
 * Checks ConfigWriter against a file in a temporary folder. Reading a missing file yields defaults
 * and creates nothing. A value that is set, and the UID, are seen by a second instance on the same
 * path, so setValue writes through. A file that can't be parsed, or a path whose folder doesn't
 * exist, still leaves defaults and set values usable.
 */
package ch.daniel.replaydownloader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void defaultsWithoutAFile() {
		File file = new File(folder.getRoot(), "settings.cfg");
		ConfigWriter config = new ConfigWriter(file.getPath());
		assertEquals("", config.getValue("warcraft3_path"));
		assertEquals("1", config.getValue("autoDownload"));
		assertEquals("replay", config.getValue("replay_folder"));
		assertFalse(file.exists());
	}

	@Test
	public void valuesAndTheUidAreReadBackFromTheFile() {
		String file = new File(folder.getRoot(), "settings.cfg").getPath();
		ConfigWriter config = new ConfigWriter(file);
		config.setValue("warcraft3_path", "/games/Warcraft III");
		String uid = config.getUID();

		ConfigWriter reread = new ConfigWriter(file);
		assertEquals("/games/Warcraft III", reread.getValue("warcraft3_path"));
		assertEquals("replay", reread.getValue("replay_folder"));
		assertEquals(uid, reread.getUID());
	}

	@Test
	public void anUnreadableOrUnwritableFileLeavesTheDefaultsInUse() throws Exception {
		File corrupt = folder.newFile("settings.cfg");
		// Text with no settings in it, so every value comes from the defaults.
		Files.write(corrupt.toPath(), "not a config".getBytes());
		ConfigWriter config = new ConfigWriter(corrupt.getPath());
		assertEquals("replay", config.getValue("replay_folder"));
		config.setValue("warcraft3_path", "/games");
		assertEquals("/games", new ConfigWriter(corrupt.getPath()).getValue("warcraft3_path"));

		// The folder missing is never created, so saving can't succeed; the value must still come
		// back from memory.
		ConfigWriter unwritable = new ConfigWriter(new File(folder.getRoot(), "missing/settings.cfg").getPath());
		unwritable.setValue("autoDownload", "0");
		assertEquals("0", unwritable.getValue("autoDownload"));
	}
}
