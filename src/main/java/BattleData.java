/**
 * Battle layout and the enemy groups met on each map.
 */
public class BattleData {
    /** Rows 0-2 for several units, row 3 for a lone one: {x, y}. */
    public static int[][] partyPositions = { { 180, 120 }, { 180, 170 }, { 180, 220 }, { 180, 170 } };
    public static int[][] enemyPositions = { { 60, 120 }, { 60, 170 }, { 60, 220 }, { 60, 170 } };
    /** The enemy band: the y of rows 0 and 2 bound it. */
    public static int[][] areas = { { 60, 120 }, { 60, 170 }, { 60, 220 } };
    /** Exp per enemy when the formula gives nothing. */
    public static int minExp = 5;
    /** Images 0-18 of the battle screen; the background (SkillTable.getBackground) comes after. */
    public static String[] battleImages = new String[19];
    /** Enemy kinds of the group met on map 0-31 (Game.stage), one to three each. */
    public static short[][] encounters = new short[32][];

    static {
        for (int i = 0; i < battleImages.length; i++) {
            battleImages[i] = new StringBuffer("battle_").append(i).toString();
        }
        for (int map = 0; map < encounters.length; map++) {
            encounters[map] = new short[1 + map % 3];
            for (int i = 0; i < encounters[map].length; i++) {
                encounters[map][i] = (short) (30 + (map * 2 + i) % 50);
            }
        }
        // The last map's group is a boss: kind 21, whose "kill" command the battle hides on map 31.
        encounters[31] = new short[] {21};
    }
}
