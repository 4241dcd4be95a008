/**
 * Metrics of the two bitmap fonts (0 and 1) that CraftPanel.drawBitmapText draws from the glyph
 * strips GameCanvas.imgFonts[font]. A strip is one row of fixed-size cells: the digits 0-9 from
 * digitFrame, the letters a-z from letterFrame, then the symbols from symbolFrame in the order of
 * symbols[font]. A frame of -1 means the font has no such glyphs. Both fonts have the same layout.
 */
public class BitmapFonts {
    /** Cell width by font. */
    public static int[] charWidth = {6, 6};

    /** Cell height by font. */
    public static int[] charHeight = {10, 10};

    /** Cell of 'a' by font. */
    public static int[] letterFrame = {10, 10};

    /** Cell of '0' by font. */
    public static int[] digitFrame = {0, 0};

    /** Cell of the first symbol by font. */
    public static int[] symbolFrame = {36, 36};

    /** The glyph strip of each font, loaded by the menu into GameCanvas.imgFonts. */
    public static String[] imageNames = {"font_0", "font_1"};

    /** The symbols of each font, in cell order. */
    public static char[][] symbols = {{'/'}, {'/'}};
}
