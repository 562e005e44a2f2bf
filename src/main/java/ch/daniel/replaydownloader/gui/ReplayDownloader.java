/*
 * Builds and runs the main window, which lists replays fetched through DatabaseViewer, downloads
 * the chosen ones and manages the local replay and map folders. The constructor reads settings
 * from a ConfigWriter, builds the tabs and wires one ActionListener that picks its branch by
 * button label. It then shows the window, checks for an update and loads the replay list. The
 * table model's replay list is shared by row index between the renderer, the mouse handlers, the
 * popup menu and downloadReplays. The popup actions find their row through lastClick, which the
 * right-click handler records.
 */
package ch.daniel.replaydownloader.gui;

import ch.daniel.replaydownloader.data.ConfigWriter;
import ch.daniel.replaydownloader.data.DatabaseViewer;
import ch.daniel.replaydownloader.data.ReplayViewItem;
import ch.daniel.replaydownloader.data.Version;
import ch.daniel.replaydownloader.download.ReplayDownload;
import ch.daniel.replaydownloader.download.UpdateDownload;
import ch.daniel.replaydownloader.filter.FilterWindow;
import ch.daniel.replaydownloader.filter.ReplayFilter;
import ch.daniel.replaydownloader.table.ReplayTableModel;
import ch.daniel.replaydownloader.table.StatusListRenderer;
import ch.daniel.replaydownloader.table.StatusMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Main from which program is launched
 */
public class ReplayDownloader extends JFrame {

	/**
	 * Shown in the title and compared by plain string equality with the server's version in
	 * checkForUpdates, so any difference counts as an update.
	 */
	public static final String current_version="0.9";
	private static final long serialVersionUID = -8625710221171276676L;
	/**
	 * Loaded once when the class loads; its labels also serve as action commands, because a
	 * JButton with no explicit command reports its text.
	 */
	private static ResourceBundle res = ResourceBundle.getBundle("settings");

	/**
	 * The text of jbCheckUpdate changes in checkForUpdates and downloadUpdate, which changes the
	 * command its click sends to the shared listener.
	 */
	private final JButton jbLoadReplays, jbCheckUpdate;
	private final JTextField jtFilter;

	private ReplayTableModel model;
	private final JProgressBar progressBar;
	private final JTable replayTable;
	/**
	 * Holds StatusMessage objects that addStatus inserts at index 0, so the newest message is
	 * listed first.
	 */
	private DefaultListModel statusList = new DefaultListModel<>();
	/**
	 * Keys read here include laf, window_size, warcraft3_path and replay_folder; downloadReplays
	 * also stores each downloaded replay id with the value "1".
	 */
	private ConfigWriter config = new ConfigWriter("settings.cfg");
	/**
	 * Set only when checkForUpdates finds a differing version, and handed to UpdateDownload by
	 * downloadUpdate.
	 */
	private Version update;
	/**
	 * Point of the last right-click on the table; every popup menu action turns it back into a row
	 * with rowAtPoint.
	 */
	private Point lastClick;

	public static void main(String[] args) throws Exception {
		new ReplayDownloader();
	}

	public ReplayDownloader() {
		// Applied before any component is created so that all of them use it; a failure leaves the
		// default look and feel.
		try {
			if (config.getValue("laf")!=null)
				UIManager.setLookAndFeel(config.getValue("laf"));
		} catch (Exception e) {
		}

		// Stored as "width height", e.g. "1024 768" splits into 1024 and 768; the value is written
		// by the repaint override.
		if (config.getValue("window_size")!=null) {
			String[] size = config.getValue("window_size").split(" ");
			this.setSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		} else
			this.setSize(800, 600);
		this.setTitle("Replay Downloader  V." + current_version);
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);

		this.setIconImage(IconLoader.RD.getIcon().getImage());


		final JTabbedPane tabs = new JTabbedPane();
		this.setContentPane(tabs);

		JPanel replayView = new JPanel(new BorderLayout());
		final MapDownloader mapView = new MapDownloader(config);

		tabs.addTab("Replays", IconLoader.REPLAY.getIcon(), replayView);
		tabs.addTab("Maps", IconLoader.MAP.getIcon(), mapView);
		tabs.addTab("Notifier", IconLoader.NOTIFIER.getIcon(),new Notifier());
		tabs.addTab("Settings", IconLoader.SETTINGS.getIcon(), new ConfigGUI(config));
		tabs.addTab("About", IconLoader.ABOUT.getIcon(), new About());
		// Index 1 is the Maps tab, the second tab added, so its map list is refreshed each time it
		// is selected.
		tabs.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				int myTab = tabs.getSelectedIndex();
				if (myTab==1)
					mapView.refreshMaps(null, true);
			}
		});

		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Show Map Directory
		JButton jbMapDir = new JButton(res.getString("openMapDir"),IconLoader.MAP.getIcon());
		// Show Replay Directory
		JButton jbRepDir = new JButton(res.getString("openRepDir"),IconLoader.REPLAY.getIcon());
		header.add(jbMapDir);
		header.add(jbRepDir);

		// Download Replays
		JButton jbDownloadReplays = new JButton(res.getString("downloadReplays"),IconLoader.DOWNLOAD.getIcon());
		header.add(jbDownloadReplays);

		jbCheckUpdate = new JButton(res.getString("checkForUpdates"),IconLoader.UPDATE.getIcon());
		header.add(jbCheckUpdate);
		jbLoadReplays = new JButton(res.getString("refreshList"),IconLoader.REFRESH.getIcon());
		header.add(jbLoadReplays);

		// Move Replays
		JButton jbMoveReplays = new JButton(res.getString("moveReplays"),IconLoader.MOVE.getIcon());
		jbMoveReplays.setToolTipText(res.getString("t_moveReplays"));
		header.add(jbMoveReplays);

		JButton jbFilter = new JButton(res.getString("filterReplays"),IconLoader.FILTER.getIcon());
		JButton jbAdvancedFilter = new JButton(res.getString("advancedFilter"), IconLoader.ADVANCED_FILTER.getIcon());

		// Enter reloads the table with a simple filter on the field's text; unlike the Filter
		// button, this path does not skip the placeholder text.
		KeyListener kl = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					ReplayFilter filter = new ReplayFilter();
					filter.setSimpleFilter(jtFilter.getText());
					loadReplays(filter);
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		};

		// Clears the field on click only while it still shows the placeholder, so typed criteria
		// survive further clicks.
		MouseListener mlFilter = new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (jtFilter.getText().equals(res.getString("enterFilterCrit")))
					jtFilter.setText("");
			}
		};

		jtFilter = new JTextField(res.getString("enterFilterCrit"));
		jtFilter.addKeyListener(kl);
		jtFilter.addMouseListener(mlFilter);
		// Width comes from the frame size at construction, e.g. 800 wide gives 480 pixels, and is
		// not recomputed on resize.
		jtFilter.setPreferredSize(new Dimension((int) (getWidth()*0.6), 30));
		// Swing gives a component one parent, so adding it to jpFilter below moves it out of
		// header.
		header.add(jtFilter);
		JPanel jpFilter = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jpFilter.add(jtFilter);
		jpFilter.add(jbFilter);
		jpFilter.add(jbAdvancedFilter);

		// Two equal rows: folder and action buttons on top, the filter field and filter buttons
		// below.
		JPanel jpHeader = new JPanel(new GridLayout(2,1));
		jpHeader.add(header);
		jpHeader.add(jpFilter);
		replayView.add(jpHeader,BorderLayout.NORTH);

		// A single handler for all buttons; it compares the action command with the bundle labels,
		// so a button's text and these keys must match.
		ActionListener al = new ActionListener()
		{

			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if (e.getActionCommand().equals(res.getString("refreshList")))
				{
					// Refresh clears the filter text and loads the list with an empty
					// ReplayFilter.
					jtFilter.setText("");
					loadReplays();
				}
				else if (e.getActionCommand().equals(res.getString("downloadReplays")))
					downloadReplays();
				else if (e.getActionCommand().equals(res.getString("moveReplays")))
					moveReplays();
				else if (e.getActionCommand().equals(res.getString("filterReplays"))) {
					ReplayFilter filter = new ReplayFilter();
					// The placeholder text counts as no filter.
					if (!jtFilter.getText().equals(res.getString("enterFilterCrit")))
						filter.setSimpleFilter(jtFilter.getText());
					loadReplays(filter);
				} else if (e.getActionCommand().equals(res.getString("openMapDir"))) {
					try {
						// The folder is warcraft3_path plus "Maps"; any failure to open it only
						// adds a red status line.
						Desktop.getDesktop().open(new File(config.getValue("warcraft3_path") + System.getProperty("file.separator") + "Maps"));
					} catch (Exception ex) {
						addStatus("Couldn't open the map folder", Color.RED);
					}
				} else if (e.getActionCommand().equals(res.getString("openRepDir"))) {
					try {
						Desktop.getDesktop().open(new File(config.getValue("warcraft3_path") + System.getProperty("file.separator") + config.getValue("replay_folder")));
					} catch(Exception ex) {
						addStatus("Couldn't open the replay folder", Color.RED);
					}
				} else if (e.getActionCommand().equals(res.getString("checkForUpdates")))
					checkForUpdates();
				else if (e.getActionCommand().equals(res.getString("downloadUpdate")))
					downloadUpdate();
				else if(e.getActionCommand().equals(res.getString("advancedFilter")))
					advancedFilter();

			}
		};

		jbLoadReplays.addActionListener(al);
		jbDownloadReplays.addActionListener(al);
		jbMoveReplays.addActionListener(al);
		jbFilter.addActionListener(al);
		jbCheckUpdate.addActionListener(al);
		jbMapDir.addActionListener(al);
		jbRepDir.addActionListener(al);
		jbAdvancedFilter.addActionListener(al);

		model = new ReplayTableModel();
		// Colors each cell by its replay. Rows whose id is a config key are light blue, and that
		// check wins over the silver and gold ratings. The Map cell turns red and bold when
		// isMapAvailable finds no local file, and that check runs for every rendered cell.
		replayTable = new JTable(model) {

			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
					int row, int column) {

				Component c = super.prepareRenderer(renderer, row, column);
				if (config.getValue(model.getReplays().get(row).getId())!=null)
					c.setBackground(new Color(206, 241, 255));
				else if (model.getReplays().get(row).getRating().equals("silver"))
					c.setBackground(Color.LIGHT_GRAY);
				else if (model.getReplays().get(row).getRating().equals("gold"))
					c.setBackground(Color.ORANGE);
				else
					c.setBackground(null);
				// The check uses the column's name, so it keeps working if the Map column's index
				// changes.
				if (!isMapAvailable(model.getReplays().get(row)) && model.getColumnName(column).equals("Map")) {
					c.setForeground(Color.RED);
					c.setFont(new Font(null,Font.BOLD,12));
				}
				else
					c.setForeground(null);
				return c;
			}
		};

		// Launches a replay on a second left click on the same row with column 2 selected. For
		// example, clicking row 4 records it, and the next click on row 4 in that column launches
		// it and resets the record to -1.
		MouseListener ml = new MouseAdapter() {

			private int lastClickedRow = -1;

			@Override
			public void mouseClicked(MouseEvent e) {
				int row = replayTable.getSelectedRow();
				int column = replayTable.getSelectedColumn();
				if (e.getButton() == MouseEvent.BUTTON1 && row == lastClickedRow && column==2) {
					launchReplay(row);
					lastClickedRow = -1;
				}
				else
					lastClickedRow = row;
			}
		};
		replayTable.addMouseListener(ml);
		// A separate listener that shows the context menu on right-clicks.
		replayTable.addMouseListener(getPopupMenu());

		replayView.add(new JScrollPane(replayTable), BorderLayout.CENTER);
		TableColumnModel columnModel = replayTable.getColumnModel();
		// These widths assume the model has at least six columns.
		columnModel.getColumn(0).setPreferredWidth(30);
		columnModel.getColumn(1).setPreferredWidth(50);
		columnModel.getColumn(2).setPreferredWidth(300);
		columnModel.getColumn(3).setPreferredWidth(100);
		columnModel.getColumn(4).setPreferredWidth(40);
		columnModel.getColumn(5).setPreferredWidth(40);
		replayTable.setRowHeight(30);

		JPanel jpFooter = new JPanel(new BorderLayout());
		JList jl = new JList<>(statusList);
		jl.setCellRenderer(new StatusListRenderer());
		jpFooter.add(new JScrollPane(jl),BorderLayout.NORTH);

		// Ranges over 0 to 100; it is passed to ReplayDownload, which drives it during downloads.
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		jpFooter.add(progressBar, BorderLayout.SOUTH);
		replayView.add(jpFooter, BorderLayout.SOUTH);

		// The window is shown first, then the update check and the first load run in this
		// constructor on the caller's thread.
		this.setVisible(true);
		checkForUpdates();
		loadReplays();
	}

	/**
	 * Builds a five-item context menu for the table and returns the mouse listener that opens it.
	 */
	private MouseListener getPopupMenu() {
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(res.getString("copyAddrReplaysNet"));
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int row = replayTable.rowAtPoint(lastClick);
				String s = model.getReplays().get(row).getLink();
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s),null);
			}
		});
		menu.add(item);

		item = new JMenuItem(res.getString("copyDirectAddr"));
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int row = replayTable.rowAtPoint(lastClick);
				// Built from the server base in the bundle plus the replay id, e.g. id 123 gives
				// <server>download_replay.php?download=123&uid=directDownload.
				String s = res.getString("server") + "download_replay.php?download=" + model.getReplays().get(row).getId() + "&uid=directDownload";
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s),null);
			}
		});
		menu.add(item);
		menu.addSeparator();

		item = new JMenuItem(res.getString("openAddrReplaysNet"));

		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int row = replayTable.rowAtPoint(lastClick);
				String s = model.getReplays().get(row).getLink();
				try {
					// A failure to open the browser is silently ignored.
					Desktop.getDesktop().browse(new URI(s));
				} catch (Exception e1) {
				}
			}
		});
		menu.add(item);

		menu.addSeparator();

		item = new JMenuItem(res.getString("showWinner"));
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int row = replayTable.rowAtPoint(lastClick);
				String s = model.getReplays().get(row).getWinner();
				showWinner(s);
			}
		});
		menu.add(item);

		item = new JMenuItem(res.getString("launchReplay"));
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				launchReplay(replayTable.rowAtPoint(lastClick));
			}
		});
		menu.add(item);

		return new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// Only the right button opens the menu; the point is stored before any item can be
				// chosen.
				if (e.getButton() == MouseEvent.BUTTON3) {
					menu.show(e.getComponent(), e.getX(), e.getY());
					lastClick = e.getPoint();
				}
			}
		};
	}

	/**
	 * Opens warcraft3_path/replay_folder/saveName with the desktop handler; any failure, such as a
	 * file that was never downloaded, gives the same red status.
	 */
	private void launchReplay(int row) {
		try {
			String s = model.getReplays().get(row).getSaveName();
			String loUrl = config.getValue("warcraft3_path") + System.getProperty("file.separator") + config.getValue("replay_folder") + System.getProperty("file.separator") + s;
			Desktop.getDesktop().open(new File(loUrl));
		} catch(Exception ex) {
			addStatus("Please download the replay first!",Color.RED);
		}
	}

	/**
	 * Moves loose replay files from the replay folder into its old_replays subfolder and reports
	 * how many were moved.
	 */
	private void moveReplays() {
		try {
			File repDir = new File(config.getValue("warcraft3_path") + System.getProperty("file.separator") + config.getValue("replay_folder"));
			File repOldDir = new File(config.getValue("warcraft3_path") + System.getProperty("file.separator") + config.getValue("replay_folder") + System.getProperty("file.separator") + "old_replays");
			// The result is ignored, since an existing folder simply makes mkdir return false.
			repOldDir.mkdir();
			// listFiles gives null for a missing folder; the loop then throws and the catch below
			// shows the error dialog.
			File[] replays = repDir.listFiles();
			int counter=0;
			// LastReplay.w3g stays in place, and directories, old_replays included, are skipped.
			for(File replay:replays)
				if (!replay.getName().equals("LastReplay.w3g") && !replay.isDirectory()) {
					// A replay that can't be renamed stays where it is and isn't counted.
					if (replay.renameTo(new File(repOldDir, replay.getName())))
						counter++;
				}
			addStatus(counter + " replay(s) have been moved",Color.BLUE);
		} catch (Exception ex) {
			showError("Replays could not be moved");
		}

	}

	/**
	 * Tells ReplayDownload to download the selected replays
	 */
	private void downloadReplays() {
		// Each checked replay is unchecked and its id stored in config as downloaded before the
		// download starts; that config entry is what colors the row light blue.
		List<ReplayViewItem> replays = this.model.getReplays();
		List<ReplayViewItem> replaysToDownload = new ArrayList<ReplayViewItem>();
		for(int i=0;i<replays.size();i++) {
			ReplayViewItem replay = replays.get(i);
			if (replay.getDownload()==Boolean.TRUE)
			{
				replaysToDownload.add(replay);
				replay.setDownload(Boolean.FALSE);
				config.setValue(replay.getId(),"1");
			}
		}
		new ReplayDownload(this, replaysToDownload,progressBar);
		// Redraws the table so the cleared checkboxes and the new row colors show.
		model.refreshAllColumns();
	}

	/**
	 * Resets the field to the placeholder, then loads with whatever filter the FilterWindow holds
	 * once it has been constructed.
	 */
	private void advancedFilter() {
		jtFilter.setText(res.getString("enterFilterCrit"));
		FilterWindow filter = new FilterWindow(this);
		loadReplays(filter.getFilter());
	}

	/**
	 * Load replay information into TableModel
	 */
	private void loadReplays() {
		loadReplays(new ReplayFilter());
	}

	/**
	 * Disables the refresh button while it clears the model, adds each replay the filter returns
	 * and logs the count.
	 */
	private void loadReplays(ReplayFilter filter) {
		jbLoadReplays.setEnabled(false);
		model.clear();

		List<ReplayViewItem> replays = DatabaseViewer.getReplays(filter);
		for(int i=0;i<replays.size();i++)
			model.addReplay(replays.get(i));
		this.addStatus("Loaded information of " + replays.size() + " replays");
		jbLoadReplays.setEnabled(true);
	}

	private void showWinner(String winner) {
		JOptionPane.showMessageDialog(this, "Winner is " + winner, "Winner", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Check if a newer version is available
	 */
	private void checkForUpdates() {
		// An update is reported only when the server returns a non-null version that differs from
		// current_version.
		Version version = DatabaseViewer.getCurrentVersion();
		if (version.getVersion()!=null && !current_version.equals(version.getVersion())) {
			addStatus("An update has been found! Version " + version.getVersion() + " is available.",Color.RED);
			jbCheckUpdate.setText("Download update");
			update=version;
			JOptionPane.showMessageDialog(this, "An update has been found. Please update to the next version to prevent this annoying message ;-)", "Update", JOptionPane.INFORMATION_MESSAGE);
		} else {
			addStatus("No update has been found.",new Color(0,200,0));
		}
	}

	/**
	 * Download the update
	 */
	private void downloadUpdate() {
		// Restores the button label so that the next click runs the update check again.
		new UpdateDownload(this, update);
		jbCheckUpdate.setText(res.getString("checkForUpdates"));
	}

	private void showError(String error) {
		JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Adds a status message to the status list at the bottom of the Frame
	 * @param message message to add
	 */
	public void addStatus(String message) {
		addStatus(message,Color.BLACK);
	}

	/**
	 * Each repaint of this region stores the current size, which the constructor reads as
	 * window_size on the next start.
	 */
	@Override
	public void repaint(int x, int y,int width,int height) {
		super.repaint(x, y,width,height);
		config.setValue("window_size", getWidth() + " " + getHeight());
	}

	public void addStatus(String message,Color color) {
		StatusMessage msg = new StatusMessage();
		// Prefixes the message with the current time in Date's default text form.
		msg.setMessage(Calendar.getInstance().getTime() + "     " + message);
		msg.setColor(color);
		statusList.add(0,msg);
	}

	private boolean isMapAvailable(ReplayViewItem replay) {
		// Example: warcraft3_path C:\W3 and local path Maps/Dl/x.w3x give C:\W3\Maps\Dl\x.w3x.
		// Every "Maps/" is removed, and the regex replaceAll turns each slash into a single
		// backslash.
		String mapPath = config.getValue("warcraft3_path") + "\\Maps\\" + replay.getLocalMapPath().replace("Maps/", "").replaceAll("/", "\\\\");
		// Where the separator isn't a backslash, each backslash is swapped for the platform
		// separator, e.g. "/" gives /W3/Maps/Dl/x.w3x.
		if (!System.getProperty("file.separator").equals("\\"))
			mapPath = mapPath.replaceAll("\\\\",System.getProperty("file.separator"));

		if (new File(mapPath).exists())
			return true;
		return false;
	}

	/**
	 * Gives other classes that hold this frame the same ConfigWriter the window reads and writes.
	 */
	public ConfigWriter getConfigWriter() {
		return config;
	}

}
