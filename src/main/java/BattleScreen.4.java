import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
	
	private Game 			player          = null;
	
	public int				imageIds[]		= null;

	private short			delay			= 0;
	private AnimationData	aiController	= null;
	
	private short			cooldowns[]		= null;
	
	public int 				activeIndex; 		
	
	public static byte 		defaultMode; 

	/** 所有单位 */
	public Actor            units[]         = null;
	private int 			enemyIndex;
	
	// 敌人
	private Actor            enemies[]       = null;
	private Actor           allies[]       	= null;
	
	private byte 			phase; 
	private byte 			menuState;
	
	private byte 			phase2;
	private byte 			allyCursor;
	private byte 			selectedSlot;
	
	private int 			state;
	public int 				nextState;

	public static boolean 	actionReady;
	public static boolean 	animating; 
	private static boolean  showEffects; 
	public static boolean 	battleOver;

	private static boolean 	endFlag;
	
	private short 			minHp[];
	
	public static boolean 	autoBattle2;

	private boolean 		blinkRight;
	
	private short 			frameCounter;

	private byte 			blinkPhase;

	private byte 			animTimer;

	
	/** 帧计数器数组 */
	public static int 		frameCounters[];
	
	public static int 		tickCount; 	

	private boolean 		allDead;
	private int 			panelY;
	private int 			baseX;
	private int 			height;
	private Entry 			entries[];
	private int 			listOffset;
	private int 			listSize;
	private int 			cooldown;
	private byte 			levelUpIds[];
	private byte 			menuIndex;
	private boolean 		autoBattle;
	private boolean 		autoAttackOn;
	private byte 			resultStep;
	private Actor			resultActors[]	= null;
	private byte 			reviveChoice;
	public boolean 			active;

	public final void onKeyInput( int keyCode )
	{
		// Confirm cancels auto attack before the state-specific handling runs.
		if ( keyCode == 5 && autoAttackOn )
		{
			autoAttackOn = false;
		}
		
		switch (state) {
			case 2:
				switch (keyCode) {
				case 5:{
					phase2 = allyCursor = 0;
					// 跳到第一个活着的单位
					for(byte i=0; !enemies[i].isAlive(); i++)
					{
						phase2++;
					}
					
					for(byte i=0; !units[i].isAlive(); i++)
					{
						allyCursor++;
					}
					
					switch(menuState)
					{
					case 0: // 攻击
						nextState = 3;
						// delay records which command was chosen; the targeting state branches on
						// 1 (attack roll), 4 (skill flags) and 6 (item use).
						units[activeIndex].delay = 1;
						units[activeIndex].alive = true;
						units[activeIndex].destX = 180;
						units[activeIndex].phase = 0;
						
						break;
					case 1:
						nextState = 1;
						units[activeIndex].delay = 3;
						units[activeIndex].alive = true;
						units[activeIndex].destX = 10;
						units[activeIndex].state = 6;
						break;
					case 2:
						player.menu.type = 1;
						player.nextScene = 50;
						
						units[activeIndex].delay = 6;
						units[activeIndex].alive = true;
						units[activeIndex].destX = 180;
						break;
					case 3:
						// With slotOwners[6] equal to 6 the skill command is ignored and the state
						// stays unchanged.
						if ( units[activeIndex].slotOwners[6] != 6 )
						{
							nextState = 10;
							units[activeIndex].delay = 4;
							units[activeIndex].alive = true;
						}
						else {
							return;
						}
						
						break;
					case 4:
						nextState = 1;
						units[activeIndex].delay = 7;
						units[activeIndex].alive = true;
						units[activeIndex].destX = 20;
						break;
					case 5:
						System.out.println( "item shop" );
						player.menu.type = 9;
						player.nextScene = 50;
						Game.pendingScreen = 12;
						break;
					case 6: // 直接击破
						System.out.println( "kill" );
						player.waitType = 6;
						player.stage.listener.onBattleEnd(player.waitType, player.stage);
						break;
					}
					
				} break;
				case 2:{
					// Menu moves need flags[13] set; key 2 walks 0 to 2 to 6 and 5 to 4 to 0, and
					// key 8 walks them back.
					if ( GameData.flags[13] == 0 || menuState == 6 ) return;
					
					if(menuState == 0) {
						menuState = 2;
						return;
					}
					if(menuState == 4) {
						menuState = 0;
						return;
					}
					if(menuState == 2) {
						// The kill command is unreachable for enemy kind 21 on map 31.
						if ( enemies[0].kind == 21 && Game.currentMap == 31 ) return;
						menuState = 6;
						return;
					}
					if(menuState == 5) {
						menuState = 4;
						return;
					}
				} break;
				case 3:{
					if ( GameData.flags[13] != 0 )
					{
						nextState = 1;
						autoAttackOn = true;
					}
				} break;
				case 4:{
					if ( GameData.flags[13] == 0 || menuState == 1 ) return;
					
					if(menuState == 0) {
						menuState = 1;
						return;
					}
					if(menuState == 3) {
						menuState = 0;
						return;
					}
				} break;
				case 6:{
					if ( GameData.flags[13] == 0 || menuState == 3 ) return;
					
					if(menuState == 0) {
						menuState = 3;
						return;
					}
					if(menuState == 1) {
						menuState = 0;
						return;
					}
				} break;
				case 8:{
					if ( GameData.flags[13] == 0 || menuState == 5 ) return;
					
					if(menuState == 0) {
						menuState = 4;
						return;
					}
					if(menuState == 2) {
						menuState = 0;
						return;
					}
					if(menuState == 4) {
						menuState = 5;
						return;
					}
					if(menuState == 6) {
						menuState = 2;
						return;
					}
				} break;
				case 11:{
					if ( GameData.flags[13] != 0 )
					{
						// 返回
						player.nextScene = 58;
					}
				} 
				break;
				}
				
				break;
				
			case 10:

				switch (keyCode) {
				case 2:
					player.menu.handleKey(keyCode);
					break;
				case 5:{
					// Slot index comes from the shared record list; -1 in skillIds marks an empty
					// slot.
					selectedSlot = (byte) GameCanvas.recordList.selectedIndex;
					if ( units[activeIndex].skillIds[selectedSlot] != -1 )
					{
						units[activeIndex].skillId = units[activeIndex].skillIds[selectedSlot];
						useSkill(activeIndex, units[activeIndex].skillId);
						// useSkill sets mpCost; with enough mp the skill goes to targeting,
						// otherwise the menu is re-keyed and mpCost is cleared.
						if ( units[activeIndex].mp >= units[activeIndex].mpCost )
						{
							selectedSlot = 0;
							nextState = 3;
							return;
						}
						if ( units[activeIndex].skillId == 30 && Party.gold < 3000 )
						{
							player.menu.handleKey(5);
							units[activeIndex].mpCost = 0;
							return;
						}
						player.menu.handleKey(5);
						units[activeIndex].mpCost = 0;
					}
				}
					break;
				case 8:
					if ( GameData.flags[13] != 0 )
					{
						player.menu.handleKey(keyCode);
					}
					break;
				case 11:
					nextState = 2;
					selectedSlot = 0;
					units[activeIndex].alive = false;
					break;
				}

				break;
			case 3:{
				switch (keyCode) {
				case 5:{
					nextState = 1;
					switch( units[activeIndex].phase )
					{
					case 0:
						// priority holds the chosen target index: an enemy for phase 0, a unit for
						// phases 1 and 4.
						units[activeIndex].priority = phase2;
						break;
					case 1:
						units[activeIndex].priority = allyCursor;
						
						break;
					case 4:
						units[activeIndex].priority = allyCursor;
						
						break;
					}
					
					 if( units[activeIndex].delay == 1 )
					{
						// j stays 0 when no party member matches kind - 10; with several matches
						// the last one wins.
						byte j=0;
						for(byte s=0; s<Party.members.length; s++)
						{
							if ( Party.members[s]==(units[activeIndex].kind-10) )
							{
								j = s;
							}
						}
						
						if(
								(Party.members[3]==8)||
								Party.memberData[Party.members[j]][2]==111||
								Party.memberData[Party.members[j]][3]==111)
						{
							// The threshold rises from 95 to 101 when the fourth member is 8 or
							// this member carries 111 in slot 2 or 3.
							units[activeIndex].flags[0] = rollChance100(101);
						}else{
							units[activeIndex].flags[0] = rollChance100(95);
						}
					}
					
					if( units[activeIndex].delay == 4 )
					{
						for(int s=0; s<units[activeIndex].flags.length; s++)
						{
							units[activeIndex].flags[s] = getStatByType( units[activeIndex].bodyWidth );
						}
					}
					
					if( units[activeIndex].delay == 6 )
					{
						Party.useItem(units[activeIndex].target, 1);
						
						return;
					}
				} 
				break;
				case 2:
					
					if ( units[activeIndex].phase==0 )
					{
						// The guard keeps the enemy cursor from going below 0.
						if ( phase2 != 0 ) {
							phase2 = (byte) findNextUnit((byte) (phase2-1));
						}
					}
					else if ( units[activeIndex].phase==1 )
					{
						
						if ( allyCursor != 0 ) {
							
							allyCursor-=1; 
						}
					}
					break;
				case 8:
					
					if ( units[activeIndex].phase==0 )
					{
						if ( phase2 != (enemies.length-1) ) {
							phase2 = (byte) findPrevUnit((byte) (phase2+1));
						}
					}
					else if ( units[activeIndex].phase==1 )
					{
						
						// The ally cursor steps one slot at a time, including over dead units.
						if ( allyCursor != (units.length-1) ) {
							
							allyCursor+=1; 
						}
					}
					break;	
				case 11:
					if ( units[activeIndex].delay==1 )
					{
						nextState = 2;
						units[activeIndex].delay = 0;
						units[activeIndex].alive = false;
					}
					else {
						if ( units[activeIndex].delay==4 )
						{
							nextState = 10;
							units[activeIndex].delay = 4;
							
							return;
						}
						player.menu.type = 1;
						player.nextScene = 50;
						
						player.menu.setup( player.menu.type );
						units[activeIndex].delay = 6;
					}
					break;
				}
			}
				break;
				
			case 13:
				// Keys are ignored until the fade has finished.
				if ( GameCanvas.fadeTimer <= 0 )
				{
				switch (keyCode) {
				case 5:
				case 10:
					if(autoBattle)
					{
						GameCanvas.nextState = 57;
						return;
					}

					
					if ( allDead )
					{
						// Each confirm shows the next level-up entry; only the first advance
						// resizes the panel, guarded by cooldown.
						if ( levelUpIds!=null && menuIndex<levelUpIds.length-1 )
						{
							menuIndex++;
							if ( cooldown != 1 )
							{
								height = GameCanvas.rowHeight * 2;
								// Shift binds looser than minus, so this centres the panel in 320
								// pixels: rowHeight 20 gives height 40 and panelY 140.
								panelY = (320 - height >> 1);
								cooldown = 1;
								return;
							}
							
							// Break instead of falling through, so the battle is only released
							// after the last level-up entry.
							break;
						}
					}
					
					player.nextScene = Game.returnScene;
					releaseBattle();
					break;
				case 2:
				{
					if ( allDead )
					{
						 if ( GameCanvas.gaugeTop.getContentHeight()>GameCanvas.gaugeTop.viewHeight )
						 {
							 GameCanvas.adjustScroll(true,2);
						 }
					}
				}break;
				case 8:
				{
					if ( allDead )
					{
						if ( GameCanvas.gaugeTop.getContentHeight()>GameCanvas.gaugeTop.viewHeight )
						{
							GameCanvas.adjustScroll(false,2);
						}
					}
				}break;
				}
				}
				break;			
			case 15:
				switch (keyCode) {
				case 10:
					if ( resultStep == 0 )
					{
						// Each confirm drops one message; after the last, the result sprites are
						// built and resultStep jumps to 2.
						if ( player.messageIndex >= player.messageCount - 1 )
						{
							player.messageCount = 0;
							player.messageIndex = 0;
							for (int i = 0; i < resultActors.length; i++) {
								if ( player.waitType == 6 ) {
									// waitType 6 is set by the direct-kill command, so it selects
									// a different result sprite.
									resultActors[i] = new Actor((short) 290);
								}
								else {
									resultActors[i] = new Actor((short) 277);
								}
								resultActors[i].attachScene(player.spriteLayer);
								resultActors[i].state = 0;
								resultActors[i].posX = 100;
								resultActors[i].posY = 100;
								resultActors[i].setFrame(0);
							}
							resultStep = 2;
							return;
						}
						player.messages[player.messageIndex] = null;
						player.messageIndex++;
					}
					break;
				}
				break;
			case 16:
				switch (keyCode) {
				case 2:{
					// reviveChoice stays within 0 and 1; 0 ends the battle with waitType 5 and 1
					// returns to the result state.
					if(reviveChoice == 0) return;
					
					reviveChoice--;
				} break;
				case 5:{
					if ( reviveChoice == 0 )
					{
						player.waitType = 5;
						player.stage.listener.onBattleEnd(player.waitType, player.stage);
						return;
					}
					nextState = 13;
				} break;
				case 8:{
					if(reviveChoice == 1) return;
					
					reviveChoice++;
				} break;
				} 
				break;
		}
	}

	public final void onKeyRelease(int key) {
		switch(state) {
		case 10:{
			player.menu.handleKeyRelease();
		} break;
		
		}
	}

	/**
	 * 更新当前单位的攻击目标并结算伤害
	 */
	private void updateTargets() {
		// 如果固定目标已经死了
		if ( !enemies[units[activeIndex].priority].isAlive() )
		{
			// 每次都从初始位置向后走
			byte i = units[activeIndex].priority;
	        while (i < enemies.length && !enemies[i].isAlive()) {
	            i++;
	        }
	        
	        if (i >= enemies.length) {
	        	// 再从头统计一遍
	            i = 0;
	            while ( i<units[activeIndex].priority && !enemies[i].isAlive()) {
	                i++;
	            }	        	
	        }
	        
	        units[activeIndex].priority = i;
		}
		
		// allies[0] holds the current target for the damage, state and drawing code below.
		units[activeIndex].allies[0] = enemies[units[activeIndex].priority];
		
		if ( units[activeIndex].flags[0] )
		{
	        // Hit damage is d/2 + (d/2)/16 + 1 with d = attack*10 - defense*5; attack 20 and
	        // defense 10 give d = 150, so 75 + 4 + 1 = 80.
	        units[activeIndex].cooldowns[0] = (short)((units[activeIndex].maxAttack*10 - units[activeIndex].allies[0].maxDefense*5)/2 + (((units[activeIndex].maxAttack*10 - units[activeIndex].allies[0].maxDefense*5)/2)/16)+1);
		}
        
        // The floor of 10 applies whether or not the roll hit, so a stale or negative value never
        // reaches the health subtraction.
        if ( units[activeIndex].cooldowns[0] < 10 ) units[activeIndex].cooldowns[0] = 10;
        
        // Each kind from 10 to 13 stands at its own offset to the right of the target.
        if (units[activeIndex].kind == 10) {
        	units[activeIndex].posX = enemies[units[activeIndex].priority].posX + 50;
        }
        else if (units[activeIndex].kind == 11) {
        	units[activeIndex].posX = enemies[units[activeIndex].priority].posX + 32;
		}
        else if (units[activeIndex].kind == 12){
        	units[activeIndex].posX = enemies[units[activeIndex].priority].posX + 50;
        }
        else if (units[activeIndex].kind == 13){
        	units[activeIndex].posX = enemies[units[activeIndex].priority].posX + 70;
        }
        
        units[activeIndex].posY = enemies[units[activeIndex].priority].posY;
        
		// Runs once per action: phase goes 1 to 2 here and is set back to 1 only when actionReady
		// fires.
		if ( phase==1 ) {
			phase = 2;
			
			for (int i = 0; i<units[activeIndex].subChildren.length; i++) {
				units[activeIndex].subChildren[i] = new Actor((short)350);
				units[activeIndex].subChildren[i].attachScene(player.spriteLayer);
				units[activeIndex].subChildren[i].posX = enemies[units[activeIndex].priority].posX;
				units[activeIndex].subChildren[i].posY = enemies[units[activeIndex].priority].posY - 20;
				units[activeIndex].subChildren[i].state = 0;
			}
			
			byte j=0;
			for(byte s=0; s<Party.members.length; s++)
			{
				if ( Party.members[s]==(units[activeIndex].kind-10) )
				{
					j = s;
				}
			}
			
			if ( (
					(Party.members[3]==6)||
					Party.memberData[Party.members[j]][2]==110||
					Party.memberData[Party.members[j]][3]==110||
					Party.memberData[Party.members[j]][0]==28||Party.memberData[Party.members[j]][0]==30||Party.memberData[Party.members[j]][0]==34||Party.memberData[Party.members[j]][0]==37||Party.memberData[Party.members[j]][0]==39||
					Party.memberData[Party.members[j]][0]==66||Party.memberData[Party.members[j]][0]==68||Party.memberData[Party.members[j]][0]==72||Party.memberData[Party.members[j]][0]==76||
					Party.memberData[Party.members[j]][0]==41||Party.memberData[Party.members[j]][0]==44||Party.memberData[Party.members[j]][0]==47||Party.memberData[Party.members[j]][0]==51||Party.memberData[Party.members[j]][0]==55||Party.memberData[Party.members[j]][0]==58||Party.memberData[Party.members[j]][0]==62||Party.memberData[Party.members[j]][0]==65
					)&&units[activeIndex].flags[0]) {
				
				// The drain is set up only on a hit and only for the fourth member being 6, a 110
				// in slot 2 or 3, or one of the listed ids in slot 0.
				if ( enemies[units[activeIndex].priority].hitPoints >= 108 )
				{
					// At 108 or more the drain per tick is a fifth of the excess, e.g. 158 gives
					// 10 a tick and reaches the 108 floor after 5 ticks.
					units[activeIndex].targetIds[0] = (short)((enemies[units[activeIndex].priority].hitPoints-108)/5);
				}
				else {

					// Below 108 the drain per tick is (hp - (hp - 10)) / 5, which is always 2, so
					// a target at 50 loses 2 a tick until the floor of 40 set just below.
					units[activeIndex].targetIds[0] = (short)(((enemies[units[activeIndex].priority].hitPoints)-(enemies[units[activeIndex].priority].hitPoints-10))/5);
				}
				// The floor sits 10 below the current hit points and is clamped to 0, so the drain
				// never pushes a low target negative.
				minHp[0] = (short)(enemies[units[activeIndex].priority].hitPoints-10);
				
				if(minHp[0]<0) minHp[0] = 0;
			}
		}

		// The target shows state 11 while subChildren[0] is active, otherwise state 4, and only on
		// a hit.
		if ( units[activeIndex].subChildren[0].state != 0 )
		{
			if ( units[activeIndex].flags[0] ) {
				units[activeIndex].allies[0].state = 11;
			}
		}
		else {
			
			if ( units[activeIndex].flags[0] ) {
				units[activeIndex].allies[0].state = 4;
			}
		}
		
		if ( animating ) 
		{
		    // animTimer counts calls; the tenth raises actionReady, and the drain is still applied
		    // on that call.
		    animTimer++;
			if(animTimer >= 10 ){
				animating = false;
			    actionReady = true;
		
			}
			
			if ( units[activeIndex].targetIds[0] != -1 ) {
				
				if ( enemies[units[activeIndex].priority].hitPoints >= 108 ) {
					enemies[units[activeIndex].priority].hitPoints -= units[activeIndex].targetIds[0];
			
					if ( enemies[units[activeIndex].priority].hitPoints <= 108 ){
						enemies[units[activeIndex].priority].hitPoints = (short) 108;
					}	
					showEffects = true;}
				else {
					enemies[units[activeIndex].priority].hitPoints -= units[activeIndex].targetIds[0];
				
					if ( enemies[units[activeIndex].priority].hitPoints <= minHp[0] ){
						enemies[units[activeIndex].priority].hitPoints = (short) minHp[0];
					}
				}
			}
		}
		
		if ( actionReady )
		{
			actionReady = false;
			showEffects = false;
			
			phase = 1;
			
			animTimer = 0;
			
        	nextState = 1; 
        	byte j=0;
			for(byte s=0; s<Party.members.length; s++)
			{
				if ( Party.members[s]==(units[activeIndex].kind-10) )
				{
					j = s;
				}
			}
			
			// Same membership test as the phase-1 block; a hit resets timers before the unit is
			// reset.
			if (Party.members[3]==6) {
        		if ( units[activeIndex].flags[0] ) {
            		resetTimers(true);
                    
            	}	
            }
			else if ((Party.memberData[Party.members[j]][2]==110||
					Party.memberData[Party.members[j]][3]==110
					||Party.memberData[Party.members[j]][0]==28||Party.memberData[Party.members[j]][0]==30||Party.memberData[Party.members[j]][0]==34||Party.memberData[Party.members[j]][0]==37||Party.memberData[Party.members[j]][0]==39||
					Party.memberData[Party.members[j]][0]==66||Party.memberData[Party.members[j]][0]==68||Party.memberData[Party.members[j]][0]==72||Party.memberData[Party.members[j]][0]==76||
					Party.memberData[Party.members[j]][0]==41||Party.memberData[Party.members[j]][0]==44||Party.memberData[Party.members[j]][0]==47||Party.memberData[Party.members[j]][0]==51||Party.memberData[Party.members[j]][0]==55||Party.memberData[Party.members[j]][0]==58||Party.memberData[Party.members[j]][0]==62||Party.memberData[Party.members[j]][0]==65
					)&&units[activeIndex].flags[0]){
        		if ( units[activeIndex].flags[0] ) {
            		resetTimers( true );
                    
            	}				
			}
  
            resetUnit(activeIndex, true);
            units[activeIndex].allies[0].state = 4;
            
			// 如果攻击命中
    		if ( units[activeIndex].flags[0] ) {
    			// Health drops only on a hit; a miss still ends the action and resets the unit.
    			enemies[units[activeIndex].priority].health -= units[activeIndex].cooldowns[0];
    			
                byte s=0;
    			for(byte t=0; t<Party.members.length; t++)
    			{
    				// s indexes the party member matching the kind of
    				// units[enemies[enemyIndex].priority]; it stays 0 when nothing matches.
    				if ( Party.members[t]==(units[enemies[enemyIndex].priority].kind-10) )
    				{
    					s = t;
    				}
    			}
    			
                // Members with id 33 or 70 set status slot 1 on the target and id 32 sets slot 2,
                // each with duration 540.
                if ( (Party.memberData[Party.members[s]][0]==33||Party.memberData[Party.members[s]][0]==70) ) {
                	enemies[units[activeIndex].priority].cooldownTimers[1] 	= (byte) 0;
                	enemies[units[activeIndex].priority].slotOwners[1] 		= 1;
                	enemies[units[activeIndex].priority].durations[1] 		= 540;
                }
                
                if ( Party.memberData[Party.members[s]][0]==32 ) {
                	enemies[units[activeIndex].priority].cooldownTimers[2] 	= (byte) 0;
                	enemies[units[activeIndex].priority].slotOwners[2] 		= 2;
                	enemies[units[activeIndex].priority].durations[2] 		= 540;
                }               
            }
    		
    		// Kind 12 clears its child state after each action.
    		if (units[activeIndex].kind == 12){
    			units[activeIndex].subChildren[0].state = 0;
    		}
			
			return;
		}
		
	}
	
	/**
	 * 绘制战斗效果
	 */
	private void paintEffects( Graphics g ) {

		Image img = ImageBank.images[imageIds [7]]; 
		Image img2 = ImageBank.images[imageIds [12]];
		Image img3 = ImageBank.images[imageIds [16]];
		
		// 数字图片横向分为10帧
		int sw = img.getWidth()/10;
		int sh = img.getHeight();
		
		int sw2 = img2.getWidth();
		int sh2 = img2.getHeight();

		int sw3 = img3.getWidth();
		int sh3 = img3.getHeight();

		// Numbers are drawn 20 left of and 60 above the unit that enemy is aiming at.
		int posX = units[enemies[enemyIndex].priority].posX-20;
		int posY = units[enemies[enemyIndex].priority].posY-60;

		if(animating) {
			
			if ( enemies[enemyIndex].flags[0] )
			{
				// The clip is three digit frames wide, so at most three digits show.
				g.setClip(posX, posY, sw*3, sh );
				CraftPanel.drawNumber(g, img, enemies[enemyIndex].cooldowns[0], posX, posY, frameCounters[0]);
				frameCounters[0]++;
			}
			else {
				
				g.setClip(posX, posY, sw2, sh2 );
				g.drawImage( img2, posX, posY, Graphics.TOP | Graphics.LEFT );
			}
			
		}
		
		// showEffects is raised only while a target above 108 is being drained, and it is cleared
		// when the action ends.
		if ( showEffects )
		{
			if ( enemies[enemyIndex].flags[0] )
			{
				g.setClip(posX, posY, sw3, sh3 );
				g.drawImage( img3, posX, posY, Graphics.TOP | Graphics.LEFT );
			}
		}
	}
	
}
