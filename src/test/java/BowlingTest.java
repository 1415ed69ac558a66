import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet as MicroEmulator's headless host runs it, with an in-memory record store.
 */
public class BowlingTest {
    static BowlingCanvas canvas;

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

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

    static Object call(String name, Object... args) throws Exception {
        for (Method m : BowlingCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(String name) throws Exception {
        Field f = BowlingCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    /** Plays from the title up to the first ball's control step. */
    static void play() throws Exception {
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL);
    }

    /** 5 fixes the position, 5 the hook and 5, once the power gauge moves, throws. */
    static void throwBall() throws Exception {
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.nControlStatus == BowlingCanvas.CONTROL_SET_HOOK);
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.nControlStatus == BowlingCanvas.CONTROL_SET_POWER && canvas.nPower > 0);
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.nPlayStatus != BowlingCanvas.STATUS_PLAY_CONTROL);
    }

    /** Fills the board frame by frame and runs the result step on each; returns the board's totals. */
    static int[] totals(int[][] frames) throws Exception {
        Graphics g = Image.createImage(canvas.SCREEN_WIDTH, canvas.SCREEN_HEIGHT).getGraphics();
        canvas.nPlayStatus = BowlingCanvas.STATUS_PLAY_SHOW_RESULT;
        for (int k = 0; k < frames.length; k++) {
            int[] balls = Arrays.copyOf(frames[k], 3);
            canvas.score1[k] = balls[0];
            canvas.score2[k] = balls[1];
            canvas.score3[k] = balls[2];
            canvas.strike[k] = k < 9 && balls[0] == 10 ? 1 : 0;
            canvas.spare[k] = k < 9 && balls[0] < 10 && balls[0] + balls[1] == 10 ? 1 : 0;
            canvas.nPlayFrame = k;
            call("paintPlaying", g);
        }
        return Arrays.copyOf(canvas.lscore, frames.length);
    }

    @BeforeClass
    public static void startMIDlet() throws Exception {
        canvas = start();
    }

    /** Each test starts on a fresh title. */
    @Before
    public void backToTitle() {
        canvas.nScore = 0;
        canvas.setCurrentState(BowlingCanvas.STATE_TITLE);
    }

    @Test
    public void startLoadsEveryImageAndTuneAndReachesTheTitle() throws Exception {
        assertTrue(statesSeen.contains(BowlingCanvas.STATE_OPERATOR));
        assertTrue(statesSeen.contains(BowlingCanvas.STATE_COM2US));
        for (Object image : (Object[]) field("IMAGES")) {
            assertNotNull(image);
        }
        for (Object sound : (Object[]) field("SOUNDS")) {
            assertNotNull(sound);
        }
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
    }

    @Test
    public void resultStepScoresByTenPinRules() throws Exception {
        assertArrayEquals(new int[] {20, 39, 48}, totals(new int[][] {{10}, {7, 3}, {9, 0}}));
        backToTitle();
        assertArrayEquals(new int[] {23, 40, 47}, totals(new int[][] {{10}, {10}, {3, 4}}));
        backToTitle();
        assertArrayEquals(new int[] {20, 37, 44}, totals(new int[][] {{6, 4}, {10}, {2, 5}}));
        backToTitle();
        assertArrayEquals(new int[] {7, 14, 21, 28, 35, 42, 49, 56, 76, 91},
                totals(new int[][] {{3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {10}, {7, 3, 5}}));
        backToTitle();
        assertArrayEquals(new int[] {30, 60, 90, 120, 150, 180, 210, 240, 270, 300},
                totals(new int[][] {{10}, {10}, {10}, {10}, {10}, {10}, {10}, {10}, {10}, {10, 10, 10}}));
    }

    @Test
    public void pauseFromTheHostOpensThePauseMenuAndBackResumes() throws Exception {
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
        play();
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.nControlStatus == BowlingCanvas.CONTROL_SET_HOOK);
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        assertEquals(BowlingCanvas.STATE_PAUSE, canvas.nState);
        press(-7);
        assertEquals(BowlingCanvas.STATE_RUN, canvas.nState);
        assertEquals(BowlingCanvas.STATUS_PLAY_CONTROL, canvas.nPlayStatus);
        assertEquals(BowlingCanvas.CONTROL_SET_HOOK, canvas.nControlStatus);
    }

    @Test
    public void aNewBallStartsWithThePowerGaugeAtZero() throws Exception {
        play();
        throwBall();
        waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL || canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_SHOW_RESULT);
        if (canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_SHOW_RESULT) {
            press(Canvas.KEY_NUM5);
            waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL);
        }
        assertEquals(0, canvas.nPower);
    }

    @Test
    public void pinFiveKnocksOnPinsOnASecondBall() throws Exception {
        canvas.nBallThrowCnt = 2;
        call("searchNextPin", 5, 10, 0);
        call("searchNextPin", 5, -10, 0);
        assertArrayEquals(new int[] {0, 0, 0, 0, 4, 0, 6, 0, 8, 9, 0}, canvas.temp2Flag);
        assertArrayEquals(new int[11], canvas.tempFlag);
    }

    @Test
    public void theFrameAfterAFirstFrameStrikeTakesTheStrikeRule() throws Exception {
        canvas.nPlayFrame = 1;
        canvas.strike[0] = 1;
        for (int i = 0; i < 20; i++) {
            call("setMoveXY", 1);
            assertTrue((Integer) field("tmp") <= -3);
        }
    }
}
