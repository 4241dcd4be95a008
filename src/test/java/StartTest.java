/*
 * Launches the MIDlet through MicroEmulator's headless launcher at 240x320 and waits for its
 * canvas loop to run a few ticks. It then checks the canvas size, that the game starts in the
 * FIELD state and paints the start screen's background, and that the soft keys open and close the
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet as the host starts it (MicroEmulator's launcher, headless). */
public class StartTest {
    @Test
    public void startsOnTheStartScreen() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "GameMIDlet", "--propertiesjad", "GameMIDlet.jad"});
        GameMIDlet midlet = null;
        // Polls up to 100 times at 50 ms, about five seconds, until the MIDlet exists and at least
        // three ticks have run.
        for (int i = 0; i < 100 && (midlet == null || GameCanvas.tickCounter < 3); i++) {
            Thread.sleep(50);
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        assertEquals(240, midlet.canvas.getWidth());
        assertEquals(320, midlet.canvas.getHeight());
        assertTrue(GameCanvas.tickCounter >= 3);
        assertEquals(Game.FIELD, midlet.game.state);

        Image image = Image.createImage(240, 320);
        midlet.game.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // 0x102030 is the start screen's fill colour; the mask drops the alpha byte before
        // comparing.
        assertEquals(0x102030, pixel[0] & 0xFFFFFF);

        // The loop stops so that the keys and ticks below run in order on this thread.
        midlet.canvas.stop();
        Thread.sleep(200);
        // -6 is the left soft key, which opens the menu; -7, the right soft key, leaves it again.
        midlet.canvas.keyPressed(-6);
        midlet.canvas.tick();
        assertEquals(Game.MENU, midlet.game.state);
        midlet.canvas.keyPressed(-7);
        midlet.canvas.tick();
        assertEquals(Game.FIELD, midlet.game.state);
    }
}
