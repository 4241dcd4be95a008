/**
 * The party state: members, their stat rows, equipment and skills, the inventory and money.
 * Members 0-3 are the heroes (Actor kinds 10-13), 4-8 companions that only fill the support slot
 * 3. Actor reads the stat rows when a battle starts, and the battle writes hp and mp back.
 */
public class ActionTable {
    /**
     * Party slots 0-2 fight (a companion there only waits), slot 3 is the support slot: -1 empty,
     * 0-3 hero, 4-8 companion.
     */
    public static byte[] partySlots = new byte[4];
    /** Heroes in slots 0-2. */
    public static byte memberCount;
    /** The support-slot screen lists heroes instead of companions when this is 4. */
    public static byte partyMode;
    /** Actor kind of each hero. */
    public static short[] characterIds = { 10, 11, 12, 13 };

    /** Live stat rows by member 0-3. spirit is magic attack, luck magic defense. */
    public static short[] hp = new short[4];
    public static short[] maxHp = new short[4];
    public static short[] mp = new short[4];
    public static short[] maxMp = new short[4];
    public static short[] attack = new short[4];
    public static short[] defense = new short[4];
    public static short[] agility = new short[4];
    public static short[] spirit = new short[4];
    public static short[] luck = new short[4];
    /** 1-99. */
    public static byte[] level = new byte[4];
    /** 0-999 within a level. */
    public static short[] exp = new short[4];
    /** Added to a heal skill's amount. */
    public static short[] healBonus = new short[4];
    public static boolean[] levelUp = new boolean[4];

    /** [member][slot] item ids, -1 empty: slot 0 weapon, 1 armor, 2 and 3 accessories. */
    public static short[][] equipment = new short[4][4];
    /** [member][option]: the option number when learned, -1 when not (skill id member * 8 + option). */
    public static byte[][] skills = new byte[4][8];

    /** The inventory: entries 0 to itemCount - 1, no holes, exactly itemCount long; null when empty. */
    public static ActionSlot[] items;
    public static int itemCount;
    /** 0-999999. */
    public static int money;

    /** Blueprints held (items 202-208 of type 5): crafting a result of that type needs its blueprint. */
    public static boolean blueprintConsumable;
    public static boolean blueprintWeapon0;
    public static boolean blueprintWeapon1;
    public static boolean blueprintWeapon2;
    public static boolean blueprintWeapon3;
    public static boolean blueprintArmor;
    public static boolean blueprintAccessory;

    /** Quest ids in the task list (56-86). */
    public static short[] taskIds = new short[31];
    public static int taskCount;

    /** Stats before equipment, by member. */
    static short[] baseMaxHp = new short[4];
    static short[] baseMaxMp = new short[4];
    static short[] baseAttack = new short[4];
    static short[] baseDefense = new short[4];
    static short[] baseAgility = new short[4];
    static short[] baseSpirit = new short[4];
    static short[] baseLuck = new short[4];

    /** Learned options of each hero at the start (a prefix of the skill list). */
    private static final int[] startSkills = { 2, 4, 1, 1 };
    /** Starting inventory: id, count. */
    private static final int[][] startItems = { { 0, 5 }, { 3, 3 }, { 14, 1 }, { 15, 2 }, { 27, 1 }, { 90, 1 },
            { 113, 1 }, { 130, 5 }, { 131, 5 }, { 202, 1 } };

    static {
        newGame();
    }

    /**
     * The state of a new game: heroes 0 and 1 in the party at level 1, companion 4 waiting in slot
     * 2 for the support slot, some items and money, the tutorial flags and quest records cleared
     * and quests 56 and 57 given. Called at start and after game over.
     */
    public static void newGame() {
        partySlots[0] = 0;
        partySlots[1] = 1;
        partySlots[2] = 4;
        partySlots[3] = -1;
        memberCount = 2;
        partyMode = 0;
        for (int m = 0; m < 4; m++) {
            baseMaxHp[m] = (short) (100 + 10 * m);
            baseMaxMp[m] = (short) (30 + 5 * m);
            baseAttack[m] = 12;
            baseDefense[m] = 6;
            baseAgility[m] = (short) (10 + m);
            baseSpirit[m] = 8;
            baseLuck[m] = 6;
            level[m] = 1;
            exp[m] = 0;
            healBonus[m] = 5;
            levelUp[m] = false;
            for (int s = 0; s < 4; s++) {
                equipment[m][s] = -1;
            }
            for (int k = 0; k < 8; k++) {
                skills[m][k] = (byte) (k < startSkills[m] ? k : -1);
            }
        }
        equipment[0][0] = 26;
        equipment[0][1] = 88;
        for (int m = 0; m < 4; m++) {
            refreshStats(m);
            hp[m] = maxHp[m];
            mp[m] = maxMp[m];
        }

        items = null;
        itemCount = 0;
        for (int i = 0; i < startItems.length; i++) {
            addItem(new ActionSlot(startItems[i][0], startItems[i][1]));
        }
        money = 500;

        for (int i = 0; i < AchievementTable.flags.length; i++) {
            AchievementTable.flags[i] = 0;
        }
        for (int i = 0; i < AchievementTable.records.length; i++) {
            AchievementTable.records[i].status = 0;
        }
        AchievementTable.records[56].status = 1;
        AchievementTable.records[57].status = 1;
        taskIds[0] = 56;
        taskIds[1] = 57;
        taskCount = 2;
    }

    /**
     * Adds a stack: merges into the stack that compares equal (at most 99, at least 0), otherwise
     * appends it.
     */
    public static void addItem(ActionSlot it) {
        for (int i = 0; i < itemCount; i++) {
            if (ActionSlot.compare(items[i], it) == 0) {
                if (it.count >= 0) {
                    items[i].count = (byte) Math.min(99, items[i].count + it.count);
                } else {
                    items[i].count = (byte) Math.max(0, items[i].count + it.count);
                }
                return;
            }
        }
        ActionSlot[] grown = new ActionSlot[itemCount + 1];
        if (items != null) {
            System.arraycopy(items, 0, grown, 0, itemCount);
        }
        grown[itemCount] = it;
        items = grown;
        itemCount++;
    }

    /**
     * Takes n from the stack with the same id. Returns true when that empties it: the stack is
     * then removed and the inventory compacted.
     */
    public static boolean removeItem(ActionSlot it, int n) {
        for (int i = 0; i < itemCount; i++) {
            if (items[i].id == it.id) {
                items[i].count -= n;
                if (items[i].count > 0) {
                    return false;
                }
                itemCount--;
                if (itemCount == 0) {
                    items = null;
                } else {
                    ActionSlot[] shrunk = new ActionSlot[itemCount];
                    System.arraycopy(items, 0, shrunk, 0, i);
                    System.arraycopy(items, i + 1, shrunk, i, itemCount - i);
                    items = shrunk;
                }
                return true;
            }
        }
        return false;
    }

    /** Each 1000 exp gives a level (up to 99) with its stat growth and sets levelUp[m]. */
    public static void checkLevelUp(int m) {
        while (exp[m] >= 1000 && level[m] < 99) {
            exp[m] -= 1000;
            level[m]++;
            baseMaxHp[m] += 10;
            baseMaxMp[m] += 3;
            baseAttack[m] += 2;
            baseDefense[m] += 1;
            baseAgility[m] += 1;
            baseSpirit[m] += 1;
            baseLuck[m] += 1;
            healBonus[m] += 1;
            levelUp[m] = true;
            refreshStats(m);
        }
    }

    /** Recomputes member m's stats from the base rows plus the bonuses of the equipped items. */
    public static void refreshStats(int m) {
        maxHp[m] = baseMaxHp[m];
        maxMp[m] = baseMaxMp[m];
        attack[m] = baseAttack[m];
        defense[m] = baseDefense[m];
        agility[m] = baseAgility[m];
        spirit[m] = baseSpirit[m];
        luck[m] = baseLuck[m];
        for (int s = 0; s < equipment[m].length; s++) {
            if (equipment[m][s] != -1) {
                short[] b = SkillTable.itemBonuses[equipment[m][s]];
                if (b != null) {
                    attack[m] += b[0];
                    defense[m] += b[1];
                    agility[m] += b[2];
                    spirit[m] += b[3];
                    luck[m] += b[4];
                }
            }
        }
    }
}
