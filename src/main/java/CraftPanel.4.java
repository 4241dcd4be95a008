import javax.microedition.lcdui.Graphics;

public class CraftPanel {
    private GameHost host;
    private int width;
    private int height;
    private int originX;
    private int originY;
    public int[] colX;
    public int[] rowY;
    public int[] widths;
    private int[] rowHeights;
    private int mode;
    public int count;
    private int savedTop;
    private int savedSelection;
    private byte memberIndex;
    private byte pendingFlagY;
    public byte active;
    public short itemId;
    public int contentY;
    private int iconX;
    private int iconMenu;
    private int listHeight;
    private int iconIndex;
    private AnimationData animation;
    private ItemSlot[] slotButtons;
    private byte[] slotOrder;
    private int imageIndex;
    public int areaHeight;
    private byte[] categories;
    private int categoryIndex;
    private boolean showCategory;
    private byte flagByte;
    public byte[] actionList;
    public int actionIndex;
    private int[] columnWidths;
    private int visibleEnd;
    private int[] indexMap;
    private int listX;
    private int listY;
    private int listWidth;
    public int listHeight3;
    private int itemHeight;
    private int gap;
    private int menuState2;
    public int lastCursor;
    private int cursor;
    private byte[] groupTable;
    private String message;
    public byte answer;
    private int previousMode;
    private int pageIndex;
    private byte submitStage;
    public boolean enabled;

    public final void runCommand(int mode) {
        switch (mode) {
            case 0: {
                this.groupTable = new byte[]{0, 1, 2, 3, 4, 6, 5, 7};
                this.gap = 1;
                this.itemHeight = 31;
                // Subtraction binds tighter than >>, so the whole spare height is halved to centre
                // 8 rows of 32 pixels. With height 320 and rowHeight 20: (320 - 20 - 256) >> 1 =
                // 22.
                this.listY = this.originY + (this.height - Ui.rowHeight - this.groupTable.length * (this.itemHeight + this.gap) >> 1);
                this.listX = this.originX + (this.width - 135 >> 1);
                this.cursor = this.lastCursor;
                break;
            }
            case 1: {
                // state -10 skips the layout
                if (Ui.currentState != -10) {
                    this.colX[0] = this.originX + Ui.padding3 * 3;
                    this.rowHeights[0] = Ui.rowHeight;
                    int i = this.areaHeight - (Ui.rowHeight << 1);
                    this.listX = this.colX[0] + 20 + (Ui.padding3 << 2);
                    // Shift binds looser than minus, so this subtracts twice the left margin plus
                    // the icon and scroll bar widths.
                    this.listWidth = this.width - (this.colX[0] - this.originX << 1) - (20 + (Ui.padding3 << 1)) - (8 + (Ui.padding3 << 1));
                    this.columnWidths = new int[2];
                    // The count column is sized to the text "x 888", so counts of up to three
                    // digits fit. The name column gets the rest of the width after padding.
                    this.columnWidths[1] = Ui.largeFont.stringWidth("x 888");
                    this.columnWidths[0] = this.listWidth - (Ui.padding3 << 1) - this.columnWidths[1];
                    // List height is cut to a whole number of rows of rowHeight + 2. With i = 200
                    // and rowHeight 20 this gives 22 * 9 = 198, and rowY[0] then centres it in i
                    // with (200 - 198) >> 1 = 1.
                    this.listHeight = (this.rowHeights[0] + 2) * (i / (this.rowHeights[0] + 2));
                    Ui.recordList.setup(this.listWidth, this.listHeight, Ui.largeFont,
                            this.listWidth - (Ui.padding3 << 1), this.rowHeights[0], 2, this.columnWidths);
                    this.rowY[0] = this.contentY + (i - this.listHeight >> 1);
                    this.rowY[1] = this.rowY[0] - Ui.padding3;
                    if (GameHost.limitedMode) {
                        // Limited mode has one category, index 0.
                        this.categories = new byte[1];
                    } else {
                        this.categories = new byte[]{0, 1, 4, 2, 3, 5};
                    }
                    // Returning from mode 13 keeps page and category. Returning from mode 4 keeps
                    // only the category. Any other entry resets both and, outside limited mode,
                    // starts on the category header.
                    if (this.previousMode != 13) {
                        this.pageIndex = 0;
                        if (this.previousMode != 4) {
                            this.categoryIndex = 0;
                        }
                        if (!GameHost.limitedMode) {
                            this.showCategory = true;
                            this.flagByte = 0;
                        } else {
                            this.showCategory = false;
                        }
                    } else {
                        this.showCategory = false;
                    }
                    this.indexMap = itemsInCategory(this.categories[this.categoryIndex]);
                    String[] strArray = new String[2];
                    if (this.indexMap != null) {
                        for (int k = 0; k < this.indexMap.length; k++) {
                            if (GameData.items[this.indexMap[k]] != null) {
                                strArray[0] = GameText.itemNames[GameData.items[this.indexMap[k]].id];
                                strArray[1] = new StringBuffer("x ").append(GameData.items[this.indexMap[k]].count).toString();
                                Ui.recordList.setItem(k, strArray);
                            }
                        }
                    } else {
                        // With no items in the category, the header stays shown, whatever the
                        // previous mode was.
                        this.showCategory = true;
                    }
                    // coming back from mode 13 or 4 restores the saved list position
                    if (this.previousMode == 13) {
                        // The saved position is stepped back one row when it would now run past
                        // the end of the list, for example after an item was used up. Math.max
                        // keeps both values at 0 or above.
                        if (this.savedTop + Ui.recordList.visibleRows > Ui.recordList.size) {
                            Ui.recordList.selected = Math.max(0, this.savedSelection - 1);
                            Ui.recordList.top = Math.max(0, this.savedTop - 1);
                        } else {
                            Ui.recordList.selected = this.savedSelection;
                            Ui.recordList.top = this.savedTop;
                        }
                    } else if (this.previousMode == 4) {
                        if (this.indexMap != null) {
                            if (this.savedTop + Ui.recordList.visibleRows > Ui.recordList.size) {
                                Ui.recordList.selected = Math.max(0, this.savedSelection - 1);
                                Ui.recordList.top = Math.max(0, this.savedTop - 1);
                            } else {
                                Ui.recordList.selected = this.savedSelection;
                                Ui.recordList.top = this.savedTop;
                            }
                            this.showCategory = false;
                        } else {
                            this.showCategory = true;
                        }
                    }
                    Ui.gaugeTop.setSize(this.width - (this.colX[0] - this.originX << 1) - (Ui.padding3 << 1), Ui.rowHeight - Ui.padding3 << 1);
                    Ui.gaugeTop.setColor(0xffffff);
                    if (this.showCategory) {
                        Ui.gaugeTop.setText(GameText.categoryNames[this.categories[this.categoryIndex]]);
                    } else if (Ui.recordList.size > 0) {
                        Ui.gaugeTop.setText(Texts.describe(GameData.items[this.indexMap[Ui.recordList.selected]]));
                    } else {
                        Ui.gaugeTop.setText("- 空 -");
                    }
                    Ui.resetScroll();
                    this.menuState2 = 0;
                }
                break;
            }
            case 2:
                layoutBrowser();
                break;
            case 3:
                layoutMode3();
                break;
            case 4:
                layoutMode4();
                break;
            case 5:
                layoutMode5();
                break;
            case 6:
                layoutMode6();
                break;
            case 8:
                layoutMode8();
                break;
            case 9:
                layoutMode9();
                break;
            case 10:
                layoutMode10();
                break;
            case 11:
                layoutMode11();
                break;
            case 12: {
                Ui.gaugeTop.setFont(Ui.largeFont);
                Ui.gaugeTop.setColor(0xffffff);
                Ui.gaugeTop.setSize(this.width - (Ui.padding3 << 2), this.height - Ui.padding3 * 5 - (Ui.rowHeight << 1));
                Ui.gaugeTop.setText(Texts.describeById((int) this.itemId));
                Ui.resetScroll();
                Ui.scrollOffset = 0;
                this.columnWidths = new int[1];
                this.columnWidths[0] = this.listWidth - Ui.padding3;
                Ui.recordList.setup(this.width, this.height - (Ui.rowHeight << 1), Ui.largeFont, this.width - 10, Ui.rowHeight, 0, this.columnWidths);
                this.listHeight = Ui.gaugeTop.boxHeight;
                // When active is 0 the item is only viewed (state 0), and only then can the listed
                // ids raise event 41.
                if (this.active == 0) {
                    this.menuState2 = 0;
                } else {
                    this.menuState2 = 1;
                }
                this.rowY[0] = this.contentY;
                // viewing one of these items hands the host event 41
                if (this.menuState2 == 0 && (this.itemId == 61 || this.itemId == 62 || this.itemId == 63 || this.itemId == 64
                        || this.itemId == 71 || this.itemId == 72 || this.itemId == 76 || this.itemId == 77
                        || this.itemId == 78 || this.itemId == 79 || this.itemId == 84 || this.itemId == 85
                        || this.itemId == 86)) {
                    this.host.pendingEvent = 41;
                }
                break;
            }
            case 13:
                layoutMode13();
                break;
            case 14:
                layoutMode14();
                break;
            case 16: {
                // Each entry into mode 16 starts the submit sequence at stage 0.
                this.submitStage = 0;
                Ui.gaugeTop.setSize(200, this.height);
                Ui.gaugeTop.setColor(0xffffff);
                Ui.gaugeTop.setText("  ");
                Ui.subText.setSize(200, this.height);
                Ui.subText.setColor(0xffffff);
                Ui.subText.setText("  ");
                System.out.println("----------------- state score submit ------------");
                break;
            }
            default:
                break;
        }
        // Both fields take the mode just run. The previousMode checks in mode 1 read it before
        // this point, so there it still names the mode run before.
        this.mode = mode;
        this.previousMode = this.mode;
    }

    private void layoutBrowser() {
        if (Ui.currentState == -10) {
            return;
        }
        this.listWidth = 77 + (Ui.padding3 << 1);
        this.listX = this.originX + this.width - (Ui.padding3 << 2) - this.listWidth;
        this.itemHeight = Ui.rowHeight + Ui.padding3;
        int i = this.areaHeight - (this.itemHeight << 1);
        this.widths[0] = 58;
        this.colX[0] = this.originX + (this.width - (this.listX - this.originX) - (Ui.padding3 << 2) - this.widths[0] >> 1);
        // This is the combined width of the level row: the image plus two digits and one spare
        // cell. paintPanel uses it to centre the row under the 58-wide portrait box.
        this.imageIndex = 27 + NumberFont.charWidths[0] * ("99".length() + 1);
        this.columnWidths = new int[1];
        this.columnWidths[0] = this.listWidth - Ui.padding3;
        // The equipment list shows at most 4 rows, each itemHeight plus a 2-pixel gap.
        this.listHeight3 = (2 + itemHeight) * Math.min(4, (i / (2 + itemHeight)));
        Ui.recordList.setup(this.listWidth, this.listHeight3, Ui.largeFont,
                this.listWidth - 2 * Ui.padding3, this.itemHeight, 2, this.columnWidths);
        this.listY = this.contentY + (i - this.listHeight3 >> 1);
        this.rowY[0] = this.listY;
        for (int k = 0; k < this.slotButtons.length; k++) {
            this.slotButtons[k].frame = 0;
            // A member state of 0 picks animation 18; any other state picks 4.
            if (GameData.memberStates[k] == 0) {
                this.slotButtons[k].setAnimation(18);
            } else
                this.slotButtons[k].setAnimation(4);
            // Each button sits at the horizontal centre of the 58x62 portrait box, 10 pixels above
            // its bottom edge.
            this.slotButtons[k].x = this.colX[0] + 29;
            this.slotButtons[k].y = (this.rowY[0] + 62) - 10;
            this.slotButtons[k].facing = 2;
        }
        // The member shown first is the first occupied party slot. At least one slot must be
        // occupied, or memberIndex keeps its old value.
        for (int i3 = 0; i3 < 4; i3++)
            if (GameData.party[i3] != -1) {
                this.memberIndex = ((byte) i3);
                break;
            }
        if (GameData.equipment[GameData.party[this.memberIndex]] != null) {
            String[] strArray = new String[1];
            for (int j3 = 0; j3 < GameData.equipment[GameData.party[this.memberIndex]].length; j3++) {
                if (GameData.equipment[GameData.party[this.memberIndex]][j3] == -1)
                    strArray[0] = "- 空 -";
                else
                    strArray[0] = GameText.itemNames[GameData.equipment[GameData.party[this.memberIndex]][j3]];
                Ui.recordList.setItem(j3, strArray);
            }
        }
        this.colX[1] = this.originX + 2 * Ui.padding3;
        this.widths[1] = this.width - (this.colX[1] - this.originX << 1);
        this.rowY[1] = this.rowY[0] + this.listHeight3;
        Ui.gaugeTop.setSize(this.widths[1] - 2 * Ui.padding3, Ui.rowHeight << 1);
        Ui.gaugeTop.setColor(0xffffff);
        if (GameData.equipment[GameData.party[this.memberIndex]][0] != -1)
            Ui.gaugeTop.setText(Texts.describe(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1)));
        else
            Ui.gaugeTop.setText("- 空 -");
        Ui.resetScroll();
        this.menuState2 = 0;
    }

    private void paintPanel(Graphics g) {
        // The full 240x320 screen clip lets the top bar draw outside the panel. Later clips return
        // to the panel area.
        g.setClip(0, 0, 240, 320);
        drawTopBar(g, this.originX, this.originY, this.width, this.height);
        drawBadge(g, this.originX + (this.width - 72 >> 1), this.originY + 6, (byte) 1);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawSunkenBox(g, this.colX[0], this.rowY[0], 58, 62);
        this.slotButtons[this.slotOrder[this.memberIndex]].paint(g, 0, 0);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawRaisedBox(g, this.colX[0], ((this.rowY[0] + 62) - Ui.padding3) - 2,
                58, 11 + 2 * Ui.padding3, 1, 2);
        // The name strip image has 11-pixel rows, one per party id. The 40x11 clip shows one row,
        // and the image is shifted up by 11 times the id.
        g.setClip(this.colX[0] + 9, (this.rowY[0] + 62) - 2, 40, 11);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(Resources.images[Ui.slotY], this.colX[0] + 9, ((this.rowY[0] + 62) - 2) - 11 * GameData.party[this.memberIndex], 20);
        this.iconX = this.colX[0] + (58 - this.imageIndex >> 1);
        this.iconMenu = ((this.rowY[0] + 62) - 2 + 11 + Ui.padding3);
        g.setClip(this.originX, this.originY, this.width, this.height);
        g.drawImage(Resources.images[Ui.slotE], this.iconX, this.iconMenu, 20);
        drawBitmapText(g, new StringBuffer(String.valueOf(GameData.levels[GameData.party[this.memberIndex]])).toString(), this.iconX + this.imageIndex, this.iconMenu - 1,
                this.originX, this.width, Ui.rowHeight, 24, (byte) 0);
        drawArrowIcon(g, this.colX[0] - Ui.padding3, this.rowY[0] + 23, (byte) 3);
        drawArrowIcon(g, ((this.colX[0] + 58) + Ui.padding3) - 14, this.rowY[0] + 23, (byte) 1);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // Row frames are drawn for every visible row even past the last item. Only the row equal
        // to top + i gets the highlight frame.
        for (int i = Ui.recordList.visibleRows - 1; i >= 0; i--) {
            drawRaisedBox(g, this.listX, this.listY + i * (2 + this.itemHeight), this.listWidth, this.itemHeight, 1, 2);
            if (Ui.recordList.selected == Ui.recordList.top + i)
                drawInsetFrame(g, this.listX + 2, (this.listY + i * (2 + this.itemHeight)) + 2, this.listWidth - 4, this.itemHeight - 4, 14443264, 14443264, 2, 2);
        }
        // Text is drawn only for rows that exist, so a short list leaves empty frames.
        this.visibleEnd = Math.min(Ui.recordList.size, Ui.recordList.top + Ui.recordList.visibleRows);
        g.setColor(0xffffff);
        for (int i = this.visibleEnd - 1; i >= Ui.recordList.top; i--) {
            TextUtil.drawText(g, Ui.recordList.items[i].columns[0],
                    this.listX, this.listY + (i - Ui.recordList.top) * (2 + this.itemHeight) + (this.itemHeight - Ui.largeFont.getHeight() >> 1), this.listWidth, this.itemHeight, 17, false);
        }
        g.setClip(this.originX, this.originY, this.width, this.height);
        // The scroll bar appears only when the list has more items than visible rows.
        if (Ui.recordList.size > Ui.recordList.visibleRows)
            drawScrollBar(g, this.listX + this.listWidth + 1, this.listY + (Ui.padding3 << 2), 8, this.listHeight3 - (Ui.padding3 << 3), Ui.recordList.top, Ui.recordList.size, Ui.recordList.visibleRows);
        paintOverlay(g);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawRaisedBox(g, this.colX[1], this.rowY[1], this.widths[1], Ui.rowHeight + Ui.padding3 << 1, 1, 2);
        // The description is clipped to its box and shifted up by scrollOffset to scroll long
        // text.
        g.setClip(this.colX[1] + Ui.padding3, this.rowY[1] + Ui.padding3, this.widths[1] - (Ui.padding3 << 1), Ui.gaugeTop.boxHeight);
        Ui.gaugeTop.paint(g, this.colX[1] + Ui.padding3, (this.rowY[1] + Ui.padding3) - Ui.scrollOffset);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // Overlays are painted after the list so they cover it: the action list in state 1 and the
        // confirm dialog in state 2.
        if (this.menuState2 == 1)
            drawList(g, (byte) 0);
        else if (this.menuState2 == 2)
            drawConfirmDialog(g, true, true);
        Ui.drawButton(g, this.originX + Ui.padding3,
                (this.originX + this.width) - Ui.padding3, (this.originY + this.height) - Ui.padding3, (byte) 2);
        Ui.drawButton(g, this.originX + Ui.padding3,
                (this.originX + this.width) - Ui.padding3, (this.originY + this.height) - Ui.padding3, (byte) 1);
    }

    private void handleKey3(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.menuState2 == 0) {
                    // In state 0, moving the cursor also refreshes the description and resets its
                    // scroll.
                    Ui.recordList.moveCursor(2);
                    if (GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] == -1)
                        Ui.gaugeTop.setText("- 空 -");
                    else
                        Ui.gaugeTop.setText(Texts.describe(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1)));
                    Ui.resetScroll();
                } else if (this.menuState2 == 1) {
                    if (this.actionIndex > 0)
                        this.actionIndex--;
                } else if (this.menuState2 == 2) {
                    // In the confirm dialog the choice toggles between 0 and 1 and wraps in both
                    // directions.
                    this.host.dialog.choice--;
                    if (this.host.dialog.choice < 0)
                        this.host.dialog.choice = 1;
                }
                break;
            case 8:
                if (this.menuState2 == 0) {
                    Ui.recordList.moveCursor(8);
                    if (GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] == -1)
                        Ui.gaugeTop.setText("- 空 -");
                    else
                        Ui.gaugeTop.setText(Texts.describe(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1)));
                    Ui.resetScroll();
                } else if (this.menuState2 == 1) {
                    // The action cursor is clamped to the list ends, with no wrap.
                    if (this.actionList != null)
                        if (this.actionIndex < this.actionList.length - 1)
                            this.actionIndex++;
                } else if (this.menuState2 == 2) {
                    this.host.dialog.choice++;
                    if (this.host.dialog.choice > 1)
                        this.host.dialog.choice = 0;
                }
                break;
            case 6:
                if (this.menuState2 == 0) {
                    this.pendingFlagY = this.memberIndex;
                    // Steps forward through party slots 0..3 with wraparound, skipping empty slots
                    // (-1) and ids above 3. The loop ends only if some slot holds an id from 0 to
                    // 3; the current member counts, so it stops at the start slot when no other
                    // member qualifies.
                    do {
                        this.memberIndex++;
                        if (this.memberIndex > 3)
                            this.memberIndex = 0;
                    } while (GameData.party[this.memberIndex] == -1 || GameData.party[this.memberIndex] > 3);
                    // pendingFlagY holds the index before the move. If the cycle came back to the
                    // same member, the list is not rebuilt. The selection is kept across members,
                    // so it must be a valid slot in the new member's equipment array.
                    if ((this.pendingFlagY != this.memberIndex) && (GameData.equipment[GameData.party[this.memberIndex]] != null)) {
                        String[] strArray = new String[1];
                        Ui.recordList.clear();
                        for (int k = 0; k < GameData.equipment[GameData.party[this.memberIndex]].length; k++) {
                            if (GameData.equipment[GameData.party[this.memberIndex]][k] == -1)
                                strArray[0] = "- 空 -";
                            else
                                strArray[0] = GameText.itemNames[GameData.equipment[GameData.party[this.memberIndex]][k]];
                            Ui.recordList.setItem(k, strArray);
                        }
                        if (GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] == -1)
                            Ui.gaugeTop.setText("- 空 -");
                        else
                            Ui.gaugeTop.setText(Texts.describe(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1)));
                    }
                }
                break;
            case 5:
            case 10:
                if (this.menuState2 == 0) {
                    if (GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] != -1) {
                        // Action 8 is unequip and action 1 backs out. The menu opens only on an
                        // occupied slot, so an empty slot can never be unequipped.
                        this.actionList = new byte[]{8, 1};
                        layoutItems();
                        this.menuState2 = 1;
                    }
                } else if (this.menuState2 == 1) {
                    // In state 1 the cursor entry picks the action. Unequip opens a confirm dialog
                    // (state 2) instead of acting at once.
                    switch (this.actionList[this.actionIndex]) {
                        case 8:
                            setDialogBounds(130, Ui.rowHeight * 3, (byte) 1);
                            this.message = "是否卸下装备";
                            this.menuState2 = 2;
                            break;
                        case 1:
                            this.menuState2 = 0;
                            break;
                    }
                } else if (this.menuState2 == 2) {
                    // answer 0 confirms the unequip. Any other answer just leaves the dialog, and
                    // both paths end in state 0.
                    if (this.answer == 0) {
                        // Order matters: the item is added to the inventory while the slot still
                        // holds its id. Only then is the slot cleared to -1 and the member's stats
                        // refreshed.
                        GameData.addItem(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1));
                        GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] = -1;
                        GameData.refreshMember(GameData.party[this.memberIndex]);
                        if (GameData.equipment[GameData.party[this.memberIndex]] != null) {
                            String[] strArray = new String[1];
                            Ui.recordList.clear();
                            for (int k = 0; k < GameData.equipment[GameData.party[this.memberIndex]].length; k++) {
                                if (GameData.equipment[GameData.party[this.memberIndex]][k] == -1)
                                    strArray[0] = "- 空 -";
                                else
                                    strArray[0] = GameText.itemNames[GameData.equipment[GameData.party[this.memberIndex]][k]];
                                Ui.recordList.setItem(k, strArray);
                            }
                            if (GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] == -1)
                                Ui.gaugeTop.setText("- 空 -");
                            else
                                Ui.gaugeTop.setText(Texts.describe(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1)));
                        }
                    }
                    this.menuState2 = 0;
                }
                break;
            case 4:
                if (this.menuState2 == 0) {
                    this.pendingFlagY = this.memberIndex;
                    // Same cycle as key 6, run backwards: below 0 wraps to 3, and the loop needs
                    // at least one slot holding an id from 0 to 3.
                    do {
                        this.memberIndex--;
                        if (this.memberIndex < 0)
                            this.memberIndex = 3;
                    } while (GameData.party[this.memberIndex] == -1 || GameData.party[this.memberIndex] > 3);
                    if ((this.pendingFlagY != this.memberIndex) && (GameData.equipment[GameData.party[this.memberIndex]] != null)) {
                        Ui.recordList.clear();
                        String[] strArray = new String[1];
                        for (int k = 0; k < GameData.equipment[GameData.party[this.memberIndex]].length; k++) {
                            if (GameData.equipment[GameData.party[this.memberIndex]][k] == -1)
                                strArray[0] = "- 空 -";
                            else
                                strArray[0] = GameText.itemNames[GameData.equipment[GameData.party[this.memberIndex]][k]];
                            Ui.recordList.setItem(k, strArray);
                        }
                        if (GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected] == -1)
                            Ui.gaugeTop.setText("- 空 -");
                        else
                            Ui.gaugeTop.setText(Texts.describe(new Item(GameData.equipment[GameData.party[this.memberIndex]][Ui.recordList.selected], (byte) 1)));
                    }
                }
                break;
            case 11:
                if (this.menuState2 == 0) {
                    // Back from the list returns to mode 0. Going through runCommand also records
                    // this mode as previousMode, so the next mode 1 layout sees it. In states 1
                    // and 2 back only closes the overlay.
                    this.mode = 0;
                    runCommand(this.mode);
                } else if ((this.menuState2 == 1) || (this.menuState2 == 2))
                    this.menuState2 = 0;
                break;
        }
    }
}
