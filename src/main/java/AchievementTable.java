/**
 * Tutorial flags and the story and quest records. ActionTable.newGame() resets both.
 */
public class AchievementTable {
    /** One-shot battle tutorial steps 1-13; [13] also unlocks the extra battle commands. */
    public static byte[] flags = new byte[14];
    /** Record 7 is the scripted fight, 56-86 the quests. */
    public static Quest[] records = new Quest[87];

    /** Quests whose panel offers "use" (61 is never consumed) and "assign". */
    private static final int[] usableIds = { 61, 62 };
    private static final int[] assignableIds = { 71, 72 };

    static {
        for (int i = 0; i < records.length; i++) {
            records[i] = new Quest();
        }
    }

    /** A quest that is done (status 2 or 3). */
    public static boolean isFinished(int id) {
        return records[id].status >= 2;
    }

    /** An active quest that can be used from its panel. */
    public static boolean isUsable(int id) {
        return records[id].status == 1 && contains(usableIds, id);
    }

    /** An active quest that can be handed to the selected record. */
    public static boolean isAssignable(int id) {
        return records[id].status == 1 && contains(assignableIds, id);
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }
}
