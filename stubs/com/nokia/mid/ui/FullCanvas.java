// Stand-in for the Nokia UI API of the phone: a canvas that takes the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, no KEY_SOFTKEY constants, so soft keys arrive as raw codes.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // no title or soft key labels: the full screen, and the soft keys reach keyPressed
        setFullScreenMode(true);
    }
}
