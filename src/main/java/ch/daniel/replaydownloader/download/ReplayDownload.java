/*
 * Downloads a list of replays on a background thread that the constructor starts, saving each one
 * under the configured replay_folder inside warcraft3_path. When autoDownload is "1" it also
 * fetches each replay's map into the Maps folder if that file is not on disk yet. Settings come
 * from the ReplayDownloader window's ConfigWriter, and status lines go back to that window on the
 * Swing event thread. Each target path is checked to stay inside its folder before anything is
 * written; a failed replay stops neither its map download nor the next replay.
 */
package ch.daniel.replaydownloader.download;

import ch.daniel.replaydownloader.data.ConfigWriter;
import ch.daniel.replaydownloader.data.ReplayViewItem;
import ch.daniel.replaydownloader.gui.ReplayDownloader;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This thread downloads the selected replays and in case the automap download
 * checkbox is checked it also downloads the maps for the individual replays.
 */
public class ReplayDownload implements Runnable {
	private ReplayDownloader viewer;
	private static ResourceBundle res = ResourceBundle.getBundle("settings");
	private List<ReplayViewItem> replays;
	private ConfigWriter config;
	private final JProgressBar progressBar;
	
	public ReplayDownload(ReplayDownloader viewer, List<ReplayViewItem> replays, JProgressBar progressBar) {
		this.viewer = viewer;
		this.replays = replays;
		this.progressBar = progressBar;
		// Uses the same ConfigWriter as the window, so paths, the autoDownload flag and the UID
		// match its settings.
		config = viewer.getConfigWriter();
		(new Thread(this)).start();
	}
	
	public void run() {
		for(int i = 0; i < replays.size(); i++) {
			ReplayViewItem replay = replays.get(i);
			// The URL carries the replay id and the per-user UID; getUID creates and saves a
			// random UID on its first call.
			String dlUrl = res.getString("server") + "download_replay.php?download=" + replay.getId() + "&uid=" + config.getUID();
			// Example: warcraft3_path "C:\W3", replay_folder "replay" and save name "game_1.w3g"
			// give "C:\W3\replay\game_1.w3g"; isInside and downloadFile convert the backslashes on
			// other platforms.
			String loUrl = config.getValue("warcraft3_path") + "\\" + config.getValue("replay_folder") + "\\" + replay.getSaveName();
			if(isInside(config.getValue("warcraft3_path") + "\\" + config.getValue("replay_folder"), loUrl)) {
				downloadFile(StringEscapeUtils.escapeHtml(dlUrl), loUrl);
			} else {
				addStatus("Couldn't download " + loUrl, Color.RED);
			}
			// "1" is the default that ConfigWriter sets, so map downloads are on unless the
			// setting is changed.
			if(config.getValue("autoDownload").equals("1")) {
				// Built like a map path in MapDownload: every "Maps/" substring is removed and
				// forward slashes become backslashes under the Maps folder.
				String mapPath = config.getValue("warcraft3_path") + "\\Maps\\" + replay.getLocalMapPath().replace("Maps/", "").replaceAll("/", "\\\\");
				// A map URL of "na", in any letter case, means the server has no copy, so the map
				// is reported and skipped.
				if(replay.getMapUrl().equalsIgnoreCase("na")) {
					addStatus("Map for replay " + replay.getName() + " is not available on the server", Color.RED);
				} else {
					if(!System.getProperty("file.separator").equals("\\")) {
						mapPath = mapPath.replaceAll("\\\\", System.getProperty("file.separator"));
					}
					if(!isInside(config.getValue("warcraft3_path") + "\\Maps", mapPath)) {
						addStatus("Couldn't download " + mapPath, Color.RED);
					} else if(!new File(mapPath).exists()) {
						// mapUrl holds the map's server path, appended to the server base after
						// "maps2/".
						String mapUrl  = res.getString("server") + "maps2/" + replay.getMapUrl();
						downloadFile(StringEscapeUtils.escapeHtml(mapUrl), mapPath);
					} 
				}
			}
		}
		addStatus("Finished the download of " + replays.size() + " replay(s)", Color.BLUE);
	}
	
	/**
	 * Canonical paths resolve ".." segments, and the base gets a trailing separator, so a sibling
	 * folder with the same prefix, or the base itself, is rejected. Returns false if either path
	 * cannot be canonicalized.
	 */
	private static boolean isInside(String base, String path) {
		String sep = System.getProperty("file.separator");
		if(!sep.equals("\\")) {
			base = base.replaceAll("\\\\", sep);
			path = path.replaceAll("\\\\", sep);
		}
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException ex) {
			return false;
		}
	}
	
	private void downloadFile(String dlUrl, String localUrl) {
		try {
			if(!System.getProperty("file.separator").equals("\\")) {
				localUrl = localUrl.replaceAll("\\\\", System.getProperty("file.separator"));
			}
			createDirectories(localUrl);
			URL url = new URL(dlUrl.replace("&amp;", "&"));
			URLConnection urlCon = url.openConnection();
			// A missing Content-Length header makes parseInt throw, and the file is then reported
			// as not downloaded.
			int size = Integer.parseInt(urlCon.getHeaderField("Content-Length"));
			try (InputStream is = urlCon.getInputStream(); OutputStream out = new FileOutputStream(localUrl)) {
				byte[] buffer = new byte[4096];
				int rc;
				progressBar.setValue(0);
				progressBar.setMaximum(size);
				long start = System.currentTimeMillis();
				while ((rc = is.read(buffer)) != -1) {
					out.write(buffer, 0, rc);
					progressBar.setValue(progressBar.getValue() + rc);
				}
				addStatus("Downloaded " + localUrl + " in " + (System.currentTimeMillis() - start) + " ms", new Color(0, 200, 0));
			}
		} catch (Exception ex) {
			addStatus("Couldn't download " + localUrl, Color.RED);
			ex.printStackTrace();
		}
	}
	
	private void createDirectories(String file) {
		// split takes a regex, so the separator is escaped; every part but the last is joined
		// back, and mkdirs creates the missing parent folders of the target file.
		String[] parts = file.split(StringEscapeUtils.escapeJava(System.getProperty("file.separator")));
		String newStr = new String();
		for(int i = 0; i < parts.length - 1; i++) {
			newStr += parts[i] + System.getProperty("file.separator");
		}
		new File(newStr).mkdirs();
	}
	
	private void addStatus(final String msg, final Color color) {
		// invokeLater runs the window update on the Swing event thread instead of this download
		// thread.
		SwingUtilities.invokeLater(new Runnable() {            
		    public void run() {
		        viewer.addStatus(msg, color);
		    }
		});
	}
}
