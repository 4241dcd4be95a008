import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CraftPanel {

    public int[] colX;
    public int[] rowY;
    public int count;
    private int width;
    private int iconMenuId;
    private short[] codes;

    public static void drawOutlinedString(final Graphics g, String text, int x, int y, int anchor, int mainColor, int outlineColor) {
        // Draw outline by drawing text 4 times, shifted by 1 pixel in each direction
        g.setColor(0); // Black outline
        g.drawString(text, x - 1, y, anchor);  // Left
        g.drawString(text, x + 1, y, anchor);  // Right
        g.drawString(text, x, y - 1, anchor);  // Up
        g.drawString(text, x, y + 1, anchor);  // Down

        // Draw the main text on top
        g.setColor(mainColor);
        g.drawString(text, x, y, anchor);
    }

    public static void fillScreenFade(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int level) {
        graphics.setClip(0, 0, 240, 320);
        final int[] pixels = new int[76800];
        int alpha;

        // Levels 1 to 7 map to alpha 7 to 1, and -1 to -7 map to alpha 1 to 7. Level 0 paints the
        // colour opaque and 8 or more draws nothing. For example, level 2 gives alpha 6, which is
        // 216 after scaling.
        if (level <= 0 || level >= 8) {
            if (level == 0) {
                graphics.setColor(color);
                graphics.fillRect(0, 0, 240, 320);
                return;
            } else if (level >= 0) {
                return;
            } else {
                alpha = -level;
            }
        } else {
            alpha = 8 - level;
        }
        // Translucent overlay over the whole 240x320 screen, alpha in steps of 36
        alpha *= 36;
        for (int i = pixels.length - 1; i >= 0; --i) {
            // The colour is taken to have an empty top byte, since the alpha is ORed into bits 24
            // to 31.
            pixels[i] = color | alpha << 24;
        }

        graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
    }

    public static void drawDigits(final Graphics graphics, final Image image, int value, final int x, final int y, final int digitWidth, final int reserved, int digitCount, final int anchor) {
        final int height = image.getHeight();
        int rest = value;
        int totalWidth;
        // A digitCount above 1 gives a fixed width padded with leading zeros, so 305 with
        // digitCount 5 draws "00305". Otherwise the width follows the number of digits.
        if (digitCount > 1) {
            totalWidth = digitCount * digitWidth;
        } else if (value != 0) {
            totalWidth = 0;
            while (rest > 0) {
                totalWidth += digitWidth;
                rest /= 10;
            }
        } else {
            totalWidth = digitWidth;
        }
        // Zero as a lone digit is frame 0 of the strip. In the variable-width path a negative
        // value draws nothing, because its width and loop both stay at zero.
        if (digitCount < 2 && value == 0) {
            graphics.setClip(x, y, digitWidth, height);
            graphics.drawImage(image, x, y, 20);
            return;
        }
        // Digits are drawn right to left, starting with the last one
        int digitX = x + totalWidth - digitWidth;
        if (digitCount > 1) {
            for (; digitCount > 0; --digitCount) {
                graphics.setClip(digitX, y, digitWidth, height);
                // The image is a horizontal strip of digits 0 to 9. Shifting it left by digit *
                // digitWidth under a one-cell clip shows only that digit.
                graphics.drawImage(image, digitX - value % 10 * digitWidth, y, 20);
                digitX -= digitWidth;
                value /= 10;
            }
            return;
        }
        while (value > 0) {
            graphics.setClip(digitX, y, digitWidth, height);
            graphics.drawImage(image, digitX - value % 10 * digitWidth, y, 20);
            digitX -= digitWidth;
            value /= 10;
        }
    }

    private static int drawBitmapText(final Graphics graphics, final String text, final int x, final int y, final int clipX, final int clipWidth, final int clipHeight, final int anchor, final byte font) {
        if (text == null) {
            return -1;
        }
        int drawX = x;
        int drawY = y;
        final int textWidth = text.length() * BitmapFonts.charWidth[font];

        if (font < 0 || font >= 2) {
            // Only fonts 0 and 1 are bitmap fonts; the rest use the system font
            graphics.setFont(UiAssets.largeFont);
            graphics.setClip(clipX, y, clipWidth, clipHeight);
            graphics.clipRect(clipX, y, clipWidth, clipHeight);
            graphics.drawString(text, x, y, anchor);
            return textWidth;
        }

        // The anchor bits are the Graphics constants: 0x1 is HCENTER, 0x8 is RIGHT, 0x2 is VCENTER
        // and 0x20 is BOTTOM. Left and top need no shift.
        if ((anchor & 0x1) > 0) {
            drawX = x - (textWidth >> 1);
        } else if ((anchor & 0x8) > 0) {
            drawX = x - textWidth;
        }
        if ((anchor & 0x2) > 0) {
            drawY = y - (BitmapFonts.charHeight[font] >> 1);
        } else if ((anchor & 0x20) > 0) {
            drawY = y - BitmapFonts.charHeight[font];
        }
        int index = 0;
        while (index < text.length()) {
            // Each character gets one fixed-width cell. Characters found in no glyph set leave
            // their cell blank but still advance. Upper case only matches if it is in the symbol
            // table.
            if (text.charAt(index) >= 'a' && text.charAt(index) <= 'z') {
                final int frame = BitmapFonts.letterFrame[font] + (text.charAt(index) - 'a');
                // setClip resets to the caller's clip, then clipRect narrows it to this one cell.
                graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                // Drawing the strip at cell index - frame puts glyph number frame exactly in cell
                // index.
                graphics.drawImage(ImageStore.images[UiAssets.frameSlots[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
            } else if (text.charAt(index) >= '0' && text.charAt(index) <= '9' && BitmapFonts.digitFrame[font] >= 0) {
                final int frame = BitmapFonts.digitFrame[font] + (text.charAt(index) - '0');
                graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                graphics.drawImage(ImageStore.images[UiAssets.frameSlots[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
            } else if (BitmapFonts.symbolFrame[font] >= 0) {
                int symbol = 0;
                while (symbol < FontGlyphs.symbols[font].length) {
                    if (FontGlyphs.symbols[font][symbol] == text.charAt(index)) {
                        final int frame = BitmapFonts.symbolFrame[font] + symbol;
                        graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                        graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                        graphics.drawImage(ImageStore.images[UiAssets.frameSlots[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
                        break;
                    }
                    ++symbol;
                }
            }
            ++index;
        }
        return textWidth;
    }

    public static void drawTopBar(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final int barY = y + (height - 194);
        drawCaptionBox(graphics, x, y, width, height, 194);
        if (UiAssets.cornerImage >= 0) {
            graphics.setClip(x + 2, barY, 15, 15);
            graphics.drawImage(ImageStore.images[UiAssets.cornerImage], x + 2, barY + 2, 20);
            // The right corner shows the second 15px frame of the same image
            graphics.setClip(x + width - 1 - 15, barY, 15, 15);
            graphics.drawImage(ImageStore.images[UiAssets.cornerImage], x + width - 1 - 30, barY + 2, 20);
        }
        if (UiAssets.titleImage >= 0) {
            graphics.setClip(x, y, width, height);
            // The title is centred as if it were 100px wide.
            graphics.drawImage(ImageStore.images[UiAssets.titleImage], x + (width - 100 >> 1), y, 20);
        }
    }

    public static void drawInsetFrame(Graphics g, int left, int top, int width, int height, int fillLeft, int fillRight, int padding, int borderWidth) {
        // Outer shape with cut corners
        g.setColor(fillRight);
        // Two overlapping rectangles leave borderWidth-sized notches at the corners instead of
        // square ones.
        g.fillRect(left + borderWidth, top, width - (borderWidth << 1), height);
        g.fillRect(left, top + borderWidth, width, height - (borderWidth << 1));

        // Inner shape, inset by padding
        g.setColor(fillLeft);
        // (borderWidth + padding << 1) is (borderWidth + padding) * 2, because + binds tighter
        // than <<.
        g.fillRect(left + borderWidth + padding, top + padding,
                width - (borderWidth + padding << 1),
                height - (padding << 1));
        g.fillRect(left + padding, top + borderWidth + padding, width - (padding << 1),
                height - (borderWidth + padding << 1));
    }

    public static void drawSunkenBox(final Graphics graphics, final int x, final int y, final int width, final int height) {
        drawInsetFrame(graphics, x + 1, y + 1, width - 2, height - 2, 14606303, 10527137, 2, 2);
    }

    public static void drawRaisedBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int reservedA, final int reservedB) {
        graphics.setColor(5182976);
        graphics.fillRect(x, y + 2, width, height - 4);
        graphics.fillRect(x + 2, y, width - 4, height);
        drawInsetFrame(graphics, x + 1, y + 1, width - 2, height - 2, 5182976, 16313279, 1, 2);
    }

    private static void drawLeftIcon(final Graphics graphics, final int x, final int y, final byte frame) {
        if (UiAssets.iconStripImage == -1) {
            return;
        }
        graphics.setClip(x, y, 25, 13);
        graphics.drawImage(ImageStore.images[UiAssets.iconStripImage], x, y - frame * 13, 20);
    }

    private static void drawProgressBar(final Graphics graphics, final int x, final int y, final int value, final int max, final byte style) {
        if (UiAssets.gaugeImage == -1) {
            return;
        }
        graphics.setClip(x, y, 51, 9);
        graphics.drawImage(ImageStore.images[UiAssets.gaugeImage], x, y, 20);
        // The fill width is 51 * value / max, so value 3 of max 6 fills 25px. max must be
        // non-zero, and value should stay within 0..max.
        graphics.setClip(x, y, 51 * value / max, 9);
        // Row 0 of the gauge image is the empty track. Style n selects the filled row n + 1 below
        // it.
        graphics.drawImage(ImageStore.images[UiAssets.gaugeImage], x, y - 9 * (style + 1), 20);
    }

    private static void drawArrowIcon(final Graphics graphics, final int x, final int y, final byte direction) {
        // Directions 0 and 2 draw nothing. Direction 1 shows the second 14px frame and any other
        // value shows the first.
        if (UiAssets.arrowImage == -1 || direction == 0) {
            return;
        }
        if (direction == 2) {
            return;
        }
        int offset = 0;
        if (direction == 1) {
            offset = 14;
        }
        graphics.setClip(x, y, 14, 11);
        graphics.drawImage(ImageStore.images[UiAssets.arrowImage], x - offset, y, 20);
    }

    public static void drawBadge(final Graphics graphics, final int x, final int y, final byte frame) {
        // Frames 0 to 10 come from the 72x13 label strip. Frames 11 and up come from the 27x14
        // badge strip, which starts at frame 11.
        if (frame < 11) {
            if (UiAssets.labelImage == -1) {
                return;
            }
            graphics.setClip(x, y, 72, 13);
            graphics.drawImage(ImageStore.images[UiAssets.labelImage], x, y - frame * 13, 20);
        } else {
            if (UiAssets.badgeImage == -1) {
                return;
            }
            graphics.setClip(x, y, 27, 14);
            graphics.drawImage(ImageStore.images[UiAssets.badgeImage], x, y - (frame - 11) * 14, 20);
        }
    }

    private static void drawSlotIcon(final Graphics graphics, final int x, final int y, final byte frame) {
        if (UiAssets.slotIconImage == -1) {
            return;
        }
        graphics.setClip(x, y, 20, 20);

        graphics.drawImage(ImageStore.images[UiAssets.slotIconImage], x - frame * 20, y, 20);
    }

    public static void drawBeveledFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setColor(5182976);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16313279);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(5182976);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(5182976);
        graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
    }

    public static void drawScrollBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int position, final int total, final int visible) {
        // Example: height 120 with padding 6 leaves a 100px track. With visible 10 of total 40 the
        // thumb is 26px long, and position 20 puts it 50px down. total must be non-zero.
        final int trackHeight = height - (4 + UiAssets.padding << 1);
        final int trackY = y + 4 + UiAssets.padding;
        graphics.setColor(0);
        graphics.drawRect(x, trackY, 8, trackHeight);
        graphics.setColor(5182976);
        // The thumb is never shorter than 2px, however many entries there are.
        final int max = Math.max(2, visible * trackHeight / total + 1);
        graphics.fillRect(x, trackY + trackHeight * position / total, 8, max);

        // The end arrows sit in the 4px above the track's padding and the 4px at the bottom.
        drawArrow(graphics, x, y, 8, 4, 0, 5182976, 5182976);
        drawArrow(graphics, x, y + height - 4, 8, 4, 2, 5182976, 5182976);
    }

    public static void drawTiledFrame(final Graphics graphics, final int imageIndex, final int x, final int y, final int width, final int height) {
        // The image is a 3x3 grid: corners, edges and a center tile
        final int tileWidth = ImageStore.images[imageIndex].getWidth() / 3;
        final int tileHeight = ImageStore.images[imageIndex].getHeight() / 3;
        for (int col = tileWidth; col < width - tileWidth; col += tileWidth) {
            for (int row = tileHeight; row < height - tileHeight; row += tileHeight) {
                int clipWidth = tileWidth;
                int clipHeight = tileHeight;
                // The last interior tile in each direction is trimmed so it stops at the border
                // tiles.
                if (col + tileWidth > width - tileWidth) {
                    clipWidth = width - tileWidth - col;
                }
                if (row + tileHeight > height - tileHeight) {
                    clipHeight = height - tileHeight - row;
                }
                graphics.setClip(x + col, y + row, clipWidth, clipHeight);
                graphics.drawImage(ImageStore.images[imageIndex], x + col - tileWidth, y + row - tileHeight, 20);
            }
        }
        int col;
        for (col = tileWidth; col < width - tileWidth; col += tileWidth) {
            graphics.setClip(x + col, y, tileWidth, tileHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x + col - tileWidth, y, 20);
            // When two tile heights exceed the frame height, the bottom edge is clipped to height
            // - tileHeight. For example, tile 10 and height 15 gives 5px, so it does not cover the
            // whole top edge.
            graphics.setClip(x + col, y + height - (tileHeight << 1 > height ? (height - tileHeight) : tileHeight), tileWidth, tileHeight << 1 > height ? (height - tileHeight) : tileHeight);
            // Right and bottom pieces use right or bottom anchors (24, 36, 40), so the image's
            // last column or row lands on x + width or y + height.
            graphics.drawImage(ImageStore.images[imageIndex], x + col - tileWidth, y + height, 36);
        }
        int row;
        for (row = tileHeight; row < height - tileHeight; row += tileHeight) {
            graphics.setClip(x, y + row, tileWidth, tileHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x, y + row - tileHeight, 20);
            graphics.setClip(x + width - tileWidth, y + row, tileWidth, tileHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x + width, y + row - tileHeight, 24);
        }
        int cornerWidth = tileWidth;
        int cornerHeight = tileHeight;
        // After the loops, col and row hold the first position past the edge tiles. A frame
        // narrower than two tiles gets smaller right and bottom corners from them.
        if (row + tileHeight > height) {
            cornerHeight = height - row;
        }
        if (col + tileWidth > width) {
            cornerWidth = width - col;
        }
        graphics.setClip(x, y, tileWidth, tileHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x, y, 20);
        graphics.setClip(x + width - cornerWidth, y, cornerWidth, tileHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x + width, y, 24);
        graphics.setClip(x, y + height - tileHeight, tileWidth, tileHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x, y + height, 36);
        graphics.setClip(x + width - cornerWidth, y + height - cornerHeight, cornerWidth, cornerHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x + width, y + height, 40);
        // Resets the clip to the full 240x320 screen so later drawing is not confined to the last
        // corner.
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawTiledFrameShort(final Graphics graphics, final int imageIndex, final int x, final int y, final int width, final int height, final short clipHeight) {
        final int tileWidth = ImageStore.images[imageIndex].getWidth() / 3;
        final int tileHeight = ImageStore.images[imageIndex].getHeight() / 3;
        for (int col = tileWidth; col < width - tileWidth; col += tileWidth) {
            for (int row = tileHeight; row < height - tileHeight; row += tileHeight) {
                // Every piece uses the caller's clipHeight rather than the tile height, and
                // interior tiles are not trimmed at the borders.
                graphics.setClip(x + col, y + row, tileWidth, clipHeight);
                graphics.drawImage(ImageStore.images[imageIndex], x + col - tileWidth, y + row - tileHeight, 20);
            }
        }
        int col;
        for (col = tileWidth; col < width - tileWidth; col += tileWidth) {
            graphics.setClip(x + col, y, tileWidth, clipHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x + col - tileWidth, y, 20);
            graphics.setClip(x + col, y + height - tileHeight, tileWidth, clipHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x + col - tileWidth, y + height, 36);
        }
        int row;
        for (row = tileHeight; row < height - tileHeight; row += tileHeight) {
            graphics.setClip(x, y + row, tileWidth, clipHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x, y + row - tileHeight, 20);
            graphics.setClip(x + width - tileWidth, y + row, tileWidth, clipHeight);
            graphics.drawImage(ImageStore.images[imageIndex], x + width, y + row - tileHeight, 24);
        }
        graphics.setClip(x, y, tileWidth, clipHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x, y, 20);
        graphics.setClip(x + width - tileWidth, y, tileWidth, clipHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x + width, y, 24);
        graphics.setClip(x, y + height - tileHeight, tileWidth, clipHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x, y + height, 36);
        graphics.setClip(x + width - tileWidth, y + height - tileHeight, tileWidth, clipHeight);
        graphics.drawImage(ImageStore.images[imageIndex], x + width, y + height, 40);
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawNumber(final Graphics graphics, final Image image, final int value, final int x, final int y, final int frame) {
        // Vertical offsets that make freshly revealed digits bounce
        final int[] bounce = {0, -10, -15, -21, -10};
        int digitX = x;
        final String string = new StringBuffer().append(value).toString();
        final int length = string.length();
        final int digitWidth = image.getWidth() / 10;
        // Digits appear one per frame and each bounces through the offsets while new. Once frame
        // reaches length + 5, all have settled and the whole number is drawn at y. For example,
        // with value 42 at frame 2, '4' sits at -15 and '2' at -10.
        if (frame >= length + bounce.length) {
            drawDigits(graphics, image, value, x, y, digitWidth, 0, -1, 20);
            return;
        }
        int i = 0;
        while (i < ((frame < length) ? frame : length)) {
            final char[] charArray = new StringBuffer().append(value).toString().toCharArray();
            drawDigits(graphics, image, Integer.parseInt(new StringBuffer().append(charArray[i]).toString().toString()), digitX, y + bounce[(frame - i < bounce.length) ? (frame - i) : 0], digitWidth, 0, -1, 20);
            digitX += digitWidth;
            ++i;
        }
    }

    public static void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setColor(5841434);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(15981980);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        // The inner area starts 6px below the top and stops rowHeight above the bottom.
        final int innerHeight = height - 6 - UiAssets.rowHeight;

        final int innerX = x + 2;
        final int innerWidth = width - 4;
        graphics.setColor(11172176);
        graphics.fillRect(innerX, y + 6, innerWidth, innerHeight);
        graphics.setColor(5841434);
        graphics.fillRect(innerX, y + 6 + 1, innerWidth, 1);
        graphics.fillRect(innerX, y + 6 + innerHeight - 2, innerWidth, 1);
        graphics.fillRect(innerX + 1, y + 6, 1, innerHeight);
        graphics.fillRect(innerX + innerWidth - 2, y + 6, 1, innerHeight);
        if (UiAssets.cornerImage >= 0) {
            // Same two-frame corner image as drawTopBar: the left corner uses frame 0 and the
            // right corner frame 1.
            graphics.setClip(innerX, y + 1, 15, 15);
            graphics.drawImage(ImageStore.images[UiAssets.cornerImage], innerX, y + 1 + 2, 20);
            graphics.setClip(x + width - 1 - 15, y + 1, 15, 15);
            graphics.drawImage(ImageStore.images[UiAssets.cornerImage], x + width - 1 - 30, y + 1 + 2, 20);
        }
    }

    private static void sortEntries(final ActionSlot[] array) {
        if (array == null) {
            return;
        }
        // Swap whenever an earlier entry compares below a later one
        for (int i = 0; i < array.length - 1; ++i) {
            for (int j = i + 1; j < array.length; ++j) {
                if (ActionSlot.compare(array[i], array[j]) < 0) {
                    final ActionSlot swap = array[i];
                    array[i] = array[j];
                    array[j] = swap;
                }
            }
        }
    }

    public static void drawCaptionBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int boxHeight) {
        graphics.setColor(11172176);
        // The box fills the bottom boxHeight pixels of the given area. The side lines start 16px
        // below its top and a 26px band closes its bottom.
        graphics.fillRect(x, y + (height - boxHeight), width, boxHeight);
        graphics.setColor(0);
        graphics.drawRect(x, y + (height - boxHeight), width, boxHeight);
        graphics.setColor(15981980);
        graphics.drawRect(x + 1, y + (height - boxHeight) + 1, width - 2, boxHeight - 1);
        graphics.setColor(5841434);
        graphics.fillRect(x + 2, y + (height - boxHeight) + 2, width - 3, 5);
        graphics.fillRect(x + 2, y + (height - boxHeight) + 8, width - 3, 1);
        graphics.fillRect(x + 4, y + (height - boxHeight) + 15 + 1, 1, boxHeight - 15 - 2);
        graphics.fillRect(x + width - 4, y + (height - boxHeight) + 15 + 1, 1, boxHeight - 15 - 2);
        graphics.fillRect(x + 3, y + (height - boxHeight) + boxHeight - 26, width - 6 + 1, 26);
        graphics.fillRect(x + 3, y + (height - boxHeight) + boxHeight - 26 - 2, width - 6 + 1, 1);
    }
}
