/*
 * Drives the splash, the main menu, its pages and the settings through canvas.keyPressed, as the
 * phone's number and soft keys, and checks canvas fields and the menu after each step. Sound and
 * vibration are checked through the lines the Nokia stubs print to System.out while a step runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The splash, the main menu, its pages and the settings. */
public class MenusTest {
    private final FishingManiaLN30i.GameCanvas canvas = Game.canvas;

    @Test
    public void splashGivesWayToTheMainMenuByItselfAndAtOnceOnAKey() {
        Game.mainMenu();
        // Zeroing the splash ticks and forcing the intro state restarts the splash; still shown
        // after 300 ms, it leaves on its own only later.
        canvas.nTickSplash = 0;
        canvas.state = canvas.STATE_INTRO;
        Game.pause(300);
        assertEquals(canvas.STATE_INTRO, canvas.state);
        assertTrue(Game.awaitState(canvas.STATE_MAIN_MENU));

        canvas.nTickSplash = 0;
        canvas.state = canvas.STATE_INTRO;
        Game.keys('5');
        assertEquals(canvas.STATE_MAIN_MENU, canvas.state);
        // The key that skips the splash does not also open the menu.
        assertFalse(Game.menu().isVisible());
    }

    @Test
    public void mainMenuOpensWrapsClosesAndRunsTheChosenItem() {
        Game.mainMenu();
        Game.keys('5');
        assertTrue(Game.menu().isVisible());
        assertEquals(0, canvas.cursor);
        // Six items: up from the first wraps to the last, down from the last back to the first.
        Game.keys(-1);
        assertEquals(5, canvas.cursor);
        Game.keys(-2);
        assertEquals(0, canvas.cursor);
        Game.keys(-2, -2);
        Game.keys(-7);
        assertFalse(Game.menu().isVisible());

        // The closed menu keeps its cursor on the third item, so a select on reopening runs High
        // Scores.
        Game.keys('5', -6);
        assertTrue(canvas.highScores.isActive());
        assertEquals("High Scores", canvas.highScores.title.trim());

        // a menu of four items has a scroll thumb a quarter of 64 pixels tall
        Image image = Image.createImage(96, 65);
        MenuScreen four = new MenuScreen(canvas.titles);
        four.setVisible(true);
        four.drawMenu(image.getGraphics(), (byte) 0, (byte) 4, new byte[] {0, 1, 2, 13});
        int[] column = new int[65];
        // Reads the pixel column at x 94 and counts pure blue pixels, masking off the alpha byte.
        image.getRGB(column, 0, 1, 94, 0, 1, 65);
        int thumb = 0;
        for (int pixel : column) if ((pixel & 0xffffff) == 0x0000ff) thumb++;
        assertEquals(16, thumb);
    }

    @Test
    public void instructionsAndCreditsShowTheirLinesScrollAndClose() {
        Game.mainMenu();
        Game.keys('5', -2, -6);
        assertTrue(canvas.highScores.isActive());
        assertEquals("Instructions", canvas.highScores.title.trim());
        assertSame(canvas.instructions, canvas.highScores.lines);
        // The down soft key and key 8 each scroll one line; up and key 2 scroll back, stopping at
        // the top.
        Game.keys(-2, '8');
        assertEquals(2, canvas.highScores.scrollTop);
        Game.keys(-1, '2', '2');
        assertEquals(0, canvas.highScores.scrollTop);
        Game.keys(-7);
        assertFalse(canvas.highScores.isActive());
        assertTrue(Game.menu().isVisible());

        // Three steps down from Instructions reach the fifth item, Credits.
        Game.keys(-2, -2, -2, -6);
        assertEquals("Credits", canvas.highScores.title.trim());
        assertEquals(" Northwind:", canvas.highScores.lines[0]);
        for (int i = 0; i < 10; i++) Game.keys(-2);
        assertEquals(canvas.highScores.lines.length - 1, canvas.highScores.scrollTop);
        Game.keys(-6);
        assertFalse(canvas.highScores.isActive());
    }

    @Test
    public void settingsSwitchSoundAndVibrateFromBothMenus() {
        Game.mainMenu();
        Game.keys('5', -2, -2, -2, -6);
        assertEquals("Settings", Game.menu().getTitle());
        // cmd holds the ids of the open menu's items; the sound id swaps between 3 and 4, the
        // vibrate id between 5 and 6.
        assertEquals(3, canvas.cmd[0]); // "Sound on"
        Game.keys(-6);
        assertFalse(canvas.isSoundOn);
        assertEquals(4, canvas.cmd[0]); // "Sound off"
        Game.keys(-2, -6);
        assertFalse(canvas.isVibrateOn);
        assertEquals(6, canvas.cmd[1]);
        // With both off, vibrate prints nothing and a new game's cast prints no sound line.
        assertEquals("", Game.printed(canvas::vibrate));
        String silent = Game.printed(() -> {
            Game.mainMenu();
            canvas.menuAction(0);
            Game.keys('1');
        });
        assertFalse(silent, silent.contains("sound"));

        // the in-game menu shows the settings as they are, and switches them on and off
        Game.keys(-7);
        assertEquals(4, canvas.cmd[2]);
        assertEquals(6, canvas.cmd[3]);
        // Selecting a setting leaves the menu open, so one step down and a select switch vibrate
        // as well.
        Game.keys(-1, -1, -1, -1, -6);
        assertTrue(canvas.isSoundOn);
        assertEquals(3, canvas.cmd[2]);
        Game.keys(-2, -6);
        assertTrue(canvas.isVibrateOn);
        assertEquals(5, canvas.cmd[3]);
        Game.keys(-7);
        assertTrue(Game.printed(() -> Game.keys('1')).contains("sound"));
        assertTrue(Game.printed(canvas::vibrate).contains("vibra"));
        // Reopened, the cursor is still on vibrate, so one step up reaches sound.
        Game.keys(-7, -1, -6, -2, -6);
        assertFalse(canvas.isSoundOn);
        assertEquals(4, canvas.cmd[2]);
        assertFalse(canvas.isVibrateOn);
        assertEquals(6, canvas.cmd[3]);

        // and the main menu's settings switch them back on
        Game.mainMenu();
        Game.keys('5', -2, -2, -2, -6, -6, -2, -6);
        assertTrue(canvas.isSoundOn);
        assertEquals(3, canvas.cmd[0]);
        assertTrue(canvas.isVibrateOn);
        assertEquals(5, canvas.cmd[1]);
    }
}
