import javax.microedition.lcdui.Graphics;

/**
 * Holds which scene is current (the field, the menu, the battle, a battle hint) and hands it the
 * ticks, the paints and the keys. Screens ask for another scene through state (the menu),
 * nextScene (the battle), GameCanvas.nextState and GameCanvas.nextScreen; update() carries the
 * requests out.
 */
public class Game {
    /** The field: the start screen (a stand-in, see World). The menu sets it to leave. */
    public static final int FIELD = 41;
    /** The battle. The menu sets it to go back to the battle it was opened over. */
    public static final int BATTLE = 42;
    /** A tutorial hint over the paused battle. */
    public static final int HINT = 46;
    /** The menu. */
    public static final int MENU = 50;
    /** Ticks of the fade before a battle result can be left. */
    public static final int TRANSITION_TICKS = 30;
    /** Milliseconds a tutorial hint stays up unless a key ends it. */
    public static final int HINT_TIME = 3000;

    /** The scene a finished battle returns to. */
    public static int returnScene = FIELD;
    /** The current map. */
    public static int stage;
    public static boolean inBattle;
    /** The screen the shop opens when its buy screen closes (12: the sell screen). */
    public static int pendingScreen;
    /** The menu was opened by the battle to pick an item. */
    public static boolean pickingItem;
    /** The menu is painted over the battle instead of the field. */
    public static boolean showingOverlay;
    /** The shop was opened by a field event (none in this code). */
    public static boolean shopFromEvent;
    private static Sound music;
    private static int pendingMode = -1;

    public GameMIDlet midlet;
    public int state;
    /** A scene asked for by the battle, 0 when none. */
    public int nextScene;
    /** The hint of the current tutorial step and when it was given. */
    public int hintId;
    public long hintTime;
    public World world;
    public Hud hud;
    public WallLine wallLine;
    public Dialog dialog;
    public Profile profile;
    public CraftPanel menu;
    public BattleScreen battle;
    public Sound sound;
    public int menuMode;
    public int pendingEvent;

    /** The battle being set up: enemy kinds, who moves first (-1 enemies, 0 none, 1 party). */
    public byte enemyCount;
    public short[] enemyIds;
    public int initiative;
    public byte sceneIndex;
    /** One template actor per effect: effectTemplates[i].kind is effect kind 270 + i. */
    public Actor[] effectTemplates;
    /** The effect animations every battle shares. */
    public AnimationData effectData;
    public int dialogWidth;
    public int dialogHeight;
    /** Waiting for the SMS service: 5 revive the party, 6 defeat every enemy. */
    public int waitType;
    /** The messages the SMS service sent back, shown one by one. */
    public String[] messages;
    public int messageIndex;
    public int messageCount;

    private int battleState;
    private boolean menuOpen;
    /** A text shown on the menu's text pane over the scene until a key is pressed. */
    private boolean notice;

    public Game(GameMIDlet midlet, HighScoreStore scores) {
        this.midlet = midlet;
        world = new World();
        world.listener = new BattleEndListener(this);
        hud = new Hud();
        wallLine = new WallLine();
        dialog = new Dialog();
        profile = new Profile(this, scores);
        menu = new CraftPanel(this);
        sound = new Sound("sound", 1);
        dialogWidth = 200;
        dialogHeight = GameCanvas.rowHeight * 4;
        ActionTable.newGame();
        state = FIELD;
    }

    public void update() {
        // A scene asked for by a key (the battle's result keys release it) is taken before the
        // scene runs again.
        if (nextScene != 0) {
            int scene = nextScene;
            nextScene = 0;
            if (scene == HINT) {
                state = HINT;
            } else if (scene == MENU) {
                openMenu(menu.startMode, true);
            } else if (scene == FIELD) {
                state = FIELD;
            } else if (scene == 58) {
                showText(SmsShop.open());
            }
        }
        switch (state) {
        case MENU:
            menu.update();
            break;
        case BATTLE:
            updateBattle();
            break;
        case HINT:
            // The outlines of the hint blink on the battle's blinkTicks counter.
            battle.blinkTicks++;
            if (Clock.now() - hintTime >= HINT_TIME) {
                state = BATTLE;
            }
            break;
        default:
            break;
        }
        if (menuOpen && state != MENU) {
            closeMenu();
        }
        if (GameCanvas.nextState == 57) {
            GameCanvas.nextState = 0;
            gameOver();
        }
        if (GameCanvas.nextScreen != 0) {
            int screen = GameCanvas.nextScreen;
            GameCanvas.nextScreen = 0;
            showScreen(screen);
        }
    }

    private void updateBattle() {
        battle.updateState();
        if (battle.state != battleState) {
            if (battleState == 10) {
                menu.unload();
            }
            // State 10 shows the fighter's skill list from the menu.
            if (battle.state == 10) {
                menu.load();
                menu.runCommand(3);
            }
            // A defeat or flight waits for the fade before it takes keys or lets a fled battle go;
            // a win counts no fade and takes keys at once.
            if (battle.state == 13 && !battle.won) {
                GameCanvas.transitionTimer = TRANSITION_TICKS;
            }
            battleState = battle.state;
        }
        battle.updateBattle();
    }

    public void paint(Graphics g) {
        switch (state) {
        case MENU:
            menu.paint(g);
            break;
        case BATTLE:
            battle.paint(g);
            break;
        case HINT:
            battle.paint(g);
            // The box of the hint's message over the paused battle. The messages (ids 225-237)
            // are resources that are not part of this code, so the box stays blank.
            g.setClip(0, 0, 240, 320);
            CraftPanel.drawBeveledFrame(g, 10, 90, 220, GameCanvas.rowHeight << 1);
            break;
        default:
            world.paint(g);
            break;
        }
        if (notice) {
            g.setClip(0, 0, 240, 320);
            CraftPanel.drawBeveledFrame(g, 10, 30, 220, 260);
            g.setClip(20, 40, 200, 240);
            GameCanvas.textPane.draw(g, 20, 40);
        }
    }

    /** Shows text on the menu's text pane until a key is pressed. */
    public void showText(String text) {
        GameCanvas.textPane.setFont(GameCanvas.largeFont);
        GameCanvas.textPane.setSize(200, 240);
        GameCanvas.textPane.setColor(0xFFFFFF);
        GameCanvas.textPane.setText(text);
        GameCanvas.resetScroll();
        notice = true;
    }

    public void keyPressed(int key) {
        if (notice) {
            notice = false;
            return;
        }
        switch (state) {
        case FIELD:
            if (key == 10) {
                openMenu(0, false);
            } else if (key == 5) {
                startBattle();
            } else if (key == 4 || key == 6) {
                // The field's stand-in steps through the maps; left from the first is the last.
                stage = (stage + key - 5 + BattleData.encounters.length) % BattleData.encounters.length;
            }
            break;
        case MENU:
            menu.handleKey(key);
            break;
        case BATTLE:
            battle.onKeyInput(key);
            break;
        case HINT:
            if (key == 5 || key == 10) {
                state = BATTLE;
            }
            break;
        default:
            break;
        }
    }

    public void keyReleased(int key) {
        if (state == MENU) {
            menu.resetDirection(key);
        } else if (state == BATTLE) {
            battle.onKeyRelease(key);
        }
    }

    /** The menu's background: the field. */
    public void drawBackground(Graphics g) {
        world.paint(g);
    }

    /** Opens the menu on mode; over the battle it is painted over the battle. */
    public void openMenu(int mode, boolean overBattle) {
        showingOverlay = overBattle;
        pickingItem = overBattle && mode == 1;
        menu.startMode = mode;
        menu.load();
        menu.reset();
        menuOpen = true;
        state = MENU;
    }

    /** The menu has set state: 41 leaves it, 42 goes back to the battle. */
    private void closeMenu() {
        menu.unload();
        menuOpen = false;
        pickingItem = false;
        if (pendingMode >= 0) {
            int mode = pendingMode;
            pendingMode = -1;
            openMenu(mode, showingOverlay);
            return;
        }
        if (inBattle) {
            state = BATTLE;
        }
        showingOverlay = false;
    }

    /** Starts a battle against the enemy group of the current map. */
    public void startBattle() {
        enemyIds = BattleData.encounters[stage];
        enemyCount = (byte) enemyIds.length;
        initiative = CraftPanel.randomBelow(3) - 1;
        sceneIndex = (byte) stage;
        if (effectTemplates == null) {
            effectTemplates = new Actor[36];
            short[] kinds = new short[37];
            for (int i = 0; i < effectTemplates.length; i++) {
                effectTemplates[i] = new Actor((short) (270 + i));
                kinds[i] = effectTemplates[i].kind;
            }
            kinds[36] = 350;
            effectData = new AnimationData();
            effectData.load(kinds.length, kinds);
            GameCanvas.loader.loadAll();
        }
        if (battle == null) {
            battle = new BattleScreen(this);
        }
        battleState = 0;
        state = BATTLE;
        battle.init();
    }

    /** The battle has let the field take over again. */
    public void resumeWorld() {
        if (music != null) {
            music.stop();
        }
    }

    /** Hands back the loot stacks of a closed battle (the inventory keeps what it took). */
    public static void releaseSlots(ActionSlot[] slots) {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
        }
    }

    /** Plays music track n (8 battle, 9 boss battle) over and over. */
    public static void playMusic(int n) {
        if (music != null) {
            music.stop();
        }
        music = new Sound("music_" + n, -1);
        music.play();
    }

    /** The buy screen closes: the screen it left pending (12, the sell screen) opens next. */
    public static void leaveShop() {
        if (pendingScreen == 12) {
            pendingMode = 10;
        }
        pendingScreen = 0;
    }

    /** After a defeat: the party starts again as a new game, on the field. */
    private void gameOver() {
        battle.releaseBattle();
        resumeWorld();
        ActionTable.newGame();
        state = FIELD;
    }

    /** Screens the canvas is asked for: -11 save or load, 2 the start screen, -8 leave the game. */
    private void showScreen(int screen) {
        if (screen == -11) {
            if (profile.fileMode == 0) {
                profile.save();
            } else if (profile.load()) {
                // The menu is built again for the loaded party.
                menu.unload();
                openMenu(8, false);
            }
        } else if (screen == 2) {
            state = FIELD;
        } else if (screen == -8) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    /** Uses item on member (menu): heals or revives as in battle. */
    public void useItem(byte member, ActionSlot item) {
        short hp = ActionTable.hp[member];
        short maxHp = ActionTable.maxHp[member];
        short maxMp = ActionTable.maxMp[member];
        switch (item.id) {
        case 0:
        case 1:
            if (hp > 0) {
                ActionTable.hp[member] = (short) Math.min(maxHp, hp + maxHp * (item.id == 0 ? 30 : 60) / 100);
            }
            break;
        case 3:
        case 4:
            if (hp > 0) {
                ActionTable.mp[member] = (short) Math.min(maxMp, ActionTable.mp[member] + maxMp * (item.id == 3 ? 30 : 60) / 100);
            }
            break;
        case 2:
        case 11:
        case 13:
            if (hp > 0) {
                ActionTable.hp[member] = maxHp;
            }
            if (hp > 0 && item.id == 13) {
                ActionTable.mp[member] = maxMp;
            }
            break;
        case 5:
        case 12:
            if (hp > 0) {
                ActionTable.mp[member] = maxMp;
            }
            break;
        case 14:
            if (hp <= 0) {
                ActionTable.hp[member] = maxHp;
                ActionTable.mp[member] = maxMp;
            }
            break;
        default:
            break;
        }
    }

    /** Uses a skill outside battle: 8 heals one member, 10 the whole party, 11 revives one; the caster pays its MP. */
    public void castSkill(byte caster, byte skill, byte target) {
        ActionTable.mp[caster] -= SkillTable.mpCostOf(skill);
        for (int s = 0; s < 3; s++) {
            int m = ActionTable.partySlots[s];
            if (m >= 0 && m <= 3 && (skill == 10 ? ActionTable.hp[m] > 0 : m == target)) {
                if (skill == 11) {
                    ActionTable.hp[m] = (short) (ActionTable.maxHp[m] / 2);
                    ActionTable.mp[m] = (short) (ActionTable.maxMp[m] / 2);
                } else {
                    ActionTable.hp[m] = (short) Math.min(ActionTable.maxHp[m], ActionTable.hp[m]
                            + ActionTable.maxHp[m] * (skill == 8 ? 60 : 30) / 100 + ActionTable.healBonus[caster]);
                }
            }
        }
    }

    /** A quest used from its view (opened by field events, not in this code) is done. */
    public void useQuest(short id) {
        AchievementTable.records[id].status = 2;
    }

    /** A quest handed to the chosen record (opened by field events, not in this code) is done. */
    public void assignQuest(short id, int record) {
        AchievementTable.records[id].status = 2;
    }

    /** Gives up task id: it leaves the task list and its record starts over. */
    public void discardQuest(short id) {
        for (int i = 0; i < ActionTable.taskCount; i++) {
            if (ActionTable.taskIds[i] == id) {
                System.arraycopy(ActionTable.taskIds, i + 1, ActionTable.taskIds, i, ActionTable.taskCount - i - 1);
                ActionTable.taskCount--;
                AchievementTable.records[id].status = 0;
                return;
            }
        }
    }
}
