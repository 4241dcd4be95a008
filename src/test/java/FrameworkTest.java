/*
 * Checks four behaviours of the shared UI pieces after one emulator boot: text wrapping in
 * TextPane, the scroll cycle GameCanvas runs on its shared text pane, ListBox selection and top
 * row, and ImageBank's reference counting. The scroll and image tests act on static state of
 * GameCanvas and ImageBank, so the image test compares counts with the count found at its start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the UI framework classes rest on. */
public class FrameworkTest {
    @BeforeClass
    public static void boot() {
        // Runs once for the class, before any test touches fonts, images or GameCanvas.
        Emulator.boot();
    }

    @Test
    public void textWrapsAtTheWidthAndBreaksAtPercentN() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        TextPane pane = new TextPane(font);
        // Room for two characters a line: three characters wrap to two lines, and "%n%" starts a
        // third one however wide the pane is.
        pane.setSize(font.charWidth('中') * 2, 100);
        pane.setText("中中中%n%中");
        assertEquals(3 * font.getHeight(), pane.contentHeight());
        // At width 1000 all three leading characters fit one line, so only the %n% break remains
        // and the text takes two lines.
        pane.setSize(1000, 100);
        assertEquals(2 * font.getHeight(), pane.contentHeight());
        pane.clear();
        // After clear the pane has no lines, so its content height is zero.
        assertEquals(0, pane.contentHeight());
    }

    @Test
    public void autoScrollReachesContentHeightAndRestartsBelowTheBox() {
        TextPane pane = GameCanvas.textPane;
        pane.setSize(60, GameCanvas.rowHeight);
        pane.setText("中中中中中中中中中中中中中中中中中中中中");
        GameCanvas.resetScroll();
        // Starting one view height above the text, the tick count that reaches contentHeight must
        // equal viewHeight + contentHeight, so each tick moves the offset by exactly one.
        GameCanvas.scrollOffset = -pane.viewHeight;
        int ticks = 0;
        while (GameCanvas.scrollOffset != pane.contentHeight() && ticks < 1000) {
            GameCanvas.adjustScroll(false, 1);
            GameCanvas.updateScroll();
            ticks++;
        }
        assertEquals(pane.viewHeight + pane.contentHeight(), ticks);
        // Once the offset is at the end, a further step of 2 still leaves it at contentHeight.
        GameCanvas.adjustScroll(false, 2);
        GameCanvas.updateScroll();
        assertEquals(pane.contentHeight(), GameCanvas.scrollOffset);
        // Scrolling up by key stops at the top of the text.
        GameCanvas.scrollOffset = 1;
        GameCanvas.adjustScroll(true, 2);
        GameCanvas.updateScroll();
        assertEquals(0, GameCanvas.scrollOffset);
    }

    @Test
    public void listMovesStopAtTheEndsAndTheTopFollows() {
        ListBox list = new ListBox();
        // A height of 3 * (20 + 2) gives exactly three visible rows, as the next check requires.
        list.setup(100, 3 * (20 + 2), null, 90, 20, 2, new int[] {90});
        assertEquals(3, list.visibleRows);
        String[] row = new String[1];
        for (int i = 0; i < 5; i++) {
            row[0] = "row" + i;
            list.addRow(10 + i, row);
        }
        assertEquals("row0", list.rows[0].columns[0]);
        assertEquals(14, list.rows[4].dataIndex);
        // Key 2 moves up; at the first row the selection stays at 0 instead of wrapping.
        list.move(2);
        assertEquals(0, list.selected);
        for (int i = 0; i < 10; i++) {
            list.move(8);
        }
        assertEquals(4, list.selected);
        // With five rows and three visible, selecting the last row puts row 2 at the top, showing
        // rows 2 to 4.
        assertEquals(2, list.topIndex);
        for (int i = 0; i < 3; i++) {
            list.move(2);
        }
        // Three moves up from 4 reach 1, which is above the top row 2, so the top follows to 1.
        assertEquals(1, list.selected);
        assertEquals(1, list.topIndex);
    }

    @Test
    public void releasedHandleIsFreedOnlyByPurge() {
        int before = ImageBank.count;
        int handle = ImageBank.load("menu_4");
        // Loading the same name again returns the same handle and adds only one entry to the
        // count.
        assertEquals(handle, ImageBank.load("menu_4"));
        assertEquals(before + 1, ImageBank.count);
        GameCanvas.loader.request(handle);
        assertNotNull(ImageBank.images[handle]);
        ImageBank.release(handle);
        ImageBank.purge();
        assertNotNull(ImageBank.images[handle]);
        ImageBank.release(handle);
        // The image survives one release and a purge, and then a second release alone; only the
        // purge after the second release frees it and brings the count back to its starting value.
        assertNotNull(ImageBank.images[handle]);
        ImageBank.purge();
        assertNull(ImageBank.images[handle]);
        assertEquals(before, ImageBank.count);
    }
}
