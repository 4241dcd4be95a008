import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Save and load from the system menu, and the high-score tables behind the score menu. */
public class PersistenceTest {
    /** From the start screen: menu, system menu (last button), then the row given. */
    private static void systemMenuRow(Play play, int row) {
        play.keys(10, 2, 5);
        for (int i = 0; i < row; i++) {
            play.key(8);
        }
        play.key(5);
    }

    @Test
    public void saveThenLoadRestoresTheParty() {
        Play play = new Play();
        ActionTable.money = 1234;
        ActionTable.exp[1] = 321;
        ActionTable.partySlots[3] = 2;
        systemMenuRow(play, 1);
        play.tick();

        ActionTable.newGame();
        assertEquals(500, ActionTable.money);
        play.keys(8, 5);
        play.tick();
        assertEquals(1234, ActionTable.money);
        assertEquals(321, ActionTable.exp[1]);
        assertEquals(2, ActionTable.partySlots[3]);
        assertEquals(Game.MENU, play.game.state);
    }

    @Test
    public void aScoreEntersTheTableOnceAndStaysThere() throws Exception {
        Play play = new Play();
        HighScoreStore store = play.scores;
        // System menu row 4 is the score menu, its row 1 the upload; 10 asks, 10 again uploads.
        systemMenuRow(play, 4);
        play.keys(8, 10, 10, 10);
        String name = Strings.characterNames[ActionTable.partySlots[0]];
        assertEquals(name, store.getEntries(0)[1]);
        assertFalse(store.qualifies(0, 100));
        // A second upload of the same score ties with the lowest entry and is refused.
        play.keys(10, 10);
        assertNull(store.getEntries(0)[3]);

        HighScoreStore again = new HighScoreStore(new GameMIDlet());
        assertEquals(name, again.getEntries(0)[1]);
        assertEquals("100", again.getEntries(0)[0]);
        // the starts added no record beside the table count and the table
        RecordStore records = RecordStore.openRecordStore("!" + new GameMIDlet().getAppProperty("MIDlet-Name"), false);
        assertEquals(2, records.getNumRecords());
        records.closeRecordStore();
    }
}
