import javax.microedition.lcdui.Image;

/**
 * Drives a Game the way GameCanvas does, on the test's thread: a key press, one update and one
 * paint per tick, then the release. Starts from a new game on the start screen.
 */
public class Play {
    public final Game game;
    /** The high-score tables, made and handed to Game as GameMIDlet does. */
    public final HighScoreStore scores;
    private final Image screen;

    public Play() {
        Emulator.boot();
        Game.inBattle = false;
        Game.pickingItem = false;
        Game.showingOverlay = false;
        Game.stage = 0;
        GameCanvas.nextScreen = 0;
        GameCanvas.nextState = 0;
        GameCanvas.transitionTimer = 0;
        GameMIDlet midlet = new GameMIDlet();
        scores = new HighScoreStore(midlet);
        scores.initRecords(new String[] {"积分榜"}, 50, 500);
        game = new Game(midlet, scores);
        screen = Image.createImage(240, 320);
    }

    public void tick() {
        GameCanvas.tickCounter++;
        game.update();
        game.paint(screen.getGraphics());
    }

    public void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Presses key, runs one tick with it held, releases it. */
    public void key(int key) {
        game.keyPressed(key);
        tick();
        game.keyReleased(key);
    }

    public void keys(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
        }
    }
}
