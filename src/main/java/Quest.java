/**
 * One story or quest record of AchievementTable.records: 0 not started, 1 active, 2 done,
 * 3 done and reported.
 */
public class Quest {
    public byte status;
}
