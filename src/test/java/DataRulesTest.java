/*
 * Checks three inventory and progression rules on ActionTable: adding merges stacks of the same id
 * up to 99, removing subtracts and drops emptied slots, and experience turns into levels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of the party and item data (ActionTable, ActionSlot). */
public class DataRulesTest {
    @Before
    public void startNewGame() {
        // Items are cleared after newGame, so each test starts from an empty inventory whatever
        // newGame leaves there.
        ActionTable.newGame();
        ActionTable.items = null;
        ActionTable.itemCount = 0;
    }

    @Test
    public void stacksMergeUpTo99() {
        ActionTable.addItem(new ActionSlot(0, 90));
        // 90 + 20 would be 110; the stack stops at 99 and the other 11 are not put in a second
        // slot, so the count stays at two.
        ActionTable.addItem(new ActionSlot(0, 20));
        ActionTable.addItem(new ActionSlot(3, 1));
        assertEquals(2, ActionTable.itemCount);
        assertEquals(99, ActionTable.items[0].count);
        assertEquals(1, ActionTable.items[1].count);
    }

    @Test
    public void removalFindsTheIdAndCompacts() {
        ActionTable.addItem(new ActionSlot(0, 2));
        ActionTable.addItem(new ActionSlot(3, 2));
        ActionTable.addItem(new ActionSlot(6, 2));
        // The result is false while the stack still holds some (2 - 1 = 1) and true once a removal
        // empties it, even when asking for more than is held (2 - 5).
        assertFalse(ActionTable.removeItem(new ActionSlot(3, 1), 1));
        assertEquals(1, ActionTable.items[1].count);
        assertTrue(ActionTable.removeItem(new ActionSlot(3, 1), 1));
        assertEquals(2, ActionTable.itemCount);
        // An emptied slot is cut out and the array shrunk to the exact count; with no items left
        // it becomes null.
        assertEquals(2, ActionTable.items.length);
        assertEquals(0, ActionTable.items[0].id);
        assertEquals(6, ActionTable.items[1].id);
        assertTrue(ActionTable.removeItem(new ActionSlot(0, 1), 2));
        assertTrue(ActionTable.removeItem(new ActionSlot(6, 1), 5));
        assertEquals(0, ActionTable.itemCount);
        assertNull(ActionTable.items);
    }

    @Test
    public void a1000ExpGivesALevel() {
        short maxHp = ActionTable.maxHp[0];
        // 1250 exp gives one level and keeps 250, so a level costs 1000 here.
        ActionTable.exp[0] = 1250;
        ActionTable.checkLevelUp(0);
        assertEquals(2, ActionTable.level[0]);
        assertEquals(250, ActionTable.exp[0]);
        assertTrue(ActionTable.levelUp[0]);
        assertTrue(ActionTable.maxHp[0] > maxHp);
    }
}
