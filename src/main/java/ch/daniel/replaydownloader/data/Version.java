package ch.daniel.replaydownloader.data;

/**
 * Represents one version entry of the server
 *
 */
public class Version {
	protected String version;
	protected String changelog;
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}
}
