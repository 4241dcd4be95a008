import javax.microedition.lcdui.Graphics;

public class CraftPanel {
    private int originX;
    private int originY;
    private int width;
    private int height;
    private int listX;
    private int listWidth;
    private int listHeight;

    private String message;
    private boolean confirming;
    public int count2;
    private String[] labelTexts;
    private int blinkTimer;
    private int clipWidth;
    private int clipX;
    private int clipY;
    private Game host;

    private int scrollOffset;

    private int menuState2;
    public byte active;
    public boolean active2;

    public byte answer;
    public short itemId;

    private void paintPanel2(Graphics graphics) {
        // Each painter starts from a full 240x320 clip because the previous frame's last setClip
        // is still in effect on the Graphics object.
        graphics.setClip(0, 0, 240, 320);
        drawTopBar(graphics, originX, originY, width, height);
        if (this.menuState2 == 0 || this.menuState2 == 1) {
            GameCanvas.scrollDown();
        }

        if (this.menuState2 == 2) {
            // In state 2 the top two rows hold the title and the record selector, so the gauge
            // text area starts two rows lower than in the other states.
            graphics.setClip(originX + GameCanvas.padding, contentY + GameCanvas.padding + GameCanvas.rowHeight * 2,
                    width - GameCanvas.padding * 2, height - GameCanvas.padding * 5 - GameCanvas.rowHeight * 2);
            GameCanvas.gaugeTop
                    .draw(graphics, originX + GameCanvas.padding, contentY + GameCanvas.rowHeight * 2 + GameCanvas.padding - GameCanvas.scrollOffset);
        } else {
            graphics.setClip(originX + GameCanvas.padding, contentY + GameCanvas.padding, width - GameCanvas.padding * 2,
                    height - GameCanvas.padding * 5 - GameCanvas.rowHeight * 2);
            GameCanvas.gaugeTop.draw(graphics, originX + GameCanvas.padding, contentY + GameCanvas.padding - GameCanvas.scrollOffset);
        }

        // The scroll bar appears only when the gauge text is taller than its view. The offset is
        // clamped to the content height so the thumb cannot run past the bar's end.
        if (GameCanvas.gaugeTop.getContentHeight() > GameCanvas.gaugeTop.viewHeight) {
            graphics.setClip(originX, originY, width, height);
            drawScrollBar(graphics, originX + width - (GameCanvas.padding << 2),
                    contentY + (GameCanvas.padding << 2), 8, listHeight - (GameCanvas.padding << 3),
                    Math.min(GameCanvas.gaugeTop.getContentHeight(),
                            GameCanvas.scrollOffset), GameCanvas.gaugeTop.getContentHeight(),
                    Math.min(GameCanvas.gaugeTop.getContentHeight(), GameCanvas.gaugeTop.viewHeight));

        }

        if (this.menuState2 == 2) {
            // When the record label fits well inside its column, the arrows hug the label.
            // Otherwise they go to the panel edges so they never overlap a long label.
            if (widths[0] < columnWidths[0] - GameCanvas.lineCenter - GameCanvas.padding) {
                graphics.setClip(originX, originY, width, height);
                // The left arrow is hidden on the first record and the right arrow on the last
                // one. This matches the range of selectedRecord, 0..commands.length-1.
                if (GameCanvas.selectedRecord > 0) {
                    drawArrow(graphics, colX[0],
                            contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.lineCenter >> 1),
                            GameCanvas.lineCenter, GameCanvas.lineCenter, 3, 16776960, 16777215);

                }

                if (GameCanvas.selectedRecord < commands.length - 1) {
                    drawArrow(graphics,
                            colX[0] + GameCanvas.padding * 3 + widths[0] + GameCanvas.lineCenter, contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.lineCenter >> 1),
                            GameCanvas.lineCenter, GameCanvas.lineCenter, 1, 16776960, 16777215);

                }

                graphics.setColor(0);
                ItemRenderer.drawText(graphics,
                        GameCanvas.recordList.rows[0].columns[0],
                        colX[0] + (GameCanvas.padding << 1) + GameCanvas.lineCenter,
                        contentY + GameCanvas.rowHeight + GameCanvas.textOffset, columnWidths[0],
                        GameCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, true);

            } else {
                graphics.setClip(originX, originY, width, height);
                if (GameCanvas.selectedRecord > 0) {
                    drawArrow(graphics, originX + GameCanvas.padding,
                            contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.lineCenter >> 1),
                            GameCanvas.lineCenter, GameCanvas.lineCenter, 3, 16776960, 16777215);

                }

                if (GameCanvas.selectedRecord < commands.length - 1) {
                    drawArrow(graphics, originX + width - GameCanvas.padding - GameCanvas.lineCenter,
                            contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.lineCenter >> 1),
                            GameCanvas.lineCenter, GameCanvas.lineCenter, 1, 16776960, 16777215);

                }

                graphics.setColor(0);
                ItemRenderer.drawText(graphics,
                        GameCanvas.recordList.rows[0].columns[0],
                        originX + GameCanvas.padding * 3 + GameCanvas.lineCenter,
                        contentY + GameCanvas.rowHeight + GameCanvas.textOffset, columnWidths[0],
                        GameCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, true);

            }

            graphics.setClip(originX, originY, width, height);
            graphics.drawString(Strings.menuTexts[3],
                    originX + (width >> 1), contentY +
                            GameCanvas.textOffset, Graphics.HCENTER |
                            Graphics.TOP);

        } else if (this.menuState2 == 3) {
            graphics.setClip(originX, originY, width, height);
            drawDialog(graphics, false, false);
            graphics.setClip(originX, originY, width, height);
            if (labelTexts != null) {
                // The two -padding/+padding terms cancel, so row i sits at clipY + rowHeight/2 +
                // rowHeight*i. For example, with rowHeight 20, row 1 is at clipY+30.
                for (int index = labelTexts.length - 1; index >= 0; index--) {
                    if (GameCanvas.selectedRecord == index) {
                        graphics.setColor(14443264);
                        // The highlight is inset 3 pixels on each side of the dialog, which is why
                        // the width is clipWidth - 6.
                        graphics.fillRect(clipX + 3, clipY - GameCanvas.padding +
                                (GameCanvas.rowHeight >> 1) + GameCanvas.rowHeight * index + GameCanvas.padding, clipWidth - 6, GameCanvas.rowHeight);

                    }

                    graphics.setColor(16777215);
                    graphics.drawString(labelTexts[index],
                            clipX + (clipWidth >> 1), clipY - GameCanvas.padding +
                                    (GameCanvas.rowHeight >> 1) + GameCanvas.rowHeight * index + GameCanvas.padding +
                                    GameCanvas.textOffset, Graphics.HCENTER |
                                    Graphics.TOP);

                }

            }

        } else if (this.menuState2 == 4) {
            graphics.setClip(originX, originY, width, height);
            drawDialog(graphics, false, false);
        }

        if (this.menuState2 == 0) {
            if (AchievementTable.isUsable(itemId)) {
                GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                        originY + height - GameCanvas.padding, (byte) 4);

            } else {
                if (AchievementTable.isAssignable(itemId)) {
                    GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                            originY + height - GameCanvas.padding, (byte) 1);

                } else {
                    GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                            originY + height - GameCanvas.padding, (byte) 1);

                }

            }

        } else {
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 1);
        }

        // Button 2 is drawn in every state except state 0 with item 61. This matches key 11, which
        // does not close the panel for that item in state 0.
        if (this.menuState2 == 2) {
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 2);

        } else if (this.menuState2 != 0 || itemId != 61) {
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 2);

        }

    }

    public int count;
    public int[] widths;
    private int[] rowHeight;

    /**
     * Key handling for this panel. States: 0 = item view, 1 = item view with discard available, 2
     * = record selector, 3 = yes/no choice, 4 = final confirmation.
     */
    private void handleKey4(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.menuState2 <= 2) {
                    if (GameCanvas.gaugeTop.getContentHeight() > GameCanvas.gaugeTop.viewHeight) {
                        GameCanvas.adjustScroll(true, 2);
                    }

                } else if (this.menuState2 == 3) {
                    // Up in the choice dialog wraps from the first entry to the last.
                    if (--GameCanvas.selectedRecord < 0) {
                        GameCanvas.selectedRecord = labelTexts.length - 1;
                    }

                }

                break;
            case 4:
                break;
            case 5:
                if (this.menuState2 == 0) {
                    if (AchievementTable.isUsable(itemId)) {
                        // Item 61 is not consumed, but the panel still closes.
                        if (itemId != 61) {
                            host.useItem(itemId);
                        }

                        host.state = 41;

                    } else {
                        if (AchievementTable.isAssignable(itemId)) {
                            host.applyItem(itemId,
                                    GameCanvas.selectedRecord);
                            host.state = 41;

                        }

                    }

                } else if (this.menuState2 == 1) {
                    // open the two-choice confirmation dialog
                    this.labelTexts = new String[2];
                    this.labelTexts[0] = Strings.menuTexts[0];
                    this.labelTexts[1] = Strings.menuTexts[1];
                    // The cursor starts on the second choice. Firing without moving returns to
                    // state 1 (line 248), so a single press never discards.
                    GameCanvas.selectedRecord = 1;
                    this.menuState2 = 3;
                    // The dialog is three rows tall and is centred on the panel by colX/rowY
                    // below.
                    this.rowHeight[0] = GameCanvas.rowHeight * 3;
                    this.widths[0] = contentY + (GameCanvas.rowHeight << 1);
                    this.colX[0] = originX +
                            (width - this.widths[0] >> 1);
                    this.rowY[0] = originY +
                            (height - this.rowHeight[0] >> 1);
                    setDialogBounds(this.widths[0], this.rowHeight[0], (byte) 0);
                    this.message = "";
                } else if (this.menuState2 == 2) {
                    this.host.applyItem(itemId, GameCanvas.selectedRecord);
                    this.host.state = 41;
                } else if (this.menuState2 == 3) {
                    if (GameCanvas.selectedRecord == 0) {
                        // Choosing entry 0 does not discard yet. It moves on to a second
                        // confirmation with its own message.
                        this.menuState2 = 4;
                        setDialogBounds(this.widths[0], this.rowHeight[0], (byte) 0);
                        this.message = Strings.menuTexts[5];
                    } else {
                        this.menuState2 = 1;
                    }
                } else if (this.menuState2 == 4) {
                    // The discard only happens after both confirmations (state 3, then state 4).
                    this.host.discardItem(itemId);
                    this.menuState = 11;
                    runCommand(this.menuState);
                }
                break;
            case 6:
                break;
            case 8:
                if (this.menuState2 <= 2) {
                    if (GameCanvas.gaugeTop.getContentHeight() > GameCanvas.gaugeTop.viewHeight) {
                        GameCanvas.adjustScroll(false, 2);
                    }

                } else if (this.menuState2 == 3) {
                    // Down in the choice dialog wraps from the last entry back to 0.
                    if (++GameCanvas.selectedRecord > labelTexts.length - 1) {
                        GameCanvas.selectedRecord = 0;
                    }

                }

                break;
            case 10:
                // Key 10 acts as fire only in states 0 and 1. In the dialog states it does
                // nothing.
                if (this.menuState2 == 0 || this.menuState2 == 1) {
                    handleKey4(5);
                }
                break;
            case 11:
                if (this.menuState2 == 0) {
                    if (itemId != 61) {
                        this.host.state = 41;
                    }
                } else if (this.menuState2 == 1) {
                    this.menuState = 11;
                    runCommand(this.menuState);
                } else if (this.menuState2 == 3 || this.menuState2 == 4) {
                    // Cancelling either dialog step returns to state 1 without discarding.
                    this.menuState2 = 1;
                }
                break;
            default:
                break;
        }
    }

    public final void init() {
        // When currentState is -10, setup is skipped and the layout fields keep their previous
        // values.
        if (GameCanvas.currentState == -10) {
            return;
        }
        // The order of this array sets the order of the rows on screen. Row 4 shows icon cell 5
        // and row 5 shows cell 4.
        commands = new byte[] { 0, 1, 2, 3, 5, 4 };
        widths[0] = 53 + (GameCanvas.padding << 3);
        rowHeight[0] = 13 + (GameCanvas.padding << 1);
        gap = GameCanvas.padding;
        colX[0] = originX + (width - widths[0] >> 1);
        // This centres six rows, each counted with its trailing gap. For example, with padding 2:
        // row 17, gap 2, step 19, total 114. With areaHeight 200 that gives rowY = contentY + 43 -
        // 1.
        rowY[0] = contentY + (areaHeight - (rowHeight[0] + gap) * commands.length >> 1) - 1;
        menuState2 = 0;
        blinkTimer = 0;
    }

    private void paintItems(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawTopBar(graphics, originX, originY, width, height);
        drawBadge(graphics,
                originX + (width - 72 >> 1), originY + 6, (byte) 7);
        if (menuState2 == 0) {
            for (int index = commands.length - 1; index >= 0; index--) {
                graphics.setClip(originX, originY, width, height);
                drawRaisedBox(graphics, colX[0],
                        rowY[0] + (rowHeight[0] + gap) * index,
                        widths[0], rowHeight[0], 1, 2);

                // blinkTimer is compared with the row index, so the framed row is the one whose
                // index equals blinkTimer.
                if (index == blinkTimer) {
                    drawInsetFrame(graphics, colX[0] + 2,
                            rowY[0] + (rowHeight[0] + gap) * index + 2, widths[0] - 4,
                            rowHeight[0] - 4, 14443264,
                            14443264, 2, 2);
                }

                int textX = colX[0] + (widths[0] - 53 >> 1);
                int textY = rowY[0] + (rowHeight[0] + gap) * index +
                        (rowHeight[0] - 13 >> 1);
                byte icon = commands[index];
                // Icons are 53x13 cells stacked vertically in one image. The clip shows one cell
                // and the image is shifted up by icon*13 to bring that cell into view.
                graphics.setClip(textX, textY, 53, 13);
                graphics.drawImage(ImageBank.images[GameCanvas.imageIndex],
                        textX, textY - icon * 13, Graphics.TOP | Graphics.LEFT);

            }

        }

        drawFooter(graphics);
        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 2);

        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 1);

    }

    private int gap;
    public int colX[];
    public int rowY[];
    private byte commands[];
    private boolean canCraft[];
    public int contentY;
    public int areaHeight;
    private void loadOptions() {
        if (GameCanvas.currentState == -10) {
            return;
        }
        colX[0] = originX + GameCanvas.padding * 3;
        rowHeight[0] = GameCanvas.rowHeight + GameCanvas.padding;
        // Space for two rows plus padding is reserved below the list. This is the gauge box drawn
        // at line 506.
        int innerHeight = areaHeight - (GameCanvas.rowHeight + GameCanvas.padding << 1);
        // The slot column is 20 + 2*padding wide, so the list starts a further 2*padding to its
        // right.
        listX = colX[0] + 20 + (GameCanvas.padding << 2);
        // This removes both side margins, the slot column, and the 8-pixel scroll bar with its
        // padding.
        listWidth = width - (colX[0] - originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1));
        columnWidths = new int[1];
        columnWidths[0] = listWidth - GameCanvas.padding;
        // The list height is a whole number of rows, at most 4. For example, with row step 19 and
        // innerHeight 100: 100/19 = 5, min(4, 5) = 4, so the height is 76.
        listHeight = (rowHeight[0] + 2) * Math.min(4, innerHeight / (rowHeight[0] + 2));
        GameCanvas.recordList.layout(listWidth, listHeight, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1), rowHeight[0], 2, columnWidths);
        // Centres the list inside the space left above the gauge box.
        rowY[0] = contentY + (innerHeight - listHeight >> 1);
        groupTable = new byte[] { 0, 1, 4, 5 };
        cursor = 0;
        confirming = true;
        direction = 0;
        loadGroup();
        // The flags are cleared before the scan so that only the entries present now set them. If
        // entryCount is 0, all flags stay false.
        ActionTable.hasItem202 = false;
        ActionTable.hasItem203 = false;
        ActionTable.hasItem205 = false;
        ActionTable.hasItem204 = false;
        ActionTable.hasItem206 = false;
        ActionTable.hasItem207 = false;
        ActionTable.hasItem208 = false;
        if (ActionTable.entryCount > 0) {
            for (int entry = ActionTable.entryCount - 1; entry >= 0; entry--) {
                // Only type-5 entries count. A duplicate id just sets the same flag again.
                if (ActionTable.entries[entry].type == 5) {
                    if (ActionTable.entries[entry].id == 202) {
                        ActionTable.hasItem202 = true;
                    }

                    if (ActionTable.entries[entry].id == 203) {
                        ActionTable.hasItem203 = true;
                    }

                    if (ActionTable.entries[entry].id == 204) {
                        ActionTable.hasItem204 = true;
                    }

                    if (ActionTable.entries[entry].id == 205) {
                        ActionTable.hasItem205 = true;
                    }

                    if (ActionTable.entries[entry].id == 206) {
                        ActionTable.hasItem206 = true;
                    }

                    if (ActionTable.entries[entry].id == 207) {
                        ActionTable.hasItem207 = true;
                    }

                    if (ActionTable.entries[entry].id == 208) {
                        ActionTable.hasItem208 = true;
                    }

                }

            }

        }

        GameCanvas.gaugeTop.setSize(width - (colX[0] - originX << 1) - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
        GameCanvas.gaugeTop.setColor(16777215);
        // cursor was reset to 0 above, so the first group's text is shown.
        GameCanvas.gaugeTop.setText(Strings.groupTexts[groupTable[cursor]]);
        GameCanvas.resetScroll();
        actionList = new byte[] { 3, 1 };
        layoutItems();
        menuState2 = 0;
        scrollOffset = 0;
    }

    public byte actionList[];
    private int columnWidths[];
    private int menuState;
    private int cursor;
    private byte groupTable[];
    private int visibleEnd;
    private int listBottom;
    private byte direction;
    private void paintOptions(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawTopBar(graphics, originX, originY, width, height);
        drawBadge(graphics,
                originX + (width - 72 >> 1), originY + 6, (byte) 4);
        graphics.setClip(originX, originY, width, height);
        drawRaisedBox(graphics, colX[0],
                rowY[0], 20 + (GameCanvas.padding << 1), listHeight - 1, 1, 2);
        // The local variable shadows the field and walks the visible slot range. At most 4 slots
        // are shown, and never more than groupTable has.
        for (int scrollOffset = this.scrollOffset; scrollOffset < this.scrollOffset +
                Math.min(groupTable.length, Math.min(4, GameCanvas.recordList.visibleRows));
             scrollOffset++) {
            if (scrollOffset == cursor) {
                graphics.setClip(originX, originY, width, height);
                drawInsetFrame(graphics, colX[0] +
                                GameCanvas.padding,
                        rowY[0] +
                                GameCanvas.padding + (rowHeight[0] + 1) *
                                (scrollOffset - this.scrollOffset), 20, 20,
                        15981980, 15981980,
                        0, 2);
            }

            drawSlotIcon(graphics, colX[0] +
                    GameCanvas.padding,
                    rowY[0] +
                            GameCanvas.padding + (rowHeight[0] + 1) *
                            (scrollOffset - this.scrollOffset), groupTable[scrollOffset]);
        }

        // Clamped to rowCount so a partly filled last page does not index past the rows.
        visibleEnd = Math.min(GameCanvas.recordList.rowCount,
                GameCanvas.recordList.firstVisible + GameCanvas.recordList.visibleRows);
        graphics.setClip(originX, originY, width, height);
        // Empty row boxes are still drawn for every visible slot, even when the list has fewer
        // rows.
        for (int index = GameCanvas.recordList.visibleRows - 1; index >= 0; index--) {
            drawRaisedBox(graphics, listX, rowY[0] + index *
                    (rowHeight[0] + 2),
                    listWidth, rowHeight[0], 1, 2);
            // The selection frame is hidden while confirming or when the list is empty.
            if (GameCanvas.recordList.rowCount > 0 && !confirming &&
                    GameCanvas.recordList.selectedIndex == GameCanvas.recordList.firstVisible + index) {
                drawInsetFrame(graphics, listX +
                                2, rowY[0] + index * (rowHeight[0] + 2) +
                                2, listWidth - 4,
                        rowHeight[0] - 4, 14443264, 14443264, 2, 2);
            }

        }

        for (int index = visibleEnd - 1; index >= GameCanvas.recordList.firstVisible; index--) {
            // canCraft must have an entry for every row up to visibleEnd. Rows that cannot be
            // crafted are drawn grey.
            if (canCraft[index]) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(4473924);
            }

            ItemRenderer.drawText(graphics, GameCanvas.recordList.rows[index].columns[0], listX,
                    rowY[0] + (index - GameCanvas.recordList.firstVisible) * (rowHeight[0] + 2) + (rowHeight[0] -
                            GameCanvas.largeFont.getHeight() >> 1) +
                            GameCanvas.margin, listWidth,
                    rowHeight[0], Graphics.HCENTER |
                            Graphics.TOP,
                    false);
        }

        graphics.setClip(originX, originY, width, height);
        // The scroll bar appears only when the list has more rows than fit.
        if (GameCanvas.recordList.rowCount > GameCanvas.recordList.visibleRows) {
            drawScrollBar(graphics, listX + listWidth +
                    GameCanvas.padding, rowY[0] +
                    (GameCanvas.padding << 2), 8, listHeight - (GameCanvas.padding << 3),
                    GameCanvas.recordList.firstVisible, GameCanvas.recordList.rowCount, GameCanvas.recordList.visibleRows);
        }

        drawRaisedBox(graphics, colX[0],
                rowY[0] + listHeight, width - (colX[0] - originX << 1),
                GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
        // Gauge text is drawn only when the list has rows.
        if (GameCanvas.recordList.rowCount > 0) {
            graphics.setClip(colX[0] + GameCanvas.padding, rowY[0] +
                    listHeight + GameCanvas.padding, width - (GameCanvas.padding << 1),
                    GameCanvas.gaugeTop.viewHeight - GameCanvas.padding);
            GameCanvas.gaugeTop.draw(graphics, colX[0] + GameCanvas.padding,
                    rowY[0] + listHeight + GameCanvas.padding - GameCanvas.scrollOffset);
        }

        drawFooter(graphics);
        graphics.setClip(originX, originY, width, height);
        // Dialog overlays are drawn after the list and footer so they appear on top.
        if (menuState2 == 1) {
            drawList(graphics, (byte) 0);
        } else if (menuState2 == 2 || menuState2 == 3 || menuState2 == 4) {
            drawDialog(graphics, true, false);
        } else if (menuState2 == 5) {
            drawDialog(graphics, false, true);
        }

        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 2);

        // The second button is hidden while confirming.
        if (!confirming) {
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 1);
        }

    }
}
