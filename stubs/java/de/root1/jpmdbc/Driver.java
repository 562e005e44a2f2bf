/*
 * Stand-in for the jpmdbc JDBC driver, which no package registry serves. Where the real driver
 * reaches the replay site's database through a script on the site, this one hands on to MariaDB
 * Connector/J: it connects to the MariaDB at the "host" and "port" of the connection properties,
 * as their "user" with their "password", to the database named after the "?" of the URL.
 */
package de.root1.jpmdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:jpmdbc:";

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String database = url.substring(url.lastIndexOf('?') + 1);
		String mariadb = "jdbc:mariadb://" + info.getProperty("host", "localhost") + ":" + info.getProperty("port", "3306") + "/" + database;
		return DriverManager.getConnection(mariadb, info.getProperty("user"), info.getProperty("password"));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 0;
	}

	@Override
	public int getMinorVersion() {
		return 1;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
