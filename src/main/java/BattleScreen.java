import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
//战斗画面
public final class BattleScreen {

    private Game game = null;

    public int[] imageIds = null; // 图片
    private short imageCount; // 图片数量
    private AnimationData animations = null;
    private short[] spriteIds = null;
    public int activeIndex; // 当前可操作角色索引

    public static byte partySize;
    public Actor[] units = null;       // 自己队伍
    private int enemyIndex;                     // 可操作敌方索引
    private static byte enemyCount;
    private Actor[] enemies = null;     // 敌方
    private Actor[] effectTemplates = null;
    private byte phase;
    private byte commandCursor;
    private byte enemyCursor;
    private byte allyCursor;
    private byte selectedSlot;
    public int state;                // 当前流程子状态
    public int nextState;            // 下一流程子步骤
    public static boolean actionReady;
    public static boolean animating;
    private static boolean showEffects;
    public static boolean showBackground;
    private static boolean magicSkill;
    private short[] pushBackFloors;
    public static boolean blinkGauge;
    private boolean blinkRight;
    public short blinkTicks;
    private short frameCounter;
    private byte initiativeTimer;
    private byte fleeFailedTimer;
    private byte animTimer;
    public static int[] frameCounters;
    public static int tickCount;
    private int hintX;
    public boolean won;
    private short goldWon;
    private short[] expWon;
    private int panelX;
    private int panelY;
    private int width;
    private int height;
    private ActionSlot[] lootItems; // 战斗奖励
    private ActionSlot[] enemyLoot;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int resultPage;
    private byte[] levelUpIds;
    private byte levelUpIndex;
    private boolean defeated;
    private boolean autoAttackOn;
    private int barOffset;
    private int elapsedFrames;
    private int loadingFrames;
    private byte sceneIndex;
    private byte deathPhase;

    private Actor[] summons = null;
    private byte reserveIndex;
    public boolean dirty;


    private static final int STATE_PLAYING = 2;
    private static final int STATE_ATTACK = 5;
    private static final int STATE_HIT = 11;
    private static final int STATE_KO = 12;

    private static final int COMMAND_DEFEND = 3;

    private static final int ACTION_AOE = 5;

    public BattleScreen(Game owner) {
        game = owner;
        clipWidth = 176;
        clipHeight = 208;
        // Centres the clip area on a 240x320 screen: (240 - 176) >> 1 = 32 and (320 - 208) >> 1 =
        // 56.
        clipX = (240 - clipWidth) >> 1;
        clipY = (320 - clipHeight) >> 1;
    }

    public final void init() {
        int index = 0;
        Game.inBattle = true;
        levelUpIds = null;
        for (int i = 0; i < ActionTable.levelUp.length; i++) {
            ActionTable.levelUp[i] = false;
        }
        autoAttackOn = false;
        defeated = false;
        // At most three members fight; units and the id list are sized to this count.
        if (ActionTable.memberCount > 3) {
            partySize = 3;
        } else {
            partySize = ActionTable.memberCount;
        }
        enemyCount = game.enemyCount;
        if (animations == null) {
            animations = new AnimationData();
        }
        units = new Actor[partySize];
        enemies = new Actor[enemyCount];
        effectTemplates = game.effectTemplates;
        // Party ids come first, enemy ids after, so units[i] reads spriteIds[i] for i below
        // partySize. Only formation entries from 0 to 3 among the first three slots count.
        spriteIds = new short[partySize + enemyCount];
        for (short s = 0; s < 3; s++) {
            if (ActionTable.partySlots[s] >= 0 && ActionTable.partySlots[s] <= 3) {
                spriteIds[index++] = ActionTable.characterIds[ActionTable.partySlots[s]];
            }
        }
        for (short s = 0; s < enemyCount; s++) {
            spriteIds[index++] = game.enemyIds[s];
        }
        animations.load(spriteIds.length, spriteIds);
        for (int i = 0; i < partySize; i++) {
            units[i] = new Actor(spriteIds[i]);
            units[i].attachScene(animations);
            // A lone member uses row 3 of partyPositions instead of row 0.
            if (partySize == 1) {
                units[i].startX = BattleData.partyPositions[3][0];
                units[i].startY = BattleData.partyPositions[3][1];
            } else {
                units[i].startX = BattleData.partyPositions[i][0];
                units[i].startY = BattleData.partyPositions[i][1];
            }
            units[i].posX = units[i].startX;
            units[i].posY = units[i].startY;
            units[i].dx = 0;
            units[i].dy = 0;
            units[i].setAnimation(1);
            // Dead members start in state 12, living ones in state 4.
            if (!units[i].isAlive()) {
                units[i].state = STATE_KO;
            } else {
                units[i].state = 4;
            }
            // With initiative 1 the party starts with 72 plus randomBelow(36) action points;
            // otherwise they keep what the Actor constructor gave them.
            if (game.initiative == 1) {
                units[i].partyGauge = (short) (72 + CraftPanel.randomBelow(36));
                units[i].gaugeStart = units[i].partyGauge;
            }
        }
        activeIndex = 0;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Actor(game.enemyIds[i]);
            enemies[i].attachScene(animations);
            if (enemyCount == 1) {
                enemies[i].startX = BattleData.enemyPositions[3][0];
                enemies[i].startY = BattleData.enemyPositions[3][1];
            } else {
                enemies[i].startX = BattleData.enemyPositions[i][0];
                enemies[i].startY = BattleData.enemyPositions[i][1];
            }
            enemies[i].state = 4;
            enemies[i].posX = enemies[i].startX;
            enemies[i].posY = enemies[i].startY;
            enemies[i].setAnimation(1);
            // With initiative -1 enemies wait 72 plus randomBelow(36), otherwise only
            // randomBelow(36).
            if (game.initiative == -1) {
                enemies[i].enemyGauge = (short) (72 + CraftPanel.randomBelow(36));
            } else {
                enemies[i].enemyGauge = (short) CraftPanel.randomBelow(36);
            }
            // Type 96 gets a fixed delay of 179 and a fixed offset. gaugeStart is set after this,
            // so it records the final delay.
            if (enemies[i].kind == 96) {
                enemies[i].enemyGauge = 179;
                enemies[i].pinned = true;
                enemies[i].offsetX = 0;
                enemies[i].anchorY = 8;
            }
            enemies[i].gaugeStart = enemies[i].enemyGauge;
        }
        enemyIndex = 0;
        phase = 1;
        state = 0;
        nextState = 14;
        commandCursor = 0;
        enemyCursor = 0;
        selectedSlot = 0;
        actionReady = false;
        showEffects = false;
        animating = false;
        magicSkill = false;
        blinkGauge = false;
        blinkRight = false;
        blinkTicks = -1;
        frameCounter = -1;
        pushBackFloors = new short[3];
        for (int i = 0; i < pushBackFloors.length; i++) {
            pushBackFloors[i] = 0;
        }
        fleeFailedTimer = 0;
        animTimer = 0;
        frameCounters = new int[3];
        for (int i = 0; i < frameCounters.length; i++) {
            frameCounters[i] = 0;
        }
        tickCount = 0;
        won = true;
        expWon = new short[4];
        for (int i = 0; i < expWon.length; i++) {
            expWon[i] = 0;
        }
        showBackground = true;
        hintX = 240;
        deathPhase = 0;
        reserveIndex = 0;
        // Fifteen effect actors of type 290 are made here, using effectData instead of the battle
        // animation data.
        summons = new Actor[15];
        for (int i = 0; i < summons.length; i++) {
            summons[i] = new Actor((short) 290);
            summons[i].attachScene(game.effectData);
            summons[i].state = 0;
            summons[i].posX = 100;
            summons[i].posY = 100;
            summons[i].setAnimation(0);
        }
        dirty = false;
    }

    // 进入新的流程子状态时做一次初始化
    public final void updateState() {
        // Setup runs only on the step where nextState differs from state; state is copied at the
        // end, so each sub-state's setup runs once per entry and re-entering the same state does
        // nothing.
        if (nextState == state) {
            return;
        }
        switch (nextState) {
            case 2:
                if (blinkRight) {
                    blinkRight = false;
                }
                break;
            case 3:
                frameCounter = 0;
                break;
            case 5:
                units[activeIndex].state = STATE_ATTACK;
                break;
            case 6:
                enemies[enemyIndex].state = STATE_ATTACK;
                break;
            case 7:
                // Panel width is the larger of the name width and (image width / 3) << 2, plus
                // four paddings. Example: name 40, image 48, padding 4: max(40, 64) + 16 = 80, so
                // panelX = (240 - 80) / 2 = 80.
                width = Math.max(GameCanvas.largeFont.stringWidth(SkillTable.getName(units[activeIndex].actionType)),
                        ImageBank.images[imageIds[11]].getWidth() / 3 << 2)
                        + (GameCanvas.padding << 2);
                height = GameCanvas.rowHeight;
                panelX = (240 - width) / 2;
                panelY = 64;
                GameCanvas.textPane.setSize(width, height);
                GameCanvas.textPane.setColor(16777215);
                GameCanvas.textPane.setText(SkillTable.getName(units[activeIndex].actionType));
                break;
            case 8:
                width = Math.max(GameCanvas.largeFont.stringWidth(SkillTable.getName(enemies[enemyIndex].actionType)),
                        ImageBank.images[imageIds[11]].getWidth() / 3 << 2)
                        + (GameCanvas.padding << 2);
                height = GameCanvas.rowHeight;
                panelX = (240 - width) / 2;
                panelY = 64;
                GameCanvas.textPane.setSize(width, height);
                GameCanvas.textPane.setColor(16777215);
                GameCanvas.textPane.setText(SkillTable.getName(enemies[enemyIndex].actionType));
                break;
            case 9:
                System.out.println("---------------init retreat-------------");
                break;
            case 10:
                // Stopping first makes play start the sound again even if it is already playing.
                game.sound.stop();
                game.sound.play();
                break;
            case 11:
                width = Math.max(GameCanvas.largeFont.stringWidth(Strings.itemNames[units[activeIndex].item.id]),
                        ImageBank.images[imageIds[11]].getWidth() / 3 << 2)
                        + (GameCanvas.padding << 2);
                height = GameCanvas.rowHeight;
                panelX = (240 - width) / 2;
                panelY = 64;
                GameCanvas.textPane.setSize(width, height);
                GameCanvas.textPane.setColor(16777215);
                // The text is set only when a held item exists.
                if (units[activeIndex].item != null) {
                    GameCanvas.textPane.setText(Strings.itemNames[units[activeIndex].item.id]);
                }
                break;
            case 13: {
                if (GameCanvas.imgMenu4 == -1) {
                    GameCanvas.imgMenu4 = ImageBank.load("menu_4");
                    GameCanvas.loader.request(GameCanvas.imgMenu4);
                }
                // 保存队员战斗后的状态
                for (int i = 0; i < partySize; i++) {
                    // Only type ids 10 to 13 are party characters; hp and mp go back into
                    // ActionTable at index kind - 10.
                    if (units[i].kind >= 10 && units[i].kind <= 13) {
                        ActionTable.hp[units[i].kind - 10] = units[i].hitPoints;
                        ActionTable.mp[units[i].kind - 10] = units[i].mp;
                    }
                }
                int expSum = 0;
                // won starts true in init and is only ever cleared here, so it means "no enemy
                // alive" only for a battle that went through init.
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].isAlive()) {
                        won = false;
                    }
                }
                lootItems = null;
                String text = "";
                String itemText = "";
                resultPage = 0;
                // Rewards are given only on a win that was not ended in defeat.
                if (!defeated && won) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (!enemies[i].fled) {
                            expSum += enemies[i].exp;
                        }
                        if (!enemies[i].fled) {
                            enemyLoot = SkillTable.getDrops(enemies[i].kind);
                        }
                        if (!enemies[i].fled && enemyLoot != null) {
                            for (int k = enemyLoot.length - 1; k >= 0; k--) {
                                // 合并同类掉落物品
                                boolean found = false;
                                if (lootItems != null) {
                                    for (int j = lootItems.length - 1; j >= 0; j--) {
                                        // Drops that compare equal share one entry. Positive
                                        // counts add up to at most 99, negative ones subtract down
                                        // to at least 0: 95 + 10 gives 99.
                                        if (ActionSlot.compare(lootItems[j], enemyLoot[k]) == 0) {
                                            found = true;
                                            ActionSlot item = lootItems[j];
                                            byte amount = enemyLoot[k].count;
                                            if (amount >= 0) {
                                                item.count = (byte) Math.min(99, item.count + amount);
                                                break;
                                            }
                                            item.count = (byte) Math.max(0, item.count + amount);
                                            break;
                                        }
                                    }
                                }
                                if (!found) {
                                    // New kinds are appended; enemyLoot is walked from its end, so
                                    // that is the order in which its items enter the list.
                                    lootItems = CraftPanel.appendEntry(lootItems, enemyLoot[k]);
                                }
                            }
                        }
                    }
                    // Integer division; enemyCount must be non-zero here.
                    int averageExp = expSum / enemyCount;
                    for (int i = 0; i < 4; i++) {
                        if (ActionTable.partySlots[i] >= 0 && ActionTable.partySlots[i] <= 3
                                && ActionTable.hp[ActionTable.partySlots[i]] > 0) {
                            short gain;
                            if ((gain = (short) ((averageExp * 40 / ActionTable.level[ActionTable.partySlots[i]]
                                    + 16 * (averageExp / ActionTable.level[ActionTable.partySlots[i]]) / 5) * enemyCount)) <= 0) {
                                gain = (short) (BattleData.minExp * enemyCount);
                            }
                            // A boss flag on the first enemy replaces the whole computed gain with
                            // 1000.
                            if (enemies[0].boss) {
                                gain = 1000;
                            }
                            if (ActionTable.equipment[ActionTable.partySlots[i]][2] == 127
                                    || ActionTable.equipment[ActionTable.partySlots[i]][3] == 127) {
                                // Item 127 in equipment slot 2 or 3 adds 20%: 432 becomes 518.
                                gain = (short) (gain * 120 / 100);
                            }
                            // Members at level 99 gain no exp, but the gain is still recorded for
                            // display and checkLevelUp still runs.
                            if (ActionTable.level[ActionTable.partySlots[i]] < 99) {
                                ActionTable.exp[ActionTable.partySlots[i]] += gain;
                            }
                            expWon[ActionTable.partySlots[i]] = gain;
                            ActionTable.checkLevelUp(ActionTable.partySlots[i]);
                            if (ActionTable.levelUp[ActionTable.partySlots[i]]) {
                                levelUpIds = CraftPanel.appendByte(levelUpIds, ActionTable.partySlots[i]);
                            }
                        }
                    }
                    // Gold is 50 plus randomBelow(101), or always 10 when option 7 is set to 1.
                    goldWon = (short) (50 + CraftPanel.randomBelow(101));
                    if (AchievementTable.records[7].status == 1) {
                        goldWon = 10;
                    }
                    ActionTable.money += goldWon;
                }
                width = clipWidth - 16;
                GameCanvas.textOffsetX = 0;
                levelUpIndex = -1;
                if (defeated) {
                    height = GameCanvas.rowHeight * 6;
                    panelY = 320 - height >> 1;
                } else if (won) {
                    // At most eight lines, and never more than the clip height minus two lines.
                    height = Math.min(clipHeight - (GameCanvas.rowHeight << 1), GameCanvas.rowHeight << 3);
                    for (int i = 0; i < 4; i++) {
                        if (ActionTable.partySlots[i] >= 0 && ActionTable.partySlots[i] <= 3) {
                            text = new StringBuffer(String.valueOf(text))
                                    .append(Strings.characterNames[ActionTable.characterIds[ActionTable.partySlots[i]] - 10]).append("%n%")
                                    .append(Strings.battleText[1]).append(expWon[ActionTable.partySlots[i]]).append("%n%").toString();
                        }
                    }
                    if (goldWon > 0) {
                        text = new StringBuffer(String.valueOf(text)).append(Strings.battleText[2]).append(goldWon).toString();
                    }
                    if (lootItems != null) {
                        for (int i = 0; i < lootItems.length; i++) {
                            // A count is printed only when it is above 1 and more than one kind of
                            // item dropped.
                            if (lootItems[i].count > 1 && lootItems.length > 1) {
                                itemText = new StringBuffer(String.valueOf(itemText)).append(lootItems[i].count).append("\u4e2a")
                                        .toString();
                            }
                            itemText = new StringBuffer(String.valueOf(itemText)).append(Strings.itemNames[lootItems[i].id]).toString();
                            if (lootItems.length > 1) {
                                // Between the last two items goes one separator, between earlier
                                // ones another, and none after the last.
                                if (i == lootItems.length - 2) {
                                    itemText = new StringBuffer(String.valueOf(itemText)).append("\u548c").toString();
                                } else if (i != lootItems.length - 1) {
                                    itemText = new StringBuffer(String.valueOf(itemText)).append("\uff0c").toString();
                                }
                            }
                            // Items enter the inventory while the text is being built, so the
                            // reward is granted on entry to this state, not when the text is
                            // shown.
                            ActionTable.addItem(lootItems[i]);
                        }
                        text = new StringBuffer(String.valueOf(text)).append("%n%").append(Strings.rewardText[0]).append(itemText).toString();
                    }
                    // Centres the panel in the clip area, leaving room for two lines and moving it
                    // down by half a line.
                    panelY = clipY + (GameCanvas.rowHeight >> 1) + (clipHeight - (GameCanvas.rowHeight << 1) - height >> 1);
                } else {
                    height = GameCanvas.rowHeight << 1;
                    panelY = 320 - height >> 1;
                }
                barOffset = 0;
                panelX = 240 - width >> 1;
                if (defeated) {
                    GameCanvas.textPane.setSize(width - (GameCanvas.padding << 1), height);
                } else if (won) {
                    // On a win the text box is narrowed by 8 plus padding to leave room beside the
                    // text.
                    barOffset = 8 + GameCanvas.padding;
                    GameCanvas.textPane.setSize(width - (GameCanvas.padding << 1) - barOffset, height);
                } else {
                    GameCanvas.textPane.setSize(width - (GameCanvas.padding << 1), GameCanvas.rowHeight << 1);
                }
                GameCanvas.textPane.setColor(16777215);
                GameCanvas.textPane.setFont(GameCanvas.largeFont);
                GameCanvas.resetScroll();
                GameCanvas.scrollOffset = 0;
                if (defeated) {
                    GameCanvas.textPane.setText(Strings.battleText[5]);
                    GameCanvas.textOffsetY = 32;
                    GameCanvas.textOffsetX = 32;
                } else if (won) {
                    GameCanvas.textPane.setText(text);
                    GameCanvas.textPane.setColor(16777215);
                } else {
                    GameCanvas.textOffsetX = 32;
                    GameCanvas.textPane.setText(Strings.battleText[3]);
                }
                game.hud.offset = 0;
                break;
            }
            case 14:
                // One slot more than battleImages: the last slot holds the scene background. Cases
                // 7, 8, 11 and 13 read imageIds, so this case must run first, which is why init
                // sets nextState to 14.
                imageCount = (short) (BattleData.battleImages.length + 1);
                imageIds = new int[imageCount];
                for (int i = 0; i < BattleData.battleImages.length; i++) {
                    imageIds[i] = ImageBank.load(BattleData.battleImages[i]);
                    GameCanvas.loader.request(imageIds[i]);
                }
                imageIds[imageIds.length - 1] = ImageBank.load(SkillTable.getBackground());
                GameCanvas.loader.request(imageIds[imageIds.length - 1]);
                game.sound.stop();
                // The boss flag of the first enemy picks track 9, any other battle track 8.
                if (enemies[0].boss) {
                    Game.playMusic(9);
                } else {
                    Game.playMusic(8);
                }
                elapsedFrames = 0;
                loadingFrames = ImageBank.count + 1;
                sceneIndex = game.sceneIndex;
                GameCanvas.textPane.setFont(GameCanvas.largeFont);
                GameCanvas.textPane.setSize(200, 200);
                GameCanvas.textPane.setColor(16777215);
                GameCanvas.textPane.setText(Strings.sceneNames[sceneIndex]);
                break;
            case 15:
                GameCanvas.textPane.setSize(game.dialogWidth, game.dialogHeight);
                GameCanvas.textPane.setColor(16777215);
                GameCanvas.textPane.setText("\u53d1\u9001\u6210\u529f\uff01%n%\u4e3a\u4e86\u9632\u6b62\u6570\u636e\u7684\u4e22\u5931\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f\u3002");
                deathPhase = 0;
                System.out.println("----------------------init battle SMS--------------------");
                break;
            case 16:
                GameCanvas.textPane.setFont(GameCanvas.largeFont);
                GameCanvas.textPane.setSize(clipWidth - 20, 200);
                GameCanvas.textPane.setColor(16777215);
                GameCanvas.textPane.setText("\u53d1\u9001\u77ed\u4fe1\u53ef\u4ee5\u4ee4\u60a8\u7684\u89d2\u8272\u5168\u5458\u6ee1\u72b6\u6001\u590d\u6d3b\u3002");
                System.out.println("----------------init SMS SELECT----------------");
                break;
            default:
                break;
        }
        state = nextState;
    }

	public final void updateBattle() {
		GameCanvas.updateSound((byte) 1);
		int bothAlive = 1;
		int playerAlive = 0;
		int enemyAlive = 0;
		for (int idx = 0; idx < enemies.length; idx++) {
			if (enemies[idx].isAlive()) {
				enemyAlive = 1;
			}
		}
		for (int idx = 0; idx < units.length; idx++) {
			if (units[idx].isAlive()) {
				playerAlive = 1;
			}
		}
		if (playerAlive == 0 || enemyAlive == 0) {
			bothAlive = 0;
		}
		// The end check is skipped while in state 13 or while dirty, so the result is decided only
		// once.
		if (bothAlive == 0 && state != 13 && !dirty) {
			if (playerAlive == 0) {
				defeated = true;
				// For these enemy kinds a defeat still leads to state 13 with units restored. Kind
				// 96 restores them in full and sets won; kind 21 restores them at half, with
				// integer division, so maxHp 75 gives 37.
				if (enemies[0].kind == 96) {
					defeated = false;
					won = true;
					for (int idx = 0; idx < units.length; idx++) {
						units[idx].hitPoints = units[idx].maxHp;
						units[idx].mp = units[idx].maxMp;
					}
					this.nextState = 13;
					return;
				}
				if (enemies[0].kind == 21 && AchievementTable.records[7].status == 1) {
					defeated = false;
					won = false;
					for (int idx = 0; idx < units.length; idx++) {
						units[idx].hitPoints = (short) (units[idx].maxHp / 2);
						units[idx].mp = (short) (units[idx].maxMp / 2);
					}
					this.nextState = 13;
					return;
				}
			}
			// Any other defeat goes to state 16, and a victory goes to state 13.
			if (playerAlive == 0) {
				this.nextState = 16;
				return;
			}
			this.nextState = 13;
			return;
		}
		for (int idx = 0; idx < this.units.length; idx++) {
			for (int slot = 0; slot < this.units[idx].statusIds.length; slot++) {
				if (this.units[idx].statusIds[slot] != -1) {
					// Slots with owner -1 are empty. An active slot expires once its timer reaches
					// its duration, and slots 3 to 5 then restore the stat they changed. Timers
					// advance only in state 1, so effects do not run out during an action.
					if (this.units[idx].statusTimers[slot] >= this.units[idx].durations[slot]) {
						this.units[idx].statusTimers[slot] = 0;
						this.units[idx].durations[slot] = 0;
						this.units[idx].statusIds[slot] = -1;
						if (slot == 3) {
							this.units[idx].attack = this.units[idx].baseAttack;
						}
						if (slot == 4) {
							this.units[idx].defense = this.units[idx].baseDefense;
						}
						if (slot == 5) {
							this.units[idx].agility = this.units[idx].baseAgility;
						}
					} else if (this.state == 1) {
						this.units[idx].statusTimers[slot]++;
					}
				}
			}
		}
		for (int idx = 0; idx < this.enemies.length; idx++) {
			for (int slot = 0; slot < this.enemies[idx].statusIds.length; slot++) {
				if (this.enemies[idx].statusIds[slot] != -1) {
					if (this.enemies[idx].statusTimers[slot] >= this.enemies[idx].durations[slot]) {
						this.enemies[idx].statusTimers[slot] = 0;
						this.enemies[idx].durations[slot] = 0;
						this.enemies[idx].statusIds[slot] = -1;
						if (slot == 3) {
							this.enemies[idx].attack = this.enemies[idx].baseAttack;
						}
						if (slot == 4) {
							this.enemies[idx].defense = this.enemies[idx].baseDefense;
						}
						if (slot == 5) {
							this.enemies[idx].agility = this.enemies[idx].baseAgility;
						}
						// Slot 7 is the enemy attack and defense bonus of action 59.
						if (slot == 7) {
							this.enemies[idx].attack = this.enemies[idx].baseAttack;
							this.enemies[idx].defense = this.enemies[idx].baseDefense;
							this.enemies[idx].agility = this.enemies[idx].baseAgility;
						}
					} else if (this.state == 1) {
						this.enemies[idx].statusTimers[slot]++;
					}
				}
			}
		}
		// Both timers count down to -1 and stop there. fleeFailedTimer is set to 10 after a failed try
		// in case 9.
		if (initiativeTimer >= 0) {
			this.initiativeTimer--;
		}
		if (fleeFailedTimer >= 0) {
			this.fleeFailedTimer--;
		}
		outer: switch (state) {
			case 1: {
				// wait gauges: below 144 a fighter charges, from 144 up to 180 it prepares its chosen action
				this.commandCursor = 0;
				for (int idx = 0; idx < this.units.length; idx++) {
					if (this.units[idx].isAlive()) {
						// While initiativeTimer is 0 or more, gauges do not gain speed. Slot 5 adds 3
						// per frame, slot 1 cuts that to 2, slot 1 alone gives 1, and no slot
						// gives 2.
						if (this.initiativeTimer < 0) {
							if (this.units[idx].statusIds[5] == 5) {
								if (this.units[idx].statusIds[1] != 1) {
									this.units[idx].chargeTicks += 3;
								} else {
									this.units[idx].chargeTicks += 2;
								}
							} else if (this.units[idx].statusIds[1] == 1) {
								this.units[idx].chargeTicks += 1;
							} else {
								this.units[idx].chargeTicks += 2;
							}
						}
						// Slot 0 drains 1 hit point per frame but never takes a unit below 1.
						if (this.units[idx].statusIds[0] == 0 && --this.units[idx].hitPoints <= 0) {
							this.units[idx].hitPoints = 1;
						}
						// commandChosen marks that an action has been chosen. It stays false
						// while the gauge charges to 144, and the choice below (or a command key) sets it so this branch runs
						// once per turn.
						if (this.units[idx].partyGauge >= 144 && !this.units[idx].commandChosen) {
							// Each tutorial hint shows once. It is gated on the previous flag in
							// the chain, so the hints show in a fixed order across battles.
							if (AchievementTable.flags[2] == 0) {
								this.game.hintId = 226;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								this.blinkRight = true;
								this.blinkTicks = 0;
								AchievementTable.flags[2] = 1;
								this.commandCursor = 0;
							} else if (AchievementTable.flags[4] == 1 && AchievementTable.flags[5] == 0) {
								this.game.hintId = 229;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[5] = 1;
								this.commandCursor = 3;
							} else if (AchievementTable.flags[5] == 1 && AchievementTable.flags[6] == 0) {
								this.game.hintId = 230;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[6] = 1;
								this.commandCursor = 1;
							} else if (AchievementTable.flags[7] == 1 && AchievementTable.flags[8] == 0) {
								this.game.hintId = 232;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[8] = 1;
								this.commandCursor = 2;
							} else if (AchievementTable.flags[8] == 1 && AchievementTable.flags[9] == 0) {
								this.game.hintId = 233;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[9] = 1;
								this.commandCursor = 4;
							} else if (AchievementTable.flags[11] == 1 && AchievementTable.flags[12] == 0) {
								this.commandCursor = 3;
							}
							if (!this.autoAttackOn) {
								this.nextState = 2;
							} else {
								int choice = 0;
								this.activeIndex = idx;
								// Automatic choice: below 30% of maxHp the unit uses the first
								// inventory item with id 0, 1, 2 or 13, if one exists. For example,
								// maxHp 200 gives a threshold of 60.
								if (this.units[idx].hitPoints < this.units[idx].maxHp * 30 / 100 && ActionTable.itemCount > 1) {
									int scan = -1;
									for (int inner = 0; inner < ActionTable.items.length; inner++) {
										if (ActionTable.items[inner].id == 0 || ActionTable.items[inner].id == 1 || ActionTable.items[inner].id == 2
												|| ActionTable.items[inner].id == 13) {
											scan = inner;
											break;
										}
									}
									if (scan != -1) {
										choice = 2;
										this.units[idx].item = ActionTable.items[scan];
									}
								}
								if (choice != 2) {
									int[] alive = null;
									byte pick;
									// The unit targets the living enemy with the fewest hit
									// points. With a single enemy, or with none alive, it targets
									// index 0.
									if (this.enemies != null && this.enemies.length != 1) {
										for (int scan = 0; scan < this.enemies.length; scan++) {
											if (this.enemies[scan].isAlive()) {
												alive = CraftPanel.appendInt(alive, scan);
											}
										}
										if (alive != null) {
											// order living enemies by hit points, weakest first
											for (int scan = 0; scan < alive.length - 1; scan++) {
												for (int inner = scan + 1; inner < alive.length; inner++) {
													if (this.enemies[alive[scan]].hitPoints > this.enemies[alive[inner]].hitPoints) {
														int swap = alive[scan];
														alive[scan] = alive[inner];
														alive[inner] = swap;
													}
												}
											}
											pick = (byte) alive[0];
										} else {
											pick = 0;
										}
									} else {
										pick = 0;
									}
									this.units[idx].targetIndex = pick;
									if (CraftPanel.randomBelow(100) >= 80 && this.units[idx].mp > 0) {
										this.units[idx].actionType = this.units[idx].skillIds[0];
										this.applySkill(idx, this.units[idx].actionType);
										// The skill is kept only when its mp covers its mpCost.
										// Otherwise the unit falls back to a plain attack.
										if (this.units[idx].mp < this.units[idx].mpCost) {
											choice = 0;
										} else {
											choice = 1;
										}
									} else {
										choice = 0;
									}
								}
								if (choice == 0) {
									this.units[idx].command = 1;
									byte memberSlot = 0;
									// This picks the last partySlots index equal to kind - 10, or 0 if
									// none matches.
									for (byte j = 0; j < ActionTable.partySlots.length; j++) {
										if (ActionTable.partySlots[j] == this.units[idx].kind - 10) {
											memberSlot = j;
										}
									}
									if (ActionTable.partySlots[3] != 8 && ActionTable.equipment[ActionTable.partySlots[memberSlot]][2] != 111 && ActionTable.equipment[ActionTable.partySlots[memberSlot]][3] != 111) {
										this.units[this.activeIndex].hitFlags[0] = rollChance100(95);
									} else {
										this.units[this.activeIndex].hitFlags[0] = rollChance100(101);
									}
									this.units[idx].prepareSpeed = 180;
									this.units[idx].targetMode = 0;
								} else if (choice == 1) {
									this.units[idx].command = 4;
									this.applySkill(idx, this.units[this.activeIndex].actionType);
									for (int j = 0; j < this.units[idx].hitFlags.length; j++) {
										this.units[idx].hitFlags[j] = rollChance10(this.units[idx].hitChance);
									}
									this.units[idx].partyGauge = 144;
									this.units[idx].targetMode = 0;
								} else if (choice == 2) {
									this.units[idx].command = 6;
									this.units[idx].partyGauge = 144;
									this.units[idx].prepareSpeed = 180;
									this.units[idx].targetIndex = (byte) idx;
									this.units[idx].targetMode = 1;
									ActionTable.removeItem(this.units[idx].item, 1);
								}
								this.units[idx].commandChosen = true;
							}
							this.activeIndex = idx;
							byte memberSlot = 0;
							if (this.units[this.activeIndex].isAlive()) {
								for (byte j = 0; j < ActionTable.partySlots.length; j++) {
									if (ActionTable.partySlots[j] == this.units[this.activeIndex].kind - 10) {
										memberSlot = j;
									}
								}
								// Accessories 113 to 117 in equipment slot 2 or 3 regenerate stats after
								// each choice. 113 gives +5% of maxHp to hitPoints, 114 gives +5%
								// of maxMp to mp, 115 and 116 give +8% (shift by 3 is times
								// 8), and 117 gives +10% to both. The gain is at least 1 and is
								// capped at maxHp or maxMp; maxHp 15 gives 0, so +1.
								if (ActionTable.equipment[ActionTable.partySlots[memberSlot]][2] == 113 || ActionTable.equipment[ActionTable.partySlots[memberSlot]][3] == 113) {
									if (this.units[this.activeIndex].maxHp * 5 / 100 <= 0) {
										this.units[this.activeIndex].hitPoints++;
									} else {
										this.units[this.activeIndex].hitPoints += this.units[this.activeIndex].maxHp * 5 / 100;
									}
									if (this.units[this.activeIndex].hitPoints > this.units[this.activeIndex].maxHp) {
										this.units[this.activeIndex].hitPoints = this.units[this.activeIndex].maxHp;
									}
								}
								if (ActionTable.equipment[ActionTable.partySlots[memberSlot]][2] == 114 || ActionTable.equipment[ActionTable.partySlots[memberSlot]][3] == 114) {
									if (this.units[this.activeIndex].maxMp * 5 / 100 <= 0) {
										this.units[this.activeIndex].mp++;
									} else {
										this.units[this.activeIndex].mp += this.units[this.activeIndex].maxMp * 5 / 100;
									}
									if (this.units[this.activeIndex].mp > this.units[this.activeIndex].maxMp) {
										this.units[this.activeIndex].mp = this.units[this.activeIndex].maxMp;
									}
								}
								if (ActionTable.equipment[ActionTable.partySlots[memberSlot]][2] == 115 || ActionTable.equipment[ActionTable.partySlots[memberSlot]][3] == 115) {
									if ((this.units[this.activeIndex].maxHp << 3) / 100 <= 0) {
										this.units[this.activeIndex].hitPoints++;
									} else {
										this.units[this.activeIndex].hitPoints += (this.units[this.activeIndex].maxHp << 3) / 100;
									}
									if (this.units[this.activeIndex].hitPoints > this.units[this.activeIndex].maxHp) {
										this.units[this.activeIndex].hitPoints = this.units[this.activeIndex].maxHp;
									}
								}
								if (ActionTable.equipment[ActionTable.partySlots[memberSlot]][2] == 116 || ActionTable.equipment[ActionTable.partySlots[memberSlot]][3] == 116) {
									if ((this.units[this.activeIndex].maxMp << 3) / 100 <= 0) {
										this.units[this.activeIndex].mp++;
									} else {
										this.units[this.activeIndex].mp += (this.units[this.activeIndex].maxMp << 3) / 100;
									}
									if (this.units[this.activeIndex].mp > this.units[this.activeIndex].maxMp) {
										this.units[this.activeIndex].mp = this.units[this.activeIndex].maxMp;
									}
								}
								if (ActionTable.equipment[ActionTable.partySlots[memberSlot]][2] == 117 || ActionTable.equipment[ActionTable.partySlots[memberSlot]][3] == 117) {
									if (this.units[this.activeIndex].maxHp * 10 / 100 <= 0) {
										this.units[this.activeIndex].hitPoints++;
									} else {
										this.units[this.activeIndex].hitPoints += this.units[this.activeIndex].maxHp * 10 / 100;
									}
									if (this.units[this.activeIndex].hitPoints > this.units[this.activeIndex].maxHp) {
										this.units[this.activeIndex].hitPoints = this.units[this.activeIndex].maxHp;
									}
									if (this.units[this.activeIndex].maxMp * 10 / 100 <= 0) {
										this.units[this.activeIndex].mp++;
									} else {
										this.units[this.activeIndex].mp += this.units[this.activeIndex].maxMp * 10 / 100;
									}
									if (this.units[this.activeIndex].mp > this.units[this.activeIndex].maxMp) {
										this.units[this.activeIndex].mp = this.units[this.activeIndex].maxMp;
									}
								}
							}
							// Only one unit can pick its action per frame. Leaving the whole
							// switch here also skips the remaining units and all enemies this
							// frame.
							break outer;
						}
						if (this.units[idx].partyGauge < 144 && !this.units[idx].commandChosen) {
							if (AchievementTable.flags[1] == 0) {
								this.game.hintId = 225;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								blinkGauge = true;
								this.blinkTicks = 0;
								AchievementTable.flags[1] = 1;
							} else if (AchievementTable.flags[3] == 1 && AchievementTable.flags[4] == 0) {
								this.game.hintId = 228;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[4] = 1;
							} else if (AchievementTable.flags[6] == 1 && AchievementTable.flags[7] == 0) {
								this.game.hintId = 231;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[7] = 1;
							} else if (AchievementTable.flags[10] == 1 && AchievementTable.flags[11] == 0) {
								this.game.hintId = 235;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[11] = 1;
								this.commandCursor = 3;
							} else if (AchievementTable.flags[12] == 1 && AchievementTable.flags[13] == 0) {
								this.game.hintId = 237;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[13] = 1;
							}
							// Charging: partyGauge = agility * chargeTicks / 10 + gaugeStart,
							// capped at 144. chargeTicks keeps growing each frame, so the gauge
							// rises. For example, agility 12 and chargeTicks 40 give 48 plus
							// gaugeStart.
							this.units[idx].partyGauge = (short) (this.units[idx].agility * this.units[idx].chargeTicks * 1000 / 10000 + this.units[idx].gaugeStart);
							if (this.units[idx].partyGauge > 144) {
								this.units[idx].partyGauge = 144;
							}
						} else if (this.units[idx].partyGauge >= 180 && this.units[idx].commandChosen) {
							if (AchievementTable.flags[9] == 1 && AchievementTable.flags[10] == 0) {
								this.game.hintId = 234;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[10] = 1;
							}
							// A unit with command 3 (defend) does not act when full. Its gauge restarts, and
							// defense goes back to baseDefense.
							if (this.units[idx].command != COMMAND_DEFEND) {
								this.nextState = 4;
								this.activeIndex = idx;
								// Only one actor acts at a time. Later actors wait until the state
								// returns to 1.
								break outer;
							}
							this.units[idx].prepareTicks = 0;
							this.units[idx].defense = this.units[idx].baseDefense;
							this.resetUnit(idx, true);
						} else if (this.units[idx].partyGauge >= 144 && this.units[idx].commandChosen) {
							if (AchievementTable.flags[3] == 0) {
								this.blinkTicks = -1;
								this.game.hintId = 227;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[3] = 1;
							} else if (AchievementTable.flags[11] == 1 && AchievementTable.flags[12] == 0) {
								this.game.hintId = 236;
								this.game.hintTime = Clock.now();
								this.game.nextScene = Game.HINT;
								AchievementTable.flags[12] = 1;
							}
							this.units[idx].getClass();
							if (this.units[idx].statusIds[2] == 2) {
								this.units[idx].prepareTicks++;
							} else {
								this.units[idx].prepareTicks += 2;
							}
							// Preparing: partyGauge = prepareSpeed * prepareTicks / 10 + 144, capped
							// at 180. With prepareSpeed 180, a prepareTicks of 2 already gives 144 +
							// 36 = 180, so the unit acts on a following pass.
							this.units[idx].partyGauge = (short) (this.units[idx].prepareSpeed * this.units[idx].prepareTicks * 1000 / 10000 + 144);
							if (this.units[idx].partyGauge >= 180) {
								this.units[idx].partyGauge = 180;
							}
						} else {
							System.out.println(" role wait error!!!!!!");
						}
					}
				}
				for (int idx = 0; idx < this.enemies.length; idx++) {
					if (this.enemies[idx].isAlive()) {
						if (this.initiativeTimer < 0) {
							// For enemies, slot 7 speeds the gauge the same way slot 5 does.
							if (this.enemies[idx].statusIds[5] == 5) {
								if (this.enemies[idx].statusIds[1] != 1) {
									this.enemies[idx].chargeTicks += 3;
								} else {
									this.enemies[idx].chargeTicks += 2;
								}
							} else if (this.enemies[idx].statusIds[7] == 7) {
								if (this.enemies[idx].statusIds[1] != 1) {
									this.enemies[idx].chargeTicks += 3;
								} else {
									this.enemies[idx].chargeTicks += 2;
								}
							} else if (this.enemies[idx].statusIds[1] == 1) {
								this.enemies[idx].chargeTicks += 1;
							} else {
								this.enemies[idx].chargeTicks += 2;
							}
						}
						if (this.enemies[idx].enemyGauge >= 144 && !this.enemies[idx].enemyCommandChosen) {
							this.enemies[idx].enemyCommandChosen = true;
							if (SkillTable.attacksOnly(this.enemies[idx].kind)) {
								this.enemies[idx].command = 2;
								this.enemies[idx].prepareSpeed = 180;
								this.enemies[idx].hitFlags[0] = rollChance10(9);
							} else {
								this.enemies[idx].targetIndex = (byte) CraftPanel.randomBelow(this.units.length);
								this.enemies[idx].actionType = SkillTable.pickSkill(this.enemies[idx].kind);
								this.applySkill(idx, this.enemies[idx].actionType);
								// An enemy that cannot cover its skill's mpCost with its mp
								// makes a plain attack (command 2) instead of using the skill
								// (command 5).
								if (this.enemies[idx].mpCost > this.enemies[idx].mp) {
									this.enemies[idx].command = 2;
									this.enemies[idx].prepareSpeed = 180;
									this.enemies[idx].hitFlags[0] = rollChance10(9);
								} else {
									this.enemies[idx].command = 5;
								}
							}
						} else if (this.enemies[idx].enemyGauge < 144 && !this.enemies[idx].enemyCommandChosen) {
							this.enemies[idx].enemyGauge = (short) (this.enemies[idx].agility * this.enemies[idx].chargeTicks * 1000 / 10000 + this.enemies[idx].gaugeStart);
							if (this.enemies[idx].enemyGauge > 144) {
								this.enemies[idx].enemyGauge = 144;
							}
						} else {
							if (this.enemies[idx].enemyGauge >= 180 && this.enemies[idx].enemyCommandChosen) {
								if (this.enemies[idx].command == 5) {
									for (int slot = 0; slot < this.enemies[idx].hitFlags.length; slot++) {
										this.enemies[idx].hitFlags[slot] = rollChance10(this.enemies[idx].hitChance);
									}
								}
								this.nextState = 4;
								this.enemyIndex = idx;
								// This break leaves only the enemy loop, which also ends case 1,
								// so at most one enemy starts acting per frame.
								break;
							}
							if (this.enemies[idx].enemyGauge >= 144 && this.enemies[idx].enemyCommandChosen) {
								if (this.enemies[idx].statusIds[2] == 2) {
									this.enemies[idx].prepareTicks++;
								} else {
									this.enemies[idx].prepareTicks += 2;
								}
								this.enemies[idx].enemyGauge = (short) (this.enemies[idx].prepareSpeed * this.enemies[idx].prepareTicks * 1000 / 10000 + 144);
								if (this.enemies[idx].enemyGauge >= 180) {
									this.enemies[idx].enemyGauge = 180;
								}
							} else {
								System.out.println("enemy wait error!!!!!!");
							}
						}
					}
				}
				break;
			}
			case 2: {
				// scroll the hint line to the left and wrap it around once it has left the screen
				hintX -= 4;
				if (this.hintX < 0
						- GameCanvas.largeFont.stringWidth("\u63093\u8fdb\u5165\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f                    \u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u77ed\u4fe1\u5546\u5e97")) {
					this.hintX = 240;
				}
				break;
			}
			case 3: {
				frameCounter++;
				break;
			}
			case 4: {
				// If both a unit and an enemy are ready, the enemy check runs second and its
				// nextState wins. Each index keeps its last value, so the gauge and flag checks
				// guard against a stale index.
				if (units[this.activeIndex].partyGauge >= 180 && this.units[this.activeIndex].commandChosen) {
					switch (this.units[this.activeIndex].command) {
						case 1:
							this.nextState = 5;
							break;
						case 4:
							this.nextState = 7;
							break;
						case 6:
							this.nextState = 11;
							break;
						case 7:
							this.nextState = 9;
							break;
						default:
							break;
					}
				}
				if (this.enemies[this.enemyIndex].enemyGauge >= 180 && this.enemies[this.enemyIndex].enemyCommandChosen) {
					switch (this.enemies[this.enemyIndex].command) {
						case 2:
							this.nextState = 6;
							break;
						case 5:
							this.nextState = 8;
							break;
						default:
							break;
					}
				}
				break;
			}
			case 5:
				runPartyAttack();
				break;
			case 6: {
				if (phase == 1) {
					this.phase = 2;
					this.enemies[this.enemyIndex].targetIndex = (byte) CraftPanel.randomBelow(this.units.length);
					for (int idx = 0; idx < this.enemies[this.enemyIndex].subChildren.length; idx++) {
						this.enemies[this.enemyIndex].subChildren[idx] = new Actor((short) 350);
						this.enemies[this.enemyIndex].subChildren[idx].attachScene(this.game.effectData);
						this.enemies[this.enemyIndex].subChildren[idx].posX = this.units[this.enemies[this.enemyIndex].targetIndex].posX;
						this.enemies[this.enemyIndex].subChildren[idx].posY = this.units[this.enemies[this.enemyIndex].targetIndex].posY - 30;
						this.enemies[this.enemyIndex].subChildren[idx].state = 0;
					}
					if ((this.enemies[this.enemyIndex].kind == 37 || this.enemies[this.enemyIndex].kind == 52 || this.enemies[this.enemyIndex].kind == 67
							|| this.enemies[this.enemyIndex].kind == 82) && this.enemies[this.enemyIndex].hitFlags[0]) {
						// For enemy kinds 37, 52, 67 and 82, a hit also pushes the target's gauge
						// back on every animation frame. From partyGauge 158 the step is (158 -
						// 108) / 5 = 10 per frame, stopping at 108. Below 108 the expression is 10
						// / 5 = 2 per frame.
						if (this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge >= 108) {
							this.enemies[this.enemyIndex].pushBackSteps[0] = (short) ((this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge - 108) / 5);
						} else {
							this.enemies[this.enemyIndex].pushBackSteps[0] = (short) ((this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge
									- (this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge - 10)) / 5);
						}
						// This is the floor for the push-back below 108: 10 under the gauge at
						// setup, never below 0.
						this.pushBackFloors[0] = (short) (this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge - 10);
						if (this.pushBackFloors[0] < 0) {
							this.pushBackFloors[0] = 0;
						}
					}
				}
				if (!this.units[this.enemies[this.enemyIndex].targetIndex].isAlive()) {
					// retarget to the next living unit, wrapping around to the start
					byte next;
					// This search wraps around from the current target. If no unit is alive, the
					// second loop stops at the old targetIndex, so the index ends back on the
					// original target.
					for (next = this.enemies[this.enemyIndex].targetIndex; next < this.units.length && !this.units[next].isAlive(); next++) {
					}
					if (next >= this.units.length) {
						for (next = 0; next < this.enemies[this.enemyIndex].targetIndex && !this.units[next].isAlive(); next++) {
						}
					}
					this.enemies[this.enemyIndex].targetIndex = next;
				}
				this.enemies[this.enemyIndex].subChildren[0].posX = this.units[this.enemies[this.enemyIndex].targetIndex].posX;
				this.enemies[this.enemyIndex].subChildren[0].posY = this.units[this.enemies[this.enemyIndex].targetIndex].posY - 30;
				if (!this.enemies[this.enemyIndex].boss) {
					this.enemies[this.enemyIndex].posX = this.units[this.enemies[this.enemyIndex].targetIndex].posX - 80;
					this.enemies[this.enemyIndex].posY = this.units[this.enemies[this.enemyIndex].targetIndex].posY;
				}
				this.enemies[this.enemyIndex].targets[0] = this.units[this.enemies[this.enemyIndex].targetIndex];
				// Damage is computed only on a hit. With d = attack*10 - defense*5 it is d/2
				// + d/2/16 + 1. For example, attack 20 and defense 10 give d = 150, so 75 +
				// 4 + 1 = 80. Against a target with command 3 it is attack*10 - defense*10,
				// which is 100 here.
				if (this.enemies[this.enemyIndex].hitFlags[0]) {
					if (this.enemies[this.enemyIndex].targets[0].command == COMMAND_DEFEND) {
						this.enemies[this.enemyIndex].damage[0] = (short) (this.enemies[this.enemyIndex].attack * 10 - this.enemies[this.enemyIndex].targets[0].defense * 10);
					} else {
						this.enemies[this.enemyIndex].damage[0] = (short) ((this.enemies[this.enemyIndex].attack * 10 - this.enemies[this.enemyIndex].targets[0].defense * 5) / 2
								+ (this.enemies[this.enemyIndex].attack * 10 - this.enemies[this.enemyIndex].targets[0].defense * 5) / 2 / 16 + 1);
					}
				}
				// This floor of 10 also catches negative results when defense exceeds attack. The
				// value is only subtracted from hit points when hitFlags[0] is set.
				if (this.enemies[this.enemyIndex].damage[0] < 10) {
					this.enemies[this.enemyIndex].damage[0] = 10;
				}
				// Target animation: state 6 for command 3, 11 once a hit effect child is running,
				// otherwise 4.
				if (this.enemies[this.enemyIndex].targets[0].command != COMMAND_DEFEND) {
					if (this.enemies[this.enemyIndex].subChildren[0].state != 0) {
						if (this.enemies[this.enemyIndex].hitFlags[0]) {
							this.enemies[this.enemyIndex].targets[0].state = STATE_HIT;
						} else {
							this.enemies[this.enemyIndex].targets[0].state = 4;
						}
					} else {
						this.enemies[this.enemyIndex].targets[0].state = 4;
					}
				} else {
					this.enemies[this.enemyIndex].targets[0].state = 6;
				}
				// The hit animation lasts 10 frames before the result is applied.
				if (animating) {
					this.animTimer++;
					if (this.animTimer >= 10) {
						animating = false;
						actionReady = true;
					}
					if (this.enemies[this.enemyIndex].pushBackSteps[0] != -1) {
						if (this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge >= 108) {
							this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge -= this.enemies[this.enemyIndex].pushBackSteps[0];
							if (this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge <= 108) {
								this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge = 108;
							}
							showEffects = true;
						} else {
							this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge -= this.enemies[this.enemyIndex].pushBackSteps[0];
							if (this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge <= this.pushBackFloors[0]) {
								this.units[this.enemies[this.enemyIndex].targetIndex].partyGauge = this.pushBackFloors[0];
							}
						}
					}
				}
				// Runs once per attack. A target that drops to 0 hit points loses all slots and
				// its action, and gets mp 0 and state 12.
				if (actionReady) {
					actionReady = false;
					showEffects = false;
					this.phase = 1;
					this.animTimer = 0;
					this.nextState = 1;
					if (this.enemies[this.enemyIndex].targets[0].state != 6) {
						this.enemies[this.enemyIndex].targets[0].state = 4;
					}
					if (this.enemies[this.enemyIndex].hitFlags[0]) {
						this.units[this.enemies[this.enemyIndex].targetIndex].hitPoints -= this.enemies[this.enemyIndex].damage[0];
						if (this.units[this.enemies[this.enemyIndex].targetIndex].hitPoints < 0) {
							this.units[this.enemies[this.enemyIndex].targetIndex].hitPoints = 0;
						}
					}
					if ((this.enemies[this.enemyIndex].kind == 37 || this.enemies[this.enemyIndex].kind == 52 || this.enemies[this.enemyIndex].kind == 67
							|| this.enemies[this.enemyIndex].kind == 82) && this.enemies[this.enemyIndex].hitFlags[0]) {
						this.resetTargetGauge(false);
					}
					this.resetUnit(this.enemyIndex, false);
					if (!this.units[this.enemies[this.enemyIndex].targetIndex].isAlive()) {
						for (int idx = 0; idx < this.units[this.enemies[this.enemyIndex].targetIndex].statusIds.length; idx++) {
							this.units[this.enemies[this.enemyIndex].targetIndex].statusTimers[idx] = 0;
							this.units[this.enemies[this.enemyIndex].targetIndex].durations[idx] = 0;
							this.units[this.enemies[this.enemyIndex].targetIndex].statusIds[idx] = -1;
						}
						this.resetUnit(this.enemies[this.enemyIndex].targetIndex, true);
						this.clearUnitAction(this.enemies[this.enemyIndex].targetIndex, true);
						this.units[this.enemies[this.enemyIndex].targetIndex].mp = 0;
						this.units[this.enemies[this.enemyIndex].targetIndex].state = STATE_KO;
					}
				}
				break;
			}
			case 7:
				runPartySkill();
				break;
			case 8:
				runEnemySkill();
				break;
			case 9: {
				// If the first enemy is a boss this never ends the battle. If it is not, the
				// battle always ends unless flag 13 is set, in which case the outcome depends on a
				// roll.
				if (!enemies[0].boss) {
					if (AchievementTable.flags[13] == 1) {
						if (CraftPanel.randomBelow(10) <= 5) {
							this.nextState = 13;
							break;
						}
						this.fleeFailedTimer = 10;
						this.nextState = 1;
						this.resetUnit(this.activeIndex, true);
						this.clearUnitAction(this.activeIndex, true);
						break;
					}
					this.nextState = 13;
					break;
				}
				this.fleeFailedTimer = 10;
				this.nextState = 1;
				this.resetUnit(this.activeIndex, true);
				this.clearUnitAction(this.activeIndex, true);
				break;
			}
			case 10: {
				game.menu.update();
				break;
			}
			case 11:
				runItemUse();
				break;
			case 13: {
				// Here the timer only counts down, and releaseBattle is never called from this
				// state.
				if (defeated) {
					if (GameCanvas.transitionTimer > 0) {
						GameCanvas.transitionTimer--;
					}
					break;
				}
				if (!this.won) {
					// Releases the battle once, on the frame the timer reaches 0. Setting it to -1
					// keeps this from running again.
					if (GameCanvas.transitionTimer > 0 && --GameCanvas.transitionTimer == 0) {
						this.game.nextScene = Game.returnScene;
						this.releaseBattle();
						GameCanvas.transitionTimer = -1;
					}
					break;
				}
				if (this.won) {
					GameCanvas.updateScroll();
				}
				break;
			}
			case 14: {
				if (loadingFrames == this.elapsedFrames) {
					this.nextState = 1;
					// The initiative banner and the pause of the gauges start once loading is over.
					if (game.initiative == 0) {
						// initiativeTimer is -1 with no initiative and 15 when either side has it.
						initiativeTimer = -1;
					} else {
						initiativeTimer = 15;
					}
					break;
				}
				this.elapsedFrames++;
				break;
			}
			case 15:
				updateSequence();
				break;
			default:
				break;
		}
		// Actors animate only while no transition is running. Bodies tick first, then children,
		// then sub-children, and children in state 0 are skipped.
		if (GameCanvas.transitionTimer <= 0 && units != null && enemies != null) {
			for (int idx = 0; idx < units.length; idx++) {
				if (units[idx] != null) {
					units[idx].tick();
				}
			}
			for (int idx = 0; idx < enemies.length; idx++) {
				if (enemies[idx] != null) {
					enemies[idx].tick();
				}
			}
			for (int idx = 0; idx < summons.length; idx++) {
				if (summons[idx] != null) {
					summons[idx].tick();
				}
			}
			for (int idx = 0; idx < units.length; idx++) {
				for (int slot = 0; slot < units[idx].children.length; slot++) {
					if (units[idx] != null && units[idx].children[slot] != null && units[idx].children[slot].state != 0) {
						units[idx].children[slot].tick();
					}
				}
			}
			for (int idx = 0; idx < enemies.length; idx++) {
				if (enemies[idx] != null) {
					for (int slot = 0; slot < enemies[idx].children.length; slot++) {
						if (enemies[idx].children[slot] != null && enemies[idx].children[slot].state != 0) {
							enemies[idx].children[slot].tick();
						}
					}
				}
			}
			for (int idx = 0; idx < units.length; idx++) {
				if (units[idx] != null) {
					for (int slot = 0; slot < units[idx].subChildren.length; slot++) {
						if (units[idx].subChildren[slot] != null && units[idx].subChildren[slot].state != 0) {
							units[idx].subChildren[slot].tick();
						}
					}
				}
			}
			for (int idx = 0; idx < enemies.length; idx++) {
				if (enemies[idx] != null) {
					for (int slot = 0; slot < enemies[idx].subChildren.length; slot++) {
						if (enemies[idx].subChildren[slot] != null && enemies[idx].subChildren[slot].state != 0) {
							enemies[idx].subChildren[slot].tick();
						}
					}
				}
			}
			return;
		}
	}

    /**
     * Draws one whole battle frame in a fixed layer order: background, turn gauge, icons, shadows,
     * actors, status panels, the current state's overlay, skill effects, then child actors and
     * summons on top. Every draw sets its own clip because sprite sheets are drawn shifted and
     * clipped to one cell. Anchor 20 is TOP|LEFT. Once imageIds is set, units, enemies, effectTemplates and
     * summons must be non-null, and activeIndex and enemyIndex must be valid indices.
     */
    public final void paint(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        // Without imageIds the frame stays plain black.
        if (this.imageIds == null) {
            return;
        }

        // The last imageIds entry is a full-screen image, drawn only once showBackground is set.
        Image img = ImageBank.images[this.imageIds[this.imageIds.length - 1]];

        if (showBackground) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(img, 0, 0, 20);
        }

        // Turn gauge of 144 one-pixel columns fading from red to blue. For example, column 0 is
        // (255,0,0) and column 143 is (112,0,143).
        g.setClip(27, 30, 144, 9);
        for (int i = 0; i < 144; i++) {
            g.setColor(255 - i, 0, i);
            g.fillRect(27 + i, 30, 1, 9);
        }
        // The 36-column tail after the gauge darkens from blue 255 down to 150 (255 - 35 * 3).
        g.setClip(171, 30, 36, 9);
        for (int i = 0; i < 36; i++) {
            g.setColor(0, 0, 255 - i * 3);
            g.fillRect(171 + i, 30, 1, 9);
        }

        g.setClip(16, 20, ImageBank.images[this.imageIds[0]].getWidth(), ImageBank.images[this.imageIds[1]].getHeight());
        g.drawImage(ImageBank.images[this.imageIds[0]], 16, 20, 20);
        Image im = ImageBank.images[this.imageIds[1]];
        // imageIds[1] is a five-cell strip, and iconWidth is one cell's width.
        int iconWidth = im.getWidth() / 5;
        int iconHeight = im.getHeight();
        // Walks units from last to first, so lower indices are drawn later and overlap higher ones
        // on the gauge.
        for (int i = this.units.length - 1; i >= 0; i--) {
            if (this.units[i].isAlive()) {
                // While an ally target is chosen (state 3, targetMode 1), the icon under allyCursor is
                // skipped on every frame where frameCounter is a multiple of 5, so it flickers.
                if (this.state == 3 && this.units[this.activeIndex].targetMode == 1) {
                    if (this.allyCursor == i) {
                        if (this.frameCounter % 5 != 0) {
                            g.setClip(this.units[i].partyGauge + 13, 9, iconWidth, iconHeight);
                            // Shifts the sheet left 19 pixels per kind above 10, so kind 10 shows
                            // the first cell. The step is a fixed 19 pixels, independent of iconWidth.
                            g.drawImage(im, this.units[i].partyGauge + 13 - 19 * (this.units[i].kind - 10), 9, 20);
                        }
                    } else {
                        g.setClip(this.units[i].partyGauge + 13, 9, iconWidth, iconHeight);
                        g.drawImage(im, this.units[i].partyGauge + 13 - 19 * (this.units[i].kind - 10), 9, 20);
                    }
                } else {
                    g.setClip(this.units[i].partyGauge + 13, 9, iconWidth, iconHeight);
                    g.drawImage(im, this.units[i].partyGauge + 13 - 19 * (this.units[i].kind - 10), 9, 20);
                }
            }
        }

        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].isAlive()) {
                // The enemy target flicker mirrors the ally one. It is keyed by enemyCursor when the
                // active unit's targetMode is 0.
                if (this.state == 3 && this.units[this.activeIndex].targetMode == 0) {
                    if (this.enemyCursor == i) {
                        if (this.frameCounter % 5 != 0) {
                            g.setClip(this.enemies[i].enemyGauge + 21, 35, iconWidth, iconHeight);
                            // Enemies always show the fifth cell, four cell widths in (iconWidth <<
                            // 2).
                            g.drawImage(im, this.enemies[i].enemyGauge + 21 - (iconWidth << 2), 35, 20);
                        }
                    } else {
                        g.setClip(this.enemies[i].enemyGauge + 21, 35, iconWidth, iconHeight);
                        g.drawImage(im, this.enemies[i].enemyGauge + 21 - (iconWidth << 2), 35, 20);
                    }
                } else {
                    g.setClip(this.enemies[i].enemyGauge + 21, 35, iconWidth, iconHeight);
                    g.drawImage(im, this.enemies[i].enemyGauge + 21 - (iconWidth << 2), 35, 20);
                }
            }
        }
        // Draws one shadow from imageIds[14] under each living actor.
        Image im2 = ImageBank.images[this.imageIds[14]];
        int cellW2 = im2.getWidth();
        int cellH2 = im2.getHeight();
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].isAlive()) {
                // Kind 10 in state 21 or 25 moves its shadow from posX - 12 to posX + 43, 55
                // pixels further right.
                if (this.units[i].kind == 10 && this.units[i].state == 21) {
                    g.setClip(this.units[i].posX + 43, this.units[i].posY - 5, cellW2, cellH2);
                    g.drawImage(im2, this.units[i].posX + 43, this.units[i].posY - 5, 20);
                } else if (this.units[i].kind == 10 && this.units[i].state == 25) {
                    g.setClip(this.units[i].posX + 43, this.units[i].posY - 5, cellW2, cellH2);
                    g.drawImage(im2, this.units[i].posX + 43, this.units[i].posY - 5, 20);
                } else {
                    g.setClip(this.units[i].posX - 12, this.units[i].posY - 5, cellW2, cellH2);
                    g.drawImage(im2, this.units[i].posX - 12, this.units[i].posY - 5, 20);
                }
            }
        }
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].isAlive()) {
                g.setClip(this.enemies[i].posX - 18, this.enemies[i].posY - 5, cellW2, cellH2);
                g.drawImage(im2, this.enemies[i].posX - 18, this.enemies[i].posY - 5, 20);
            }
        }

        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].isAlive()) {
                this.enemies[i].draw(g, 0, 0);
            }
        }

        // Units are drawn even when not alive, unlike enemies. They are drawn after enemies, so
        // they overlap them.
        for (int i = 0; i < this.units.length; i++) {
            this.units[i].draw(g, 0, 0);
        }

        // The action panel shows in state 2, or in any state while autoAttackOn is set.
        if (this.autoAttackOn) {
            drawActionPanel(g);
        } else {
            switch (this.state) {
                case 2:
                    drawActionPanel(g);
                    break;
                default:
                    break;
            }
        }

        Image im3 = ImageBank.images[this.imageIds[13]];
        int cellW3 = im3.getWidth() / 4;
        int cellH3 = im3.getHeight();
        // Panels are bottom-aligned 2 pixels above the screen edge, using the height of
        // imageIds[4].
        int y3 = 320 - ImageBank.images[this.imageIds[4]].getHeight() - 2;
        for (int i = 0; i < this.units.length; i++) {
            // Each unit's panel sits 79 pixels after the previous one, starting at 7, so x is 7,
            // 86 and 165 for units 0, 1 and 2.
            g.setClip(i * 76 + i * 3 + 7, y3, cellW3, cellH3);
            g.drawImage(im3, i * 76 + i * 3 + 7 - (this.units[i].kind - 10) * cellW3, y3, 20);
            g.setClip(i * 76 + i * 3 + 7 + 32, y3 + 7, 34, 3);
            // Green when statusIds[0] holds 0, red otherwise.
            if (this.units[i].statusIds[0] == 0) {
                g.setColor(65280);
            } else {
                g.setColor(16711680);
            }
            // Fill width is 34 * hitPoints / maxHp, multiplied before dividing so small values
            // still show. For example, hitPoints 50 of maxHp 200 gives 8 pixels. maxHp must be
            // nonzero, and the clip caps an overfull bar at 34 pixels.
            g.fillRect(i * 76 + i * 3 + 7 + 32, y3 + 7, 34 * this.units[i].hitPoints / this.units[i].maxHp, 3);

            g.setClip(i * 76 + i * 3 + 7 + 32, y3 + 21, 34, 3);
            if (this.units[i].statusIds[6] == 6) {
                g.setColor(5573268);
            } else {
                g.setColor(4969718);
            }
            // Works like the HP bar, with mp over maxMp. maxMp must be nonzero.
            g.fillRect(i * 76 + i * 3 + 7 + 32, y3 + 21, 34 * this.units[i].mp / this.units[i].maxMp, 3);

            g.setClip(i * 76 + i * 3 + 7, y3, ImageBank.images[this.imageIds[4]].getWidth(), ImageBank.images[this.imageIds[4]].getHeight());
            g.drawImage(ImageBank.images[this.imageIds[4]], i * 76 + i * 3 + 7, y3, 20);
            // Numbers are right-aligned in a three-digit field: x moves right by (3 - len) digit
            // widths, so a two-digit value shifts by one digit. imageIds[6] is cut into 11 cells
            // and is used while the value is below its maximum. imageIds[8], cut into 10 cells, is
            // used at or above it.
            int len = SkillTable.digitCount(this.units[i].hitPoints);
            g.setClip(i * 76 + i * 3 + 7 + 50, y3 - 2, 3 * ImageBank.images[this.imageIds[6]].getWidth() / 11, ImageBank.images[this.imageIds[6]].getHeight());
            if (this.units[i].hitPoints < this.units[i].maxHp) {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[6]], this.units[i].hitPoints, i * 76 + i * 3 + 7 + 50 + (3 - len) * ImageBank.images[this.imageIds[6]].getWidth() / 11, y3 - 2, ImageBank.images[this.imageIds[6]].getWidth() / 11, 0, 0, 20);
            } else {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[8]], this.units[i].hitPoints, i * 76 + i * 3 + 7 + 50 + (3 - len) * ImageBank.images[this.imageIds[8]].getWidth() / 10, y3 - 2, ImageBank.images[this.imageIds[8]].getWidth() / 10, 0, 0, 20);
            }
            int mpLen = SkillTable.digitCount(this.units[i].mp);
            g.setClip(i * 76 + i * 3 + 7 + 50, y3 + 13, 3 * ImageBank.images[this.imageIds[6]].getWidth() / 11, ImageBank.images[this.imageIds[6]].getHeight());
            if (this.units[i].mp < this.units[i].maxMp) {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[6]], this.units[i].mp, i * 76 + i * 3 + 7 + 50 + (3 - mpLen) * ImageBank.images[this.imageIds[6]].getWidth() / 11, y3 + 13, ImageBank.images[this.imageIds[6]].getWidth() / 11, 0, 0, 20);
            } else {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[8]], this.units[i].mp, i * 76 + i * 3 + 7 + 50 + (3 - mpLen) * ImageBank.images[this.imageIds[8]].getWidth() / 10, y3 + 13, ImageBank.images[this.imageIds[8]].getWidth() / 10, 0, 0, 20);
            }
        }
        Image imBuffIcons = ImageBank.images[this.imageIds[15]];
        int buffIconW = imBuffIcons.getWidth() / 5;
        int buffIconH = imBuffIcons.getHeight();
        int iconY = (320 - ImageBank.images[this.imageIds[4]].getHeight() - 2) - buffIconH;
        for (int i = 0; i < this.units.length; i++) {
            // Each icon's clip sits at column k of the unit's slot while the sheet origin stays at
            // the slot start, so the clip shows cell k of the five-cell sheet. Icons sit directly
            // on top of the status panel.
            if (this.units[i].statusIds[1] == 1) {
                g.setClip(i * 76 + i * 3 + buffIconW * 0, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 0 - buffIconW * 0, iconY, 20);
            }
            if (this.units[i].statusIds[2] == 2) {
                g.setClip(i * 76 + i * 3 + buffIconW * 1, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 1 - buffIconW * 1, iconY, 20);
            }
            if (this.units[i].statusIds[3] == 3) {
                g.setClip(i * 76 + i * 3 + buffIconW * 2, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 2 - buffIconW * 2, iconY, 20);
            }
            if (this.units[i].statusIds[4] == 4) {
                g.setClip(i * 76 + i * 3 + buffIconW * 3, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 3 - buffIconW * 3, iconY, 20);
            }
            if (this.units[i].statusIds[5] == 5) {
                g.setClip(i * 76 + i * 3 + buffIconW * 4, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 4 - buffIconW * 4, iconY, 20);
            }
        }

        g.setColor(16776960);
        // The yellow outline is hidden on frames where blinkTicks is a multiple of 10, so it blinks.
        // This outline frames the gauge, and the next one frames the blue tail.
        if (blinkGauge && blinkTicks % 10 != 0) {
            g.setClip(26, 27, 146, 3);
            g.fillRect(26, 27, 146, 3);
            g.setClip(26, 39, 146, 3);
            g.fillRect(26, 39, 146, 3);
            g.setClip(26, 27, 3, 12);
            g.fillRect(26, 27, 3, 12);
            g.setClip(170, 27, 3, 12);
            g.fillRect(170, 27, 3, 12);
        }
        if (blinkRight && blinkTicks % 10 != 0) {
            g.setClip(170, 27, 38, 3);
            g.fillRect(170, 27, 38, 3);
            g.setClip(170, 39, 38, 3);
            g.fillRect(170, 39, 38, 3);
            g.setClip(170, 27, 3, 12);
            g.fillRect(170, 27, 3, 12);
            g.setClip(206, 27, 3, 12);
            g.fillRect(206, 27, 3, 12);
        }

        // The message box is 8 by 2 cells cut from a 3x3 sheet. Column 0 uses the left cell,
        // column 7 the right cell and the rest the middle cell. Row 1 takes the sheet's bottom row
        // (shift y4 * 2), so the sheet's middle row never appears. With x2 = 16, x3 is 120 - 48 -
        // 12 = 60.
        if (game.initiative != 0 && initiativeTimer >= 0) {
            Image im4 = ImageBank.images[this.imageIds[11]];
            int x2 = im4.getWidth() / 3;
            int y4 = im4.getHeight() / 3;
            int x3 = 120 - x2 * 3 - 12;
            int y5 = 7 + GameCanvas.textOffset;
            for (int r = 0; r < 2; r++) {
                for (int c = 0; c < 8; c++) {
                    g.setClip(x3 + c * x2, 64 + r * y4, x2, y4);
                    if (r == 0) {
                        if (c == 0) {
                            g.drawImage(im4, x3 + c * x2, 64 + r * y4, 20);
                        } else if (c == 7) {
                            g.drawImage(im4, x3 + c * x2 - x2 * 2, 64 + r * y4, 20);
                        } else {
                            g.drawImage(im4, x3 + c * x2 - x2, 64 + r * y4, 20);
                        }
                    } else if (r == 1) {
                        if (c == 0) {
                            g.drawImage(im4, x3 + c * x2, 64 + r * y4 - y4 * 2, 20);
                        } else if (c == 7) {
                            g.drawImage(im4, x3 + c * x2 - x2 * 2, 64 + r * y4 - y4 * 2, 20);
                        } else {
                            g.drawImage(im4, x3 + c * x2 - x2, 64 + r * y4 - y4 * 2, 20);
                        }
                    } else if (c == 0) {
                        g.drawImage(im4, x3 + c * x2, 64 + r * y4, 20);
                    } else {
                        g.drawImage(im4, x3 + c * x2, 64 + r * y4, 20);
                    }
                }
            }
            g.setColor(16777215);
            g.setClip(x3 + 30, y5 + 64, x2 * 7, y4 * 1 + 3);
            g.setFont(GameCanvas.largeFont);
            // initiative -1 shows initiativeTexts[0] and 1 shows initiativeTexts[1]. Any other nonzero value draws
            // the box with no text.
            if (game.initiative == -1) {
                g.drawString(Strings.initiativeTexts[0], x3 + 30, y5 + 64 + GameCanvas.lineGap, 20);
            } else if (game.initiative == 1) {
                g.drawString(Strings.initiativeTexts[1], x3 + 30, y5 + 64 + GameCanvas.lineGap, 20);
            }
        }

        // Draws the same box with a fixed text while fleeFailedTimer is positive.
        if (fleeFailedTimer > 0) {
            Image im4 = ImageBank.images[this.imageIds[11]];
            int x2 = im4.getWidth() / 3;
            int y4 = im4.getHeight() / 3;
            int x3 = 120 - x2 * 3 - 12;
            int y5 = 7 + GameCanvas.textOffset;
            Math.max(GameCanvas.largeFont.stringWidth(SkillTable.getName(this.units[this.activeIndex].actionType)), ImageBank.images[this.imageIds[11]].getWidth() / 3 << 2);
            for (int r = 0; r < 2; r++) {
                for (int c = 0; c < 8; c++) {
                    g.setClip(x3 + c * x2, 64 + r * y4, x2, y4);
                    if (r == 0) {
                        if (c == 0) {
                            g.drawImage(im4, x3 + c * x2, 64 + r * y4, 20);
                        } else if (c == 7) {
                            g.drawImage(im4, x3 + c * x2 - x2 * 2, 64 + r * y4, 20);
                        } else {
                            g.drawImage(im4, x3 + c * x2 - x2, 64 + r * y4, 20);
                        }
                    } else if (r == 1) {
                        if (c == 0) {
                            g.drawImage(im4, x3 + c * x2, 64 + r * y4 - y4 * 2, 20);
                        } else if (c == 7) {
                            g.drawImage(im4, x3 + c * x2 - x2 * 2, 64 + r * y4 - y4 * 2, 20);
                        } else {
                            g.drawImage(im4, x3 + c * x2 - x2, 64 + r * y4 - y4 * 2, 20);
                        }
                    } else if (c == 0) {
                        g.drawImage(im4, x3 + c * x2, 64 + r * y4, 20);
                    } else {
                        g.drawImage(im4, x3 + c * x2, 64 + r * y4, 20);
                    }
                }
            }
            g.setColor(16777215);
            g.setFont(GameCanvas.largeFont);
            g.setClip(x3 + 30, y5 + 64, x2 * 7, y4 * 1 + GameCanvas.rowHeight);
            g.drawString("逃跑失败", x3 + 30, y5 + 64, 20);
        }

        switch (this.state) {
            case 2:
                Image im5 = ImageBank.images[this.imageIds[5]];
                int w = ImageBank.images[this.imageIds[5]].getWidth() / 2;
                int h = ImageBank.images[this.imageIds[5]].getHeight();
                Image im6 = ImageBank.images[this.imageIds[2]];
                int x4 = im6.getWidth() / 5;
                int y6 = im6.getHeight();
                Image im7 = ImageBank.images[this.imageIds[3]];
                int x5 = im6.getWidth() / 5;
                int y7 = im6.getHeight();
                // cx centres one button cell on the 240-pixel screen.
                int cx = 120 - x5 / 2;
                Image im8 = ImageBank.images[this.imageIds[17]];
                int w9 = im8.getWidth() / 2;
                int h9 = im8.getHeight();
                Image im9 = ImageBank.images[this.imageIds[18]];
                int w10 = im8.getWidth() / 2;
                int h10 = im8.getHeight();

                g.setClip(this.units[this.activeIndex].posX - 32, this.units[this.activeIndex].posY - 35, w, h);
                g.drawImage(im5, this.units[this.activeIndex].posX - 32 - w, this.units[this.activeIndex].posY - 35, 20);

                // The command menu appears only once the active unit's partyGauge reaches 144, the
                // gauge width.
                if (this.units[this.activeIndex].partyGauge >= 144) {

                    // commandCursor 5 highlights the lower extra button and 6 the upper one. Both are
                    // two-cell sheets sized from imageIds[17]; the lower button shows cell 1 and
                    // the upper cell 0.
                    if (this.commandCursor == 5) {
                        g.setClip(cx - 3, 140 + y7 + h10 - 12 - 6, w10, h10);
                        g.drawImage(im9, cx - w10 - 3, 140 + y7 + h10 - 12 - 6, 20);
                    } else {
                        g.setClip(cx - 3, 140 + y7 + h9 - 12 - 6, w9, h9);
                        g.drawImage(im8, cx - w9 - 3, 140 + y7 + h9 - 12 - 6, 20);
                    }
                    // The upper button is left out when the first enemy is kind 21 on stage 31.
                    if (this.enemies[0].kind == 21 && Game.stage == 31) {
                    } else if (this.commandCursor == 6) {
                        g.setClip(cx - 3, 140 - y7 * 2 + 4 + 6, w10, h10);
                        g.drawImage(im9, cx - 3, 140 - y7 * 2 + 4 + 6, 20);
                    } else {
                        g.setClip(cx - 3, 140 - y7 * 2 + 4 + 6, w9, h9);
                        g.drawImage(im8, cx - 3, 140 - y7 * 2 + 4 + 6, 20);
                    }

                    // Five buttons form a cross around cx: centre shows cell 2, above cell 1,
                    // right cell 0, below cell 3 and left cell 4. The button matching commandCursor is
                    // taken from imageIds[3] instead of imageIds[2]. Cell sizes for both come from
                    // imageIds[2], so the two sheets must share one layout.
                    if (this.commandCursor == 0) {
                        g.setClip(cx, 140, x5, y7);
                        g.drawImage(im7, cx - x5 * 2, 140, 20);
                    } else {
                        g.setClip(cx, 140, x4, y6);
                        g.drawImage(im6, cx - x4 * 2, 140, 20);
                    }
                    if (this.commandCursor == 2) {
                        g.setClip(cx, 140 - y7 + 6, x5, y7);
                        g.drawImage(im7, cx - x5, 140 - y7 + 6, 20);
                    } else {
                        g.setClip(cx, 140 - y6 + 6, x4, y6);
                        g.drawImage(im6, cx - x4, 140 - y6 + 6, 20);
                    }
                    if (this.commandCursor == 3) {
                        g.setClip(cx + x5 - 6, 140, x5, y7);
                        g.drawImage(im7, cx + x5 - 6, 140, 20);
                    } else {
                        g.setClip(cx + x4 - 6, 140, x4, y6);
                        g.drawImage(im6, cx + x4 - 6, 140, 20);
                    }
                    if (this.commandCursor == 4) {
                        g.setClip(cx, y7 + 140 - 6, x5, y7);
                        g.drawImage(im7, cx - x5 * 3, y7 + 140 - 6, 20);
                    } else {
                        g.setClip(cx, y6 + 140 - 6, x4, y6);
                        g.drawImage(im6, cx - x4 * 3, y6 + 140 - 6, 20);
                    }
                    if (this.commandCursor == 1) {
                        g.setClip(cx - x5 + 6, 140, x5, y7);
                        g.drawImage(im7, cx - x5 - x5 * 4 + 6, 140, 20);
                    } else {
                        g.setClip(cx - x4 + 6, 140, x4, y6);
                        g.drawImage(im6, cx - x4 - x4 * 4 + 6, 140, 20);
                    }
                }
                break;
            case 3:
                // targetMode 0 shows the HP bar of the enemy under enemyCursor, and targetMode 2 shows bars for
                // every living enemy. The fill is 35 * hitPoints / maxHp, so 30 of 60 gives 17
                // pixels.
                if (units[this.activeIndex].targetMode == 0) {
                    int x6 = this.enemies[this.enemyCursor].posX - 10;
                    int y8 = this.enemies[this.enemyCursor].posY - 60;
                    g.setColor(0);
                    g.setClip(x6, y8, 39, 7);
                    g.fillRect(x6, y8, 39, 7);
                    g.setColor(16711680);
                    g.setClip(x6 + 2, y8 + 2, 35, 3);
                    g.fillRect(x6 + 2, y8 + 2, 35 * this.enemies[this.enemyCursor].hitPoints / this.enemies[this.enemyCursor].maxHp, 3);
                } else if (this.units[this.activeIndex].targetMode == 2) {
                    for (int i = 0; i < this.enemies.length; i++) {
                        if (this.enemies[i].isAlive()) {
                            int x6 = this.enemies[i].posX - 10;
                            int y8 = this.enemies[i].posY - 60;
                            g.setColor(0);
                            g.setClip(x6, y8, 39, 7);
                            g.fillRect(x6, y8, 39, 7);
                            g.setColor(16711680);
                            g.setClip(x6 + 2, y8 + 2, 35, 3);
                            g.fillRect(x6 + 2, y8 + 2, 35 * this.enemies[i].hitPoints / this.enemies[i].maxHp, 3);
                        }
                    }
                }
                drawTargetCursor(g);
                break;
            case 5:
                Image hitIm = ImageBank.images[this.imageIds[7]];
                int hitW = hitIm.getWidth() / 10;
                int hitH = hitIm.getHeight();
                Image blockIm = ImageBank.images[this.imageIds[12]];
                int blockW = blockIm.getWidth();
                int blockH = blockIm.getHeight();

                Image critIm = ImageBank.images[this.imageIds[16]];
                int critW = critIm.getWidth();
                int critH = critIm.getHeight();
                // The damage number is placed over enemies[targetIndex], so in state 5 targetIndex
                // must be an enemy index.
                int numX = this.enemies[this.units[this.activeIndex].targetIndex].posX - 10;
                int numY = this.enemies[this.units[this.activeIndex].targetIndex].posY - 60;

                // A hit draws the value in the active unit's damage[0]; otherwise the block image
                // is drawn.
                if (animating) {
                    if (this.units[this.activeIndex].hitFlags[0]) {
                        g.setClip(numX, numY, hitW * 3, hitH);
                        CraftPanel.drawNumber(g, hitIm, this.units[this.activeIndex].damage[0], numX, numY, frameCounters[0]);
                        // Painting advances the damage-number animation. frameCounters is static,
                        // so each painted frame of state 5 moves the shared counter on by one, and
                        // extra repaints make it run faster.
                        frameCounters[0]++;
                    } else {
                        g.setClip(numX, numY, blockW, blockH);
                        g.drawImage(blockIm, numX, numY, 20);
                    }
                }
                if (showEffects && this.units[this.activeIndex].hitFlags[0]) {
                    g.setClip(numX + 40, numY + 15, critW, critH);
                    g.drawImage(critIm, numX + 40, numY + 15, 20);
                }
                break;
            case 6:
                paintEnemyAttack(g);
                break;
            case 7:
                drawSkillEffects(g);
                break;
            case 8:
                drawEnemySkillEffects(g);
                break;
            case 10:
                this.game.menu.paintSkills(g);
                break;
            case 11:
                drawItemEffect(g);
                break;
            case 13:
                drawResult(g);
                break;
            case 14:
                String str2 = "战斗读取中……";
                // Loading text is right-aligned, 10 pixels from the right edge.
                int lx = 240 - GameCanvas.largeFont.stringWidth(str2);
                lx -= 10;
                g.setColor(0);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.setFont(GameCanvas.largeFont);
                g.setColor(16777215);
                g.setClip(0, 0, 240, 320);
                g.drawString(str2, lx, 280, 20);
                g.setClip(0, 0, 240, 320);
                GameCanvas.textPane.draw(g, 20, 160, 5, -1, true);
                break;
            case 15:
                drawStatusPanel(g);
                break;
            case 16:
                drawMenuButtons(g);
                break;
        }

        for (int i = 0; i < this.effectTemplates.length; i++) {
            // Each entry of effectTemplates stacks the column 32 pixels higher (i << 5, so i = 2 lifts it
            // by 64). The first child's currentFrame 20 to 24 picks a narrower sheet cell at each
            // step: widths 56, 40, 24, 16 and 16 at sheet offsets 0, 56, 96, 120 and 136. Frames
            // 21 to 24 are placed on units[targetIndex], not on the child.
            if (this.units[this.activeIndex].actionType == 11) {
                Image image = ImageBank.images[this.imageIds[9]];

                if (this.units[this.activeIndex].children[0] != null) {
                    if (this.units[this.activeIndex].children[0].currentFrame == 20) {
                        for (int j = 0; j < 10; j++) {
                            g.setClip(this.units[this.activeIndex].children[0].posX - 25, this.units[this.activeIndex].children[0].posY - 40 - (i << 5), 56, 32);
                            g.drawImage(image, this.units[this.activeIndex].children[0].posX - 25, this.units[this.activeIndex].children[0].posY - 40 - (i << 5), 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].currentFrame == 21) {
                        for (int j = 0; j < 10; j++) {
                            g.setClip(this.units[this.units[this.activeIndex].targetIndex].posX - 18, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 40, 32);
                            g.drawImage(image, this.units[this.units[this.activeIndex].targetIndex].posX - 18 - 56, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].currentFrame == 22) {
                        for (int j = 0; j < 10; j++) {
                            g.setClip(this.units[this.units[this.activeIndex].targetIndex].posX - 15, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 24, 32);
                            g.drawImage(image, this.units[this.units[this.activeIndex].targetIndex].posX - 15 - 96, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].currentFrame == 23) {
                        for (int j = 0; j < 10; j++) {
                            g.setClip(this.units[this.units[this.activeIndex].targetIndex].posX - 10, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 16, 32);
                            g.drawImage(image, this.units[this.units[this.activeIndex].targetIndex].posX - 10 - 120, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].currentFrame == 24) {
                        for (int j = 0; j < 10; j++) {
                            g.setClip(this.units[this.units[this.activeIndex].targetIndex].posX - 8, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 16, 32);
                            g.drawImage(image, this.units[this.units[this.activeIndex].targetIndex].posX - 8 - 136, this.units[this.units[this.activeIndex].targetIndex].posY - 40 - (i << 5), 20);
                        }
                    }
                }
            }

            if (this.units[this.activeIndex].actionType == 13) {
                Image image = ImageBank.images[this.imageIds[10]];

                // Needs effectTemplates to hold at least 13 entries. The band is drawn only while the first
                // child has the same kind as effectTemplates[12] and its posX is above -200.
                if (this.units[this.activeIndex].children[0] != null && this.units[this.activeIndex].children[0].kind == this.effectTemplates[12].kind && this.units[this.activeIndex].children[0].posX >= -200) {
                    // As posX falls past -110, -140 and -170, the row of twenty 32-pixel tiles
                    // shrinks from 30 to 16, 8 and then 4 pixels high. Each step shows a lower
                    // strip of the sheet, at offsets 6, 76, 96 and 106.
                    if (this.units[this.activeIndex].children[0].posX > -110) {
                        for (int k = 0; k < 20; k++) {
                            g.setClip(this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15, 32, 30);
                            g.drawImage(image, this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15 - 6, 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].posX <= -110 && this.units[this.activeIndex].children[0].posX > -140) {
                        for (int k = 0; k < 20; k++) {
                            g.setClip(this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15, 32, 16);
                            g.drawImage(image, this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15 - 76, 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].posX <= -140 && this.units[this.activeIndex].children[0].posX > -170) {
                        for (int k = 0; k < 20; k++) {
                            g.setClip(this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15, 32, 8);
                            g.drawImage(image, this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15 - 96, 20);
                        }
                    } else if (this.units[this.activeIndex].children[0].posX <= -170 && this.units[this.activeIndex].children[0].posX > -200) {
                        for (int k = 0; k < 20; k++) {
                            g.setClip(this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15, 32, 4);
                            g.drawImage(image, this.units[this.activeIndex].children[0].posX + (k << 5), this.units[this.activeIndex].children[0].posY - 15 - 106, 20);
                        }
                    }
                }
            }

            // fails fast when the current enemy slot is empty
            this.enemies[this.enemyIndex].getClass();
        }

        // Layer order: the active unit's children, the current enemy's children, then both
        // subChildren arrays, then summons on top. Null slots are skipped.
        for (int i = 0; i < this.units[this.activeIndex].children.length; i++) {
            if (this.units[this.activeIndex].children[i] != null) {
                // A child with state 0 is not drawn.
                if (this.units[this.activeIndex].children[i].state != 0) {
                    this.units[this.activeIndex].children[i].draw(g, 0, 0);
                }
            }
        }
        for (int i = 0; i < this.enemies[this.enemyIndex].children.length; i++) {
            if (this.enemies[this.enemyIndex].children[i] != null) {
                if (this.enemies[this.enemyIndex].children[i].state != 0) {
                    this.enemies[this.enemyIndex].children[i].draw(g, 0, 0);
                }
            }
        }
        for (int i = 0; i < this.units[this.activeIndex].subChildren.length; i++) {
            if (this.units[this.activeIndex].subChildren[i] != null) {
                if (this.units[this.activeIndex].subChildren[i].state != 0) {
                    this.units[this.activeIndex].subChildren[i].draw(g, 0, 0);
                }
            }
        }
        for (int i = 0; i < this.enemies[this.enemyIndex].subChildren.length; i++) {
            if (this.enemies[this.enemyIndex].subChildren[i] != null) {
                if (this.enemies[this.enemyIndex].subChildren[i].state != 0) {
                    this.enemies[this.enemyIndex].subChildren[i].draw(g, 0, 0);
                }
            }
        }
        for (int i = 0; i < this.summons.length; i++) {
            if (this.summons[i] != null) {
                this.summons[i].draw(g, 0, 0);
            }
        }
    }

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
					enemyCursor = allyCursor = 0;
					// 跳到第一个活着的单位
					for(byte i=0; !enemies[i].isAlive(); i++)
					{
						enemyCursor++;
					}
					
					for(byte i=0; !units[i].isAlive(); i++)
					{
						allyCursor++;
					}
					
					switch(commandCursor)
					{
					case 0: // 攻击
						nextState = 3;
						// command records which command was chosen; the targeting state branches on
						// 1 (attack roll), 4 (skill flags) and 6 (item use).
						units[activeIndex].command = 1;
						units[activeIndex].commandChosen = true;
						units[activeIndex].prepareSpeed = 180;
						units[activeIndex].targetMode = 0;
						
						break;
					case 1:
						nextState = 1;
						units[activeIndex].command = COMMAND_DEFEND;
						units[activeIndex].commandChosen = true;
						units[activeIndex].prepareSpeed = 10;
						units[activeIndex].state = 6;
						break;
					case 2:
						game.menu.startMode = 1;
						game.nextScene = Game.MENU;
						
						units[activeIndex].command = 6;
						units[activeIndex].commandChosen = true;
						units[activeIndex].prepareSpeed = 180;
						break;
					case 3:
						// With statusIds[6] equal to 6 the skill command is ignored and the state
						// stays unchanged.
						if ( units[activeIndex].statusIds[6] != 6 )
						{
							nextState = 10;
							units[activeIndex].command = 4;
							units[activeIndex].commandChosen = true;
						}
						else {
							return;
						}
						
						break;
					case 4:
						nextState = 1;
						units[activeIndex].command = 7;
						units[activeIndex].commandChosen = true;
						units[activeIndex].prepareSpeed = 20;
						break;
					case 5:
						System.out.println( "item shop" );
						game.menu.startMode = 9;
						game.nextScene = Game.MENU;
						Game.pendingScreen = 12;
						break;
					case 6: // 直接击破
						System.out.println( "kill" );
						game.waitType = 6;
						game.world.listener.onBattleEnd(game.waitType, game.world);
						break;
					}
					
				} break;
				case 2:{
					// Menu moves need flags[13] set; key 2 walks 0 to 2 to 6 and 5 to 4 to 0, and
					// key 8 walks them back.
					if ( AchievementTable.flags[13] == 0 || commandCursor == 6 ) return;
					
					if(commandCursor == 0) {
						commandCursor = 2;
						return;
					}
					if(commandCursor == 4) {
						commandCursor = 0;
						return;
					}
					if(commandCursor == 2) {
						// The kill command is unreachable for enemy kind 21 on map 31.
						if ( enemies[0].kind == 21 && Game.stage == 31 ) return;
						commandCursor = 6;
						return;
					}
					if(commandCursor == 5) {
						commandCursor = 4;
						return;
					}
				} break;
				case 3:{
					if ( AchievementTable.flags[13] != 0 )
					{
						nextState = 1;
						autoAttackOn = true;
					}
				} break;
				case 4:{
					if ( AchievementTable.flags[13] == 0 || commandCursor == 1 ) return;
					
					if(commandCursor == 0) {
						commandCursor = 1;
						return;
					}
					if(commandCursor == 3) {
						commandCursor = 0;
						return;
					}
				} break;
				case 6:{
					if ( AchievementTable.flags[13] == 0 || commandCursor == 3 ) return;
					
					if(commandCursor == 0) {
						commandCursor = 3;
						return;
					}
					if(commandCursor == 1) {
						commandCursor = 0;
						return;
					}
				} break;
				case 8:{
					if ( AchievementTable.flags[13] == 0 || commandCursor == 5 ) return;
					
					if(commandCursor == 0) {
						commandCursor = 4;
						return;
					}
					if(commandCursor == 2) {
						commandCursor = 0;
						return;
					}
					if(commandCursor == 4) {
						commandCursor = 5;
						return;
					}
					if(commandCursor == 6) {
						commandCursor = 2;
						return;
					}
				} break;
				case 11:{
					if ( AchievementTable.flags[13] != 0 )
					{
						// 返回
						game.nextScene = 58;
					}
				} 
				break;
				}
				
				break;
				
			case 10:

				switch (keyCode) {
				case 2:
					game.menu.handleKey(keyCode);
					break;
				case 5:{
					// Slot index comes from the shared record list; -1 in skillIds marks an empty
					// slot.
					selectedSlot = (byte) GameCanvas.recordList.selected;
					if ( units[activeIndex].skillIds[selectedSlot] != -1 )
					{
						units[activeIndex].actionType = units[activeIndex].skillIds[selectedSlot];
						applySkill(activeIndex, units[activeIndex].actionType);
						// applySkill sets mpCost; with enough MP the skill goes to targeting,
						// otherwise the menu is re-keyed and mpCost is cleared.
						if ( units[activeIndex].mp >= units[activeIndex].mpCost )
						{
							selectedSlot = 0;
							nextState = 3;
							return;
						}
						if ( units[activeIndex].actionType == 30 && ActionTable.money < 3000 )
						{
							game.menu.handleKey(5);
							units[activeIndex].mpCost = 0;
							return;
						}
						game.menu.handleKey(5);
						units[activeIndex].mpCost = 0;
					}
				}
					break;
				case 8:
					if ( AchievementTable.flags[13] != 0 )
					{
						game.menu.handleKey(keyCode);
					}
					break;
				case 11:
					nextState = 2;
					selectedSlot = 0;
					units[activeIndex].commandChosen = false;
					break;
				}

				break;
			case 3:{
				switch (keyCode) {
				case 5:{
					nextState = 1;
					switch( units[activeIndex].targetMode )
					{
					case 0:
						// targetIndex holds the chosen target: an enemy for targetMode 0, a unit for
						// phases 1 and 4.
						units[activeIndex].targetIndex = enemyCursor;
						break;
					case 1:
						units[activeIndex].targetIndex = allyCursor;
						
						break;
					case 4:
						units[activeIndex].targetIndex = allyCursor;
						
						break;
					}
					
					 if( units[activeIndex].command == 1 )
					{
						// j stays 0 when no party member matches kind - 10; with several matches
						// the last one wins.
						byte j=0;
						for(byte s=0; s<ActionTable.partySlots.length; s++)
						{
							if ( ActionTable.partySlots[s]==(units[activeIndex].kind-10) )
							{
								j = s;
							}
						}
						
						if(
								(ActionTable.partySlots[3]==8)||
								ActionTable.equipment[ActionTable.partySlots[j]][2]==111||
								ActionTable.equipment[ActionTable.partySlots[j]][3]==111)
						{
							// The threshold rises from 95 to 101 when the fourth member is 8 or
							// this member carries 111 in slot 2 or 3.
							units[activeIndex].hitFlags[0] = rollChance100(101);
						}else{
							units[activeIndex].hitFlags[0] = rollChance100(95);
						}
					}
					
					if( units[activeIndex].command == 4 )
					{
						for(int s=0; s<units[activeIndex].hitFlags.length; s++)
						{
							units[activeIndex].hitFlags[s] = rollChance10( units[activeIndex].hitChance );
						}
					}
					
					if( units[activeIndex].command == 6 )
					{
						ActionTable.removeItem(units[activeIndex].item, 1);
						
						return;
					}
				} 
				break;
				case 2:
					
					if ( units[activeIndex].targetMode==0 )
					{
						// The guard keeps the enemy cursor from going below 0.
						if ( enemyCursor != 0 ) {
							enemyCursor = findLivingAtOrBelow((byte) (enemyCursor-1));
						}
					}
					else if ( units[activeIndex].targetMode==1 )
					{
						
						if ( allyCursor != 0 ) {
							
							allyCursor-=1; 
						}
					}
					break;
				case 8:
					
					if ( units[activeIndex].targetMode==0 )
					{
						if ( enemyCursor != (enemies.length-1) ) {
							enemyCursor = findLivingAtOrAbove((byte) (enemyCursor+1));
						}
					}
					else if ( units[activeIndex].targetMode==1 )
					{
						
						// The ally cursor steps one slot at a time, including over dead units.
						if ( allyCursor != (units.length-1) ) {
							
							allyCursor+=1; 
						}
					}
					break;	
				case 11:
					if ( units[activeIndex].command==1 )
					{
						nextState = 2;
						units[activeIndex].command = 0;
						units[activeIndex].commandChosen = false;
					}
					else {
						if ( units[activeIndex].command==4 )
						{
							nextState = 10;
							units[activeIndex].command = 4;
							
							return;
						}
						game.menu.startMode = 1;
						game.nextScene = Game.MENU;
						
						game.menu.runCommand( game.menu.startMode );
						units[activeIndex].command = 6;
					}
					break;
				}
			}
				break;
				
			case 13:
				// Keys are ignored until the fade has finished.
				if ( GameCanvas.transitionTimer <= 0 )
				{
				switch (keyCode) {
				case 5:
				case 10:
					if(defeated)
					{
						GameCanvas.nextState = 57;
						return;
					}

					
					if ( won )
					{
						// Each confirm shows the next level-up entry; only the first advance
						// resizes the panel, guarded by resultPage.
						if ( levelUpIds!=null && levelUpIndex<levelUpIds.length-1 )
						{
							levelUpIndex++;
							if ( resultPage != 1 )
							{
								height = GameCanvas.rowHeight * 2;
								// Shift binds looser than minus, so this centres the panel in 320
								// pixels: rowHeight 20 gives height 40 and panelY 140.
								panelY = (320 - height >> 1);
								resultPage = 1;
								return;
							}
							
							// Break instead of falling through, so the battle is only released
							// after the last level-up entry.
							break;
						}
					}
					
					game.nextScene = Game.returnScene;
					releaseBattle();
					break;
				case 2:
				{
					if ( won )
					{
						 if ( GameCanvas.textPane.contentHeight()>GameCanvas.textPane.viewHeight )
						 {
							 GameCanvas.adjustScroll(true,2);
						 }
					}
				}break;
				case 8:
				{
					if ( won )
					{
						if ( GameCanvas.textPane.contentHeight()>GameCanvas.textPane.viewHeight )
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
					if ( deathPhase == 0 )
					{
						// Each confirm drops one message; after the last, the result sprites are
						// built and deathPhase jumps to 2.
						if ( game.messageIndex >= game.messageCount - 1 )
						{
							game.messageCount = 0;
							game.messageIndex = 0;
							for (int i = 0; i < summons.length; i++) {
								if ( game.waitType == 6 ) {
									// waitType 6 is set by the direct-kill command, so it selects
									// a different result sprite.
									summons[i] = new Actor((short) 290);
								}
								else {
									summons[i] = new Actor((short) 277);
								}
								summons[i].attachScene(game.effectData);
								summons[i].state = 0;
								summons[i].posX = 100;
								summons[i].posY = 100;
								summons[i].setAnimation(0);
							}
							deathPhase = 2;
							return;
						}
						game.messages[game.messageIndex] = null;
						game.messageIndex++;
					}
					break;
				}
				break;
			case 16:
				switch (keyCode) {
				case 2:{
					// reserveIndex stays within 0 and 1; 0 ends the battle with waitType 5 and 1
					// returns to the result state.
					if(reserveIndex == 0) return;
					
					reserveIndex--;
				} break;
				case 5:{
					if ( reserveIndex == 0 )
					{
						game.waitType = 5;
						game.world.listener.onBattleEnd(game.waitType, game.world);
						return;
					}
					nextState = 13;
				} break;
				case 8:{
					if(reserveIndex == 1) return;
					
					reserveIndex++;
				} break;
				} 
				break;
		}
	}

	public final void onKeyRelease(int key) {
		switch(state) {
		case 10:{
			game.menu.resetDirection(key);
		} break;
		
		}
	}

	/**
	 * 更新当前单位的攻击目标并结算伤害
	 */
	private void runPartyAttack() {
		// 如果固定目标已经死了
		if ( !enemies[units[activeIndex].targetIndex].isAlive() )
		{
			// 每次都从初始位置向后走
			byte i = units[activeIndex].targetIndex;
	        while (i < enemies.length && !enemies[i].isAlive()) {
	            i++;
	        }
	        
	        if (i >= enemies.length) {
	        	// 再从头统计一遍
	            i = 0;
	            while ( i<units[activeIndex].targetIndex && !enemies[i].isAlive()) {
	                i++;
	            }	        	
	        }
	        
	        units[activeIndex].targetIndex = i;
		}
		
		// targets[0] holds the current target for the damage, state and drawing code below.
		units[activeIndex].targets[0] = enemies[units[activeIndex].targetIndex];
		
		if ( units[activeIndex].hitFlags[0] )
		{
	        // Hit damage is d/2 + (d/2)/16 + 1 with d = attack*10 - defense*5; attack 20 and
	        // defense 10 give d = 150, so 75 + 4 + 1 = 80.
	        units[activeIndex].damage[0] = (short)((units[activeIndex].attack*10 - units[activeIndex].targets[0].defense*5)/2 + (((units[activeIndex].attack*10 - units[activeIndex].targets[0].defense*5)/2)/16)+1);
		}
        
        // The floor of 10 applies whether or not the roll hit, so a stale or negative value never
        // reaches the health subtraction.
        if ( units[activeIndex].damage[0] < 10 ) units[activeIndex].damage[0] = 10;
        
        // Each kind from 10 to 13 stands at its own offset to the right of the target.
        if (units[activeIndex].kind == 10) {
        	units[activeIndex].posX = enemies[units[activeIndex].targetIndex].posX + 50;
        }
        else if (units[activeIndex].kind == 11) {
        	units[activeIndex].posX = enemies[units[activeIndex].targetIndex].posX + 32;
		}
        else if (units[activeIndex].kind == 12){
        	units[activeIndex].posX = enemies[units[activeIndex].targetIndex].posX + 50;
        }
        else if (units[activeIndex].kind == 13){
        	units[activeIndex].posX = enemies[units[activeIndex].targetIndex].posX + 70;
        }
        
        units[activeIndex].posY = enemies[units[activeIndex].targetIndex].posY;
        
		// Runs once per action: phase goes 1 to 2 here and is set back to 1 only when actionReady
		// fires.
		if ( phase==1 ) {
			phase = 2;
			
			for (int i = 0; i<units[activeIndex].subChildren.length; i++) {
				units[activeIndex].subChildren[i] = new Actor((short)350);
				units[activeIndex].subChildren[i].attachScene(game.effectData);
				units[activeIndex].subChildren[i].posX = enemies[units[activeIndex].targetIndex].posX;
				units[activeIndex].subChildren[i].posY = enemies[units[activeIndex].targetIndex].posY - 20;
				units[activeIndex].subChildren[i].state = 0;
			}
			
			byte j=0;
			for(byte s=0; s<ActionTable.partySlots.length; s++)
			{
				if ( ActionTable.partySlots[s]==(units[activeIndex].kind-10) )
				{
					j = s;
				}
			}
			
			if ( (
					(ActionTable.partySlots[3]==6)||
					ActionTable.equipment[ActionTable.partySlots[j]][2]==110||
					ActionTable.equipment[ActionTable.partySlots[j]][3]==110||
					ActionTable.equipment[ActionTable.partySlots[j]][0]==28||ActionTable.equipment[ActionTable.partySlots[j]][0]==30||ActionTable.equipment[ActionTable.partySlots[j]][0]==34||ActionTable.equipment[ActionTable.partySlots[j]][0]==37||ActionTable.equipment[ActionTable.partySlots[j]][0]==39||
					ActionTable.equipment[ActionTable.partySlots[j]][0]==66||ActionTable.equipment[ActionTable.partySlots[j]][0]==68||ActionTable.equipment[ActionTable.partySlots[j]][0]==72||ActionTable.equipment[ActionTable.partySlots[j]][0]==76||
					ActionTable.equipment[ActionTable.partySlots[j]][0]==41||ActionTable.equipment[ActionTable.partySlots[j]][0]==44||ActionTable.equipment[ActionTable.partySlots[j]][0]==47||ActionTable.equipment[ActionTable.partySlots[j]][0]==51||ActionTable.equipment[ActionTable.partySlots[j]][0]==55||ActionTable.equipment[ActionTable.partySlots[j]][0]==58||ActionTable.equipment[ActionTable.partySlots[j]][0]==62||ActionTable.equipment[ActionTable.partySlots[j]][0]==65
					)&&units[activeIndex].hitFlags[0]) {
				
				// The drain is set up only on a hit and only for the fourth member being 6, a 110
				// in slot 2 or 3, or one of the listed ids in slot 0.
				if ( enemies[units[activeIndex].targetIndex].enemyGauge >= 108 )
				{
					// At 108 or more the drain per tick is a fifth of the excess, e.g. 158 gives
					// 10 a tick and reaches the 108 floor after 5 ticks.
					units[activeIndex].pushBackSteps[0] = (short)((enemies[units[activeIndex].targetIndex].enemyGauge-108)/5);
				}
				else {

					// Below 108 the drain per tick is (gauge - (gauge - 10)) / 5, which is always 2, so
					// a target at 50 loses 2 a tick until the floor of 40 set just below.
					units[activeIndex].pushBackSteps[0] = (short)(((enemies[units[activeIndex].targetIndex].enemyGauge)-(enemies[units[activeIndex].targetIndex].enemyGauge-10))/5);
				}
				// The floor sits 10 below the current gauge and is clamped to 0, so the drain
				// never pushes a low target negative.
				pushBackFloors[0] = (short)(enemies[units[activeIndex].targetIndex].enemyGauge-10);
				
				if(pushBackFloors[0]<0) pushBackFloors[0] = 0;
			}
		}

		// The target shows state 11 while subChildren[0] is active, otherwise state 4, and only on
		// a hit.
		if ( units[activeIndex].subChildren[0].state != 0 )
		{
			if ( units[activeIndex].hitFlags[0] ) {
				units[activeIndex].targets[0].state = STATE_HIT;
			}
		}
		else {
			
			if ( units[activeIndex].hitFlags[0] ) {
				units[activeIndex].targets[0].state = 4;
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
			
			if ( units[activeIndex].pushBackSteps[0] != -1 ) {
				
				if ( enemies[units[activeIndex].targetIndex].enemyGauge >= 108 ) {
					enemies[units[activeIndex].targetIndex].enemyGauge -= units[activeIndex].pushBackSteps[0];
			
					if ( enemies[units[activeIndex].targetIndex].enemyGauge <= 108 ){
						enemies[units[activeIndex].targetIndex].enemyGauge = 108;
					}	
					showEffects = true;}
				else {
					enemies[units[activeIndex].targetIndex].enemyGauge -= units[activeIndex].pushBackSteps[0];
				
					if ( enemies[units[activeIndex].targetIndex].enemyGauge <= pushBackFloors[0] ){
						enemies[units[activeIndex].targetIndex].enemyGauge = pushBackFloors[0];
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
			for(byte s=0; s<ActionTable.partySlots.length; s++)
			{
				if ( ActionTable.partySlots[s]==(units[activeIndex].kind-10) )
				{
					j = s;
				}
			}
			
			// Same membership test as the phase-1 block; a hit resets timers before the unit is
			// reset.
			if (ActionTable.partySlots[3]==6) {
        		if ( units[activeIndex].hitFlags[0] ) {
            		resetTargetGauge(true);
                    
            	}	
            }
			else if ((ActionTable.equipment[ActionTable.partySlots[j]][2]==110||
					ActionTable.equipment[ActionTable.partySlots[j]][3]==110
					||ActionTable.equipment[ActionTable.partySlots[j]][0]==28||ActionTable.equipment[ActionTable.partySlots[j]][0]==30||ActionTable.equipment[ActionTable.partySlots[j]][0]==34||ActionTable.equipment[ActionTable.partySlots[j]][0]==37||ActionTable.equipment[ActionTable.partySlots[j]][0]==39||
					ActionTable.equipment[ActionTable.partySlots[j]][0]==66||ActionTable.equipment[ActionTable.partySlots[j]][0]==68||ActionTable.equipment[ActionTable.partySlots[j]][0]==72||ActionTable.equipment[ActionTable.partySlots[j]][0]==76||
					ActionTable.equipment[ActionTable.partySlots[j]][0]==41||ActionTable.equipment[ActionTable.partySlots[j]][0]==44||ActionTable.equipment[ActionTable.partySlots[j]][0]==47||ActionTable.equipment[ActionTable.partySlots[j]][0]==51||ActionTable.equipment[ActionTable.partySlots[j]][0]==55||ActionTable.equipment[ActionTable.partySlots[j]][0]==58||ActionTable.equipment[ActionTable.partySlots[j]][0]==62||ActionTable.equipment[ActionTable.partySlots[j]][0]==65
					)&&units[activeIndex].hitFlags[0]){
        		if ( units[activeIndex].hitFlags[0] ) {
            		resetTargetGauge( true );
                    
            	}				
			}
  
            resetUnit(activeIndex, true);
            units[activeIndex].targets[0].state = 4;
            
			// 如果攻击命中
    		if ( units[activeIndex].hitFlags[0] ) {
    			// Health drops only on a hit; a miss still ends the action and resets the unit.
    			enemies[units[activeIndex].targetIndex].hitPoints -= units[activeIndex].damage[0];
    			
                byte s=0;
    			for(byte t=0; t<ActionTable.partySlots.length; t++)
    			{
    				// s indexes the party member matching the kind of the attacker
    				// units[activeIndex]; it stays 0 when nothing matches.
    				if ( ActionTable.partySlots[t]==(units[activeIndex].kind-10) )
    				{
    					s = t;
    				}
    			}
    			
                // Weapons 33 and 70 set status slot 1 on the target and weapon 32 sets slot 2,
                // each with duration 540.
                if ( (ActionTable.equipment[ActionTable.partySlots[s]][0]==33||ActionTable.equipment[ActionTable.partySlots[s]][0]==70) ) {
                	enemies[units[activeIndex].targetIndex].statusTimers[1] 	= 0;
                	enemies[units[activeIndex].targetIndex].statusIds[1] 		= 1;
                	enemies[units[activeIndex].targetIndex].durations[1] 		= 540;
                }
                
                if ( ActionTable.equipment[ActionTable.partySlots[s]][0]==32 ) {
                	enemies[units[activeIndex].targetIndex].statusTimers[2] 	= 0;
                	enemies[units[activeIndex].targetIndex].statusIds[2] 		= 2;
                	enemies[units[activeIndex].targetIndex].durations[2] 		= 540;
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
	private void paintEnemyAttack( Graphics g ) {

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
		int posX = units[enemies[enemyIndex].targetIndex].posX-20;
		int posY = units[enemies[enemyIndex].targetIndex].posY-60;

		if(animating) {
			
			if ( enemies[enemyIndex].hitFlags[0] )
			{
				// The clip is three digit frames wide, so at most three digits show.
				g.setClip(posX, posY, sw*3, sh );
				CraftPanel.drawNumber(g, img, enemies[enemyIndex].damage[0], posX, posY, frameCounters[0]);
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
			if ( enemies[enemyIndex].hitFlags[0] )
			{
				g.setClip(posX, posY, sw3, sh3 );
				g.drawImage( img3, posX, posY, Graphics.TOP | Graphics.LEFT );
			}
		}
	}

	/**
	 * Called once per tick. targetMode picks the branch: 0 one enemy, 1 one ally, 2 all enemies, 3
	 * all allies, and any other value the acting unit itself.
	 */
	private void runPartySkill() {
		tickCount++;

		// single enemy target
		if (this.units[this.activeIndex].targetMode == 0) {
			// move on to the next living enemy when the chosen one is down
			if (!this.enemies[this.units[this.activeIndex].targetIndex].isAlive()) {
				// Search forward from the current target for a living enemy, then wrap from 0 up
				// to the old index. If none is alive, the wrap loop stops at the old index, so
				// targetIndex is left unchanged.
				byte i;
				for (i = this.units[this.activeIndex].targetIndex; i < this.enemies.length
						&& !this.enemies[i].isAlive(); i++) {
				}
				if (i >= this.enemies.length) {
					for (i = 0; i < this.units[this.activeIndex].targetIndex && !this.enemies[i].isAlive(); i++) {
					}
				}
				this.units[this.activeIndex].targetIndex = i;
			}
			this.units[this.activeIndex].targets[0] = this.enemies[this.units[this.activeIndex].targetIndex];

			magicSkill = SkillTable.isMagicSkill(this.units[this.activeIndex].actionType);

			if (this.units[this.activeIndex].hitFlags[0]) {
				if (!magicSkill) {
					// damage[0] holds the hit damage: (attack*10 - defense*5)/2. For example,
					// attack 20 and defense 10 give (200-50)/2 = 75. Magic skills use magicDefense
					// instead. It is recomputed every tick, and only when hitFlags[0] is set.
					this.units[this.activeIndex].damage[0] = (short) ((this.units[this.activeIndex].power * 10
							- this.units[this.activeIndex].targets[0].defense * 5) / 2);
				} else {
					this.units[this.activeIndex].damage[0] = (short) ((this.units[this.activeIndex].power * 10
							- this.units[this.activeIndex].targets[0].magicDefense * 5) / 2);
				}
			}

			// minimum damage
			if (this.units[this.activeIndex].damage[0] < 10 && this.units[this.activeIndex].actionType != 28) {
				this.units[this.activeIndex].damage[0] = 10;
			}

			// position the attacker next to its target
			if (this.units[this.activeIndex].kind == 10) {
				if (this.units[this.activeIndex].actionType == 6) {
					this.units[this.activeIndex].posX = this.enemies[this.units[this.activeIndex].targetIndex].posX + 8;
				} else if (this.units[this.activeIndex].actionType == 2) {
					this.units[this.activeIndex].posX = this.enemies[this.units[this.activeIndex].targetIndex].posX + 9;
				} else if (this.units[this.activeIndex].actionType == 0) {
					this.units[this.activeIndex].posX = this.enemies[this.units[this.activeIndex].targetIndex].posX + 100;
				} else {
					this.units[this.activeIndex].posX = this.enemies[this.units[this.activeIndex].targetIndex].posX + 50;
				}
				this.units[this.activeIndex].posY = this.enemies[this.units[this.activeIndex].targetIndex].posY;
			}
			if (this.units[this.activeIndex].kind == 11 || this.units[this.activeIndex].kind == 12) {
				this.units[this.activeIndex].posX = this.enemies[this.units[this.activeIndex].targetIndex].posX + 100;
				this.units[this.activeIndex].posY = this.enemies[this.units[this.activeIndex].targetIndex].posY;

				if (this.units[this.activeIndex].actionType == 12) {
					this.units[this.activeIndex].posX = this.enemies[this.units[this.activeIndex].targetIndex].posX + 40;
				}
			}

			// phase 1 means effects still need building. Setting it to 2 first makes this block
			// run once per action, until the action is closed with phase = 1.
			if (this.phase == 1) {
				this.phase = 2;

				this.units[this.activeIndex].state = SkillTable.animationFor(this.units[this.activeIndex].actionType);

				for (int i = 0; i < this.units[this.activeIndex].children.length; i++) {
					// Each effect starts as the skill's default type. Some skills swap in other
					// kinds for particular slots before init.
					this.units[this.activeIndex].children[i] = new Actor(this.effectKindOf(this.units[this.activeIndex].actionType));
					if (this.units[this.activeIndex].actionType == 0) {
						if (i == 1) {
							this.units[this.activeIndex].children[i] = new Actor((short) 350);
						}
					} else if (this.units[this.activeIndex].actionType == 17) {
						if (i >= 3) {
							this.units[this.activeIndex].children[i] = new Actor((short) 288);
						}
					} else if (this.units[this.activeIndex].actionType != 13 && this.units[this.activeIndex].actionType != 28
							&& this.units[this.activeIndex].actionType != 21) {
						if (this.units[this.activeIndex].actionType == 19 && i != 0) {
							this.units[this.activeIndex].children[i] = new Actor((short) 284);
						}
					} else if (i != 0) {
						this.units[this.activeIndex].children[i] = new Actor((short) 350);
					}

					this.units[this.activeIndex].children[i].attachScene(this.game.effectData);
					this.units[this.activeIndex].children[i].targets[0] = this.enemies[this.units[this.activeIndex].targetIndex];

					// Kinds 270 and 291 anchor on the attacker and the listed kinds anchor on the
					// target. Kinds 282 and 287 use a fixed base of 240. Any other kind keeps the
					// x set by init.
					if (this.units[this.activeIndex].children[i].kind != 270 && this.units[this.activeIndex].children[i].kind != 291) {
						if (this.units[this.activeIndex].children[i].kind != 350
								&& this.units[this.activeIndex].children[i].kind != 281
								&& this.units[this.activeIndex].children[i].kind != 284
								&& this.units[this.activeIndex].children[i].kind != 285
								&& this.units[this.activeIndex].children[i].kind != 286
								&& this.units[this.activeIndex].children[i].kind != 288
								&& this.units[this.activeIndex].children[i].kind != 289
								&& this.units[this.activeIndex].children[i].kind != 293) {
							if (this.units[this.activeIndex].children[i].kind == 282
									|| this.units[this.activeIndex].children[i].kind == 287) {
								this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
										this.units[this.activeIndex].children[i].kind, 240);
							}
						} else {
							this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
									this.units[this.activeIndex].children[i].kind,
									this.units[this.activeIndex].targets[0].posX);
						}
					} else {
						this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
								this.units[this.activeIndex].children[i].kind,
								this.units[this.activeIndex].posX);
					}

					// Same grouping for y, except that 282 and 287 follow the target's y here.
					if (this.units[this.activeIndex].children[i].kind != 270 && this.units[this.activeIndex].children[i].kind != 291) {
						if (this.units[this.activeIndex].children[i].kind == 350
								|| this.units[this.activeIndex].children[i].kind == 281
								|| this.units[this.activeIndex].children[i].kind == 282
								|| this.units[this.activeIndex].children[i].kind == 284
								|| this.units[this.activeIndex].children[i].kind == 285
								|| this.units[this.activeIndex].children[i].kind == 286
								|| this.units[this.activeIndex].children[i].kind == 287
								|| this.units[this.activeIndex].children[i].kind == 288
								|| this.units[this.activeIndex].children[i].kind == 289
								|| this.units[this.activeIndex].children[i].kind == 293) {
							this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
									this.units[this.activeIndex].children[i].kind,
									this.units[this.activeIndex].targets[0].posY);
						}
					} else {
						this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
								this.units[this.activeIndex].children[i].kind,
								this.units[this.activeIndex].posY);
					}
				}

				// skills that push back the target's gauge
				if ((this.units[this.activeIndex].actionType == 0
						|| this.units[this.activeIndex].actionType == 2
						|| this.units[this.activeIndex].actionType == 6
						|| this.units[this.activeIndex].actionType == 12
						|| this.units[this.activeIndex].actionType == 13
						|| this.units[this.activeIndex].actionType == 19
						|| this.units[this.activeIndex].actionType == 21
						|| this.units[this.activeIndex].actionType == 24)
						&& this.units[this.activeIndex].hitFlags[0]) {
					if (this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge >= 108) {
						// Above 108 the gauge drops by a fifth of its excess each tick. For
						// example, gauge 158 gives (158-108)/5 = 10 and reaches the floor of 108
						// after 5 ticks.
						this.units[this.activeIndex].pushBackSteps[0] = (short) ((this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge - 108) / 5);
					} else {
						// Below 108 this is always 10/5 = 2 per tick, whatever the gauge is.
						this.units[this.activeIndex].pushBackSteps[0] = (short) ((this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge - (this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge - 10)) / 5);
					}

					// The floor for the below-108 case is the gauge minus 10, never below 0. For
					// example, gauge 50 falls by 2 per tick to 40.
					this.pushBackFloors[0] = (short) (this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge - 10);
					if (this.pushBackFloors[0] < 0) {
						this.pushBackFloors[0] = 0;
					}
				}
			}

			// Nudge the first effect left while it is in state 2: by 15 for skill 19 and by 35 for
			// skill 13. This repeats on every tick it stays there.
			if (this.units[this.activeIndex].children != null
					&& this.units[this.activeIndex].children[0].state == STATE_PLAYING) {
				if (this.units[this.activeIndex].actionType == 19) {
					this.units[this.activeIndex].children[0].posX -= 15;
				} else if (this.units[this.activeIndex].actionType == 13) {
					this.units[this.activeIndex].children[0].posX -= 35;
				}
			}

			this.runActionScript(true);

			this.markHits(this.units[this.activeIndex].actionType, true);

			// animating and actionReady are static, so this handshake is shared by every
			// instance. Once animTimer reaches 10 the counting ends and the result is applied on
			// the same tick.
			if (animating) {
				// animation times counter
				this.animTimer++;
				if (this.animTimer >= 10) {
					animating = false;
					actionReady = true;
				}

				// pushBackSteps[0] of -1 means no pushback. Otherwise the gauge drops by the step on
				// each tick while animating holds, clamped at 108 or at the stored floor.
				if (this.units[this.activeIndex].pushBackSteps[0] != -1) {
					if (this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge >= 108) {
						this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge -= this.units[this.activeIndex].pushBackSteps[0];
						if (this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge <= 108) {
							this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge = 108;
						}
					} else {
						this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge -= this.units[this.activeIndex].pushBackSteps[0];
						if (this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge <= this.pushBackFloors[0]) {
							this.enemies[this.units[this.activeIndex].targetIndex].enemyGauge = this.pushBackFloors[0];
						}
					}
				}
			}

			if (actionReady) {
				actionReady = false;

				// Each of the hitCount passes deals the full damage, may apply a status and closes
				// the action again. With hitCount 0, nothing here runs.
				for (int i = 0; i < this.units[this.activeIndex].hitCount; i++) {
					if (this.units[this.activeIndex].hitFlags[0]) {
						this.enemies[this.units[this.activeIndex].targetIndex].hitPoints -= this.units[this.activeIndex].damage[0];

						// rollChance10 takes statusChance as the chance. statusSlot is both the array
						// index and the stored status id, and the duration is 540.
						if (rollChance10(this.units[this.activeIndex].statusChance)) {
							this.enemies[this.units[this.activeIndex].targetIndex].statusTimers[this.units[this.activeIndex].statusSlot] = 0;
							this.enemies[this.units[this.activeIndex].targetIndex].statusIds[this.units[this.activeIndex].statusSlot] = this.units[this.activeIndex].statusSlot;
							this.enemies[this.units[this.activeIndex].targetIndex].durations[this.units[this.activeIndex].statusSlot] = 540;
						}

						if (this.units[this.activeIndex].actionType == 0
								|| this.units[this.activeIndex].actionType == 2
								|| this.units[this.activeIndex].actionType == 6
								|| this.units[this.activeIndex].actionType == 12
								|| this.units[this.activeIndex].actionType == 13
								|| this.units[this.activeIndex].actionType == 19
								|| this.units[this.activeIndex].actionType == 21
								|| this.units[this.activeIndex].actionType == 24) {
							this.resetTargetGauge(true);
						}

						if (this.units[this.activeIndex].actionType == 28
								&& !this.units[this.activeIndex].targets[0].boss) {
							this.enemies[this.units[this.activeIndex].targetIndex].hitPoints = 0;
						}

						if (this.units[this.activeIndex].actionType == 30) {
							// This is charged once per hit, so hitCount multiplies the 3000.
							ActionTable.money -= 3000;
						}
					}

					this.phase = 1;
					this.nextState = 1;

					this.resetUnit(this.activeIndex, true);

					this.clearUnitAction(this.activeIndex, true);

					this.units[this.activeIndex].targets[0].state = 4;
				}
				return;
			}
		} else if (this.units[this.activeIndex].targetMode == 1) {
			// single ally target
			if (this.phase == 1) {
				this.phase = 2;

				this.units[this.activeIndex].state = SkillTable.animationFor(this.units[this.activeIndex].actionType);

				for (int i = 0; i < this.units[this.activeIndex].children.length; i++) {
					this.units[this.activeIndex].children[i] = new Actor(this.effectKindOf(this.units[this.activeIndex].actionType));

					this.units[this.activeIndex].children[i].attachScene(this.game.effectData);

					if (this.units[this.activeIndex].children[i].kind == 277
							|| this.units[this.activeIndex].children[i].kind == 278
							|| this.units[this.activeIndex].children[i].kind == 280
							|| this.units[this.activeIndex].children[i].kind == 283) {
						this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
								this.units[this.activeIndex].children[i].kind,
								this.units[this.units[this.activeIndex].targetIndex].posX);
					}

					if (this.units[this.activeIndex].children[i].kind == 277
							|| this.units[this.activeIndex].children[i].kind == 278
							|| this.units[this.activeIndex].children[i].kind == 280
							|| this.units[this.activeIndex].children[i].kind == 283) {
						this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
								this.units[this.activeIndex].children[i].kind,
								this.units[this.units[this.activeIndex].targetIndex].posY);
					}
				}
			}

			if (animating) {
				this.animTimer++;
				if (this.animTimer >= 10) {
					animating = false;
					actionReady = true;
				}
			}

			if (actionReady) {
				actionReady = false;

				// Heal, cleanse and charge need a living ally. Revive (skill 11) acts only when
				// the ally is down.
				if (this.units[this.units[this.activeIndex].targetIndex].isAlive()) {
					if (this.units[this.activeIndex].hitFlags[0]) {
						switch (this.units[this.activeIndex].actionType) {
							case 8:
								// Heals 60% of maxHp plus healBonus, capped at maxHp. For example,
								// maxHp 200 and bonus 5 give +125.
								this.units[this.units[this.activeIndex].targetIndex].hitPoints += this.units[this.units[this.activeIndex].targetIndex].maxHp
										* 60 / 100 + this.units[this.activeIndex].healBonus;

								if (this.units[this.units[this.activeIndex].targetIndex].hitPoints > this.units[this.units[this.activeIndex].targetIndex].maxHp) {
									this.units[this.units[this.activeIndex].targetIndex].hitPoints = this.units[this.units[this.activeIndex].targetIndex].maxHp;
								}
								break;

							case 9:
								// Clears status slots 0 to 2 and slot 6. An id of -1 marks a slot
								// as empty.
								for (int i = 0; i <= 2; i++) {
									this.units[this.units[this.activeIndex].targetIndex].statusTimers[i] = 0;
									this.units[this.units[this.activeIndex].targetIndex].durations[i] = 0;
									this.units[this.units[this.activeIndex].targetIndex].statusIds[i] = -1;
								}
								this.units[this.units[this.activeIndex].targetIndex].statusTimers[6] = 0;
								this.units[this.units[this.activeIndex].targetIndex].durations[6] = 0;
								this.units[this.units[this.activeIndex].targetIndex].statusIds[6] = -1;
								break;

							case 14:
								// Raises partyGauge to at least 144 and never lowers it.
								if (this.units[this.units[this.activeIndex].targetIndex].partyGauge < 144) {
									this.units[this.units[this.activeIndex].targetIndex].partyGauge = 144;
								}
								break;

							default:
								break;
						}
					}
				} else if (this.units[this.activeIndex].actionType == 11) {
					// revive with half hp and mp
					this.units[this.units[this.activeIndex].targetIndex].hitPoints = (short) (this.units[this.units[this.activeIndex].targetIndex].maxHp
							* 50 / 100);
					this.units[this.units[this.activeIndex].targetIndex].mp = (short) (this.units[this.units[this.activeIndex].targetIndex].maxMp
							* 50 / 100);

					this.units[this.units[this.activeIndex].targetIndex].state = 4;
				}

				this.phase = 1;
				this.nextState = 1;

				this.resetUnit(this.activeIndex, true);

				this.clearUnitAction(this.activeIndex, true);
				return;
			}
		} else {
			// all enemies
			if (this.units[this.activeIndex].targetMode == 2) {
				// targets must have room for every enemy. Filling by index keeps targets[i] in
				// step with enemies[i], hitFlags[i] and damage[i].
				for (int i = 0; i < this.enemies.length; i++) {
					this.units[this.activeIndex].targets[i] = this.enemies[i];
				}

				magicSkill = SkillTable.isMagicSkill(this.units[this.activeIndex].actionType);
				for (int i = 0; i < this.units[this.activeIndex].targets.length; i++) {
					if (this.units[this.activeIndex].hitFlags[i]) {
						if (!magicSkill) {
							this.units[this.activeIndex].damage[i] = (short) ((this.units[this.activeIndex].power * 10
									- this.units[this.activeIndex].targets[i].defense * 5) / 2);
						} else {
							this.units[this.activeIndex].damage[i] = (short) ((this.units[this.activeIndex].power * 10
									- this.units[this.activeIndex].targets[i].magicDefense * 5) / 2);
						}
					}

					// In this branch every skill, 28 included, gets the floor of 10.
					if (this.units[this.activeIndex].damage[i] < 10) {
						this.units[this.activeIndex].damage[i] = 10;
					}
				}

				// Skills 29 and 23 keep their own position. Every other skill acts from the fixed
				// point (120, 160).
				if (this.units[this.activeIndex].actionType != 29 && this.units[this.activeIndex].actionType != 23) {
					this.units[this.activeIndex].posX = 120;
					this.units[this.activeIndex].posY = 160;
				}

				if (this.phase == 1) {
					this.phase = 2;

					this.units[this.activeIndex].state = SkillTable.animationFor(this.units[this.activeIndex].actionType);

					for (int i = 0; i < this.units[this.activeIndex].children.length; i++) {
						this.units[this.activeIndex].children[i] = new Actor(this.effectKindOf(this.units[this.activeIndex].actionType));

						if (this.units[this.activeIndex].actionType == 1 && i != 0) {
							this.units[this.activeIndex].children[i] = new Actor((short) 350);
						}

						this.units[this.activeIndex].children[i].attachScene(this.game.effectData);

						if (this.units[this.activeIndex].children[i].kind != 271
								&& this.units[this.activeIndex].children[i].kind != 275
								&& this.units[this.activeIndex].children[i].kind != 290
								&& this.units[this.activeIndex].children[i].kind != 350) {
							if (this.units[this.activeIndex].children[i].kind == 292) {
								this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
										this.units[this.activeIndex].children[i].kind, 240);
							} else if (this.units[this.activeIndex].children[i].kind == 288) {
								// Kind 288 is spread across the enemies by slot index through
								// positionX.
								this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
										this.units[this.activeIndex].children[i].kind, SkillTable.positionX(i));
							}
						} else {
							this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
									this.units[this.activeIndex].children[i].kind, 0);
						}

						if (this.units[this.activeIndex].children[i].kind != 271
								&& this.units[this.activeIndex].children[i].kind != 275
								&& this.units[this.activeIndex].children[i].kind != 288
								&& this.units[this.activeIndex].children[i].kind != 290
								&& this.units[this.activeIndex].children[i].kind != 350) {
							if (this.units[this.activeIndex].children[i].kind == 292) {
								// random height inside the enemy area
								this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
										this.units[this.activeIndex].children[i].kind,
										BattleData.areas[0][1] - 50 + CraftPanel.randomBelow(BattleData.areas[2][1] - 100));
							}
						} else {
							this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
									this.units[this.activeIndex].children[i].kind, 0);
						}

						if (this.units[this.activeIndex].actionType == 29) {
							// enemyCount is static and bounds this loop and the gauge loop below.
							// It must not exceed enemies.length or the sizes of pushBackSteps, hitFlags
							// and pushBackFloors.
							for (int j = 0; j < enemyCount; j++) {
								if (this.units[this.activeIndex].hitFlags[j]) {
									if (this.enemies[j].enemyGauge >= 108) {
										this.units[this.activeIndex].pushBackSteps[j] = (short) ((this.enemies[j].enemyGauge - 108) / 5);
									} else {
										this.units[this.activeIndex].pushBackSteps[j] = (short) ((this.enemies[j].enemyGauge - (this.enemies[j].enemyGauge - 10)) / 5);
									}

									this.pushBackFloors[j] = (short) (this.enemies[j].enemyGauge - 10);
									if (this.pushBackFloors[j] < 0) {
										this.pushBackFloors[j] = 0;
									}
								}
							}
						}
					}
				}

				this.runActionScript(true);

				this.markHits(this.units[this.activeIndex].actionType, true);

				if (animating) {
					this.animTimer++;
					if (this.animTimer >= 10) {
						animating = false;
						actionReady = true;
					}

					for (int i = 0; i < enemyCount; i++) {
						if (this.units[this.activeIndex].pushBackSteps[i] != -1) {
							if (this.enemies[i].enemyGauge >= 108) {
								this.enemies[i].enemyGauge -= this.units[this.activeIndex].pushBackSteps[i];
								if (this.enemies[i].enemyGauge <= 108) {
									this.enemies[i].enemyGauge = 108;
								}
							} else {
								this.enemies[i].enemyGauge -= this.units[this.activeIndex].pushBackSteps[i];
								if (this.enemies[i].enemyGauge <= this.pushBackFloors[i]) {
									this.enemies[i].enemyGauge = this.pushBackFloors[i];
								}
							}
						}
					}
				}

				if (actionReady) {
					actionReady = false;

					for (int i = 0; i < this.enemies.length; i++) {
						if (this.enemies[i].isAlive()) {
							if (this.units[this.activeIndex].hitFlags[i]) {
								this.enemies[i].hitPoints -= this.units[this.activeIndex].damage[i];

								if (this.units[this.activeIndex].actionType == 29 && this.enemies[i].enemyGauge >= 108) {
									// For skill 29 targets at 108 or above, the gauge restarts
									// with chargeTicks = 1080000/(agility*1000). For example, agility 10
									// gives 108. agility must not be 0.
									this.enemies[i].chargeTicks = (short) (1080000 / (this.enemies[i].agility * 1000));
									this.enemies[i].prepareTicks = 0;

									this.enemies[i].gaugeStart = 0;

									this.enemies[i].prepareTicks = 0;
									this.enemies[i].enemyCommandChosen = false;
									this.enemies[i].enemyGauge = 108;
								}
							}

							// The status roll runs for every living enemy, whether or not hitFlags[i]
							// is set.
							if (rollChance10(this.units[this.activeIndex].statusChance)) {
								this.enemies[i].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

								this.enemies[i].statusIds[this.units[this.activeIndex].statusSlot] = this.units[this.activeIndex].statusSlot;
								this.enemies[i].durations[this.units[this.activeIndex].statusSlot] = 540;
							}
						}
					}

					this.phase = 1;
					this.nextState = 1;

					this.resetUnit(this.activeIndex, true);

					this.clearUnitAction(this.activeIndex, true);

					// The attacker itself is skipped, and only living targets get state 4.
					for (int i = 0; i < this.units[this.activeIndex].targets.length; i++) {
						if (this.units[this.activeIndex].targets[i] != this.units[this.activeIndex]
								&& this.units[this.activeIndex].targets[i].isAlive()) {
							this.units[this.activeIndex].targets[i].state = 4;
						}
					}
					return;
				}
				return;
			}

			// all allies
			if (this.units[this.activeIndex].targetMode == 3) {
				if (this.phase == 1) {
					this.phase = 2;

					this.units[this.activeIndex].state = SkillTable.animationFor(this.units[this.activeIndex].actionType);

					// There is one effect per party member, so effects must hold at least
					// units.length entries. For kinds 279 and 291, effect i is placed on ally
					// i.
					for (int i = 0; i < this.units.length; i++) {
						this.units[this.activeIndex].children[i] = new Actor(this.effectKindOf(this.units[this.activeIndex].actionType));
						this.units[this.activeIndex].children[i].attachScene(this.game.effectData);

						if (this.units[this.activeIndex].children[i].kind != 279
								&& this.units[this.activeIndex].children[i].kind != 291) {
							if (this.units[this.activeIndex].children[i].kind == 273
									|| this.units[this.activeIndex].children[i].kind == 274
									|| this.units[this.activeIndex].children[i].kind == 300) {
								this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
										this.units[this.activeIndex].children[i].kind, 0);
							}
						} else {
							this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
									this.units[this.activeIndex].children[i].kind, this.units[i].posX);
						}

						if (this.units[this.activeIndex].children[i].kind != 279
								&& this.units[this.activeIndex].children[i].kind != 291) {
							if (this.units[this.activeIndex].children[i].kind == 273
									|| this.units[this.activeIndex].children[i].kind == 274
									|| this.units[this.activeIndex].children[i].kind == 300) {
								this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
										this.units[this.activeIndex].children[i].kind, 0);
							}
						} else {
							this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
									this.units[this.activeIndex].children[i].kind, this.units[i].posY);
						}
					}
				}

				this.runActionScript(true);

				if (animating) {
					this.animTimer++;
					if (this.animTimer >= 10) {
						animating = false;
						actionReady = true;
					}
				}

				if (!actionReady) {
					return;
				}
				actionReady = false;

				// Skill 25 with a first enemy that is not a boss only pays mpCost and sets nextState to 13.
				// It returns without closing the action, so phase stays 2.
				if (this.units[this.activeIndex].actionType == 25 && !this.enemies[0].boss) {
					this.units[this.activeIndex].mp -= this.units[this.activeIndex].mpCost;

					this.nextState = 13;
					return;
				}

				for (int i = 0; i < this.units.length; i++) {
					if (this.units[this.activeIndex].actionType == 10) {
						if (this.units[i].isAlive()) {
							// Heals 30% of maxHp plus healBonus, capped at maxHp. For example,
							// maxHp 200 and bonus 5 give +65.
							this.units[i].hitPoints += this.units[i].maxHp * 30 / 100
									+ this.units[this.activeIndex].healBonus;
							if (this.units[i].hitPoints > this.units[i].maxHp) {
								this.units[i].hitPoints = this.units[i].maxHp;
							}

							System.out.println("---------------running role"
									+ this.activeIndex
									+ " own skill use "
									+ this.units[this.activeIndex].actionType
									+ "-------------");
						}
					} else if (this.units[this.activeIndex].actionType == 7) {
						if (this.units[i].isAlive()) {
							// statusIds uses the fixed slot 3, while timer and duration use the
							// caster's statusSlot. attack gains 30 on every cast.
							this.units[i].statusIds[3] = 3;

							this.units[i].attack += 30;

							this.units[i].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

							this.units[i].durations[this.units[this.activeIndex].statusSlot] = 540;
						}
					} else if (this.units[this.activeIndex].actionType == 15) {
						if (this.units[i].isAlive()) {
							this.units[i].statusIds[4] = 4;

							// defense gains 20 on every cast.
							this.units[i].defense += 20;

							this.units[i].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

							this.units[i].durations[this.units[this.activeIndex].statusSlot] = 540;
						}
					} else if (this.units[this.activeIndex].actionType == 31 && this.units[i].isAlive()) {
						this.units[i].statusIds[5] = 5;

						// The agility status lasts 180 instead of 540.
						this.units[i].agility += 10;

						this.units[i].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

						this.units[i].durations[this.units[this.activeIndex].statusSlot] = 180;
					}
				}
			} else {
				// self
				if (this.phase == 1) {
					this.phase = 2;

					this.units[this.activeIndex].state = SkillTable.animationFor(this.units[this.activeIndex].actionType);

					for (int i = 0; i < this.units[this.activeIndex].children.length; i++) {
						this.units[this.activeIndex].children[i] = new Actor(this.effectKindOf(this.units[this.activeIndex].actionType));
						this.units[this.activeIndex].children[i].attachScene(this.game.effectData);

						this.units[this.activeIndex].children[i].posX = SkillTable.effectX(
								this.units[this.activeIndex].children[i].kind,
								this.units[this.activeIndex].posX);

						this.units[this.activeIndex].children[i].posY = SkillTable.effectY(
								this.units[this.activeIndex].children[i].kind,
								this.units[this.activeIndex].posY);
					}
				}

				this.runActionScript(true);

				// Self skills do no animating counting, so they resolve only once actionReady
				// is already true.
				if (!actionReady) {
					return;
				}
				actionReady = false;

				if (this.units[this.units[this.activeIndex].targetIndex].isAlive()) {
					switch (this.units[this.activeIndex].actionType) {
						case 3:
							if (rollChance10(this.units[this.activeIndex].statusChance)) {
								// The bonus is added only when the status is not already set, so a
								// recast refreshes the timer without stacking.
								if (this.units[this.activeIndex].statusIds[3] != 3) {
									this.units[this.activeIndex].attack += 30;
								}

								this.units[this.activeIndex].statusIds[3] = 3;

								this.units[this.activeIndex].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

								this.units[this.activeIndex].durations[this.units[this.activeIndex].statusSlot] = 540;
							}
							break;

						case 4:
							if (rollChance10(this.units[this.activeIndex].statusChance)) {
								if (this.units[this.activeIndex].statusIds[4] != 4) {
									this.units[this.activeIndex].defense += 20;
								}

								this.units[this.activeIndex].statusIds[4] = 4;

								this.units[this.activeIndex].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

								this.units[this.activeIndex].durations[this.units[this.activeIndex].statusSlot] = 540;
							}
							break;

						case 27:
							if (rollChance10(this.units[this.activeIndex].statusChance)) {
								if (this.units[this.activeIndex].statusIds[5] != 5) {
									this.units[this.activeIndex].agility += 10;
								}
								this.units[this.activeIndex].statusIds[5] = 5;

								this.units[this.activeIndex].statusTimers[this.units[this.activeIndex].statusSlot] = 0;

								this.units[this.activeIndex].durations[this.units[this.activeIndex].statusSlot] = 180;
							}
							break;

						default:
							break;
					}
					System.out.println("---------------running role"
							+ this.activeIndex
							+ " own skill use "
							+ this.units[this.activeIndex].actionType
							+ "on role"
							+ this.units[this.activeIndex].targetIndex
							+ "-------------");
				}
			}

			// Shared close for the all-ally and self branches. phase 1 lets the next action
			// build its effects again.
			this.phase = 1;
			this.nextState = 1;

			this.resetUnit(this.activeIndex, true);

			this.clearUnitAction(this.activeIndex, true);
		}
	}

    private void drawSkillEffects(Graphics graphics) {
        // the digit image is one strip of ten glyphs
        Image digits = ImageBank.images[this.imageIds[7]];
        // Each glyph is one tenth of the strip's width. For example, a 60-pixel strip gives
        // 6-pixel digits.
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        Image missImage = ImageBank.images[this.imageIds[12]];
        int missWidth = missImage.getWidth();
        int missHeight = missImage.getHeight();
        Image effectImage = ImageBank.images[this.imageIds[16]];
        int effectWidth = effectImage.getWidth();
        int effectHeight = effectImage.getHeight();
        if (units[activeIndex].targetMode == 0) {
            int drawX = enemies[units[activeIndex].targetIndex].posX - 10;
            int drawY = enemies[units[activeIndex].targetIndex].posY - 60;
            if (animating) {
                if (units[activeIndex].hitFlags[0]) {
                    // The clip is three glyphs wide, so a number longer than three digits is cut
                    // off.
                    graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight);
                    // Action 28 shows no number on a hit. The counter below still advances, so its
                    // timing matches other actions.
                    if (units[activeIndex].actionType != 28) {
                        CraftPanel.drawNumber(graphics, digits, units[activeIndex].damage[0], drawX, drawY,
                                frameCounters[0]);
                    }
                    // frameCounters[i] is the per-target animation step passed to drawNumber. It
                    // grows by one per frame while animating.
                    frameCounters[0]++;
                } else {
                    graphics.setClip(drawX, drawY, missWidth, missHeight);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner
                    // sits at the point.
                    graphics.drawImage(missImage, drawX, drawY, 20);
                }
            }
            if (showEffects && units[activeIndex].hitFlags[0]) {
                graphics.setClip(drawX + 40, drawY + 15, effectWidth, effectHeight);
                graphics.drawImage(effectImage, drawX + 40, drawY + 15, 20);
            }
        } else if (units[activeIndex].targetMode == 1) {
            if (units[activeIndex].actionType == 8) {
                int drawX = units[units[activeIndex].targetIndex].posX - 20;
                int drawY = units[units[activeIndex].targetIndex].posY - 60;
                graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight);
                if (animating) {
                    if (units[units[activeIndex].targetIndex].isAlive()) {
                        CraftPanel.drawNumber(graphics, digits,
                                units[units[activeIndex].targetIndex].maxHp * 60 / 100 + units[activeIndex].healBonus,
                                drawX, drawY, frameCounters[0]);
                    }
                    frameCounters[0]++;
                }
            }
        } else if (units[activeIndex].targetMode == 2) {
            for (int target = 0; target < enemies.length; target++) {
                if (enemies[target].isAlive()) {
                    int drawX = enemies[target].posX - 10;
                    int drawY = enemies[target].posY - 60;
                    if (animating) {
                        if (units[activeIndex].hitFlags[target]) {
                            // Area hits clip two digit rows high instead of one.
                            graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight * 2);
                            CraftPanel.drawNumber(graphics, digits, units[activeIndex].damage[target], drawX,
                                    drawY, frameCounters[target]);
                            frameCounters[target]++;
                            if (showEffects) {
                                graphics.setClip(drawX + 40, drawY + 15, effectWidth, effectHeight);
                                graphics.drawImage(effectImage, drawX + 40, drawY + 15, 20);
                            }
                        } else {
                            graphics.setClip(drawX, drawY, missWidth, missHeight);
                            graphics.drawImage(missImage, drawX, drawY, 20);
                        }
                    }
                }
            }
        } else if (units[activeIndex].targetMode == 3) {
            for (int target = 0; target < units.length; target++) {
                if (units[target].isAlive()) {
                    int drawX = units[target].posX;
                    int drawY = units[target].posY - 50;
                    graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight);
                    if (animating) {
                        CraftPanel.drawNumber(graphics, digits,
                                units[target].maxHp * 30 / 100 + units[activeIndex].healBonus, drawX, drawY,
                                frameCounters[target]);
                        frameCounters[target]++;
                    }
                }
            }
        }
        // The panel and its text are drawn after the effects, so they cover any number that
        // overlaps them.
        CraftPanel.drawTiledFrame(graphics, this.imageIds[11], panelX, panelY, width, height);
        GameCanvas.textPane.draw(graphics, panelX, panelY + GameCanvas.textOffset + GameCanvas.lineGap, 17, -1, true);
    }

    private void runEnemySkill() {
        // tickCount grows on every call, in every phase.
        tickCount++;
        if (enemies[enemyIndex].targetMode == 0) {
            if (!units[enemies[enemyIndex].targetIndex].isAlive()) {
                byte targetIndex;
                // The target scan runs forward from the dead target's index. If none is alive, it
                // wraps from 0 up to that index. If nobody is alive at all, both loops fall
                // through to the old index, so targetIndex stays unchanged. The byte counter limits
                // this to at most 127 units.
                for (targetIndex = enemies[enemyIndex].targetIndex; targetIndex < units.length; targetIndex++) {
                    if (units[targetIndex].isAlive()) {
                        break;
                    }
                }
                if (targetIndex >= units.length) {
                    for (targetIndex = 0; targetIndex < enemies[enemyIndex].targetIndex; targetIndex++) {
                        if (units[targetIndex].isAlive()) {
                            break;
                        }
                    }
                }
                enemies[enemyIndex].targetIndex = targetIndex;
            }

            enemies[enemyIndex].targets[0] = units[enemies[enemyIndex].targetIndex];

            // A magic skill always hits, because hitFlags[0] is forced true before damage is worked
            // out.
            magicSkill = SkillTable.isMagicSkill(enemies[enemyIndex].actionType);

            if (magicSkill == true) {
                enemies[enemyIndex].hitFlags[0] = true;
            }
            if (enemies[enemyIndex].hitFlags[0] == true) {
                if (magicSkill == false) {
                    if (enemies[enemyIndex].targets[0].command == COMMAND_DEFEND) {
                        // Physical damage against a target with command 3 subtracts full defense
                        // and is not halved. For example, power 20 and defense 10 give 200 -
                        // 100 = 100. The normal branch below gives (200 - 50) / 2 = 75 for the
                        // same values.
                        enemies[enemyIndex].damage[0] = (short) (enemies[enemyIndex].power * 10 - enemies[enemyIndex].targets[0].defense * 10);
                    } else {
                        enemies[enemyIndex].damage[0] = (short) ((enemies[enemyIndex].power * 10 - enemies[enemyIndex].targets[0].defense * 5) / 2);
                    }

                } else {
                    // Magic damage uses magicDefense as its defense term. For example, power
                    // 20 and magicDefense 10 give (200 - 50) / 2 = 75. The short cast keeps
                    // only the low 16 bits of the result.
                    enemies[enemyIndex].damage[0] = (short) ((enemies[enemyIndex].power * 10 - enemies[enemyIndex].targets[0].magicDefense * 5) / 2);
                }
            }

            // Every computed damage is floored at 10. The clamp also runs on a miss, but the value
            // is only subtracted where hitFlags[0] is true.
            if (enemies[enemyIndex].damage[0] < 10) {
                enemies[enemyIndex].damage[0] = 10;
            }

            if (enemies[enemyIndex].boss == false
                    && enemies[enemyIndex].targetMode == 0) {
                // A melee enemy is moved 80 pixels left of its target, at the same height, before
                // the animation starts.
                enemies[enemyIndex].posX = units[enemies[enemyIndex].targetIndex].posX - 80;
                enemies[enemyIndex].posY = units[enemies[enemyIndex].targetIndex].posY;
            }

            // Effect actors are built only on the first pass of an action. Setting phase to 2
            // stops them being rebuilt on later frames until the action finishes and phase returns
            // to 1.
            if (phase == 1) {
                phase = 2;
                enemies[enemyIndex].state = SkillTable
                        .animationFor(enemies[enemyIndex].actionType);
                for (int slot = 0; slot < enemies[enemyIndex].children.length; slot++) {
                    enemies[enemyIndex].children[slot] = new Actor(
                            effectKindOf(enemies[enemyIndex].actionType));
                    if (enemies[enemyIndex].actionType == 48
                            || enemies[enemyIndex].actionType == 61
                            || enemies[enemyIndex].actionType == 63) {
                        if (slot != 0) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 350);
                        }
                    } else if (enemies[enemyIndex].actionType == 45
                            || enemies[enemyIndex].actionType == 67) {
                        if (slot >= 3) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 350);
                        }
                    } else if (enemies[enemyIndex].actionType == 33
                            || enemies[enemyIndex].actionType == 69) {
                        if (slot >= 3) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 288);
                        }
                    }
                    enemies[enemyIndex].children[slot]
                            .attachScene(game.effectData);

                    // The listed kinds follow the target's X. Kind 299 gets a fixed X from offset
                    // 0. Any other kind keeps the X its constructor gave it.
                    if (enemies[enemyIndex].children[slot].kind != 284
                            && enemies[enemyIndex].children[slot].kind != 285
                            && enemies[enemyIndex].children[slot].kind != 286
                            && enemies[enemyIndex].children[slot].kind != 288
                            && enemies[enemyIndex].children[slot].kind != 295
                            && enemies[enemyIndex].children[slot].kind != 297
                            && enemies[enemyIndex].children[slot].kind != 298
                            && enemies[enemyIndex].children[slot].kind != 302
                            && enemies[enemyIndex].children[slot].kind != 304
                            && enemies[enemyIndex].children[slot].kind != 305
                            && enemies[enemyIndex].children[slot].kind != 350) {

                        if (enemies[enemyIndex].children[slot].kind == 299) {
                            enemies[enemyIndex].children[slot].posX = SkillTable
                                    .effectX(enemies[enemyIndex].children[slot].kind,
                                            0);
                        }
                    } else {
                        enemies[enemyIndex].children[slot].posX = SkillTable.effectX(
                                enemies[enemyIndex].children[slot].kind,
                                enemies[enemyIndex].targets[0].posX);
                    }

                    // This list is the X list plus 299. So 299 is fixed in X but follows the
                    // target in Y.
                    if (enemies[enemyIndex].children[slot].kind != 284
                            && enemies[enemyIndex].children[slot].kind != 285
                            && enemies[enemyIndex].children[slot].kind != 286
                            && enemies[enemyIndex].children[slot].kind != 288
                            && enemies[enemyIndex].children[slot].kind != 295
                            && enemies[enemyIndex].children[slot].kind != 297
                            && enemies[enemyIndex].children[slot].kind != 298
                            && enemies[enemyIndex].children[slot].kind != 299
                            && enemies[enemyIndex].children[slot].kind != 302
                            && enemies[enemyIndex].children[slot].kind != 304
                            && enemies[enemyIndex].children[slot].kind != 305
                            && enemies[enemyIndex].children[slot].kind != 350) {
                    } else {
                        enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                enemies[enemyIndex].children[slot].kind,
                                enemies[enemyIndex].targets[0].posY);
                    }
                }
                byte traitRow = 0;
                // The row is the last index whose partySlots entry equals the target kind minus 10.
                // With no match it stays 0, so row 0's traits are used.
                for (byte i = 0; i < ActionTable.partySlots.length; i++) {
                    if (ActionTable.partySlots[i] == units[enemies[enemyIndex].targetIndex].kind - 10) {
                        traitRow = i;
                    }
                }
                // A trait value of 123 in column 2 or 3 exempts the target from the drain skills
                // listed below.
                if (ActionTable.equipment[ActionTable.partySlots[traitRow]][2] != 123
                        && ActionTable.equipment[ActionTable.partySlots[traitRow]][3] != 123) {
                    if (enemies[enemyIndex].actionType == 41
                            || enemies[enemyIndex].actionType == 45
                            || enemies[enemyIndex].actionType == 53
                            || enemies[enemyIndex].actionType == 56
                            || enemies[enemyIndex].actionType == 63
                            || enemies[enemyIndex].actionType == 67) {
                        if (enemies[enemyIndex].hitFlags[0] == true) {
                            if (units[enemies[enemyIndex].targetIndex].partyGauge >= 108) {
                                // Above 108, the drain removes a fifth of the excess. For example,
                                // partyGauge 158 gives (158 - 108) / 5 = 10 per frame. Below 108,
                                // the expression reduces to 10 / 5 = 2.
                                enemies[enemyIndex].pushBackSteps[0] = (short) ((units[enemies[enemyIndex].targetIndex].partyGauge - 108) / 5);
                            } else {
                                enemies[enemyIndex].pushBackSteps[0] = (short) ((units[enemies[enemyIndex].targetIndex].partyGauge - (units[enemies[enemyIndex].targetIndex].partyGauge - 10)) / 5);
                            }
                            // pushBackFloors[0] is the floor for the low branch of the drain. It sits 10
                            // below the value at setup and is never below 0.
                            pushBackFloors[0] = (short) (units[enemies[enemyIndex].targetIndex].partyGauge - 10);
                            if (pushBackFloors[0] < 0) {
                                pushBackFloors[0] = 0;
                            }
                        }
                    }
                }
            }

            runActionScript(false);

            // This call passes the action type, not a unit index.
            markHits(enemies[enemyIndex].actionType, false);

            // After 10 increments, animating drops and actionReady is set. The block below clears
            // actionReady first, so results are applied once per action.
            if (animating == true) {
                animTimer++;
                if (animTimer >= 10) {
                    animating = false;
                    actionReady = true;
                }
                // The drain is applied on every frame of the animation, not once. A pushBackSteps[0]
                // of -1 means no drain. The high branch stops at 108 and the low branch stops at
                // pushBackFloors[0].
                if (enemies[enemyIndex].pushBackSteps[0] != -1) {

                    if (units[enemies[enemyIndex].targetIndex].partyGauge >= 108) {
                        units[enemies[enemyIndex].targetIndex].partyGauge -= enemies[enemyIndex].pushBackSteps[0];
                        if (units[enemies[enemyIndex].targetIndex].partyGauge <= 108) {
                            units[enemies[enemyIndex].targetIndex].partyGauge = 108;
                        }
                    } else {
                        units[enemies[enemyIndex].targetIndex].partyGauge -= enemies[enemyIndex].pushBackSteps[0];
                        if (units[enemies[enemyIndex].targetIndex].partyGauge <= pushBackFloors[0]) {
                            units[enemies[enemyIndex].targetIndex].partyGauge = pushBackFloors[0];
                        }
                    }

                }
            }

            if (actionReady == true) {
                actionReady = false;
                // Damage and status are repeated hitCount times. With hitCount 0 nothing lands,
                // but the death handling after the loop still runs.
                for (int slot = 0; slot < enemies[enemyIndex].hitCount; slot++) {
                    if (enemies[enemyIndex].hitFlags[0] == true) {
                        // Actions 35 and 36 deal no HP damage. They still roll for status and
                        // still pass through the immunity clears.
                        if (enemies[enemyIndex].actionType != 35
                                && enemies[enemyIndex].actionType != 36) {
                            units[enemies[enemyIndex].targetIndex].hitPoints -= enemies[enemyIndex].damage[0];
                        }
                        if (units[enemies[enemyIndex].targetIndex].hitPoints < 0) {
                            units[enemies[enemyIndex].targetIndex].hitPoints = 0;
                        }
                        // The status goes into the target slot numbered statusSlot. It lasts 240 in
                        // slot 0 and 540 in other slots.
                        if (rollChance10(enemies[enemyIndex].statusChance)) {
                            units[enemies[enemyIndex].targetIndex].statusTimers[enemies[enemyIndex].statusSlot] = 0;

                            units[enemies[enemyIndex].targetIndex].statusIds[enemies[enemyIndex].statusSlot] = enemies[enemyIndex].statusSlot;
                            if (enemies[enemyIndex].statusSlot == 0) {
                                units[enemies[enemyIndex].targetIndex].durations[enemies[enemyIndex].statusSlot] = 240;
                            } else {
                                units[enemies[enemyIndex].targetIndex].durations[enemies[enemyIndex].statusSlot] = 540;
                            }
                        }
                        byte traitRow2 = 0;
                        for (byte xx = 0; xx < ActionTable.partySlots.length; xx++) {
                            if (ActionTable.partySlots[xx] == units[enemies[enemyIndex].targetIndex].kind - 10) {
                                traitRow2 = xx;
                            }
                        }

                        // The immunity clears run after the status roll, so an immune target loses
                        // the status just applied. They also wipe any status already in that slot.
                        // Moving them before the roll would let the status stick.
                        if (ActionTable.equipment[ActionTable.partySlots[traitRow2]][2] == 124
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][3] == 124) {
                            units[enemies[enemyIndex].targetIndex].statusTimers[0] = 0;
                            units[enemies[enemyIndex].targetIndex].durations[0] = 0;
                            units[enemies[enemyIndex].targetIndex].statusIds[0] = -1;
                        }

                        // Trait 89 in column 1, or 119 or 121 in column 2 or 3, clears slot 1.
                        // Value 121 also clears slot 2 below.
                        if (ActionTable.equipment[ActionTable.partySlots[traitRow2]][1] == 89
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][2] == 119
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][2] == 121
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][3] == 119
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][3] == 121) {
                            units[enemies[enemyIndex].targetIndex].statusTimers[1] = 0;
                            units[enemies[enemyIndex].targetIndex].durations[1] = 0;
                            units[enemies[enemyIndex].targetIndex].statusIds[1] = -1;
                        }

                        if (ActionTable.equipment[ActionTable.partySlots[traitRow2]][1] == 92
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][2] == 120
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][3] == 120
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][2] == 121
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][3] == 121) {
                            units[enemies[enemyIndex].targetIndex].statusTimers[2] = 0;
                            units[enemies[enemyIndex].targetIndex].durations[2] = 0;
                            units[enemies[enemyIndex].targetIndex].statusIds[2] = -1;
                        }
                        if (ActionTable.equipment[ActionTable.partySlots[traitRow2]][2] == 125
                                || ActionTable.equipment[ActionTable.partySlots[traitRow2]][3] == 125) {
                            units[enemies[enemyIndex].targetIndex].statusTimers[6] = 0;
                            units[enemies[enemyIndex].targetIndex].durations[6] = 0;
                            units[enemies[enemyIndex].targetIndex].statusIds[6] = -1;
                        }
                        byte traitRow3 = 0;
                        for (byte xx = 0; xx < ActionTable.partySlots.length; xx++) {
                            if (ActionTable.partySlots[xx] == units[enemies[enemyIndex].targetIndex].kind - 10) {
                                traitRow3 = xx;
                            }
                        }

                        if (ActionTable.equipment[ActionTable.partySlots[traitRow3]][2] != 123
                                && ActionTable.equipment[ActionTable.partySlots[traitRow3]][3] != 123) {
                            if (enemies[enemyIndex].actionType == 41
                                    || enemies[enemyIndex].actionType == 45
                                    || enemies[enemyIndex].actionType == 53
                                    || enemies[enemyIndex].actionType == 56
                                    || enemies[enemyIndex].actionType == 63
                                    || enemies[enemyIndex].actionType == 67) {
                                resetTargetGauge(false);
                            }
                        }
                        // Action 36 cancels the skill of a target with command 4 once its partyGauge
                        // reaches 144: its gauge starts again from 0 and its command is cleared,
                        // instead of lowering HP.
                        if (enemies[enemyIndex].actionType == 36
                                && units[enemies[enemyIndex].targetIndex].command == 4
                                && units[enemies[enemyIndex].targetIndex].partyGauge >= 144) {
                            units[enemies[enemyIndex].targetIndex].chargeTicks = 0;
                            units[enemies[enemyIndex].targetIndex].partyGauge = 0;
                            units[enemies[enemyIndex].targetIndex].prepareTicks = 0;
                            units[enemies[enemyIndex].targetIndex].gaugeStart = 0;
                            units[enemies[enemyIndex].targetIndex].commandChosen = false;
                            units[enemies[enemyIndex].targetIndex].state = 4;
                            units[enemies[enemyIndex].targetIndex].command = 0;
                        }
                        // Actions 52 and 58 set HP to 0 whatever the computed damage.
                        if (enemies[enemyIndex].actionType == 52
                                || enemies[enemyIndex].actionType == 58) {
                            units[enemies[enemyIndex].targetIndex].hitPoints = 0;
                        }
                    }
                }
                // Returning phase to 1 lets the next action build its effects again. nextState 1
                // passes the turn on.
                phase = 1;
                nextState = 1;
                resetUnit(enemyIndex, false);
                clearUnitAction(enemyIndex, false);
                // A surviving target goes to state 4 unless its command is 3. A dead target has
                // every status slot cleared, its mp zeroed and its state set to 12.
                if (enemies[enemyIndex].targets[0].isAlive() == true) {
                    if (enemies[enemyIndex].targets[0].command != COMMAND_DEFEND) {
                        enemies[enemyIndex].targets[0].state = 4;
                    }
                } else {
                    for (int slot = 0; slot < enemies[enemyIndex].targets[0].statusIds.length; slot++) {
                        enemies[enemyIndex].targets[0].statusTimers[slot] = 0;
                        enemies[enemyIndex].targets[0].durations[slot] = 0;
                        enemies[enemyIndex].targets[0].statusIds[slot] = -1;
                    }
                    resetUnit(enemies[enemyIndex].targetIndex, true);
                    clearUnitAction(enemies[enemyIndex].targetIndex, true);
                    units[enemies[enemyIndex].targetIndex].mp = 0;
                    units[enemies[enemyIndex].targetIndex].state = STATE_KO;
                }
            }
        } else if (enemies[enemyIndex].targetMode == 1) {

            if (phase == 1) {
                phase = 2;
                enemies[enemyIndex].state = SkillTable
                        .animationFor(enemies[enemyIndex].actionType);
                for (int slot = 0; slot < enemies[enemyIndex].children.length; slot++) {
                    enemies[enemyIndex].children[slot] = new Actor(
                            effectKindOf(enemies[enemyIndex].actionType));
                    if (enemies[enemyIndex].actionType == 59) {
                        if (slot == 0) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 273);
                        }
                        if (slot == 1) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 274);
                        }
                        if (slot == 2) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 300);
                        }
                    }
                    enemies[enemyIndex].children[slot]
                            .attachScene(game.effectData);
                    if (enemies[enemyIndex].children[slot].kind == 273
                            || enemies[enemyIndex].children[slot].kind == 274
                            || enemies[enemyIndex].children[slot].kind == 277
                            || enemies[enemyIndex].children[slot].kind == 291
                            || enemies[enemyIndex].children[slot].kind == 300) {
                        enemies[enemyIndex].children[slot].posX = SkillTable.effectX(
                                enemies[enemyIndex].children[slot].kind,
                                enemies[enemyIndex].posX);
                    }

                    if (enemies[enemyIndex].children[slot].kind == 273
                            || enemies[enemyIndex].children[slot].kind == 274
                            || enemies[enemyIndex].children[slot].kind == 277
                            || enemies[enemyIndex].children[slot].kind == 291
                            || enemies[enemyIndex].children[slot].kind == 300) {
                        enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                enemies[enemyIndex].children[slot].kind,
                                enemies[enemyIndex].posY);
                    }
                }
            }

            runActionScript(false);

            if (animating == true) {
                animTimer++;
                if (animTimer >= 10) {
                    animating = false;
                    actionReady = true;
                }
            }
            if (actionReady == true) {
                actionReady = false;
                // Self actions roll on hitChance, while the skills aimed at units roll on
                // statusChance.
                if (rollChance10(enemies[enemyIndex].hitChance)) {
                    if (enemies[enemyIndex].actionType == 37) {
                        // Action 37 heals 30 percent of maxHp, capped at maxHp. For example, maxHp
                        // 150 restores 45.
                        enemies[enemyIndex].hitPoints += enemies[enemyIndex].maxHp * 30 / 100;
                        if (enemies[enemyIndex].hitPoints >= enemies[enemyIndex].maxHp) {
                            enemies[enemyIndex].hitPoints = enemies[enemyIndex].maxHp;
                        }
                    } else if (enemies[enemyIndex].actionType == 49) {
                        // The bonus is added only while slot 3 is not yet owned. Recasting
                        // therefore refreshes the timer without stacking another +30.
                        if (enemies[enemyIndex].statusIds[3] != 3) {
                            enemies[enemyIndex].attack += 30;
                        }
                        enemies[enemyIndex].statusIds[3] = 3;
                        enemies[enemyIndex].statusTimers[enemies[enemyIndex].statusSlot] = 0;

                        enemies[enemyIndex].durations[enemies[enemyIndex].statusSlot] = 540;

                    } else if (enemies[enemyIndex].actionType == 50
                            || enemies[enemyIndex].actionType == 71) {
                        if (enemies[enemyIndex].statusIds[4] != 4) {
                            enemies[enemyIndex].defense += 20;
                        }
                        enemies[enemyIndex].statusIds[4] = 4;
                        enemies[enemyIndex].statusTimers[enemies[enemyIndex].statusSlot] = 0;

                        enemies[enemyIndex].durations[enemies[enemyIndex].statusSlot] = 540;
                    } else if (enemies[enemyIndex].actionType == 51) {
                        enemies[enemyIndex].hitPoints = 0;

                        enemies[enemyIndex].state = STATE_KO;

                        // The return value of slotIndexOf is not used here.
                        slotIndexOf(enemies[enemyIndex]);

                        enemies[enemyIndex].fled = true;
                    } else if (enemies[enemyIndex].actionType == 64) {
                        // Action 64 needs a second roll, on statusChance, after the hitChance roll
                        // succeeds.
                        if (rollChance10(enemies[enemyIndex].statusChance)) {
                            if (enemies[enemyIndex].statusIds[5] != 5) {
                                enemies[enemyIndex].agility += 10;
                            }
                            enemies[enemyIndex].statusIds[5] = 5;
                            enemies[enemyIndex].statusTimers[enemies[enemyIndex].statusSlot] = 0;

                            enemies[enemyIndex].durations[enemies[enemyIndex].statusSlot] = 180;
                        }
                    } else if (enemies[enemyIndex].actionType == 59) {
                        // Action 59 grants both bonuses under a single ownership mark in slot 7,
                        // so recasting never stacks them.
                        if (enemies[enemyIndex].statusIds[7] != 7) {
                            enemies[enemyIndex].attack += 30;
                            enemies[enemyIndex].defense += 20;
                        }
                        enemies[enemyIndex].statusIds[7] = 7;
                        enemies[enemyIndex].statusTimers[enemies[enemyIndex].statusSlot] = 0;

                        enemies[enemyIndex].durations[enemies[enemyIndex].statusSlot] = 270;
                    } else {
                        System.out.println("enemy skilltype=1 error!");
                    }
                }
                phase = 1;
                nextState = 1;
                resetUnit(enemyIndex, false);
                clearUnitAction(enemyIndex, false);
            }
        } else if (enemies[enemyIndex].targetMode == 2) {

            // targets must be at least as long as units. Each ally slot refers to the unit with the
            // same index, which is why resetUnit(slot, true) below reaches the right unit.
            for (int slot = 0; slot < units.length; slot++) {
                enemies[enemyIndex].targets[slot] = units[slot];
            }

            magicSkill = SkillTable.isMagicSkill(enemies[enemyIndex].actionType);
            if (magicSkill == true) {
                // A magic area skill hits every slot, whatever the hitFlags were before.
                for (int slot = 0; slot < enemies[enemyIndex].hitFlags.length; slot++) {
                    enemies[enemyIndex].hitFlags[slot] = true;
                }
            }

            for (int slot = 0; slot < enemies[enemyIndex].targets.length; slot++) {
                if (enemies[enemyIndex].hitFlags[slot] == true) {
                    if (magicSkill == false) {
                        if (enemies[enemyIndex].targets[slot].command == COMMAND_DEFEND) {
                            enemies[enemyIndex].damage[slot] = (short) (enemies[enemyIndex].power * 10 - enemies[enemyIndex].targets[slot].defense * 10);
                        } else {
                            enemies[enemyIndex].damage[slot] = (short) ((enemies[enemyIndex].power * 10 - enemies[enemyIndex].targets[slot].defense * 5) / 2);
                        }
                    } else {
                        enemies[enemyIndex].damage[slot] = (short) ((enemies[enemyIndex].power * 10 - enemies[enemyIndex].targets[slot].magicDefense * 5) / 2);
                    }
                }
                // The floor of 10 covers every slot, including misses and dead units. Only living,
                // flagged units actually take the damage.
                if (enemies[enemyIndex].damage[slot] < 10) {
                    enemies[enemyIndex].damage[slot] = 10;
                }
            }

            if (phase == 1) {
                phase = 2;
                enemies[enemyIndex].state = SkillTable
                        .animationFor(enemies[enemyIndex].actionType);
                for (int slot = 0; slot < enemies[enemyIndex].children.length; slot++) {
                    enemies[enemyIndex].children[slot] = new Actor(
                            effectKindOf(enemies[enemyIndex].actionType));
                    if (enemies[enemyIndex].actionType == 54) {
                        // Action 54 uses kind 284 for the last three effect slots. For example,
                        // with 8 children that is slots 5 to 7.
                        if (slot > enemies[enemyIndex].children.length - 4) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 284);
                        }
                    }
                    enemies[enemyIndex].children[slot]
                            .attachScene(game.effectData);

                    if (enemies[enemyIndex].children[slot].kind == 284
                            || enemies[enemyIndex].children[slot].kind == 290
                            || enemies[enemyIndex].children[slot].kind == 294
                            || enemies[enemyIndex].children[slot].kind == 296
                            || enemies[enemyIndex].children[slot].kind == 301
                            || enemies[enemyIndex].children[slot].kind == 303) {
                        enemies[enemyIndex].children[slot].posX = SkillTable.effectX(
                                enemies[enemyIndex].children[slot].kind, 0);
                    }

                    if (enemies[enemyIndex].children[slot].kind == 284
                            || enemies[enemyIndex].children[slot].kind == 290
                            || enemies[enemyIndex].children[slot].kind == 294
                            || enemies[enemyIndex].children[slot].kind == 296) {
                        enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                enemies[enemyIndex].children[slot].kind, 0);
                    } else {
                        if (enemies[enemyIndex].children[slot].kind == 301) {
                            // Kinds 301 and 303 get a random Y inside the band taken from
                            // BattleData.areas, so each effect lands at a different height. Both
                            // bounds passed to randomBelow must stay positive for the ranges to
                            // make sense.
                            enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                    enemies[enemyIndex].children[slot].kind,
                                    BattleData.areas[0][1]
                                            - 80
                                            + CraftPanel.randomBelow(BattleData.areas[2][1] - 20));
                        } else if (enemies[enemyIndex].children[slot].kind == 303) {
                            enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                    enemies[enemyIndex].children[slot].kind,
                                    BattleData.areas[0][1]
                                            - 50
                                            + CraftPanel.randomBelow(BattleData.areas[2][1] - 80));
                        }
                    }
                }
            }

            runActionScript(false);

            markHits(enemies[enemyIndex].actionType, false);

            if (animating == true) {
                animTimer++;
                if (animTimer >= 10) {
                    animating = false;
                    actionReady = true;
                }
            }
            if (actionReady == true) {
                actionReady = false;
                for (int slot = 0; slot < units.length; slot++) {
                    if (units[slot].isAlive() == true) {
                        if (enemies[enemyIndex].hitFlags[slot] == true) {
                            units[slot].hitPoints -= enemies[enemyIndex].damage[slot];
                            if (units[slot].hitPoints < 0) {
                                units[slot].hitPoints = 0;
                            }
                        }
                        // The status roll is made for every living unit, whether or not its damage
                        // landed.
                        if (rollChance10(enemies[enemyIndex].statusChance)) {
                            units[slot].statusTimers[enemies[enemyIndex].statusSlot] = 0;

                            units[slot].statusIds[enemies[enemyIndex].statusSlot] = enemies[enemyIndex].statusSlot;
                            if (enemies[enemyIndex].statusSlot == 0) {
                                units[slot].durations[enemies[enemyIndex].statusSlot] = 240;
                            } else {
                                units[slot].durations[enemies[enemyIndex].statusSlot] = 540;
                            }
                        }
                    }
                }
                phase = 1;
                nextState = 1;
                resetUnit(enemyIndex, false);
                clearUnitAction(enemyIndex, false);

                for (int slot = 0; slot < enemies[enemyIndex].targets.length; slot++) {
                    // This check skips the enemy itself if it appears in its own targets list.
                    if (enemies[enemyIndex].targets[slot] != enemies[enemyIndex]) {
                        if (enemies[enemyIndex].targets[slot].isAlive() == true) {
                            if (enemies[enemyIndex].targets[slot].command != COMMAND_DEFEND) {
                                enemies[enemyIndex].targets[slot].state = 4;
                            }
                        } else {
                            for (int slot2 = 0; slot2 < enemies[enemyIndex].targets[0].statusIds.length; slot2++) {
                                enemies[enemyIndex].targets[slot].statusTimers[slot2] = 0;
                                enemies[enemyIndex].targets[slot].durations[slot2] = 0;
                                enemies[enemyIndex].targets[slot].statusIds[slot2] = -1;
                            }

                            resetUnit(slot, true);
                            clearUnitAction(slot, true);
                            enemies[enemyIndex].targets[slot].state = STATE_KO;
                            enemies[enemyIndex].targets[slot].mp = 0;
                        }
                    }
                }
            }
        }
    }

    // Index of the actor in enemies, or -1 when it is not there.
    private int slotIndexOf(Actor actor) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == actor) {
                return i;
            }
        }
        return -1;
    }

	private void drawEnemySkillEffects(Graphics g) {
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
		
        if(enemies[enemyIndex].targetMode == 0) {
			int x = units[enemies[enemyIndex].targetIndex].posX - 20;
			int y = units[enemies[enemyIndex].targetIndex].posY - 60;
			
			if (animating) {
                if (enemies[enemyIndex].hitFlags[0]) {
                    g.setClip(x, y, imgWidth * 3, imgHeight);
                    CraftPanel.drawNumber(g, img, enemies[enemyIndex].damage[0], x, y, frameCounters[0]);
                    frameCounters[0]++;
                }else {
					g.setClip(x, y, img2Width, img2Height);
					g.drawImage(img2, x,y, Graphics.TOP|Graphics.LEFT);
	            }				
			}
				
            if (showEffects && enemies[enemyIndex].hitFlags[0]) {
                // Above 108 no clip is set here, so the clip left by the previous setClip call
                // applies.
                if(enemies[enemyIndex].targets[0].partyGauge<=108)
                    g.setClip(x, y, img3Width, img3Height);
                g.drawImage(img3, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}else if(enemies[enemyIndex].targetMode == 1){
			// In targetMode 1 a number is shown only for action type 37: 30% of the enemy's maxHp.
			if(enemies[enemyIndex].actionType == 37) {
				int x = enemies[enemyIndex].posX - 10;
				int y = enemies[enemyIndex].posY - 60;
				
				if (animating) {
					g.setClip(x, y, imgWidth * 3, imgHeight);
					CraftPanel.drawNumber(g, img, (30*enemies[enemyIndex].maxHp)/100, x, y, frameCounters[0]);
					frameCounters[0]++;
				}
			}
		}else if(enemies[enemyIndex].targetMode == 2){
			// Index i is used for units, hitFlags, damage and frameCounters alike, so those arrays
			// need at least units.length entries.
			for(int i=0;i<units.length;i++) {
				if(!units[i].isAlive())
					continue;
				int x = units[i].posX - 20;
				int y = units[i].posY - 60;
				
				if (animating) {
					if (enemies[enemyIndex].hitFlags[i]) {
	                    g.setClip(x, y, imgWidth * 3, imgHeight);
	                    CraftPanel.drawNumber(g, img, enemies[enemyIndex].damage[i], x, y, frameCounters[i]);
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
    	GameCanvas.textPane.draw(g, panelX, panelY+GameCanvas.textOffset+GameCanvas.lineGap, Graphics.TOP|Graphics.HCENTER, -1, true);
	}
	
	//advances the active unit's item use
    private void runItemUse() {
    	// tickCount is static and is also advanced and reset by updateSequence.
    	tickCount++;
        if(units[activeIndex].targetMode == 0) {
        	//check currently targeted enemy and change target if necessary
        	if (!enemies[units[activeIndex].targetIndex].isAlive()) {
        		// Retarget with wrap-around: search from the dead target to the end, then from 0
        		// up to it. With 4 enemies, target 2 dead, 3 dead and 0 alive, the target becomes
        		// 0. If every enemy is dead, the second loop stops at the old index and the target
        		// is left unchanged.
        		int nextAlive = units[activeIndex].targetIndex;
        		for(;nextAlive<enemies.length;nextAlive++){
        			if(enemies[nextAlive].isAlive())
        				break;
        		}
        		if(nextAlive>=enemies.length){
        			nextAlive = 0;
        			for(;nextAlive<units[activeIndex].targetIndex;nextAlive++){
            			if(enemies[nextAlive].isAlive())
            				break;
            		}
        		}
        		
        		// Enemy indices must fit in a byte.
        		units[activeIndex].targetIndex = (byte)nextAlive;
        	}
            // The acting unit is placed 100 px to the right of its target.
            units[activeIndex].targets[0] = enemies[units[activeIndex].targetIndex];
            units[activeIndex].posX = enemies[units[activeIndex].targetIndex].posX + 100;
            units[activeIndex].posY = enemies[units[activeIndex].targetIndex].posY;
        	//damage item on an enemy
            if(phase == 1) {
                phase = 2;
                units[activeIndex].state = 0xa;
                units[activeIndex].actionType = itemActionOf(units[activeIndex].item);
                for(int i=0;i<units[activeIndex].children.length;i++){
                	units[activeIndex].children[i] = new Actor(effectKindOf(units[activeIndex].actionType));

                	// For action type 17, children from index 3 on use kind 288 instead.
                	if(units[activeIndex].actionType == 17 && i>=3)
                		units[activeIndex].children[i] = new Actor((short)288);
                	units[activeIndex].children[i].attachScene(game.effectData);
                	// Only these kinds are anchored to the target's position; other kinds keep the
                	// position set by their constructor.
                	if(units[activeIndex].children[i].kind == 284
                		|| units[activeIndex].children[i].kind == 285
                		|| units[activeIndex].children[i].kind == 286
                		|| units[activeIndex].children[i].kind == 288)
                		units[activeIndex].children[i].posX = SkillTable.effectX(units[activeIndex].children[i].kind,units[activeIndex].targets[0].posX);
                	if(units[activeIndex].children[i].kind == 284
                    		|| units[activeIndex].children[i].kind == 285
                    		|| units[activeIndex].children[i].kind == 286
                    		|| units[activeIndex].children[i].kind == 288)
                		units[activeIndex].children[i].posY = SkillTable.effectY(units[activeIndex].children[i].kind,units[activeIndex].targets[0].posY);
                }
            }
            runActionScript(true);

            markHits(units[activeIndex].actionType, true);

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
                enemies[units[activeIndex].targetIndex].hitPoints -= 100;
				nextState = 1;
				resetUnit(activeIndex, true);
                clearUnitAction(activeIndex, true);
                // -1 marks that no action is pending.
                units[activeIndex].actionType = -1;
                units[activeIndex].targets[0].state = 0x4;
				return;
			}
        }else if(units[activeIndex].targetMode == 1) {
        	//NOTE: we don't need to update the selected target position
        	if(phase == 1) {
                phase = 2;
                units[activeIndex].state = 0xa;
                units[activeIndex].actionType = itemActionOf(units[activeIndex].item);
                for(int i=0;i<units[activeIndex].children.length;i++){
                	units[activeIndex].children[i] = new Actor(effectKindOf(units[activeIndex].actionType));
                	units[activeIndex].children[i].attachScene(game.effectData);

					if (units[activeIndex].children[i].kind == 277 || units[activeIndex].children[i].kind == 278
							|| units[activeIndex].children[i].kind == 280 || units[activeIndex].children[i].kind == 283)
						units[activeIndex].children[i].posX = SkillTable.effectX(units[activeIndex].children[i].kind, units[units[activeIndex].targetIndex].posX);
                	if(units[activeIndex].children[i].kind == 277
                			|| units[activeIndex].children[i].kind == 278
                			|| units[activeIndex].children[i].kind == 280
                			|| units[activeIndex].children[i].kind == 283)
						units[activeIndex].children[i].posY = SkillTable.effectY(units[activeIndex].children[i].kind, units[units[activeIndex].targetIndex].posY);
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
				// In this branch targetIndex indexes units (an ally), not enemies.
				byte targetIndex = units[activeIndex].targetIndex;
	                
				//perform action based on item id
				short type=units[activeIndex].item.id;
				System.out.println("currentItemName = " + type);
				switch (type){
					case 0:{
						// maxHp serves as the hit point cap. Integer math truncates: maxHp 95
						// heals 95*30/100 = 28.
						if (units[targetIndex].isAlive()) {
							units[targetIndex].hitPoints += (units[targetIndex].maxHp * 30)/ 100;
							if (units[targetIndex].hitPoints > units[targetIndex].maxHp)
								units[targetIndex].hitPoints = units[targetIndex].maxHp;
						}
					}
					break;

					case 1:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].hitPoints += (units[targetIndex].maxHp * 60)/ 100;
							if (units[targetIndex].hitPoints > units[targetIndex].maxHp)
								units[targetIndex].hitPoints = units[targetIndex].maxHp;
						}
					}
					break;

					case 2: {
						if (units[targetIndex].isAlive())
							units[targetIndex].hitPoints = units[targetIndex].maxHp;
					}break;

					case 3:{
						if (units[targetIndex].isAlive()) {
							// maxMp serves as the mp cap; the gain is 30% of maxMp,
							// truncated.
							units[targetIndex].mp += (units[targetIndex].maxMp * 30)/ 100;
							if (units[targetIndex].mp > units[targetIndex].maxMp)
								units[targetIndex].mp = units[targetIndex].maxMp;
						}
					}
					break;

					case 4:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].mp += (units[targetIndex].maxMp * 60)/ 100;
							if (units[targetIndex].mp > units[targetIndex].maxMp)
								units[targetIndex].mp = units[targetIndex].maxMp;
						}
					}
					break;

					case 5:{
						if (units[targetIndex].isAlive())
							units[targetIndex].mp = units[targetIndex].maxMp;
					}break;

					// Cases 6–9 each clear one effect slot (0, 2, 1 and 6); case 10 clears slots
					// 0–2 and 6.
					case 6:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].statusTimers[0] = 0;
							units[targetIndex].durations[0] = 0;
							units[targetIndex].statusIds[0] = -1;
						}
					}
					break;

					case 7:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].statusTimers[2] = 0;
							units[targetIndex].durations[2] = 0;
							units[targetIndex].statusIds[2] = -1;
						}
					}
					break;

					case 8:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].statusTimers[1] = 0;
							units[targetIndex].durations[1] = 0;
							units[targetIndex].statusIds[1] = -1;
						}
					}
					break;

					case 9:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].statusTimers[6] = 0;
							units[targetIndex].durations[6] = 0;
							units[targetIndex].statusIds[6] = -1;
						}
					}
					break;

					case 10:{
						if (units[targetIndex].isAlive()) {
							for (int i = 0; i <= 2; i++) {
								units[targetIndex].statusTimers[i] = 0;
								units[targetIndex].durations[i] = 0;
								units[targetIndex].statusIds[i] = -1;
							}
							units[targetIndex].statusTimers[6] = 0;
							units[targetIndex].durations[6] = 0;
							units[targetIndex].statusIds[6] = -1;
						}
					}break;

					case 11:{
						if (units[targetIndex].isAlive())
							units[targetIndex].hitPoints = units[targetIndex].maxHp;

						if (units[targetIndex].isAlive()) {
							for (int i = 0; i <= 2; i++) {
								units[targetIndex].statusTimers[i] = 0;
								units[targetIndex].durations[i] = 0;
								units[targetIndex].statusIds[i] = -1;
							}
							units[targetIndex].statusTimers[6] = 0;
							units[targetIndex].durations[6] = 0;
							units[targetIndex].statusIds[6] = -1;
						}
					}break;

					case 12:{
						if (units[targetIndex].isAlive())
							units[targetIndex].mp = units[targetIndex].maxMp;

						if (units[targetIndex].isAlive()) {
							for (int i = 0; i <= 2; i++) {
								units[targetIndex].statusTimers[i] = 0;
								units[targetIndex].durations[i] = 0;
								units[targetIndex].statusIds[i] = -1;
							}
							units[targetIndex].statusTimers[6] = 0;
							units[targetIndex].durations[6] = 0;
							units[targetIndex].statusIds[6] = -1;
						}
					}break;

					case 13:{
						if (units[targetIndex].isAlive()) {
							units[targetIndex].hitPoints = units[targetIndex].maxHp;
							units[targetIndex].mp = units[targetIndex].maxMp;
						}
					}break;

					case 14:{
						// This case only acts on a dead unit: it restores both stats and sets
						// state 0x4.
						if (!units[targetIndex].isAlive()) {
							units[targetIndex].hitPoints = units[targetIndex].maxHp;
							units[targetIndex].mp = units[targetIndex].maxMp;
							units[targetIndex].state = 0x4;
						}
					}break;
					
					default:break;
				}
				
				phase = 1;
				nextState = 1;
				resetUnit(activeIndex, true);
                clearUnitAction(activeIndex, true);
                units[activeIndex].actionType = -1;
                units[activeIndex].targets[0].state = 0x4;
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
		short type=units[activeIndex].item.id;
		// Each amount drawn here must stay in step with the matching case in runItemUse.
		if (animating) {
			if(type == 0){
				int x = units[units[activeIndex].targetIndex].posX - 20;
			    int y = units[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].targetIndex].isAlive()) 
	                CraftPanel.drawNumber(g, img, (units[units[activeIndex].targetIndex].maxHp * 30)/ 100, x, y, frameCounters[0]);
			}else if(type == 1){
				int x = units[units[activeIndex].targetIndex].posX - 20;
			    int y = units[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].targetIndex].isAlive()) 
                    CraftPanel.drawNumber(g, img, (units[units[activeIndex].targetIndex].maxHp * 60)/ 100, x, y, frameCounters[0]);
			}else if(type == 2){
				int x = units[units[activeIndex].targetIndex].posX - 20;
			    int y = units[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].targetIndex].isAlive()) 
                    CraftPanel.drawNumber(g, img, units[units[activeIndex].targetIndex].maxHp, x, y, frameCounters[0]);
			}else if(type == 3){
				int x = units[units[activeIndex].targetIndex].posX - 20;
			    int y = units[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].targetIndex].isAlive()) 
                    CraftPanel.drawNumber(g, img, (units[units[activeIndex].targetIndex].maxMp * 30)/ 100, x, y, frameCounters[0]);
			}else if(type == 4){
				int x = units[units[activeIndex].targetIndex].posX - 20;
			    int y = units[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].targetIndex].isAlive()) 
                    CraftPanel.drawNumber(g, img, (units[units[activeIndex].targetIndex].maxMp * 60)/ 100, x, y, frameCounters[0]);
			}else if(type == 5){
				int x = units[units[activeIndex].targetIndex].posX - 20;
			    int y = units[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
			    if (units[units[activeIndex].targetIndex].isAlive()) 
                    CraftPanel.drawNumber(g, img, units[units[activeIndex].targetIndex].maxMp, x, y, frameCounters[0]);
			}else if(type>=15 && type<=17){
				int x = enemies[units[activeIndex].targetIndex].posX - 10;
			    int y = enemies[units[activeIndex].targetIndex].posY - 60;
			    g.setClip(x, y, imgWidth, imgHeight);
                CraftPanel.drawNumber(g, img, 100, x, y, frameCounters[0]);
			}
			// Only counter 0 is advanced, once per frame, whatever the type.
			frameCounters[0]++;
		}
		//Draw text panel
    	CraftPanel.drawTiledFrame(g, imageIds[11], panelX, panelY, width, height);
    	GameCanvas.textPane.draw(g, panelX, panelY+GameCanvas.textOffset+GameCanvas.lineGap, Graphics.TOP|Graphics.HCENTER, -1, true);
	}
	
	private void updateSequence() {
		if(deathPhase == 2) {
			tickCount++;
			if(game.waitType == 6) {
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
						updateAnimation(summons[i]);
					}
				}				
				// From tick srcS[0] (2), showBackground alternates each tick: true on even ticks,
				// false on odd ones. From tick 50 on it stays true.
				if(tickCount>=srcS[0]){
					if(tickCount%2 == 0)
						BattleScreen.showBackground = true;
					else
						BattleScreen.showBackground = false;
				}
				
				if(tickCount>=50)
					BattleScreen.showBackground = true;
					
				// Tick 50 hides every summon and starts the number animation with all per-index
				// frame counters back at 0.
				if(tickCount==50) {
					for(int i=1;i<srcS.length;i++){
						summons[i].state = 0;
						updateAnimation(summons[i]);
					}
					animating = true;
					for(int i=0;i<frameCounters.length;i++)
						frameCounters[i] = 0;
				}
			} else if (game.waitType == 5) {
				for(int i=0;i<units.length;i++){
	                // On tick 2 every unit gets a summon on top of it, so summons needs at least
	                // units.length entries.
	                if(tickCount==2){
	                	BattleScreen.showBackground = false;
						summons[i].posX = units[i].posX;
						summons[i].posY = units[i].posY;
						summons[i].state = 2;
						updateAnimation(summons[i]);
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

			// waitType 6 zeroes every enemy's hit points and goes to state 13. Other values fully
			// restore every unit and go to state 1. Both paths clear the timers and tickCount so
			// the tick schedule starts over on the next run.
			if (actionReady){
				if(game.waitType == 6){
					for(int i=0;i<enemies.length;i++) {
						enemies[i].hitPoints = 0;
					}
					nextState = 13;
				}else {
					for(int i=0;i<units.length;i++){
						//restore unit and clear its effect slots
						units[i].hitPoints = units[i].maxHp;
						units[i].mp = units[i].maxMp;
						for (int j = 0; j <= 2; j++) {
							units[i].statusTimers[j] = 0;
							units[i].durations[j] = 0;
							units[i].statusIds[j] = -1;
						}
						units[i].statusTimers[6] = 0;
						units[i].durations[6] = 0;
						units[i].statusIds[6] = -1;
						units[i].state = 0x4;
					}
					nextState = 1;
				}
				animTimer = 0;
				animating = false;
				actionReady = false;
				tickCount = 0;
				dirty = false;
				defeated = false;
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
            if(game.messages[game.messageIndex] != null)
                g.drawString(game.messages[game.messageIndex],120,106+(GameCanvas.rowHeight<<1),Graphics.TOP|Graphics.HCENTER);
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
            GameCanvas.textPane.draw(g, 38, 116, Graphics.TOP | Graphics.HCENTER, -1, true);
            ystart+=(106-4);
            GameCanvas.drawButton(g,44,0,ystart,(byte)1);
		}else if(deathPhase == 2) {
			if(game.waitType == 6){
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
	                    CraftPanel.drawNumber(g, img, units[i].maxHp, x, y, frameCounters[i]);
	                    frameCounters[i]++;
	                }
				}
			}
		}
	}

	private void drawMenuButtons(Graphics g) {
		int boxWidth = clipWidth - 16;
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
		GameCanvas.textPane.draw(g, tx, ty, Graphics.TOP|Graphics.HCENTER, -1, true);
			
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

    private void drawResult(Graphics g) {
        // Nothing is drawn while enemies[0].kind is 21 and achievement slot 7 has state 1.
        if (enemies[0].kind == 21 && AchievementTable.records[7].status == 1) return;

        // Resets to the full 240x320 screen, because earlier draws may have left a smaller clip.
        g.setClip(0, 0, 240, 320);
        g.setFont(GameCanvas.largeFont);

        // In this mode the panel is drawn only when currentState is 0. The method returns either
        // way, so the message box is never drawn here.
        if (defeated) {
            if (GameCanvas.currentState == 0) {
                CraftPanel.drawTiledFrame(g, imageIds[11], panelX, panelY, width, height);
                GameCanvas.textPane.draw(g, panelX, panelY, 17, game.wallLine.image, true);
                // Shift binds looser than minus, so this is (rowHeight - BUTTON_HEIGHT) / 2. With rowHeight
                // 30 the button sits 8 pixels above the panel bottom.
                GameCanvas.drawButton(g, panelX + 4, panelX + width - 5,
                        panelY + height - (GameCanvas.rowHeight - GameCanvas.BUTTON_HEIGHT >> 1), (byte) 1);
            }
            return;
        }

        if (won) {
            if (resultPage == 0) {
                CraftPanel.drawPanel(g, clipX, clipY, clipWidth, clipHeight);
                g.setClip(panelX, panelY, width, height);
                CraftPanel.drawInsetFrame(g, panelX, panelY, width - barOffset, height, 5182976, 5182976, 1, 2);
            } else {
                CraftPanel.drawTiledFrame(g, imageIds[11], panelX, panelY, width, height);
            }
        } else {
            CraftPanel.drawInsetFrame(g, panelX, panelY, width, height, 5182976, 15981980, 1, 2);
        }

        g.setColor(16777215);

        if (won) {
            if (resultPage == 0) {
                // scrolling text with scroll bar
                g.setClip(panelX, panelY, clipWidth - (GameCanvas.padding << 1), GameCanvas.textPane.viewHeight);
                GameCanvas.textPane.draw(g, panelX,
                        panelY + GameCanvas.textOffset - GameCanvas.scrollOffset, 17, -1, true);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // Position and visible length are capped at the content value, so the thumb stays
                // inside the track when scrollOffset or viewHeight exceeds the content.
                CraftPanel.drawScrollBar(g, panelX + width - (GameCanvas.padding >> 1) - 8,
                        panelY + (GameCanvas.padding << 2), 8, height - (GameCanvas.padding << 3),
                        Math.min(GameCanvas.textPane.contentHeight(), GameCanvas.scrollOffset),
                        GameCanvas.textPane.contentHeight(),
                        Math.min(GameCanvas.textPane.contentHeight(), GameCanvas.textPane.viewHeight));
                GameCanvas.drawButton(g, clipX + 4, clipX + clipWidth - 5,
                        clipY + clipHeight - (GameCanvas.rowHeight - GameCanvas.BUTTON_HEIGHT >> 1), (byte) 1);
            } else {
                g.drawString(String.valueOf(Strings.characterNames[levelUpIds[levelUpIndex]]) + Strings.suffixes[4],
                        panelX + (width >> 1), panelY + GameCanvas.textOffset, 17);
                GameCanvas.drawButton(g, panelX + 6, panelX + width - 7, panelY + height - 4, (byte) 1);
            }
        } else {
            GameCanvas.textPane.draw(g, panelX, panelY, 17, game.wallLine.image, true);
        }
    }

    void releaseBattle() {
        // Each unit is reset before its images are released. imageIds, units and the other arrays
        // are then nulled, so a second call skips those loops. The first loop needs every units
        // entry to be non-null.
        Game.releaseSlots(lootItems);
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                resetUnit(i, true);
                clearUnitAction(i, true);
            }
        }
        if (imageIds != null) {
            for (int i = 0; i < imageIds.length; i++) {
                ImageBank.release(imageIds[i]);
                imageIds[i] = -1;
            }
            ImageBank.purge();
            imageIds = null;
            System.out.println("--------------battle over close------------");
        }
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    units[i].scene = null;
                }
            }
        }
        units = null;
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] != null) {
                    enemies[i].scene = null;
                }
            }
        }
        enemies = null;
        if (effectTemplates != null) {
            for (int i = 0; i < effectTemplates.length; i++) {
                if (effectTemplates[i] != null) {
                    effectTemplates[i].scene = null;
                }
            }
        }
        effectTemplates = null;
        if (summons != null) {
            for (int i = 0; i < summons.length; i++) {
                if (summons[i] != null) {
                    summons[i].scene = null;
                }
            }
        }
        summons = null;
        if (animations != null) {
            animations.release();
            animations = null;
        }
        Game.inBattle = false;
        if (GameCanvas.imgMenu4 >= 0) {
            ImageBank.release(GameCanvas.imgMenu4);
        }
        // Always set to -1, so a repeated close doesn't release the extra image twice.
        GameCanvas.imgMenu4 = -1;
        // The world is resumed and reloaded only when defeated is false.
        if (!defeated) {
            game.resumeWorld();
            game.world.reload();
        }
    }

    private void drawTargetCursor(Graphics g) {
        // The clip is half the image wide. For enemies the left half shows. For units the image is
        // shifted left by halfWidth, so the right half shows instead.
        Image image = ImageBank.images[imageIds[5]];
        int halfWidth = ImageBank.images[imageIds[5]].getWidth() / 2;
        int height = ImageBank.images[imageIds[5]].getHeight();
        // targetMode 0 and 1 mark one enemy or unit under the cursor. 2 and 3 mark every
        // living enemy or unit. Any other targetMode marks the selected unit itself. Anchor 20 is TOP
        // | LEFT.
        if (units[activeIndex].targetMode == 0) {
            g.setClip(enemies[enemyCursor].posX + 10, enemies[enemyCursor].posY - 35, halfWidth, height);
            g.drawImage(image, enemies[enemyCursor].posX + 10, enemies[enemyCursor].posY - 35, 20);
            return;
        }
        if (units[activeIndex].targetMode == 1) {
            g.setClip(units[allyCursor].posX - 32, units[allyCursor].posY - 35, halfWidth, height);
            g.drawImage(image, units[allyCursor].posX - 32 - halfWidth, units[allyCursor].posY - 35, 20);
            return;
        }
        if (units[activeIndex].targetMode == 2) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].isAlive()) {
                    g.setClip(enemies[i].posX + 10, enemies[i].posY - 35, halfWidth, height);
                    g.drawImage(image, enemies[i].posX + 10, enemies[i].posY - 35, 20);
                }
            }
            return;
        }
        if (units[activeIndex].targetMode == 3) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].isAlive()) {
                    g.setClip(units[i].posX - 32, units[i].posY - 35, halfWidth, height);
                    g.drawImage(image, units[i].posX - 32 - halfWidth, units[i].posY - 35, 20);
                }
            }
            return;
        }
        g.setClip(units[activeIndex].posX - 32, units[activeIndex].posY - 35, halfWidth, height);
        g.drawImage(image, units[activeIndex].posX - 32 - halfWidth, units[activeIndex].posY - 35, 20);
    }

    private void drawActionPanel(Graphics g) {
        // The hint row sits above two stacked images and a text row, measured up from the
        // 320-pixel bottom edge.
        int y = 320 - ImageBank.images[imageIds[4]].getHeight() - 2
                - ImageBank.images[imageIds[15]].getHeight() - GameCanvas.rowHeight;
        if (AchievementTable.flags[13] == 1) {
            // At -20 with width 280, the frame overhangs both sides of the 240-pixel screen.
            CraftPanel.drawTiledFrame(g, imageIds[11], -20, y, 280, GameCanvas.rowHeight);
            g.setFont(GameCanvas.largeFont);
            g.setColor(16777215);
            if (!autoAttackOn) {
                g.drawString("\u63093\u8fdb\u5165\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f                    \u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u77ed\u4fe1\u5546\u5e97",
                        hintX, y + GameCanvas.textOffset + GameCanvas.lineGap, 20);
                return;
            }
            // Anchor 17 is TOP | HCENTER, so x = 120 centres the text on the 240-pixel screen.
            g.drawString("\u63095\u9000\u51fa\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f", 120,
                    y + GameCanvas.textOffset + GameCanvas.lineGap, 17);
        }
    }

    // nearest living target at or below the given index, searching downwards
    private byte findLivingAtOrBelow(byte from) {
        // Returns the starting index plus one only when no living target sits at or below the
        // starting index. For example, from = 1 with entries 0 and 1 dead gives 2, and from = -1
        // gives 0. Otherwise a living entry is always reached before the index drops below 0.
        // targetMode 0 searches enemies; every other targetMode searches units.
        while (true) {
            boolean found = false;
            if (units[activeIndex].targetMode == 0) {
                for (int i = 0; i <= from; i++)
                    if (enemies[i].isAlive()) found = true;
                if (!found) return (byte) (from + 1);
                if (enemies[from].isAlive()) return from;
                from--;
            } else {
                for (int i = 0; i <= from; i++)
                    if (units[i].isAlive()) found = true;
                if (!found) return (byte) (from + 1);
                if (units[from].isAlive()) return from;
                from--;
            }
        }
    }

    // nearest living target at or above the given index, searching upwards
    private byte findLivingAtOrAbove(byte from) {
        // Mirror of findLivingAtOrBelow. If nothing from the starting index to the end is alive, it
        // returns the starting index minus one, so from = length with nothing alive gives length -
        // 1.
        while (true) {
            boolean found = false;
            if (units[activeIndex].targetMode == 0) {
                for (int i = enemies.length - 1; i >= from; i--)
                    if (enemies[i].isAlive()) found = true;
                if (!found) return (byte) (from - 1);
                if (enemies[from].isAlive()) return from;
                from++;
            } else {
                for (int i = units.length - 1; i >= from; i--)
                    if (units[i].isAlive()) found = true;
                if (!found) return (byte) (from - 1);
                if (units[from].isAlive()) return from;
                from++;
            }
        }
    }

    /**
     * Passes when the draw from randomBelow(10) is less than threshold. If the draw stays within 0
     * to 9, a threshold of 10 or more always passes.
     */
    private static boolean rollChance10(int threshold) {
        return CraftPanel.randomBelow(10) < threshold;
    }

    private static boolean rollChance100(int threshold) {
        return CraftPanel.randomBelow(100) < threshold;
    }

    private void resetUnit(int id, boolean isUnit) {
        if (isUnit) {
            units[id].posX = units[id].startX;
            units[id].posY = units[id].startY;
            // Draws a fresh gauge, and the same value seeds gaugeStart, so reset combatants don't
            // all start in step.
            units[id].partyGauge = (short) CraftPanel.randomBelow(36);
            units[id].gaugeStart = units[id].partyGauge;
            units[id].chargeTicks = 0;
            units[id].commandChosen = false;
            units[id].command = 0;
            units[id].state = 4;

            // -1: no gauge push-back for that target.
            for (int a = 0; a < units[id].pushBackSteps.length; a++) {
                units[id].pushBackSteps[a] = -1;
            }
        } else {
            enemies[id].posX = enemies[id].startX;
            enemies[id].posY = enemies[id].startY;
            enemies[id].enemyGauge = (short) CraftPanel.randomBelow(36);
            enemies[id].gaugeStart = enemies[id].enemyGauge;
            enemies[id].chargeTicks = 0;
            enemies[id].enemyCommandChosen = false;
            enemies[id].command = 0;
            enemies[id].state = 4;

            for (int b = 0; b < enemies[id].pushBackSteps.length; b++) {
                enemies[id].pushBackSteps[b] = -1;
            }
        }

        // Resetting any one combatant also clears the shared turn flags and every pushBackFloors entry.
        animTimer = 0;
        animating = false;
        actionReady = false;
        tickCount = 0;

        for (int c = 0; c < pushBackFloors.length; c++) {
            pushBackFloors[c] = 0;
        }
    }

    private void clearUnitAction(int id, boolean isUnit) {
        if (isUnit) {
            units[id].actionType = -1;
            units[id].statusSlot = -1;
            // Subtract mpCost from mp before zeroing mpCost. In the other
            // order, mp would keep the amount.
            units[id].mp -= units[id].mpCost;
            units[id].mpCost = 0;
            units[id].prepareTicks = 0;
        } else {
            enemies[id].actionType = -1;
            enemies[id].statusSlot = -1;
            enemies[id].mp -= enemies[id].mpCost;
            enemies[id].mpCost = 0;
            enemies[id].prepareTicks = 0;
        }
    }

    /**
     * Several types share one effectTemplates entry, for example 3, 7 and 49 all use
     * effectTemplates[3]. Types 2, 24, 29, 41–44, 52 and 53 use a fixed 350. Any type not listed
     * returns 0. effectTemplates must hold at least 36 entries.
     */
    private short effectKindOf(byte actionType) {
        short kind = 0;
        switch (actionType) {
            case 0: kind = effectTemplates[0].kind; break;
            case 1: kind = effectTemplates[1].kind; break;
            case 2: kind = 350; break;
            case 3:
            case 7:
            case 49: kind = effectTemplates[3].kind; break;
            case 4:
            case 15: kind = effectTemplates[4].kind; break;
            case 5: kind = effectTemplates[5].kind; break;
            case 6: kind = effectTemplates[6].kind; break;
            case 8:
            case 37: kind = effectTemplates[7].kind; break;
            case 9: kind = effectTemplates[8].kind; break;
            case 10: kind = effectTemplates[9].kind; break;
            case 11: kind = effectTemplates[10].kind; break;
            case 12: kind = effectTemplates[11].kind; break;
            case 13: kind = effectTemplates[12].kind; break;
            case 14: kind = effectTemplates[13].kind; break;
            case 16: kind = effectTemplates[14].kind; break;
            case 17: kind = effectTemplates[15].kind; break;
            case 18: kind = effectTemplates[16].kind; break;
            case 19: kind = effectTemplates[17].kind; break;
            case 20: kind = effectTemplates[18].kind; break;
            case 21: kind = effectTemplates[19].kind; break;
            case 22:
            case 23: kind = effectTemplates[20].kind; break;
            case 24: kind = 350; break;
            case 25:
            case 51: kind = effectTemplates[21].kind; break;
            case 26: kind = effectTemplates[22].kind; break;
            case 27: kind = effectTemplates[30].kind; break;
            case 28: kind = effectTemplates[21].kind; break;
            case 29: kind = 350; break;
            case 30: kind = effectTemplates[23].kind; break;
            case 31:
            case 64: kind = effectTemplates[30].kind; break;
            case 32:
            case 46:
            case 66: kind = effectTemplates[14].kind; break;
            case 33:
            case 69: kind = effectTemplates[15].kind; break;
            case 34:
            case 60: kind = effectTemplates[16].kind; break;
            case 35: kind = effectTemplates[34].kind; break;
            case 36: kind = effectTemplates[35].kind; break;
            case 38:
            case 70: kind = effectTemplates[15].kind; break;
            case 39:
            case 68: kind = effectTemplates[33].kind; break;
            case 40:
            case 62: kind = effectTemplates[20].kind; break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 52: kind = 350; break;
            case 45:
            case 67: kind = effectTemplates[32].kind; break;
            case 48:
            case 61: kind = effectTemplates[28].kind; break;
            case 50:
            case 71: kind = effectTemplates[4].kind; break;
            case 53: kind = 350; break;
            case 54: kind = effectTemplates[24].kind; break;
            case 56: kind = effectTemplates[25].kind; break;
            case 57: kind = effectTemplates[26].kind; break;
            case 58: kind = effectTemplates[27].kind; break;
            case 59: kind = effectTemplates[3].kind; break;
            case 63: kind = effectTemplates[29].kind; break;
            case 65: kind = effectTemplates[31].kind; break;
        }
        return kind;
    }

    /**
     * The item id maps to the action id whose effect it plays: up to 5 and 18–25 give 8, 6–11 gives
     * 9, 12–14 gives 11, 15 gives 16, and 16 gives 17. Everything else, including 17 and anything
     * above 25, gives 18.
     */
    private static byte itemActionOf(ActionSlot item) {
        byte action = 0;
        short itemId = item.id;

        if (item != null) {
            if (itemId <= 5) {
                action = 8;
            } else if (itemId > 5 && itemId <= 11) {
                action = 9;
            } else if (itemId > 11 && itemId <= 14) {
                action = 11;
            } else if (itemId >= 18 && itemId <= 25) {
                action = 8;
            } else if (itemId == 15) {
                action = 16;
            } else if (itemId == 16) {
                action = 17;
            } else {
                action = 18;
            }
        }
        return action;
    }

    // Sets up the skill parameters of an actor: skills 0-31 belong to the player's units, 32 and above to enemies.
    private void applySkill(int actorIndex, byte skillType) {
        // Runs before the switch, so every call is printed to standard output, including types
        // that have no case.
        System.out.println(new StringBuffer("currentSkill = ").append(skillType).toString());
        // Every handled case writes the same eight fields (mpCost, hitCount, targetMode, prepareSpeed,
        // hitChance, statusChance, statusSlot, power), so nothing from a previously applied skill
        // survives on that actor. Any type without a case, including negative values of the signed
        // byte, falls to default and changes neither array.
        switch(skillType) {

        case 0:
            // Player skills take their mpCost from SkillTable by skill type.
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            // The product is formed before the division, so truncation happens once at the end:
            // attack 47 gives 6110 / 100 = 61. The short cast keeps only the low 16 bits, so a
            // result above 32767 wraps to a negative power.
            units[actorIndex].power = (short) (units[actorIndex].attack * 130 / 100);
            break;
        case 1:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 8;
            units[actorIndex].hitChance = 8;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            // Multiplying by 100 and dividing by 100 leaves the value unchanged except for the
            // short cast.
            units[actorIndex].power = (short) (units[actorIndex].attack * 100 / 100);
            break;
        case 2:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 12;
            units[actorIndex].hitChance = 9;
            units[actorIndex].statusChance = 5;
            units[actorIndex].statusSlot = 2;
            units[actorIndex].power = (short) (units[actorIndex].attack * 150 / 100);
            break;
        case 3:
            // Skills 3 and 4 differ only in statusSlot, 3 versus 4; both leave power at 0, so it
            // does not depend on either stat.
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 4;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 0;
            units[actorIndex].statusChance = 10;
            units[actorIndex].statusSlot = 3;
            units[actorIndex].power = 0;
            break;
        case 4:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 4;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 0;
            units[actorIndex].statusChance = 10;
            units[actorIndex].statusSlot = 4;
            units[actorIndex].power = 0;
            break;
        case 5:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 5;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].attack * 160 / 100);
            break;
        case 6:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 12;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].attack * 180 / 100);
            break;
        case 7:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 3;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 10;
            units[actorIndex].statusSlot = 3;
            units[actorIndex].power = 0;
            break;
        case 8:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 1;
            units[actorIndex].prepareSpeed = 8;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 9:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 1;
            units[actorIndex].prepareSpeed = 9;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 10:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 3;
            units[actorIndex].prepareSpeed = 6;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 11:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 1;
            units[actorIndex].prepareSpeed = 5;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 12:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 8;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].attack * 120 / 100);
            break;
        case 13:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 12;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            // This power scales magicAttack rather than attack, e.g. magicAttack 20 gives 20 * 180 /
            // 100 = 36. Cases from here on mix both stats, so check which one a case reads before
            // copying it.
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 180 / 100);
            break;
        case 14:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 1;
            units[actorIndex].prepareSpeed = 9;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 15:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 3;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 10;
            units[actorIndex].statusSlot = 4;
            units[actorIndex].power = 0;
            break;
        case 16:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 130 / 100);
            break;
        case 17:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 1;
            units[actorIndex].statusSlot = 1;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 110 / 100);
            break;
        case 18:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 1;
            units[actorIndex].statusSlot = 2;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 120 / 100);
            break;
        case 19:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 180 / 100);
            break;
        case 20:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 6;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 3;
            units[actorIndex].statusSlot = 1;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 140 / 100);
            break;
        case 21:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 8;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].attack * 120 / 100);
            break;
        case 22:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 5;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 1;
            units[actorIndex].statusSlot = 2;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 150 / 100);
            break;
        case 23:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].magicAttack * 200 / 100);
            break;
        case 24:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 9;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].attack * 120 / 100);
            break;
        case 25:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 3;
            units[actorIndex].prepareSpeed = 20;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 26:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 6;
            units[actorIndex].hitChance = 8;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = (short) (units[actorIndex].attack * 80 / 100);
            break;
        case 27:
            // The only player skill whose mpCost does not come from SkillTable: it is 30% of maxMp,
            // truncated, so maxMp 55 gives 1650 / 100 = 16. Since 27 lies in 0-30, the halving at
            // the end can reduce this further to 8.
            units[actorIndex].mpCost = (short) (units[actorIndex].maxMp * 30 / 100);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 4;
            units[actorIndex].prepareSpeed = 9;
            units[actorIndex].hitChance = 0;
            units[actorIndex].statusChance = 10;
            units[actorIndex].statusSlot = 5;
            units[actorIndex].power = 0;
            break;
        case 28:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 8;
            units[actorIndex].hitChance = 2;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            units[actorIndex].power = 0;
            break;
        case 29:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 2;
            units[actorIndex].prepareSpeed = 7;
            units[actorIndex].hitChance = 8;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            // Copies attack as it is, with no scaling and no cast.
            units[actorIndex].power = units[actorIndex].attack;
            break;
        case 30:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 0;
            units[actorIndex].prepareSpeed = 8;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 0;
            units[actorIndex].statusSlot = -1;
            // A fixed power that ignores both attack and magicAttack.
            units[actorIndex].power = 500;
            break;
        case 31:
            units[actorIndex].mpCost = SkillTable.mpCostOf(skillType);
            units[actorIndex].hitCount = 1;
            units[actorIndex].targetMode = 3;
            units[actorIndex].prepareSpeed = 15;
            units[actorIndex].hitChance = 10;
            units[actorIndex].statusChance = 10;
            units[actorIndex].statusSlot = 5;
            units[actorIndex].power = 0;
            break;
        case 32:
            // Enemy levels are constants written per case rather than read from SkillTable, and
            // the halving after the switch never applies to them.
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 130 / 100);
            break;
        case 33:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 2;
            enemies[actorIndex].statusSlot = 1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 110 / 100);
            break;
        case 34:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 1;
            enemies[actorIndex].statusSlot = 2;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 120 / 100);
            break;
        case 35:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 10;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 10;
            enemies[actorIndex].statusSlot = 0;
            enemies[actorIndex].power = 0;
            break;
        case 36:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            // This prepareSpeed of 100 is far above every other case, which stay between 4 and 30.
            enemies[actorIndex].prepareSpeed = 100;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 10;
            enemies[actorIndex].statusSlot = 6;
            enemies[actorIndex].power = 0;
            break;
        case 37:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = 0;
            break;
        case 38:
            enemies[actorIndex].mpCost = 25;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 5;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 2;
            enemies[actorIndex].statusSlot = 1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 130 / 100);
            break;
        case 39:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 5;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 170 / 100);
            break;
        case 40:
            enemies[actorIndex].mpCost = 30;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 5;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 3;
            enemies[actorIndex].statusSlot = 2;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 150 / 100);
            break;
        case 41:
            enemies[actorIndex].mpCost = 10;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 15;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 110 / 100);
            break;
        case 42:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 10;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            // The factor is 70 plus a value from CraftPanel.randomBelow(140), so the power can
            // differ each time this skill is applied; with attack 40 and a drawn 50 it is 40 *
            // 120 / 100 = 48.
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * (70 + CraftPanel.randomBelow(140)) / 100);
            break;
        case 43:
            enemies[actorIndex].mpCost = 25;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 7;
            enemies[actorIndex].hitChance = 7;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 130 / 100);
            break;
        case 44:
            enemies[actorIndex].mpCost = 30;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 6;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 70 / 100);
            break;
        case 45:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 12;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 130 / 100);
            break;
        case 46:
            enemies[actorIndex].mpCost = 40;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 4;
            enemies[actorIndex].hitChance = 7;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 120 / 100);
            break;
        case 47:
            enemies[actorIndex].mpCost = 50;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 5;
            enemies[actorIndex].hitChance = 5;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 110 / 100);
            break;
        case 48:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 7;
            enemies[actorIndex].statusChance = 10;
            enemies[actorIndex].statusSlot = 0;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 100 / 100);
            break;
        case 49:
            enemies[actorIndex].mpCost = 10;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            // Skills 49 and 50 differ only in statusSlot, 3 versus 4.
            enemies[actorIndex].statusSlot = 3;
            enemies[actorIndex].power = 0;
            break;
        case 50:
            enemies[actorIndex].mpCost = 10;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = 4;
            enemies[actorIndex].power = 0;
            break;
        case 51:
            enemies[actorIndex].mpCost = 5;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 10;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = 0;
            break;
        case 52:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 7;
            enemies[actorIndex].hitChance = 2;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = 0;
            break;
        case 53:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 30;
            enemies[actorIndex].hitChance = 9;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 140 / 100);
            break;
        case 54:
            enemies[actorIndex].mpCost = 40;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 20;
            enemies[actorIndex].hitChance = 7;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 150 / 100);
            break;
        case 56:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 30;
            enemies[actorIndex].hitChance = 9;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 130 / 100);
            break;
        case 57:
            enemies[actorIndex].mpCost = 40;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 15;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 170 / 100);
            break;
        case 58:
            enemies[actorIndex].mpCost = 30;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 10;
            enemies[actorIndex].hitChance = 1;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = 0;
            break;
        case 59:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 10;
            enemies[actorIndex].statusSlot = 7;
            enemies[actorIndex].power = 0;
            break;
        case 60:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 16;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 120 / 100);
            break;
        case 61:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 20;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 3;
            enemies[actorIndex].statusSlot = 0;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 130 / 100);
            break;
        case 62:
            enemies[actorIndex].mpCost = 40;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 10;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 1;
            enemies[actorIndex].statusSlot = 2;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 150 / 100);
            break;
        case 63:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 25;
            enemies[actorIndex].hitChance = 9;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 120 / 100);
            break;
        case 64:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 20;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 10;
            enemies[actorIndex].statusSlot = 5;
            enemies[actorIndex].power = 0;
            break;
        case 65:
            enemies[actorIndex].mpCost = 40;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 10;
            enemies[actorIndex].hitChance = 8;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].attack * 150 / 100);
            break;
        case 66:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 15;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 150 / 100);
            break;
        case 67:
            enemies[actorIndex].mpCost = 20;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 20;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 130 / 100);
            break;
        case 68:
            enemies[actorIndex].mpCost = 35;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 0;
            enemies[actorIndex].statusSlot = -1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 120 / 100);
            break;
        case 69:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 0;
            enemies[actorIndex].prepareSpeed = 15;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 2;
            enemies[actorIndex].statusSlot = 1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 110 / 100);
            break;
        case 70:
            enemies[actorIndex].mpCost = 30;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 2;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 1;
            enemies[actorIndex].statusSlot = 1;
            enemies[actorIndex].power = (short) (enemies[actorIndex].magicAttack * 140 / 100);
            break;
        case 71:
            enemies[actorIndex].mpCost = 15;
            enemies[actorIndex].hitCount = 1;
            enemies[actorIndex].targetMode = 1;
            enemies[actorIndex].prepareSpeed = 8;
            enemies[actorIndex].hitChance = 10;
            enemies[actorIndex].statusChance = 10;
            enemies[actorIndex].statusSlot = 4;
            enemies[actorIndex].power = 0;
            break;
        // Leaves the actor exactly as it was; the check below can still halve an mpCost only for
        // types 0-30, and all of those are handled above.
        default:
            break;
        }
        // Placed after the switch so it halves the mpCost just written; moved before it, the switch
        // would overwrite the result. It covers types 0-30 only, so skill 31 and all enemy skills
        // keep their full mpCost. ActionTable.partySlots[3] is read on every call, while units is
        // touched only when both conditions hold.
        if((ActionTable.partySlots[3] == 7) && (skillType >= 0) && (skillType <= 30)) {
            // Integer division truncates, so an mpCost of 15 becomes 7. The compound assignment
            // narrows back to the field's type without an explicit cast.
            units[actorIndex].mpCost /= 2;
        }
    }

    // Advances the scripted animation of the current action by one tick.
    // Each hit_tick entry is the tick at which the matching child starts;
    // move_amount arrays hold an x/y pair per child.
    private void runActionScript(boolean playerActing) {
        // This method reads tickCount but never changes it. Every branch compares against absolute
        // tick numbers, so changing where tickCount starts or how it steps shifts every schedule.
        // Most branches end by setting animating; a few end by setting actionReady instead.
        if (playerActing) {

            if (units[activeIndex].actionType == 0) {
                // Effects are shown for ticks 10 to 18 and turned off at 19.
                if (tickCount == 10) {
                    showEffects = true;
                }
                if (tickCount == 19) {
                    showEffects = false;
                }
                // The return at tick 18 cannot skip an effect change, because those happen at
                // ticks 10 and 19.
                if (tickCount == 18) {
                    units[activeIndex].children[1].state = STATE_PLAYING;
                    updateAnimation(units[activeIndex].children[1]);
                    return;
                }


            } else if (units[activeIndex].actionType == 1) {
                // Child 0 is pinned every tick to the first enemy's x and to y 160. That is why
                // the staggered loop below starts at child 1.
                units[activeIndex].children[0].posX = enemies[0].posX;
                units[activeIndex].children[0].posY = 160;

                byte[] hit_tick = {10, 12, 13, 14, 16, 18, 20, 21, 23, 24, 25, 26, 28, 29, 30};
                short[] MOVE_AMOUNT = {60, 140, 50, 120, 70, 145, 85, 160, 55, 180, 65, 200, 70, 135, 30, 205, 45,
                        220, 60, 185, 75, 140, 80, 155, 40, 195, 70, 210, 75, 230};

                if (tickCount == 8) {
                    units[activeIndex].children[0].state = 7;
                    updateAnimation(units[activeIndex].children[0]);
                }
                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        // Offsets are x/y pairs at 2*i and 2*i+1. Child 3 fires at tick 14 and
                        // moves by (85, 160).
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                // At tick 33 child 0 is released and every frame counter is cleared, not only the
                // first.
                if (tickCount == 33) {
                    units[activeIndex].children[0].state = 0;
                    updateAnimation(units[activeIndex].children[0]);

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 2) {
                // Effects are shown for ticks 10 to 18.
                if (tickCount == 10) {
                    showEffects = true;
                }
                if (tickCount == 19) {
                    showEffects = false;
                }
                if (tickCount == 18) {
                    units[activeIndex].children[0].state = 7;
                    updateAnimation(units[activeIndex].children[0]);
                }
                // Child 0 runs in state 7 for three ticks, from 18 to 21, before the reset.
                if (tickCount == 21) {
                    units[activeIndex].children[0].state = 0;
                    updateAnimation(units[activeIndex].children[0]);
                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 6) {
                if (tickCount == 10) {
                    showEffects = true;
                }
                if (tickCount == 19) {
                    showEffects = false;
                }
                // This type only toggles effects and ends at 22, without touching any child.
                if (tickCount == 22) {
                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 7) {
                // The targets are rebuilt every tick from the party's current positions, 20 above
                // each member. The cast to short truncates coordinates outside the short range.
                short[] steps_x = new short[units.length];
                short[] steps_y = new short[units.length];
                for (short idx = 0; idx < units.length; idx++) {
                    steps_x[idx] = (short) units[idx].posX;
                    steps_y[idx] = (short) (units[idx].posY - 20);
                }

                for (int i = 0; i < units.length; i++) {
                    // Child i is tied to party member i, so the children array needs at least
                    // units.length entries. Children of members that are not alive are left where
                    // they are.
                    if ((tickCount == 15) && units[i].isAlive()) {
                        units[activeIndex].children[i].posX = steps_x[i];
                        units[activeIndex].children[i].posY = steps_y[i];
                        units[activeIndex].children[i].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                }
                // This type ends with actionReady instead of animating, and it resets every child,
                // not only the moved ones.
                if (tickCount == 50) {
                    for (int i = 0; i < units[activeIndex].children.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                    actionReady = true;
                    return;
                }


            } else if (units[activeIndex].actionType == 12) {
                // All three entries fire at tick 8. Child 1 moves (15, -30) and child 2 is given a
                // zero offset.
                byte[] hit_tick = {8, 8, 8};
                final short[] MOVE_AMOUNT = {-15, -30, 15, -30, 0, 0};

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 4) {
                    showEffects = true;
                }
                if (tickCount == 11) {
                    showEffects = false;
                }

                // Effects turn off on the same tick the children reset, with effects shown for
                // ticks 4 to 10.
                if (tickCount == 11) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 13) {
                byte[] hit_tick = {18, 20, 23, 25, 28};
                short[] move_amount = {25, 25, 0, 0, -20, -30, 17, -22, 0, 30};

                if (tickCount == 20) {
                    showEffects = true;
                }
                if (tickCount == 30) {
                    showEffects = false;
                }

                if (tickCount == 10) {
                    units[activeIndex].children[0].state = STATE_PLAYING;
                }

                // showBackground is false from tick 1 and raised again only at the end, tick 31.
                if (tickCount == 1) {
                    showBackground = false;
                }

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 31) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    showBackground = true;
                    return;
                }


            } else if (units[activeIndex].actionType == 15) {
                // The targets are the same as type 7: each party member's position, 20 higher.
                short[] steps_x = new short[units.length];
                short[] steps_y = new short[units.length];
                for (short idx = 0; idx < units.length; idx++) {
                    steps_x[idx] = (short) units[idx].posX;
                    steps_y[idx] = (short) (units[idx].posY - 20);
                }

                for (int i = 0; i < units.length; i++) {
                    if ((tickCount == 15) && units[i].isAlive()) {
                        units[activeIndex].children[i].posX = steps_x[i];
                        units[activeIndex].children[i].posY = steps_y[i];
                        units[activeIndex].children[i].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                }
                if (tickCount == 50) {
                    for (int i = 0; i < units[activeIndex].children.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                    actionReady = true;
                    return;
                }


            } else if (units[activeIndex].actionType == 5) {
                if (tickCount > 0) {
                    byte[] hit_tick = {20, 28, 35, 38, 45, 47, 49, 50};
                    short[] DEST_AMOUNT = {100, 100, 50, 150, 85, 195, 120, 200, 50, 160, 60, 220, 95, 100, 100, 240};

                    for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                        if (hit_tick[chd_idx] == tickCount) {
                            // Here the pairs are absolute destinations, not offsets. Child 0 goes
                            // to (100, 100) and child 7 to (100, 240).
                            units[activeIndex].children[chd_idx].posX = DEST_AMOUNT[chd_idx << 1];
                            units[activeIndex].children[chd_idx].posY = DEST_AMOUNT[(chd_idx << 1) + 1];
                            units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                            updateAnimation(units[activeIndex].children[chd_idx]);
                        }
                    }
                }
                // The end at tick 60 comes ten ticks after the last placement at 50.
                if (tickCount == 60) {
                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 16) {
                byte[] hit_tick = null;
                int end_tick = 0;
                // Only commands 4 and 6 give a schedule. For any other value hit_tick stays null
                // and the loop below reads it.
                if (units[activeIndex].command == 4) {
                    // The command 4 schedule is the command 6 one shifted by 18 ticks: 8, 11, 15
                    // become 26, 29, 33, and the end moves from 17 to 35.
                    hit_tick = new byte[]{26, 29, 33};
                    end_tick = 35;
                } else if (units[activeIndex].command == 6) {
                    hit_tick = new byte[]{8, 11, 15};
                    end_tick = 17;
                }
                final short[] MOVE_AMOUNT = {-15, -30, 15, -30, 0, 0};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 12;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }


                if (tickCount == end_tick) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 17) {
                byte[] hit_tick = null;
                int end_tick = 0;
                // Here the two schedules do not differ by a fixed shift. 29 is 18 ticks after 11,
                // but 32 is 17 ticks after 15.
                if (units[activeIndex].command == 4) {
                    hit_tick = new byte[]{26, 29, 32, 34, 36, 38, 40, 42};
                    end_tick = 45;
                } else if (units[activeIndex].command == 6) {
                    hit_tick = new byte[]{8, 11, 15, 17, 19, 21, 23, 25};
                    end_tick = 28;
                }

                final short[] MOVE_AMOUNT = {25, 0, 0, 0, -25, 0, 25, 0, 0, -15, -20, -10, 17, -10, 0, 0};
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        // The first three children switch to state 2 and the rest to state 12.
                        if (chd_idx < 3) {
                            units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        } else {
                            units[activeIndex].children[chd_idx].state = 12;
                        }
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }

                if (tickCount == end_tick) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 18) {
                byte[] hit_tick = null;
                int end_tick = 0;
                if (units[activeIndex].command == 4) {
                    // This uses the same 18-tick shift as type 16: 8, 11, 15, 17 become 26, 29,
                    // 33, 35, and the end moves from 21 to 39.
                    hit_tick = new byte[]{26, 29, 33, 35};
                    end_tick = 39;
                } else if (units[activeIndex].command == 6) {
                    hit_tick = new byte[]{8, 11, 15, 17};
                    end_tick = 21;
                }
                // Each child gets one offset from its own position: child 0 moves up 25, child 1
                // right 15, child 2 down 25 and child 3 left 15.
                final short[] MOVE_AMOUNT = {0, -25, 15, 0, 0, 25, -15, 0};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }


                if (tickCount == end_tick) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 19) {
                byte[] hit_tick = {37, 39, 41, 43, 45, 47, 49, 51, 53, 55};
                short[] MOVE_AMOUNT = {25, 0, 0, -15, -20, -30, 17, -30, 0, 0, 30, -10, -30, -45, -25, -10, 30, -45,
                        0, 0};

                // Effects are shown for ticks 40 to 54.
                if (tickCount == 40) {
                    showEffects = true;
                }
                if (tickCount == 55) {
                    showEffects = false;
                }

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 12;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                // The end tick comes from the last hit entry: 55 + 3 = 58. Appending a later hit
                // moves the end with it.
                if (tickCount == hit_tick[hit_tick.length - 1] + 3) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 20) {
                byte[] hit_tick = {26, 30, 33, 36, 39, 41, 45, 48, 50, 52, 55, 57, 60, 61, 63};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }

                // This loop runs every tick after the release loop. A child released this tick is
                // already in state 2, so it takes its first fall step on the same tick. The loop
                // covers every child, not only the fifteen with a release tick.
                for (int i = 0; i < units[activeIndex].children.length; i++) {
                    int landingY = SkillTable.landingY(i);

                    // Past the child's landing line it switches to state 12, otherwise it keeps falling.
                    if ((units[activeIndex].children[i].posY > landingY) && (units[activeIndex].children[i].state == STATE_PLAYING)) {
                        units[activeIndex].children[i].state = 12;
                        updateAnimation(units[activeIndex].children[i]);
                    } else {
                        // A child in state 2 moves 15 left and 30 down each tick while at or above
                        // its line. With a line at 160 and a start at y 100, it goes 130, 160, 190
                        // and switches at 190. It can end up to 30 below the line.
                        if ((units[activeIndex].children[i].posY <= landingY) && (units[activeIndex].children[i].state == STATE_PLAYING)) {
                            units[activeIndex].children[i].posX -= 15;
                            units[activeIndex].children[i].posY += 30;
                        }
                    }
                }

                // showBackground is false from tick 1 and raised again only at tick 75.
                if (tickCount == 1) {
                    showBackground = false;
                }

                if (tickCount == 75) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    showBackground = true;
                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 21) {
                // Effects are shown for ticks 20 to 29, and the children reset at 30, the same
                // tick effects turn off.
                byte[] hit_tick = {20, 22, 24, 26, 28};
                short[] move_amount = {25, 25, 0, 0, -20, -30, 17, -22, 0, 30};

                if (tickCount == 20) {
                    showEffects = true;
                }
                if (tickCount == 30) {
                    showEffects = false;
                }

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 30) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 22) {
                // Entries are not sorted and several share a tick; children 2 and 5 both fire at
                // 30. Each child fires once, on its own entry.
                byte[] hit_tick = {26, 28, 30, 33, 35, 30, 31, 35, 29, 31, 27, 36, 37, 29, 28};
                short[] move_amount = {155, 140, 100, 120, 120, 145, 135, 160, 105, 180, 155, 200, 120, 135,
                        80, 205, 95, 220, 110, 185, 125, 140, 130, 155, 200, 195, 185, 160, 190, 130};

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                // From tick 26 on, showBackground alternates each tick: true on even ticks, false on
                // odd ones.
                if (tickCount >= hit_tick[0]) {   // 26
                    if ((tickCount % 2) == 0) {
                        showBackground = true;
                    } else {
                        showBackground = false;
                    }
                }
                // This check sits after the parity check so it can override it. From tick 50 the
                // flag stays true; at tick 51 it is set false and then back to true.
                if (tickCount >= 50) {
                    showBackground = true;
                }

                if (tickCount == 50) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 23) {
                byte[] hit_tick = {26, 28, 30, 33, 35, 30, 31, 35, 29, 31, 27, 36, 37, 29, 28};
                byte[] HIDE_TICK = {46, 47, 49, 51, 53, 55, 57, 59, 61, 63, 65, 67, 69, 71, 73};
                byte[] SHOW_TICK = {75, 78, 81, 85, 88, 90, 93, 95, 97, 100, 102, 103, 105, 108, 109};
                short[] DEST_AMOUNT = {105, 140, 50, 120, 70, 145, 85, 160, 55, 180, 105, 200, 70, 135,
                        30, 205, 45, 220, 60, 185, 75, 140, 80, 155, 150, 195, 135, 160, 140, 130};
                short[] move_amount = {115, 140, 60, 120, 80, 145, 95, 160, 65, 180, 115, 200, 80, 135,
                        40, 205, 55, 220, 70, 185, 85, 140, 90, 155, 160, 195, 145, 160, 150, 130};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }

                // Replace the children with new actors of type 288.
                if (tickCount > hit_tick[hit_tick.length - 1]) {
                    for (int chd_idx = 0; chd_idx < HIDE_TICK.length; chd_idx++) {
                        if (HIDE_TICK[chd_idx] == tickCount) {
                            // Overwriting the array slot drops the previous child from children.
                            // The replacement must be attached to game.effectData before updateAnimation
                            // runs on it.
                            units[activeIndex].children[chd_idx] = new Actor((short) 288);
                            units[activeIndex].children[chd_idx].attachScene(game.effectData);

                            // Hidden actors are placed at the move_amount values themselves, not
                            // offset by them. Child 0 goes to (115, 140), where the hit step added
                            // the same pair.
                            units[activeIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                            units[activeIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                            units[activeIndex].children[chd_idx].state = 12;
                            updateAnimation(units[activeIndex].children[chd_idx]);
                        }
                    }
                }

                // Replace them again with actors of type 284.
                if (tickCount > HIDE_TICK[hit_tick.length - 1]) {
                    for (int chd_idx = 0; chd_idx < SHOW_TICK.length; chd_idx++) {
                        if (SHOW_TICK[chd_idx] == tickCount) {
                            units[activeIndex].children[chd_idx] = new Actor((short) 284);
                            units[activeIndex].children[chd_idx].attachScene(game.effectData);

                            // Shown actors take DEST_AMOUNT as absolute coordinates, so child 0
                            // lands at (105, 140).
                            units[activeIndex].children[chd_idx].posX = DEST_AMOUNT[chd_idx << 1];
                            units[activeIndex].children[chd_idx].posY = DEST_AMOUNT[(chd_idx << 1) + 1];
                            units[activeIndex].children[chd_idx].state = 12;
                            updateAnimation(units[activeIndex].children[chd_idx]);
                        }
                    }
                }

                // The last show tick is 109, so the children reset at tick 112. This block does
                // not return, so the checks below still run on that tick.
                if (tickCount == SHOW_TICK[SHOW_TICK.length - 1] + 3) {
                    for (int i = 0; i < SHOW_TICK.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    showBackground = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                }

                // showBackground is cleared at tick 1, so it stays false through the animation until
                // tick 111.
                if (tickCount == 1) {
                    showBackground = false;
                }
                // At tick 111, one tick before the reset, showBackground is raised and the method
                // returns early.
                if (tickCount == SHOW_TICK[SHOW_TICK.length - 1] + 2) {
                    showBackground = true;
                    return;
                }


            } else if (units[activeIndex].actionType == 24) {
                if (tickCount == 28) {
                    showEffects = true;
                }
                if (tickCount == 35) {
                    showEffects = false;
                }

                if (tickCount == 28) {
                    units[activeIndex].children[0].state = STATE_PLAYING;
                }
                // While the acting unit is in state 7 it moves 20 left on every tick.
                if (units[activeIndex].state == 7) {
                    units[activeIndex].posX -= 20;
                }

            } else if (units[activeIndex].actionType == 25) {
                // Type 25 only waits: it sets actionReady at tick 15 and touches no child.
                if (tickCount == 15) {
                    actionReady = true;
                    return;
                }

            } else if (units[activeIndex].actionType == 28) {
                byte[] hit_tick = {13, 15, 17};
                final short[] MOVE_AMOUNT = {50, 0, 25, 0, 0, 0};

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 20) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 26) {
                // Children 0 to 9 only switch to state 2 on their ticks; none of them moves.
                byte[] hit_tick = {8, 12, 13, 16, 20, 21, 22, 25, 28, 30};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 33) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 29)
            {
                // Fifteen children are released from tick 25 to tick 53 by relative offsets. The
                // end at 80 leaves a 27-tick hold after the last release.
                byte[] hit_tick = {25, 27, 30, 33, 35, 37, 38, 40, 41, 43, 45, 47, 49, 50, 53};
                short[] move_amount = {45, 60, 50, 200, 55, 100, 60, 120, 60, 80, 50, 220, 50, 180, 40, 160, 45, 70,
                        50, 130, 60, 195, 50, 235, 55, 60, 50, 165, 60, 240};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 80) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (units[activeIndex].actionType == 30) {
                // Offsets move along x only; every y component is 0.
                byte[] hit_tick = {14, 18, 22, 26, 30, 34, 38, 42};
                short[] move_amount = {-10, 0, 10, 0, -12, 0, -25, 0, 12, 0, 20, 0, 25, 0, 0, 0};
                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 50) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 1;
                    return;
                }

            } else if (units[activeIndex].actionType == 31) {
                // The targets are the same as type 7: each party member's position, 20 higher.
                short[] steps_x = new short[units.length];
                short[] steps_y = new short[units.length];
                for (short idx = 0; idx < units.length; idx++) {
                    steps_x[idx] = (short) units[idx].posX;
                    steps_y[idx] = (short) (units[idx].posY - 20);
                }

                for (int i = 0; i < units.length; i++) {
                    if ((tickCount == 15) && units[i].isAlive()) {
                        units[activeIndex].children[i].posX = steps_x[i];
                        units[activeIndex].children[i].posY = steps_y[i];
                        units[activeIndex].children[i].state = STATE_PLAYING;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                }
                if (tickCount == 50) {
                    for (int i = 0; i < units[activeIndex].children.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        updateAnimation(units[activeIndex].children[i]);
                    }
                    actionReady = true;
                    return;
                }


            }
        } else {    // Enemy Action Mode
            // Enemy scripts move the acting enemy's children but read target positions from the
            // party units.
            if (enemies[enemyIndex].actionType == 53) {
                byte[] hit_tick = {8, 10, 12, 14, 16};
                short[] move_amount = {5, -3, 0, 0, -10, -10, 10, -10, 0, -5};
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 7;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 18) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                }


            } else if (enemies[enemyIndex].actionType == 54) {
                // The targets are rebuilt every tick from the party's current positions, 20 above
                // each member, and truncated to short.
                short[] return_pos_x = new short[units.length];
                short[] return_pos_y = new short[units.length];
                for (short idx = 0; idx < units.length; idx++) {
                    return_pos_x[idx] = (short) units[idx].posX;
                    return_pos_y[idx] = (short) (units[idx].posY - 20);
                }

                byte[] jumpTicks = {8, 14, 17, 22, 25, 28, 31, 33, 37, 41, 44, 48};
                short[] jumpOffsets = {180, 200, 120, 150, 140, 80, 160, 230, 220, 180, 150, 95,
                        120, 210, 165, 140, 125, 245, 145, 165, 150, 105, 180, 225};
                // Children 0 to 11 each jump once by their own offset pair. For example, child 3
                // at tick 22 moves by (160, 230).
                for (int chd_idx = 0; chd_idx < jumpTicks.length; chd_idx++) {
                    if (jumpTicks[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += jumpOffsets[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += jumpOffsets[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                // Children from index 12 on move to the living party members.
                for (int i = 0; i < units.length; i++) {
                    if ((tickCount == 52) && units[i].isAlive()) {
                        // With three party members this writes children 12, 13 and 14. The
                        // children array must hold at least 12 + units.length entries.
                        enemies[enemyIndex].children[i + 12].posX = return_pos_x[i];
                        enemies[enemyIndex].children[i + 12].posY = return_pos_y[i];
                        enemies[enemyIndex].children[i + 12].state = 12;
                        updateAnimation(enemies[enemyIndex].children[i + 12]);
                    }
                }
                // There is no return here. Control goes on to the next if chain, which cannot
                // match type 54.
                if (tickCount == 56) {
                    // This resets every child, including the ones sent to the party at tick 52.
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                }
            }
            // This starts a new if chain, separate from the 53 and 54 tests above, so those types
            // are also tested here.
            if (enemies[enemyIndex].actionType == 56) {
                byte[] hit_tick = {5, 5, 5};
                short[] move_amount = {-5, 0, -5, -20, -5, -40};

                // Effects are shown for ticks 5 to 12.
                if (tickCount == 5) {
                    showEffects = true;
                }
                if (tickCount == 13) {
                    showEffects = false;
                }

                // All three children fire together at tick 5 and end up stacked 20 apart
                // vertically: (-5, 0), (-5, -20), (-5, -40).
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 13) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (enemies[enemyIndex].actionType == 57) {
                short[] steps_x = new short[units.length];
                short[] steps_y = new short[units.length];
                for (short idx = 0; idx < units.length; idx++) {
                    steps_x[idx] = (short) units[idx].posX;
                    // Unlike party types 7, 15 and 31, the targets here are the members' own
                    // positions with no 20 offset.
                    steps_y[idx] = (short) units[idx].posY;
                }

                // Only living members get a child, and the children array needs at least
                // units.length entries.
                if (tickCount == 12) {
                    for (int i = 0; i < units.length; i++) {
                        if (units[i].isAlive()) {
                            enemies[enemyIndex].children[i].posX = steps_x[i];
                            enemies[enemyIndex].children[i].posY = steps_y[i];
                            enemies[enemyIndex].children[i].state = STATE_PLAYING;
                            updateAnimation(enemies[enemyIndex].children[i]);
                        }
                    }
                }
                if (tickCount == 40) {
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (enemies[enemyIndex].actionType == 58) {
                // These are the four scripted ticks for child 0 (1, 5, 25 and 44), despite the
                // name.
                byte[] HIDE_TICK = {1, 5, 25, 44};

                if (tickCount == HIDE_TICK[0])
                {
                    showBackground = false;
                    enemies[enemyIndex].children[0].state = 9;
                    updateAnimation(enemies[enemyIndex].children[0]);
                }
                if (tickCount == HIDE_TICK[1])
                {
                    enemies[enemyIndex].children[0].state = 7;
                    updateAnimation(enemies[enemyIndex].children[0]);
                }
                if (tickCount == HIDE_TICK[2])
                {
                    // x is set relative to the enemy, 33 to its right, while y moves 35 up from
                    // the child's current y.
                    enemies[enemyIndex].children[0].posX = enemies[enemyIndex].posX + 33;
                    enemies[enemyIndex].children[0].posY -= 35;
                    enemies[enemyIndex].children[0].state = 8;
                    updateAnimation(enemies[enemyIndex].children[0]);
                }
                if (tickCount == HIDE_TICK[3])
                {
                    enemies[enemyIndex].children[0].state = 0;
                    updateAnimation(enemies[enemyIndex].children[0]);
                    // At tick 44 the enemy itself, not a child, switches to state 9.
                    enemies[enemyIndex].state = 9;
                    updateAnimation(enemies[enemyIndex]);
                }

                // Once the first child passes y 135 outside states 7 and 9, reset the children.
                if ((enemies[enemyIndex].children[0].posY > 135)
                        && (enemies[enemyIndex].children[0].state != 7)
                        && (enemies[enemyIndex].children[0].state != 9)) {
                    // This resets as many children as there are schedule entries, four, so the
                    // children array needs at least four entries. The check runs on every tick.
                    for (int i = 0; i < HIDE_TICK.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }
                    return;
                }
            } else if (enemies[enemyIndex].actionType == 59) {
                final short[] steps = {-25, -25, 25, -25, 0, 0};

                // This is applied once, at tick 1. Child 0 moves (-25, -25), child 1 moves (25,
                // -25) and child 2 stays put, so at least three children are needed.
                if (tickCount == 1) {
                    for (int i = 0; i < 3; i++) {
                        enemies[enemyIndex].children[i].posX += steps[i << 1];
                        enemies[enemyIndex].children[i].posY += steps[(i << 1) + 1];
                    }
                }
                // This type ends with actionReady, like party types 7, 15 and 31.
                if (tickCount == 40) {
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }
                    actionReady = true;
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 34) || (enemies[enemyIndex].actionType == 60))
            {
                // The offsets are the same as party type 18: child 0 moves up 25, child 1 right
                // 15, child 2 down 25 and child 3 left 15.
                byte[] hit_tick = {10, 13, 15, 18};
                final short[] MOVE_AMOUNT = {0, -25, 15, 0, 0, 25, -15, 0};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 22) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 1;
                    }
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 48) || (enemies[enemyIndex].actionType == 61))
            {
                byte[] hit_tick = {25};
                final short[] MOVE_AMOUNT = {0, 0};

                // Whatever the entry index, this always drives child 1. The offset is zero, so
                // only its state changes at tick 25.
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[1].posX += MOVE_AMOUNT[chd_idx << 1];
                        enemies[enemyIndex].children[1].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[1].state = 7;
                        updateAnimation(enemies[enemyIndex].children[1]);
                    }
                }
                if (tickCount == 29) {
                    for (int i = 1; i <= hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 40) || (enemies[enemyIndex].actionType == 62))
            {
                byte[] hit_tick = {26, 28, 30, 33, 35, 30, 31, 35, 29, 31, 27, 36, 37, 29, 28};
                short[] move_amount = {155, 140, 100, 120, 120, 145, 135, 160, 190, 180, 155, 200, 120, 135,
                        200, 250, 95, 220, 110, 185, 125, 140, 130, 155, 200, 195, 185, 160, 190, 245};

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                // From tick 26 on, showBackground alternates each tick: true on even ticks, false on
                // odd ones.
                if (tickCount >= hit_tick[0]) {   // 26
                    if ((tickCount % 2) == 0) {
                        showBackground = true;
                    } else {
                        showBackground = false;
                    }
                }
                // This comes after the parity check so it wins from tick 50 on.
                if (tickCount >= 50) {
                    showBackground = true;
                }

                if (tickCount == 50) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if (enemies[enemyIndex].actionType == 63) {
                byte[] hit_tick = {20, 22, 24, 26, 28};
                short[] move_amount = {-15, 0, 0, 0, -20, -20, 17, -22, 0, -5};

                // Effects are shown for ticks 20 to 27.
                if (tickCount == 20) {
                    showEffects = true;
                }
                if (tickCount == 28) {
                    showEffects = false;
                }

                // Child indices are shifted by one: entry 0 drives child 1 and entry 4 drives
                // child 5. Child 0 is never moved here.
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx + 1].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx + 1].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx + 1].state = 7;
                        updateAnimation(enemies[enemyIndex].children[chd_idx + 1]);
                    }
                }

                if (tickCount == 30) {
                    for (int i = 1; i <= hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (enemies[enemyIndex].actionType == 65) {
                // Fifteen children are released in turn. The gaps between releases shrink from 4
                // ticks to 3, then to 2 from tick 44.
                byte[] hit_tick = {20, 24, 28, 32, 35, 38, 41, 44, 46, 48, 50, 52, 54, 56, 58};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 63) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 32) || (enemies[enemyIndex].actionType == 66))
            {
                byte[] hit_tick = {9, 12, 15};
                final short[] MOVE_AMOUNT = {-15, -30, 15, -30, 0, 0};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 12;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 18) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 45) || (enemies[enemyIndex].actionType == 67))
            {
                byte[] hit_tick = {20, 22, 24, 26, 28, 30, 32, 34, 36, 38};
                short[] move_amount = {-15, 0, 0, 0, -20, -20, 17, -22, 0, -5,
                        -15, 0, 0, 0, -20, -20, 17, -22, 0, -5};

                // Effects are shown for ticks 20 to 37.
                if (tickCount == 20) {
                    showEffects = true;
                }
                if (tickCount == 38) {
                    showEffects = false;
                }

                // At tick 8 children 0 to 2 fan out: one 15 left and up, one unchanged, one 15
                // right and up.
                if (tickCount == 8) {
                    enemies[enemyIndex].children[0].posX -= 15;
                    enemies[enemyIndex].children[0].posY -= 15;
                    enemies[enemyIndex].children[1].posX += 0;
                    enemies[enemyIndex].children[1].posY += 0;
                    enemies[enemyIndex].children[2].posX += 15;
                    enemies[enemyIndex].children[2].posY -= 15;

                    enemies[enemyIndex].children[0].state = STATE_PLAYING;
                    enemies[enemyIndex].children[1].state = STATE_PLAYING;
                    enemies[enemyIndex].children[2].state = STATE_PLAYING;

                }

                // Children from index 3 on follow hit_tick.
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    // Entry i drives child i + 3, so the ten entries reach child 12 and the
                    // children array needs at least 13 entries. The offsets repeat the same five
                    // pairs twice.
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx + 3].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx + 3].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx + 3].state = 7;
                        updateAnimation(enemies[enemyIndex].children[chd_idx + 3]);
                    }
                }

                // This resets every child, including the three fanned out at tick 8.
                if (tickCount == 39) {
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 39) || (enemies[enemyIndex].actionType == 68))
            {
                byte[] hide_tick = {24, 28, 32, 36, 39, 42, 45, 48, 51, 53, 55, 57, 59, 61, 63};
                byte[] show_tick = {73, 76, 78, 80, 82, 84, 85, 87, 89, 90, 92, 93, 95, 96, 97};
                short[] move_amount = {165, 140, 185, 120, 170, 145, 165, 100, 200, 180, 175, 200, 180, 135,
                        200, 250, 195, 220, 190, 90, 175, 140, 170, 155, 200, 95, 185, 160, 190, 245};

                // Hide ticks only switch a child to state 2, without moving it.
                for (int chd_idx = 0; chd_idx < hide_tick.length; chd_idx++) {
                    if (hide_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].state = STATE_PLAYING;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                // Show ticks place child i at absolute move_amount coordinates. The last hide tick
                // is 63 and the first show tick is 73, so each child is hidden before it is shown.
                for (int chd_idx = 0; chd_idx < show_tick.length; chd_idx++) {
                    if (tickCount == show_tick[chd_idx]) {
                        enemies[enemyIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 12;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 101) {
                    for (int i = 0; i < hide_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }
                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 43)
                    || (enemies[enemyIndex].actionType == 42)
                    || (enemies[enemyIndex].actionType == 41))
            {
                byte[] hit_tick = {12, 14, 16};
                short[] move_amount = {-15, -30, 15, -30, 0, 0};

                // Only type 41 shows effects, for ticks 10 to 14. Types 42 and 43 share the rest
                // of the script.
                if (enemies[enemyIndex].actionType == 41)
                {
                    if (tickCount == 10) {
                        showEffects = true;
                    }
                    if (tickCount == 15) {
                        showEffects = false;
                    }
                }

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 7;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 18) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 1;
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 44))
            {
                byte[] hit_tick = {12, 13, 15, 18, 20, 22, 24, 27, 28, 30};
                short[] FLY_AMOUNT = {200, 100, 185, 155, 190, 165, 200, 200,
                        180, 95, 200, 120,
                        185, 200, 190, 220,
                        200, 110, 180, 180};

                // FLY_AMOUNT holds absolute positions. Child 0 goes to (200, 100) and child 9 to
                // (180, 180).
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX = FLY_AMOUNT[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY = FLY_AMOUNT[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 7;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 33) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 1;
                    return;
                }


            } else if (enemies[enemyIndex].actionType == 51) {
                if (tickCount == 30) {
                    actionReady = true;
                    return;
                }

            } else if (enemies[enemyIndex].actionType == 46)
            {
                // Every entry is tick 9, so all fifteen children move together, once, by relative
                // offsets.
                byte[] hit_tick = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                short[] move_amount = {175, 180, 180, 95, 185, 185, 175, 220,
                        190, 125, 195, 230,
                        200, 175, 170, 115,
                        172, 245, 200, 120,
                        195, 220, 200, 200,
                        175, 150, 200, 200,
                        165, 165};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 12;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                // The end comes five ticks after the burst, and every frame counter is set to 1,
                // not 0.
                if (tickCount == 14) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 1;
                    }
                    return;
                }


            } else if ((enemies[enemyIndex].actionType == 38) || (enemies[enemyIndex].actionType == 70))
            {
                byte[] hit_tick = {22, 25, 29, 31, 33, 35, 38, 40, 43, 45, 47, 49, 52, 55, 57};
                byte[] HIDE_TICK = {60, 61, 63, 65, 67, 69, 71, 73, 75, 77, 79, 81, 83, 85, 87};
                short[] move_amount = {150, 180, 135, 95, 185, 185, 175, 220,
                        130, 125, 120, 230, 200, 175,
                        135, 115, 155, 245, 125, 120,
                        195, 220, 140, 200, 175, 150,
                        200, 200, 165, 165};

                // showBackground is cleared on the first hit tick, 22, not at tick 1.
                if (tickCount == hit_tick[0]) {
                    showBackground = false;
                }
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        // Hit ticks place children at absolute positions. The hide step later
                        // recreates each child as a type 288 actor at the same coordinates.
                        enemies[enemyIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 7;
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                // Replace the children with new actors of type 288.
                if (tickCount > hit_tick[hit_tick.length - 1]) {
                    for (int chd_idx = 0; chd_idx < HIDE_TICK.length; chd_idx++) {
                        if (HIDE_TICK[chd_idx] == tickCount) {
                            // The slot is replaced outright. The new actor must be attached to
                            // game.effectData before updateAnimation runs on it.
                            enemies[enemyIndex].children[chd_idx] = new Actor((short) 288);
                            enemies[enemyIndex].children[chd_idx].attachScene(game.effectData);

                            enemies[enemyIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                            enemies[enemyIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                            enemies[enemyIndex].children[chd_idx].state = 12;
                            updateAnimation(enemies[enemyIndex].children[chd_idx]);
                        }
                    }
                }

                // The last hide tick is 87, so the reset and showBackground come at tick 90. No return
                // follows.
                if (tickCount == HIDE_TICK[HIDE_TICK.length - 1] + 3) {
                    for (int i = 0; i < HIDE_TICK.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    showBackground = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                }


            } else if (enemies[enemyIndex].actionType == 33 || enemies[enemyIndex].actionType == 69) {
                // Relative offsets hit at ticks 8 to 25, with the reset at 28, three ticks after
                // the last hit.
                byte[] hit_tick = {8, 11, 15, 17, 19, 21, 23, 25};
                short[] move_amount = {-40, 0, -20, 0, 0, 0, 25, 0, 0, -15, -20, -10, 17, -10, 0, 0};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        // The first three children switch to state 7 and the rest to state 12.
                        if (chd_idx < 3) {
                            enemies[enemyIndex].children[chd_idx].state = 7;
                        } else {
                            enemies[enemyIndex].children[chd_idx].state = 12;
                        }
                        updateAnimation(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 28) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        updateAnimation(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            }
        }

    }

// Picks the animation for an actor's current state, depending on the actor's kind range.
public static void updateAnimation(Actor entity) {
	// The kind ranges 270 to 305, 0 to 99 and 350 do not overlap, so at most one block runs. A
	// state with no entry leaves the current animation as it is.
	if (entity.kind>=AnimationData.FIRST_EFFECT && entity.kind<=305) {
		if (entity.state == STATE_PLAYING) entity.setAnimation(1);
		else if (entity.state == 13) entity.setAnimation(2);
		else if (entity.state == 14) entity.setAnimation(3);
		else if (entity.state == 15) entity.setAnimation(4);
		else if (entity.state == 16) entity.setAnimation(5);
		else if (entity.state == STATE_ATTACK) entity.setAnimation(6);
		else if (entity.state == STATE_KO) entity.setAnimation(9);
		else if (entity.state == 7) entity.setAnimation(10);
		else if (entity.state == 8) entity.setAnimation(11);
		else if (entity.state == 9) entity.setAnimation(12);
		else if (entity.state == 10) entity.setAnimation(13);
	}
	if (entity.kind>=0 && entity.kind<=99) {
		if (entity.state == 4) entity.setAnimation(1);
		else if (entity.state == STATE_ATTACK) entity.setAnimation(6);
		else if (entity.state == 6) entity.setAnimation(7);
		else if (entity.state == STATE_HIT) entity.setAnimation(8);
		else if (entity.state == STATE_KO) entity.setAnimation(9);
		else if (entity.state == 7) entity.setAnimation(10);
		else if (entity.state == 8) entity.setAnimation(11);
		else if (entity.state == 9) entity.setAnimation(12);
		else if (entity.state == 10) entity.setAnimation(13);
		else if (entity.state == 22) entity.setAnimation(14);
		else if (entity.state == 17) entity.setAnimation(16);
		else if (entity.state == 18) entity.setAnimation(17);
		else if (entity.state == 19) entity.setAnimation(18);
		else if (entity.state == 20) entity.setAnimation(19);
		else if (entity.state == 21) entity.setAnimation(20);
		else if (entity.state == 23) entity.setAnimation(21);
		else if (entity.state == 24) entity.setAnimation(22);
		else if (entity.state == 25) entity.setAnimation(23);
	}
	if (entity.kind==350) {
		if (entity.state == STATE_PLAYING) entity.setAnimation(1);
		else if (entity.state == 7) entity.setAnimation(10);
		else if (entity.state == 8) entity.setAnimation(11);
	}
}
// Marks the targets of the current attack as hit once the tick counter is inside the attack's hit window.
private void markHits(byte actionType, boolean isUnit) {
	// When true, the active unit attacks and its flagged enemies are marked. When false,
	// enemies[enemyIndex] is the attacker and marks its targets entries.
	if (isUnit) {
		if (actionType==0) {
			// For effect 0 the hit depends on the first child's horizontal position, not on the
			// tick: it lands while posX is between 10 and 30 inclusive.
			if (units[activeIndex].children[0].posX<=30 && units[activeIndex].children[0].posX>=10) markFirstTarget();
		} else {
			// The unit's own actionType is checked before the one passed in, so actions 1, 2 and 6
			// use these timings whatever is passed.
			if (units[activeIndex].actionType==1) {
				// Equality windows fire on a single tick, so tickCount has to pass through exactly
				// that value for the hit to register.
				if (tickCount==20) markAllTargets();
			} else if (units[activeIndex].actionType==2) {
				if (tickCount==19) markFirstTarget();
			} else if (units[activeIndex].actionType==6) {
				if (tickCount==19) markFirstTarget();
			} else if (actionType==ACTION_AOE) {
				// Ranges are inclusive: 22 to 60 marks targets on 39 consecutive ticks. Setting
				// the same state again on later ticks changes nothing further.
				if (tickCount>=22 && tickCount<=60) markAllTargets();
			} else if (actionType==12) {
				if (tickCount==12) markFirstTarget();
			} else if (actionType==13) {
				if (tickCount>=12 && tickCount<=14) markFirstTarget();
			} else if (actionType==16) {
                if (tickCount>=26 && tickCount<=33) markFirstTarget();
            } else if (actionType==17) {
				if (tickCount==35) markFirstTarget();
			} else if (actionType==18) {
				if (tickCount>=30 && tickCount<=33) markFirstTarget();
			} else if (actionType==19) {
				if (tickCount>=34 && tickCount<=38) markFirstTarget();
			} else if (actionType==20) {
				if (tickCount>=33 && tickCount<=34) markAllTargets();
			} else if (actionType==21) {
				if (tickCount==28) markFirstTarget();
			} else if (actionType==23) {
				if (tickCount>=35 && tickCount<=107) markAllTargets();
			} else if (actionType==24) {
				if (tickCount==28) markFirstTarget();
			} else if (actionType==29) {
				// No tick window here: every flagged live target is marked on each call until
				// showBackground is set.
				if (!showBackground) markAllTargets();
			} else if (actionType==30) {
				if (tickCount>=45 && tickCount<=47) markFirstTarget();
			} else if (actionType==26) {
				if (tickCount>=17 && tickCount<=30) markAllTargets();
			}
		}
	} else {
		if (enemies[enemyIndex].actionType==53) {
			if (tickCount==11) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==54) {
			if (tickCount>=52 && tickCount<=56) {
				for (int i=0;i<enemies[enemyIndex].targets.length;++i) {
					// The attacker can appear in its own targets array; it is skipped so it never
					// marks itself. hitFlags is indexed in parallel with targets.
					if (enemies[enemyIndex].targets[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].hitFlags[i] && enemies[enemyIndex].targets[i].isAlive()) {
						// Targets with command COMMAND_DEFEND get state 6 instead of
						// STATE_HIT. For kinds 0 to 99, updateAnimation shows 6 as animation 7 and
						// 11 as animation 8.
						if (enemies[enemyIndex].targets[i].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[i].state = STATE_HIT;
						else enemies[enemyIndex].targets[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==56) {
			if (tickCount==11) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==58) {
			// Action 58 hits targets[0] on ticks 1 through 50 without consulting hitFlags[0].
			if (tickCount>0 && tickCount<=50 && enemies[enemyIndex].targets[0]!=enemies[enemyIndex]) {
				if (enemies[enemyIndex].targets[0].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[0].state = STATE_HIT;
				else enemies[enemyIndex].targets[0].state = 6;
			}
		} else if (enemies[enemyIndex].actionType==34 || enemies[enemyIndex].actionType==60) {
			if (tickCount>=10 && tickCount<=18) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==48 || enemies[enemyIndex].actionType==61) {
			if (tickCount>=8 && tickCount<=28) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==40 || enemies[enemyIndex].actionType==62 ) {
			if (tickCount>=26 && tickCount<=50) {
				for (int i=0;i<enemies[enemyIndex].targets.length;++i) {
					if (enemies[enemyIndex].targets[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].hitFlags[i] && enemies[enemyIndex].targets[i].isAlive()) {
						if (enemies[enemyIndex].targets[i].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[i].state = STATE_HIT;
						else enemies[enemyIndex].targets[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==63) {
			if (tickCount>=20 && tickCount<=28) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==65) {
			if (tickCount>=25 && tickCount<=60) {
				for (int i=0;i<enemies[enemyIndex].targets.length;++i) {
					if (enemies[enemyIndex].targets[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].hitFlags[i] && enemies[enemyIndex].targets[i].isAlive()) {
						if (enemies[enemyIndex].targets[i].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[i].state = STATE_HIT;
						else enemies[enemyIndex].targets[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==32 || enemies[enemyIndex].actionType==66)	{
			if (tickCount>=9 && tickCount<=15) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==45 || enemies[enemyIndex].actionType==67) {
			if (tickCount>=20 && tickCount<=38) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==39 || enemies[enemyIndex].actionType==68) {
			if (tickCount>=73 && tickCount<=97) {
				for (int i=0;i<enemies[enemyIndex].targets.length;++i) {
					if (enemies[enemyIndex].targets[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].hitFlags[i] && enemies[enemyIndex].targets[i].isAlive()) {
						if (enemies[enemyIndex].targets[i].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[i].state = STATE_HIT;
						else enemies[enemyIndex].targets[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==33 || enemies[enemyIndex].actionType==69) {
			if (tickCount>=17 && tickCount<=25) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==41 || enemies[enemyIndex].actionType==42 || enemies[enemyIndex].actionType==43) {
			if (tickCount>=12 && tickCount<=16) markEnemyFirstTarget();
		} else if (enemies[enemyIndex].actionType==46) {
			// Action 46 also requires hitFlags[0], so an unflagged first target is not hit.
			if (tickCount>=9 && tickCount<=13 && enemies[enemyIndex].targets[0]!=enemies[enemyIndex] && enemies[enemyIndex].hitFlags[0] ) {
				if (enemies[enemyIndex].targets[0].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[0].state = STATE_HIT;
				else enemies[enemyIndex].targets[0].state = 6;
			}
		} else if (enemies[enemyIndex].actionType==38 || enemies[enemyIndex].actionType==70) {
			if (tickCount>=60 && tickCount<=87) {
				for (int i=0;i<enemies[enemyIndex].targets.length;++i) {
					if (enemies[enemyIndex].targets[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].hitFlags[i] && enemies[enemyIndex].targets[i].isAlive()) {
						if (enemies[enemyIndex].targets[i].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[i].state = STATE_HIT;
						else enemies[enemyIndex].targets[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==44) {
			if (tickCount>=15 && tickCount<=30) {
				for (int i=0;i<enemies[enemyIndex].targets.length;++i) {
					if (enemies[enemyIndex].targets[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].hitFlags[i] && enemies[enemyIndex].targets[i].isAlive()) {
						if (enemies[enemyIndex].targets[i].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[i].state = STATE_HIT;
						else enemies[enemyIndex].targets[i].state = 6;
					}
				}
			}
		}
	}
}
private void markFirstTarget() {
	// Only the first target is considered. Unlike markEnemyFirstTarget, it always gets STATE_HIT
	// whatever its command, with no isAlive check.
	if (units[activeIndex].targets[0]!=units[activeIndex] && units[activeIndex].hitFlags[0]) {
		units[activeIndex].targets[0].state = STATE_HIT;
	}
}
private void markAllTargets() {
	for (int i=0;i<enemies.length;++i) {
		// hitFlags is read with indexes of the enemies array, so it must be at least enemies.length
		// long. Dead enemies are left untouched.
		if (units[activeIndex].hitFlags[i] && enemies[i].isAlive()) {
			enemies[i].state = STATE_HIT;
		}
	}
}
private void markEnemyFirstTarget() {
	if (enemies[enemyIndex].targets[0]!=enemies[enemyIndex] && enemies[enemyIndex].hitFlags[0]) {
		if (enemies[enemyIndex].targets[0].command!=COMMAND_DEFEND) enemies[enemyIndex].targets[0].state = STATE_HIT;
		else enemies[enemyIndex].targets[0].state = 6;
	}
}
/**
 * Settles the actor targeted by the current attacker. When the party attacks it is enemies[targetIndex
 * of the active unit]; otherwise it is units[targetIndex of the current enemy]. prepareTicks and
 * gaugeStart are zeroed and chargeTicks is recomputed.
 */
private void resetTargetGauge(boolean partyAttacking) {
	if (partyAttacking) {
		if (enemies[units[activeIndex].targetIndex].enemyGauge>=108) {
			// Once the enemyGauge reaches the 108 cap, chargeTicks comes from the capped value: 10800*100
			// = 1,080,000, so with agility 60 it is 1,080,000 / 60,000 = 18. agility must be
			// nonzero or the division throws ArithmeticException.
			enemies[units[activeIndex].targetIndex].chargeTicks = (short) (10800*100/(enemies[units[activeIndex].targetIndex].agility*1000));

			enemies[units[activeIndex].targetIndex].prepareTicks = 0;

			enemies[units[activeIndex].targetIndex].gaugeStart = 0;

			enemies[units[activeIndex].targetIndex].enemyCommandChosen = false;
			enemies[units[activeIndex].targetIndex].enemyGauge = 108;
			return;
		}
		// Kind 98 keeps its chargeTicks, prepareTicks, gaugeStart and enemyCommandChosen below the cap; only the
		// enemyGauge clamp below still applies to it.
		if (enemies[units[activeIndex].targetIndex].kind!=98) {
			// pushBackFloors[0] is a short widened to int, so even 32767*10000 fits in an int. The quotient
			// is cast back to short and wraps above 32767, for example with agility 1. With
			// pushBackFloors[0] = 54 and agility 60, chargeTicks is 540,000 / 60,000 = 9.
			enemies[units[activeIndex].targetIndex].chargeTicks = (short) (pushBackFloors[0]*10000/(enemies[units[activeIndex].targetIndex].agility*1000));

			enemies[units[activeIndex].targetIndex].prepareTicks = 0;

			enemies[units[activeIndex].targetIndex].gaugeStart = 0;

			enemies[units[activeIndex].targetIndex].enemyCommandChosen = false;
		}
		// Negative scores are clamped to 0.
		if (enemies[units[activeIndex].targetIndex].enemyGauge<=0) {
			enemies[units[activeIndex].targetIndex].enemyGauge = 0;
			return;
		}
	} else {
		// Mirror of the tower branch for the unit targeted by the current enemy. At or above 108,
		// partyGauge is clamped to 108 and the method returns before the regular update.
		if (units[enemies[enemyIndex].targetIndex].partyGauge>=108) {
			units[enemies[enemyIndex].targetIndex].chargeTicks = (short) (10800*100/(units[enemies[enemyIndex].targetIndex].agility*1000));

			units[enemies[enemyIndex].targetIndex].prepareTicks = 0;

			units[enemies[enemyIndex].targetIndex].gaugeStart = 0;

			units[enemies[enemyIndex].targetIndex].commandChosen = false;
			units[enemies[enemyIndex].targetIndex].partyGauge = 108;
			// State 4 is what updateAnimation turns into animation 1 for kinds 0 to 99. command is
			// cleared so the frozen variant no longer applies.
			units[enemies[enemyIndex].targetIndex].state = 4;
			units[enemies[enemyIndex].targetIndex].command = 0;
			return;
		}
		units[enemies[enemyIndex].targetIndex].chargeTicks = (short) (pushBackFloors[0]*10000/(units[enemies[enemyIndex].targetIndex].agility*1000));

		units[enemies[enemyIndex].targetIndex].prepareTicks = 0;

		units[enemies[enemyIndex].targetIndex].gaugeStart = 0;

		units[enemies[enemyIndex].targetIndex].commandChosen = false;
		// Clamped after commandChosen is cleared, so a negative partyGauge never survives this call.
		if (units[enemies[enemyIndex].targetIndex].partyGauge<=0) {
			units[enemies[enemyIndex].targetIndex].partyGauge = 0;
		}
	}
}
}
