/*
 * Builds the game once on the first startApp, shows its canvas and starts the loop; destroyApp
 * stops that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the program: creates Game and its GameCanvas and shows the canvas.
 */
public class GameMIDlet extends MIDlet {
    public Game game;
    public GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after each pause, so the game is built only the first time.
        if (game == null) {
            HighScoreStore scores = new HighScoreStore(this);
            scores.initRecords(new String[] {"积分榜"}, 50, 500);
            game = new Game(this, scores);
            canvas = new GameCanvas(game);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
