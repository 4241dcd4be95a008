import javax.microedition.lcdui.Graphics;

/**
 * Member skill panel: an icon box with left/right member switching, a skill list, a scrolling
 * description, and dialogs driven by menuState2.
 */
public class MenuPanel {
	private Game host;
	
	private int width, height;

	//坐标
	private int originX, originY;

	//点阵
	public int[] colX, rowY;
	public int[] widths;
	private int[] rowHeight;

	//状态
	private int mode;
	public int count;
	private byte memberIndex;
	private byte pendingFlagY;

	public byte active;
	public short itemId;
	
	public int contentY;
	
	//大小
	private int iconX;
	private int iconMenu;
	private int iconMenuId;
	private int iconOne;
	
	private ItemSlot[] slotButtons;		//成员图标
	private byte[] labels;
	private int imageIndex;
	
	public int areaHeight;

	//移动
	private byte direction;	//方向：-1上/0不动/1下
	public byte[] actionList;			//行动列表
	public int actionIndex;			//行动索引

	//列宽
	private int[] columnWidths;

	private int visibleEnd;
	
	//菜单
	private int listX, listY;
	private int listWidth;
	public int listHeight3;
	private int itemHeight;
	
	private int menuState2;		//菜单状态：0主菜单/1选择列表/2提示框/3目标列表/4魔法不够/5结果提示/6使用无效
	
	
	public int count2;
	
	private int clipX, clipY;
	private int clipWidth, anchorIndex;
	private String message;
	private int lastCommand;
	private byte menuState;
	
	private boolean dirty;
	
	
	public final void layoutMenu() {
		// When Screen.state is -10 nothing is recomputed and all positions keep their last values.
		if (Screen.state == -10) {
			return;
		}

		//设置列表起始点
		listWidth = 77 + (Screen.padding << 1);
		// With padding 2 the list is 81 wide; on a 240-wide panel at origin 0 it starts at x 151,
		// leaving 8 pixels on the right.
		listX = originX +  width - (Screen.padding << 2) - listWidth;

		//列表区域高度
		itemHeight = Screen.rowHeight;
		// Two row heights are kept out of the space the list and icon box are centred in.
		int avail = areaHeight - (itemHeight << 1);

		//设置图标起始点
		widths[0] = 58;
		// Centres the 58-wide icon box in the space left of the list: with the numbers above, (240
		// - 151 - 8 - 58) >> 1 = 11.
		colX[0] = originX + ((width - (listX - originX) - (Screen.padding << 2) - widths[0]) >> 1);
		// Width of the MP row: 27 plus three character widths for "99" and a gap. With 6-pixel
		// digits that is 45, which paint2 centres in the 58-wide box.
		imageIndex = 27 + BitmapFont.charWidths[0] * (("99".length()) + 1);

		//设置列表区域
		columnWidths = new int[1];
		columnWidths[0] = listWidth - Screen.padding;
		// Counts rows of itemHeight + 2 that fit in avail, capped at 4. With itemHeight 16 and
		// avail 100, 5 rows fit, capped to 4, giving 72. With under 18 pixels of space the list
		// height is 0.
		listHeight3 = (itemHeight + 2) * Math.min(4, avail / (itemHeight + 2));

		Screen.recordList.setArea(listWidth, listHeight3, Screen.largeFont, listWidth - (Screen.padding << 1), itemHeight, 2, columnWidths);

		//获取矩形区域Y轴坐标
		listY = contentY + ((avail - listHeight3) >> 1);

		//高度62的图标框位置
		rowY[0] = contentY + ((avail - 62 - Screen.rowHeight) >> 1);

		//显示成员图标
		for (int slot = 0; slot < slotButtons.length; slot++) {
			slotButtons[slot].currentFrame = 0;
			// ready is read by button position here; 0 selects animation 18, anything else 4.
			if (PartyStats.ready[slot] == 0) {
				slotButtons[slot].setAnimation(18);
			} else {
				slotButtons[slot].setAnimation(4);
			}

			//确定图像逻辑坐标
			slotButtons[slot].posX = colX[0] + 29;
			slotButtons[slot].posY = rowY[0] + 62 - 10;
			slotButtons[slot].depth = 2;
		}

		//选择当前成员
		if (host.state == 42) {
			// Picks the slot whose skill id matches the current party member's kind; if none
			// matches, memberIndex keeps its previous value.
			for (int slot = 0; slot < 4; slot++) {
				if ((PartyStats.slotIds[slot] >= 0) && (PartyStats.skillIds[PartyStats.slotIds[slot]] == host.party.members[host.party.current].kind)) {
					memberIndex = (byte) slot;
					break;
				}
			}
		} else {
			// Takes the first occupied slot. With all four at -1, memberIndex keeps its previous
			// value and the lookups below use it.
			for (int slot = 0; slot < 4; slot++) {
				if (PartyStats.slotIds[slot] != -1) {
					memberIndex = (byte) slot;
					break;
				}
			}
		}


		//更新列表行
		if (PartyStats.options[PartyStats.slotIds[memberIndex]] != null) {
			String[] lines = new String[1];
			for (int slot = 0; slot < PartyStats.options[PartyStats.slotIds[memberIndex]].length; slot++) {
				if (PartyStats.options[PartyStats.slotIds[memberIndex]][slot] != -1) {
					lines[0] = Texts.names[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][slot]];
				} else {
					lines[0] = "- 空 -";
				}
				Screen.recordList.setItem(slot, lines);
			}
		}

		colX[1] = originX + (Screen.padding << 1);
		widths[1] = width - ((colX[1] - originX) << 1);
		rowY[1] = listY + listHeight3;
		
		//获得说明框
		Screen.gaugeTop.setSize(widths[1] - (Screen.padding << 1), Screen.rowHeight << 1);
		Screen.gaugeTop.setColor(0xFFFFFF);
		if (PartyStats.options[PartyStats.slotIds[memberIndex]][0] != -1) {
			Screen.gaugeTop.setText(Texts.descriptions[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][0]]);
		} else {
			Screen.gaugeTop.setText("- 空 -");
		}
		Screen.resetScroll();
		
		//获得对话框
		Screen.gaugeBottom.setSize(width - 10, Screen.rowHeight << 2);
		Screen.gaugeBottom.setColor(0xFFFFFF);
		
		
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
		drawRaisedBox(g3, colX[0], rowY[0] + 62 - Screen.padding - 2, 58, 11 + (Screen.padding << 1), 1, 2);

		//显示角色名字
		g3.setClip(colX[0] + 9, rowY[0] + 62 - 2, 40, 11);
		// The name image stacks one 11-pixel row per member id. Shifting it up 11 * id behind the
		// 40x11 clip shows only that row, so id 2 draws 22 pixels higher.
		g3.drawImage(ImageBank.images[Screen.slotY], colX[0] + 9, rowY[0] + 62 - 2 - 11 * PartyStats.slotIds[memberIndex], 20);

		//显示MP
		iconX = colX[0] + ((58 - imageIndex) >> 1);
		iconMenu = rowY[0] + 62 - 2 + 11 + Screen.padding;

		g3.setClip(originX, originY, width, height);
		g3.drawImage(ImageBank.images[Screen.slotE], iconX, iconMenu, 20);
		// Anchor 24 is TOP | RIGHT, so the cost is right-aligned at the end of the MP row whatever
		// its digit count.
		drawBitmapText(g3, new StringBuffer().append(PartyStats.costs[PartyStats.slotIds[memberIndex]]).toString(), iconX + imageIndex, iconMenu - 1, originX, width, Screen.rowHeight, 24, (byte) 0);

		//显示箭头
		drawArrowIcon(g3, colX[0] - Screen.padding, rowY[0] + 23, (byte) 3);
		drawArrowIcon(g3, colX[0] + 58 + Screen.padding - 14, rowY[0] + 23, (byte) 1);


		//子菜单
		g3.setClip(originX, originY, width, height);
		for (int i = Screen.recordList.visibleCount - 1; i >= 0; i--) {
			int bx = listX;
			int by = listY + (i * (itemHeight + 2));
			drawRaisedBox(g3, bx, by, listWidth, itemHeight, 1, 2);
			//加入选择框
			if (Screen.recordList.cursor == (Screen.recordList.top + i)) {
				int sx = listX + 2;
				int sy = listY + (i * (itemHeight + 2)) + 2;
				drawInsetFrame(g3, sx, sy, listWidth - 4, itemHeight - 4, 0xdc6300, 0xdc6300, 2, 2);
			}
		}

		// Clamped to total so a list shorter than the view never reads past its items.
		visibleEnd = Math.min(Screen.recordList.total, Screen.recordList.top + Screen.recordList.visibleCount);

		//画内容，白色
		g3.setColor(0xFFFFFF);
		for (int i = visibleEnd - 1; i >= Screen.recordList.top; i--) {

			//画选项文字
			ItemRenderer.drawItem(g3, Screen.recordList.items[i].texts[0], listX, Screen.textOffset + listY + ((i - Screen.recordList.top) * (itemHeight + 2)) + ((itemHeight - Screen.largeFont.getHeight()) >> 1), listWidth, itemHeight, Graphics.TOP | Graphics.HCENTER, false);
		}
			
		//滚动条
		g3.setClip(originX, originY, width, height);
		// The scroll bar appears only when there are more items than visible rows.
		if (Screen.recordList.total > Screen.recordList.visibleCount) {
			int sx = listX + listWidth + 1;
			int sy = listY + (Screen.padding << 2);
			drawScrollBar(g3, sx, sy, 8, listHeight3 - (Screen.padding << 3), Screen.recordList.top, Screen.recordList.total, Screen.recordList.visibleCount);
		} 

		//显示图标
		paintIcons(g3);

		//绘制说明对话框
		g3.setClip(originX, originY, width, height);
		// Shift binds looser than plus, so the height is (rowHeight + padding) * 2; with rowHeight
		// 16 and padding 2 the box is 36 high.
		drawRaisedBox(g3, colX[1], rowY[1], widths[1], Screen.rowHeight + Screen.padding << 1, 1, 2);
		g3.setClip(colX[1] + Screen.padding, rowY[1] + Screen.padding, widths[1] - (Screen.padding << 1), Screen.gaugeTop.viewHeight);
		Screen.gaugeTop.drawText(g3, colX[1] + Screen.padding, rowY[1] + Screen.padding - Screen.scrollOffset);
		
		//判断菜单状态
		g3.setClip(originX, originY, width, height);
		if (menuState2 == 1) {
			drawList(g3, (byte) 0);
		} else if (menuState2 == 2 || menuState2 == 4 || menuState2 == 5 || menuState2 == 6) {
				drawDialog(g3, true, false);
				//其它显示效果
				if (menuState2 == 5) {
					g3.setClip(clipX, clipY, clipWidth, anchorIndex);
					Screen.gaugeBottom.drawText(g3, (240 - (width - 10)) / 2, clipY + Screen.padding, Graphics.TOP | Graphics.HCENTER, -1, true);
				}
		} else if (menuState2 == 3) {
			drawList(g3, (byte) 1);
		}

		Screen.drawButton(g3, originX + Screen.padding, originX + width - Screen.padding, originY + height - Screen.padding, (byte) 2);
		Screen.drawButton(g3, originX + Screen.padding, originX + width - Screen.padding, originY + height - Screen.padding, (byte) 1);
	}


	public final void handleKey2(int key) {

		switch(key) {
			case 2:
				if (menuState2 == 0) {
					// Resetting tickCounter makes update2 wait until tick 1 before the first step.
					// Scrolling then repeats every third tick until stopScroll.
					direction = -1;
					//重置计时
					Screen.tickCounter = 0;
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
					Screen.tickCounter = 0;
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
					} while ((PartyStats.slotIds[memberIndex] == -1) || (PartyStats.slotIds[memberIndex] > 3));
					// The list is rebuilt only on a real change. recordList.cursor is kept, so the
					// description follows the same row on the new member's list.
					if (memberIndex != pendingFlagY) {
						Screen.recordList.clear();
						if (PartyStats.options[PartyStats.slotIds[memberIndex]] != null) {
							String[] lines = new String[1];
							for (int slot = 0; slot < PartyStats.options[PartyStats.slotIds[memberIndex]].length; slot++) {
								if (PartyStats.options[PartyStats.slotIds[memberIndex]][slot] != -1) {
									lines[0] = Texts.names[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][slot]];
								} else {
									lines[0] = "- 空 -";
								}
								Screen.recordList.setItem(slot, lines);
							}
							if (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] != -1) {
								Screen.gaugeTop.setText(Texts.descriptions[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor]]);
							} else {
								Screen.gaugeTop.setText("- 空 -");
							}
							Screen.resetScroll();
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
					} while ((PartyStats.slotIds[memberIndex] == -1) || (PartyStats.slotIds[memberIndex] > 3));
					if (memberIndex != pendingFlagY) {
						Screen.recordList.clear();
						if (PartyStats.options[PartyStats.slotIds[memberIndex]] != null) {
							String[] lines = new String[1];
							for (int slot = 0; slot < PartyStats.options[PartyStats.slotIds[memberIndex]].length; slot++) {
								if (PartyStats.options[PartyStats.slotIds[memberIndex]][slot] != -1) {
									lines[0] = Texts.names[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][slot]];
								} else {
									lines[0] = "- 空 -";
								}
								Screen.recordList.setItem(slot, lines);
							}
							if (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] != -1) {
								Screen.gaugeTop.setText(Texts.descriptions[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor]]);
							} else {
								Screen.gaugeTop.setText("- 空 -");
							}
							Screen.resetScroll();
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
					if (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] != -1) {
						//判断是否需要选择目标
						if ((PartyStats.slotIds[memberIndex] == 1) && ((PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] == 0) || (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] == 2) || (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] == 3))) {
							actionIndex = 0;

							// Option 2 acts on the whole party with target -1 and jumps straight
							// to the result dialog, with no target list.
							if (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] == 2) {

								// The skill key is id * 8 + option, so member 1 option 2 gives 10
								// and option 3 gives 11, the value tested below for revival.
								int targetId = PartyStats.slotIds[memberIndex] * 8 + PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor];
								if (PartyStats.mana[PartyStats.slotIds[memberIndex]] >= SkillTable.getCost((short) (byte) targetId)) {
									//回复所有成员生命
									host.applyItem(PartyStats.slotIds[memberIndex], (byte) (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] + PartyStats.slotIds[memberIndex] * 8), (byte) -1);

									//获得对话窗长度
									setDialogBounds(width - 10, Screen.rowHeight << 2, (byte) 0);
									message = "";
									Screen.gaugeBottom.setText("全体生命回复");

									//显示生命回复量
									menuState2 = 5;

									return;
								} else {
									menuState2 = 4;
									//获得对话窗长度
									setDialogBounds(width - 10, Screen.rowHeight << 2, (byte) 0);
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
							setDialogBounds(width - 10, Screen.rowHeight << 2, (byte) 0);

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
							int targetId = PartyStats.slotIds[memberIndex] * 8 + PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor];
							if (PartyStats.mana[PartyStats.slotIds[memberIndex]] >= SkillTable.getCost((short) (byte) targetId)) {
								actionIndex = 0;
								actionList = null;
								//技能3比较特殊
								if (targetId == 11) {
									boolean hasDead = false;
									for (int i = 0; i < 4; i++) {
										if ((PartyStats.slotIds[i] >= 0) && (PartyStats.slotIds[i] <= 3) && (PartyStats.ready[PartyStats.slotIds[i]] <= 0)) {
											hasDead = true;
											break;
										}
									}
									if (hasDead) {
										for (int i = 0; i < 4; i++) {
											if ((PartyStats.slotIds[i] >= 0) && (PartyStats.slotIds[i] <= 3) && (PartyStats.ready[PartyStats.slotIds[i]] <= 0)) {
												actionList = readInt(actionList, PartyStats.slotIds[i]);
											}
										}
									}
								} else {
									for (int i = 0; i < 4; i++) {
										if ((PartyStats.slotIds[i] >= 0) && (PartyStats.slotIds[i] <= 3) && (PartyStats.ready[PartyStats.slotIds[i]] > 0)) {
											actionList = readInt(actionList, PartyStats.slotIds[i]);
										}
									}
								}
								if (actionList != null) {
									layoutItems();
									menuState2 = 3;
								} else {
									menuState2 = 6;
									//获得对话窗长度
									setDialogBounds(width - 10, Screen.rowHeight << 2, (byte) 0);
									message = "使用无效";
								}
							} else {
								menuState2 = 4;
								//获得对话窗长度
								setDialogBounds(width - 10, Screen.rowHeight << 2, (byte) 0);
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
					int action = PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] + PartyStats.slotIds[memberIndex] * 8;
					host.applyItem(PartyStats.slotIds[memberIndex], (byte) action, actionList[actionIndex]);
					menuState2 = 5;

					//获得对话窗长度
					setDialogBounds(width - 10, Screen.rowHeight << 2, (byte) 0);

					if (action == 11) {

						message = "";
						Screen.gaugeBottom.setText(new StringBuffer().append(Texts.itemNames[actionList[actionIndex]]).append("复活").toString());

						// Refreshes every icon after a revival so the revived member's animation
						// changes from 18 to 4.
						for (int i = 0; i < slotButtons.length; i++) {
							if (PartyStats.ready[i] == 0) {
								slotButtons[i].setAnimation(18);
							} else {
								slotButtons[i].setAnimation(4);
							}
						}
					} else {

						// The heal shown is 60 percent of the target's base plus the caster's
						// bonus, multiplied before dividing: base 150 and bonus 5 give 95.
						int value = 60 * PartyStats.healBase[actionList[actionIndex]] / 100 + PartyStats.bonus[PartyStats.slotIds[memberIndex]];
						message = "";
						Screen.gaugeBottom.setText(new StringBuffer().append(Texts.itemNames[actionList[actionIndex]]).append("生命回复：").append(value).toString());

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
			// scrollBy receives the same codes as the up and down keys, 2 and 8.
			if ((Screen.tickCounter % 3) == 1) {
				Screen.recordList.scrollBy(2);
				if (PartyStats.options[PartyStats.slotIds[memberIndex]] != null) {
					//更新说明框的行
					if (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] != -1) {
						Screen.gaugeTop.setText(Texts.descriptions[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor]]);
					} else {
						Screen.gaugeTop.setText("- 空 -");
					}
					Screen.resetScroll();
				}
			}
		} else if (direction == 1) {

			if ((Screen.tickCounter % 3) == 1) {
				Screen.recordList.scrollBy(8);
				if (PartyStats.options[PartyStats.slotIds[memberIndex]] != null) {
					//更新说明框的行
					if (PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor] != -1) {
						Screen.gaugeTop.setText(Texts.descriptions[PartyStats.slotIds[memberIndex]][PartyStats.options[PartyStats.slotIds[memberIndex]][Screen.recordList.cursor]]);
					} else {
						Screen.gaugeTop.setText("- 空 -");
					}
					Screen.resetScroll();
				}
			}
		}

		//自动滚动
		if (Screen.gaugeTop.getLength() > Screen.gaugeTop.viewHeight) {
			Screen.adjustScroll(false, 1);
			Screen.scrollUp();
			if (Screen.scrollOffset == Screen.gaugeTop.getLength()) {
				Screen.resetScroll();
				Screen.scrollOffset = -Screen.gaugeTop.viewHeight;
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
		
		if (Screen.state == -10) {
			return;
		}
		
		//设置点阵
		rowHeight[1] = 16 + (Screen.padding << 1);
		// Centres five rows of rowHeight[1] + padding: padding 2 gives 20-pixel rows and 110
		// pixels in all.
		rowY[0] = (contentY + ((areaHeight - (5 * (rowHeight[1] + Screen.padding))) >> 1));

		colX[0] = originX + (Screen.padding << 1);
		widths[0] = 77 + (Screen.padding << 1);
		rowHeight[0] = BitmapFont.charHeights[0] + 9 + (Screen.padding >> 1);

		// With padding 2, (3 * 2) >> 1 is 3, doubled to 6 pixels of margin taken from what remains
		// beside widths[0].
		iconMenuId = (width - widths[0] - (((Screen.padding * 3) >> 1) << 1));
		imageIndex = 27 + BitmapFont.charWidths[0] * (("99".length()) + 1);
		iconX = originX + ((Screen.padding * 3) >> 1) + ((iconMenuId - 58) >> 1);

		//显示主角图标
		for (int i = 0; i < slotButtons.length; i++) {
			slotButtons[i].currentFrame = 0;
			
			if (PartyStats.ready[i] == 0) {
				slotButtons[i].setAnimation(18);
			} else {
				slotButtons[i].setAnimation(4);
			}

			slotButtons[i].posX = iconX + 29;
			slotButtons[i].posY = rowY[0] + 62 - 10;
			slotButtons[i].depth = 2;
		}
		
		
		// When lastCommand is 1, the member whose id equals menuState is preselected; otherwise
		// the first occupied slot is.
		if (lastCommand == 1) {
			Screen.cursorMax = 16;
			Screen.cursorBase = 16;
			Screen.cursorStep = 4;
			
			for (int i = 0; i < 4; i++) {
				if (menuState == PartyStats.slotIds[i]) {
					memberIndex = (byte) i;
					break;
				}
			}
			
		} else {
			Screen.cursorStep = 0;
			
			for (int i = 0; i < 4; i++) {
				if (PartyStats.slotIds[i] != -1) {
					memberIndex = (byte) i;
					break;
				}
			}
		}

		dirty = false;
	}

}
