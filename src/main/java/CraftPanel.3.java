// Menu panel: routes key presses to the handler of the current sub-screen.
public class CraftPanel {
    private Game host;
    private int width;
    private int originX;
    public int[] colX;
    public int[] rowY;
    private int mode;
    public int count;
    private int cursorY;
    private int cursorX;
    private byte memberIndex;
    private byte pendingFlagY;
    public byte active;
    public short itemId;
    public int areaHeight;
    private byte[] groupTable;
    private int cursor;
    private boolean confirming;
    private byte direction;
    /**
     * actionList holds action codes in state 1 and party member ids in state 2.
     */
    public byte[] actionList;
    private int cardFlag;
    public int actionIndex;
    private int labelWidth;
    /**
     * indexMap maps each list row to an index in PlayerData.items. It is null when the group has
     * no items.
     */
    private int[] indexMap;
    public int listHeight3;
    /**
     * menuState2 values used here are 0 for browsing, 1 for the action list, 2 for member choice,
     * 3 for quantity entry and 4 for the message box.
     */
    private int menuState2;
    private int blinkTimer;
    public int count2;
    private int commandIndex;
    private byte[] commands;
    private String message;
    public byte answer;
    private byte resetFlag;
    private ActionSlot currentEntry;
    private int quantity;
    private byte menuState;
    private int selectedCardType;
    private int scrollOffset;
    /**
     * rawData holds party slot indices parallel to actionList during equipping.
     */
    private byte[] rawData;
    private byte selectedSlotIndex;
    private int[] slotBuffer;
    private byte lastKey;
    private static int bonusScore;
    private byte flagByte;

/**
 * Dispatches a key code to the handler of the current mode. Modes 7, 15 and -1 have no case here,
 * so keys are ignored in them. Key 11 acts as back in each handler that handles it.
 */
public final void handleKey(int key) {
        switch (this.mode) {
            case 0:
                switch (key) {
                    case 2:
                        // Moving up from the first command wraps to the last one. For example,
                        // with 5 commands, index 0 becomes 4.
                        this.commandIndex--;
                        if (this.commandIndex < 0) {
                            this.commandIndex = this.commands.length - 1;
                            return;
                        }
                        return;
                    case 5:
                    case 10:
                        this.mode = -1;
                        // count2 records which command row was chosen, before the mode changes.
                        this.count2 = this.commandIndex;
                        // Only command codes 0 to 7 have a mapped mode. Any other code leaves mode
                        // at -1, so runCommand is skipped and the panel stays at -1 until mode is
                        // set again.
                        switch (this.commands[this.commandIndex]) {
                            case 0:
                                this.mode = 4;
                                break;
                            case 1:
                                this.mode = 2;
                                break;
                            case 2:
                                this.mode = 1;
                                this.resetFlag = (byte) 0;
                                break;
                            case 3:
                                this.mode = 3;
                                break;
                            case 4:
                                this.mode = 6;
                                break;
                            case 5:
                                this.mode = 5;
                                break;
                            case 6:
                                this.mode = 11;
                                break;
                            case 7:
                                this.mode = 8;
                                break;
                            default:
                                break;
                        }
                        if (this.mode != -1) {
                            runCommand(this.mode);
                        }
                        return;
                    default:
                        return;
                    case 8:
                        this.commandIndex++;
                        // Moving down past the last command wraps to index 0.
                        if (this.commandIndex > this.commands.length - 1) {
                            this.commandIndex = 0;
                            return;
                        }
                        return;
                    case 11:
                        // Back from the top menu unloads the panel and sets host state 41.
                        unload();
                        this.host.state = 41;
                        return;
                }
            case 1:
                // Every key in mode 1 first clears direction. Only up or down with confirming
                // false sets it again, to -1 or 1, and restarts Screen.tick.
                this.direction = (byte) 0;
                switch (key) {
                    case 2:
                        if (this.menuState2 == 0) {
                            // When confirming is true, up and down move cursor through groupTable.
                            // When it is false, they only set direction.
                            if (!this.confirming) {
                                this.direction = (byte) -1;
                                Screen.tick = 0;
                                return;
                            } else if (this.cursor > 0) {
                                this.cursor--;
                                // When the cursor reaches the top visible group, the view shifts
                                // up one row. For example, with scrollOffset 3 and the cursor
                                // moving from 4 to 3, scrollOffset becomes 2.
                                if (this.scrollOffset > 0 && this.cursor == this.scrollOffset) {
                                    this.scrollOffset--;
                                }
                                // Changing group rebuilds the list from indicesByType. A null
                                // result leaves the list empty, and indexMap stays null.
                                Screen.list.clear();
                                this.indexMap = null;
                                this.indexMap = indicesByType(this.groupTable[this.cursor]);
                                String[] strArr = new String[2];
                                if (this.indexMap != null) {
                                    for (int i2 = 0; i2 < this.indexMap.length; i2++) {
                                        strArr[0] = Strings.itemNames[PlayerData.items[this.indexMap[i2]].typeId];
                                        strArr[1] = "x " + PlayerData.items[this.indexMap[i2]].count;
                                        Screen.list.setRow(i2, strArr);
                                    }
                                }
                                Screen.infoBox.setText(Strings.groupNames[this.groupTable[this.cursor]]);
                                Screen.refresh();
                                return;
                            } else {
                                return;
                            }
                        } else if (this.menuState2 == 1 || this.menuState2 == 2) {
                            if (this.actionIndex > 0) {
                                this.actionIndex--;
                                return;
                            }
                            return;
                        } else if (this.menuState2 != 3 || (this.quantity -= 10) >= 2) {
                            return;
                        } else {
                            this.quantity = 1;
                            return;
                        }
                    case 4:
                        if (!Game.pickingItem) {
                            if (this.menuState2 == 0) {
                                if (!this.confirming) {
                                    this.confirming = true;
                                    Screen.infoBox.setText(Strings.groupNames[this.groupTable[this.cursor]]);
                                    Screen.refresh();
                                    return;
                                }
                                return;
                            } else if (this.menuState2 == 3 && this.quantity > 1) {
                                this.quantity--;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    case 5:
                    case 10:
                        if (this.menuState2 == 0) {
                            // With no item array, confirm does nothing in state 0.
                            if (PlayerData.items == null) {
                                return;
                            }
                            if (!Game.pickingItem) {
                                // Opening the action menu requires the focus to be on the item
                                // list (confirming false) and at least one row present.
                                if (!this.confirming && Screen.list.size > 0) {
                                    this.menuState2 = 1;
                                    this.actionIndex = 0;
                                    // Groups 1, 4 and 5 offer actions {7, 2, 1}, group 2 offers
                                    // {2, 1}, group 3 offers {1}, and every other group offers {0,
                                    // 2, 1}. Action 0 leads to member selection for use, 1 returns
                                    // to state 0, 2 opens quantity entry, and 7 leads to member
                                    // selection for equipping.
                                    if (this.groupTable[this.cursor] == 1 || this.groupTable[this.cursor] == 4 || this.groupTable[this.cursor] == 5) {
                                        this.actionList = new byte[]{7, 2, 1};
                                    } else if (this.groupTable[this.cursor] == 2) {
                                        this.actionList = new byte[]{2, 1};
                                    } else if (this.groupTable[this.cursor] == 3) {
                                        this.actionList = new byte[]{1};
                                    } else {
                                        // A new byte array starts zeroed, so this yields {0, 2,
                                        // 1}.
                                        byte[] bArr = new byte[3];
                                        bArr[1] = 2;
                                        bArr[2] = 1;
                                        this.actionList = bArr;
                                    }
                                    layoutItems();
                                    return;
                                }
                                return;
                            }
                            // An item is being picked for the current fighter in battle
                            this.host.battle.fighters[this.host.battle.current].chosenItem = PlayerData.items[this.indexMap[Screen.list.selected]];
                            // Type ids up to 14 and from 18 to 25 set itemTarget to 1. All other
                            // type ids set it to 0.
                            if (PlayerData.items[this.indexMap[Screen.list.selected]].typeId <= 14) {
                                this.host.battle.fighters[this.host.battle.current].itemTarget = 1;
                            } else if (PlayerData.items[this.indexMap[Screen.list.selected]].typeId >= 18 && PlayerData.items[this.indexMap[Screen.list.selected]].typeId <= 25) {
                                this.host.battle.fighters[this.host.battle.current].itemTarget = 1;
                            } else {
                                this.host.battle.fighters[this.host.battle.current].itemTarget = 0;
                            }
                            this.host.state = 42;
                            this.host.battle.phase = 3;
                            return;
                        } else if (this.menuState2 == 1) {
                            switch (this.actionList[this.actionIndex]) {
                                case 0:
                                    // Only category 0 items whose effectKind is 0 or 2 proceed to
                                    // member selection. Everything else is ignored.
                                    if (PlayerData.items[this.indexMap[Screen.list.selected]].category != 0) {
                                        return;
                                    }
                                    if (!(PlayerData.items[this.indexMap[Screen.list.selected]].effectKind == 0 || PlayerData.items[this.indexMap[Screen.list.selected]].effectKind == 2)) {
                                        return;
                                    }
                                    this.actionList = null;
                                    for (int i3 = 0; i3 < 4; i3++) {
                                        // Party entries of -1 and values of 4 or more are skipped.
                                        // If none remain, actionList stays null and the key is
                                        // ignored.
                                        if (PlayerData.party[i3] != -1 && PlayerData.party[i3] < 4) {
                                            this.actionList = appendByte(this.actionList, PlayerData.party[i3]);
                                        }
                                    }
                                    if (this.actionList == null) {
                                        return;
                                    }
                                    layoutItems();
                                    this.menuState2 = 2;
                                    return;
                                case 1:
                                    this.menuState2 = 0;
                                    return;
                                case 2:
                                    this.menuState2 = 3;
                                    this.quantity = 1;
                                    // The dialog height is four text lines, lineHeight shifted
                                    // left by 2. For example, a lineHeight of 12 gives 48.
                                    setDialogBounds(130, Screen.lineHeight << 2, (byte) 0);
                                    this.message = "数量:";
                                    return;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                default:
                                    return;
                                case 7:
                                    // Only categories 2, 3 and 4 proceed. ItemRules.canEquip
                                    // further filters the members.
                                    if (!(PlayerData.items[this.indexMap[Screen.list.selected]].category == 2 || PlayerData.items[this.indexMap[Screen.list.selected]].category == 3 || PlayerData.items[this.indexMap[Screen.list.selected]].category == 4)) {
                                        return;
                                    }
                                    this.actionList = null;
                                    this.rawData = null;
                                    for (int i4 = 0; i4 < 4; i4++) {
                                        if (PlayerData.party[i4] != -1 && PlayerData.party[i4] < 4 && ItemRules.canEquip(PlayerData.items[this.indexMap[Screen.list.selected]], PlayerData.party[i4])) {
                                            this.actionList = appendByte(this.actionList, PlayerData.party[i4]);
                                            // rawData grows in step with actionList and keeps the
                                            // party slot index (0 to 3) for each listed member.
                                            // Line 298 reads it back with the same actionIndex, so
                                            // both arrays must be appended together.
                                            this.rawData = appendByte(this.rawData, (byte) i4);
                                        }
                                    }
                                    // When no member passes, state 4 shows the message box. Back
                                    // (key 11) then returns to state 0.
                                    if (this.actionList == null) {
                                        setDialogBounds(this.width - 20, Screen.lineHeight << 2, (byte) 0);
                                        this.message = "没人可装备";
                                        this.menuState2 = 4;
                                        return;
                                    }
                                    this.menuState2 = 2;
                                    layoutItems();
                                    return;
                            }
                        } else if (this.menuState2 == 2) {
                            switch (PlayerData.items[this.indexMap[Screen.list.selected]].category) {
                                case 0:
                                    switch (PlayerData.items[this.indexMap[Screen.list.selected]].effectKind) {
                                        case 0:
                                        case 2:
                                            // The member's seven stats are copied into slotBuffer
                                            // before useItem runs, so slotBuffer holds the values
                                            // from before the item was applied.
                                            this.slotBuffer[0] = PlayerData.hp[this.actionList[this.actionIndex]];
                                            this.slotBuffer[1] = PlayerData.maxHp[this.actionList[this.actionIndex]];
                                            this.slotBuffer[2] = PlayerData.mp[this.actionList[this.actionIndex]];
                                            this.slotBuffer[3] = PlayerData.maxMp[this.actionList[this.actionIndex]];
                                            this.slotBuffer[4] = PlayerData.attack[this.actionList[this.actionIndex]];
                                            this.slotBuffer[5] = PlayerData.defense[this.actionList[this.actionIndex]];
                                            this.slotBuffer[6] = PlayerData.speed[this.actionList[this.actionIndex]];
                                            this.cursorX = Screen.list.selected;
                                            this.cursorY = Screen.list.top;
                                            this.menuState = this.actionList[this.actionIndex];
                                            this.host.useItem(this.actionList[this.actionIndex], PlayerData.items[this.indexMap[Screen.list.selected]]);
                                            // The count drops by one only after useItem has
                                            // received the item, so useItem sees the stack before
                                            // removal.
                                            PlayerData.removeItem(PlayerData.items[this.indexMap[Screen.list.selected]], 1);
                                            this.mode = 4;
                                            runCommand(this.mode);
                                            break;
                                    }
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    this.currentEntry = PlayerData.items[this.indexMap[Screen.list.selected]];
                                    this.selectedCardType = PlayerData.items[this.indexMap[Screen.list.selected]].typeId;
                                    this.menuState = this.actionList[this.actionIndex];
                                    this.selectedSlotIndex = this.rawData[this.actionIndex];
                                    this.mode = 13;
                                    runCommand(this.mode);
                                    break;
                            }
                            // State 2 always ends in state 0, including when the category or
                            // effectKind matched no case.
                            this.menuState2 = 0;
                            return;
                        } else if (this.menuState2 == 3) {
                            this.cursorX = Screen.list.selected;
                            this.cursorY = Screen.list.top;
                            // After removing the chosen quantity, the list for the same group is
                            // rebuilt.
                            PlayerData.removeItem(PlayerData.items[this.indexMap[Screen.list.selected]], this.quantity);
                            Screen.list.clear();
                            this.indexMap = null;
                            this.indexMap = indicesByType(this.groupTable[this.cursor]);
                            String[] strArr2 = new String[2];
                            if (this.indexMap != null) {
                                for (int i5 = 0; i5 < this.indexMap.length; i5++) {
                                    strArr2[0] = Strings.itemNames[PlayerData.items[this.indexMap[i5]].typeId];
                                    strArr2[1] = "x " + PlayerData.items[this.indexMap[i5]].count;
                                    Screen.list.setRow(i5, strArr2);
                                }
                            }
                            if (this.indexMap != null) {
                                // After a discard, the selection is restored from the saved
                                // cursorX and cursorY. When the saved row lies within one page of
                                // the list end, both step back one row, floored at 0 by Math.max.
                                // For example, with pageSize 5, size 6 and cursorX 3, the
                                // selection becomes 2.
                                if (this.cursorX + Screen.list.pageSize >= Screen.list.size) {
                                    Screen.list.selected = Math.max(0, this.cursorX - 1);
                                    Screen.list.top = Math.max(0, this.cursorY - 1);
                                } else {
                                    Screen.list.selected = this.cursorX;
                                    Screen.list.top = this.cursorY;
                                }
                                Screen.infoBox.setText(Strings.itemNames[PlayerData.items[this.indexMap[Screen.list.selected]].typeId]);
                                Screen.refresh();
                            } else {
                                this.confirming = true;
                                Screen.infoBox.setText(Strings.groupNames[this.groupTable[this.cursor]]);
                                Screen.refresh();
                            }
                            this.menuState2 = 0;
                            return;
                        } else {
                            return;
                        }
                    case 6:
                        if (!Game.pickingItem) {
                            if (this.menuState2 == 0) {
                                if (!this.confirming) {
                                    return;
                                } else if (Screen.list.size <= 0) {
                                    return;
                                } else {
                                    this.confirming = false;
                                    Screen.infoBox.setText(ItemRules.describe(PlayerData.items[this.indexMap[Screen.list.selected]]));
                                    Screen.refresh();
                                    return;
                                }
                            } else if (this.menuState2 != 3 || this.quantity >= PlayerData.items[this.indexMap[Screen.list.selected]].count) {
                                return;
                            } else {
                                this.quantity++;
                                return;
                            }
                        } else {
                            return;
                        }
                    case 8:
                        if (this.menuState2 == 0) {
                            if (!this.confirming) {
                                this.direction = (byte) 1;
                                Screen.tick = 0;
                                return;
                            } else if (this.cursor < this.groupTable.length - 1) {
                                this.cursor++;
                                // When the cursor reaches the last visible group and rows remain
                                // below, the view shifts down one row. For example, with pageSize
                                // 5, scrollOffset 0 and 8 groups, moving the cursor to 4 sets
                                // scrollOffset to 1.
                                if (this.scrollOffset + Screen.list.pageSize < this.groupTable.length && this.cursor == (this.scrollOffset + Screen.list.pageSize) - 1) {
                                    this.scrollOffset++;
                                }
                                Screen.list.clear();
                                this.indexMap = null;
                                this.indexMap = indicesByType(this.groupTable[this.cursor]);
                                String[] strArr3 = new String[2];
                                if (this.indexMap != null) {
                                    for (int i6 = 0; i6 < this.indexMap.length; i6++) {
                                        strArr3[0] = Strings.itemNames[PlayerData.items[this.indexMap[i6]].typeId];
                                        strArr3[1] = "x " + PlayerData.items[this.indexMap[i6]].count;
                                        Screen.list.setRow(i6, strArr3);
                                    }
                                }
                                Screen.infoBox.setText(Strings.groupNames[this.groupTable[this.cursor]]);
                                Screen.refresh();
                                return;
                            } else {
                                return;
                            }
                        } else if (this.menuState2 == 1 || this.menuState2 == 2) {
                            if (this.actionList != null && this.actionIndex < this.actionList.length - 1) {
                                this.actionIndex++;
                                return;
                            }
                            return;
                        } else if (this.menuState2 != 3 || (this.quantity += 10) <= PlayerData.items[this.indexMap[Screen.list.selected]].count) {
                            return;
                        } else {
                            this.quantity = PlayerData.items[this.indexMap[Screen.list.selected]].count;
                            return;
                        }
                    case 11:
                        // Cancelling while an item is being picked in battle returns to state 42,
                        // battle phase 2, and clears choosingItem.
                        if (Game.pickingItem) {
                            this.host.state = 42;
                            this.host.battle.phase = 2;
                            this.host.battle.fighters[this.host.battle.current].choosingItem = false;
                            return;
                        } else if (this.menuState2 == 1) {
                            this.menuState2 = 0;
                            return;
                        } else if (this.menuState2 == 0) {
                            this.mode = 0;
                            runCommand(this.mode);
                            return;
                        } else if (this.menuState2 == 2 || this.menuState2 == 3 || this.menuState2 == 4) {
                            this.menuState2 = 0;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 2:
                handleKey3(key);
                return;
            case 3:
                handleKey2(key);
                return;
            case 4:
                handleKey5(key);
                return;
            case 5:
                handleKey6(key);
                return;
            case 6:
                handleCraftKey(key);
                return;
            case 8:
                switch (key) {
                    case 2:
                        if (this.menuState2 == 0) {
                            // In mode 8, blinkTimer serves as the cursor over commands and wraps
                            // at both ends the same way as commandIndex.
                            this.blinkTimer--;
                            if (this.blinkTimer < 0) {
                                this.blinkTimer = this.commands.length - 1;
                                return;
                            }
                        }
                        return;
                    case 5:
                    case 10:
                        // Commands 1 and 2 differ only in profile.fileMode (0 or 1). Both request
                        // screen -11.
                        switch (this.commands[this.blinkTimer]) {
                            case 0:
                                this.host.state = 41;
                                unload();
                                return;
                            case 1:
                                this.host.profile.fileMode = 0;
                                Screen.nextScreen = -11;
                                return;
                            case 2:
                                this.host.profile.fileMode = 1;
                                Screen.nextScreen = -11;
                                return;
                            case 3:
                                Screen.nextScreen = 2;
                                return;
                            case 4:
                                Screen.nextScreen = -8;
                                return;
                            case 5:
                                this.mode = 14;
                                runCommand(this.mode);
                                return;
                            default:
                                return;
                        }
                    case 8:
                        if (this.menuState2 == 0) {
                            this.blinkTimer++;
                            if (this.blinkTimer > this.commands.length - 1) {
                                this.blinkTimer = 0;
                                return;
                            }
                        }
                        return;
                    case 11:
                        this.mode = 0;
                        runCommand(this.mode);
                        return;
                    default:
                        return;
                }
            case 9:
                handleKey7(key);
                return;
            case 10:
                handleKey8(key);
                return;
            case 11:
                switch (key) {
                    case 2:
                        if (this.menuState2 == 0) {
                            Screen.list.scroll(2);
                            break;
                        }
                        break;
                    case 5:
                    case 10:
                        if (this.menuState2 == 0) {
                            // Saves the list position before switching to mode 12 with the catalog
                            // entry for the selected row.
                            this.cursorX = Screen.list.selected;
                            this.cursorY = Screen.list.top;
                            this.active = (byte) 1;
                            // itemId comes from PlayerData.catalog at the selected row index and
                            // is narrowed to short.
                            this.itemId = (short) PlayerData.catalog[Screen.list.selected];
                            this.mode = 12;
                            runCommand(this.mode);
                            break;
                        }
                        break;
                    case 8:
                        if (this.menuState2 == 0) {
                            Screen.list.scroll(8);
                            break;
                        }
                        break;
                    case 11:
                        this.mode = 0;
                        runCommand(this.mode);
                        break;
                }
                return;
            case 12:
                handleKey4(key);
                return;
            case 13:
                handleShopKey(key);
                return;
            case 14:
                switch (key) {
                    case 2:
                        // lastKey follows the list row but is clamped to the range 0 to 2, while
                        // the list itself still scrolls on every press.
                        if (this.lastKey != 0) {
                            this.lastKey = (byte) (this.lastKey - 1);
                        }
                        Screen.list.scroll(2);
                        break;
                    case 8:
                        if (this.lastKey != 2) {
                            this.lastKey = (byte) (this.lastKey + 1);
                        }
                        Screen.list.scroll(8);
                        break;
                    case 10:
                        if (this.lastKey == 0) {
                            this.host.profile.scoreBoard.open();
                            break;
                        } else if (this.lastKey == 1) {
                            this.mode = 16;
                            runCommand(this.mode);
                            break;
                        } else if (this.lastKey == 2) {
                            System.out.println("aaaaaaaaaaaaaaaaa");
                            break;
                        }
                        break;
                    case 11:
                        this.mode = 8;
                        runCommand(this.mode);
                        break;
                }
                return;
            case 16:
                switch (key) {
                    case 10:
                        // Confirm works in two steps. The first press sets flagByte to 1 and shows
                        // the prompt, and the second press uploads and resets flagByte to 0.
                        if (this.flagByte == 0) {
                            this.flagByte = 1;
                            // The score shown and uploaded is bonusScore times 100. For example, a
                            // bonusScore of 7 gives 700.
                            Screen.infoBox.setText("您的积分已上升到" + (bonusScore * 100) + "分，是否上传积分，赢取大奖？");
                            Screen.confirmBox.setText("免费上传（不含通信费）");
                            return;
                        } else if (this.flagByte == 1) {
                            this.flagByte = 0;
                            this.host.profile.scoreBoard.upload(0, bonusScore * 100);
                            return;
                        } else {
                            return;
                        }
                    case 11:
                        // Back with no prompt open leaves for mode 14. With the prompt open, it
                        // only dismisses the prompt.
                        if (this.flagByte == 0) {
                            this.mode = 14;
                            runCommand(this.mode);
                            return;
                        } else if (this.flagByte == 1) {
                            this.flagByte = 0;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

/**
 * The key argument is unused. Only modes 1, 3, 6, 9 and 10 clear direction, and all other modes
 * leave it unchanged.
 */
public final void resetDirection(int key) {
        switch (this.mode) {
            case 1:
                this.direction = (byte) 0;
                return;
            case 3:
                this.direction = (byte) 0;
                return;
            case 6:
                this.direction = (byte) 0;
                return;
            case 9:
                this.direction = (byte) 0;
                return;
            case 10:
                this.direction = (byte) 0;
                return;
            default:
                return;
        }
    }
}
