/**
 * The player's saved game and score board. fileMode picks what the save screen (canvas screen
 * -11) does: 0 save, 1 load. The game state (map, party, items, money, tasks, tutorial flags and
 * quest records) is one record, written with CraftPanel's big-endian helpers.
 */
public class Profile {
    public int fileMode;
    public ScoreBoard scoreBoard;
    private Game game;
    private RecordFile file = new RecordFile("save");
    /**
     * Byte offset of the next put or get in the record; save and load both set it to 0 before
     * their first field.
     */
    private int pos;

    public Profile(Game game, HighScoreStore scores) {
        this.game = game;
        scoreBoard = new ScoreBoard(game, scores);
    }

    /**
     * The eighteen stat rows, each indexed by member 0-3; save and load walk them in this one
     * order, so adding or moving a row here changes the record layout.
     */
    private static short[][] rows() {
        return new short[][] { ActionTable.hp, ActionTable.maxHp, ActionTable.mp, ActionTable.maxMp,
                ActionTable.attack, ActionTable.defense, ActionTable.agility, ActionTable.spirit,
                ActionTable.luck, ActionTable.exp, ActionTable.healBonus, ActionTable.baseMaxHp,
                ActionTable.baseMaxMp, ActionTable.baseAttack, ActionTable.baseDefense,
                ActionTable.baseAgility, ActionTable.baseSpirit, ActionTable.baseLuck };
    }

    public void save() {
        short[][] rows = rows();
        // Every value takes 4 bytes: 6 header ints, then per member 2 + 18 stats + 4 equipment + 8
        // skills = 32 ints (128 for four members), two ints per item, then one each for tasks,
        // flags and quest records.
        byte[] b = new byte[4 * (6 + 4 * (2 + rows.length + 4 + 8) + 2 * ActionTable.itemCount
                + ActionTable.taskIds.length + AchievementTable.flags.length + AchievementTable.records.length)];
        pos = 0;
        put(b, Game.stage);
        put(b, ActionTable.memberCount);
        put(b, ActionTable.partyMode);
        put(b, ActionTable.money);
        put(b, ActionTable.itemCount);
        put(b, ActionTable.taskCount);
        for (int m = 0; m < 4; m++) {
            put(b, ActionTable.partySlots[m]);
            put(b, ActionTable.level[m]);
            for (int r = 0; r < rows.length; r++) {
                put(b, rows[r][m]);
            }
            for (int s = 0; s < 4; s++) {
                put(b, ActionTable.equipment[m][s]);
            }
            for (int k = 0; k < 8; k++) {
                put(b, ActionTable.skills[m][k]);
            }
        }
        // Items go as id and count pairs, as many as the itemCount written in the header.
        for (int i = 0; i < ActionTable.itemCount; i++) {
            put(b, ActionTable.items[i].id);
            put(b, ActionTable.items[i].count);
        }
        for (int i = 0; i < ActionTable.taskIds.length; i++) {
            put(b, ActionTable.taskIds[i]);
        }
        for (int i = 0; i < AchievementTable.flags.length; i++) {
            put(b, AchievementTable.flags[i]);
        }
        for (int i = 0; i < AchievementTable.records.length; i++) {
            put(b, AchievementTable.records[i].status);
        }
        // The whole game state is written over record 1 of the save store.
        file.write(1, b);
    }

    /** Reads the saved game back; false when there is none. */
    public boolean load() {
        byte[] b = file.read(1);
        if (b == null) {
            game.showText("没有存档");
            return false;
        }
        short[][] rows = rows();
        pos = 0;
        // Fields are read back in exactly the order save wrote them; the casts narrow each int to
        // the type of its field.
        Game.stage = get(b);
        ActionTable.memberCount = (byte) get(b);
        ActionTable.partyMode = (byte) get(b);
        ActionTable.money = get(b);
        // Kept in a local because ActionTable.itemCount is set to 0 below before the items are
        // added again.
        int itemCount = get(b);
        ActionTable.taskCount = get(b);
        for (int m = 0; m < 4; m++) {
            ActionTable.partySlots[m] = (byte) get(b);
            ActionTable.level[m] = (byte) get(b);
            for (int r = 0; r < rows.length; r++) {
                rows[r][m] = (short) get(b);
            }
            for (int s = 0; s < 4; s++) {
                ActionTable.equipment[m][s] = (short) get(b);
            }
            for (int k = 0; k < 8; k++) {
                ActionTable.skills[m][k] = (byte) get(b);
            }
        }
        ActionTable.items = null;
        ActionTable.itemCount = 0;
        for (int i = 0; i < itemCount; i++) {
            int id = get(b);
            // The id is read before the count, the order save wrote them in.
            ActionTable.addItem(new ActionSlot(id, get(b)));
        }
        // The task, flag and record counts come from the current array lengths, not from the
        // record, so they have to match the lengths save used.
        for (int i = 0; i < ActionTable.taskIds.length; i++) {
            ActionTable.taskIds[i] = (short) get(b);
        }
        for (int i = 0; i < AchievementTable.flags.length; i++) {
            AchievementTable.flags[i] = (byte) get(b);
        }
        for (int i = 0; i < AchievementTable.records.length; i++) {
            AchievementTable.records[i].status = (byte) get(b);
        }
        return true;
    }

    /**
     * Writes value as four bytes at pos through CraftPanel.writeInt, then moves pos past them.
     */
    private void put(byte[] b, int value) {
        CraftPanel.writeInt(value, b, pos);
        pos += 4;
    }

    /**
     * pos moves first, so the read at pos - 4 returns the int at the old offset.
     */
    private int get(byte[] b) {
        pos += 4;
        return CraftPanel.readInt(b, pos - 4);
    }
}
