/**
 * STAND-IN: the score server that the upload texts promise is not part of this code and there
 * is none to reach. Scores are kept in the local high-score tables only; submit sends nothing.
 */
public class ScoreServer {
    public static void submit(int table, int score) {
    }
}
