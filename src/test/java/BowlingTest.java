import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet as MicroEmulator's headless host runs it, with an in-memory record store.
 */
public class BowlingTest {
    static BowlingCanvas canvas;
    static Set<Integer> statesSeen = new HashSet<Integer>();

    /** Starts the MIDlet and waits for the title, noting each state it passes on the way. */
    static BowlingCanvas start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "Bowling"});
        waitFor(() -> {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            return midlet instanceof Bowling && Display.getDisplay(midlet).getCurrent() instanceof BowlingCanvas;
        });
        BowlingCanvas started = (BowlingCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        waitFor(() -> {
            statesSeen.add(started.nState);
            return started.nState == BowlingCanvas.STATE_TITLE;
        });
        return started;
    }

    static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static Object field(String name) throws Exception {
        Field f = BowlingCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    @BeforeClass
    public static void startMIDlet() throws Exception {
        canvas = start();
    }

    @Test
    public void startLoadsEveryImageAndTuneAndReachesTheTitle() throws Exception {
        assertTrue(statesSeen.contains(BowlingCanvas.STATE_COM2US));
        for (Object image : (Object[]) field("IMAGES")) {
            assertNotNull(image);
        }
        for (Object sound : (Object[]) field("SOUNDS")) {
            assertNotNull(sound);
        }
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
    }
}
