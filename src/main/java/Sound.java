import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A sound or music track played through MMAPI from the resource /name.wav.
 */
public class Sound {
    private String name;
    private int loops;
    private Player player;

    /** loops: how often it plays, -1 for over and over. */
    public Sound(String name, int loops) {
        this.name = name;
        this.loops = loops;
    }

    public void play() {
        try {
            if (player == null) {
                InputStream in = getClass().getResourceAsStream("/" + name + ".wav");
                player = Manager.createPlayer(in, "audio/x-wav");
                player.setLoopCount(loops);
            }
            player.start();
        } catch (java.io.IOException e) {
            player = null;
        } catch (MediaException e) {
            player = null;
        } catch (IllegalArgumentException e) {
            // MicroEmulator's player throws this when the machine has no audio line.
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                player = null;
            }
        }
    }
}
