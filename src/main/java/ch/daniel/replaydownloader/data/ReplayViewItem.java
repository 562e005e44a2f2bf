/*
 * Holds one replay entry as read from the database: string fields filled from the replay and map
 * tables, a version number, and two flags for the selection and download state. getSaveName
 * derives the local file name from the download URL.
 */
package ch.daniel.replaydownloader.data;

/**
 * Represents one replay entry
 *
 */
public class ReplayViewItem {
	protected String id;
	protected String link;
	protected String name;
	protected String map;
	protected String dateString;
	protected String localMapPath;
	protected int replayVersion;
	protected String matchup;
	protected String length;
	/**
	 * Boxed and starting at false; getDownload returns null only after setDownload(null).
	 */
	protected Boolean download = false;
	/**
	 * Filled from the download_url column and used by getSaveName for the file name.
	 */
	protected String replayUrl;
	/**
	 * Holds the map's server path from the map table, not a full URL; the download code prepends
	 * the server base and "maps2/", and the value "na" marks a map the server lacks.
	 */
	protected String mapUrl;
	protected String rating;
	protected String winner;
	protected boolean downloaded;
	
	public String getWinner() {
		return winner;
	}
	
	public void setWinner(String winner) {
		this.winner = winner;
	}
	
	/**
	 * Requires replayUrl to be set. Spaces become "_", "#" is removed, "|" becomes "-" and "?"
	 * becomes "X"; "|" and "?" are escaped because replaceAll takes a regex. Example: "a
	 * b#c|d?.w3g" becomes "a_bc-dX.w3g".
	 */
	public String getSaveName() {
		return getReplayUrl().replaceAll(" ", "_").replaceAll("#", "").replaceAll("\\|", "-").replaceAll("\\?", "X");
	}
	
	public String getReplayUrl() {
		return replayUrl;
	}
	
	public void setReplayUrl(String replayUrl) {
		this.replayUrl = replayUrl;
	}
	
	public String getMapUrl() {
		return mapUrl;
	}
	
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMap() {
		return map;
	}
	
	public void setMap(String map) {
		this.map = map;
	}
	
	public String getLocalMapPath() {
		return localMapPath;
	}
	
	public void setLocalMapPath(String localMapPath) {
		this.localMapPath = localMapPath;
	}
	
	public int getReplayVersion() {
		return replayVersion;
	}
	
	public void setReplayVersion(int replayVersion) {
		this.replayVersion = replayVersion;
	}
	
	public String getDateString() {
		return dateString;
	}
	
	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
	
	public String getMatchup() {
		return matchup;
	}
	
	public void setMatchup(String matchup) {
		this.matchup = matchup;
	}
	
	public String getLength() {
		return length;
	}
	
	public void setLength(String length) {
		this.length = length;
	}
	
	public Boolean getDownload() {
		return download;
	}
	
	public void setDownload(Boolean download) {
		this.download = download;
	}
	
	public String getRating() {
		return rating;
	}
	
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}
	
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
