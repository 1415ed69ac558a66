/*
 * Runs a bowling game on a fixed 178 by 208 canvas driven by one background thread. The screen
 * state in nState decides both what paint draws and which key handler keyPressed calls. nState
 * changes only through setCurrentState, which keeps two earlier states so STATE_PREV can step
 * back. After the canvas is shown, run loads one image or sound per pass while two splash screens
 * are up, then reads the saved settings and ranking from a record store. During play, runPlaying
 * handles input and sleeps, while paintPlaying advances a second state machine, nPlayStatus, one
 * step per repaint: aiming gauges, ball roll, a six-frame pin closeup, the clear-bar animation and
 * the score table. Per-frame scores live in parallel arrays indexed by frame 0 to 9, which
 * setScore turns into running totals.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends FullCanvas from the Nokia UI API, which takes the whole display, so the class draws its
 * own command labels in the strip below VIEW_HEIGHT. It handles the raw key codes -6 and -7
 * itself, pairing them with the left and right labels. As a Runnable it supplies the game loop
 * that startCanvas runs on its own thread.
 */
class BowlingCanvas extends FullCanvas implements Runnable {
    /** RGB for Basics */
    protected static final int COLOR_YELLOW = 0x00FFFF00;
    protected static final int COLOR_ORANGE = 0x00FFA200;
    protected static final int COLOR_RED = 0x00FF0000;
    protected static final int COLOR_BROWN = 0x00773300;
    protected static final int COLOR_SKY_BLUE = 0x008CDAFC;
    protected static final int COLOR_WHITE = 0x00FFFFFF;
    protected static final int COLOR_BLACK = 0x00000000;
    protected static final int COLOR_LIGHT_GRAY = 0xC0C0C0;
    protected static final int COLOR_GRAY = 0x808080;
    protected static final int COLOR_DARK_GRAY = 0x404040;
    protected static final int COLOR_BLUE = 0x0000FF;
    protected static final int COLOR_LIGHT_BLUE = 0x8080FF;
    /** RGB for UI */
    protected static final int COLOR_BACKGROUND = COLOR_SKY_BLUE;
    protected static final int COLOR_NORMAL_BLOCK = COLOR_SKY_BLUE;
    protected static final int COLOR_LIST_BG = COLOR_SKY_BLUE;
    protected static final int COLOR_LIST_SHADOW = COLOR_DARK_GRAY;
    protected static final int COLOR_LIST_BORDER = COLOR_BLACK;
    protected static final int COLOR_LIST_PANE = COLOR_WHITE;
    protected static final int COLOR_LIST_TEXT = COLOR_BLACK;
    protected static final int COLOR_LIST_SELECTED = COLOR_LIGHT_BLUE;
    /**
     * A selected-text colour of -1 tells drawItems not to draw the highlighted item a second time,
     * so menus given this value keep black text on the light-blue highlight bar.
     */
    protected static final int COLOR_LIST_SELECTED_TEXT = -1;
    /** C O N S T A N T */
    protected static final int RANKING_COUNT = 5;
    protected static final int HEADER_HEIGHT_MARGIN = 15;

    protected final int SCORE_BOARD_HEIGHT = 25;

    protected final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    protected final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected final Font FONT_SCORE_BOARD = FONT_MEDIUM;

    /**
     * These counts must match the lengths of SETTING_ITEMS and MENU_ITEMS. The key handlers wrap
     * or clamp their indexes with them, and drawItems reads MENU_ITEMS up to index
     * MENU_ITEMS_COUNT - 1.
     */
    protected static final int SETTING_ITEMS_COUNT = 1;
    protected static final int MENU_ITEMS_COUNT = 6;

    /**
     * Every layout in the class uses these fixed dimensions rather than the canvas size, so all
     * positions and sprite offsets assume a 178 by 208 display.
     */
    public final int SCREEN_WIDTH = 178;
    public final int SCREEN_HEIGHT = 208;

    private Bowling midlet;
    private Thread thread;
    /**
     * Index of the next resource for loadResource: 0 to 18 are images and 19 to 22 are sounds.
     * loadResource raises it after every attempt, whether or not the load succeeded, and
     * paintLoading turns it into the width of the progress bar.
     */
    private int nCurrentIndex;

    /**
     * doJob uses the same order as these labels: index 0 starts play and index 5 quits, so
     * inserting an item means renumbering doJob's cases. The pause menu shows only indexes 1 to 5.
     */
    protected static final String[] MENU_ITEMS = {
        "Play",
        "Instructions",
        "Score",
        "Settings",
        "About",
        "Quit",
    };

    protected static final String[] SWITCH_ITEMS = {
        "On",
        "Off",
    };

    protected static final String[] SETTING_ITEMS = {
        "Sound",
    };

    /**
     * The constructor fills both arrays once with getStringArray. nInstructionsLength is the
     * instruction line count plus one, so the help screen's scroll range and scroll bar also cover
     * the title row drawn above the text.
     */
    protected String[] arrInstructionsText;
    protected String[] arrDemoText;
    int nInstructionsLength;

    /** C O N S T A N T S */
    /** S T A T I C Control State */
    public static final int STATE_INIT = 0;
    public static final int STATE_OPERATOR = 1;
    public static final int STATE_COM2US = 2;
    public static final int STATE_TITLE = 3;
    public static final int STATE_MENU = 4;
    public static final int STATE_RUN = 5;
    public static final int STATE_SCORE = 6;
    public static final int STATE_ABOUT = 7;
    public static final int STATE_HELP = 8;
    public static final int STATE_SETUP = 9;
    public static final int STATE_EXIT = 10;
    public static final int STATE_PAUSE = 11;
    /**
     * STATE_PREV is not a screen of its own. Passing it to setCurrentState returns to the state
     * recorded before the current one.
     */
    public static final int STATE_PREV = 12;
    public static final int STATE_GAMEOVER = 13;
    /**
     * The splash screen after STATE_OPERATOR moves to STATE_LOAD. STATE_LOAD hands over to
     * STATE_TITLE once loadResource reports that every resource has been tried. Keys are ignored
     * while it lasts because keyPressed has no branch for it.
     */
    public static final int STATE_LOAD = 1000;//  game data load
    public static final int STATE_TITLE_Q = 1002;
    /**
     * A two-deep history. setCurrentState shifts the current state into nPreviousState and that
     * one into nSecondPreviousState, and STATE_PREV shifts them back one step. For example, going
     * TITLE, then MENU, then HELP leaves HELP, MENU and TITLE in the three fields; going back then
     * gives MENU with TITLE as the previous state.
     */
    protected int nState, nPreviousState, nSecondPreviousState;
    /** K E Y state definition*/
    protected static final int KEY_OFF = 0;
    protected static final int KEY_PRESSED = 1;
    protected static final int KEY_RELEASED = 2;
    protected static final int KEY_REPEATED = 3;
    /**
     * nKeyCode holds the last key seen during play, already translated by getKeyDirection.
     * nKeyState moves through the four values above: keyPressedPlaying sets PRESSED, keyReset at
     * the end of each play tick turns PRESSED into REPEATED and RELEASED into OFF, and keyReleased
     * sets RELEASED while the press is still PRESSED, or OFF otherwise. A press released before
     * the next tick therefore still reaches runPlaying once.
     */
    protected int nKeyCode, nKeyState;
    /**
     * Height of the area above the command strip: the screen minus one medium-font line and one
     * pixel. Menus, help text and the score list all end at this line, so the labels drawn by
     * drawCurrentCommands stay visible.
     */
    protected final int VIEW_HEIGHT = SCREEN_HEIGHT - FONT_MEDIUM.getHeight() - 1;
    protected String strLeftCommand,
            strRightCommand;
    /** Stopwatch start time */
    protected long lStopWatchStartTime;

    /**
     * Height of a screen header: one large-font line plus a 15 pixel margin, which holds the
     * gradient bar that drawHeader paints just above this line.
     */
    protected final int HEADER_HEIGHT = FONT_LARGE.getHeight() + HEADER_HEIGHT_MARGIN;
    /**
     * Each IDB_ value is both a slot in IMAGES and the file name loadResource reads, so image n
     * comes from /image/n.png. IDB_COUNT, 19, is also where the sounds start in the loading order.
     */
    protected static final int IDB_OPERATOR = 0;
    protected static final int IDB_COM2US = 1;
    protected static final int IDB_BG = 2;
    protected static final int IDB_TITLE = 3;
    protected static final int IDB_COPYRIGHT = 4;
    protected static final int IDB_BG_CLOSEUP = 5;
    protected static final int IDB_BG_SCORE = 6;
    protected static final int IDB_CHARACTER = 7;
    protected static final int IDB_PIN_LARGE = 8;
    protected static final int IDB_PIN_SMALL = 9;
    protected static final int IDB_BALL = 10;
    protected static final int IDB_HOOK_POWER = 11;
    protected static final int IDB_POINTER = 12;
    protected static final int IDB_DIRECTION = 13;
    protected static final int IDB_STRIKE = 14;
    protected static final int IDB_SPARE = 15;
    protected static final int IDB_ETC = 16;
    protected static final int IDB_NUMBER = 17;
    protected static final int IDB_ABOUT = 18;
    protected static final int IDB_COUNT = 19;
    /** Snd Set*/
    protected static final int IDS_TITLE = 0;
    protected static final int IDS_ENDING = 1;
    protected static final int IDS_STRIKE = 2;
    protected static final int IDS_HIT_PIN = 3;
    /**
     * Sound n is loaded as resource number IDB_COUNT + n from /sound/n.ott, so the four sounds are
     * resources 19 to 22 and the whole load takes 23 steps.
     */
    protected static final int IDS_COUNT = 4;
    /** Images and Sound*/
    private Image[] IMAGES = new Image[IDB_COUNT];
    /**
     * Byte counts that readFile reads for each tone file, in IDS_ order. Only the first this-many
     * bytes of a longer file are read.
     */
    private static int[] SOUND_SIZES = {
        /** sound size */
        65,// IDS_TITLE = 0;
        78,// IDS_ENDING = 1;
        44,// IDS_STRIKE = 2;
        34// IDS_HIT_PIN = 3;
    };
    private Sound[] SOUNDS = new Sound[IDS_COUNT];
    /**
     * The sound last started by playSound, kept so stopSound can stop it before the title tune
     * plays again.
     */
    private Sound currentSound;
    /** Setting values */
    protected static final byte SETTING_ON = 0;
    /**
     * ON is 0, so a zeroed settings array means every setting is on. changeSetting flips an entry
     * between these two values, and paintSettings shows SWITCH_ITEMS at the same index, On for 0
     * and Off for 1.
     */
    protected static final byte SETTING_OFF = 1;
    protected RecordStore rsData;
    /**
     * Settings as saved in record 1. playSound reads byte 0, vibrate reads byte 1, and flashLights
     * and setBacklight read byte 2. loadData replaces this array with the stored record once one
     * exists.
     */
    protected byte[] byGameSetting = new byte[4];
    /**
     * The ranking in descending order, saved as records 3 to 7. updateHighScore inserts into it
     * and paintScore lists it.
     */
    protected int[] nHighScore = new int[RANKING_COUNT];
    protected int nScore;
    protected int nStage;
    protected int nLife;
    /**
     * The value kept in record 2. loadData writes 1 there when it first creates the store.
     */
    protected int nStageStored;
    /** control Flags */
    private int nTitleAniSeq, nMenuIndex, nPauseIndex;
    private int nHelpIndex;
    protected int nSettingIndex;
// var
    public static final int STATUS_PLAY_INIT = 0;
    /**
     * paintPlaying steps from STATUS_PLAY_INIT to STATUS_PLAY_START with nPlayStatus++, so these
     * two must stay consecutive. Later statuses are always set by name.
     */
    public static final int STATUS_PLAY_START = 1;
    public static final int STATUS_PLAY_MOVE_CLEARBAR = 2;
    public static final int STATUS_PLAY_MOVE_CLEARBAR_1 = 3;
    public static final int STATUS_PLAY_CONTROL = 4;
    public static final int STATUS_PLAY_SET_BALLCOORDINATES = 5;
    public static final int STATUS_PLAY_ACT_CHARACTER = 6;
    public static final int STATUS_PLAY_ROLL_BALL = 7;
    public static final int STATUS_PLAY_CLOSEUP = 8;
    public static final int STATUS_PLAY_CLOSEUP_2 = 9;
    public static final int STATUS_PLAY_CLOSEUP_3 = 10;
    public static final int STATUS_PLAY_CLEARBAR = 11;
    public static final int STATUS_PLAY_CLEARBAR_2 = 12;
    public static final int STATUS_PLAY_CLEARBAR_3 = 13;
    public static final int STATUS_PLAY_CLEARBAR_4 = 14;
    public static final int STATUS_PLAY_CLEARBAR_5 = 15;
    public static final int STATUS_PLAY_SHOW_SCORE = 16;
    public static final int STATUS_PLAY_SHOW_RESULT = 17;
    public static final int STATUS_PLAY_TEST = 18;
    /**
     * drawResultAction adds a pose number to CHARACTER_STRIKE, CHARACTER_SPARE and
     * CHARACTER_NOTHIT, so each group's poses must keep consecutive values.
     */
    public static final int CHARACTER_NORMAL = 0;
    public static final int CHARACTER_MOVE = 1;
    public static final int CHARACTER_THROW = 2;
    public static final int CHARACTER_THROW_1 = 3;
    public static final int CHARACTER_THROW_2 = 4;
    public static final int CHARACTER_THROW_3 = 5;
    public static final int CHARACTER_STRIKE = 6;
    public static final int CHARACTER_STRIKE_1 = 7;
    public static final int CHARACTER_STRIKE_2 = 8;
    public static final int CHARACTER_SPARE = 9;
    public static final int CHARACTER_SPARE_1 = 10;
    public static final int CHARACTER_NOTHIT = 11;
    public static final int CHARACTER_NOTHIT_1 = 12;
    /**
     * The aiming phases of one throw, in order. After a pause, paintPlaying compares them with >=,
     * so a later phase also redraws the gauges of the earlier ones; the order must be kept.
     */
    public static final int CONTROL_MOVE = 0;
    public static final int CONTROL_SET_HOOK = 1;
    public static final int CONTROL_SET_POWER = 2;
    private static final int FRAME_FIRST_Y = 165;
    private static final int LARGE_BALL_SIZE = 35;
    /**
     * The aiming position nBallX moves in steps of half the gap, 6 pixels, and is clamped to this
     * range. Starting from 64, seven presses to the left reach 22 and stop there.
     */
    private final int MOVE_BALL_MINIMUM_X = 22;
    private final int MOVE_BALL_MAXIMUM_X = 156;
    private final int MOVE_BALL_GAP_X = 12;
    final int CLEAR_BAR_X = 51;
    final int CLEAR_BAR_Y = 23;
    /**
     * arrPin holds PIN_STAND, 0, for a standing pin. A fallen pin i holds i itself, as written by
     * setRemovedPin and searchPin, so every check for a fallen pin tests arrPin[i] > 0.
     */
    private static final int PIN_STAND = 0;
    private static final int PIN_REMOVED = 1;
    private static final int LARGE_FIRST_PIN_X = 87;
    private static final int LARGE_FIRST_PIN_Y = 26;
    private static final int LARGE_PIN_GAP_X = 14;
    private static final int LARGE_PIN_GAP_Y = 4;
    private static final int LARGE_PIN_WIDTH = 11;
    private static final int SMALL_FIRST_PIN_X = 88;
    private static final int SMALL_FIRST_PIN_Y = 23;
    private static final int SMALL_PIN_GAP_X = 4;
    private static final int SMALL_PIN_GAP_Y = 1;
    /**
     * Closeup pin positions, indexed by pin number with index 0 unused. Pin 1 is the front pin,
     * and each later row sits 4 pixels higher. For pins 1 to 10, x is 87, 73, 101, 59, 87, 115,
     * 45, 73, 101, 129, and y is 26, then 22 twice, 18 three times and 14 four times.
     * setRemovedPin compares the ball's x with these columns.
     */
    final int[] LARGE_PIN_X = {0, LARGE_FIRST_PIN_X, LARGE_FIRST_PIN_X - LARGE_PIN_GAP_X, LARGE_FIRST_PIN_X + LARGE_PIN_GAP_X, LARGE_FIRST_PIN_X - (LARGE_PIN_GAP_X * 2), LARGE_FIRST_PIN_X, LARGE_FIRST_PIN_X + (LARGE_PIN_GAP_X * 2), LARGE_FIRST_PIN_X - (LARGE_PIN_GAP_X * 3), LARGE_FIRST_PIN_X - LARGE_PIN_GAP_X, LARGE_FIRST_PIN_X + LARGE_PIN_GAP_X, LARGE_FIRST_PIN_X + (LARGE_PIN_GAP_X * 3)};
    final int[] LARGE_PIN_Y = {0, LARGE_FIRST_PIN_Y, LARGE_FIRST_PIN_Y - LARGE_PIN_GAP_Y, LARGE_FIRST_PIN_Y - LARGE_PIN_GAP_Y, LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 2), LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 2), LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 2), LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 3), LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 3), LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 3), LARGE_FIRST_PIN_Y - (LARGE_PIN_GAP_Y * 3)};
    /**
     * The same ten-pin layout for the small lane view, with 4 pixel columns and 1 pixel rows
     * around pin 1 at (88, 23).
     */
    final int[] SMALL_PIN_X = {0, SMALL_FIRST_PIN_X, SMALL_FIRST_PIN_X - SMALL_PIN_GAP_X, SMALL_FIRST_PIN_X + SMALL_PIN_GAP_X, SMALL_FIRST_PIN_X - (SMALL_PIN_GAP_X * 2), SMALL_FIRST_PIN_X, SMALL_FIRST_PIN_X + (SMALL_PIN_GAP_X * 2), SMALL_FIRST_PIN_X - (SMALL_PIN_GAP_X * 3), SMALL_FIRST_PIN_X - SMALL_PIN_GAP_X, SMALL_FIRST_PIN_X + SMALL_PIN_GAP_X, SMALL_FIRST_PIN_X + (SMALL_PIN_GAP_X * 3)};
    final int[] SMALL_PIN_Y = {0, SMALL_FIRST_PIN_Y, SMALL_FIRST_PIN_Y - SMALL_PIN_GAP_Y, SMALL_FIRST_PIN_Y - SMALL_PIN_GAP_Y, SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 2), SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 2), SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 2), SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 3), SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 3), SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 3), SMALL_FIRST_PIN_Y - (SMALL_PIN_GAP_Y * 3)};
    // Remaining pins viewer
    private static final int REMAIN_PINS_VIEWER_MARK_X = 146;
    private static final int REMAIN_PINS_VIEWER_MARK_Y = 50;
    private static final int REMAIN_PINS_VIEWER_MARK_GAP_X = 4;
    private static final int REMAIN_PINS_VIEWER_MARK_GAP_Y = 6;
    /**
     * The same triangle again for the remaining-pins panel, with marks 4 pixels apart across and 6
     * pixels apart in depth from pin 1 at (146, 50).
     */
    final int[] REMAIN_PINS_MARK_X = {0, REMAIN_PINS_VIEWER_MARK_X, REMAIN_PINS_VIEWER_MARK_X - REMAIN_PINS_VIEWER_MARK_GAP_X, REMAIN_PINS_VIEWER_MARK_X + REMAIN_PINS_VIEWER_MARK_GAP_X, REMAIN_PINS_VIEWER_MARK_X - (REMAIN_PINS_VIEWER_MARK_GAP_X * 2), REMAIN_PINS_VIEWER_MARK_X, REMAIN_PINS_VIEWER_MARK_X + (REMAIN_PINS_VIEWER_MARK_GAP_X * 2), REMAIN_PINS_VIEWER_MARK_X - (REMAIN_PINS_VIEWER_MARK_GAP_X * 3), REMAIN_PINS_VIEWER_MARK_X - REMAIN_PINS_VIEWER_MARK_GAP_X, REMAIN_PINS_VIEWER_MARK_X + REMAIN_PINS_VIEWER_MARK_GAP_X, REMAIN_PINS_VIEWER_MARK_X + (REMAIN_PINS_VIEWER_MARK_GAP_X * 3)};
    final int[] REMAIN_PINS_MARK_Y = {0, REMAIN_PINS_VIEWER_MARK_Y, REMAIN_PINS_VIEWER_MARK_Y - REMAIN_PINS_VIEWER_MARK_GAP_Y, REMAIN_PINS_VIEWER_MARK_Y - REMAIN_PINS_VIEWER_MARK_GAP_Y, REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 2), REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 2), REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 2), REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 3), REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 3), REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 3), REMAIN_PINS_VIEWER_MARK_Y - (REMAIN_PINS_VIEWER_MARK_GAP_Y * 3)};
    // Closeup Screen XY
    final int CLOSEUP_GUTTER_X_LEFT = 13;
    final int CLOSEUP_GUTTER_X_RIGHT = 164;
    /**
     * getGutter moves both gutter lines inward by this many pixels per closeup frame, so the lane
     * in the closeup narrows as the ball runs toward the pins.
     */
    final int CLOSEUP_GUTTER_X_GAP = 4;
    final int SCORE_BOX_Y = 135;
    // GLOBAL
    int nPlayStatus = STATUS_PLAY_INIT;
    /**
     * Play state shared by runPlaying on the game thread and paintPlaying; initValues puts most of
     * these back to their starting values.
     */
    int nKeyFlag = 0;
    int nBallThrowCnt = 0;
    int nClearBarMoveY = 0;
    int nControlStatus = CONTROL_MOVE;
    int nPowerMove = 0;
    int nPower = 0;
    int interv = 240;
    int nSpeed = 0;
    int nFrame = 0;
    int nHook = 0;
    boolean blnClearBarMoveEnd = false;
    boolean blnClearBarUp = false;
    int nMaintainIndex;
    int nMaximumIndex;
    long beginingTime;
    boolean blnPause;
    boolean blnEndFrame;
    private int idx = 0;
    /**
     * Ball x in closeup coordinates. setSpeedAngle derives it from the lane path, and
     * getCloseupBallX moves it a few pixels in each closeup frame.
     */
    private int nCloseupBallX = 0;
    /**
     * Set by setSpeedAngle: 1 when a hooked path leaves the lane on the right, 2 on the left, 0
     * otherwise.
     */
    private int nGutter = 0;
    /**
     * Per-pin arrays indexed 1 to 10; the drawing and scoring loops do not use index 0.
     */
    int arrPin[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * firstBallFlag marks the pins the first ball of a frame knocked down, so the second ball
     * neither draws nor moves them. knockOnFlag and knockOn2Flag collect pins struck by other
     * falling pins during the first and second ball, and searchPin copies them into arrPin.
     */
    int firstBallFlag[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int knockOnFlag[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int knockOn2Flag[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int nCloseupFrame = 0;
    /**
     * Per-pin animation for the closeup. mx and my are the drawing offsets, and mmy is the
     * accumulated vertical travel that searchNextPin tests. bm is the tilt frame drawn by
     * drawLargePin and prebm the one before it; upright is frame 4, which every reset restores.
     */
    int mx[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            my[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            mmy[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            bm[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            prebm[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    boolean blnRedrawBackground = false;
    int nPlayFrame = 0;
    /**
     * Per-frame scoring, indexed by frame 0 to 9. score1, score2 and score3 are the pins from each
     * ball, tscore is their sum, and strike and spare are 0 or 1 flags. mscore and lscore are
     * running totals that setScore rebuilds and DisplayScore prints.
     */
    int score1[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            score2[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            score3[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            tscore[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            mscore[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            lscore[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            strike[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            spare[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Ball path for one throw. moveBall[c] holds x and y for step c, from 0 at the far end of the
     * lane to nFrame at the release point. nFrame is at most 16 and drawMovingBall also reads step
     * nFrame + 1, so 22 rows are enough. pRight and pLeft hold the lane edges of a straight ball
     * at each step.
     */
    int[][] moveBall = new int[2 * 11][2];
    int[] pRight = new int[2 * 11],
            pLeft = new int[2 * 11],
            pY = new int[2 * 11];
    private int spbX = 0;
    private int nHookDirection = 0;
    /**
     * Hook gauge position from 0 to 9. setRunState places it at a random 1 to 8 before each throw,
     * and setHook sweeps it.
     */
    private int nHookGauge = 4;
    /**
     * Aiming x of the ball and bowler on the lane view.
     */
    private int nBallX = 89;
    private int bFlag = 0;
    /**
     * Ball code for the tenth frame, explained at the closeup step that sets it; every other frame
     * leaves it at 1, and initValues resets it to 1.
     */
    private int nLastFrameBall = 1;
    private int dFlag = 0;
    private int nResultPose = 0;
    private int nThrowStep = 0;
    /**
     * nextMoveXY sets this to 1 whenever a pin moved in the current closeup frame; the closeup
     * steps then play the pin sound.
     */
    private int pinSound = 0;
    private Random rnd = new Random();
    private int adjustx;
    private int adjusty;
    /**
     * Random threshold that setMoveXY chooses and searchNextPin reads.
     */
    private int nKnockOnThreshold = 0;

    /**
     * Splits text into lines that fit the given width; '&' forces a line break.
     */
    public static String[] getStringArray(Font font,
            String str,
            int width) {
        // Builds lines by walking the text one word at a time. nIndex is the end of the words
        // taken so far, nNextIndex is the end of the following word (or the next '&' if that comes
        // first), and nBreakIndex is the next forced break. A line is emitted at a break, or when
        // adding the next word would exceed width. At the end of the string nBreakIndex equals the
        // length, which counts as a break, so the last partial line is emitted too.
        int length = str.length();
        // First guess at the line count: total width divided by line width with integer division,
        // times three, and at least five. Text 400 pixels wide on 166 pixel lines gives 400 / 166
        // = 2, times 3 = 6 slots; the array doubles later if that is too few.
        int n = font.stringWidth(str) / width * 3;
        if (n < 5) {
            n = 5;
        }
        String arr[] = new String[n];
        boolean blnBreak = false;

        int nIndex = 0, nStartIndex = 0;
        int nBreakIndex = 0, nNextIndex = 0;
        int n_Index = 0;


        nBreakIndex = str.indexOf('&', 0);
        if (-1 == nBreakIndex) {
            nBreakIndex = length;
        }

        do {
            // Finds the next space after the current word end. With no space left, the rest of the
            // string counts as one last word.
            nIndex = str.indexOf(' ', nIndex + 1);
            if (-1 == nIndex) {
                nIndex = length;
            } else {
                nNextIndex = str.indexOf(' ', nIndex + 1);
                if (-1 == nNextIndex) {
                    nNextIndex = length;
                }
                // A '&' nearer than the next space ends the lookahead word early, so the width
                // test below measures only up to the break.
                if (nBreakIndex != length) {
                    int nNextBreakIndex =
                            str.indexOf('&', nIndex + 1);

                    if (nNextBreakIndex < nNextIndex) {
                        nNextIndex = nNextBreakIndex;
                    }
                }
            }

            // A forced break was reached. The line ends at the '&', the flag makes the test below
            // emit it, and nBreakIndex moves on to the next '&' or to the end.
            if (nBreakIndex <= nIndex) {

                nIndex = nBreakIndex;
                blnBreak = true;
                nBreakIndex = str.indexOf('&', nIndex + 1);
                if (-1 == nBreakIndex) {
                    nBreakIndex = length;
                }
            }


            // Emits the pending line either at a forced break or when the text from nStartIndex
            // through the next word is wider than width.
            if (blnBreak == true || width < font.substringWidth(str, nStartIndex, nNextIndex - nStartIndex)) {
                blnBreak = false;

                // A single word is too long for the line. nIndex steps back one character at a
                // time until the piece fits in width - 10, which leaves room for the added hyphen.
                // The nIndex-- after it cancels the nIndex++ below, so the next line starts at the
                // first character not printed.
                if (width < font.substringWidth(str, nStartIndex, nIndex - nStartIndex)) {
                    do {
                        nIndex--;
                    } while (width - 10 < font.substringWidth(str, nStartIndex, nIndex - nStartIndex));

                    arr[n_Index] = str.substring(nStartIndex, nIndex) + "-";
                    nIndex--;
                } else {
                    arr[n_Index] = str.substring(nStartIndex, nIndex);
                }

                n_Index++;
                // Doubles the array whenever it fills, copying the lines kept so far.
                if (n_Index >= n) {

                    String oldArray[] = arr;
                    n *= 2;
                    arr = new String[n];
                    System.arraycopy(oldArray, 0, arr, 0, oldArray.length);
                }

                // Skips the space or '&' that ended the line, so the next line starts just after
                // it. A space right after a '&' therefore stays at the start of the next line.
                nIndex++;
                nStartIndex = nIndex;
            }
        } while (nIndex < length);

        // Returns an array exactly as long as the number of lines produced.
        String newArray[] = new String[n_Index];
        System.arraycopy(arr, 0, newArray, 0, n_Index);
        return newArray;
    }

    /**
     * Draws the lines that fall between clip_y1 and clip_y2; returns the y after the last line.
     */
    public static int drawStringArray(Graphics g,
            int clip_y1,
            int clip_y2,
            Font font,
            String[] str,
            int x,
            int y,
            int anchor) {
        // Each line advances y by the font height plus one pixel whether or not it is drawn. A
        // caller can therefore scroll by starting y above the visible band; only lines whose top
        // lies in [clip_y1, clip_y2) are drawn.
        int h = font.getHeight() + 1;
        for (int i = 0; i < str.length; i++) {
            if (clip_y1 <= y && y < clip_y2) {
                g.drawString(str[i], x, y, anchor);
            }
            y += h;
        }
        return y;
    }

    /**
     * Draws a vertical scroll bar at the right edge of the screen.
     */
    private void drawScrollBar(Graphics g,
            int h,
            int w,
            int y1,
            int y2,
            int max,
            int barColor1,
            int barColor2,
            int barColor3) {
        y1 = y1 * h / max;
        if (y2 > max) {
            y2 = max;
        }

        g.setColor(barColor1);
        g.fillRect(SCREEN_WIDTH - w, 0, w, h);
        g.setColor(barColor2);
        g.fillRect(SCREEN_WIDTH - w + 1, 1, w - 2, h - 2);
        g.setColor(barColor3);
        g.fillRect(SCREEN_WIDTH - w + 1, y1 + 1, w - 2, y2 * h / max - y1 - 2);
    }

    /**
     * Draws text split at '&' into lines; returns the y after the last line.
     */
    protected int drawText(Graphics g,
            String s,
            int x,
            int y,
            int anchor,
            int height) {
        // Walks the string from one '&' to the next. An empty segment, such as two '&' in a row,
        // draws nothing but still advances y by height. Segments whose y lies outside the screen
        // are skipped but still counted. The loop ends after the segment that has no '&' after it.
        int iEnd = 0, iBegin = 0, iNum = 0;
        do {
            iEnd = s.indexOf("&", iBegin);
            iNum = (iEnd == -1 ? s.length() : iEnd) - iBegin;

            if (iNum > 0) {
                if (y >= 0 && y < SCREEN_HEIGHT) {
                    g.drawSubstring(s, iBegin, iNum, x, y, anchor);
                }
            }
            iBegin = iEnd + 1;
            y += height;
        } while (iEnd != -1);
        return y;
    }

    /**
     * Draws a framed box whose bottom edge is at bottom.
     */
    private void drawFrame(Graphics g,
            int bottom,
            int height,
            int bgColor,
            int borderColor,
            int fillColor,
            int lineColor) {
        // Resets the clip to the full screen, since other drawing such as paintHelp can leave it
        // narrowed. It then layers four rectangles: the background band, a border rectangle
        // shifted 4 pixels right and down as a shadow, the fill rectangle 2 pixels in, and the
        // inner rectangle 3 pixels in, which leaves a one-pixel outline in fillColor.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(bgColor);
        g.fillRect(0, bottom - height, SCREEN_WIDTH, height);

        g.setColor(borderColor);
        g.fillRect(4, bottom - height + 4, SCREEN_WIDTH - 5, height - 5);
        g.setColor(fillColor);
        g.fillRect(2, bottom - height + 2, SCREEN_WIDTH - 5, height - 5);
        g.setColor(lineColor);
        g.fillRect(3, bottom - height + 3, SCREEN_WIDTH - 7, height - 7);
    }

    /**
     * Draws a framed box containing text.
     */
    private void drawAlert(Graphics g,
            int bottom,
            int height,
            String text,
            int bgColor,
            int borderColor,
            int fillColor,
            int lineColor,
            int textColor) {
        // Text starts 10 pixels in and 7 pixels below the top of the frame, one medium-font line
        // per '&' segment.
        drawFrame(g, bottom, height, bgColor, borderColor, fillColor, lineColor);
        g.setColor(textColor);
        g.setFont(FONT_MEDIUM);
        drawText(g, text, 10, bottom - height + 7, Graphics.TOP | Graphics.LEFT, FONT_MEDIUM.getHeight());
    }

    /**
     * Draws a list box above the command bar with the selected item highlighted.
     */
    protected void drawItems(Graphics g,
            String[] items,
            int selectedIndex,
            int windowIndex,
            int numItems,
            int bgColor,
            int borderColor,
            int fillColor,
            int lineColor,
            int textColor,
            int selectedColor,
            int selectedTextColor) {
        // h is the list height: one medium line per item plus 7 pixels of frame. If that would not
        // fit above the command strip, numItems shrinks to the lines that fit and windowIndex
        // scrolls so the selected item is the last visible one. For example, with the main menu's
        // 6 items, if only 4 fit and item 5 is selected, the window starts at 5 - 4 + 1 = 2.
        int h = numItems * FONT_MEDIUM.getHeight() + 7;

        if (selectedIndex < windowIndex) {
            selectedIndex = windowIndex;
        }
        if (h > VIEW_HEIGHT) {
            numItems = (VIEW_HEIGHT - 7) / FONT_MEDIUM.getHeight();
            h = numItems * FONT_MEDIUM.getHeight() + 7;
            if (selectedIndex - windowIndex >= numItems) {
                windowIndex = selectedIndex - numItems + 1;
            }
        }

        drawFrame(g, VIEW_HEIGHT, h, bgColor, borderColor, fillColor, lineColor);
        g.setColor(selectedColor);
        // The highlight bar is drawn before the text, one item height per position below the
        // window start, so the item label lands on top of it.
        g.fillRect(3, VIEW_HEIGHT - h + 3 + FONT_MEDIUM.getHeight() * (selectedIndex - windowIndex), SCREEN_WIDTH - 7, FONT_MEDIUM.getHeight());
        g.setFont(FONT_MEDIUM);

        g.setColor(textColor);
        int y = VIEW_HEIGHT - h + 4;
        for (int i = windowIndex; i < windowIndex + numItems; ++i) {
            g.drawString(items[i], 10, y, Graphics.LEFT | Graphics.TOP);
            y += FONT_MEDIUM.getHeight();
        }
        // With a selected-text colour other than -1, the selected label is drawn again over the
        // first, this time in bgColor.
        if (selectedTextColor != -1) {
            g.setColor(bgColor);
            g.drawString(items[selectedIndex], 10, VIEW_HEIGHT - h + 4 + FONT_MEDIUM.getHeight() * (selectedIndex - windowIndex), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Fills the whole screen with bgColor.
     */
    protected void clearScreen(Graphics g,
            int bgColor) {
        // Resets the clip first, because drawImageClip and paintHelp can leave a smaller clip, so
        // the fill always covers the whole screen.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(bgColor);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * The constructor only stores the MIDlet and wraps the two texts. Resources, saved data and
     * the thread come later, through startCanvas and run.
     */
    public BowlingCanvas(Bowling midlet) {

        this.midlet = midlet;
        // Instruction lines are wrapped to 12 pixels less than the screen, so they clear the 8
        // pixel scroll bar that paintHelp draws at the right edge. The '&' forces the second key
        // description onto its own line.
        arrInstructionsText =
                getStringArray(
                FONT_MEDIUM, "4,6Key: Move Left/Right.& 5Key : Accept Spin/Speed", SCREEN_WIDTH - 12);
        arrDemoText = getStringArray(FONT_MEDIUM, "This is a demo version. The full version is available from your carrier / operator.", SCREEN_WIDTH - 4);
        nInstructionsLength = arrInstructionsText.length + 1;

    }

    /**
     * Starts the game thread only once. Nothing in this class clears thread, so later calls do
     * nothing.
     */
    protected void startCanvas() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

    }

    /**
     * Pauses only during play, so the game resumes at the pause menu; other screens are left as
     * they are.
     */
    protected void pauseCanvas() {
        if (nState == STATE_RUN) {
            setCurrentState(STATE_PAUSE);
        }
    }

    /**
     * Ends the application through the MIDlet without saving. Saving happens when STATE_TITLE is
     * entered and when a game ends.
     */
    protected void destroyCanvas() {

        midlet.notifyDestroyed();

    }

    /**
     * Every screen change goes through here, so the history fields, the command labels and the
     * effects of entering a state stay together.
     */
    protected void setCurrentState(int nNextState) {
        if (nNextState == STATE_PREV) {
            nState = nPreviousState;
            nPreviousState = nSecondPreviousState;

        } else {
            nSecondPreviousState = nPreviousState;
            nPreviousState = nState;
            nState = nNextState;

        }
        // Entering the title screen closes any game. The ranking is updated from nScore before
        // saveData so the new ranking is written, and initValues then resets the play fields so
        // the next STATE_RUN starts a fresh game at STATUS_PLAY_INIT.
        if (nState == STATE_TITLE) {
            stopSound();

            playSound(IDS_TITLE);
            repaint();
            sleep(100);
            updateHighScore();
            saveData();
            initValues();
        } else if (nState == STATE_RUN) {
            if (nPreviousState == STATE_PAUSE) {
            } else {
            }
        } else if (nState == STATE_OPERATOR) {
            // Restarts resource loading from index 0 and starts the 3 second splash timer that run
            // checks.
            nCurrentIndex = 0;
            resetStopWatch();
        } else if (nState == STATE_COM2US) {
            // The second splash screen gets its own 3 second timer.
            resetStopWatch();
        } else if (nState == STATE_HELP) {
            nHelpIndex = 0;

        } else if (nState == STATE_PAUSE) {
            // blnPause makes the next paintPlaying redraw the whole play scene, since the pause
            // menu is painted over it. The pause cursor starts at 1 because the pause menu has no
            // Play entry.
            blnPause = true;
            if (nPauseIndex == 0) {
                nPauseIndex = 1;
            }
        }

        // Labels are updated before the repaint, so the new screen is drawn with its own commands.
        updateCommands(nState);
        repaint();
    }

    /**
     * Case numbers are MENU_ITEMS indexes; the pause menu passes only 1 to 5.
     */
    protected void doJob(int nJob) {
        // start , instruction , score, settings, about ,exitGame
        switch (nJob) {
            case 0:
                setCurrentState(STATE_RUN);
                break;
            case 1:
                setCurrentState(STATE_HELP);
                break;

            case 2:
                setCurrentState(STATE_SCORE);
                break;
            case 3:
                setCurrentState(STATE_SETUP);
                break;
            case 4:
                setCurrentState(STATE_ABOUT);
                break;
            // From the main menu, Quit ends the application. From the pause menu it returns to the
            // title screen, which records and saves the score of the game being left.
            case 5:
                if (nState == STATE_MENU) {
                    destroyCanvas();
                } else {
                    setCurrentState(STATE_TITLE);
                }
                break;
        }
    }

    /**
     * Only resets the play fields; switching to STATE_RUN is done separately through
     * setCurrentState.
     */
    protected void startGame() {
        initValues();
    }

    /** K E Y Released & Event  */
    protected void keyPressed(int nKeyCode) {

        // Routes each key to the handler for the current screen. On either splash screen any key
        // skips ahead; in STATE_LOAD and other states not listed, keys are ignored.
        if (nState == STATE_RUN) {
            keyPressedPlaying(nKeyCode);
        } else if (nState == STATE_MENU) {
            keyPressedMenu(nKeyCode);
        } else if (nState == STATE_HELP) {
            keyPressedHelp(nKeyCode);
        } else if (nState == STATE_SCORE) {
            keyPressedScore(nKeyCode);
        } else if (nState == STATE_SETUP) {
            keyPressedSetup(nKeyCode);
        } else if (nState == STATE_ABOUT) {
            keyPressedAbout(nKeyCode);
        } else if (nState == STATE_GAMEOVER) {
            keyPressedGameOver(nKeyCode);
        } else if (nState == STATE_TITLE) {
            keyPressedTitle(nKeyCode);
        } else if (nState == STATE_PAUSE) {
            keyPressedPause(nKeyCode);
        } else if (nState == STATE_OPERATOR) {
            setCurrentState(STATE_COM2US);
        } else if (nState == STATE_COM2US) {
            setCurrentState(STATE_LOAD);
        }



    }

    /**
     * On menus and help screens, held keys repeat as presses so lists scroll. During play they do
     * not; held movement there comes from nKeyState staying non-OFF until release.
     */
    protected void keyRepeated(int nKeyCode) {

        if (nState != STATE_RUN) {
            keyPressed(nKeyCode);
        }

    }

    /**
     * If the play loop has not yet seen the press (still PRESSED), this only marks it RELEASED so
     * runPlaying can handle it once. Otherwise it clears the key at once.
     */
    protected void keyReleased(int nKeyCode) {
        if (nKeyState == KEY_PRESSED) {
            nKeyState = KEY_RELEASED;
        } else {
            nKeyState = KEY_OFF;
            this.nKeyCode = 0;
        }


    }

    /**
     * Called at the end of each play tick. A new press becomes REPEATED, so it keeps acting on
     * later ticks until released, and a handled release clears the key.
     */
    protected void keyReset() {

        if (nKeyState == KEY_PRESSED) {
            nKeyState = KEY_REPEATED;
        } else if (nKeyState == KEY_RELEASED) {
            nKeyState = KEY_OFF;
            nKeyCode = 0;
        }

    }

    protected void setCommands(String strLeftCommand, String strRightCommand) {

        this.strLeftCommand = strLeftCommand;
        this.strRightCommand = strRightCommand;

    }

    /**
     * Only the labels change here; what the left key (-6) and right key (-7) do is decided in each
     * keyPressed handler. States not listed keep the labels they had before.
     */
    protected void updateCommands(int nCurrentState) {

        if (nCurrentState == STATE_PAUSE) {
            setCommands("Select", "Back");
        } else if (nCurrentState == STATE_MENU) {
            setCommands("Select", "Back");
        } else if (nCurrentState == STATE_GAMEOVER) {
            setCommands("Close", "Retry");
        } else if (nCurrentState == STATE_HELP) {
            setCommands(null, "Back");
        } else if (nCurrentState == STATE_SCORE) {
            setCommands(null, "Back");
        } else if (nCurrentState == STATE_SETUP) {
            setCommands("Change", "Back");
        } else if (nCurrentState == STATE_TITLE) {
            setCommands("Options", "Play");
        } else if (nCurrentState == STATE_ABOUT) {
            setCommands(null, "Back");
        } else if (nCurrentState == STATE_RUN) {
            setCommands(null, "Options");
        }
    }

    /**
     * Clears the strip below VIEW_HEIGHT and anchors the labels to the bottom corners, 2 pixels
     * in. A null label leaves its corner empty.
     */
    private void drawCurrentCommands(Graphics g, int bgColor) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(bgColor);
        g.fillRect(0, VIEW_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT - VIEW_HEIGHT);
        g.setColor(COLOR_BLACK);
        g.setFont(FONT_MEDIUM);

        if (strLeftCommand != null) {
            g.drawString(strLeftCommand, 2, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (strRightCommand != null) {
            g.drawString(strRightCommand, SCREEN_WIDTH - 2, SCREEN_HEIGHT, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** R U N Method of Thread */
    public void run() {
        // Waits until the canvas is on screen, checking every 100 ms, before loading anything.
        do {
            sleep(100);



        } while (!isShown());
        nCurrentIndex = 0;
        // Loads images 0 and 1, the two splash pictures, before the first splash is shown.
        // Entering STATE_OPERATOR then resets nCurrentIndex to 0, so loading restarts at image 0
        // while the splash is up.
        loadResource(nCurrentIndex);
        loadResource(nCurrentIndex);


        setCurrentState(STATE_OPERATOR);

        // resources keep loading one per loop while the splash screens are shown
        // Each splash loop pauses: repaints with no pause between can hit a race in MicroEmulator
        // 2.0.4's event dispatcher, which ends this thread.
        while (true) {
            // One pass per loop. Play calls runPlaying, which sleeps on its own. Each splash
            // screen loads one more resource per 100 ms pass and moves on after 3 seconds.
            // STATE_LOAD loads without sleeping until loadResource returns true, then reads the
            // saved data and shows the title. Other screens are driven by key events, so the loop
            // only sleeps.
            if (nState == STATE_RUN) {
                runPlaying();
            } else if (nState == STATE_OPERATOR) {
                loadResource(nCurrentIndex);
                repaint();
                sleep(100);


                if (getStopWatchTime() >= 3000L) {
                    setCurrentState(STATE_COM2US);
                }
            } else if (nState == STATE_COM2US) {
                loadResource(nCurrentIndex);
                repaint();
                sleep(100);
                if (getStopWatchTime() >= 3000L) {
                    setCurrentState(STATE_LOAD);
                }
            } else if (nState == STATE_LOAD) {
                repaint();
                // loadResource returns true only on the call after the last resource, so loadData
                // runs once, with all images and sounds already attempted.
                if (loadResource(nCurrentIndex)) {
                    loadData();
                    setCurrentState(STATE_TITLE);
                }
            } else if (nState == STATE_TITLE) {
                sleep(100);
            } else {
                sleep(100);
            }
        }


    }

    /** P A I N T  Method of Canvas */
    protected void paint(Graphics g) {

        // Draws the screen for nState. Most screens end with the command strip; the play screen,
        // the two splash screens and the loading screen have none. During play, paintPlaying also
        // advances the game by one step per repaint.
        if (nState == STATE_RUN) {
            paintPlaying(g);
        } else if (nState == STATE_PAUSE) {

            clearScreen(g, COLOR_BACKGROUND);
            paintPause(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_MENU) {
            paintMenu(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_GAMEOVER) {
            clearScreen(g, COLOR_BACKGROUND);
            paintGameOver(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_HELP) {
            paintHelp(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_SCORE) {
            paintScore(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_SETUP) {
            paintSettings(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_TITLE) {
            paintTitle(g);
            drawCurrentCommands(g, COLOR_BACKGROUND);
        } else if (nState == STATE_ABOUT) {
            paintAbout(g);
            drawCurrentCommands(g, COLOR_WHITE);
        } else if (nState == STATE_OPERATOR) {
            clearScreen(g, COLOR_BLACK);
            drawImageCenter(g, IMAGES[IDB_OPERATOR]);
        } else if (nState == STATE_COM2US) {
            clearScreen(g, COLOR_WHITE);
            drawImageCenter(g, IMAGES[IDB_COM2US]);
        } else if (nState == STATE_LOAD) {
            paintLoading(g);
        }


    }

    /**
     * Timer that run uses to keep each splash screen up for 3 seconds; it is reset on entering
     * each one.
     */
    protected void resetStopWatch() {
        lStopWatchStartTime = System.currentTimeMillis();

    }

    protected long getStopWatchTime() {
        return System.currentTimeMillis() - lStopWatchStartTime;
    }

    /** S L E E P */
    private void sleep(int millis) {
        // An interruption or other exception ends the sleep early and is ignored.
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /** K E Y   D I R E C T I O N */
    private int getKeyDirection(int nKeyCode) {
        // Maps number keys 2, 4, 6, 8 and 5 to the game actions UP, LEFT, RIGHT, DOWN and FIRE,
        // and maps -5 to FIRE. Codes -6 and -7 are returned unchanged so handlers can still tell
        // them apart; any other key goes through getGameAction.
        if (nKeyCode == KEY_NUM5) {
            return Canvas.FIRE;
        } else if (nKeyCode == KEY_NUM2) {
            return Canvas.UP;
        } else if (nKeyCode == KEY_NUM8) {
            return Canvas.DOWN;
        } else if (nKeyCode == KEY_NUM6) {
            return Canvas.RIGHT;
        } else if (nKeyCode == KEY_NUM4) {
            return Canvas.LEFT;
        } else if (nKeyCode == -6) {
            return -6;
        } else if (nKeyCode == -7) {
            return -7;
        } else if (nKeyCode == -5) {
            return Canvas.FIRE;
        } else {
            return getGameAction(nKeyCode);
        }
    }

    /** D R A W  Special Effect */
    private void drawImageClip(Graphics g,
            int dest_x,
            int dest_y,
            Image image,
            int x,
            int y,
            int w,
            int h) {
        g.setClip(dest_x, dest_y, w, h);
        g.drawImage(image, dest_x - x, dest_y - y, Graphics.LEFT | Graphics.TOP);
    }

    private void drawImageCenter(Graphics g,
            Image image) {
        drawImageCenter(g, image, 0, 0);
    }

    /**
     * Centres horizontally through the HCENTER anchor and vertically from the image height, then
     * shifts by dx and dy. A null image, one not yet loaded, draws nothing.
     */
    private void drawImageCenter(Graphics g,
            Image image,
            int dx,
            int dy) {
        if (image != null) {
            g.drawImage(image, (SCREEN_WIDTH / 2) + dx, (SCREEN_HEIGHT - image.getHeight()) / 2 + dy, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawOutlineString(Graphics g,
            String s,
            int x,
            int y,
            int anchor,
            int color0,
            int color1) {
        g.setColor(color0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);

        g.setColor(color1);
        g.drawString(s, x, y, anchor);
    }

    private void drawBoldString(Graphics g,
            String s,
            int x,
            int y,
            int anchor,
            int color0,
            int color1) {
        g.setColor(color0);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);

        g.setColor(color1);
        g.drawString(s, x, y, anchor);
    }

    protected static int drawStringCenter(Graphics g,
            String s,
            int y) {
        g.drawString(s, 7, y, Graphics.TOP | Graphics.LEFT);
        return y + 0x10;
    }

    protected void drawHeader(Graphics g,
            String s) {
        // Draws 11 blocks of 17 pixels from right to left, subtracting 0x191900 from the colour
        // after each one. That lowers red and green by 25 while blue stays full, so the rightmost
        // block is white and the leftmost is 0x0505FF. The title is then centred on the top line
        // in the large font.
        int c = COLOR_WHITE;
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        for (int i = 10; i >= 0; i--) {
            g.setColor(c);
            c -= 0x00191900;
            g.fillRect(17 * i, HEADER_HEIGHT - 7, 17, 7);
        }
        g.setColor(COLOR_BLACK);
        g.setFont(FONT_LARGE);
        g.drawString(s, SCREEN_WIDTH / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /** L O A D  I M A G E S  &  S O U N D S */
    /**
     * Loads one resource per call; returns true once all images and sounds are done.
     */
    private boolean loadResource(int index) {
        // Indexes below 19 load images, 19 to 22 load sounds, and anything higher returns true
        // without changing the index. A load that throws is ignored and still advances
        // nCurrentIndex, so a missing file leaves a null slot instead of stalling. The call that
        // loads the last sound returns false, so one more call is needed to get true.
        try {
            if (index < IDB_COUNT) {
                IMAGES[index] = Image.createImage("/image/" + index + ".png");
            } else if (index < IDB_COUNT + IDS_COUNT) {
                SOUNDS[index - IDB_COUNT] = new Sound(readFile("/sound/" + (index - IDB_COUNT) + ".ott", SOUND_SIZES[index - IDB_COUNT]), Sound.FORMAT_TONE);
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        nCurrentIndex++;
        return false;
    }

    /**
     * Reads the file with a single read call into a buffer of the given length, and returns null
     * if opening or reading throws.
     */
    private byte[] readFile(String path, int length) {
        byte[] data = new byte[length];
        try {
            InputStream is = getClass().getResourceAsStream(path);
            is.read(data);
            is.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Plays only when settings byte 0 is SETTING_ON, keeping the sound in currentSound so
     * stopSound can stop it. play(1) plays it once. Any exception, such as one from a slot left
     * null by a failed load, is ignored.
     */
    private void playSound(int index) {

        if (byGameSetting[0] == SETTING_ON) {
            try {
                currentSound = SOUNDS[index];
                currentSound.play(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops and forgets the current sound; with none playing it does nothing.
     */
    private void stopSound() {
        if (currentSound != null) {
            try {
                currentSound.stop();
                currentSound = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the device vibrator with the two values as given, only when settings byte 1 is
     * SETTING_ON; exceptions are ignored.
     */
    private void vibrate(int duration, int intensity) {
        if (byGameSetting[1] == SETTING_ON) {
            try {
                DeviceControl.startVibra(duration, intensity);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Flashes the lights only when settings byte 2 is SETTING_ON; exceptions are ignored.
     */
    public void flashLights(long duration) {
        if (byGameSetting[2] == SETTING_ON) {
            try {
                DeviceControl.flashLights(duration);
            } catch (Exception e) {
            }
        }
    }

    private void setBacklight() {
        try {
            DeviceControl.setLights(0, byGameSetting[2] == SETTING_ON ? 100 : 0);
        } catch (Exception e) {
        }
    }

    /** P A I N T  Loading */
    private void paintLoading(Graphics g) {
        // Progress bar width: nCurrentIndex out of 22 steps across the 148 pixel inner bar, capped
        // at 148. After 11 resources it is 11 * 148 / 22 = 74, half full; at 23 it would be 154
        // and is capped.
        int loaded = nCurrentIndex * (SCREEN_WIDTH - 30) / 22;
        if (loaded > SCREEN_WIDTH - 30) {
            loaded = (SCREEN_WIDTH - 30);
        }

        drawAlert(g, SCREEN_HEIGHT, 45, "Loading...", COLOR_WHITE, COLOR_LIGHT_GRAY, COLOR_BLACK, COLOR_WHITE, COLOR_DARK_GRAY);
        g.setColor(COLOR_DARK_GRAY);
        g.fillRect(14, 190, SCREEN_WIDTH - 28, 11);
        g.setColor(COLOR_WHITE);
        g.fillRect(15, 191, SCREEN_WIDTH - 30, 9);
        g.setColor(COLOR_LIGHT_GRAY);
        g.fillRect(15, 191, loaded, 9);
    }

    /** R E C O R D   S T O R E */
    protected void loadData() {
        // Opens the store, creating it if needed. A store with fewer than two records is treated
        // as new and gets seven records in this order: settings, the stored value and five ranking
        // entries. Record ids 1 to 7 then match what saveData writes.
        try {
            rsData = RecordStore.openRecordStore("com2us", true);
            if (rsData.getNumRecords() < 1 + 1) {
                putInt(byGameSetting, 0);
                rsData.addRecord(byGameSetting, 0, byGameSetting.length);
                putInt(byGameSetting, 1);
                rsData.addRecord(byGameSetting, 0, byGameSetting.length);
                // byGameSetting doubles as the write buffer, so it is zeroed again before the
                // ranking records. It ends all zero, which leaves every setting on for this
                // session.
                putInt(byGameSetting, 0);
                for (int i = 0; i < RANKING_COUNT; ++i) {
                    rsData.addRecord(byGameSetting, 0, byGameSetting.length);
                }
            } else {
                // For an existing store, byGameSetting is replaced by record 1, and the stored
                // value and ranking are read from records 2 to 7. Record store errors are ignored,
                // leaving the defaults in memory.
                byGameSetting = rsData.getRecord(1);
                nStageStored = getInt(rsData.getRecord(2));
                for (int i = 0; i < RANKING_COUNT; ++i) {
                    nHighScore[i] = getInt(rsData.getRecord(3 + i));
                }
            }
            rsData.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Overwrites records 1 to 7 in the layout loadData creates, reusing one 4-byte buffer for the
     * value and each ranking entry. Record store errors are ignored.
     */
    protected void saveData() {
        try {
            rsData = RecordStore.openRecordStore("com2us", true);
            byte[] bySavedInt = new byte[4];
            rsData.setRecord(1, byGameSetting, 0, byGameSetting.length);
            putInt(bySavedInt, nStageStored);
            rsData.setRecord(2, bySavedInt, 0, bySavedInt.length);
            for (int i = 0; i < RANKING_COUNT; ++i) {
                putInt(bySavedInt, nHighScore[i]);
                rsData.setRecord(3 + i, bySavedInt, 0, bySavedInt.length);
            }
            rsData.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Inserts nScore into the ranking, shifting lower entries down.
     */
    protected void updateHighScore() {
        // Finds the first entry strictly below nScore, shifts that entry and the ones after it
        // down one place (dropping the last), and writes nScore there. With [90, 70, 50, 30, 10]
        // and a score of 60, index 2 is chosen and the list becomes [90, 70, 60, 50, 30]. A score
        // equal to an entry goes below it. nScore is zeroed after an insert so a second call does
        // not add it twice; a score too low to enter keeps its value.
        for (int i = 0; i < RANKING_COUNT; ++i) {
            if (nHighScore[i] < nScore) {
                if (RANKING_COUNT - 1 != i) {
                    System.arraycopy(nHighScore, i, nHighScore, i + 1, RANKING_COUNT - 1 - i);
                }
                nHighScore[i] = nScore;
                nScore = 0;
                break;
            }
        }
    }

    /** P u t  &  G e t   I n t */
    private int getInt(byte[] data) {
        // Big-endian, so the first byte is the highest. For 300 the bytes are 0, 0, 1, 44, since 1
        // * 256 + 44 = 300.
        return ((data[0] & 0xFF) << 24) |
                ((data[1] & 0xFF) << 16) |
                ((data[2] & 0xFF) << 8) |
                (data[3] & 0xFF);
    }

    /**
     * Inverse of getInt; writes into the first four bytes of data.
     */
    private void putInt(byte[] data, int i) {
        data[0] = (byte) ((i >> 24) & 0xff);
        data[1] = (byte) ((i >> 16) & 0xff);
        data[2] = (byte) ((i >> 8) & 0xff);
        data[3] = (byte) ((i >> 0) & 0xff);
    }

    /** K E Y  P R E S S E D Title */
    protected void keyPressedTitle(int nKeyCode) {
        // The left key opens the menu, matching the Options label. FIRE or the right key, labelled
        // Play, starts the game.
        if (nKeyCode == -6) {
            setCurrentState(STATE_MENU);
        } else if (getKeyDirection(nKeyCode) == Canvas.FIRE || nKeyCode == -7) {
            setCurrentState(STATE_RUN);
        }
    }

    /** P A I N T  Title */
    private void paintTitle(Graphics g) {
        drawBackGround(g);
        drawImageCenter(g, IMAGES[IDB_TITLE], 0, -38);
        drawImageCenter(g, IMAGES[IDB_COPYRIGHT], 0, 70);
    }

    /** K E Y   P R E S S E D    MENU */
    protected void keyPressedMenu(int nKeyCode) {
        // Up and down wrap around the six items. FIRE or the left key (Select) runs the item
        // through doJob; the right key (Back) returns to the title screen.
        if (getKeyDirection(nKeyCode) == Canvas.UP) {

            if (nMenuIndex > 0) {
                nMenuIndex--;
            } else {
                nMenuIndex = MENU_ITEMS_COUNT - 1;
            }
            repaint();
        } else if (getKeyDirection(nKeyCode) == Canvas.DOWN) {

            if (nMenuIndex < MENU_ITEMS_COUNT - 1) {
                nMenuIndex++;
            } else {
                nMenuIndex = 0;
            }
            repaint();
        } else if (getKeyDirection(nKeyCode) == Canvas.FIRE || nKeyCode == -6) {
            doJob(nMenuIndex);
        } else if (nKeyCode == -7) {
            setCurrentState(STATE_TITLE);
        }
    }

    /** P A I N T MENU */
    private void paintMenu(Graphics g) {


        // The menu list is drawn over the title screen.
        paintTitle(g);
        drawItems(g, MENU_ITEMS, nMenuIndex, 0, MENU_ITEMS_COUNT, COLOR_BACKGROUND, COLOR_DARK_GRAY, COLOR_BLACK, COLOR_WHITE, COLOR_BLACK, COLOR_LIGHT_BLUE, COLOR_LIST_SELECTED_TEXT);
    }

    /**
     * Pause menu; the first menu item ("Play") is skipped.
     */
    protected void keyPressedPause(int nKeyCode) {
        // The cursor wraps within 1 to 5: up from 1 goes to 5 and down from 5 goes to 1, so the
        // Play item is skipped. The right key returns to the state before the pause, which resumes
        // play.
        if (getKeyDirection(nKeyCode) == Canvas.UP) {

            if (nPauseIndex > 1) {
                nPauseIndex--;
            } else {
                nPauseIndex = MENU_ITEMS_COUNT - 1;
            }
            repaint();
        } else if (getKeyDirection(nKeyCode) == Canvas.DOWN) {

            if (nPauseIndex < MENU_ITEMS_COUNT - 1) {
                nPauseIndex++;
            } else {
                nPauseIndex = 1;
            }
            repaint();
        } else if (getKeyDirection(nKeyCode) == Canvas.FIRE || nKeyCode == -6) {
            doJob(nPauseIndex);
        } else if (nKeyCode == -7) {
            setCurrentState(STATE_PREV);
        }

    }

    /**
     * The window starts at item 1 and shows five items, so MENU_ITEMS[0] is not drawn.
     */
    private void paintPause(Graphics g) {
        drawItems(g, MENU_ITEMS, nPauseIndex, 1, MENU_ITEMS_COUNT - 1, COLOR_BACKGROUND, COLOR_DARK_GRAY, COLOR_BLACK, COLOR_WHITE, COLOR_BLACK, COLOR_LIGHT_BLUE, COLOR_LIST_SELECTED_TEXT);
    }

    /** K E Y  P R E S S E D HELP */
    protected void keyPressedHelp(int nKeyCode) {
        // nNumLines counts the lines that fit below the 20 pixel title offset. Down scrolls only
        // while lines remain below the window, so when all the text fits, the limit is zero or
        // less and down does nothing.
        int nNumLines = (VIEW_HEIGHT - 20) / FONT_MEDIUM.getHeight();

        if (getKeyDirection(nKeyCode) == Canvas.UP && nHelpIndex > 0) {
            nHelpIndex--;
            repaint();

        } else if (getKeyDirection(nKeyCode) == Canvas.DOWN && nHelpIndex < nInstructionsLength - nNumLines) {
            nHelpIndex++;
            repaint();

        } else if (nKeyCode == -7 || getKeyDirection(nKeyCode) == Canvas.FIRE) {
            setCurrentState(STATE_PREV);

        }
    }

    /** P A I N T  HELP */
    private void paintHelp(Graphics g) {
        // dTextY scrolls the title and text together by one line pitch per step. The scroll bar is
        // drawn before the clip is narrowed to leave out the 10 pixels at the right edge, which
        // keeps the text off the bar.
        int dTextY = nHelpIndex * (FONT_MEDIUM.getHeight() + 1);
        int nNumLines = (VIEW_HEIGHT - 20) / FONT_MEDIUM.getHeight();

        clearScreen(g, COLOR_BACKGROUND);
        g.setFont(FONT_MEDIUM);

        drawScrollBar(g, VIEW_HEIGHT, 8, nHelpIndex, nHelpIndex + nNumLines, nInstructionsLength, COLOR_BLACK, COLOR_LIGHT_GRAY, COLOR_BLUE);
        g.setColor(COLOR_RED);
        g.drawString("Instructions", SCREEN_WIDTH / 2, 4 - dTextY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(COLOR_BLACK);
        g.setClip(0, 0, SCREEN_WIDTH - 10, VIEW_HEIGHT);

        drawStringArray(g, 0, VIEW_HEIGHT, FONT_MEDIUM, arrInstructionsText, 2, 20 - dTextY, Graphics.LEFT | Graphics.TOP);
    }

    /** K E Y   P R E S S E D Score */
    protected void keyPressedScore(int nKeyCode) {
        // FIRE or the right key returns to the screen that opened the ranking.
        if (nKeyCode == -7 || getKeyDirection(nKeyCode) == Canvas.FIRE) {
            setCurrentState(STATE_PREV);
        } 
    }
    

    protected void paintScore(Graphics g) {
        // Each ranking row is one medium line for the rank and one small line for the score, plus
        // a pixel. Rows that would cross VIEW_HEIGHT are skipped, and the header is drawn last so
        // its gradient lies over the top.
        int nScoreItemHeight = FONT_MEDIUM.getHeight() + FONT_SMALL.getHeight() + 1;

        int nTopPosY = HEADER_HEIGHT;
        clearScreen(g, COLOR_BACKGROUND);
        g.setColor(COLOR_BLACK);
        g.drawLine(20, HEADER_HEIGHT, 20, VIEW_HEIGHT - 2);
        g.drawLine(20, VIEW_HEIGHT - 2, getWidth(), VIEW_HEIGHT - 2);
        //score item

        for (int i = 0; i < RANKING_COUNT; i++) {
            if (nTopPosY + nScoreItemHeight < VIEW_HEIGHT) {
                g.setFont(FONT_MEDIUM);
                g.drawString(String.valueOf(i + 1), 16, nTopPosY, Graphics.TOP | Graphics.RIGHT);
                g.setFont(FONT_SMALL);
                g.drawString(new StringBuffer().append(nHighScore[i]).append(" ").toString(), 30, nTopPosY + FONT_MEDIUM.getHeight(), Graphics.TOP | Graphics.LEFT);
                nTopPosY += nScoreItemHeight;
            }
        }

        drawHeader(g, "Score");

    }

    // ###########################################################################
    // GAME OVER
    protected void paintGameOver(Graphics g) {

        // Shows nScore, which initValues does not reset, so it still holds the final total of the
        // game just ended.
        drawAlert(g, VIEW_HEIGHT, 50, "Score: " + nScore, COLOR_BACKGROUND, COLOR_LIGHT_GRAY, COLOR_BLACK,
                COLOR_YELLOW, COLOR_BLACK);
    }

    /**
     * Close (the left key or FIRE) goes to the title screen, which records the score. Retry
     * records and saves it here first, since entering STATE_RUN does not; initValues already reset
     * the play fields when the game ended.
     */
    protected void keyPressedGameOver(int nKeyCode) {

        if (nKeyCode == -6 || getKeyDirection(nKeyCode) == Canvas.FIRE) {
            setCurrentState(STATE_TITLE);
        } else if (nKeyCode == -7) {
            updateHighScore();
            saveData();
            setCurrentState(STATE_RUN);
        }

    }

    /**
     * Adding 1 modulo 2 flips the entry between SETTING_ON and SETTING_OFF. The change stays in
     * memory until saveData runs on entering the title screen.
     */
    protected void changeSetting() {
        byGameSetting[nSettingIndex] = (byte) ((byGameSetting[nSettingIndex] + 1) % 2);

        repaint();
    }

    /**
     * FIRE or the left key (Change) toggles the highlighted setting; the right key returns to the
     * previous screen.
     */
    protected void keyPressedSetup(int nKeyCode) {
        if (nKeyCode == -6 || getKeyDirection(nKeyCode) == Canvas.FIRE) {
            changeSetting();
        }
        if (nKeyCode == -7) {
            setCurrentState(STATE_PREV);
        } else {
            switch (getKeyDirection(nKeyCode)) {
                case Canvas.UP:
                    if (nSettingIndex > 0) {
                        nSettingIndex--;
                        repaint();
                    }
                    break;
                case Canvas.DOWN:
                    if (nSettingIndex < 0) {
                        nSettingIndex++;
                        repaint();
                    }
                    break;
            }
        }

    }

    /**
     * Each setting row is one large line for the name plus one medium line for the value, plus 7
     * pixels. The highlight is drawn twice, gray and then light blue one pixel up and left, which
     * gives it a shadow. The value shows SWITCH_ITEMS at the setting byte modulo 2: 0 shows On and
     * 1 shows Off.
     */
    protected void paintSettings(Graphics g) {
        int height = FONT_LARGE.getHeight() + FONT_MEDIUM.getHeight() + 7;


        clearScreen(g, COLOR_BACKGROUND);
        g.setColor(COLOR_BLACK);
        g.drawLine(5, HEADER_HEIGHT, 5, HEADER_HEIGHT + height * (SETTING_ITEMS_COUNT));

        g.setColor(COLOR_LIGHT_GRAY);

        g.fillRect(2, HEADER_HEIGHT + 2 + nSettingIndex * height, SCREEN_WIDTH - 3, height - 2);
        g.setColor(COLOR_LIGHT_BLUE);

        g.fillRect(1, HEADER_HEIGHT + 1 + nSettingIndex * height, SCREEN_WIDTH - 3, height - 2);

        for (int iItem = 0; iItem < SETTING_ITEMS_COUNT; ++iItem) {
            g.setColor(COLOR_BLACK);
            g.drawLine(5, HEADER_HEIGHT + height * (iItem + 1), SCREEN_WIDTH, HEADER_HEIGHT + height * (iItem + 1));
            g.setFont(FONT_LARGE);
            g.drawString(SETTING_ITEMS[iItem], 20, HEADER_HEIGHT + 2 + height * iItem, Graphics.TOP | Graphics.LEFT);

            g.setColor(COLOR_DARK_GRAY);

            g.fillRect(55, HEADER_HEIGHT + 3 + FONT_LARGE.getHeight() + height * iItem, SCREEN_WIDTH - 60, FONT_MEDIUM.getHeight());
            g.setFont(FONT_MEDIUM);
            g.setColor(COLOR_LIGHT_GRAY);


            g.drawString(SWITCH_ITEMS[byGameSetting[iItem] % 2], 114, HEADER_HEIGHT + 3 + FONT_LARGE.getHeight() + height * iItem, Graphics.TOP | Graphics.HCENTER);

        }

        drawHeader(g, "Settings");
    }

    protected void keyPressedAbout(int nKeyCode) {
        if (nKeyCode == -7 || getKeyDirection(nKeyCode) == Canvas.FIRE) {
            setCurrentState(STATE_PREV);
        }
    }

    /** P A I N T  A B O U T */
    protected void paintAbout(Graphics g) {


        // The offset (VIEW_HEIGHT - SCREEN_HEIGHT) / 2 is negative. It moves the image up by half
        // the command strip so it is centred in the area above the labels.
        clearScreen(g, COLOR_WHITE);
        drawImageCenter(g, IMAGES[IDB_ABOUT], 0, (VIEW_HEIGHT - SCREEN_HEIGHT) / 2);
        drawHeader(g, "About");


    }

    /**
     * Leaving STATUS_PLAY_MOVE_CLEARBAR means a new throw begins, so the aiming values are cleared
     * here and the hook gauge starts at a random 1 to 8. The hook direction is kept from the
     * previous throw.
     */
    protected void setRunState(int nState) {

        if (this.nPlayStatus == STATUS_PLAY_MOVE_CLEARBAR) {
            nControlStatus = CONTROL_MOVE;
            nHook = 0;
            nHookGauge = Math.abs(rnd.nextInt()) % 8 + 1;
            nPowerMove = 0;
            nPower = 0;
            nSpeed = 0;
        }
        this.nPlayStatus = nState;
    }

    /**
     * The right key pauses at any time. Other keys are stored, already translated, only while
     * aiming or on the result screen; presses during the animations are dropped.
     */
    protected void keyPressedPlaying(int nKeyCode) {
        if (nKeyCode == -7) {
            setCurrentState(STATE_PAUSE);
        } else {
            if (nPlayStatus == STATUS_PLAY_CONTROL || nPlayStatus == STATUS_PLAY_SHOW_RESULT) {
                this.nKeyCode = getKeyDirection(nKeyCode);
                nKeyState = KEY_PRESSED;
            }
        }
    }

    /**
     * Runs on the game thread about every 100 ms. It handles the stored key for the current aiming
     * phase or the result screen, asks for a repaint so paintPlaying advances one step, and then
     * ages the key state. Most of the game's progress happens in paint, not here.
     */
    protected void runPlaying() {

        if (nPlayStatus == STATUS_PLAY_CONTROL) {
            /** E V E N T   H A N D L I N G */
            if (nControlStatus == CONTROL_MOVE) {
                controlCharacter();
            } else if (nControlStatus == CONTROL_SET_HOOK) {
                controlHook();
            } else if (nControlStatus == CONTROL_SET_POWER) {
                controlPower();
            }
        } else if (nPlayStatus == STATUS_PLAY_SHOW_RESULT) {
            if (nKeyState != KEY_OFF) {
                switch (nKeyCode) {
                    case Canvas.FIRE:
                        // FIRE on the result screen resets the rack: every pin stands again, the
                        // knock-on flags clear, and the pins return upright (tilt 4).
                        for (int i = 0; i <= 10; i++) {
                            arrPin[i] = 0;
                            firstBallFlag[i] = 0;
                            knockOnFlag[i] = 0;
                            knockOn2Flag[i] = 0;
                            mx[i] = 0;
                            my[i] = 0;
                            mmy[i] = 0;
                            bm[i] = 4;
                            prebm[i] = 4;
                        }
                        // nLastFrameBall reaches 4 only after the last frame's final ball. Any
                        // other value moves on to the next frame, and nPlayFrame stays at 9 so the
                        // last frame can take more balls.
                        if (nLastFrameBall != 4) {
                            if (nPlayFrame < 9) {
                                nPlayFrame++;
                            }
                            setRunState(STATUS_PLAY_START);
                        } else {
                            // Game over: the ending tune plays, data is saved and the play fields
                            // reset. The final total stays in nScore for the game-over box and is
                            // added to the ranking when the player leaves that screen.
                            playSound(IDS_ENDING);
                            saveData();
                            initValues();
                            setCurrentState(STATE_GAMEOVER);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        repaint();
        keyReset();

        sleep(100);
    }

    /**
     * LEFT and RIGHT move 6 pixels per tick while the key is held, since nKeyState stays REPEATED
     * until release. FIRE moves to the hook phase and marks the key RELEASED, so keyReset clears
     * it on this tick and the same press cannot also lock the hook.
     */
    protected void controlCharacter() {
        if (nKeyState != KEY_OFF) {
            switch (nKeyCode) {
                case Canvas.LEFT:
                    nBallX -= MOVE_BALL_GAP_X / 2;
                    if (nBallX < MOVE_BALL_MINIMUM_X) {
                        nBallX = MOVE_BALL_MINIMUM_X;
                    }
                    break;
                case Canvas.RIGHT:
                    nBallX += MOVE_BALL_GAP_X / 2;
                    if (nBallX > MOVE_BALL_MAXIMUM_X) {
                        nBallX = MOVE_BALL_MAXIMUM_X;
                    }
                    break;

                case Canvas.FIRE:
                    nControlStatus = CONTROL_SET_HOOK;

                    nKeyState = KEY_RELEASED;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FIRE locks the hook value that setHook last produced and starts the power gauge. The key is
     * marked RELEASED for the same reason as in controlCharacter.
     */
    protected void controlHook() {
        if (nKeyState != KEY_OFF) {
            switch (nKeyCode) {
                case Canvas.FIRE:
                    nControlStatus = CONTROL_SET_POWER;
                    nKeyState = KEY_RELEASED;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FIRE takes the speed that setPower last derived and starts the throw. nControlStatus goes
     * back to CONTROL_MOVE, ready for the next throw.
     */
    protected void controlPower() {
        if (nKeyState != KEY_OFF) {
            switch (nKeyCode) {
                case Canvas.FIRE:
                    nControlStatus = CONTROL_MOVE;
                    setRunState(STATUS_PLAY_SET_BALLCOORDINATES);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the ball centred on x; size 1 is the largest, 11 the smallest.
     */
    private void drawBall(Graphics g,
            int x,
            int y,
            int size) {
        // Size 1 is the 35 pixel sprite, and each larger size is a smaller sprite cut from another
        // area of the ball image. The x offset is about half the sprite width, so x is the ball's
        // centre and y its top. A size outside 1 to 11 draws nothing.
        switch (size) {
            case 1:
                setClipImage(g, x - (LARGE_BALL_SIZE / 2), y, IMAGES[IDB_BALL], 14, 81, LARGE_BALL_SIZE, LARGE_BALL_SIZE);
                break;
            case 2:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 2), y, IMAGES[IDB_BALL], 18, 50, LARGE_BALL_SIZE - 4, LARGE_BALL_SIZE - 4);
                break;
            case 3:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 4), y, IMAGES[IDB_BALL], 22, 23, LARGE_BALL_SIZE - 8, LARGE_BALL_SIZE - 8);
                break;
            case 4:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 6), y, IMAGES[IDB_BALL], 26, 0, LARGE_BALL_SIZE - 12, LARGE_BALL_SIZE - 12);
                break;
            case 5:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 7), y, IMAGES[IDB_BALL], 0, 17, LARGE_BALL_SIZE - 15, LARGE_BALL_SIZE - 15);
                break;
            case 6:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 8), y, IMAGES[IDB_BALL], 0, 37, LARGE_BALL_SIZE - 17, LARGE_BALL_SIZE - 17);
                break;
            case 7:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 9), y, IMAGES[IDB_BALL], 0, 55, LARGE_BALL_SIZE - 19, LARGE_BALL_SIZE - 19);
                break;
            case 8:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 10), y, IMAGES[IDB_BALL], 0, 71, LARGE_BALL_SIZE - 21, LARGE_BALL_SIZE - 21);
                break;
            case 9:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 11), y, IMAGES[IDB_BALL], 0, 85, LARGE_BALL_SIZE - 23, LARGE_BALL_SIZE - 23);
                break;
            case 10:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 12), y, IMAGES[IDB_BALL], 0, 97, LARGE_BALL_SIZE - 25, LARGE_BALL_SIZE - 25);
                break;
            case 11:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 13), y, IMAGES[IDB_BALL], 0, 107, LARGE_BALL_SIZE - 26, LARGE_BALL_SIZE - 26);
                break;

        }
    }

    /**
     * Draws the ball as seen in the closeup view.
     */
    private void drawDarkBall(Graphics g,
            int x,
            int y,
            int size) {
        // Three sprites of 20, 18 and 16 pixels from a separate column of the ball image, again
        // centred on x.
        switch (size) {
            case 1:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 7), y, IMAGES[IDB_BALL], 49, 0, LARGE_BALL_SIZE - 15, LARGE_BALL_SIZE - 15);
                break;
            case 2:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 8), y, IMAGES[IDB_BALL], 49, 20, LARGE_BALL_SIZE - 17, LARGE_BALL_SIZE - 17);
                break;
            case 3:
                setClipImage(g, x - ((LARGE_BALL_SIZE / 2) - 9), y, IMAGES[IDB_BALL], 49, 38, LARGE_BALL_SIZE - 19, LARGE_BALL_SIZE - 19);
                break;
        }
    }

    private void drawSmallPins(Graphics g) {
        // Drawn from pin 10 back to pin 1, far rows first, so nearer pins overlap the ones behind
        // them; only standing pins are drawn.
        for (int i = 10; i >= 1; i--) {
            if (arrPin[i] == PIN_STAND) {
                g.drawImage(IMAGES[IDB_PIN_SMALL], SMALL_PIN_X[i], SMALL_PIN_Y[i], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws a closeup pin in one of nine tilt frames; 4 is upright.
     */
    private void drawLargePin(Graphics g,
            int x,
            int y,
            int bm) {
        // Frames 0 to 3 lean one way and frames 5 to 8 the other, getting wider and shorter the
        // further they are from 4. Frames 0 and 8 are 11 pixels tall and the upright frame is 39.
        switch (bm) {
            case 0:// A
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 0, 28, LARGE_PIN_WIDTH + 28, 11);
                break;
            case 1: // B
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 40, 20, LARGE_PIN_WIDTH + 27, 19);
                break;
            case 2:                             // C
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 79, 8, LARGE_PIN_WIDTH + 19, 31);
                break;
            case 3:                             // D
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 110, 1, LARGE_PIN_WIDTH + 8, 38);
                break;
            case 4:                             // E upright
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 130, 0, LARGE_PIN_WIDTH, 39);
                break;
            case 5:                     // F
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 0, 40, LARGE_PIN_WIDTH + 8, 38);
                break;
            case 6:                             // G
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 20, 47, LARGE_PIN_WIDTH + 19, 31);
                break;
            case 7:                             // H
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 51, 59, LARGE_PIN_WIDTH + 27, 19);
                break;
            case 8:                             // I
                setClipImage(g, x, y, IMAGES[IDB_PIN_LARGE], 90, 67, LARGE_PIN_WIDTH + 28, 11);
                break;
            default:
                System.out.println("========== out of index " + bm);
                break;
        }

    }

    private void drawCharacter(Graphics g,
            int x,
            int y,
            int action) {
        // The y argument is not used. Each pose has its own fixed top, set so every sprite's
        // bottom edge lands on 208, the screen bottom. For example, the normal pose starts at 115
        // and is 93 tall, and the last throw pose starts at 94 and is 114 tall.
        switch (action) {
            case CHARACTER_NORMAL:
                setClipImage(g, x, 115/*y*/, IMAGES[IDB_CHARACTER], 0, 223, 71, 93);
                break;
            case CHARACTER_MOVE:
                setClipImage(g, x, 116, IMAGES[IDB_CHARACTER], 264, 116, 64, 92);
                break;
            case CHARACTER_THROW:
                setClipImage(g, x, 116, IMAGES[IDB_CHARACTER], 0, 22, 64, 92);
                break;
            case CHARACTER_THROW_1:
                setClipImage(g, x, 116, IMAGES[IDB_CHARACTER], 65, 22, 64, 92);
                break;
            case CHARACTER_THROW_2:
                setClipImage(g, x, 109, IMAGES[IDB_CHARACTER], 130, 15, 74, 99);
                break;
            case CHARACTER_THROW_3:
                setClipImage(g, x, 94, IMAGES[IDB_CHARACTER], 205, 0, 71, 114);
                break;
            case CHARACTER_STRIKE:
                setClipImage(g, x, 115/*y*/, IMAGES[IDB_CHARACTER], 74, 223, 67, 93);
                break;
            case CHARACTER_STRIKE_1:
                setClipImage(g, x, 115/*y*/, IMAGES[IDB_CHARACTER], 142, 223, 68, 93);
                break;
            case CHARACTER_STRIKE_2:
                setClipImage(g, x, 101, IMAGES[IDB_CHARACTER], 211, 209, 78, 107);
                break;
            case CHARACTER_SPARE:
                setClipImage(g, x, 115/*y*/, IMAGES[IDB_CHARACTER], 128, 115, 67, 93);
                break;
            case CHARACTER_SPARE_1:
                setClipImage(g, x, 115/*y*/, IMAGES[IDB_CHARACTER], 196, 115, 67, 93);
                break;
            case CHARACTER_NOTHIT:
                setClipImage(g, x, 115/*y*/, IMAGES[IDB_CHARACTER], 0, 115, 67, 93);
                break;
            case CHARACTER_NOTHIT_1:
                setClipImage(g, x, 124, IMAGES[IDB_CHARACTER], 68, 124, 58, 84);
                break;
            default:
                break;
        }
    }

    private void drawCharacterThrowAction(Graphics g) {

        // Restores the background under the bowler, then draws the pose for nThrowStep, each one
        // shifted further left; step 1 also redraws the ball at the release point. The caller ends
        // the animation when the step reaches 5.
        eraseCharacter(g);
        switch (nThrowStep) {
            case 1:
                drawBall(g, nBallX + 2, 158, 1);
                drawCharacter(g, nBallX - 9 - 15, 116, CHARACTER_THROW);
                break;
            case 2:
                drawCharacter(g, nBallX - 9 - 29, 116, CHARACTER_THROW_1);
                break;
            case 3:
                drawCharacter(g, nBallX - 9 - 43, 109, CHARACTER_THROW_2);
                break;
            case 4:
            default:
                drawCharacter(g, nBallX - 9 - 15 * 3 + 1, 94, CHARACTER_THROW_3);
                break;
        }
        nThrowStep++;
    }

    private void drawRemainPinGaugeCircle(Graphics g, int x, int y) {
        setClipImage(g, x, y, IMAGES[IDB_ETC], 36, 34, 5, 5);
    }

    /**
     * Picks the small or the large marker from two 7 pixel cells 8 pixels apart.
     */
    private void drawHookGaugeCircle(Graphics g, int x, int y, int nSmallBigCircle) {
        setClipImage(g, x, y, IMAGES[IDB_POINTER], 1 + nSmallBigCircle * 8, 1, 7, 7);
    }

    /**
     * Copies the bottom band of the background, from y 113 down and across the whole width, to
     * erase the bowler and ball.
     */
    private void eraseCharacter(Graphics g) {
        setClipImage(g, 0, 113, IMAGES[IDB_BG], 0, 113, SCREEN_WIDTH, 100);
    }

    /**
     * Draws the region (nClipX, nClipY, nWidth, nHeight) of image at (nStartX, nStartY).
     */
    private void setClipImage(Graphics g, int nStartX, int nStartY, Image image,
            int nClipX, int nClipY, int nWidth, int nHeight) {
        // Clips to the destination rectangle and offsets the image so that the source corner
        // (nClipX, nClipY) lands at (nStartX, nStartY); only that region is drawn. Anchor 0 means
        // top left. The clip is reset to the full screen afterwards, so later drawing is not cut
        // off.
        g.setClip(nStartX, nStartY, nWidth, nHeight);

        g.drawImage(image, nStartX - nClipX, nStartY - nClipY, 0);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

    }

    /**
     * Advances play one step per repaint according to nPlayStatus, at the pace set by runPlaying's
     * 100 ms ticks. Most steps draw only what changed and rely on the previous frame still being
     * on screen.
     */
    private void paintPlaying(Graphics g) {
        // After a pause, the pause menu has covered the scene, so this rebuilds it before the
        // normal step: background, pins, panel, ball and bowler, the gauges of the current aiming
        // phase, and the score table on the result screen.
        if (blnPause) {
            drawBackGround(g);
            drawSmallPins(g);
            drawRemainPinsViewer(g);

            if (nControlStatus >= CONTROL_MOVE) {
                drawBall(g, nBallX, 158, 1);
                drawCharacter(g, nBallX - 38, 115, CHARACTER_MOVE);

                nThrowStep = 1;
            }
            if (nControlStatus >= CONTROL_SET_HOOK) {
                drawHookGauge(g);
            }
            if (nControlStatus >= CONTROL_SET_POWER) {
                drawPowerGauge(g);
            }
            if (nPlayStatus == STATUS_PLAY_SHOW_RESULT) {
                setScore();
                DisplayScore(g);
            }
            blnPause = false;
        }
        switch (nPlayStatus) {
            // The first step clears the screen; the next repaint moves on to STATUS_PLAY_START.
            case STATUS_PLAY_INIT:
                clearScreen(g, COLOR_WHITE);
                nPlayStatus++;
                break;
            case STATUS_PLAY_START:
                drawBackGround(g);
                drawRemainPinsViewer(g);
                nPlayStatus = STATUS_PLAY_MOVE_CLEARBAR;
                nClearBarMoveY = 0;
                blnClearBarUp = false;
                break;
            // 2 STATUS_PLAY_MOVE_CLEARBAR( Lower Border Move    )
            case STATUS_PLAY_MOVE_CLEARBAR:
                // Clear-bar animation before each ball. The bar offset rises by 2 per repaint
                // until it passes 10, which flips the direction, and then falls back. The bar is
                // drawn at offsets 0, 2, 4, 6, 8, 10, 10, 8, 6, 4, 2, eleven repaints in all, and
                // the step ends once the offset drops below 2.
                drawClearBar(g);

                if (!blnClearBarUp) {
                    nClearBarMoveY += 2;
                }

                if (nClearBarMoveY > 10) {
                    blnClearBarUp = true;
                }
                if (blnClearBarUp) {


                    nClearBarMoveY -= 2;
                    if (nClearBarMoveY < 2) {
                        eraseClearBar(g);
                        drawSmallPin(g);
                        // setRunState clears the aiming values because the status being left is
                        // MOVE_CLEARBAR. A throw count of 2 means the previous frame ended, so the
                        // next ball is the first of a new frame.
                        setRunState(STATUS_PLAY_CONTROL);
                        blnClearBarUp = false;
                        nClearBarMoveY = 0;
                        if (nBallThrowCnt == 2) {
                            nBallThrowCnt = 0;
                        }

                    }

                }
                break;

            // Aiming. In the move phase, the ball and bowler are redrawn at nBallX. In the hook
            // phase, setHook moves the gauge one step per repaint. In the power phase, setPower
            // maps the current level to a speed before drawPowerGauge changes the level, so the
            // speed that FIRE locks belongs to the level last drawn.
            case STATUS_PLAY_CONTROL:
                if (nControlStatus == CONTROL_MOVE) {
                    eraseCharacter(g);
                    drawBall(g, nBallX, 158, 1);
                    drawCharacter(g, nBallX - 38, 115, CHARACTER_MOVE);
                    nThrowStep = 1;
                } else if (nControlStatus == CONTROL_SET_HOOK) {
                    setHook(g);
                    drawHookGauge(g);
                } else if (nControlStatus == CONTROL_SET_POWER) {
                    setPower(g);
                    drawPowerGauge(g);
                }

                break;
            // The whole ball path is computed before the bowler animation starts.
            case STATUS_PLAY_SET_BALLCOORDINATES:
                setSpeedAngle();
                nPlayStatus = STATUS_PLAY_ACT_CHARACTER;
                break;
            case STATUS_PLAY_ACT_CHARACTER:
                drawCharacterThrowAction(g);
                if (nThrowStep == 5) {
                    nThrowStep = 1;
                    nPlayStatus = STATUS_PLAY_ROLL_BALL;
                }
                break;
            case STATUS_PLAY_ROLL_BALL:
                // nFrame counts down from nSpeed, moving the ball from the release point at step
                // nSpeed toward the pins at step 0. Once its y reaches 50 or less, the closeup
                // starts.
                drawMovingBall(g);
                drawSmallPin(g);
                drawCharacter(g, nBallX - 9 - 15 * 3 + 1, 94, CHARACTER_THROW_3);
                if (moveBall[nFrame][1] <= 50) {

                    // nBallThrowCnt records which ball this is, 1 or 2, before the closeup. The
                    // last frame always uses CLOSEUP_3 for scoring through nLastFrameBall.
                    if (nBallThrowCnt == 0) {
                        idx = -1;
                        nBallThrowCnt = 1;
                        if (nPlayFrame < 9) {
                            nPlayStatus = STATUS_PLAY_CLOSEUP;
                        } else {
                            nPlayStatus = STATUS_PLAY_CLOSEUP_3;
                        }
                    } else if (nBallThrowCnt == 1) {
                        idx = -1;
                        nBallThrowCnt = 2;
                        if (nPlayFrame < 9) {
                            nPlayStatus = STATUS_PLAY_CLOSEUP_2;
                        } else {
                            nPlayStatus = STATUS_PLAY_CLOSEUP_3;
                        }
                    }

                    pinSound = 0;
                }
                bFlag = 0;
                nFrame--;


                break;
            // Each closeup frame marks direct hits for this frame's pin row and draws the closeup;
            // after the sixth frame (0 to 5) the first ball is scored. The pin motion arrays are
            // reset, but arrPin keeps the fallen pins for the second ball. A strike ends the frame
            // at once with a throw count of 2.
            case STATUS_PLAY_CLOSEUP:
                setRemovedPin(nCloseupBallX, nCloseupFrame);

                DisplayCloseup(g);
                if (pinSound == 1) {
                    playSound(IDS_HIT_PIN);
                }
                nCloseupFrame++;
                if (nCloseupFrame == 6) {

                    nCloseupFrame = 0;
                    firstScore();
                    for (int i = 0; i <= 10; i++) {
                        mx[i] = 0;
                        my[i] = 0;
                        mmy[i] = 0;
                        bm[i] = 4;
                        prebm[i] = 4;
                    }
                    blnRedrawBackground = true;
                    if (strike[nPlayFrame] == 1) {
                        vibrate(50, 100);

                        nBallThrowCnt = 2;
                        blnEndFrame = true;
                        nPlayStatus = STATUS_PLAY_CLEARBAR;
                    } else {
                        blnEndFrame = false;
                        nPlayStatus = STATUS_PLAY_CLEARBAR;
                    }
                }
                break;
            // secondScore scores the second ball's closeup by counting every fallen pin and
            // subtracting the first ball's pins; this step always ends the frame.
            case STATUS_PLAY_CLOSEUP_2:
                DisplayCloseup(g);
                if (pinSound == 1) {
                    playSound(IDS_HIT_PIN);
                }
                nCloseupFrame++;
                if (nCloseupFrame == 6) {

                    nCloseupFrame = 0;
                    secondScore();
                    for (int i = 0; i <= 10; i++) {
                        mx[i] = 0;
                        my[i] = 0;
                        mmy[i] = 0;
                        bm[i] = 4;
                        prebm[i] = 4;
                    }
                    blnRedrawBackground = true;
                    if (spare[nPlayFrame] == 1) {
                        vibrate(50, 100);
                    }
                    nBallThrowCnt = 2;
                    blnEndFrame = true;
                    nPlayStatus = STATUS_PLAY_CLEARBAR;
                }
                break;
            case STATUS_PLAY_CLOSEUP_3:
                // last frame: up to three balls, tracked through nLastFrameBall
                DisplayCloseup(g);
                if (pinSound == 1) {
                    playSound(IDS_HIT_PIN);
                }
                nCloseupFrame++;
                if (nCloseupFrame == 6) {

                    nCloseupFrame = 0;
                    // Counts every fallen pin on the rack. For balls 12 and 13 that count includes
                    // the earlier ball's pins, so that ball's score is subtracted.
                    int num = 0;
                    for (int i = 10; i >= 1; i--) {
                        if (arrPin[i] > 0) {
                            num++;
                        }
                    }
                    // In the last frame nLastFrameBall tracks the ball. 1, 2 and 3 mean a fresh
                    // rack for that ball; 12 and 13 mean a second or third ball at a partly
                    // cleared rack. 4 ends the game.
                    if (nLastFrameBall == 1) {
                        score1[nPlayFrame] = num;
                    } else if (nLastFrameBall == 2) {
                        score2[nPlayFrame] = num;
                    } else if (nLastFrameBall == 12) {
                        score2[nPlayFrame] = num - score1[nPlayFrame];
                    } else if (nLastFrameBall == 3) {
                        score3[nPlayFrame] = num;
                    } else if (nLastFrameBall == 13) {
                        score3[nPlayFrame] = num - score2[nPlayFrame];
                    }

                    for (int i = 0; i <= 10; i++) {
                        mx[i] = 0;
                        my[i] = 0;
                        mmy[i] = 0;
                        bm[i] = 4;
                        prebm[i] = 4;
                    }
                    blnRedrawBackground = true;
                    // Worked example: 7 pins on the first ball gives code 12 and a second ball at
                    // the same rack. If that ball brings the total to 10, score2 is 3, a spare is
                    // marked, and code 3 gives a third ball at a fresh rack, scored by its own
                    // count. If the second ball leaves pins standing, code 4 ends the game after
                    // the result.
                    switch (nLastFrameBall) {
                        case 1:
                            if (score1[nPlayFrame] == 10) {
                                strike[nPlayFrame] = 1;
                                vibrate(50, 100);
                                nLastFrameBall = 2;
                                nBallThrowCnt = 2;

                                blnEndFrame = true;
                                nPlayStatus = STATUS_PLAY_CLEARBAR;
                            } else {
                                nLastFrameBall = 12;

                                blnEndFrame = false;
                                nPlayStatus = STATUS_PLAY_CLEARBAR;
                            }
                            break;
                        case 2:
                            if (score2[nPlayFrame] == 10) {
                                strike[nPlayFrame] = 1;
                                vibrate(50, 100);
                                nLastFrameBall = 3;
                                nBallThrowCnt = 2;
                                blnEndFrame = true;
                                nPlayStatus = STATUS_PLAY_CLEARBAR;
                            } else {
                                strike[nPlayFrame] = 0;
                                nLastFrameBall = 13;
                                blnEndFrame = false;
                                nPlayStatus = STATUS_PLAY_CLEARBAR;
                            }
                            break;
                        case 3:
                            if (score3[nPlayFrame] == 10) {
                                strike[nPlayFrame] = 1;
                                vibrate(50, 100);
                            } else {
                                strike[nPlayFrame] = 0;
                                spare[nPlayFrame] = 0;
                            }
                            nLastFrameBall = 4;
                            nBallThrowCnt = 2;
                            blnEndFrame = true;
                            nPlayStatus = STATUS_PLAY_CLEARBAR;
                            break;
                        case 12:
                            if (score1[nPlayFrame] + score2[nPlayFrame] == 10) {
                                spare[nPlayFrame] = 1;
                                vibrate(50, 100);
                                nLastFrameBall = 3;
                                nBallThrowCnt = 2;
                                blnEndFrame = true;
                                nPlayStatus = STATUS_PLAY_CLEARBAR;
                            } else {
                                spare[nPlayFrame] = 0;
                                nLastFrameBall = 4;
                                nBallThrowCnt = 2;
                                blnEndFrame = true;
                                nPlayStatus = STATUS_PLAY_CLEARBAR;
                            }
                            break;
                        case 13:
                            if (score2[nPlayFrame] + score3[nPlayFrame] == 10) {
                                spare[nPlayFrame] = 1;
                                vibrate(50, 100);
                            } else {
                                spare[nPlayFrame] = 0;
                            }
                            nLastFrameBall = 4;
                            nBallThrowCnt = 2;
                            blnEndFrame = true;
                            nPlayStatus = STATUS_PLAY_CLEARBAR;
                            break;
                    }
                }
                break;

            // Clear-bar animation after a ball. The closeup has replaced the lane picture, so the
            // background is redrawn once, and the bar then moves as in MOVE_CLEARBAR. A frame that
            // is not over returns to MOVE_CLEARBAR for its next ball, while a finished frame shows
            // the result.
            case STATUS_PLAY_CLEARBAR:

                if (blnRedrawBackground) {
                    drawBackGround(g);
                    blnRedrawBackground = false;
                }
                drawClearBar(g);

                if (!blnClearBarUp) {
                    nClearBarMoveY += 2;
                }

                if (nClearBarMoveY > 10) {
                    blnClearBarUp = true;
                }
                if (blnClearBarUp) {


                    nClearBarMoveY -= 2;
                    if (nClearBarMoveY < 2) {
                        eraseClearBar(g);
                        drawSmallPin(g);
                        if (blnEndFrame == false) {
                            nPlayStatus = STATUS_PLAY_MOVE_CLEARBAR;
                        } else {

                            nPlayStatus = STATUS_PLAY_SHOW_RESULT;
                            dFlag = 0;
                            nResultPose = 0;
                        }
                        blnClearBarUp = false;
                        nClearBarMoveY = 0;
                    }

                }
                break;

            // Redraws the score table on every repaint; setScore runs first so DisplayScore prints
            // current totals.
            case STATUS_PLAY_SHOW_RESULT:
                drawRemainPinsViewer(g);
                setScore();


                DisplayScore(g);

                // nResultPose is 0 only on the result's first tick, so the strike tune starts once.
                if (strike[nPlayFrame] == 1 && nResultPose == 0) {
                    playSound(IDS_STRIKE);
                } else if (spare[nPlayFrame] == 1) {
                } else if (score1[nPlayFrame] == 0 && score2[nPlayFrame] != 0) {
                } else {
                }

                // nResultPose steps the celebration pose and then holds on the last one. Strike has
                // three poses, while spare and miss have two.
                if (strike[nPlayFrame] == 1) {
                    dFlag++;
                    if (dFlag == 2) {
                        dFlag = 0;
                    }
                    drawResultAction(g, 0, nResultPose);
                    nResultPose++;
                    if (nResultPose == 3) {
                        nResultPose = 2;
                    }
                } else if (spare[nPlayFrame] == 1) {
                    dFlag++;
                    if (dFlag == 2) {
                        dFlag = 0;
                    }
                    drawResultAction(g, 1, nResultPose);
                    nResultPose++;
                    if (nResultPose == 2) {
                        nResultPose = 1;
                    }
                } else if (score1[nPlayFrame] == 0 && score2[nPlayFrame] == 0) {
                    dFlag++;
                    if (dFlag == 2) {
                        dFlag = 0;
                    }
                    drawResultAction(g, 2, nResultPose);
                    nResultPose++;
                    if (nResultPose == 2) {
                        nResultPose = 1;
                    }
                }
                break;
            case STATUS_PLAY_TEST:
                drawBackGround(g);
                g.setColor(COLOR_WHITE);
                g.setFont(FONT_MEDIUM);
                break;
        }


    }

    /**
     * Resets the play fields for a new game. It is called on entering the title screen, when a
     * game ends, and by startGame. nScore, nHookGauge and nHookDirection are not reset here.
     */
    private void initValues() {

        int n_Index;

        nPlayStatus = STATUS_PLAY_INIT;
        nKeyFlag = 0;
        nBallThrowCnt = 0;
        nClearBarMoveY = 0;
        nControlStatus = CONTROL_MOVE;
        nPowerMove = 0;
        nPower = 0;

        interv = 200;
        nSpeed = 0;
        nHook = 0;
        nFrame = 0;
        idx = 0;
        nCloseupBallX = 89;
        for (n_Index = 0; n_Index < 11; n_Index++) {
            arrPin[n_Index] = 0;
            firstBallFlag[n_Index] = 0;
            knockOnFlag[n_Index] = 0;
            knockOn2Flag[n_Index] = 0;
            mx[n_Index] = 0;
            my[n_Index] = 0;
            mmy[n_Index] = 0;
            bm[n_Index] = 4;
            prebm[n_Index] = 4;
            score1[n_Index] = 0;
            score2[n_Index] = 0;
            score3[n_Index] = 0;
            tscore[n_Index] = 0;
            mscore[n_Index] = 0;
            lscore[n_Index] = 0;
            strike[n_Index] = 0;
            spare[n_Index] = 0;
        }
        blnRedrawBackground = false;
        nCloseupFrame = 0;
        nPlayFrame = 0;
        nBallX = 64;
        bFlag = 0;
        nLastFrameBall = 1;
        dFlag = 0;
        nResultPose = 0;
        nThrowStep = 0;
        pinSound = 0;
    }

    private void drawBackGround(Graphics g) {
        g.drawImage(IMAGES[IDB_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Erases the bar area, redraws the pins that area covers, then draws the 41 by 5 bar sprite
     * nClearBarMoveY pixels below its top position.
     */
    private void drawClearBar(Graphics g) {
        eraseClearBar(g);
        drawSmallPin(g);
        setClipImage(g, CLEAR_BAR_X + 17, CLEAR_BAR_Y - 4 + nClearBarMoveY, IMAGES[IDB_ETC], 0, 39, 41, 5);
    }

    /**
     * Restores a 43 by 22 rectangle of the background around the bar; that area also covers small
     * pins, which callers draw again afterwards.
     */
    private void eraseClearBar(Graphics g) {

        setClipImage(g, CLEAR_BAR_X + 17, CLEAR_BAR_Y - 5, IMAGES[IDB_BG], CLEAR_BAR_X + 17, CLEAR_BAR_Y - 5, 43, 22);
    }

    /**
     * Draws the panel, then one mark for each standing pin, back row first.
     */
    private void drawRemainPinsViewer(Graphics g) {
        setClipImage(g, 128, 28, IMAGES[IDB_ETC], 0, 0, 41, 33);
        for (int i = 10; i >= 1; i--) {
            if (arrPin[i] == PIN_STAND) {
                setClipImage(g, REMAIN_PINS_MARK_X[i], REMAIN_PINS_MARK_Y[i], IMAGES[IDB_ETC], 36, 34, 5, 5);
            }
        }
    }

    /**
     * With no pin down, it draws the small pins and the panel. Otherwise, what it draws depends on
     * nPlayStatus: both for MOVE_CLEARBAR, CONTROL, SET_BALLCOORDINATES, ROLL_BALL, CLEARBAR and
     * the other listed statuses, only the panel for STATUS_PLAY_CLEARBAR_5, and nothing for
     * statuses not listed.
     */
    private void drawSmallPin(Graphics g) {
        int smallPinOut = 0;

        for (int i = 10; i >= 1; i--) {
            if (arrPin[i] > 0) {
                smallPinOut = 1;
            }
        }
        if (smallPinOut == 0) {
            drawSmallPins(g);
            drawRemainPinsViewer(g);
        } else {
            switch (nPlayStatus) {
                case STATUS_PLAY_MOVE_CLEARBAR:
                    drawSmallPins(g);
                    drawRemainPinsViewer(g);
                    break;
                case STATUS_PLAY_MOVE_CLEARBAR_1:
                case STATUS_PLAY_CONTROL:
                case STATUS_PLAY_SET_BALLCOORDINATES:
                case STATUS_PLAY_ROLL_BALL:
                case STATUS_PLAY_CLEARBAR:
                    if (nBallThrowCnt == 0 || nBallThrowCnt == 2) {
                        drawSmallPins(g);
                        drawRemainPinsViewer(g);
                    } else {
                        drawSmallPins(g);
                        drawRemainPinsViewer(g);
                    }
                    break;
                case STATUS_PLAY_CLEARBAR_2:
                    drawSmallPins(g);
                    drawRemainPinsViewer(g);
                    break;
                case STATUS_PLAY_CLEARBAR_3:
                case STATUS_PLAY_CLEARBAR_4:
                    drawSmallPins(g);
                    drawRemainPinsViewer(g);
                    break;
                case STATUS_PLAY_CLEARBAR_5:
                    drawRemainPinsViewer(g);
                    break;
            }
        }
    }

    // hook power gauge
    private void setHook(Graphics g) {
        // The gauge swings between 0 and 9. nHookDirection flips direction only at 0 and 9, so each
        // tick moves the needle one step.
        nHookGauge = (nHookDirection == 0) ? nHookGauge + 1 : nHookGauge - 1;
        // Maps the gauge to a hook strength. Positions 0 to 3 give 3, 3, 2 and 1, positions 4 and
        // 5 give 0, and positions 6 to 9 give -1 to -3. setSpeedAngle bends the path toward one
        // side for positive values and the other side for negative ones.
        switch (nHookGauge) {
            case 0:
                nHook = 3;
                nHookDirection = 0;
                break;           //  left curve Large
            case 1:
                nHook = 3;
                break;
            case 2:
                nHook = 2;
                break;
            case 3:
                nHook = 1;
                break;
            case 4:
                nHook = 0;
                break;           // middle
            case 5:
                nHook = 0;
                break;            // middle
            case 6:
                nHook = -1;
                break;
            case 7:
                nHook = -2;
                break;
            case 8:
                nHook = -3;
                break;
            case 9:
                nHook = -3;
                nHookDirection = 1;
                break;
        }
    }

    /**
     * The marker follows the gauge's arc. Positions 0 to 3 step 2 pixels right and 1 down from
     * (nBallX - 12, 187). Positions 4 and 5 sit one pixel higher than that pattern, and positions
     * 6 to 9 mirror it from the right end, so position 9 puts the marker at (nBallX + 9, 188).
     */
    private void drawHookGauge(Graphics g) {
        setClipImage(g, nBallX - 17, 173, IMAGES[IDB_HOOK_POWER], 0, 36, 28, 9);
        setClipImage(g, nBallX - 17, 184, IMAGES[IDB_HOOK_POWER], 0, 47, 35, 15);

        if (nHookGauge >= 0 && nHookGauge <= 3) {
            drawHookGaugeCircle(g, nBallX - 12 + nHookGauge * 2, 187 + nHookGauge, 0);
        } else if (nHookGauge == 4) {
            drawHookGaugeCircle(g, nBallX - 12 + nHookGauge * 2, 187 + nHookGauge - 1, 0);
        } else if (nHookGauge == 5) {
            drawHookGaugeCircle(g, nBallX - 12 + nHookGauge * 2, 187 + nHookGauge - 1, 0);
        } else {
            drawHookGaugeCircle(g, nBallX + 9 - (9 - nHookGauge) * 2, 188 + (9 - nHookGauge), 0);
        }
    }

    /**
     * Maps the power gauge level to the number of frames the roll takes.
     */
    private void setPower(Graphics g) {
        // nSpeed becomes nFrame, the number of path steps, and the roll takes one repaint per
        // step, so a lower value means a faster ball. Levels 13 and 14 give the fastest roll, 13
        // steps; level 0 and any other value not listed get 14.
        if (nPower == 1 || nPower == 2) {
            nSpeed = 16;
        } else if (nPower == 3 || nPower == 4) {
            nSpeed = 16;
        } else if (nPower == 5 || nPower == 6) {
            nSpeed = 15;
        } else if (nPower == 7 || nPower == 8) {
            nSpeed = 15;
        } else if (nPower == 9 || nPower == 10) {
            nSpeed = 14;
        } else if (nPower == 11 || nPower == 12) {
            nSpeed = 14;
        } else if (nPower == 13 || nPower == 14) {
            nSpeed = 13;
        } else {
            nSpeed = 14;
        }
    }

    /**
     * The gauge sits 33 pixels right of the ball unless that would pass x 168, in which case it
     * sits 37 pixels left of it. The lit part is 60 - (15 - nPower) * 4 pixels tall, so level 10
     * lights 40 pixels starting at y 158. The level then rises by one per repaint for 14 repaints
     * up to 14, falls back to 0, and the cycle restarts.
     */
    private void drawPowerGauge(Graphics g) {
        int sx = 0;

        if (nBallX + 33 > SCREEN_WIDTH-10) {
            sx = nBallX - 37;
        } else {
            sx = nBallX + 33;
        }
        setClipImage(g, sx - 10, 155, IMAGES[IDB_HOOK_POWER], 31, 14, 9, 31);
        g.setColor(COLOR_BLACK);
        g.fillRect(sx, 140, 10, 60);
        setClipImage(g, sx, 140 + (15 - nPower) * 4 - 2, IMAGES[IDB_HOOK_POWER], 41, 0, 10, 60 - (15 - nPower) * 4);

        if (nPowerMove != 14) {
            nPowerMove++;
            nPower++;
            interv = interv - 10;
        } else {
            nPower--;
            interv = interv + 10;
            if (nPower == 0) {
                nPowerMove = 0;
                interv = 200;
            }
        }
    }

    private void drawDirectionArrow(Graphics g) {
    }

    // CLOSE UP
    /**
     * Returns the y at x on the line through (x1, y1) and (x2, y2), or -1 if x is outside the segment.
     */
    public static int getY(int x1, int y1,
            int x2, int y2, int x) {
        // Linear interpolation along the segment with integer division, for x strictly between the
        // endpoints. A vertical segment answers only at its own x.
        if (x1 == x2) {
            if (x1 == x) {
                return y1;
            }
            return -1;
        }
        if ((x2 > x1 && x > x1 && x < x2) ||
                (x1 > x2 && x > x2 && x < x1)) {
            return y1 + ((x - x1) * (y2 - y1)) / (x2 - x1);
        }
        return -1;
    }

    /**
     * Returns the x at y on the line through (x1, y1) and (x2, y2), or a negative value if y is outside the segment.
     */
    public static int getX(int x1, int y1,
            int x2, int y2, int y) {
        // Same as getY with the axes swapped; a horizontal segment not at y returns -2.
        // setSpeedAngle passes 208 - y, so the lane edges are given with 0 at the bottom of the
        // screen. For a ball at y 104, the left edge getX(2, 0, 84, 208, 104) is 2 + 104 * 82 /
        // 208 = 43, and the right edge from (175, 0) to (93, 208) is 134.
        if (y1 == y2) {
            if (y1 == y) {
                return x1;
            }
            return -2;
        }
        if ((y2 > y1 && y > y1 && y < y2) ||
                (y1 > y2 && y > y2 && y < y1)) {
            return x1 + ((y - y1) * (x2 - x1)) / (y2 - y1);
        }
        return -1;
    }

    // SPEED & ANGLE
    /**
     * Precomputes the ball path in moveBall and the ball x used for the closeup.
     */
    private void setSpeedAngle() {
        int sx = 0;

        int c = 0;
        int x = 0;
        int y = 0;
        int right_x = 0;
        int fine_x = 0;
        int left_x = 0;

        // nFrame takes the speed, so the path has nSpeed + 1 points. The far end depends on the
        // hook. A straight ball aims at x 89 above the top of the screen. A positive hook aims at
        // the table entry for the exact nBallX plus 50, and a negative hook at its table entry
        // plus 10; for example, y is 17 for a hook of 2 or -2.
        this.nFrame = nSpeed;
        if (nHook == 0) {
            x = 89;
            y = -15;
        } else if (nHook > 0) {
            switch (this.nBallX) {
                case 24:
                    x = 13;
                    break;
                case 36:
                    x = 40;
                    break;
                case 48:
                    x = 37;
                    break;
                case 60:
                    x = 34;
                    break;
                case 72:
                    x = 31;
                    break;
                case 84:
                    x = 28;
                    break;
                case 96:
                    x = 25;
                    break;
                case 108:
                    x = 22;
                    break;
                case 120:
                    x = 19;
                    break;
                case 132:
                    x = 16;
                    break;
                case 156:
                    x = 13;
                    break;
                default:
                    x = 20;
                    break;
            }
            x += 50;
            y = nHook * 10 - 3;
        } else if (nHook < 0) {
            switch (this.nBallX) {
                case 22:
                    x = 116;
                    break;
                case 46:
                    x = 113;
                    break;
                case 58:
                    x = 110;
                    break;
                case 70:
                    x = 107;
                    break;
                case 82:
                    x = 104;
                    break;
                case 94:
                    x = 101;
                    break;
                case 106:
                    x = 98;
                    break;
                case 118:
                    x = 95;
                    break;
                case 130:
                    x = 92;
                    break;
                case 142:
                    x = 110;
                    break;
                case 154:
                    x = 110;
                    break;
                default:
                    x = 108;
                    break;
            }
            x += 10;
            y = -(nHook * 10 + 3);
        }

        sx = nBallX;
        nGutter = 0;

        int nHeight = 0;
        if (nHook == 0) {
            nHeight = 165;

            // lane edges for a straight ball
            for (c = 0; c <= this.nFrame; c++) {
                // For a straight ball, the lane edges widen from x 91 at the far end. With nFrame
                // 14 and c 7, the right edge is 91 + 79 * 7 / 14 = 130 and the left edge is 91 -
                // 469 / 14 = 58, since Java integer division truncates toward zero.
                pRight[c] = 91 + 79 * c / this.nFrame;
                pLeft[c] = 91 + -67 * c / this.nFrame;
            }

            for (c = 0; c <= this.nFrame; c++) {
                // A straight path is linear from the far end at c 0 to the release point (sx, 165)
                // at c nFrame, clamped between the edges.
                moveBall[c][0] = x + (sx - x) * c / this.nFrame;
                moveBall[c][1] = y + (nHeight - y) * c / this.nFrame;
                if (moveBall[c][0] > pRight[c]) {
                    moveBall[c][0] = pRight[c];
                } else if (moveBall[c][0] < pLeft[c]) {
                    moveBall[c][0] = pLeft[c];
                }
                // Because c rises, fine_x ends as the x of the last point whose y is still 50 or
                // less, the point where ROLL_BALL switches to the closeup.
                if (moveBall[c][1] <= 50) {
                    fine_x = moveBall[c][0];
                }
            }
        } else {
            // nHeight is chosen so the quadratic reaches y 165 at c nFrame.
            nHeight = 165 - y;

            for (c = 0; c <= this.nFrame; c++) {
                if (x <= sx) {
                    moveBall[c][0] = x + (sx - x) * c / this.nFrame;
                } else if (x > sx) {
                    moveBall[c][0] = x - (x - sx) * c / this.nFrame;
                }
                // This is a quadratic in c. For example, with nFrame 14 at c = 7, y gains nHeight ×
                // 49 / 196, a quarter of the drop, so the hooked path bends.
                moveBall[c][1] = y + (nHeight) * c * c / (this.nFrame * this.nFrame);
                // The lane edges at this y come from the two slanted edge lines. A point outside
                // them is moved onto the gutter line on that side, and it counts as a gutter ball
                // only if its y is beyond 40.
                left_x = getX(2, 0, 84, 208, 208 - moveBall[c][1]);
                right_x = getX(175, 0, 93, 208, 208 - moveBall[c][1]);
                if (moveBall[c][0] > right_x) {
                    //gutter
                    if (moveBall[c][1] > 40) {
                        nGutter = 1;
                    }
                    moveBall[c][0] = getX(177, 30, 96, 208, 208 - moveBall[c][1]);
                } else if (moveBall[c][0] < left_x) {
                    //gutter
                    if (moveBall[c][1] > 40) {
                        nGutter = 2;
                    }
                    moveBall[c][0] = getX(0, 27, 81, 208, 208 - moveBall[c][1]);
                }

                if (moveBall[c][1] <= 50) {
                    fine_x = moveBall[c][0];
                }
            } //end for
        }
        // Converts the lane x into closeup coordinates with the linear map (21x - 640) / 11; a
        // lane x of 89 gives 1229 / 11 = 111. The offsets after it, and the gutter values 208 and
        // 0, place the closeup ball: 208 lies past the closeup's right gutter line and 0 past the
        // left one.
        nCloseupBallX = (21 * fine_x - 640) / 11;
        if (nHook > 0) {
            nCloseupBallX -= 30;
        } else if (nHook == 0) {
            if (sx < 89) {
                nCloseupBallX -= 30;
            } else if (sx > 89) {
                nCloseupBallX -= 10;
            }
        }

        if (nGutter == 1) {
            nCloseupBallX = 208;
        } else if (nGutter == 2) {
            nCloseupBallX = 0;
        }
    }

    /**
     * Picks a smaller sprite as y shrinks toward the pins; at y 15 or less, size stays 0 and
     * nothing is drawn. Before drawing, a full-width 35 pixel band of background is restored at
     * the previous step's y, nFrame + 1, which erases the ball drawn on the last repaint.
     */
    private void drawMovingBall(Graphics g) {
        int size = 0;
        if (164 < moveBall[nFrame][1]) {
            size = 1;
        } else if (133 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 164) {
            size = 2;
        } else if (106 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 133) {
            size = 3;
        } else if (83 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 106) {
            size = 5;
        } else if (63 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 83) {
            size = 7;
        } else if (45 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 63) {
            size = 9;
        } else if (29 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 45) {
            size = 10;
        } else if (15 < moveBall[nFrame][1] && moveBall[nFrame][1] <= 29) {
            size = 10;
        }
        setClipImage(g, 0, moveBall[nFrame + 1][1], IMAGES[IDB_BG], 0, moveBall[nFrame + 1][1], SCREEN_WIDTH, LARGE_BALL_SIZE);

        drawBall(g, moveBall[nFrame][0], moveBall[nFrame][1], size);
    }

    /**
     * Each closeup frame redraws the whole closeup picture, then the pins and the ball.
     */
    private void DisplayCloseup(Graphics g) {
        g.drawImage(IMAGES[IDB_BG_CLOSEUP], 0, 0, Graphics.TOP | Graphics.LEFT);
        drawDetailPin(g);
    }

    /**
     * Moves the closeup ball 2 pixels per hook unit in each frame after the first: left for a
     * positive hook, right for a negative one. The caller stores the result back, so the drift
     * adds up; a hook of 3 moves the ball 6 pixels a frame, 30 over frames 1 to 5.
     */
    private int getCloseupBallX(int x, int b, int c) {
        int get_x = 0;
        if (c == 0) {
            return x;
        }

        if (b > 0) {

            get_x = x - (b * 2);

        } else {

            get_x = x + (-b * 2);

        }
        return get_x;
    }

    /**
     * Returns 1 for the left gutter, 2 for the right gutter, 0 otherwise.
     */
    private int getGutter(int MovingX, int nFrame) {
        // The gutter lines move in by 4 pixels per frame, so at frame 3 the left line is at 25 and
        // the right at 152. A straight ball left of 13 is not treated as a gutter ball.
        if (nHook == 0) {
            if (MovingX < CLOSEUP_GUTTER_X_LEFT) {
                return 0;
            }
        }

        if (MovingX < CLOSEUP_GUTTER_X_LEFT + (nFrame * CLOSEUP_GUTTER_X_GAP)) {
            return 1;
        } else if (MovingX > CLOSEUP_GUTTER_X_RIGHT - (nFrame * CLOSEUP_GUTTER_X_GAP)) {
            return 2;
        }
        return 0;
    }

    /**
     * The ball starts at y 45 and rises 4 pixels per frame. A gutter ball is drawn in its gutter,
     * with the standing pins over it. Otherwise the first ball's draw order follows its depth:
     * over every pin in frames 0 and 1, between pins 4 to 10 and pins 1 to 3 in frames 2 and 3,
     * behind all pins in frame 4, and gone from frame 5. The second ball hides the pins downed by
     * the first and is drawn over the rest.
     */
    private void drawPin(Graphics g) {
        int firstPin = 45;

        switch (getGutter(nCloseupBallX, nCloseupFrame)) {
            case 1:
            case 2:
                drawDarkBall(g, (getGutter(nCloseupBallX, nCloseupFrame) == 1 ? (14 + nCloseupFrame * 4) : (160 - nCloseupFrame * 4)), firstPin - nCloseupFrame * 4, nCloseupFrame < 2 ? 1 : 2);
                for (int i = 10; i >= 1; i--) {
                    if (arrPin[i] == PIN_STAND) {
                        drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                    }
                }
                break;

            default:
                if (nBallThrowCnt == 1) {
                    switch (nCloseupFrame) {
                        case 0:
                        case 1:
                            for (int i = 10; i >= 1; i--) {
                                drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                            }
                            drawDarkBall(g, nCloseupBallX - 7, firstPin - nCloseupFrame * 4, 1);
                            break;
                        case 2:
                        case 3:
                            for (int i = 10; i >= 4; i--) {
                                drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                            }
                            drawDarkBall(g, nCloseupBallX - 6, firstPin - nCloseupFrame * 4, 2);
                            for (int i = 3; i >= 1; i--) {
                                drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                            }
                            break;
                        case 4:
                            drawDarkBall(g, nCloseupBallX - 6, firstPin - nCloseupFrame * 4, 3);
                            for (int i = 10; i >= 1; i--) {
                                drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                            }
                            break;
                        default:
                            for (int i = 10; i >= 1; i--) {
                                drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                            }
                            break;
                    }
                } else if (nBallThrowCnt == 2) {
                    for (int i = 10; i >= 1; i--) {
                        if (firstBallFlag[i] == 0) {
                            drawLargePin(g, LARGE_PIN_X[i] + mx[i], LARGE_PIN_Y[i] + my[i], bm[i]);
                        }
                    }
                    drawDarkBall(g, nCloseupBallX - 6, firstPin - nCloseupFrame * 4, nCloseupFrame < 2 ? 1 : 2);
                }
                break;
        }
    }

    /**
     * Marks the pins of the row reached in closeup frame m that the ball at sx overlaps.
     */
    private void setRemovedPin(int sx, int m) {

        // Frame m checks one row: frame 0 checks pin 1, frame 1 pins 2 and 3, frame 2 pins 4 to 6,
        // frame 3 pins 7 to 10, and later frames none. A pin is hit when the ball's 20 pixel span
        // overlaps the pin's 11 pixels. A ball at 90 in frame 1 hits pin 2, whose span 73 to 84
        // meets 80 to 100, but misses pin 3 at 101.
        int halfBall = 10;
        int startPin = 0;
        int endPin = 0;

        switch (m) {
            case 0:
                startPin = 1;
                endPin = 2;
                break;
            case 1:
                startPin = 2;
                endPin = 4;
                break;
            case 2:
                startPin = 4;
                endPin = 7;
                break;
            case 3:
                startPin = 7;
                endPin = 11;
                break;
        }

        for (int i = startPin; i < endPin; i++) {

            if (sx + halfBall > LARGE_PIN_X[i] && sx - halfBall < LARGE_PIN_X[i] + LARGE_PIN_WIDTH) {
                arrPin[i] = i;
            }
        }
    }

    private void drawDetailPin(Graphics g) {
        // The order matters: the ball moves first, direct hits are marked at its new x, knock-ons
        // are applied next, and then every fallen pin is animated and drawn.
        nCloseupBallX = getCloseupBallX(nCloseupBallX, nHook, nCloseupFrame);

        setRemovedPin(nCloseupBallX, nCloseupFrame);

        // Knock-on flags are copied into arrPin only in frames 0 to 3, so a flag set during frame
        // 3 or later does not change this ball's rack.
        if (nCloseupFrame == 4 || nCloseupFrame == 5) {
            ;
        } else {
            searchPin();
        }
        nextMoveXY(g);
    }

    /**
     * Copies the current ball's knock-on flags into arrPin, marking those pins as fallen.
     */
    private void searchPin() {
        if (nBallThrowCnt == 1) {
            for (int i = 0; i <= 10; i++) {
                if (knockOnFlag[i] != 0) {
                    arrPin[i] = knockOnFlag[i];
                }
            }
        } else {
            // second ball
            for (int i = 0; i <= 10; i++) {
                if (knockOn2Flag[i] != 0) {
                    arrPin[i] = knockOn2Flag[i];
                }
            }
        }
    }

    /**
     * pinSound starts at 0 each frame and becomes 1 if any pin moves. The first ball moves every
     * fallen pin; the second moves only pins that are down and were not downed by the first ball.
     */
    private void nextMoveXY(Graphics g) {
        pinSound = 0;
        for (int i = 1; i <= 10; i++) {
            if (nBallThrowCnt == 1) {
                if (arrPin[i] != 0) {
                    setMoveXY(arrPin[i]);
                    pinSound = 1;

                    if (nCloseupFrame == 5) {
                        // In the last closeup frame of the first ball, the fallen pins are
                        // recorded in firstBallFlag. The second ball then neither draws them nor
                        // moves them again.
                        firstBallFlag[i] = i;
                    }
                }
            } else {
                if (firstBallFlag[i] == 0 && arrPin[i] > 0) {
                    setMoveXY(arrPin[i]);
                    pinSound = 1;
                }
            }
        }
        drawPin(g);
    }

    /**
     * Returns how far a pin drops for its change of tilt frame from prebm to bm.
     */
    private int getChangePinY(int num) {
        // The drop grows with the change in tilt. From upright (4), moving to frame 1 or 7 drops
        // the pin 10 to 13 pixels, to 0 or 8 drops it 15 to 18, and to 3 or 5 drops it nothing.
        // Changes not listed, such as staying on the same frame, return 0.
        int temp_y = 0;
        if (prebm[num] == 4) { // E
            if (bm[num] == 3 || bm[num] == 5) {
                temp_y = 0;
            } else if (bm[num] == 2 || bm[num] == 6) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 2;
            } else if (bm[num] == 1 || bm[num] == 7) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 10;
            } else if (bm[num] == 0 || bm[num] == 8) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 15;
            }
        }
        else if (prebm[num] == 3 || prebm[num] == 5) {
            if (bm[num] == 2 || bm[num] == 6) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 2;
            } else if (bm[num] == 1 || bm[num] == 7) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 10;
            } else if (bm[num] == 0 || bm[num] == 8) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 15;
            }
        }
        else if (prebm[num] == 2 || prebm[num] == 6) {
            if (bm[num] == 1 || bm[num] == 7) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 5;
            } else if (bm[num] == 0 || bm[num] == 8) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 10;
            }
        }
        else if (prebm[num] == 1 || prebm[num] == 7) {
            if (bm[num] == 0 || bm[num] == 8) {
                temp_y = Math.abs(rnd.nextInt()) % 4 + 2;
            }
        }
        else if (prebm[num] == 0) {
            temp_y = 0;
        }
        return temp_y;
    }

    /**
     * Moves and tilts a hit pin away from the ball, then checks which pins it knocks on.
     */
    private void setMoveXY(int num) {
        // zx and zy bound the random sideways drift and vertical travel for this move: 1 to 7
        // each, or 1 to 4 when the previous frame was a strike.
        int zx = 0;
        int zy = 0;
        int fixed = 7;
        int fixedl = 7;

        zx = Math.abs(rnd.nextInt()) % fixed + 1;
        zy = Math.abs(rnd.nextInt()) % fixedl + 1;

        if (bFlag == 1) {
            nKnockOnThreshold = 0;
        } else {
            // nKnockOnThreshold is a random threshold from -3 to 1. searchNextPin compares the pin's
            // vertical travel against it to choose between a deep knock-on and a shallow one.
            nKnockOnThreshold = -(Math.abs(rnd.nextInt()) % 5) + 1;
        }

        // When the last frame was a strike, the pin moves smaller random distances and
        // nKnockOnThreshold goes to -3..-6.
        if (nPlayFrame > 0 && strike[nPlayFrame - 1] == 1) {
            zx = Math.abs(rnd.nextInt()) % 4 + 1;
            zy = Math.abs(rnd.nextInt()) % 4 + 1;
            nKnockOnThreshold = -(Math.abs(rnd.nextInt()) % 4 + 3);
        }

        // A ball left of the pin's x + 5 tilts the pin toward frames below 4 and pushes it right;
        // otherwise the pin tilts toward frames above 4 and moves left. From upright, the first
        // hit picks 2, 3 or 4; if it picks 4 again, prebm still steps to 3 so the next hit leans
        // further.
        if (nCloseupBallX < LARGE_PIN_X[num] + 5) {
            if (prebm[num] == 4 || prebm[num] == 3) {
                bm[num] = Math.abs(rnd.nextInt()) % (prebm[num] - 1) + 2;
                my[num] = my[num] + getChangePinY(num);
                if (bm[num] == prebm[num]) {
                    prebm[num] = prebm[num] - 1;
                } else {
                    prebm[num] = bm[num];
                }
            } else if (prebm[num] == 0) {
                bm[num] = 0;
                my[num] = my[num] + getChangePinY(num);
                prebm[num] = bm[num];
            } else {
                bm[num] = Math.abs(rnd.nextInt()) % prebm[num];
                my[num] = my[num] + getChangePinY(num);
                prebm[num] = bm[num];
            }
            mx[num] = mx[num] + (Math.abs(rnd.nextInt()) % zx);
        } else {
            // The mirror case: from upright the pick is 4, 5 or 6, and a repeated 4 still moves
            // prebm to 5.
            if (prebm[num] == 4 || prebm[num] == 5) {
                bm[num] = Math.abs(rnd.nextInt()) % (7 - prebm[num]) + prebm[num];
                my[num] = my[num] + getChangePinY(num);
                if (bm[num] == prebm[num]) {
                    prebm[num] = prebm[num] + 1;
                } else {
                    prebm[num] = bm[num];
                }
            } else if (prebm[num] == 8) {
                bm[num] = 8;
                my[num] = my[num] + getChangePinY(num);
                prebm[num] = bm[num];
            } else {
                bm[num] = Math.abs(rnd.nextInt()) % (8 - prebm[num]) + (prebm[num] + 1);

                my[num] = my[num] + getChangePinY(num);
                prebm[num] = bm[num];
            }
            mx[num] = mx[num] - (Math.abs(rnd.nextInt()) % zx);
        }
        // mmy only decreases here, by 0 to zy - 1 per move, so searchNextPin receives a travel of
        // zero or less.
        mmy[num] = mmy[num] - (Math.abs(rnd.nextInt()) % zy);

        // Passes the pin's total drift and travel so far, not just this move's share.
        searchNextPin(num, mx[num], mmy[num]);
    }

    /**
     * Flags the pins knocked over by pin a after it moved by (x, y).
     */
    private void searchNextPin(int a, int x, int y) {
        // Each fallen pin flags its neighbours by its sideways drift x and vertical travel y.
        // knockOnFlag is used for the first ball and knockOn2Flag for the second. Only the second ball
        // lets deeper travel reach the back row.
        if (a == 1) {
            // Head pin: a drift to the right (x > 0) knocks pin 3, otherwise pin 2. On the second
            // ball, a y above 15 also flags pin 6 or pin 4.
            if (nBallThrowCnt == 1) {
                if (x > 0) {
                    knockOnFlag[3] = 3;
                } else {
                    knockOnFlag[2] = 2;
                }
            } else {
                if (x > 0) {
                    knockOn2Flag[3] = 3;
                    if (y > 15) {
                        knockOn2Flag[6] = 6;
                    }
                } else {
                    knockOn2Flag[2] = 2;
                    if (y > 15) {
                        knockOn2Flag[4] = 4;
                    }
                }
            }
        } else if (a == 2) {
            // Pin 2: when travel y is at or below nKnockOnThreshold, a right drift knocks pins 3
            // and 5 and a left drift knocks pin 4; with less travel, only a right drift knocks pin
            // 3. For example, y -4 against a threshold of -2 takes the first branch.
            if (nBallThrowCnt == 1) {
                if (y <= nKnockOnThreshold) {
                    if (x > 0) {
                        knockOnFlag[3] = 3;
                        knockOnFlag[5] = 5;
                    } else {
                        knockOnFlag[4] = 4;
                    }
                } else {
                    if (x > 0) {
                        knockOnFlag[3] = 3;
                    }
                }
            } else {
                if (y <= nKnockOnThreshold) {
                    if (x > 0) {
                        knockOn2Flag[3] = 3;
                        knockOn2Flag[5] = 5;
                        if (10 < y && y <= 15) {
                            if (x > 10) {
                                knockOn2Flag[6] = 6;
                            }
                        } else if (y > 15) {
                            if (x > 10) {
                                knockOn2Flag[9] = 9;
                            }
                            if (x > 15) {
                                knockOn2Flag[10] = 10;
                            }
                        }
                    } else {
                        knockOn2Flag[4] = 4;
                        if (y > 15) {
                            knockOn2Flag[7] = 7;
                        }
                    }
                } else {
                    if (x > 0) {
                        knockOn2Flag[3] = 3;
                    }
                }
            }
        } else if (a == 3) {
            // Pin 3 mirrors pin 2. With enough travel, a drift of zero or more knocks pin 6 and a
            // left drift knocks pins 2 and 5; otherwise only a left drift knocks pin 2.
            if (nBallThrowCnt == 1) {
                if (y <= nKnockOnThreshold) {
                    if (x >= 0) {
                        knockOnFlag[6] = 6;
                    } else {
                        knockOnFlag[2] = 2;
                        knockOnFlag[5] = 5;
                    }
                } else {
                    if (x < 0) {
                        knockOnFlag[2] = 2;
                    }
                }
            } else {
                if (y <= nKnockOnThreshold) {
                    if (x >= 0) {
                        knockOn2Flag[6] = 6;
                        if (y > 15) {
                            knockOn2Flag[10] = 10;
                        }
                    } else {
                        knockOn2Flag[2] = 2;
                        knockOn2Flag[5] = 5;
                        if (10 < y && y <= 15) {
                            if (x > 10) {
                                knockOn2Flag[4] = 4;
                            }
                        } else if (y > 15) {
                            if (x > 10) {
                                knockOn2Flag[8] = 8;
                            }
                            if (x > 15) {
                                knockOn2Flag[7] = 7;
                            }
                        }
                    }
                } else {
                    if (x < 0) {
                        knockOn2Flag[2] = 2;
                    }
                }
            }
        } else if (a == 4) {
            // Pin 4: with enough travel, it knocks pin 8 when drifting right and pin 7 otherwise;
            // with less, only a drift beyond 5 knocks pins 8 and 5.
            if (nBallThrowCnt == 1) {
                if (y <= nKnockOnThreshold) {
                    if (x > 0) {
                        knockOnFlag[8] = 8;
                    } else {
                        knockOnFlag[7] = 7;
                    }
                } else {
                    if (x > 5) {
                        knockOnFlag[8] = 8;
                        knockOnFlag[5] = 5;
                    }
                }
            } else {
                if (y <= nKnockOnThreshold) {
                    if (x > 0) {
                        knockOn2Flag[8] = 8;
                        if (y > 10) {
                            if (x > 10) {
                                knockOn2Flag[9] = 9;
                            }
                            if (x > 15) {
                                knockOn2Flag[10] = 10;
                            }
                        }
                    } else {
                        knockOn2Flag[7] = 7;
                    }
                } else {
                    if (x > 5) {
                        knockOn2Flag[8] = 8;
                        knockOn2Flag[5] = 5;
                    }
                }
            }
        } else if (a == 5) {
            // Pin 5 ignores travel. A right drift knocks pin 9, and a drift beyond 5 also pin 6;
            // otherwise it knocks pin 8, and a drift below -5 also pin 4.
            if (nBallThrowCnt == 1) {
                if (x > 0) {
                    knockOnFlag[9] = 9;
                    if (x > 5) {
                        knockOnFlag[6] = 6;
                    }
                } else {
                    knockOnFlag[8] = 8;
                    if (x < -5) {
                        knockOnFlag[4] = 4;
                    }
                }
            } else {
                if (x > 0) {
                    knockOn2Flag[9] = 9;
                    if (x > 5) {
                        knockOn2Flag[6] = 6;
                    }
                } else {
                    knockOn2Flag[8] = 8;
                    if (x < -5) {
                        knockOn2Flag[4] = 4;
                    }
                }
            }
        } else if (a == 6) {
            // Pin 6 compares strictly with the threshold, unlike pins 2 to 4. With enough travel,
            // a drift of zero or more knocks pin 10 and a left drift pin 9; otherwise a drift
            // below -5 knocks pins 5 and 9.
            if (nBallThrowCnt == 1) {
                if (y < nKnockOnThreshold) {
                    if (x >= 0) {
                        knockOnFlag[10] = 10;
                    } else {
                        knockOnFlag[9] = 9;
                    }
                } else {
                    if (x < -5) {
                        knockOnFlag[5] = 5;
                        knockOnFlag[9] = 9;
                    }
                }
            } else {
                if (y < nKnockOnThreshold) {
                    if (x >= 0) {
                        knockOn2Flag[10] = 10;
                    } else {
                        knockOn2Flag[9] = 9;
                        if (y > 10) {
                            if (x > 10) {
                                knockOn2Flag[8] = 8;
                            }
                            if (x > 15) {
                                knockOn2Flag[7] = 7;
                            }
                        }
                    }
                } else {
                    if (x < -5) {
                        knockOn2Flag[5] = 5;
                        knockOn2Flag[9] = 9;
                    }
                }
            }
        } else if (a == 7) {
            // Back-row pins knock only their row neighbours, and only after a sideways drift of
            // more than 7 pixels.
            if (nBallThrowCnt == 1) {
                if (x > 7) {
                    knockOnFlag[8] = 8;
                }
            } else {
                if (x > 7) {
                    knockOn2Flag[8] = 8;
                }
            }
        } else if (a == 8) {
            if (nBallThrowCnt == 1) {
                if (x > 7) {
                    knockOnFlag[9] = 9;
                } else if (x < -7) {
                    knockOnFlag[7] = 7;
                }
            } else {
                if (x > 7) {
                    knockOn2Flag[9] = 9;
                } else if (x < -7) {
                    knockOn2Flag[7] = 7;
                }
            }
        } else if (a == 9) {
            if (nBallThrowCnt == 1) {
                if (x > 7) {
                    knockOnFlag[10] = 10;
                } else if (x < -7) {
                    knockOnFlag[8] = 8;
                }
            } else {
                if (x > 7) {
                    knockOn2Flag[10] = 10;
                } else if (x < -7) {
                    knockOn2Flag[8] = 8;
                }
            }
        } else if (a == 10) {
            if (nBallThrowCnt == 1) {
                if (x < -7) {
                    knockOnFlag[9] = 9;
                }
            } else {
                if (x < -7) {
                    knockOn2Flag[9] = 9;
                }
            }
        }
    }

    /**
     * Counts the fallen pins across the whole rack; all ten on the first ball is a strike.
     */
    private void firstScore() {
        int fallenCount = 0;
        for (int i = 10; i >= 1; i--) {
            if (arrPin[i] > 0) {
                fallenCount++;
            }
        }
        if (fallenCount == 10) {
            strike[nPlayFrame] = 1;
        }
        score1[nPlayFrame] = fallenCount;
    }

    /**
     * Counts all fallen pins, so the first ball's pins are subtracted: 7 followed by a total of 9
     * gives score2 = 2. Ten in total marks a spare.
     */
    private void secondScore() {
        int fallenCount = 0;
        for (int i = 10; i >= 1; i--) {
            if (arrPin[i] > 0) {
                fallenCount++;
            }
        }
        if (fallenCount == 10) {
            spare[nPlayFrame] = 1;
        }
        score2[nPlayFrame] = fallenCount - score1[nPlayFrame];
    }

    // score
    private void setScore() {
        // Recomputes the totals from frame 0 up to the current frame on every call. mscore[k] is
        // the running total through frame k before any bonus from later balls, and lscore[k] is
        // the total once the bonus is known. When frame k is played, the code goes back to strike
        // and spare frames at k - 1 and k - 2 and fills in their lscore. Example: a spare of 7 + 3
        // followed by 5 + 2 gives lscore[0] = 10 + 5 = 15 and lscore[1] = 15 + 7 = 22.
        for (int k = 0; k <= nPlayFrame; k++) {
            tscore[k] = score1[k] + score2[k];

            // An open first frame gets its lscore from DisplayScore, which copies mscore[0]. The
            // next frame's total reads that value, so DisplayScore must run after the first
            // frame's setScore.
            if (k == 0) {
                mscore[k] = 0 + tscore[k];
            } else if (1 <= k && k <= 8) {
                if (strike[k] == 1) {
                    if (strike[k - 1] == 1) {
                        if (k >= 2) {
                            if (strike[k - 2] == 1) {
                                lscore[k - 2] = mscore[k - 2] + tscore[k - 1] + tscore[k];
                            } else if (spare[k - 2] == 1) {
                                lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                            }
                            mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                        }
                        lscore[k - 1] = mscore[k - 1] + tscore[k];
                        mscore[k] = lscore[k - 1] + tscore[k];
                    } else if (spare[k - 1] == 1) {
                        if (k >= 2) {
                            if (strike[k - 2] == 1) {
                                lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                            } else if (spare[k - 2] == 1) {
                                lscore[k - 2] = mscore[k - 2] + score1[k - 1];
                            }
                            mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                        }
                        lscore[k - 1] = mscore[k - 1] + tscore[k];
                        mscore[k] = lscore[k - 1] + tscore[k];
                    } else {
                        mscore[k] = lscore[k - 1] + tscore[k];
                    }
                } else {
                    if (spare[k] == 1) {
                        if (strike[k - 1] == 1) {
                            if (k >= 2) {
                                if (strike[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + tscore[k - 1] + score1[k];
                                } else if (spare[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                                }
                                mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                            }
                            lscore[k - 1] = mscore[k - 1] + tscore[k];
                            mscore[k] = lscore[k - 1] + tscore[k];
                        } else if (spare[k - 1] == 1) {
                            if (k >= 2) {
                                if (strike[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                                } else if (spare[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + score1[k - 1];
                                }
                                mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                            }
                            lscore[k - 1] = mscore[k - 1] + score1[k];
                            mscore[k] = lscore[k - 1] + tscore[k];
                        } else {
                            mscore[k] = lscore[k - 1] + tscore[k];
                        }
                    } else {
                        if (strike[k - 1] == 1) {
                            if (k >= 2) {
                                if (strike[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + tscore[k - 1] + score1[k];
                                } else if (spare[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                                }
                                mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                            }
                            lscore[k - 1] = mscore[k - 1] + tscore[k];
                            mscore[k] = lscore[k - 1] + tscore[k];
                            lscore[k] = mscore[k];
                        } else if (spare[k - 1] == 1) {
                            if (k >= 2) {
                                if (strike[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                                } else if (spare[k - 2] == 1) {
                                    lscore[k - 2] = mscore[k - 2] + score1[k - 1];
                                }
                                mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                            }
                            lscore[k - 1] = mscore[k - 1] + score1[k];
                            mscore[k] = lscore[k - 1] + tscore[k];
                            lscore[k] = mscore[k];
                        } else {
                            mscore[k] = lscore[k - 1] + tscore[k];
                            lscore[k] = mscore[k];
                        }
                    }
                }
            } else if (k == 9) {
                // The last frame adds its third ball as well. Strike and spare flags for it are
                // set only through nLastFrameBall in the closeup step.
                tscore[k] = score1[k] + score2[k] + score3[k];
                if (strike[k - 1] == 1) {
                    if (strike[k - 2] == 1) {
                        lscore[k - 2] = mscore[k - 2] + tscore[k - 1] + score1[k];
                    } else if (spare[k - 2] == 1) {
                        lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                    }
                    mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                    lscore[k - 1] = mscore[k - 1] + score1[k] + score2[k];
                    mscore[k] = lscore[k - 1] + tscore[k];
                } else if (spare[k - 1] == 1) {
                    if (strike[k - 2] == 1) {
                        lscore[k - 2] = mscore[k - 2] + tscore[k - 1];
                    } else if (spare[k - 2] == 1) {
                        lscore[k - 2] = mscore[k - 2] + score1[k - 1];
                    }
                    mscore[k - 1] = lscore[k - 2] + tscore[k - 1];
                    lscore[k - 1] = mscore[k - 1] + score1[k];
                    mscore[k] = lscore[k - 1] + tscore[k];
                } else {
                    mscore[k] = lscore[k - 1] + tscore[k];
                }
                lscore[k] = mscore[k];
                // nScore takes the game total only here, once the tenth frame is being scored.
                nScore = lscore[k];
            }
        }
    }

    /**
     * Two rows of five boxes, 25 pixels wide starting at x 27, with the second row 27 pixels
     * lower. Each box has a 13 pixel ball box in its top right corner, and the tenth box is 38
     * wide with a second ball box.
     */
    private void drawScoreRect(Graphics g) {
        int sx = 0;
        int sy = SCORE_BOX_Y;
        int count = 0;
        int j = 0;

        g.setColor(COLOR_WHITE);

        g.drawLine(sx, sy, SCREEN_WIDTH, sy);
        g.drawLine(sx, sy + 52, SCREEN_WIDTH, sy + 52);

        //score rectangle
        for (count = 0, j = 0; count < 10; count++, j++) {
            if (j > 4) {
                j = 0;
                sy += 27;
            }
            if (count == 9) {
                g.drawRect(sx + 27 + j * 25, sy, 38, 25); // 
                g.drawRect(sx + 39 + j * 25, sy, 13, 13); // 세부박스

                g.drawRect(sx + 39 + j * 25 + 13, sy, 13, 13); // 세부박스
            } else {
                g.drawRect(sx + 27 + j * 25, sy, 25, 25); // 전체박스
                g.drawRect(sx + 39 + j * 25, sy, 13, 13); // 세부박스
            }
        }
    }

    /**
     * Restores the score panel from its image, draws the boxes, then gives each frame up to the
     * current one its marks and totals. Frame k's x is 31 + k * 25 in the top row and 31 + (k - 5)
     * * 25 in the bottom row, which is 27 pixels lower; frame 6 starts at 56 in the bottom row.
     */
    private void DisplayScore(Graphics g) {
        int l = 31;
        int k = 0;

        g.setFont(FONT_SMALL);
        int sy = 130;
        setClipImage(g, 0, sy - 34, IMAGES[IDB_BG_SCORE], 0, 0, SCREEN_WIDTH, 112);
        drawScoreRect(g);
        sy = (SCORE_BOX_Y + 2);
        g.setColor(COLOR_WHITE);
        for (k = 0; k <= nPlayFrame; k++) {
            if (k == 9) {
                // In the last frame each ball shows the strike mark for 10 and the miss mark for 0.
                if (score1[k] == 10 || score1[k] == 0) {
                    drawScoreNumber(g, l + 97, sy + 27, score1[k] == 10 ? -2 : -3);
                } else {
                    drawScoreNumber(g, l + 100, sy + 27, score1[k]);
                }
                if (score2[k] == 10 || score2[k] == 0) {
                    drawScoreNumber(g, l + 110, sy + 27, score2[k] == 10 ? -2 : -3);
                } else {

                    drawScoreNumber(g, l + 113, sy + 27, score2[k]);
                }

                if (score3[k] == 10 || score3[k] == 0) {
                    drawScoreNumber(g, l + 123, sy + 27, score3[k] == 10 ? -2 : -3);
                } else {
                    drawScoreNumber(g, l + 126, sy + 27, score3[k]);
                }
            } else {
                if (strike[k] == 1) {
                    drawScoreNumber(g, (k < 5 ? (l + 10 + k * 25) : (l + 10 + (k - 5) * 25)), (k < 5) ? (sy) : (sy + 27), -2);
                } else {
                    if (spare[k] == 1) {
                        drawScoreNumber(g, (k < 5 ? (l + 10 + k * 25) : (l + 10 + (k - 5) * 25)), (k < 5) ? (sy) : (sy + 27), -1);
                    } else {
                        // An open frame shows each ball's count, or the miss mark for 0; strikes
                        // and spares show only their mark in the ball box.
                        if (score1[k] != 0) {
                            drawScoreNumber(g, (k < 5 ? (l + k * 25) : (l + (k - 5) * 25)), (k < 5) ? (sy) : (sy + 27), score1[k]);
                        } else {
                            drawScoreNumber(g, (k < 5 ? (l - 3 + k * 25) : (l - 3 + (k - 5) * 25)), (k < 5) ? (sy) : (sy + 27), -3);
                        }

                        if (score2[k] != 0) {
                            drawScoreNumber(g, (k < 5 ? (l + 13 + k * 25) : (l + 13 + (k - 5) * 25)), (k < 5) ? (sy) : (sy + 27), score2[k]);
                        } else {
                            drawScoreNumber(g, (k < 5 ? (l + 10 + k * 25) : (l + 10 + (k - 5) * 25)), (k < 5) ? (sy) : (sy + 27), -3);
                        }
                    }
                }
            }
            // A frame's total is printed only when this check allows it. An open frame prints its
            // own total. A frame after a strike or spare prints the total of the frame before it,
            // and after two strikes also the one two back.
            if (strike[k] == 0) {
                if (strike[k] == 0 && spare[k] == 0) {
                    if (k == 0) {
                        lscore[k] = mscore[k];
                    }
                    drawScoreNumbers(g, (k < 5 ? (l - 3 + k * 25) : (l - 3 + (k - 5) * 25)), (k < 5) ? (sy + 12) : (sy + 39), lscore[k]);
                }
                if (k > 0 && (spare[k - 1] == 1 || strike[k - 1] == 1)) {
                    drawScoreNumbers(g, ((k - 1) < 5 ? (l - 3 + (k - 1) * 25) : (l - 3 + ((k - 1) - 5) * 25)), (k - 1) < 5 ? (sy + 12) : (sy + 39), lscore[k - 1]);
                    if (k > 1 && strike[k - 1] == 1 && strike[k - 2] == 1) {
                        drawScoreNumbers(g, ((k - 2) < 5 ? (l - 3 + (k - 2) * 25) : (l - 3 + ((k - 2) - 5) * 25)), (k - 2) < 5 ? (sy + 12) : (sy + 39), lscore[k - 2]);
                    }
                }
            } else if (strike[k] == 1 && k > 0 && spare[k - 1] == 1) {
                drawScoreNumbers(g, ((k - 1) < 5 ? (l - 3 + (k - 1) * 25) : (l - 3 + ((k - 1) - 5) * 25)), (k - 1) < 5 ? (sy + 12) : (sy + 39), lscore[k - 1]);
                if (k > 1 && strike[k - 1] == 1 && strike[k - 2] == 1) {
                    drawScoreNumbers(g, ((k - 2) < 5 ? (l - 3 + (k - 2) * 25) : (l - 3 + ((k - 2) - 5) * 25)), (k - 2) < 5 ? (sy + 12) : (sy + 39), lscore[k - 2]);
                }
            }
        }
    }

    /**
     * Draws a digit 0-9, or a mark: -1 spare, -2 strike, -3 miss.
     */
    private void drawScoreNumber(Graphics g, int x, int y, int a) {
        // Digits come from 5 pixel cells in the order 1 to 9, with 0 after them at x 45. The three
        // marks use 11 pixel cells.
        if (a >= 1 && a <= 9) {
            setClipImage(g, x, y, IMAGES[IDB_NUMBER], (a - 1) * 5, 0, 5, 11);
        } else if (a == 0) {
            setClipImage(g, x, y, IMAGES[IDB_NUMBER], 45, 0, 5, 11);
        } else if (a == -1) {
            setClipImage(g, x, y, IMAGES[IDB_NUMBER], 50, 0, 11, 11);
        } else if (a == -2) {
            setClipImage(g, x, y, IMAGES[IDB_NUMBER], 61, 0, 11, 11);
        } else if (a == -3) {
            setClipImage(g, x, y, IMAGES[IDB_NUMBER], 72, 0, 11, 11);
        }
    }

    /**
     * Right-aligns a number of up to three digits in 7 pixel steps. 87 has two digits, so it
     * starts 7 pixels in and its digits land at x + 7 and x + 14. Each character minus 0x30 gives
     * its digit value.
     */
    private void drawScoreNumbers(Graphics g, int x, int y, int num) {
        String str = String.valueOf(num);
        int sx = x + (3 - str.length()) * 7;
        for (int i = 0; i < str.length(); i++) {
            drawScoreNumber(g, sx + i * 7, y, str.charAt(i) - 0x30);
        }
    }

    /**
     * s picks the result: 0 is a strike with its banner, 1 a spare with its banner, and 2 a miss
     * with no banner. d picks the pose within the group, and the d < 2 test keeps a miss within
     * its two poses.
     */
    private void drawResultAction(Graphics g, int s, int d) {
        if (s == 0) { //스트라이크일때...
            g.drawImage(IMAGES[IDB_STRIKE], 9, 75, Graphics.TOP | Graphics.LEFT);

            drawCharacter(g, 89, 116, CHARACTER_STRIKE + d);
        } else if (s == 1) { //스페어일때...
            g.drawImage(IMAGES[IDB_SPARE], 17, 75, Graphics.TOP | Graphics.LEFT);
            drawCharacter(g, 89, 116, CHARACTER_SPARE + d);
        } else if (s == 2 && d < 2) { // 아무것도 못 쓰러 뜨렸을때...

            drawCharacter(g, 89, 116, CHARACTER_NOTHIT + d);

        }
    }
}
