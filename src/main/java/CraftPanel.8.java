import javax.microedition.lcdui.Graphics;

/**
 * Panel with two screens that share FrameWork.recordList and FrameWork.gaugeTop. One is a sell
 * list: categories on the left and matching items on the right (paintList, handleSlotKey). The
 * other is a card slot assignment (layoutOptions, paintSlots, handleListKey).
 */
public class CraftPanel {

	private Game host;

	private int width;

	private int height;

	private int originX;

	private int originY;

	private int listY;

	private int clipY;

	public int contentY;

	public int contentHeight;

	/**
	 * 0 while browsing, 1 while the quantity dialog is open.
	 */
	private int menuState2;

	private int cursor;
	//////////////////
	//Category List
    private byte[] groupTable;

    private int visibleEnd;   //end index of the visible items in the list
    
    private byte menuState;

    /**
     * Quantity in the dialog, kept between 1 and entryIndex.
     */
    private int quantity;
    
    private ActionSlot[] entries;
    /**
     * Stock of the selected item, which is the upper limit for quantity.
     */
    private int entryIndex;
    /**
     * Unit price of the selected item, set from ItemUtil.priceOf.
     */
    private int pageIndex;
    /**
     * Total price, always recomputed as quantity * pageIndex. For example, 3 * 25 = 75.
     */
    private int pageCount;
    
	private byte selectedSlotIndex;
	private byte[] labels;
	private Sprite[] slotButtons;
	private int imageIndex;
	////////////////
	//Slots List
	public int[] rowY;
	public int[] colX;
	public int[] widths;
	private int[] rowHeight;
	private int[] columnWidths;

	private int listX;
	private int listWidth;
	public int listHeight3;
	private int itemHeight;
	private int listHeight;

	//base of counter
	private int iconMenu3;
	private int iconIndex;
	private int iconWord3;
	private int iconOne;

	private int iconX;
	private int iconMenu;

	public int count2;
	public int visibleRows;
	public byte status;

	private int cursorX;
	private int cursorY;
	private int selectedSlot;

	/**
	 * Rows of the slot list that accept currentEntry. Up and down move only among these rows.
	 */
	private byte[] commands;
	private int commandIndex;

	//selected card type
	private int selectedCardType;

	/**
	 * True while focus is on the category column, false while it is on the item list.
	 */
	private boolean confirming;

	private ActionSlot currentEntry;
	public byte answer;
	private String message;
	
	private int mode;
	private byte direction;
    private int scrollOffset;    //count 要从前面移动几个element
	
	private void paintList(Graphics g) {

		g.setClip(0, 0, 240, 320);
		
		drawTopBar(g, originX, originY, width, height);

	      drawBadge(g, originX + ((width - 27) >> 1), originY + 4 + 2, (byte) 12);
	      
        g.setClip(originX, originY, width, height);

		drawRaisedBox(g, colX[0], rowY[0], 20 + FrameWork.padding * 2, listHeight
				- 1, 1, 2);

        // Draws at most 4 category icons, and never more than the list shows rows, starting at
        // scrollOffset. Icons step by rowHeight[0] + 1, while list rows step by rowHeight[0] + 2.
        for (int i2 = scrollOffset; i2 < scrollOffset
                + Math.min(groupTable.length,
                		Math.min(4, FrameWork.recordList.visibleCount)); i2++) {
            if (i2 == cursor) {
                g.setClip(originX, originY, width, height);

                drawInsetFrame(g, colX[0] + FrameWork.padding,
                		rowY[0] + FrameWork.padding + (rowHeight[0] + 1)
                                * (i2 - scrollOffset), 20, 20, 0xF3DD9C, 0xF3DD9C,
                        0, 2);
            }
            
            drawSlotIcon(g, colX[0] + FrameWork.padding,
            		rowY[0] + FrameWork.padding + (rowHeight[0] + 1)
                            * (i2 - scrollOffset), groupTable[i2]
                            );
        }

		//set paintable region
        visibleEnd = Math.min(FrameWork.recordList.itemCount, FrameWork.recordList.topIndex
                + FrameWork.recordList.visibleCount);
        
        g.setClip(originX, originY, width, height);
        
        for (int i2 = FrameWork.recordList.visibleCount - 1; i2 >= 0; i2--) {

            drawRaisedBox(g, listX, rowY[0] + i2
                    * (rowHeight[0] + 2), listWidth, rowHeight[0], 1, 2);

            // The orange row highlight is shown only while the item list has focus and is not
            // empty.
            if(FrameWork.recordList.itemCount>0&&confirming==false){
                if (FrameWork.recordList.selectedIndex == i2 + FrameWork.recordList.topIndex) {
                    drawInsetFrame(g, listX + 2, rowY[0]
                            + i2 * (rowHeight[0] + 2) + 2, listWidth
                            - 4, rowHeight[0] - 4, 0xDC6300, 0xDC6300,
                            2, 2);
                }
            }
        }

        g.setColor(0xFFFFFF);

        for (int i2 = visibleEnd - 1; i2 >= FrameWork.recordList.topIndex; i2--) {
        	
            boolean bSelected = false;

            if(i2==FrameWork.recordList.selectedIndex) {
            	bSelected = true;
            }
            
            // Text is centred vertically in its row. For example, a 20 px row with a 14 px font
            // starts the text 3 px down.
            TextUtil.drawText(g, FrameWork.recordList.items[i2].columns[0],
                    listX + FrameWork.padding, rowY[0] + (i2 - FrameWork.recordList.topIndex)
                            * (rowHeight[0] + 2)
                            + ((rowHeight[0] - FrameWork.largeFont.getHeight()) >> 1), columnWidths[0],
                    rowHeight[0], Graphics.TOP | Graphics.LEFT,bSelected);
            TextUtil.drawText(g, FrameWork.recordList.items[i2].columns[1],
                    listX + listWidth - FrameWork.padding - columnWidths[1], rowY[0] + (i2 - FrameWork.recordList.topIndex)
                            * (rowHeight[0] + 2)
                            + ((rowHeight[0] - FrameWork.largeFont.getHeight()) >> 1), columnWidths[1],
                    rowHeight[0], Graphics.TOP | Graphics.RIGHT, bSelected);
                                  
        }

        g.setClip(originX, originY, width, height);
        
        // The scroll bar appears only when there are more rows than fit in view.
        if (FrameWork.recordList.itemCount > FrameWork.recordList.visibleCount) {
            // draw scroll bar
        	drawScrollBar(g, listX + listWidth + FrameWork.padding, rowY[0] + (FrameWork.padding << 2), 8,
        			listHeight - (FrameWork.padding << 3), FrameWork.recordList.topIndex, FrameWork.recordList.itemCount,
        			FrameWork.recordList.visibleCount);
        }

 ////////////////////////////////////     
		drawRaisedBox(g, colX[0], rowY[0] + listHeight, width - (colX[0] - originX << 1), (FrameWork.rowHeight + FrameWork.padding) << 1, 1,
				2);

       // The description box is painted while the category column has focus, or when the item list
       // has rows to describe.
       if(confirming||(!confirming&&FrameWork.recordList.itemCount>0)){  
    	   
        g.setClip(colX[0] + FrameWork.padding, rowY[0] + listHeight + FrameWork.padding, width - (FrameWork.padding << 1),
        		FrameWork.gaugeTop.viewHeight);

        FrameWork.gaugeTop.paint(g, colX[0] + FrameWork.padding, rowY[0]
                 + listHeight + FrameWork.padding - FrameWork.scrollOffset);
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
            // handleSlotKey.
            g.drawString(new StringBuffer().append(quantity).toString(), originX + (width >> 1), clipY + (FrameWork.rowHeight << 1)
                     + (FrameWork.textOffset), Graphics.TOP | Graphics.HCENTER);

             // draw number keys
            int tX = originX + ((width - 8) >> 1);
             int tY = clipY + (FrameWork.rowHeight << 1);

            // up arrow (x2)
            drawArrow(g, tX, tY - 2, 8, 2, 0, 0xF3DD9C, 0xF3DD9C);
            drawArrow(g, tX, tY - 2 - 2 - 1, 8, 2, 0, 0xF3DD9C, 0xF3DD9C);

            // down arrow (x2)
            drawArrow(g, tX, tY + FrameWork.rowHeight, 8, 2, 2, 0xF3DD9C, 0xF3DD9C);
            drawArrow(g, tX, tY + FrameWork.rowHeight + 2 + 1, 8, 2, 2, 0xF3DD9C, 0xF3DD9C);

            // arrow on the left side
            drawArrow(g, tX - 16, tY + ((FrameWork.rowHeight - 8) >> 1), 4, 8, 3, 0xF3DD9C,
            		0xF3DD9C);

            // arrow on the right side
            drawArrow(g, tX + 16, tY + ((FrameWork.rowHeight - 8) >> 1), 4, 8, 1, 0xF3DD9C,
            		0xF3DD9C);
 
            g.setColor(0xFFFFFF);

            g.drawString(new StringBuffer().append("总共:").append(pageCount).toString(), originX + (width >> 1), tY
                    +  (FrameWork.rowHeight << 1) + (FrameWork.textOffset),
                    Graphics.TOP | Graphics.HCENTER);                      
        }
  
        FrameWork.drawButton(g,originX + FrameWork.padding, originX + width - FrameWork.padding, originY + height - FrameWork.padding,
				(byte) 2);
        // The confirm button is shown only while the item list has focus.
        if(confirming==false){
            FrameWork.drawButton(g,originX + FrameWork.padding, originX + width - FrameWork.padding, originY + height - FrameWork.padding,
            		(byte) 1);        	
        }

	}


	/**
	 * Key handler for the sell screen. Codes used: 2 up, 4 left, 5/10 confirm, 6 right, 8 down, 11
	 * cancel.
	 */
	private void handleSlotKey(int key) {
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
                    	// out. Each row keeps its index in Player.items as dataIndex.
                    	FrameWork.recordList.clear();
                    	entries=null;
                        String[] caItemInfo = new String[2];
                        if (Player.itemCount > 0) {
                            for (int i = 0; i < Player.itemCount; i++) {
                            	if(Player.items[i]!=null&&Player.items[i].category==ItemUtil.categoryOf(groupTable[cursor])
                            			&&Player.items[i].state!=3) {
                                    appendEntry(entries, Player.items[i]);
                                    caItemInfo[0] = Texts.itemNames[Player.items[i].typeId];
                                    caItemInfo[1] = new StringBuffer().append("x ").append(Player.items[i].count).toString();
                                
                                    FrameWork.recordList.addItem(i, caItemInfo);
                            		
                            	}
                               
                            }
                        }
                                            
                        FrameWork.gaugeTop.setText(Texts.groupDescriptions[groupTable[cursor]]);          
                        FrameWork.resetScroll();
            			return;
                		
            		}
            	}else{
        			// In the item list, up only records direction -1 and restarts
        			// FrameWork.tickCounter. The selection is not moved here.
        			direction = -1;
    				FrameWork.tickCounter = 0;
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
                	FrameWork.gaugeTop.setText(Texts.groupDescriptions[groupTable[cursor]]);
                   
                    FrameWork.resetScroll();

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
            	
            		if(FrameWork.recordList.itemCount>0){
            			
                		// The dialog opens only for an item with a positive price. Confirming on
                		// an item priced 0 does nothing.
                		setDialogBounds(130, FrameWork.rowHeight * 6,
								(byte) 0); 
                		
                		entryIndex = Player.items[FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex].count;
                		
                		pageIndex = ItemUtil.priceOf(Player.items[FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex]);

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
        		if(Player.removeItem(Player.items[FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex],quantity
        				)){
                    Player.money += pageCount;
                    Player.money = Math.min(999999, Player.money);  
                    
                    // the entry is sold out: drop its row and shift the later data indices
                    for (int j = FrameWork.recordList.itemCount - 1; j >= 0; j--) {
                        // This loop reads the selected row's dataIndex, so it has to run before
                        // removeItem drops that row. Only rows pointing past the removed item are
                        // decremented. For example, with rows on items 1, 4 and 6 and item 4 sold,
                        // they become 1, 5 (row dropped) and 5.
                        if (FrameWork.recordList.items[j].dataIndex > FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex) {
                        	FrameWork.recordList.items[j].dataIndex--;
                        }
                    }
                    
                    FrameWork.recordList.removeItem(FrameWork.recordList.selectedIndex);

                    // If the last row of the category was sold, focus falls back to the category
                    // column, because the item list has nothing left to select.
                    if(FrameWork.recordList.itemCount>0){
                    	selectedSlot = FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex;
                    	FrameWork.gaugeTop.setText(Texts.itemNames[Player.items[selectedSlot].typeId]);                            		
                    	FrameWork.resetScroll();

                    } else{
                    	confirming = true;               		
                    	FrameWork.gaugeTop.setText(Texts.groupDescriptions[groupTable[cursor]]);

                    	FrameWork.resetScroll();
        			
                    }
        			
        		}else{
        			
                    Player.money += pageCount;
                    Player.money = Math.min(999999, Player.money);    

                    // The stack still has items, so the row survives the rebuild. The saved
                    // selectedIndex and topIndex therefore still point at the same row, while its
                    // "x n" count is refreshed.
                    cursorX = FrameWork.recordList.selectedIndex;
                    cursorY = FrameWork.recordList.topIndex;
                               
                    // rebuild the list, keeping the selection
                	FrameWork.recordList.clear();
                	
                	entries=null;
                    String[] caItemInfo = new String[2];
                    
                    if (Player.itemCount > 0) {
                        for (int i = 0; i < Player.itemCount; i++) {
                        	if(Player.items[i]!=null&&Player.items[i].category==ItemUtil.categoryOf(groupTable[cursor])
                        			&&Player.items[i].state!=3) {
                                appendEntry(entries, Player.items[i]);
                                caItemInfo[0] = Texts.itemNames[Player.items[i].typeId];
                                caItemInfo[1] = new StringBuffer().append("x ").append(Player.items[i].count).toString();
                            
                                FrameWork.recordList.addItem(i, caItemInfo);
                        		
                        	}
                           
                        }
                    }
                    
                    FrameWork.recordList.selectedIndex = cursorX;
                    FrameWork.recordList.topIndex = cursorY;
                    
                	selectedSlot = FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex;
                	FrameWork.gaugeTop.setText(Texts.itemNames[Player.items[selectedSlot].typeId]);                            		
                	FrameWork.resetScroll();
                	
        		}
        		
            	// Both outcomes close the quantity dialog.
            	menuState2 = 0;
        	}
            break;

        case 6: // right
            if (menuState2 == 0) {
            	// Right moves focus to the item list, but only if the category has items.
            	if(confirming==true&&FrameWork.recordList.itemCount>0){
              		
                	confirming = false;               		
                	selectedSlot = FrameWork.recordList.items[FrameWork.recordList.selectedIndex].dataIndex;
                	FrameWork.gaugeTop.setText(ItemUtil.describe(Player.items[selectedSlot]));
                	FrameWork.resetScroll();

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
            			if(scrollOffset+FrameWork.recordList.visibleCount<groupTable.length&&cursor==scrollOffset+FrameWork.recordList.visibleCount-1){
            				scrollOffset++;
            			}
                    	FrameWork.recordList.clear();
                    	entries=null;
                        String[] caItemInfo = new String[2];
                        if (Player.itemCount > 0) {
                            for (int i = 0; i < Player.itemCount; i++) {
                            	if(Player.items[i]!=null&&Player.items[i].category==ItemUtil.categoryOf(groupTable[cursor])
                            			&&Player.items[i].state!=3) {
                                    appendEntry(entries, Player.items[i]);
                                    caItemInfo[0] = Texts.itemNames[Player.items[i].typeId];
                                    caItemInfo[1] = new StringBuffer().append("x ").append(Player.items[i].count).toString();
                                
                                    FrameWork.recordList.addItem(i, caItemInfo);
                            		
                            	}
                               
                            }
                        }
            			
                        FrameWork.gaugeTop.setText(Texts.groupDescriptions[groupTable[cursor]]);          
                        FrameWork.resetScroll();
            			return;
            			
            		}
            	}else{
        			// In the item list, down only records direction 1 and restarts
        			// FrameWork.tickCounter.
        			direction = 1;
    				FrameWork.tickCounter = 0;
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
            // host.screen = 41.
            if (menuState2 == 1) {
            	menuState2 = 0;
            	
            	return;
            } else if(menuState2==0){
				host.screen = 41;
				unload();
     			
			}
            break;
		}
		
	}


	
	/**
	 * Lays out the card slot screen and fills the list with the slots of character menuState,
	 * where -1 marks an empty slot. It does nothing while FrameWork.currentState is -10.
	 */
	private void layoutOptions(){

        if(FrameWork.currentState==-10) {
			return;
		}

        cursorX = FrameWork.recordList.selectedIndex;
        cursorY = FrameWork.recordList.topIndex;
        
        listWidth = 77 + (FrameWork.padding << 1);
        listX = originX + width - (FrameWork.padding << 2) - listWidth;
        
        itemHeight = FrameWork.rowHeight + FrameWork.padding;
		
		int newListHeight3 = contentHeight - (itemHeight << 1);
		// The list gets at most 4 rows of itemHeight + 2, with two item heights kept back for the
		// details box. For example, a contentHeight of 200 and an itemHeight of 20 leave 160,
		// which fits 7 rows but is capped at 4, giving 88. That is centred 36 px down.
		listHeight3 = (itemHeight + 2) * Math.min(4, newListHeight3 / (itemHeight + 2));

        listY = contentY + ((newListHeight3 - listHeight3) >> 1);
        
        //Item Select
        widths[0] = 58;
        rowY[0] = listY;
		// Centres the 58 px slot panel in the space left of the list.
		colX[0] = originX + ((width - (listX - originX) - (FrameWork.padding << 2) - widths[0]) >> 1);

		// The counter width is 27 plus three glyph widths: room for two digits plus one.
		imageIndex=27+BitmapFont.charWidths[0]*("99".length()+1);

		slotButtons[labels[selectedSlotIndex]].frame = 0;

		if(Player.appearances[menuState]==0){
			slotButtons[labels[selectedSlotIndex]].setAction(18);			
		}else{
			slotButtons[labels[selectedSlotIndex]].setAction(4);			

		}
		
		slotButtons[labels[selectedSlotIndex]].x = (colX[0] + 29);
		slotButtons[labels[selectedSlotIndex]].y = (rowY[0] + 62 - 10);
		slotButtons[labels[selectedSlotIndex]].anchor = 2;
		
        
//2. Record List
        columnWidths = new int[1];

        columnWidths[0] = listWidth - FrameWork.padding;
				
        
        FrameWork.recordList.setup(listWidth, listHeight3, FrameWork.largeFont, listWidth - (FrameWork.padding << 1),
        		itemHeight, 2,
				columnWidths);
        
        if(Player.skillSlots[menuState]!=null){
        	String[] caUltInfo = new String[1];
            
        	for(int i2=0;i2<Player.skillSlots[menuState].length;i2++){
        		if(Player.skillSlots[menuState][i2]!=-1){
       		
                    caUltInfo[0] = Texts.itemNames[Player.skillSlots[menuState][i2]];
        		
        		}else{
        			caUltInfo[0] = "- 空 -";
        		}
                
                FrameWork.recordList.addItem(i2, caUltInfo);
        		
        	}
        }
        
		//Details of Item
        colX[1] = originX + (FrameWork.padding << 1);
        widths[1] = width - (colX[1] - originX<< 1);
        rowY[1] = rowY[0] + listHeight3;
        
        FrameWork.gaugeTop.setSize(widths[1] - (FrameWork.padding << 1), FrameWork.rowHeight << 1);
        
        FrameWork.gaugeTop.setTextColor(0xFFFFFF);

      menuState2 = 0;  

		// rows of the slot list that accept the current entry
		commands = null;
		// Categories 2 and 3 fit only rows 0 and 1. Category 4 fits rows 2 and 3.
		switch (currentEntry.category) {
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
			FrameWork.recordList.selectedIndex=commands[commandIndex];
			
			// If the first allowed row is the last visible one, the list is scrolled down one row.
			if(FrameWork.recordList.topIndex+FrameWork.recordList.visibleCount<FrameWork.recordList.itemCount&&FrameWork.recordList.selectedIndex==FrameWork.recordList.topIndex+FrameWork.recordList.visibleCount-1){
				FrameWork.recordList.topIndex++;
			}
			
		}

      if(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex]!=-1){
      	FrameWork.gaugeTop.setText(ItemUtil.describe(
      			new ActionSlot(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex],(byte) 1)));
      }else{
      	FrameWork.gaugeTop.setText("- 空 -");

      }

      
      FrameWork.resetScroll();
      
	}

	private void paintSlots(Graphics g) {

		g.setClip(0, 0, 240, 320);

		drawTopBar(g, originX, originY, width, height);

	      drawBadge(g, originX + ((width - 72) >> 1), originY + 4 + 2, (byte) 1);

// 技能选择
        g.setClip(originX, originY, width, height);
		
		drawSunkenBox(g, colX[0], rowY[0], 58, 62);
        slotButtons[labels[selectedSlotIndex]].paint(g, 0, 0);
    
        g.setClip(originX, originY, width, height);
        		
		drawRaisedBox(g, colX[0], rowY[0]+62 - FrameWork.padding -2 , 58, 11+ (FrameWork.padding << 1), 1, 2);
        
        g.setClip(colX[0]+9,
        		rowY[0]+62 - 2,
        		40,
        		11);

      // The label image holds 11 px rows stacked vertically. Shifting it up by 11 * menuState
      // shows one row through the 40x11 clip. For example, menuState 2 shifts it up 22 px.
      g.drawImage(Assets.images[FrameWork.imgSlotLabels],
    		  colX[0]+9,
    		  rowY[0]+62 - 2 -(11*menuState),
    		  Graphics.TOP | Graphics.LEFT);
      
      // Centres the counter in the 58 px panel. The level text is right-aligned to its end.
      iconX = colX[0]+ ((58 - imageIndex) >> 1);
      iconMenu = rowY[0] +62 -2+ 11 +  FrameWork.padding;

      g.setClip(originX, originY, width, height);
      g.drawImage(
    		  Assets.images[FrameWork.imgCountIcon],
    		  iconX, 
    		  iconMenu, 
    		  Graphics.TOP | Graphics.LEFT);
      
      drawBitmapText(g, new StringBuffer().append(Player.levels[menuState]).toString(),
      		iconX + imageIndex, 
      		iconMenu - 1, originX, width, FrameWork.rowHeight,
              Graphics.TOP | Graphics.RIGHT,
              (byte) 0);        

//*******************************************************
//For SlotList
      g.setClip(originX, originY, width, height);

      for (int i2 = FrameWork.recordList.visibleCount - 1; i2 >= 0; i2--) {

          drawRaisedBox(g, listX, listY + i2
                  * (itemHeight + 2), listWidth, itemHeight, 1,
          		2);

          if (FrameWork.recordList.selectedIndex == i2 + FrameWork.recordList.topIndex) {
  	        drawInsetFrame(g, listX + 2, listY
  	                + i2 * (itemHeight + 2) + 2, listWidth - 4,
  	        		itemHeight - 4, 0xDC6300, 0xDC6300,
  	                2, 2);
          }

      }

      visibleEnd = Math.min(FrameWork.recordList.itemCount,FrameWork.recordList.topIndex
              + FrameWork.recordList.visibleCount);

		g.setColor(0xFFFFFF);
		
      System.out.println("FrameWork.listBox.iListTopIndex = " + FrameWork.recordList.topIndex);

      for (int i2 = visibleEnd - 1; i2 >= FrameWork.recordList.topIndex; i2--) {
      	// Slot rows are never drawn in the selected text style. Only the inset frame above marks
      	// the selection.
      	boolean bSelected = false;

          TextUtil.drawText(g,
        		  FrameWork.recordList.items[i2].columns[0],
        		  listX,
        		  listY + (i2 - FrameWork.recordList.topIndex)
                          * (itemHeight + 2) + ((itemHeight - FrameWork.largeFont.getHeight()) >> 1),
                  listWidth,
                  itemHeight,
                  Graphics.TOP | Graphics.HCENTER, bSelected);

      }

      g.setClip(originX, originY, width, height);
      
      if (FrameWork.recordList.itemCount > FrameWork.recordList.visibleCount) {
          // draw scroll bar
      	drawScrollBar(g, listX + listWidth + 1,
      			listY + (FrameWork.padding << 2), 8, listHeight3 - (FrameWork.padding << 3),
      			FrameWork.recordList.topIndex, FrameWork.recordList.itemCount, FrameWork.recordList.visibleCount);
          
      }

      paintCounter(g);
			
//*******************************************************
//For Right
        g.setClip(originX, originY, width, height);

		drawRaisedBox(g, colX[1], rowY[1], widths[1], (FrameWork.rowHeight + FrameWork.padding) << 1, 1, 2);
        
        g.setClip(colX[1] + FrameWork.padding, rowY[1] + FrameWork.padding, widths[1] - (FrameWork.padding << 1), FrameWork.gaugeTop.viewHeight);
        
        FrameWork.gaugeTop.paint(g, colX[1] + FrameWork.padding, rowY[1] + FrameWork.padding - FrameWork.scrollOffset);

       FrameWork.drawButton(g,originX + FrameWork.padding, originX + width - FrameWork.padding, originY + height - FrameWork.padding,
				(byte) 2);
       if(currentEntry!=null){
    	   // The confirm button is shown only while there is a card waiting to be placed.
    	   FrameWork.drawButton(g,originX + FrameWork.padding, originX + width - FrameWork.padding, originY + height - FrameWork.padding,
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
            	
                FrameWork.recordList.selectedIndex=commands[commandIndex];
                
                // Scrolls up when the selection reaches the top visible row and rows exist above
                // it.
                if(FrameWork.recordList.topIndex>0&&FrameWork.recordList.selectedIndex==FrameWork.recordList.topIndex){
            		FrameWork.recordList.topIndex--;
            	}
                
                if(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex]!=-1){
                	FrameWork.gaugeTop.setText(ItemUtil.describe(
                			new ActionSlot(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex],(byte) 1)));
                }else{
                	FrameWork.gaugeTop.setText("- 空 -");

                }

                FrameWork.resetScroll();
                
            	return ;
            	
            }
            break;
        case 8: // down
            if(commandIndex<commands.length-1){
            	commandIndex++;
            	
                FrameWork.recordList.selectedIndex=commands[commandIndex];
                
                if(FrameWork.recordList.topIndex+FrameWork.recordList.visibleCount<FrameWork.recordList.itemCount&&FrameWork.recordList.selectedIndex==FrameWork.recordList.topIndex+FrameWork.recordList.visibleCount-1){
            		FrameWork.recordList.topIndex++;
            	}
                
                if(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex]!=-1){
                	FrameWork.gaugeTop.setText(ItemUtil.describe(
                			new ActionSlot(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex],(byte) 1)));
                }else{
                	FrameWork.gaugeTop.setText("- 空 -");

                }

                FrameWork.resetScroll();
                
            	return ;
            	
            }

            break;
            
        case 5:
		case 10:
            if (currentEntry != null){
            	// put the old card back, then take the new one from the inventory
	            if(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex]!=-1){
	            	// The card already in the slot goes back to the inventory before the slot is
	            	// overwritten. After the next line its type is lost.
	            	Player.addItem(
	            			new ActionSlot(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex],(byte) 1));
	            }
                Player.skillSlots[menuState][FrameWork.recordList.selectedIndex]=(short) selectedCardType;
              
	            // One card of the new type is then taken out of the inventory. The ActionSlot is
	            // built from the slot value just written, so it has the type of selectedCardType.
	            Player.removeItem(
	            		new ActionSlot(Player.skillSlots[menuState][FrameWork.recordList.selectedIndex],(byte) 1), 1);
	            
                FrameWork.gaugeTop.setText(ItemUtil.describe(currentEntry));
                FrameWork.resetScroll();

                FrameWork.recordList.clear();

                if(Player.skillSlots[menuState]!=null){
                	String[] caUltInfo = new String[1];
                    
                	for(int i2=0;i2<Player.skillSlots[menuState].length;i2++){
                		if(Player.skillSlots[menuState][i2]!=-1){
               		
                            caUltInfo[0] = Texts.itemNames[Player.skillSlots[menuState][i2]];
                		
                		}else{
                			caUltInfo[0] = "- 空 -";
                		}
                        
                        FrameWork.recordList.addItem(i2, caUltInfo);
                		
                	}
                }
          
                // After the change, the cursor returns to the first row that accepts the card
                // category, and that row is scrolled into view if it sits on the last visible
                // line.
                FrameWork.recordList.selectedIndex=commands[0];
                
                if(FrameWork.recordList.topIndex+FrameWork.recordList.visibleCount<FrameWork.recordList.itemCount&&FrameWork.recordList.selectedIndex==FrameWork.recordList.topIndex+FrameWork.recordList.visibleCount-1){
            		FrameWork.recordList.topIndex++;
            	}

		   		Player.refreshStats(menuState);

		   		// Clearing currentEntry makes later confirm presses fall through, and paintSlots
		   		// stops drawing the confirm button.
		   		currentEntry = null;
		   		
		   		return;
            }
		
			break;
			
        case 11: // cancel
			mode = 1;
			// Cancel leaves the slot screen through switchContext with mode 1.
			switchContext(mode);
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
        g.drawImage(Assets.images[FrameWork.imgMoney],
        		iconMenu3 + FrameWork.padding +2, 
        		iconIndex + ((iconOne - 15) >> 1), 
        		Graphics.TOP | Graphics.LEFT);
        

        drawBitmapText(g, new StringBuffer().append(Player.money).toString(), iconMenu3 + iconWord3 - FrameWork.padding -2, 
        		iconIndex + ((iconOne - BitmapFont.charHeights[1]) >> 1),
        		iconMenu3, 
        		iconWord3, 
        		iconOne, 
        		Graphics.TOP | Graphics.RIGHT, 
        		(byte) 1);        

	}

}
