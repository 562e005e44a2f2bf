/*
 * Checks the SQL fragment that ReplayFilter builds. The simple text is lower-cased, its quote is
 * doubled, and it is matched with LIKE against map, name and matchup joined by OR. The advanced
 * setters replace it with AND-joined terms, and each rating flag set to false adds a != term.
 */
package ch.daniel.replaydownloader.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReplayFilterTest {

	@Test
	public void simpleFilterSearchesAllThreeColumnsWithOr() {
		ReplayFilter filter = new ReplayFilter();
		filter.setSimpleFilter("Turtle's");
		assertEquals("LOWER(replay2.map) LIKE '%turtle''s%' OR LOWER(replay2.name) LIKE '%turtle''s%' "
				+ "OR LOWER(replay2.matchup) LIKE '%turtle''s%' ", filter.getSQLClause());
	}

	@Test
	public void advancedSettersJoinWithAnd() {
		ReplayFilter filter = new ReplayFilter();
		filter.setSimpleFilter("x");
		filter.setMap("Echo");
		filter.setName("Moon");
		filter.setMatchup("NvU");
		filter.setSilver(false);
		assertEquals("LOWER(replay2.map) LIKE '%echo%' AND LOWER(replay2.name) LIKE '%moon%' "
				+ "AND LOWER(replay2.matchup) LIKE '%nvu%' AND replay2.rating != 'silver' ", filter.getSQLClause());
	}

	@Test
	public void ratingFlagsExcludeTheirRatingAndMakeTheFilterNonEmpty() {
		ReplayFilter filter = new ReplayFilter();
		assertTrue(filter.isEmpty());
		filter.setGold(false);
		filter.setOther(false);
		assertEquals("replay2.rating != 'gold' AND replay2.rating != '' ", filter.getSQLClause());
		assertFalse(filter.isEmpty());

		filter.setOther(true);
		filter.setGold(true);
		filter.setMap("ei");
		// Both flags are true again, so only the map term is left for clear to remove.
		filter.clear();
		assertTrue(filter.isEmpty());
	}
}
