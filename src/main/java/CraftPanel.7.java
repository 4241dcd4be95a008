import javax.microedition.lcdui.Graphics;

public class CraftPanel
{
  private Game host;
  private int width;
  private int height;
  private int originX;
  private int originY;
  public int[] colX;
  public int[] rowY;
  private int clipY;
  private int[] rowHeight;
  private int mode;
  public int count;
  private int cursorY;
  private int cursorX;
  private byte pendingFlagY;
  public byte active;
  public short itemId;
  public int contentY;
  private int listHeight;
  public int areaHeight;
  private byte[] groupTable;
  private int cursor;
  private boolean confirming;
  private byte direction;
  public byte[] actionList;
  public int actionIndex;
  private int[] columnWidths;
  private int visibleEnd;
  private int[] indexMap;
  private int listX;
  private int listWidth;
  public int listHeight3;
  private int itemHeight;
  private int menuState2;
  public int count2;
  private boolean[] canCraft;
  private String message;
  public byte answer;
  private ActionSlot[] entries;
  private ActionSlot currentEntry;
  private int pageCount;
  private int quantity;
  private int pageIndex;
  private int entryIndex;
  private int scrollOffset;
  private boolean active2;
  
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
            this.cursorX = GameCanvas.recordList.selectedIndex;
            this.cursorY = GameCanvas.recordList.firstVisible;
            GameCanvas.recordList.clear();
            loadGroup();
            GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
            GameCanvas.refreshText();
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
            this.cursorX = GameCanvas.recordList.selectedIndex;
            this.cursorY = GameCanvas.recordList.firstVisible;
            GameCanvas.recordList.clear();
            loadGroup();
            GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
            GameCanvas.refreshText();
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
        GameCanvas.refreshText();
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
          GameCanvas.gaugeTop.setText(describeRequirements(this.indexMap[GameCanvas.recordList.selectedIndex]));
          GameCanvas.refreshText();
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
        ActionSlot material = new ActionSlot(AttrTable.recipeResults[this.indexMap[GameCanvas.recordList.selectedIndex]], (byte)1);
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
          if (this.canCraft[GameCanvas.recordList.selectedIndex])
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
              GameCanvas.recordList.selectedIndex]]]);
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
            GameCanvas.recordList.selectedIndex]].length; j++) {
            ActionTable.removeItem(new ActionSlot(AttrTable.recipeMaterials[this.indexMap[
              GameCanvas.recordList.selectedIndex]][j], (byte)1), AttrTable.recipeAmounts[
              this.indexMap[GameCanvas.recordList.selectedIndex]][j]);
          }
          ActionTable.addItem(new ActionSlot(AttrTable.recipeResults[this.indexMap[GameCanvas.recordList.selectedIndex]], (byte)1));
          
          // Crafting changes the list, so the old row and top row are saved before it is rebuilt.
          // If the old top row plus visibleRows now runs past the end, both step back one, floored
          // at 0. For example, size 5, visibleRows 4 and old top 2 give top 1.
          this.cursorX = GameCanvas.recordList.selectedIndex;
          this.cursorY = GameCanvas.recordList.firstVisible;
          GameCanvas.recordList.clear();
          loadGroup();
          if (this.cursorY + GameCanvas.recordList.visibleRows > GameCanvas.recordList.size)
          {
            GameCanvas.recordList.selectedIndex = Math.max(0, this.cursorX - 1);
            GameCanvas.recordList.firstVisible = Math.max(0, this.cursorY - 1);
          }
          else
          {
            GameCanvas.recordList.selectedIndex = this.cursorX;
            GameCanvas.recordList.firstVisible = this.cursorY;
          }
          GameCanvas.gaugeTop.setText(describeRequirements(this.indexMap[GameCanvas.recordList.selectedIndex]));
          GameCanvas.refreshText();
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
    // Nothing is laid out while screenState is -10.
    if (GameCanvas.screenState == -10) {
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
    GameCanvas.recordList.configure(this.listWidth, this.listHeight, 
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
      else if ((Game.stage == 6) && (AchievementTable.records[76].status == 2) || (AchievementTable.records[77].status == 2) || 
        (AchievementTable.records[78].status == 2) || (AchievementTable.records[84].status == 2) || 
        (AchievementTable.records[85].status == 2) || (AchievementTable.records[86].status == 2)) {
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
    GameCanvas.refreshText();
    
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
    drawFrame(g, this.originX, this.originY, this.width, this.height);
    drawIcon(g, this.originX + (this.width - 27 >> 1), this.originY + 6, (byte)11);
    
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
    this.visibleEnd = Math.min(GameCanvas.recordList.size, GameCanvas.recordList.firstVisible + GameCanvas.recordList.visibleRows);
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
        (GameCanvas.recordList.selectedIndex == GameCanvas.recordList.firstVisible + i)) {
        drawInsetFrame(g, this.listX + 2, 
          this.rowY[0] + i * (this.rowHeight[0] + 2) + 2, this.listWidth - 4, 
          this.rowHeight[0] - 4, 14443264, 14443264, 2, 2);
      }
    }
    g.setColor(16777215);
    for (int i = this.visibleEnd - 1; i >= GameCanvas.recordList.firstVisible; i--) {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT. Text is centred in the row by (rowHeight - font
      // height) >> 1.
      ItemRenderer.draw(g, GameCanvas.recordList.rows[i].cells[0], this.listX + 
      
        GameCanvas.padding, 
        
        this.rowY[0] + (i - GameCanvas.recordList.firstVisible) * (this.rowHeight[0] + 2) + (this.rowHeight[0] - 
        GameCanvas.largeFont.getHeight() >> 1), this.listWidth, 
        
        this.rowHeight[0], 20, false);
    }
    g.setClip(this.originX, this.originY, this.width, this.height);
    if (GameCanvas.recordList.size > GameCanvas.recordList.visibleRows) {
      drawScrollBar(g, this.listX + this.listWidth + GameCanvas.padding, 
        this.rowY[0] + (GameCanvas.padding << 2), 8, this.listHeight - (
        GameCanvas.padding << 3), GameCanvas.recordList.firstVisible, 
        GameCanvas.recordList.size, GameCanvas.recordList.visibleRows);
    }
    drawRaisedBox(g, this.colX[0], this.rowY[0] + this.listHeight, this.width - (this.colX[0] - 
      this.originX << 1), GameCanvas.rowHeight + GameCanvas.padding << 1, 1, 2);
    // The description is drawn shifted up by GameCanvas.scrollOffset inside a clip one box high,
    // so only the scrolled window shows.
    if ((this.confirming) || (GameCanvas.recordList.size > 0))
    {
      g.setClip(this.colX[0] + GameCanvas.padding, this.rowY[0] + this.listHeight + GameCanvas.padding, this.width - (
        GameCanvas.padding << 1), GameCanvas.gaugeTop.height);
      GameCanvas.gaugeTop.draw(g, this.colX[0] + GameCanvas.padding, this.rowY[0] + this.listHeight + GameCanvas.padding - 
        GameCanvas.scrollOffset);
    }
    paintFooter(g);
    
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
            GameCanvas.refreshText();return;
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
            GameCanvas.refreshText();return;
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
          GameCanvas.refreshText();return;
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
              this.entries[GameCanvas.recordList.selectedIndex]));
            GameCanvas.refreshText();return;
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
        this.currentEntry = this.entries[GameCanvas.recordList.selectedIndex];
        this.pageIndex = SkillTable.priceOf(this.currentEntry);
        if (this.pageIndex <= ActionTable.money)
        {
          // a stack holds at most 99, so the room left caps the purchase
          if ((ActionTable.items != null) && (this.currentEntry != null)) {
            for (int i = ActionTable.items.length - 1; i >= 0; i--) {
              if (ActionSlot.compare(ActionTable.items[i], 
                this.currentEntry) == 0)
              {
                this.entryIndex = (99 - ActionTable.items[i].amount);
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
          this.host.screen.controller.show(this.host.menuMode, this.host.screen);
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
    if (GameCanvas.screenState == -10) {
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
    GameCanvas.recordList.configure(this.listWidth, this.listHeight, 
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
          
          rows[1] = ("x " + ActionTable.items[i].amount);
          GameCanvas.recordList.setRow(i, rows);
        }
      }
    }
    GameCanvas.gaugeTop.setSize(this.width - (this.colX[0] - this.originX << 1) - (GameCanvas.padding << 
      1), GameCanvas.rowHeight << 1);
    GameCanvas.gaugeTop.setColor(16777215);
    GameCanvas.gaugeTop.setText(Strings.groupDescriptions[this.groupTable[this.cursor]]);
    GameCanvas.refreshText();
    
    this.menuState2 = 0;
    this.scrollOffset = 0;
  }
}
