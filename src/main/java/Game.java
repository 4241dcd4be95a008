import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Holds which screen is current and hands it the ticks, the paints and the keys.
 */
public class Game {
    /** The field: the start screen (a stand-in, see World). The menu sets it to leave. */
    public static final int FIELD = 41;

    /** The scene a finished battle returns to. */
    public static int returnScene = FIELD;
    /** The current map. */
    public static int stage;

    public MIDlet midlet;
    public int state;
    public World world;

    public Game(MIDlet midlet) {
        this.midlet = midlet;
        world = new World();
        state = FIELD;
    }

    public void update() {
    }

    public void paint(Graphics g) {
        world.paint(g);
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }
}
