import javax.microedition.lcdui.Font;

/**
 * The list widget that every menu list goes through (GameCanvas.recordList). It keeps the rows,
 * the selected row and the first visible row; the screens draw the rows themselves, from
 * topIndex to min(size, topIndex + visibleRows).
 */
public class ListBox {
    /** Rows by position; the first size entries are used. */
    public ListRow[] rows = new ListRow[16];

    /** Number of rows. */
    public int size;

    /** Position of the selected row. */
    public int selected;

    /** Position of the first visible row. */
    public int topIndex;

    /** Number of rows that fit in the list's height. */
    public int visibleRows;

    /**
     * Sets the list up for a screen: height / (rowHeight + gap) rows fit. The rows are emptied
     * and the selection goes to the first row; a screen that restores a position sets selected
     * and topIndex after this. Width, font, text width and column widths are the caller's
     * drawing metrics; the list itself draws nothing.
     */
    public void setup(int width, int height, Font font, int textWidth, int rowHeight, int gap, int[] columnWidths) {
        visibleRows = height / (rowHeight + gap);
        clear();
        selected = 0;
        topIndex = 0;
    }

    /** Removes every row; the selected and first visible positions are kept. */
    public void clear() {
        for (int i = 0; i < size; i++) {
            rows[i] = null;
        }
        size = 0;
    }

    /**
     * Appends a row for the data id dataIndex. The cell texts are copied, since callers fill one
     * array again for the next row.
     */
    public void addRow(int dataIndex, String[] columns) {
        if (size == rows.length) {
            ListRow[] newItems = new ListRow[rows.length << 1];
            System.arraycopy(rows, 0, newItems, 0, size);
            rows = newItems;
        }
        String[] copy = new String[columns.length];
        System.arraycopy(columns, 0, copy, 0, columns.length);
        rows[size++] = new ListRow(dataIndex, copy);
    }

    /**
     * Removes the row at a position; the later rows move up. The selection stays on a row that
     * exists and stays in view.
     */
    public void removeRow(int position) {
        System.arraycopy(rows, position + 1, rows, position, size - position - 1);
        rows[--size] = null;
        if (selected >= size) {
            selected = size > 0 ? size - 1 : 0;
        }
        if (topIndex > selected) {
            topIndex = selected;
        }
    }

    /**
     * Moves the selection one row up (key 2) or down (key 8). It stops at the first and the last
     * row; the first visible row follows so the selected row stays in view.
     */
    public void move(int key) {
        if (key == 2) {
            if (selected > 0) {
                selected--;
            }
        } else if (key == 8) {
            if (selected < size - 1) {
                selected++;
            }
        }
        if (selected < topIndex) {
            topIndex = selected;
        } else if (selected >= topIndex + visibleRows) {
            topIndex = selected - visibleRows + 1;
        }
    }
}
