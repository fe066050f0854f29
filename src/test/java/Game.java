import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game, started once in this test JVM as MicroEmulator's Headless host starts it, and ways to drive it. */
class Game {
    /**
     * Started once per JVM, so all test classes share this game, and each test first resets what
     * it relies on.
     */
    static final FishingManiaLN30i midlet = start();
    static final FishingManiaLN30i.GameCanvas canvas = midlet.gameCanvas;

    /** Numbers the test chooses: randomInt and randomSigned read nextInt() only. */
    static class Fixed extends Random {
        int value;

        Fixed(int value) {
            this.value = value;
        }

        /**
         * The same value comes back on every call until a test changes it.
         */
        public int nextInt() {
            return value;
        }
    }

    private static FishingManiaLN30i start() {
        // The system class loader gives the MIDlet the classes this test sees, so the cast below
        // and field access work, and 96 by 65 is the screen size the drawing test expects.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "96", "65", "FishingManiaLN30i"});
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof FishingManiaLN30i)) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the game did not start");
            pause(20);
        }
        return (FishingManiaLN30i) MIDletBridge.getCurrentMIDlet();
    }

    static void keys(int... codes) {
        // Keys go straight to keyPressed on the calling thread, so tests may assert right after.
        for (int code : codes) canvas.keyPressed(code);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits, at most ten seconds, for the game's loop to bring about what the test expects. */
    static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            pause(10);
        }
        return true;
    }

    static boolean awaitState(int state) {
        return await(() -> canvas.state == state);
    }

    /** Waits until a key may leave the result, catch or final screen. */
    static void awaitResultShown() {
        // The result of await is ignored, so if it times out the next key simply meets the screen
        // still showing.
        await(() -> canvas.nResultTick > 10);
    }

    /** The game's menu, a private field of its canvas. */
    static MenuScreen menu() {
        try {
            Field field = canvas.getClass().getDeclaredField("menu");
            field.setAccessible(true);
            return (MenuScreen) field.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the game printed, through the phone's sound and vibrator, while it ran. */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush puts everything printed into the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            // Restored even when the action throws, so later output is not swallowed.
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** The closed main menu, as "Back to menu" leaves it. */
    static void mainMenu() {
        // Closes any text page an earlier test left open.
        canvas.highScores.setActive(false);
        canvas.menuAction(12);
    }

    /** A new game at the first area: fishing, nothing cast yet. */
    static void fishing() {
        mainMenu();
        canvas.menuAction(0);
        keys('1');
    }

    /** Moves the hooked fish into the cross hairs with keys 2, 4, 6 and 8 until it is landed or lost. */
    static void steer() {
        long end = System.currentTimeMillis() + 20000;
        while (canvas.state == canvas.STATE_PULL_UP && System.currentTimeMillis() < end) {
            // The cross hairs are taken as x 36 to 40 and y 28 to 32, where key 8 raises y and key
            // 2 lowers it.
            if (canvas.targetX < 36) keys('6');
            else if (canvas.targetX > 40) keys('4');
            else if (canvas.targetY < 28) keys('8');
            else if (canvas.targetY > 32) keys('2');
            pause(20);
        }
    }

    /** No high scores: an empty record store and a table of empty rows. */
    static void clearScores() {
        try {
            // Deleting a store that does not exist throws, which is ignored since there is nothing
            // to clear.
            RecordStore.deleteRecordStore(canvas.highScores.storeName);
        } catch (Exception noStoreYet) {
        }
        canvas.highScores = midlet.new HighScores();
    }
}
