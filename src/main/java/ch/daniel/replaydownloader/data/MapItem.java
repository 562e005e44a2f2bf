/*
 * Holds one map's local path and server path plus a download flag, which starts false and is the
 * value the map table's tick box reads and sets.
 */
package ch.daniel.replaydownloader.data;

/**
 * Represents one map entry
 *
 */
public class MapItem {
	protected String localPath;
	protected String serverPath;
	protected Boolean download = false;
	
	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public String getServerPath() {
		return serverPath;
	}
	
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	
	public Boolean isDownload() {
		return download;
	}
	
	public void setDownload(Boolean download) {
		this.download = download;
	}
}
