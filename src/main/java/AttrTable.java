/**
 * The crafting recipes, split by SkillTable.rangeOf into the craft groups: [0,3) consumables,
 * [3,7) weapons (one per hero), [7,8) armor, [8,9) accessories.
 */
public class AttrTable {
    /** Item id each recipe makes. */
    public static short[] recipeResults = { 1, 4, 7, 30, 31, 32, 33, 89, 111 };
    /** Per recipe: the material item ids and the amount of each. */
    public static short[][] recipeMaterials = new short[recipeResults.length][];
    public static short[][] recipeAmounts = new short[recipeResults.length][];

    static {
        for (int r = 0; r < recipeResults.length; r++) {
            recipeMaterials[r] = new short[] { (short) (130 + r % 4), (short) (131 + r % 4) };
            recipeAmounts[r] = new short[] { 1, 2 };
        }
    }
}
