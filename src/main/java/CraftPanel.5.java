import javax.microedition.lcdui.Graphics;

public class CraftPanel {
	
	private int width, height;
	private int originX, originY;
	public int[] colX;
	public int[] rowY;
	public int[] widths;
	private int[] rowHeight;
	private int mode;
	public int count;
	private int cursorY;
	private int cursorX;
	private byte memberIndex; //选择队员的序号
	public byte active;
	public short itemId;
	public int contentY;
	private int iconX;
	private int iconMenu, iconMenuId; //图标Y坐标、图标尺寸
	private int iconOne;
	private ItemSlot[] slotButtons;
	private byte[] labels;
	private int imageIndex;
	public int areaHeight;
	public byte[] actionList;
	public int actionIndex;
	private int[] columnWidths;
	private int visibleEnd;
	private int listX, listY; //列表选择框X、Y坐标。
	private int listWidth;	  //列表选择框宽度
	private int itemHeight;   //列表项高度
	private int gap;		  //列表项的空隙
	private int menuState2;
	private int blinkTimer;
	public int selection;
	public byte subMode;
	private int lastCommand;
	private int[] slotBuffer;
	private boolean dirty;
	private boolean[] labelVisible;
	
	private void paintDetail(Graphics g) {
		// The window frame is drawn under a full-screen clip, and later drawing is then limited to
		// the window.
		g.setClip(0, 0, 240, 320);
		drawWindowFrame(g, originX, originY, width, height);
		drawBadge(g, originX + ((width - 72) >> 1), originY + 6, (byte) 0);
		g.setClip(originX, originY, width, height);

		// This centres the 58-pixel portrait box inside an iconMenuId-wide column.
		iconX = originX + ((GameCanvas.padding * 3) >> 1) + ((iconMenuId - 58) >> 1);
		
		// 绘制图片背景
		drawSunkenBox(g, iconX, rowY[0], 58, 62);
		// The slot button may change the clip, so it is reset before the next box is drawn.
		slotButtons[labels[memberIndex]].paint(g, 0, 0);
		g.setClip(originX, originY, width, height);
		drawRaisedBox(g, iconX, rowY[0] + 62 - GameCanvas.padding - 2, 58, 11 + (GameCanvas.padding << 1), 1, 2);
		g.setClip(iconX + 9, rowY[0] + 62 - 2, 40, 11);
		// The tag image is a vertical strip of 11-pixel frames. Shifting it up by 11 per member id
		// and clipping to 40x11 shows a single frame.
		g.drawImage(ImageBank.images[GameCanvas.imgMemberTag], iconX + 9, rowY[0] + 62 - 2 - 11*ActionTable.partySlots[memberIndex], 20);
		// 绘制左右切换
		drawArrowIcon(g, iconX - 14 + GameCanvas.padding, rowY[0] + 23, (byte) 3);
		drawArrowIcon(g, iconX + 58 - GameCanvas.padding, rowY[0] + 23, (byte) 1);

		g.setClip(originX, originY, width, height);
		// The level icon is centred in the 58-pixel box, and the level number is drawn just to its
		// right at iconX + imageIndex.
		iconX += (58 - imageIndex) >> 1;
		iconMenu = rowY[0] + 62 - GameCanvas.padding + 11 + (GameCanvas.padding << 1);
		g.drawImage(ImageBank.images[GameCanvas.imgLevelIcon], iconX, iconMenu, 20);
		drawBitmapText(g, (new StringBuffer()).append(ActionTable.levels[ActionTable.partySlots[memberIndex]]).toString(), iconX + imageIndex, iconMenu - 1, colX[0], width, GameCanvas.rowHeight, 0x18, (byte) 0);
		iconMenu += 7 + GameCanvas.padding;
		drawLeftIcon(g, colX[0], iconMenu + ((rowHeight[0] - 13) >> 1), (byte) 0);
		drawProgressBar(g, colX[0] + 25, iconMenu + (AttrTable.glyphHeights[0] - 2), ActionTable.experience[ActionTable.partySlots[memberIndex]], 1000, (byte) 0);
		drawBitmapText(g, (new StringBuffer()).append(ActionTable.experience[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconMenu, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);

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
		drawProgressBar(g, colX[0] + 25, iconMenu + (AttrTable.glyphHeights[0] - 2), amount2, ActionTable.maxHp[ActionTable.partySlots[memberIndex]], (byte) 1);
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
		drawProgressBar(g, colX[0] + 25, iconMenu + (AttrTable.glyphHeights[0] - 2), amount3, ActionTable.maxMp[ActionTable.partySlots[memberIndex]], (byte) 2);	
		drawBitmapText(g, (new StringBuffer()).append(amount3).append("/").append(ActionTable.maxMp[ActionTable.partySlots[memberIndex]]).toString(), colX[0] + 25 + 25, iconMenu, colX[0], width, GameCanvas.rowHeight, 0x11, (byte) 0);
		
		g.setClip(originX, originY, width, height);
		iconX = originX + width - ((GameCanvas.padding * 3) >> 1) - widths[0];
		iconMenu = rowY[0] + GameCanvas.padding + (GameCanvas.padding >> 1);

		// 绘制属性框
		drawJadeFrame(g, iconX, rowY[0], widths[0], 5*(rowHeight[1] + GameCanvas.padding));

		
		iconX = iconX + ((widths[0] - 77) >> 1);
		for (int i = 0; i < 5; i++) {
			if (GameCanvas.imgStatBar != -1) {
				g.setClip(iconX + 1, iconMenu + (rowHeight[1] + GameCanvas.padding)*i, 77, 16);
				g.drawImage(ImageBank.images[GameCanvas.imgStatBar], iconX + 1, iconMenu + (rowHeight[1] + GameCanvas.padding)*i, 20);
			}

			// 绘制属性图标
			if (GameCanvas.imgStatIcons != -1) {
				g.setClip(iconX + (GameCanvas.padding << 1), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + 1 - 1, 29, 14);
				// The stat icon strip uses 14-pixel frames, one per row index, selected the same
				// way as the member tag.
				g.drawImage(ImageBank.images[GameCanvas.imgStatIcons], iconX + (GameCanvas.padding << 1), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + 1 - 1 - 14*(byte) i, 20);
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
						drawBitmapText(g, (new StringBuffer()).append(amount4).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount4).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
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
						drawBitmapText(g, (new StringBuffer()).append(amount5).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount5).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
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
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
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
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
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
						drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
				else {
					drawBitmapText(g, (new StringBuffer()).append(amount).toString(), iconX + 77 - (GameCanvas.padding * 3), iconMenu + (rowHeight[1] + GameCanvas.padding)*i + ((16 - AttrTable.glyphHeights[1]) >> 1), iconX, widths[0], rowHeight[1], 24, (byte) 1);
				}
			}
		}
		 drawFooter(g);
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
		GameCanvas.gaugeTop.setTextColor(0xffffff);
		if(ActionTable.partySlots[3] != -1) {
			GameCanvas.gaugeTop.setText(Strings.memberIntros[ActionTable.partySlots[3]]);
		} 
		else {
			GameCanvas.gaugeTop.setText("- 空 -");
		}
		GameCanvas.refreshView();
	}
	
	private void handleSlotKey(int keyCode) {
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
				GameCanvas.refreshView();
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
		GameCanvas.recordList.init(width - (GameCanvas.padding << 2), height - GameCanvas.rowHeight - (GameCanvas.padding << 2), GameCanvas.largeFont, width - (GameCanvas.padding << 2), GameCanvas.rowHeight, 0, columnWidths);

		for (int i = 0; i < ActionTable.taskCount; i++) {
			// Only task ids from 56 up are listed, and their names are indexed from 0 by
			// subtracting 56. The row index advances only for listed tasks.
			if (ActionTable.taskIds[i] >= 56) {
				text[0] = Strings.taskNames[ActionTable.taskIds[i] - 56];
				// A mark is shown only for state 2 or 3 tasks that are finished. Every other task
				// keeps the default of false.
				if (AchievementTable.entries[ActionTable.taskIds[i]].state == 2 || AchievementTable.entries[ActionTable.taskIds[i]].state == 3) {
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
			GameCanvas.recordList.top = cursorY;
			// Returning from command 12 restores the earlier selection and scroll. If the list has
			// since shrunk, both are pulled back by one. For example, with size 5 and saved
			// selection 5, the selection becomes 4.
			if (cursorX + 1 > GameCanvas.recordList.size)
				GameCanvas.recordList.selected--;
			if (cursorY + cursorX > GameCanvas.recordList.size)
				GameCanvas.recordList.top--;
		}
		
		menuState2 = 0;
		// With no rows, state 1 replaces the list with a message text. paintTaskList draws the
		// text box instead of the list in that state.
		if (GameCanvas.recordList.size == 0) {
			menuState2 = 1;
			GameCanvas.gaugeTop.clear();
			GameCanvas.gaugeTop.setTextColor(0xffffff);
			GameCanvas.gaugeTop.setSize(width - (GameCanvas.padding << 2), height - (GameCanvas.padding << 2));
			GameCanvas.gaugeTop.setText(Strings.taskTexts[3]);
		}
		System.out.println("--------------------initTaskList----------------");
	}
	private void paintTaskList(Graphics g) {
		g.setClip(0, 0, 240, 320);
		drawWindowFrame(g, originX, originY, width, height);
		drawBadge(g, originX + ((width - 72) >> 1), originY + 6, (byte) 6);
		g.setClip(originX, originY, width, height);
		
		g.setFont(GameCanvas.largeFont);
		if (menuState2 == 0) {
			visibleEnd = Math.min(GameCanvas.recordList.size,
					GameCanvas.recordList.top + GameCanvas.recordList.visibleRows);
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
			for (int i = visibleEnd - 1; i >= GameCanvas.recordList.top; i--) {
				// Row 0 of the box is the header, so list entry i sits one row lower.
				iconMenu = contentY + GameCanvas.rowHeight * (i + 1) + ((GameCanvas.rowHeight - iconMenuId) >> 1);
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

				if(labelVisible[GameCanvas.recordList.rows[i].id]) {
					ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].cells[0], originX + iconMenuId + (GameCanvas.padding*5), contentY + GameCanvas.rowHeight * (i + 1) + GameCanvas.textOffset, width - GameCanvas.padding * 9, GameCanvas.rowHeight, 0x14, bool);
				}
				else {
					ItemRenderer.drawText(g, GameCanvas.recordList.rows[i].cells[0], originX + iconMenuId + (GameCanvas.padding*5), contentY + GameCanvas.rowHeight * (i + 1) + GameCanvas.textOffset, width - (GameCanvas.padding << 3), GameCanvas.rowHeight, 0x14, bool);
				}
			}
			GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 1);
		} else if (menuState2 == 1) {
			GameCanvas.gaugeTop.paint(g, originX + (GameCanvas.padding << 1), originY + GameCanvas.padding, 0x11, 0, true);
		}

		GameCanvas.drawButton(g, originX + GameCanvas.padding, originX + width - GameCanvas.padding, originY + height - GameCanvas.padding, (byte) 2);
	}
}
