import javax.microedition.lcdui.Graphics;

/**
 * Menu panel that paints one of several screens, selected by {@code mode}.
 */
public class CraftPanel {

    private Game host;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    public int[] columnX;
    public int[] rowY;
    public int[] areaWidth;
    private int[] areaHeight;
    private int mode;
    public int state;
    public byte kind;
    public short amount;
    private int infoBoxY;
    private int listHeight;
    private byte[] entryData;
    private int entryCount;
    public int result;
    private byte[] iconIds;
    private int selectedIcon;
    private boolean locked;
    public byte[] flags;
    public int index;
    private int[] columnWidth;
    private int visibleEnd;
    private int listX;
    private int listY;
    private int listWidth;
    public int selection;
    private int rowHeight;
    private int rowGap;
    private int dialogState;
    public int level;
    private int focusedButton;
    private byte[] buttonLabels;
    private int dialogY;
    public byte step;
    private int quantity;
    private int firstIcon;
    public boolean finished;

    public final void paint(Graphics graphics) {
        // The background or overlay is painted first, so modes without a case, such as 7 and 15,
        // show only that.
        if (!Game.showingOverlay) {
            host.drawBackground(graphics);
        } else {
            host.overlay.paint(graphics);
        }
        switch (mode) {
            case 0:
                {
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    for (int i = buttonLabels.length - 1; i >= 0; i--) {
                        boolean focused = i == focusedButton;
                        int x = listX;
                        int y = listY + (rowGap + rowHeight) * i;
                        byte label = buttonLabels[i];
                        // This clip replaces the panel clip set above and limits drawing to one
                        // 135x31 button.
                        graphics.setClip(x, y, 135, 31);
                        // the button sheet holds the normal frame below the focused one
                        graphics.drawImage(ImageBank.images[GameCanvas.buttonImage], x, focused ? y - 31 : y, 20);
                        graphics.setClip(x + 29, y + 7, 76, 16);
                        // Label frames are stacked 16 px apart in one strip (label << 4 is label *
                        // 16), so label 3 is shifted up 48 px. The 76x16 clip lets only that one
                        // frame show.
                        graphics.drawImage(ImageBank.images[GameCanvas.buttonLabelImage], x + 29, y + 7 - (label << 4), 20);
                    }
                    // These positions fit a 240x320 screen.
                    GameCanvas.drawSoftKey(graphics, 2, 238, 318, (byte) 1);
                    GameCanvas.drawSoftKey(graphics, 2, 238, 318, (byte) 2);
                    return;
                }
            case 1:
                {
                    graphics.setClip(0, 0, 240, 320);
                    drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
                    // The title is centred on the assumption that it is 72 px wide.
                    drawTitle(graphics, panelX + (panelWidth - 72 >> 1), panelY + 6, (byte) 2);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    drawRaisedBox(graphics, columnX[0], rowY[1], 20 + (GameCanvas.padding << 1),
                            listHeight + (GameCanvas.padding << 1), 1, 2);
                    // The loop reads iconIds up to firstIcon + min(length, visibleRows) - 1, so
                    // firstIcon must leave that many ids after it. Icon rows step by areaHeight[0]
                    // + 1, while list rows step by areaHeight[0] + 2.
                    for (int icon = firstIcon; icon < firstIcon + Math.min(iconIds.length, GameCanvas.itemList.visibleRows); icon++) {
                        if (icon == selectedIcon) {
                            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                            drawHighlight(graphics, columnX[0] + GameCanvas.padding,
                                    rowY[1] + GameCanvas.padding + (areaHeight[0] + 1) * (icon - firstIcon), 20, 20,
                                    15981980, 15981980, 0, 2);
                        }
                        drawIcon(graphics, columnX[0] + GameCanvas.padding,
                                rowY[1] + GameCanvas.padding + (areaHeight[0] + 1) * (icon - firstIcon), iconIds[icon]);
                    }
                    // This is the end bound of the visible entries, so the text loop never reads
                    // past count. For example, count 7, firstVisible 4 and visibleRows 5 give 7,
                    // which draws entries 4 to 6.
                    visibleEnd = Math.min(GameCanvas.itemList.count,
                            GameCanvas.itemList.firstVisible + GameCanvas.itemList.visibleRows);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    // Every visible row gets an empty box, even when there are fewer entries. The
                    // highlight appears only on the selected entry's row, and only when the list
                    // is non-empty and unlocked.
                    for (int row = GameCanvas.itemList.visibleRows - 1; row >= 0; row--) {
                        drawRaisedBox(graphics, listX, rowY[0] + row * (areaHeight[0] + 2), listWidth, areaHeight[0], 1, 2);
                        if (GameCanvas.itemList.count > 0 && !locked
                                && GameCanvas.itemList.selectedIndex == GameCanvas.itemList.firstVisible + row) {
                            drawHighlight(graphics, listX + 2, rowY[0] + row * (areaHeight[0] + 2) + 2, listWidth - 4,
                                    areaHeight[0] - 4, 14443264, 14443264, 2, 2);
                        }
                    }
                    graphics.setColor(16777215);
                    for (int entry = visibleEnd - 1; entry >= GameCanvas.itemList.firstVisible; entry--) {
                        boolean selected = entry == GameCanvas.itemList.selectedIndex;
                        // This centres the large font vertically in a row. For example, a row of
                        // 20 with a font of 16 gives 2, plus textOffsetY.
                        int textY = rowY[0] + (entry - GameCanvas.itemList.firstVisible) * (areaHeight[0] + 2)
                                + (areaHeight[0] - GameCanvas.largeFont.getHeight() >> 1) + GameCanvas.textOffsetY;
                        ItemRenderer.drawText(graphics, GameCanvas.itemList.entries[entry].columns[0],
                                listX + GameCanvas.padding, textY, columnWidth[0], areaHeight[0], 20, selected);
                        ItemRenderer.drawText(graphics, GameCanvas.itemList.entries[entry].columns[1],
                                listX + listWidth - GameCanvas.padding - columnWidth[1], textY, columnWidth[1],
                                areaHeight[0], 24, selected);
                    }
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    // The scroll bar is drawn only when the entries don't fit in the visible rows.
                    if (GameCanvas.itemList.count > GameCanvas.itemList.visibleRows) {
                        drawScrollBar(graphics, listX + listWidth + GameCanvas.padding, rowY[0] + (GameCanvas.padding << 2), 8,
                                listHeight - (GameCanvas.padding << 3), GameCanvas.itemList.firstVisible,
                                GameCanvas.itemList.count, GameCanvas.itemList.visibleRows);
                    }
                    // The box width subtracts the left margin (columnX[0] - panelX) twice, so the
                    // box sits centred with equal margins.
                    drawRaisedBox(graphics, columnX[0], rowY[0] + listHeight + GameCanvas.padding,
                            panelWidth - (columnX[0] - panelX << 1), GameCanvas.lineHeight << 1, 1, 2);
                    // This is the same as locked || count > 0. The detail text shows while locked,
                    // or while unlocked only if the list has entries.
                    if (locked || !locked && GameCanvas.itemList.count > 0) {
                        graphics.setClip(columnX[0] + GameCanvas.padding, rowY[0] + listHeight + (GameCanvas.padding << 1),
                                panelWidth - (GameCanvas.padding << 1), GameCanvas.lineHeight - GameCanvas.padding << 1);
                        GameCanvas.slider2.paintText(graphics, columnX[0] + GameCanvas.padding,
                                rowY[0] + listHeight + (GameCanvas.padding << 1) - GameCanvas.scrollOffset);
                    }
                    // The overlay is painted after the list but before the dialogs, so any open
                    // dialog covers it.
                    paintOverlay(graphics);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    // Only one dialog is drawn at a time. States 1 and 2 choose prompt 0 or 1,
                    // state 3 is the quantity picker, and state 4 is a dialog drawn with false as
                    // its first flag.
                    if (dialogState == 1) {
                        drawPrompt(graphics, (byte) 0);
                    } else if (dialogState == 2) {
                        drawPrompt(graphics, (byte) 1);
                    } else if (dialogState == 3) {
                        drawDialog(graphics, true, true);
                        graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                        graphics.setColor(16777215);
                        graphics.drawString(String.valueOf(quantity), panelX + (panelWidth >> 1),
                                dialogY + (GameCanvas.lineHeight << 1) + GameCanvas.textBaseline, 17);
                        // arrows around the quantity value
                        int arrowX = panelX + (panelWidth - 8 >> 1);
                        int arrowY = dialogY + (GameCanvas.lineHeight << 1);
                        drawArrow(graphics, arrowX, arrowY - 2, 8, 2, 0, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY - 4 - 1, 8, 2, 0, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY + GameCanvas.lineHeight, 8, 2, 2, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY + GameCanvas.lineHeight + 2 + 1, 8, 2, 2, 15981980, 15981980);
                        drawArrow(graphics, arrowX - 16, arrowY + (GameCanvas.lineHeight - 8 >> 1), 4, 8, 3, 15981980, 15981980);
                        drawArrow(graphics, arrowX + 16, arrowY + (GameCanvas.lineHeight - 8 >> 1), 4, 8, 1, 15981980, 15981980);
                    } else if (dialogState == 4) {
                        drawDialog(graphics, false, true);
                    }
                    GameCanvas.drawSoftKey(graphics, panelX + GameCanvas.padding, panelX + panelWidth - GameCanvas.padding,
                            panelY + panelHeight - GameCanvas.padding, (byte) 2);
                    // Soft key 1 is hidden while locked, and soft key 2 is always shown.
                    if (!locked) {
                        GameCanvas.drawSoftKey(graphics, panelX + GameCanvas.padding, panelX + panelWidth - GameCanvas.padding,
                                panelY + panelHeight - GameCanvas.padding, (byte) 1);
                    }
                    return;
                }
            case 2:
                paintPanel(graphics);
                return;
            case 3:
                paint2(graphics);
                return;
            case 4:
                paintSave(graphics);
                return;
            case 5:
                {
                    graphics.setFont(GameCanvas.largeFont);
                    graphics.setClip(0, 0, 240, 320);
                    drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
                    drawTitle(graphics, panelX + (panelWidth - 72 >> 1), panelY + 6, (byte) 5);
                    // The header icon is 27x14 and centred. The image is drawn 14 px above the
                    // clip, so the frame showing is the second one in its sheet.
                    graphics.setClip(panelX + (panelWidth - 27 >> 1), listY + (areaHeight[0] + rowGap - 14 >> 1), 27, 14);
                    graphics.drawImage(ImageBank.images[GameCanvas.headerIconImage], panelX + (panelWidth - 27 >> 1),
                            listY + (areaHeight[0] + rowGap - 14 >> 1) - 14, 20);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    // This reduces to listY + areaHeight[0] because rowGap is added and then
                    // subtracted. For example, listY 40 and areaHeight[0] 20 give 60.
                    infoBoxY = listY + (areaHeight[0] + rowGap) - rowGap;
                    drawRaisedBox(graphics, listX, infoBoxY, listWidth, rowHeight, 1, 2);
                    graphics.setColor(16777215);
                    // A negative setting means no name is drawn, which also keeps the Texts.names
                    // index from going negative.
                    if (Settings.values[3] >= 0) {
                        graphics.drawString(Texts.names[Settings.values[3]], listX + (listWidth >> 1),
                                infoBoxY + (rowHeight - GameCanvas.largeFont.getHeight() >> 1), 17);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    drawRaisedBox(graphics, panelX + columnX[1], rowY[1], areaWidth[1], areaHeight[1], 1, 2);
                    graphics.setClip(panelX + columnX[1], rowY[1], areaWidth[1], areaHeight[1]);
                    GameCanvas.slider2.drawGauge(graphics, panelX + columnX[1], rowY[1], 17, 0, true);
                    paintOverlay(graphics);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    // With no dialog open, every repaint advances the scroll of the gauge text by
                    // one step, so the scroll speed follows the repaint rate. When the offset
                    // reaches the line count it wraps back through resetScroll.
                    if (dialogState == 0) {
                        if (GameCanvas.slider2.getLineCount() > GameCanvas.slider2.visibleLines) {
                            GameCanvas.adjustScroll(false, 1);
                            GameCanvas.scrollUp();
                            if (GameCanvas.scrollOffset == GameCanvas.slider2.getLineCount()) {
                                GameCanvas.resetScroll();
                            }
                        }
                    } else if (dialogState == 1) {
                        drawPrompt(graphics, (byte) 1);
                    }
                    GameCanvas.drawSoftKey(graphics, panelX + GameCanvas.padding, panelX + panelWidth - GameCanvas.padding,
                            panelY + panelHeight - GameCanvas.padding, (byte) 2);
                    if (!locked) {
                        GameCanvas.drawSoftKey(graphics, panelX + GameCanvas.padding, panelX + panelWidth - GameCanvas.padding,
                                panelY + panelHeight - GameCanvas.padding, (byte) 1);
                    }
                    return;
                }
            case 6:
                paintOptions(graphics);
                return;
            case 8:
                paintItems(graphics);
                return;
            case 9:
                paintCraft(graphics);
                return;
            case 10:
                paintCommands(graphics);
                return;
            case 11:
                paintMap(graphics);
                return;
            case 12:
                paintPanel2(graphics);
                return;
            case 13:
                paintStatus(graphics);
                return;
            case 14:
                drawScoreScreen(graphics);
                return;
            case 16:
                drawResultScreen(graphics);
                break;
            default:
                break;
        }
    }
}
