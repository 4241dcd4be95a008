/**
 * One row of a ListBox: its cell texts and the id of the data it stands for.
 */
public class ListRow {
    /** Cell texts, column 0 first. */
    public String[] columns;

    /** The caller's data id for this row (not its position in the list). */
    public int dataIndex;

    public ListRow(int dataIndex, String[] columns) {
        this.dataIndex = dataIndex;
        this.columns = columns;
    }
}
