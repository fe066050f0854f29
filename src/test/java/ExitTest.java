import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Game.mainMenu();
        Game.keys('5', -1, -6); // up from New game wraps to Exit
        // The game has ended once the bridge reports a different MIDlet, or none.
        assertTrue(Game.await(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet));
    }
}
