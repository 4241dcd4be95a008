import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle scene: action updates and effect drawing.
 */
public final class BattleScreen {

	private Game player = null;

	public int[] imageIds = null;

    private short delay = 0;

    public int activeIndex;
    public Actor[] units = null;

    private int enemyIndex;
    private Actor[] enemies = null;

    private byte phase = 0;
    private byte phase2 = 0;
    private byte allyCursor = 0;
	private int state = 0;
	public int nextState = 0;
	public static boolean actionReady = false;
    public static boolean animating = false;
    private static boolean showEffects = false;
    public static boolean battleOver = false;
    private static boolean endFlag = false;
	private short[] cooldowns;
    public static boolean sharedFlag = false;
    private boolean blinkRight = false;
    public short maxHp = 0;
    private short frameCounterShort = 0;
    private byte attackPhase = 0;
    private byte animTimer = 0;
    public static int[] frameCounters;
    public static int tickCount = 0;
	private int panelX = 0;
	private int panelY = 0;
    private int width = 0;
	private int height = 0;
    private int turnCount = 0;
    private int baseX = 0;
    private int clipHeight = 0;
    private boolean autoBattle = false;
    private byte deathPhase = 0;
    private Actor[] summons = null;
    private byte reserveIndex = 0;
    public boolean dirty = false;

	private void drawBattleSprites(Graphics g) {
		Image img = ImageBank.images[imageIds[7]];
		// The image is split into 10 equal cells; a width of 3 cells gives room for a three-cell
		// number.
		int imgWidth = img.getWidth() / 10;
		int imgHeight = img.getHeight();
		Image img2 = ImageBank.images[imageIds[12]];
		int img2Width = img2.getWidth();
		int img2Height = img2.getHeight();
		Image img3 = ImageBank.images[imageIds[16]];
		int img3Width = img3.getWidth();
		int img3Height = img3.getHeight();
		
        if(enemies[enemyIndex].phase == 0) {
			int x = units[enemies[enemyIndex].priority].posX - 20;
			int y = units[enemies[enemyIndex].priority].posY - 60;
			
			if (animating) {
                if (enemies[enemyIndex].flags[0]) {
                    g.setClip(x, y, imgWidth * 3, imgHeight);
                    CraftPanel.drawNumber(g, img, enemies[enemyIndex].cooldowns[0], x, y, frameCounters[0]);
                    frameCounters[0]++;
                }else {
					g.setClip(x, y, img2Width, img2Height);
					g.drawImage(img2, x,y, Graphics.TOP|Graphics.LEFT);
	            }				
			}
				
            if (showEffects && enemies[enemyIndex].flags[0]) {
                int sx = x;
                int sy = y;
                // Above 108 no clip is set here, so the clip left by the previous setClip call
                // applies.
                if(enemies[enemyIndex].allies[0].spawnDelay<=108)
                    g.setClip(sx, sy, img3Width, img3Height);
                g.drawImage(img3, sx, sy, Graphics.TOP | Graphics.LEFT);
			}
		}else if(enemies[enemyIndex].phase == 1){
			// In phase 1 a number is shown only for action type 37: 30% of the enemy's speed.
			if(enemies[enemyIndex].actionType == 37) {
				int x = enemies[enemyIndex].posX - 10;
				int y = enemies[enemyIndex].posY - 60;
				
				if (animating) {
					g.setClip(x, y, imgWidth * 3, imgHeight);
					CraftPanel.drawNumber(g, img, (30*enemies[enemyIndex].speed)/100, x, y, frameCounters[0]);
					frameCounters[0]++;
				}
			}
		}else if(enemies[enemyIndex].phase == 2){
			// Index i is used for units, flags, cooldowns and frameCounters alike, so those arrays
			// need at least units.length entries.
			for(int i=0;i<units.length;i++) {
				if(!units[i].isAlive())
					continue;
				int x = units[i].posX - 20;
				int y = units[i].posY - 60;
				
				if (animating) {
					if (enemies[enemyIndex].flags[i]) {
	                    g.setClip(x, y, imgWidth * 3, imgHeight);
	                    CraftPanel.drawNumber(g, img, enemies[enemyIndex].cooldowns[i], x, y, frameCounters[i]);
	                    frameCounters[i]++;
	                }else{
	                    g.setClip(x, y, img2Width, img2Height);
	                    g.drawImage(img2, x,y, Graphics.TOP|Graphics.LEFT);
	                }
				}
			}
		}
    	//Draw text panel
    	CraftPanel.drawTiledFrame(g, imageIds[11], panelX, panelY, width, height);
    	GameCanvas.gaugeTop.drawOutlinedString(g, panelX, panelY+GameCanvas.textOffset+GameCanvas.margin, Graphics.TOP|Graphics.HCENTER, -1, true);
	}
	
	//advances the active unit's attack or item action
    private void updateActions() {
    	// tickCount is static and is also advanced and reset by updateSequence.
    	tickCount++;
        if(units[activeIndex].phase == 0) {
        	//check currently targeted enemy and change target if necessary
        	if (!enemies[units[activeIndex].priority].isAlive()) {
        		// Retarget with wrap-around: search from the dead target to the end, then from 0
        		// up to it. With 4 enemies, target 2 dead, 3 dead and 0 alive, the target becomes
        		// 0. If every enemy is dead, the second loop stops at the old index and the target
        		// is left unchanged.
        		int nextAlive = units[activeIndex].priority;
        		for(;nextAlive<enemies.length;nextAlive++){
        			if(enemies[nextAlive].isAlive())
        				break;
        		}
        		if(nextAlive>=enemies.length){
        			nextAlive = 0;
        			for(;nextAlive<units[activeIndex].priority;nextAlive++){
            			if(enemies[nextAlive].isAlive())
            				break;
            		}
        		}
        		
        		// Enemy indices must fit in a byte.
        		units[activeIndex].priority = (byte)nextAlive;
        	}
            // The acting unit is placed 100 px to the right of its target.
            units[activeIndex].allies[0] = enemies[units[activeIndex].priority];
            units[activeIndex].posX = enemies[units[activeIndex].priority].posX + 100;
            units[activeIndex].posY = enemies[units[activeIndex].priority].posY;
        	//attack
            if(phase == 1) {
                phase = 2;
                units[activeIndex].state = 0xa;
                units[activeIndex].actionType = getTierIndex(units[activeIndex].target);
                for(int i=0;i<units[activeIndex].children.length;i++){
                	units[activeIndex].children[i] = new Actor(getStatByType(units[activeIndex].actionType));

                	// For action type 17, children from index 3 on use kind 288 instead.
                	if(units[activeIndex].actionType == 17 && i>=3)
                		units[activeIndex].children[i] = new Actor((short)288);
                	units[activeIndex].children[i].attachScene(player.animations);
                	// Only these kinds are anchored to the target's position; other kinds keep the
                	// position set by their constructor.
                	if(units[activeIndex].children[i].kind == 284
                		|| units[activeIndex].children[i].kind == 285
                		|| units[activeIndex].children[i].kind == 286
                		|| units[activeIndex].children[i].kind == 288)
                		units[activeIndex].children[i].posX = SkillTable.anchorX(units[activeIndex].children[i].kind,units[activeIndex].allies[0].posX);
                	if(units[activeIndex].children[i].kind == 284
                    		|| units[activeIndex].children[i].kind == 285
                    		|| units[activeIndex].children[i].kind == 286
                    		|| units[activeIndex].children[i].kind == 288)
                		units[activeIndex].children[i].posY = SkillTable.anchorY(units[activeIndex].children[i].kind,units[activeIndex].allies[0].posY);
                }
            }
            handleEvent(true);

            resetUnit(units[activeIndex].actionType, true);

			if (animating) {
				animTimer++;
				// The action resolves on the frame when animTimer reaches 10.
				if (animTimer >= 10) {
					animating = false;
					actionReady = true;
				}
			}

			if (actionReady) {
				actionReady = false;
				phase = 1;
                // This fixed damage of 100 must match the 100 drawn for item types 15–17 in
                // drawItemEffect.
                enemies[units[activeIndex].priority].hitPoints -= 100;
				nextState = 1;
				resetUnit(activeIndex, true);
                clearUnitAction(activeIndex, true);
                // -1 marks that no action is pending.
                units[activeIndex].actionType = -1;
                units[activeIndex].allies[0].state = 0x4;
				return;
			}
        }else if(units[activeIndex].phase == 1) {
        	//NOTE: we don't need to update the selected target position
        	if(phase == 1) {
                phase = 2;
                units[activeIndex].state = 0xa;
                units[activeIndex].actionType = getTierIndex(units[activeIndex].target);
                for(int i=0;i<units[activeIndex].children.length;i++){
                	units[activeIndex].children[i] = new Actor(getStatByType(units[activeIndex].actionType));
                	units[activeIndex].children[i].attachScene(player.animations);

					if (units[activeIndex].children[i].kind == 277 || units[activeIndex].children[i].kind == 278
							|| units[activeIndex].children[i].kind == 280 || units[activeIndex].children[i].kind == 283)
						units[activeIndex].children[i].posX = SkillTable.anchorX(units[activeIndex].children[i].kind, units[units[activeIndex].priority].posX);
                	if(units[activeIndex].children[i].kind == 277
                			|| units[activeIndex].children[i].kind == 278
                			|| units[activeIndex].children[i].kind == 280
                			|| units[activeIndex].children[i].kind == 283)
						units[activeIndex].children[i].posY = SkillTable.anchorY(units[activeIndex].children[i].kind, units[units[activeIndex].priority].posY);
                }
            }
			
			if (animating) {
				animTimer++;
				if (animTimer >= 10) {
					animating = false;
					actionReady = true;
				}
			}

			if (actionReady) {
				actionReady = false;
				// In this branch priority indexes units (an ally), not enemies.
				byte indexT = units[activeIndex].priority;
				Item itemT = units[activeIndex].target;
	                
				//perform action based on item id
				short type=itemT.type;
				System.out.println("currentItemName = " + type);
				switch (type){
					case 0:{
						// speed serves as the hit point cap. Integer math truncates: speed 95
						// heals 95*30/100 = 28.
						if (units[indexT].isAlive()) {
							units[indexT].hitPoints += (units[indexT].speed * 30)/ 100;
							if (units[indexT].hitPoints > units[indexT].speed)
								units[indexT].hitPoints = units[indexT].speed;
						}
					}
					break;

					case 1:{
						if (units[indexT].isAlive()) {
							units[indexT].hitPoints += (units[indexT].speed * 60)/ 100;
							if (units[indexT].hitPoints > units[indexT].speed)
								units[indexT].hitPoints = units[indexT].speed;
						}
					}
					break;

					case 2: {
						if (units[indexT].isAlive())
							units[indexT].hitPoints = units[indexT].speed;
					}break;

					case 3:{
						if (units[indexT].isAlive()) {
							// range serves as the defense cap; the gain is 30% of range,
							// truncated.
							units[indexT].defense += (units[indexT].range * 30)/ 100;
							if (units[indexT].defense > units[indexT].range)
								units[indexT].defense = units[indexT].range;
						}
					}
					break;

					case 4:{
						if (units[indexT].isAlive()) {
							units[indexT].defense += (units[indexT].range * 60)/ 100;
							if (units[indexT].defense > units[indexT].range)
								units[indexT].defense = units[indexT].range;
						}
					}
					break;

					case 5:{
						if (units[indexT].isAlive())
							units[indexT].defense = units[indexT].range;
					}break;

					// Cases 6–9 each clear one effect slot (0, 2, 1 and 6); case 10 clears slots
					// 0–2 and 6.
					case 6:{
						if (units[indexT].isAlive()) {
							units[indexT].cooldownTimers[0] = 0;
							units[indexT].durations[0] = 0;
							units[indexT].slotOwners[0] = -1;
						}
					}
					break;

					case 7:{
						if (units[indexT].isAlive()) {
							units[indexT].cooldownTimers[2] = 0;
							units[indexT].durations[2] = 0;
							units[indexT].slotOwners[2] = -1;
						}
					}
					break;

					case 8:{
						if (units[indexT].isAlive()) {
							units[indexT].cooldownTimers[1] = 0;
							units[indexT].durations[1] = 0;
							units[indexT].slotOwners[1] = -1;
						}
					}
					break;

					case 9:{
						if (units[indexT].isAlive()) {
							units[indexT].cooldownTimers[6] = 0;
							units[indexT].durations[6] = 0;
							units[indexT].slotOwners[6] = -1;
						}
					}
					break;

					case 10:{
						if (units[indexT].isAlive()) {
							for (int i = 0; i <= 2; i++) {
								units[indexT].cooldownTimers[i] = 0;
								units[indexT].durations[i] = 0;
								units[indexT].slotOwners[i] = -1;
							}
							units[indexT].cooldownTimers[6] = 0;
							units[indexT].durations[6] = 0;
							units[indexT].slotOwners[6] = -1;
						}
					}break;

					case 11:{
						if (units[indexT].isAlive())
							units[indexT].hitPoints = units[indexT].speed;

						if (units[indexT].isAlive()) {
							for (int i = 0; i <= 2; i++) {
								units[indexT].cooldownTimers[i] = 0;
								units[indexT].durations[i] = 0;
								units[indexT].slotOwners[i] = -1;
							}
							units[indexT].cooldownTimers[6] = 0;
							units[indexT].durations[6] = 0;
							units[indexT].slotOwners[6] = -1;
						}
					}break;

					case 12:{
						if (units[indexT].isAlive())
							units[indexT].defense = units[indexT].range;

						if (units[indexT].isAlive()) {
							for (int i = 0; i <= 2; i++) {
								units[indexT].cooldownTimers[i] = 0;
								units[indexT].durations[i] = 0;
								units[indexT].slotOwners[i] = -1;
							}
							units[indexT].cooldownTimers[6] = 0;
							units[indexT].durations[6] = 0;
							units[indexT].slotOwners[6] = -1;
						}
					}break;

					case 13:{
						if (units[indexT].isAlive()) {
							units[indexT].hitPoints = units[indexT].speed;
							units[indexT].defense = units[indexT].range;
						}
					}break;

					case 14:{
						// This case only acts on a dead unit: it restores both stats and sets
						// state 0x4.
						if (!units[indexT].isAlive()) {
							units[indexT].hitPoints = units[indexT].speed;
							units[indexT].defense = units[indexT].range;
							units[indexT].state = 0x4;
						}
					}break;
					
					default:break;
				}
				
				phase = 1;
				nextState = 1;
				resetUnit(activeIndex, true);
                clearUnitAction(activeIndex, true);
                units[activeIndex].actionType = -1;
                units[activeIndex].allies[0].state = 0x4;
				return;
			}
        }
        else System.out.println("item selectType error!!!");
    }
	
	private void drawItemEffect(Graphics g) {
		Image img = ImageBank.images[imageIds[7]];
		int imgWidth = img.getWidth() / 10;
		int imgHeight = img.getHeight();
		
		//draw item effect number
		short type=units[activeIndex].target.type;
		// Each amount drawn here must stay in step with the matching case in updateActions.
		if (animating) {
			if(type == 0){
				int x = units[units[activeIndex].priority].posX - 20;
			    int y = units[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].priority].isAlive()) 
	                CraftPanel.drawNumber(g, img, (units[units[activeIndex].priority].speed * 30)/ 100, x, y, frameCounters[0]);
			}else if(type == 1){
				int x = units[units[activeIndex].priority].posX - 20;
			    int y = units[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].priority].isAlive()) 
                    CraftPanel.drawNumber(g, img, (units[units[activeIndex].priority].speed * 60)/ 100, x, y, frameCounters[0]);
			}else if(type == 2){
				int x = units[units[activeIndex].priority].posX - 20;
			    int y = units[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].priority].isAlive()) 
                    CraftPanel.drawNumber(g, img, units[units[activeIndex].priority].speed, x, y, frameCounters[0]);
			}else if(type == 3){
				int x = units[units[activeIndex].priority].posX - 20;
			    int y = units[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].priority].isAlive()) 
                    CraftPanel.drawNumber(g, img, (units[units[activeIndex].priority].range * 30)/ 100, x, y, frameCounters[0]);
			}else if(type == 4){
				int x = units[units[activeIndex].priority].posX - 20;
			    int y = units[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].priority].isAlive()) 
                    CraftPanel.drawNumber(g, img, (units[units[activeIndex].priority].range * 60)/ 100, x, y, frameCounters[0]);
			}else if(type == 5){
				int x = units[units[activeIndex].priority].posX - 20;
			    int y = units[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].priority].isAlive()) 
                    CraftPanel.drawNumber(g, img, units[units[activeIndex].priority].range, x, y, frameCounters[0]);
			}else if(type>=15 && type<=17){
				int x = enemies[units[activeIndex].priority].posX - 10;
			    int y = enemies[units[activeIndex].priority].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
                CraftPanel.drawNumber(g, img, 100, x, y, frameCounters[0]);
			}
			// Only counter 0 is advanced, once per frame, whatever the type.
			frameCounters[0]++;
		}
		//Draw text panel
    	CraftPanel.drawTiledFrame(g, imageIds[11], panelX, panelY, width, height);
    	GameCanvas.gaugeTop.drawOutlinedString(g, panelX, panelY+GameCanvas.textOffset+GameCanvas.margin, Graphics.TOP|Graphics.HCENTER, -1, true);
	}
	
	private void updateSequence() {
		if(deathPhase == 2) {
			tickCount++;
			if(player.stage == 6) {
				byte[] srcS = new byte[]{2, 4, 6, 9, 11, 6, 7, 11, 5, 7, 3, 12, 13, 5, 4};
				short[] desPoints = new short[]{ 
						125,140,   100,120,  120,145, 135,160, 105,180,
                        135,200,   120,135,  80,205,  95,220, 110,185,
                        125,140,   130,155,  80,195,  115,160, 100,130};
				for(int i=1;i<srcS.length;i++){
					// Entry i of srcS is the tick on which summons[i] appears at the point
					// (desPoints[2i], desPoints[2i+1]). For example, i=3 shows on tick 9 at
					// (135,160). Equal values place several summons on the same tick. Entry 0 is
					// not a summon.
					if(srcS[i]==tickCount){
						summons[i].posX = desPoints[2*i];
						summons[i].posY = desPoints[2*i+1];
						summons[i].state = 2;
						remapCode(summons[i]);
					}
				}				
				// From tick srcS[0] (2), battleOver alternates each tick: true on even ticks,
				// false on odd ones. From tick 50 on it stays true.
				if(tickCount>=srcS[0]){
					if(tickCount%2 == 0)
						BattleScreen.battleOver = true;
					else
						BattleScreen.battleOver = false;
				}
				
				if(tickCount>=50)
					BattleScreen.battleOver = true;
					
				// Tick 50 hides every summon and starts the number animation with all per-index
				// frame counters back at 0.
				if(tickCount==50) {
					for(int i=1;i<srcS.length;i++){
						summons[i].state = 0;
						remapCode(summons[i]);
					}
					animating = true;
					for(int i=0;i<frameCounters.length;i++)
						frameCounters[i] = 0;
				}
			} else if (player.stage == 5) {
				for(int i=0;i<units.length;i++){
	                // On tick 2 every unit gets a summon on top of it, so summons needs at least
	                // units.length entries.
	                if(tickCount==2){
	                	BattleScreen.battleOver = false;
						summons[i].posX = units[i].posX;
						summons[i].posY = units[i].posY;
						summons[i].state = 2;
						remapCode(summons[i]);
	                }
				}
			}			
		
			if (animating) {
				animTimer++;
				// The end sequence uses 15 frames, compared with 10 for a normal action.
				if (animTimer >= 15) {
					animating = false;
					actionReady = true;
				}
			}

			// Stage 6 zeroes every enemy's hit points and goes to state 13. Other stages fully
			// restore every unit and go to state 1. Both paths clear the timers and tickCount so
			// the tick schedule starts over on the next run.
			if (actionReady){
				if(player.stage == 6){
					for(int i=0;i<enemies.length;i++) {
						enemies[i].hitPoints = 0;
					}
					nextState = 13;
				}else {
					for(int i=0;i<units.length;i++){
						//restore unit and clear its effect slots
						units[i].hitPoints = units[i].speed;
						units[i].defense = units[i].range;
						for (int j = 0; j <= 2; j++) {
							units[i].cooldownTimers[j] = 0;
							units[i].durations[j] = 0;
							units[i].slotOwners[j] = -1;
						}
						units[i].cooldownTimers[6] = 0;
						units[i].durations[6] = 0;
						units[i].slotOwners[6] = -1;
						units[i].state = 0x4;
					}
					nextState = 1;
				}
				animTimer = 0;
				animating = false;
				actionReady = false;
				tickCount = 0;
				dirty = false;
				autoBattle = false;
			}
		}
	}
	
	private void drawStatusPanel(Graphics g){
		Image img = ImageBank.images[imageIds[7]];
		int imgWidth = img.getWidth() / 10;
		int imgHeight = img.getHeight();
		//Draw box and text
        int ystart=GameCanvas.rowHeight*5;
        if(deathPhase == 0) {        	
            g.setClip(40,106,160,ystart);
        	CraftPanel.drawBeveledFrame(g,40,106,160,ystart);
            g.setFont(GameCanvas.largeFont);
            g.setColor(16777215);
            // The clip is widened to the full 240x320 area so the label is not cut off at the
            // frame edge.
            g.setClip(0,0,240,320);
            if(player.labels[player.labelIndex] != null)
                g.drawString(player.labels[player.labelIndex],120,106+(GameCanvas.rowHeight<<1),Graphics.TOP|Graphics.HCENTER);
            // The button sits 4 px above the bottom of the box, which is 5 rows tall and starts at
            // y=106.
            ystart+=(106-4);
            GameCanvas.drawButton(g,44,0,ystart,(byte)1);
		}else if(deathPhase == 1) {
			g.setClip(40,106,160,ystart);
        	CraftPanel.drawBeveledFrame(g,40,106,160,ystart);
            g.setFont(GameCanvas.largeFont);
            g.setColor(16777215);
            g.setClip(0,0,240,320);
            GameCanvas.gaugeTop.drawOutlinedString(g, 38, 116, Graphics.TOP | Graphics.HCENTER, -1, true);
            ystart+=(106-4);
            GameCanvas.drawButton(g,44,0,ystart,(byte)1);
		}else if(deathPhase == 2) {
			if(player.stage == 6){
				for(int i=0;i<enemies.length;i++) {
					if(enemies[i].isAlive()){
						int x = enemies[i].posX - 10;
						int y = enemies[i].posY - 60;
						
						if (animating) {
							g.setClip(x, y, imgWidth * 5, imgHeight * 2);
		                    CraftPanel.drawNumber(g, img, 99999, x, y, frameCounters[i]);
		                    frameCounters[i]++;
		                }
					}
				}
			} else {
				for(int i=0;i<units.length;i++) {
					int x = units[i].posX - 20;
					int y = units[i].posY - 60;
					
					if (animating) {
						g.setClip(x, y, imgWidth * 5, imgHeight * 2);
	                    CraftPanel.drawNumber(g, img, units[i].speed, x, y, frameCounters[i]);
	                    frameCounters[i]++;
	                }
				}
			}
		}
	}

	private void drawMenuButtons(Graphics g) {
		int boxWidth = baseX - 16;
		// The box is 8 rows tall at most and always leaves 2 rows spare. With rowHeight 20 and
		// clipHeight 200, min(160, 160) gives 160.
		height = Math.min(clipHeight - (GameCanvas.rowHeight << 1), (GameCanvas.rowHeight << 3));
		// The box is centred on (120,160), the middle of a 240x320 area.
		int bk_x = 120-boxWidth/2;
		int bk_y = 160-height/2;
    	int tx = bk_x+2;
    	int ty = bk_y+height/6;
    	int cx = bk_x+boxWidth/2;
    	int cy = ty+GameCanvas.rowHeight*3;
    	int cy2 = cy+GameCanvas.rowHeight;

		CraftPanel.drawTiledFrame(g, imageIds[11], bk_x, bk_y, boxWidth, height);
		g.setClip(bk_x, bk_y, boxWidth, height);
		GameCanvas.gaugeTop.drawOutlinedString(g, tx, ty, Graphics.TOP|Graphics.HCENTER, -1, true);
			
		// The option whose index equals reserveIndex is drawn in red; the others are drawn in
		// white.
		if(reserveIndex == 0)
			g.setColor(0xff0000);
		else
			g.setColor(0xffffff);
		g.drawString("发送短信", cx, cy, Graphics.TOP|Graphics.HCENTER);
		
		if(reserveIndex == 1)
			g.setColor(0xff0000);
		else
			g.setColor(0xffffff);
		g.drawString("退出游戏", cx, cy2, Graphics.TOP|Graphics.HCENTER);
	}

}
