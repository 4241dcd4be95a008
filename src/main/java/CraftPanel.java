/*
 * Runs a 176x208 in-game menu panel centred on a 240x320 screen. Its sub-screens cover items,
 * equipment, skills, status, party order, crafting, shop buying and selling, tasks, system options
 * and score upload. The mode field picks the sub-screen. runCommand lays one out and records it in
 * mode and lastMode, handleKey routes keys to it, update does per-tick scrolling and animation,
 * and paint draws it. The sub-screens share GameCanvas.recordList, textPane and scrollOffset, plus
 * the ActionTable inventory and party data, and screenState holds each one's overlay step. load
 * must run before any layout, because layouts position the portrait Actors that load builds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
public class CraftPanel{
	/**
	 * The game object that owns this panel. Handlers write its state field to leave the menu, and
	 * call its item, skill and quest actions and its battle and profile objects.
	 */
	private Game		host;
	/**
	 * Fixed at 176 by the constructor, as height is at 208. Every layout measures from these two
	 * and from the origin below, so changing them moves every screen.
	 */
	private int			width;
	private int			height;
	/**
	 * Panel top-left corner, computed once in the constructor and used as the base of every clip
	 * rectangle the paint methods set.
	 */
	private int			originX;
	private int			originY;
	/**
	 * colX, rowY, widths and rowHeight are three-slot scratch arrays whose meaning changes per
	 * sub-screen. Each layout method overwrites the slots it needs and the matching paint method
	 * reads them back, so a layout must run before its paint and after any other screen's layout.
	 */
	public int			colX[];
	public int			rowY[];
	public int			widths[];
	private int			rowHeight[];
	/**
	 * Current sub-screen number. runCommand stores its argument here at the end, but handleKey
	 * also writes it directly before calling runCommand. On the top menu it briefly holds -1 to
	 * mark that no command byte matched.
	 */
	private int			mode;
	/**
	 * Mode that reset passes to runCommand, so the caller picks which sub-screen the menu opens on
	 * before calling reset.
	 */
	public int			startMode;
	/**
	 * List top and selection saved before a list is cleared and rebuilt, so the same row can be
	 * picked again afterwards. Several screens share this pair, including the path from the equip
	 * slot screen back to the item list.
	 */
	private int			savedTopIndex;
	private int			savedSelected;
	/**
	 * Party slot, 0 to 3, of the member shown on the equipment, skills and status screens. It
	 * indexes ActionTable.partySlots and portraitIndex and is not a character id.
	 * previousMemberIndex keeps the slot from before a left or right press, so a rebuild can be
	 * skipped when the cycle lands on the same slot.
	 */
	private byte		memberIndex;
	private byte		previousMemberIndex;
	/**
	 * Nonzero when the task detail screen (mode 12) is entered from the task list. runCommand then
	 * starts that screen in state 1 instead of state 0.
	 */
	public byte			fromTaskList;
	/**
	 * Task id shown on the task detail screen. It is passed to SkillTable.describeQuest and to the
	 * host's quest calls, and a few ids change which buttons and keys apply.
	 */
	public short		itemId;
	/**
	 * Top of the content area just under the title band. Layouts centre their lists and dialogs
	 * between this and areaHeight below it.
	 */
	public int			contentY;
	/**
	 * Position, width and row height of the list on the current screen. Each layout overwrites
	 * them, and on the top menu they describe the command buttons instead.
	 */
	private int			listX;
	private int			listY;
	private int			listWidth;
	private int			itemHeight;

	/**
	 * Money box in the bottom 26-pixel band. The constructor fixes its bounds and paintMoneyBox
	 * draws the money icon and ActionTable.money inside it on most screens.
	 */
	private int			moneyBoxX;	// 左
	private int			moneyBoxY;	// 上
	private int			moneyBoxWidth;	// 宽
	private int			moneyBoxHeight;	// 高

	/**
	 * Sprite data shared by all four portrait Actors. load creates it when missing and fills it
	 * for the current party, and unload releases it and sets it to null.
	 */
	private AnimationData	animationData;
	/**
	 * One Actor per party slot as the party stood at load time. Screens reach the right Actor
	 * through portraitIndex, which handlePartyKey swaps when the party order changes, so a member
	 * keeps its own portrait.
	 */
	private Actor	portraits[];
	/**
	 * Sprite id for each of the four slots, rebuilt by load. spriteCount is its length and is
	 * passed with it to the animation data.
	 */
	private short		spriteIds[];
	private int			spriteCount;
	/**
	 * Maps a party slot to the index of its portrait in portraits, or -1 for a slot that was empty
	 * at load. handlePartyKey swaps entries together with ActionTable.partySlots.
	 */
	private byte		portraitIndex[];
	/**
	 * Vertical gap between rows of the top menu and of the party screen layout.
	 */
	private int			gap;
	/**
	 * Height between the 26-pixel title band and the 26-pixel money band. Layouts centre their
	 * content inside it, and setDialogBounds and layoutActionList centre their boxes in it.
	 */
	public int			areaHeight;
	/**
	 * Category ids listed in the icon column of the item, crafting, shop and sell screens.
	 * groupIndex is the focused category and groupTop the first one drawn. The key handlers keep
	 * groupIndex between groupTop and the last visible icon by moving groupTop one step when the
	 * cursor reaches an edge.
	 */
	private byte		groupTable[];
	private int			groupIndex;
	/**
	 * True while the category column has focus, false while the item list has focus. Left and
	 * right move focus between them. Many paint methods hide the list highlight and the confirm
	 * button while it is true, and the description box then shows the category text.
	 */
	private boolean		groupFocused;
	/**
	 * Held scroll direction: -1 up, 1 down, 0 none. Key presses set it and restart
	 * GameCanvas.tickCounter, resetDirection or stopScroll clear it, and update moves the list
	 * every third tick while it is nonzero.
	 */
	private byte		direction;
	/**
	 * Rows of the pop-up action box. Depending on the screen it holds action codes, drawn as
	 * 12-pixel frames of menu_word4, or character ids, drawn as 11-pixel frames of menu_name. The
	 * kind argument of drawActionList says which, and layoutActionList must run after it changes
	 * so the box height matches.
	 */
	public byte			actionList[];

	/**
	 * Pop-up action box geometry. The x position and width come from the constructor, the y
	 * position and height from layoutActionList, and actionIndex is the highlighted row.
	 */
	private int			actionBoxX;	// 右
	private int			actionBoxY;
	private int			actionBoxWidth;
	private int			actionBoxHeight;
	private int			actionRowHeight;
	public int			actionIndex;
	private int			actionBoxPadding;
	private int			values[];
	private int			valueCount;

	/**
	 * Inventory index into ActionTable.items of the selected sell row, taken from that row's
	 * dataIndex rather than from the row number.
	 */
	private int			selectedSlot;
	/**
	 * Maps a list row to a data index. On the item screen it is an index into ActionTable.items,
	 * and on the crafting screen a recipe index into the AttrTable arrays. It is null when the
	 * current category has nothing to list.
	 */
	private int			indexMap[];
	/**
	 * Selection before a held-key move. update compares it with the selection after the move, so
	 * the description text is rebuilt only when the row really changed.
	 */
	private int			prevPick;
	private int			cursor2;
	private int			topIndex;
	private int			scrollMax;
	public int			result;
	private int			timer;
	private int			step;
	/**
	 * Overlay step of the current sub-screen. 0 is always the plain list or page. Other values
	 * mean different dialogs on each screen, as set out at each key handler.
	 */
	private int			screenState;
	/**
	 * Cursor row on the system menu (mode 8). On the party screen it is the slot that a picked
	 * member moves into, which layoutParty sets to 3.
	 */
	private int			selectedIndex;
	/**
	 * Top-menu row chosen last. runCommand(0) copies it back into commandIndex, so returning from
	 * a sub-screen puts the cursor back on the command that opened it.
	 */
	public int			savedCommandIndex;
	private int			commandIndex;
	/**
	 * Byte list whose meaning depends on the screen. It holds label frames on the top menu and
	 * system menu, and the slot rows that accept the item on the equip slot screen.
	 */
	private byte		commands[];
	private int[]		columnWidths;
	/**
	 * Parallel to indexMap on the crafting screen: true where the inventory holds every material
	 * of that recipe. loadGroup fills both, so the true entries come first.
	 */
	private boolean[]	canCraft;

	/**
	 * Dialog box set by setDialogBounds and drawn by drawDialog. dialogType 1 is a two-answer
	 * dialog, 0 a message with soft buttons. dialogY is the content top, and the frame reaches one
	 * border above and below it.
	 */
	private int			dialogX;
	private int			dialogY;
	private int			dialogWidth;
	private int			dialogHeight;
	private String		message;
	private byte		dialogType;
	/**
	 * Highlighted answer in a two-answer dialog, 0 for the first answer row and 1 for the second.
	 * Up and down toggle it with wrap, and drawDialog highlights row answer + 1 because row 0
	 * holds the message.
	 */
	public byte			answer;
	private byte		pendingFlag;

	/**
	 * Shop stock entries of the selected category, sorted by sortEntries before the rows are
	 * added, so row i shows entries[i].
	 */
	private ActionSlot	entries[];
	/**
	 * Item being bought on the shop screen, or waiting to be placed on the equip slot screen.
	 * handleEquipSlotKey sets it to null once the item is placed, and that null also hides the
	 * confirm button.
	 */
	private ActionSlot	currentEntry;

	/**
	 * Quantity picker value shared by the discard, buy and sell dialogs. On the shop and sell
	 * screens every change also recomputes totalPrice as quantity * unitPrice, and maxQuantity
	 * caps the picker.
	 */
	private int			quantity;
	private int			maxQuantity;
	private int			unitPrice;
	private int			totalPrice;
	/**
	 * Mode most recently run by runCommand. A layout called from inside runCommand still sees the
	 * previous mode here, which is how the item, status and task list screens know where they came
	 * from.
	 */
	private int			lastMode;
	/**
	 * Character id, not slot, of the member an item was used on or is being equipped on.
	 * chosenMemberSlot keeps that member's party slot so its portrait can be found through
	 * portraitIndex.
	 */
	private byte		chosenMember;
	private int			equipItemId;
	/**
	 * First category icon drawn in the icon column. It moves by one when the cursor reaches the
	 * top or the last visible icon, and layouts reset it to 0.
	 */
	private int			groupTop;
	/**
	 * Party slot for each row of actionList in the equip target list. It is appended in step with
	 * actionList so the same actionIndex reads both.
	 */
	private byte		targetSlots[];
	private byte		chosenMemberSlot;

	/**
	 * Seven stats copied just before an item is used: hp, mp, attack, defense, agility, luck and
	 * spirit, in that order. paintStatus animates from these to the live values.
	 */
	private int			oldStats[];
	/**
	 * Set by update on even ticks of the count-up step. paintStatus then hides stat numbers that
	 * have not yet reached their live value, so the changing numbers blink.
	 */
	private boolean		blinkOff;
	/**
	 * Texts of the two-choice dialog on the task detail screen, drawn one per row with the
	 * GameCanvas.selectedRecord row highlighted.
	 */
	private String		choiceTexts[];
	/**
	 * Finish flag per task for paintTaskList, rebuilt by initTaskList with one entry per
	 * ActionTable.taskCount.
	 */
	private boolean		taskFinished[];
	/**
	 * Cursor on the score menu, kept between 0 and 2 while the list itself still scrolls on every
	 * press.
	 */
	private byte		scoreRow;

	/**
	 * Counts of flags equal to 1 in five fixed ranges of GameCanvas.recordData. tallyScores fills
	 * them and the result screen shows each one times 100.
	 */
	private int			bandCount1;
	private int			bandCount2;
	private int			bandCount3;
	private int			bandCount4;
	private int			bandCount5;

	/**
	 * Sum of the five band counts and the stored best level. It is static, so every panel shares
	 * it. The result screen shows it times 100 and uploads it times 100.
	 */
	private static int	bonusScore;

	/**
	 * Step of the upload prompt on the result screen: 0 shows the results only, 1 also shows the
	 * upload prompt.
	 */
	private byte		uploadStep;

	/**
	 * True from layoutShop until the shop is left with the back key.
	 */
	public boolean		shopOpen;
    /**
     * Top of the name box on the party screen, set while painting that screen.
     */
    private int infoBoxY;
    private int listHeight;
    private byte[] entryData;
    private int entryCount;
    /**
     * Exclusive end row of the visible list slice, recomputed on every paint as min(size, topIndex
     * + visibleRows) so a short last page never reads past the rows.
     */
    private int visibleEnd;
    /**
     * List height used by the equipment, equip slot, skill and score screens, kept apart from
     * listHeight, which the item, crafting and shop screens use.
     */
    public int listHeight3;
    private byte resetFlag;
    /**
     * Scratch drawing position that several paint methods reuse for icons and the level row;
     * paintStatus and paintTaskList move it several times in one call.
     */
    private int iconX;
    /**
     * Width of the level row: the 27-pixel level image plus three digit cells. The layouts set it
     * and the paint methods centre it under the 58-pixel portrait box.
     */
    private int levelRowWidth;
	private int iconY, iconSize; //图标Y坐标、图标尺寸
	public byte subMode;
    private int listBottom;
	public int visibleRows;
	public byte status;
	/**
	 * Start (inclusive) and end (exclusive) recipe indexes of the current crafting category, as
	 * returned by SkillTable.rangeOf.
	 */
	private int[] groupRange;
	
	/**
	 * The constructor only measures layout constants. Images, portraits and list contents wait for
	 * load and runCommand, so a new panel cannot be painted before those run.
	 */
	public CraftPanel(Game host) {
		blinkOff = false;
		this.host = host;
		width = 176;
		height = 208;
		// Centres the panel on the 240x320 screen: (240 - 176) >> 1 = 32 and (320 - 208) >> 1 =
		// 56.
		originX = (240 - width) >> 1;
		originY = (320 - height) >> 1;
		// Content starts below the 26-pixel title band: 56 + 26 = 82.
		contentY = originY + 26;
		// Each scratch array has three slots, so layouts may use indexes 0 to 2.
		colX = new int[3];
		rowY = new int[3];
		widths = new int[3];
		rowHeight = new int[3];
		memberIndex = 0;
		// Additive operators bind tighter than shifts, so this is (240 - ((35 + border) << 1)) >>
		// 1. With a border of 2 that gives (240 - 74) >> 1 = 83, and moneyBoxX then centres that
		// width at (240 - 83) >> 1 = 78.
		moneyBoxWidth = 240 - (35 + GameCanvas.padding << 1) >> 1;
		moneyBoxX = 240 - moneyBoxWidth >> 1;
		moneyBoxHeight = 15 + GameCanvas.padding + 2;
		// Places the icon row in the bottom 26-pixel band of the panel and centres it vertically.
		// With a border of 2, moneyBoxHeight is 19, so the offset into the band is (26 - 19) >> 1 = 3.
		moneyBoxY = originY + height - 26 + (26 - moneyBoxHeight >> 1);
		// Removes the title band and the money band, both 26 pixels: 208 - 52 = 156.
		areaHeight = height - 26 - 26;
		// Inner margin of the action box, twice the border. It is added above and below the rows
		// in layoutActionList and to the left of the row frames in drawActionList.
		actionBoxPadding = GameCanvas.padding << 1;
		// This is 25 + 6 * border, because actionBoxPadding is already twice the border. actionBoxX below
		// subtracts it along with both borders from the panel's right edge.
		actionBoxWidth = 25 + (GameCanvas.padding + actionBoxPadding << 1);
		actionBoxX = originX + width - (GameCanvas.padding << 1) - actionBoxWidth;
		// Each action row fits a 12-pixel word image plus one border above and below. With a
		// border of 2 that is 16.
		actionRowHeight = 12 + (GameCanvas.padding << 1);
		// One slot for each of the seven stats that the status screen animates after an item is
		// used.
		oldStats = new int[7];
	}

	/**
	 * Loads every menu image whose handle is still -1, builds the portrait Actors for the current
	 * party, and recounts the score flags. Images that are already loaded are not requested again,
	 * while the portraits and their sprite ids are always rebuilt, so load also picks up a changed
	 * party.
	 */
	public final void load() {

		// Each missing image gets a handle here and is queued. The queued requests are finished by
		// loader.loadAll later in this method, before the portraits are built.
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

		if (GameCanvas.imgFonts == null) {
			// The array is sized to BitmapFonts.imageNames, so each handle's position matches its
			// name's index.
			GameCanvas.imgFonts = new int[BitmapFonts.imageNames.length];
			for (int i1 = 0; i1 < GameCanvas.imgFonts.length; i1++) {
				GameCanvas.imgFonts[i1] = ImageBank.load(BitmapFonts.imageNames[i1]);
				GameCanvas.loader.request(GameCanvas.imgFonts[i1]);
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

		// unload sets both objects to null, so they are created here after an unload and reused
		// when load runs again without one.
		if (animationData == null) {
			animationData = new AnimationData();
		}
		if (portraits == null) {
			portraits = new Actor[4];
		}

		if (portraits != null) {
			// spriteIds and portraitIndex are rebuilt on every load from the current ActionTable.partySlots.
			spriteIds = new short[4];
			portraitIndex = new byte[4];
			// empty slots get sprite 0 and label -1
			for (int i = 0; i < 4; i++) {
				if (ActionTable.partySlots[i] < 0) {
					spriteIds[i] = 0;
					portraitIndex[i] = -1;
				} else {
					// SkillTable.spriteIdOf turns the character id held by the slot into the
					// sprite id to show for it.
					spriteIds[i] = SkillTable.spriteIdOf(ActionTable.partySlots[i]);
					portraitIndex[i] = (byte) i;
				}
			}
			// Prints the slot-to-portrait mapping to standard output.
			for (int i1 = 0; i1 < portraitIndex.length; i1++) {
				System.out.println(("spriteArray[ " + i1 + "] = "	+ portraitIndex[i1]));
			}
			// Always 4, one per party slot, including empty slots, which carry sprite 0.
			spriteCount = spriteIds.length;
			// The animation data is loaded for all four ids before any Actor is attached to it.
			animationData.load(spriteCount, spriteIds);
			// Pending image requests are finished here, before the Actors are built from the
			// animation data.
			GameCanvas.loader.loadAll();
			// A new Actor replaces each portrait on every load, and slot i uses sprite
			// spriteIds[i].
			for (int i = 0; i < spriteIds.length; i++) {
				portraits[i] = new Actor(spriteIds[i]);
				portraits[i].attachScene(animationData);
				portraits[i].setSprite(spriteIds[i]);
			}
		}

		// The counters are zeroed first because tallyScores only adds to them. Without this, a
		// second load would double every count and bonusScore.
		bandCount1 = 0;
		bandCount2 = 0;
		bandCount3 = 0;
		bandCount4 = 0;
		bandCount5 = 0;
		bonusScore = 0;
		tallyScores();
		// A fresh load starts with the shop closed, and layoutShop sets the flag again.
		shopOpen = false;
	}

	/**
	 * Releases each menu image whose handle is valid and sets every handle to -1 so the next load
	 * requests it again. It then drops the portraits and the animation data and calls
	 * ImageBank.purge. It is called when the menu is left for the field.
	 */
	public final void unload() {

		if (GameCanvas.imgMenu4 >= 0) {
			ImageBank.release(GameCanvas.imgMenu4);
		}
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
		// The font handles are released one by one without a per-handle check, then the array is
		// set to null, which makes the next load rebuild it.
		if (GameCanvas.imgFonts != null) {
			for (int i = 0; i < GameCanvas.imgFonts.length; i++) {
				ImageBank.release(GameCanvas.imgFonts[i]);
			}
		}
		GameCanvas.imgFonts = null;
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

		// Each portrait's scene and frames references are cleared before its slot is set to null.
		if (portraits != null) {
			for (int i = 0; i < portraits.length; i++) {
				if (portraits[i] != null) {
					portraits[i].scene = null;
					portraits[i].frames = null;
				}
				portraits[i] = null;
			}
		}
		portraits = null;

		// AnimationData.release runs only when the object exists. The field is nulled either way
		// so the next load creates a new one.
		if (animationData != null) {
			animationData.release();
		}
		animationData = null;

		ImageBank.purge();
	}

	/**
	 * Opens the menu on startMode. runCommand(0) copies savedCommandIndex into commandIndex, so
	 * the zeroing that follows decides where the top-menu cursor starts.
	 */
	public final void reset() {
		// commandIndex is cleared only after runCommand has run with startMode.
		runCommand(startMode);
		commandIndex = 0;
	}

	/**
	 * Per-tick work for the current mode. It covers held-key list scrolling every third tick,
	 * portrait animation, the count-up timer on the status screen, and auto-scrolling of
	 * descriptions that do not fit their box. Modes without a case do nothing here.
	 */
	public final void update() {
		switch (mode) {
		case 1:
			if (!groupFocused) {
				if (direction == -1) {
					// tickCounter was reset to 0 by the key press, so the first move happens on
					// tick 1 and later ones on ticks 4, 7 and so on while the key stays held.
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						// move is called with 2, the up key code. The description is rebuilt only
						// if the selection moved, so holding up at the first row does not keep
						// resetting the text scroll.
						GameCanvas.recordList.move(2);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							// In this mode indexMap maps a list position to an index into
							// ActionTable.items.
							GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[indexMap[GameCanvas.recordList.selected]]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[indexMap[GameCanvas.recordList.selected]]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					// This branch runs only when no direction is held. It auto-scrolls a
					// description taller than its box and wraps back to the start once scrollOffset
					// reaches the content height.
					if (screenState == 0
							&& GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
						GameCanvas.adjustScroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		case 2:
			// The portrait follows the member shown on the equipment screen, found through the
			// slot-to-portrait map.
			portraits[portraitIndex[memberIndex]].tick();

			// On the equipment screen the description box auto-scrolls only while no overlay is
			// open.
			if (screenState == 0
					&& GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
				GameCanvas.adjustScroll(false, 1);
				GameCanvas.updateScroll();
				if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
					GameCanvas.resetScroll();
				}
			}
			break;
		case 3:
			updateSkills();
			break;
		case 4:
			// The status screen animates the same portrait while the stat count-up runs.
			portraits[portraitIndex[memberIndex]].tick();

			// blink while the flash phase counts down
			if (GameCanvas.countUpStep > 1 && GameCanvas.countUpTick > 0) {
				blinkOff = false;
				// blinkOff is cleared on every tick of the timed steps and set only on even ticks
				// of step 3, the step where values count up.
				if (GameCanvas.countUpStep == 3 && GameCanvas.countUpTick % 2 == 0) {	
					blinkOff = true;
				}
				// Each step lasts countUpTicks ticks. layoutStatus starts at step 4 with 16 ticks,
				// so old values show for 16 ticks, values count up for 16, and live values show
				// for 16. The timer then stops at step 1, where back returns to the item list.
				GameCanvas.countUpTick--;
				if (GameCanvas.countUpTick == 0) {
					GameCanvas.countUpStep--;
					GameCanvas.countUpTick = GameCanvas.countUpTicks;
				}
			}
			break;
		case 6:
			if (!groupFocused) {
				if (direction == -1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							// On the crafting screen the description lists the materials of the
							// recipe that indexMap gives for the row.
							GameCanvas.textPane.setText(describeRequirements(indexMap[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if (indexMap != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.textPane.setText(describeRequirements(indexMap[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (screenState == 0
							&& GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
						GameCanvas.adjustScroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
							GameCanvas.resetScroll();
						}
					}
				}
			}
			break;
		case 10:
			if (screenState == 0 && !groupFocused) {
				if (direction == -1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if ((prevPick != GameCanvas.recordList.selected)) {
							// Sell rows keep the inventory index as dataIndex, so the description
							// is read through it rather than through the row number.
							selectedSlot=GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex;
							GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[selectedSlot]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if ((prevPick != GameCanvas.recordList.selected)) {
							selectedSlot=GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex;
							GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[selectedSlot]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (GameCanvas.textPane
							.contentHeight() > GameCanvas.textPane.viewHeight) {
						GameCanvas.adjustScroll(false, 1);
						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
							GameCanvas.resetScroll();
							// Setting the offset to minus the view height restarts the text from
							// below the box, so it scrolls in again instead of jumping to the top.
							GameCanvas.scrollOffset=-GameCanvas.textPane.viewHeight;
						}
					}
				}
			}
			break;
		case 13:
			// The equip slot screen shows the member being equipped, found through
			// chosenMemberSlot rather than memberIndex.
			portraits[portraitIndex[chosenMemberSlot]].tick();
			// This mode scrolls whenever the text overflows, with no screenState or groupFocused
			// check.
			if ( GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
				GameCanvas.adjustScroll(false, 1);
				GameCanvas.updateScroll();
				if (GameCanvas.scrollOffset ==  GameCanvas.textPane.contentHeight()) {
					GameCanvas.resetScroll();
					GameCanvas.scrollOffset=-GameCanvas.textPane.viewHeight;
				}
			}
			break;
		case 9:
			if (screenState == 0 && !groupFocused) {
				if (direction == -1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(2);
						if (entries != null && (prevPick != GameCanvas.recordList.selected)) {
							// Shop rows are built in entries order, so the row number indexes
							// entries directly.
							GameCanvas.textPane.setText(SkillTable.describe(entries[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else if (direction == 1) {
					if (GameCanvas.tickCounter % 3 == 1) {
						prevPick = GameCanvas.recordList.selected;
						GameCanvas.recordList.move(8);
						if (entries != null && (prevPick != GameCanvas.recordList.selected)) {
							GameCanvas.textPane.setText(SkillTable.describe(entries[GameCanvas.recordList.selected]));
							GameCanvas.resetScroll();
						}
					}
				} else {
					if (GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
						GameCanvas.adjustScroll(false, 1);

						GameCanvas.updateScroll();
						if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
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

    /**
     * Draws the background first, either the field or, while an overlay is showing, the battle,
     * and then the current sub-screen. The top menu, item list and party screens are drawn inline,
     * and the others have their own paint method.
     */
    public final void paint(Graphics graphics) {
        if (!Game.showingOverlay) {
            host.drawBackground(graphics);
        } else {
            host.battle.paint(graphics);
        }
        switch (mode) {
            case 0:
                {
                    // Commands are drawn from the last row up. Row i sits (gap + itemHeight) * i
                    // below listY, which is 32 pixels apart with the top-menu values.
                    graphics.setClip(originX, originY, width, height);
                    for (int i = commands.length - 1; i >= 0; i--) {
                        boolean focused = i == commandIndex;
                        int x = listX;
                        int y = listY + (gap + itemHeight) * i;
                        byte label = commands[i];
                        graphics.setClip(x, y, 135, 31);
                        // the button sheet holds the normal frame below the focused one
                        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu], x, focused ? y - 31 : y, 20);
                        graphics.setClip(x + 29, y + 7, 76, 16);
                        // menu_word6 stacks 16-pixel labels, and shifting it up by label << 4
                        // shows the command's label in the 76x16 clip. For example, label 3 shifts
                        // it up 48 pixels.
                        graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord6], x + 29, y + 7 - (label << 4), 20);
                    }
                    // Both soft buttons are placed against the bottom edge of the full screen, at
                    // 2 to 238 and y 318, rather than inside the panel.
                    GameCanvas.drawButton(graphics, 2, 238, 318, (byte) 1);
                    GameCanvas.drawButton(graphics, 2, 238, 318, (byte) 2);
                    return;
                }
            case 1:
                {
                    graphics.setClip(0, 0, 240, 320);
                    // Title frame 2 is drawn (176 - 72) >> 1 = 52 pixels in from the panel edge,
                    // centring the 72-pixel title.
                    drawPanelFrame(graphics, originX, originY, width, height);
                    drawTitle(graphics, originX + (width - 72 >> 1), originY + 6, (byte) 2);
                    graphics.setClip(originX, originY, width, height);
                    // Box behind the category icons, 20 pixels plus a border on each side wide and
                    // as tall as the list plus two borders.
                    drawRaisedBox(graphics, colX[0], rowY[1], 20 + (GameCanvas.padding << 1),
                            listHeight + (GameCanvas.padding << 1), 1, 2);
                    // The loop reads groupTable up to groupTop + min(length, visibleRows) - 1, so
                    // groupTop must leave that many ids after it. Icon rows step by rowHeight[0]
                    // + 1, while list rows step by rowHeight[0] + 2.
                    for (int icon = groupTop; icon < groupTop + Math.min(groupTable.length, GameCanvas.recordList.visibleRows); icon++) {
                        if (icon == groupIndex) {
                            graphics.setClip(originX, originY, width, height);
                            drawInsetFrame(graphics, colX[0] + GameCanvas.padding,
                                    rowY[1] + GameCanvas.padding + (rowHeight[0] + 1) * (icon - groupTop), 20, 20,
                                    15981980, 15981980, 0, 2);
                        }
                        drawGroupIcon(graphics, colX[0] + GameCanvas.padding,
                                rowY[1] + GameCanvas.padding + (rowHeight[0] + 1) * (icon - groupTop), groupTable[icon]);
                    }
                    // This is the end bound of the visible entries, so the text loop never reads
                    // past size. For example, size 7, topIndex 4 and visibleRows 5 give 7,
                    // which draws entries 4 to 6.
                    visibleEnd = Math.min(GameCanvas.recordList.size,
                            GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
                    graphics.setClip(originX, originY, width, height);
                    // Every visible row gets an empty box, even when there are fewer entries. The
                    // highlight appears only on the selected entry's row, and only when the list
                    // is non-empty and not groupFocused.
                    for (int row = GameCanvas.recordList.visibleRows - 1; row >= 0; row--) {
                        drawRaisedBox(graphics, listX, rowY[0] + row * (rowHeight[0] + 2), listWidth, rowHeight[0], 1, 2);
                        if (GameCanvas.recordList.size > 0 && !groupFocused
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
                        // Column 0 is the item name at the row's left. Column 1 is the "x count"
                        // text in a column of columnWidths[1] at the row's right end. The anchors
                        // 20 and 24 are TOP | LEFT and TOP | RIGHT.
                        ItemRenderer.drawText(graphics, GameCanvas.recordList.rows[entry].columns[0],
                                listX + GameCanvas.padding, textY, columnWidths[0], rowHeight[0], 20, selected);
                        ItemRenderer.drawText(graphics, GameCanvas.recordList.rows[entry].columns[1],
                                listX + listWidth - GameCanvas.padding - columnWidths[1], textY, columnWidths[1],
                                rowHeight[0], 24, selected);
                    }
                    graphics.setClip(originX, originY, width, height);
                    // The scroll bar appears only when there are more rows than fit.
                    if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
                        drawScrollBar(graphics, listX + listWidth + GameCanvas.padding, rowY[0] + (GameCanvas.padding << 2), 8,
                                listHeight - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex,
                                GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
                    }
                    // The box width subtracts the left margin (colX[0] - originX) twice, so the
                    // box sits centred with equal margins.
                    drawRaisedBox(graphics, colX[0], rowY[0] + listHeight + GameCanvas.padding,
                            width - (colX[0] - originX << 1), GameCanvas.rowHeight << 1, 1, 2);
                    // This is the same as groupFocused || size > 0. The detail text shows while groupFocused,
                    // or while not groupFocused only if the list has entries.
                    if (groupFocused || !groupFocused && GameCanvas.recordList.size > 0) {
                        graphics.setClip(colX[0] + GameCanvas.padding, rowY[0] + listHeight + (GameCanvas.padding << 1),
                                width - (GameCanvas.padding << 1), GameCanvas.rowHeight - GameCanvas.padding << 1);
                        GameCanvas.textPane.draw(graphics, colX[0] + GameCanvas.padding,
                                rowY[0] + listHeight + (GameCanvas.padding << 1) - GameCanvas.scrollOffset);
                    }
                    paintMoneyBox(graphics);
                    graphics.setClip(originX, originY, width, height);
                    // Overlays by screenState: 1 is the action menu with action words, 2 the
                    // member names for picking a target, 3 the quantity picker and 4 a message.
                    if (screenState == 1) {
                        drawActionList(graphics, (byte) 0);
                    } else if (screenState == 2) {
                        drawActionList(graphics, (byte) 1);
                    } else if (screenState == 3) {
                        drawDialog(graphics, true, true);
                        graphics.setClip(originX, originY, width, height);
                        graphics.setColor(16777215);
                        // The quantity sits two text rows into the dialog, centred on the panel
                        // with anchor 17, which is TOP | HCENTER.
                        graphics.drawString(String.valueOf(quantity), originX + (width >> 1),
                                dialogY + (GameCanvas.rowHeight << 1) + GameCanvas.textOffset, 17);
                        // arrows around the quantity value
                        int arrowX = originX + (width - 8 >> 1);
                        int arrowY = dialogY + (GameCanvas.rowHeight << 1);
                        // Two stacked up arrows and two down arrows mark the 10-step keys, and one
                        // arrow on each side marks the 1-step keys. Direction 0 is up, 1 right, 2
                        // down and 3 left.
                        drawArrow(graphics, arrowX, arrowY - 2, 8, 2, 0, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY - 4 - 1, 8, 2, 0, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY + GameCanvas.rowHeight, 8, 2, 2, 15981980, 15981980);
                        drawArrow(graphics, arrowX, arrowY + GameCanvas.rowHeight + 2 + 1, 8, 2, 2, 15981980, 15981980);
                        drawArrow(graphics, arrowX - 16, arrowY + (GameCanvas.rowHeight - 8 >> 1), 4, 8, 3, 15981980, 15981980);
                        drawArrow(graphics, arrowX + 16, arrowY + (GameCanvas.rowHeight - 8 >> 1), 4, 8, 1, 15981980, 15981980);
                    } else if (screenState == 4) {
                        drawDialog(graphics, false, true);
                    }
                    GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                            originY + height - GameCanvas.padding, (byte) 2);
                    // Soft key 1 is hidden while groupFocused, and soft key 2 is always shown.
                    if (!groupFocused) {
                        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                                originY + height - GameCanvas.padding, (byte) 1);
                    }
                    return;
                }
            case 2:
                paintEquipment(graphics);
                return;
            case 3:
                paintSkills(graphics);
                return;
            case 4:
                paintStatus(graphics);
                return;
            case 5:
                {
                    // Party screen: a header image, the name of the member in slot 3, that
                    // member's intro text in a box, and the member list overlay in state 1.
                    graphics.setFont(GameCanvas.largeFont);
                    graphics.setClip(0, 0, 240, 320);
                    drawPanelFrame(graphics, originX, originY, width, height);
                    drawTitle(graphics, originX + (width - 72 >> 1), originY + 6, (byte) 5);
                    // The second 14-pixel frame of menu_word2 is shown through a 27x14 clip
                    // centred over the name box.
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
                    GameCanvas.textPane.draw(graphics, originX + colX[1], rowY[1], 17, 0, true);
                    paintMoneyBox(graphics);
                    graphics.setClip(originX, originY, width, height);
                    // update has no case for mode 5, so this screen advances its text auto-scroll
                    // while painting, once per painted frame.
                    if (screenState == 0) {
                        if (GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
                            GameCanvas.adjustScroll(false, 1);
                            GameCanvas.updateScroll();
                            if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
                                GameCanvas.resetScroll();
                            }
                        }
                    } else if (screenState == 1) {
                        // The member list uses kind 1, so its rows are character name frames.
                        drawActionList(graphics, (byte) 1);
                    }
                    GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                            originY + height - GameCanvas.padding, (byte) 2);
                    if (!groupFocused) {
                        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                                originY + height - GameCanvas.padding, (byte) 1);
                    }
                    return;
                }
            case 6:
                paintCrafting(graphics);
                return;
            case 8:
                paintSystemMenu(graphics);
                return;
            case 9:
                paintShop(graphics);
                return;
            case 10:
                paintSell(graphics);
                return;
            case 11:
                paintTaskList(graphics);
                return;
            case 12:
                paintTaskDetail(graphics);
                return;
            case 13:
                paintEquipSlot(graphics);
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
 * Routes a key code to the current mode. The codes are 2 up, 8 down, 4 left, 6 right, 5 and 10
 * confirm, and 11 back. The top menu, item list, system menu, task list, score menu and result
 * screen are handled inline, and the other modes go to their own handler.
 */
public final void handleKey(int key) {
        switch (this.mode) {
            case 0:
                switch (key) {
                    case 2:
                        // Up wraps from the first command to the last.
                        this.commandIndex--;
                        if (this.commandIndex < 0) {
                            this.commandIndex = this.commands.length - 1;
                            return;
                        }
                        return;
                    case 5:
                    case 10:
                        this.mode = -1;
                        // savedCommandIndex records which command row was chosen, before the mode changes.
                        this.savedCommandIndex = this.commandIndex;
                        // Command byte to mode: 0 status (4), 1 equipment (2), 2 items (1), 3
                        // skills (3), 4 crafting (6), 5 party (5), 6 tasks (11), 7 system (8).
                        switch (this.commands[this.commandIndex]) {
                            case 0:
                                this.mode = 4;
                                break;
                            case 1:
                                this.mode = 2;
                                break;
                            case 2:
                                this.mode = 1;
                                // resetFlag is cleared only when the item screen is opened from
                                // the top menu.
                                this.resetFlag = 0;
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
                        // runCommand lays out the new mode while lastMode is still 0, so the item
                        // screen resets its category and starts with the category column focused.
                        if (this.mode != -1) {
                            runCommand(this.mode);
                        }
                        return;
                    default:
                        return;
                    case 8:
                        // Down wraps from the last command to the first.
                        this.commandIndex++;
                        if (this.commandIndex > this.commands.length - 1) {
                            this.commandIndex = 0;
                            return;
                        }
                        return;
                    case 11:
                        // Back from the top menu unloads the panel and sets host state Game.FIELD.
                        unload();
                        this.host.state = Game.FIELD;
                        return;
                }
            case 1:
                // Every key in mode 1 first clears direction. Only up or down with groupFocused
                // false sets it again, to -1 or 1, and restarts GameCanvas.tickCounter.
                this.direction = 0;
                switch (key) {
                    case 2:
                        if (this.screenState == 0) {
                            // When groupFocused is true, up and down move cursor through groupTable.
                            // When it is false, they only set direction.
                            if (!this.groupFocused) {
                                this.direction = -1;
                                GameCanvas.tickCounter = 0;
                                return;
                            } else if (this.groupIndex > 0) {
                                this.groupIndex--;
                                // When the cursor reaches the top visible group, the view shifts
                                // up one row. For example, with groupTop 3 and the cursor
                                // moving from 4 to 3, groupTop becomes 2.
                                if (this.groupTop > 0 && this.groupIndex == this.groupTop) {
                                    this.groupTop--;
                                }
                                // Changing group rebuilds the list from indicesByGroup. A null
                                // result leaves the list empty, and indexMap stays null.
                                GameCanvas.recordList.clear();
                                GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                                this.indexMap = null;
                                this.indexMap = indicesByGroup(this.groupTable[this.groupIndex]);
                                // One two-cell row per matching stack, holding the item name and
                                // "x " plus its count. The row's data index is its position in
                                // indexMap.
                                String[] cells = new String[2];
                                if (this.indexMap != null) {
                                    for (int i2 = 0; i2 < this.indexMap.length; i2++) {
                                        cells[0] = Strings.itemNames[ActionTable.items[this.indexMap[i2]].id];
                                        cells[1] = "x " + ActionTable.items[this.indexMap[i2]].count;
                                        GameCanvas.recordList.addRow(i2, cells);
                                    }
                                }
                                // While the category column has focus, the description box shows
                                // the category text instead of an item description.
                                GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
                                GameCanvas.resetScroll();
                                return;
                            } else {
                                return;
                            }
                        } else if (this.screenState == 1 || this.screenState == 2) {
                            if (this.actionIndex > 0) {
                                this.actionIndex--;
                                return;
                            }
                            return;
                        } else if (this.screenState != 3 || (this.quantity -= 10) >= 2) {
                            return;
                        } else {
                            // In the quantity picker up subtracts 10, and anything below 2 becomes
                            // 1. For example, 15 gives 5 and 7 gives 1. In other states the
                            // short-circuit leaves quantity untouched.
                            this.quantity = 1;
                            return;
                        }
                    case 4:
                        // Left is ignored while an item is being picked for battle, because that
                        // list offers only one category.
                        if (!Game.pickingItem) {
                            if (this.screenState == 0) {
                                if (!this.groupFocused) {
                                    this.groupFocused = true;
                                    GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
                                    GameCanvas.resetScroll();
                                    return;
                                }
                                return;
                            } else if (this.screenState == 3 && this.quantity > 1) {
                                // In the quantity picker left steps down by 1, stopping at 1.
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
                        if (this.screenState == 0) {
                            // With no inventory array the confirm key does nothing.
                            if (ActionTable.items == null) {
                                return;
                            }
                            if (!Game.pickingItem) {
                                // Opening the action menu requires the focus to be on the item
                                // list (groupFocused false) and at least one row present.
                                if (!this.groupFocused && GameCanvas.recordList.size > 0) {
                                    this.screenState = 1;
                                    this.actionIndex = 0;
                                    // Action rows by category: 1, 4 and 5 get {7, 2, 1}, 2 gets
                                    // {2, 1}, 3 gets only {1}, and all others get {0, 2, 1}. The
                                    // state 1 branch below handles the codes: 0 picks a member to
                                    // use the item on, 7 picks a member to equip, 2 opens the
                                    // quantity picker, 1 closes the menu.
                                    if (this.groupTable[this.groupIndex] == 1 || this.groupTable[this.groupIndex] == 4 || this.groupTable[this.groupIndex] == 5) {
                                        this.actionList = new byte[]{7, 2, 1};
                                    } else if (this.groupTable[this.groupIndex] == 2) {
                                        this.actionList = new byte[]{2, 1};
                                    } else if (this.groupTable[this.groupIndex] == 3) {
                                        this.actionList = new byte[]{1};
                                    } else {
                                        this.actionList = new byte[]{0, 2, 1};
                                    }
                                    layoutActionList();
                                    return;
                                }
                                return;
                            }
                            // An item is being picked for the current fighter in battle
                            this.host.battle.units[this.host.battle.activeIndex].item = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]];
                            // Item ids up to 14 and from 18 to 25 set targetMode to 1. All other
                            // item ids set it to 0.
                            if (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id <= 14) {
                                this.host.battle.units[this.host.battle.activeIndex].targetMode = 1;
                            } else if (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id >= 18 && ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id <= 25) {
                                this.host.battle.units[this.host.battle.activeIndex].targetMode = 1;
                            } else {
                                this.host.battle.units[this.host.battle.activeIndex].targetMode = 0;
                            }
                            // Control goes back to the battle at phase 3 with the chosen item, and
                            // the item list stays as it is.
                            this.host.state = Game.BATTLE;
                            this.host.battle.nextState = 3;
                            return;
                        } else if (this.screenState == 1) {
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
                                    // The action list is reused for the target list and now holds
                                    // the character ids found in party slots, limited to ids 0 to
                                    // 3.
                                    this.actionList = null;
                                    for (int i3 = 0; i3 < 4; i3++) {
                                        if (ActionTable.partySlots[i3] != -1 && ActionTable.partySlots[i3] < 4) {
                                            this.actionList = appendByte(this.actionList, ActionTable.partySlots[i3]);
                                        }
                                    }
                                    // With no such member the action menu stays open in state 1.
                                    if (this.actionList == null) {
                                        return;
                                    }
                                    layoutActionList();
                                    // State 2 shows the target list as character name frames.
                                    this.screenState = 2;
                                    return;
                                case 1:
                                    this.screenState = 0;
                                    return;
                                case 2:
                                    this.screenState = 3;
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
                                    this.targetSlots = null;
                                    for (int i4 = 0; i4 < 4; i4++) {
                                        if (ActionTable.partySlots[i4] != -1 && ActionTable.partySlots[i4] < 4 && SkillTable.canEquip(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]], ActionTable.partySlots[i4])) {
                                            this.actionList = appendByte(this.actionList, ActionTable.partySlots[i4]);
                                            // targetSlots grows in step with actionList and keeps the
                                            // party slot index (0 to 3) for each listed member.
                                            // The state-2 branch reads it back with the same actionIndex, so
                                            // both arrays must be appended together.
                                            this.targetSlots = appendByte(this.targetSlots, (byte) i4);
                                        }
                                    }
                                    // No member can equip the item, so a message dialog (state 4)
                                    // is shown instead of the target list.
                                    if (this.actionList == null) {
                                        setDialogBounds(this.width - 20, GameCanvas.rowHeight << 2, (byte) 0);
                                        this.message = "没人可装备";
                                        this.screenState = 4;
                                        return;
                                    }
                                    this.screenState = 2;
                                    layoutActionList();
                                    return;
                            }
                        } else if (this.screenState == 2) {
                            // The item type decides what the chosen member gets. Type 0 with
                            // subType 0 or 2 is used at once, and types 2 to 4 go on to the equip
                            // slot screen.
                            switch (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].type) {
                                case 0:
                                    switch (ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].subType) {
                                        case 0:
                                        case 2:
                                            // The member's seven stats are copied into oldStats
                                            // before useItem runs, so oldStats holds the values
                                            // from before the item was applied.
                                            this.oldStats[0] = ActionTable.hp[this.actionList[this.actionIndex]];
                                            this.oldStats[1] = ActionTable.mp[this.actionList[this.actionIndex]];
                                            this.oldStats[2] = ActionTable.attack[this.actionList[this.actionIndex]];
                                            this.oldStats[3] = ActionTable.defense[this.actionList[this.actionIndex]];
                                            this.oldStats[4] = ActionTable.agility[this.actionList[this.actionIndex]];
                                            this.oldStats[5] = ActionTable.luck[this.actionList[this.actionIndex]];
                                            this.oldStats[6] = ActionTable.spirit[this.actionList[this.actionIndex]];
                                            // The list position is saved so the item screen can
                                            // restore it when the status screen returns with
                                            // lastMode 4.
                                            this.savedSelected = GameCanvas.recordList.selected;
                                            this.savedTopIndex = GameCanvas.recordList.topIndex;
                                            this.chosenMember = this.actionList[this.actionIndex];
                                            // The item is applied to the member first, then one is
                                            // removed from its stack.
                                            this.host.useItem(this.actionList[this.actionIndex], ActionTable.items[this.indexMap[GameCanvas.recordList.selected]]);
                                            ActionTable.removeItem(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]], 1);
                                            // Switching to the status screen right after use makes
                                            // layoutStatus see lastMode 1. It starts the count-up
                                            // from oldStats and preselects this member through
                                            // chosenMember.
                                            this.mode = 4;
                                            runCommand(this.mode);
                                            break;
                                    }
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    this.currentEntry = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]];
                                    this.equipItemId = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id;
                                    this.chosenMember = this.actionList[this.actionIndex];
                                    // targetSlots gives the party slot for the same row, which the
                                    // equip slot screen needs to find the member's portrait.
                                    this.chosenMemberSlot = this.targetSlots[this.actionIndex];
                                    this.mode = 13;
                                    runCommand(this.mode);
                                    break;
                            }
                            // State 2 always ends in state 0, including when the category or
                            // subType matched no case.
                            this.screenState = 0;
                            return;
                        } else if (this.screenState == 3) {
                            this.savedSelected = GameCanvas.recordList.selected;
                            this.savedTopIndex = GameCanvas.recordList.topIndex;
                            // Confirming the picker discards quantity items from the selected
                            // stack. The category list is then rebuilt because the stack may be
                            // gone and the rows may have shifted.
                            ActionTable.removeItem(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]], this.quantity);
                            GameCanvas.recordList.clear();
                            this.indexMap = null;
                            this.indexMap = indicesByGroup(this.groupTable[this.groupIndex]);
                            String[] cells = new String[2];
                            if (this.indexMap != null) {
                                for (int i5 = 0; i5 < this.indexMap.length; i5++) {
                                    cells[0] = Strings.itemNames[ActionTable.items[this.indexMap[i5]].id];
                                    cells[1] = "x " + ActionTable.items[this.indexMap[i5]].count;
                                    GameCanvas.recordList.addRow(i5, cells);
                                }
                            }
                            if (this.indexMap != null) {
                                // After a discard, the selection is restored from the saved
                                // savedSelected and savedTopIndex. When the saved row lies within one page of
                                // the list end, both step back one row, floored at 0 by Math.max.
                                // For example, with visibleRows 5, size 6 and savedSelected 3, the
                                // selection becomes 2.
                                if (this.savedSelected + GameCanvas.recordList.visibleRows >= GameCanvas.recordList.size) {
                                    GameCanvas.recordList.selected = Math.max(0, this.savedSelected - 1);
                                    GameCanvas.recordList.topIndex = Math.max(0, this.savedTopIndex - 1);
                                } else {
                                    GameCanvas.recordList.selected = this.savedSelected;
                                    GameCanvas.recordList.topIndex = this.savedTopIndex;
                                }
                                GameCanvas.textPane.setText(Strings.itemNames[ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].id]);
                                GameCanvas.resetScroll();
                            } else {
                                // If the category is now empty, focus goes back to the category
                                // column and its description.
                                this.groupFocused = true;
                                GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
                                GameCanvas.resetScroll();
                            }
                            this.screenState = 0;
                            return;
                        } else {
                            return;
                        }
                    case 6:
                        if (!Game.pickingItem) {
                            if (this.screenState == 0) {
                                if (!this.groupFocused) {
                                    return;
                                } else if (GameCanvas.recordList.size <= 0) {
                                    return;
                                } else {
                                    // Right moves focus to the list only when the category has
                                    // rows, and the description switches to the selected item.
                                    this.groupFocused = false;
                                    GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]]));
                                    GameCanvas.resetScroll();
                                    return;
                                }
                            } else if (this.screenState != 3 || this.quantity >= ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].count) {
                                return;
                            } else {
                                // In the picker right adds 1, up to the count of the selected
                                // stack.
                                this.quantity++;
                                return;
                            }
                        } else {
                            return;
                        }
                    case 8:
                        if (this.screenState == 0) {
                            if (!this.groupFocused) {
                                this.direction = 1;
                                GameCanvas.tickCounter = 0;
                                return;
                            } else if (this.groupIndex < this.groupTable.length - 1) {
                                this.groupIndex++;
                                // When the cursor reaches the last visible group and rows remain
                                // below, the view shifts down one row. For example, with visibleRows
                                // 5, groupTop 0 and 8 groups, moving the cursor to 4 sets
                                // groupTop to 1.
                                if (this.groupTop + GameCanvas.recordList.visibleRows < this.groupTable.length && this.groupIndex == (this.groupTop + GameCanvas.recordList.visibleRows) - 1) {
                                    this.groupTop++;
                                }
                                GameCanvas.recordList.clear();
                                GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                                this.indexMap = null;
                                this.indexMap = indicesByGroup(this.groupTable[this.groupIndex]);
                                String[] cells = new String[2];
                                if (this.indexMap != null) {
                                    for (int i6 = 0; i6 < this.indexMap.length; i6++) {
                                        cells[0] = Strings.itemNames[ActionTable.items[this.indexMap[i6]].id];
                                        cells[1] = "x " + ActionTable.items[this.indexMap[i6]].count;
                                        GameCanvas.recordList.addRow(i6, cells);
                                    }
                                }
                                GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
                                GameCanvas.resetScroll();
                                return;
                            } else {
                                return;
                            }
                        } else if (this.screenState == 1 || this.screenState == 2) {
                            if (this.actionList != null && this.actionIndex < this.actionList.length - 1) {
                                this.actionIndex++;
                                return;
                            }
                            return;
                        } else if (this.screenState != 3 || (this.quantity += 10) <= ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].count) {
                            return;
                        } else {
                            // In the picker down adds 10, and above the stack count it is clamped
                            // to the count. For example, count 12 and quantity 5 give 12.
                            this.quantity = ActionTable.items[this.indexMap[GameCanvas.recordList.selected]].count;
                            return;
                        }
                    case 11:
                        // Cancelling while an item is being picked in battle returns to state Game.BATTLE,
                        // battle phase 2, and clears alive.
                        if (Game.pickingItem) {
                            this.host.state = Game.BATTLE;
                            this.host.battle.nextState = 2;
                            this.host.battle.units[this.host.battle.activeIndex].commandChosen = false;
                            return;
                        } else if (this.screenState == 1) {
                            this.screenState = 0;
                            return;
                        } else if (this.screenState == 0) {
                            // From the plain list, back returns to the top menu. The action menu
                            // and the other overlays fall back to the list instead.
                            this.mode = 0;
                            runCommand(this.mode);
                            return;
                        } else if (this.screenState == 2 || this.screenState == 3 || this.screenState == 4) {
                            this.screenState = 0;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 2:
                handleEquipmentKey(key);
                return;
            case 3:
                handleSkillKey(key);
                return;
            case 4:
                handleStatusKey(key);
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
                        if (this.screenState == 0) {
                            // In mode 8, selectedIndex serves as the cursor over commands and wraps
                            // at both ends the same way as commandIndex.
                            this.selectedIndex--;
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = this.commands.length - 1;
                                return;
                            }
                        }
                        return;
                    case 5:
                    case 10:
                        // System commands: 0 leaves for the field and unloads, and 1 and 2 set
                        // profile.fileMode to 0 or 1 before asking for screen -11. 3 and 4 ask for
                        // screens 2 and -8, and 5 opens the score menu. The rows are ordered {0,
                        // 1, 2, 3, 5, 4}, so row 4 runs command 5.
                        switch (this.commands[this.selectedIndex]) {
                            case 0:
                                this.host.state = Game.FIELD;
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
                        if (this.screenState == 0) {
                            this.selectedIndex++;
                            if (this.selectedIndex > this.commands.length - 1) {
                                this.selectedIndex = 0;
                                return;
                            }
                        }
                        return;
                    case 11:
                        // Back returns to the top menu, whose cursor goes back to
                        // savedCommandIndex.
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
                        if (this.screenState == 0) {
                            // Task rows scroll only in state 0, because state 1 is the empty-list
                            // message.
                            GameCanvas.recordList.move(2);
                            break;
                        }
                        break;
                    case 5:
                    case 10:
                        if (this.screenState == 0) {
                            // The list position is saved so initTaskList can restore it when the
                            // detail screen returns with lastMode 12.
                            this.savedSelected = GameCanvas.recordList.selected;
                            this.savedTopIndex = GameCanvas.recordList.topIndex;
                            this.fromTaskList = 1;
                            // itemId comes from ActionTable.taskIds at the selected row index and
                            // is narrowed to short.
                            this.itemId = ActionTable.taskIds[GameCanvas.recordList.selected];
                            this.mode = 12;
                            runCommand(this.mode);
                            break;
                        }
                        break;
                    case 8:
                        if (this.screenState == 0) {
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
                handleTaskDetailKey(key);
                return;
            case 13:
                handleEquipSlotKey(key);
                return;
            case 14:
                switch (key) {
                    case 2:
                        // scoreRow follows the list row but is clamped to the range 0 to 2, while
                        // the list itself still scrolls on every press.
                        if (this.scoreRow != 0) {
                            this.scoreRow = (byte) (this.scoreRow - 1);
                        }
                        GameCanvas.recordList.move(2);
                        break;
                    case 8:
                        if (this.scoreRow != 2) {
                            this.scoreRow = (byte) (this.scoreRow + 1);
                        }
                        GameCanvas.recordList.move(8);
                        break;
                    case 10:
                        // Confirm acts on scoreRow. Row 0 opens the profile's score board, row 1
                        // the result screen (mode 16), and row 2 only prints a line.
                        if (this.scoreRow == 0) {
                            this.host.profile.scoreBoard.open();
                            break;
                        } else if (this.scoreRow == 1) {
                            this.mode = 16;
                            runCommand(this.mode);
                            break;
                        } else if (this.scoreRow == 2) {
                            System.out.println("aaaaaaaaaaaaaaaaa");
                            break;
                        }
                        break;
                    case 11:
                        // Back from the score menu returns to the system menu.
                        this.mode = 8;
                        runCommand(this.mode);
                        break;
                }
                return;
            case 16:
                switch (key) {
                    case 10:
                        // Confirm works in two steps. The first press sets uploadStep to 1 and shows
                        // the prompt, and the second press uploads and resets uploadStep to 0.
                        if (this.uploadStep == 0) {
                            this.uploadStep = 1;
                            // The prompt text includes the score times 100, and dialogPane holds
                            // the second line shown under it.
                            GameCanvas.textPane.setText("您的积分已上升到" + (bonusScore * 100) + "分，是否上传积分，赢取大奖？");
                            GameCanvas.dialogPane.setText("免费上传（不含通信费）");
                            return;
                        } else if (this.uploadStep == 1) {
                            this.uploadStep = 0;
                            // The upload sends bonusScore times 100 with 0 as its first argument,
                            // then the screen goes back to showing results only.
                            this.host.profile.scoreBoard.upload(0, bonusScore * 100);
                            return;
                        } else {
                            return;
                        }
                    case 11:
                        // Back on the plain results returns to the score menu, and back on the
                        // prompt only closes the prompt.
                        if (this.uploadStep == 0) {
                            this.mode = 14;
                            runCommand(this.mode);
                            return;
                        } else if (this.uploadStep == 1) {
                            this.uploadStep = 0;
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
 * Called with the released key. In the list modes 1, 3, 6, 9 and 10 any release stops the held
 * scroll, and other modes are left as they are.
 */
public final void resetDirection(int key) {
        switch (this.mode) {
            case 1:
                this.direction = 0;
                return;
            case 3:
                this.direction = 0;
                return;
            case 6:
                this.direction = 0;
                return;
            case 9:
                this.direction = 0;
                return;
            case 10:
                this.direction = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Lays out the sub-screen for the given mode and then makes it current. Layouts read lastMode
     * before the end of this method overwrites it, which is how they tell which screen came
     * before.
     */
    public final void runCommand(int mode) {
        switch (mode) {
            case 0: {
                // Top-menu rows in display order. Each byte is both the frame of its label and the
                // value handleKey maps to a mode, and byte 6 (tasks) comes before 5 (party).
                this.commands = new byte[]{0, 1, 2, 3, 4, 6, 5, 7};
                this.gap = 1;
                this.itemHeight = 31;
                // Centres the eight 32-pixel rows above a text row. With rowHeight 16, (208 - 16 -
                // 256) >> 1 = -32, so the list starts 32 pixels above the panel top, at y 24.
                this.listY = this.originY + (this.height - GameCanvas.rowHeight - this.commands.length * (this.itemHeight + this.gap) >> 1);
                // Centres the 135-pixel buttons: 32 + ((176 - 135) >> 1) = 52.
                this.listX = this.originX + (this.width - 135 >> 1);
                // The cursor returns to the command last chosen.
                this.commandIndex = this.savedCommandIndex;
                break;
            }
            case 1: {
                // state -10 skips the layout
                if (GameCanvas.currentState != -10) {
                    // The icon column starts three borders in from the panel edge.
                    this.colX[0] = this.originX + GameCanvas.padding * 3;
                    this.rowHeight[0] = GameCanvas.rowHeight;
                    // Two text rows are kept below the list for the description box.
                    int innerHeight = this.areaHeight - (GameCanvas.rowHeight << 1);
                    this.listX = this.colX[0] + 20 + (GameCanvas.padding << 2);
                    // The list width is the panel minus both side margins, the icon column (20
                    // plus two borders) and the scroll bar column (8 plus two borders).
                    this.listWidth = this.width - (this.colX[0] - this.originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1));
                    this.columnWidths = new int[2];
                    // The count column is as wide as the text "x 888", and the name column gets
                    // the rest of the row minus two borders.
                    this.columnWidths[1] = GameCanvas.largeFont.stringWidth("x 888");
                    this.columnWidths[0] = this.listWidth - (GameCanvas.padding << 1) - this.columnWidths[1];
                    // Rounds down to whole rows of rowHeight + 2. For example, innerHeight 124 and
                    // rowHeight 16 give 124 / 18 = 6 rows, so 108.
                    this.listHeight = (this.rowHeight[0] + 2) * (innerHeight / (this.rowHeight[0] + 2));
                    GameCanvas.recordList.setup(this.listWidth, this.listHeight, GameCanvas.largeFont,
                            this.listWidth - (GameCanvas.padding << 1), this.rowHeight[0], 2, this.columnWidths);
                    // The list is centred in innerHeight, and the icon column starts one border
                    // higher.
                    this.rowY[0] = this.contentY + (innerHeight - this.listHeight >> 1);
                    this.rowY[1] = this.rowY[0] - GameCanvas.padding;
                    if (Game.pickingItem) {
                        // While picking for battle only category 0 is offered, from a one-element
                        // array that holds 0.
                        this.groupTable = new byte[1];
                    } else {
                        this.groupTable = new byte[]{0, 1, 4, 2, 3, 5};
                    }
                    // Restoring depends on where the menu came from. After the equip slot screen
                    // (13) the list keeps focus. After the status screen (4) the category is kept.
                    // Any other mode resets category and icon scroll and focuses the category
                    // column, unless picking for battle.
                    if (this.lastMode != 13) {
                        this.unitPrice = 0;
                        if (this.lastMode != 4) {
                            this.groupIndex = 0;
                            this.groupTop = 0;
                        }
                        if (!Game.pickingItem) {
                            this.groupFocused = true;
                            this.direction = 0;
                        } else {
                            this.groupFocused = false;
                        }
                    } else {
                        this.groupFocused = false;
                    }
                    // The list is filled for the current category. A null result focuses the
                    // category column, since there is no row to select.
                    this.indexMap = indicesByGroup(this.groupTable[this.groupIndex]);
                    String[] strArray = new String[2];
                    if (this.indexMap != null) {
                        for (int k = 0; k < this.indexMap.length; k++) {
                            if (ActionTable.items[this.indexMap[k]] != null) {
                                strArray[0] = Strings.itemNames[ActionTable.items[this.indexMap[k]].id];
                                strArray[1] = new StringBuffer("x ").append(ActionTable.items[this.indexMap[k]].count).toString();
                                GameCanvas.recordList.addRow(k, strArray);
                            }
                        }
                    } else {
                        this.groupFocused = true;
                    }
                    // coming back from mode 13 or 4 restores the saved list position
                    if (this.lastMode == 13) {
                        // If the saved page would run past the end of the list, selection and top
                        // step back one row, floored at 0. For example, savedTopIndex 3,
                        // visibleRows 5 and size 7 give top 2.
                        if (this.savedTopIndex + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size) {
                            GameCanvas.recordList.selected = Math.max(0, this.savedSelected - 1);
                            GameCanvas.recordList.topIndex = Math.max(0, this.savedTopIndex - 1);
                        } else {
                            GameCanvas.recordList.selected = this.savedSelected;
                            GameCanvas.recordList.topIndex = this.savedTopIndex;
                        }
                    } else if (this.lastMode == 4) {
                        if (this.indexMap != null) {
                            if (this.savedTopIndex + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size) {
                                GameCanvas.recordList.selected = Math.max(0, this.savedSelected - 1);
                                GameCanvas.recordList.topIndex = Math.max(0, this.savedTopIndex - 1);
                            } else {
                                GameCanvas.recordList.selected = this.savedSelected;
                                GameCanvas.recordList.topIndex = this.savedTopIndex;
                            }
                            this.groupFocused = false;
                        } else {
                            this.groupFocused = true;
                        }
                    }
                    // The description box spans the panel minus the side margins and two borders,
                    // and is (rowHeight - padding) * 2 tall.
                    GameCanvas.textPane.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 1), GameCanvas.rowHeight - GameCanvas.padding << 1);
                    GameCanvas.textPane.setColor(0xffffff);
                    // The description matches the focus: the category text, the selected item's
                    // description, or the empty marker when the list has no rows.
                    if (this.groupFocused) {
                        GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
                    } else if (GameCanvas.recordList.size > 0) {
                        GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[this.indexMap[GameCanvas.recordList.selected]]));
                    } else {
                        GameCanvas.textPane.setText("- 空 -");
                    }
                    GameCanvas.resetScroll();
                    this.screenState = 0;
                }
                break;
            }
            case 2:
                layoutEquipment();
                break;
            case 3:
                layoutSkills();
                break;
            case 4:
                layoutStatus();
                break;
            case 5:
                layoutParty();
                break;
            case 6:
                layoutCrafting();
                break;
            case 8:
                layoutSystemMenu();
                break;
            case 9:
                layoutShop();
                break;
            case 10:
                layoutSell();
                break;
            case 11:
                initTaskList();
                break;
            case 12: {
                // Task detail: the text pane holds the quest description in the large font, and
                // the list is set up with one row height and no gap.
                GameCanvas.textPane.setFont(GameCanvas.largeFont);
                GameCanvas.textPane.setColor(0xffffff);
                GameCanvas.textPane.setSize(this.width - (GameCanvas.padding << 2), this.height - GameCanvas.padding * 5 - (GameCanvas.rowHeight << 1));
                GameCanvas.textPane.setText(SkillTable.describeQuest(this.itemId));
                GameCanvas.resetScroll();
                GameCanvas.scrollOffset = 0;
                // columnWidths[0] is derived from listWidth as the previous layout left it.
                this.columnWidths = new int[1];
                this.columnWidths[0] = this.listWidth - GameCanvas.padding;
                GameCanvas.recordList.setup(this.width, this.height - (GameCanvas.rowHeight << 1), GameCanvas.largeFont, this.width - 10, GameCanvas.rowHeight, 0, this.columnWidths);
                // listHeight becomes the text view height so paintTaskDetail can size its scroll
                // bar.
                this.listHeight = GameCanvas.textPane.viewHeight;
                // When fromTaskList is 0 the item is only viewed (state 0), and only then can the listed
                // ids raise event 41.
                if (this.fromTaskList == 0) {
                    this.screenState = 0;
                } else {
                    this.screenState = 1;
                }
                this.rowY[0] = this.contentY;
                // viewing one of these items hands the host event 41
                if (this.screenState == 0 && (this.itemId == 61 || this.itemId == 62 || this.itemId == 63 || this.itemId == 64
                        || this.itemId == 71 || this.itemId == 72 || this.itemId == 76 || this.itemId == 77
                        || this.itemId == 78 || this.itemId == 79 || this.itemId == 84 || this.itemId == 85
                        || this.itemId == 86)) {
                    this.host.pendingEvent = 41;
                }
                break;
            }
            case 13:
                layoutEquipSlot();
                break;
            case 14:
                initScoreView();
                break;
            case 16: {
                // Each entry to the result screen starts without the upload prompt. Both panes are
                // 200 wide and hold blank text until confirm fills them.
                this.uploadStep = 0;
                GameCanvas.textPane.setSize(200, this.height);
                GameCanvas.textPane.setColor(0xffffff);
                GameCanvas.textPane.setText("  ");
                GameCanvas.dialogPane.setSize(200, this.height);
                GameCanvas.dialogPane.setColor(0xffffff);
                GameCanvas.dialogPane.setText("  ");
                System.out.println("----------------- state score submit ------------");
                break;
            }
            default:
                break;
        }
        // Both fields take the mode just run. The lastMode checks in mode 1 read it before
        // this point, so there it still names the mode run before.
        this.mode = mode;
        this.lastMode = this.mode;
    }

    /**
     * Lays out the equipment screen with the portrait box on the left, the slot list on the right
     * and the description below. It selects the first occupied party slot, fills the list from
     * that member's equipment and sets the description for the slot.
     */
    private void layoutEquipment() {
        if (GameCanvas.currentState == -10) {
            return;
        }
        this.listWidth = 77 + (GameCanvas.padding << 1);
        // The list is right-aligned, four borders in from the panel's right edge.
        this.listX = this.originX + this.width - (GameCanvas.padding << 2) - this.listWidth;
        // Slot rows are one text row plus a border tall.
        this.itemHeight = GameCanvas.rowHeight + GameCanvas.padding;
        int innerHeight = this.areaHeight - (this.itemHeight << 1);
        this.widths[0] = 58;
        // Centres the 58-pixel portrait box in the space left of the list.
        this.colX[0] = this.originX + (this.width - (this.listX - this.originX) - (GameCanvas.padding << 2) - this.widths[0] >> 1);
        // This is the combined width of the level row: the image plus two digits and one spare
        // cell. paintEquipment uses it to centre the row under the 58-wide portrait box.
        this.levelRowWidth = 27 + BitmapFonts.charWidth[0] * ("99".length() + 1);
        this.columnWidths = new int[1];
        this.columnWidths[0] = this.listWidth - GameCanvas.padding;
        // At most four slot rows, each itemHeight + 2 tall.
        this.listHeight3 = (2 + itemHeight) * Math.min(4, (innerHeight / (2 + itemHeight)));
        GameCanvas.recordList.setup(this.listWidth, this.listHeight3, GameCanvas.largeFont,
                this.listWidth - 2 * GameCanvas.padding, this.itemHeight, 2, this.columnWidths);
        // The list is centred in the space above the two-row description box, and the portrait box
        // top is aligned with it.
        this.listY = this.contentY + (innerHeight - this.listHeight3 >> 1);
        this.rowY[0] = this.listY;
        for (int k = 0; k < this.portraits.length; k++) {
            this.portraits[k].currentFrame = 0;
            // An hp of 0 picks animation 18; any other hp picks 4.
            if (ActionTable.hp[k] == 0) {
                this.portraits[k].setAnimation(18);
            } else
                this.portraits[k].setAnimation(4);
            // Portraits are anchored at the middle of the 58x62 box, 10 pixels above its bottom:
            // colX[0] + 29 and rowY[0] + 52.
            this.portraits[k].posX = this.colX[0] + 29;
            this.portraits[k].posY = (this.rowY[0] + 62) - 10;
            this.portraits[k].state = 2;
        }
        // memberIndex becomes the first slot that is not -1. If every slot is -1 it keeps its old
        // value.
        for (int i3 = 0; i3 < 4; i3++)
            if (ActionTable.partySlots[i3] != -1) {
                this.memberIndex = ((byte) i3);
                break;
            }
        // Each equipment id of the member becomes a row, and -1 is shown as the empty marker.
        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null) {
            String[] strArray = new String[1];
            for (int j3 = 0; j3 < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; j3++) {
                if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][j3] == -1)
                    strArray[0] = "- 空 -";
                else
                    strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][j3]];
                GameCanvas.recordList.addRow(j3, strArray);
            }
        }
        // The description box spans the panel minus two borders on each side and sits right under
        // the list.
        this.colX[1] = this.originX + 2 * GameCanvas.padding;
        this.widths[1] = this.width - (this.colX[1] - this.originX << 1);
        this.rowY[1] = this.rowY[0] + this.listHeight3;
        GameCanvas.textPane.setSize(this.widths[1] - 2 * GameCanvas.padding, GameCanvas.rowHeight << 1);
        GameCanvas.textPane.setColor(0xffffff);
        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][0] != -1)
            GameCanvas.textPane.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1)));
        else
            GameCanvas.textPane.setText("- 空 -");
        GameCanvas.resetScroll();
        this.screenState = 0;
    }

    private void paintEquipment(Graphics g) {
        g.setClip(0, 0, 240, 320);
        drawPanelFrame(g, this.originX, this.originY, this.width, this.height);
        drawTitle(g, this.originX + (this.width - 72 >> 1), this.originY + 6, (byte) 1);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawSunkenBox(g, this.colX[0], this.rowY[0], 58, 62);
        // Each Actor holds its own position from the layout, so draw is called with a zero offset.
        this.portraits[this.portraitIndex[this.memberIndex]].draw(g, 0, 0);
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawRaisedBox(g, this.colX[0], ((this.rowY[0] + 62) - GameCanvas.padding) - 2,
                58, 11 + 2 * GameCanvas.padding, 1, 2);
        g.setClip(this.colX[0] + 9, (this.rowY[0] + 62) - 2, 40, 11);
        // The name image holds one 11-pixel row per character id, and the clip shows the row of
        // the member in this slot.
        g.drawImage(ImageBank.images[GameCanvas.imgMenuName], this.colX[0] + 9, ((this.rowY[0] + 62) - 2) - 11 * ActionTable.partySlots[this.memberIndex], 20);
        // The level row is centred under the 58-pixel box.
        this.iconX = this.colX[0] + (58 - this.levelRowWidth >> 1);
        this.iconY = ((this.rowY[0] + 62) - 2 + 11 + GameCanvas.padding);
        g.setClip(this.originX, this.originY, this.width, this.height);
        g.drawImage(ImageBank.images[GameCanvas.imgMenuLv], this.iconX, this.iconY, 20);
        drawBitmapText(g, String.valueOf(ActionTable.level[ActionTable.partySlots[this.memberIndex]]), this.iconX + this.levelRowWidth, this.iconY - 1,
                this.originX, this.width, GameCanvas.rowHeight, 24, (byte) 0);
        // Arrow frames show that left and right switch members: direction 3 draws the left frame
        // and 1 the right one.
        drawArrowIcon(g, this.colX[0] - GameCanvas.padding, this.rowY[0] + 23, (byte) 3);
        drawArrowIcon(g, ((this.colX[0] + 58) + GameCanvas.padding) - 14, this.rowY[0] + 23, (byte) 1);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // Every visible row gets a box even when the member has fewer slots, and only the selected
        // row is framed.
        for (int i = GameCanvas.recordList.visibleRows - 1; i >= 0; i--) {
            drawRaisedBox(g, this.listX, this.listY + i * (2 + this.itemHeight), this.listWidth, this.itemHeight, 1, 2);
            if (GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + i)
                drawInsetFrame(g, this.listX + 2, (this.listY + i * (2 + this.itemHeight)) + 2, this.listWidth - 4, this.itemHeight - 4, 14443264, 14443264, 2, 2);
        }
        this.visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
        g.setColor(0xffffff);
        for (int i = this.visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {
            ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].columns[0],
                    this.listX, this.listY + (i - GameCanvas.recordList.topIndex) * (2 + this.itemHeight) + (this.itemHeight - GameCanvas.largeFont.getHeight() >> 1), this.listWidth, this.itemHeight, 17, false);
        }
        g.setClip(this.originX, this.originY, this.width, this.height);
        if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows)
            drawScrollBar(g, this.listX + this.listWidth + 1, this.listY + (GameCanvas.padding << 2), 8, this.listHeight3 - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
        paintMoneyBox(g);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // The description box is (rowHeight + padding) * 2 tall, and the text is clipped to the
        // pane's view height and shifted by the scroll offset.
        drawRaisedBox(g, this.colX[1], this.rowY[1], this.widths[1], GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
        g.setClip(this.colX[1] + GameCanvas.padding, this.rowY[1] + GameCanvas.padding, this.widths[1] - (GameCanvas.padding << 1), GameCanvas.textPane.viewHeight);
        GameCanvas.textPane.draw(g, this.colX[1] + GameCanvas.padding, (this.rowY[1] + GameCanvas.padding) - GameCanvas.scrollOffset);
        g.setClip(this.originX, this.originY, this.width, this.height);
        // State 1 shows the unequip and back menu, and state 2 shows the two-answer dialog.
        if (this.screenState == 1)
            drawActionList(g, (byte) 0);
        else if (this.screenState == 2)
            drawDialog(g, true, true);
        GameCanvas.drawButton(g, this.originX + GameCanvas.padding,
                (this.originX + this.width) - GameCanvas.padding, (this.originY + this.height) - GameCanvas.padding, (byte) 2);
        GameCanvas.drawButton(g, this.originX + GameCanvas.padding,
                (this.originX + this.width) - GameCanvas.padding, (this.originY + this.height) - GameCanvas.padding, (byte) 1);
    }

    /**
     * Keys for the equipment screen. State 0 is the slot list, state 1 the action menu {8, 1}
     * (unequip, back), and state 2 the unequip question. Left and right switch member only in
     * state 0.
     */
    private void handleEquipmentKey(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.screenState == 0) {
                    GameCanvas.recordList.move(2);
                    if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                        GameCanvas.textPane.setText("- 空 -");
                    else
                        GameCanvas.textPane.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1)));
                    GameCanvas.resetScroll();
                } else if (this.screenState == 1) {
                    if (this.actionIndex > 0)
                        this.actionIndex--;
                } else if (this.screenState == 2) {
                    // answer toggles between 0 and 1 with wrap, since the dialog has two answers.
                    this.answer--;
                    if (this.answer < 0)
                        this.answer = 1;
                }
                break;
            case 8:
                if (this.screenState == 0) {
                    GameCanvas.recordList.move(8);
                    if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                        GameCanvas.textPane.setText("- 空 -");
                    else
                        GameCanvas.textPane.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1)));
                    GameCanvas.resetScroll();
                } else if (this.screenState == 1) {
                    if (this.actionList != null)
                        if (this.actionIndex < this.actionList.length - 1)
                            this.actionIndex++;
                } else if (this.screenState == 2) {
                    this.answer++;
                    if (this.answer > 1)
                        this.answer = 0;
                }
                break;
            case 6:
                if (this.screenState == 0) {
                    this.previousMemberIndex = this.memberIndex;
                    // Right steps to the next slot with wrap, skipping slots that are empty or
                    // hold a character id above 3.
                    do {
                        this.memberIndex++;
                        if (this.memberIndex > 3)
                            this.memberIndex = 0;
                    } while (ActionTable.partySlots[this.memberIndex] == -1 || ActionTable.partySlots[this.memberIndex] > 3);
                    // previousMemberIndex holds the index before the move. If the cycle came back to the
                    // same member, the list is not rebuilt. The selection is kept across members,
                    // so it must be a valid slot in the new member's equipment array.
                    if ((this.previousMemberIndex != this.memberIndex) && (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null)) {
                        String[] strArray = new String[1];
                        GameCanvas.recordList.clear();
                        for (int k = 0; k < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; k++) {
                            if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k] == -1)
                                strArray[0] = "- 空 -";
                            else
                                strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k]];
                            GameCanvas.recordList.addRow(k, strArray);
                        }
                        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                            GameCanvas.textPane.setText("- 空 -");
                        else
                            GameCanvas.textPane.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1)));
                        GameCanvas.resetScroll();
                    }
                }
                break;
            case 5:
            case 10:
                if (this.screenState == 0) {
                    // The action menu opens only on a filled slot.
                    if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] != -1) {
                        this.actionList = new byte[]{8, 1};
                        layoutActionList();
                        this.screenState = 1;
                    }
                } else if (this.screenState == 1) {
                    switch (this.actionList[this.actionIndex]) {
                        case 8:
                            // Dialog type 1 makes drawDialog show the two answer rows under the
                            // message.
                            setDialogBounds(130, GameCanvas.rowHeight * 3, (byte) 1);
                            this.message = "是否卸下装备";
                            this.screenState = 2;
                            break;
                        case 1:
                            this.screenState = 0;
                            break;
                    }
                } else if (this.screenState == 2) {
                    // Answer 0, the first row, confirms. The item goes back to the inventory, the
                    // slot becomes -1, the member's stats are recomputed and the list is rebuilt
                    // with the selection kept.
                    if (this.answer == 0) {
                        ActionTable.addItem(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1));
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
                                GameCanvas.recordList.addRow(k, strArray);
                            }
                            if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                                GameCanvas.textPane.setText("- 空 -");
                            else
                                GameCanvas.textPane.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1)));
                            GameCanvas.resetScroll();
                        }
                    }
                    this.screenState = 0;
                }
                break;
            case 4:
                if (this.screenState == 0) {
                    this.previousMemberIndex = this.memberIndex;
                    // Left steps to the previous slot with wrap under the same skipping rule.
                    do {
                        this.memberIndex--;
                        if (this.memberIndex < 0)
                            this.memberIndex = 3;
                    } while (ActionTable.partySlots[this.memberIndex] == -1 || ActionTable.partySlots[this.memberIndex] > 3);
                    if ((this.previousMemberIndex != this.memberIndex) && (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]] != null)) {
                        GameCanvas.recordList.clear();
                        String[] strArray = new String[1];
                        for (int k = 0; k < ActionTable.equipment[ActionTable.partySlots[this.memberIndex]].length; k++) {
                            if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k] == -1)
                                strArray[0] = "- 空 -";
                            else
                                strArray[0] = Strings.itemNames[ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][k]];
                            GameCanvas.recordList.addRow(k, strArray);
                        }
                        if (ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected] == -1)
                            GameCanvas.textPane.setText("- 空 -");
                        else
                            GameCanvas.textPane.setText(SkillTable.describe(new ActionSlot(ActionTable.equipment[ActionTable.partySlots[this.memberIndex]][GameCanvas.recordList.selected], 1)));
                        GameCanvas.resetScroll();
                    }
                }
                break;
            case 11:
                if (this.screenState == 0) {
                    // Back from the list returns to mode 0. Going through runCommand also records
                    // this mode as lastMode, so the next mode 1 layout sees it. In states 1
                    // and 2 back only closes the overlay.
                    this.mode = 0;
                    runCommand(this.mode);
                } else if ((this.screenState == 1) || (this.screenState == 2))
                    this.screenState = 0;
                break;
        }
    }
	
	/**
	 * Draws the status screen. Portrait, name and level sit on the left with the exp, hp and mp
	 * rows under them, and five stat rows sit in a box on the right. While a count-up runs, the
	 * hp, mp and stat numbers come from oldStats, an interpolation or the live values, depending
	 * on countUpStep.
	 */
	private void paintStatus(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawPanelFrame(g, originX, originY, width, height);
		drawTitle(g, originX + ((width - 72) >> 1), originY + 6, (byte) 0);
		g.setClip(originX, originY, width, height);

		// This centres the 58-pixel portrait box inside an iconSize-wide column.
		iconX = originX + ((GameCanvas.padding * 3) >> 1) + ((iconSize - 58) >> 1);
		
		// 绘制图片背景
		drawSunkenBox(g, iconX, rowY[0], 58, 62);
		portraits[portraitIndex[memberIndex]].draw(g, 0, 0);
		g.setClip(originX, originY, width, height);
		drawRaisedBox(g, iconX, rowY[0] + 62 - GameCanvas.padding - 2, 58, 11 + (GameCanvas.padding << 1), 1, 2);
		g.setClip(iconX + 9, rowY[0] + 62 - 2, 40, 11);
		// Name row for the character in the shown slot, 11 pixels per character id.
		g.drawImage(ImageBank.images[GameCanvas.imgMenuName], iconX + 9, rowY[0] + 62 - 2 - 11*ActionTable.partySlots[memberIndex], 20);
		// 绘制左右切换
		drawArrowIcon(g, iconX - 14 + GameCanvas.padding, rowY[0] + 23, (byte) 3);
		// Left and right arrows show that the member can be switched.
		drawArrowIcon(g, iconX + 58 - GameCanvas.padding, rowY[0] + 23, (byte) 1);

		g.setClip(originX, originY, width, height);
		// The level icon is centred in the 58-pixel box, and the level number is drawn just to its
		// right at iconX + levelRowWidth.
		iconX += (58 - levelRowWidth) >> 1;
		// The level row sits under the name box.
		iconY = rowY[0] + 62 - GameCanvas.padding + 11 + (GameCanvas.padding << 1);
		g.drawImage(ImageBank.images[GameCanvas.imgMenuLv], iconX, iconY, 20);
		drawBitmapText(g, (new StringBuffer()).append(ActionTable.level[ActionTable.partySlots[memberIndex]]).toString(), iconX + levelRowWidth, iconY - 1, colX[0], width, GameCanvas.rowHeight, 0x18, (byte) 0);
		// Each following row moves down by rowHeight[0], which layoutStatus set to a glyph height
		// plus 9 and half a border.
		iconY += 7 + GameCanvas.padding;
		// Frames 0, 1 and 2 of menu_word3 label the three bar rows drawn here and below.
		drawStatLabel(g, colX[0], iconY + ((rowHeight[0] - 13) >> 1), (byte) 0);
		// The exp bar always fills against a fixed 1000.
		drawProgressBar(g, colX[0] + 25, iconY + (BitmapFonts.charHeight[0] - 2), ActionTable.exp[ActionTable.partySlots[memberIndex]], 1000, (byte) 0);
		drawBitmapText(g, (new StringBuffer()).append(ActionTable.exp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconY, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);

		iconY += rowHeight[0];
		drawStatLabel(g, colX[0], iconY + ((rowHeight[0] - 13) >> 1), (byte) 1);
		int shownHp;
		// Step 4 shows the value from before the item, step 3 counts up, and any other step shows
		// the live value.
		if (GameCanvas.countUpStep == 4) {
			shownHp = oldStats[0];
		} else if (GameCanvas.countUpStep == 3) {
			// During the count-up (countUpStep 3) the shown value moves linearly from the saved
			// oldStats value to the current stat as countUpTick falls from countUpTicks to 0. For
			// example, with start 40, hp 100, max 10 and tick 5: 40 + 5*60/10 = 70. Integer
			// division truncates, and countUpTicks must be nonzero here.
			shownHp = oldStats[0] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.hp[ActionTable.partySlots[memberIndex]] - oldStats[0]) / GameCanvas.countUpTicks;
		} else {
			shownHp = ActionTable.hp[ActionTable.partySlots[memberIndex]];
		}
		// The bar and the "value/max" text both use the animated hp, so they move together.
		drawProgressBar(g, colX[0] + 25, iconY + (BitmapFonts.charHeight[0] - 2), shownHp, ActionTable.maxHp[ActionTable.partySlots[memberIndex]], (byte) 1);
		drawBitmapText(g, (new StringBuffer()).append(shownHp).append("/").append(ActionTable.maxHp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconY, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);

		iconY += rowHeight[0];
		drawStatLabel(g, colX[0], iconY + ((rowHeight[0] - 13) >> 1), (byte) 2);
		int shownMp;
		if( GameCanvas.countUpStep == 4)
		{
			shownMp = oldStats[1];
		}else
		if (GameCanvas.countUpStep == 3) {
			shownMp = oldStats[1] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.mp[ActionTable.partySlots[memberIndex]] - oldStats[1]) / GameCanvas.countUpTicks;
		} else {
			shownMp = ActionTable.mp[ActionTable.partySlots[memberIndex]];
		}
		drawProgressBar(g, colX[0] + 25, iconY + (BitmapFonts.charHeight[0] - 2), shownMp, ActionTable.maxMp[ActionTable.partySlots[memberIndex]], (byte) 2);	
		drawBitmapText(g, (new StringBuffer()).append(shownMp).append("/").append(ActionTable.maxMp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconY, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);
		
		g.setClip(originX, originY, width, height);
		// The stat box is right-aligned with the same one-and-a-half-border margin as the left
		// column.
		iconX = originX + width - ((GameCanvas.padding * 3) >> 1) - widths[0];
		iconY = rowY[0] + GameCanvas.padding + (GameCanvas.padding >> 1);

		// 绘制属性框
		drawSunkenBox(g, iconX, rowY[0], widths[0], 5*(rowHeight[1] + GameCanvas.padding));

		
		// The 77-pixel row images are centred in the stat box.
		iconX = iconX + ((widths[0] - 77) >> 1);
		for (int i = 0; i < 5; i++) {
			if (GameCanvas.imgMenuWord8 != -1) {
				// menu_word8 gives each stat row its background.
				g.setClip(iconX + 1, iconY + (rowHeight[1] + GameCanvas.padding)*i, 77, 16);
				g.drawImage(ImageBank.images[GameCanvas.imgMenuWord8], iconX + 1, iconY + (rowHeight[1] + GameCanvas.padding)*i, 20);
			}

			// 绘制属性图标
			if (GameCanvas.imgMenuWord7 != -1) {
				g.setClip(iconX + (GameCanvas.padding << 1), iconY + (rowHeight[1] + GameCanvas.padding)*i + 1 - 1, 29, 14);
				// menu_word7 stacks 14-pixel stat names, and offset -14 * i picks the name for row
				// i.
				g.drawImage(ImageBank.images[GameCanvas.imgMenuWord7], iconX + (GameCanvas.padding << 1), iconY + (rowHeight[1] + GameCanvas.padding)*i + 1 - 1 - 14*i, 20);
			}
			
			// 绘制属性数值
			if(i == 0) {
				// Row 0 is attack from oldStats[2], then defense, agility, luck and spirit in rows
				// 1 to 4, matching the order oldStats was filled in.
				int shownAttack;
				if(GameCanvas.countUpStep == 4) {
					shownAttack = oldStats[2];
				}
				else if (GameCanvas.countUpStep == 3) {
					shownAttack = oldStats[2] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.attack[ActionTable.partySlots[memberIndex]] - oldStats[2]) / GameCanvas.countUpTicks;
				} 
				else {
					shownAttack = ActionTable.attack[ActionTable.partySlots[memberIndex]];
				}
				// While blinkOff, a stat number is drawn only once the animated value has reached the
				// live stat. Mid-animation numbers stay hidden, and so do step-4 values that
				// differ from the live stat.
				if((blinkOff)) {
					if(shownAttack == ActionTable.attack[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(shownAttack).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(shownAttack).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if (i == 1) {
				int shownDefense;
				if(GameCanvas.countUpStep == 4) {
					shownDefense = oldStats[3];
				}
				else if (GameCanvas.countUpStep == 3) {
					shownDefense = oldStats[3] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.defense[ActionTable.partySlots[memberIndex]] - oldStats[3]) / GameCanvas.countUpTicks;
				} 
				else {
					shownDefense = ActionTable.defense[ActionTable.partySlots[memberIndex]];
				}
				if((blinkOff)) {
					if(shownDefense == ActionTable.defense[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(shownDefense).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(shownDefense).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if(i == 2) {
				int amount;
				if(GameCanvas.countUpStep == 4) {
					amount = oldStats[4];
				}
				else if (GameCanvas.countUpStep == 3) {
					amount = oldStats[4] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.agility[ActionTable.partySlots[memberIndex]] - oldStats[4]) / GameCanvas.countUpTicks;
				} 
				else {
					amount = ActionTable.agility[ActionTable.partySlots[memberIndex]];
				}
				if(blinkOff) {
					if(amount == ActionTable.agility[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if(i == 3) {
				int amount;
				if(GameCanvas.countUpStep == 4) {
					amount = oldStats[5];
				}
				else if (GameCanvas.countUpStep == 3) {
					amount = oldStats[5] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.luck[ActionTable.partySlots[memberIndex]] - oldStats[5]) / GameCanvas.countUpTicks;
				} 
				else {
					amount = ActionTable.luck[ActionTable.partySlots[memberIndex]];
				}
				if(blinkOff) {
					if(amount == ActionTable.luck[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
			else if(i == 4) {
				int amount;
				if(GameCanvas.countUpStep == 4) {
					amount = oldStats[6];
				}
				else if (GameCanvas.countUpStep == 3) {
					amount = oldStats[6] + (GameCanvas.countUpTicks - GameCanvas.countUpTick) * (ActionTable.spirit[ActionTable.partySlots[memberIndex]] - oldStats[6]) / GameCanvas.countUpTicks;
				} 
				else {
					amount = ActionTable.spirit[ActionTable.partySlots[memberIndex]];
				}
				if(blinkOff) {
					if(amount == ActionTable.spirit[ActionTable.partySlots[memberIndex]])
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconY + (rowHeight[1] + GameCanvas.padding)*i + ((16 - BitmapFonts.charHeight[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
		}
		 paintMoneyBox(g);
		// Only the back button is drawn, since confirm does nothing on this screen.
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
	}
	
	/**
	 * Left and right switch member only when no count-up is running (countUpStep 0). Back works at
	 * step 1, the end of the count-up, returning to the item list, or at step 0, returning to the
	 * top menu. In steps 2 to 4 back is ignored.
	 */
	private void handleStatusKey(int keyCode) {
		switch (keyCode) {
		case 4:
			if (GameCanvas.countUpStep == 0) {
				do {
					if (--memberIndex < 0)
						memberIndex = 3;
				} while (ActionTable.partySlots[memberIndex] == -1
						|| ActionTable.partySlots[memberIndex] > 3);
			}
			break;
		case 6:
			if (GameCanvas.countUpStep == 0) {
				do {
					if (++memberIndex > 3)
						memberIndex = 0;
				} while (ActionTable.partySlots[memberIndex] == -1
						|| ActionTable.partySlots[memberIndex] > 3);
			}
			break;
		case 11:
			if (GameCanvas.countUpStep == 1) {
				GameCanvas.countUpTick = 0;
				mode = 1;
				runCommand(mode);
			} else if (GameCanvas.countUpStep == 0) {
				GameCanvas.countUpTick = 0;
				mode = 0;
				runCommand(mode);
			}
		}
	}
	
	/**
	 * Lays out the party screen and builds the pick list. With ActionTable.partyMode 4 it lists
	 * party members with ids 0 to 3, and otherwise members with ids 4 and above. A pick always
	 * moves into slot 3.
	 */
	private void layoutParty() {
		// colX[1] is relative here, because the paint code adds originX to it.
		colX[1] = 20;
		widths[1] = width - (colX[1] << 1);
		rowHeight[1] = GameCanvas.rowHeight << 1;
		// The intro box sits above the money band, with two borders of space between them.
		rowY[1] = originY + height - moneyBoxHeight - rowHeight[1] - (GameCanvas.padding << 1);
		// The name box is two thirds of the panel wide, (176 << 1) / 3 = 117, and is centred.
		listWidth = (width << 1) / 3;
		listX = originX + ((width - listWidth) >> 1);
		itemHeight = GameCanvas.rowHeight + GameCanvas.padding;
		rowHeight[0] = GameCanvas.rowHeight;
		gap = 0;
		// The name box is centred in what is left of the area above the intro box.
		listY = contentY + ((areaHeight - rowHeight[1] - ((rowHeight[0] + gap) << 1)) >> 1);
		actionList = null;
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
		layoutActionList();
		
		// Picks always go into slot 3, and the intro text shows that slot's member.
		selectedIndex = 3;
		screenState = 0;
		GameCanvas.textPane.setSize(widths[1] - (GameCanvas.padding << 1), rowHeight[1]);
		GameCanvas.textPane.setColor(0xffffff);
		if(ActionTable.partySlots[3] != -1) {
			GameCanvas.textPane.setText(Strings.memberIntros[ActionTable.partySlots[3]]);
		} 
		else {
			GameCanvas.textPane.setText("- 空 -");
		}
		GameCanvas.resetScroll();
	}
	
	/**
	 * Keys for the party screen. State 0 shows slot 3, and confirm opens the member list (state 1)
	 * when it has entries. Confirm in state 1 swaps the picked member into slot 3. Back closes the
	 * list, or from state 0 returns to the top menu.
	 */
	private void handlePartyKey(int keyCode) {
		switch (keyCode) {
		case 2:
			if (screenState != 0) {
				if (screenState == 1 && actionIndex > 0)
					actionIndex--;
		    }			
			break;
		case 8:
			if (screenState != 0) {
				if (screenState == 1 && actionList != null && actionIndex < actionList.length - 1)
					actionIndex++;
			}
			break;			
		case 5: 
		case 10:	
		    if (screenState == 0) {
				if(actionList != null) {
					screenState = 1;
					actionIndex = 0;
				}
			} 
		    else if (screenState == 1) {
				// This swaps the chosen member into slot selectedIndex (set to 3 in layoutParty).
				// The slot that held the chosen member receives the old occupant, and the two
				// portraitIndex entries trade places with them. If the chosen member is already in that slot,
				// nothing changes.
				byte displacedMember = ActionTable.partySlots[selectedIndex];
				byte displacedPortrait = portraitIndex[selectedIndex];
				// For example, with partySlots {0, 1, 2, 5} and member 1 picked, slot 1 receives
				// 5, slot 3 receives 1, and portraitIndex[1] and portraitIndex[3] trade values. A
				// picked member not in the party just replaces slot 3, and portraitIndex[3] stays
				// as it was.
				int i = 0;
				for (; i < 4; i++) {
					if (ActionTable.partySlots[i] == actionList[actionIndex]) {
						ActionTable.partySlots[i] = displacedMember;
						displacedPortrait = portraitIndex[i];
						portraitIndex[i] = portraitIndex[selectedIndex];
						break;
					}
				}
				ActionTable.partySlots[selectedIndex] = actionList[actionIndex];
				portraitIndex[selectedIndex] = displacedPortrait;
 
				screenState = 0;
				// 交换位置后更新第4格成员的说明文字
				if(ActionTable.partySlots[3] != -1) {
					GameCanvas.textPane.setText(Strings.memberIntros[ActionTable.partySlots[3]]);
				} 
				else {
					GameCanvas.textPane.setText("- 空 -");
				}
				GameCanvas.resetScroll();
			}			
			break;
		case 11:
			if (screenState == 0) {
				mode = 0;
				runCommand(mode);
			} else if (screenState == 1) {
				screenState = 0;
		    }
		    break;
		}
	}
	
	
	/**
	 * Builds the task list from ActionTable.taskIds. Only ids of 56 and above are listed, named by
	 * Strings.taskNames[id - 56], and a task is marked finished when its record status is 2 or 3
	 * and AchievementTable.isFinished agrees. With no rows it switches to state 1, a full-panel
	 * message.
	 */
	private void initTaskList() {
		String[] text = new String[1];
		columnWidths = new int[1];
		// A fresh flag array each time, so its entries start as false.
		taskFinished = new boolean[ActionTable.taskCount];
		int index = 0;
		columnWidths[0] = width - (GameCanvas.padding << 3);
		GameCanvas.recordList.setup(width - (GameCanvas.padding << 2), height - GameCanvas.rowHeight - (GameCanvas.padding << 2), GameCanvas.largeFont, width - (GameCanvas.padding << 2), GameCanvas.rowHeight, 0, columnWidths);

		for (int i = 0; i < ActionTable.taskCount; i++) {
			if (ActionTable.taskIds[i] >= 56) {
				text[0] = Strings.taskNames[ActionTable.taskIds[i] - 56];
				if (AchievementTable.records[ActionTable.taskIds[i]].status == 2 || AchievementTable.records[ActionTable.taskIds[i]].status == 3) {
					if (AchievementTable.isFinished(ActionTable.taskIds[i])) {
						taskFinished[i] = true;
					}
				}
				else {
					taskFinished[i] = false;
				}
				GameCanvas.recordList.addRow(index++, text);
			}
		}
		
		// Returning from the task detail restores the saved position and steps back one row where
		// the list became shorter.
		if (lastMode == 12) {
			System.out.println("从任务转过来的，到列表");
			GameCanvas.recordList.selected = savedSelected;
			GameCanvas.recordList.topIndex = savedTopIndex;
			if (savedSelected + 1 > GameCanvas.recordList.size)
				GameCanvas.recordList.selected--;
			if (savedTopIndex + savedSelected > GameCanvas.recordList.size)
				GameCanvas.recordList.topIndex--;
		}
		
		screenState = 0;
		// An empty list shows text 3 instead, in state 1, where up and down do nothing.
		if (GameCanvas.recordList.size == 0) {
			screenState = 1;
			GameCanvas.textPane.clear();
			GameCanvas.textPane.setColor(0xffffff);
			GameCanvas.textPane.setSize(width - (GameCanvas.padding << 2), height - (GameCanvas.padding << 2));
			GameCanvas.textPane.setText(Strings.taskTexts[3]);
		}
		System.out.println("--------------------initTaskList----------------");
	}
	/**
	 * Draws the task list. Row 0 of the framed list is a header with an icon and caption, so each
	 * task row is drawn one row below its list position. State 1 shows the empty-list message
	 * instead.
	 */
	private void paintTaskList(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawPanelFrame(g, originX, originY, width, height);
		drawTitle(g, originX + ((width - 72) >> 1), originY + 6, (byte) 6);
		g.setClip(originX, originY, width, height);
		
		g.setFont(GameCanvas.largeFont);
		if (screenState == 0) {
			visibleEnd = Math.min(GameCanvas.recordList.size,
					GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
			iconSize = 16;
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
			iconY = contentY
					+ ((GameCanvas.rowHeight - iconSize) >> 1);
			g.setColor(0xffffff);
			// The header icon is four nested squares, each inset further than the last.
			g.drawRect(iconX + 0, iconY + 0, iconSize, iconSize);
			g.drawRect(iconX + 2, iconY + 2, iconSize - 4, iconSize - 4);
			g.drawRect(iconX + 4, iconY + 4, iconSize - 8, iconSize - 8);
			g.drawRect(iconX + 5, iconY + 5, iconSize - 10, iconSize - 10);
			g.setColor(0xffffff);
			g.drawString(Strings.taskTexts[4], iconX + iconSize
					+ GameCanvas.padding, contentY + GameCanvas.textOffset, 0x14);

			// 绘制各行
			iconX = originX + (GameCanvas.padding * 3);
			for (int i = visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {
				iconY = contentY + GameCanvas.rowHeight * (i - GameCanvas.recordList.topIndex + 1) + ((GameCanvas.rowHeight - iconSize) >> 1);
				g.setClip(originX, originY, width, height);
				boolean selected = false;

				// 绘制选中行
				if (i == GameCanvas.recordList.selected) {
					selected = true;
					g.setColor(0xdc6300);
					// The highlight starts right of the icon column and is one pixel shorter than
					// a row.
					g.fillRect(originX + iconSize + (GameCanvas.padding << 2), iconY - 3, width - GameCanvas.padding*6 - iconSize - 2, GameCanvas.rowHeight - 1);
				}
				// 绘制图标边框
				g.setColor(0xffffff);
				g.drawRect(iconX, iconY + 1, iconSize - 2 , iconSize - 2);
				g.fillRect(iconX + 4, iconY + 4, iconSize - 10, iconSize - 10);

				g.setColor(0x59221a);

				// Finished tasks are drawn with a text width of width - 9 borders instead of width
				// - 8.
				if(taskFinished[GameCanvas.recordList.rows[i].dataIndex]) {
					ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].columns[0], originX + iconSize + (GameCanvas.padding*5), contentY + GameCanvas.rowHeight * (i - GameCanvas.recordList.topIndex + 1) + GameCanvas.textOffset, width - GameCanvas.padding * 9, GameCanvas.rowHeight, 0x14, selected);
				}
				else {
					ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].columns[0], originX + iconSize + (GameCanvas.padding*5), contentY + GameCanvas.rowHeight * (i - GameCanvas.recordList.topIndex + 1) + GameCanvas.textOffset, width - (GameCanvas.padding << 3), GameCanvas.rowHeight, 0x14, selected);
				}
			}
			// The confirm button appears only when tasks are listed.
			GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 1);
		} else if (screenState == 1) {
			// In state 1 the message text fills the panel from two borders in.
			GameCanvas.textPane.draw(g, originX + (GameCanvas.padding << 1), originY + GameCanvas.padding, 0x11, 0, true);
		}

		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
	}

    /**
     * Draws the quest text with a scroll bar when it overflows. On top of it go the state 2 header
     * row and arrows, the state 3 two-choice dialog or the state 4 message, and soft buttons
     * chosen from the quest's usability.
     */
    private void paintTaskDetail(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawPanelFrame(graphics, originX, originY, width, height);
        // States 0 and 1 advance the scroll from paint, since update has no case for this mode.
        if (this.screenState == 0 || this.screenState == 1) {
            GameCanvas.updateScroll();
        }

        // In state 2 the text starts two rows lower to leave room for the header and the selection
        // row.
        if (this.screenState == 2) {
            graphics.setClip(originX + GameCanvas.padding, contentY + GameCanvas.padding + GameCanvas.rowHeight * 2,
                    width - GameCanvas.padding * 2, height - GameCanvas.padding * 5 - GameCanvas.rowHeight * 2);
            GameCanvas.textPane
                    .draw(graphics, originX + GameCanvas.padding, contentY + GameCanvas.rowHeight * 2 + GameCanvas.padding - GameCanvas.scrollOffset);
        } else {
            graphics.setClip(originX + GameCanvas.padding, contentY + GameCanvas.padding, width - GameCanvas.padding * 2,
                    height - GameCanvas.padding * 5 - GameCanvas.rowHeight * 2);
            GameCanvas.textPane.draw(graphics, originX + GameCanvas.padding, contentY + GameCanvas.padding - GameCanvas.scrollOffset);
        }

        if (GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
            graphics.setClip(originX, originY, width, height);
            // The scroll bar works in pixels: position is the scroll offset, total the content
            // height and visible the view height, each capped at the content height.
            drawScrollBar(graphics, originX + width - (GameCanvas.padding << 2),
                    contentY + (GameCanvas.padding << 2), 8, listHeight - (GameCanvas.padding << 3),
                    Math.min(GameCanvas.textPane.contentHeight(),
                            GameCanvas.scrollOffset), GameCanvas.textPane.contentHeight(),
                    Math.min(GameCanvas.textPane.contentHeight(), GameCanvas.textPane.viewHeight));

        }

        if (this.screenState == 2) {
            // If the header text is narrower than its column minus an arrow and a border, the
            // arrows sit next to the text. Otherwise they sit at the panel edges.
            if (widths[0] < columnWidths[0] - GameCanvas.arrowSize - GameCanvas.padding) {
                graphics.setClip(originX, originY, width, height);
                // A left arrow is shown when there is an earlier record and a right arrow when
                // there is a later one among commands.
                if (GameCanvas.selectedRecord > 0) {
                    drawArrow(graphics, colX[0],
                            contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.arrowSize >> 1),
                            GameCanvas.arrowSize, GameCanvas.arrowSize, 3, 16776960, 16777215);

                }

                if (GameCanvas.selectedRecord < commands.length - 1) {
                    drawArrow(graphics,
                            colX[0] + GameCanvas.padding * 3 + widths[0] + GameCanvas.arrowSize, contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.arrowSize >> 1),
                            GameCanvas.arrowSize, GameCanvas.arrowSize, 1, 16776960, 16777215);

                }

                graphics.setColor(0);
                ItemRenderer.drawText(graphics,
                        GameCanvas.recordList.rows[0].columns[0],
                        colX[0] + (GameCanvas.padding << 1) + GameCanvas.arrowSize,
                        contentY + GameCanvas.rowHeight + GameCanvas.textOffset, columnWidths[0],
                        GameCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, true);

            } else {
                graphics.setClip(originX, originY, width, height);
                if (GameCanvas.selectedRecord > 0) {
                    drawArrow(graphics, originX + GameCanvas.padding,
                            contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.arrowSize >> 1),
                            GameCanvas.arrowSize, GameCanvas.arrowSize, 3, 16776960, 16777215);

                }

                if (GameCanvas.selectedRecord < commands.length - 1) {
                    drawArrow(graphics, originX + width - GameCanvas.padding - GameCanvas.arrowSize,
                            contentY + GameCanvas.rowHeight +
                                    (GameCanvas.rowHeight - GameCanvas.arrowSize >> 1),
                            GameCanvas.arrowSize, GameCanvas.arrowSize, 1, 16776960, 16777215);

                }

                graphics.setColor(0);
                ItemRenderer.drawText(graphics,
                        GameCanvas.recordList.rows[0].columns[0],
                        originX + GameCanvas.padding * 3 + GameCanvas.arrowSize,
                        contentY + GameCanvas.rowHeight + GameCanvas.textOffset, columnWidths[0],
                        GameCanvas.rowHeight, Graphics.TOP | Graphics.LEFT, true);

            }

            graphics.setClip(originX, originY, width, height);
            graphics.drawString(Strings.menuTexts[3],
                    originX + (width >> 1), contentY +
                            GameCanvas.textOffset, Graphics.HCENTER |
                            Graphics.TOP);

        } else if (this.screenState == 3) {
            graphics.setClip(originX, originY, width, height);
            drawDialog(graphics, false, false);
            graphics.setClip(originX, originY, width, height);
            if (choiceTexts != null) {
                // The two -padding/+padding terms cancel, so row i sits at dialogY + rowHeight/2 +
                // rowHeight*i. For example, with rowHeight 20, row 1 is at dialogY+30.
                for (int index = choiceTexts.length - 1; index >= 0; index--) {
                    if (GameCanvas.selectedRecord == index) {
                        graphics.setColor(14443264);
                        // The highlight is inset 3 pixels on each side of the dialog, which is why
                        // the width is dialogWidth - 6.
                        graphics.fillRect(dialogX + 3, dialogY - GameCanvas.padding +
                                (GameCanvas.rowHeight >> 1) + GameCanvas.rowHeight * index + GameCanvas.padding, dialogWidth - 6, GameCanvas.rowHeight);

                    }

                    graphics.setColor(16777215);
                    graphics.drawString(choiceTexts[index],
                            dialogX + (dialogWidth >> 1), dialogY - GameCanvas.padding +
                                    (GameCanvas.rowHeight >> 1) + GameCanvas.rowHeight * index + GameCanvas.padding +
                                    GameCanvas.textOffset, Graphics.HCENTER |
                                    Graphics.TOP);

                }

            }

        } else if (this.screenState == 4) {
            graphics.setClip(originX, originY, width, height);
            drawDialog(graphics, false, false);
        }

        // In state 0 the confirm button shows frame 4 for usable quests and frame 1 otherwise.
        if (this.screenState == 0) {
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

        if (this.screenState == 2) {
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 2);

        } else if (this.screenState != 0 || itemId != 61) {
            // The back button is left out only in state 0 for task 61. This matches
            // handleTaskDetailKey, where back does nothing for that task.
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 2);

        }

    }

    /**
     * Keys for the task detail. Up and down scroll the text by 2 in states 0 to 2, or move the
     * choice in state 3. Confirm uses or assigns a quest in state 0, opens the discard choice in
     * state 1 and steps through the discard confirmation. Back leaves the detail or closes a
     * dialog.
     */
    private void handleTaskDetailKey(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.screenState <= 2) {
                    if (GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
                        GameCanvas.adjustScroll(true, 2);
                    }

                } else if (this.screenState == 3) {
                    if (--GameCanvas.selectedRecord < 0) {
                        GameCanvas.selectedRecord = choiceTexts.length - 1;
                    }

                }

                break;
            case 4:
                break;
            case 5:
                if (this.screenState == 0) {
                    // A usable quest is used, except 61, which only closes, and the menu returns
                    // to the field. Otherwise an assignable quest is assigned with the current
                    // record.
                    if (AchievementTable.isUsable(itemId)) {
                        if (itemId != 61) {
                            host.useQuest(itemId);
                        }

                        host.state = Game.FIELD;

                    } else {
                        if (AchievementTable.isAssignable(itemId)) {
                            host.assignQuest(itemId,
                                    GameCanvas.selectedRecord);
                            host.state = Game.FIELD;

                        }

                    }

                } else if (this.screenState == 1) {
                    // open the two-choice confirmation dialog
                    this.choiceTexts = new String[2];
                    this.choiceTexts[0] = Strings.menuTexts[0];
                    this.choiceTexts[1] = Strings.menuTexts[1];
                    // The cursor starts on the second choice. Firing without moving returns to
                    // state 1 (the state-3 branch of key 5), so a single press never discards.
                    GameCanvas.selectedRecord = 1;
                    this.screenState = 3;
                    // The choice dialog is three rows tall, and its width is contentY plus two
                    // rows.
                    this.rowHeight[0] = GameCanvas.rowHeight * 3;
                    this.widths[0] = contentY + (GameCanvas.rowHeight << 1);
                    this.colX[0] = originX +
                            (width - this.widths[0] >> 1);
                    this.rowY[0] = originY +
                            (height - this.rowHeight[0] >> 1);
                    setDialogBounds(this.widths[0], this.rowHeight[0], (byte) 0);
                    this.message = "";
                } else if (this.screenState == 2) {
                    this.host.assignQuest(itemId, GameCanvas.selectedRecord);
                    this.host.state = Game.FIELD;
                } else if (this.screenState == 3) {
                    // Choice 0 moves to the confirmation message (state 4), and choice 1 goes back
                    // to state 1.
                    if (GameCanvas.selectedRecord == 0) {
                        this.screenState = 4;
                        setDialogBounds(this.widths[0], this.rowHeight[0], (byte) 0);
                        this.message = Strings.menuTexts[5];
                    } else {
                        this.screenState = 1;
                    }
                } else if (this.screenState == 4) {
                    // Confirming the message discards the quest and reopens the task list, which
                    // restores the list position because lastMode is 12.
                    this.host.discardQuest(itemId);
                    this.mode = 11;
                    runCommand(this.mode);
                }
                break;
            case 6:
                break;
            case 8:
                if (this.screenState <= 2) {
                    if (GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
                        GameCanvas.adjustScroll(false, 2);
                    }

                } else if (this.screenState == 3) {
                    if (++GameCanvas.selectedRecord > choiceTexts.length - 1) {
                        GameCanvas.selectedRecord = 0;
                    }

                }

                break;
            case 10:
                // Key 10 reuses the key 5 handling, but only in states 0 and 1.
                if (this.screenState == 0 || this.screenState == 1) {
                    handleTaskDetailKey(5);
                }
                break;
            case 11:
                if (this.screenState == 0) {
                    // In state 0 back returns to the field, except for task 61.
                    if (itemId != 61) {
                        this.host.state = Game.FIELD;
                    }
                } else if (this.screenState == 1) {
                    this.mode = 11;
                    runCommand(this.mode);
                } else if (this.screenState == 3 || this.screenState == 4) {
                    this.screenState = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lays out six rows of 53x13 label images in raised boxes, centred in the content area, with
     * the cursor on row 0.
     */
    public final void layoutSystemMenu() {
        if (GameCanvas.currentState == -10) {
            return;
        }
        commands = new byte[] { 0, 1, 2, 3, 5, 4 };
        widths[0] = 53 + (GameCanvas.padding << 3);
        rowHeight[0] = 13 + (GameCanvas.padding << 1);
        gap = GameCanvas.padding;
        colX[0] = originX + (width - widths[0] >> 1);
        // Rows are rowHeight[0] + gap apart, and the block is centred and then raised one pixel.
        rowY[0] = contentY + (areaHeight - (rowHeight[0] + gap) * commands.length >> 1) - 1;
        screenState = 0;
        selectedIndex = 0;
    }

    private void paintSystemMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawPanelFrame(graphics, originX, originY, width, height);
        drawTitle(graphics,
                originX + (width - 72 >> 1), originY + 6, (byte) 7);
        if (screenState == 0) {
            for (int index = commands.length - 1; index >= 0; index--) {
                graphics.setClip(originX, originY, width, height);
                drawRaisedBox(graphics, colX[0],
                        rowY[0] + (rowHeight[0] + gap) * index,
                        widths[0], rowHeight[0], 1, 2);

                // selectedIndex is compared with the row index, so the framed row is the one whose
                // index equals selectedIndex.
                if (index == selectedIndex) {
                    drawInsetFrame(graphics, colX[0] + 2,
                            rowY[0] + (rowHeight[0] + gap) * index + 2, widths[0] - 4,
                            rowHeight[0] - 4, 14443264,
                            14443264, 2, 2);
                }

                // The 53-pixel label is centred in the row box. menu_word5 stacks 13-pixel labels,
                // chosen by the command byte.
                int textX = colX[0] + (widths[0] - 53 >> 1);
                int textY = rowY[0] + (rowHeight[0] + gap) * index +
                        (rowHeight[0] - 13 >> 1);
                byte icon = commands[index];
                graphics.setClip(textX, textY, 53, 13);
                graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord5],
                        textX, textY - icon * 13, Graphics.TOP | Graphics.LEFT);

            }

        }

        paintMoneyBox(graphics);
        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 2);

        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 1);

    }
    /**
     * Lays out the crafting screen: four categories, the recipe list for the first one through
     * loadGroup, and blueprint flags read from the inventory. The action menu is fixed to {3, 1},
     * where 3 asks to craft and 1 closes the menu.
     */
    private void layoutCrafting() {
        if (GameCanvas.currentState == -10) {
            return;
        }
        colX[0] = originX + GameCanvas.padding * 3;
        rowHeight[0] = GameCanvas.rowHeight + GameCanvas.padding;
        // Space for two rows plus padding is reserved below the list. This is the description box that paintCrafting draws
        // under the list.
        int innerHeight = areaHeight - (GameCanvas.rowHeight + GameCanvas.padding << 1);
        listX = colX[0] + 20 + (GameCanvas.padding << 2);
        listWidth = width - (colX[0] - originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1));
        columnWidths = new int[1];
        columnWidths[0] = listWidth - GameCanvas.padding;
        // At most four rows of rowHeight[0] + 2.
        listHeight = (rowHeight[0] + 2) * Math.min(4, innerHeight / (rowHeight[0] + 2));
        GameCanvas.recordList.setup(listWidth, listHeight, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1), rowHeight[0], 2, columnWidths);
        rowY[0] = contentY + (innerHeight - listHeight >> 1);
        // Categories 0, 1, 4 and 5, each mapped by loadGroup to a recipe range.
        groupTable = new byte[] { 0, 1, 4, 5 };
        groupIndex = 0;
        groupFocused = true;
        direction = 0;
        loadGroup();
        // The flags are cleared before the scan so that only the entries present now set them. If
        // itemCount is 0, all flags stay false.
        ActionTable.blueprintConsumable = false;
        ActionTable.blueprintWeapon0 = false;
        ActionTable.blueprintWeapon2 = false;
        ActionTable.blueprintWeapon1 = false;
        ActionTable.blueprintWeapon3 = false;
        ActionTable.blueprintArmor = false;
        ActionTable.blueprintAccessory = false;
        if (ActionTable.itemCount > 0) {
            // Only type 5 stacks set flags, and ids 202 to 208 each set one flag.
            for (int entry = ActionTable.itemCount - 1; entry >= 0; entry--) {
                if (ActionTable.items[entry].type == 5) {
                    if (ActionTable.items[entry].id == 202) {
                        ActionTable.blueprintConsumable = true;
                    }

                    if (ActionTable.items[entry].id == 203) {
                        ActionTable.blueprintWeapon0 = true;
                    }

                    if (ActionTable.items[entry].id == 204) {
                        ActionTable.blueprintWeapon1 = true;
                    }

                    if (ActionTable.items[entry].id == 205) {
                        ActionTable.blueprintWeapon2 = true;
                    }

                    if (ActionTable.items[entry].id == 206) {
                        ActionTable.blueprintWeapon3 = true;
                    }

                    if (ActionTable.items[entry].id == 207) {
                        ActionTable.blueprintArmor = true;
                    }

                    if (ActionTable.items[entry].id == 208) {
                        ActionTable.blueprintAccessory = true;
                    }

                }

            }

        }

        GameCanvas.textPane.setSize(width - (colX[0] - originX << 1) - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
        GameCanvas.textPane.setColor(16777215);
        GameCanvas.textPane.setText(Strings.groupDescriptions[groupTable[groupIndex]]);
        GameCanvas.resetScroll();
        actionList = new byte[] { 3, 1 };
        layoutActionList();
        screenState = 0;
        // groupTop is reset after the list is built, since loadGroup does not read it.
        groupTop = 0;
    }
    private void paintCrafting(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        drawPanelFrame(graphics, originX, originY, width, height);
        drawTitle(graphics,
                originX + (width - 72 >> 1), originY + 6, (byte) 4);
        graphics.setClip(originX, originY, width, height);
        drawRaisedBox(graphics, colX[0],
                rowY[0], 20 + (GameCanvas.padding << 1), listHeight - 1, 1, 2);
        // Up to four category icons from groupTop, each rowHeight[0] + 1 apart.
        for (int group = this.groupTop; group < this.groupTop +
                Math.min(groupTable.length, Math.min(4, GameCanvas.recordList.visibleRows));
             group++) {
            if (group == groupIndex) {
                graphics.setClip(originX, originY, width, height);
                drawInsetFrame(graphics, colX[0] +
                                GameCanvas.padding,
                        rowY[0] +
                                GameCanvas.padding + (rowHeight[0] + 1) *
                                (group - this.groupTop), 20, 20,
                        15981980, 15981980,
                        0, 2);
            }

            drawGroupIcon(graphics, colX[0] +
                    GameCanvas.padding,
                    rowY[0] +
                            GameCanvas.padding + (rowHeight[0] + 1) *
                            (group - this.groupTop), groupTable[group]);
        }

        // Clamped to size so a partly filled last page does not index past the rows.
        visibleEnd = Math.min(GameCanvas.recordList.size,
                GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
        graphics.setClip(originX, originY, width, height);
        for (int index = GameCanvas.recordList.visibleRows - 1; index >= 0; index--) {
            drawRaisedBox(graphics, listX, rowY[0] + index *
                    (rowHeight[0] + 2),
                    listWidth, rowHeight[0], 1, 2);
            // The selection frame is hidden while groupFocused or when the list is empty.
            if (GameCanvas.recordList.size > 0 && !groupFocused &&
                    GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + index) {
                drawInsetFrame(graphics, listX +
                                2, rowY[0] + index * (rowHeight[0] + 2) +
                                2, listWidth - 4,
                        rowHeight[0] - 4, 14443264, 14443264, 2, 2);
            }

        }

        for (int index = visibleEnd - 1; index >= GameCanvas.recordList.topIndex; index--) {
            // Recipes that can be made are drawn white and the rest grey. canCraft follows list
            // order, so the white rows come first.
            if (canCraft[index]) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(4473924);
            }

            ItemRenderer.drawText(graphics, GameCanvas.recordList.rows[index].columns[0], listX,
                    rowY[0] + (index - GameCanvas.recordList.topIndex) * (rowHeight[0] + 2) + (rowHeight[0] -
                            GameCanvas.largeFont.getHeight() >> 1) +
                            GameCanvas.lineGap, listWidth,
                    rowHeight[0], Graphics.HCENTER |
                            Graphics.TOP,
                    false);
        }

        graphics.setClip(originX, originY, width, height);
        if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
            drawScrollBar(graphics, listX + listWidth +
                    GameCanvas.padding, rowY[0] +
                    (GameCanvas.padding << 2), 8, listHeight - (GameCanvas.padding << 3),
                    GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
        }

        drawRaisedBox(graphics, colX[0],
                rowY[0] + listHeight, width - (colX[0] - originX << 1),
                GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
        // Unlike the item screen, the description is drawn only when the category has recipes.
        if (GameCanvas.recordList.size > 0) {
            graphics.setClip(colX[0] + GameCanvas.padding, rowY[0] +
                    listHeight + GameCanvas.padding, width - (GameCanvas.padding << 1),
                    GameCanvas.textPane.viewHeight - GameCanvas.padding);
            GameCanvas.textPane.draw(graphics, colX[0] + GameCanvas.padding,
                    rowY[0] + listHeight + GameCanvas.padding - GameCanvas.scrollOffset);
        }

        paintMoneyBox(graphics);
        graphics.setClip(originX, originY, width, height);
        // Overlays: 1 is the action menu, 2 to 4 are dialogs with the confirm button, and 5 is the
        // no-blueprint message with the back button.
        if (screenState == 1) {
            drawActionList(graphics, (byte) 0);
        } else if (screenState == 2 || screenState == 3 || screenState == 4) {
            drawDialog(graphics, true, false);
        } else if (screenState == 5) {
            drawDialog(graphics, false, true);
        }

        GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                originY + height - GameCanvas.padding, (byte) 2);

        // The second button is hidden while groupFocused.
        if (!groupFocused) {
            GameCanvas.drawButton(graphics, originX + GameCanvas.padding, originX + width - GameCanvas.padding,
                    originY + height - GameCanvas.padding, (byte) 1);
        }

    }
  
  /**
   * Key handling for the crafting layout. screenState is 0 for the group column or list (groupFocused
   * true means the group column has focus), 1 for the action menu, 2 for the yes/no prompt, 3 and
   * 5 for message dialogs, and 4 for the result message.
   */
  private void handleCraftKey(int key)
  {
    switch (key)
    {
    case 2: 
      if (this.screenState == 0)
      {
        if (this.groupFocused)
        {
          if (this.groupIndex > 0)
          {
            this.groupIndex -= 1;
            if ((this.groupTop > 0) && (this.groupIndex == this.groupTop)) {
              this.groupTop -= 1;
            }
            this.savedSelected = GameCanvas.recordList.selected;
            this.savedTopIndex = GameCanvas.recordList.topIndex;
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            loadGroup();
            GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
            GameCanvas.resetScroll();
          }
          else
          {
            return;
          }
        }
        else
        {
          // In the list, up only records the held direction, and update moves the selection.
          this.direction = -1;
          GameCanvas.tickCounter = 0;
          return;
        }
      }
      else
      {
        if (this.screenState == 1)
        {
          if (this.actionIndex <= 0) {
            return;
          }
          this.actionIndex -= 1;
          return;
        }
        if (this.screenState == 2)
        {
          // In the two-answer dialog up toggles answer with wrap.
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
      if (this.screenState == 0)
      {
        if (this.groupFocused)
        {
          if (this.groupIndex < this.groupTable.length - 1)
          {
            this.groupIndex += 1;
            if ((this.groupTop + GameCanvas.recordList.visibleRows < this.groupTable.length) && (this.groupIndex == this.groupTop + GameCanvas.recordList.visibleRows - 1)) {
              this.groupTop += 1;
            }
            this.savedSelected = GameCanvas.recordList.selected;
            this.savedTopIndex = GameCanvas.recordList.topIndex;
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            loadGroup();
            GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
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
        if (this.screenState == 1)
        {
          if ((this.actionList == null) || (this.actionIndex >= this.actionList.length - 1)) {
            return;
          }
          this.actionIndex += 1;
          return;
        }
        if (this.screenState == 2)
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
      if ((this.screenState == 0) && (!this.groupFocused))
      {
        this.groupFocused = true;
        GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
        GameCanvas.resetScroll();
      }
      else
      {
        return;
      }
      break;
    case 6: 
      if ((this.screenState == 0) && (this.groupFocused) && (GameCanvas.recordList.size > 0))
      {
        this.groupFocused = false;
        // The material text is shown only when indexMap exists.
        if (this.indexMap != null)
        {
          GameCanvas.textPane.setText(describeRequirements(this.indexMap[GameCanvas.recordList.selected]));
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
      if (this.screenState == 0)
      {
        if ((this.groupFocused) || (GameCanvas.recordList.size <= 0)) {
          return;
        }
        // crafting needs the blueprint for the result's type
        boolean hasBlueprint = true;
        // The product is built from the recipe's result id so its type and subType pick the
        // blueprint flag. Types other than 0, 2, 3 and 4 need no blueprint.
        ActionSlot product = new ActionSlot(AttrTable.recipeResults[this.indexMap[GameCanvas.recordList.selected]], 1);
        if (product.type == 0)
        {
          if (ActionTable.blueprintConsumable) {
            hasBlueprint = true;
          } else {
            hasBlueprint = false;
          }
        }
        else if (product.type == 2)
        {
          if (product.subType == 0)
          {
            if (ActionTable.blueprintWeapon0) {
              hasBlueprint = true;
            } else {
              hasBlueprint = false;
            }
          }
          else if (product.subType == 1)
          {
            if (ActionTable.blueprintWeapon1) {
              hasBlueprint = true;
            } else {
              hasBlueprint = false;
            }
          }
          else if (product.subType == 2)
          {
            if (ActionTable.blueprintWeapon2) {
              hasBlueprint = true;
            } else {
              hasBlueprint = false;
            }
          }
          else if (product.subType == 3)
          {
            if (ActionTable.blueprintWeapon3) {
              hasBlueprint = true;
            } else {
              hasBlueprint = false;
            }
          }
        }
        else if (product.type == 3)
        {
          if (ActionTable.blueprintArmor) {
            hasBlueprint = true;
          } else {
            hasBlueprint = false;
          }
        }
        else if (product.type == 4)
        {
          if (ActionTable.blueprintAccessory) {
            hasBlueprint = true;
          } else {
            hasBlueprint = false;
          }
        }
        if (hasBlueprint)
        {
          this.screenState = 1;
          this.actionIndex = 0;
          return;
        }
        else
        {
          this.screenState = 5;
          // The message dialog is as wide as the text plus two borders.
          setDialogBounds(
            GameCanvas.largeFont.stringWidth("没有图纸前不能合成") + 
            (GameCanvas.padding << 1), GameCanvas.rowHeight * 3, (byte)0);
          this.message = "没有图纸前不能合成";
          return;
        }
      }
      else if (this.screenState == 1)
      {
        switch (this.actionList[this.actionIndex])
        {
        case 1: 
          this.screenState = 0;
          break;
        case 3: 
          // Crafting needs every material (canCraft). Otherwise state 3 shows a not-enough
          // message.
          if (this.canCraft[GameCanvas.recordList.selected])
          {
            this.screenState = 2;
            setDialogBounds(130, GameCanvas.rowHeight * 3, (byte)1);
            this.message = "确认合成吗？";
          }
          else
          {
            this.screenState = 3;
            setDialogBounds(130, GameCanvas.rowHeight * 3, (byte)0);
            this.message = "没有足够的资源";
          }
          break;
        }
        return;
      }
      else
      {
        if (this.screenState == 2)
        {
          // Answer 0 confirms, and state 4 shows the result's name. Any other answer returns to
          // the list without crafting.
          if (this.answer == 0)
          {
            this.screenState = 4;
            setDialogBounds(
              130, GameCanvas.rowHeight * 3, (byte)0);
            this.message = (Strings.prompts[0] + 
              Strings.itemNames[AttrTable.recipeResults[this.indexMap[
              GameCanvas.recordList.selected]]]);
          }
          else
          {
            this.screenState = 0;
          }
          return;
        }
        // Confirm on the not-enough message breaks out to the last line of the method, which
        // returns to state 0.
        if (this.screenState == 3) {
          break;
        }
        if (this.screenState == 4)
        {
          // The materials and the product are changed only when the result message is confirmed.
          this.screenState = 0;
          // consume the materials, then add the crafted item
          for (int j = 0; j < AttrTable.recipeMaterials[this.indexMap[
            GameCanvas.recordList.selected]].length; j++) {
            // Each material is removed in its recipe amount. The ActionSlot is built with count 1,
            // and the amount goes as the second argument.
            ActionTable.removeItem(new ActionSlot(AttrTable.recipeMaterials[this.indexMap[
              GameCanvas.recordList.selected]][j], (byte)1), AttrTable.recipeAmounts[
              this.indexMap[GameCanvas.recordList.selected]][j]);
          }
          ActionTable.addItem(new ActionSlot(AttrTable.recipeResults[this.indexMap[GameCanvas.recordList.selected]], 1));
          
          this.savedSelected = GameCanvas.recordList.selected;
          this.savedTopIndex = GameCanvas.recordList.topIndex;
          // The rebuilt list can be reordered, because loadGroup puts craftable recipes first and
          // the craft may change which recipes qualify.
          GameCanvas.recordList.clear();
          loadGroup();
          // Same restore rule as the item screen: step back one row when the saved page would run
          // past the end.
          if (this.savedTopIndex + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size)
          {
            GameCanvas.recordList.selected = Math.max(0, this.savedSelected - 1);
            GameCanvas.recordList.topIndex = Math.max(0, this.savedTopIndex - 1);
          }
          else
          {
            GameCanvas.recordList.selected = this.savedSelected;
            GameCanvas.recordList.topIndex = this.savedTopIndex;
          }
          GameCanvas.textPane.setText(describeRequirements(this.indexMap[GameCanvas.recordList.selected]));
          GameCanvas.resetScroll();
          return;
        }
        else
        {
          return;
        }
      }
    // Back from the list returns to the top menu. From the action menu or the no-blueprint message
    // it breaks to the last line and returns to state 0, and in states 2 to 4 it is ignored.
    case 11: 
      if (this.screenState == 0)
      {
        this.mode = 0;runCommand(this.mode);return;
      }
      if ((this.screenState != 1) && (this.screenState != 5)) {
        return;
      }
      break;
    default: 
      return;
    }
    // Reached through the break of keys 4 and 6, of confirm in state 3, and of back in states 1
    // and 5.
    this.screenState = 0;
  }
  
  /**
   * Lays out the shop's buy screen (mode 9) and picks its groups from the stage, starting with the group
   * column focused.
   */
  private void layoutShop()
  {
    // Nothing is laid out while currentState is -10.
    if (GameCanvas.currentState == -10) {
      return;
    }
    this.colX[0] = (this.originX + GameCanvas.padding * 3);
    this.rowHeight[0] = (GameCanvas.rowHeight + GameCanvas.padding);
    
    // `+` binds tighter than `<<`, so this reserves (rowHeight + padding) * 2 for the description
    // box under the list.
    int innerHeight = this.areaHeight - (GameCanvas.rowHeight + GameCanvas.padding << 1);
    this.listX = (this.colX[0] + 20 + (GameCanvas.padding << 2));
    this.listWidth = (this.width - (this.colX[0] - this.originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1)));
    this.columnWidths = new int[1];
    this.columnWidths[0] = (this.listWidth - GameCanvas.padding);
    this.listHeight = ((this.rowHeight[0] + 2) * Math.min(4, 
      innerHeight / (this.itemHeight + 2)));
    GameCanvas.recordList.setup(this.listWidth, this.listHeight, 
      GameCanvas.largeFont, this.listWidth - (GameCanvas.padding << 1), this.rowHeight[0], 2, this.columnWidths);
    
    this.rowY[0] = (this.contentY + (innerHeight - this.listHeight >> 1));
    // Even stages offer category 0, plus categories 3, or 2 and 3, when certain quest records have
    // status 2. Odd stages offer categories 1 and 4.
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
    this.groupIndex = 0;
    this.groupFocused = true;
    this.direction = 0;
    this.entries = null;
    String[] rows = new String[1];
    // Stock of the matching category is gathered from SkillTable.shopStock for the stage, scanning
    // from the end, and sorted before rows are added.
    if (SkillTable.shopStock[Game.stage] != null) {
      for (int i = SkillTable.shopStock[Game.stage].length - 1; i >= 0; i--) {
        if (SkillTable.shopStock[Game.stage][i].type == SkillTable.categoryOf(this.groupTable[this.groupIndex])) {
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
        
        GameCanvas.recordList.addRow(i, rows);
      }
    }
    GameCanvas.textPane.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 
      1), GameCanvas.rowHeight << 1);
    GameCanvas.textPane.setColor(16777215);
    GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
    GameCanvas.resetScroll();
    
    this.groupTop = 0;
    this.shopOpen = true;
    this.screenState = 0;
  }
  
  private void paintShop(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    drawPanelFrame(g, this.originX, this.originY, this.width, this.height);
    // Title frame 11 comes from menu_word2 and is 27 pixels wide, so the title is centred on 27.
    drawTitle(g, this.originX + (this.width - 27 >> 1), this.originY + 6, (byte)11);
    
    g.setClip(this.originX, this.originY, this.width, this.height);
    drawRaisedBox(g, this.colX[0], this.rowY[0], 20 + (GameCanvas.padding << 1), this.listHeight - 1, 1, 2);
    // At most 4 group icons are drawn, starting at groupTop and never more than the groups or
    // the visible rows.
    for (int i = this.groupTop; i < this.groupTop + Math.min(this.groupTable.length, 
      Math.min(4, GameCanvas.recordList.visibleRows)); i++)
    {
      if (i == this.groupIndex)
      {
        g.setClip(this.originX, this.originY, this.width, this.height);
        drawInsetFrame(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + GameCanvas.padding + (this.rowHeight[0] + 1) * (i - this.groupTop), 20, 
          20, 15981980, 15981980, 0, 2);
      }
      drawGroupIcon(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + GameCanvas.padding + (this.rowHeight[0] + 1) * (i - this.groupTop), this.groupTable[i]);
    }
    this.visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
    g.setClip(this.originX, this.originY, this.width, this.height);
    for (int i = GameCanvas.recordList.visibleRows - 1; 
      i >= 0; 
      i--)
    {
      drawRaisedBox(g, this.listX, this.rowY[0] + i * (this.rowHeight[0] + 2), this.listWidth, 
        this.rowHeight[0], 1, 2);
      if ((GameCanvas.recordList.size > 0) && (!this.groupFocused) && 
        (GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + i)) {
        drawInsetFrame(g, this.listX + 2, 
          this.rowY[0] + i * (this.rowHeight[0] + 2) + 2, this.listWidth - 4, 
          this.rowHeight[0] - 4, 14443264, 14443264, 2, 2);
      }
    }
    g.setColor(16777215);
    for (int i = this.visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {
      ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].columns[0], this.listX + 
      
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
    if ((this.groupFocused) || (GameCanvas.recordList.size > 0))
    {
      g.setClip(this.colX[0] + GameCanvas.padding, this.rowY[0] + this.listHeight + GameCanvas.padding, this.width - (
        GameCanvas.padding << 1), GameCanvas.textPane.viewHeight);
      GameCanvas.textPane.draw(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + this.listHeight + GameCanvas.padding - 
        GameCanvas.scrollOffset);
    }
    paintMoneyBox(g);
    
    g.setClip(this.originX, this.originY, this.width, this.height);
    if (this.screenState == 1)
    {
      // The buy picker shows the quantity with step arrows and the total price under it.
      drawDialog(g, false, true);
      g.setClip(this.originX, this.originY, this.width, this.height);
      g.setColor(16777215);
      g.drawString(this.quantity + "", this.originX + (this.width >> 1), this.dialogY + (GameCanvas.rowHeight << 1) + 
        GameCanvas.textOffset, 17);
      
      int x = this.originX + (this.width - 8 >> 1);
      int y = this.dialogY + (GameCanvas.rowHeight << 1);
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
      g.drawString("总共:" + this.totalPrice, this.originX + (this.width >> 
        1), y + (GameCanvas.rowHeight << 1) + GameCanvas.textOffset, 17);
    }
    else if (this.screenState == 2)
    {
      // State 2 shows the unit price held in unitPrice.
      drawDialog(g, true, false);
      g.setClip(this.originX, this.originY, this.width, this.height);
      g.setColor(16777215);
      g.drawString("单价：" + this.unitPrice, this.originX + (this.width >> 1), 
        this.dialogY + (GameCanvas.rowHeight << 1) + GameCanvas.textOffset, 17);
    }
    GameCanvas.drawButton(g, this.originX + GameCanvas.padding, 
      this.originX + this.width - GameCanvas.padding, 
      this.originY + this.height - GameCanvas.padding, (byte)2);
    if (!this.groupFocused) {
      GameCanvas.drawButton(g, this.originX + GameCanvas.padding, 
        this.originX + this.width - GameCanvas.padding, 
        this.originY + this.height - GameCanvas.padding, (byte)1);
    }
  }
  
  /**
   * Key handling for the shop layout. screenState is 0 for the group column or list, 1 for the
   * quantity picker, and 2 for a message dialog.
   */
  private void handleShopKey(int key)
  {
    // Every key clears the held direction first, and only up or down on the list sets it again.
    this.direction = 0;
    switch (key)
    {
    case 2: 
      if (this.screenState == 0)
      {
        if (this.groupFocused)
        {
          if (this.groupIndex > 0)
          {
            this.groupIndex -= 1;
            if ((this.groupTop > 0) && (this.groupIndex == this.groupTop)) {
              this.groupTop -= 1;
            }
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            this.entries = null;
            String[] rows = new String[1];
            if (SkillTable.shopStock[Game.stage] != null) {
              for (int i = SkillTable.shopStock[Game.stage].length - 1; i >= 0; i--) {
                if (SkillTable.shopStock[Game.stage][i].type == SkillTable.categoryOf(this.groupTable[this.groupIndex])) {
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
                
                GameCanvas.recordList.addRow(i, rows);
              }
            }
            GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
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
        if (this.screenState == 1)
        {
          // Up in the picker subtracts 10, clamps anything below 2 to 1, and recomputes the total.
          this.quantity -= 10;
          if (this.quantity < 2) {
            this.quantity = 1;
          }
          this.totalPrice = (this.quantity * this.unitPrice);
        }
        else
        {
          return;
        }break;
      }
      break;
    case 8: 
      if (this.screenState == 0)
      {
        if (this.groupFocused)
        {
          if (this.groupIndex < this.groupTable.length - 1)
          {
            this.groupIndex += 1;
            if ((this.groupTop + GameCanvas.recordList.visibleRows < this.groupTable.length) && (this.groupIndex == this.groupTop + GameCanvas.recordList.visibleRows - 1)) {
              this.groupTop += 1;
            }
            GameCanvas.recordList.clear();
            GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
            this.entries = null;
            String[] rows = new String[1];
            if (SkillTable.shopStock[Game.stage] != null) {
              for (int i = SkillTable.shopStock[Game.stage].length - 1; i >= 0; i--) {
                if (SkillTable.shopStock[Game.stage][i].type == SkillTable.categoryOf(this.groupTable[this.groupIndex])) {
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
                
                GameCanvas.recordList.addRow(i, rows);
              }
            }
            GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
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
        if (this.screenState == 1)
        {
          this.quantity += 10;
          // Stepping up by 10 clamps to maxQuantity, the cap fixed when the picker opened.
          if (this.quantity > this.maxQuantity) {
            this.quantity = this.maxQuantity;
          }
          this.totalPrice = (this.quantity * this.unitPrice);
        }
        else
        {
          return;
        }break;
      }
      break;
    case 4: 
      if (this.screenState == 0)
      {
        if (!this.groupFocused)
        {
          this.groupFocused = true;
          GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
          GameCanvas.resetScroll();return;
        }
      }
      else if ((this.screenState == 1) && (this.quantity > 1))
      {
        this.quantity -= 1;
        this.totalPrice = (this.quantity * this.unitPrice); return;
      }
      break;
    case 6: 
      if (this.screenState == 0)
      {
        if ((this.groupFocused) && (GameCanvas.recordList.size > 0))
        {
          this.groupFocused = false;
          if (this.entries != null)
          {
            GameCanvas.textPane.setText(SkillTable.describe(
              this.entries[GameCanvas.recordList.selected]));
            GameCanvas.resetScroll();return;
          }
        }
      }
      else if ((this.screenState == 1) && (this.quantity < this.maxQuantity))
      {
        this.quantity += 1;
        this.totalPrice = (this.quantity * this.unitPrice); return;
      }
      break;
    case 10: 
    case 5: 
      if (this.screenState == 0)
      {
        if ((this.groupFocused) || (GameCanvas.recordList.size <= 0)) {
          return;
        }
        // The dialog is six rows tall to hold the quantity and the total.
        setDialogBounds(130, GameCanvas.rowHeight * 6, (byte)0);
        this.maxQuantity = 99;
        this.currentEntry = this.entries[GameCanvas.recordList.selected];
        this.unitPrice = SkillTable.priceOf(this.currentEntry);
        // If the price fits in the money, the cap is the lower of the room left in an existing
        // stack (99 - count) and how many the money buys. For example, owning 95, price 30 and
        // money 250 give min(4, 8) = 4.
        if (this.unitPrice <= ActionTable.money)
        {
          // a stack holds at most 99, so the room left caps the purchase
          if ((ActionTable.items != null) && (this.currentEntry != null)) {
            for (int i = ActionTable.items.length - 1; i >= 0; i--) {
              // ActionSlot.compare returning 0 marks the inventory stack of the same item as the
              // stock entry.
              if (ActionSlot.compare(ActionTable.items[i], 
                this.currentEntry) == 0)
              {
                this.maxQuantity = (99 - ActionTable.items[i].count);
                break;
              }
            }
          }
          // A full stack leaves no room, so a message dialog replaces the picker.
          if (this.maxQuantity == 0)
          {
            this.message = "道具数量已满";
            this.screenState = 2;
          }
          else
          {
            this.screenState = 1;
            this.quantity = 1;
            this.totalPrice = this.unitPrice;
            this.maxQuantity = Math.min(this.maxQuantity, ActionTable.money / this.unitPrice);
            this.message = "购买";
          }
        }
        else
        {
          this.screenState = 2;
          this.message = "没有足够的金钱";
        }
        return;
      }
      if (this.screenState == 1)
      {
        this.screenState = 0;
        // quantity never exceeds the cap of at most 99, so the byte cast keeps its value. Every
        // quantity change keeps totalPrice equal to quantity times price.
        ActionTable.addItem(new ActionSlot(this.currentEntry.id, (byte)this.quantity));
        ActionTable.money -= this.totalPrice;
      }
      else
      {
        if (this.screenState != 2) {
          return;
        }
        this.screenState = 0;
        // Confirming the not-enough-money message opens host menu mode 2 through the world's
        // controller.
        if (this.message.equals("没有足够的金钱"))
        {
          this.host.menuMode = 2;
          this.host.world.controller.show(this.host.menuMode, this.host.world);
          return;
        }
      }
      break;
    case 11: 
      if (this.screenState == 1)
      {
        this.screenState = 0;
      }
      else
      {
        // Back in the message dialog (state 2) does nothing.
        if (this.screenState != 0) {
          return;
        }
        // A shop opened from an event hands control back with host state Game.BATTLE and dialog
        // step 2, and keeps the images. Otherwise leaveShop runs, the state becomes Game.FIELD and
        // the panel unloads.
        if (Game.shopFromEvent)
        {
          this.host.state = Game.BATTLE;
          this.host.dialog.step = 2;
          this.shopOpen = false; return;
        }
        Game.leaveShop();
        this.host.state = Game.FIELD;
        this.shopOpen = false;
        unload();
      }
      break;
    }
  }
  
  /**
   * Lays out the shop's sell screen (mode 10) with name and count columns over inventory items, starting with the
   * group column focused.
   */
  private void layoutSell()
  {
    if (GameCanvas.currentState == -10) {
      return;
    }
    this.colX[0] = (this.originX + GameCanvas.padding * 3);
    this.rowHeight[0] = GameCanvas.rowHeight;
    
    int innerHeight = this.areaHeight - (GameCanvas.rowHeight << 1);
    this.listX = (this.colX[0] + 20 + (GameCanvas.padding << 2));
    this.listWidth = (this.width - (this.colX[0] - this.originX << 1) - (20 + (GameCanvas.padding << 1)) - (8 + (GameCanvas.padding << 1)));
    this.columnWidths = new int[2];
    this.columnWidths[1] = GameCanvas.largeFont.stringWidth("x 888");
    this.columnWidths[0] = (this.listWidth - (GameCanvas.padding << 1) - this.columnWidths[1]);
    this.listHeight = ((this.rowHeight[0] + 2) * Math.min(4, 
      innerHeight / (this.itemHeight + 2)));
    GameCanvas.recordList.setup(this.listWidth, this.listHeight, 
      GameCanvas.largeFont, this.listWidth - (GameCanvas.padding << 1), this.rowHeight[0], 2, this.columnWidths);
    
    this.rowY[0] = (this.contentY + (innerHeight - this.listHeight >> 1));
    this.groupTable = new byte[] { 0, 1, 4, 5 };
    this.groupIndex = 0;
    this.groupFocused = true;
    this.direction = 0;
    this.entries = null;
    String[] rows = new String[2];
    // Each matching stack becomes a row with its inventory index as dataIndex, so rows stay linked
    // to their stacks even though other types are skipped.
    if (ActionTable.items != null) {
      for (int i = 0; i < ActionTable.itemCount; i++) {
        // Stacks with state 3 are not offered for sale.
        if ((ActionTable.items[i] != null) && (ActionTable.items[i].type == SkillTable.categoryOf(this.groupTable[this.groupIndex])) && (ActionTable.items[i].state != 3))
        {
          this.entries = appendEntry(this.entries, ActionTable.items[i]);
          
          rows[0] = Strings.itemNames[ActionTable.items[i].id];
          
          rows[1] = ("x " + ActionTable.items[i].count);
          GameCanvas.recordList.addRow(i, rows);
        }
      }
    }
    GameCanvas.textPane.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 
      1), GameCanvas.rowHeight << 1);
    GameCanvas.textPane.setColor(16777215);
    GameCanvas.textPane.setText(Strings.groupDescriptions[this.groupTable[this.groupIndex]]);
    GameCanvas.resetScroll();
    
    this.screenState = 0;
    this.groupTop = 0;
  }
	
	private void paintSell(Graphics g) {

		g.setClip(0, 0, 240, 320);
		
		drawPanelFrame(g, originX, originY, width, height);

	      drawTitle(g, originX + ((width - 27) >> 1), originY + 4 + 2, (byte) 12);
	      
        g.setClip(originX, originY, width, height);

		drawRaisedBox(g, colX[0], rowY[0], 20 + GameCanvas.padding * 2, listHeight
				- 1, 1, 2);

        // Draws at most 4 category icons, and never more than the list shows rows, starting at
        // groupTop. Icons step by rowHeight[0] + 1, while list rows step by rowHeight[0] + 2.
        for (int i2 = groupTop; i2 < groupTop
                + Math.min(groupTable.length,
                		Math.min(4, GameCanvas.recordList.visibleRows)); i2++) {
            if (i2 == groupIndex) {
                g.setClip(originX, originY, width, height);

                drawInsetFrame(g, colX[0] + GameCanvas.padding,
                		rowY[0] + GameCanvas.padding + (rowHeight[0] + 1)
                                * (i2 - groupTop), 20, 20, 0xF3DD9C, 0xF3DD9C,
                        0, 2);
            }
            
            drawGroupIcon(g, colX[0] + GameCanvas.padding,
            		rowY[0] + GameCanvas.padding + (rowHeight[0] + 1)
                            * (i2 - groupTop), groupTable[i2]
                            );
        }

		//set paintable region
        visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex
                + GameCanvas.recordList.visibleRows);
        
        g.setClip(originX, originY, width, height);
        
        for (int i2 = GameCanvas.recordList.visibleRows - 1; i2 >= 0; i2--) {

            drawRaisedBox(g, listX, rowY[0] + i2
                    * (rowHeight[0] + 2), listWidth, rowHeight[0], 1, 2);

            if(GameCanvas.recordList.size>0&&groupFocused==false){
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
        	
            boolean selected = false;

            if(i2==GameCanvas.recordList.selected) {
            	selected = true;
            }
            
            ItemRenderer.drawText(g, GameCanvas.recordList.rows[i2].columns[0],
                    listX + GameCanvas.padding, rowY[0] + (i2 - GameCanvas.recordList.topIndex)
                            * (rowHeight[0] + 2)
                            + ((rowHeight[0] - GameCanvas.largeFont.getHeight()) >> 1), columnWidths[0],
                    rowHeight[0], Graphics.TOP | Graphics.LEFT,selected);
            ItemRenderer.drawText(g, GameCanvas.recordList.rows[i2].columns[1],
                    listX + listWidth - GameCanvas.padding - columnWidths[1], rowY[0] + (i2 - GameCanvas.recordList.topIndex)
                            * (rowHeight[0] + 2)
                            + ((rowHeight[0] - GameCanvas.largeFont.getHeight()) >> 1), columnWidths[1],
                    rowHeight[0], Graphics.TOP | Graphics.RIGHT, selected);
                                  
        }

        g.setClip(originX, originY, width, height);
        
        if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
            // draw scroll bar
        	drawScrollBar(g, listX + listWidth + GameCanvas.padding, rowY[0] + (GameCanvas.padding << 2), 8,
        			listHeight - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex, GameCanvas.recordList.size,
        			GameCanvas.recordList.visibleRows);
        }

 ////////////////////////////////////     
		drawRaisedBox(g, colX[0], rowY[0] + listHeight, width - (colX[0] - originX << 1), (GameCanvas.rowHeight + GameCanvas.padding) << 1, 1,
				2);

       // The description shows while the category column has focus, or while the list has focus
       // and has rows.
       if(groupFocused||(!groupFocused&&GameCanvas.recordList.size>0)){  
    	   
        g.setClip(colX[0] + GameCanvas.padding, rowY[0] + listHeight + GameCanvas.padding, width - (GameCanvas.padding << 1),
        		GameCanvas.textPane.viewHeight);

        GameCanvas.textPane.draw(g, colX[0] + GameCanvas.padding, rowY[0]
                 + listHeight + GameCanvas.padding - GameCanvas.scrollOffset);
       }
       
        paintMoneyBox(g);
        
        g.setClip(originX, originY, width, height);
        
        //List 相关
        if(screenState==1){
        //do a selection dialog
        	drawDialog(g,true,true);
        	
            g.setClip(originX, originY, width, height);
            
            g.setColor(0xFFFFFF);

            // The dialog shows the quantity with double arrows above and below (step 10) and
            // single arrows left and right (step 1). These match the key handling in
            // handleSellKey.
            g.drawString(new StringBuffer().append(quantity).toString(), originX + (width >> 1), dialogY + (GameCanvas.rowHeight << 1)
                     + (GameCanvas.textOffset), Graphics.TOP | Graphics.HCENTER);

             // draw number keys
            int arrowX = originX + ((width - 8) >> 1);
             int arrowY = dialogY + (GameCanvas.rowHeight << 1);

            // up arrow (x2)
            drawArrow(g, arrowX, arrowY - 2, 8, 2, 0, 0xF3DD9C, 0xF3DD9C);
            drawArrow(g, arrowX, arrowY - 2 - 2 - 1, 8, 2, 0, 0xF3DD9C, 0xF3DD9C);

            // down arrow (x2)
            drawArrow(g, arrowX, arrowY + GameCanvas.rowHeight, 8, 2, 2, 0xF3DD9C, 0xF3DD9C);
            drawArrow(g, arrowX, arrowY + GameCanvas.rowHeight + 2 + 1, 8, 2, 2, 0xF3DD9C, 0xF3DD9C);

            // arrow on the left side
            drawArrow(g, arrowX - 16, arrowY + ((GameCanvas.rowHeight - 8) >> 1), 4, 8, 3, 0xF3DD9C,
            		0xF3DD9C);

            // arrow on the right side
            drawArrow(g, arrowX + 16, arrowY + ((GameCanvas.rowHeight - 8) >> 1), 4, 8, 1, 0xF3DD9C,
            		0xF3DD9C);
 
            g.setColor(0xFFFFFF);

            g.drawString(new StringBuffer().append("总共:").append(totalPrice).toString(), originX + (width >> 1), arrowY
                    +  (GameCanvas.rowHeight << 1) + (GameCanvas.textOffset),
                    Graphics.TOP | Graphics.HCENTER);                      
        }
  
        GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
				(byte) 2);
        if(groupFocused==false){
            GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
            		(byte) 1);        	
        }

	}


	private void handleSellKey(int key) {
		// Every key clears the held direction first.
		direction=0;

        switch (key) {
    	case 2: // up
            if (screenState == 0) {
            	if(groupFocused==true){
            		if (groupIndex > 0) {
            			groupIndex--;

             			if(groupTop>0&&groupIndex==groupTop){
             				groupTop--;
            			}
             			
                    	// Rebuilds the item list for the new category. Items with state 3 are left
                    	// out. Each row keeps its index in ActionTable.items as dataIndex.
                    	GameCanvas.recordList.clear();
                    	GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                    	entries=null;
                        String[] cells = new String[2];
                        if (ActionTable.itemCount > 0) {
                            for (int i = 0; i < ActionTable.itemCount; i++) {
                            	if(ActionTable.items[i]!=null&&ActionTable.items[i].type==SkillTable.categoryOf(groupTable[groupIndex])
                            			&&ActionTable.items[i].state!=3) {
                                    appendEntry(entries, ActionTable.items[i]);
                                    cells[0] = Strings.itemNames[ActionTable.items[i].id];
                                    cells[1] = new StringBuffer().append("x ").append(ActionTable.items[i].count).toString();
                                
                                    GameCanvas.recordList.addRow(i, cells);
                            		
                            	}
                               
                            }
                        }
                                            
                        GameCanvas.textPane.setText(Strings.groupDescriptions[groupTable[groupIndex]]);          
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
            	
             } else if(screenState==1){
                quantity -= 10;
                if(quantity<2) {
                	quantity = 1;
                }  
                
                totalPrice = quantity*unitPrice;
            }
            break;
        case 4: // left
            if (screenState == 0) {
            	if(groupFocused==false){
                	groupFocused = true;               		
                	GameCanvas.textPane.setText(Strings.groupDescriptions[groupTable[groupIndex]]);
                   
                    GameCanvas.resetScroll();

                	return ;
        			
            	}
            	

        	} else if(screenState==1){
        		if (quantity > 1) {
            		quantity--;
                    totalPrice = quantity*unitPrice;
            	}
        	}
            break;
        case 5:
        case 10:
            if (screenState == 0) {
            	if(groupFocused==false){
            		// get details of entry
            	
            		if(GameCanvas.recordList.size>0){
            			
                		setDialogBounds(130, GameCanvas.rowHeight * 6,
								(byte) 0); 
                		
                		// The picker is capped by the stack count and priced by
                		// SkillTable.priceOf. An item priced 0 or less does not open the picker.
                		maxQuantity = ActionTable.items[GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex].count;
                		
                		unitPrice = SkillTable.priceOf(ActionTable.items[GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex]);

                        // do a quantity dialog
                        if (unitPrice > 0) {
    						this.message = "出售";
                            
                            quantity  = 1;
                            
                            totalPrice = quantity*unitPrice;
                        	screenState=1;
                            return ;
                        }
            			
            		}
            		
            	}
            	
        	} else if(screenState==1){

        		// Confirming the quantity dialog sells the selected row: the total in totalPrice is
        		// credited whether or not removeItem reports the stack as gone, and money is
        		// capped at 999999 in both branches.
        		if(ActionTable.removeItem(ActionTable.items[GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex],quantity
        				)){
                    ActionTable.money += totalPrice;
                    ActionTable.money = Math.min(999999, ActionTable.money);  
                    
                    // the entry is sold out: drop its row and shift the later data indices
                    for (int j = GameCanvas.recordList.size - 1; j >= 0; j--) {
                        // The comparison reads the selected row's dataIndex, so this adjustment
                        // must run before removeRow takes that row away.
                        if (GameCanvas.recordList.rows[j].dataIndex > GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex) {
                        	GameCanvas.recordList.rows[j].dataIndex--;
                        }
                    }
                    
                    GameCanvas.recordList.removeRow(GameCanvas.recordList.selected);

                    if(GameCanvas.recordList.size>0){
                    	selectedSlot = GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex;
                    	GameCanvas.textPane.setText(Strings.itemNames[ActionTable.items[selectedSlot].id]);                            		
                    	GameCanvas.resetScroll();

                    } else{
                    	groupFocused = true;               		
                    	GameCanvas.textPane.setText(Strings.groupDescriptions[groupTable[groupIndex]]);

                    	GameCanvas.resetScroll();
        			
                    }
        			
        		}else{
        			
                    ActionTable.money += totalPrice;
                    ActionTable.money = Math.min(999999, ActionTable.money);    

                    // The stack still has items, so the row survives the rebuild. The saved
                    // selected and topIndex therefore still point at the same row, while its
                    // "x n" count is refreshed.
                    savedSelected = GameCanvas.recordList.selected;
                    savedTopIndex = GameCanvas.recordList.topIndex;
                               
                    // rebuild the list, keeping the selection
                	GameCanvas.recordList.clear();
                	
                	entries=null;
                    String[] cells = new String[2];
                    
                    if (ActionTable.itemCount > 0) {
                        for (int i = 0; i < ActionTable.itemCount; i++) {
                        	if(ActionTable.items[i]!=null&&ActionTable.items[i].type==SkillTable.categoryOf(groupTable[groupIndex])
                        			&&ActionTable.items[i].state!=3) {
                                appendEntry(entries, ActionTable.items[i]);
                                cells[0] = Strings.itemNames[ActionTable.items[i].id];
                                cells[1] = new StringBuffer().append("x ").append(ActionTable.items[i].count).toString();
                            
                                GameCanvas.recordList.addRow(i, cells);
                        		
                        	}
                           
                        }
                    }
                    
                    GameCanvas.recordList.selected = savedSelected;
                    GameCanvas.recordList.topIndex = savedTopIndex;
                    
                	selectedSlot = GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex;
                	GameCanvas.textPane.setText(Strings.itemNames[ActionTable.items[selectedSlot].id]);                            		
                	GameCanvas.resetScroll();
                	
        		}
        		
            	screenState = 0;
        	}
            break;

        case 6: // right
            if (screenState == 0) {
            	if(groupFocused==true&&GameCanvas.recordList.size>0){
              		
                	groupFocused = false;               		
                	selectedSlot = GameCanvas.recordList.rows[GameCanvas.recordList.selected].dataIndex;
                	GameCanvas.textPane.setText(SkillTable.describe(ActionTable.items[selectedSlot]));
                	GameCanvas.resetScroll();

                	return ;

            	}
            	

        	} else if(screenState==1){
        		if (quantity < maxQuantity) {
            		quantity++;
                    totalPrice = quantity*unitPrice;                            
            	}
        	}
            break;
        case 8: // down
            if (screenState == 0) {
            	if(groupFocused==true){
            		if (groupIndex < (groupTable.length)-1) {
            			groupIndex++;

            			if(groupTop+GameCanvas.recordList.visibleRows<groupTable.length&&groupIndex==groupTop+GameCanvas.recordList.visibleRows-1){
            				groupTop++;
            			}
                    	GameCanvas.recordList.clear();
                    	GameCanvas.recordList.selected = GameCanvas.recordList.topIndex = 0;
                    	entries=null;
                        String[] cells = new String[2];
                        if (ActionTable.itemCount > 0) {
                            for (int i = 0; i < ActionTable.itemCount; i++) {
                            	if(ActionTable.items[i]!=null&&ActionTable.items[i].type==SkillTable.categoryOf(groupTable[groupIndex])
                            			&&ActionTable.items[i].state!=3) {
                                    appendEntry(entries, ActionTable.items[i]);
                                    cells[0] = Strings.itemNames[ActionTable.items[i].id];
                                    cells[1] = new StringBuffer().append("x ").append(ActionTable.items[i].count).toString();
                                
                                    GameCanvas.recordList.addRow(i, cells);
                            		
                            	}
                               
                            }
                        }
            			
                        GameCanvas.textPane.setText(Strings.groupDescriptions[groupTable[groupIndex]]);          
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
            } else if(screenState==1){
                quantity += 10;
                if(quantity>maxQuantity) {
                	quantity = maxQuantity;
                }            
                totalPrice = quantity*unitPrice;
            }
           
            break;
        case 11: // cancel
            // Cancel closes the dialog first. A second cancel leaves the screen through
            // host.state = Game.FIELD.
            if (screenState == 1) {
            	screenState = 0;
            	
            	return;
            } else if(screenState==0){
				host.state = Game.FIELD;
				unload();
     			
			}
            break;
		}
		
	}


	
	/**
	 * Lays out the equipment slot screen and fills the list with the slots of member chosenMember,
	 * where -1 marks an empty slot. It does nothing while GameCanvas.currentState is -10.
	 */
	private void layoutEquipSlot(){

        if(GameCanvas.currentState==-10) {
			return;
		}

        // The item list position is saved first, and returning to the item screen with lastMode 13
        // restores it.
        savedSelected = GameCanvas.recordList.selected;
        savedTopIndex = GameCanvas.recordList.topIndex;
        
        listWidth = 77 + (GameCanvas.padding << 1);
        listX = originX + width - (GameCanvas.padding << 2) - listWidth;
        
        itemHeight = GameCanvas.rowHeight + GameCanvas.padding;
		
		int innerHeight = areaHeight - (itemHeight << 1);
		// The list gets at most 4 rows of itemHeight + 2, with two item heights kept back for the
		// details box. For example, an areaHeight of 200 and an itemHeight of 20 leave 160,
		// which fits 7 rows but is capped at 4, giving 88. That is centred 36 px down.
		listHeight3 = (itemHeight + 2) * Math.min(4, innerHeight / (itemHeight + 2));

        listY = contentY + ((innerHeight - listHeight3) >> 1);
        
        //Item Select
        widths[0] = 58;
        rowY[0] = listY;
		colX[0] = originX + ((width - (listX - originX) - (GameCanvas.padding << 2) - widths[0]) >> 1);

		levelRowWidth=27+BitmapFonts.charWidth[0]*("99".length()+1);

		// Only the chosen member's portrait is prepared, with animation 18 when that character's
		// hp is 0 and 4 otherwise.
		portraits[portraitIndex[chosenMemberSlot]].currentFrame = 0;

		if(ActionTable.hp[chosenMember]==0){
			portraits[portraitIndex[chosenMemberSlot]].setAnimation(18);			
		}else{
			portraits[portraitIndex[chosenMemberSlot]].setAnimation(4);			

		}
		
		portraits[portraitIndex[chosenMemberSlot]].posX = (colX[0] + 29);
		portraits[portraitIndex[chosenMemberSlot]].posY = (rowY[0] + 62 - 10);
		portraits[portraitIndex[chosenMemberSlot]].state = 2;
		
        
//2. Record List
        columnWidths = new int[1];

        columnWidths[0] = listWidth - GameCanvas.padding;
				
        
        GameCanvas.recordList.setup(listWidth, listHeight3, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1),
        		itemHeight, 2,
				columnWidths);
        
        if(ActionTable.equipment[chosenMember]!=null){
        	String[] cells = new String[1];
            
        	for(int i2=0;i2<ActionTable.equipment[chosenMember].length;i2++){
        		if(ActionTable.equipment[chosenMember][i2]!=-1){
       		
                    cells[0] = Strings.itemNames[ActionTable.equipment[chosenMember][i2]];
        		
        		}else{
        			cells[0] = "- 空 -";
        		}
                
                GameCanvas.recordList.addRow(i2, cells);
        		
        	}
        }
        
		//Details of Item
        colX[1] = originX + (GameCanvas.padding << 1);
        widths[1] = width - (colX[1] - originX<< 1);
        rowY[1] = rowY[0] + listHeight3;
        
        GameCanvas.textPane.setSize(widths[1] - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
        
        GameCanvas.textPane.setColor(0xFFFFFF);

      screenState = 0;  

		// rows of the slot list that accept the current entry
		commands = null;
		// Slot rows that accept the item: type 2 row 0, type 3 row 1, type 4 rows 2 and 3.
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
			// The cursor goes to the first accepting row, and the list scrolls one row if that row
			// is the last visible one.
			GameCanvas.recordList.selected=commands[commandIndex];
			
			if(GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows<GameCanvas.recordList.size&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows-1){
				GameCanvas.recordList.topIndex++;
			}
			
		}

      if(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected]!=-1){
      	GameCanvas.textPane.setText(SkillTable.describe(
      			new ActionSlot(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected], 1)));
      }else{
      	GameCanvas.textPane.setText("- 空 -");

      }

      
      GameCanvas.resetScroll();
      
	}

	private void paintEquipSlot(Graphics g) {

		g.setClip(0, 0, 240, 320);

		drawPanelFrame(g, originX, originY, width, height);

	      drawTitle(g, originX + ((width - 72) >> 1), originY + 4 + 2, (byte) 1);

// 技能选择
        g.setClip(originX, originY, width, height);
		
		drawSunkenBox(g, colX[0], rowY[0], 58, 62);
        portraits[portraitIndex[chosenMemberSlot]].draw(g, 0, 0);
    
        g.setClip(originX, originY, width, height);
        		
		drawRaisedBox(g, colX[0], rowY[0]+62 - GameCanvas.padding -2 , 58, 11+ (GameCanvas.padding << 1), 1, 2);
        
        g.setClip(colX[0]+9,
        		rowY[0]+62 - 2,
        		40,
        		11);

      // The label image holds 11 px rows stacked vertically. Shifting it up by 11 * chosenMember
      // shows one row through the 40x11 clip. For example, chosenMember 2 shifts it up 22 px.
      g.drawImage(ImageBank.images[GameCanvas.imgMenuName],
    		  colX[0]+9,
    		  rowY[0]+62 - 2 -(11*chosenMember),
    		  Graphics.TOP | Graphics.LEFT);
      
      iconX = colX[0]+ ((58 - levelRowWidth) >> 1);
      iconY = rowY[0] +62 -2+ 11 +  GameCanvas.padding;

      g.setClip(originX, originY, width, height);
      g.drawImage(
    		  ImageBank.images[GameCanvas.imgMenuLv],
    		  iconX, 
    		  iconY, 
    		  Graphics.TOP | Graphics.LEFT);
      
      drawBitmapText(g, new StringBuffer().append(ActionTable.level[chosenMember]).toString(),
      		iconX + levelRowWidth, 
      		iconY - 1, originX, width, GameCanvas.rowHeight,
              Graphics.TOP | Graphics.RIGHT,
              (byte) 0);        

//*******************************************************
//For SlotList
      g.setClip(originX, originY, width, height);

      for (int i2 = GameCanvas.recordList.visibleRows - 1; i2 >= 0; i2--) {

          drawRaisedBox(g, listX, listY + i2
                  * (itemHeight + 2), listWidth, itemHeight, 1,
          		2);

          // Every slot is drawn, but only the rows listed in commands can be selected.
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
      	boolean bSelected = false;

          ItemRenderer.drawText(g,
        		  GameCanvas.recordList.rows[i2].columns[0],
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

      paintMoneyBox(g);
			
//*******************************************************
//For Right
        g.setClip(originX, originY, width, height);

		drawRaisedBox(g, colX[1], rowY[1], widths[1], (GameCanvas.rowHeight + GameCanvas.padding) << 1, 1, 2);
        
        g.setClip(colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding, widths[1] - (GameCanvas.padding << 1), GameCanvas.textPane.viewHeight);
        
        GameCanvas.textPane.draw(g, colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding - GameCanvas.scrollOffset);

       GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
				(byte) 2);
       if(currentEntry!=null){
    	   // The confirm button is shown only while there is an item waiting to be placed.
    	   GameCanvas.drawButton(g,originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding,
    			   (byte) 1);	
       }
	}
	
	private void handleEquipSlotKey(int key) {

        switch (key) {
        case 2: // up
            // Up and down move through commands only, so the cursor never lands on a slot that
            // rejects the item.
            if(commandIndex>0){
            	commandIndex--;
            	
                GameCanvas.recordList.selected=commands[commandIndex];
                
                // When the cursor reaches the top visible row, the list scrolls up one row.
                if(GameCanvas.recordList.topIndex>0&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex){
            		GameCanvas.recordList.topIndex--;
            	}
                
                if(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected]!=-1){
                	GameCanvas.textPane.setText(SkillTable.describe(
                			new ActionSlot(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected], 1)));
                }else{
                	GameCanvas.textPane.setText("- 空 -");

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
                
                if(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected]!=-1){
                	GameCanvas.textPane.setText(SkillTable.describe(
                			new ActionSlot(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected], 1)));
                }else{
                	GameCanvas.textPane.setText("- 空 -");

                }

                GameCanvas.resetScroll();
                
            	return ;
            	
            }

            break;
            
        case 5:
		case 10:
            if (currentEntry != null){
            	// put the old item back, then take the new one from the inventory
	            if(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected]!=-1){
	            	// The item already in the slot goes back to the inventory before the slot is
	            	// overwritten. After the next line its type is lost.
	            	ActionTable.addItem(
	            			new ActionSlot(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected], 1));
	            }
                ActionTable.equipment[chosenMember][GameCanvas.recordList.selected]=(short) equipItemId;
              
	            // One item of the new type is then taken out of the inventory. The ActionSlot is
	            // built from the slot value just written, so it has the type of equipItemId.
	            ActionTable.removeItem(
	            		new ActionSlot(ActionTable.equipment[chosenMember][GameCanvas.recordList.selected], 1), 1);
	            
                // The description switches to the placed item.
                GameCanvas.textPane.setText(SkillTable.describe(currentEntry));
                GameCanvas.resetScroll();

                GameCanvas.recordList.clear();

                if(ActionTable.equipment[chosenMember]!=null){
                	String[] cells = new String[1];
                    
                	for(int i2=0;i2<ActionTable.equipment[chosenMember].length;i2++){
                		if(ActionTable.equipment[chosenMember][i2]!=-1){
               		
                            cells[0] = Strings.itemNames[ActionTable.equipment[chosenMember][i2]];
                		
                		}else{
                			cells[0] = "- 空 -";
                		}
                        
                        GameCanvas.recordList.addRow(i2, cells);
                		
                	}
                }
          
                // After the change, the cursor returns to the first row that accepts the item
                // category, and that row is scrolled into view if it sits on the last visible
                // line.
                GameCanvas.recordList.selected=commands[0];
                
                if(GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows<GameCanvas.recordList.size&&GameCanvas.recordList.selected==GameCanvas.recordList.topIndex+GameCanvas.recordList.visibleRows-1){
            		GameCanvas.recordList.topIndex++;
            	}

		   		ActionTable.refreshStats(chosenMember);

		   		// Clearing currentEntry makes later confirm presses fall through, and paintEquipSlot
		   		// stops drawing the confirm button.
		   		currentEntry = null;
		   		
		   		return;
            }
		
			break;
			
        case 11: // cancel
			// Back returns to the item list, which keeps list focus because lastMode is 13 when it
			// lays out.
			mode = 1;
			// Cancel leaves the slot screen through runCommand with mode 1.
			runCommand(mode);
            break;
        }
	}
	
	/**
	 * Draws the money box: two inset frames, the money icon centred vertically on the left, and
	 * ActionTable.money in bitmap font 1, right-aligned (TOP | RIGHT) against the right border.
	 */
	public final void paintMoneyBox(Graphics g) {

        g.setClip(originX, originY, width, height);

        drawInsetFrame(g,
        		moneyBoxX, 
        		moneyBoxY,
        		moneyBoxWidth, 
        		moneyBoxHeight, 
        		0, 
        		0xF3DD9C,
        		1, 2);

        drawInsetFrame(g,
        		moneyBoxX+2,
        		moneyBoxY+2,
        		moneyBoxWidth-4,
        		moneyBoxHeight-4, 
        		0x63462E, 
        		0xF3DD9C,
        		1, 2);

        g.drawImage(ImageBank.images[GameCanvas.imgMenuMoney],
        		moneyBoxX + GameCanvas.padding +2, 
        		moneyBoxY + ((moneyBoxHeight - 15) >> 1), 
        		Graphics.TOP | Graphics.LEFT);
        

        drawBitmapText(g, new StringBuffer().append(ActionTable.money).toString(), moneyBoxX + moneyBoxWidth - GameCanvas.padding -2, 
        		moneyBoxY + ((moneyBoxHeight - BitmapFonts.charHeight[1]) >> 1),
        		moneyBoxX, 
        		moneyBoxWidth, 
        		moneyBoxHeight, 
        		Graphics.TOP | Graphics.RIGHT, 
        		(byte) 1);        

	}

	/**
	 * Returns a value from 0 to |bound| - 1 as the absolute value of the remainder. For example,
	 * nextInt -7 and bound 5 give |-2| = 2. A bound of 0 returns 0 instead of dividing by zero.
	 */
	public static int randomBelow(int bound) {
		if (bound == 0) {
			return 0;
		} else {
			return Math.abs(GameCanvas.random.nextInt() % bound);
		}
	}

	/**
	 * Writes value big-endian into four bytes from offset, so 0x12345678 becomes 0x12, 0x34, 0x56,
	 * 0x78. The unsigned shift and the byte cast keep 8 bits each time.
	 */
	public static void writeInt(int value, byte[] buffer, int offset) {
		for (int byteIndex = 3; byteIndex >= 0; byteIndex--) {
			buffer[offset++] = (byte) (value >>> (byteIndex << 3));
		}
	}

	/**
	 * Writes the high byte then the low byte at offset and offset + 1.
	 */
	public static void writeShort(short value, byte[] buffer, int offset) {
		buffer[offset++] = (byte) (value >>> 8);
		buffer[offset] = (byte) value;
	}

	/**
	 * Reads four big-endian bytes. The first is sign-extended by the shift to bit 24, so it
	 * carries the sign, and the others become 0 to 255 through (b + 256) & 0xff, since + binds
	 * tighter than &. Bytes FF FF FF FE read back as -2.
	 */
	public static int readInt(byte[] buffer, int offset) {
		int value = buffer[offset++] << 24;
		for (int byteIndex = 2; byteIndex >= 0; byteIndex--) {
			value |= (buffer[offset++] + 256 & 0xff) << (byteIndex << 3);
		}
		return value;
	}

	/**
	 * Shift and + bind tighter than & and |, so this is (b0 << 8) | ((b1 + 256) & 0xff), narrowed
	 * to short. Bytes 0x80 0x01 give -32767.
	 */
	public static short readShort(byte[] buffer, int offset) {
		return (short) (buffer[offset++] << 8 | buffer[offset] + 256 & 0xff);
	}

	/**
	 * Returns a new array one longer with value at the end. null counts as empty, so callers start
	 * lists from null and keep the returned array.
	 */
	public static byte[] appendByte(byte[] array, byte value) {
		byte[] grown;
		if (array == null) {
			grown = new byte[1];
			grown[0] = value;
		} else {
			grown = new byte[array.length + 1];
			System.arraycopy(array, 0, grown, 0, array.length);
			grown[grown.length - 1] = value;
		}
		return grown;
	}

	public final void layoutActionList() {
		if (actionList == null) {
			return;
		}
		// Two actionBoxPadding paddings plus one row per action, centred in the area. For example,
		// actionBoxPadding 4, three rows of 16 and areaHeight 100 at contentY 20 give height 56 and top
		// 42. A list taller than the area starts above contentY.
		actionBoxHeight = (actionBoxPadding << 1) + actionList.length * actionRowHeight;
		actionBoxY = contentY + (areaHeight - actionBoxHeight >> 1);
		// Any change to the list puts the highlight back on the first row.
		actionIndex = 0;
	}

	/**
	 * Same growth rule as appendByte, for int arrays.
	 */
	public static int[] appendInt(int[] array, int value) {
		int[] grown;
		if (array == null) {
			grown = new int[1];
			grown[0] = value;
		} else {
			grown = new int[array.length + 1];
			System.arraycopy(array, 0, grown, 0, array.length);
			grown[grown.length - 1] = value;
		}
		return grown;
	}

	/**
	 * Same growth rule for ActionSlot arrays. The input array is not changed, and the result is a
	 * new array.
	 */
	public static ActionSlot[] appendEntry(ActionSlot[] array, ActionSlot entry) {
		ActionSlot[] grown;
		if (array == null) {
			grown = new ActionSlot[1];
			grown[0] = entry;
		} else {
			grown = new ActionSlot[array.length + 1];
			System.arraycopy(array, 0, grown, 0, array.length);
			grown[grown.length - 1] = entry;
		}
		return grown;
	}

	// 绘制选项列表
	public final void drawActionList(Graphics g, byte kind) {
		int rowY;
		if (actionList == null) {
			return;
		}
		// Four nested fills, each inset further, form the border of the action box.
		g.setColor(8769876);
		g.fillRect(actionBoxX, actionBoxY, actionBoxWidth, actionBoxHeight);
		g.setColor(1064207);
		g.fillRect(actionBoxX + 1, actionBoxY + 1, actionBoxWidth - 2, actionBoxHeight - 2);
		g.setColor(8363597);
		g.fillRect(actionBoxX + 2, actionBoxY + 2, actionBoxWidth - 4, actionBoxHeight - 4);
		g.setColor(13032585);
		g.fillRect(actionBoxX + 4, actionBoxY + 4, actionBoxWidth - 8, actionBoxHeight - 8);
		for (int row = 0; row < actionList.length; row++) {
			if (kind == 0) {
				// Row content is centred vertically in actionRowHeight: 12-pixel action words for
				// kind 0 and 11-pixel names for kind 1.
				rowY = actionBoxY + actionBoxPadding + actionRowHeight * row + (actionRowHeight - 12 >> 1);
			} else {
				rowY = actionBoxY + actionBoxPadding + actionRowHeight * row + (actionRowHeight - 11 >> 1);
			}
			g.setClip(originX, originY, width, height);
			// The highlighted row gets a different fill behind its 14-pixel row frame.
			if (actionIndex == row) {
				drawInsetFrame(g, actionBoxX + actionBoxPadding, rowY - 1, actionBoxWidth - (actionBoxPadding << 1), 14, 3436543, 3436543, 0, 2);
			} else {
				drawInsetFrame(g, actionBoxX + actionBoxPadding, rowY - 1, actionBoxWidth - (actionBoxPadding << 1), 14, 9090648, 9090648, 0, 2);
			}
			if (kind == 0) {
				if (GameCanvas.imgMenuWord4 != -1) {
					g.setClip(actionBoxX + (actionBoxWidth - 25 >> 1), rowY, 25, 12);
					// menu_word4 stacks 12-pixel action words, and the action code picks the
					// frame.
					g.drawImage(ImageBank.images[GameCanvas.imgMenuWord4], actionBoxX + (actionBoxWidth - 25 >> 1),
							rowY - actionList[row] * 12, 20);
				}
			} else {
				g.setClip(actionBoxX + (actionBoxWidth - 40 >> 1), rowY, 40, 11);
				// menu_name stacks 11-pixel names, and the character id picks the frame.
				g.drawImage(ImageBank.images[GameCanvas.imgMenuName], actionBoxX + (actionBoxWidth - 40 >> 1),
						rowY - actionList[row] * 11, 20);
			}

		}
	}

	// 加载种类
	private void loadGroup() {
		// Builds the crafting list for groupTable[groupIndex]. Each recipe in the category's range
		// is checked against the inventory, craftable ones go first in indexMap with canCraft
		// true, and the rest follow. For example, range [10, 14) with 11 and 13 craftable gives
		// indexMap {11, 13, 10, 12}.
		String[] cells = new String[1];
		groupRange = SkillTable.rangeOf(groupTable[groupIndex]);
		indexMap = null;
		// Without a range the list stays empty and indexMap stays null.
		if (groupRange == null) {
			return;
		}
		canCraft = new boolean[groupRange[1] - groupRange[0]];
		indexMap = new int[groupRange[1] - groupRange[0]];
		int[] craftable = null, uncraftable = null;
		for (int recipe = groupRange[0]; recipe < groupRange[1]; recipe++) {
			byte allFound = 1;
			byte[] found = new byte[AttrTable.recipeMaterials[recipe].length];
			if (ActionTable.itemCount > 0) {
				for (int material = AttrTable.recipeMaterials[recipe].length - 1; material >= 0; material--) {
					found[material] = 0;
					for (int item = 0; item < ActionTable.itemCount; item++) {
						// A material counts only if a single stack with its id holds at least the
						// needed amount. Stacks are not added together.
						if (ActionTable.items[item] != null && ActionTable.items[item].id == AttrTable.recipeMaterials[recipe][material]
								&& ActionTable.items[item].count >= AttrTable.recipeAmounts[recipe][material]) {
							found[material] = 1;
							break;
						}
					}
				}
			}
			for (int i = found.length - 1; i >= 0; i--) {
				// allFound stays 1 only if every material was found. A recipe with no materials
				// stays craftable, and with an empty inventory every recipe with materials is not
				// craftable.
				allFound &= found[i];
			}
			if (allFound == 1) {
				craftable = appendInt(craftable, recipe);
			} else {
				uncraftable = appendInt(uncraftable, recipe);
			}
		}
		int craftableCount = 0, uncraftableCount = 0;
		if (craftable != null) {
			craftableCount = craftable.length;
		}
		if (uncraftable != null) {
			uncraftableCount = uncraftable.length;
		}
		if (craftableCount != 0) {
			System.arraycopy(craftable, 0, indexMap, 0, craftableCount);
			for (int l = 0; l < craftableCount; l++) {
				canCraft[l] = true;
			}
		}
		if (uncraftableCount != 0) {
			System.arraycopy(uncraftable, 0, indexMap, craftableCount, uncraftableCount);
			for (int m = craftableCount; m < indexMap.length; m++) {
				canCraft[m] = false;
			}
		}
		for (int n = 0; n < indexMap.length; n++) {
			cells[0] = Strings.itemNames[AttrTable.recipeResults[indexMap[n]]];
			// Row n's data index is n, its position in indexMap.
			GameCanvas.recordList.addRow(n, cells);
		}
	}

	/**
	 * Returns the inventory indexes whose type belongs to the category, in inventory order, or
	 * null when none match. Category to type: 0 to 0, 1 to 2, 2 to 1, 3 to 5, 4 to 3, 5 to 4.
	 */
	private static int[] indicesByGroup(byte group) {
		if (ActionTable.itemCount <= 0) {
			return null;
		}
		int[] indices = null;
		for (int index = 0; index < ActionTable.itemCount; index++) {
			boolean matches = false;
			if (ActionTable.items[index] != null) {
				switch (group) {
					case 0:
						if (ActionTable.items[index].type == 0) {
							matches = true;
						}
						break;
					case 1:
						if (ActionTable.items[index].type == 2) {
							matches = true;
						}
						break;
					case 2:
						if (ActionTable.items[index].type == 1) {
							matches = true;
						}
						break;
					case 3:
						if (ActionTable.items[index].type == 5) {
							matches = true;
						}
						break;
					case 4:
						if (ActionTable.items[index].type == 3) {
							matches = true;
						}
						break;
					case 5:
						if (ActionTable.items[index].type == 4) {
							matches = true;
						}
						break;
				}
			}
			if (matches) {
				indices = appendInt(indices, index);
			}
		}
		return indices;
	}

	/**
	 * Centres a box of width boxWidth and height boxHeight; boxHeight is kept in dialogHeight as the content height.
	 */
	public final void setDialogBounds(int boxWidth, int boxHeight, byte type) {
		dialogX = originX + (width - boxWidth >> 1);
		dialogWidth = boxWidth;
		// The dialog is centred horizontally in the panel and vertically in the content area. A
		// width of 130 gives dialogX 32 + 23 = 55.
		dialogY = contentY + (areaHeight - boxHeight >> 1);
		dialogHeight = boxHeight;
		dialogType = type;
	}

	public final void setDialogText(String text) {
		message = text;
	}

	/**
	 * Draws the frame first. For type 1 it then draws the highlight on row answer + 1, the message
	 * on row 0 and the two answers on rows 1 and 2. For type 0 it draws the requested soft buttons
	 * at the dialog's bottom edge.
	 */
	public final void drawDialog(Graphics g, boolean showOk, boolean showBack) {
		// The frame reaches one padding above and below the content.
		drawBeveledFrame(g, dialogX, dialogY - GameCanvas.padding, dialogWidth, dialogHeight + (GameCanvas.padding << 1));
		g.setFont(GameCanvas.largeFont);
		if (dialogType == 1) {
			drawInsetFrame(g, dialogX + 2, dialogY + GameCanvas.rowHeight * (answer + 1), dialogWidth - 4,
					GameCanvas.rowHeight, 14443264, 14443264, 0, 0);
		}
		g.setColor(16777215);
		if (message != null) {
			g.drawString(message, originX + (width >> 1), dialogY + GameCanvas.textOffset, 17);
		}
		if (dialogType == 1) {
			g.drawString("是", originX + (width >> 1), dialogY + GameCanvas.rowHeight + GameCanvas.textOffset, 17);
			g.drawString("否", originX + (width >> 1), dialogY + (GameCanvas.rowHeight << 1)
					+ GameCanvas.textOffset, 17);
		} else if (dialogType == 0) {
			if (showOk) {
				GameCanvas.drawButton(g, dialogX + GameCanvas.padding, dialogX + dialogWidth - GameCanvas.padding,
						dialogY + dialogHeight, (byte) 1);
			}
			if (showBack) {
				GameCanvas.drawButton(g, dialogX + GameCanvas.padding, dialogX + dialogWidth - GameCanvas.padding,
						dialogY + dialogHeight, (byte) 2);
			}
		}
	}

	/**
	 * Builds the material text for a recipe: a header, then for each material its amount, a
	 * counter word and its name. With two or more materials, the middle ones are joined by one
	 * separator string and the last one by a different joining string, so three give m0,
	 * separator, m1, joiner, m2.
	 */
	private static String describeRequirements(int recipe) {
		String text = "需要:%n%";
		for (int material = 0; material < AttrTable.recipeMaterials[recipe].length; material++) {
			if (AttrTable.recipeMaterials[recipe].length > 1) {
				if (material == AttrTable.recipeMaterials[recipe].length - 1) {
					text = text + "和";
				} else if (material != 0) {
					text = text + "，";
				}
			}
			text = text + AttrTable.recipeAmounts[recipe][material] + "个" + Strings.itemNames[AttrTable.recipeMaterials[recipe][material]];
		}
		return text;
	}

	/**
	 * Fills the list with the score menu rows and puts scoreRow on 0. listWidth is three quarters
	 * of the panel: 176 - 44 = 132.
	 */
	private void initScoreView() {
		String[] cells = new String[1];
		listWidth = width - (width >> 2);
		listHeight3 = height - GameCanvas.rowHeight * 3 - 15 - 26 - GameCanvas.padding;
		listX = (width - listWidth >> 1) + originX;
		columnWidths = new int[1];
		columnWidths[0] = GameCanvas.largeFont.stringWidth(Strings.scoreMenu[0]);
		widths[0] = width - (GameCanvas.padding << 2);
		GameCanvas.recordList.setup(widths[0], listHeight3, GameCanvas.largeFont, listWidth,
				GameCanvas.rowHeight, 2, columnWidths);
		for (int row = 0; row < Strings.scoreMenu.length; row++) {
			cells[0] = Strings.scoreMenu[row];
			GameCanvas.recordList.addRow(row, cells);
		}
		scoreRow = 0;
		System.out.println("----------------- state score main ------------");
	}

	/**
	 * Draws the score menu rows as raised boxes centred on the screen, boxX = 120 - 66 + 2 = 56
	 * with listWidth 132. Rows are one text row plus a border tall, two borders apart.
	 */
	private void drawScoreScreen(Graphics g) {
		int boxHeight = GameCanvas.rowHeight + GameCanvas.padding;
		int boxX = 240 / 2 - listWidth / 2 + 2;
		int top = originY + 40;
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		drawPanelFrame(g, originX, originY, width, height);
		drawTitle(g, originX + (width - 72 >> 1), originY + 6, (byte) 9);
		g.setClip(0, 0, 240, 320);
		for (int row = GameCanvas.recordList.visibleRows - 1; row >= 0; row--) {
			drawRaisedBox(g, boxX, top + row * (boxHeight + (GameCanvas.padding << 1)), listWidth, boxHeight, 1, 2);
			if (GameCanvas.recordList.size > 0
					&& GameCanvas.recordList.selected == GameCanvas.recordList.topIndex + row) {
				drawInsetFrame(g, boxX + 2, top + row * (boxHeight + (GameCanvas.padding << 1)) + 2, listWidth - 4, boxHeight - 4, 14443264,
						14443264, 2, 2);
			}
		}
		g.setColor(16777215);
		// Clamped so the last page does not run past size.
		visibleEnd = Math.min(GameCanvas.recordList.size,
				GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);
		for (int entry = visibleEnd - 1; entry >= GameCanvas.recordList.topIndex; entry--) {
			boolean selected;
			if (entry == GameCanvas.recordList.selected) {
				selected = true;
			} else {
				selected = false;
			}
			ItemRenderer.drawText(g, GameCanvas.recordList.rows[entry].columns[0], listX + GameCanvas.padding + listWidth / 4, top
					+ (entry - GameCanvas.recordList.topIndex) * (boxHeight + (GameCanvas.padding << 1))
					+ GameCanvas.padding / 2 + GameCanvas.textOffset, columnWidths[0], GameCanvas.rowHeight,
					20, selected);
		}
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY
				+ height - GameCanvas.padding, (byte) 2);
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY
				+ height - GameCanvas.padding, (byte) 1);
	}

	/**
	 * Draws the results over a full-screen caption box. Each band line shows its count times 100
	 * over a fixed maximum, and the best level times 100 is shown out of 9900. Then come the
	 * total, the soft key labels, and the upload prompt when uploadStep is 1.
	 */
	private void drawResultScreen(Graphics g) {
		int firstRowY = originY - 15;
		// The total row's y is firstRowY times the number of band labels. With originY 56,
		// firstRowY is 41, so seven labels give 246.
		int totalRowY = firstRowY * (Strings.resultLabels.length - 1);
		int frameHeight = height - 4;
		int rightKeyX = 240 - (GameCanvas.rowHeight << 1);
		int softKeyY = 320 - GameCanvas.rowHeight;
		int promptHeight = GameCanvas.rowHeight << 3;
		g.setClip(0, 0, 240, 320);
		// drawCaptionBox puts its 318-pixel box at the bottom of frameHeight, so top is where that
		// box begins.
		int top = 120 + (frameHeight - 318);
		drawCaptionBox(g, 0, 120, 240, frameHeight, 318);
		if (GameCanvas.imgMenu1 >= 0) {
			// 左右两侧各取一帧
			g.setClip(2, top, 15, 15);
			g.drawImage(ImageBank.images[GameCanvas.imgMenu1], 2, top + 2, 20);
			g.setClip(224, top, 15, 15);
			g.drawImage(ImageBank.images[GameCanvas.imgMenu1], 209, top + 2, 20);
		}
		if (GameCanvas.imgMenu2 >= 0) {
			g.setClip(0, 0, 240, frameHeight);
			g.drawImage(ImageBank.images[GameCanvas.imgMenu2], 70, 0, 20);
		}
		drawTitle(g, originX + (width - 72 >> 1), 6, (byte) 10);
		g.setColor(16777215);
		g.setFont(GameCanvas.largeFont);
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < Strings.resultLabels.length - 1; i++) {
			g.drawString(Strings.resultLabels[i], 25, firstRowY + (GameCanvas.rowHeight + 8) * i, 20);
		}
		g.drawString(Strings.resultLabels[Strings.resultLabels.length - 1], 25 + GameCanvas.rowHeight, totalRowY, 20);
		// Each band is drawn right-aligned at x 200 with anchor 24, and rows are rowHeight + 8
		// apart.
		g.drawString(bandCount1 * 100 + "/" + 5100, 200, firstRowY, 24);
		g.drawString(bandCount2 * 100 + "/" + 2700, 200, firstRowY + GameCanvas.rowHeight + 8, 24);
		g.drawString(bandCount3 * 100 + "/" + 2400, 200, firstRowY + (GameCanvas.rowHeight + 8 << 1), 24);
		g.drawString(bandCount4 * 100 + "/" + 5500, 200, firstRowY + (GameCanvas.rowHeight + 8) * 3, 24);
		g.drawString(bandCount5 * 100 + "/" + 3100, 200, firstRowY + (GameCanvas.rowHeight + 8 << 2), 24);
		g.drawString(GameCanvas.recordData[191] * 100 + "/" + 9900, 200, firstRowY + (GameCanvas.rowHeight + 8) * 5, 24);
		g.drawString(bonusScore * 100 + "", 200, totalRowY, 24);
		g.setColor(16711680);
		g.drawString(Strings.softKeys[0], 10, softKeyY + GameCanvas.textOffset, 20);
		g.drawString(Strings.softKeys[1], rightKeyX, softKeyY + GameCanvas.textOffset, 20);
		g.setClip(0, 0, 240, 320);
		if (uploadStep == 1) {
			drawBeveledFrame(g, 20, 160 - promptHeight / 2, 200, promptHeight);
			GameCanvas.textPane.draw(g, 20, 160 - promptHeight / 2 + (GameCanvas.rowHeight << 1), 17, -1, true);
			GameCanvas.dialogPane.draw(g, 20, 160 - promptHeight / 2 + GameCanvas.rowHeight
					+ (GameCanvas.rowHeight << 2), 17, -1, true);
		}
	}

	/**
	 * Counts flags equal to 1 in recordData ranges 4-53, 54-80, 81-104, 105-159 and 160-190. It
	 * raises recordData[191] to level[0] when level[0] is at least as high, sums everything into
	 * bonusScore and recordData[192], and writes the record data to record 1. The stored sum is
	 * narrowed to a byte, so sums above 127 wrap.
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
		if (ActionTable.level[0] >= GameCanvas.recordData[191]) {
			GameCanvas.recordData[191] = ActionTable.level[0];
		}
		bonusScore = bandCount1 + bandCount2 + bandCount3 + bandCount4 + bandCount5 + GameCanvas.recordData[191];
		GameCanvas.recordData[192] = (byte) (bandCount1 + bandCount2 + bandCount3 + bandCount4 + bandCount5 + GameCanvas.recordData[191]);
		GameCanvas.recordStore.write(1, GameCanvas.recordData);
	}

	/**
	 * Draws the loading percentage text centred, then redraws the text in four colour bands
	 * clipped to the finished fraction of its width. For example, 3 of 4 gives 75% and colours the
	 * left three quarters.
	 */
	public static void drawLoadingProgress(Graphics g, int done, int total) {
		String text = "正在加载  " + done * 100 / total + "%";
		int textWidth = GameCanvas.smallFont.stringWidth(text), textHeight = GameCanvas.smallFont.getHeight();
		int textX = (240 - textWidth) >> 1, textY = (320 - textHeight) >> 1;
		g.setClip(0, 0, 240, 320);
		g.setFont(GameCanvas.smallFont);
		g.setColor(0xffffff);
		g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		int doneWidth = (done * textWidth) / total;
		int bandHeight = textHeight >> 2;
		for (int band = 3; band >= 0; band--) {
			// Band colours run from green 0x51 at the top to 0x51 + 0xab = 0xfc at the bottom,
			// with blue at full.
			g.setColor(0, 0x51 + band * 0xab / 3, 0xff);
			g.setClip(textX, textY + bandHeight * band, doneWidth, bandHeight);
			g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws a triangle arrow in a width by height box: direction 0 points up, 1 right, 2 down, 3
	 * left. A colour of exactly 1 skips that part, so fillColor 1 draws no fill and outlineColor 1
	 * no outline. The outline adds a 1-pixel base edge.
	 */
	public static void drawArrow(Graphics g, int x, int y, int width, int height, int direction, int fillColor, int outlineColor) {
		switch (direction) {
			case 0:
				if (fillColor != 1) {
					g.setColor(fillColor);
					g.fillTriangle(x + (width >> 1), y, x, y + height, x + width, y + height);
				}
				if (outlineColor == 1) {
					break;
				}
				g.setColor(outlineColor);
				g.drawLine(x + (width >> 1), y, x, y + height);
				g.drawLine(x + (width >> 1), y, x + width, y + height);
				g.fillRect(x, y + height, width, 1);
				break;
			case 1:
				if (fillColor != 1) {
					g.setColor(fillColor);
					g.fillTriangle(x, y, x, y + height, x + width, y + (height >> 1));
				}
				if (outlineColor == 1) {
					break;
				}
				g.setColor(outlineColor);
				g.drawLine(x, y, x + width, y + (height >> 1));
				g.drawLine(x, y + height, x + width, y + (height >> 1));
				g.fillRect(x, y, 1, height);
				break;
			case 2:
				if (fillColor != 1) {
					g.setColor(fillColor);
					g.fillTriangle(x + (width >> 1), y + height, x, y, x + width, y);
				}
				if (outlineColor == 1) {
					break;
				}
				g.setColor(outlineColor);
				g.drawLine(x + (width >> 1), y + height, x, y);
				g.drawLine(x + (width >> 1), y + height, x + width, y);
				g.fillRect(x, y, width, 1);
				break;
			case 3:
				if (fillColor != 1) {
					g.setColor(fillColor);
					g.fillTriangle(x + width, y, x + width, y + height, x, y + (height >> 1));
				}
				if (outlineColor != 1) {
					g.setColor(outlineColor);
					g.drawLine(x + width, y, x, y + (height >> 1));
					g.drawLine(x + width, y + height, x, y + (height >> 1));
					g.fillRect(x + width, y, 1, height);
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

    /**
     * Level 0 fills the whole screen with the colour. Levels 1 to 7 overlay it with alpha (8 -
     * level) * 36, so 1 gives 252 and 7 gives 36. Levels 8 and above draw nothing, and a negative
     * level uses -level * 36. The colour's top byte must be 0, since alpha is ORed into it.
     */
    public static void fillScreenFade(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int level) {
        graphics.setClip(0, 0, 240, 320);
        // 76800 is 240 * 320, one entry per screen pixel.
        final int[] pixels = new int[76800];
        int alpha;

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
            pixels[i] = color | alpha << 24;
        }

        graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
    }

    /**
     * Draws value with digits cut from image, which holds 0 to 9 side by side, each digitWidth
     * wide. With digitCount above 1 it draws exactly that many digits with leading zeros, so 305
     * with 5 gives 00305. Otherwise it draws only the needed digits, and 0 as one digit. Digits
     * are placed right to left from the last cell.
     */
    public static void drawDigits(final Graphics graphics, final Image image, int value, final int x, final int y, final int digitWidth, final int reserved, int digitCount, final int anchor) {
        final int height = image.getHeight();
        int rest = value;
        int totalWidth;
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

    /**
     * Draws text in bitmap font 0 or 1, one fixed-width cell per character, and returns length *
     * charWidth, or -1 for null. Anchor bits HCENTER (1) and RIGHT (8) shift x, and VCENTER (2)
     * and BOTTOM (0x20) shift y. Other font numbers use the large system font.
     */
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
            if (text.charAt(index) >= 'a' && text.charAt(index) <= 'z') {
                // Lowercase letters start at letterFrame in the glyph strip. The image is shifted
                // so that frame lands in cell index.
                final int frame = BitmapFonts.letterFrame[font] + (text.charAt(index) - 'a');
                graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                graphics.drawImage(ImageBank.images[GameCanvas.imgFonts[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
            } else if (text.charAt(index) >= '0' && text.charAt(index) <= '9' && BitmapFonts.digitFrame[font] >= 0) {
                final int frame = BitmapFonts.digitFrame[font] + (text.charAt(index) - '0');
                graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                graphics.drawImage(ImageBank.images[GameCanvas.imgFonts[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
            } else if (BitmapFonts.symbolFrame[font] >= 0) {
                int symbol = 0;
                while (symbol < BitmapFonts.symbols[font].length) {
                    if (BitmapFonts.symbols[font][symbol] == text.charAt(index)) {
                        final int frame = BitmapFonts.symbolFrame[font] + symbol;
                        graphics.setClip(clipX, drawY, clipWidth, clipHeight);
                        graphics.clipRect(drawX + BitmapFonts.charWidth[font] * index, drawY, BitmapFonts.charWidth[font], BitmapFonts.charHeight[font]);
                        graphics.drawImage(ImageBank.images[GameCanvas.imgFonts[font]], drawX + BitmapFonts.charWidth[font] * (index - frame), drawY, 20);
                        break;
                    }
                    ++symbol;
                }
            }
            ++index;
        }
        return textWidth;
    }

    /**
     * Draws the standard 194-pixel panel body at the bottom of the given height, two 15-pixel
     * corner frames at its top, and the 100-pixel header image centred at y.
     */
    public static void drawPanelFrame(final Graphics graphics, final int x, final int y, final int width, final int height) {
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
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu2], x + (width - 100 >> 1), y, 20);
        }
    }

    /**
     * Fills a rectangle with corners cut by borderWidth, using two overlapping rectangles in
     * outerColor, then the same shape inset by padding in innerColor. With padding 0 the inner
     * fill covers the outer one.
     */
    public static void drawInsetFrame(Graphics g, int left, int top, int width, int height, int innerColor, int outerColor, int padding, int borderWidth) {
        // Outer shape with cut corners
        g.setColor(outerColor);
        g.fillRect(left + borderWidth, top, width - (borderWidth << 1), height);
        g.fillRect(left, top + borderWidth, width, height - (borderWidth << 1));

        // Inner shape, inset by padding
        g.setColor(innerColor);
        g.fillRect(left + borderWidth + padding, top + padding,
                width - (borderWidth + padding << 1),
                height - (padding << 1));
        g.fillRect(left + padding, top + borderWidth + padding, width - (padding << 1),
                height - (borderWidth + padding << 1));
    }

    /**
     * An inset frame one pixel inside the given bounds, with fixed colours and a padding and
     * border of 2.
     */
    public static void drawSunkenBox(final Graphics graphics, final int x, final int y, final int width, final int height) {
        drawInsetFrame(graphics, x + 1, y + 1, width - 2, height - 2, 14606303, 10527137, 2, 2);
    }

    /**
     * Fills a cut-corner rectangle in the dark colour, then draws an inset frame one pixel inside
     * it with a light outer edge.
     */
    public static void drawRaisedBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int reservedA, final int reservedB) {
        graphics.setColor(5182976);
        graphics.fillRect(x, y + 2, width, height - 4);
        graphics.fillRect(x + 2, y, width - 4, height);
        drawInsetFrame(graphics, x + 1, y + 1, width - 2, height - 2, 5182976, 16313279, 1, 2);
    }

    /**
     * Draws frame number frame of menu_word3, whose 25x13 frames are stacked vertically. Nothing
     * is drawn until that image is loaded.
     */
    private static void drawStatLabel(final Graphics graphics, final int x, final int y, final byte frame) {
        if (GameCanvas.imgMenuWord3 == -1) {
            return;
        }
        graphics.setClip(x, y, 25, 13);
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenuWord3], x, y - frame * 13, 20);
    }

    /**
     * Draws the 51x9 empty bar from the top of menu_6, then shows frame style + 1 clipped to 51 *
     * value / max pixels. For example, value 50 and max 200 fill 12 pixels.
     */
    private static void drawProgressBar(final Graphics graphics, final int x, final int y, final int value, final int max, final byte style) {
        if (GameCanvas.imgMenu6 == -1) {
            return;
        }
        graphics.setClip(x, y, 51, 9);
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu6], x, y, 20);
        graphics.setClip(x, y, 51 * value / max, 9);
        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu6], x, y - 9 * (style + 1), 20);
    }

    /**
     * Direction 3 draws the left 14x11 frame of menu_7 and direction 1 the right one. Directions 0
     * and 2 draw nothing.
     */
    private static void drawArrowIcon(final Graphics graphics, final int x, final int y, final byte direction) {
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

    /**
     * Frames below 11 come from menu_word1 as 72x13 titles. Frames 11 and above come from
     * menu_word2 as 27x14 titles, counted from 11.
     */
    public static void drawTitle(final Graphics graphics, final int x, final int y, final byte frame) {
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

    /**
     * Draws frame number frame of menu_5, whose 20x20 frames are laid out side by side.
     */
    private static void drawGroupIcon(final Graphics graphics, final int x, final int y, final byte frame) {
        if (GameCanvas.imgMenu5 == -1) {
            return;
        }
        graphics.setClip(x, y, 20, 20);

        graphics.drawImage(ImageBank.images[GameCanvas.imgMenu5], x - frame * 20, y, 20);
    }

    /**
     * Draws a dark rectangle with a light 1-pixel ring one pixel inside it. Both later fills use
     * the dark colour again.
     */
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

    /**
     * Draws up and down arrows at the ends and a thumb on the track between them. The track is
     * height - 2 * (4 + padding), the thumb is visible * track / total + 1 with a minimum of 2,
     * and it starts at track * position / total. For example, track 68 with 5 of 10 visible gives
     * a 35-pixel thumb.
     */
    public static void drawScrollBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int position, final int total, final int visible) {
        final int trackHeight = height - (4 + GameCanvas.padding << 1);
        final int trackY = y + 4 + GameCanvas.padding;
        graphics.setColor(0);
        graphics.drawRect(x, trackY, 8, trackHeight);
        graphics.setColor(5182976);
        final int max = Math.max(2, visible * trackHeight / total + 1);
        graphics.fillRect(x, trackY + trackHeight * position / total, 8, max);

        drawArrow(graphics, x, y, 8, 4, 0, 5182976, 5182976);
        drawArrow(graphics, x, y + height - 4, 8, 4, 2, 5182976, 5182976);
    }

    /**
     * Nine-slice drawing from an image cut into a 3x3 grid. The centre tile repeats over the
     * inside, edge tiles run along the sides, and corner tiles sit at the corners, each clipped so
     * partial tiles fit. Anchors 24, 36 and 40 align the image to the right or bottom edge so the
     * matching grid column or row lands there.
     */
    public static void drawTiledFrame(final Graphics graphics, final int imageIndex, final int x, final int y, final int width, final int height) {
        // The image is a 3x3 grid: corners, edges and a center tile
        final int tileWidth = ImageBank.images[imageIndex].getWidth() / 3;
        final int tileHeight = ImageBank.images[imageIndex].getHeight() / 3;
        for (int col = tileWidth; col < width - tileWidth; col += tileWidth) {
            for (int row = tileHeight; row < height - tileHeight; row += tileHeight) {
                int clipWidth = tileWidth;
                int clipHeight = tileHeight;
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
            graphics.setClip(x + col, y + height - (tileHeight << 1 > height ? (height - tileHeight) : tileHeight), tileWidth, tileHeight << 1 > height ? (height - tileHeight) : tileHeight);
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
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Same nine-slice layout, but every tile is clipped to the given clipHeight instead of the
     * frame's remaining size.
     */
    public static void drawTiledFrameShort(final Graphics graphics, final int imageIndex, final int x, final int y, final int width, final int height, final short clipHeight) {
        final int tileWidth = ImageBank.images[imageIndex].getWidth() / 3;
        final int tileHeight = ImageBank.images[imageIndex].getHeight() / 3;
        for (int col = tileWidth; col < width - tileWidth; col += tileWidth) {
            for (int row = tileHeight; row < height - tileHeight; row += tileHeight) {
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

    /**
     * Reveals value one digit per frame. Digits before index frame are drawn, each raised by
     * bounce[frame - i] while that index is inside the table and level after that. Once frame
     * reaches length + 5, all digits are drawn level through drawDigits. For example, 42 at frame
     * 1 draws only the 4, 10 pixels up.
     */
    public static void drawNumber(final Graphics graphics, final Image image, final int value, final int x, final int y, final int frame) {
        // Vertical offsets that make freshly revealed digits bounce
        final int[] bounce = {0, -10, -15, -21, -10};
        int digitX = x;
        final String string = new StringBuffer().append(value).toString();
        final int length = string.length();
        final int digitWidth = image.getWidth() / 10;
        if (frame >= length + bounce.length) {
            drawDigits(graphics, image, value, x, y, digitWidth, 0, -1, 20);
            return;
        }
        int i = 0;
        while (i < ((frame < length) ? frame : length)) {
            final char[] charArray = new StringBuffer().append(value).toString().toCharArray();
            drawDigits(graphics, image, Integer.parseInt(new StringBuffer().append(charArray[i]).toString()), digitX, y + bounce[(frame - i < bounce.length) ? (frame - i) : 0], digitWidth, 0, -1, 20);
            digitX += digitWidth;
            ++i;
        }
    }

    /**
     * Draws a plain framed panel: a fill with black and light outlines, an inner area that stops a
     * text row above the bottom with thin dark lines inside its edges, and the two corner frames.
     */
    public static void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setColor(5841434);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(15981980);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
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
            // Same two-frame corner image as drawPanelFrame: the left corner uses frame 0 and the
            // right corner frame 1.
            graphics.setClip(innerX, y + 1, 15, 15);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu1], innerX, y + 1 + 2, 20);
            graphics.setClip(x + width - 1 - 15, y + 1, 15, 15);
            graphics.drawImage(ImageBank.images[GameCanvas.imgMenu1], x + width - 1 - 30, y + 1 + 2, 20);
        }
    }

    /**
     * Sorts in place so that compare never finds an earlier entry below a later one, which is
     * descending order by ActionSlot.compare, by swapping pairs. A null array is ignored.
     */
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

    /**
     * Draws a boxHeight-tall box aligned to the bottom of height. It has a fill, black and light
     * outlines, a top band with a line under it, two side lines, and a 26-pixel bottom band with a
     * line above it.
     */
    public static void drawCaptionBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int boxHeight) {
        graphics.setColor(11172176);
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
	
	
	/**
	 * Lays out the skill screen with the portrait box on the left, a skill list of up to four rows
	 * on the right, the description below, and the dialog pane used for results. In battle it
	 * selects the member whose character id matches the acting unit, and otherwise the first
	 * occupied slot.
	 */
	public final void layoutSkills() {
		// When GameCanvas.currentState is -10 nothing is recomputed and all positions keep their last values.
		if (GameCanvas.currentState == -10) {
			return;
		}

		//设置列表起始点
		listWidth = 77 + (GameCanvas.padding << 1);
		// The list is right-aligned, four borders in from the panel's right edge.
		listX = originX +  width - (GameCanvas.padding << 2) - listWidth;

		//列表区域高度
		itemHeight = GameCanvas.rowHeight;
		// Two rows are kept below the list for the description box.
		int avail = areaHeight - (itemHeight << 1);

		//设置图标起始点
		widths[0] = 58;
		colX[0] = originX + ((width - (listX - originX) - (GameCanvas.padding << 2) - widths[0]) >> 1);
		// Width of the level row: 27 plus three character widths for "99" and a gap. With 6-pixel
		// digits that is 45, which paintSkills centres in the 58-wide box.
		levelRowWidth = 27 + BitmapFonts.charWidth[0] * (("99".length()) + 1);

		//设置列表区域
		columnWidths = new int[1];
		columnWidths[0] = listWidth - GameCanvas.padding;
		listHeight3 = (itemHeight + 2) * Math.min(4, avail / (itemHeight + 2));

		GameCanvas.recordList.setup(listWidth, listHeight3, GameCanvas.largeFont, listWidth - (GameCanvas.padding << 1), itemHeight, 2, columnWidths);

		//获取矩形区域Y轴坐标
		listY = contentY + ((avail - listHeight3) >> 1);

		//高度62的图标框位置
		rowY[0] = contentY + ((avail - 62 - GameCanvas.rowHeight) >> 1);

		//显示成员图标
		for (int slot = 0; slot < portraits.length; slot++) {
			// Every portrait restarts from frame 0 and is placed at the centre of the same box, so
			// switching member only swaps which one is drawn.
			portraits[slot].currentFrame = 0;
			// hp is read by button position here; 0 selects animation 18, anything else 4.
			if (ActionTable.hp[slot] == 0) {
				portraits[slot].setAnimation(18);
			} else {
				portraits[slot].setAnimation(4);
			}

			//确定图像逻辑坐标
			portraits[slot].posX = colX[0] + 29;
			portraits[slot].posY = rowY[0] + 62 - 10;
			portraits[slot].state = 2;
		}

		//选择当前成员
		if (host.state == Game.BATTLE) {
			// Picks the slot whose character id matches the acting battle unit's kind; if none
			// matches, memberIndex keeps its previous value.
			for (int slot = 0; slot < 4; slot++) {
				if ((ActionTable.partySlots[slot] >= 0) && (ActionTable.characterIds[ActionTable.partySlots[slot]] == host.battle.units[host.battle.activeIndex].kind)) {
					memberIndex = (byte) slot;
					break;
				}
			}
		} else {
			for (int slot = 0; slot < 4; slot++) {
				if (ActionTable.partySlots[slot] != -1) {
					memberIndex = (byte) slot;
					break;
				}
			}
		}


		//更新列表行
		if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
			// Each skill slot becomes a row with the skill's name from this character's name
			// table, and -1 shows the empty marker.
			String[] lines = new String[1];
			for (int slot = 0; slot < ActionTable.skills[ActionTable.partySlots[memberIndex]].length; slot++) {
				if (ActionTable.skills[ActionTable.partySlots[memberIndex]][slot] != -1) {
					lines[0] = Strings.skillNames[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][slot]];
				} else {
					lines[0] = "- 空 -";
				}
				GameCanvas.recordList.addRow(slot, lines);
			}
		}

		colX[1] = originX + (GameCanvas.padding << 1);
		widths[1] = width - ((colX[1] - originX) << 1);
		rowY[1] = listY + listHeight3;
		
		//获得说明框
		GameCanvas.textPane.setSize(widths[1] - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
		GameCanvas.textPane.setColor(0xFFFFFF);
		if (ActionTable.skills[ActionTable.partySlots[memberIndex]][0] != -1) {
			GameCanvas.textPane.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][0]]);
		} else {
			GameCanvas.textPane.setText("- 空 -");
		}
		GameCanvas.resetScroll();
		
		//获得对话框
		GameCanvas.dialogPane.setSize(width - 10, GameCanvas.rowHeight << 2);
		GameCanvas.dialogPane.setColor(0xFFFFFF);
		
		
		screenState = 0;
		
		return;
	}


	/**
	 * Draws the skill screen like the equipment screen. State 1 adds the use/back menu, states 2
	 * and 4 to 6 add a message dialog with the confirm button, state 5 also shows dialogPane text,
	 * and state 3 adds the target list of member names.
	 */
	public final void paintSkills(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawPanelFrame(g, originX, originY, width, height);

		//标题栏
		drawTitle(g, originX + ((width - 72) >> 1), originY + 6, (byte) 3);

		//显示成员图标
		g.setClip(originX, originY, width, height);
		// Portrait box, 58x62, like the equipment and status screens.
		drawSunkenBox(g, colX[0], rowY[0], 58, 62);

		//当前成员图标
		portraits[portraitIndex[memberIndex]].draw(g, 0, 0);

		//成员名字
		g.setClip(originX, originY, width, height);
		drawRaisedBox(g, colX[0], rowY[0] + 62 - GameCanvas.padding - 2, 58, 11 + (GameCanvas.padding << 1), 1, 2);

		//显示角色名字
		g.setClip(colX[0] + 9, rowY[0] + 62 - 2, 40, 11);
		// Name row for the character in the shown slot, 11 pixels per character id.
		g.drawImage(ImageBank.images[GameCanvas.imgMenuName], colX[0] + 9, rowY[0] + 62 - 2 - 11 * ActionTable.partySlots[memberIndex], 20);

		//显示等级
		iconX = colX[0] + ((58 - levelRowWidth) >> 1);
		iconY = rowY[0] + 62 - 2 + 11 + GameCanvas.padding;

		g.setClip(originX, originY, width, height);
		g.drawImage(ImageBank.images[GameCanvas.imgMenuLv], iconX, iconY, 20);
		// Anchor 24 is TOP | RIGHT, so the level is right-aligned at the end of the level row whatever
		// its digit count.
		drawBitmapText(g, new StringBuffer().append(ActionTable.level[ActionTable.partySlots[memberIndex]]).toString(), iconX + levelRowWidth, iconY - 1, originX, width, GameCanvas.rowHeight, 24, (byte) 0);

		//显示箭头
		drawArrowIcon(g, colX[0] - GameCanvas.padding, rowY[0] + 23, (byte) 3);
		// Left and right arrows show that the member can be switched.
		drawArrowIcon(g, colX[0] + 58 + GameCanvas.padding - 14, rowY[0] + 23, (byte) 1);


		//子菜单
		g.setClip(originX, originY, width, height);
		for (int i = GameCanvas.recordList.visibleRows - 1; i >= 0; i--) {
			int bx = listX;
			int by = listY + (i * (itemHeight + 2));
			drawRaisedBox(g, bx, by, listWidth, itemHeight, 1, 2);
			//加入选择框
			if (GameCanvas.recordList.selected == (GameCanvas.recordList.topIndex + i)) {
				int sx = listX + 2;
				int sy = listY + (i * (itemHeight + 2)) + 2;
				// Only the selected row gets the highlight frame, since focus never leaves the
				// list on this screen.
				drawInsetFrame(g, sx, sy, listWidth - 4, itemHeight - 4, 0xdc6300, 0xdc6300, 2, 2);
			}
		}

		visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.topIndex + GameCanvas.recordList.visibleRows);

		//画内容，白色
		g.setColor(0xFFFFFF);
		for (int i = visibleEnd - 1; i >= GameCanvas.recordList.topIndex; i--) {

			//画选项文字
			ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].columns[0], listX, GameCanvas.textOffset + listY + ((i - GameCanvas.recordList.topIndex) * (itemHeight + 2)) + ((itemHeight - GameCanvas.largeFont.getHeight()) >> 1), listWidth, itemHeight, Graphics.TOP | Graphics.HCENTER, false);
		}
			
		//滚动条
		g.setClip(originX, originY, width, height);
		if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
			int sx = listX + listWidth + 1;
			int sy = listY + (GameCanvas.padding << 2);
			drawScrollBar(g, sx, sy, 8, listHeight3 - (GameCanvas.padding << 3), GameCanvas.recordList.topIndex, GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
		} 

		//显示图标
		paintMoneyBox(g);

		//绘制说明对话框
		g.setClip(originX, originY, width, height);
		drawRaisedBox(g, colX[1], rowY[1], widths[1], GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
		g.setClip(colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding, widths[1] - (GameCanvas.padding << 1), GameCanvas.textPane.viewHeight);
		GameCanvas.textPane.draw(g, colX[1] + GameCanvas.padding, rowY[1] + GameCanvas.padding - GameCanvas.scrollOffset);
		
		//判断菜单状态
		g.setClip(originX, originY, width, height);
		if (screenState == 1) {
			drawActionList(g, (byte) 0);
		} else if (screenState == 2 || screenState == 4 || screenState == 5 || screenState == 6) {
				drawDialog(g, true, false);
				//其它显示效果
				if (screenState == 5) {
					// State 5 shows the result text from dialogPane inside the dialog bounds.
					g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
					GameCanvas.dialogPane.draw(g, (240 - (width - 10)) / 2, dialogY + GameCanvas.padding, Graphics.TOP | Graphics.HCENTER, -1, true);
				}
		} else if (screenState == 3) {
			drawActionList(g, (byte) 1);
		}

		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 1);
	}


	/**
	 * Keys for the skill screen. State 0 is the list, 1 the use/back menu, 2, 4, 5 and 6 are
	 * messages closed by confirm, and 3 is the target list. Left and right switch member in state
	 * 0, and back closes menus or returns to the top menu.
	 */
	public final void handleSkillKey(int key) {

		switch(key) {
			case 2:
				if (screenState == 0) {
					// Resetting tickCounter makes updateSkills wait until tick 1 before the first step.
					// Scrolling then repeats every third tick until stopScroll.
					direction = -1;
					//重置计时
					GameCanvas.tickCounter = 0;
					return;
				} else if ((screenState == 1) || (screenState == 3)) {
					if (actionIndex > 0) {
						actionIndex--;
					}
					return;
				}
				break;

			case 8:
				if (screenState == 0) {
					direction = 1;
					GameCanvas.tickCounter = 0;
					return;
				} else if (((screenState == 1) || (screenState == 3)) && (actionList != null) && (actionIndex < (actionList.length - 1))) {
					actionIndex++;
					return;
				}
				break;

			case 4:
				if (screenState == 0) {
					//按左键循环切换上一个成员
					previousMemberIndex = memberIndex;
					do {
						memberIndex--;
						if (memberIndex < 0) {
							memberIndex += 4;
						}
					} while ((ActionTable.partySlots[memberIndex] == -1) || (ActionTable.partySlots[memberIndex] > 3));
					// The list is rebuilt only on a real change. recordList.selected is kept, so the
					// description follows the same row on the new member's list.
					if (memberIndex != previousMemberIndex) {
						GameCanvas.recordList.clear();
						if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
							String[] lines = new String[1];
							for (int slot = 0; slot < ActionTable.skills[ActionTable.partySlots[memberIndex]].length; slot++) {
								if (ActionTable.skills[ActionTable.partySlots[memberIndex]][slot] != -1) {
									lines[0] = Strings.skillNames[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][slot]];
								} else {
									lines[0] = "- 空 -";
								}
								GameCanvas.recordList.addRow(slot, lines);
							}
							if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
								GameCanvas.textPane.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
							} else {
								GameCanvas.textPane.setText("- 空 -");
							}
							GameCanvas.resetScroll();
						}
					}
					return;
				}
				break;
				
			case 6:
				if (screenState == 0) {
					//按右键循环切换下一个成员
					previousMemberIndex = memberIndex;
					do {
						memberIndex++;
						if (memberIndex > 3) {
							memberIndex -= 4;
						}
					} while ((ActionTable.partySlots[memberIndex] == -1) || (ActionTable.partySlots[memberIndex] > 3));
					if (memberIndex != previousMemberIndex) {
						GameCanvas.recordList.clear();
						if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
							String[] lines = new String[1];
							for (int slot = 0; slot < ActionTable.skills[ActionTable.partySlots[memberIndex]].length; slot++) {
								if (ActionTable.skills[ActionTable.partySlots[memberIndex]][slot] != -1) {
									lines[0] = Strings.skillNames[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][slot]];
								} else {
									lines[0] = "- 空 -";
								}
								GameCanvas.recordList.addRow(slot, lines);
							}
							if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
								GameCanvas.textPane.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
							} else {
								GameCanvas.textPane.setText("- 空 -");
							}
							GameCanvas.resetScroll();
						}
					}
					return;
				}
				break;

			case 11:
				if (screenState == 0) {
					//退出菜单
					mode = 0;
					runCommand(mode);
					return;
				} else if ((screenState == 1) || (screenState == 3)) {
					screenState = 0;
					//关闭列表
					return;
				}
				break;

			case 10:
			case 5:
				if (screenState == 0) {
					if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
						//判断是否需要选择目标
						if (!Game.inBattle && (ActionTable.partySlots[memberIndex] == 1) && ((ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 0) || (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 2) || (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 3))) {
							// Outside battle, only character 1's skills 0, 2 and 3 can be used
							// here. Skill 2 is cast at once on everyone, and skills 0 and 3 first
							// open the use/back menu.
							actionIndex = 0;

							if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] == 2) {

								// Skill keys combine the character id and slot value as id * 8 +
								// skill. For character 1, skill 2 gives 10 and skill 3 gives 11.
								int skillKey = ActionTable.partySlots[memberIndex] * 8 + ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected];
								if (ActionTable.mp[ActionTable.partySlots[memberIndex]] >= SkillTable.mpCostOf((byte) skillKey)) {
									//回复所有成员生命
									host.castSkill(ActionTable.partySlots[memberIndex], (byte) (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] + ActionTable.partySlots[memberIndex] * 8), (byte) -1);

									//获得对话窗长度
									setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
									message = "";
									GameCanvas.dialogPane.setText("全体生命回复");

									//显示生命回复量
									screenState = 5;

									return;
								} else {
									screenState = 4;
									//获得对话窗长度
									setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
									message = "魔法不够";
									return;
								}
							} else {
								// A new array starts as zeros, so the menu is {0, 1}: use, then
								// close.
								actionList = new byte[2];
								actionList[1] = 1;
								//显示选择列表
								layoutActionList();
								screenState = 1;
								return;
							}
						} else {
							//获得对话窗长度
							setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);

							// Any other skill shows a message instead. Outside battle it says the
							// skill is battle-only, and in battle it shows the not-enough-mana
							// text.
							if (Game.inBattle) {
								message = "魔法不够";
							} else {
								message = "只能在战斗中使用";
							}

							screenState = 2;
							return;
						}
					}
				} else if (screenState == 1) {
					switch (actionList[actionIndex]) {
						case 0:
							//检查魔法是否够
							int skillKey = ActionTable.partySlots[memberIndex] * 8 + ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected];
							// The mana cost is checked again before listing targets, so a failed
							// check shows the message state 4.
							if (ActionTable.mp[ActionTable.partySlots[memberIndex]] >= SkillTable.mpCostOf((byte) skillKey)) {
								actionIndex = 0;
								actionList = null;
								//技能3比较特殊
								if (skillKey == 11) {
									// Key 11, character 1's skill 3, targets dead members. The
									// others target members with hp above 0. Only character ids 0
									// to 3 in party slots qualify.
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
								// With no valid target, state 6 shows a message instead of an
								// empty list.
								if (actionList != null) {
									layoutActionList();
									screenState = 3;
								} else {
									screenState = 6;
									//获得对话窗长度
									setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
									message = "使用无效";
								}
							} else {
								screenState = 4;
								//获得对话窗长度
								setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);
								message = "魔法不够";
							}
							return;

						case 1:
							screenState = 0;
							return;
					}
				} else if ((screenState == 2) || (screenState == 4) || (screenState == 5) || (screenState == 6)) {
					// Confirm on any message returns to the list.
					screenState = 0;
					return;
				} else if (screenState == 3) {
					//对目标使用
					int skillKey = ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] + ActionTable.partySlots[memberIndex] * 8;
					// The target is a character id from actionList, and it is passed to the host
					// together with the caster and the skill key.
					host.castSkill(ActionTable.partySlots[memberIndex], (byte) skillKey, actionList[actionIndex]);
					screenState = 5;

					//获得对话窗长度
					setDialogBounds(width - 10, GameCanvas.rowHeight << 2, (byte) 0);

					// After a revival the portraits are refreshed so a revived member stops
					// showing the animation used at hp 0.
					if (skillKey == 11) {

						message = "";
						GameCanvas.dialogPane.setText(new StringBuffer().append(Strings.characterNames[actionList[actionIndex]]).append("复活").toString());

						for (int i = 0; i < portraits.length; i++) {
							if (ActionTable.hp[i] == 0) {
								portraits[i].setAnimation(18);
							} else {
								portraits[i].setAnimation(4);
							}
						}
					} else {

						// The heal shown is 60% of the target's max hp plus the caster's heal
						// bonus. For example, max hp 200 and bonus 15 give 135.
						int value = 60 * ActionTable.maxHp[actionList[actionIndex]] / 100 + ActionTable.healBonus[ActionTable.partySlots[memberIndex]];
						message = "";
						GameCanvas.dialogPane.setText(new StringBuffer().append(Strings.characterNames[actionList[actionIndex]]).append("生命回复：").append(value).toString());

					}
					return;
				}
				break;
		}

		return;
	}

	/**
	 * Per-tick work for the skill screen: animates the portrait, moves the list every third tick
	 * while a direction is held, refreshes the description when a move happens, and auto-scrolls a
	 * description that does not fit, wrapping it back in from below.
	 */
	public final void updateSkills() {
		//更新成员图标帧
		portraits[portraitIndex[memberIndex]].tick();

		//处理滚动
		if (direction == -1) {
			// move receives the same codes as the up and down keys, 2 and 8.
			if ((GameCanvas.tickCounter % 3) == 1) {
				// move is called with 2, the up key code, and the description is rebuilt from the
				// new selection.
				GameCanvas.recordList.move(2);
				if (ActionTable.skills[ActionTable.partySlots[memberIndex]] != null) {
					//更新说明框的行
					if (ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected] != -1) {
						GameCanvas.textPane.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
					} else {
						GameCanvas.textPane.setText("- 空 -");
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
						GameCanvas.textPane.setText(Strings.skillDescriptions[ActionTable.partySlots[memberIndex]][ActionTable.skills[ActionTable.partySlots[memberIndex]][GameCanvas.recordList.selected]]);
					} else {
						GameCanvas.textPane.setText("- 空 -");
					}
					GameCanvas.resetScroll();
				}
			}
		}

		//自动滚动
		if (GameCanvas.textPane.contentHeight() > GameCanvas.textPane.viewHeight) {
			// The description scrolls one step per tick while it is taller than its view.
			GameCanvas.adjustScroll(false, 1);
			GameCanvas.updateScroll();
			if (GameCanvas.scrollOffset == GameCanvas.textPane.contentHeight()) {
				GameCanvas.resetScroll();
				GameCanvas.scrollOffset = -GameCanvas.textPane.viewHeight;
			}
		}
	}

	/**
	 * Ends a held up or down scroll; handleSkillKey only starts one.
	 */
	public final void stopScroll() {
		direction = 0;
	}
	
	/**
	 * Lays out the status screen with five stat rows on the right and the portrait column on the
	 * left. After an item use (lastMode 1) it starts a 16-tick count-up at step 4 on the member
	 * who received the item. Otherwise it turns the animation off and shows the first occupied
	 * slot.
	 */
	private void layoutStatus() {
		
		if (GameCanvas.currentState == -10) {
			return;
		}
		
		//设置点阵
		rowHeight[1] = 16 + (GameCanvas.padding << 1);
		// Centres five stat rows, each rowHeight[1] plus a border, in the content area.
		rowY[0] = (contentY + ((areaHeight - (5 * (rowHeight[1] + GameCanvas.padding))) >> 1));

		colX[0] = originX + (GameCanvas.padding << 1);
		widths[0] = 77 + (GameCanvas.padding << 1);
		// Bar rows are a bitmap glyph tall plus 9 and half a border.
		rowHeight[0] = BitmapFonts.charHeight[0] + 9 + (GameCanvas.padding >> 1);

		// Left column width is what the stat box leaves. With a border of 2, widths[0] is 81, so
		// 176 - 81 - 6 = 89.
		iconSize = (width - widths[0] - (((GameCanvas.padding * 3) >> 1) << 1));
		levelRowWidth = 27 + BitmapFonts.charWidth[0] * (("99".length()) + 1);
		// Centres the 58-pixel portrait box in the left column. With the numbers above, 32 + 3 +
		// 15 = 50.
		iconX = originX + ((GameCanvas.padding * 3) >> 1) + ((iconSize - 58) >> 1);

		//显示主角图标
		for (int i = 0; i < portraits.length; i++) {
			portraits[i].currentFrame = 0;
			
			if (ActionTable.hp[i] == 0) {
				portraits[i].setAnimation(18);
			} else {
				portraits[i].setAnimation(4);
			}

			portraits[i].posX = iconX + 29;
			portraits[i].posY = rowY[0] + 62 - 10;
			portraits[i].state = 2;
		}
		
		
		// When lastMode is 1, the member whose id equals chosenMember is preselected; otherwise
		// the first occupied slot is.
		if (lastMode == 1) {
			// countUpTicks and countUpTick both start at 16, and step 4 makes paintStatus show
			// oldStats first.
			GameCanvas.countUpTicks = 16;
			GameCanvas.countUpTick = 16;
			GameCanvas.countUpStep = 4;
			
			for (int i = 0; i < 4; i++) {
				if (chosenMember == ActionTable.partySlots[i]) {
					memberIndex = (byte) i;
					break;
				}
			}
			
		} else {
			// Step 0 means no animation, so paintStatus shows live values and left and right can
			// switch member.
			GameCanvas.countUpStep = 0;
			
			for (int i = 0; i < 4; i++) {
				if (ActionTable.partySlots[i] != -1) {
					memberIndex = (byte) i;
					break;
				}
			}
		}

		// Values start visible until update sets blinkOff during the count-up.
		blinkOff = false;
	}

}
