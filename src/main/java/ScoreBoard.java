/**
 * The score menu's board: open shows the high-score tables on the menu's text pane, upload
 * enters a score into a table and hands it to the score server.
 */
public class ScoreBoard {
    private Game game;
    private HighScoreStore store;

    public ScoreBoard(Game game, HighScoreStore store) {
        this.game = game;
        this.store = store;
    }

    public void open() {
        StringBuffer text = new StringBuffer();
        for (int t = 0; t < store.getCount(); t++) {
            text.append(store.getName(t)).append("%n%");
            String[] entries = store.getEntries(t);
            for (int rank = 9; rank >= 0; rank--) {
                String name = entries[(rank << 1) + 1];
                text.append(10 - rank).append(". ").append(name == null ? "-" : name).append(' ')
                        .append(entries[rank << 1]).append("%n%");
            }
        }
        game.showText(text.toString());
    }

    /** Enters score into table when it beats the lowest entry, under the first member's name. */
    public void upload(int table, int score) {
        if (store.qualifies(table, score)) {
            store.insertScore(table, Strings.characterNames[ActionTable.partySlots[0]], score);
        }
        ScoreServer.submit(table, score);
    }
}
