import javax.microedition.lcdui.Graphics;

/**
 * Draws one line of list text inside a box.
 */
public class ItemRenderer {
    /** Colour of the text of a selected row. */
    static final int SELECTED_COLOR = 0xFFFF00;

    /**
     * Draws text in the large font with its top at y, inside the box (x, y, w, h) and cut off at
     * its edges. The anchor's HCENTER or RIGHT bit places it across the box, else it starts at x.
     * A selected row is drawn in yellow, others in the colour the caller set. The caller's clip
     * and colour are kept.
     */
    public static void drawText(Graphics g, String text, int x, int y, int w, int h, int anchor, boolean selected) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int color = g.getColor();
        int textX = x;
        int textAnchor = Graphics.TOP | Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            textX = x + (w >> 1);
            textAnchor = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            textX = x + w;
            textAnchor = Graphics.TOP | Graphics.RIGHT;
        }
        g.clipRect(x, y, w, h);
        g.setFont(GameCanvas.largeFont);
        if (selected) {
            g.setColor(SELECTED_COLOR);
        }
        g.drawString(text, textX, y, textAnchor);
        g.setColor(color);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
