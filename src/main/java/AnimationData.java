import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animations of a group of sprite ids: the party and the enemies of a battle, the shared
 * effects (Game.effectData) or the menu portraits. Each loaded id is one animation, found with
 * animationFor(id). An animation has one sequence for each action state (the numbers that
 * Actor.setAnimation takes, 0 to 23); a sequence plays its frames once, each for a number of
 * ticks, and ends on its last frame, which is where Actor.tick moves its state machine on.
 *
 * The art is not part of the game: every frame is a cell of the blank placeholder strip "sprite"
 * (FRAME_WIDTH by FRAME_HEIGHT cells side by side), drawn with its bottom centre at the actor's
 * position. Effects (ids from 270 up) run two frames of one tick, so an effect that moves each
 * time its sequence ends moves every tick; everything else runs four frames of two ticks.
 */
public class AnimationData {
    /** The first sprite id of the effects. */
    static final int FIRST_EFFECT = 270;
    /** Width of one frame cell of the strip. */
    static final int FRAME_WIDTH = 32;
    /** Height of one frame cell of the strip. */
    static final int FRAME_HEIGHT = 48;

    /** The sprite id of each animation. */
    private short[] ids;
    /** Handle of the frame strip, -1 while nothing is loaded. */
    private int image = -1;

    /**
     * Loads the animations of the first count ids (an id may repeat) and requests the frame strip
     * from GameCanvas.loader. Whatever was loaded before is released first.
     */
    public void load(int count, short[] ids) {
        release();
        this.ids = new short[count];
        System.arraycopy(ids, 0, this.ids, 0, count);
        image = ImageBank.load("sprite");
        GameCanvas.loader.request(image);
    }

    /** Drops the animations and releases the frame strip. */
    public void release() {
        if (image >= 0) {
            ImageBank.release(image);
        }
        image = -1;
        ids = null;
    }

    /** The animation of a sprite id (its first place in the loaded ids), or -1 if not loaded. */
    public int animationFor(int kind) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    /** The sequence an animation plays in an action state: the one of that number. */
    public int sequenceFor(int anim, int action) {
        return action;
    }

    /** Number of frames of a sequence: 2 for an effect, 4 for anything else. */
    public int frameCount(int anim, int seq) {
        return ids[anim] >= FIRST_EFFECT ? 2 : 4;
    }

    /**
     * The frame a sequence shows tick ticks after it started (an effect's frames show one tick,
     * the others two); it stays on its last frame.
     */
    public short frameAt(int anim, int seq, int tick) {
        return (short) Math.min(tick / (ids[anim] >= FIRST_EFFECT ? 1 : 2), frameCount(anim, seq) - 1);
    }

    /** Draws a frame of a sequence with its bottom centre at (x, y). */
    public void draw(Graphics g, int x, int y, int anim, int seq, int frame) {
        Image strip = ImageBank.images[image];
        int left = x - (FRAME_WIDTH >> 1);
        int top = y - FRAME_HEIGHT;
        g.setClip(left, top, FRAME_WIDTH, FRAME_HEIGHT);
        g.drawImage(strip, left - frame * FRAME_WIDTH, top, Graphics.TOP | Graphics.LEFT);
    }
}
