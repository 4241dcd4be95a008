public class CraftPanel{
	private Game		game;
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
	private int			labelWidth;
	private int			labelY;
	private byte		memberIndex;
	private byte		subIndex;
	public byte			state;
	public short		itemId;
	public int			contentY;
	private int			listX;
	private int			listY;
	private int			listWidth;
	private int			itemHeight;

	private int			iconOne;	// 左
	private int			iconIndex;	// 上
	private int			iconWord3;	// 宽
	private int			iconMenu3;	// 高

	private AnimationData	animationData;
	private ItemSlot	slotButtons[];
	private short		codes[];
	private int			spriteCount;
	private byte		labels[];
	private int			gap;
	public int			areaHeight;
	private byte		buffer[];
	private int			bufferLength;
	private boolean		confirming;
	private byte		direction;
	public byte			flags[];

	private int			listEnd;	// 右
	private int			listTop;
	private int			cardFlag;
	private int			listHeight;
	private int			cursorY;
	public int			selection;
	private int			cursorX;
	private int			values[];
	private int			valueCount;

	private int			selectedSlot;
	private int			indexMap[];
	private int			prevPick;
	private int			cursor;
	private int			topIndex;
	private int			scrollMax;
	public int			result;
	private int			timer;
	private int			step;
	private int			menuState2;
	private int			counter;
	public int			total;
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
	public byte			resetFlag;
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
	
	public CraftPanel(Game game) {
		dirty = false;
		this.game = game;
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
		// 1. With a border of 2 that gives (240 - 74) >> 1 = 83, and iconOne then centres that
		// width at (240 - 83) >> 1 = 78.
		iconWord3 = 240 - (35 + GameCanvas.borderSize << 1) >> 1;
		iconOne = 240 - iconWord3 >> 1;
		iconMenu3 = 15 + GameCanvas.borderSize + 2;
		// Places the icon row in the bottom 26-pixel band of the panel and centres it vertically.
		// With a border of 2, iconMenu3 is 19, so the offset into the band is (26 - 19) >> 1 = 3.
		iconIndex = originY + height - 26 + (26 - iconMenu3 >> 1);
		// The 26-pixel header and the 26-pixel footer are taken out, leaving 208 - 52 = 156.
		areaHeight = height - 26 - 26;
		cursorX = GameCanvas.borderSize << 1;
		// This is 25 + 6 * border, because cursorX is already twice the border. listEnd below
		// subtracts it along with both borders from the panel's right edge.
		cardFlag = 25 + (GameCanvas.borderSize + cursorX << 1);
		listEnd = originX + width - (GameCanvas.borderSize << 1) - cardFlag;
		cursorY = 12 + (GameCanvas.borderSize << 1);
		slotBuffer = new int[7];
	}

	public final void load() {

		// A handle of -1 means the image is not loaded, so calling load again only requests what
		// unload released. Every handle must be requested before loader.loadAll runs further down.
		if (GameCanvas.imgMenu4 == -1) {
			GameCanvas.imgMenu4 = ImageBank.load("menu_4");
			GameCanvas.loader.request(GameCanvas.imgMenu4);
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
			// The array is sized to AttrTable.imageNames, so each handle's position matches its
			// name's index.
			GameCanvas.imgAttributes = new int[AttrTable.imageNames.length];
			for (int i1 = 0; i1 < GameCanvas.imgAttributes.length; i1++) {
				GameCanvas.imgAttributes[i1] = ImageBank.load(AttrTable.imageNames[i1]);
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
			slotButtons = new ItemSlot[4];
		}

		if (slotButtons != null) {
			// codes and labels are rebuilt on every load from the current ActionTable.slotActions.
			codes = new short[4];
			labels = new byte[4];
			// empty slots get sprite 0 and label -1
			for (int i = 0; i < 4; i++) {
				if (ActionTable.slotActions[i] < 0) {
					codes[i] = 0;
					labels[i] = -1;
				} else {
					codes[i] = SkillTable.spriteIdOf(ActionTable.slotActions[i]);
					labels[i] = (byte) i;
				}
			}
			for (int i1 = 0; i1 < labels.length; i1++) {
				System.out.println(("spriteArray[ " + i1 + "] = "	+ labels[i1]));
			}
			spriteCount = codes.length;
			animationData.load(spriteCount, codes);
			// Pending image requests are finished here, before the ItemSlots are built from the
			// animation data.
			GameCanvas.loader.loadAll();
			for (int i = 0; i < codes.length; i++) {
				slotButtons[i] = new ItemSlot(codes[i]);
				slotButtons[i].setAnimation(animationData);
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

		if (GameCanvas.imgMenu4 >= 0) {
			ImageBank.release(GameCanvas.imgMenu4);
		}
		// The handle is reset even when nothing was released, which lets the next load request the
		// image again.
		GameCanvas.imgMenu4 = -1;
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

		if (slotButtons != null) {
			for (int i = 0; i < slotButtons.length; i++) {
				if (slotButtons[i] != null) {
					slotButtons[i].sprite = null;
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
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(2);
						if (indexMap != null && (prevPick != GameCanvas.list.selected)) {
							// In this mode indexMap maps a list position to an index into
							// ActionTable.actions.
							GameCanvas.textBox.setText(SkillTable.describe(ActionTable.actions[indexMap[GameCanvas.list.selected]]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(8);
						if (indexMap != null && (prevPick != GameCanvas.list.selected)) {
							GameCanvas.textBox.setText(SkillTable.describe(ActionTable.actions[indexMap[GameCanvas.list.selected]]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					// This branch runs only when no direction is held. It auto-scrolls a
					// description taller than its box and wraps back to the start once scrollY
					// reaches the content height.
					if (menuState2 == 0
							&& GameCanvas.textBox.contentHeight() > GameCanvas.textBox.viewHeight) {
						GameCanvas.scroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollY == GameCanvas.textBox.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		case 2:
			slotButtons[labels[memberIndex]].update();

			if (menuState2 == 0
					&& GameCanvas.textBox.contentHeight() > GameCanvas.textBox.viewHeight) {
				GameCanvas.scroll(false, 1);
				GameCanvas.updateScroll();
				if (GameCanvas.scrollY == GameCanvas.textBox.contentHeight()) {
					GameCanvas.resetScroll();
				}
			}
			break;
		case 3:
			update2();
			break;
		case 4:
			slotButtons[labels[memberIndex]].update();

			// blink while the flash phase counts down
			if (GameCanvas.flashPhase > 1 && GameCanvas.flashTimer > 0) {
				dirty = false;
				if (GameCanvas.flashPhase == 3 && GameCanvas.flashTimer % 2 == 0) {	
					dirty = true;
				}
				GameCanvas.flashTimer--;
				if (GameCanvas.flashTimer == 0) {
					GameCanvas.flashPhase--;
					GameCanvas.flashTimer = GameCanvas.flashDelay;
				}
			}
			break;
		case 6:
			if (!confirming) {
				if (direction == -1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(2);
						if (indexMap != null && (prevPick != GameCanvas.list.selected)) {
							GameCanvas.textBox.setText(commandText(indexMap[GameCanvas.list.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(8);
						if (indexMap != null && (prevPick != GameCanvas.list.selected)) {
							GameCanvas.textBox.setText(commandText(indexMap[GameCanvas.list.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (menuState2 == 0
							&& GameCanvas.textBox.contentHeight() > GameCanvas.textBox.viewHeight) {
						GameCanvas.scroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollY == GameCanvas.textBox.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		case 10:
			if (menuState2 == 0 && !confirming) {
				if (direction == -1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(2);
						if ((prevPick != GameCanvas.list.selected)) {
							// In this mode the action index comes from the list item's id, not
							// from indexMap. selectedSlot keeps it for later use.
							selectedSlot=GameCanvas.list.items[GameCanvas.list.selected].id;
							GameCanvas.textBox.setText(SkillTable.describe(ActionTable.actions[selectedSlot]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(8);
						if ((prevPick != GameCanvas.list.selected)) {
							selectedSlot=GameCanvas.list.items[GameCanvas.list.selected].id;
							GameCanvas.textBox.setText(SkillTable.describe(ActionTable.actions[selectedSlot]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (GameCanvas.textBox
							.contentHeight() > GameCanvas.textBox.viewHeight) {
						GameCanvas.scroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollY == GameCanvas.textBox.contentHeight()) {
							GameCanvas.resetScroll();
							// Unlike the other modes, this one restarts the scroll at minus one
							// view height after resetScroll.
							GameCanvas.scrollY=-GameCanvas.textBox.viewHeight;
						}
					}
				}
			}
			break;
		case 13:
			slotButtons[labels[selectedSlotIndex]].update();
			// This mode scrolls whenever the text overflows, with no menuState2 or confirming
			// check.
			if ( GameCanvas.textBox.contentHeight() > GameCanvas.textBox.viewHeight) {
				GameCanvas.scroll(false, 1);
				GameCanvas.updateScroll();
				if (GameCanvas.scrollY ==  GameCanvas.textBox.contentHeight()) {
					GameCanvas.resetScroll();
					GameCanvas.scrollY=-GameCanvas.textBox.viewHeight;
				}
			}
			break;
		case 9:
			if (menuState2 == 0 && !confirming) {
				if (direction == -1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(2);
						if (entries != null && (prevPick != GameCanvas.list.selected)) {
							// In this mode entries is indexed directly by list position.
							GameCanvas.textBox.setText(SkillTable.describe(entries[GameCanvas.list.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.frameCount % 3 == 1) {
						prevPick = GameCanvas.list.selected;
						GameCanvas.list.move(8);
						if (entries != null && (prevPick != GameCanvas.list.selected)) {
							GameCanvas.textBox.setText(SkillTable.describe(entries[GameCanvas.list.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (GameCanvas.textBox.contentHeight() > GameCanvas.textBox.viewHeight) {
						GameCanvas.scroll(false, 1);

						GameCanvas.updateScroll();
						if (GameCanvas.scrollY == GameCanvas.textBox.contentHeight()) {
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

}
