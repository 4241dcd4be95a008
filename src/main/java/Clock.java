/**
 * The time source of the game.
 */
public class Clock {
    /** The current time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
