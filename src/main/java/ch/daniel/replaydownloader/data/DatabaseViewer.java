/*
 * Runs read-only SQL queries against the replay database through one shared static connection and
 * turns the rows into map items, replay items or a version record. Each public query method first
 * calls connect, which opens a connection through the jpmdbc JDBC driver over an HTTP endpoint
 * unless one is already open, then runs a single query and finally calls closeConnection, so each
 * query opens and closes its own connection. Errors are printed to the console, and the method
 * returns whatever it had collected, which is an empty list or an empty Version when no row was
 * read.
 */
package ch.daniel.replaydownloader.data;

import ch.daniel.replaydownloader.filter.ReplayFilter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class handles the connection to the replay database
 */
public class DatabaseViewer{
	
	/**
	 * Shared by every static method here; connect reuses it while it is open, and each query
	 * method closes it when done.
	 */
	private static Connection con;
	
	public static void main(String[] args) {
		
	}
	
	/**
	 * Tries to establish the connection to the database
	 */
	private static void connect() {
		try {
			// Returning early makes connect do nothing when a usable connection already exists.
			if(con != null && !con.isClosed()) {
				return;
			}
			String jpmdbcLocation = "http://www.replays.example/jpmdbc/jpmdbc_view.php";
			String dbName = "dummy";
			Properties connProperties = new Properties();
			connProperties.setProperty("user", "dummy");
			connProperties.setProperty("password", "dummy");
	    	connProperties.setProperty("host", "localhost");
			connProperties.setProperty("port", "3306");
			connProperties.setProperty("NO_DRIVER_INFO", "1");
			// Loading the driver class lets it register with DriverManager before getConnection
			// looks up the jdbc:jpmdbc: URL.
			Class.forName("de.root1.jpmdbc.Driver");
			// The URL is "jdbc:jpmdbc:" followed by the endpoint, a "?" and the database name.
			con = DriverManager.getConnection("jdbc:jpmdbc:" + jpmdbcLocation + 
					"?" + dbName, connProperties);
		} catch (Exception ex) {
			System.err.println("Error occured while establishing database connection:\n " + ex.toString());
		}
	} 
	
	/**
	 * Queries the server for maps whose local path contains the filter
	 * @param filter part of the local map path to search for
	 */
	public static List<MapItem> getMaps(String filter) {
		connect();
		
		List<MapItem> maps = new ArrayList<MapItem>();

		
		String sqlQuery = null;
		try {
			// escape the user input so it stays inside the string literal
			String escapedFilter = filter.toLowerCase().replace("\\", "\\\\").replace("'", "''");
			// Example: the filter "It's" becomes "it''s", giving LIKE '%it''s%', which matches any
			// local path containing "it's" in any letter case because both sides are lowercased.
			sqlQuery = "SELECT " +
					"local_path, server_path " +
						"FROM map2 WHERE " +
							"LOWER(local_path) LIKE '%" + escapedFilter + "%'";
			
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery(sqlQuery);
			
			MapItem map;

			// Each row becomes one MapItem holding its local and server path.
			while (rs.next()) {
				map = new MapItem();
				map.setLocalPath(rs.getString("local_path"));
				map.setServerPath(rs.getString("server_path"));
				maps.add(map);
			}
		} catch (Exception ex) {
			System.err.println(ex);
			ex.printStackTrace();
			System.out.println(sqlQuery);
		}
		// Runs after success or failure, so the next query opens a fresh connection.
		closeConnection();
		
		return maps;
	}
	
	/**
	 * Queries the server for the replays that match the selected filter.
	 * @param filter provides the SQL clause the replays have to match
	 */
	public static List<ReplayViewItem> getReplays(ReplayFilter filter) {
		connect();
		
		List<ReplayViewItem> replays = new ArrayList<ReplayViewItem>();
		
		String sqlQuery = null;
		try {
			// Only a non-empty filter is wrapped as "AND ( ... )"; for an empty filter its clause
			// is appended bare. The join on map_id supplies the map's server_path, and LIMIT 0 ,
			// 50 returns at most the 50 highest replay ids, newest first.
			sqlQuery = "SELECT " +
					"replay2.download_url, replay2.replay_id, replay2.matchup, replay2.name, replay2.map, replay2.date, replay2.local_map_path, replay2.length, replay2.rating, replay2.winner, replay2.replay_link, " +
					"map2.server_path " +
						"FROM replay2, map2 " +
							"WHERE replay2.map_id = map2.id " +
								(!filter.isEmpty() ? "AND (" : "" ) + filter.getSQLClause() + (!filter.isEmpty() ? ") " : "" ) +
							"ORDER BY replay2.id DESC " +
								"LIMIT 0 , 50";
			
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery(sqlQuery);
			
			ReplayViewItem replay;
			
			// download_url goes to replayUrl, replay_link to link and map2.server_path to mapUrl;
			// the other columns map to the setters of the same name.
			while (rs.next()) {
				replay = new ReplayViewItem();
				replay.setId(rs.getString("replay_id"));
				replay.setMatchup(rs.getString("matchup"));
				replay.setName(rs.getString("name"));
				replay.setMap(rs.getString("map"));
				replay.setDateString(rs.getString("date"));
				replay.setLocalMapPath(rs.getString("local_map_path"));
				replay.setLength(rs.getString("length"));
				replay.setReplayUrl(rs.getString("download_url"));
				replay.setWinner(rs.getString("winner"));
				replay.setRating(rs.getString("rating"));
				replay.setLink(rs.getString("replay_link"));
				replay.setMapUrl(rs.getString("server_path"));
				replays.add(replay);	
			}
			statement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(sqlQuery);
		}
		closeConnection();
		
		return replays;
	}
	
	/**
	 * Returns the latest version entry from the server
	 */
	public static Version getCurrentVersion() {
		connect();
		Version version = new Version();
		try {
			// Sorting by ID descending puts the newest entry first, and only that first row is
			// read.
			String sqlQuery = "SELECT " +
					"version, message " +
						"FROM `version` " +
							"ORDER BY ID DESC";
				
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery(sqlQuery);
				
			// With no rows the Version is returned as constructed, with nothing set.
			if (rs.next()) {
				version.setVersion(rs.getString("version"));
				version.setChangelog(rs.getString("message"));
			}
			statement.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		closeConnection();
		
		return version;
	}
	
	/**
	 * Closes the server connection
	 */
	public static void closeConnection(){
		// Does nothing when no connection was opened or it is already closed; errors while closing
		// are ignored.
		try{
			if(con != null && !con.isClosed()) {
				con.close();
			}
		} catch(Exception ex){}
	}
}
