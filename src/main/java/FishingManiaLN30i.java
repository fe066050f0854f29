/*
 * Runs a small fishing game on a phone with a full-screen canvas. The canvas's own thread redraws
 * an off-screen image at a steady pace, and a numeric state picks which draw routine runs each
 * frame. Key presses move that state through the menus, area choice, cast, bite window, reeling
 * and result screens. Every draw routine writes through the MIDlet's shared Graphics of that
 * off-screen image and reads the MIDlet's screen size and fish names, while paint only copies the
 * finished image to the screen. A nested score table keeps the five heaviest catches in a record
 * store as fixed-width text, and it also serves as a scrolling text page for the instructions and
 * credits.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Holds the state that the canvas and the score table share: the display, the back-buffer
 * Graphics, the one-slot fish picture array, the fish names and the screen size.
 */
public class FishingManiaLN30i extends MIDlet {
    // core
    Display display;
    /**
     * Its thread is started in the constructor and loops for the life of the application.
     */
    GameCanvas gameCanvas;
    /**
     * Set by the GameCanvas constructor to the Graphics of its back buffer, so every draw routine
     * paints off screen rather than directly on the display.
     */
    Graphics graphics;
    // images
    Image fishImages[];
    // data
    String fishNames[] = {
            "Crucian Carp", "Carp", "Catfish", "Barbel", "Chub",
            "Bream", "Snakehead", "Salmon", "Girl", "Mermaid"
    };
    // screen
    int screenWidth, screenHeight;

    /**
     * Builds and starts the canvas thread before startApp shows the canvas, so frames are already
     * being drawn into the back buffer while the canvas is still hidden.
     */
    public FishingManiaLN30i() {
        super();
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(this);
        // The canvas runs its frame loop on this thread; nothing shown here stops it, and the
        // application ends through quit calling notifyDestroyed.
        new Thread(gameCanvas).start();

    }

    /**
     * Empty; quit calls it and then notifyDestroyed, so nothing is released here.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Does nothing, so the frame loop thread keeps running while the MIDlet is paused.
     */
    public void pauseApp() {
    }

    /**
     * May run again after a pause; each call puts the same canvas back on the display.
     */
    public void startApp() throws MIDletStateChangeException {
        display.setCurrent(gameCanvas);
    }

    /**
     * An inner, non-static class, because it reads fishImages, fishNames and the screen size of
     * the enclosing MIDlet; GameCanvas creates it with owner.new. A title of "High Scores" makes
     * it a score table backed by the record store, and any other title shows the lines it was
     * given.
     */
    class HighScores {

        /**
         * The title decides the mode: paint and showFishForKey compare its trimmed text with "High
         * Scores", because paint pads it with spaces.
         */
        String title, lines[];
        /**
         * Index of the first of the four lines shown; scrollUp and scrollDown keep it between 0
         * and lines.length - 1.
         */
        int scrollTop = 0;
        /**
         * Each row holds the rank text "1" to "5", then the weight padded to three characters,
         * then the fish kind index as text or the EMPTY marker.
         */
        String records[][] = new String[5][3];
        /**
         * Marks a row with no catch; rows are tested with indexOf(EMPTY) on the kind column, and
         * open also uses it as a placeholder that it later filters out.
         */
        String EMPTY = " - - - ";
        /**
         * Lower than any accepted weight, so in addRecord every real catch beats an empty slot.
         */
        int NO_RECORD = -1;
        /**
         * Record ids 1 to 5 in this store hold rows 0 to 4.
         */
        String storeName = "FishManiaa";
        RecordStore recordStore = null;
        /**
         * When true, paint shows the picture and caption of the row in currentSelected instead of
         * the line list.
         */
        boolean isShowingFish = false;
        /**
         * Row index 0 to 4 chosen by a number key in showFishForKey.
         */
        int currentSelected = 1;
        /**
         * While true, drawMainMenu paints this page instead of the menu and keyPressed sends keys
         * here.
         */
        boolean active;

        /**
         * Fills the rows with blanks so the table has text even when loadRecords finds no stored
         * rows.
         */
        public HighScores() {
            // create initial high score records
            for (int i = 0; i < records.length; i++) {
                records[i][0] = (i + 1) + "";
                records[i][1] = EMPTY;
                records[i][2] = EMPTY;
            }
        }

        public void setActive(boolean b) {
            active = b;
        }

        public boolean isActive() {
            return active;
        }

        public void setShowingFish(boolean isShowing) {
            isShowingFish = isShowing;
        }

        public boolean isShowingFish() {
            return isShowingFish;
        }


        /**
         * The MIDP key codes for '1' to '5' are consecutive, so subtracting KEY_NUM1 gives row 0
         * to 4; for example, key '3' selects row 2. A filled row loads /f_(kind + 1).png into the
         * shared picture slot, so kind 0 loads f_1.png. Keys outside that range, and any page
         * other than scores, change nothing.
         */
        public void showFishForKey(int i) {
            // shows fish if high score for that row
            if (title.trim().equals("High Scores")) {

                // keys '1' to '5' select a row
                if (i >= Canvas.KEY_NUM1 && i <= Canvas.KEY_NUM5) {
                    // For a row without a catch the picture is hidden and the selection falls back
                    // to row 0.
                    if (records[i - Canvas.KEY_NUM1][2].indexOf(EMPTY) >= 0) {
                        // no fish yet
                        isShowingFish = false;
                        currentSelected = 0;
                    } else {
                        // show fish
                        currentSelected = i - Canvas.KEY_NUM1;
                        isShowingFish = true;

                        try {
                            // If the image cannot be read, the IOException is caught, only a
                            // message is printed, and slot 0 keeps whatever picture it held
                            // before.
                            fishImages[0] = Image.createImage("/f_" + (Integer.parseInt(records[currentSelected][2].trim()) + 1) + ".png");
                        } catch (IOException ex) {
                            System.out.println("Fish kind read error");
                        }
                    }
                }
            }

        }

        /**
         * Always resets the scroll position and hides any picture. For scores it reloads the store
         * and builds two lines per filled row (name, then indented weight) and one line per empty
         * row. For example, rows {1, " 25", "2"} and {2, " -1", EMPTY} give "1. Catfish", the
         * indented "25lbs" line, and "2.  - - - ".
         */
        void open(String title, String lines[]) {
            this.title = title;
            scrollTop = 0;
            isShowingFish = false;
            if (title.equals("High Scores")) {
                loadRecords(); // if show high score requested

                // Ten slots hold up to two lines for each of the five rows; k counts only the
                // lines that will be kept.
                String s[] = new String[10];
                int k = 0;
                // format high score items to lines
                for (int i = 0; i < records.length; i++) {

                    if (records[i][2].indexOf(EMPTY) >= 0) {
                        // empty
                        s[2 * i] = records[i][0] + ". " + records[i][2];
                        // This placeholder equals EMPTY exactly, so the compaction loop below
                        // drops it, while the rank line above it contains more text and survives.
                        s[2 * i + 1] = EMPTY;
                        k++;
                    } else {
                        // The stored kind is parsed back to an index into fishNames.
                        s[2 * i] = records[i][0] + ". " + fishNames[Integer.parseInt(records[i][2].trim())];
                        // The leading spaces push the weight to the right under the name in the
                        // monospace font used by paint; the padded weight keeps one- and two-digit
                        // values aligned.
                        s[2 * i + 1] = ("                  " + records[i][1] + "lbs");
                        k += 2;
                    }
                }
                // allocate
                String ss[] = new String[k];
                // Copies every line that is not the bare placeholder; k was counted so that ss
                // fills exactly. Five empty rows give a five-line page.
                k = 0;
                for (int i = 0; i < s.length; i++) {
                    if (!s[i].equals(EMPTY)) {
                        ss[k++] = s[i];
                    }
                }
                this.lines = ss;

            } else
                // keys pages
                this.lines = lines;
        }

        /**
         * Clears the page and draws a blue rule across the top, with a white gap cut behind the
         * centred title. The title width is summed one character at a time with the small font so
         * the gap matches the text. The page then shows either the selected fish or four lines
         * starting at scrollTop, followed by a scroll bar and a Back label.
         */
        public void paint(Graphics g) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setColor(0x88A0E0);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            g.fillRect(0, 3, screenWidth, 2);

            // show picture
            if (title.trim().equals("High Scores") && isShowingFish) {
                int l = 0;
                // show picture
                String str = " " + fishNames[Integer.parseInt(records[currentSelected][2].trim())] + records[currentSelected][1] + "lbs" + " ";
                String s;
                for (int n = 0; n < str.length(); n++) {
                    s = str.substring(n, n + 1);
                    l += font.stringWidth(s);
                }
                int left = (screenWidth / 2) - l / 2;

                // remove default shade of the top bottom title border as it looks unclean
                g.setColor(0xFFFFFF);
                g.fillRect(left, 3, l, 2);

                g.setColor(0);
                g.drawString(str, left, 0, g.TOP | g.LEFT);

                if (fishImages[0] != null) {
                    g.drawImage(fishImages[0], screenWidth / 2, screenHeight / 2, g.HCENTER | g.VCENTER);
                }
                // show table of items
            } else {
                // Trimming before padding keeps repeated frames from adding more spaces each time.
                title = " " + title.trim() + " ";

                int l = 0;
                String s;
                for (int n = 0; n < title.length(); n++) {
                    s = title.substring(n, n + 1);
                    l += font.stringWidth(s);
                }
                int left = (screenWidth / 2) - l / 2;

                // remove default shade of the top bottom title border as it looks unclean
                g.setColor(0xFFFFFF);
                g.fillRect(left, 3, l, 2);

                g.setColor(0);
                g.drawString(title, left, 0, g.TOP | g.LEFT);

                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // Shows at most four lines, 12 pixels apart from y 14; indexes past the end are
                // skipped, so the last page can be partly blank.
                for (int i = scrollTop; i < scrollTop + 4; i++) {
                    if (i < lines.length) {
                        g.drawString(lines[i], 0, 14 + (i - scrollTop) * 12, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // scroll
            final int left = screenWidth - 2, width = 2;
            // The thumb position scales scrollTop over the screen height minus 22. For example, an
            // 80-pixel-high screen with 10 lines and scrollTop 2 gives top 13 + 2 * 58 / 10 = 24
            // and height 8. The score page has at least five lines and the fixed pages are
            // non-empty, so both divisions are defined.
            final int top = 13 + scrollTop * (screenHeight - 12 - 10) / lines.length, height = screenHeight / lines.length;

            g.setColor(0x88A0E0);
            // The track is a fixed 44 pixels tall from y 12, independent of the screen height.
            g.fillRect(left, 12, width, 10*4+4);
            g.setColor(0, 0, 255);
            g.fillRect(left, top, width, height);
            g.setColor(0xFFFFFF);
            g.fillRect(left, top - 1, width, 1);
            g.fillRect(left, top + height, width, 1);
            // Clears a white box in the bottom-right corner so the Back label below draws on a
            // plain background.
            g.fillRect(screenWidth - 30, screenHeight - 12, 40, 12);

            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("Back", 70, 55, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Stops at the first line.
         */
        public void scrollUp() {
            if (--scrollTop < 0) scrollTop = 0;
        }

        public void scrollDown() {
            // Lets the last line scroll to the top on its own; for example, with 5 lines scrollTop
            // stops at 4.
            if (++scrollTop >= lines.length - 1) scrollTop = lines.length - 1;
        }

        /**
         * Each record is text whose first three characters are the padded weight and whose
         * remainder is the kind, so " 25" followed by "2" is a 25 lb Catfish. The loop stops at
         * the first failure; on a new store, getRecord(1) fails at once. Rows read before the
         * failure are updated, and the others keep their previous values.
         */
        public void loadRecords() {
            try {
                recordStore = RecordStore.openRecordStore(storeName, true);
                for (int i = 0; i < records.length; i++) {
                    records[i][0] = (i + 1) + "";
                    String data = new String(recordStore.getRecord(i + 1));
                    records[i][1] = data.substring(0, 3);
                    records[i][2] = data.substring(3, data.length());
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                try {
                    // Closes the store if it was opened; any error here, including one from a
                    // store that never opened, is ignored.
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Inserts one catch into the descending list by carrying values down the rows. For
         * example, weights [30, 20, -1, -1, -1] plus 25 becomes [30, 25, 20, -1, -1], and when all
         * five rows are full the lightest value falls off the end. A weight equal to an existing
         * one goes after it, because only a strictly greater weight swaps.
         */
        public void addRecord(int fish, int weight) {
            // Rejecting zero and negative weights keeps NO_RECORD distinct from any stored catch.
            if (weight <= 0) return;
            int w[] = new int[5];
            int f[] = new int[5];
            // Reloads first so the insert works on what is stored, not on rows an earlier page
            // left in memory.
            loadRecords();
            for (int i = 0; i < records.length; i++) {
                if (records[i][2].indexOf(EMPTY) >= 0) {
                    w[i] = NO_RECORD;
                    f[i] = NO_RECORD;
                } else {
                    w[i] = Integer.parseInt(records[i][1].trim());
                    f[i] = Integer.parseInt(records[i][2].trim());
                }
            }
            for (int i = 0; i < w.length; i++) {
                if (weight > w[i]) {
                    // descending
                    int tmpW = w[i];
                    int tmpF = f[i];
                    w[i] = weight;
                    f[i] = fish;
                    weight = tmpW;
                    fish = tmpF;
                }
            }
            // store back data to arrays
            for (int i = 0; i < w.length; i++) {
                if (w[i] == NO_RECORD) {
                    // Empty rows are stored as " -1" followed by EMPTY, which loadRecords and open
                    // read back as empty through the EMPTY test.
                    records[i][1] = padWeight(NO_RECORD + "");
                    records[i][2] = EMPTY;
                } else {
                    // rollCatch weights for recorded kinds stay below 120, so padWeight only
                    // right-aligns them here and never cuts them.
                    records[i][1] = padWeight(w[i] + "");
                    records[i][2] = f[i] + "";
                }
            }
            saveRecords();
        }

        /**
         * Right-aligns to three characters: "7" becomes "  7", "25" becomes " 25", "-1" becomes "
         * -1", and longer text keeps its first three characters. The fixed width lets loadRecords
         * split at index 3.
         */
        public String padWeight(String in) {
            int n = in.length();
            // pad with spaces
            if (n <= 1) {
                return "  " + in;
            } else if (n <= 2) {
                return " " + in;
            } else if (n > 3) {
                // cut to 3 chars
                return in.substring(0, 3);
            } else
                return in;
        }

        /**
         * getNextRecordID tells how many ids the store has handed out. Ids below it are
         * overwritten with setRecord, and the rest are appended with addRecord, which assigns the
         * next id in turn. On a fresh store the next id is 1, so five appends create ids 1 to 5 in
         * row order. Any exception is dropped without a message.
         */
        public void saveRecords() {
            try {
                recordStore = RecordStore.openRecordStore(storeName, true);
                int id = recordStore.getNextRecordID();
                for (int i = 1; i <= 5; i++)
                {
                    if (i >= id) // add new record
                    {
                        byte data[] = (records[i - 1][1] + records[i - 1][2]).getBytes();
                        recordStore.addRecord(data, 0, data.length);
                    } else // update
                    {
                        byte data[] = (records[i - 1][1] + records[i - 1][2]).getBytes();
                        recordStore.setRecord(i, data, 0, data.length);
                    }
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
    // end hiscores

    // main game canvas
    static class GameCanvas extends FullCanvas implements Runnable {
        // images
        Image ldcLogo;
        /**
         * Title picture drawn by drawMainMenu behind the menu or the blinking press prompt.
         */
        Image logoImage;
        /**
         * Index 0 is the blinking prompt on the area screen, index 1 blinks before a cast, and
         * index 2 is shown steadily while a fish is hooked.
         */
        Image messageImages[];
        /**
         * Background of the area-choice screen.
         */
        Image areaBackground;
        /**
         * One picture per fishing area, chosen by areaIndex from keys 1 to 4.
         */
        Image areaImages[];
        /**
         * Two frames each of the animated scenery; drawFishing picks a frame with frameState.
         */
        Image pullImages[], mulImages[];
        /**
         * Six overlays, one per cast point, drawn while a fish is hooked.
         */
        Image pointImages[];
        /**
         * Background of the reeling screen.
         */
        Image targetImage;
        /**
         * Moves with targetX and targetY during reeling.
         */
        Image fishImage;
        /**
         * Drawn at a fixed 38, 30 during reeling, the centre of the hit box that drawCatch tests.
         */
        Image hookImage;
        /**
         * The blinking prompt on the intro, result and catch screens.
         */
        Image pressImage;
        /**
         * Box behind the bite prompt and the Pause label.
         */
        Image boxImage;
        /**
         * Full-screen picture for a lost fish.
         */
        Image failImage;
        /**
         * Every draw routine paints here, and paint only copies it, so a frame is never shown half
         * drawn.
         */
        Image backBuffer;
        // sound
        private Sound introSound, startSound, eatSound, checkSound, catchSound, showSound, failSound;
        /**
         * The order matches the case numbers in playSound: 0 intro, 1 start, 2 eat, 3 check, 4
         * catch, 5 show, 6 fail.
         */
        String soundFiles[] = {"intro.ott", "start.ott", "eat.ott", "check.ott", "catch.ott", "show.ott", "fail.ott"};
        /**
         * Exact byte counts read from each file in soundFiles, in the same order; loadResource
         * allocates a buffer of exactly this length.
         */
        int soundSizes[] = {110, 46, 17, 29, 29, 30, 28};
        // core

        private final FishingManiaLN30i owner;

        // Naming of states
        public final int
                STATE_INTRO = 10,
                STATE_MAIN_MENU = 20,
                STATE_GAME_MENU = 30,
                STATE_FISHING = 40,
                STATE_PULL_UP = 55,
                STATE_RESULT = 60,
                STATE_CATCH = 70,
                STATE_CATCH_END = 80,
                STATE_FINAL = 90;
        // levels of difficulty
        public final int LEVEL_EASY = 0,
                LEVEL_NORMAL = 1,
                LEVEL_HARD = 2,
                LEVEL_EXPERT = 3,
                GIRL_INDEX = 8; // special index for girl image
        /**
         * Holds one of the STATE_ constants; update draws according to it, and keyPressed and the
         * draw routines change it.
         */
        int state; // start 10
        /**
         * Both delays are 150 ms; update switches frameDelay on entering the main menu or the area
         * screen, and run subtracts render time from it.
         */
        private long menuFrameDelay = 150;
        private long gameFrameDelay = 150;
        long frameDelay = menuFrameDelay; // delay between frame refresh
        // controls
        int hitWindowMax = 5, hitWindowMin = -5, requiredHits = 3,
                misses, hits,
                targetX, targetY,
                areaIndex, castPoint;
        /**
         * Toggled by drawFishing on every unpaused frame; it chooses the scenery frame and the
         * ripple pattern. hooked is true from a cast until the fish is pulled up or lost.
         */
        boolean frameState, // false or true
                hooked; // frame animation special key and hooked state
        // random generator
        Random rand = new Random();

        /**
         * Used in several ways: a blink counter in the menus, and while hooked a countdown whose
         * range decides when the bite prompt shows.
         */
        int nCount; // counter
        /**
         * Frames spent on a result screen; keys are accepted once it passes 10, and it wraps from
         * 101 back to 10 so the blinking continues.
         */
        int nResultTick; // ticks on the result screens
        /**
         * Random jump of the fish during reeling; dx is applied to targetY and dy to targetX.
         */
        int dx, dy; // random move of the fish

        /**
         * fishIndex indexes fishNames; index 8 leads to the final screen after a catch.
         * nTickSplash counts intro frames up to 15.
         */
        int fishIndex, nFishWeight, // caught fish kind and its weight
                nTickSplash; // splash screen pause ticks
        /**
         * Sound and vibration default to on; the settings and in-game menus flip them through
         * menuAction.
         */
        boolean isSoundOn = true;
        boolean isVibrateOn = true;
        /**
         * While set, fishing animation and countdowns freeze, game keys are ignored and
         * drawPauseLabel shows a box.
         */
        boolean isPause;
        /**
         * Spot strength 0 to 3, rolled on area choice. Higher values add more weight, narrow the
         * bite window, and draw ripples with a smaller scale; 0 draws none.
         */
        int nSpot; // level of current spot points

        /**
         * One row per menu level, with -1 ending each row. Each code is both the position of its
         * label in titles (0 New game, 18 Settings) and the value that menuAction switches on.
         * Level 1 is the main menu, 2 is in game, 3 is paused, and 4 is settings.
         */
        byte menuItems[][] = {
                {-1},
                {0x0, 0x2, 0x1, 0x12, 0xE, 0xD, -1},
                {0xA, 0xB, 0x4, 0x6, 0xC, 0xD, 0xF, -1},
                {0x9, 0xB, 0x4, 0x6, 0xC, 0xD, -1},
                {0x4, 0x6, 0x11, -1}
        };
        /**
         * Holds the current level's codes followed by -1; the longest row, with 8 entries
         * including its end marker, fits in 11.
         */
        byte cmd[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}; // fixed length array
        /**
         * Indexed by the codes in menuItems and cmd, and handed to the menu screen once in the
         * constructor.
         */
        String titles[] = {"New game", "High Scores", "Instructions", "Sound on", "Sound off", "Vibrate on", "Vibrate off", "Controls", "Tip", "Resume", "Pause", "Restart", "Back to menu", "Exit", "Credits", "Resume", "Continue", "Back to menu", "Settings"};
        private MenuScreen menu;
        HighScores highScores;

        String instructions[] = {
                // 0           1             2
                "First choose where ", "to fish by using ", "keys 1 to 4. ",         // 0,1,2
                "Then direct your ", "cast with keys 1 to ", "6.",                  // 3,4,5
                "Once the fish bites", "(‘pull up 5’ on ", "screen) press key 5",  // 6,7,8
                "to hook it.", "Then use keys 2,4,", "6 and 8 to keep ",            // 9,10,11
                "the fish in the ", "cross hairs.", "If you are ",                  // 12,13,14
                "successful ‘Oh Yes’", "appears and you", "can press key 5 to",     // 15,16,17
                "see what you’ve ", "caught. ", "When you go to see ",              // 18,19,20
                "score press ", "number by name ", "of fish to see a",              // 21,22,23
                "picture of fish."                                                    // 24
        };
        private String[] creditsText = {
                " Northwind:", "  eng.northwind.example",
                " Bluefin Studio:", "  www.bluefin-studio.", "  example",
        };

        /**
         * Reads the screen size into the owner before anything is drawn. All images load in one
         * try block, so a failure prints one message and leaves the remaining pictures unloaded.
         * The menu must exist before setMenu, and the back buffer before owner.graphics is taken
         * from it.
         */
        public GameCanvas(FishingManiaLN30i owner) {
            super();
            this.owner = owner;

            owner.screenWidth = getWidth();
            owner.screenHeight = getHeight();
            // read pictures
            try {
                ldcLogo = Image.createImage("/ldc.png");
                logoImage = Image.createImage("/logo.png");
                pressImage = Image.createImage("/press.png");
                areaBackground = Image.createImage("/area.png");
                areaImages = new Image[4];
                for (int i = 1; i <= 4; i++) {
                    // the second area reuses the first picture
                    areaImages[i - 1] = Image.createImage("/area_" + (i == 2 ? 1 : i) + ".png");
                }
                pullImages = new Image[2];
                mulImages = new Image[2];
                for (int i = 1; i <= 2; i++) {
                    pullImages[i - 1] = Image.createImage("/pul_" + i + ".png");
                    mulImages[i - 1] = Image.createImage("/mul_" + i + ".png");
                }
                messageImages = new Image[3];
                for (int i = 0; i < messageImages.length; i++) {
                    messageImages[i] = Image.createImage("/msg_" + i + ".png");
                }
                pointImages = new Image[6];
                for (int i = 1; i <= 6; i++) {
                    pointImages[i - 1] = Image.createImage("/point_" + i + ".png");
                }
                targetImage = Image.createImage("/Ttarget.png");
                fishImage = Image.createImage("/fish.png");
                hookImage = Image.createImage("/T.png");

                // One slot is enough because loadFishImage and showFishForKey clear or replace it
                // before each new picture.
                owner.fishImages = new Image[1];

                failImage = Image.createImage("/fail.png");
                boxImage = Image.createImage("/box.png");

                backBuffer = Image.createImage(owner.screenWidth, owner.screenHeight);
            } catch (Exception e) {
                System.out.println("Image load error");
            }

            menu = new MenuScreen(titles);
            // Fills cmd with the main menu before the first frame can draw it.
            setMenu(1);
            // Each tone is built from the exact byte count in soundSizes; playSound later only
            // stops and replays these objects.
            introSound = new Sound(loadResource(soundFiles[0], soundSizes[0]), Sound.FORMAT_TONE);
            startSound = new Sound(loadResource(soundFiles[1], soundSizes[1]), Sound.FORMAT_TONE);
            eatSound = new Sound(loadResource(soundFiles[2], soundSizes[2]), Sound.FORMAT_TONE);
            checkSound = new Sound(loadResource(soundFiles[3], soundSizes[3]), Sound.FORMAT_TONE);
            catchSound = new Sound(loadResource(soundFiles[4], soundSizes[4]), Sound.FORMAT_TONE);
            showSound = new Sound(loadResource(soundFiles[5], soundSizes[5]), Sound.FORMAT_TONE);
            failSound = new Sound(loadResource(soundFiles[6], soundSizes[6]), Sound.FORMAT_TONE);

            // HighScores is an inner class of the MIDlet, so it needs the owner instance to be
            // created.
            highScores = owner.new HighScores();
            // to shorten the lines
            owner.graphics = backBuffer.getGraphics();
            // The first frame shows the splash; run advances nTickSplash toward the switch to the
            // main menu.
            state = STATE_INTRO;

        }

        /**
         * Clears the shared slot and runs the collector before loading, so the old picture can be
         * freed first. State 3 loads the caught kind as /f_(fishIndex + 1).png, so Carp (1) loads
         * f_2.png; state 4 loads the final picture f_99.png. Any other value leaves the slot null.
         */
        public void loadFishImage(int loadState) {
            try {
                for (int i = 0; i < owner.fishImages.length; i++) {
                    owner.fishImages[i] = null;
                }
                System.gc();
                switch (loadState) {
                    case 3:
                        owner.fishImages[0] = Image.createImage("/f_" + (fishIndex + 1) + ".png");
                        break;
                    case 4:
                        owner.fishImages[0] = Image.createImage("/f_99.png");
                        break;
                }
            } catch (IOException ex) {
                System.out.println("readField Image read error");
            }
        }


        /**
         * Called once per frame by run; it draws the current state into the back buffer, and
         * repaint then schedules paint to copy it. Only the two menu states change frameDelay.
         */
        public void update() {
            switch (state) {
                case STATE_INTRO:
                    drawSplash();
                    break;
                case STATE_MAIN_MENU:
                    frameDelay = menuFrameDelay;
                    drawMainMenu();
                    break;
                case STATE_GAME_MENU:
                    frameDelay = gameFrameDelay;
                    drawGameMenu();
                    break;
                case STATE_FISHING:
                    drawFishing();
                    break;
                case STATE_PULL_UP:
                    drawCatch();
                    break;
                case STATE_RESULT:
                    drawFail();
                    break;
                case STATE_CATCH:
                    drawFishOnHook();
                    break;
                case STATE_CATCH_END:
                    drawCaughtFish();
                    break;
                case STATE_FINAL:
                    drawFinalScreen();
                    break;
            }
            repaint();
        }

        /**
         * The logo is drawn only on the first call and then released, but the splash never clears
         * the buffer, so that first drawing stays visible. The text is redrawn on every frame
         * until nTickSplash reaches 15.
         */
        public void drawSplash() {
            final String text1 = "Powered by", text2 = "Northwind";
            if (ldcLogo != null) {
                // draw logo if it is not "null"
                owner.graphics.drawImage(ldcLogo, (owner.screenWidth - ldcLogo.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
            }
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            owner.graphics.setFont(font);

            owner.graphics.setColor(0x88A0E0);
            owner.graphics.drawString(text1, (owner.screenWidth - font.stringWidth(text1)) >> 1, 70 / 2, Graphics.TOP | Graphics.LEFT);
            owner.graphics.drawString(text2, (owner.screenWidth - font.stringWidth(text2)) >> 1, 98 / 2, Graphics.TOP | Graphics.LEFT);

            // spend some ticks
            if (nTickSplash == 15) {
                // The state changes first because playSound ignores every call while the state is
                // STATE_INTRO.
                state = STATE_MAIN_MENU;
                playSound(0);
            } else {
                // help garbage collector
                ldcLogo = null;
            }


            // collect any left over garbage
            System.gc();
        }

        /**
         * An open text or score page replaces the whole screen. Without an open menu, the press
         * prompt shows only when nCount % 6 < 2 and nCount % 4 <= 1, which holds for counts 0 and
         * 1 of every 12 frames.
         */
        private void drawMainMenu() {
            if (highScores.isActive()) {
                highScores.paint(owner.graphics);
            } else {
                owner.graphics.drawImage(logoImage, 0, 0, owner.graphics.TOP | owner.graphics.LEFT);
                if (menu.isVisible())
                    menu.drawMenu(owner.graphics, cursor, cursorMax, cmd);
                else {
                    nCount++;
                    // draw blinking text press any key
                    if (nCount % 6 < 2) {
                        if (nCount % 4 <= 1) {
                            owner.graphics.drawImage(pressImage, owner.screenWidth / 2, owner.screenHeight - 10, owner.graphics.HCENTER | owner.graphics.VCENTER);
                        }
                    }
                }
            }
        }

        /**
         * Clears and draws the area picture, with its prompt shown for four frames and hidden for
         * four.
         */
        public void drawGameMenu() {
            clearScreen();
            owner.graphics.drawImage(areaBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            nCount++;
            // blinking message
            if (nCount % 8 < 4) {
                owner.graphics.drawImage(messageImages[0], owner.screenWidth / 2, owner.screenHeight - 8, owner.graphics.HCENTER | owner.graphics.VCENTER);
            }
            drawPauseLabel();
            drawMenuIfVisible();
        }

        /**
         * Draws the sky, the area, two-frame scenery and ripples, then either the bite countdown
         * or the cast point numbers. A paused game always takes the else branch below, so the
         * scenery stays on frame 0.
         */
        public void drawFishing() {
            // background (sky)
            owner.graphics.setColor(0x00B6FF);
            owner.graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
            owner.graphics.drawImage(areaImages[areaIndex], 50, 2, Graphics.TOP | Graphics.LEFT);

            int st = 0;

            // animate if the game is running
            if (!frameState && !isPause) {
                frameState = true;
                st = 1;
            } else {
                frameState = false;
                st = 0;
            }

            owner.graphics.drawImage(mulImages[st], 6, 7, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(mulImages[st], 30, 7, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(mulImages[st], 3, 35, Graphics.TOP | Graphics.LEFT);    //grass
            owner.graphics.drawImage(mulImages[st], 5, 22, Graphics.TOP | Graphics.LEFT);    //grass
            owner.graphics.drawImage(mulImages[st], 13, 39, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(mulImages[st], 35, 27, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(mulImages[st], 33, 38, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(mulImages[st], 11, 57, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(mulImages[st], 33, 54, Graphics.TOP | Graphics.LEFT);   //grass
            owner.graphics.drawImage(pullImages[st], 19, 30, Graphics.TOP | Graphics.LEFT);  //pull
            owner.graphics.drawImage(pullImages[st], 9, 6, Graphics.TOP | Graphics.LEFT);    //pull
            owner.graphics.drawImage(pullImages[st], 30, 10, Graphics.TOP | Graphics.LEFT);  //pull
            drawRipples();
            // While hooked, nCount counts down from the 40 to 69 set by rollCatch. The prompt and
            // vibration run for counts in [hitWindowMin, hitWindowMax), and falling below the
            // window loses the fish. For spot 0 the window is -5 to 4, ten frames of about 150 ms;
            // a start of 40 waits 35 frames before it opens.
            if (hooked) {
                // fish is on the hook
                owner.graphics.drawImage(pointImages[castPoint], 0, 2, Graphics.TOP | Graphics.LEFT);
                // Pausing freezes the countdown, so a pause cannot use up the bite window.
                if (!isPause) nCount--;
                if (nCount >= hitWindowMin && nCount < hitWindowMax) {
                    // window to hook fish
                    vibrate();
                    owner.graphics.drawImage(boxImage, owner.screenWidth / 2, owner.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    owner.graphics.setColor(0x000000);
                    owner.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                    owner.graphics.drawString("Pull up 5", 25, 25, Graphics.TOP | Graphics.LEFT);
                } else if (nCount < hitWindowMin) {
                    // fish got off the hook
                    playSound(6);
                    state = STATE_RESULT;
                    nResultTick = 0;
                }
            } else {
                owner.graphics.setColor(0x000000);
                owner.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // draw cast point numbers
                owner.graphics.drawChar('1', 3, 38, Graphics.TOP | Graphics.LEFT);
                owner.graphics.drawChar('2', 10, 22, Graphics.TOP | Graphics.LEFT);
                owner.graphics.drawChar('3', 18, 9, Graphics.TOP | Graphics.LEFT);
                owner.graphics.drawChar('4', 15, 42, Graphics.TOP | Graphics.LEFT);
                owner.graphics.drawChar('5', 24, 24, Graphics.TOP | Graphics.LEFT);
                owner.graphics.drawChar('6', 31, 12, Graphics.TOP | Graphics.LEFT);
            }
            // Not hooked, the counter counts up only to time the blinking cast hint; rollCatch
            // replaces it on the next cast.
            if (hooked) {
                owner.graphics.drawImage(messageImages[2], owner.screenWidth / 2, owner.screenHeight - 8, owner.graphics.HCENTER | owner.graphics.VCENTER);
            } else {
                nCount++;
                if (nCount % 8 < 4) {
                    owner.graphics.drawImage(messageImages[1], owner.screenWidth / 2, owner.screenHeight - 8, owner.graphics.HCENTER | owner.graphics.VCENTER);
                }

            }
            drawPauseLabel();
            drawMenuIfVisible();
        }

        /**
         * Maps spot 1 to 3 onto ripple scales 3, 2 and 1; spot 0 draws none.
         */
        public void drawRipples() {
            switch (nSpot) {
                case 1:
                    drawRipple(3);
                    break;
                case 2:
                    drawRipple(2);
                    break;
                case 3:
                    drawRipple(1);
                    break;
            }
        }

        /**
         * Draws a 6 by 5 grid of short strokes whose offsets come from shifts of i and j, and
         * frameState picks one of two offset sets so the strokes shift on alternate frames. The
         * shift binds tighter than the & mask. For example, i = 1, j = 0 with frameState true
         * gives w = 16 - 1 - 8 = 7 and h = 0, and at scale 1 draws from (7, 8) to (9, 12).
         */
        void drawRipple(int scale) {
            int w = 0, h = 0;
            owner.graphics.setColor(0x000000);
            for (int i = 1; i < 7; i++) {
                for (int j = 0; j < 5; j++) {
                    if (frameState) {
                        w = (i << 4) - (i << j & 7) - 8;
                        h = (j << 4) - (j & 7);
                    } else {
                        w = (i << 4) - 2 - (i >> j & 7);
                        h = (j << 4) + 4 - (j & 7);
                    }
                    owner.graphics.drawLine(w * scale, h * scale + 8, w * scale + 2 * scale, h * scale + 12);
                }
            }
        }

        /**
         * Moves the fish once per unpaused frame by exactly one rule. Touching an edge pushes it
         * 20 pixels back and counts a miss. Inside the box x 34..42, y 26..34 around the hook it
         * counts a hit and jumps by up to 15 vertically and 20 horizontally. Otherwise it drifts
         * by up to 2. Keys move it 2 pixels between frames. It starts at 34, 20, just above the
         * box.
         */
        public void drawCatch() {
            if (!isPause) {
                if (targetX <= 8) {
                    targetX = targetX + 20;
                    misses++;
                    vibrate();
                } else if (targetX >= 67) {
                    targetX = targetX - 20;
                    misses++;
                    vibrate();
                } else if (targetY <= 7) {
                    targetY = targetY + 20;
                    misses++;
                    vibrate();
                } else if (targetY >= 55) {
                    targetY = targetY - 20;
                    misses++;
                    vibrate();
                } else if (targetX >= 34 && targetY >= 26 && targetX <= 42 && targetY <= 34) {
                    dx = randomSigned(-15, 15);
                    dy = randomSigned(-20, 20);
                    targetY -= dx;
                    targetX -= dy;
                    hits++;
                    playSound(3);
                    vibrate();
                } else {
                    dx = randomSigned(-2, 2);
                    dy = randomSigned(-2, 2);
                    targetY -= dx;
                    targetX -= dy;
                }
            }
            // background
            owner.graphics.drawImage(targetImage, 0, 0, owner.graphics.TOP | owner.graphics.LEFT);
            // fish
            owner.graphics.drawImage(fishImage, targetX, targetY, Graphics.HCENTER | Graphics.VCENTER);
            // draw hook
            owner.graphics.drawImage(hookImage, 38, 30, Graphics.HCENTER | Graphics.VCENTER);

            // draw catch bar
            owner.graphics.setColor(0x000000);
            // The bar grows upward from y 43 in proportion to hits; for example, 2 of 4 hits gives
            // 11 pixels starting at y 32.
            owner.graphics.fillRect(79, 43 - ((hits * 22) / requiredHits), 4, (hits * 22) / requiredHits);
            // draw misses
            for (int i = 0; i < misses; i++) {
                owner.graphics.fillRect(90, 22 + i * 8, 2, 4);
            }

            // Misses are tested before hits, so a frame that reaches both limits counts as a loss.
            if (misses >= 3) {
                nResultTick = 0;
                // show failed screen and play sound
                playSound(6);
                state = STATE_RESULT;
            }// if success catch fish
            else if (hits >= requiredHits) {
                nResultTick = 0;
                playSound(5);
                // recordCatch runs before the state changes, so the score is saved and the picture
                // loaded before drawCaughtFish first draws.
                recordCatch();
                state = STATE_CATCH_END;
            }
            // pause menu
            drawPauseLabel();
            drawMenuIfVisible();
        }

        /**
         * Shows the loss picture, with the press prompt blinking five frames in ten once 10 ticks
         * have passed. Resetting hooked, hits and misses on every frame leaves the next cast
         * starting clean.
         */
        public void drawFail() {
            if (nResultTick++ > 100) nResultTick = 10;
            owner.graphics.drawImage(failImage, 0, 0, owner.graphics.TOP | owner.graphics.LEFT);
            if (nResultTick > 10) {
                if (nResultTick % 10 < 5) {
                    owner.graphics.drawImage(pressImage, owner.screenWidth / 2, owner.screenHeight - 12, owner.graphics.HCENTER | owner.graphics.VCENTER);
                }
            }

            // pause menu
            drawPauseLabel();

            drawMenuIfVisible();
            hooked = false;
            hits = 0;
            misses = 0;
        }

        /**
         * Keeps the tick counter and resets the catch fields like the other result screens, but
         * draws only the pause label and menu over what the buffer already holds.
         */
        public void drawFishOnHook() {
            if (nResultTick++ > 100) nResultTick = 10;

            // pause menu
            drawPauseLabel();
            drawMenuIfVisible();
            hooked = false;
            hits = 0;
            misses = 0;
        }

        /**
         * Shows the caught picture inside a double border. Indexes 8 and above show only the
         * picture; other fish get a caption such as "Carp17 lbs". The caption stays steady for the
         * first 10 ticks, then shows when tick % 10 > 5, out of step with the press prompt at tick
         * % 10 < 5.
         */
        public void drawCaughtFish() {
            clearScreen();
            if (nResultTick++ > 100) nResultTick = 10;

            owner.graphics.setColor(0);
            // draw frame
            owner.graphics.drawRect(0, 0, owner.screenWidth - 1, owner.screenHeight - 1);
            owner.graphics.drawRect(2, 2, owner.screenWidth - 5, owner.screenHeight - 5);

            if (fishIndex >= GIRL_INDEX)
            {
                if (owner.fishImages[0] != null) {
                    owner.graphics.drawImage(owner.fishImages[0], owner.screenWidth / 2, owner.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else {
                if (owner.fishImages[0] != null) {
                    owner.graphics.drawImage(owner.fishImages[0], owner.screenWidth / 2, owner.screenHeight / 2 - 9, Graphics.HCENTER | Graphics.VCENTER);
                }

                owner.graphics.setColor(0);
                owner.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                if (nResultTick > 10) {
                    if (nResultTick % 10 > 5) {
                        owner.graphics.drawString(owner.fishNames[fishIndex] + nFishWeight + " lbs", 48, 50, Graphics.TOP | Graphics.HCENTER);
                    }
                } else
                    owner.graphics.drawString(owner.fishNames[fishIndex] + nFishWeight + " lbs", 48, 50, Graphics.TOP | Graphics.HCENTER);
            }

            hooked = false;
            hits = 0;
            misses = 0;

            if (nResultTick > 10) {
                if (nResultTick % 10 < 5) {
                    owner.graphics.drawImage(pressImage, owner.screenWidth / 2, owner.screenHeight - 12, owner.graphics.HCENTER | owner.graphics.VCENTER);
                }
            }

            // pause menu
            drawPauseLabel();
            drawMenuIfVisible();
        }


        /**
         * Shows the f_99 picture that keyPressed loaded before entering this state, with the same
         * blinking prompt.
         */
        public void drawFinalScreen() {
            clearScreen();
            if (nResultTick++ > 100) nResultTick = 10;

            owner.graphics.setColor(0);
            // draw frame
            owner.graphics.drawRect(0, 0, owner.screenWidth - 1, owner.screenHeight - 1);
            owner.graphics.drawRect(2, 2, owner.screenWidth - 5, owner.screenHeight - 5);

            if (owner.fishImages[0] != null) {
                owner.graphics.drawImage(owner.fishImages[0], owner.screenWidth / 2, owner.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            if (nResultTick > 10) {
                if (nResultTick % 10 < 5) {
                    owner.graphics.drawImage(pressImage, owner.screenWidth / 2, owner.screenHeight - 12, owner.graphics.HCENTER | owner.graphics.VCENTER);
                }
            }

            // pause menu
            drawPauseLabel();
            drawMenuIfVisible();
        }

        /**
         * The order of tests matters. The intro and a hidden main menu take any key. An open score
         * or text page takes keys next, then soft keys and menu navigation. Game keys come last
         * and only when not paused. playSound(-1) matches no tone, so it only stops playing tones
         * and vibration, and only while sound is on.
         */
        public void keyPressed(int keyCode) {
            playSound(-1);
            if (state == STATE_INTRO) {
                // The state changes before playSound so the intro tune is not blocked by the
                // STATE_INTRO check.
                state = STATE_MAIN_MENU;
                // start sound
                playSound(0);
                return;
            } else if (state == STATE_MAIN_MENU && !menu.isVisible()) {
                isPause = true;
                menu.setVisible(true);
                return;
            }

            // "View" high scores
            if (state == STATE_MAIN_MENU && highScores.isActive()) {
                switch (keyCode) {
                    // '8' key
                    case KEY_NUM8:
                    case -2: // down
                        highScores.scrollDown();
                        break;
                    // '2' key
                    case KEY_NUM2:
                    case -1: // up
                        highScores.scrollUp();
                        break;
                    case -5: // fire, center
                    case -6:
                    case -7:
                    case 32:
                        // A fire or soft key first closes an open picture and only closes the page
                        // on a second press.
                        if (!highScores.isShowingFish()) {
                            highScores.setActive(false);
                        } else {
                            highScores.setShowingFish(false);
                        }
                        break;
                }
                // use the key-press to show fish
                highScores.showFishForKey(keyCode);
                return;
            }
            // Lists every state except STATE_INTRO, which has already returned above.
            boolean inGame = (state == STATE_MAIN_MENU) ||
                    (state == STATE_GAME_MENU) ||
                    (state == STATE_FISHING) ||
                    (state == STATE_PULL_UP) ||
                    (state == STATE_RESULT) ||
                    (state == STATE_CATCH) ||
                    (state == STATE_CATCH_END) ||
                    (state == STATE_FINAL);
            boolean softKey = keyCode == -6 || keyCode == -7;
            if (inGame && !menu.isVisible() && softKey) {
                // soft key opens the menu
                isPause = true;
                menu.setVisible(true);
                return;
            } else if (inGame && menu.isVisible() && softKey) {
                // left soft key selects the menu item
                if (keyCode == -6) {
                    isPause = false;
                    menuAction(cmd[cursor]);
                    return;
                }
                // The right soft key closes menu levels 1 to 3 and resumes. In other levels it
                // returns to the main menu through action 17. This branch does not return, so the
                // key also reaches the game handling below.
                if (menuLevel != 1 && menuLevel != 2 && menuLevel != 3) {
                    menuAction(17);
                } else {
                    isPause = false;
                    menu.setVisible(false);
                }
            } else if (inGame && menu.isVisible()) {
                // move the menu cursor
                switch (keyCode) {
                    case -2:
                        cursor++;
                        // The cursor wraps at both ends of the cursorMax items.
                        if (cursor >= cursorMax) cursor = 0;
                        break;
                    case -1:
                        cursor--;
                        if (cursor < 0) cursor = (byte) (cursorMax - 1);
                        break;
                }
                return;
            }

            if (isPause) return; // check pause flag
            // choose area on game menu
            if (state == STATE_GAME_MENU) {
                // Keys 1 to 4 choose an area and start fishing. The sound and the spot roll below
                // run for any key on this screen, so other keys reroll nSpot while staying here.
                switch (keyCode) {
                    case KEY_NUM1:
                        areaIndex = 0;
                        state = STATE_FISHING;
                        break;
                    case KEY_NUM2:
                        areaIndex = 1;
                        state = STATE_FISHING;
                        break;
                    case KEY_NUM3:
                        areaIndex = 2;
                        state = STATE_FISHING;
                        break;
                    case KEY_NUM4:
                        areaIndex = 3;
                        state = STATE_FISHING;
                        break;
                }
                playSound(2);
                // randomInt(0, 4) gives spot 0 to 3.
                nSpot = randomInt(0, 4);
            }
            // cast to one of 6 points
            else if (state == STATE_FISHING && !hooked) {
                // Keys 1 to 6 pick cast point 0 to 5 and start the bite countdown through
                // rollCatch; other keys only play the sound.
                switch (keyCode) {
                    case KEY_NUM1:
                        castPoint = 0;
                        rollCatch();
                        break;
                    case KEY_NUM2:
                        castPoint = 1;
                        rollCatch();
                        break;
                    case KEY_NUM3:
                        castPoint = 2;
                        rollCatch();
                        break;
                    case KEY_NUM4:
                        castPoint = 3;
                        rollCatch();
                        break;
                    case KEY_NUM5:
                        castPoint = 4;
                        rollCatch();
                        break;
                    case KEY_NUM6:
                        castPoint = 5;
                        rollCatch();
                        break;
                }
                playSound(2);
            } else if (state == STATE_FISHING && hooked) {
                switch (keyCode) {
                    case KEY_NUM5:
                        // hook the fish if inside the time window
                        if (nCount >= hitWindowMin && nCount < hitWindowMax) {
                            playSound(2);
                            state = STATE_PULL_UP;
                            // Starts the fish above the hit box, so the first hit needs some
                            // movement.
                            targetX = 34;
                            targetY = 20;
                        } else {
                            playSound(6);
                            state = STATE_RESULT;
                            nResultTick = 0;
                        }
                        break;
                }
            }// pull up the fish
            else if (state == STATE_PULL_UP) {
                if (keyCode == KEY_NUM2) {
                    moveTargetUp();
                }
                else if (keyCode == KEY_NUM4) {
                    moveTargetLeft();
                }
                else if (keyCode == KEY_NUM6) {
                    moveTargetRight();
                }
                else if (keyCode == KEY_NUM8) {
                    moveTargetDown();
                }
            } else if ((state == STATE_RESULT) || (state == STATE_CATCH_END)) {
                // Keys are ignored for the first 10 ticks so a held key does not skip the result.
                if (nResultTick > 10) {
                    nResultTick = 0;
                    // Only index 8 leads to the final screen; other catches return straight to
                    // fishing.
                    if (state == STATE_CATCH_END && fishIndex == GIRL_INDEX) {
                        loadFishImage(4);
                        playSound(6);
                        state = STATE_FINAL;
                    } else
                        state = STATE_FISHING;
                }
            } else if (state == STATE_FINAL) {
                if (nResultTick > 10) {
                    nResultTick = 0;
                    state = STATE_FISHING;
                }
            }
        }

        /**
         * Sets the bite delay, the window and a weight bonus from nSpot, then picks a kind and its
         * base weight. randomInt excludes its upper bound, so the kind is 0 to 9 and Barbel weighs
         * 10 to 59. Spot bonuses are 1..2, 3..5, 6..7 and 8..10. The total weight sets the hits
         * needed; for example, a Barbel of 42 at spot 2 plus 6 gives 48 and needs 6 hits.
         */
        public void rollCatch() {
            hooked = true;
            // wait a random time for the bite
            nCount = randomInt(40, 70);
            int spotWeight = 0;
            switch (nSpot)
            {
                case 0:
                    hitWindowMax = 5;
                    hitWindowMin = -5;
                    spotWeight = randomInt(1, 3);
                    break;
                case 1:
                    hitWindowMax = 4;
                    hitWindowMin = -4;
                    spotWeight = randomInt(3, 6);
                    break;
                case 2:
                    hitWindowMax = 3;
                    hitWindowMin = -3;
                    spotWeight = randomInt(6, 8);
                    break;
                case 3:
                    hitWindowMax = 2;
                    hitWindowMin = -2;
                    spotWeight = randomInt(8, 11);
                    break;
            }
            fishIndex = randomInt(0, owner.fishNames.length);
            switch (fishIndex) {
                case 0:
                    nFishWeight = randomInt(5, 15);
                    break;
                case 1:
                    nFishWeight = randomInt(5, 30);
                    break;
                case 2:
                    nFishWeight = randomInt(5, 30);
                    break;
                case 3:
                    nFishWeight = randomInt(10, 60);
                    break;
                case 4:
                    nFishWeight = randomInt(10, 60);
                    break;
                case 5:
                    nFishWeight = randomInt(15, 60);
                    break;
                case 6:
                    nFishWeight = randomInt(10, 40);
                    break;
                case 7:
                    nFishWeight = randomInt(50, 110);
                    break;
                case 8:
                    nFishWeight = 90;
                    break; // fixed weight - girl
                case 9:
                    nFishWeight = 60;
                    break; // and mermaid
                case 10:
                    nFishWeight = 15;
                    break;
            }
            // The bonus is added after the base weight, so even the fixed-weight kinds vary by
            // spot.
            nFishWeight += spotWeight;
            if (nFishWeight <= 5) {
                requiredHits = 3;
            } else if (nFishWeight <= 20) {
                requiredHits = 4;
            } else if (nFishWeight <= 40) {
                requiredHits = 5;
            } else if (nFishWeight <= 80) {
                requiredHits = 6;
            } else {
                requiredHits = 7;
            }
        }

        /**
         * Only kinds below 8 enter the score table, so kinds 8 and 9 never appear there. The
         * picture loads for every kind.
         */
        public void recordCatch() {
            // check for high score
            if (fishIndex < GIRL_INDEX) {
                highScores.addRecord(fishIndex, nFishWeight);
            }
            loadFishImage(3);
        }

        /**
         * These moves do no bounds check of their own; drawCatch pushes the fish back from the
         * edges on the next frame.
         */
        public void moveTargetDown() {
            targetY += 2;
        }

        public void moveTargetLeft() {
            targetX -= 2;
        }

        public void moveTargetRight() {
            targetX += 2;
        }

        public void moveTargetUp() {
            targetY -= 2;
        }

        /**
         * Only copies the finished back buffer; all drawing happens on the game thread in update.
         */
        public void paint(Graphics g) {
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * menuLevel indexes menuItems. cursor indexes cmd, and cursorMax is the item count without
         * the end marker.
         */
        int menuLevel;
        byte cursor, cursorMax;

        /**
         * Fills the unused slots of cmd.
         */
        private final static int ACTION_NONE = -1;

        /**
         * Clears cmd, then copies the chosen row including its end marker. Level 0 has no items,
         * so it returns before the toggles. With sound on, a toggle slot holds 3 ("Sound on")
         * instead of 4, at slot 0 in settings or slot 2 in the game menus; vibration uses 5 and
         * slots 1 and 3 the same way.
         */
        public void setMenu(int menuLevel) {
            this.menuLevel = menuLevel;
            for (int i = 0; i < cmd.length; i++) cmd[i] = ACTION_NONE;
            cursorMax = (byte) (menuItems[menuLevel].length - 1);
            System.arraycopy(menuItems[menuLevel], 0, cmd, 0, menuItems[menuLevel].length);
            if (cursorMax <= 0) return;

            // toggle entries follow the current sound and vibration settings
            if (isSoundOn) {
                if (menuLevel == 4) cmd[0] = 3;
                else if (menuLevel == 2 || menuLevel == 3)
                    cmd[2] = 3;
            }
            if (isVibrateOn) {
                if (menuLevel == 4) cmd[1] = 5;
                else if (menuLevel == 2 || menuLevel == 3)
                    cmd[3] = 5;
            }
            // select resume
            if (menuLevel == 2) cursor = 6;
            else cursor = 0;
        }

        /**
         * Activation makes drawMainMenu and keyPressed hand the screen and keys to the page.
         */
        void openPage(String title, String lines[]) {
            highScores.open(title, lines);
            highScores.setActive(true);
        }


        /**
         * Runs the action for a code from cmd. Codes 3 to 6 flip a setting and rewrite the visible
         * toggle slot: slots 0 and 1 when the state is the main menu, where the settings layout
         * applies, and slots 2 and 3 otherwise. Code 10 switches to the paused menu, so the next
         * soft key offers Resume (9), which switches back to level 2.
         */
        void menuAction(int action) {
            switch (action) {
                case 0: // new game
                    menu.setTitle("Game menu");
                    setMenu(2);
                    menu.setVisible(false);
                    playSound(1);
                    nCount = 0;
                    state = STATE_GAME_MENU;
                    break;
                case 1: // high scores
                    openPage("High Scores", null);
                    break;
                case 2: // instructions
                    openPage("Instructions", instructions);
                    break;
                case 3: // sound off
                    isSoundOn = false;
                    if (state == STATE_MAIN_MENU) {
                        cmd[0] = 4;
                    } else cmd[2] = 4;
                    break;
                case 4: // sound on
                    isSoundOn = true;
                    if (state == STATE_MAIN_MENU) {
                        cmd[0] = 3;
                    } else cmd[2] = 3;
                    break;
                case 5: // vibration off
                    isVibrateOn = false;
                    if (state == STATE_MAIN_MENU) {
                        cmd[1] = 6;
                    } else cmd[3] = 6;
                    break;
                case 6: // vibration on
                    isVibrateOn = true;
                    if (state == STATE_MAIN_MENU) {
                        cmd[1] = 5;
                    } else cmd[3] = 5;
                    break;
                case 9: // resume
                    setMenu(2);
                    isPause = false;
                    menu.setVisible(false);
                    break;
                case 10: // pause
                    setMenu(3);
                    isPause = true;
                    menu.setVisible(false);
                    repaint();
                    break;
                case 11: // restart
                    menu.setTitle("Game menu");
                    hooked = false;
                    hits = 0;
                    misses = 0;
                    isPause = false;
                    setMenu(2);
                    menu.setVisible(false);
                    state = STATE_GAME_MENU;
                    break;
                case 12: // back to main menu
                    setMenu(1);
                    menu.setTitle("Main menu");
                    hooked = false;
                    hits = 0;
                    misses = 0;
                    isPause = false;
                    menu.setVisible(false);
                    state = STATE_MAIN_MENU;
                    break;
                case 13: // exit
                    menu.setVisible(false);
                    quit();
                    break;
                case 14: // credits
                    openPage("Credits", creditsText);
                    break;
                case 15:
                    menu.setVisible(false);
                    break;
                case 16:
                    menu.setVisible(false);
                    break;
                case 17: // show main menu
                    setMenu(1);
                    menu.setTitle("Main menu");
                    menu.setVisible(true);
                    repaint();
                    break;
                case 18: // settings
                    setMenu(4);
                    menu.setTitle("Settings");
                    menu.setVisible(true);
                    repaint();
                    break;
                case 19:
                case 20:
                    menu.setVisible(false);
                    break;
            }
        }

        /**
         * Called last by the in-game draw routines, so the menu sits above the scene and the pause
         * box.
         */
        public void drawMenuIfVisible() {
            if (menu.isVisible()) menu.drawMenu(owner.graphics, cursor, cursorMax, cmd);
        }

        /**
         * Needed by screens whose pictures do not cover the whole buffer.
         */
        public void clearScreen() {
            owner.graphics.setColor(0xFFFFFF);// cls
            owner.graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
        }

        /**
         * Keeps a steady frame rate by sleeping frameDelay minus the render time, but never less
         * than 25 ms. For example, a 40 ms render sleeps 110 ms, and a 140 ms render sleeps 25.
         * The splash counter stops at 15, the value drawSplash waits for.
         */
        public void run() {
            long time1, time2;
            for (; ; ) {
                time1 = System.currentTimeMillis();
                // render page
                update();
                time2 = System.currentTimeMillis();
                long sleepTime = frameDelay - (time2 - time1);
                sleep(sleepTime > 25 ? sleepTime : 25);
                // for the intro screen
                if (nTickSplash < 15) {
                    nTickSplash++;
                }
            }
        }// run

        /**
         * An interruption only ends the sleep early; the loop goes on.
         */
        public void sleep(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Returns min up to max - 1 for a non-negative draw; randomInt(40, 70) gives 40 to 69.
         */
        private int randomInt(int min, int max) {
            return Math.abs(rand.nextInt()) % (max - min) + min;
        }

        /**
         * The unsigned shift clears the sign bit so the remainder is 0 to max - min - 1;
         * randomSigned(-2, 2) gives -2 to 1.
         */
        private int randomSigned(int min, int max) {
            return (rand.nextInt() >>> 1) % (max - min) + min;
        }

        /**
         * Starts a 300 ms vibration at level 50 when vibration is on; an IllegalStateException
         * from the device is ignored.
         */
        public void vibrate() {
            if (isVibrateOn) {
                try {
                    DeviceControl.startVibra(50, 300);
                } catch (IllegalStateException e) {
                }
            }

        }

        // draw pause sign
        public void drawPauseLabel() {
            // Draws the box and label in the middle of whatever the current screen has drawn.
            if (isPause) {
                owner.graphics.setColor(0x000000);
                owner.graphics.drawImage(boxImage, owner.screenWidth / 2, owner.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                owner.graphics.drawString("Pause", 33, 27, Graphics.TOP | Graphics.LEFT);
            }
        }

        /**
         * Calls destroyApp and then tells the platform the MIDlet has ended.
         */
        public void quit() {
            owner.destroyApp(false);
            owner.notifyDestroyed();
        }

        /**
         * Allocates exactly size bytes and fills them with one read call; errors are printed and
         * the buffer, or null, is returned anyway.
         */
        private byte[] loadResource(String resName, int size) {
            byte[] result = null;
            try {
                InputStream is = this.getClass().getResourceAsStream("/" + resName);
                result = new byte[size];
                is.read(result, 0, size);
                is.close();
            } catch (Exception e) {
                System.out.println("error " + e);
            }

            return result;
        }

        /**
         * Stops every tone that is playing, so at most one plays, and then plays tone n once. A
         * value outside 0 to 6 only stops tones. The final stopVibra ends vibration started by
         * vibrate. Nothing happens at all, not even stopping, while sound is off or during the
         * intro.
         */
        private void playSound(int n) {
            if (isSoundOn && state != STATE_INTRO) {
                if (introSound.getState() == Sound.SOUND_PLAYING) introSound.stop();
                if (startSound.getState() == Sound.SOUND_PLAYING) startSound.stop();
                if (eatSound.getState() == Sound.SOUND_PLAYING) eatSound.stop();
                if (checkSound.getState() == Sound.SOUND_PLAYING) checkSound.stop();
                if (catchSound.getState() == Sound.SOUND_PLAYING) catchSound.stop();
                if (showSound.getState() == Sound.SOUND_PLAYING) showSound.stop();
                if (failSound.getState() == Sound.SOUND_PLAYING) failSound.stop();

                try {
                    switch (n) {
                        case 0:
                            introSound.play(1);
                            break;
                        case 1:
                            startSound.play(1);
                            break;
                        case 2:
                            eatSound.play(1);
                            break;
                        case 3:
                            checkSound.play(1);
                            break;
                        case 4:
                            catchSound.play(1);
                            break;
                        case 5:
                            showSound.play(1);
                            break;
                        case 6:
                            failSound.play(1);
                            break;
                    }
                    DeviceControl.stopVibra();
                } catch (IllegalArgumentException ex) {
                }
            }
        }

    }
}
