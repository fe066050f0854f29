/*
 * Drives the catch table through recordCatch, addRecord and the High Scores page, and checks the
 * table's records and the page's lines. Each test first empties the store with clearScores, since
 * the game runs once per JVM and all tests share one canvas and one record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The top five catches: kept in the record store, listed on the High Scores page, and their rules. */
public class HighScoresTest {
    private final FishingManiaLN30i.GameCanvas canvas = Game.canvas;

    /**
     * Sets the fish and weight the canvas holds after a landing, then records them as the catch
     * end does.
     */
    private void land(int fish, int weight) {
        canvas.fishIndex = fish;
        canvas.nFishWeight = weight;
        canvas.recordCatch();
    }

    private void openHighScores() {
        Game.mainMenu();
        // Key 5 opens the main menu on its first item, two steps down reach the third, and select
        // opens its page.
        Game.keys('5', -2, -2, -6);
        assertEquals("High Scores", canvas.highScores.title.trim());
    }

    @Test
    public void landedFishAreKeptHeaviestFirstAndShownOnThePage() {
        Game.clearScores();
        land(1, 20);
        land(canvas.GIRL_INDEX, 91);
        land(7, 111);
        land(9, 61); // the mermaid
        land(0, 6);
        land(3, 45);
        land(5, 30);
        land(2, 12);
        canvas.highScores = Game.midlet.new HighScores(); // nothing in memory: read back from the store

        openHighScores();
        String[] lines = canvas.highScores.lines;
        // Five rows of two lines each, a name and a right-aligned weight; with 12 lbs fifth, the
        // girl's 91 and the mermaid's 61 lbs take no row and 6 lbs falls off the end.
        assertEquals(10, lines.length);
        assertEquals("1. Salmon", lines[0]);
        assertEquals("                  111lbs", lines[1]);
        assertEquals("2. Barbel", lines[2]);
        assertEquals("3. Bream", lines[4]);
        assertEquals("4. Carp", lines[6]);
        assertEquals("5. Catfish", lines[8]);
        assertEquals("                   12lbs", lines[9]);
        Game.keys(-2);
        assertEquals(1, canvas.highScores.scrollTop);

        // Key 1 shows the first row's fish; the first select returns to the page, the second
        // closes it.
        Game.keys('1');
        assertTrue(canvas.highScores.isShowingFish());
        assertEquals(0, canvas.highScores.currentSelected);
        assertNotNull(Game.midlet.fishImages[0]);
        Game.keys(-6);
        assertFalse(canvas.highScores.isShowingFish());
        assertTrue(canvas.highScores.isActive());
        Game.keys(-6);
        assertFalse(canvas.highScores.isActive());
    }

    @Test
    public void anEmptyRowShowsNoFish() {
        Game.clearScores();
        land(1, 20);
        openHighScores();
        // One kept row of two lines plus four empty rows of one line each gives six.
        assertEquals(6, canvas.highScores.lines.length);
        assertEquals("2.  - - - ", canvas.highScores.lines[2]);
        Game.keys('5');
        assertFalse(canvas.highScores.isShowingFish());
    }

    @Test
    public void insertKeepsOrderPadsWeightsAndIgnoresZero() {
        Game.clearScores();
        FishingManiaLN30i.HighScores scores = canvas.highScores;
        scores.addRecord(1, 7);
        // A zero weight adds no row, so the fifth stays empty, its weight -1 padded to three
        // characters.
        scores.addRecord(2, 0);
        scores.addRecord(3, 25);
        scores.addRecord(4, 12);
        scores.addRecord(5, 120);
        String[][] expected = {{"120", "5"}, {" 25", "3"}, {" 12", "4"}, {"  7", "1"}, {" -1", scores.EMPTY}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], scores.records[i][1]);
            assertEquals(expected[i][1], scores.records[i][2]);
        }
        assertEquals("123", scores.padWeight("1234"));
    }
}
