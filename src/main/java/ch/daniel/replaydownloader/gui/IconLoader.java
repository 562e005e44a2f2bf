/*
 * Maps each icon constant to an image file on the classpath and loads the file on the first
 * getIcon call, caching the ImageIcon in the constant for later calls. OPEN and MOVE name the same
 * file.
 */
package ch.daniel.replaydownloader.gui;

import javax.swing.ImageIcon;

/**
 * 
 * Lists all the application's icons
 * 
 */
public enum IconLoader {
	DOWNLOAD("download.png"), SETTINGS("configure.png"), FILTER("filter.png"), ADVANCED_FILTER("advanced_filter.png"), REFRESH("reload.png"), UPDATE(
			"updates.png"), REPLAY("replay2.png"), MAP("map.png"), MOVE("move.png"), ABOUT("about.png"), NOTIFIER("notifier.png"), OPEN("move.png"), KEY(
					"key.png"), SAVE("save.png"), RD("rd.png");
	private String path;
	private ImageIcon image;

	IconLoader(String path) {
		this.path = path;
	}

	public ImageIcon getIcon() {
		if (image == null)
			image = new ImageIcon(ClassLoader.getSystemClassLoader().getResource(path));
		return image;
	}
}
