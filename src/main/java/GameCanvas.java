import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas that runs the game loop: one update and one paint per tick, about 15
 * ticks a second. It also holds the static UI state that every screen draws through.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** Milliseconds per tick (about 15 ticks a second). */
    public static final int TICK_MS = 66;

    /** Counts ticks; screens set it to 0 on a key and act when it is 1 modulo 3. */
    public static int tickCounter;

    /** Border and padding unit of the panels. */
    public static int padding = 2;
    /** Height of a list row or a text line; set from largeFont below. */
    public static int rowHeight;
    /** y added to top-anchored text in a row, to centre largeFont in rowHeight. */
    public static int textOffset;
    /** A second small y offset of text in boxes. */
    public static int lineGap = 2;
    /** Size of the record selector arrows: half a row. */
    public static int arrowSize;
    /** The main UI font: lists, text panes and labels. */
    public static Font largeFont;
    /** The font of the loading progress text. */
    public static Font smallFont;
    /** Text offsets of the battle result panel (the battle writes them). */
    public static int textOffsetX;
    public static int textOffsetY;

    /** Scroll position of textPane in pixels; screens draw the text at y - scrollOffset. */
    public static int scrollOffset;
    /** Scroll asked for by adjustScroll and not yet applied by updateScroll. */
    private static int scrollStep;

    /** State of the canvas; -10 keeps the screens' layouts as they are. */
    public static int currentState;
    /** A screen the current screen asks the canvas for (-11, 2, -8); 0 for none. */
    public static int nextScreen;
    /** A state the battle asks for (57 after a lost battle); 0 for none. */
    public static int nextState;
    /** Ticks of a running transition; the battle counts it down. */
    public static int transitionTimer;
    /** Stat count-up of the status screen: the step (4 to 1, 0 idle), its tick and ticks a step. */
    public static int countUpStep;
    public static int countUpTick;
    public static int countUpTicks;
    /** Cursor of the record selector and of yes/no choices. */
    public static int selectedRecord;

    /** ImageBank handles of the UI images; -1 while not loaded. */
    public static int imgMenu4 = -1;
    public static int imgMenu = -1;
    public static int imgMenu1 = -1;
    public static int imgMenu2 = -1;
    public static int imgMenu5 = -1;
    public static int imgMenu6 = -1;
    public static int imgMenu7 = -1;
    public static int imgMenuLv = -1;
    public static int imgMenuMoney = -1;
    public static int imgMenuName = -1;
    public static int imgMenuWord1 = -1;
    public static int imgMenuWord2 = -1;
    public static int imgMenuWord3 = -1;
    public static int imgMenuWord4 = -1;
    public static int imgMenuWord5 = -1;
    public static int imgMenuWord6 = -1;
    public static int imgMenuWord7 = -1;
    public static int imgMenuWord8 = -1;
    public static int imgUi02 = -1;
    /** Glyph strips of the bitmap fonts 0 and 1, from BitmapFonts.imageNames; null while the menu has not loaded them. */
    public static int[] imgFonts;

    /** The list widget every menu list goes through. */
    public static ListBox recordList;
    /** The main text pane (descriptions, messages) and the second one (dialogs). */
    public static TextPane textPane;
    public static TextPane dialogPane;
    /** Decodes the images of ImageBank. */
    public static ImageLoader loader;
    public static Random random;
    /** The game's own store; record 1 holds recordData. */
    public static RecordFile recordStore;
    /** Persistent flags and scores of the score menu: [4..190] flags, [191] best level, [192] total. */
    public static byte[] recordData;

    /** Height of a soft-key label cell in the imgMenu4 strip. */
    static final int BUTTON_HEIGHT = 14;

    // The fonts need the device, which MicroEmulator has set up by the time the MIDlet makes the
    // Game and this canvas.
    static {
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        rowHeight = largeFont.getHeight() + 4;
        textOffset = rowHeight - largeFont.getHeight() >> 1;
        arrowSize = rowHeight >> 1;
        recordList = new ListBox();
        textPane = new TextPane(largeFont);
        dialogPane = new TextPane(largeFont);
        loader = new ImageLoader();
        random = new Random();
        recordStore = new RecordFile("game");
        recordData = recordStore.read(1);
        if (recordData == null) {
            recordData = new byte[193];
        }
    }

    private Game game;
    private volatile boolean running;
    private static final int NO_KEY = Integer.MIN_VALUE;
    private final int[] keyQueue = new int[16];
    private int keyHead;
    private int keyCount;

    public GameCanvas(Game game) {
        this.game = game;
        setFullScreenMode(true);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            long rest = TICK_MS - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * One step of the loop: the next key event, then update, then paint once. Keys are handed on
     * here, on the loop's thread, one a tick, so a screen never changes under a running update or
     * paint, and a short tap is held for one update.
     */
    public void tick() {
        int event = nextKey();
        if (event >= 0) {
            game.keyPressed(event);
        } else if (event != NO_KEY) {
            game.keyReleased(~event);
        }
        tickCounter++;
        game.update();
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        game.paint(g);
    }

    protected void keyPressed(int keyCode) {
        int key = translateKey(keyCode);
        if (key >= 0) {
            queueKey(key);
        }
    }

    protected void keyReleased(int keyCode) {
        int key = translateKey(keyCode);
        if (key >= 0) {
            queueKey(~key);
        }
    }

    /** Queues a key event: the code for a press, its complement for a release. */
    private synchronized void queueKey(int event) {
        if (keyCount < keyQueue.length) {
            keyQueue[(keyHead + keyCount++) % keyQueue.length] = event;
        }
    }

    private synchronized int nextKey() {
        if (keyCount == 0) {
            return NO_KEY;
        }
        int event = keyQueue[keyHead];
        keyHead = (keyHead + 1) % keyQueue.length;
        keyCount--;
        return event;
    }

    /**
     * Turns a device key code into the code the screens take: 2/8/4/6 directions, 5 fire, 10 left
     * soft key, 11 right soft key, 3 the digit 3; -1 for a key no screen takes.
     */
    public static int translateKey(int keyCode) {
        switch (keyCode) {
        case -1: case KEY_NUM2: return 2;
        case -2: case KEY_NUM8: return 8;
        case -3: case KEY_NUM4: return 4;
        case -4: case KEY_NUM6: return 6;
        case -5: case KEY_NUM5: return 5;
        case -6: return 10;
        case -7: return 11;
        case KEY_NUM3: return 3;
        default: return -1;
        }
    }

    /** After a new text in textPane: back to its top, with no scroll pending. */
    public static void resetScroll() {
        scrollOffset = 0;
        scrollStep = 0;
    }

    /** Asks for textPane to scroll up or down by step pixels at the next updateScroll. */
    public static void adjustScroll(boolean up, int step) {
        scrollStep += up ? -step : step;
    }

    /**
     * Applies the scroll asked for. The range reaches down to textPane.contentHeight(), where the
     * text has scrolled out of view and auto-scroll starts over; upwards it stops at 0, or where a
     * caller put the offset below 0 (auto-scroll restarts at -viewHeight, below the box).
     */
    public static void updateScroll() {
        int top = Math.min(0, scrollOffset);
        scrollOffset += scrollStep;
        scrollStep = 0;
        if (scrollOffset > textPane.contentHeight()) {
            scrollOffset = textPane.contentHeight();
        }
        if (scrollOffset < top) {
            scrollOffset = top;
        }
    }

    /**
     * Draws a soft-key label from the strip imgMenu4 ("menu_4", cells of BUTTON_HEIGHT stacked):
     * id 1 (OK, cell 0) and 4 (use, cell 2) at leftX, id 2 (back, cell 1) ending at rightX, all
     * standing on bottomY. Nothing is drawn while menu_4 is not loaded. The cell is drawn whatever
     * clip the caller set; the caller's clip is restored after.
     */
    public static void drawButton(Graphics g, int leftX, int rightX, int bottomY, byte id) {
        if (imgMenu4 < 0) {
            return;
        }
        Image image = ImageBank.images[imgMenu4];
        int cell = id == 1 ? 0 : id == 2 ? 1 : 2;
        int x = id == 2 ? rightX - image.getWidth() : leftX;
        int y = bottomY - BUTTON_HEIGHT;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x, y, image.getWidth(), BUTTON_HEIGHT);
        g.drawImage(image, x, y - cell * BUTTON_HEIGHT, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** The battle calls it first in every update (with 1); there is no sound work to do here. */
    public static void updateSound(byte mode) {
    }
}
