/*
 * Holds replay search criteria and turns them into a SQL condition on the replay2 columns. Text
 * criteria are lowercased and passed through escapeSql when they are set. getSQLClause joins each
 * set criterion and each disabled rating with the current connector. The per-field setters switch
 * the connector to AND, while setSimpleFilter puts one term into all three text fields and
 * switches it to OR, so the last setter called decides how every part is joined.
 */
package ch.daniel.replaydownloader.filter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * Convenience class wrapping the different parameters of the replay filter
 * 
 */
public class ReplayFilter {
	private String map;
	private String matchup;
	private String name;
	private String connector = "AND ";
	private boolean gold = true;
	private boolean silver = true;
	private boolean other = true;

	public static void main(String[] args) {
		ReplayFilter filter = new ReplayFilter();
		System.out.println("'" + filter.getSQLClause() + "'");
	}

	/**
	 * Example: "Turtle" yields LOWER(replay2.map) LIKE '%turtle%' OR LOWER(replay2.name) LIKE
	 * '%turtle%' OR LOWER(replay2.matchup) LIKE '%turtle%', with a trailing space after each part.
	 */
	public void setSimpleFilter(String filter) {
		filter = StringEscapeUtils.escapeSql(filter.toLowerCase());
		map = filter;
		matchup = filter;
		name = filter;
		connector = "OR ";
	}

	/**
	 * Returns an empty string when no text criterion is set and all three flags are true.
	 * Otherwise each part ends in a space, and the connector is inserted only between parts, never
	 * before the first one.
	 */
	public String getSQLClause() {

		String sql = new String();

		if (map != null) {
			sql += "LOWER(replay2.map) LIKE '%" + map + "%' ";
		}
		if (name != null) {
			if (sql.length() != 0) {
				sql += connector;
			}
			sql += "LOWER(replay2.name) LIKE '%" + name + "%' ";
		}
		if (matchup != null) {
			if (sql.length() != 0) {
				sql += connector;
			}
			sql += "LOWER(replay2.matchup) LIKE '%" + matchup + "%' ";
		}

		if (!gold) {
			if (sql.length() != 0) {
				sql += connector;
			}
			sql += "replay2.rating != 'gold' ";
		}

		if (!silver) {
			if (sql.length() != 0) {
				sql += connector;
			}
			sql += "replay2.rating != 'silver' ";
		}

		if (!other) {
			if (sql.length() != 0) {
				sql += connector;
			}
			sql += "replay2.rating != '' ";
		}
		return sql;
	}

	public void clear() {
		map = null;
		matchup = null;
		name = null;
	}

	/**
	 * True exactly when getSQLClause produces no condition.
	 */
	public boolean isEmpty() {
		if (getSQLClause().equals("")) {
			return true;
		}
		return false;
	}

	public String getMap() {
		return map;
	}

	public String getMatchup() {
		return matchup;
	}

	public String getName() {
		return name;
	}

	/**
	 * map must not be null, because it is lowercased before escaping.
	 */
	public void setMap(String map) {
		this.map = StringEscapeUtils.escapeSql(map.toLowerCase());
		connector = "AND ";
	}

	public void setMatchup(String matchup) {
		this.matchup = StringEscapeUtils.escapeSql(matchup.toLowerCase());
		connector = "AND ";
	}

	public void setName(String name) {
		this.name = StringEscapeUtils.escapeSql(name.toLowerCase());
		connector = "AND ";
	}

	public boolean isGold() {
		return gold;
	}

	public void setGold(boolean gold) {
		this.gold = gold;
	}

	public boolean isSilver() {
		return silver;
	}

	public void setSilver(boolean silver) {
		this.silver = silver;
	}

	public boolean isOther() {
		return other;
	}

	public void setOther(boolean other) {
		this.other = other;
	}
}
