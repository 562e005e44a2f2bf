/*
 * Downloads a list of maps on a background thread that the constructor starts, writing each one
 * into the Maps folder under the configured warcraft3_path. For each map the local path is built
 * from the map's local path and checked to stay inside that Maps folder, then the file is fetched
 * from the server's maps2 directory while a progress bar counts bytes. Status lines reach the
 * MapDownloader window on the Swing event thread. A failed map is reported and the loop moves on,
 * and the closing message gives the size of the list, not the number of maps that succeeded.
 */
package ch.daniel.replaydownloader.download;

import ch.daniel.replaydownloader.data.ConfigWriter;
import ch.daniel.replaydownloader.data.MapItem;
import ch.daniel.replaydownloader.gui.MapDownloader;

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
 * This thread downloads the selected maps
 */
public class MapDownload implements Runnable {
	private MapDownloader mapDownloader;
	/**
	 * The settings bundle supplies the "server" base URL used to build each map URL.
	 */
	private static ResourceBundle res = ResourceBundle.getBundle("settings");
	private List<MapItem> maps;
	private ConfigWriter config;
	private final JProgressBar progressBar;
	
	public MapDownload(MapDownloader mapDownloader, List<MapItem> maps, ConfigWriter config, JProgressBar progressBar) {
		this.mapDownloader = mapDownloader;
		this.maps = maps;
		this.config = config;
		this.progressBar = progressBar;
		(new Thread(this)).start();
	}
	
	public void run() {
		for(int i = 0; i < maps.size(); i++) {
			MapItem map = maps.get(i);
			// Every "Maps/" substring is removed and forward slashes become backslashes. Example:
			// warcraft3_path "C:\W3" and local path "Maps/Download/x.w3x" give
			// "C:\W3\Maps\Download\x.w3x".
			String mapPath = config.getValue("warcraft3_path") + "\\Maps\\" + map.getLocalPath().replace("Maps/", "").replaceAll("/", "\\\\");
			// On platforms whose separator is not a backslash, the backslashes are turned into the
			// platform separator so the path names a real file.
			if(!System.getProperty("file.separator").equals("\\")) {
				mapPath = mapPath.replaceAll("\\\\", System.getProperty("file.separator"));
			}
			// Skips any map whose path would land outside the Maps folder, such as a local path
			// containing "../" segments.
			if(!isInside(config.getValue("warcraft3_path") + "\\Maps", mapPath)) {
				addStatus("Couldn't download " + mapPath, Color.RED);
				continue;
			}
			String mapUrl  = res.getString("server") + "maps2/" + map.getServerPath();
			// The URL is HTML-escaped here, and downloadFile turns "&amp;" back into "&" before
			// opening it.
			downloadFile(StringEscapeUtils.escapeHtml(mapUrl), mapPath);
		}
		addStatus("Finished the download of " + maps.size() + " map(s)", Color.BLUE);
	}
	
	/**
	 * Canonical paths resolve ".." segments before the prefix test. The prefix ends with a
	 * separator, so a sibling such as "Maps2" does not match "Maps", and the base folder itself is
	 * rejected. Example: base "/w3/Maps" and path "/w3/Maps/../x" canonicalize to "/w3/x", which
	 * fails. Returns false if either path cannot be canonicalized.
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
			// The Content-Length header sets the progress maximum; if the header is missing,
			// parseInt throws, and the catch below reports the file as not downloaded.
			int size = Integer.parseInt(urlCon.getHeaderField("Content-Length"));
			// The try-with-resources closes both streams even when reading or writing fails.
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
		// split takes a regex, so the separator is escaped (on Windows "\" becomes "\\"). Every
		// part except the last, which is the file name, is joined back with a trailing separator,
		// and mkdirs creates any missing folders. Example: "C:\W3\Maps\Download\x.w3x" gives
		// "C:\W3\Maps\Download\".
		String[] parts = file.split(StringEscapeUtils.escapeJava(System.getProperty("file.separator")));
		String newStr = new String();
		for(int i = 0; i < parts.length - 1; i++) {
			newStr += parts[i] + System.getProperty("file.separator");
		}
		new File(newStr).mkdirs();
	}
	
	private void addStatus(final String msg, final Color color) {
		// invokeLater runs the update on the Swing event thread instead of this download thread.
		SwingUtilities.invokeLater(new Runnable() {            
		    public void run() {
		        mapDownloader.addStatus(msg, color);
		    }
		});
		
	}
}
