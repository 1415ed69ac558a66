import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Quit ends the MIDlet, so it runs in a JVM and MicroEmulator of its own.
 */
public class QuitTest {

    @Test
    public void quitInTheMainMenuEndsTheMIDlet() throws Exception {
        // openMenu and press act on BowlingTest.canvas, so it has to be set first.
        BowlingTest.canvas = BowlingTest.start();
        MIDlet bowling = BowlingTest.midlet();
        BowlingTest.openMenu(5);
        BowlingTest.press(Canvas.KEY_NUM5);
        BowlingTest.waitFor(() -> BowlingTest.midlet() != bowling);
    }
}
