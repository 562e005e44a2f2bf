/*
 * Fetches the newest program archive on a background thread that the constructor starts, writes it
 * to the working directory and reports the result to the ReplayDownloader window. The source URL
 * comes from the settings key "upate_download", spelled as written, and the file name comes from
 * the given Version.
 */
package ch.daniel.replaydownloader.download;

import ch.daniel.replaydownloader.data.Version;
import ch.daniel.replaydownloader.gui.ReplayDownloader;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ResourceBundle;

/**
 * This thread downloads the newest version of RD to the current directory
 */
public class UpdateDownload implements Runnable {
	private ReplayDownloader viewer;
	private Version version;
	private static ResourceBundle res = ResourceBundle.getBundle("settings");

	public UpdateDownload(ReplayDownloader viewer, Version version) {
		this.viewer = viewer;
		this.version = version;
		(new Thread(this)).start();
	}
	
	public void run() {
		downloadFile(res.getString("upate_download"));
	}
	
	private void downloadFile(String dlUrl) {
		// Dots are removed from the version, so "1.2.3" gives "ReplayDownloader_123.zip"; the name
		// is relative and lands in the current working directory.
		String localUrl = "ReplayDownloader_" + version.getVersion().replace(".", "") + ".zip";
		try {
			URL url = new URL(dlUrl);
			// Unlike the replay and map downloads, no progress bar is updated; the
			// try-with-resources closes both streams.
			try (InputStream is = url.openConnection().getInputStream(); OutputStream out = new FileOutputStream(localUrl)) {
				byte[] buffer = new byte[4096];
				int rc;
				long start = System.currentTimeMillis();
				while ((rc = is.read(buffer)) != -1) {
					out.write(buffer, 0, rc);
				}
				viewer.addStatus("Downloaded " + localUrl + " in " + (System.currentTimeMillis() - start) + " ms", new Color(0, 200, 0));
				// The second message uses the addStatus overload that takes no color.
				viewer.addStatus("Please delete the old version and use the new one! Keep your settings.cfg file!");
			}
		} catch (Exception ex) {
			// Any failure, including a bad URL or a write error, is reported with the target file
			// name.
			viewer.addStatus("Couldn't download " + localUrl, Color.RED);
			ex.printStackTrace();
		}
	}
}
