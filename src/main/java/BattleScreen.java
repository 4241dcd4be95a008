//战斗画面
public final class BattleScreen {

    private Game game = null;

    public int[] imageIds = null; // 图片
    private short imageCount; // 图片数量
    private AnimationData aiController = null;
    private short[] cooldowns = null;
    public int activeIndex; // 当前可操作角色索引

    public static byte defaultMode;
    public Actor[] units = null;       // 自己队伍
    private int enemyIndex;                     // 可操作敌方索引
    private static byte enemyCount;
    private Actor[] enemies = null;     // 敌方
    private Actor[] allies = null;
    private byte phase;
    private byte menuState;
    private byte phase2;
    private byte allyCursor;
    private byte selectedSlot;
    private int state;                // 当前流程子状态
    public int nextState;            // 下一流程子步骤
    public static boolean actionReady;
    public static boolean animating;
    private static boolean showEffects;
    public static boolean battleOver;
    private static boolean endFlag;
    private short[] minHp;
    public static boolean autoBattle2;
    private boolean blinkRight;
    public short maxHp;
    private short frameCounter;
    private byte attackPhase;
    private byte blinkPhase;
    private byte animTimer;
    public static int[] frameCounters;
    public static int tickCount;
    private int actionTimer;
    private boolean allDead;
    private short defaultAnim;
    private short[] defaultFrames;
    private int panelX;
    private int panelY;
    private int width;
    private int height;
    private Item[] lootItems; // 战斗奖励
    private Item[] enemyLoot;
    private int clipX;
    private int clipY;
    private int baseX;
    private int clipHeight;
    private int cooldown;
    private byte[] levelUpIds;
    private byte menuIndex;
    private boolean autoBattle;
    private boolean autoAttackOn;
    private int barOffset;
    private int elapsedFrames;
    private int imageBase;
    private byte portraitIndex;
    private byte deathPhase;

    private Actor[] summons = null;
    private byte reserveIndex;
    public boolean dirty;

    public BattleScreen(Game owner) {
        game = owner;
        baseX = 176;
        clipHeight = 208;
        // Centres the clip area on a 240x320 screen: (240 - 176) >> 1 = 32 and (320 - 208) >> 1 =
        // 56.
        clipX = (240 - baseX) >> 1;
        clipY = (320 - clipHeight) >> 1;
    }

    public final void init() {
        int index = 0;
        Game.inBattle = true;
        levelUpIds = null;
        for (int i = 0; i < PlayerData.levelUp.length; i++) {
            PlayerData.levelUp[i] = false;
        }
        autoAttackOn = false;
        autoBattle = false;
        // At most three members fight; units and the id list are sized to this count.
        if (PlayerData.memberCount > 3) {
            defaultMode = 3;
        } else {
            defaultMode = PlayerData.memberCount;
        }
        enemyCount = game.enemyCount;
        if (aiController == null) {
            aiController = new AnimationData();
        }
        units = new Actor[defaultMode];
        enemies = new Actor[enemyCount];
        allies = game.allies;
        // Party ids come first, enemy ids after, so units[i] reads cooldowns[i] for i below
        // defaultMode. Only formation entries from 0 to 3 among the first three slots count.
        cooldowns = new short[defaultMode + enemyCount];
        for (short s = 0; s < 3; s++) {
            if (PlayerData.formation[s] >= 0 && PlayerData.formation[s] <= 3) {
                cooldowns[index++] = PlayerData.characterIds[PlayerData.formation[s]];
            }
        }
        for (short s = 0; s < enemyCount; s++) {
            cooldowns[index++] = game.enemyIds[s];
        }
        aiController.load(cooldowns.length, cooldowns);
        for (int i = 0; i < defaultMode; i++) {
            units[i] = new Actor(cooldowns[i]);
            units[i].setAnimationData(aiController);
            // A lone member uses row 3 of partyPositions instead of row 0.
            if (defaultMode == 1) {
                units[i].homeX = BattleData.partyPositions[3][0];
                units[i].homeY = BattleData.partyPositions[3][1];
            } else {
                units[i].homeX = BattleData.partyPositions[i][0];
                units[i].homeY = BattleData.partyPositions[i][1];
            }
            units[i].posX = units[i].homeX;
            units[i].posY = units[i].homeY;
            units[i].dx = 0;
            units[i].dy = 0;
            units[i].setAnimation(1);
            // Dead members start in state 12, living ones in state 4.
            if (!units[i].isAlive()) {
                units[i].state = 12;
            } else {
                units[i].state = 4;
            }
            // With initiative 1 the party starts with 72 plus Util.random(36) action points;
            // otherwise they keep what the Actor constructor gave them.
            if (game.initiative == 1) {
                units[i].actionPoints = (short) (72 + Util.random(36));
                units[i].startPoints = units[i].actionPoints;
            }
        }
        activeIndex = 0;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Actor(game.enemyIds[i]);
            enemies[i].setAnimationData(aiController);
            if (enemyCount == 1) {
                enemies[i].homeX = BattleData.enemyPositions[3][0];
                enemies[i].homeY = BattleData.enemyPositions[3][1];
            } else {
                enemies[i].homeX = BattleData.enemyPositions[i][0];
                enemies[i].homeY = BattleData.enemyPositions[i][1];
            }
            enemies[i].state = 4;
            enemies[i].posX = enemies[i].homeX;
            enemies[i].posY = enemies[i].homeY;
            enemies[i].setAnimation(1);
            // With initiative -1 enemies wait 72 plus Util.random(36), otherwise only
            // Util.random(36).
            if (game.initiative == -1) {
                enemies[i].delay = (short) (72 + Util.random(36));
            } else {
                enemies[i].delay = (short) Util.random(36);
            }
            // Type 96 gets a fixed delay of 179 and a fixed offset. startPoints is set after this,
            // so it records the final delay.
            if (enemies[i].typeId == 96) {
                enemies[i].delay = 179;
                enemies[i].pinned = true;
                enemies[i].offsetX = 0;
                enemies[i].offsetY = 8;
            }
            enemies[i].startPoints = enemies[i].delay;
        }
        enemyIndex = 0;
        phase = 1;
        state = 0;
        nextState = 14;
        menuState = 0;
        phase2 = 0;
        selectedSlot = 0;
        actionReady = false;
        showEffects = false;
        animating = false;
        endFlag = false;
        autoBattle2 = false;
        blinkRight = false;
        maxHp = -1;
        frameCounter = -1;
        minHp = new short[3];
        for (int i = 0; i < minHp.length; i++) {
            minHp[i] = 0;
        }
        if (game.initiative == 0) {
            // attackPhase is -1 with no initiative and 15 when either side has it.
            attackPhase = -1;
        } else {
            attackPhase = 15;
        }
        blinkPhase = 0;
        animTimer = 0;
        frameCounters = new int[3];
        for (int i = 0; i < frameCounters.length; i++) {
            frameCounters[i] = 0;
        }
        tickCount = 0;
        allDead = true;
        defaultFrames = new short[4];
        for (int i = 0; i < defaultFrames.length; i++) {
            defaultFrames[i] = 0;
        }
        battleOver = true;
        actionTimer = 240;
        deathPhase = 0;
        reserveIndex = 0;
        // Fifteen effect actors of type 290 are made here, using effectData instead of the battle
        // animation data.
        summons = new Actor[15];
        for (int i = 0; i < summons.length; i++) {
            summons[i] = new Actor((short) 290);
            summons[i].setAnimationData(game.effectData);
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
                units[activeIndex].state = 5;
                break;
            case 6:
                enemies[enemyIndex].state = 5;
                break;
            case 7:
                // Panel width is the larger of the name width and (image width / 3) << 2, plus
                // four paddings. Example: name 40, image 48, padding 4: max(40, 64) + 16 = 80, so
                // panelX = (240 - 80) / 2 = 80.
                width = Math.max(GameCanvas.font.stringWidth(ActorData.getName(units[activeIndex].nameId)),
                        ImageBank.images[imageIds[11]].getWidth() / 3 << 2)
                        + (GameCanvas.padding << 2);
                height = GameCanvas.lineHeight;
                panelX = (240 - width) / 2;
                panelY = 64;
                GameCanvas.textBox.setSize(width, height);
                GameCanvas.textBox.setColor(16777215);
                GameCanvas.textBox.setText(ActorData.getName(units[activeIndex].nameId));
                break;
            case 8:
                width = Math.max(GameCanvas.font.stringWidth(ActorData.getName(enemies[enemyIndex].nameId)),
                        ImageBank.images[imageIds[11]].getWidth() / 3 << 2)
                        + (GameCanvas.padding << 2);
                height = GameCanvas.lineHeight;
                panelX = (240 - width) / 2;
                panelY = 64;
                GameCanvas.textBox.setSize(width, height);
                GameCanvas.textBox.setColor(16777215);
                GameCanvas.textBox.setText(ActorData.getName(enemies[enemyIndex].nameId));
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
                width = Math.max(GameCanvas.font.stringWidth(ActorData.getName(enemies[enemyIndex].nameId)),
                        ImageBank.images[imageIds[11]].getWidth() / 3 << 2)
                        + (GameCanvas.padding << 2);
                height = GameCanvas.lineHeight;
                panelX = (240 - width) / 2;
                panelY = 64;
                GameCanvas.textBox.setSize(width, height);
                GameCanvas.textBox.setColor(16777215);
                // The text is set only when a held item exists.
                if (units[activeIndex].heldItem != null) {
                    GameCanvas.textBox.setText(Strings.itemNames[units[activeIndex].heldItem.id]);
                }
                break;
            case 13: {
                if (GameCanvas.menuImage == -1) {
                    GameCanvas.menuImage = ImageBank.getId("menu_4");
                    GameCanvas.images.load(GameCanvas.menuImage);
                }
                // 保存队员战斗后的状态
                for (int i = 0; i < defaultMode; i++) {
                    // Only type ids 10 to 13 are party characters; hp and mp go back into
                    // PlayerData at index typeId - 10.
                    if (units[i].typeId >= 10 && units[i].typeId <= 13) {
                        PlayerData.hp[units[i].typeId - 10] = units[i].hp;
                        PlayerData.mp[units[i].typeId - 10] = units[i].mp;
                    }
                }
                int expSum = 0;
                // allDead starts true in init and is only ever cleared here, so it means "no enemy
                // alive" only for a battle that went through init.
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].isAlive()) {
                        allDead = false;
                    }
                }
                lootItems = null;
                String text = "";
                String itemText = "";
                cooldown = 0;
                // Rewards are given only on a win that was not ended through autoBattle.
                if (!autoBattle && allDead) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (!enemies[i].noReward) {
                            expSum += enemies[i].exp;
                        }
                        if (!enemies[i].noReward) {
                            enemyLoot = ActorData.getDrops(enemies[i].typeId);
                        }
                        if (enemyLoot != null) {
                            for (int k = enemyLoot.length - 1; k >= 0; k--) {
                                // 合并同类掉落物品
                                boolean found = false;
                                if (lootItems != null) {
                                    for (int j = lootItems.length - 1; j >= 0; j--) {
                                        // Drops that compare equal share one entry. Positive
                                        // counts add up to at most 99, negative ones subtract down
                                        // to at least 0: 95 + 10 gives 99.
                                        if (Item.compare(lootItems[j], enemyLoot[k]) == 0) {
                                            found = true;
                                            Item item = lootItems[j];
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
                                    lootItems = Util.append(lootItems, enemyLoot[k]);
                                }
                            }
                        }
                    }
                    // Integer division; enemyCount must be non-zero here.
                    int averageExp = expSum / enemyCount;
                    for (int i = 0; i < 4; i++) {
                        if (PlayerData.formation[i] >= 0 && PlayerData.formation[i] <= 3
                                && PlayerData.hp[PlayerData.formation[i]] > 0) {
                            short gain;
                            if ((gain = (short) ((averageExp * 40 / PlayerData.level[PlayerData.formation[i]]
                                    + 16 * (averageExp / PlayerData.level[PlayerData.formation[i]]) / 5) * enemyCount)) <= 0) {
                                gain = (short) (BattleData.minExp * enemyCount);
                            }
                            // A boss flag on the first enemy replaces the whole computed gain with
                            // 1000.
                            if (enemies[0].bossFlag) {
                                gain = 1000;
                            }
                            if (PlayerData.equipment[PlayerData.formation[i]][2] == 127
                                    || PlayerData.equipment[PlayerData.formation[i]][3] == 127) {
                                // Item 127 in equipment slot 2 or 3 adds 20%: 432 becomes 518.
                                gain = (short) (gain * 120 / 100);
                            }
                            // Members at level 99 gain no exp, but the gain is still recorded for
                            // display and checkLevelUp still runs.
                            if (PlayerData.level[PlayerData.formation[i]] < 99) {
                                PlayerData.exp[PlayerData.formation[i]] += gain;
                            }
                            defaultFrames[PlayerData.formation[i]] = gain;
                            PlayerData.checkLevelUp(PlayerData.formation[i]);
                            if (PlayerData.levelUp[PlayerData.formation[i]]) {
                                levelUpIds = Util.append(levelUpIds, PlayerData.formation[i]);
                            }
                        }
                    }
                    // Gold is 50 plus Util.random(101), or always 10 when option 7 is set to 1.
                    defaultAnim = (short) (50 + Util.random(101));
                    if (Settings.options[7].value == 1) {
                        defaultAnim = 10;
                    }
                    PlayerData.gold += defaultAnim;
                }
                width = baseX - 16;
                GameCanvas.textOffsetX = 0;
                menuIndex = -1;
                if (autoBattle) {
                    height = GameCanvas.lineHeight * 6;
                    panelY = 320 - height >> 1;
                } else if (allDead) {
                    // At most eight lines, and never more than the clip height minus two lines.
                    height = Math.min(clipHeight - (GameCanvas.lineHeight << 1), GameCanvas.lineHeight << 3);
                    for (int i = 0; i < 4; i++) {
                        if (PlayerData.formation[i] >= 0 && PlayerData.formation[i] <= 3) {
                            text = new StringBuffer(String.valueOf(text))
                                    .append(Strings.characterNames[PlayerData.characterIds[PlayerData.formation[i]] - 10]).append("%n%")
                                    .append(Strings.battleText[1]).append(defaultFrames[PlayerData.formation[i]]).append("%n%").toString();
                        }
                    }
                    if (defaultAnim > 0) {
                        text = new StringBuffer(String.valueOf(text)).append(Strings.battleText[2]).append(defaultAnim).toString();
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
                            PlayerData.addItem(lootItems[i]);
                        }
                        text = new StringBuffer(String.valueOf(text)).append("%n%").append(Strings.rewardText[0]).append(itemText).toString();
                    }
                    // Centres the panel in the clip area, leaving room for two lines and moving it
                    // down by half a line.
                    panelY = clipY + (GameCanvas.lineHeight >> 1) + (clipHeight - (GameCanvas.lineHeight << 1) - height >> 1);
                } else {
                    height = GameCanvas.lineHeight << 1;
                    panelY = 320 - height >> 1;
                }
                barOffset = 0;
                panelX = 240 - width >> 1;
                if (autoBattle) {
                    GameCanvas.textBox.setSize(width - (GameCanvas.padding << 1), height);
                } else if (allDead) {
                    // On a win the text box is narrowed by 8 plus padding to leave room beside the
                    // text.
                    barOffset = 8 + GameCanvas.padding;
                    GameCanvas.textBox.setSize(width - (GameCanvas.padding << 1) - barOffset, height);
                } else {
                    GameCanvas.textBox.setSize(width - (GameCanvas.padding << 1), GameCanvas.lineHeight << 1);
                }
                GameCanvas.textBox.setColor(16777215);
                GameCanvas.textBox.setFont(GameCanvas.font);
                GameCanvas.resetText();
                GameCanvas.textScroll = 0;
                if (autoBattle) {
                    GameCanvas.textBox.setText(Strings.battleText[5]);
                    GameCanvas.textOffsetY = 32;
                    GameCanvas.textOffsetX = 32;
                } else if (allDead) {
                    GameCanvas.textBox.setText(text);
                    GameCanvas.textBox.setColor(16777215);
                } else {
                    GameCanvas.textOffsetX = 32;
                    GameCanvas.textBox.setText(Strings.battleText[3]);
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
                    imageIds[i] = ImageBank.getId(BattleData.battleImages[i]);
                    GameCanvas.images.load(imageIds[i]);
                }
                imageIds[imageIds.length - 1] = ImageBank.getId(ActorData.getBackground());
                GameCanvas.images.load(imageIds[imageIds.length - 1]);
                game.sound.stop();
                // The boss flag of the first enemy picks track 9, any other battle track 8.
                if (enemies[0].bossFlag) {
                    Game.playMusic(9);
                } else {
                    Game.playMusic(8);
                }
                elapsedFrames = 0;
                imageBase = ImageBank.count + 1;
                portraitIndex = game.sceneIndex;
                GameCanvas.textBox.setFont(GameCanvas.font);
                GameCanvas.textBox.setSize(200, 200);
                GameCanvas.textBox.setColor(16777215);
                GameCanvas.textBox.setText(Strings.sceneNames[portraitIndex]);
                break;
            case 15:
                GameCanvas.textBox.setSize(game.dialogWidth, game.dialogHeight);
                GameCanvas.textBox.setColor(16777215);
                GameCanvas.textBox.setText("\u53d1\u9001\u6210\u529f\uff01%n%\u4e3a\u4e86\u9632\u6b62\u6570\u636e\u7684\u4e22\u5931\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f\u3002");
                deathPhase = 0;
                System.out.println("----------------------init battle SMS--------------------");
                break;
            case 16:
                GameCanvas.textBox.setFont(GameCanvas.font);
                GameCanvas.textBox.setSize(baseX - 20, 200);
                GameCanvas.textBox.setColor(16777215);
                GameCanvas.textBox.setText("\u53d1\u9001\u77ed\u4fe1\u53ef\u4ee5\u4ee4\u60a8\u7684\u89d2\u8272\u5168\u5458\u6ee1\u72b6\u6001\u590d\u6d3b\u3002");
                System.out.println("----------------init SMS SELECT----------------");
                break;
            default:
                break;
        }
        state = nextState;
    }
}
