/*
 * Drives the one shared ReplayDownloader window as a user would and checks the results against the
 * site's files and output. The frame is opened once for the class, and the message, status lines
 * and row count it shows at start are captured then, because later tests change them. Before each
 * test, the first tab is selected, the settings point at a new temporary Warcraft folder, and the
 * status lists of the first two tabs are emptied. Every Swing call goes through edt, while actions
 * that open a modal dialog run on a thread of their own via onDialog, so the dialog can be found
 * and answered.
 */
package ch.daniel.replaydownloader.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.daniel.replaydownloader.data.ConfigWriter;
import ch.daniel.replaydownloader.table.ReplayTableModel;
import ch.daniel.replaydownloader.table.StatusMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What a user does in the main window, against the replay site stand-ins that stubs/start
 * starts. Runs in target/, where the program keeps settings.cfg.
 */
public class ReplayDownloaderTest {

	/**
	 * Button and menu labels and the server address come from the settings resource bundle, so
	 * tests match labels by key rather than by literal text.
	 */
	private static final ResourceBundle res = ResourceBundle.getBundle("settings");
	/**
	 * The site's files, relative to the working folder; downloads are compared byte for byte
	 * against them.
	 */
	private static final File SITE = new File("../stubs/site");
	private static ReplayDownloader frame;
	/**
	 * Captured in start, before any test clears the status list or filters the table.
	 */
	private static String startMessage, startStatuses;
	private static int startRows;

	@Rule
	public TemporaryFolder warcraft = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Deleting settings.cfg in the working folder makes the program start from default
		// settings, not from those saved by an earlier run such as
		// settingsAreSavedForTheNextStart.
		new File("settings.cfg").delete();
		// The constructor, run on a thread of its own by answer, shows a message that must be
		// closed before it returns; frame is assigned inside the lambda and the message text is
		// kept for the first test.
		startMessage = answer(() -> frame = new ReplayDownloader());
		startStatuses = statuses(0);
		startRows = table().getRowCount();
	}

	@AfterClass
	public static void close() {
		frame.dispose();
	}

	@Before
	public void freshWarcraftFolder() {
		// A test may leave another tab selected, as mapsTabLoadsFiltersAndDownloads does with tab
		// 1.
		edt(() -> tabs().setSelectedIndex(0));
		// Each test gets an empty Warcraft folder from the rule, and the replay folder and
		// autoDownload values are reset because settingsAreSavedForTheNextStart changes them
		// through the settings tab.
		frame.getConfigWriter().setValue("warcraft3_path", warcraft.getRoot().getPath());
		frame.getConfigWriter().setValue("replay_folder", "replay");
		frame.getConfigWriter().setValue("autoDownload", "1");
		// Only the status lists of tabs 0 and 1 are cleared, so statuses shows just what the
		// current test caused; the cast needs each list model to be a DefaultListModel.
		edt(() -> {
			for (int tab = 0; tab < 2; tab++) {
				((DefaultListModel<?>) first(tab(tab), JList.class).getModel()).clear();
			}
		});
	}

	@Test
	public void startFindsTheNewVersionAndListsTheReplays() {
		assertTrue(startMessage.startsWith("An update has been found"));
		assertTrue(startStatuses.contains("Version 1.0 is available"));
		assertEquals(7, startRows);
	}

	@Test
	public void refreshListAndSimpleFilter() {
		JTextField filter = first(tab(0), JTextField.class);
		// Matching ignores case: MOON finds one row, whose name is in column 2.
		edt(() -> filter.setText("MOON"));
		click(res.getString("filterReplays"));
		assertEquals(1, table().getRowCount());
		assertEquals("Moon vs Happy", table().getValueAt(0, 2));

		// The field's placeholder text counts as no filter, so all seven rows come back.
		edt(() -> filter.setText(res.getString("enterFilterCrit")));
		click(res.getString("filterReplays"));
		assertEquals(7, table().getRowCount());

		edt(() -> filter.setText("echo"));
		// A released Enter key in the field filters as the button does.
		edt(() -> filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertEquals(2, table().getRowCount());

		// refreshList reloads every row and empties the filter field.
		click(res.getString("refreshList"));
		assertEquals(7, table().getRowCount());
		assertEquals("", filter.getText());
	}

	@Test
	public void advancedFilterJoinsItsCriteriaAndDiscards() throws Exception {
		onDialog(() -> click(res.getString("advancedFilter")), dialog -> {
			// The criteria are joined, so only the one row meeting all of them is left.
			first(dialog, JComboBox.class).setSelectedItem("HvU");
			all(dialog, JTextField.class).get(0).setText("sky");
			all(dialog, JTextField.class).get(1).setText("echo");
			all(dialog, JCheckBox.class).get(0).setSelected(false);
			click("Use filter");
		});
		assertEquals(1, table().getRowCount());
		assertEquals("Sky vs TH000", table().getValueAt(0, 2));

		// Discard filter brings back every row.
		onDialog(() -> click(res.getString("advancedFilter")), dialog -> click("Discard filter"));
		assertEquals(7, table().getRowCount());
	}

	@Test
	public void downloadReplaysWithTheirMaps() throws Exception {
		// Setting the tick through the JTable reaches the model's setValueAt, as a click on the
		// tick box would.
		edt(() -> table().setValueAt(true, row("Moon vs Happy"), 0));
		edt(() -> table().setValueAt(true, row("Infi vs Remind"), 0));
		click(res.getString("downloadReplays"));
		// The click returns before the download ends, so the status list is polled for the
		// finishing line.
		waitFor(() -> statuses(0).contains("Finished the download of 2 replay(s)"));

		File replays = new File(warcraft.getRoot(), "replay");
		// The saved file must equal the site's replay 1002 byte for byte; its name starts with the
		// matchup and the name, with spaces turned into underscores.
		assertArrayEquals(Files.readAllBytes(new File(SITE, "replays/1002.w3g").toPath()),
				Files.readAllBytes(new File(replays, "NvU_Moon_vs_Happy_2.w3g").toPath()));
		assertTrue(new File(replays, "HvN_Infi_vs_Remind.w3g").exists());
		// One replay's map lands in Maps/Download under the Warcraft folder, while the other's map
		// is missing on the server and only gets a status line.
		assertTrue(new File(warcraft.getRoot(), "Maps/Download/(2)EchoIsles.w3x").exists());
		assertTrue(statuses(0).contains("Map for replay Infi vs Remind is not available on the server"));
		// A finished download clears the tick.
		assertEquals(false, table().getValueAt(row("Moon vs Happy"), 0));
		JProgressBar progress = first(tab(0), JProgressBar.class);
		// The progress bar ends at the byte size of the one map that was downloaded.
		assertEquals(new File(SITE, "maps2/echo_isles.w3x").length(), progress.getValue());
	}

	@Test
	public void moveReplaysKeepsTheLastReplay() throws Exception {
		// With no replay folder yet, the move fails with a message.
		assertEquals("Replays could not be moved", answer(() -> click(res.getString("moveReplays"))));

		File replays = warcraft.newFolder("replay");
		new File(replays, "old.w3g").createNewFile();
		new File(replays, "LastReplay.w3g").createNewFile();
		// a folder of the same name in old_replays makes this rename fail
		new File(replays, "kept.w3g").createNewFile();
		// mkdirs also creates old_replays itself, the folder the moves go into.
		new File(replays, "old_replays/kept.w3g").mkdirs();
		click(res.getString("moveReplays"));
		// old.w3g is moved, LastReplay.w3g stays where it is, and kept.w3g is still a file because
		// its rename failed, so the count is 1.
		assertTrue(new File(replays, "old_replays/old.w3g").exists());
		assertFalse(new File(replays, "old.w3g").exists());
		assertTrue(new File(replays, "LastReplay.w3g").exists());
		assertTrue(new File(replays, "kept.w3g").isFile());
		assertTrue(statuses(0).contains("1 replay(s) have been moved"));
	}

	@Test
	public void downloadUpdateSavesTheZip() throws Exception {
		// The zip is saved in the working folder; deleting it first keeps an earlier run's file
		// from passing the check.
		File zip = new File("ReplayDownloader_10.zip");
		zip.delete();
		click(res.getString("downloadUpdate"));
		waitFor(() -> statuses(0).contains("Downloaded ReplayDownloader_10.zip"));
		assertArrayEquals(Files.readAllBytes(new File(SITE, "download/ReplayDownloader.zip").toPath()), Files.readAllBytes(zip.toPath()));
		// the button is back to its own label
		button(res.getString("checkForUpdates"));
	}

	@Test
	public void rowMenuCopiesShowsTheWinnerAndLaunches() throws Exception {
		int row = row("Sky vs TH000");
		rightClick(row);
		click(res.getString("copyDirectAddr"));
		assertEquals(res.getString("server") + "download_replay.php?download=1007&uid=directDownload", clipboard());
		rightClick(row);
		click(res.getString("copyAddrReplaysNet"));
		assertEquals("http://localhost:8089/replay/1007", clipboard());
		rightClick(row);
		// showWinner answers with a modal message, which answer reads and closes.
		assertEquals("Winner is TH000", answer(() -> click(res.getString("showWinner"))));

		rightClick(row);
		// Launching before the file exists only adds a status line.
		click(res.getString("launchReplay"));
		assertTrue(statuses(0).contains("Please download the replay first!"));

		File replay = new File(warcraft.newFolder("replay"), "HvU_Sky_vs_TH000.w3g");
		Files.write(replay.toPath(), "replay".getBytes());
		// LAUNCHED must be set in the test run's environment, as new File(null) throws; it names a
		// file that ends up holding the launched path, and deleting it keeps old content from
		// satisfying the wait.
		File launched = new File(System.getenv("LAUNCHED"));
		launched.delete();
		// The row is selected first, and then two click events follow, each with a click count of
		// 1.
		edt(() -> table().changeSelection(row, 2, false, false));
		leftClick(row);
		leftClick(row);
		// read gives an empty array while the file is missing, so waitFor keeps polling until the
		// path shows up.
		waitFor(() -> new String(read(launched)).contains(replay.getPath()));
	}

	@Test
	public void rowsShowDownloadedRatingsAndMissingMaps() throws Exception {
		frame.getConfigWriter().setValue("1006", "1");
		// With one map file in Maps/Download, the map cell in column 3 is red for a replay whose
		// map is missing and not red for one whose map is present.
		new File(warcraft.newFolder("Maps", "Download"), "(6)Monsoon.w3x").createNewFile();
		// Index 0 of colours is the background and index 1 the foreground.
		assertEquals(new Color(206, 241, 255), colours(row("Fly vs Lyn"), 1)[0]);
		assertEquals(Color.ORANGE, colours(row("Happy vs Fly"), 1)[0]);
		assertEquals(Color.LIGHT_GRAY, colours(row("Sky vs TH000"), 1)[0]);
		assertEquals(Color.RED, colours(row("Sky vs TH000"), 3)[1]);
		assertFalse(Color.RED.equals(colours(row("Happy vs Fly"), 3)[1]));
		assertFalse(Color.RED.equals(colours(row("Sky vs TH000"), 2)[1]));
	}

	@Test
	public void mapsTabLoadsFiltersAndDownloads() throws Exception {
		JTable maps = first(tab(1), JTable.class);
		// The row count is checked only after tab 1 is selected.
		edt(() -> tabs().setSelectedIndex(1));
		assertEquals(5, maps.getRowCount());

		JTextField filter = first(tab(1), JTextField.class);
		// The apostrophe must pass through the filter; one map matches.
		edt(() -> filter.setText("Turtle's"));
		click(res.getString("filterMaps"));
		assertEquals(1, maps.getRowCount());
		edt(() -> filter.setText(""));
		// Here a pressed Enter key filters, and empty text brings all five maps back.
		edt(() -> filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertEquals(5, maps.getRowCount());

		edt(() -> {
			for (int i = 0; i < maps.getRowCount(); i++) {
				// Column 1 is the local path, so the map names are matched in it.
				if (maps.getValueAt(i, 1).toString().matches(".*(Monsoon|LostTemple).*")) {
					maps.setValueAt(true, i, 0);
				}
			}
		});
		click(res.getString("downloadMaps"));
		// The finishing line counts both maps even though LostTemple fails, which gets its own
		// line with the full target path.
		waitFor(() -> statuses(1).contains("Finished the download of 2 map(s)"));
		assertTrue(new File(warcraft.getRoot(), "Maps/Download/(6)Monsoon.w3x").exists());
		assertTrue(statuses(1).contains("Couldn't download " + new File(warcraft.getRoot(), "Maps/Download/(2)LostTemple.w3x")));
	}

	@Test
	public void notifierRegistersAndChangesKeywords() throws Exception {
		List<JTextField> fields = all(tab(2), JTextField.class);
		edt(() -> fields.get(0).setText("nobody.example.org"));
		// An address that fails the format check is refused with a message.
		assertEquals("'nobody.example.org' has the wrong format", answer(() -> click("Request key")));

		// nanoTime makes the address new to the site, which keeps registrations in memory while it
		// runs, so the second request is refused.
		String email = "player" + System.nanoTime() + "@example.org";
		edt(() -> fields.get(0).setText(email));
		assertEquals("Email has been registered", answer(() -> click("Request key")));
		assertEquals("Email address is already registered", answer(() -> click("Request key")));

		edt(() -> fields.get(1).setText("wrong"));
		edt(() -> fields.get(2).setText("Moon Rock&Roll"));
		assertEquals("Your key is wrong", answer(() -> click("Change keywords")));
		// The key is read from /tmp/replaysite.log, where the site's printed output is expected,
		// as the run of non-space characters after the address.
		Matcher key = Pattern.compile("key for " + Pattern.quote(email) + ": (\\S+)").matcher(new String(read(new File("/tmp/replaysite.log"))));
		assertTrue(key.find());
		edt(() -> fields.get(1).setText(key.group(1)));
		assertEquals("Keywords have been changed successfully", answer(() -> click("Change keywords")));
		// The & inside the keywords must arrive unsplit, which needs it encoded in the request's
		// query.
		assertTrue(new String(read(new File("/tmp/replaysite.log"))).contains("keywords of " + email + ": Moon Rock&Roll\n"));
	}

	@Test
	public void settingsAreSavedForTheNextStart() throws Exception {
		File path = warcraft.newFolder("Warcraft III");
		// The path chooser is a modal dialog holding a JFileChooser; approving the selection
		// closes it.
		onDialog(() -> click(res.getString("choosePath")), dialog -> {
			first(dialog, JFileChooser.class).setSelectedFile(path);
			first(dialog, JFileChooser.class).approveSelection();
		});
		edt(() -> all(tab(3), JTextField.class).get(1).setText("my replays"));
		edt(() -> first(tab(3), JCheckBox.class).setSelected(false));
		edt(() -> first(tab(3), JComboBox.class).setSelectedItem("Native"));
		click("Save");

		// A fresh ConfigWriter and ConfigGUI read settings.cfg from the working folder, as a
		// restart would.
		ConfigWriter next = new ConfigWriter("settings.cfg");
		ConfigGUI nextSettings = new ConfigGUI(next);
		assertEquals(path.getAbsolutePath(), all(nextSettings, JTextField.class).get(0).getText());
		assertEquals("my replays", all(nextSettings, JTextField.class).get(1).getText());
		assertFalse(first(nextSettings, JCheckBox.class).isSelected());
		assertEquals("Native", first(nextSettings, JComboBox.class).getSelectedItem());
		// Choosing Native stores the system look-and-feel class name under laf.
		assertEquals(UIManager.getSystemLookAndFeelClassName(), next.getValue("laf"));
	}

	private static JTabbedPane tabs() {
		// The content pane is the tabbed pane; the tests use tab 0 for replays, 1 for maps, 2 for
		// the notifier and 3 for settings.
		return (JTabbedPane) frame.getContentPane();
	}

	private static Container tab(int index) {
		return (Container) tabs().getComponentAt(index);
	}

	/**
	 * The replay table is told apart from other tables in tab 0 by its ReplayTableModel.
	 */
	private static JTable table() {
		for (JTable table : all(tab(0), JTable.class)) {
			if (table.getModel() instanceof ReplayTableModel) {
				return table;
			}
		}
		throw new AssertionError("no replay table");
	}

	/**
	 * Rows are found by the name in column 2, in view order, and the first match wins.
	 */
	private static int row(String name) {
		for (int i = 0; i < table().getRowCount(); i++) {
			if (name.equals(table().getValueAt(i, 2))) {
				return i;
			}
		}
		throw new AssertionError("no replay " + name);
	}

	/**
	 * The background and foreground that the table paints a cell in
	 */
	private static Color[] colours(int row, int column) {
		// The array lets the lambda on the event thread hand the colours out; prepareRenderer
		// gives the component set up as for painting, including any colours the table applies to
		// the row.
		Color[] colours = new Color[2];
		edt(() -> {
			Component cell = table().prepareRenderer(table().getCellRenderer(row, column), row, column);
			colours[0] = cell.getBackground();
			colours[1] = cell.getForeground();
		});
		return colours;
	}

	private static void rightClick(int row) {
		clickRow(row, MouseEvent.BUTTON3);
	}

	private static void leftClick(int row) {
		clickRow(row, MouseEvent.BUTTON1);
	}

	private static void clickRow(int row, int mouseButton) {
		// The click point is 5 pixels in from the top-left corner of the row's name cell.
		Rectangle cell = table().getCellRect(row, 2, true);
		// Only a MOUSE_CLICKED event is dispatched, with no pressed or released event, so only
		// click listeners see it.
		edt(() -> table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 1, false, mouseButton)));
	}

	/**
	 * Clicks a button or menu item on the event thread, as a user's click runs
	 */
	private static void click(String label) {
		edt(() -> button(label).doClick());
	}

	private static void edt(Runnable action) {
		try {
			// invokeAndWait throws when called on the event thread, so there the action runs
			// directly; either way it has finished when edt returns.
			if (SwingUtilities.isEventDispatchThread()) {
				action.run();
			} else {
				SwingUtilities.invokeAndWait(action);
			}
		} catch (Exception ex) {
			// Any exception, such as an interrupt or one thrown by the action and wrapped by
			// invokeAndWait, fails the test.
			throw new AssertionError(ex);
		}
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception ex) {
			// A missing or unreadable file gives an empty array, so callers polling the file keep
			// waiting instead of failing.
			return new byte[0];
		}
	}

	/**
	 * The status lines of a tab, newest first
	 */
	private static String statuses(int tab) {
		JList<?> list = first(tab(tab), JList.class);
		String lines = "";
		for (int i = 0; i < list.getModel().getSize(); i++) {
			// Each entry must be a StatusMessage; every message is followed by a newline.
			lines += ((StatusMessage) list.getModel().getElementAt(i)).getMessage() + "\n";
		}
		return lines;
	}

	/**
	 * A button or menu item of a window on screen, by its label
	 */
	private static AbstractButton button(String label) {
		// Window.getWindows also lists hidden windows, so only showing ones are searched; the
		// first button with exactly that text wins.
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				for (AbstractButton button : all(window, AbstractButton.class)) {
					if (label.equals(button.getText())) {
						return button;
					}
				}
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static <T> T first(Container root, Class<T> type) {
		// Throws IndexOutOfBoundsException when nothing matches.
		return all(root, type).get(0);
	}

	/**
	 * Depth-first over the tree: root itself is not included, and a match is still searched
	 * inside, so nested matches follow their parent.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Runs the action on a thread of its own, hands the modal dialog that it opens to the answer
	 * and waits for the action to end
	 */
	private static void onDialog(Runnable action, Consumer<JDialog> answer) throws Exception {
		// The action runs off the event thread, so a modal dialog it opens blocks only this
		// thread, while the event thread stays free to answer it.
		Thread thread = new Thread(action);
		thread.start();
		// Any showing JDialog counts, so one left open by an earlier step would be taken instead.
		JDialog dialog = waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			return null;
		});
		edt(() -> answer.accept(dialog));
		// Waits at most 20 seconds; an action still running after that fails the assertion.
		thread.join(20000);
		assertFalse(thread.isAlive());
	}

	/**
	 * Runs the action, closes the message that it shows and returns the message's text
	 */
	private static String answer(Runnable action) throws Exception {
		String[] message = new String[1];
		onDialog(action, dialog -> {
			message[0] = first(dialog, JOptionPane.class).getMessage().toString();
			// The first button in the option pane closes it, which for a plain message is OK.
			first(dialog, AbstractButton.class).doClick();
		});
		return message[0];
	}

	private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		// 400 tries 50 ms apart give about 20 seconds; null and Boolean.FALSE mean not yet, and
		// any other value is returned.
		for (int i = 0; i < 400; i++) {
			T t = value.get();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
