/**
 * The text tables. Every entry is a plain placeholder built from its table and index.
 */
public class Strings {
    /** By item id. */
    public static final String[] itemNames = fill("道具", SkillTable.ITEM_COUNT);
    /** By member id 0-8. */
    public static final String[] characterNames = fill("角色", 9);
    /** By [member][option]. */
    public static final String[][] skillNames = new String[4][];
    public static final String[][] skillDescriptions = new String[4][];
    /** By list group 0-5. */
    public static final String[] groupDescriptions = fill("分类", 6);
    /** By member id 0-8, for the support slot. */
    public static final String[] memberIntros = fill("介绍", 9);
    /** By quest id - 56. */
    public static final String[] taskNames = new String[31];
    /** [3] the empty task list, [4] the list header. */
    public static final String[] taskTexts = fill("任务文本", 5);
    /** [1] exp label, [2] gold label, [3] and [5] the result lines. */
    public static final String[] battleText = fill("战斗文本", 6);
    public static final String[] rewardText = fill("奖励", 1);
    /** By scene index (one per map). */
    public static final String[] sceneNames = fill("场景", 32);
    /** Initiative banners: [0] enemies first, [1] party first. */
    public static final String[] initiativeTexts = fill("标签", 2);
    /** [4] follows the name in a level-up line. */
    public static final String[] suffixes = fill("后缀", 5);
    public static final String[] menuTexts = fill("菜单文本", 6);
    public static final String[] prompts = fill("提示", 1);
    public static final String[] scoreMenu = fill("积分菜单", 3);
    public static final String[] resultLabels = fill("结果", 7);
    public static final String[] softKeys = fill("按键", 2);

    static {
        for (int m = 0; m < 4; m++) {
            skillNames[m] = new String[8];
            skillDescriptions[m] = new String[8];
            for (int k = 0; k < 8; k++) {
                skillNames[m][k] = new StringBuffer("技能").append(m * 8 + k).toString();
                skillDescriptions[m][k] = new StringBuffer("技能说明").append(m * 8 + k).toString();
            }
        }
        for (int i = 0; i < taskNames.length; i++) {
            taskNames[i] = new StringBuffer("任务").append(56 + i).toString();
        }
    }

    private static String[] fill(String prefix, int n) {
        String[] a = new String[n];
        for (int i = 0; i < n; i++) {
            a[i] = new StringBuffer(prefix).append(i).toString();
        }
        return a;
    }
}
