import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The area choice, casting and hooking, the catch, the in-game menu and their rules. */
public class FishingTest {
    private final FishingManiaLN30i.GameCanvas canvas = Game.canvas;

    @Test
    public void newGameOpensTheAreaChoiceAndKeysOneToFourStartFishingThere() {
        for (int area = 0; area < 4; area++) {
            Game.mainMenu();
            Game.keys('5', -6);
            assertEquals(canvas.STATE_GAME_MENU, canvas.state);
            assertFalse(Game.menu().isVisible());
            // Keys arrive as character codes, so '1' + area gives '1' to '4' for areas 0 to 3.
            Game.keys('1' + area);
            assertEquals(canvas.STATE_FISHING, canvas.state);
            assertEquals(area, canvas.areaIndex);
        }
    }

    @Test
    public void castThenHookInsideThePullUpWindowOnly() {
        for (int point = 0; point < 6; point++) {
            Game.fishing();
            // Keys '1' to '6' cast to points 0 to 5, and any of them hooks at once.
            Game.keys('1' + point);
            assertTrue(canvas.hooked);
            assertEquals(point, canvas.castPoint);
        }
        // too early: the fish has not bitten yet
        Game.keys('5');
        assertEquals(canvas.STATE_RESULT, canvas.state);

        // the bite comes as the wait counts down; key 5 inside the window hooks it
        Game.fishing();
        Game.keys('2');
        // Starting two above the window lets the loop count down into it before key 5 is pressed.
        canvas.nCount = canvas.hitWindowMax + 2;
        assertTrue(Game.await(() -> canvas.nCount < canvas.hitWindowMax));
        Game.keys('5');
        assertEquals(canvas.STATE_PULL_UP, canvas.state);
        // A hooked fish always starts at 34, 20.
        assertEquals(34, canvas.targetX);
        assertEquals(20, canvas.targetY);

        // left alone, the fish gets away
        Game.fishing();
        Game.keys('3');
        // Starting at the window's lower end, the count soon leaves it with nothing pressed.
        canvas.nCount = canvas.hitWindowMin;
        assertTrue(Game.awaitState(canvas.STATE_RESULT));
        assertTrue(Game.await(() -> !canvas.hooked));
    }

    @Test
    public void theCatchMovesTheFishLandsItLosesItAndEndsWithTheGirl() {
        Game.clearScores();
        Game.Fixed rand = new Game.Fixed(4); // the fish keeps still until it is hit
        canvas.rand = rand;
        Game.fishing();
        Game.keys('1');
        assertEquals(4, canvas.fishIndex); // Chub, 15 lbs
        // A count of 0 lies inside every spot's window (spot 0 gives -5 to 5), so key 5 hooks.
        canvas.nCount = 0;
        Game.keys('5');
        // Keys 6 and 4 move the fish 2 along x, and keys 8 and 2 move it 2 along y.
        Game.keys('6');
        assertEquals(36, canvas.targetX);
        Game.keys('4');
        assertEquals(34, canvas.targetX);
        Game.keys('8');
        assertEquals(22, canvas.targetY);
        Game.keys('2');
        assertEquals(20, canvas.targetY);

        Game.steer();
        assertEquals(canvas.STATE_CATCH_END, canvas.state);
        // Weights are kept as text padded to three characters, so 15 lbs reads " 15" and the fish
        // as its index.
        assertEquals(" 15", canvas.highScores.records[0][1]);
        assertEquals("4", canvas.highScores.records[0][2]);
        assertNotNull(Game.midlet.fishImages[0]);
        Game.awaitResultShown();
        Game.keys('5');
        assertEquals(canvas.STATE_FISHING, canvas.state);

        // three misses lose it: the fish is steered onto the bank, once, twice, three times
        Game.keys('1');
        canvas.nCount = 0;
        Game.keys('5');
        for (int miss = 1; miss <= 3; miss++) {
            int misses = miss;
            assertTrue(Game.await(() -> {
                // Key 4 pushes the fish left while x is above 8, driving it onto the bank until a
                // miss is counted.
                if (canvas.targetX > 8) Game.keys('4');
                return canvas.misses >= misses || canvas.state != canvas.STATE_PULL_UP;
            }));
            // Lets the loop settle after the miss before the state is read.
            Game.pause(200);
            assertEquals(miss < 3 ? canvas.STATE_PULL_UP : canvas.STATE_RESULT, canvas.state);
        }
        Game.awaitResultShown();
        Game.keys('5');
        assertEquals(canvas.STATE_FISHING, canvas.state);

        // the girl leads to the final picture, then back to fishing
        rand.value = 8;
        Game.keys('1');
        assertEquals(canvas.GIRL_INDEX, canvas.fishIndex);
        rand.value = 4;
        canvas.nCount = 0;
        Game.keys('5');
        Game.steer();
        assertEquals(canvas.STATE_CATCH_END, canvas.state);
        Game.awaitResultShown();
        Game.keys('5');
        assertEquals(canvas.STATE_FINAL, canvas.state);
        Game.awaitResultShown();
        Game.keys('5');
        assertEquals(canvas.STATE_FISHING, canvas.state);
    }

    @Test
    public void inGameMenuPausesResumesRestartsAndGoesBackToTheMainMenu() {
        Game.fishing();
        Game.keys('3');
        Game.keys(-7);
        assertTrue(Game.menu().isVisible());
        Game.keys(-2, -6); // Resume is chosen; down wraps to Pause
        assertTrue(canvas.isPause);
        assertFalse(Game.menu().isVisible());
        int count = canvas.nCount;
        Game.pause(400);
        // While paused, the countdown stays put for the whole 400 ms.
        assertEquals(count, canvas.nCount);
        Game.keys('5');
        assertEquals(canvas.STATE_FISHING, canvas.state);

        Game.keys(-6, -6); // the pause menu opens on Resume
        assertFalse(canvas.isPause);
        // Once resumed, the countdown moves again.
        assertTrue(Game.await(() -> canvas.nCount < count));

        Game.keys(-7, -2, -2, -6); // Restart
        assertEquals(canvas.STATE_GAME_MENU, canvas.state);
        assertFalse(canvas.hooked);

        Game.keys('1', -7, -1, -1, -6); // Back to menu
        assertEquals(canvas.STATE_MAIN_MENU, canvas.state);
        assertFalse(Game.menu().isVisible());

        // restarted while a fish is pulled up, the next fish starts with no misses
        Game.fishing();
        Game.keys('1');
        canvas.nCount = 0;
        Game.keys('5');
        assertTrue(Game.await(() -> {
            if (canvas.targetX > 8) Game.keys('4');
            return canvas.misses > 0;
        }));
        Game.keys(-7, -2, -2, -6, '1', '1'); // Restart, then the first area and a cast
        canvas.nCount = 0;
        Game.keys('5');
        assertEquals(canvas.STATE_PULL_UP, canvas.state);
        assertEquals(0, canvas.misses);
    }

    @Test
    public void eachSpotSetsItsHookWindowAndEachWeightItsHits() {
        Game.mainMenu();
        canvas.rand = new Game.Fixed(0);
        for (int spot = 0; spot < 4; spot++) {
            canvas.nSpot = spot;
            canvas.rollCatch();
            // The hook window narrows by one each side per spot: spot 0 gives -5 to 5, and spot 3
            // gives -2 to 2.
            assertEquals(5 - spot, canvas.hitWindowMax);
            assertEquals(spot - 5, canvas.hitWindowMin);
        }
        // {spot, random number, weight, hits}: each bound of the hits table, from both sides
        int[][] cases = {{1, 12, 20, 4}, {1, 11, 21, 5}, {1, 65, 40, 5}, {1, 26, 41, 6}, {1, 27, 80, 6}, {0, 8, 91, 7}};
        // Up to 20 lbs takes 4 hits, 21 to 40 lbs takes 5, 41 to 80 lbs takes 6, and 91 lbs takes
        // 7.
        for (int[] c : cases) {
            canvas.nSpot = c[0];
            canvas.rand = new Game.Fixed(c[1]);
            canvas.rollCatch();
            assertEquals(c[2], canvas.nFishWeight);
            assertEquals("weight " + c[2], c[3], canvas.requiredHits);
        }
    }
}
