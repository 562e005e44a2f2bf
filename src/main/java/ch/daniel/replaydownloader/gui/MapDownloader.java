/*
 * Panel that lists maps from the database in a MapTableModel, with a text filter, a filter button,
 * a download button and a status list above a progress bar. Pressing Enter in the filter field, or
 * pressing the filter button, reloads the table through DatabaseViewer.getMaps. The download
 * button collects the rows marked for download and hands them, together with this panel and the
 * progress bar, to a MapDownload. addStatus puts each message at the top of the status list.
 */
package ch.daniel.replaydownloader.gui;

import ch.daniel.replaydownloader.data.ConfigWriter;
import ch.daniel.replaydownloader.data.DatabaseViewer;
import ch.daniel.replaydownloader.data.MapItem;
import ch.daniel.replaydownloader.download.MapDownload;
import ch.daniel.replaydownloader.table.MapTableModel;
import ch.daniel.replaydownloader.table.StatusListRenderer;
import ch.daniel.replaydownloader.table.StatusMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

/**
 * Displays a table containing maps and provides a button for downloading those maps. Further, maps can be filtered.
 * 
 */
public class MapDownloader extends JPanel {

	private static final long serialVersionUID = 8614629389945550042L;
	private static ResourceBundle res = ResourceBundle.getBundle("settings");

	private MapTableModel mapModel;
	private DefaultListModel statusList = new DefaultListModel();
	private ConfigWriter config;

	private final JProgressBar progressBar;

	public MapDownloader(ConfigWriter config) {

		this.config = config;

		setLayout(new BorderLayout());

		JPanel jpButtons = new JPanel(new GridLayout(1, 2));
		add(jpButtons, BorderLayout.NORTH);

		// add filter
		final JTextField jtFilter = new JTextField();
		jtFilter.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter triggers the same reload as the filter button, using the field text as
					// the filter.
					refreshMaps(jtFilter.getText());
				}

			}
		});
		jpButtons.add(jtFilter);

		JButton jbDownloadMaps = new JButton(res.getString("downloadMaps"), IconLoader.DOWNLOAD.getIcon());
		jbDownloadMaps.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				downloadMaps();

			}
		});

		JButton jbFilterMaps = new JButton(res.getString("filterMaps"), IconLoader.FILTER.getIcon());
		jbFilterMaps.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				refreshMaps(jtFilter.getText());
			}
		});

		JPanel jpDownload = new JPanel(new GridLayout(0, 2));
		jpDownload.add(jbFilterMaps);
		jpDownload.add(jbDownloadMaps);
		jpButtons.add(jpDownload);

		mapModel = new MapTableModel();
		JTable mapTable = new JTable(mapModel);
		add(new JScrollPane(mapTable), BorderLayout.CENTER);
		TableColumnModel columnModel = mapTable.getColumnModel();
		// Column 0 is kept narrow (30) and column 1 wide (600).
		columnModel.getColumn(0).setPreferredWidth(30);
		columnModel.getColumn(1).setPreferredWidth(600);
		mapTable.setRowHeight(30);

		JPanel jpFooter = new JPanel(new BorderLayout());
		JList jl = new JList(statusList);
		jl.setCellRenderer(new StatusListRenderer());
		jpFooter.add(new JScrollPane(jl), BorderLayout.NORTH);

		// this is for the progressbar
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		jpFooter.add(progressBar, BorderLayout.SOUTH);
		add(jpFooter, BorderLayout.SOUTH);
	}

	/**
	 * Reloads the map table; with cache set, only loads it while the table is still empty
	 * 
	 * @param filter
	 * @param cache
	 */
	public void refreshMaps(String filter, boolean cache) {
		if (cache) {
			if (mapModel.getMaps().size() == 0) {
				refreshMaps(filter);
			}
		}
		else {
			refreshMaps(filter);
		}
	}

	public void refreshMaps(String filter) {
		// A null filter is treated as "", which loads the unfiltered list. DatabaseViewer.getMaps
		// escapes it.
		if (filter == null) {
			filter = "";
		}
		// The table is cleared before loading, so each call replaces the rows instead of adding to
		// them. The status line reports how many maps were returned.
		mapModel.clear();
		List<MapItem> maps = DatabaseViewer.getMaps(filter);
		for (MapItem map : maps) {
			mapModel.addMap(map);
		}
		addStatus("Loaded information of " + maps.size() + " maps");
	}

	/**
	 * Downloads the selected maps
	 */
	private void downloadMaps() {
		// generate list of maps to download
		List<MapItem> maps = mapModel.getMaps();
		List<MapItem> mapsToDownload = new ArrayList<MapItem>();
		// Each marked map is unmarked as it is collected, so pressing the button again does not
		// queue it a second time. refreshAllColumns afterwards makes the table show the cleared
		// marks.
		for (int i = 0; i < maps.size(); i++) {
			MapItem map = maps.get(i);
			if (map.isDownload() == Boolean.TRUE) {
				mapsToDownload.add(map);
				map.setDownload(Boolean.FALSE);
			}
		}

		// MapDownload receives this panel, the config and the shared progress bar; the new object
		// is not kept here.
		new MapDownload(this, mapsToDownload, config, progressBar);

		mapModel.refreshAllColumns();
	}

	public void addStatus(String message) {
		addStatus(message, Color.BLACK);

	}

	public void addStatus(String message, Color color) {
		StatusMessage msg = new StatusMessage();
		// The Calendar timestamp is put before the text with spaces, and inserting at index 0
		// keeps the newest message at the top. The console copy has no timestamp.
		msg.setMessage(Calendar.getInstance().getTime() + "     " + message);
		msg.setColor(color);
		statusList.add(0, msg);
		System.out.println(message);
	}
}
