import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The menu's screens do their jobs on the party data, driven by keys through Game as a user drives
 * them: left soft key (10) on the start screen opens the main menu, whose buttons are status,
 * equipment, items, skills, crafting, tasks, party and system, top to bottom.
 */
public class MenuJobsTest {
    private final Play play = new Play();

    /** A private field of the menu (its mode, its message), read as the screen reads it. */
    private Object menuField(String name) throws Exception {
        Field field = CraftPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(play.game.menu);
    }

    @Test
    public void healItemOnMemberThenStatusCountsUp() throws Exception {
        ActionTable.hp[0] = 20;
        // items, the list of the consumables group, "use", the first member
        play.keys(10, 8, 8, 5, 6, 5, 5, 5);
        assertEquals(20 + 100 * 30 / 100, ActionTable.hp[0]);
        assertEquals(4, ActionTable.items[0].count);
        assertEquals(4, menuField("mode"));
        // The count-up starts from the stats before the use, in the order the status screen shows
        // them: hp, mp, attack, defense, agility, luck, spirit.
        assertArrayEquals(new int[] {20, 30, 15, 8, 10, 6, 8}, (int[]) menuField("oldStats"));
        assertEquals(4, GameCanvas.countUpStep);
        play.ticks(60);
        assertEquals(1, GameCanvas.countUpStep);
        play.key(11);
        assertEquals(1, menuField("mode"));
    }

    @Test
    public void unequipAndEquip() throws Exception {
        // equipment: hero 0's weapon slot, "unequip", "yes"
        play.keys(10, 8, 5, 5, 5, 5);
        assertEquals(-1, ActionTable.equipment[0][0]);
        assertEquals(26, ActionTable.items[ActionTable.itemCount - 1].id);
        assertEquals(12, ActionTable.attack[0]);
        // items, the weapons group, its first weapon (27, hero 1's), "equip", hero 1, its slot
        play.keys(11, 8, 5, 8, 6, 5, 5, 5, 5);
        assertEquals(27, ActionTable.equipment[1][0]);
        assertEquals(12 + 3, ActionTable.attack[1]);
        assertEquals(26, ActionTable.items[ActionTable.itemCount - 1].id);
        assertEquals(10, ActionTable.itemCount);
    }

    @Test
    public void groupChangeStartsItsListAtTheTop() throws Exception {
        // items, the consumables' fourth row, back to the groups, the weapons group, its list
        play.keys(10, 8, 8, 5, 6, 8, 8, 8, 4, 8, 6);
        assertEquals(0, GameCanvas.recordList.topIndex);
        assertEquals(27, ActionTable.items[((int[]) menuField("indexMap"))[GameCanvas.recordList.selected]].id);
    }

    @Test
    public void craftRecipe() throws Exception {
        // crafting, the list of the consumables group: the craftable recipe (item 1 from one 130 and
        // two 131) is first; "craft", "yes", the result message
        play.keys(10, 8, 8, 8, 8, 5, 6, 5, 5, 5, 5);
        assertEquals(130, ActionTable.items[7].id);
        assertEquals(4, ActionTable.items[7].count);
        assertEquals(131, ActionTable.items[8].id);
        assertEquals(3, ActionTable.items[8].count);
        assertEquals(1, ActionTable.items[ActionTable.itemCount - 1].id);
        assertEquals(1, ActionTable.items[ActionTable.itemCount - 1].count);
    }

    @Test
    public void swapSupportMember() throws Exception {
        // party (up from the first button wraps to system, then party), the list, companion 4
        play.keys(10, 2, 2, 5, 5, 5);
        assertEquals(4, ActionTable.partySlots[3]);
        assertEquals(-1, ActionTable.partySlots[2]);
    }

    @Test
    public void openTask() throws Exception {
        // tasks, the first one
        play.keys(10, 8, 8, 8, 8, 8, 5, 5);
        assertEquals(12, menuField("mode"));
        assertEquals(56, play.game.menu.itemId);
        play.key(11);
        assertEquals(11, menuField("mode"));
    }

    @Test
    public void scrolledTaskListDrawsTheLitRowInItsPlace() throws Exception {
        for (int i = 0; i < 12; i++) {
            ActionTable.taskIds[i] = (short) (56 + i);
        }
        ActionTable.taskCount = 12;
        // tasks, down to the last one (the list scrolls) and three back up
        play.keys(10, 8, 8, 8, 8, 8, 5);
        for (int i = 0; i < 11; i++) {
            play.key(8);
        }
        play.keys(2, 2, 2);
        ListBox list = GameCanvas.recordList;
        assertTrue(list.topIndex > 0);
        Image screen = Image.createImage(240, 320);
        play.game.paint(screen.getGraphics());
        // the lit row's highlight starts 3 above its icon, in the row below the header that its
        // place in the visible rows gives
        int row = (Integer) menuField("contentY") + GameCanvas.rowHeight * (list.selected - list.topIndex + 1);
        int x = (Integer) menuField("originX") + 16 + (GameCanvas.padding << 2);
        int[] pixel = new int[1];
        int top = -1;
        for (int y = 319; y >= 0; y--) {
            screen.getRGB(pixel, 0, 1, x, y, 1, 1);
            if ((pixel[0] & 0xffffff) == 0xdc6300) {
                top = y;
            }
        }
        assertEquals(row + (GameCanvas.rowHeight - 16 >> 1) - 3, top);
    }

    /** Starts the fight of the start screen's map and waits for the command cross. */
    private void openBattle() {
        // With the tutorial done the battle's command cross offers the item shop.
        for (int i = 1; i < AchievementTable.flags.length; i++) {
            AchievementTable.flags[i] = 1;
        }
        play.key(5);
        for (int i = 0; i < 1000 && (play.game.state != Game.BATTLE || play.game.battle.state != 2); i++) {
            play.tick();
        }
    }

    @Test
    public void buyAndSellFromBattle() throws Exception {
        openBattle();
        // item shop; the list (items 6, 3, 0 of map 0's stock), three of item 6 at 50
        play.keys(8, 8, 5);
        assertEquals(Game.MENU, play.game.state);
        assertEquals(9, menuField("mode"));
        play.keys(6, 5, 6, 6, 5);
        assertEquals(500 - 3 * 50, ActionTable.money);
        assertEquals(6, ActionTable.items[ActionTable.itemCount - 1].id);
        assertEquals(3, ActionTable.items[ActionTable.itemCount - 1].count);
        // leaving the buy screen opens the sell screen; one of item 0 at 20
        play.key(11);
        assertEquals(Game.MENU, play.game.state);
        assertEquals(10, menuField("mode"));
        play.keys(6, 5, 5);
        assertEquals(500 - 3 * 50 + 20, ActionTable.money);
        assertEquals(4, ActionTable.items[0].count);
        // leaving the sell screen goes back to the battle
        play.key(11);
        assertEquals(Game.BATTLE, play.game.state);
    }

    @Test
    public void shopGroupChangeStartsItsListAtTheTop() throws Exception {
        // map 1, whose shop sells weapons 26-29 and armour 88
        play.key(6);
        openBattle();
        // the shop; its fourth weapon, back to the groups, the armour group, its list
        play.keys(8, 8, 5, 6, 8, 8, 8, 4, 8, 6);
        assertEquals(0, GameCanvas.recordList.topIndex);
        assertEquals(0, GameCanvas.recordList.selected);
        assertEquals(88, ((ActionSlot[]) menuField("entries"))[0].id);
        // the sell screen; the fourth consumable, back to the groups, the weapons group, its list
        play.keys(11, 6, 8, 8, 8, 4, 8, 6);
        assertEquals(0, GameCanvas.recordList.topIndex);
        assertEquals(0, GameCanvas.recordList.selected);
        assertEquals(27, ActionTable.items[(Integer) menuField("selectedSlot")].id);
    }

    @Test
    public void shopGroupsOfAnEvenMapOtherThan6IgnoreItsQuests() throws Exception {
        AchievementTable.records[77].status = 2;
        // a fight on map 2 whose party lives to its first turn
        GameCanvas.random = new Random(2);
        // map 2; the battle's shop offers the consumables alone
        play.keys(6, 6);
        openBattle();
        play.keys(8, 8, 5);
        assertEquals(9, menuField("mode"));
        assertArrayEquals(new byte[] {0}, (byte[]) menuField("groupTable"));
    }

    @Test
    public void itemPickerAfterTheItemScreenScrolledItsGroups() throws Exception {
        // items, down to the last group and back out to the start screen
        play.keys(10, 8, 8, 5, 8, 8, 8, 8, 8, 11, 11);
        openBattle();
        // the item command opens the picker, which lists the consumables
        play.keys(2, 5);
        play.tick();
        assertEquals(0, menuField("groupTop"));
        assertEquals(Strings.itemNames[ActionTable.items[0].id], GameCanvas.recordList.rows[0].columns[0]);
    }

    @Test
    public void healSkillOnAHurtMember() throws Exception {
        ActionTable.hp[0] = 20;
        short mp = ActionTable.mp[1];
        // skills, hero 1, the heal skill, "use", hero 0
        play.keys(10, 8, 8, 8, 5, 6, 5, 5, 5);
        assertEquals(20 + 100 * 60 / 100 + ActionTable.healBonus[1], ActionTable.hp[0]);
        assertEquals(mp - SkillTable.mpCostOf((byte) 8), ActionTable.mp[1]);
    }

    @Test
    public void healSkillWithoutEnoughMp() throws Exception {
        ActionTable.mp[1] = 2;
        ActionTable.hp[0] = 20;
        // skills, hero 1, the heal skill, "use"
        play.keys(10, 8, 8, 8, 5, 6, 5, 5);
        assertEquals("魔法不够", menuField("message"));
        assertEquals(2, ActionTable.mp[1]);
        assertEquals(20, ActionTable.hp[0]);
        play.key(5);
        assertEquals(0, menuField("screenState"));
    }
}
