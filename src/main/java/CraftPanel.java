import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
public class CraftPanel{
	private Game		host;
	private int			width;
	private int			height;
	private int			originX;
	private int			originY;
	public int			colX[];
	public int			rowY[];
	public int			widths[];
	private int			rowHeight[];
	private int			mode;
	public int			count;
	private int			cursorY;
	private int			cursorX;
	private byte		memberIndex;
	private byte		pendingFlagY;
	public byte			active;
	public short		itemId;
	public int			contentY;
	private int			listX;
	private int			listY;
	private int			listWidth;
	private int			itemHeight;

	private int			iconMenu3;	// 左
	private int			iconIndex;	// 上
	private int			iconWord3;	// 宽
	private int			iconOne;	// 高

	private AnimationData	animationData;
	private Actor	slotButtons[];
	private short		codes[];
	private int			spriteCount;
	private byte		labels[];
	private int			gap;
	public int			areaHeight;
	private byte		groupTable[];
	private int			cursor;
	private boolean		confirming;
	private byte		direction;
	public byte			actionList[];

	private int			boxX;	// 右
	private int			listTop;
	private int			cardFlag;
	private int			listHeight2;
	private int			labelY;
	public int			actionIndex;
	private int			labelWidth;
	private int			values[];
	private int			valueCount;

	private int			selectedSlot;
	private int			indexMap[];
	private int			prevPick;
	private int			cursor2;
	private int			topIndex;
	private int			scrollMax;
	public int			result;
	private int			timer;
	private int			step;
	private int			menuState2;
	private int			blinkTimer;
	public int			count2;
	private int			commandIndex;
	private byte		commands[];
	private int[]		columnWidths;
	private boolean[]	canCraft;

	private int			clipX;
	private int			clipY;
	private int			clipWidth;
	private int			clipHeight;
	private String		message;
	private byte		dialogType;
	public byte			answer;
	private byte		pendingFlag;

	private ActionSlot	entries[];
	private ActionSlot	currentEntry;

	private int			quantity;
	private int			entryIndex;
	private int			pageIndex;
	private int			pageCount;
	private int			lastCommand;
	private byte		menuState;
	private int			selectedCardType;
	private int			scrollOffset;
	private byte		rawData[];
	private byte		selectedSlotIndex;

	private int			slotBuffer[];
	private boolean		dirty;
	private String		labelTexts[];
	private boolean		labelVisible[];
	private byte		lastKey;

	private int			bandCount1;
	private int			bandCount2;
	private int			bandCount3;
	private int			bandCount4;
	private int			bandCount5;

	private static int	bonusScore;

	private byte		flagByte;

	public boolean		active2;
    private int infoBoxY;
    private int listHeight;
    private byte[] entryData;
    private int entryCount;
    private int visibleEnd;
    public int listHeight3;
    private byte resetFlag;
    private int iconX;
    private int imageIndex;
	private int iconMenu, iconMenuId; //图标Y坐标、图标尺寸
	public byte subMode;
    private int listBottom;
	public int visibleRows;
	public byte status;
	private int[] groupRange;
	
	public CraftPanel(Game host) {
		dirty = false;
		this.host = host;
		width = 176;
		height = 208;
		// With the panel at 176 by 208, this centres it on a 240 by 320 screen: originX is (240 -
		// 176) >> 1 = 32 and originY is (320 - 208) >> 1 = 56, so contentY is 82.
		originX = (240 - width) >> 1;
		originY = (320 - height) >> 1;
		contentY = originY + 26;
		colX = new int[3];
		rowY = new int[3];
		widths = new int[3];
		rowHeight = new int[3];
		memberIndex = 0;
		// Additive operators bind tighter than shifts, so this is (240 - ((35 + border) << 1)) >>
		// 1. With a border of 2 that gives (240 - 74) >> 1 = 83, and iconMenu3 then centres that
		// width at (240 - 83) >> 1 = 78.
		iconWord3 = 240 - (35 + GameCanvas.padding << 1) >> 1;
		iconMenu3 = 240 - iconWord3 >> 1;
		iconOne = 15 + GameCanvas.padding + 2;
		// Places the icon row in the bottom 26-pixel band of the panel and centres it vertically.
		// With a border of 2, iconOne is 19, so the offset into the band is (26 - 19) >> 1 = 3.
		iconIndex = originY + height - 26 + (26 - iconOne >> 1);
		// The 26-pixel header and the 26-pixel footer are taken out, leaving 208 - 52 = 156.
		areaHeight = height - 26 - 26;
		labelWidth = GameCanvas.padding << 1;
		// This is 25 + 6 * border, because labelWidth is already twice the border. boxX below
		// subtracts it along with both borders from the panel's right edge.
		cardFlag = 25 + (GameCanvas.padding + labelWidth << 1);
		boxX = originX + width - (GameCanvas.padding << 1) - cardFlag;
		labelY = 12 + (GameCanvas.padding << 1);
		slotBuffer = new int[7];
	}

	public final void load() {

		// A handle of -1 means the image is not loaded, so calling load again only requests what
		// unload released. Every handle must be requested before loader.loadAll runs further down.
		if (GameCanvas.menuImage == -1) {
			GameCanvas.menuImage = ImageBank.load("menu_4");
			GameCanvas.loader.request(GameCanvas.menuImage);
		}
		if (GameCanvas.imgMenu2 == -1) {
			GameCanvas.imgMenu2 = ImageBank.load("menu_2");
			GameCanvas.loader.request(GameCanvas.imgMenu2);
		}
		if (GameCanvas.imgMenu6 == -1) {
			GameCanvas.imgMenu6 = ImageBank.load("menu_6");
			GameCanvas.loader.request(GameCanvas.imgMenu6);
		}
		if (GameCanvas.imgMenuWord2 == -1) {
			GameCanvas.imgMenuWord2 = ImageBank.load("menu_word2");
			GameCanvas.loader.request(GameCanvas.imgMenuWord2);
		}

		if (GameCanvas.imgAttributes == null) {
			// The array is sized to BitmapFonts.imageNames, so each handle's position matches its
			// name's index.
			GameCanvas.imgAttributes = new int[BitmapFonts.imageNames.length];
			for (int i1 = 0; i1 < GameCanvas.imgAttributes.length; i1++) {
				GameCanvas.imgAttributes[i1] = ImageBank.load(BitmapFonts.imageNames[i1]);
				GameCanvas.loader.request(GameCanvas.imgAttributes[i1]);
			}
		}
		if (GameCanvas.imgMenuLv == -1) {
			GameCanvas.imgMenuLv = ImageBank.load("menu_lv");
			GameCanvas.loader.request(GameCanvas.imgMenuLv);
		}
		if (GameCanvas.imgMenuWord3 == -1) {
			GameCanvas.imgMenuWord3 = ImageBank.load("menu_word3");
			GameCanvas.loader.request(GameCanvas.imgMenuWord3);
		}
		if (GameCanvas.imgMenu1 == -1) {
			GameCanvas.imgMenu1 = ImageBank.load("menu_1");
			GameCanvas.loader.request(GameCanvas.imgMenu1);
		}
		if (GameCanvas.imgMenuMoney == -1) {
			GameCanvas.imgMenuMoney = ImageBank.load("menu_money");
			GameCanvas.loader.request(GameCanvas.imgMenuMoney);
		}
		if (GameCanvas.imgMenuWord1 == -1) {
			GameCanvas.imgMenuWord1 = ImageBank.load("menu_word1");
			GameCanvas.loader.request(GameCanvas.imgMenuWord1);
		}
		if (GameCanvas.imgMenuName == -1) {
			GameCanvas.imgMenuName = ImageBank.load("menu_name");
			GameCanvas.loader.request(GameCanvas.imgMenuName);
		}
		if (GameCanvas.imgMenu5 == -1) {
			GameCanvas.imgMenu5 = ImageBank.load("menu_5");
			GameCanvas.loader.request(GameCanvas.imgMenu5);
		}
		if (GameCanvas.imgMenu7 == -1) {
			GameCanvas.imgMenu7 = ImageBank.load("menu_7");
			GameCanvas.loader.request(GameCanvas.imgMenu7);
		}
		if (GameCanvas.imgMenuWord5 == -1) {
			GameCanvas.imgMenuWord5 = ImageBank.load("menu_word5");
			GameCanvas.loader.request(GameCanvas.imgMenuWord5);
		}
		if (GameCanvas.imgMenuWord4 == -1) {
			GameCanvas.imgMenuWord4 = ImageBank.load("menu_word4");
			GameCanvas.loader.request(GameCanvas.imgMenuWord4);
		}
		if (GameCanvas.imgMenu == -1) {
			GameCanvas.imgMenu = ImageBank.load("menu");
			GameCanvas.loader.request(GameCanvas.imgMenu);
		}
		if (GameCanvas.imgMenuWord7 == -1) {
			GameCanvas.imgMenuWord7 = ImageBank.load("menu_word7");
			GameCanvas.loader.request(GameCanvas.imgMenuWord7);
		}
		if (GameCanvas.imgMenuWord6 == -1) {
			GameCanvas.imgMenuWord6 = ImageBank.load("menu_word6");
			GameCanvas.loader.request(GameCanvas.imgMenuWord6);
		}
		if (GameCanvas.imgUi02 == -1) {
			GameCanvas.imgUi02 = ImageBank.load("ui02");
			GameCanvas.loader.request(GameCanvas.imgUi02);
		}
		if (GameCanvas.imgMenuWord8 == -1) {
			GameCanvas.imgMenuWord8 = ImageBank.load("menu_word8");
			GameCanvas.loader.request(GameCanvas.imgMenuWord8);
		}

		if (animationData == null) {
			animationData = new AnimationData();
		}
		if (slotButtons == null) {
			slotButtons = new Actor[4];
		}

		if (slotButtons != null) {
			// codes and labels are rebuilt on every load from the current ActionTable.partySlots.
			codes = new short[4];
			labels = new byte[4];
			// empty slots get sprite 0 and label -1
			for (int i = 0; i < 4; i++) {
				if (ActionTable.partySlots[i] < 0) {
					codes[i] = 0;
					labels[i] = -1;
				} else {
					codes[i] = SkillTable.spriteIdOf(ActionTable.partySlots[i]);
					labels[i] = (byte) i;
				}
			}
			for (int i1 = 0; i1 < labels.length; i1++) {
				System.out.println(("spriteArray[ " + i1 + "] = "	+ labels[i1]));
			}
			spriteCount = codes.length;
			animationData.load(spriteCount, codes);
			// Pending image requests are finished here, before the Actors are built from the
			// animation data.
			GameCanvas.loader.loadAll();
			for (int i = 0; i < codes.length; i++) {
				slotButtons[i] = new Actor(codes[i]);
				slotButtons[i].attachScene(animationData);
				slotButtons[i].setSprite(codes[i]);
			}
		}

		bandCount1 = 0;
		bandCount2 = 0;
		bandCount3 = 0;
		bandCount4 = 0;
		bandCount5 = 0;
		// bonusScore is static, so it must be zeroed along with the band counts before tallyScores
		// adds to them.
		bonusScore = 0;
		tallyScores();
		active2 = false;
	}

	public final void unload() {

		if (GameCanvas.menuImage >= 0) {
			ImageBank.release(GameCanvas.menuImage);
		}
		// The handle is reset even when nothing was released, which lets the next load request the
		// image again.
		GameCanvas.menuImage = -1;
		if (GameCanvas.imgMenu2 >= 0) {
			ImageBank.release(GameCanvas.imgMenu2);
		}
		GameCanvas.imgMenu2 = -1;
		if (GameCanvas.imgMenu6 >= 0) {
			ImageBank.release(GameCanvas.imgMenu6);
		}
		GameCanvas.imgMenu6 = -1;
		if (GameCanvas.imgMenuWord2 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord2);
		}
		GameCanvas.imgMenuWord2 = -1;
		// Attribute handles are released without a per-handle check. The array is then nulled so
		// load rebuilds it.
		if (GameCanvas.imgAttributes != null) {
			for (int i = 0; i < GameCanvas.imgAttributes.length; i++) {
				ImageBank.release(GameCanvas.imgAttributes[i]);
			}
		}
		GameCanvas.imgAttributes = null;
		if (GameCanvas.imgMenuLv >= 0) {
			ImageBank.release(GameCanvas.imgMenuLv);
		}
		GameCanvas.imgMenuLv = -1;
		if (GameCanvas.imgMenuWord3 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord3);
		}
		GameCanvas.imgMenuWord3 = -1;
		if (GameCanvas.imgMenu1 >= 0) {
			ImageBank.release(GameCanvas.imgMenu1);
		}
		GameCanvas.imgMenu1 = -1;
		if (GameCanvas.imgMenuMoney >= 0) {
			ImageBank.release(GameCanvas.imgMenuMoney);
		}
		GameCanvas.imgMenuMoney = -1;
		if (GameCanvas.imgMenuWord1 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord1);
		}
		GameCanvas.imgMenuWord1 = -1;
		if (GameCanvas.imgMenuName >= 0) {
			ImageBank.release(GameCanvas.imgMenuName);
		}
		GameCanvas.imgMenuName = -1;
		if (GameCanvas.imgMenu5 >= 0) {
			ImageBank.release(GameCanvas.imgMenu5);
		}
		GameCanvas.imgMenu5 = -1;
		if (GameCanvas.imgMenuWord5 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord5);
		}
		GameCanvas.imgMenuWord5 = -1;
		if (GameCanvas.imgMenuWord4 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord4);
		}
		GameCanvas.imgMenuWord4 = -1;
		if (GameCanvas.imgMenu >= 0) {
			ImageBank.release(GameCanvas.imgMenu);
		}
		GameCanvas.imgMenu = -1;
		if (GameCanvas.imgMenuWord7 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord7);
		}
		GameCanvas.imgMenuWord7 = -1;
		if (GameCanvas.imgMenuWord6 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord6);
		}
		GameCanvas.imgMenuWord6 = -1;
		if (GameCanvas.imgUi02 >= 0) {
			ImageBank.release(GameCanvas.imgUi02);
		}
		GameCanvas.imgUi02 = -1;
		if (GameCanvas.imgMenuWord8 >= 0) {
			ImageBank.release(GameCanvas.imgMenuWord8);
		}
		GameCanvas.imgMenuWord8 = -1;
		if (GameCanvas.imgMenu7 >= 0) {
			ImageBank.release(GameCanvas.imgMenu7);
		}
		GameCanvas.imgMenu7 = -1;

		if (slotButtons != null) {
			for (int i = 0; i < slotButtons.length; i++) {
				if (slotButtons[i] != null) {
					slotButtons[i].scene = null;
					slotButtons[i].frames = null;
				}
				slotButtons[i] = null;
			}
		}
		slotButtons = null;

		if (animationData != null) {
			animationData.release();
		}
		animationData = null;

		// The purge runs last, after every image handle and the animation data have been released.
		ImageBank.purge();
	}

	public final void reset() {
		// commandIndex is cleared only after runCommand has run with count.
		runCommand(count);
		commandIndex = 0;
	}

	public final void update() {
		switch (mode) {
		case 1:
			if (!confirming) {
				if (direction == -1) {
					// Only one frame in three acts on a held direction, so the list repeats at a
					// third of the frame rate. The description is rebuilt only when the selection
					// actually moved, which does not happen at the ends of the list.
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							// In this mode indexMap maps a list position to an index into
							// ActionTable.items.
							GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[indexMap[GameCanvas.recordList.selected]]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[indexMap[GameCanvas.recordList.selected]]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					// This branch runs only when no direction is held. It auto-scrolls a
					// description taller than its box and wraps back to the start once scrollOffset
					// reaches the content height.
					if (menuState2 == 0
							&& GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
						GameCanvas.adjustScroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		case 2:
			slotButtons[labels[memberIndex]].tick();

			if (menuState2 == 0
					&& GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
				GameCanvas.adjustScroll(false, 1);
				GameCanvas.updateScroll();
				if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
					GameCanvas.resetScroll();
				}
			}
			break;
		case 3:
			update2();
			break;
		case 4:
			slotButtons[labels[memberIndex]].tick();

			// blink while the flash phase counts down
			if (GameCanvas.cursorStep > 1 && GameCanvas.cursorTick > 0) {
				dirty = false;
				if (GameCanvas.cursorStep == 3 && GameCanvas.cursorTick % 2 == 0) {	
					dirty = true;
				}
				GameCanvas.cursorTick--;
				if (GameCanvas.cursorTick == 0) {
					GameCanvas.cursorStep--;
					GameCanvas.cursorTick = GameCanvas.cursorMax;
				}
			}
			break;
		case 6:
			if (!confirming) {
				if (direction == -1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.gaugeTop.setText(describeRequirements(indexMap[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.gaugeTop.setText(describeRequirements(indexMap[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (menuState2 == 0
							&& GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
						GameCanvas.adjustScroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		case 10:
			if (menuState2 == 0 && !confirming) {
				if (direction == -1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if ((prevPick != GameCanvas.recordList.selected)) {
							// In this mode the action index comes from the list item's id, not
							// from indexMap. selectedSlot keeps it for later use.
							selectedSlot=GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex;
							GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[selectedSlot]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if ((prevPick != GameCanvas.recordList.selected)) {
							selectedSlot=GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex;
							GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[selectedSlot]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (GameCanvas.gaugeTop
							.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
						GameCanvas.adjustScroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
							GameCanvas.resetScroll();
							// Unlike the other modes, this one restarts the scroll at minus one
							// view height after resetScroll.
							GameCanvas.scrollOffset=-GameCanvas.gaugeTop.viewHeight;
						}
					}
				}
			}
			break;
		case 13:
			slotButtons[labels[selectedSlotIndex]].tick();
			// This mode scrolls whenever the text overflows, with no menuState2 or confirming
			// check.
			if ( GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
				GameCanvas.adjustScroll(false, 1);
				GameCanvas.updateScroll();
				if (GameCanvas.scrollOffset ==  GameCanvas.gaugeTop.contentHeight()) {
					GameCanvas.resetScroll();
					GameCanvas.scrollOffset=-GameCanvas.gaugeTop.viewHeight;
				}
			}
			break;
		case 9:
			if (menuState2 == 0 && !confirming) {
				if (direction == -1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if (entries != null && (prevPick != GameCanvas.recordList.selected)) {
							// In this mode entries is indexed directly by list position.
							GameCanvas.gaugeTop.setText(SkillTable.describe(entries[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if (entries != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.gaugeTop.setText(SkillTable.describe(entries[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
						GameCanvas.adjustScroll(false, 1);

						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

    public final void paint(Graphics graphics) {
        // The background or overlay is painted first, so modes without a case, such as 7 and 15,
        // show only that.
        if (!Game.showingOverlay) {
            host.drawBackground(graphics);
        } else {
            host.battle.paint(graphics);
        }
        switch (mode) {
            case 0:
                {
                    graphics.setClip(originX, originY, width, height);
                    for (int i = commands.length - 1; i >= 0; i--) {
                        boolean focused = i == commandIndex;
                        int x = listX;
                        int y = listY + (gap + itemHeight) * i;
                        byte label = commands[i];
                        // This clip replaces the panel clip set above and limits drawing to one
                        // 135x31 button.
                        graphics.setClip(x, y, 135, 31);
                        // the button sheet holds the normal frame below the focused one
                        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu], x, focused ? y - 31 : y, 20);
                        graphics.setClip(x + 29, y + 7, 76, 16);
                        // Label frames are stacked 16 px apart in one strip (label << 4 is label *
                        // 16), so label 3 is shifted up 48 px. The 76x16 clip lets only that one
                        // frame show.
                        graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord6], x + 29, y + 7 - (label << 4), 20);
                    }
                    // These positions fit a 240x320 screen.
                    GameCanvas.drawButton(graphics, 2, 238, 318, (byte) 1);
                    GameCanvas.drawButton(graphics, 2, 238, 318, (byte) 2);
                    return;
                }
            case 1:
                {
                    graphics.setClip(0, 0, 240, 320);
                    drawTopBar(graphics, originX, originY, width, height);
                    // The title is centred on the assumption that it is 72 px wide.
                    drawBadge(graphics, originX + (width - 72 >> 1), originY + 6, (byte) 2);
                    graphics.setClip(originX, originY, width, height);
                    drawRaisedBox(graphics, colX[0], rowY[1], 20 + (GameCanvas.padding << 1),
                            listHeight + (GameCanvas.padding << 1), 1, 2);
                    // The loop reads groupTable up to scrollOffset + min(length, visibleRows) - 1, so
                    // scrollOffset must leave that many ids after it. Icon rows step by rowHeight[0]
                    // + 1, while list rows step by rowHeight[0] + 2.
                    for (int icon = scrollOffset; icon < scrollOffset + Math.min(groupTable.length, GameCanvas.recordList.visibleRows); icon++) {
                        if (icon == cursor) {
                            graphics.setClip(originX, originY, width, height);
                            drawInsetFrame(graphics, colX[0] + GameCanvas.padding,
                                    rowY[1] + GameCanvas.padding + (rowHeight[0] + 1) * (icon - scrollOffset), 20, 20,
                                    15981980, 15981980, 0, 2);
                        }
                        drawSlotIcon(graphics, colX[0] + GameCanvas.padding,
                                rowY[1] + GameCanvas.padding + (rowHeight[0] + 1) * (icon - scrollOffset), groupTable[icon]);
                    }
                    // This is the end bound of the visible entries, so the text loop never reads
                    // past size. For example, size 7, topIndex 4 and visibleRows 5 give 7,
                    // which draws entries 4 to 6.
                    visibleEnd = Math.min(GameCanvas.recordList.size,
                            GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
                    graphics.setClip(originX, originY, width, height);
                    // Every visible row gets an empty box, even when there are fewer entries. The
                    // highlight appears only on the selected entry's row, and only when the list
                    // is non-empty and not confirming.
                    for (int row = GameCanvas.recordList.visibleRows - 1; row >= 0; row--) {
                        drawRaisedBox(graphics, listX, rowY[0] + row * (rowHeight[0] + 2), listWidth, rowHeight[0], 1, 2);
                        if (GameCanvas.recordList.size > 0 && !confirming
                                && GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + row) {
                            drawInsetFrame(graphics, listX + 2, rowY[0] + row * (rowHeight[0] + 2) + 2, listWidth - 4,
                                    rowHeight[0] - 4, 14443264, 14443264, 2, 2);
                        }
                    }
                    graphics.setColor(16777215);
                    for (int entry = visibleEnd - 1; entry >= GameCanvas.recordList.topIndex; entry--) {
                        boolean selected = entry == GameCanvas.recordList.selected;
                        // This centres the large font vertically in a row. For example, a row of
                        // 20 with a font of 16 gives 2, plus textOffset.
                        int textY = rowY[0] + (entry - GameCanvas.recordList.topIndex) * (rowHeight[0] + 2)
                                + (rowHeight[0] - GameCanvas.largeFont.getHeight() >> 1) + GameCanvas.textOffset;
                        ItemRenderer.drawText(graphics, GameCanvas.recordList.items[entry].columns[0],
                                listX + GameCanvas.padding, textY, columnWidths[0], rowHeight[0], 20, selected);
                        ItemRenderer.drawText(graphics, GameCanvas.recordList.items[entry].columns[1],
                                listX + listWidth - GameCanvas.padding - columnWidths[1], textY, columnWidths[1],
                                rowHeight[0], 24, selected);
                    }
                    graphics.setClip(originX, originY, width, height);
                    // The scroll bar is drawn only when the entries don't fit in the visible rows.
                    if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
                        drawScrollBar(graphics, listX + listWidth + GameCanvas.padding, rowY[0] + (GameCanvas.padding << 2), 8,
                                listHeight - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex,
                                GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
                    }
                    // The box width subtracts the left margin (colX[0] - originX) twice, so the
                    // box sits centred with equal margins.
                    drawRaisedBox(graphics, colX[0], rowY[0] + listHeight + GameCanvas.padding,
                            width - (colX[0] - originX << 1), GameCanvas.rowHeight << 1, 1, 2);
                    // This is the same as confirming || size > 0. The detail text shows while confirming,
                    // or while not confirming only if the list has entries.
                    if (confirming || !confirming && GameCanvas.recordList.size > 0) {
                        graphics.setClip(colX[0] + GameCanvas.padding, rowY[0] + listHeight + (GameCanvas.padding << 1),
                                width - (GameCanvas.padding << 1), GameCanvas.rowHeight - GameCanvas.padding << 1);
                        GameCanvas.gaugeTop.draw(graphics, colX[0] + GameCanvas.padding,
                                rowY[0] + listHeight + (GameCanvas.padding << 1) - GameCanvas.scrollOffset);
                    }
                    // The overlay is painted after the list but before the dialogs, so any open
                    // dialog covers it.
                    paintCounter(graphics);
                    graphics.setClip(originX, originY, width, height);
                    // Only one dialog is drawn at a time. States 1 and 2 choose prompt 0 or 1,
                    // state 3 is the quantity picker, and state 4 is a dialog drawn with false as
                    // its first flag.
                    if (menuState2 == 1) {
                        drawList(graphics, (byte) 0);
                    } else if (menuState2 == 2) {
                        drawList(graphics, (byte) 1);
                    } else if (menuState2 == 3) {
                        drawDialog(graphics, true, true);
                        graphics.setClip(originX, originY, width, height);
                        graphics.setColor(16777215);
                        graphics.drawString(String.valueOf(quantity), originX + (width >> 1),
                                clipY + (GameCanvas.rowHeight << 1) + GameCanvas.textOffset, 17);
                        // arrows around the quantity value
                        int arrowX = originX + (width - 8 >> 1);
                        int arrowY = clipY + (GameCanvas.rowHeight << 1);
                        drawArrow(graphics, arrowX, arrowY - 2, 8, 2, 0, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY - 4 - 1, 8, 2, 0, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY + GameCanvas.rowHeight, 8, 2, 2, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY + GameCanvas.rowHeight + 2 + 1, 8, 2, 2, 15981980, 15981980);
                        drawArrow(graphics, arrowX - 16, arrowY + (GameCanvas.rowHeight - 8 >> 1), 4, 8, 3, 15981980, 15981980);
                        drawArrow(graphics, arrowX + 16, arrowY + (GameCanvas.rowHeight - 8 >> 1), 4, 8, 1, 15981980, 15981980);
                    } else if (menuState2 == 4) {
                        drawDialog(graphics, false, true);
                    }
                    GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                            originY + height - GameCanvas.padding, (byte) 2);
                    // Soft key 1 is hidden while confirming, and soft key 2 is always shown.
                    if (!confirming) {
                        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                                originY + height - GameCanvas.padding, (byte) 1);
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
                paintDetail(graphics);
                return;
            case 5:
                {
                    graphics.setFont(GameCanvas.largeFont);
                    graphics.setClip(0, 0, 240, 320);
                    drawTopBar(graphics, originX, originY, width, height);
                    drawBadge(graphics, originX + (width - 72 >> 1), originY + 6, (byte) 5);
                    // The header icon is 27x14 and centred. The image is drawn 14 px above the
                    // clip, so the frame showing is the second one in its sheet.
                    graphics.setClip(originX + (width - 27 >> 1), listY + (rowHeight[0] + gap - 14 >> 1), 27, 14);
                    graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord2], originX + (width - 27 >> 1),
                            listY + (rowHeight[0] + gap - 14 >> 1) - 14, 20);
                    graphics.setClip(originX, originY, width, height);
                    // This reduces to listY + rowHeight[0] because gap is added and then
                    // subtracted. For example, listY 40 and rowHeight[0] 20 give 60.
                    infoBoxY = listY + (rowHeight[0] + gap) - gap;
                    drawRaisedBox(graphics, listX, infoBoxY, listWidth, itemHeight, 1, 2);
                    graphics.setColor(16777215);
                    // A negative setting means no name is drawn, which also keeps the Strings.characterNames
                    // index from going negative.
                    if (ActionTable.partySlots[3] >= 0) {
                        graphics.drawString(Strings.characterNames[ActionTable.partySlots[3]], listX + (listWidth >> 1),
                                infoBoxY + (itemHeight - GameCanvas.largeFont.getHeight() >> 1), 17);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    drawRaisedBox(graphics, originX + colX[1], rowY[1], widths[1], rowHeight[1], 1, 2);
                    graphics.setClip(originX + colX[1], rowY[1], widths[1], rowHeight[1]);
                    GameCanvas.gaugeTop.draw(graphics, originX + colX[1], rowY[1], 17, 0, true);
                    paintCounter(graphics);
                    graphics.setClip(originX, originY, width, height);
                    // With no dialog open, every repaint advances the scroll of the gauge text by
                    // one step, so the scroll speed follows the repaint rate. When the offset
                    // reaches the line count it wraps back through resetScroll.
                    if (menuState2 == 0) {
                        if (GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
                            GameCanvas.adjustScroll(false, 1);
                            GameCanvas.updateScroll();
                            if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
                                GameCanvas.resetScroll();
                            }
                        }
                    } else if (menuState2 == 1) {
                        drawList(graphics, (byte) 1);
                    }
                    GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                            originY + height - GameCanvas.padding, (byte) 2);
                    if (!confirming) {
                        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                                originY + height - GameCanvas.padding, (byte) 1);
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
                paintList(graphics);
                return;
            case 11:
                paintTaskList(graphics);
                return;
            case 12:
                paintPanel2(graphics);
                return;
            case 13:
                paintSlots(graphics);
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
                // false sets it again, to -1 or 1, and restarts GameCanvas.tickCounter.
                this.direction = (byte) 0;
                switch (key) {
                    case 2:
                        if (this.menuState2 == 0) {
                            // When confirming is true, up and down move cursor through groupTable.
                            // When it is false, they only set direction.
                            if (!this.confirming) {
                                this.direction = (byte) -1;
                                GameCanvas.tickCounter = 0;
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
                                GameCanvas.recordList.clear();
                                GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                                this.indexMap = null;
                                this.indexMap = indicesByType(this.groupTable[this.cursor]);
                                String[] strArr = new String[2];
                                if (this.indexMap != null) {
                                    for (int i2 = 0; i2 < this.indexMap.length; i2++) {
                                        strArr[0] = Strings.itemNames[ActionTable.items[this.indexMap[i2]].id];
                                        strArr[1] = "x " + ActionTable.items[this.indexMap[i2]].count;
                                        GameCanvas.recordList.setRow(i2, strArr);
                                    }
                                }
                                GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
                                GameCanvas.resetScroll();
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
                                    GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
                                    GameCanvas.resetScroll();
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
                            if (ActionTable.items == null) {
                                return;
                            }
                            if (!Game.pickingItem) {
                                // Opening the action menu requires the focus to be on the item
                                // list (confirming false) and at least one row present.
                                if (!this.confirming && GameCanvas.recordList.size > 0) {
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
                            this.host.battle.units[this.host.battle.activeIndex].item = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]];
                            // Type ids up to 14 and from 18 to 25 set targetMode to 1. All other
                            // type ids set it to 0.
                            if (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id <= 14) {
                                this.host.battle.units[this.host.battle.activeIndex].targetMode = 1;
                            } else if (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id >= 18 && ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id <= 25) {
                                this.host.battle.units[this.host.battle.activeIndex].targetMode = 1;
                            } else {
                                this.host.battle.units[this.host.battle.activeIndex].targetMode = 0;
                            }
                            this.host.state = 42;
                            this.host.battle.nextState = 3;
                            return;
                        } else if (this.menuState2 == 1) {
                            switch (this.actionList[this.actionIndex]) {
                                case 0:
                                    // Only category 0 items whose subType is 0 or 2 proceed to
                                    // member selection. Everything else is ignored.
                                    if (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].type != 0) {
                                        return;
                                    }
                                    if (!(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].subType == 0 || ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].subType == 2)) {
                                        return;
                                    }
                                    this.actionList = null;
                                    for (int i3 = 0; i3 < 4; i3++) {
                                        // Party entries of -1 and values of 4 or more are skipped.
                                        // If none remain, actionList stays null and the key is
                                        // ignored.
                                        if (ActionTable.partySlots[i3] != -1 && ActionTable.partySlots[i3] < 4) {
                                            this.actionList = appendByte(this.actionList, ActionTable.partySlots[i3]);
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
                                    // The dialog height is four text lines, rowHeight shifted
                                    // left by 2. For example, a rowHeight of 12 gives 48.
                                    setDialogBounds(130, GameCanvas.rowHeight << 2, (byte) 0);
                                    this.message = "数量:";
                                    return;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                default:
                                    return;
                                case 7:
                                    // Only categories 2, 3 and 4 proceed. SkillTable.canEquip
                                    // further filters the members.
                                    if (!(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].type == 2 || ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].type == 3 || ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].type == 4)) {
                                        return;
                                    }
                                    this.actionList = null;
                                    this.rawData = null;
                                    for (int i4 = 0; i4 < 4; i4++) {
                                        if (ActionTable.partySlots[i4] != -1 && ActionTable.partySlots[i4] < 4 && SkillTable.canEquip(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]], ActionTable.partySlots[i4])) {
                                            this.actionList = appendByte(this.actionList, ActionTable.partySlots[i4]);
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
                                        setDialogBounds(this.width - 20, GameCanvas.rowHeight << 2, (byte) 0);
                                        this.message = "没人可装备";
                                        this.menuState2 = 4;
                                        return;
                                    }
                                    this.menuState2 = 2;
                                    layoutItems();
                                    return;
                            }
                        } else if (this.menuState2 == 2) {
                            switch (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].type) {
                                case 0:
                                    switch (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].subType) {
                                        case 0:
                                        case 2:
                                            // The member's seven stats are copied into slotBuffer
                                            // before useItem runs, so slotBuffer holds the values
                                            // from before the item was applied.
                                            this.slotBuffer[0] = ActionTable.hp[this.actionList[this.actionIndex]];
                                            this.slotBuffer[1] = ActionTable.mp[this.actionList[this.actionIndex]];
                                            this.slotBuffer[2] = ActionTable.attack[this.actionList[this.actionIndex]];
                                            this.slotBuffer[3] = ActionTable.defense[this.actionList[this.actionIndex]];
                                            this.slotBuffer[4] = ActionTable.agility[this.actionList[this.actionIndex]];
                                            this.slotBuffer[5] = ActionTable.luck[this.actionList[this.actionIndex]];
                                            this.slotBuffer[6] = ActionTable.spirit[this.actionList[this.actionIndex]];
                                            this.cursorX = GameCanvas.recordList.selected;
                                            this.cursorY = GameCanvas.recordList.topIndex;
                                            this.menuState = this.actionList[this.actionIndex];
                                            this.host.useItem(this.actionList[this.actionIndex], ActionTable.items[this.indexMap[GameCanvas.recordList.selected]]);
                                            // The count drops by one only after useItem has
                                            // received the item, so useItem sees the stack before
                                            // removal.
                                            ActionTable.removeItem(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]], 1);
                                            this.mode = 4;
                                            runCommand(this.mode);
                                            break;
                                    }
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    this.currentEntry = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]];
                                    this.selectedCardType = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id;
                                    this.menuState = this.actionList[this.actionIndex];
                                    this.selectedSlotIndex = this.rawData[this.actionIndex];
                                    this.mode = 13;
                                    runCommand(this.mode);
                                    break;
                            }
                            // State 2 always ends in state 0, including when the category or
                            // subType matched no case.
                            this.menuState2 = 0;
                            return;
                        } else if (this.menuState2 == 3) {
                            this.cursorX = GameCanvas.recordList.selected;
                            this.cursorY = GameCanvas.recordList.topIndex;
                            // After removing the chosen quantity, the list for the same group is
                            // rebuilt.
                            ActionTable.removeItem(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]], this.quantity);
                            GameCanvas.recordList.clear();
                            this.indexMap = null;
                            this.indexMap = indicesByType(this.groupTable[this.cursor]);
                            String[] strArr2 = new String[2];
                            if (this.indexMap != null) {
                                for (int i5 = 0; i5 < this.indexMap.length; i5++) {
                                    strArr2[0] = Strings.itemNames[ActionTable.items[this.indexMap[i5]].id];
                                    strArr2[1] = "x " + ActionTable.items[this.indexMap[i5]].count;
                                    GameCanvas.recordList.setRow(i5, strArr2);
                                }
                            }
                            if (this.indexMap != null) {
                                // After a discard, the selection is restored from the saved
                                // cursorX and cursorY. When the saved row lies within one page of
                                // the list end, both step back one row, floored at 0 by Math.max.
                                // For example, with visibleRows 5, size 6 and cursorX 3, the
                                // selection becomes 2.
                                if (this.cursorX + GameCanvas.recordList.visibleRows >= GameCanvas.recordList.size) {
                                    GameCanvas.recordList.selected = Math.max(0, this.cursorX - 1);
                                    GameCanvas.recordList.topIndex = Math.max(0, this.cursorY - 1);
                                } else {
                                    GameCanvas.recordList.selected = this.cursorX;
                                    GameCanvas.recordList.topIndex = this.cursorY;
                                }
                                GameCanvas.gaugeTop.setText(Strings.itemNames[ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id]);
                                GameCanvas.resetScroll();
                            } else {
                                this.confirming = true;
                                GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
                                GameCanvas.resetScroll();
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
                                } else if (GameCanvas.recordList.size <= 0) {
                                    return;
                                } else {
                                    this.confirming = false;
                                    GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]]));
                                    GameCanvas.resetScroll();
                                    return;
                                }
                            } else if (this.menuState2 != 3 || this.quantity >= ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].count) {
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
                                GameCanvas.tickCounter = 0;
                                return;
                            } else if (this.cursor < this.groupTable.length - 1) {
                                this.cursor++;
                                // When the cursor reaches the last visible group and rows remain
                                // below, the view shifts down one row. For example, with visibleRows
                                // 5, scrollOffset 0 and 8 groups, moving the cursor to 4 sets
                                // scrollOffset to 1.
                                if (this.scrollOffset + GameCanvas.recordList.visibleRows < this.groupTable.length && this.cursor == (this.scrollOffset + GameCanvas.recordList.visibleRows) - 1) {
                                    this.scrollOffset++;
                                }
                                GameCanvas.recordList.clear();
                                GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                                this.indexMap = null;
                                this.indexMap = indicesByType(this.groupTable[this.cursor]);
                                String[] strArr3 = new String[2];
                                if (this.indexMap != null) {
                                    for (int i6 = 0; i6 < this.indexMap.length; i6++) {
                                        strArr3[0] = Strings.itemNames[ActionTable.items[this.indexMap[i6]].id];
                                        strArr3[1] = "x " + ActionTable.items[this.indexMap[i6]].count;
                                        GameCanvas.recordList.setRow(i6, strArr3);
                                    }
                                }
                                GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
                                GameCanvas.resetScroll();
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
                        } else if (this.menuState2 != 3 || (this.quantity += 10) <= ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].count) {
                            return;
                        } else {
                            this.quantity = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].count;
                            return;
                        }
                    case 11:
                        // Cancelling while an item is being picked in battle returns to state 42,
                        // battle phase 2, and clears alive.
                        if (Game.pickingItem) {
                            this.host.state = 42;
                            this.host.battle.nextState = 2;
                            this.host.battle.units[this.host.battle.activeIndex].commandChosen = false;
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
                handleMoveKey(key);
                return;
            case 5:
                handlePartyKey(key);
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
                                GameCanvas.nextScreen = -11;
                                return;
                            case 2:
                                this.host.profile.fileMode = 1;
                                GameCanvas.nextScreen = -11;
                                return;
                            case 3:
                                GameCanvas.nextScreen = 2;
                                return;
                            case 4:
                                GameCanvas.nextScreen = -8;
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
                handleShopKey(key);
                return;
            case 10:
                handleSellKey(key);
                return;
            case 11:
                switch (key) {
                    case 2:
                        if (this.menuState2 == 0) {
                            GameCanvas.recordList.move(2);
                            break;
                        }
                        break;
                    case 5:
                    case 10:
                        if (this.menuState2 == 0) {
                            // Saves the list position before switching to mode 12 with the catalog
                            // entry for the selected row.
                            this.cursorX = GameCanvas.recordList.selected;
                            this.cursorY = GameCanvas.recordList.topIndex;
                            this.active = (byte) 1;
                            // itemId comes from ActionTable.taskIds at the selected row index and
                            // is narrowed to short.
                            this.itemId = (short) ActionTable.taskIds[GameCanvas.recordList.selected];
                            this.mode = 12;
                            runCommand(this.mode);
                            break;
                        }
                        break;
                    case 8:
                        if (this.menuState2 == 0) {
                            GameCanvas.recordList.move(8);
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
                handleListKey(key);
                return;
            case 14:
                switch (key) {
                    case 2:
                        // lastKey follows the list row but is clamped to the range 0 to 2, while
                        // the list itself still scrolls on every press.
                        if (this.lastKey != 0) {
                            this.lastKey = (byte) (this.lastKey - 1);
                        }
                        GameCanvas.recordList.move(2);
                        break;
                    case 8:
                        if (this.lastKey != 2) {
                            this.lastKey = (byte) (this.lastKey + 1);
                        }
                        GameCanvas.recordList.move(8);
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
                            GameCanvas.gaugeTop.setText("您的积分已上升到" + (bonusScore * 100) + "分，是否上传积分，赢取大奖？");
                            GameCanvas.gaugeBottom.setText("免费上传（不含通信费）");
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

    public final void runCommand(int mode) {
        switch (mode) {
            case 0: {
                this.commands = new byte[]{0, 1, 2, 3, 4, 6, 5, 7};
                this.gap = 1;
                this.itemHeight = 31;
                // Subtraction binds tighter than >>, so the whole spare height is halved to centre
                // 8 rows of 32 pixels. With height 320 and rowHeight 20: (320 - 20 - 256) >> 1 =
                // 22.
                this.listY = this.originY + (this.height - GameCanvas.rowHeight - this.commands.length * (this.itemHeight + this.gap) >> 1);
                this.listX = this.originX + (this.width - 135 >> 1);
                this.commandIndex = this.count2;
                break;
            }
            case 1: {
                // state -10 skips the layout
                if (GameCanvas.currentState != -10) {
                    this.colX[0] = this.originX + GameCanvas.padding * 3;
                    this.rowHeight[0] = GameCanvas.rowHeight;
                    int i = this.areaHeight - (GameCanvas.rowHeight << 1);
                    this.listX = this.colX[0] + 20 + (GameCanvas.padding << 2);
                    // Shift binds looser than minus, so this subtracts twice the left margin plus
                    // the icon and scroll bar widths.
                    this.listWidth = this.width - (this.colX[0] - this.originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1));
                    this.columnWidths = new int[2];
                    // The count column is sized to the text "x 888", so counts of up to three
                    // digits fit. The name column gets the rest of the width after padding.
                    this.columnWidths[1] = GameCanvas.largeFont.stringWidth("x 888");
                    this.columnWidths[0] = this.listWidth - (GameCanvas.padding << 1) - this.columnWidths[1];
                    // List height is cut to a whole number of rows of rowHeight + 2. With i = 200
                    // and rowHeight 20 this gives 22 * 9 = 198, and rowY[0] then centres it in i
                    // with (200 - 198) >> 1 = 1.
                    this.listHeight = (this.rowHeight[0] + 2) * (i / (this.rowHeight[0] + 2));
                    GameCanvas.recordList.setup(this.listWidth, this.listHeight, GameCanvas.largeFont,
                            this.listWidth - (GameCanvas.padding << 1), this.rowHeight[0], 2, this.columnWidths);
                    this.rowY[0] = this.contentY + (i - this.listHeight >> 1);
                    this.rowY[1] = this.rowY[0] - GameCanvas.padding;
                    if (Game.pickingItem) {
                        // Limited mode has one category, index 0.
                        this.groupTable = new byte[1];
                    } else {
                        this.groupTable = new byte[]{0, 1, 4, 2, 3, 5};
                    }
                    // Returning from mode 13 keeps page and category. Returning from mode 4 keeps
                    // only the category. Any other entry resets both and, outside limited mode,
                    // starts on the category header.
                    if (this.lastCommand != 13) {
                        this.pageIndex = 0;
                        if (this.lastCommand != 4) {
                            this.cursor = 0;
                            this.scrollOffset = 0;
                        }
                        if (!Game.pickingItem) {
                            this.confirming = true;
                            this.direction = 0;
                        } else {
                            this.confirming = false;
                        }
                    } else {
                        this.confirming = false;
                    }
                    this.indexMap = indicesByType(this.groupTable[this.cursor]);
                    String[] strArray = new String[2];
                    if (this.indexMap != null) {
                        for (int k = 0; k < this.indexMap.length; k++) {
                            if (ActionTable.items[this.indexMap[k]] != null) {
                                strArray[0] = Strings.itemNames[ActionTable.items[this.indexMap[k]].id];
                                strArray[1] = new StringBuffer("x ").append(ActionTable.items[this.indexMap[k]].count).toString();
                                GameCanvas.recordList.setRow(k, strArray);
                            }
                        }
                    } else {
                        // With no items in the category, the header stays shown, whatever the
                        // previous mode was.
                        this.confirming = true;
                    }
                    // coming back from mode 13 or 4 restores the saved list position
                    if (this.lastCommand == 13) {
                        // The saved position is stepped back one row when it would now run past
                        // the end of the list, for example after an item was used up. Math.max
                        // keeps both values at 0 or above.
                        if (this.cursorY + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size) {
                            GameCanvas.recordList.selected = Math.max(0, this.cursorX - 1);
                            GameCanvas.recordList.topIndex = Math.max(0, this.cursorY - 1);
                        } else {
                            GameCanvas.recordList.selected = this.cursorX;
                            GameCanvas.recordList.topIndex = this.cursorY;
                        }
                    } else if (this.lastCommand == 4) {
                        if (this.indexMap != null) {
                            if (this.cursorY + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size) {
                                GameCanvas.recordList.selected = Math.max(0, this.cursorX - 1);
                                GameCanvas.recordList.topIndex = Math.max(0, this.cursorY - 1);
                            } else {
                                GameCanvas.recordList.selected = this.cursorX;
                                GameCanvas.recordList.topIndex = this.cursorY;
                            }
                            this.confirming = false;
                        } else {
                            this.confirming = true;
                        }
                    }
                    GameCanvas.gaugeTop.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 1), GameCanvas.rowHeight - GameCanvas.padding << 1);
                    GameCanvas.gaugeTop.setColor(0xffffff);
                    if (this.confirming) {
                        GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
                    } else if (GameCanvas.recordList.size > 0) {
                        GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]]));
                    } else {
                        GameCanvas.gaugeTop.setText("- 空 -");
                    }
                    GameCanvas.resetScroll();
                    this.menuState2 = 0;
                }
                break;
            }
            case 2:
                layoutBrowser();
                break;
            case 3:
                layoutMenu();
                break;
            case 4:
                resetLayout();
                break;
            case 5:
                layoutDetail();
                break;
            case 6:
                loadOptions();
                break;
            case 8:
                init();
                break;
            case 9:
                initCraftLayout();
                break;
            case 10:
                initShopLayout();
                break;
            case 11:
                initTaskList();
                break;
            case 12: {
                GameCanvas.gaugeTop.setFont(GameCanvas.largeFont);
                GameCanvas.gaugeTop.setColor(0xffffff);
                GameCanvas.gaugeTop.setSize(this.width - (GameCanvas.padding << 2), this.height - GameCanvas.padding * 5 - (GameCanvas.rowHeight << 1));
                GameCanvas.gaugeTop.setText(SkillTable.describeById((int) this.itemId));
                GameCanvas.resetScroll();
                GameCanvas.scrollOffset = 0;
                this.columnWidths = new int[1];
                this.columnWidths[0] = this.listWidth - GameCanvas.padding;
                GameCanvas.recordList.setup(this.width, this.height - (GameCanvas.rowHeight << 1), GameCanvas.largeFont, this.width - 10, GameCanvas.rowHeight, 0, this.columnWidths);
                this.listHeight = GameCanvas.gaugeTop.viewHeight;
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
                layoutOptions();
                break;
            case 14:
                initScoreView();
                break;
            case 16: {
                // Each entry into mode 16 starts the submit sequence at stage 0.
                this.flagByte = 0;
                GameCanvas.gaugeTop.setSize(200, this.height);
                GameCanvas.gaugeTop.setColor(0xffffff);
                GameCanvas.gaugeTop.setText("  ");
                GameCanvas.gaugeBottom.setSize(200, this.height);
                GameCanvas.gaugeBottom.setColor(0xffffff);
                GameCanvas.gaugeBottom.setText("  ");
                System.out.println("----------------- state score submit ------------");
                break;
            }
            default:
                break;
        }
        // Both fields take the mode just run. The lastCommand checks in mode 1 read it before
        // this point, so there it still names the mode run before.
        this.mode = mode;
        this.lastCommand = this.mode;
    }

    private void layoutBrowser() {
        if (GameCanvas.currentState == -10) {
            return;
        }
        this.listWidth = 77 + (GameCanvas.padding << 1);
        this.listX = this.originX + this.width - (GameCanvas.padding << 2) - this.listWidth;
        this.itemHeight = GameCanvas.rowHeight + GameCanvas.padding;
        int i = this.areaHeight - (this.itemHeight << 1);
        this.widths[0] = 58;
        this.colX[0] = this.originX + (this.width - (this.listX - this.originX) - (GameCanvas.padding << 2) - this.widths[0] >> 1);
        // This is the combined width of the level row: the image plus two digits and one spare
        // cell. paintPanel uses it to centre the row under the 58-wide portrait box.
        this.imageIndex = 27 + BitmapFonts.charWidth[0] * ("99".length() + 1);
        this.columnWidths = new int[1];
        this.columnWidths[0] = this.listWidth - GameCanvas.padding;
        // The equipment list shows at most 4 rows, each itemHeight plus a 2-pixel gap.
        this.listHeight3 = (2 + itemHeight) * Math.min(4, (i / (2 + itemHeight)));
        GameCanvas.recordList.setup(this.listWidth, this.listHeight3, GameCanvas.largeFont,
                this.listWidth - 2 * GameCanvas.padding, this.itemHeight, 2, this.columnWidths);
        this.listY = this.contentY + (i - this.listHeight3 >> 1);
        this.rowY[0] = this.listY;
        for (int k = 0; k < this.slotButtons.length; k++) {
            this.slotButtons[k].currentFrame = 0;
            // A member state of 0 picks animation 18; any other state picks 4.
            if (ActionTable.hp[k] == 0) {
                this.slotButtons[k].setAnimation(18);
            } else
                this.slotButtons[k].setAnimation(4);
            // Each button sits at the horizontal centre of the 58x62 portrait box, 10 pixels above
            // its bottom edge.
            this.slotButtons[k].posX = this.colX[0] + 29;
            this.slotButtons[k].posY = (this.rowY[0] + 62) - 10;
            this.slotButtons[k].state = 2;
        }
        // The member shown first is the first occupied party slot. At least one slot must be
        // occupied, or memberIndex keeps its old value.
        for (int i3 = 0; i3 < 4; i3++)
            if (ActionTable.partySlots[i3] != -1) {
                this.memberIndex = ((byte) i3);
                break;
            }
        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null) {
            String[] strArray = new String[1];
            for (int j3 = 0; j3 < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; j3++) {
                if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][j3] == -1)
                    strArray[0] = "- 空 -";
                else
                    strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][j3]];
                GameCanvas.recordList.setRow(j3, strArray);
            }
        }
        this.colX[1] = this.originX + 2 * GameCanvas.padding;
        this.widths[1] = this.width - (this.colX[1] - this.originX << 1);
        this.rowY[1] = this.rowY[0] + this.listHeight3;
        GameCanvas.gaugeTop.setSize(this.widths[1] - 2 * GameCanvas.padding, GameCanvas.rowHeight << 1);
        GameCanvas.gaugeTop.setColor(0xffffff);
        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][0] != -1)
            GameCanvas.gaugeTop.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1)));
        else
            GameCanvas.gaugeTop.setText("- 空 -");
        GameCanvas.resetScroll();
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
        this.slotButtons[this.labels[this.memberIndex]].draw(g, 0, 0);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawRaisedBox(g, this.colX[0], ((this.rowY[0] + 62) - GameCanvas.padding) - 2,
                58, 11 + 2 * GameCanvas.padding, 1, 2);
        // The name strip image has 11-pixel rows, one per party id. The 40x11 clip shows one row,
        // and the image is shifted up by 11 times the id.
        g.setClip(this.colX[0] + 9, (this.rowY[0] + 62) - 2, 40, 11);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(ImageBank.images[GameCanvas.imgMenuName], this.colX[0] + 9, ((this.rowY[0] + 62) - 2) - 11 * ActionTable.partySlots[this.memberIndex], 20);
        this.iconX = this.colX[0] + (58 - this.imageIndex >> 1);
        this.iconMenu = ((this.rowY[0] + 62) - 2 + 11 + GameCanvas.padding);
        g.setClip(this.originX, this.originY, this.width, this.height);
        g.drawImage(ImageBank.images[GameCanvas.imgMenuLv], this.iconX, this.iconMenu, 20);
        drawBitmapText(g, new StringBuffer(String.valueOf(ActionTable.level[ActionTable.partySlots[this.memberIndex]])).toString(), this.iconX + this.imageIndex, this.iconMenu - 1,
                this.originX, this.width, GameCanvas.rowHeight, 24, (byte) 0);
        drawArrowIcon(g, this.colX[0] - GameCanvas.padding, this.rowY[0] + 23, (byte) 3);
        drawArrowIcon(g, ((this.colX[0] + 58) + GameCanvas.padding) - 14, this.rowY[0] + 23, (byte) 1);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // Row frames are drawn for every visible row even past the last item. Only the row equal
        // to top + i gets the highlight frame.
        for (int i = GameCanvas.recordList.visibleRows - 1; i >= 0; i--) {
            drawRaisedBox(g, this.listX, this.listY + i * (2 + this.itemHeight), this.listWidth, this.itemHeight, 1, 2);
            if (GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + i)
                drawInsetFrame(g, this.listX + 2, (this.listY + i * (2 + this.itemHeight)) + 2, this.listWidth - 4, this.itemHeight - 4, 14443264, 14443264, 2, 2);
        }
        // Text is drawn only for rows that exist, so a short list leaves empty frames.
        this.visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
        g.setColor(0xffffff);
        for (int i = this.visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {
            ItemRenderer.drawText(g, GameCanvas.recordList.items[i].columns[0],
                    this.listX, this.listY + (i - GameCanvas.recordList.topIndex) * (2 + this.itemHeight) + (this.itemHeight - GameCanvas.largeFont.getHeight() >> 1), this.listWidth, this.itemHeight, 17, false);
        }
        g.setClip(this.originX, this.originY, this.width, this.height);
        // The scroll bar appears only when the list has more items than visible rows.
        if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows)
            drawScrollBar(g, this.listX + this.listWidth + 1, this.listY + (GameCanvas.padding << 2), 8, this.listHeight3 - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
        paintCounter(g);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawRaisedBox(g, this.colX[1], this.rowY[1], this.widths[1], GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
        // The description is clipped to its box and shifted up by scrollOffset to scroll long
        // text.
        g.setClip(this.colX[1] + GameCanvas.padding, this.rowY[1] + GameCanvas.padding, this.widths[1] - (GameCanvas.padding << 1), GameCanvas.gaugeTop.viewHeight);
        GameCanvas.gaugeTop.draw(g, this.colX[1] + GameCanvas.padding, (this.rowY[1] + GameCanvas.padding) - GameCanvas.scrollOffset);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // Overlays are painted after the list so they cover it: the action list in state 1 and the
        // confirm dialog in state 2.
        if (this.menuState2 == 1)
            drawList(g, (byte) 0);
        else if (this.menuState2 == 2)
            drawDialog(g, true, true);
        GameCanvas.drawButton(g, this.originX + GameCanvas.padding,
                (this.originX + this.width) - GameCanvas.padding, (this.originY + this.height) - GameCanvas.padding, (byte) 2);
        GameCanvas.drawButton(g, this.originX + GameCanvas.padding,
                (this.originX + this.width) - GameCanvas.padding, (this.originY + this.height) - GameCanvas.padding, (byte) 1);
    }

    private void handleKey3(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.menuState2 == 0) {
                    // In state 0, moving the cursor also refreshes the description and resets its
                    // scroll.
                    GameCanvas.recordList.move(2);
                    if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                        GameCanvas.gaugeTop.setText("- 空 -");
                    else
                        GameCanvas.gaugeTop.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1)));
                    GameCanvas.resetScroll();
                } else if (this.menuState2 == 1) {
                    if (this.actionIndex > 0)
                        this.actionIndex--;
                } else if (this.menuState2 == 2) {
                    // In the confirm dialog the choice toggles between 0 and 1 and wraps in both
                    // directions.
                    this.answer--;
                    if (this.answer < 0)
                        this.answer = 1;
                }
                break;
            case 8:
                if (this.menuState2 == 0) {
                    GameCanvas.recordList.move(8);
                    if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                        GameCanvas.gaugeTop.setText("- 空 -");
                    else
                        GameCanvas.gaugeTop.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1)));
                    GameCanvas.resetScroll();
                } else if (this.menuState2 == 1) {
                    // The action cursor is clamped to the list ends, with no wrap.
                    if (this.actionList != null)
                        if (this.actionIndex < this.actionList.length - 1)
                            this.actionIndex++;
                } else if (this.menuState2 == 2) {
                    this.answer++;
                    if (this.answer > 1)
                        this.answer = 0;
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
                    } while (ActionTable.partySlots[this.memberIndex] == -1 || ActionTable.partySlots[this.memberIndex] > 3);
                    // pendingFlagY holds the index before the move. If the cycle came back to the
                    // same member, the list is not rebuilt. The selection is kept across members,
                    // so it must be a valid slot in the new member's equipment array.
                    if ((this.pendingFlagY != this.memberIndex) && (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null)) {
                        String[] strArray = new String[1];
                        GameCanvas.recordList.clear();
                        for (int k = 0; k < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; k++) {
                            if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k] == -1)
                                strArray[0] = "- 空 -";
                            else
                                strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k]];
                            GameCanvas.recordList.setRow(k, strArray);
                        }
                        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                            GameCanvas.gaugeTop.setText("- 空 -");
                        else
                            GameCanvas.gaugeTop.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1)));
                        GameCanvas.resetScroll();
                    }
                }
                break;
            case 5:
            case 10:
                if (this.menuState2 == 0) {
                    if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] != -1) {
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
                            setDialogBounds(130, GameCanvas.rowHeight * 3, (byte) 1);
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
                        ActionTable.addItem(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1));
                        ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] = -1;
                        ActionTable.refreshStats(ActionTable.partySlots[this.memberIndex]);
                        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null) {
                            String[] strArray = new String[1];
                            GameCanvas.recordList.clear();
                            for (int k = 0; k < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; k++) {
                                if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k] == -1)
                                    strArray[0] = "- 空 -";
                                else
                                    strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k]];
                                GameCanvas.recordList.setRow(k, strArray);
                            }
                            if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                                GameCanvas.gaugeTop.setText("- 空 -");
                            else
                                GameCanvas.gaugeTop.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1)));
                            GameCanvas.resetScroll();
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
                    } while (ActionTable.partySlots[this.memberIndex] == -1 || ActionTable.partySlots[this.memberIndex] > 3);
                    if ((this.pendingFlagY != this.memberIndex) && (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null)) {
                        GameCanvas.recordList.clear();
                        String[] strArray = new String[1];
                        for (int k = 0; k < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; k++) {
                            if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k] == -1)
                                strArray[0] = "- 空 -";
                            else
                                strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k]];
                            GameCanvas.recordList.setRow(k, strArray);
                        }
                        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                            GameCanvas.gaugeTop.setText("- 空 -");
                        else
                            GameCanvas.gaugeTop.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], (byte) 1)));
                        GameCanvas.resetScroll();
                    }
                }
                break;
            case 11:
                if (this.menuState2 == 0) {
                    // Back from the list returns to mode 0. Going through runCommand also records
                    // this mode as lastCommand, so the next mode 1 layout sees it. In states 1
                    // and 2 back only closes the overlay.
                    this.mode = 0;
                    runCommand(this.mode);
                } else if ((this.menuState2 == 1) || (this.menuState2 == 2))
                    this.menuState2 = 0;
                break;
        }
    }
	
	private void paintDetail(Graphics g) {
		// The window frame is drawn under a full-screen clip, and later drawing is then limited to
		// the window.
		g.setClip(0, 0, 240, 320);
		drawTopBar(g, originX, originY, width, height);
		drawBadge(g, originX + ((width - 72) >> 1), originY + 6, (byte) 0);
		g.setClip(originX, originY, width, height);

		// This centres the 58-pixel portrait box inside an iconMenuId-wide column.
		iconX = originX + ((GameCanvas.padding * 3) >> 1) + ((iconMenuId - 58) >> 1);
		
		// 绘制图片背景
		drawSunkenBox(g, iconX, rowY[0], 58, 62);
		// The slot button may change the clip, so it is reset before the next box is drawn.
		slotButtons[labels[memberIndex]].draw(g, 0, 0);
		g.setClip(originX, originY, width, height);
		drawRaisedBox(g, iconX, rowY[0] + 62 - GameCanvas.padding - 2, 58, 11 + (GameCanvas.padding << 1), 1, 2);
		g.setClip(iconX + 9, rowY[0] + 62 - 2, 40, 11);
		// The tag image is a vertical strip of 11-pixel frames. Shifting it up by 11 per member id
		// and clipping to 40x11 shows a single frame.
		g.drawImage(ImageBank.images[GameCanvas.imgMenuName], iconX + 9, rowY[0] + 62 - 2 - 11*ActionTable.partySlots[memberIndex], 20);
		// 绘制左右切换
		drawArrowIcon(g, iconX - 14 + GameCanvas.padding, rowY[0] + 23, (byte) 3);
		drawArrowIcon(g, iconX + 58 - GameCanvas.padding, rowY[0] + 23, (byte) 1);

		g.setClip(originX, originY, width, height);
		// The level icon is centred in the 58-pixel box, and the level number is drawn just to its
		// right at iconX + imageIndex.
		iconX += (58 - imageIndex) >> 1;
		iconMenu = rowY[0] + 62 - GameCanvas.padding + 11 + (GameCanvas.padding << 1);
		g.drawImage(ImageBank.images[GameCanvas.imgMenuLv], iconX, iconMenu, 20);
		drawBitmapText(g, (new StringBuffer()).append(ActionTable.level[ActionTable.partySlots[memberIndex]]).toString(), iconX + imageIndex, iconMenu - 1, colX[0], width, GameCanvas.rowHeight, 0x18, (byte) 0);
		iconMenu += 7 + GameCanvas.padding;
		drawLeftIcon(g, colX[0], iconMenu + ((rowHeight[0] - 13) >> 1), (byte) 0);
		drawProgressBar(g, colX[0] + 25, iconMenu + (BitmapFonts.charHeight[0] - 2), ActionTable.exp[ActionTable.partySlots[memberIndex]], 1000, (byte) 0);
		drawBitmapText(g, (new StringBuffer()).append(ActionTable.exp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconMenu, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);

		iconMenu += rowHeight[0];
		drawLeftIcon(g, colX[0], iconMenu + ((rowHeight[0] - 13) >> 1), (byte) 1);
		int amount2;
		// Step 4 shows the saved pre-change values, step 3 animates toward the live values, and
		// any other step shows the live values directly.
		if (GameCanvas.cursorStep == 4) {
			amount2 = slotBuffer[0];
		} else if (GameCanvas.cursorStep == 3) {
			// During the count-up (cursorStep 3) the shown value moves linearly from the saved
			// slotBuffer value to the current stat as cursorTick falls from cursorMax to 0. For
			// example, with start 40, hp 100, max 10 and tick 5: 40 + 5*60/10 = 70. Integer
			// division truncates, and cursorMax must be nonzero here.
			amount2 = slotBuffer[0] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.hp[ActionTable.partySlots[memberIndex]] - slotBuffer[0]) / GameCanvas.cursorMax;
		} else {
			amount2 = ActionTable.hp[ActionTable.partySlots[memberIndex]];
		}
		drawProgressBar(g, colX[0] + 25, iconMenu + (BitmapFonts.charHeight[0] - 2), amount2, ActionTable.maxHp[ActionTable.partySlots[memberIndex]], (byte) 1);
		drawBitmapText(g, (new StringBuffer()).append(amount2).append("/").append(ActionTable.maxHp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconMenu, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);

		iconMenu += rowHeight[0];
		drawLeftIcon(g, colX[0], iconMenu + ((rowHeight[0] - 13) >> 1), (byte) 2);
		int amount3;
		if( GameCanvas.cursorStep == 4)
		{
			amount3 = slotBuffer[1];
		}else
		if (GameCanvas.cursorStep == 3) {
			amount3 = slotBuffer[1] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.mp[ActionTable.partySlots[memberIndex]] - slotBuffer[1]) / GameCanvas.cursorMax;
		} else {
			amount3 = ActionTable.mp[ActionTable.partySlots[memberIndex]];
		}
		drawProgressBar(g, colX[0] + 25, iconMenu + (BitmapFonts.charHeight[0] - 2), amount3, ActionTable.maxMp[ActionTable.partySlots[memberIndex]], (byte) 2);	
		drawBitmapText(g, (new StringBuffer()).append(amount3).append("/").append(ActionTable.maxMp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconMenu, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);
		
		g.setClip(originX, originY, width, height);
		iconX = originX + width - ((GameCanvas.padding * 3) >> 1) - widths[0];
		iconMenu = rowY[0] + GameCanvas.padding + (GameCanvas.padding >> 1);

		// 绘制属性框
		drawSunkenBox(g, iconX, rowY[0], widths[0], 5*(rowHeight[1] + GameCanvas.padding));

		
		iconX = iconX + ((widths[0] - 77) >> 1);
		for (int i = 0; i < 5; i++) {
			if (GameCanvas.imgMenuWord8 != -1) {
				g.setClip(iconX + 1, iconMenu + (rowHeight[1] + GameCanvas.padding)*i, 77, 16);
				g.drawImage(ImageBank.images[GameCanvas.imgMenuWord8], iconX + 1, iconMenu + (rowHeight[1] + GameCanvas.padding)*i, 20);
			}

			// 绘制属性图标
			if (GameCanvas.imgMenuWord7 != -1) {
				g.setClip(iconX + (GameCanvas.padding << 1), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + 1 - 1, 29, 14);
				// The stat icon strip uses 14-pixel frames, one per row index, selected the same
				// way as the member tag.
				g.drawImage(ImageBank.images[GameCanvas.imgMenuWord7], iconX + (GameCanvas.padding << 1), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + 1 - 1 - 14*(byte) i, 20);
			}
			
			// 绘制属性数值
			if(i == 0) {
				int amount4;
				if(GameCanvas.cursorStep == 4) {
					amount4 = slotBuffer[2];
				}
				else if (GameCanvas.cursorStep == 3) {
					amount4 = slotBuffer[2] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.attack[ActionTable.partySlots[memberIndex]] - slotBuffer[2]) / GameCanvas.cursorMax;
				} 
				else {
					amount4 = ActionTable.attack[ActionTable.partySlots[memberIndex]];
				}
				// While dirty, a stat number is drawn only once the animated value has reached the
				// live stat. Mid-animation numbers stay hidden, and so do step-4 values that
				// differ from the live stat.
				if((dirty)) {
					if(amount4 == ActionTable.attack[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount4).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount4).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if (i == 1) {
				int amount5;
				if(GameCanvas.cursorStep == 4) {
					amount5 = slotBuffer[3];
				}
				else if (GameCanvas.cursorStep == 3) {
					amount5 = slotBuffer[3] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.defense[ActionTable.partySlots[memberIndex]] - slotBuffer[3]) / GameCanvas.cursorMax;
				} 
				else {
					amount5 = ActionTable.defense[ActionTable.partySlots[memberIndex]];
				}
				if((dirty)) {
					if(amount5 == ActionTable.defense[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount5).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount5).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if(i == 2) {
				int amount;
				if(GameCanvas.cursorStep == 4) {
					amount = slotBuffer[4];
				}
				else if (GameCanvas.cursorStep == 3) {
					amount = slotBuffer[4] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.agility[ActionTable.partySlots[memberIndex]] - slotBuffer[4]) / GameCanvas.cursorMax;
				} 
				else {
					amount = ActionTable.agility[ActionTable.partySlots[memberIndex]];
				}
				if(dirty) {
					if(amount == ActionTable.agility[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if(i == 3) {
				int amount;
				if(GameCanvas.cursorStep == 4) {
					amount = slotBuffer[5];
				}
				else if (GameCanvas.cursorStep == 3) {
					amount = slotBuffer[5] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.luck[ActionTable.partySlots[memberIndex]] - slotBuffer[5]) / GameCanvas.cursorMax;
				} 
				else {
					amount = ActionTable.luck[ActionTable.partySlots[memberIndex]];
				}
				if(dirty) {
					if(amount == ActionTable.luck[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if(i == 4) {
				int amount;
				if(GameCanvas.cursorStep == 4) {
					amount = slotBuffer[6];
				}
				else if (GameCanvas.cursorStep == 3) {
					amount = slotBuffer[6] + (GameCanvas.cursorMax - GameCanvas.cursorTick) * (ActionTable.spirit[ActionTable.partySlots[memberIndex]] - slotBuffer[6]) / GameCanvas.cursorMax;
				} 
				else {
					amount = ActionTable.spirit[ActionTable.partySlots[memberIndex]];
				}
				if(dirty) {
					if(amount == ActionTable.spirit[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
		}
		 paintCounter(g);
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
	}
	
	private void handleMoveKey(int keyCode) {
		switch (keyCode) {
		// Left and right switch members only in step 0, so the selected member cannot change
		// mid-animation.
		case 4:
			if (GameCanvas.cursorStep == 0) {
				// This wraps 0..3 and skips slots that are empty (-1) or hold an id above 3. At
				// least one slot must hold 0..3, or the loop never exits.
				do {
					if (--memberIndex < 0)
						memberIndex = 3;
				} while (ActionTable.partySlots[memberIndex] == -1
						|| ActionTable.partySlots[memberIndex] > 3);
			}
			break;
		case 6:
			if (GameCanvas.cursorStep == 0) {
				do {
					if (++memberIndex > 3)
						memberIndex = 0;
				} while (ActionTable.partySlots[memberIndex] == -1
						|| ActionTable.partySlots[memberIndex] > 3);
			}
			break;
		case 11:
			if (GameCanvas.cursorStep == 1) {
				// The tick is reset before switching, so the next screen's animation starts from
				// zero.
				GameCanvas.cursorTick = 0;
				mode = 1;
				runCommand(mode);
			} else if (GameCanvas.cursorStep == 0) {
				GameCanvas.cursorTick = 0;
				mode = 0;
				runCommand(mode);
			}
		}
	}
	
	private void layoutDetail() {
		colX[1] = 20;
		widths[1] = width - (colX[1] << 1);
		rowHeight[1] = GameCanvas.rowHeight << 1;
		rowY[1] = originY + height - iconOne - rowHeight[1] - (GameCanvas.padding << 1);
		listWidth = (width << 1) / 3;
		listX = originX + ((width - listWidth) >> 1);
		itemHeight = GameCanvas.rowHeight + GameCanvas.padding;
		rowHeight[0] = GameCanvas.rowHeight;
		gap = 0;
		// This centres the list vertically in the content area, leaving room below for the intro
		// box and for two rows.
		listY = contentY + ((areaHeight - rowHeight[1] - ((rowHeight[0] + gap) << 1)) >> 1);
		// appendByte starts from null, so actionList stays null when no slot qualifies. The
		// confirm key checks for this before opening the list.
		actionList = null;
		// In party mode 4 the list offers slots holding ids 0..3. Otherwise it offers ids 4 and
		// above. Empty slots (-1) are never offered.
		if (ActionTable.partyMode == 4) {
			for (int i = 0; i < 4; i++) {
				if ((ActionTable.partySlots[i]) >= 0 && (ActionTable.partySlots[i]) < 4)
					actionList = appendByte(actionList, ActionTable.partySlots[i]);
			}
		} else {
			for (int i = 0; i < 4; i++)
				if (ActionTable.partySlots[i] >= 4)
					actionList = appendByte(actionList, ActionTable.partySlots[i]);
		}
		layoutItems();
		
		blinkTimer = 3;
		menuState2 = 0;
		GameCanvas.gaugeTop.setSize(widths[1] - (GameCanvas.padding << 1), rowHeight[1]);
		GameCanvas.gaugeTop.setColor(0xffffff);
		if(ActionTable.partySlots[3] != -1) {
			GameCanvas.gaugeTop.setText(Strings.memberIntros[ActionTable.partySlots[3]]);
		} 
		else {
			GameCanvas.gaugeTop.setText("- 空 -");
		}
		GameCanvas.resetScroll();
	}
	
	private void handlePartyKey(int keyCode) {
		switch (keyCode) {
		case 2:
			if (menuState2 != 0) {
				// Up and down move only while the member list is open (state 1), and they stay
				// within the list's bounds.
				if (menuState2 == 1 && actionIndex > 0)
					actionIndex--;
		    }			
			break;
		case 8:
			if (menuState2 != 0) {
				if (menuState2 == 1 && actionList != null && actionIndex < actionList.length - 1)
					actionIndex++;
			}
			break;			
		case 5: 
		case 10:	
		    // The first confirm opens the list with the first entry selected. The next confirm
		    // performs the swap.
		    if (menuState2 == 0) {
				if(actionList != null) {
					menuState2 = 1;
					actionIndex = 0;
				}
			} 
		    else if (menuState2 == 1) {
				// This swaps the chosen member into slot blinkTimer (set to 3 in layoutDetail).
				// The slot that held the chosen member receives the old occupant, and the two
				// labels trade places with them. If the chosen member is already in that slot,
				// nothing changes.
				byte tmp1 = ActionTable.partySlots[blinkTimer];
				byte tmp2 = labels[blinkTimer];
				int i = 0;
				for (; i < 4; i++) {
					if (ActionTable.partySlots[i] == actionList[actionIndex]) {
						ActionTable.partySlots[i] = tmp1;
						tmp2 = labels[i];
						labels[i] = labels[blinkTimer];
						break;
					}
				}
				// actionList is built only from partySlots entries, so the search above normally
				// finds a match. Without one, this slot keeps its own label.
				ActionTable.partySlots[blinkTimer] = actionList[actionIndex];
				labels[blinkTimer] = tmp2;
 
				menuState2 = 0;
				// 交换位置后更新第4格成员的说明文字
				if(ActionTable.partySlots[3] != -1) {
					GameCanvas.gaugeTop.setText(Strings.memberIntros[ActionTable.partySlots[3]]);
				} 
				else {
					GameCanvas.gaugeTop.setText("- 空 -");
				}
				GameCanvas.resetScroll();
			}			
			break;
		case 11:
			// Back leaves the screen when the list is closed, and otherwise only closes the list.
			if (menuState2 == 0) {
				mode = 0;
				runCommand(mode);
			} else if (menuState2 == 1) {
				menuState2 = 0;
		    }
		    break;
		}
	}
	
	
	private void initTaskList() {
		String[] text = new String[1];
		columnWidths = new int[1];
		labelVisible = new boolean[ActionTable.taskCount];
		int index = 0;
		columnWidths[0] = width - (GameCanvas.padding << 3);
		GameCanvas.recordList.setup(width - (GameCanvas.padding << 2), height - GameCanvas.rowHeight - (GameCanvas.padding << 2), GameCanvas.largeFont, width - (GameCanvas.padding << 2), GameCanvas.rowHeight, 0, columnWidths);

		for (int i = 0; i < ActionTable.taskCount; i++) {
			// Only task ids from 56 up are listed, and their names are indexed from 0 by
			// subtracting 56. The row index advances only for listed tasks.
			if (ActionTable.taskIds[i] >= 56) {
				text[0] = Strings.taskNames[ActionTable.taskIds[i] - 56];
				// A mark is shown only for state 2 or 3 tasks that are finished. Every other task
				// keeps the default of false.
				if (AchievementTable.records[ActionTable.taskIds[i]].status == 2 || AchievementTable.records[ActionTable.taskIds[i]].status == 3) {
					if (AchievementTable.isFinished(ActionTable.taskIds[i])) {
						labelVisible[i] = true;
					}
				}
				else {
					labelVisible[i] = false;
				}
				GameCanvas.recordList.setRow(index++, text);
			}
		}
		
		if (lastCommand == 12) {
			System.out.println("从任务转过来的，到列表");
			GameCanvas.recordList.selected = cursorX;
			GameCanvas.recordList.topIndex = cursorY;
			// Returning from command 12 restores the earlier selection and scroll. If the list has
			// since shrunk, both are pulled back by one. For example, with size 5 and saved
			// selection 5, the selection becomes 4.
			if (cursorX + 1 > GameCanvas.recordList.size)
				GameCanvas.recordList.selected--;
			if (cursorY + cursorX > GameCanvas.recordList.size)
				GameCanvas.recordList.topIndex--;
		}
		
		menuState2 = 0;
		// With no rows, state 1 replaces the list with a message text. paintTaskList draws the
		// text box instead of the list in that state.
		if (GameCanvas.recordList.size == 0) {
			menuState2 = 1;
			GameCanvas.gaugeTop.clear();
			GameCanvas.gaugeTop.setColor(0xffffff);
			GameCanvas.gaugeTop.setSize(width - (GameCanvas.padding << 2), height - (GameCanvas.padding << 2));
			GameCanvas.gaugeTop.setText(Strings.taskTexts[3]);
		}
		System.out.println("--------------------initTaskList----------------");
	}
	private void paintTaskList(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawTopBar(g, originX, originY, width, height);
		drawBadge(g, originX + ((width - 72) >> 1), originY + 6, (byte) 6);
		g.setClip(originX, originY, width, height);
		
		g.setFont(GameCanvas.largeFont);
		if (menuState2 == 0) {
			visibleEnd = Math.min(GameCanvas.recordList.size,
					GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
			iconMenuId = 16;
			g.setColor(0xf3dd9c);
			// 行分割线
			for (int i = GameCanvas.recordList.visibleRows - 1; i > 0; i--) {
				g.fillRect(originX + (GameCanvas.padding << 1), contentY + GameCanvas.rowHeight
						* i, width - (GameCanvas.padding << 2), 1);
			}
			// 列表边框
			g.setColor(0x492f14);
			g.drawRect(originX + (GameCanvas.padding << 1), contentY, width
					- (GameCanvas.padding << 2) - 1, GameCanvas.recordList.visibleRows * GameCanvas.rowHeight - 1);
			// 绘制标题行图标
			iconX = originX + (GameCanvas.padding << 2);
			iconMenu = contentY
					+ ((GameCanvas.rowHeight - iconMenuId) >> 1);
			g.setColor(0xffffff);
			g.drawRect(iconX + 0, iconMenu + 0, iconMenuId, iconMenuId);
			g.drawRect(iconX + 2, iconMenu + 2, iconMenuId - 4, iconMenuId - 4);
			g.drawRect(iconX + 4, iconMenu + 4, iconMenuId - 8, iconMenuId - 8);
			g.drawRect(iconX + 5, iconMenu + 5, iconMenuId - 10, iconMenuId - 10);
			g.setColor(0xffffff);
			g.drawString(Strings.taskTexts[4], iconX + iconMenuId
					+ GameCanvas.padding, contentY + GameCanvas.textOffset, 0x14);

			// 绘制各行
			iconX = originX + (GameCanvas.padding * 3);
			for (int i = visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {
				// Row 0 of the box is the header, so list entry i sits one row lower.
				iconMenu = contentY + GameCanvas.rowHeight * (i - GameCanvas.recordList.topIndex + 1) + ((GameCanvas.rowHeight - iconMenuId) >> 1);
				g.setClip(originX, originY, width, height);
				boolean bool = false;

				// 绘制选中行
				if (i == GameCanvas.recordList.selected) {
					bool = true;
					g.setColor(0xdc6300);
					g.fillRect(originX + iconMenuId + (GameCanvas.padding << 2), iconMenu - 3, width - GameCanvas.padding*6 - iconMenuId - 2, GameCanvas.rowHeight - 1);
				}
				// 绘制图标边框
				g.setColor(0xffffff);
				g.drawRect(iconX, iconMenu + 1, iconMenuId - 2 , iconMenuId - 2);
				g.fillRect(iconX + 4, iconMenu + 4, iconMenuId - 10, iconMenuId - 10);

				g.setColor(0x59221a);

				if(labelVisible[GameCanvas.recordList.items[i].dataIndex]) {
					ItemRenderer.drawText(g, GameCanvas.recordList.items[i].columns[0], originX + iconMenuId + (GameCanvas.padding*5), contentY + GameCanvas.rowHeight * (i - GameCanvas.recordList.topIndex + 1) + GameCanvas.textOffset, width - GameCanvas.padding * 9, GameCanvas.rowHeight, 0x14, bool);
				}
				else {
					ItemRenderer.drawText(g, GameCanvas.recordList.items[i].columns[0], originX + iconMenuId + (GameCanvas.padding*5), contentY + GameCanvas.rowHeight * (i - GameCanvas.recordList.topIndex + 1) + GameCanvas.textOffset, width - (GameCanvas.padding << 3), GameCanvas.rowHeight, 0x14, bool);
				}
			}
			GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 1);
		} else if (menuState2 == 1) {
			GameCanvas.gaugeTop.draw(g, originX + (GameCanvas.padding << 1), originY + GameCanvas.padding, 0x11, 0, true);
		}

		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
	}

    private void paintPanel2(Graphics graphics) {
        // Each painter starts from a full 240x320 clip because the previous frame's last setClip
        // is still in effect on the Graphics object.
        graphics.setClip(0, 0, 240, 320);
        drawTopBar(graphics, originX, originY, width, height);
        if (this.menuState2 == 0 || this.menuState2 == 1) {
            GameCanvas.updateScroll();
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
        if (GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
            graphics.setClip(originX, originY, width, height);
            drawScrollBar(graphics, originX + width - (GameCanvas.padding << 2),
                    contentY + (GameCanvas.padding << 2), 8, listHeight - (GameCanvas.padding << 3),
                    Math.min(GameCanvas.gaugeTop.contentHeight(),
                            GameCanvas.scrollOffset), GameCanvas.gaugeTop.contentHeight(),
                    Math.min(GameCanvas.gaugeTop.contentHeight(), GameCanvas.gaugeTop.viewHeight));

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
                        GameCanvas.recordList.items[0].columns[0],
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
                        GameCanvas.recordList.items[0].columns[0],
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

    /**
     * Key handling for this panel. States: 0 = item view, 1 = item view with discard available, 2
     * = record selector, 3 = yes/no choice, 4 = final confirmation.
     */
    private void handleKey4(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.menuState2 <= 2) {
                    if (GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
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
                    this.mode = 11;
                    runCommand(this.mode);
                }
                break;
            case 6:
                break;
            case 8:
                if (this.menuState2 <= 2) {
                    if (GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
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
                    this.mode = 11;
                    runCommand(this.mode);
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
                graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord5],
                        textX, textY - icon * 13, Graphics.TOP | Graphics.LEFT);

            }

        }

        paintCounter(graphics);
        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 2);

        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 1);

    }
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
        GameCanvas.recordList.setup(listWidth, listHeight, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1), rowHeight[0], 2, columnWidths);
        // Centres the list inside the space left above the gauge box.
        rowY[0] = contentY + (innerHeight - listHeight >> 1);
        groupTable = new byte[] { 0, 1, 4, 5 };
        cursor = 0;
        confirming = true;
        direction = 0;
        loadGroup();
        // The flags are cleared before the scan so that only the entries present now set them. If
        // itemCount is 0, all flags stay false.
        ActionTable.blueprintType0 = false;
        ActionTable.blueprintType2Sub0 = false;
        ActionTable.blueprintType2Sub2 = false;
        ActionTable.blueprintType2Sub1 = false;
        ActionTable.blueprintType2Sub3 = false;
        ActionTable.blueprintType3 = false;
        ActionTable.blueprintType4 = false;
        if (ActionTable.itemCount > 0) {
            for (int entry = ActionTable.itemCount - 1; entry >= 0; entry--) {
                // Only type-5 entries count. A duplicate id just sets the same flag again.
                if (ActionTable.items[entry].type == 5) {
                    if (ActionTable.items[entry].id == 202) {
                        ActionTable.blueprintType0 = true;
                    }

                    if (ActionTable.items[entry].id == 203) {
                        ActionTable.blueprintType2Sub0 = true;
                    }

                    if (ActionTable.items[entry].id == 204) {
                        ActionTable.blueprintType2Sub1 = true;
                    }

                    if (ActionTable.items[entry].id == 205) {
                        ActionTable.blueprintType2Sub2 = true;
                    }

                    if (ActionTable.items[entry].id == 206) {
                        ActionTable.blueprintType2Sub3 = true;
                    }

                    if (ActionTable.items[entry].id == 207) {
                        ActionTable.blueprintType3 = true;
                    }

                    if (ActionTable.items[entry].id == 208) {
                        ActionTable.blueprintType4 = true;
                    }

                }

            }

        }

        GameCanvas.gaugeTop.setSize(width - (colX[0] - originX << 1) - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
        GameCanvas.gaugeTop.setColor(16777215);
        // cursor was reset to 0 above, so the first group's text is shown.
        GameCanvas.gaugeTop.setText(Strings.groupDescriptions[groupTable[cursor]]);
        GameCanvas.resetScroll();
        actionList = new byte[] { 3, 1 };
        layoutItems();
        menuState2 = 0;
        scrollOffset = 0;
    }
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

        // Clamped to size so a partly filled last page does not index past the rows.
        visibleEnd = Math.min(GameCanvas.recordList.size,
                GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
        graphics.setClip(originX, originY, width, height);
        // Empty row boxes are still drawn for every visible slot, even when the list has fewer
        // rows.
        for (int index = GameCanvas.recordList.visibleRows - 1; index >= 0; index--) {
            drawRaisedBox(graphics, listX, rowY[0] + index *
                    (rowHeight[0] + 2),
                    listWidth, rowHeight[0], 1, 2);
            // The selection frame is hidden while confirming or when the list is empty.
            if (GameCanvas.recordList.size > 0 && !confirming &&
                    GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + index) {
                drawInsetFrame(graphics, listX +
                                2, rowY[0] + index * (rowHeight[0] + 2) +
                                2, listWidth - 4,
                        rowHeight[0] - 4, 14443264, 14443264, 2, 2);
            }

        }

        for (int index = visibleEnd - 1; index >= GameCanvas.recordList.topIndex; index--) {
            // canCraft must have an entry for every row up to visibleEnd. Rows that cannot be
            // crafted are drawn grey.
            if (canCraft[index]) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(4473924);
            }

            ItemRenderer.drawText(graphics, GameCanvas.recordList.items[index].columns[0], listX,
                    rowY[0] + (index - GameCanvas.recordList.topIndex) * (rowHeight[0] + 2) + (rowHeight[0] -
                            GameCanvas.largeFont.getHeight() >> 1) +
                            GameCanvas.lineGap, listWidth,
                    rowHeight[0], Graphics.HCENTER |
                            Graphics.TOP,
                    false);
        }

        graphics.setClip(originX, originY, width, height);
        // The scroll bar appears only when the list has more rows than fit.
        if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
            drawScrollBar(graphics, listX + listWidth +
                    GameCanvas.padding, rowY[0] +
                    (GameCanvas.padding << 2), 8, listHeight - (GameCanvas.padding << 3),
                    GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
        }

        drawRaisedBox(graphics, colX[0],
                rowY[0] + listHeight, width - (colX[0] - originX << 1),
                GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
        // Gauge text is drawn only when the list has rows.
        if (GameCanvas.recordList.size > 0) {
            graphics.setClip(colX[0] + GameCanvas.padding, rowY[0] +
                    listHeight + GameCanvas.padding, width - (GameCanvas.padding << 1),
                    GameCanvas.gaugeTop.viewHeight - GameCanvas.padding);
            GameCanvas.gaugeTop.draw(graphics, colX[0] + GameCanvas.padding,
                    rowY[0] + listHeight + GameCanvas.padding - GameCanvas.scrollOffset);
        }

        paintCounter(graphics);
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
  
  /**
   * Key handling for the crafting layout. menuState2 is 0 for the group column or list (confirming
   * true means the group column has focus), 1 for the action menu, 2 for the yes/no prompt, 3 and
   * 5 for message dialogs, and 4 for the result message.
   */
  private void handleCraftKey(int key)
  {
    switch (key)
    {
    case 2: 
      if (this.menuState2 == 0)
      {
        if (this.confirming)
        {
          if (this.cursor > 0)
          {
            this.cursor -= 1;
            // The group column scrolls back when the cursor reaches the top visible slot, so one
            // group above stays in view while any remain. For example, offset 2 with the cursor
            // moving from 3 to 2 gives offset 1.
            if ((this.scrollOffset > 0) && (this.cursor == this.scrollOffset)) {
              this.scrollOffset -= 1;
            }
            // The selection and top row are recorded before the list is cleared and reloaded for
            // the new group.
            this.cursorX = GameCanvas.recordList.selected;
            this.cursorY = GameCanvas.recordList.topIndex;
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            loadGroup();
            GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
            GameCanvas.resetScroll();
          }
          else
          {
            return;
          }
        }
        else
        {
          this.direction = -1;
          GameCanvas.tickCounter = 0;
          return;
        }
      }
      else
      {
        if (this.menuState2 == 1)
        {
          if (this.actionIndex <= 0) {
            return;
          }
          this.actionIndex -= 1;
          return;
        }
        if (this.menuState2 == 2)
        {
          // answer alternates between 0 and 1, and 0 confirms in state 2 under keys 5 and 10.
          this.answer = (byte)(this.answer - 1);
          if (this.answer < 0) {
            this.answer = 1;
          }
        }
        else
        {
          return;
        }
      }
      return;
    case 8: 
      if (this.menuState2 == 0)
      {
        if (this.confirming)
        {
          if (this.cursor < this.groupTable.length - 1)
          {
            this.cursor += 1;
            // Scroll forward only when the cursor reaches the last visible slot and groups remain
            // past the window.
            if ((this.scrollOffset + GameCanvas.recordList.visibleRows < this.groupTable.length) && (this.cursor == this.scrollOffset + GameCanvas.recordList.visibleRows - 1)) {
              this.scrollOffset += 1;
            }
            this.cursorX = GameCanvas.recordList.selected;
            this.cursorY = GameCanvas.recordList.topIndex;
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            loadGroup();
            GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
            GameCanvas.resetScroll();
          }
          else
          {
            return;
          }
        }
        else
        {
          this.direction = 1;
          GameCanvas.tickCounter = 0;
          return;
        }
      }
      else
      {
        if (this.menuState2 == 1)
        {
          if ((this.actionList == null) || (this.actionIndex >= this.actionList.length - 1)) {
            return;
          }
          this.actionIndex += 1;
          return;
        }
        if (this.menuState2 == 2)
        {
          this.answer = ((byte)(this.answer + 1));
          if (this.answer > 1) {
            this.answer = 0;
          }
        }
        else
        {
          return;
        }
      }
      return;
    case 4: 
      if ((this.menuState2 == 0) && (!this.confirming))
      {
        this.confirming = true;
        GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
        GameCanvas.resetScroll();
      }
      else
      {
        return;
      }
      break;
    case 6: 
      // Focus moves to the list only when it has rows, since the selected row is then read through
      // indexMap.
      if ((this.menuState2 == 0) && (this.confirming) && (GameCanvas.recordList.size > 0))
      {
        this.confirming = false;
        if (this.indexMap != null)
        {
          GameCanvas.gaugeTop.setText(describeRequirements(this.indexMap[GameCanvas.recordList.selected]));
          GameCanvas.resetScroll();
        }
      }
      else
      {
        return;
      }
      break;
    case 10: 
    case 5: 
      if (this.menuState2 == 0)
      {
        if ((this.confirming) || (GameCanvas.recordList.size <= 0)) {
          return;
        }
        // crafting needs the blueprint for the result's type
        boolean hasMaterials = true;
        // The result's type, and for type 2 also its subType, picks which ActionTable blueprint
        // flag must be set. Other types, and type-2 subtypes outside 0..3, pass because
        // hasMaterials starts true.
        ActionSlot material = new ActionSlot(AttrTable.recipeResults[this.indexMap[GameCanvas.recordList.selected]], (byte)1);
        if (material.type == 0)
        {
          if (ActionTable.blueprintType0) {
            hasMaterials = true;
          } else {
            hasMaterials = false;
          }
        }
        else if (material.type == 2)
        {
          if (material.subType == 0)
          {
            if (ActionTable.blueprintType2Sub0) {
              hasMaterials = true;
            } else {
              hasMaterials = false;
            }
          }
          else if (material.subType == 1)
          {
            if (ActionTable.blueprintType2Sub1) {
              hasMaterials = true;
            } else {
              hasMaterials = false;
            }
          }
          else if (material.subType == 2)
          {
            if (ActionTable.blueprintType2Sub2) {
              hasMaterials = true;
            } else {
              hasMaterials = false;
            }
          }
          else if (material.subType == 3)
          {
            if (ActionTable.blueprintType2Sub3) {
              hasMaterials = true;
            } else {
              hasMaterials = false;
            }
          }
        }
        else if (material.type == 3)
        {
          if (ActionTable.blueprintType3) {
            hasMaterials = true;
          } else {
            hasMaterials = false;
          }
        }
        else if (material.type == 4)
        {
          if (ActionTable.blueprintType4) {
            hasMaterials = true;
          } else {
            hasMaterials = false;
          }
        }
        if (hasMaterials)
        {
          this.menuState2 = 1;
          this.actionIndex = 0;
          return;
        }
        else
        {
          // The dialog is as wide as the message plus padding on both sides.
          this.menuState2 = 5;
          setDialogBounds(
            GameCanvas.largeFont.stringWidth("没有图纸前不能合成") + 
            (GameCanvas.padding << 1), GameCanvas.rowHeight * 3, (byte)0);
          this.message = "没有图纸前不能合成";
          return;
        }
      }
      else if (this.menuState2 == 1)
      {
        // Only actions 1 and 3 are handled; any other entry leaves the action menu open.
        switch (this.actionList[this.actionIndex])
        {
        case 1: 
          this.menuState2 = 0;
          break;
        case 3: 
          // canCraft is indexed by list row, while the recipe tables are reached through indexMap.
          if (this.canCraft[GameCanvas.recordList.selected])
          {
            this.menuState2 = 2;
            setDialogBounds(130, GameCanvas.rowHeight * 3, (byte)1);
            this.message = "确认合成吗？";
          }
          else
          {
            this.menuState2 = 3;
            setDialogBounds(130, GameCanvas.rowHeight * 3, (byte)0);
            this.message = "没有足够的资源";
          }
          break;
        }
        return;
      }
      else
      {
        if (this.menuState2 == 2)
        {
          if (this.answer == 0)
          {
            this.menuState2 = 4;
            setDialogBounds(
              130, GameCanvas.rowHeight * 3, (byte)0);
            this.message = (Strings.prompts[0] + 
              Strings.itemNames[AttrTable.recipeResults[this.indexMap[
              GameCanvas.recordList.selected]]]);
          }
          else
          {
            this.menuState2 = 0;
          }
          return;
        }
        // State 3 breaks to the shared reset at the end and returns to the list.
        if (this.menuState2 == 3) {
          break;
        }
        if (this.menuState2 == 4)
        {
          // Materials are consumed and the result is added only when the state-4 result message is
          // dismissed. Each material j of recipe r is removed in amount recipeAmounts[r][j], and
          // the result is added as a single item.
          this.menuState2 = 0;
          // consume the materials, then add the crafted item
          for (int j = 0; j < AttrTable.recipeMaterials[this.indexMap[
            GameCanvas.recordList.selected]].length; j++) {
            ActionTable.removeItem(new ActionSlot(AttrTable.recipeMaterials[this.indexMap[
              GameCanvas.recordList.selected]][j], (byte)1), AttrTable.recipeAmounts[
              this.indexMap[GameCanvas.recordList.selected]][j]);
          }
          ActionTable.addItem(new ActionSlot(AttrTable.recipeResults[this.indexMap[GameCanvas.recordList.selected]], (byte)1));
          
          // Crafting changes the list, so the old row and top row are saved before it is rebuilt.
          // If the old top row plus visibleRows now runs past the end, both step back one, floored
          // at 0. For example, size 5, visibleRows 4 and old top 2 give top 1.
          this.cursorX = GameCanvas.recordList.selected;
          this.cursorY = GameCanvas.recordList.topIndex;
          GameCanvas.recordList.clear();
          loadGroup();
          if (this.cursorY + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size)
          {
            GameCanvas.recordList.selected = Math.max(0, this.cursorX - 1);
            GameCanvas.recordList.topIndex = Math.max(0, this.cursorY - 1);
          }
          else
          {
            GameCanvas.recordList.selected = this.cursorX;
            GameCanvas.recordList.topIndex = this.cursorY;
          }
          GameCanvas.gaugeTop.setText(describeRequirements(this.indexMap[GameCanvas.recordList.selected]));
          GameCanvas.resetScroll();
          return;
        }
        else
        {
          return;
        }
      }
    // In state 0 this key leaves through runCommand(0). States 1 and 5 close back to the list, and
    // other states ignore it.
    case 11: 
      if (this.menuState2 == 0)
      {
        this.mode = 0;runCommand(this.mode);return;
      }
      if ((this.menuState2 != 1) && (this.menuState2 != 5)) {
        return;
      }
      break;
    default: 
      return;
    }
    // Every break lands here, closing any dialog and returning to the list state.
    this.menuState2 = 0;
  }
  
  /**
   * Lays out the crafting panel and picks its groups from the stage, starting with the group
   * column focused.
   */
  private void initCraftLayout()
  {
    // Nothing is laid out while currentState is -10.
    if (GameCanvas.currentState == -10) {
      return;
    }
    this.colX[0] = (this.originX + GameCanvas.padding * 3);
    this.rowHeight[0] = (GameCanvas.rowHeight + GameCanvas.padding);
    
    // `+` binds tighter than `<<`, so this reserves (rowHeight + padding) * 2 for the description
    // box under the list. The local shadows the field listHeight.
    int listHeight = this.areaHeight - (GameCanvas.rowHeight + GameCanvas.padding << 1);
    this.listX = (this.colX[0] + 20 + (GameCanvas.padding << 2));
    // The list width is the panel width minus both outer margins, the 20-pixel group column with
    // its padding, and the 8-pixel scroll bar with its padding. With width 200 and padding 2: 200
    // - 12 - 24 - 12 = 152.
    this.listWidth = (this.width - (this.colX[0] - this.originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1)));
    this.columnWidths = new int[1];
    this.columnWidths[0] = (this.listWidth - GameCanvas.padding);
    // At most 4 rows are used. The row count comes from itemHeight + 2, but each row takes
    // rowHeight + 2.
    this.listHeight = ((this.rowHeight[0] + 2) * Math.min(4, 
      listHeight / (this.itemHeight + 2)));
    GameCanvas.recordList.setup(this.listWidth, this.listHeight, 
      GameCanvas.largeFont, this.listWidth - (GameCanvas.padding << 1), this.rowHeight[0], 2, this.columnWidths);
    
    // This centres the list in the space left above the description box.
    this.rowY[0] = (this.contentY + (listHeight - this.listHeight >> 1));
    // Even stages choose craft groups from achievement status; odd stages always use {1, 4}.
    if (Game.stage % 2 == 0)
    {
      if ((Game.stage == 0) && (AchievementTable.records[57].status == 2))
      {
        this.groupTable = new byte[] { 0, 3 };
      }
      else if ((Game.stage == 6) && ((AchievementTable.records[76].status == 2) || (AchievementTable.records[77].status == 2) || 
        (AchievementTable.records[78].status == 2) || (AchievementTable.records[84].status == 2) || 
        (AchievementTable.records[85].status == 2) || (AchievementTable.records[86].status == 2))) {
        this.groupTable = new byte[] { 0, 2, 3 };
      } else {
        this.groupTable = new byte[] { 0 };
      }
    }
    else {
      this.groupTable = new byte[] { 1, 4 };
    }
    this.cursor = 0;
    this.confirming = true;
    this.direction = 0;
    this.entries = null;
    String[] rows = new String[1];
    if (SkillTable.shopStock[Game.stage] != null) {
      for (int i = SkillTable.shopStock[Game.stage].length - 1; i >= 0; i--) {
        if (SkillTable.shopStock[Game.stage][i].type == SkillTable.categoryOf(this.groupTable[this.cursor])) {
          this.entries = appendEntry(this.entries, SkillTable.shopStock[Game.stage][i]);
        }
      }
    }
    if (this.entries != null)
    {
      sortEntries(this.entries);
      for (int i = 0; i < this.entries.length; i++)
      {
        rows[0] = Strings.itemNames[this.entries[i].id];
        
        GameCanvas.recordList.setRow(i, rows);
      }
    }
    GameCanvas.gaugeTop.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 
      1), GameCanvas.rowHeight << 1);
    GameCanvas.gaugeTop.setColor(16777215);
    GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
    GameCanvas.resetScroll();
    
    this.scrollOffset = 0;
    this.active2 = true;
    this.menuState2 = 0;
  }
  
  /**
   * Paints the group column, list, scroll bar, description box and any open dialog.
   */
  private void paintCraft(Graphics g)
  {
    // The clip is opened to 240 x 320 for the frame, then narrowed to the panel.
    g.setClip(0, 0, 240, 320);
    drawTopBar(g, this.originX, this.originY, this.width, this.height);
    drawBadge(g, this.originX + (this.width - 27 >> 1), this.originY + 6, (byte)11);
    
    g.setClip(this.originX, this.originY, this.width, this.height);
    drawRaisedBox(g, this.colX[0], this.rowY[0], 20 + (GameCanvas.padding << 1), this.listHeight - 1, 1, 2);
    // At most 4 group icons are drawn, starting at scrollOffset and never more than the groups or
    // the visible rows.
    for (int i = this.scrollOffset; i < this.scrollOffset + Math.min(this.groupTable.length, 
      Math.min(4, GameCanvas.recordList.visibleRows)); i++)
    {
      if (i == this.cursor)
      {
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawInsetFrame(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + GameCanvas.padding + (this.rowHeight[0] + 1) * (i - this.scrollOffset), 20, 
          20, 15981980, 15981980, 0, 2);
      }
      drawSlotIcon(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + GameCanvas.padding + (this.rowHeight[0] + 1) * (i - this.scrollOffset), this.groupTable[i]);
    }
    this.visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
    g.setClip(this.originX, this.originY, this.width, this.height);
    // Every visible slot gets a box even when fewer rows exist; the highlight appears only while
    // the list has focus.
    for (int i = GameCanvas.recordList.visibleRows - 1; 
      i >= 0; 
      i--)
    {
      drawRaisedBox(g, this.listX, this.rowY[0] + i * (this.rowHeight[0] + 2), this.listWidth, 
        this.rowHeight[0], 1, 2);
      if ((GameCanvas.recordList.size > 0) && (!this.confirming) && 
        (GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + i)) {
        drawInsetFrame(g, this.listX + 2, 
          this.rowY[0] + i * (this.rowHeight[0] + 2) + 2, this.listWidth - 4, 
          this.rowHeight[0] - 4, 14443264, 14443264, 2, 2);
      }
    }
    g.setColor(16777215);
    for (int i = this.visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT. Text is centred in the row by (rowHeight - font
      // height) >> 1.
      ItemRenderer.drawText(g, GameCanvas.recordList.items[i].columns[0], this.listX + 
      
        GameCanvas.padding, 
        
        this.rowY[0] + (i - GameCanvas.recordList.topIndex) * (this.rowHeight[0] + 2) + (this.rowHeight[0] - 
        GameCanvas.largeFont.getHeight() >> 1), this.listWidth, 
        
        this.rowHeight[0], 20, false);
    }
    g.setClip(this.originX, this.originY, this.width, this.height);
    if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
      drawScrollBar(g, this.listX + this.listWidth + GameCanvas.padding, 
        this.rowY[0] + (GameCanvas.padding << 2), 8, this.listHeight - (
        GameCanvas.padding << 3), GameCanvas.recordList.topIndex, 
        GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
    }
    drawRaisedBox(g, this.colX[0], this.rowY[0] + this.listHeight, this.width - (this.colX[0] - 
      this.originX << 1), GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
    // The description is drawn shifted up by GameCanvas.scrollOffset inside a clip one box high,
    // so only the scrolled window shows.
    if ((this.confirming) || (GameCanvas.recordList.size > 0))
    {
      g.setClip(this.colX[0] + GameCanvas.padding, this.rowY[0] + this.listHeight + GameCanvas.padding, this.width - (
        GameCanvas.padding << 1), GameCanvas.gaugeTop.viewHeight);
      GameCanvas.gaugeTop.draw(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + this.listHeight + GameCanvas.padding - 
        GameCanvas.scrollOffset);
    }
    paintCounter(g);
    
    g.setClip(this.originX, this.originY, this.width, this.height);
    // State 1 shows quantity with arrows above, below, left and right of it, and the total
    // underneath. Anchor 17 is Graphics.TOP | Graphics.HCENTER.
    if (this.menuState2 == 1)
    {
      drawDialog(g, false, true);
      g.setClip(this.originX, this.originY, this.width, this.height);
      g.setColor(16777215);
      g.drawString(this.quantity + "", this.originX + (this.width >> 1), this.clipY + (GameCanvas.rowHeight << 1) + 
        GameCanvas.textOffset, 17);
      
      int x = this.originX + (this.width - 8 >> 1);
      int y = this.clipY + (GameCanvas.rowHeight << 1);
      drawArrow(g, x, y - 2, 8, 2, 0, 15981980, 15981980);
      drawArrow(g, x, y - 4 - 1, 8, 2, 0, 15981980, 15981980);
      drawArrow(g, x, y + GameCanvas.rowHeight, 8, 2, 2, 15981980, 15981980);
      drawArrow(g, x, y + GameCanvas.rowHeight + 2 + 1, 8, 2, 2, 15981980, 
        15981980);
      drawArrow(g, x - (4 << 2), y + (GameCanvas.rowHeight - 8 >> 1), 4, 8, 3, 
        15981980, 15981980);
      drawArrow(g, x + (4 << 2), y + (GameCanvas.rowHeight - 8 >> 1), 4, 8, 1, 
        15981980, 15981980);
      g.setColor(16777215);
      g.drawString("总共:" + this.pageCount, this.originX + (this.width >> 
        1), y + (GameCanvas.rowHeight << 1) + GameCanvas.textOffset, 17);
    }
    else if (this.menuState2 == 2)
    {
      // State 2 shows the unit price held in pageIndex.
      drawDialog(g, true, false);
      g.setClip(this.originX, this.originY, this.width, this.height);
      g.setColor(16777215);
      g.drawString("单价：" + this.pageIndex, this.originX + (this.width >> 1), 
        this.clipY + (GameCanvas.rowHeight << 1) + GameCanvas.textOffset, 17);
    }
    GameCanvas.drawButton(g, this.originX + GameCanvas.padding, 
      this.originX + this.width - GameCanvas.padding, 
      this.originY + this.height - GameCanvas.padding, (byte)2);
    // Button 1 is added only while the list has focus.
    if (!this.confirming) {
      GameCanvas.drawButton(g, this.originX + GameCanvas.padding, 
        this.originX + this.width - GameCanvas.padding, 
        this.originY + this.height - GameCanvas.padding, (byte)1);
    }
  }
  
  /**
   * Key handling for the shop layout. menuState2 is 0 for the group column or list, 1 for the
   * quantity picker, and 2 for a message dialog.
   */
  private void handleShopKey(int key)
  {
    // direction is cleared on every key; only keys 2 and 8 with the list focused set it again.
    this.direction = 0;
    switch (key)
    {
    case 2: 
      if (this.menuState2 == 0)
      {
        if (this.confirming)
        {
          if (this.cursor > 0)
          {
            this.cursor -= 1;
            if ((this.scrollOffset > 0) && (this.cursor == this.scrollOffset)) {
              this.scrollOffset -= 1;
            }
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            this.entries = null;
            String[] rows = new String[1];
            if (SkillTable.shopStock[Game.stage] != null) {
              for (int i = SkillTable.shopStock[Game.stage].length - 1; i >= 0; i--) {
                if (SkillTable.shopStock[Game.stage][i].type == SkillTable.categoryOf(this.groupTable[this.cursor])) {
                  this.entries = appendEntry(this.entries, SkillTable.shopStock[Game.stage][i]);
                }
              }
            }
            if (this.entries != null)
            {
              sortEntries(this.entries);
              for (int i = 0; i < this.entries.length; i++)
              {
                rows[0] = Strings.itemNames[this.entries[i].id];
                
                GameCanvas.recordList.setRow(i, rows);
              }
            }
            GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
            GameCanvas.resetScroll();return;
          }
        }
        else
        {
          this.direction = -1;
          GameCanvas.tickCounter = 0;return;
        }
      }
      else
      {
        if (this.menuState2 == 1)
        {
          this.quantity -= 10;
          // Stepping down by 10 clamps any result below 2 to 1, so 5 - 10 gives 1. With price 15,
          // quantity 11 totals 165.
          if (this.quantity < 2) {
            this.quantity = 1;
          }
          this.pageCount = (this.quantity * this.pageIndex);
        }
        else
        {
          return;
        }break;
      }
      break;
    case 8: 
      if (this.menuState2 == 0)
      {
        if (this.confirming)
        {
          if (this.cursor < this.groupTable.length - 1)
          {
            this.cursor += 1;
            if ((this.scrollOffset + GameCanvas.recordList.visibleRows < this.groupTable.length) && (this.cursor == this.scrollOffset + GameCanvas.recordList.visibleRows - 1)) {
              this.scrollOffset += 1;
            }
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            this.entries = null;
            String[] rows = new String[1];
            if (SkillTable.shopStock[Game.stage] != null) {
              for (int i = SkillTable.shopStock[Game.stage].length - 1; i >= 0; i--) {
                if (SkillTable.shopStock[Game.stage][i].type == SkillTable.categoryOf(this.groupTable[this.cursor])) {
                  this.entries = appendEntry(this.entries, SkillTable.shopStock[Game.stage][i]);
                }
              }
            }
            if (this.entries != null)
            {
              sortEntries(this.entries);
              for (int i = 0; i < this.entries.length; i++)
              {
                rows[0] = Strings.itemNames[this.entries[i].id];
                
                GameCanvas.recordList.setRow(i, rows);
              }
            }
            GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
            GameCanvas.resetScroll();return;
          }
        }
        else
        {
          this.direction = 1;
          GameCanvas.tickCounter = 0;return;
        }
      }
      else
      {
        if (this.menuState2 == 1)
        {
          this.quantity += 10;
          // Stepping up by 10 clamps to entryIndex, the cap fixed when the picker opened.
          if (this.quantity > this.entryIndex) {
            this.quantity = this.entryIndex;
          }
          this.pageCount = (this.quantity * this.pageIndex);
        }
        else
        {
          return;
        }break;
      }
      break;
    case 4: 
      if (this.menuState2 == 0)
      {
        if (!this.confirming)
        {
          this.confirming = true;
          GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
          GameCanvas.resetScroll();return;
        }
      }
      else if ((this.menuState2 == 1) && (this.quantity > 1))
      {
        this.quantity -= 1;
        this.pageCount = (this.quantity * this.pageIndex); return;
      }
      break;
    case 6: 
      if (this.menuState2 == 0)
      {
        if ((this.confirming) && (GameCanvas.recordList.size > 0))
        {
          this.confirming = false;
          if (this.entries != null)
          {
            GameCanvas.gaugeTop.setText(SkillTable.describe(
              this.entries[GameCanvas.recordList.selected]));
            GameCanvas.resetScroll();return;
          }
        }
      }
      else if ((this.menuState2 == 1) && (this.quantity < this.entryIndex))
      {
        this.quantity += 1;
        this.pageCount = (this.quantity * this.pageIndex); return;
      }
      break;
    case 10: 
    case 5: 
      if (this.menuState2 == 0)
      {
        if ((this.confirming) || (GameCanvas.recordList.size <= 0)) {
          return;
        }
        setDialogBounds(130, GameCanvas.rowHeight * 6, (byte)0);
        // 99 is the cap when no inventory stack matches the entry.
        this.entryIndex = 99;
        this.currentEntry = this.entries[GameCanvas.recordList.selected];
        this.pageIndex = SkillTable.priceOf(this.currentEntry);
        if (this.pageIndex <= ActionTable.money)
        {
          // a stack holds at most 99, so the room left caps the purchase
          if ((ActionTable.items != null) && (this.currentEntry != null)) {
            for (int i = ActionTable.items.length - 1; i >= 0; i--) {
              if (ActionSlot.compare(ActionTable.items[i], 
                this.currentEntry) == 0)
              {
                this.entryIndex = (99 - ActionTable.items[i].count);
                break;
              }
            }
          }
          // A full stack leaves a cap of 0, so the message dialog (state 2) opens instead of the
          // quantity picker.
          if (this.entryIndex == 0)
          {
            this.message = "道具数量已满";
            this.menuState2 = 2;
          }
          else
          {
            this.menuState2 = 1;
            this.quantity = 1;
            this.pageCount = this.pageIndex;
            // The cap is then limited by what the money buys. For example, holding 95, money 250
            // and price 30 give min(4, 250 / 30 = 8) = 4.
            this.entryIndex = Math.min(this.entryIndex, ActionTable.money / this.pageIndex);
            this.message = "购买";
          }
        }
        else
        {
          this.menuState2 = 2;
          this.message = "没有足够的金钱";
        }
        return;
      }
      if (this.menuState2 == 1)
      {
        this.menuState2 = 0;
        // quantity never exceeds the cap of at most 99, so the byte cast keeps its value. Every
        // quantity change keeps pageCount equal to quantity times price.
        ActionTable.addItem(new ActionSlot(this.currentEntry.id, (byte)this.quantity));
        ActionTable.money -= this.pageCount;
      }
      else
      {
        if (this.menuState2 != 2) {
          return;
        }
        this.menuState2 = 0;
        // The message text tells the two state-2 dialogs apart. Only the money dialog switches the
        // host to menu mode 2 when dismissed; the full-stack one returns to the list.
        if (this.message.equals("没有足够的金钱"))
        {
          this.host.menuMode = 2;
          this.host.world.controller.show(this.host.menuMode, this.host.world);
          return;
        }
      }
      break;
    case 11: 
      if (this.menuState2 == 1)
      {
        this.menuState2 = 0;
      }
      else
      {
        if (this.menuState2 != 0) {
          return;
        }
        // A shop opened from an event returns to step 2 of the host dialog instead of leaving the
        // shop.
        if (Game.shopFromEvent)
        {
          this.host.state = 42;
          this.host.dialog.step = 2;
          this.active2 = false; return;
        }
        Game.leaveShop();
        this.host.state = 41;
        this.active2 = false;
        unload();
      }
      break;
    }
  }
  
  /**
   * Lays out the shop panel with name and count columns over inventory items, starting with the
   * group column focused.
   */
  private void initShopLayout()
  {
    if (GameCanvas.currentState == -10) {
      return;
    }
    this.colX[0] = (this.originX + GameCanvas.padding * 3);
    this.rowHeight[0] = GameCanvas.rowHeight;
    
    int listHeight = this.areaHeight - (GameCanvas.rowHeight << 1);
    this.listX = (this.colX[0] + 20 + (GameCanvas.padding << 2));
    this.listWidth = (this.width - (this.colX[0] - this.originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1)));
    this.columnWidths = new int[2];
    // The count column is sized to the sample "x 888"; the name column gets the remaining width.
    this.columnWidths[1] = GameCanvas.largeFont.stringWidth("x 888");
    this.columnWidths[0] = (this.listWidth - (GameCanvas.padding << 1) - this.columnWidths[1]);
    this.listHeight = ((this.rowHeight[0] + 2) * Math.min(4, 
      listHeight / (this.itemHeight + 2)));
    GameCanvas.recordList.setup(this.listWidth, this.listHeight, 
      GameCanvas.largeFont, this.listWidth - (GameCanvas.padding << 1), this.rowHeight[0], 2, this.columnWidths);
    
    this.rowY[0] = (this.contentY + (listHeight - this.listHeight >> 1));
    this.groupTable = new byte[] { 0, 1, 4, 5 };
    this.cursor = 0;
    this.confirming = true;
    this.direction = 0;
    this.entries = null;
    String[] rows = new String[2];
    if (ActionTable.items != null) {
      for (int i = 0; i < ActionTable.itemCount; i++) {
        // Only inventory items of the first group's category whose state is not 3 are listed.
        if ((ActionTable.items[i] != null) && (ActionTable.items[i].type == SkillTable.categoryOf(this.groupTable[this.cursor])) && (ActionTable.items[i].state != 3))
        {
          this.entries = appendEntry(this.entries, ActionTable.items[i]);
          
          rows[0] = Strings.itemNames[ActionTable.items[i].id];
          
          rows[1] = ("x " + ActionTable.items[i].count);
          GameCanvas.recordList.setRow(i, rows);
        }
      }
    }
    GameCanvas.gaugeTop.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 
      1), GameCanvas.rowHeight << 1);
    GameCanvas.gaugeTop.setColor(16777215);
    GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
    GameCanvas.resetScroll();
    
    this.menuState2 = 0;
    this.scrollOffset = 0;
  }
	
	private void paintList(Graphics g) {

		g.setClip(0, 0, 240, 320);
		
		drawTopBar(g, originX, originY, width, height);

	      drawBadge(g, originX + ((width - 27) >> 1), originY + 4 + 2, (byte) 12);
	      
        g.setClip(originX, originY, width, height);

		drawRaisedBox(g, colX[0], rowY[0], 20 + GameCanvas.padding * 2, listHeight
				- 1, 1, 2);

        // Draws at most 4 category icons, and never more than the list shows rows, starting at
        // scrollOffset. Icons step by rowHeight[0] + 1, while list rows step by rowHeight[0] + 2.
        for (int i2 = scrollOffset; i2 < scrollOffset
                + Math.min(groupTable.length,
                		Math.min(4, GameCanvas.recordList.visibleRows)); i2++) {
            if (i2 == cursor) {
                g.setClip(originX, originY, width, height);

                drawInsetFrame(g, colX[0] + GameCanvas.padding,
                		rowY[0] + GameCanvas.padding + (rowHeight[0] + 1)
                                * (i2 - scrollOffset), 20, 20, 0xF3DD9C, 0xF3DD9C,
                        0, 2);
            }
            
            drawSlotIcon(g, colX[0] + GameCanvas.padding,
            		rowY[0] + GameCanvas.padding + (rowHeight[0] + 1)
                            * (i2 - scrollOffset), groupTable[i2]
                            );
        }

		//set paintable region
        visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex
                + GameCanvas.recordList.visibleRows);
        
        g.setClip(originX, originY, width, height);
        
        for (int i2 = GameCanvas.recordList.visibleRows - 1; i2 >= 0; i2--) {

            drawRaisedBox(g, listX, rowY[0] + i2
                    * (rowHeight[0] + 2), listWidth, rowHeight[0], 1, 2);

            // The orange row highlight is shown only while the item list has focus and is not
            // empty.
            if(GameCanvas.recordList.size>0&&confirming==false){
                if (GameCanvas.recordList.selected == i2 + GameCanvas.recordList.topIndex) {
                    drawInsetFrame(g, listX + 2, rowY[0]
                            + i2 * (rowHeight[0] + 2) + 2, listWidth
                            - 4, rowHeight[0] - 4, 0xDC6300, 0xDC6300,
                            2, 2);
                }
            }
        }

        g.setColor(0xFFFFFF);

        for (int i2 = visibleEnd - 1; i2 >= GameCanvas.recordList.topIndex; i2--) {
        	
            boolean bSelected = false;

            if(i2==GameCanvas.recordList.selected) {
            	bSelected = true;
            }
            
            // Text is centred vertically in its row. For example, a 20 px row with a 14 px font
            // starts the text 3 px down.
            ItemRenderer.drawText(g, GameCanvas.recordList.items[i2].columns[0],
                    listX + GameCanvas.padding, rowY[0] + (i2 - GameCanvas.recordList.topIndex)
                            * (rowHeight[0] + 2)
                            + ((rowHeight[0] - GameCanvas.largeFont.getHeight()) >> 1), columnWidths[0],
                    rowHeight[0], Graphics.TOP | Graphics.LEFT,bSelected);
            ItemRenderer.drawText(g, GameCanvas.recordList.items[i2].columns[1],
                    listX + listWidth - GameCanvas.padding - columnWidths[1], rowY[0] + (i2 - GameCanvas.recordList.topIndex)
                            * (rowHeight[0] + 2)
                            + ((rowHeight[0] - GameCanvas.largeFont.getHeight()) >> 1), columnWidths[1],
                    rowHeight[0], Graphics.TOP | Graphics.RIGHT, bSelected);
                                  
        }

        g.setClip(originX, originY, width, height);
        
        // The scroll bar appears only when there are more rows than fit in view.
        if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
            // draw scroll bar
        	drawScrollBar(g, listX + listWidth + GameCanvas.padding, rowY[0] + (GameCanvas.padding << 2), 8,
        			listHeight - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex, GameCanvas.recordList.size,
        			GameCanvas.recordList.visibleRows);
        }

 ////////////////////////////////////     
		drawRaisedBox(g, colX[0], rowY[0] + listHeight, width - (colX[0] - originX << 1), (GameCanvas.rowHeight + GameCanvas.padding) << 1, 1,
				2);

       // The description box is painted while the category column has focus, or when the item list
       // has rows to describe.
       if(confirming||(!confirming&&GameCanvas.recordList.size>0)){  
    	   
        g.setClip(colX[0] + GameCanvas.padding, rowY[0] + listHeight + GameCanvas.padding, width - (GameCanvas.padding << 1),
        		GameCanvas.gaugeTop.viewHeight);

        GameCanvas.gaugeTop.draw(g, colX[0] + GameCanvas.padding, rowY[0]
                 + listHeight + GameCanvas.padding - GameCanvas.scrollOffset);
       }
       
        paintCounter(g);
        
        g.setClip(originX, originY, width, height);
        
        //List 相关
        if(menuState2==1){
        //do a selection dialog
        	drawDialog(g,true,true);
        	
            g.setClip(originX, originY, width, height);
            
            g.setColor(0xFFFFFF);

            // The dialog shows the quantity with double arrows above and below (step 10) and
            // single arrows left and right (step 1). These match the key handling in
            // handleSellKey.
            g.drawString(new StringBuffer().append(quantity).toString(), originX + (width >> 1), clipY + (GameCanvas.rowHeight << 1)
                     + (GameCanvas.textOffset), Graphics.TOP | Graphics.HCENTER);

             // draw number keys
            int tX = originX + ((width - 8) >> 1);
             int tY = clipY + (GameCanvas.rowHeight << 1);

            // up arrow (x2)
            drawArrow(g, tX, tY - 2, 8, 2, 0, 0xF3DD9C, 0xF3DD9C);
            drawArrow(g, tX, tY - 2 - 2 - 1, 8, 2, 0, 0xF3DD9C, 0xF3DD9C);

            // down arrow (x2)
            drawArrow(g, tX, tY + GameCanvas.rowHeight, 8, 2, 2, 0xF3DD9C, 0xF3DD9C);
            drawArrow(g, tX, tY + GameCanvas.rowHeight + 2 + 1, 8, 2, 2, 0xF3DD9C, 0xF3DD9C);

            // arrow on the left side
            drawArrow(g, tX - 16, tY + ((GameCanvas.rowHeight - 8) >> 1), 4, 8, 3, 0xF3DD9C,
            		0xF3DD9C);

            // arrow on the right side
            drawArrow(g, tX + 16, tY + ((GameCanvas.rowHeight - 8) >> 1), 4, 8, 1, 0xF3DD9C,
            		0xF3DD9C);
 
            g.setColor(0xFFFFFF);

            g.drawString(new StringBuffer().append("总共:").append(pageCount).toString(), originX + (width >> 1), tY
                    +  (GameCanvas.rowHeight << 1) + (GameCanvas.textOffset),
                    Graphics.TOP | Graphics.HCENTER);                      
        }
  
        GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
				(byte) 2);
        // The confirm button is shown only while the item list has focus.
        if(confirming==false){
            GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
            		(byte) 1);        	
        }

	}


	/**
	 * Key handler for the sell screen. Codes used: 2 up, 4 left, 5/10 confirm, 6 right, 8 down, 11
	 * cancel.
	 */
	private void handleSellKey(int key) {
		// direction is reset on every key, so it stays nonzero only for the key press that set it.
		direction=0;

        switch (key) {
    	case 2: // up
            if (menuState2 == 0) {
            	if(confirming==true){
            		if (cursor > 0) {
            			cursor--;

             			// Scrolls the category column up once the cursor reaches its top visible
             			// row. For example, with offset 2 and the cursor moving from 3 to 2, the
             			// offset becomes 1.
             			if(scrollOffset>0&&cursor==scrollOffset){
             				scrollOffset--;
            			}
             			
                    	// Rebuilds the item list for the new category. Items with state 3 are left
                    	// out. Each row keeps its index in ActionTable.items as dataIndex.
                    	GameCanvas.recordList.clear();
                    	GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                    	entries=null;
                        String[] caItemInfo = new String[2];
                        if (ActionTable.itemCount > 0) {
                            for (int i = 0; i < ActionTable.itemCount; i++) {
                            	if(ActionTable.items[i]!=null&&ActionTable.items[i].type==SkillTable.categoryOf(groupTable[cursor])
                            			&&ActionTable.items[i].state!=3) {
                                    appendEntry(entries, ActionTable.items[i]);
                                    caItemInfo[0] = Strings.itemNames[ActionTable.items[i].id];
                                    caItemInfo[1] = new StringBuffer().append("x ").append(ActionTable.items[i].count).toString();
                                
                                    GameCanvas.recordList.setRow(i, caItemInfo);
                            		
                            	}
                               
                            }
                        }
                                            
                        GameCanvas.gaugeTop.setText(Strings.groupDescriptions[groupTable[cursor]]);          
                        GameCanvas.resetScroll();
            			return;
                		
            		}
            	}else{
        			// In the item list, up only records direction -1 and restarts
        			// GameCanvas.tickCounter. The selection is not moved here.
        			direction = -1;
    				GameCanvas.tickCounter = 0;
            		return;
            	}
            	
             } else if(menuState2==1){
                quantity -= 10;
                // Stepping down by 10 clamps to 1. For example, 7 - 10 gives 1.
                if(quantity<2) {
                	quantity = 1;
                }  
                
                pageCount = quantity*pageIndex;
            }
            break;
        case 4: // left
            if (menuState2 == 0) {
            	// Left moves focus to the category column and shows that category's description.
            	if(confirming==false){
                	confirming = true;               		
                	GameCanvas.gaugeTop.setText(Strings.groupDescriptions[groupTable[cursor]]);
                   
                    GameCanvas.resetScroll();

                	return ;
        			
            	}
            	

        	} else if(menuState2==1){
        		if (quantity > 1) {
            		quantity--;
                    pageCount = quantity*pageIndex;
            	}
        	}
            break;
        case 5:
        case 10:
            if (menuState2 == 0) {
            	if(confirming==false){
            		// get details of entry
            	
            		if(GameCanvas.recordList.size>0){
            			
                		// The dialog opens only for an item with a positive price. Confirming on
                		// an item priced 0 does nothing.
                		setDialogBounds(130, GameCanvas.rowHeight * 6,
								(byte) 0); 
                		
                		entryIndex = ActionTable.items[GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex].count;
                		
                		pageIndex = SkillTable.priceOf(ActionTable.items[GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex]);

                        // do a quantity dialog
                        if (pageIndex > 0) {
    						String tText="出售";
    						this.message = tText;
                            
                            quantity  = 1;
                            
                            pageCount = quantity*pageIndex;
                        	menuState2=1;
                            return ;
                        }
            			
            		}
            		
            	}
            	
        	} else if(menuState2==1){

        		// Confirming the quantity dialog sells the selected row: the total in pageCount is
        		// credited whether or not removeItem reports the stack as gone, and money is
        		// capped at 999999 in both branches.
        		if(ActionTable.removeItem(ActionTable.items[GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex],quantity
        				)){
                    ActionTable.money += pageCount;
                    ActionTable.money = Math.min(999999, ActionTable.money);  
                    
                    // the entry is sold out: drop its row and shift the later data indices
                    for (int j = GameCanvas.recordList.size - 1; j >= 0; j--) {
                        // This loop reads the selected row's dataIndex, so it has to run before
                        // removeItem drops that row. Only rows pointing past the removed item are
                        // decremented. For example, with rows on items 1, 4 and 6 and item 4 sold,
                        // they become 1, 5 (row dropped) and 5.
                        if (GameCanvas.recordList.items[j].dataIndex > GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex) {
                        	GameCanvas.recordList.items[j].dataIndex--;
                        }
                    }
                    
                    GameCanvas.recordList.removeItem(GameCanvas.recordList.selected);

                    // If the last row of the category was sold, focus falls back to the category
                    // column, because the item list has nothing left to select.
                    if(GameCanvas.recordList.size>0){
                    	selectedSlot = GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex;
                    	GameCanvas.gaugeTop.setText(Strings.itemNames[ActionTable.items[selectedSlot].id]);                            		
                    	GameCanvas.resetScroll();

                    } else{
                    	confirming = true;               		
                    	GameCanvas.gaugeTop.setText(Strings.groupDescriptions[groupTable[cursor]]);

                    	GameCanvas.resetScroll();
        			
                    }
        			
        		}else{
        			
                    ActionTable.money += pageCount;
                    ActionTable.money = Math.min(999999, ActionTable.money);    

                    // The stack still has items, so the row survives the rebuild. The saved
                    // selected and topIndex therefore still point at the same row, while its
                    // "x n" count is refreshed.
                    cursorX = GameCanvas.recordList.selected;
                    cursorY = GameCanvas.recordList.topIndex;
                               
                    // rebuild the list, keeping the selection
                	GameCanvas.recordList.clear();
                	
                	entries=null;
                    String[] caItemInfo = new String[2];
                    
                    if (ActionTable.itemCount > 0) {
                        for (int i = 0; i < ActionTable.itemCount; i++) {
                        	if(ActionTable.items[i]!=null&&ActionTable.items[i].type==SkillTable.categoryOf(groupTable[cursor])
                        			&&ActionTable.items[i].state!=3) {
                                appendEntry(entries, ActionTable.items[i]);
                                caItemInfo[0] = Strings.itemNames[ActionTable.items[i].id];
                                caItemInfo[1] = new StringBuffer().append("x ").append(ActionTable.items[i].count).toString();
                            
                                GameCanvas.recordList.setRow(i, caItemInfo);
                        		
                        	}
                           
                        }
                    }
                    
                    GameCanvas.recordList.selected = cursorX;
                    GameCanvas.recordList.topIndex = cursorY;
                    
                	selectedSlot = GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex;
                	GameCanvas.gaugeTop.setText(Strings.itemNames[ActionTable.items[selectedSlot].id]);                            		
                	GameCanvas.resetScroll();
                	
        		}
        		
            	// Both outcomes close the quantity dialog.
            	menuState2 = 0;
        	}
            break;

        case 6: // right
            if (menuState2 == 0) {
            	// Right moves focus to the item list, but only if the category has items.
            	if(confirming==true&&GameCanvas.recordList.size>0){
              		
                	confirming = false;               		
                	selectedSlot = GameCanvas.recordList.items[GameCanvas.recordList.selected].dataIndex;
                	GameCanvas.gaugeTop.setText(SkillTable.describe(ActionTable.items[selectedSlot]));
                	GameCanvas.resetScroll();

                	return ;

            	}
            	

        	} else if(menuState2==1){
        		if (quantity < entryIndex) {
            		quantity++;
                    pageCount = quantity*pageIndex;                            
            	}
        	}
            break;
        case 8: // down
            if (menuState2 == 0) {
            	if(confirming==true){
            		if (cursor < (groupTable.length)-1) {
            			cursor++;

            			// Scrolls the category column down once the cursor reaches its last
            			// visible row, as long as more categories follow.
            			if(scrollOffset+GameCanvas.recordList.visibleRows<groupTable.length&&cursor==scrollOffset+GameCanvas.recordList.visibleRows-1){
            				scrollOffset++;
            			}
                    	GameCanvas.recordList.clear();
                    	GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                    	entries=null;
                        String[] caItemInfo = new String[2];
                        if (ActionTable.itemCount > 0) {
                            for (int i = 0; i < ActionTable.itemCount; i++) {
                            	if(ActionTable.items[i]!=null&&ActionTable.items[i].type==SkillTable.categoryOf(groupTable[cursor])
                            			&&ActionTable.items[i].state!=3) {
                                    appendEntry(entries, ActionTable.items[i]);
                                    caItemInfo[0] = Strings.itemNames[ActionTable.items[i].id];
                                    caItemInfo[1] = new StringBuffer().append("x ").append(ActionTable.items[i].count).toString();
                                
                                    GameCanvas.recordList.setRow(i, caItemInfo);
                            		
                            	}
                               
                            }
                        }
            			
                        GameCanvas.gaugeTop.setText(Strings.groupDescriptions[groupTable[cursor]]);          
                        GameCanvas.resetScroll();
            			return;
            			
            		}
            	}else{
        			// In the item list, down only records direction 1 and restarts
        			// GameCanvas.tickCounter.
        			direction = 1;
    				GameCanvas.tickCounter = 0;
            		return;
            	}
            } else if(menuState2==1){
                quantity += 10;
                // Stepping up by 10 clamps to the stock. For example, 5 + 10 with a stock of 12
                // gives 12.
                if(quantity>entryIndex) {
                	quantity = entryIndex;
                }            
                pageCount = quantity*pageIndex;
            }
           
            break;
        case 11: // cancel
            // Cancel closes the dialog first. A second cancel leaves the screen through
            // host.state = 41.
            if (menuState2 == 1) {
            	menuState2 = 0;
            	
            	return;
            } else if(menuState2==0){
				host.state = 41;
				unload();
     			
			}
            break;
		}
		
	}


	
	/**
	 * Lays out the card slot screen and fills the list with the slots of character menuState,
	 * where -1 marks an empty slot. It does nothing while GameCanvas.currentState is -10.
	 */
	private void layoutOptions(){

        if(GameCanvas.currentState==-10) {
			return;
		}

        cursorX = GameCanvas.recordList.selected;
        cursorY = GameCanvas.recordList.topIndex;
        
        listWidth = 77 + (GameCanvas.padding << 1);
        listX = originX + width - (GameCanvas.padding << 2) - listWidth;
        
        itemHeight = GameCanvas.rowHeight + GameCanvas.padding;
		
		int newListHeight3 = areaHeight - (itemHeight << 1);
		// The list gets at most 4 rows of itemHeight + 2, with two item heights kept back for the
		// details box. For example, an areaHeight of 200 and an itemHeight of 20 leave 160,
		// which fits 7 rows but is capped at 4, giving 88. That is centred 36 px down.
		listHeight3 = (itemHeight + 2) * Math.min(4, newListHeight3 / (itemHeight + 2));

        listY = contentY + ((newListHeight3 - listHeight3) >> 1);
        
        //Item Select
        widths[0] = 58;
        rowY[0] = listY;
		// Centres the 58 px slot panel in the space left of the list.
		colX[0] = originX + ((width - (listX - originX) - (GameCanvas.padding << 2) - widths[0]) >> 1);

		// The counter width is 27 plus three glyph widths: room for two digits plus one.
		imageIndex=27+BitmapFonts.charWidth[0]*("99".length()+1);

		slotButtons[labels[selectedSlotIndex]].currentFrame = 0;

		if(ActionTable.hp[menuState]==0){
			slotButtons[labels[selectedSlotIndex]].setAnimation(18);			
		}else{
			slotButtons[labels[selectedSlotIndex]].setAnimation(4);			

		}
		
		slotButtons[labels[selectedSlotIndex]].posX = (colX[0] + 29);
		slotButtons[labels[selectedSlotIndex]].posY = (rowY[0] + 62 - 10);
		slotButtons[labels[selectedSlotIndex]].state = 2;
		
        
//2. Record List
        columnWidths = new int[1];

        columnWidths[0] = listWidth - GameCanvas.padding;
				
        
        GameCanvas.recordList.setup(listWidth, listHeight3, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1),
        		itemHeight, 2,
				columnWidths);
        
        if(ActionTable.equipment[menuState]!=null){
        	String[] caUltInfo = new String[1];
            
        	for(int i2=0;i2<ActionTable.equipment[menuState].length;i2++){
        		if(ActionTable.equipment[menuState][i2]!=-1){
       		
                    caUltInfo[0] = Strings.itemNames[ActionTable.equipment[menuState][i2]];
        		
        		}else{
        			caUltInfo[0] = "- 空 -";
        		}
                
                GameCanvas.recordList.setRow(i2, caUltInfo);
        		
        	}
        }
        
		//Details of Item
        colX[1] = originX + (GameCanvas.padding << 1);
        widths[1] = width - (colX[1] - originX<< 1);
        rowY[1] = rowY[0] + listHeight3;
        
        GameCanvas.gaugeTop.setSize(widths[1] - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
        
        GameCanvas.gaugeTop.setColor(0xFFFFFF);

      menuState2 = 0;  

		// rows of the slot list that accept the current entry
		commands = null;
		// Categories 2 and 3 fit only rows 0 and 1. Category 4 fits rows 2 and 3.
		switch (currentEntry.type) {
		case 2:
			commands=new byte[1];
			commands[0]=0;
			break;

		case 3:
			commands=new byte[1];
			commands[0]=1;
			break;
		case 4:
			commands=new byte[2];
			commands[0]=2;
			commands[1]=3;
			break;
		}

		if(commands!=null){
			commandIndex=0;
			GameCanvas.recordList.selected=commands[commandIndex];
			
			// If the first allowed row is the last visible one, the list is scrolled down one row.
			if(GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows<GameCanvas.recordList.size&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows-1){
				GameCanvas.recordList.topIndex++;
			}
			
		}

      if(ActionTable.equipment[menuState][GameCanvas.recordList.selected]!=-1){
      	GameCanvas.gaugeTop.setText(SkillTable.describe(
      			new ActionSlot(ActionTable.equipment[menuState][GameCanvas.recordList.selected],(byte) 1)));
      }else{
      	GameCanvas.gaugeTop.setText("- 空 -");

      }

      
      GameCanvas.resetScroll();
      
	}

	private void paintSlots(Graphics g) {

		g.setClip(0, 0, 240, 320);

		drawTopBar(g, originX, originY, width, height);

	      drawBadge(g, originX + ((width - 72) >> 1), originY + 4 + 2, (byte) 1);

// 技能选择
        g.setClip(originX, originY, width, height);
		
		drawSunkenBox(g, colX[0], rowY[0], 58, 62);
        slotButtons[labels[selectedSlotIndex]].draw(g, 0, 0);
    
        g.setClip(originX, originY, width, height);
        		
		drawRaisedBox(g, colX[0], rowY[0]+62 - GameCanvas.padding -2 , 58, 11+ (GameCanvas.padding << 1), 1, 2);
        
        g.setClip(colX[0]+9,
        		rowY[0]+62 - 2,
        		40,
        		11);

      // The label image holds 11 px rows stacked vertically. Shifting it up by 11 * menuState
      // shows one row through the 40x11 clip. For example, menuState 2 shifts it up 22 px.
      g.drawImage(ImageBank.images[GameCanvas.imgMenuName],
    		  colX[0]+9,
    		  rowY[0]+62 - 2 -(11*menuState),
    		  Graphics.TOP | Graphics.LEFT);
      
      // Centres the counter in the 58 px panel. The level text is right-aligned to its end.
      iconX = colX[0]+ ((58 - imageIndex) >> 1);
      iconMenu = rowY[0] +62 -2+ 11 +  GameCanvas.padding;

      g.setClip(originX, originY, width, height);
      g.drawImage(
    		  ImageBank.images[GameCanvas.imgMenuLv],
    		  iconX, 
    		  iconMenu, 
    		  Graphics.TOP | Graphics.LEFT);
      
      drawBitmapText(g, new StringBuffer().append(ActionTable.level[menuState]).toString(),
      		iconX + imageIndex, 
      		iconMenu - 1, originX, width, GameCanvas.rowHeight,
              Graphics.TOP | Graphics.RIGHT,
              (byte) 0);        

//*******************************************************
//For SlotList
      g.setClip(originX, originY, width, height);

      for (int i2 = GameCanvas.recordList.visibleRows - 1; i2 >= 0; i2--) {

          drawRaisedBox(g, listX, listY + i2
                  * (itemHeight + 2), listWidth, itemHeight, 1,
          		2);

          if (GameCanvas.recordList.selected == i2 + GameCanvas.recordList.topIndex) {
  	        drawInsetFrame(g, listX + 2, listY
  	                + i2 * (itemHeight + 2) + 2, listWidth - 4,
  	        		itemHeight - 4, 0xDC6300, 0xDC6300,
  	                2, 2);
          }

      }

      visibleEnd = Math.min(GameCanvas.recordList.size,GameCanvas.recordList.topIndex
              + GameCanvas.recordList.visibleRows);

		g.setColor(0xFFFFFF);
		
      System.out.println("FrameWork.listBox.iListTopIndex = " + GameCanvas.recordList.topIndex);

      for (int i2 = visibleEnd - 1; i2 >= GameCanvas.recordList.topIndex; i2--) {
      	// Slot rows are never drawn in the selected text style. Only the inset frame above marks
      	// the selection.
      	boolean bSelected = false;

          ItemRenderer.drawText(g,
        		  GameCanvas.recordList.items[i2].columns[0],
        		  listX,
        		  listY + (i2 - GameCanvas.recordList.topIndex)
                          * (itemHeight + 2) + ((itemHeight - GameCanvas.largeFont.getHeight()) >> 1),
                  listWidth,
                  itemHeight,
                  Graphics.TOP | Graphics.HCENTER, bSelected);

      }

      g.setClip(originX, originY, width, height);
      
      if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
          // draw scroll bar
      	drawScrollBar(g, listX + listWidth + 1,
      			listY + (GameCanvas.padding << 2), 8, listHeight3 - (GameCanvas.padding << 3),
      			GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
          
      }

      paintCounter(g);
			
//*******************************************************
//For Right
        g.setClip(originX, originY, width, height);

		drawRaisedBox(g, colX[1], rowY[1], widths[1], (GameCanvas.rowHeight + GameCanvas.padding) << 1, 1, 2);
        
        g.setClip(colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding, widths[1] - (GameCanvas.padding << 1), GameCanvas.gaugeTop.viewHeight);
        
        GameCanvas.gaugeTop.draw(g, colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding - GameCanvas.scrollOffset);

       GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
				(byte) 2);
       if(currentEntry!=null){
    	   // The confirm button is shown only while there is a card waiting to be placed.
    	   GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
    			   (byte) 1);	
       }
	}
	
	/**
	 * Key handler for the slot screen. Up and down step through commands rather than through every
	 * row.
	 */
	private void handleListKey(int key) {

        switch (key) {
        case 2: // up
            if(commandIndex>0){
            	commandIndex--;
            	
                GameCanvas.recordList.selected=commands[commandIndex];
                
                // Scrolls up when the selection reaches the top visible row and rows exist above
                // it.
                if(GameCanvas.recordList.topIndex>0&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex){
            		GameCanvas.recordList.topIndex--;
            	}
                
                if(ActionTable.equipment[menuState][GameCanvas.recordList.selected]!=-1){
                	GameCanvas.gaugeTop.setText(SkillTable.describe(
                			new ActionSlot(ActionTable.equipment[menuState][GameCanvas.recordList.selected],(byte) 1)));
                }else{
                	GameCanvas.gaugeTop.setText("- 空 -");

                }

                GameCanvas.resetScroll();
                
            	return ;
            	
            }
            break;
        case 8: // down
            if(commandIndex<commands.length-1){
            	commandIndex++;
            	
                GameCanvas.recordList.selected=commands[commandIndex];
                
                if(GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows<GameCanvas.recordList.size&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows-1){
            		GameCanvas.recordList.topIndex++;
            	}
                
                if(ActionTable.equipment[menuState][GameCanvas.recordList.selected]!=-1){
                	GameCanvas.gaugeTop.setText(SkillTable.describe(
                			new ActionSlot(ActionTable.equipment[menuState][GameCanvas.recordList.selected],(byte) 1)));
                }else{
                	GameCanvas.gaugeTop.setText("- 空 -");

                }

                GameCanvas.resetScroll();
                
            	return ;
            	
            }

            break;
            
        case 5:
		case 10:
            if (currentEntry != null){
            	// put the old card back, then take the new one from the inventory
	            if(ActionTable.equipment[menuState][GameCanvas.recordList.selected]!=-1){
	            	// The card already in the slot goes back to the inventory before the slot is
	            	// overwritten. After the next line its type is lost.
	            	ActionTable.addItem(
	            			new ActionSlot(ActionTable.equipment[menuState][GameCanvas.recordList.selected],(byte) 1));
	            }
                ActionTable.equipment[menuState][GameCanvas.recordList.selected]=(short) selectedCardType;
              
	            // One card of the new type is then taken out of the inventory. The ActionSlot is
	            // built from the slot value just written, so it has the type of selectedCardType.
	            ActionTable.removeItem(
	            		new ActionSlot(ActionTable.equipment[menuState][GameCanvas.recordList.selected],(byte) 1), 1);
	            
                GameCanvas.gaugeTop.setText(SkillTable.describe(currentEntry));
                GameCanvas.resetScroll();

                GameCanvas.recordList.clear();

                if(ActionTable.equipment[menuState]!=null){
                	String[] caUltInfo = new String[1];
                    
                	for(int i2=0;i2<ActionTable.equipment[menuState].length;i2++){
                		if(ActionTable.equipment[menuState][i2]!=-1){
               		
                            caUltInfo[0] = Strings.itemNames[ActionTable.equipment[menuState][i2]];
                		
                		}else{
                			caUltInfo[0] = "- 空 -";
                		}
                        
                        GameCanvas.recordList.setRow(i2, caUltInfo);
                		
                	}
                }
          
                // After the change, the cursor returns to the first row that accepts the card
                // category, and that row is scrolled into view if it sits on the last visible
                // line.
                GameCanvas.recordList.selected=commands[0];
                
                if(GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows<GameCanvas.recordList.size&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows-1){
            		GameCanvas.recordList.topIndex++;
            	}

		   		ActionTable.refreshStats(menuState);

		   		// Clearing currentEntry makes later confirm presses fall through, and paintSlots
		   		// stops drawing the confirm button.
		   		currentEntry = null;
		   		
		   		return;
            }
		
			break;
			
        case 11: // cancel
			mode = 1;
			// Cancel leaves the slot screen through runCommand with mode 1.
			runCommand(mode);
            break;
        }
	}
	
	/**
	 * Money box made of two frames, the inner one inset by 2 px on each side. The coin image and
	 * the right-aligned amount are centred in its height.
	 */
	public final void paintCounter(Graphics g) {

        g.setClip(originX, originY, width, height);

        drawInsetFrame(g,
        		iconMenu3, 
        		iconIndex,
        		iconWord3, 
        		iconOne, 
        		0, 
        		0xF3DD9C,
        		1, 2);

        drawInsetFrame(g,
        		iconMenu3+2,
        		iconIndex+2,
        		iconWord3-4,
        		iconOne-4, 
        		0x63462E, 
        		0xF3DD9C,
        		1, 2);

        // Centres a 15 px tall image in the box height.
        g.drawImage(ImageBank.images[GameCanvas.imgMenuMoney],
        		iconMenu3 + GameCanvas.padding +2, 
        		iconIndex + ((iconOne - 15) >> 1), 
        		Graphics.TOP | Graphics.LEFT);
        

        drawBitmapText(g, new StringBuffer().append(ActionTable.money).toString(), iconMenu3 + iconWord3 - GameCanvas.padding -2, 
        		iconIndex + ((iconOne - BitmapFonts.charHeight[1]) >> 1),
        		iconMenu3, 
        		iconWord3, 
        		iconOne, 
        		Graphics.TOP | Graphics.RIGHT, 
        		(byte) 1);        

	}

	public static int randomBelow(int a) {
		// Returning early avoids a division by zero.
		if (a == 0) {
			return 0;
		} else {
			// The remainder is smaller in size than a, so abs cannot overflow. The result is
			// 0..|a|-1, and a negative a behaves like its absolute value.
			return Math.abs(GameCanvas.random.nextInt() % a);
		}
	}

	public static void writeInt(int a, byte[] b, int c) {
		for (int d = 3; d >= 0; d--) {
			b[c++] = (byte) (a >>> (d << 3));
		}
	}

	public static void writeShort(short a, byte[] b, int c) {
		b[c++] = (byte) (a >>> 8);
		b[c] = (byte) a;
	}

	/**
	 * Big-endian, the reverse of writeInt. Only the first byte keeps its sign, and the other three
	 * are masked to 0..255, so bytes 0xFF,0xFF,0xFF,0xFE give -2.
	 */
	public static int readInt(byte[] b, int c) {
		int d = b[c++] << 24;
		for (int e = 2; e >= 0; e--) {
			d |= (b[c++] + 256 & 0xff) << (e << 3);
		}
		return d;
	}

	public static short readShort(byte[] b, int c) {
		// Precedence makes this (high << 8) | ((low + 256) & 0xff), so only the high byte carries
		// the sign.
		short a = (short) (b[c++] << 8 | b[c] + 256 & 0xff);
		return a;
	}

	public static byte[] appendByte(byte[] a, byte b) {
		byte[] c;
		if (a == null) {
			c = new byte[1];
			c[0] = b;
		} else {
			c = new byte[a.length + 1];
			System.arraycopy(a, 0, c, 0, a.length);
			c[c.length - 1] = b;
		}
		return c;
	}

	public final void layoutItems() {
		if (actionList == null) {
			return;
		}
		// Two labelWidth paddings plus one row per action, centred in the area. For example,
		// labelWidth 4, three rows of 16 and areaHeight 100 at contentY 20 give height 56 and top
		// 42. A list taller than the area starts above contentY.
		listHeight2 = (labelWidth << 1) + actionList.length * labelY;
		listTop = contentY + (areaHeight - listHeight2 >> 1);
		actionIndex = 0;
	}

	public static int[] appendInt(int[] a, int b) {
		int[] c;
		if (a == null) {
			c = new int[1];
			c[0] = b;
		} else {
			c = new int[a.length + 1];
			System.arraycopy(a, 0, c, 0, a.length);
			c[c.length - 1] = b;
			int[] d = new int[c.length];
			System.arraycopy(c, 0, d, 0, c.length);
			c = d;
		}
		return c;
	}

	public static ActionSlot[] appendEntry(ActionSlot[] a, ActionSlot b) {
		ActionSlot[] c;
		if (a == null) {
			c = new ActionSlot[1];
			c[0] = b;
		} else {
			c = new ActionSlot[a.length + 1];
			System.arraycopy(a, 0, c, 0, a.length);
			c[c.length - 1] = b;
		}
		return c;
	}

	// 绘制选项列表
	public final void drawList(Graphics g, byte a) {
		int b;
		if (actionList == null) {
			return;
		}
		g.setColor(8769876);
		g.fillRect(boxX, listTop, cardFlag, listHeight2);
		g.setColor(1064207);
		g.fillRect(boxX + 1, listTop + 1, cardFlag - 2, listHeight2 - 2);
		g.setColor(8363597);
		g.fillRect(boxX + 2, listTop + 2, cardFlag - 4, listHeight2 - 4);
		g.setColor(13032585);
		g.fillRect(boxX + 4, listTop + 4, cardFlag - 8, listHeight2 - 8);
		for (int c = 0; c < actionList.length; c++) {
			if (a == 0) {
				b = listTop + labelWidth + labelY * c + (labelY - 12 >> 1);
			} else {
				b = listTop + labelWidth + labelY * c + (labelY - 11 >> 1);
			}
			g.setClip(originX, originY, width, height);
			if (actionIndex == c) {
				drawInsetFrame(g, boxX + labelWidth, b - 1, cardFlag - (labelWidth << 1), 14, 3436543, 3436543, 0, 2);
			} else {
				drawInsetFrame(g, boxX + labelWidth, b - 1, cardFlag - (labelWidth << 1), 14, 9090648, 9090648, 0, 2);
			}
			if (a == 0) {
				if (GameCanvas.imgMenuWord4 != -1) {
					// Each image is a vertical strip of 12-pixel frames. Shifting it up by
					// actionList[c] frames under a one-frame clip shows only that frame.
					g.setClip(boxX + (cardFlag - 25 >> 1), b, 25, 12);
					g.drawImage(ImageBank.images[GameCanvas.imgMenuWord4], boxX + (cardFlag - 25 >> 1),
							b - actionList[c] * 12, 20);
				}
			} else {
				// Label frames are 11 pixels tall, which matches the 11 used for the row offset
				// above.
				g.setClip(boxX + (cardFlag - 40 >> 1), b, 40, 11);
				g.drawImage(ImageBank.images[GameCanvas.imgMenuName], boxX + (cardFlag - 40 >> 1),
						b - actionList[c] * 11, 20);
			}

		}
	}

	// 加载种类
	private void loadGroup() {
		String[] a = new String[1];
		groupRange = SkillTable.rangeOf(groupTable[cursor]);
		indexMap = null;
		// A null range leaves indexMap null and canCraft as it was.
		if (groupRange == null) {
			return;
		}
		canCraft = new boolean[groupRange[1] - groupRange[0]];
		indexMap = new int[groupRange[1] - groupRange[0]];
		int[] b = null, c = null;
		// Recipes run over the half-open range [groupRange[0], groupRange[1]). A recipe counts as
		// craftable only if every material has a matching item id whose count is at least the
		// amount needed.
		for (int d = groupRange[0]; d < groupRange[1]; d++) {
			byte e = 1;
			byte[] f = new byte[AttrTable.recipeMaterials[d].length];
			// With no items, f keeps its zero defaults, so every recipe that has materials is
			// marked not craftable. A recipe with no materials leaves e at 1 and is still
			// craftable.
			if (ActionTable.itemCount > 0) {
				for (int g = AttrTable.recipeMaterials[d].length - 1; g >= 0; g--) {
					f[g] = 0;
					for (int h = 0; h < ActionTable.itemCount; h++) {
						if (ActionTable.items[h] != null && ActionTable.items[h].id == AttrTable.recipeMaterials[d][g]
								&& ActionTable.items[h].count >= AttrTable.recipeAmounts[d][g]) {
							f[g] = 1;
							break;
						}
					}
				}
			}
			for (int i = f.length - 1; i >= 0; i--) {
				e &= f[i];
			}
			if (e == 1) {
				b = appendInt(b, d);
			} else {
				c = appendInt(c, d);
			}
		}
		int j = 0, k = 0;
		if (b != null) {
			j = b.length;
		}
		if (c != null) {
			k = c.length;
		}
		// indexMap lists craftable recipes first, then the rest, each in range order. canCraft
		// runs in parallel, so canCraft[n] describes indexMap[n].
		if (j != 0) {
			System.arraycopy(b, 0, indexMap, 0, j);
			for (int l = 0; l < j; l++) {
				canCraft[l] = true;
			}
		}
		if (k != 0) {
			System.arraycopy(c, 0, indexMap, j, k);
			for (int m = j; m < indexMap.length; m++) {
				canCraft[m] = false;
			}
		}
		for (int n = 0; n < indexMap.length; n++) {
			a[0] = Strings.itemNames[AttrTable.recipeResults[indexMap[n]]];
			GameCanvas.recordList.setRow(n, a);
		}
	}

	private static int[] indicesByType(byte a) {
		if (ActionTable.itemCount <= 0) {
			return null;
		}
		int[] b = null;
		for (int c = 0; c < ActionTable.itemCount; c++) {
			boolean d = false;
			if (ActionTable.items[c] != null) {
				// Maps the menu category to an item type: 0->0, 1->2, 2->1, 3->5, 4->3, 5->4. It
				// returns indices into ActionTable.items, or null when nothing matches.
				switch (a) {
					case 0:
						if (ActionTable.items[c].type == 0) {
							d = true;
						}
						break;
					case 1:
						if (ActionTable.items[c].type == 2) {
							d = true;
						}
						break;
					case 2:
						if (ActionTable.items[c].type == 1) {
							d = true;
						}
						break;
					case 3:
						if (ActionTable.items[c].type == 5) {
							d = true;
						}
						break;
					case 4:
						if (ActionTable.items[c].type == 3) {
							d = true;
						}
						break;
					case 5:
						if (ActionTable.items[c].type == 4) {
							d = true;
						}
						break;
				}
			}
			if (d) {
				b = appendInt(b, c);
			}
		}
		return b;
	}

	/**
	 * Centres a box of width a and height b; b is kept in clipHeight as the content height.
	 */
	public final void setDialogBounds(int a, int b, byte c) {
		clipX = originX + (width - a >> 1);
		clipWidth = a;
		clipY = contentY + (areaHeight - b >> 1);
		clipHeight = b;
		dialogType = c;
	}

	public final void setDialogText(String a) {
		message = a;
	}

	public final void drawDialog(Graphics g, boolean a, boolean b) {
		// The frame reaches one padding above and below the content.
		drawBeveledFrame(g, clipX, clipY - GameCanvas.padding, clipWidth, clipHeight + (GameCanvas.padding << 1));
		g.setFont(GameCanvas.largeFont);
		if (dialogType == 1) {
			// Type 1 is a yes/no dialog: answer 0 highlights the first row under the message and 1
			// the second.
			drawInsetFrame(g, clipX + 2, clipY + GameCanvas.rowHeight * (answer + 1), clipWidth - 4,
					GameCanvas.rowHeight, 14443264, 14443264, 0, 0);
		}
		g.setColor(16777215);
		if (message != null) {
			g.drawString(message, originX + (width >> 1), clipY + GameCanvas.textOffset, 17);
		}
		if (dialogType == 1) {
			g.drawString("是", originX + (width >> 1), clipY + GameCanvas.rowHeight + GameCanvas.textOffset, 17);
			g.drawString("否", originX + (width >> 1), clipY + (GameCanvas.rowHeight << 1)
					+ GameCanvas.textOffset, 17);
		} else if (dialogType == 0) {
			if (a) {
				GameCanvas.drawButton(g, clipX + GameCanvas.padding, clipX + clipWidth - GameCanvas.padding,
						clipY + clipHeight, (byte) 1);
			}
			if (b) {
				GameCanvas.drawButton(g, clipX + GameCanvas.padding, clipX + clipWidth - GameCanvas.padding,
						clipY + clipHeight, (byte) 2);
			}
		}
	}

	private static String describeRequirements(int a) {
		// Materials are joined with "，" and "和" before the last, so three give "nA，nB和nC".
		String b = "需要:%n%";
		for (int c = 0; c < AttrTable.recipeMaterials[a].length; c++) {
			if (AttrTable.recipeMaterials[a].length > 1) {
				if (c == AttrTable.recipeMaterials[a].length - 1) {
					b = b + "和";
				} else if (c != 0) {
					b = b + "，";
				}
			}
			b = b + AttrTable.recipeAmounts[a][c] + "个" + Strings.itemNames[AttrTable.recipeMaterials[a][c]];
		}
		return b;
	}

	private void initScoreView() {
		String[] a = new String[1];
		// The list takes three quarters of the width and is centred horizontally.
		listWidth = width - (width >> 2);
		listHeight3 = height - GameCanvas.rowHeight * 3 - 15 - 26 - GameCanvas.padding;
		listX = (width - listWidth >> 1) + originX;
		columnWidths = new int[1];
		columnWidths[0] = GameCanvas.largeFont.stringWidth(Strings.scoreMenu[0]);
		widths[0] = width - (GameCanvas.padding << 2);
		GameCanvas.recordList.setup(widths[0], listHeight3, GameCanvas.largeFont, listWidth,
				GameCanvas.rowHeight, 2, columnWidths);
		for (int b = 0; b < Strings.scoreMenu.length; b++) {
			a[0] = Strings.scoreMenu[b];
			GameCanvas.recordList.setRow(b, a);
		}
		lastKey = 0;
		System.out.println("----------------- state score main ------------");
	}

	private void drawScoreScreen(Graphics g) {
		int a = this.listWidth;
		int b = GameCanvas.rowHeight + GameCanvas.padding;
		int c = 240 / 2 - a / 2 + 2;
		int d = originY + 40;
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		drawTopBar(g, originX, originY, width, height);
		drawBadge(g, originX + (width - 72 >> 1), originY + 6, (byte) 9);
		g.setClip(0, 0, 240, 320);
		for (int e = GameCanvas.recordList.visibleRows - 1; e >= 0; e--) {
			// Rows are spaced by one box height plus two margins.
			drawRaisedBox(g, c, d + e * (b + (GameCanvas.padding << 1)), a, b, 1, 2);
			if (GameCanvas.recordList.size > 0
					&& GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + e) {
				drawInsetFrame(g, c + 2, d + e * (b + (GameCanvas.padding << 1)) + 2, listWidth - 4, b - 4, 14443264,
						14443264, 2, 2);
			}
		}
		g.setColor(16777215);
		// Clamped so the last page does not run past size.
		visibleEnd = Math.min(GameCanvas.recordList.size,
				GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
		for (int f = visibleEnd - 1; f >= GameCanvas.recordList.topIndex; f--) {
			boolean g2;
			if (f == GameCanvas.recordList.selected) {
				g2 = true;
			} else {
				g2 = false;
			}
			ItemRenderer.drawText(g, GameCanvas.recordList.items[f].columns[0], listX + GameCanvas.padding + a / 4, d
					+ (f - GameCanvas.recordList.topIndex) * (b + (GameCanvas.padding << 1))
					+ GameCanvas.padding / 2 + GameCanvas.textOffset, columnWidths[0], GameCanvas.rowHeight,
					20, g2);
		}
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY
				+ height - GameCanvas.padding, (byte) 2);
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY
				+ height - GameCanvas.padding, (byte) 1);
	}

	private void drawResultScreen(Graphics g) {
		int a = originY - 15;
		int b = a * (Strings.resultLabels.length - 1);
		int c = height - 4;
		int d = 240 - (GameCanvas.rowHeight << 1);
		int e = 320 - GameCanvas.rowHeight;
		int f = GameCanvas.rowHeight << 3;
		g.setClip(0, 0, 240, 320);
		int top = 120 + (c - 318);
		drawCaptionBox(g, 0, 120, 240, c, 318);
		if (GameCanvas.imgMenu1 >= 0) {
			// 左右两侧各取一帧
			g.setClip(2, top, 15, 15);
			g.drawImage(ImageBank.images[GameCanvas.imgMenu1], 2, top + 2, 20);
			g.setClip(224, top, 15, 15);
			g.drawImage(ImageBank.images[GameCanvas.imgMenu1], 209, top + 2, 20);
		}
		if (GameCanvas.imgMenu2 >= 0) {
			g.setClip(0, 0, 240, c);
			g.drawImage(ImageBank.images[GameCanvas.imgMenu2], 70, 0, 20);
		}
		drawBadge(g, originX + (width - 72 >> 1), 6, (byte) 10);
		g.setColor(16777215);
		g.setFont(GameCanvas.largeFont);
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < Strings.resultLabels.length - 1; i++) {
			g.drawString(Strings.resultLabels[i], 25, a + (GameCanvas.rowHeight + 8) * i, 20);
		}
		g.drawString(Strings.resultLabels[Strings.resultLabels.length - 1], 25 + GameCanvas.rowHeight, b, 20);
		// Each count is scaled by 100 over a fixed maximum; band 2 has 27 slots, so the most it
		// can show is 2700/2700.
		g.drawString(bandCount1 * 100 + "/" + 5100, 200, a, 24);
		g.drawString(bandCount2 * 100 + "/" + 2700, 200, a + GameCanvas.rowHeight + 8, 24);
		g.drawString(bandCount3 * 100 + "/" + 2400, 200, a + (GameCanvas.rowHeight + 8 << 1), 24);
		g.drawString(bandCount4 * 100 + "/" + 5500, 200, a + (GameCanvas.rowHeight + 8) * 3, 24);
		g.drawString(bandCount5 * 100 + "/" + 3100, 200, a + (GameCanvas.rowHeight + 8 << 2), 24);
		g.drawString(GameCanvas.recordData[191] * 100 + "/" + 9900, 200, a + (GameCanvas.rowHeight + 8) * 5, 24);
		g.drawString(bonusScore * 100 + "", 200, b, 24);
		g.setColor(16711680);
		g.drawString(Strings.softKeys[0], 10, e + GameCanvas.textOffset, 20);
		g.drawString(Strings.softKeys[1], d, e + GameCanvas.textOffset, 20);
		g.setClip(0, 0, 240, 320);
		if (flagByte == 1) {
			drawBeveledFrame(g, 20, 160 - f / 2, 200, f);
			GameCanvas.gaugeTop.draw(g, 20, 160 - f / 2 + (GameCanvas.rowHeight << 1), 17, -1, true);
			GameCanvas.gaugeBottom.draw(g, 20, 160 - f / 2 + GameCanvas.rowHeight
					+ (GameCanvas.rowHeight << 2), 17, -1, true);
		}
	}

	/**
	 * Counts the entries equal to 1 in five fixed index bands (4..53, 54..80, 81..104, 105..159,
	 * 160..190). The counters only add up here; they start from the field default of zero.
	 */
	private void tallyScores() {
		for (int a = 4; a <= 53; a++) {
			if (GameCanvas.recordData[a] == 1) {
				bandCount1++;
			}
		}
		for (int b = 54; b <= 80; b++) {
			if (GameCanvas.recordData[b] == 1) {
				bandCount2++;
			}
		}
		for (int c = 81; c <= 104; c++) {
			if (GameCanvas.recordData[c] == 1) {
				bandCount3++;
			}
		}
		for (int d = 105; d <= 159; d++) {
			if (GameCanvas.recordData[d] == 1) {
				bandCount4++;
			}
		}
		for (int e = 160; e <= 190; e++) {
			if (GameCanvas.recordData[e] == 1) {
				bandCount5++;
			}
		}
		// Slot 191 keeps the highest value seen so far; on a tie it is rewritten with the same
		// value.
		if (ActionTable.level[0] >= GameCanvas.recordData[191]) {
			GameCanvas.recordData[191] = ActionTable.level[0];
		}
		bonusScore = bandCount1 + bandCount2 + bandCount3 + bandCount4 + bandCount5 + GameCanvas.recordData[191];
		// The byte cast keeps only the low 8 bits, so a total above 127 wraps when stored, while
		// bonusScore keeps the full int sum.
		GameCanvas.recordData[192] = (byte) (bandCount1 + bandCount2 + bandCount3 + bandCount4 + bandCount5 + GameCanvas.recordData[191]);
		GameCanvas.recordStore.write(1, GameCanvas.recordData);
	}

	public static void drawLoadingProgress(Graphics g, int a, int b) {
		// b must be nonzero.
		String s = "正在加载  " + a * 100 / b + "%";
		int y = GameCanvas.smallFont.stringWidth(s), x = GameCanvas.smallFont.getHeight();
		int x1 = (240 - y) >> 1, y1 = (320 - x) >> 1;
		g.setClip(0, 0, 240, 320);
		g.setFont(GameCanvas.smallFont);
		g.setColor(0xffffff);
		g.drawString(s, x1, y1, Graphics.TOP | Graphics.LEFT);
		// The text is drawn once in white, then redrawn in four colour bands clipped to the
		// fraction done. For example, a=30 and b=60 on 100-pixel-wide text fill the left 50
		// pixels.
		int y2 = (a * y) / b;
		int x2 = x >> 2;
		for (int ix = 3; ix >= 0; ix--) {
			// Green rises from 0x51 to 0x51+0xab (252) towards the bottom band.
			g.setColor(0, 0x51 + ix * 0xab / 3, 0xff);
			g.setClip(x1, y1 + x2 * ix, y2, x2);
			g.drawString(s, x1, y1, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawArrow(Graphics a, int x, int y, int b, int c, int d, int e, int f) {
		// d picks where the tip points: 0 up, 1 right, 2 down, 3 left. A colour of 1 skips the
		// fill (e) or the outline (f).
		switch (d) {
			case 0:
				if (e != 1) {
					a.setColor(e);
					a.fillTriangle(x + (b >> 1), y, x, y + c, x + b, y + c);
				}
				if (f == 1) {
					break;
				}
				a.setColor(f);
				a.drawLine(x + (b >> 1), y, x, y + c);
				a.drawLine(x + (b >> 1), y, x + b, y + c);
				a.fillRect(x, y + c, b, 1);
				break;
			case 1:
				if (e != 1) {
					a.setColor(e);
					a.fillTriangle(x, y, x, y + c, x + b, y + (c >> 1));
				}
				if (f == 1) {
					break;
				}
				a.setColor(f);
				a.drawLine(x, y, x + b, y + (c >> 1));
				a.drawLine(x, y + c, x + b, y + (c >> 1));
				a.fillRect(x, y, 1, c);
				break;
			case 2:
				if (e != 1) {
					a.setColor(e);
					a.fillTriangle(x + (b >> 1), y + c, x, y, x + b, y);
				}
				if (f == 1) {
					break;
				}
				a.setColor(f);
				a.drawLine(x + (b >> 1), y + c, x, y);
				a.drawLine(x + (b >> 1), y + c, x + b, y);
				a.fillRect(x, y, b, 1);
				break;
			case 3:
				if (e != 1) {
					a.setColor(e);
					a.fillTriangle(x + b, y, x + b, y + c, x, y + (c >> 1));
				}
				if (f != 1) {
					a.setColor(f);
					a.drawLine(x + b, y, x, y + (c >> 1));
					a.drawLine(x + b, y + c, x, y + (c >> 1));
					a.fillRect(x + b, y, 1, c);
					break;
				}
				break;
		}
	}

    public static void drawOutlinedString(final Graphics g, String text, int x, int y, int anchor, int mainColor, int outlineColor) {
        // Draw outline by drawing text 4 times, shifted by 1 pixel in each direction
        g.setColor(outlineColor);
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
            graphics.setFont(GameCanvas.largeFont);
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
                graphics.drawImage(ImageBank.images[GameCanvas.imgAttributes[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
            } else if (text.charAt(index) >= '0' && text.charAt(index) <= '9' && BitmapFonts.digitFrame[font] >= 0) {
                final int frame = BitmapFonts.digitFrame[font] + (text.charAt(index) - '0');
                graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                graphics.drawImage(ImageBank.images[GameCanvas.imgAttributes[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
            } else if (BitmapFonts.symbolFrame[font] >= 0) {
                int symbol = 0;
                while (symbol < BitmapFonts.symbols[font].length) {
                    if (BitmapFonts.symbols[font][symbol] == text.charAt(index)) {
                        final int frame = BitmapFonts.symbolFrame[font] + symbol;
                        graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                        graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                        graphics.drawImage(ImageBank.images[GameCanvas.imgAttributes[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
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
        if (GameCanvas.imgMenu1 >= 0) {
            graphics.setClip(x + 2, barY, 15, 15);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu1], x + 2, barY + 2, 20);
            // The right corner shows the second 15px frame of the same image
            graphics.setClip(x + width - 1 - 15, barY, 15, 15);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu1], x + width - 1 - 30, barY + 2, 20);
        }
        if (GameCanvas.imgMenu2 >= 0) {
            graphics.setClip(x, y, width, height);
            // The title is centred as if it were 100px wide.
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu2], x + (width - 100 >> 1), y, 20);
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
        if (GameCanvas.imgMenuWord3 == -1) {
            return;
        }
        graphics.setClip(x, y, 25, 13);
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord3], x, y - frame * 13, 20);
    }

    private static void drawProgressBar(final Graphics graphics, final int x, final int y, final int value, final int max, final byte style) {
        if (GameCanvas.imgMenu6 == -1) {
            return;
        }
        graphics.setClip(x, y, 51, 9);
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu6], x, y, 20);
        // The fill width is 51 * value / max, so value 3 of max 6 fills 25px. max must be
        // non-zero, and value should stay within 0..max.
        graphics.setClip(x, y, 51 * value / max, 9);
        // Row 0 of the gauge image is the empty track. Style n selects the filled row n + 1 below
        // it.
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu6], x, y - 9 * (style + 1), 20);
    }

    private static void drawArrowIcon(final Graphics graphics, final int x, final int y, final byte direction) {
        // Directions 0 and 2 draw nothing. Direction 1 shows the second 14px frame and any other
        // value shows the first.
        if (GameCanvas.imgMenu7 == -1 || direction == 0) {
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
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu7], x - offset, y, 20);
    }

    public static void drawBadge(final Graphics graphics, final int x, final int y, final byte frame) {
        // Frames 0 to 10 come from the 72x13 label strip. Frames 11 and up come from the 27x14
        // badge strip, which starts at frame 11.
        if (frame < 11) {
            if (GameCanvas.imgMenuWord1 == -1) {
                return;
            }
            graphics.setClip(x, y, 72, 13);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord1], x, y - frame * 13, 20);
        } else {
            if (GameCanvas.imgMenuWord2 == -1) {
                return;
            }
            graphics.setClip(x, y, 27, 14);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord2], x, y - (frame - 11) * 14, 20);
        }
    }

    private static void drawSlotIcon(final Graphics graphics, final int x, final int y, final byte frame) {
        if (GameCanvas.imgMenu5 == -1) {
            return;
        }
        graphics.setClip(x, y, 20, 20);

        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu5], x - frame * 20, y, 20);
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
        final int trackHeight = height - (4 + GameCanvas.padding << 1);
        final int trackY = y + 4 + GameCanvas.padding;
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
        final int tileWidth = ImageBank.images[imageIndex].getWidth() / 3;
        final int tileHeight = ImageBank.images[imageIndex].getHeight() / 3;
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
                graphics.drawImage(ImageBank.images[imageIndex], x + col - tileWidth, y + row - tileHeight, 20);
            }
        }
        int col;
        for (col = tileWidth; col < width - tileWidth; col += tileWidth) {
            graphics.setClip(x + col, y, tileWidth, tileHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x + col - tileWidth, y, 20);
            // When two tile heights exceed the frame height, the bottom edge is clipped to height
            // - tileHeight. For example, tile 10 and height 15 gives 5px, so it does not cover the
            // whole top edge.
            graphics.setClip(x + col, y + height - (tileHeight << 1 > height ? (height - tileHeight) : tileHeight), tileWidth, tileHeight << 1 > height ? (height - tileHeight) : tileHeight);
            // Right and bottom pieces use right or bottom anchors (24, 36, 40), so the image's
            // last column or row lands on x + width or y + height.
            graphics.drawImage(ImageBank.images[imageIndex], x + col - tileWidth, y + height, 36);
        }
        int row;
        for (row = tileHeight; row < height - tileHeight; row += tileHeight) {
            graphics.setClip(x, y + row, tileWidth, tileHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x, y + row - tileHeight, 20);
            graphics.setClip(x + width - tileWidth, y + row, tileWidth, tileHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x + width, y + row - tileHeight, 24);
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
        graphics.drawImage(ImageBank.images[imageIndex], x, y, 20);
        graphics.setClip(x + width - cornerWidth, y, cornerWidth, tileHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x + width, y, 24);
        graphics.setClip(x, y + height - tileHeight, tileWidth, tileHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x, y + height, 36);
        graphics.setClip(x + width - cornerWidth, y + height - cornerHeight, cornerWidth, cornerHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x + width, y + height, 40);
        // Resets the clip to the full 240x320 screen so later drawing is not confined to the last
        // corner.
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawTiledFrameShort(final Graphics graphics, final int imageIndex, final int x, final int y, final int width, final int height, final short clipHeight) {
        final int tileWidth = ImageBank.images[imageIndex].getWidth() / 3;
        final int tileHeight = ImageBank.images[imageIndex].getHeight() / 3;
        for (int col = tileWidth; col < width - tileWidth; col += tileWidth) {
            for (int row = tileHeight; row < height - tileHeight; row += tileHeight) {
                // Every piece uses the caller's clipHeight rather than the tile height, and
                // interior tiles are not trimmed at the borders.
                graphics.setClip(x + col, y + row, tileWidth, clipHeight);
                graphics.drawImage(ImageBank.images[imageIndex], x + col - tileWidth, y + row - tileHeight, 20);
            }
        }
        int col;
        for (col = tileWidth; col < width - tileWidth; col += tileWidth) {
            graphics.setClip(x + col, y, tileWidth, clipHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x + col - tileWidth, y, 20);
            graphics.setClip(x + col, y + height - tileHeight, tileWidth, clipHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x + col - tileWidth, y + height, 36);
        }
        int row;
        for (row = tileHeight; row < height - tileHeight; row += tileHeight) {
            graphics.setClip(x, y + row, tileWidth, clipHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x, y + row - tileHeight, 20);
            graphics.setClip(x + width - tileWidth, y + row, tileWidth, clipHeight);
            graphics.drawImage(ImageBank.images[imageIndex], x + width, y + row - tileHeight, 24);
        }
        graphics.setClip(x, y, tileWidth, clipHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x, y, 20);
        graphics.setClip(x + width - tileWidth, y, tileWidth, clipHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x + width, y, 24);
        graphics.setClip(x, y + height - tileHeight, tileWidth, clipHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x, y + height, 36);
        graphics.setClip(x + width - tileWidth, y + height - tileHeight, tileWidth, clipHeight);
        graphics.drawImage(ImageBank.images[imageIndex], x + width, y + height, 40);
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
        final int innerHeight = height - 6 - GameCanvas.rowHeight;

        final int innerX = x + 2;
        final int innerWidth = width - 4;
        graphics.setColor(11172176);
        graphics.fillRect(innerX, y + 6, innerWidth, innerHeight);
        graphics.setColor(5841434);
        graphics.fillRect(innerX, y + 6 + 1, innerWidth, 1);
        graphics.fillRect(innerX, y + 6 + innerHeight - 2, innerWidth, 1);
        graphics.fillRect(innerX + 1, y + 6, 1, innerHeight);
        graphics.fillRect(innerX + innerWidth - 2, y + 6, 1, innerHeight);
        if (GameCanvas.imgMenu1 >= 0) {
            // Same two-frame corner image as drawTopBar: the left corner uses frame 0 and the
            // right corner frame 1.
            graphics.setClip(innerX, y + 1, 15, 15);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu1], innerX, y + 1 + 2, 20);
            graphics.setClip(x + width - 1 - 15, y + 1, 15, 15);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu1], x + width - 1 - 30, y + 1 + 2, 20);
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
	
	
	public final void layoutMenu() {
		// When GameCanvas.currentState is -10 nothing is recomputed and all positions keep their last values.
		if (GameCanvas.currentState == -10) {
			return;
		}

		//设置列表起始点
		listWidth = 77 + (GameCanvas.padding << 1);
		// With padding 2 the list is 81 wide; on a 240-wide panel at origin 0 it starts at x 151,
		// leaving 8 pixels on the right.
		listX = originX +  width - (GameCanvas.padding << 2) - listWidth;

		//列表区域高度
		itemHeight = GameCanvas.rowHeight;
		// Two row heights are kept out of the space the list and icon box are centred in.
		int avail = areaHeight - (itemHeight << 1);

		//设置图标起始点
		widths[0] = 58;
		// Centres the 58-wide icon box in the space left of the list: with the numbers above, (240
		// - 151 - 8 - 58) >> 1 = 11.
		colX[0] = originX + ((width - (listX - originX) - (GameCanvas.padding << 2) - widths[0]) >> 1);
		// Width of the MP row: 27 plus three character widths for "99" and a gap. With 6-pixel
		// digits that is 45, which paint2 centres in the 58-wide box.
		imageIndex = 27 + BitmapFonts.charWidth[0] * (("99".length()) + 1);

		//设置列表区域
		columnWidths = new int[1];
		columnWidths[0] = listWidth - GameCanvas.padding;
		// Counts rows of itemHeight + 2 that fit in avail, capped at 4. With itemHeight 16 and
		// avail 100, 5 rows fit, capped to 4, giving 72. With under 18 pixels of space the list
		// height is 0.
		listHeight3 = (itemHeight + 2) * Math.min(4, avail / (itemHeight + 2));

		GameCanvas.recordList.setup(listWidth, listHeight3, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1), itemHeight, 2, columnWidths);

		//获取矩形区域Y轴坐标
		listY = contentY + ((avail - listHeight3) >> 1);

		//高度62的图标框位置
		rowY[0] = contentY + ((avail - 62 - GameCanvas.rowHeight) >> 1);

		//显示成员图标
		for (int slot = 0; slot < slotButtons.length; slot++) {
			slotButtons[slot].currentFrame = 0;
			// hp is read by button position here; 0 selects animation 18, anything else 4.
			if (ActionTable.hp[slot] == 0) {
				slotButtons[slot].setAnimation(18);
			} else {
				slotButtons[slot].setAnimation(4);
			}

			//确定图像逻辑坐标
			slotButtons[slot].posX = colX[0] + 29;
			slotButtons[slot].posY = rowY[0] + 62 - 10;
			slotButtons[slot].state = 2;
		}

		//选择当前成员
		if (host.state == 42) {
			// Picks the slot whose skill id matches the current party member's kind; if none
			// matches, memberIndex keeps its previous value.
			for (int slot = 0; slot < 4; slot++) {
				if ((ActionTable.partySlots[slot] >= 0) && (ActionTable.characterIds[ActionTable.partySlots[slot]] == host.battle.units[host.battle.activeIndex].kind)) {
					memberIndex = (byte) slot;
					break;
				}
			}
		} else {
			// Takes the first occupied slot. With all four at -1, memberIndex keeps its previous
			// value and the lookups below use it.
			for (int slot = 0; slot < 4; slot++) {
				if (ActionTable.partySlots[slot] != -1) {
					memberIndex = (byte) slot;
					break;
				}
			}
		}


		//更新列表行
		if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
			String[] lines = new String[1];
			for (int slot = 0; slot < ActionTable.skills[ActionTable.partySlots[memberIndex]].length; slot++) {
				if (ActionTable.skills[ActionTable.partySlots[memberIndex]][slot] != -1) {
					lines[0] = Strings.skillNames[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][slot]];
				} else {
					lines[0] = "- 空 -";
				}
				GameCanvas.recordList.setRow(slot, lines);
			}
		}

		colX[1] = originX + (GameCanvas.padding << 1);
		widths[1] = width - ((colX[1] - originX) << 1);
		rowY[1] = listY + listHeight3;
		
		//获得说明框
		GameCanvas.gaugeTop.setSize(widths[1] - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
		GameCanvas.gaugeTop.setColor(0xFFFFFF);
		if (ActionTable.skills[ActionTable.partySlots[memberIndex]][0] != -1) {
			GameCanvas.gaugeTop.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][0]]);
		} else {
			GameCanvas.gaugeTop.setText("- 空 -");
		}
		GameCanvas.resetScroll();
		
		//获得对话框
		GameCanvas.gaugeBottom.setSize(width - 10, GameCanvas.rowHeight << 2);
		GameCanvas.gaugeBottom.setColor(0xFFFFFF);
		
		
		// Any list or dialog left open is closed when layout reruns.
		menuState2 = 0;
		
		return;
	}


	public final void paint2(Graphics g3) {
		g3.setClip(0, 0, 240, 320);
		drawTopBar(g3, originX, originY, width, height);

		//标题栏
		drawBadge(g3, originX + ((width - 72) >> 1), originY + 6, (byte) 3);

		//显示成员图标
		g3.setClip(originX, originY, width, height);
		drawSunkenBox(g3, colX[0], rowY[0], 58, 62);

		//当前成员图标
		slotButtons[labels[memberIndex]].draw(g3, 0, 0);

		//成员名字
		g3.setClip(originX, originY, width, height);
		drawRaisedBox(g3, colX[0], rowY[0] + 62 - GameCanvas.padding - 2, 58, 11 + (GameCanvas.padding << 1), 1, 2);

		//显示角色名字
		g3.setClip(colX[0] + 9, rowY[0] + 62 - 2, 40, 11);
		// The name image stacks one 11-pixel row per member id. Shifting it up 11 * id behind the
		// 40x11 clip shows only that row, so id 2 draws 22 pixels higher.
		g3.drawImage(ImageBank.images[GameCanvas.imgMenuName], colX[0] + 9, rowY[0] + 62 - 2 - 11 * ActionTable.partySlots[memberIndex], 20);

		//显示MP
		iconX = colX[0] + ((58 - imageIndex) >> 1);
		iconMenu = rowY[0] + 62 - 2 + 11 + GameCanvas.padding;

		g3.setClip(originX, originY, width, height);
		g3.drawImage(ImageBank.images[GameCanvas.imgMenuLv], iconX, iconMenu, 20);
		// Anchor 24 is TOP | RIGHT, so the cost is right-aligned at the end of the MP row whatever
		// its digit count.
		drawBitmapText(g3, new StringBuffer().append(ActionTable.level[ActionTable.partySlots[memberIndex]]).toString(), iconX + imageIndex, iconMenu - 1, originX, width, GameCanvas.rowHeight, 24, (byte) 0);

		//显示箭头
		drawArrowIcon(g3, colX[0] - GameCanvas.padding, rowY[0] + 23, (byte) 3);
		drawArrowIcon(g3, colX[0] + 58 + GameCanvas.padding - 14, rowY[0] + 23, (byte) 1);


		//子菜单
		g3.setClip(originX, originY, width, height);
		for (int i = GameCanvas.recordList.visibleRows - 1; i >= 0; i--) {
			int bx = listX;
			int by = listY + (i * (itemHeight + 2));
			drawRaisedBox(g3, bx, by, listWidth, itemHeight, 1, 2);
			//加入选择框
			if (GameCanvas.recordList.selected == (GameCanvas.recordList.topIndex + i)) {
				int sx = listX + 2;
				int sy = listY + (i * (itemHeight + 2)) + 2;
				drawInsetFrame(g3, sx, sy, listWidth - 4, itemHeight - 4, 0xdc6300, 0xdc6300, 2, 2);
			}
		}

		// Clamped to total so a list shorter than the view never reads past its items.
		visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);

		//画内容，白色
		g3.setColor(0xFFFFFF);
		for (int i = visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {

			//画选项文字
			ItemRenderer.drawText(g3, GameCanvas.recordList.items[i].columns[0], listX, GameCanvas.textOffset + listY + ((i - GameCanvas.recordList.topIndex) * (itemHeight + 2)) + ((itemHeight - GameCanvas.largeFont.getHeight()) >> 1), listWidth, itemHeight, Graphics.TOP | Graphics.HCENTER, false);
		}
			
		//滚动条
		g3.setClip(originX, originY, width, height);
		// The scroll bar appears only when there are more items than visible rows.
		if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
			int sx = listX + listWidth + 1;
			int sy = listY + (GameCanvas.padding << 2);
			drawScrollBar(g3, sx, sy, 8, listHeight3 - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
		} 

		//显示图标
		paintCounter(g3);

		//绘制说明对话框
		g3.setClip(originX, originY, width, height);
		// Shift binds looser than plus, so the height is (rowHeight + padding) * 2; with rowHeight
		// 16 and padding 2 the box is 36 high.
		drawRaisedBox(g3, colX[1], rowY[1], widths[1], GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
		g3.setClip(colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding, widths[1] - (GameCanvas.padding << 1), GameCanvas.gaugeTop.viewHeight);
		GameCanvas.gaugeTop.draw(g3, colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding - GameCanvas.scrollOffset);
		
		//判断菜单状态
		g3.setClip(originX, originY, width, height);
		if (menuState2 == 1) {
			drawList(g3, (byte) 0);
		} else if (menuState2 == 2 || menuState2 == 4 || menuState2 == 5 || menuState2 == 6) {
				drawDialog(g3, true, false);
				//其它显示效果
				if (menuState2 == 5) {
					g3.setClip(clipX, clipY, clipWidth, clipHeight);
					GameCanvas.gaugeBottom.draw(g3, (240 - (width - 10)) / 2, clipY + GameCanvas.padding, Graphics.TOP | Graphics.HCENTER, -1, true);
				}
		} else if (menuState2 == 3) {
			drawList(g3, (byte) 1);
		}

		GameCanvas.drawButton(g3, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
		GameCanvas.drawButton(g3, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 1);
	}


	public final void handleKey2(int key) {

		switch(key) {
			case 2:
				if (menuState2 == 0) {
					// Resetting tickCounter makes update2 wait until tick 1 before the first step.
					// Scrolling then repeats every third tick until stopScroll.
					direction = -1;
					//重置计时
					GameCanvas.tickCounter = 0;
					return;
				} else if ((menuState2 == 1) || (menuState2 == 3)) {
					if (actionIndex > 0) {
						actionIndex--;
					}
					return;
				}
				break;

			case 8:
				if (menuState2 == 0) {
					direction = 1;
					GameCanvas.tickCounter = 0;
					return;
				} else if (((menuState2 == 1) || (menuState2 == 3)) && (actionList != null) && (actionIndex < (actionList.length - 1))) {
					actionIndex++;
					return;
				}
				break;

			case 4:
				if (menuState2 == 0) {
					//按左键循环切换上一个成员
					pendingFlagY = memberIndex;
					do {
						memberIndex--;
						if (memberIndex < 0) {
							memberIndex += 4;
						}
					} while ((ActionTable.partySlots[memberIndex] == -1) || (ActionTable.partySlots[memberIndex] > 3));
					// The list is rebuilt only on a real change. recordList.selected is kept, so the
					// description follows the same row on the new member's list.
					if (memberIndex != pendingFlagY) {
						GameCanvas.recordList.clear();
						if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
							String[] lines = new String[1];
							for (int slot = 0; slot < ActionTable.skills[ActionTable.partySlots[memberIndex]].length; slot++) {
								if (ActionTable.skills[ActionTable.partySlots[memberIndex]][slot] != -1) {
									lines[0] = Strings.skillNames[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][slot]];
								} else {
									lines[0] = "- 空 -";
								}
								GameCanvas.recordList.setRow(slot, lines);
							}
							if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
								GameCanvas.gaugeTop.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
							} else {
								GameCanvas.gaugeTop.setText("- 空 -");
							}
							GameCanvas.resetScroll();
						}
					}
					return;
				}
				break;
				
			case 6:
				if (menuState2 == 0) {
					//按右键循环切换下一个成员
					pendingFlagY = memberIndex;
					do {
						memberIndex++;
						if (memberIndex > 3) {
							memberIndex -= 4;
						}
					} while ((ActionTable.partySlots[memberIndex] == -1) || (ActionTable.partySlots[memberIndex] > 3));
					if (memberIndex != pendingFlagY) {
						GameCanvas.recordList.clear();
						if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
							String[] lines = new String[1];
							for (int slot = 0; slot < ActionTable.skills[ActionTable.partySlots[memberIndex]].length; slot++) {
								if (ActionTable.skills[ActionTable.partySlots[memberIndex]][slot] != -1) {
									lines[0] = Strings.skillNames[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][slot]];
								} else {
									lines[0] = "- 空 -";
								}
								GameCanvas.recordList.setRow(slot, lines);
							}
							if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
								GameCanvas.gaugeTop.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
							} else {
								GameCanvas.gaugeTop.setText("- 空 -");
							}
							GameCanvas.resetScroll();
						}
					}
					return;
				}
				break;

			case 11:
				if (menuState2 == 0) {
					//退出菜单
					mode = 0;
					runCommand(mode);
					return;
				} else if ((menuState2 == 1) || (menuState2 == 3)) {
					menuState2 = 0;
					//关闭列表
					return;
				}
				break;

			case 10:
			case 5:
				if (menuState2 == 0) {
					if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
						//判断是否需要选择目标
						if (!Game.inBattle && (ActionTable.partySlots[memberIndex] == 1) && ((ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 0) || (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 2) || (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 3))) {
							actionIndex = 0;

							// Option 2 acts on the whole party with target -1 and jumps straight
							// to the result dialog, with no target list.
							if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 2) {

								// The skill key is id * 8 + option, so member 1 option 2 gives 10
								// and option 3 gives 11, the value tested below for revival.
								int targetId = ActionTable.partySlots[memberIndex] * 8 + ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected];
								if (ActionTable.mp[ActionTable.partySlots[memberIndex]] >= SkillTable.getSkillLevel((short) (byte) targetId)) {
									//回复所有成员生命
									host.applyItem(ActionTable.partySlots[memberIndex], (byte) (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] + ActionTable.partySlots[memberIndex] * 8), (byte) -1);

									//获得对话窗长度
									setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
									message = "";
									GameCanvas.gaugeBottom.setText("全体生命回复");

									//显示生命回复量
									menuState2 = 5;

									return;
								} else {
									menuState2 = 4;
									//获得对话窗长度
									setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
									message = "魔法不够";
									return;
								}
							} else {
								// A two-row confirm list: row 0 checks mana and builds the
								// targets, row 1 returns to the main menu.
								actionList = new byte[2];
								actionList[1] = 1;
								//显示选择列表
								layoutItems();
								menuState2 = 1;
								return;
							}
						} else {
							//获得对话窗长度
							setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);

							if (Game.inBattle) {
								message = "魔法不够";
							} else {
								message = "只能在战斗中使用";
							}

							menuState2 = 2;
							return;
						}
					}
				} else if (menuState2 == 1) {
					switch (actionList[actionIndex]) {
						case 0:
							//检查魔法是否够
							int targetId = ActionTable.partySlots[memberIndex] * 8 + ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected];
							if (ActionTable.mp[ActionTable.partySlots[memberIndex]] >= SkillTable.getSkillLevel((short) (byte) targetId)) {
								actionIndex = 0;
								actionList = null;
								//技能3比较特殊
								if (targetId == 11) {
									boolean hasDead = false;
									for (int i = 0; i < 4; i++) {
										if ((ActionTable.partySlots[i] >= 0) && (ActionTable.partySlots[i] <= 3) && (ActionTable.hp[ActionTable.partySlots[i]] <= 0)) {
											hasDead = true;
											break;
										}
									}
									if (hasDead) {
										for (int i = 0; i < 4; i++) {
											if ((ActionTable.partySlots[i] >= 0) && (ActionTable.partySlots[i] <= 3) && (ActionTable.hp[ActionTable.partySlots[i]] <= 0)) {
												actionList = appendByte(actionList, ActionTable.partySlots[i]);
											}
										}
									}
								} else {
									for (int i = 0; i < 4; i++) {
										if ((ActionTable.partySlots[i] >= 0) && (ActionTable.partySlots[i] <= 3) && (ActionTable.hp[ActionTable.partySlots[i]] > 0)) {
											actionList = appendByte(actionList, ActionTable.partySlots[i]);
										}
									}
								}
								if (actionList != null) {
									layoutItems();
									menuState2 = 3;
								} else {
									menuState2 = 6;
									//获得对话窗长度
									setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
									message = "使用无效";
								}
							} else {
								menuState2 = 4;
								//获得对话窗长度
								setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
								message = "魔法不够";
							}
							return;

						case 1:
							menuState2 = 0;
							return;
					}
				} else if ((menuState2 == 2) || (menuState2 == 4) || (menuState2 == 5) || (menuState2 == 6)) {
					menuState2 = 0;
					return;
				} else if (menuState2 == 3) {
					//对目标使用
					int action = ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] + ActionTable.partySlots[memberIndex] * 8;
					host.applyItem(ActionTable.partySlots[memberIndex], (byte) action, actionList[actionIndex]);
					menuState2 = 5;

					//获得对话窗长度
					setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);

					if (action == 11) {

						message = "";
						GameCanvas.gaugeBottom.setText(new StringBuffer().append(Strings.characterNames[actionList[actionIndex]]).append("复活").toString());

						// Refreshes every icon after a revival so the revived member's animation
						// changes from 18 to 4.
						for (int i = 0; i < slotButtons.length; i++) {
							if (ActionTable.hp[i] == 0) {
								slotButtons[i].setAnimation(18);
							} else {
								slotButtons[i].setAnimation(4);
							}
						}
					} else {

						// The heal shown is 60 percent of the target's base plus the caster's
						// bonus, multiplied before dividing: base 150 and bonus 5 give 95.
						int value = 60 * ActionTable.maxHp[actionList[actionIndex]] / 100 + ActionTable.healBonus[ActionTable.partySlots[memberIndex]];
						message = "";
						GameCanvas.gaugeBottom.setText(new StringBuffer().append(Strings.characterNames[actionList[actionIndex]]).append("生命回复：").append(value).toString());

					}
					return;
				}
				break;
		}

		return;
	}

	public final void update2() {
		//更新成员图标帧
		slotButtons[labels[memberIndex]].tick();

		//处理滚动
		if (direction == -1) {
			// move receives the same codes as the up and down keys, 2 and 8.
			if ((GameCanvas.tickCounter % 3) == 1) {
				GameCanvas.recordList.move(2);
				if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
					//更新说明框的行
					if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
						GameCanvas.gaugeTop.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
					} else {
						GameCanvas.gaugeTop.setText("- 空 -");
					}
					GameCanvas.resetScroll();
				}
			}
		} else if (direction == 1) {

			if ((GameCanvas.tickCounter % 3) == 1) {
				GameCanvas.recordList.move(8);
				if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
					//更新说明框的行
					if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
						GameCanvas.gaugeTop.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
					} else {
						GameCanvas.gaugeTop.setText("- 空 -");
					}
					GameCanvas.resetScroll();
				}
			}
		}

		//自动滚动
		if (GameCanvas.gaugeTop.contentHeight() > GameCanvas.gaugeTop.viewHeight) {
			GameCanvas.adjustScroll(false, 1);
			GameCanvas.updateScroll();
			if (GameCanvas.scrollOffset == GameCanvas.gaugeTop.contentHeight()) {
				GameCanvas.resetScroll();
				GameCanvas.scrollOffset = -GameCanvas.gaugeTop.viewHeight;
			}
		}
	}

	/**
	 * Ends a held up or down scroll; handleKey2 only starts one.
	 */
	public final void stopScroll() {
		direction = 0;
	}
	
	private void resetLayout() {
		
		if (GameCanvas.currentState == -10) {
			return;
		}
		
		//设置点阵
		rowHeight[1] = 16 + (GameCanvas.padding << 1);
		// Centres five rows of rowHeight[1] + padding: padding 2 gives 20-pixel rows and 110
		// pixels in all.
		rowY[0] = (contentY + ((areaHeight - (5 * (rowHeight[1] + GameCanvas.padding))) >> 1));

		colX[0] = originX + (GameCanvas.padding << 1);
		widths[0] = 77 + (GameCanvas.padding << 1);
		rowHeight[0] = BitmapFonts.charHeight[0] + 9 + (GameCanvas.padding >> 1);

		// With padding 2, (3 * 2) >> 1 is 3, doubled to 6 pixels of margin taken from what remains
		// beside widths[0].
		iconMenuId = (width - widths[0] - (((GameCanvas.padding * 3) >> 1) << 1));
		imageIndex = 27 + BitmapFonts.charWidth[0] * (("99".length()) + 1);
		iconX = originX + ((GameCanvas.padding * 3) >> 1) + ((iconMenuId - 58) >> 1);

		//显示主角图标
		for (int i = 0; i < slotButtons.length; i++) {
			slotButtons[i].currentFrame = 0;
			
			if (ActionTable.hp[i] == 0) {
				slotButtons[i].setAnimation(18);
			} else {
				slotButtons[i].setAnimation(4);
			}

			slotButtons[i].posX = iconX + 29;
			slotButtons[i].posY = rowY[0] + 62 - 10;
			slotButtons[i].state = 2;
		}
		
		
		// When lastCommand is 1, the member whose id equals menuState is preselected; otherwise
		// the first occupied slot is.
		if (lastCommand == 1) {
			GameCanvas.cursorMax = 16;
			GameCanvas.cursorTick = 16;
			GameCanvas.cursorStep = 4;
			
			for (int i = 0; i < 4; i++) {
				if (menuState == ActionTable.partySlots[i]) {
					memberIndex = (byte) i;
					break;
				}
			}
			
		} else {
			GameCanvas.cursorStep = 0;
			
			for (int i = 0; i < 4; i++) {
				if (ActionTable.partySlots[i] != -1) {
					memberIndex = (byte) i;
					break;
				}
			}
		}

		dirty = false;
	}

}
