import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that runs the game loop: one update and one paint per tick, about 15
 * ticks a second. It also holds the static UI state that every screen draws through.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** Milliseconds per tick (about 15 ticks a second). */
    public static final int TICK_MS = 66;

    /** Counts ticks; screens set it to 0 on a key and act when it is 1 modulo 3. */
    public static int tickCounter;

    private Game game;
    private volatile boolean running;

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

    /** One step of the loop: update, then paint once. */
    public void tick() {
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
            game.keyPressed(key);
        }
    }

    protected void keyReleased(int keyCode) {
        int key = translateKey(keyCode);
        if (key >= 0) {
            game.keyReleased(key);
        }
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
}
