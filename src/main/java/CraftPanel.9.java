import javax.microedition.lcdui.Graphics;

public class CraftPanel {

	private int width;
	private int height;
	private int originX;
	private int originY;
	public int[] colX;
	public int[] rowY;
	public int[] widths;
	public int mode;
	public byte phase;
	public int contentY;
	public int areaHeight;
	private byte[] groupTable;
	private int cursor;
	public byte[] actionList;
	private int boxX;
	private int listTop;
	private int cardFlag;
	private int listHeight2;
	private int labelY;
	public int actionIndex;
	private int labelWidth;
	private int[] columnWidths;
	private int visibleEnd;
	private int[] indexMap;
	private int listX;
	private int listWidth;
	public int listHeight3;
	private int[] groupRange;
	private boolean[] canCraft;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int anchorIndex;
	private String message;
	private byte dialogType;
	public byte answer;
	private byte lastKey;
	private int bandCount1;
	private int bandCount2;
	private int bandCount3;
	private int bandCount4;
	private int bandCount5;
	private static int bonusScore;
	private byte flagByte;
	public boolean active;

	public static int randomBelow(int a) {
		// Returning early avoids a division by zero.
		if (a == 0) {
			return 0;
		} else {
			// The remainder is smaller in size than a, so abs cannot overflow. The result is
			// 0..|a|-1, and a negative a behaves like its absolute value.
			return Math.abs(ScreenHolder.random.nextInt() % a);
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
				if (ScreenHolder.categoryImage != -1) {
					// Each image is a vertical strip of 12-pixel frames. Shifting it up by
					// actionList[c] frames under a one-frame clip shows only that frame.
					g.setClip(boxX + (cardFlag - 25 >> 1), b, 25, 12);
					g.drawImage(ImageBank.images[ScreenHolder.categoryImage], boxX + (cardFlag - 25 >> 1),
							b - actionList[c] * 12, 20);
				}
			} else {
				// Label frames are 11 pixels tall, which matches the 11 used for the row offset
				// above.
				g.setClip(boxX + (cardFlag - 40 >> 1), b, 40, 11);
				g.drawImage(ImageBank.images[ScreenHolder.labelImage], boxX + (cardFlag - 40 >> 1),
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
			byte[] f = new byte[AttrTable.materialIds[d].length];
			// With no items, f keeps its zero defaults, so every recipe that has materials is
			// marked not craftable. A recipe with no materials leaves e at 1 and is still
			// craftable.
			if (ActionTable.itemCount > 0) {
				for (int g = AttrTable.materialIds[d].length - 1; g >= 0; g--) {
					f[g] = 0;
					for (int h = 0; h < ActionTable.itemCount; h++) {
						if (ActionTable.items[h] != null && ActionTable.items[h].id == AttrTable.materialIds[d][g]
								&& ActionTable.items[h].count >= AttrTable.materialCounts[d][g]) {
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
			a[0] = Strings.itemNames[AttrTable.nameIndex[indexMap[n]]];
			ScreenHolder.recordList.setRow(n, a);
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
	 * Centres a box of width a and height b; b is kept in anchorIndex as the content height.
	 */
	public final void setDialogBounds(int a, int b, byte c) {
		clipX = originX + (width - a >> 1);
		clipWidth = a;
		clipY = contentY + (areaHeight - b >> 1);
		anchorIndex = b;
		dialogType = c;
	}

	public final void setDialogText(String a) {
		message = a;
	}

	public final void drawDialog(Graphics g, boolean a, boolean b) {
		// The frame reaches one margin above and below the content.
		drawBeveledFrame(g, clipX, clipY - ScreenHolder.margin, clipWidth, anchorIndex + (ScreenHolder.margin << 1));
		g.setFont(ScreenHolder.mainFont);
		if (dialogType == 1) {
			// Type 1 is a yes/no dialog: answer 0 highlights the first row under the message and 1
			// the second.
			drawInsetFrame(g, clipX + 2, clipY + ScreenHolder.lineHeight * (answer + 1), clipWidth - 4,
					ScreenHolder.lineHeight, 14443264, 14443264, 0, 0);
		}
		g.setColor(16777215);
		if (message != null) {
			g.drawString(message, originX + (width >> 1), clipY + ScreenHolder.textOffsetY, 17);
		}
		if (dialogType == 1) {
			g.drawString("是", originX + (width >> 1), clipY + ScreenHolder.lineHeight + ScreenHolder.textOffsetY, 17);
			g.drawString("否", originX + (width >> 1), clipY + (ScreenHolder.lineHeight << 1)
					+ ScreenHolder.textOffsetY, 17);
		} else if (dialogType == 0) {
			if (a) {
				ScreenHolder.drawButton(g, clipX + ScreenHolder.margin, clipX + clipWidth - ScreenHolder.margin,
						clipY + anchorIndex, (byte) 1);
			}
			if (b) {
				ScreenHolder.drawButton(g, clipX + ScreenHolder.margin, clipX + clipWidth - ScreenHolder.margin,
						clipY + anchorIndex, (byte) 2);
			}
		}
	}

	private static String describeRequirements(int a) {
		// Materials are joined with "，" and "和" before the last, so three give "nA，nB和nC".
		String b = "需要:%n%";
		for (int c = 0; c < AttrTable.materialIds[a].length; c++) {
			if (AttrTable.materialIds[a].length > 1) {
				if (c == AttrTable.materialIds[a].length - 1) {
					b = b + "和";
				} else if (c != 0) {
					b = b + "，";
				}
			}
			b = b + AttrTable.materialCounts[a][c] + "个" + Strings.itemNames[AttrTable.materialIds[a][c]];
		}
		return b;
	}

	private void initScoreView() {
		String[] a = new String[1];
		// The list takes three quarters of the width and is centred horizontally.
		listWidth = width - (width >> 2);
		listHeight3 = height - ScreenHolder.lineHeight * 3 - 15 - 26 - ScreenHolder.margin;
		listX = (width - listWidth >> 1) + originX;
		columnWidths = new int[1];
		columnWidths[0] = ScreenHolder.mainFont.stringWidth(Strings.scoreMenu[0]);
		widths[0] = width - (ScreenHolder.margin << 2);
		ScreenHolder.recordList.init(widths[0], listHeight3, ScreenHolder.mainFont, listWidth,
				ScreenHolder.lineHeight, 2, columnWidths);
		for (int b = 0; b < Strings.scoreMenu.length; b++) {
			a[0] = Strings.scoreMenu[b];
			ScreenHolder.recordList.setRow(b, a);
		}
		lastKey = 0;
		System.out.println("----------------- state score main ------------");
	}

	private void drawScoreScreen(Graphics g) {
		int a = this.listWidth;
		int b = ScreenHolder.lineHeight + ScreenHolder.margin;
		int c = 240 / 2 - a / 2 + 2;
		int d = originY + 40;
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		drawTopBar(g, originX, originY, width, height);
		drawSlotIcon(g, originX + (width - 72 >> 1), originY + 6, (byte) 9);
		g.setClip(0, 0, 240, 320);
		for (int e = ScreenHolder.recordList.visibleRows - 1; e >= 0; e--) {
			// Rows are spaced by one box height plus two margins.
			drawRaisedBox(g, c, d + e * (b + (ScreenHolder.margin << 1)), a, b, 1, 2);
			if (ScreenHolder.recordList.rowCount > 0
					&& ScreenHolder.recordList.selected == ScreenHolder.recordList.firstVisible + e) {
				drawInsetFrame(g, c + 2, d + e * (b + (ScreenHolder.margin << 1)) + 2, listWidth - 4, b - 4, 14443264,
						14443264, 2, 2);
			}
		}
		g.setColor(16777215);
		// Clamped so the last page does not run past rowCount.
		visibleEnd = Math.min(ScreenHolder.recordList.rowCount,
				ScreenHolder.recordList.firstVisible + ScreenHolder.recordList.visibleRows);
		for (int f = visibleEnd - 1; f >= ScreenHolder.recordList.firstVisible; f--) {
			boolean g2;
			if (f == ScreenHolder.recordList.selected) {
				g2 = true;
			} else {
				g2 = false;
			}
			ItemRenderer.drawText(g, ScreenHolder.recordList.rows[f].texts[0], listX + ScreenHolder.margin + a / 4, d
					+ (f - ScreenHolder.recordList.firstVisible) * (b + (ScreenHolder.margin << 1))
					+ ScreenHolder.margin / 2 + ScreenHolder.baselineOffset, columnWidths[0], ScreenHolder.lineHeight,
					20, g2);
		}
		ScreenHolder.drawButton(g, originX + ScreenHolder.margin, originX + width - ScreenHolder.margin, originY
				+ height - ScreenHolder.margin, (byte) 2);
		ScreenHolder.drawButton(g, originX + ScreenHolder.margin, originX + width - ScreenHolder.margin, originY
				+ height - ScreenHolder.margin, (byte) 1);
	}

	private void drawResultScreen(Graphics g) {
		int a = originY - 15;
		int b = a * (Strings.resultLabels.length - 1);
		int c = height - 4;
		int d = 240 - (ScreenHolder.lineHeight << 1);
		int e = 320 - ScreenHolder.lineHeight;
		int f = ScreenHolder.lineHeight << 3;
		g.setClip(0, 0, 240, 320);
		int top = 120 + (c - 318);
		drawSunkenBox(g, 0, 120, 240, c, 318);
		if (ScreenHolder.menuSlotB >= 0) {
			// 左右两侧各取一帧
			g.setClip(2, top, 15, 15);
			g.drawImage(ImageBank.images[ScreenHolder.menuSlotB], 2, top + 2, 20);
			g.setClip(224, top, 15, 15);
			g.drawImage(ImageBank.images[ScreenHolder.menuSlotB], 209, top + 2, 20);
		}
		if (ScreenHolder.menuSlotC >= 0) {
			g.setClip(0, 0, 240, c);
			g.drawImage(ImageBank.images[ScreenHolder.menuSlotC], 70, 0, 20);
		}
		drawSlotIcon(g, originX + (width - 72 >> 1), 6, (byte) 10);
		g.setColor(16777215);
		g.setFont(ScreenHolder.mainFont);
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < Strings.resultLabels.length - 1; i++) {
			g.drawString(Strings.resultLabels[i], 25, a + (ScreenHolder.lineHeight + 8) * i, 20);
		}
		g.drawString(Strings.resultLabels[Strings.resultLabels.length - 1], 25 + ScreenHolder.lineHeight, b, 20);
		// Each count is scaled by 100 over a fixed maximum; band 2 has 27 slots, so the most it
		// can show is 2700/2700.
		g.drawString(bandCount1 * 100 + "/" + 5100, 200, a, 24);
		g.drawString(bandCount2 * 100 + "/" + 2700, 200, a + ScreenHolder.lineHeight + 8, 24);
		g.drawString(bandCount3 * 100 + "/" + 2400, 200, a + (ScreenHolder.lineHeight + 8 << 1), 24);
		g.drawString(bandCount4 * 100 + "/" + 5500, 200, a + (ScreenHolder.lineHeight + 8) * 3, 24);
		g.drawString(bandCount5 * 100 + "/" + 3100, 200, a + (ScreenHolder.lineHeight + 8 << 2), 24);
		g.drawString(ScreenHolder.recordData[191] * 100 + "/" + 9900, 200, a + (ScreenHolder.lineHeight + 8) * 5, 24);
		g.drawString(bonusScore * 100 + "", 200, b, 24);
		g.setColor(16711680);
		g.drawString(Strings.softKeys[0], 10, e + ScreenHolder.baselineOffset, 20);
		g.drawString(Strings.softKeys[1], d, e + ScreenHolder.baselineOffset, 20);
		g.setClip(0, 0, 240, 320);
		if (flagByte == 1) {
			drawBeveledFrame(g, 20, 160 - f / 2, 200, f);
			ScreenHolder.gaugeTop.draw(g, 20, 160 - f / 2 + (ScreenHolder.lineHeight << 1), 17, -1, true);
			ScreenHolder.gaugeBottom.draw(g, 20, 160 - f / 2 + ScreenHolder.lineHeight
					+ (ScreenHolder.lineHeight << 2), 17, -1, true);
		}
	}

	/**
	 * Counts the entries equal to 1 in five fixed index bands (4..53, 54..80, 81..104, 105..159,
	 * 160..190). The counters only add up here; they start from the field default of zero.
	 */
	private void tallyScores() {
		for (int a = 4; a <= 53; a++) {
			if (ScreenHolder.recordData[a] == 1) {
				bandCount1++;
			}
		}
		for (int b = 54; b <= 80; b++) {
			if (ScreenHolder.recordData[b] == 1) {
				bandCount2++;
			}
		}
		for (int c = 81; c <= 104; c++) {
			if (ScreenHolder.recordData[c] == 1) {
				bandCount3++;
			}
		}
		for (int d = 105; d <= 159; d++) {
			if (ScreenHolder.recordData[d] == 1) {
				bandCount4++;
			}
		}
		for (int e = 160; e <= 190; e++) {
			if (ScreenHolder.recordData[e] == 1) {
				bandCount5++;
			}
		}
		// Slot 191 keeps the highest value seen so far; on a tie it is rewritten with the same
		// value.
		if (ActionTable.values[0] >= ScreenHolder.recordData[191]) {
			ScreenHolder.recordData[191] = ActionTable.values[0];
		}
		bonusScore = bandCount1 + bandCount2 + bandCount3 + bandCount4 + bandCount5 + ScreenHolder.recordData[191];
		// The byte cast keeps only the low 8 bits, so a total above 127 wraps when stored, while
		// bonusScore keeps the full int sum.
		ScreenHolder.recordData[192] = (byte) (bandCount1 + bandCount2 + bandCount3 + bandCount4 + bandCount5 + ScreenHolder.recordData[191]);
		ScreenHolder.recordStore.write(1, ScreenHolder.recordData);
	}

	public static void drawLoadingProgress(Graphics g, int a, int b) {
		// b must be nonzero.
		String s = "正在加载  " + a * 100 / b + "%";
		int y = ScreenHolder.smallFont.stringWidth(s), x = ScreenHolder.smallFont.getHeight();
		int x1 = (240 - y) >> 1, y1 = (320 - x) >> 1;
		g.setClip(0, 0, 240, 320);
		g.setFont(ScreenHolder.smallFont);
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

	public CraftPanel() {
	}

}
