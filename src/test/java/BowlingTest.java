/*
 * Runs the bowling MIDlet under JUnit: start() launches it once per class in MicroEmulator's
 * headless host, and every test then works on the shared static canvas, which backToTitle resets
 * before each test. Keys reach the canvas through press, either as an instant press and release or
 * held until a condition holds, and waitFor polls such conditions every 5 ms for up to 30 seconds.
 * Private members are read and called by reflection through field and call, and saved data is read
 * back from the "com2us" record store. Tests of live play wait on the canvas's play and control
 * status fields rather than on fixed delays, since the game advances them while the test polls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet as MicroEmulator's headless host runs it, with an in-memory record store.
 */
public class BowlingTest {
    /**
     * Set by startMIDlet and shared by all tests; QuitTest also assigns it, so the helpers act on
     * whichever canvas was started last.
     */
    static BowlingCanvas canvas;
    /**
     * Filled only while start waits for the title, so it holds the state values seen at each 5 ms
     * poll; a state shorter than one poll may not appear.
     */
    static Set<Integer> statesSeen = new HashSet<Integer>();

    /**
     * Whatever MIDlet the bridge holds now; once QuitTest's quit ends the MIDlet this value
     * changes, which is how that test notices.
     */
    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and waits for the title, noting each state it passes on the way. */
    static BowlingCanvas start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "Bowling"});
        // The current MIDlet and displayable may not be set yet when main returns, so both are
        // polled before the cast below.
        waitFor(() -> midlet() instanceof Bowling && Display.getDisplay(midlet()).getCurrent() instanceof BowlingCanvas);
        BowlingCanvas started = (BowlingCanvas) Display.getDisplay(midlet()).getCurrent();
        // Each poll records the current state, so the set gathers the states passed before the
        // title, which the first test checks.
        waitFor(() -> {
            statesSeen.add(started.nState);
            return started.nState == BowlingCanvas.STATE_TITLE;
        });
        return started;
    }

    /**
     * Fails with "timed out" once 30000 ms have passed; the check runs before any sleep, so a
     * condition that already holds returns at once.
     */
    static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!check.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Press and release in one go, for keys the canvas acts on inside keyPressed; callers assert
     * the result straight after.
     */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Holds a key in play until the game has acted on it, as a player does. */
    static void press(int keyCode, BooleanSupplier done) throws Exception {
        // The key stays down while waitFor polls, so a game that reads held keys on its own tick
        // still sees it; it is released only once done holds.
        canvas.keyPressed(keyCode);
        waitFor(done);
        canvas.keyReleased(keyCode);
    }

    /**
     * Invokes the first method of that name that getDeclaredMethods returns, an order Java does
     * not specify, whatever its parameters; the arguments must match that method's parameter
     * types.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : BowlingCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Reads a field declared on BowlingCanvas itself, private ones included; primitives come back
     * boxed, so callers cast to Integer or compare with equals. A missing name becomes an
     * AssertionError that fails the test.
     */
    static Object field(String name) {
        try {
            Field f = BowlingCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the main menu from the title and moves to an item. */
    static void openMenu(int item) throws Exception {
        // -6, the left soft key, opens the menu from the title.
        press(-6);
        assertEquals(BowlingCanvas.STATE_MENU, canvas.nState);
        // Steps down with 8 until the index matches, so the item must be one the menu reaches or
        // this loop does not end.
        while ((Integer) field("nMenuIndex") != item) {
            press(Canvas.KEY_NUM8);
        }
    }

    static byte[] record(int recordId) throws Exception {
        // false means the store is not created, so it must already exist; it is closed again after
        // one record is read.
        RecordStore store = RecordStore.openRecordStore("com2us", false);
        byte[] data = store.getRecord(recordId);
        store.closeRecordStore();
        return data;
    }

    /** The ranking as the record store keeps it, records 3 to 7. */
    static int[] storedRanking() throws Exception {
        int[] ranking = new int[BowlingCanvas.RANKING_COUNT];
        for (int i = 0; i < ranking.length; i++) {
            // Record 3 + i holds rank i as a 4-byte big-endian int, ByteBuffer's default order;
            // bytes 00 00 01 2D read as 301.
            ranking[i] = ByteBuffer.wrap(record(3 + i)).getInt();
        }
        return ranking;
    }

    /** Plays from the title up to the first ball's control step. */
    static void play() throws Exception {
        // 5 on the title starts a game; the first ball is ready once play status reaches the
        // control step.
        press(Canvas.KEY_NUM5);
        waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL);
    }

    /** 5 fixes the position, 5 the hook and 5, once the power gauge moves, throws. */
    static void throwBall() throws Exception {
        press(Canvas.KEY_NUM5, () -> canvas.nControlStatus == BowlingCanvas.CONTROL_SET_HOOK);
        press(Canvas.KEY_NUM5, () -> canvas.nControlStatus == BowlingCanvas.CONTROL_SET_POWER);
        // The throwing press waits until the gauge has left zero; each press before it is held
        // until the control status shows the step was taken.
        waitFor(() -> canvas.nPower > 0);
        press(Canvas.KEY_NUM5, () -> canvas.nPlayStatus != BowlingCanvas.STATUS_PLAY_CONTROL);
    }

    /** Fills the board frame by frame and runs the result step on each; returns the board's totals. */
    static int[] totals(int[][] frames) throws Exception {
        // An off-screen image gives paintPlaying a Graphics to draw into; only the totals it
        // leaves in lscore are checked.
        Graphics g = Image.createImage(canvas.SCREEN_WIDTH, canvas.SCREEN_HEIGHT).getGraphics();
        // Totals are worked out in the result step, so the status is set before any frame is
        // painted.
        canvas.nPlayStatus = BowlingCanvas.STATUS_PLAY_SHOW_RESULT;
        for (int k = 0; k < frames.length; k++) {
            // Pads each frame to three balls with zeros, so {10} becomes {10, 0, 0}.
            int[] balls = Arrays.copyOf(frames[k], 3);
            canvas.score1[k] = balls[0];
            canvas.score2[k] = balls[1];
            canvas.score3[k] = balls[2];
            // Strike and spare flags are set only for frames 1 to 9 (k < 9); the tenth frame's
            // bonus balls are given as its own three balls instead.
            canvas.strike[k] = k < 9 && balls[0] == 10 ? 1 : 0;
            canvas.spare[k] = k < 9 && balls[0] < 10 && balls[0] + balls[1] == 10 ? 1 : 0;
            // The board is totalled as it grows, one painted frame at a time, with the play frame
            // at k.
            canvas.nPlayFrame = k;
            call("paintPlaying", g);
        }
        // Only the first frames.length totals are compared.
        return Arrays.copyOf(canvas.lscore, frames.length);
    }

    /**
     * Starting once per class keeps one MIDlet instance for every test.
     */
    @BeforeClass
    public static void startMIDlet() throws Exception {
        canvas = start();
    }

    /** Each test starts on a fresh title. */
    @Before
    public void backToTitle() {
        // Clears the score and returns to the title so a game or menu left open by one test does
        // not carry into the next; other fields, such as the ranking, are kept.
        canvas.nScore = 0;
        canvas.setCurrentState(BowlingCanvas.STATE_TITLE);
    }

    @Test
    public void startLoadsEveryImageAndTuneAndReachesTheTitle() throws Exception {
        // Checks start passed both intro states and that each entry of the image and sound arrays
        // is set.
        assertTrue(statesSeen.contains(BowlingCanvas.STATE_OPERATOR));
        assertTrue(statesSeen.contains(BowlingCanvas.STATE_COM2US));
        for (Object image : (Object[]) field("IMAGES")) {
            assertNotNull(image);
        }
        for (Object sound : (Object[]) field("SOUNDS")) {
            assertNotNull(sound);
        }
    }

    @Test
    public void resultStepScoresByTenPinRules() throws Exception {
        // Strike then 7,3: 10+7+3 = 20; spare then 9: 20+10+9 = 39; open 9,0: 39+9 = 48.
        assertArrayEquals(new int[] {20, 39, 48}, totals(new int[][] {{10}, {7, 3}, {9, 0}}));
        backToTitle();
        // Two strikes then 3,4: 10+10+3 = 23, 23+10+3+4 = 40, 40+7 = 47.
        assertArrayEquals(new int[] {23, 40, 47}, totals(new int[][] {{10}, {10}, {3, 4}}));
        backToTitle();
        // Spare 6,4 with a strike next: 20; strike then 2,5: 20+17 = 37; 37+7 = 44.
        assertArrayEquals(new int[] {20, 37, 44}, totals(new int[][] {{6, 4}, {10}, {2, 5}}));
        backToTitle();
        // Eight open frames of 7 reach 56; a strike followed by 7,3 adds 20 for 76; the tenth
        // frame counts 7+3+5 = 15 for 91.
        assertArrayEquals(new int[] {7, 14, 21, 28, 35, 42, 49, 56, 76, 91},
                totals(new int[][] {{3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {10}, {7, 3, 5}}));
        backToTitle();
        // Twelve strikes score 30 per frame, 300 in all.
        assertArrayEquals(new int[] {30, 60, 90, 120, 150, 180, 210, 240, 270, 300},
                totals(new int[][] {{10}, {10}, {10}, {10}, {10}, {10}, {10}, {10}, {10}, {10, 10, 10}}));
    }

    @Test
    public void pauseFromTheHostOpensThePauseMenuAndBackResumes() throws Exception {
        // A host pause on the title leaves the state unchanged, whereas mid-throw it opens the
        // pause menu.
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
        play();
        press(Canvas.KEY_NUM5, () -> canvas.nControlStatus == BowlingCanvas.CONTROL_SET_HOOK);
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        assertEquals(BowlingCanvas.STATE_PAUSE, canvas.nState);
        // -7, the right soft key, resumes play at the hook step that had been reached.
        press(-7);
        assertEquals(BowlingCanvas.STATE_RUN, canvas.nState);
        assertEquals(BowlingCanvas.STATUS_PLAY_CONTROL, canvas.nPlayStatus);
        assertEquals(BowlingCanvas.CONTROL_SET_HOOK, canvas.nControlStatus);
    }

    @Test
    public void aNewBallStartsWithThePowerGaugeAtZero() throws Exception {
        play();
        throwBall();
        // After the throw the game either returns to control for a second ball or shows the
        // result; in that case 5 moves on and the test waits for the next ball's control step.
        waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL || canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_SHOW_RESULT);
        if (canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_SHOW_RESULT) {
            press(Canvas.KEY_NUM5, () -> canvas.nPlayStatus != BowlingCanvas.STATUS_PLAY_SHOW_RESULT);
            waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL);
        }
        assertEquals(0, canvas.nPower);
    }

    @Test
    public void pinFiveKnocksOnPinsOnASecondBall() throws Exception {
        canvas.nBallThrowCnt = 2;
        // With two balls thrown, searching from pin 5 in both directions fills only knockOn2Flag,
        // each set index holding its own pin number, while knockOnFlag stays all zero.
        call("searchNextPin", 5, 10, 0);
        call("searchNextPin", 5, -10, 0);
        assertArrayEquals(new int[] {0, 0, 0, 0, 4, 0, 6, 0, 8, 9, 0}, canvas.knockOn2Flag);
        assertArrayEquals(new int[11], canvas.knockOnFlag);
    }

    @Test
    public void theFrameAfterAFirstFrameStrikeTakesTheStrikeRule() throws Exception {
        // Frame index 1 after a strike in frame 0; each of twenty setMoveXY calls must leave the
        // threshold at -3 or below.
        canvas.nPlayFrame = 1;
        canvas.strike[0] = 1;
        for (int i = 0; i < 20; i++) {
            call("setMoveXY", 1);
            assertTrue((Integer) field("nKnockOnThreshold") <= -3);
        }
    }

    @Test
    public void theLeftSoftKeyOpensTheMenuWhereUpFromPlayWrapsToQuit() throws Exception {
        openMenu(0);
        // Up (2) from the first item wraps to index 5, the last; -7 then returns to the title.
        press(Canvas.KEY_NUM2);
        assertEquals(5, field("nMenuIndex"));
        press(-7);
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
    }

    @Test
    public void instructionsScrollAsFarAsTheTextGoes() throws Exception {
        openMenu(1);
        press(Canvas.KEY_NUM5);
        assertEquals(BowlingCanvas.STATE_HELP, canvas.nState);
        // Twenty presses of 8 go past the end, so the index shows where scrolling stops.
        for (int i = 0; i < 20; i++) {
            press(Canvas.KEY_NUM8);
        }
        // Lines that fit: view height less 20 pixels, over the medium font's height; the last
        // start index is the text length less that, never below 0.
        int nNumLines = (canvas.VIEW_HEIGHT - 20) / canvas.FONT_MEDIUM.getHeight();
        assertEquals(Math.max(0, canvas.nInstructionsLength - nNumLines), field("nHelpIndex"));
        press(-7);
        assertEquals(BowlingCanvas.STATE_MENU, canvas.nState);
    }

    @Test
    public void aboutOpensFromTheMenuAndBackReturns() throws Exception {
        openMenu(4);
        press(Canvas.KEY_NUM5);
        assertEquals(BowlingCanvas.STATE_ABOUT, canvas.nState);
        press(-7);
        assertEquals(BowlingCanvas.STATE_MENU, canvas.nState);
    }

    @Test
    public void soundOffIsSavedWithTheTitleReadBackAndStartsNoTune() throws Exception {
        openMenu(3);
        press(Canvas.KEY_NUM5);
        assertEquals(BowlingCanvas.STATE_SETUP, canvas.nState);
        // -6 in setup toggles the first setting, off, on, then off again; two -7 presses leave
        // setup and then the menu.
        press(-6);
        assertEquals(BowlingCanvas.SETTING_OFF, canvas.byGameSetting[0]);
        press(-6);
        assertEquals(BowlingCanvas.SETTING_ON, canvas.byGameSetting[0]);
        press(-6);
        press(-7);
        press(-7);
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
        assertNull(field("currentSound"));
        // Record 1 holds the settings with sound first; clearing the array and reloading checks
        // the stored value is read back.
        assertEquals(BowlingCanvas.SETTING_OFF, record(1)[0]);
        canvas.byGameSetting = new byte[4];
        canvas.loadData();
        assertEquals(BowlingCanvas.SETTING_OFF, canvas.byGameSetting[0]);

        // Turning sound on again must start a tune on the title.
        openMenu(3);
        press(Canvas.KEY_NUM5);
        press(-6);
        press(-7);
        press(-7);
        assertNotNull(field("currentSound"));
    }

    @Test(timeout = 300000)
    public void aWholeGameEndsWithItsScoreRankedAndStored() throws Exception {
        play();
        int board = -1;
        while (canvas.nState == BowlingCanvas.STATE_RUN) {
            if (canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL) {
                int nBallX = (Integer) field("nBallX");
                // Moves the ball one step toward x = 89 before each throw, 6 right when left of it
                // and 4 otherwise, holding the key until nBallX changes; the boxed values are
                // compared with equals.
                press(nBallX < 89 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, () -> !field("nBallX").equals(nBallX));
                throwBall();
            } else if (canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_SHOW_RESULT) {
                // the result step totals the board on each tick
                Thread.sleep(300);
                // Keeps the latest tenth-frame total, which the final result screen leaves as the
                // whole board's score.
                board = canvas.lscore[9];
                // Holding 5 ends once the result step is left or the game itself is over.
                press(Canvas.KEY_NUM5, () -> canvas.nPlayStatus != BowlingCanvas.STATUS_PLAY_SHOW_RESULT || canvas.nState != BowlingCanvas.STATE_RUN);
            }
            Thread.sleep(5);
        }
        assertEquals(BowlingCanvas.STATE_GAMEOVER, canvas.nState);
        assertEquals(board, canvas.nScore);
        int score = canvas.nScore;
        // -6 from game over returns to the title; the score menu item (2) then shows the ranking,
        // which must hold the score and match records 3 to 7.
        press(-6);
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
        openMenu(2);
        press(Canvas.KEY_NUM5);
        assertEquals(BowlingCanvas.STATE_SCORE, canvas.nState);
        assertTrue(Arrays.stream(canvas.nHighScore).anyMatch(ranked -> ranked == score));
        assertArrayEquals(canvas.nHighScore, storedRanking());
    }

    @Test
    public void retryRanksTheScoreAndStartsANewGame() throws Exception {
        // 301 is above the 300 a board can reach, so it must rank first.
        canvas.nScore = 301;
        canvas.setCurrentState(BowlingCanvas.STATE_GAMEOVER);
        // -7 at game over ranks and stores the score, then starts again at frame 0.
        press(-7);
        assertEquals(301, canvas.nHighScore[0]);
        assertEquals(301, storedRanking()[0]);
        assertEquals(BowlingCanvas.STATE_RUN, canvas.nState);
        waitFor(() -> canvas.nPlayStatus == BowlingCanvas.STATUS_PLAY_CONTROL);
        assertEquals(0, canvas.nPlayFrame);
    }

    @Test
    public void thePauseMenuOffersNoPlayResumesAndQuitsToTheTitle() throws Exception {
        play();
        press(-7);
        assertEquals(BowlingCanvas.STATE_PAUSE, canvas.nState);
        // Up from the pause menu to the last index, 5; 8 then wraps to 1, so index 0 is not
        // reached.
        while ((Integer) field("nPauseIndex") != 5) {
            press(Canvas.KEY_NUM2);
        }
        press(Canvas.KEY_NUM8);
        assertEquals(1, field("nPauseIndex"));
        // -7 resumes; a second -7 pauses again, and 2 then 5 picks the item that quits to the
        // title.
        press(-7);
        assertEquals(BowlingCanvas.STATE_RUN, canvas.nState);
        press(-7);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        assertEquals(BowlingCanvas.STATE_TITLE, canvas.nState);
    }
}
