import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the battle's floating numbers and steps enemy actions frame by frame. The static flags
 * animating and actionReady hand an action from its animation to the moment its results are
 * applied.
 */
public final class BattleScreen {
    private Game player = null;
    public int[] imageIds = null;
    private short delay;
    private AnimationData aiController = null;
    private short[] cooldowns = null;
    public int activeIndex;
    public Actor[] units = null;
    private int enemyIndex;
    private Actor[] enemies = null;
    private Actor[] allies = null;
    private byte phase;
    private byte phase2;
    private byte allyCursor;
    private int state;
    public int nextState;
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
    private int panelX;
    private int panelY;
    private int width;
    private int height;
    private ActionSlot[] allyLoot;
    private ActionSlot[] enemyLoot;
    private int turnCount;
    private int clipY;
    private int cooldown;
    public boolean dirty;

    private void drawSkillEffects(Graphics graphics) {
        // the digit image is one strip of ten glyphs
        Image digits = ImageCache.images[this.imageIds[7]];
        // Each glyph is one tenth of the strip's width. For example, a 60-pixel strip gives
        // 6-pixel digits.
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        Image missImage = ImageCache.images[this.imageIds[12]];
        int missWidth = missImage.getWidth();
        int missHeight = missImage.getHeight();
        Image effectImage = ImageCache.images[this.imageIds[16]];
        int effectWidth = effectImage.getWidth();
        int effectHeight = effectImage.getHeight();
        if (units[activeIndex].phase == 0) {
            int drawX = enemies[units[activeIndex].priority].posX - 10;
            int drawY = enemies[units[activeIndex].priority].posY - 60;
            if (animating) {
                if (units[activeIndex].flags[0]) {
                    // The clip is three glyphs wide, so a number longer than three digits is cut
                    // off.
                    graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight);
                    // Action 28 shows no number on a hit. The counter below still advances, so its
                    // timing matches other actions.
                    if (units[activeIndex].actionType != 28) {
                        CraftPanel.drawNumber(graphics, digits, units[activeIndex].cooldowns[0], drawX, drawY,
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
            if (showEffects && units[activeIndex].flags[0]) {
                graphics.setClip(drawX + 40, drawY + 15, effectWidth, effectHeight);
                graphics.drawImage(effectImage, drawX + 40, drawY + 15, 20);
            }
        } else if (units[activeIndex].phase == 1) {
            if (units[activeIndex].actionType == 8) {
                int drawX = units[units[activeIndex].priority].posX - 20;
                int drawY = units[units[activeIndex].priority].posY - 60;
                graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight);
                if (animating) {
                    if (units[units[activeIndex].priority].isAlive()) {
                        CraftPanel.drawNumber(graphics, digits,
                                units[units[activeIndex].priority].speed * 60 / 100 + units[activeIndex].healBonus,
                                drawX, drawY, frameCounters[0]);
                    }
                    frameCounters[0]++;
                }
            }
        } else if (units[activeIndex].phase == 2) {
            for (int target = 0; target < enemies.length; target++) {
                if (enemies[target].isAlive()) {
                    int drawX = enemies[target].posX - 10;
                    int drawY = enemies[target].posY - 60;
                    if (animating) {
                        if (units[activeIndex].flags[target]) {
                            // Area hits clip two digit rows high instead of one.
                            graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight * 2);
                            CraftPanel.drawNumber(graphics, digits, units[activeIndex].cooldowns[target], drawX,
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
        } else if (units[activeIndex].phase == 3) {
            for (int target = 0; target < units.length; target++) {
                if (units[target].isAlive()) {
                    int drawX = units[target].posX;
                    int drawY = units[target].posY - 50;
                    graphics.setClip(drawX, drawY, digitWidth * 3, digitHeight);
                    if (animating) {
                        CraftPanel.drawNumber(graphics, digits,
                                units[target].speed * 30 / 100 + units[activeIndex].healBonus, drawX, drawY,
                                frameCounters[target]);
                        frameCounters[target]++;
                    }
                }
            }
        }
        // The panel and its text are drawn after the effects, so they cover any number that
        // overlaps them.
        CraftPanel.drawFrame(graphics, this.imageIds[11], panelX, panelY, width, height);
        Layout.textBox.draw(graphics, panelX, panelY + Layout.marginTop + Layout.lineGap, 17, -1, true);
    }

    private void advanceTurn() {
        // tickCount grows on every call, in every phase.
        tickCount++;
        if (enemies[enemyIndex].phase == 0) {
            if (!units[enemies[enemyIndex].priority].isAlive()) {
                byte targetIndex;
                // The target scan runs forward from the dead target's index. If none is alive, it
                // wraps from 0 up to that index. If nobody is alive at all, both loops fall
                // through to the old index, so priority stays unchanged. The byte counter limits
                // this to at most 127 units.
                for (targetIndex = enemies[enemyIndex].priority; targetIndex < units.length; targetIndex++) {
                    if (units[targetIndex].isAlive()) {
                        break;
                    }
                }
                if (targetIndex >= units.length) {
                    for (targetIndex = 0; targetIndex < enemies[enemyIndex].priority; targetIndex++) {
                        if (units[targetIndex].isAlive()) {
                            break;
                        }
                    }
                }
                enemies[enemyIndex].priority = targetIndex;
            }

            enemies[enemyIndex].allies[0] = units[enemies[enemyIndex].priority];

            // A magic skill always hits, because flags[0] is forced true before damage is worked
            // out.
            endFlag = SkillTable.isMagicSkill((short) enemies[enemyIndex].actionType);

            if (endFlag == true) {
                enemies[enemyIndex].flags[0] = true;
            }
            if (enemies[enemyIndex].flags[0] == true) {
                if (endFlag == false) {
                    if (enemies[enemyIndex].allies[0].subState == 3) {
                        // Physical damage against a target in subState 3 subtracts full defense
                        // and is not halved. For example, timer 20 and maxDefense 10 give 200 -
                        // 100 = 100. The normal branch below gives (200 - 50) / 2 = 75 for the
                        // same values.
                        enemies[enemyIndex].cooldowns[0] = (short) (enemies[enemyIndex].timer * 10 - enemies[enemyIndex].allies[0].maxDefense * 10);
                    } else {
                        enemies[enemyIndex].cooldowns[0] = (short) ((enemies[enemyIndex].timer * 10 - enemies[enemyIndex].allies[0].maxDefense * 5) / 2);
                    }

                } else {
                    // Magic damage uses maxHitPointsBase as its defense term. For example, timer
                    // 20 and maxHitPointsBase 10 give (200 - 50) / 2 = 75. The short cast keeps
                    // only the low 16 bits of the result.
                    enemies[enemyIndex].cooldowns[0] = (short) ((enemies[enemyIndex].timer * 10 - enemies[enemyIndex].allies[0].maxHitPointsBase * 5) / 2);
                }
            }

            // Every computed damage is floored at 10. The clamp also runs on a miss, but the value
            // is only subtracted where flags[0] is true.
            if (enemies[enemyIndex].cooldowns[0] < 10) {
                enemies[enemyIndex].cooldowns[0] = 10;
            }

            if (enemies[enemyIndex].ranged == false
                    && enemies[enemyIndex].phase == 0) {
                // A melee enemy is moved 80 pixels left of its target, at the same height, before
                // the animation starts.
                enemies[enemyIndex].posX = units[enemies[enemyIndex].priority].posX - 80;
                enemies[enemyIndex].posY = units[enemies[enemyIndex].priority].posY;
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
                            effectKindFor(enemies[enemyIndex].actionType));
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
                            .attachScene(AnimationData.scenes);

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
                                enemies[enemyIndex].allies[0].posX);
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
                                enemies[enemyIndex].allies[0].posY);
                    }
                }
                byte traitRow = 0;
                // The row is the last index whose order entry equals the target kind minus 10.
                // With no match it stays 0, so row 0's traits are used.
                for (byte i = 0; i < ActionTable.order.length; i++) {
                    if (ActionTable.order[i] == units[enemies[enemyIndex].priority].kind - 10) {
                        traitRow = i;
                    }
                }
                // A trait value of 123 in column 2 or 3 exempts the target from the drain skills
                // listed below.
                if (ActionTable.traits[ActionTable.order[traitRow]][2] != 123
                        && ActionTable.traits[ActionTable.order[traitRow]][3] != 123) {
                    if (enemies[enemyIndex].actionType == 41
                            || enemies[enemyIndex].actionType == 45
                            || enemies[enemyIndex].actionType == 53
                            || enemies[enemyIndex].actionType == 56
                            || enemies[enemyIndex].actionType == 63
                            || enemies[enemyIndex].actionType == 67) {
                        if (enemies[enemyIndex].flags[0] == true) {
                            if (units[enemies[enemyIndex].priority].spawnDelay >= 108) {
                                // Above 108, the drain removes a fifth of the excess. For example,
                                // spawnDelay 158 gives (158 - 108) / 5 = 10 per frame. Below 108,
                                // the expression reduces to 10 / 5 = 2.
                                enemies[enemyIndex].targetIds[0] = (short) ((units[enemies[enemyIndex].priority].spawnDelay - 108) / 5);
                            } else {
                                enemies[enemyIndex].targetIds[0] = (short) ((units[enemies[enemyIndex].priority].spawnDelay - (units[enemies[enemyIndex].priority].spawnDelay - 10)) / 5);
                            }
                            // minHp[0] is the floor for the low branch of the drain. It sits 10
                            // below the value at setup and is never below 0.
                            minHp[0] = (short) (units[enemies[enemyIndex].priority].spawnDelay - 10);
                            if (minHp[0] < 0) {
                                minHp[0] = 0;
                            }
                        }
                    }
                }
            }

            handleEvent(false);

            // This call passes the action type, not a unit index.
            resetUnit(enemies[enemyIndex].actionType, false);

            // After 10 increments, animating drops and actionReady is set. The block below clears
            // actionReady first, so results are applied once per action.
            if (animating == true) {
                animTimer++;
                if (animTimer >= 10) {
                    animating = false;
                    actionReady = true;
                }
                // The drain is applied on every frame of the animation, not once. A targetIds[0]
                // of -1 means no drain. The high branch stops at 108 and the low branch stops at
                // minHp[0].
                if (enemies[enemyIndex].targetIds[0] != -1) {

                    if (units[enemies[enemyIndex].priority].spawnDelay >= 108) {
                        units[enemies[enemyIndex].priority].spawnDelay -= enemies[enemyIndex].targetIds[0];
                        if (units[enemies[enemyIndex].priority].spawnDelay <= 108) {
                            units[enemies[enemyIndex].priority].spawnDelay = 108;
                        }
                    } else {
                        units[enemies[enemyIndex].priority].spawnDelay -= enemies[enemyIndex].targetIds[0];
                        if (units[enemies[enemyIndex].priority].spawnDelay <= minHp[0]) {
                            units[enemies[enemyIndex].priority].spawnDelay = minHp[0];
                        }
                    }

                }
            }

            if (actionReady == true) {
                actionReady = false;
                // Damage and status are repeated hitCount times. With hitCount 0 nothing lands,
                // but the death handling after the loop still runs.
                for (int slot = 0; slot < enemies[enemyIndex].hitCount; slot++) {
                    if (enemies[enemyIndex].flags[0] == true) {
                        // Actions 35 and 36 deal no HP damage. They still roll for status and
                        // still pass through the immunity clears.
                        if (enemies[enemyIndex].actionType != 35
                                && enemies[enemyIndex].actionType != 36) {
                            units[enemies[enemyIndex].priority].hitPoints -= enemies[enemyIndex].cooldowns[0];
                        }
                        if (units[enemies[enemyIndex].priority].hitPoints < 0) {
                            units[enemies[enemyIndex].priority].hitPoints = 0;
                        }
                        // The status goes into the target slot numbered laneIndex. It lasts 240 in
                        // slot 0 and 540 in other slots.
                        if (rollChance10(enemies[enemyIndex].bodyHeight)) {
                            units[enemies[enemyIndex].priority].cooldownTimers[enemies[enemyIndex].laneIndex] = 0;

                            units[enemies[enemyIndex].priority].slotOwners[enemies[enemyIndex].laneIndex] = enemies[enemyIndex].laneIndex;
                            if (enemies[enemyIndex].laneIndex == 0) {
                                units[enemies[enemyIndex].priority].durations[enemies[enemyIndex].laneIndex] = 240;
                            } else {
                                units[enemies[enemyIndex].priority].durations[enemies[enemyIndex].laneIndex] = 540;
                            }
                        }
                        byte traitRow2 = 0;
                        for (byte xx = 0; xx < ActionTable.order.length; xx++) {
                            if (ActionTable.order[xx] == units[enemies[enemyIndex].priority].kind - 10) {
                                traitRow2 = xx;
                            }
                        }

                        // The immunity clears run after the status roll, so an immune target loses
                        // the status just applied. They also wipe any status already in that slot.
                        // Moving them before the roll would let the status stick.
                        if (ActionTable.traits[ActionTable.order[traitRow2]][2] == 124
                                || ActionTable.traits[ActionTable.order[traitRow2]][3] == 124) {
                            units[enemies[enemyIndex].priority].cooldownTimers[0] = 0;
                            units[enemies[enemyIndex].priority].durations[0] = 0;
                            units[enemies[enemyIndex].priority].slotOwners[0] = -1;
                        }

                        // Trait 89 in column 1, or 119 or 121 in column 2 or 3, clears slot 1.
                        // Value 121 also clears slot 2 below.
                        if (ActionTable.traits[ActionTable.order[traitRow2]][1] == 89
                                || ActionTable.traits[ActionTable.order[traitRow2]][2] == 119
                                || ActionTable.traits[ActionTable.order[traitRow2]][2] == 121
                                || ActionTable.traits[ActionTable.order[traitRow2]][3] == 119
                                || ActionTable.traits[ActionTable.order[traitRow2]][3] == 121) {
                            units[enemies[enemyIndex].priority].cooldownTimers[1] = 0;
                            units[enemies[enemyIndex].priority].durations[1] = 0;
                            units[enemies[enemyIndex].priority].slotOwners[1] = -1;
                        }

                        if (ActionTable.traits[ActionTable.order[traitRow2]][1] == 92
                                || ActionTable.traits[ActionTable.order[traitRow2]][2] == 120
                                || ActionTable.traits[ActionTable.order[traitRow2]][3] == 120
                                || ActionTable.traits[ActionTable.order[traitRow2]][2] == 121
                                || ActionTable.traits[ActionTable.order[traitRow2]][3] == 121) {
                            units[enemies[enemyIndex].priority].cooldownTimers[2] = 0;
                            units[enemies[enemyIndex].priority].durations[2] = 0;
                            units[enemies[enemyIndex].priority].slotOwners[2] = -1;
                        }
                        if (ActionTable.traits[ActionTable.order[traitRow2]][2] == 125
                                || ActionTable.traits[ActionTable.order[traitRow2]][3] == 125) {
                            units[enemies[enemyIndex].priority].cooldownTimers[6] = 0;
                            units[enemies[enemyIndex].priority].durations[6] = 0;
                            units[enemies[enemyIndex].priority].slotOwners[6] = -1;
                        }
                        byte traitRow3 = 0;
                        for (byte xx = 0; xx < ActionTable.order.length; xx++) {
                            if (ActionTable.order[xx] == units[enemies[enemyIndex].priority].kind - 10) {
                                traitRow3 = xx;
                            }
                        }

                        if (ActionTable.traits[ActionTable.order[traitRow3]][2] != 123
                                && ActionTable.traits[ActionTable.order[traitRow3]][3] != 123) {
                            if (enemies[enemyIndex].actionType == 41
                                    || enemies[enemyIndex].actionType == 45
                                    || enemies[enemyIndex].actionType == 53
                                    || enemies[enemyIndex].actionType == 56
                                    || enemies[enemyIndex].actionType == 63
                                    || enemies[enemyIndex].actionType == 67) {
                                resetTimers(false);
                            }
                        }
                        // Action 36 removes a subState 4 target outright once its spawnDelay
                        // reaches 144. It zeroes the target's values and sets alive to false
                        // instead of lowering HP.
                        if (enemies[enemyIndex].actionType == 36
                                && units[enemies[enemyIndex].priority].subState == 4
                                && units[enemies[enemyIndex].priority].spawnDelay >= 144) {
                            units[enemies[enemyIndex].priority].goldCost = 0;
                            units[enemies[enemyIndex].priority].spawnDelay = 0;
                            units[enemies[enemyIndex].priority].sellValue = 0;
                            units[enemies[enemyIndex].priority].initialDelay = 0;
                            units[enemies[enemyIndex].priority].alive = false;
                            units[enemies[enemyIndex].priority].state = 4;
                            units[enemies[enemyIndex].priority].subState = 0;
                        }
                        // Actions 52 and 58 set HP to 0 whatever the computed damage.
                        if (enemies[enemyIndex].actionType == 52
                                || enemies[enemyIndex].actionType == 58) {
                            units[enemies[enemyIndex].priority].hitPoints = 0;
                        }
                    }
                }
                // Returning phase to 1 lets the next action build its effects again. nextState 1
                // passes the turn on.
                phase = 1;
                nextState = 1;
                resetUnit(enemyIndex, false);
                clearUnitAction(enemyIndex, false);
                // A surviving target goes to state 4 unless it is in subState 3. A dead target has
                // every status slot cleared, its defense zeroed and its state set to 12.
                if (enemies[enemyIndex].allies[0].isAlive() == true) {
                    if (enemies[enemyIndex].allies[0].subState != 3) {
                        enemies[enemyIndex].allies[0].state = 4;
                    }
                } else {
                    for (int slot = 0; slot < enemies[enemyIndex].allies[0].slotOwners.length; slot++) {
                        enemies[enemyIndex].allies[0].cooldownTimers[slot] = 0;
                        enemies[enemyIndex].allies[0].durations[slot] = 0;
                        enemies[enemyIndex].allies[0].slotOwners[slot] = -1;
                    }
                    resetUnit(enemies[enemyIndex].priority, true);
                    clearUnitAction(enemies[enemyIndex].priority, true);
                    units[enemies[enemyIndex].priority].defense = 0;
                    units[enemies[enemyIndex].priority].state = 12;
                }
            }
        } else if (enemies[enemyIndex].phase == 1) {

            if (phase == 1) {
                phase = 2;
                enemies[enemyIndex].state = SkillTable
                        .animationFor(enemies[enemyIndex].actionType);
                for (int slot = 0; slot < enemies[enemyIndex].children.length; slot++) {
                    enemies[enemyIndex].children[slot] = new Actor(
                            effectKindFor(enemies[enemyIndex].actionType));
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
                            .attachScene(AnimationData.scenes);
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

            handleEvent(false);

            if (animating == true) {
                animTimer++;
                if (animTimer >= 10) {
                    animating = false;
                    actionReady = true;
                }
            }
            if (actionReady == true) {
                actionReady = false;
                // Self actions roll on bodyWidth, while the skills aimed at units roll on
                // bodyHeight.
                if (rollChance10(enemies[enemyIndex].bodyWidth)) {
                    if (enemies[enemyIndex].actionType == 37) {
                        // Action 37 heals 30 percent of speed, capped at speed. For example, speed
                        // 150 restores 45.
                        enemies[enemyIndex].hitPoints += enemies[enemyIndex].speed * 30 / 100;
                        if (enemies[enemyIndex].hitPoints >= enemies[enemyIndex].speed) {
                            enemies[enemyIndex].hitPoints = enemies[enemyIndex].speed;
                        }
                    } else if (enemies[enemyIndex].actionType == 49) {
                        // The bonus is added only while slot 3 is not yet owned. Recasting
                        // therefore refreshes the timer without stacking another +30.
                        if (enemies[enemyIndex].slotOwners[3] != 3) {
                            enemies[enemyIndex].maxAttack += 30;
                        }
                        enemies[enemyIndex].slotOwners[3] = 3;
                        enemies[enemyIndex].cooldownTimers[enemies[enemyIndex].laneIndex] = 0;

                        enemies[enemyIndex].durations[enemies[enemyIndex].laneIndex] = 540;

                    } else if (enemies[enemyIndex].actionType == 50
                            || enemies[enemyIndex].actionType == 71) {
                        if (enemies[enemyIndex].slotOwners[4] != 4) {
                            enemies[enemyIndex].maxDefense += 20;
                        }
                        enemies[enemyIndex].slotOwners[4] = 4;
                        enemies[enemyIndex].cooldownTimers[enemies[enemyIndex].laneIndex] = 0;

                        enemies[enemyIndex].durations[enemies[enemyIndex].laneIndex] = 540;
                    } else if (enemies[enemyIndex].actionType == 51) {
                        enemies[enemyIndex].hitPoints = 0;

                        enemies[enemyIndex].state = 12;

                        // The return value of slotIndexOf is not used here.
                        slotIndexOf(enemies[enemyIndex]);

                        enemies[enemyIndex].dirty = true;
                    } else if (enemies[enemyIndex].actionType == 64) {
                        // Action 64 needs a second roll, on bodyHeight, after the bodyWidth roll
                        // succeeds.
                        if (rollChance10(enemies[enemyIndex].bodyHeight)) {
                            if (enemies[enemyIndex].slotOwners[5] != 5) {
                                enemies[enemyIndex].maxRange += 10;
                            }
                            enemies[enemyIndex].slotOwners[5] = 5;
                            enemies[enemyIndex].cooldownTimers[enemies[enemyIndex].laneIndex] = 0;

                            enemies[enemyIndex].durations[enemies[enemyIndex].laneIndex] = 180;
                        }
                    } else if (enemies[enemyIndex].actionType == 59) {
                        // Action 59 grants both bonuses under a single ownership mark in slot 7,
                        // so recasting never stacks them.
                        if (enemies[enemyIndex].slotOwners[7] != 7) {
                            enemies[enemyIndex].maxAttack += 30;
                            enemies[enemyIndex].maxDefense += 20;
                        }
                        enemies[enemyIndex].slotOwners[7] = 7;
                        enemies[enemyIndex].cooldownTimers[enemies[enemyIndex].laneIndex] = 0;

                        enemies[enemyIndex].durations[enemies[enemyIndex].laneIndex] = 270;
                    } else {
                        System.out.println("enemy skilltype=1 error!");
                    }
                }
                phase = 1;
                nextState = 1;
                resetUnit(enemyIndex, false);
                clearUnitAction(enemyIndex, false);
            }
        } else if (enemies[enemyIndex].phase == 2) {

            // allies must be at least as long as units. Each ally slot refers to the unit with the
            // same index, which is why resetUnit(slot, true) below reaches the right unit.
            for (int slot = 0; slot < units.length; slot++) {
                enemies[enemyIndex].allies[slot] = units[slot];
            }

            endFlag = SkillTable.isMagicSkill((short) enemies[enemyIndex].actionType);
            if (endFlag == true) {
                // A magic area skill hits every slot, whatever the flags were before.
                for (int slot = 0; slot < enemies[enemyIndex].flags.length; slot++) {
                    enemies[enemyIndex].flags[slot] = true;
                }
            }

            for (int slot = 0; slot < enemies[enemyIndex].allies.length; slot++) {
                if (enemies[enemyIndex].flags[slot] == true) {
                    if (endFlag == false) {
                        if (enemies[enemyIndex].allies[slot].subState == 3) {
                            enemies[enemyIndex].cooldowns[slot] = (short) (enemies[enemyIndex].timer * 10 - enemies[enemyIndex].allies[slot].maxDefense * 10);
                        } else {
                            enemies[enemyIndex].cooldowns[slot] = (short) ((enemies[enemyIndex].timer * 10 - enemies[enemyIndex].allies[slot].maxDefense * 5) / 2);
                        }
                    } else {
                        enemies[enemyIndex].cooldowns[slot] = (short) ((enemies[enemyIndex].timer * 10 - enemies[enemyIndex].allies[slot].maxHitPointsBase * 5) / 2);
                    }
                }
                // The floor of 10 covers every slot, including misses and dead units. Only living,
                // flagged units actually take the damage.
                if (enemies[enemyIndex].cooldowns[slot] < 10) {
                    enemies[enemyIndex].cooldowns[slot] = 10;
                }
            }

            if (phase == 1) {
                phase = 2;
                enemies[enemyIndex].state = SkillTable
                        .animationFor(enemies[enemyIndex].actionType);
                for (int slot = 0; slot < enemies[enemyIndex].children.length; slot++) {
                    enemies[enemyIndex].children[slot] = new Actor(
                            effectKindFor(enemies[enemyIndex].actionType));
                    if (enemies[enemyIndex].actionType == 54) {
                        // Action 54 uses kind 284 for the last three effect slots. For example,
                        // with 8 children that is slots 5 to 7.
                        if (slot > enemies[enemyIndex].children.length - 4) {
                            enemies[enemyIndex].children[slot] = new Actor(
                                    (short) 284);
                        }
                    }
                    enemies[enemyIndex].children[slot]
                            .attachScene(AnimationData.scenes);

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
                            // AttrTable.areas, so each effect lands at a different height. Both
                            // bounds passed to randomBelow must stay positive for the ranges to
                            // make sense.
                            enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                    enemies[enemyIndex].children[slot].kind,
                                    AttrTable.areas[0][1]
                                            - 80
                                            + CraftPanel.randomBelow(AttrTable.areas[2][1] - 20));
                        } else if (enemies[enemyIndex].children[slot].kind == 303) {
                            enemies[enemyIndex].children[slot].posY = SkillTable.effectY(
                                    enemies[enemyIndex].children[slot].kind,
                                    AttrTable.areas[0][1]
                                            - 50
                                            + CraftPanel.randomBelow(AttrTable.areas[2][1] - 80));
                        }
                    }
                }
            }

            handleEvent(false);

            resetUnit(enemies[enemyIndex].actionType, false);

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
                        if (enemies[enemyIndex].flags[slot] == true) {
                            units[slot].hitPoints -= enemies[enemyIndex].cooldowns[slot];
                            if (units[slot].hitPoints < 0) {
                                units[slot].hitPoints = 0;
                            }
                        }
                        // The status roll is made for every living unit, whether or not its damage
                        // landed.
                        if (rollChance10(enemies[enemyIndex].bodyHeight)) {
                            units[slot].cooldownTimers[enemies[enemyIndex].laneIndex] = 0;

                            units[slot].slotOwners[enemies[enemyIndex].laneIndex] = enemies[enemyIndex].laneIndex;
                            if (enemies[enemyIndex].laneIndex == 0) {
                                units[slot].durations[enemies[enemyIndex].laneIndex] = 240;
                            } else {
                                units[slot].durations[enemies[enemyIndex].laneIndex] = 540;
                            }
                        }
                    }
                }
                phase = 1;
                nextState = 1;
                resetUnit(enemyIndex, false);
                clearUnitAction(enemyIndex, false);

                for (int slot = 0; slot < enemies[enemyIndex].allies.length; slot++) {
                    // This check skips the enemy itself if it appears in its own allies list.
                    if (enemies[enemyIndex].allies[slot] != enemies[enemyIndex]) {
                        if (enemies[enemyIndex].allies[slot].isAlive() == true) {
                            if (enemies[enemyIndex].allies[slot].subState != 3) {
                                enemies[enemyIndex].allies[slot].state = 4;
                            }
                        } else {
                            for (int slot2 = 0; slot2 < enemies[enemyIndex].allies[0].slotOwners.length; slot2++) {
                                enemies[enemyIndex].allies[slot].cooldownTimers[slot2] = 0;
                                enemies[enemyIndex].allies[slot].durations[slot2] = 0;
                                enemies[enemyIndex].allies[slot].slotOwners[slot2] = -1;
                            }

                            resetUnit(slot, true);
                            clearUnitAction(slot, true);
                            enemies[enemyIndex].allies[slot].state = 12;
                            enemies[enemyIndex].allies[slot].defense = 0;
                        }
                    }
                }
            }
        }
    }
}
