/**
 * One item stack: an item id and a count. The constructor takes category, subType and state from
 * SkillTable's item tables, so they can be read right after new ActionSlot(id, 1).
 */
public class ActionSlot {
    /** Item id, 0 to SkillTable.ITEM_COUNT - 1. */
    public short id;
    /** Stack size, at most 99. */
    public byte count;
    /** Category 0 to 5: 0 consumable, 1 material, 2 weapon, 3 armor, 4 accessory, 5 special. */
    public byte type;
    /** Weapons: the hero 0 to 3 who can wield it. Consumables: 0 or 2 can be used from the menu. */
    public byte subType;
    /** 3 means the item cannot be sold. */
    public byte state;

    public ActionSlot(int id, int count) {
        this.id = (short) id;
        this.count = (byte) count;
        this.type = SkillTable.itemCategories[id];
        this.subType = SkillTable.itemSubTypes[id];
        this.state = SkillTable.itemStates[id];
    }

    /**
     * 0 for the same item, so stacks merge and are found by it. The sign orders by id; a sort that
     * swaps on a negative result lists higher ids first.
     */
    public static int compare(ActionSlot a, ActionSlot b) {
        return a.id - b.id;
    }
}
