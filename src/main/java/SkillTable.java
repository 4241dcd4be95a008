/**
 * Static lookups for skills, enemies, items, shops and effects. All numbers are plain
 * placeholders that keep to the ranges and ids the screens rely on.
 *
 * Item ids: 0-25 consumables, 26-87 weapons (subType = hero (id - 26) % 4), 88-109 armor,
 * 110-129 accessories, 130-201 materials, 202-208 specials (blueprints, not sellable).
 */
public class SkillTable {
    static final int ITEM_COUNT = 209;

    /** Per item id: category, subType, state, unit price. */
    static final byte[] itemCategories = new byte[ITEM_COUNT];
    static final byte[] itemSubTypes = new byte[ITEM_COUNT];
    static final byte[] itemStates = new byte[ITEM_COUNT];
    static final short[] itemPrices = new short[ITEM_COUNT];
    /** Per item id: equipment bonus {attack, defense, agility, spirit, luck}; null when none. */
    static final short[][] itemBonuses = new short[ITEM_COUNT][];

    /** Group (list column) to item category. */
    private static final int[] groupCategories = { 0, 2, 1, 5, 3, 4 };

    /** Enemy kinds 20-99: {exp reward, max HP, max MP, attack, defense, magic attack, magic defense, speed}. */
    private static final short[][] enemyStats = new short[80][];
    /** Every other non-hero kind (effects and the rest). */
    private static final short[] noStats = new short[8];

    /** Shop stock by map (Game.stage 0-31); null means no shop. */
    public static ActionSlot[][] shopStock = new ActionSlot[32][];

    static {
        for (int id = 0; id < ITEM_COUNT; id++) {
            if (id <= 25) {
                itemCategories[id] = 0;
                itemPrices[id] = (short) (20 + id * 5);
                if (id == 14) {
                    itemSubTypes[id] = 2;
                } else if (id >= 15 && id <= 17) {
                    itemSubTypes[id] = 1;
                }
            } else if (id <= 87) {
                itemCategories[id] = 2;
                itemSubTypes[id] = (byte) ((id - 26) % 4);
                itemPrices[id] = (short) (100 + (id - 26) * 10);
                itemBonuses[id] = new short[] { (short) (3 + (id - 26) / 4), 0, 0, 0, 0 };
            } else if (id <= 109) {
                itemCategories[id] = 3;
                itemPrices[id] = (short) (80 + (id - 88) * 10);
                itemBonuses[id] = new short[] { 0, (short) (2 + (id - 88) / 2), 0, 0, 0 };
            } else if (id <= 129) {
                itemCategories[id] = 4;
                itemPrices[id] = (short) (150 + (id - 110) * 10);
                itemBonuses[id] = new short[] { 0, 0, 1, 1, 1 };
            } else if (id <= 201) {
                itemCategories[id] = 1;
                itemPrices[id] = 10;
            } else {
                itemCategories[id] = 5;
                itemStates[id] = 3;
                itemPrices[id] = 500;
            }
        }

        for (int i = 0; i < enemyStats.length; i++) {
            int kind = i + 20;
            int hp = 40 + i * 10;
            if (kind <= 25 || kind >= 86 && kind <= 97 || kind == 99) {
                hp *= 3;
            }
            enemyStats[i] = new short[] { (short) (2 + i / 8), (short) hp, 60, (short) (8 + i / 2),
                    (short) (4 + i / 4), (short) (8 + i / 2), (short) (4 + i / 4), (short) (8 + i / 10) };
        }

        // Even maps sell consumables, a material and a blueprint; odd maps weapons and armor.
        for (int map = 0; map < shopStock.length; map++) {
            if (map % 2 == 0) {
                shopStock[map] = new ActionSlot[] { new ActionSlot(0, 1), new ActionSlot(3, 1),
                        new ActionSlot(6, 1), new ActionSlot(130, 1), new ActionSlot(202 + (map / 2) % 7, 1) };
            } else {
                int weapon = 26 + 4 * (map / 8);
                shopStock[map] = new ActionSlot[] { new ActionSlot(weapon, 1), new ActionSlot(weapon + 1, 1),
                        new ActionSlot(weapon + 2, 1), new ActionSlot(weapon + 3, 1), new ActionSlot(88 + map / 8, 1) };
            }
        }
    }

    /** The eight stat values of a non-hero kind; never null. */
    public static short[] statsFor(short kind) {
        if (kind >= 20 && kind <= 99) {
            return enemyStats[kind - 20];
        }
        return noStats;
    }

    /** MP cost of hero skill s (0-31). */
    public static short mpCostOf(short s) {
        return (short) (4 + (s % 8) * 2);
    }

    /** Name of skill s: hero skills 0-31 from Strings.skillNames, enemy skills 32-71 built here. */
    public static String getName(int s) {
        if (s >= 0 && s < 32) {
            return Strings.skillNames[s / 8][s % 8];
        }
        return new StringBuffer("技能").append(s).toString();
    }

    /** Magic skills: heroes 1 and 2 (skills 8-23) and the odd enemy skills. */
    public static boolean isMagicSkill(short s) {
        return s >= 8 && s <= 23 || s >= 32 && s % 2 == 1;
    }

    /**
     * The Actor state a skill plays; each is one that Actor.tick handles for the kind that owns
     * the skill.
     */
    public static byte animationFor(int s) {
        if (s < 8) {
            // kind 10: state 8 for actions 0, 1, 5; state 22 for 3, 4; state 21 otherwise
            if (s == 0 || s == 1 || s == 5) {
                return 8;
            }
            if (s == 2 || s == 3 || s == 4 || s == 6) {
                return 22;
            }
            return 21;
        }
        if (s < 24) {
            // kinds 11 and 12
            return 7;
        }
        if (s < 32) {
            // kind 13: state 8 for 24 and 29, state 19 for 26, 28 and 30
            if (s == 24 || s == 29) {
                return 8;
            }
            if (s == 26 || s == 28 || s == 30) {
                return 19;
            }
            if (s == 27) {
                return 21;
            }
            return 18;
        }
        // enemies
        return 7;
    }

    /** X of an effect actor of this kind, from a base x. */
    public static int effectX(int kind, int base) {
        return base;
    }

    /** Y of an effect actor of this kind, from a base y. */
    public static int effectY(int kind, int base) {
        return base;
    }

    /** X of effect slot i when a kind-288 effect is spread over the enemies. */
    public static int positionX(int i) {
        return 20 + i * 12;
    }

    /** Landing line (y) of falling child i. */
    public static int landingY(int i) {
        return 100 + (i % 5) * 30;
    }

    /** Enemy kinds that only attack. */
    public static boolean attacksOnly(short kind) {
        return kind >= 26 && kind <= 29;
    }

    /**
     * The skill an enemy uses: 32 to 71. 55 has no case, and in state 7 (animationFor) no enemy
     * ends 47, 58 (kind 21's script ends it), 64 or 71, and the bosses 20-25 take none of 35-37,
     * 49, 50, 52, whose effect only kinds 22, 23 and 26-99 start: 56 takes their place.
     */
    public static byte pickSkill(short kind) {
        byte s = (byte) (32 + kind % 40);
        if (s == 47 || s == 55 || s == 58 || s == 64 || s == 71
                || kind <= 25 && (s >= 35 && s <= 37 || s == 49 || s == 50 || s == 52)) {
            s = 56;
        }
        return s;
    }

    /** Number of decimal digits, at least 1. */
    public static int digitCount(int v) {
        if (v < 0) {
            v = -v;
        }
        int n = 1;
        while (v >= 10) {
            v /= 10;
            n++;
        }
        return n;
    }

    /** Actor kind for member 0-8 (heroes 10-13). */
    public static short spriteIdOf(int member) {
        return (short) (10 + member);
    }

    /** Item description. */
    public static String describe(ActionSlot it) {
        StringBuffer sb = new StringBuffer(Strings.itemNames[it.id]);
        short[] b = itemBonuses[it.id];
        if (b != null) {
            sb.append("%n%攻击+").append(b[0]).append(" 防御+").append(b[1]).append("%n%敏捷+").append(b[2])
                    .append(" 精神+").append(b[3]).append(" 幸运+").append(b[4]);
        }
        sb.append("%n%价格").append(itemPrices[it.id]);
        return sb.toString();
    }

    /** Quest description, for ids 56-86 listed in the task list. */
    public static String describeQuest(int id) {
        StringBuffer sb = new StringBuffer();
        if (id >= 56 && id < 56 + Strings.taskNames.length) {
            sb.append(Strings.taskNames[id - 56]).append("%n%");
        }
        return sb.append("说明").append(id).toString();
    }

    /** Unit price; the same figure buys and sells. */
    public static int priceOf(ActionSlot it) {
        return itemPrices[it.id];
    }

    /** Item category of list group 0-5. */
    public static int categoryOf(int group) {
        return groupCategories[group];
    }

    /** Half-open range of AttrTable recipes for craft group 0, 1, 4 or 5; null for any other. */
    public static int[] rangeOf(int group) {
        switch (group) {
        case 0:
            return new int[] { 0, 3 };
        case 1:
            return new int[] { 3, 7 };
        case 4:
            return new int[] { 7, 8 };
        case 5:
            return new int[] { 8, 9 };
        default:
            return null;
        }
    }

    /** Weapons fit only the hero in their subType; armor and accessories fit every hero. */
    public static boolean canEquip(ActionSlot it, byte member) {
        if (it.type == 2) {
            return it.subType == member;
        }
        return true;
    }

    /** Fresh drop stacks for an enemy kind (the battle merges counts into them); may be null. */
    public static ActionSlot[] getDrops(short kind) {
        if (kind < 20 || kind > 99 || kind % 4 == 3) {
            return null;
        }
        return new ActionSlot[] { new ActionSlot((kind % 3) * 3, 1), new ActionSlot(130 + kind % 8, 1) };
    }

    /** Image name of the battle background. */
    public static String getBackground() {
        return "bg_0";
    }
}
