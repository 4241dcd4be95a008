import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped to a width (GameCanvas.textPane and GameCanvas.dialogPane). The text
 * breaks wherever the next character would pass the width, and at every "%n%". Lines are as high
 * as the pane's font. Screens scroll it by drawing it at y - GameCanvas.scrollOffset inside a
 * clip of viewHeight.
 */
public class TextPane {
    /** The height the screen shows of the text. */
    public int viewHeight;

    private int width;
    private Font font;
    private int color = 0xFFFFFF;
    private String text;
    private String[] lines = new String[0];

    public TextPane(Font font) {
        this.font = font;
    }

    /** Sets the wrap width and the visible height. */
    public void setSize(int width, int height) {
        this.width = width;
        viewHeight = height;
        wrap();
    }

    /** Sets the text and wraps it. */
    public void setText(String text) {
        this.text = text;
        wrap();
    }

    /** Sets the text colour (0xRRGGBB). */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets the font that the text is wrapped with and drawn in. */
    public void setFont(Font font) {
        this.font = font;
        wrap();
    }

    /** Empties the text. */
    public void clear() {
        text = null;
        wrap();
    }

    /** Height of the whole wrapped text in pixels. */
    public int contentHeight() {
        return lines.length * font.getHeight();
    }

    /** Draws the lines left-aligned from (x, y) down. */
    public void draw(Graphics g, int x, int y) {
        draw(g, x, y, Graphics.TOP | Graphics.LEFT, -1, true);
    }

    /**
     * Draws the lines from the top of the pane at y down, each placed across the pane's width
     * (which starts at x) by the anchor's HCENTER or RIGHT bit, else left. outline is the colour
     * of a one-pixel outline around the letters, -1 for none. useOwnStyle draws in the pane's own
     * colour and font; every caller passes true.
     */
    public void draw(Graphics g, int x, int y, int anchor, int outline, boolean useOwnStyle) {
        int lineX = x;
        int lineAnchor = Graphics.TOP | Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + (width >> 1);
            lineAnchor = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width;
            lineAnchor = Graphics.TOP | Graphics.RIGHT;
        }
        if (useOwnStyle) {
            g.setFont(font);
        }
        int textColor = useOwnStyle ? color : g.getColor();
        int lineHeight = font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            int lineY = y + i * lineHeight;
            if (outline != -1) {
                g.setColor(outline);
                g.drawString(lines[i], lineX - 1, lineY, lineAnchor);
                g.drawString(lines[i], lineX + 1, lineY, lineAnchor);
                g.drawString(lines[i], lineX, lineY - 1, lineAnchor);
                g.drawString(lines[i], lineX, lineY + 1, lineAnchor);
            }
            g.setColor(textColor);
            g.drawString(lines[i], lineX, lineY, lineAnchor);
        }
    }

    private void wrap() {
        Vector out = new Vector();
        if (text != null && text.length() > 0) {
            int start = 0;
            while (true) {
                int end = text.indexOf("%n%", start);
                breakLine(end < 0 ? text.substring(start) : text.substring(start, end), out);
                if (end < 0) {
                    break;
                }
                start = end + 3;
            }
        }
        lines = new String[out.size()];
        out.copyInto(lines);
    }

    /** Adds the lines of one forced-break part, each as long as fits in the width. */
    private void breakLine(String part, Vector out) {
        int lineStart = 0;
        int lineWidth = 0;
        for (int i = 0; i < part.length(); i++) {
            int charWidth = font.charWidth(part.charAt(i));
            if (lineWidth + charWidth > width && i > lineStart) {
                out.addElement(part.substring(lineStart, i));
                lineStart = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        out.addElement(part.substring(lineStart));
    }
}
