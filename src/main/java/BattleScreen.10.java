/**
 * The action flags and counters below are static. Every instance reads and writes the same copies.
 */
public final class BattleScreen {
    private Module module;
    private int[] imageIds;
    private int activeIndex;
    private Actor[] units;
    private int enemyIndex;
    private Actor[] enemies;
    private byte phase2;

    public static boolean actionReady;

    public static boolean animating;
    private static boolean showEffects;
    public static boolean battleOver;
    /**
     * The end of each action resets these counters to 0 or to 1. Some end steps touch only index
     * 0.
     */
    public static int[] frameCounters;
    /**
     * Every schedule below compares against this absolute value.
     */
    public static int tickCount;
    public boolean dirty;

    // Advances the scripted animation of the current action by one tick.
    // Each hit_tick entry is the tick at which the matching child starts;
    // move_amount arrays hold an x/y pair per child.
    private void handleEvent(boolean playerActing) {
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
                    units[activeIndex].children[1].state = 2;
                    remapCode(units[activeIndex].children[1]);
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
                    remapCode(units[activeIndex].children[0]);
                }
                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        // Offsets are x/y pairs at 2*i and 2*i+1. Child 3 fires at tick 14 and
                        // moves by (85, 160).
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                // At tick 33 child 0 is released and every frame counter is cleared, not only the
                // first.
                if (tickCount == 33) {
                    units[activeIndex].children[0].state = 0;
                    remapCode(units[activeIndex].children[0]);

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
                    remapCode(units[activeIndex].children[0]);
                }
                // Child 0 runs in state 7 for three ticks, from 18 to 21, before the reset.
                if (tickCount == 21) {
                    units[activeIndex].children[0].state = 0;
                    remapCode(units[activeIndex].children[0]);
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
                        units[activeIndex].children[i].state = 2;
                        remapCode(units[activeIndex].children[i]);
                    }
                }
                // This type ends with actionReady instead of animating, and it resets every child,
                // not only the moved ones.
                if (tickCount == 50) {
                    for (int i = 0; i < units[activeIndex].children.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        remapCode(units[activeIndex].children[chd_idx]);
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
                        remapCode(units[activeIndex].children[i]);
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
                    units[activeIndex].children[0].state = 2;
                }

                // battleOver is false from tick 1 and raised again only at the end, tick 31.
                if (tickCount == 1) {
                    battleOver = false;
                }

                for (int chd_idx = 1; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += move_amount[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += move_amount[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 7;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 31) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    battleOver = true;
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
                        units[activeIndex].children[i].state = 2;
                        remapCode(units[activeIndex].children[i]);
                    }
                }
                if (tickCount == 50) {
                    for (int i = 0; i < units[activeIndex].children.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                            units[activeIndex].children[chd_idx].state = 2;
                            remapCode(units[activeIndex].children[chd_idx]);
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
                // Only subState 4 and 6 give a schedule. For any other value hit_tick stays null
                // and the loop below reads it.
                if (units[activeIndex].subState == 4) {
                    // The subState 4 schedule is the subState 6 one shifted by 18 ticks: 8, 11, 15
                    // become 26, 29, 33, and the end moves from 17 to 35.
                    hit_tick = new byte[]{26, 29, 33};
                    end_tick = 35;
                } else if (units[activeIndex].subState == 6) {
                    hit_tick = new byte[]{8, 11, 15};
                    end_tick = 17;
                }
                final short[] MOVE_AMOUNT = {-15, -30, 15, -30, 0, 0};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].posX += MOVE_AMOUNT[chd_idx << 1];
                        units[activeIndex].children[chd_idx].posY += MOVE_AMOUNT[(chd_idx << 1) + 1];
                        units[activeIndex].children[chd_idx].state = 12;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }


                if (tickCount == end_tick) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                if (units[activeIndex].subState == 4) {
                    hit_tick = new byte[]{26, 29, 32, 34, 36, 38, 40, 42};
                    end_tick = 45;
                } else if (units[activeIndex].subState == 6) {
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
                            units[activeIndex].children[chd_idx].state = 2;
                        } else {
                            units[activeIndex].children[chd_idx].state = 12;
                        }
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }

                if (tickCount == end_tick) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 18) {
                byte[] hit_tick = null;
                int end_tick = 0;
                if (units[activeIndex].subState == 4) {
                    // This uses the same 18-tick shift as type 16: 8, 11, 15, 17 become 26, 29,
                    // 33, 35, and the end moves from 21 to 39.
                    hit_tick = new byte[]{26, 29, 33, 35};
                    end_tick = 39;
                } else if (units[activeIndex].subState == 6) {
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
                        units[activeIndex].children[chd_idx].state = 2;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }


                if (tickCount == end_tick) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[0] = 0;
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
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                // The end tick comes from the last hit entry: 55 + 3 = 58. Appending a later hit
                // moves the end with it.
                if (tickCount == hit_tick[hit_tick.length - 1] + 3) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            } else if (units[activeIndex].actionType == 20) {
                byte[] hit_tick = {26, 30, 33, 36, 39, 41, 45, 48, 50, 52, 55, 57, 60, 61, 63};

                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        units[activeIndex].children[chd_idx].state = 2;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }

                // This loop runs every tick after the release loop. A child released this tick is
                // already in state 2, so it takes its first fall step on the same tick. The loop
                // covers every child, not only the fifteen with a release tick.
                for (int i = 0; i < units[activeIndex].children.length; i++) {
                    int map_x = SkillTable.landingY(i);

                    // Past the child's landing line it switches to state 12, otherwise it keeps falling.
                    if ((units[activeIndex].children[i].posY > map_x) && (units[activeIndex].children[i].state == 2)) {
                        units[activeIndex].children[i].state = 12;
                        remapCode(units[activeIndex].children[i]);
                    } else {
                        // A child in state 2 moves 15 left and 30 down each tick while at or above
                        // its line. With a line at 160 and a start at y 100, it goes 130, 160, 190
                        // and switches at 190. It can end up to 30 below the line.
                        if ((units[activeIndex].children[i].posY <= map_x) && (units[activeIndex].children[i].state == 2)) {
                            units[activeIndex].children[i].posX -= 15;
                            units[activeIndex].children[i].posY += 30;
                        }
                    }
                }

                // battleOver is false from tick 1 and raised again only at tick 75.
                if (tickCount == 1) {
                    battleOver = false;
                }

                if (tickCount == 75) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
                    }

                    battleOver = true;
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
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 30) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        units[activeIndex].children[chd_idx].state = 2;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                // From tick 26 on, battleOver alternates each tick: true on even ticks, false on
                // odd ones.
                if (tickCount >= hit_tick[0]) {   // 26
                    if ((tickCount % 2) == 0) {
                        battleOver = true;
                    } else {
                        battleOver = false;
                    }
                }
                // This check sits after the parity check so it can override it. From tick 50 the
                // flag stays true; at tick 51 it is set false and then back to true.
                if (tickCount >= 50) {
                    battleOver = true;
                }

                if (tickCount == 50) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        units[activeIndex].children[chd_idx].state = 2;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }

                // Replace the children with new actors of type 288.
                if (tickCount > hit_tick[hit_tick.length - 1]) {
                    for (int chd_idx = 0; chd_idx < HIDE_TICK.length; chd_idx++) {
                        if (HIDE_TICK[chd_idx] == tickCount) {
                            // Overwriting the array slot drops the previous child from children.
                            // The replacement must be attached to module.scene before remapCode
                            // runs on it.
                            units[activeIndex].children[chd_idx] = new Actor((short) 288);
                            units[activeIndex].children[chd_idx].attachScene(module.scene);

                            // Hidden actors are placed at the move_amount values themselves, not
                            // offset by them. Child 0 goes to (115, 140), where the hit step added
                            // the same pair.
                            units[activeIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                            units[activeIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                            units[activeIndex].children[chd_idx].state = 12;
                            remapCode(units[activeIndex].children[chd_idx]);
                        }
                    }
                }

                // Replace them again with actors of type 284.
                if (tickCount > HIDE_TICK[hit_tick.length - 1]) {
                    for (int chd_idx = 0; chd_idx < SHOW_TICK.length; chd_idx++) {
                        if (SHOW_TICK[chd_idx] == tickCount) {
                            units[activeIndex].children[chd_idx] = new Actor((short) 284);
                            units[activeIndex].children[chd_idx].attachScene(module.scene);

                            // Shown actors take DEST_AMOUNT as absolute coordinates, so child 0
                            // lands at (105, 140).
                            units[activeIndex].children[chd_idx].posX = DEST_AMOUNT[chd_idx << 1];
                            units[activeIndex].children[chd_idx].posY = DEST_AMOUNT[(chd_idx << 1) + 1];
                            units[activeIndex].children[chd_idx].state = 12;
                            remapCode(units[activeIndex].children[chd_idx]);
                        }
                    }
                }

                // The last show tick is 109, so the children reset at tick 112. This block does
                // not return, so the checks below still run on that tick.
                if (tickCount == SHOW_TICK[SHOW_TICK.length - 1] + 3) {
                    for (int i = 0; i < SHOW_TICK.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
                    }

                    animating = true;
                    battleOver = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[i] = 0;
                    }
                }

                // battleOver is cleared at tick 1, so it stays false through the animation until
                // tick 111.
                if (tickCount == 1) {
                    battleOver = false;
                }
                // At tick 111, one tick before the reset, battleOver is raised and the method
                // returns early.
                if (tickCount == SHOW_TICK[SHOW_TICK.length - 1] + 2) {
                    battleOver = true;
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
                    units[activeIndex].children[0].state = 2;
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
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 20) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        units[activeIndex].children[chd_idx].state = 2;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 33) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 80) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        units[activeIndex].children[chd_idx].state = 2;
                        remapCode(units[activeIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 50) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        units[activeIndex].children[i].state = 2;
                        remapCode(units[activeIndex].children[i]);
                    }
                }
                if (tickCount == 50) {
                    for (int i = 0; i < units[activeIndex].children.length; i++) {
                        units[activeIndex].children[i].state = 0;
                        remapCode(units[activeIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 18) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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

                byte[] nuacleers_jump_tick = {8, 14, 17, 22, 25, 28, 31, 33, 37, 41, 44, 48};
                short[] nuacleers_jump_pos = {180, 200, 120, 150, 140, 80, 160, 230, 220, 180, 150, 95,
                        120, 210, 165, 140, 125, 245, 145, 165, 150, 105, 180, 225};
                // Children 0 to 11 each jump once by their own offset pair. For example, child 3
                // at tick 22 moves by (160, 230).
                for (int chd_idx = 0; chd_idx < nuacleers_jump_tick.length; chd_idx++) {
                    if (nuacleers_jump_tick[chd_idx] == tickCount) {
                        enemies[enemyIndex].children[chd_idx].posX += nuacleers_jump_pos[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY += nuacleers_jump_pos[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 2;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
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
                        remapCode(enemies[enemyIndex].children[i + 12]);
                    }
                }
                // There is no return here. Control goes on to the next if chain, which cannot
                // match type 54.
                if (tickCount == 56) {
                    // This resets every child, including the ones sent to the party at tick 52.
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        enemies[enemyIndex].children[chd_idx].state = 2;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 13) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                            enemies[enemyIndex].children[i].state = 2;
                            remapCode(enemies[enemyIndex].children[i]);
                        }
                    }
                }
                if (tickCount == 40) {
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                    battleOver = false;
                    enemies[enemyIndex].children[0].state = 9;
                    remapCode(enemies[enemyIndex].children[0]);
                }
                if (tickCount == HIDE_TICK[1])
                {
                    enemies[enemyIndex].children[0].state = 7;
                    remapCode(enemies[enemyIndex].children[0]);
                }
                if (tickCount == HIDE_TICK[2])
                {
                    // x is set relative to the enemy, 33 to its right, while y moves 35 up from
                    // the child's current y.
                    enemies[enemyIndex].children[0].posX = enemies[enemyIndex].posX + 33;
                    enemies[enemyIndex].children[0].posY -= 35;
                    enemies[enemyIndex].children[0].state = 8;
                    remapCode(enemies[enemyIndex].children[0]);
                }
                if (tickCount == HIDE_TICK[3])
                {
                    enemies[enemyIndex].children[0].state = 0;
                    remapCode(enemies[enemyIndex].children[0]);
                    // At tick 44 the enemy itself, not a child, switches to state 9.
                    enemies[enemyIndex].state = 9;
                    remapCode(enemies[enemyIndex]);
                }

                // Once the first child passes y 135 outside states 7 and 9, reset the children.
                if ((enemies[enemyIndex].children[0].posY > 135)
                        && (enemies[enemyIndex].children[0].state != 7)
                        && (enemies[enemyIndex].children[0].state != 9)) {
                    // This resets as many children as there are schedule entries, four, so the
                    // children array needs at least four entries. The check runs on every tick.
                    for (int i = 0; i < HIDE_TICK.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[i]);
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
                        enemies[enemyIndex].children[chd_idx].state = 2;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 22) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    for (int i = 0; i < frameCounters.length; i++) {
                        frameCounters[0] = 1;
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
                        remapCode(enemies[enemyIndex].children[1]);
                    }
                }
                if (tickCount == 29) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        enemies[enemyIndex].children[chd_idx].state = 2;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                // From tick 26 on, battleOver alternates each tick: true on even ticks, false on
                // odd ones.
                if (tickCount >= hit_tick[0]) {   // 26
                    if ((tickCount % 2) == 0) {
                        battleOver = true;
                    } else {
                        battleOver = false;
                    }
                }
                // This comes after the parity check so it wins from tick 50 on.
                if (tickCount >= 50) {
                    battleOver = true;
                }

                if (tickCount == 50) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[chd_idx + 1]);
                    }
                }

                if (tickCount == 30) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        enemies[enemyIndex].children[chd_idx].state = 2;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 63) {
                    for (int i = 1; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 18) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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

                    enemies[enemyIndex].children[0].state = 2;
                    enemies[enemyIndex].children[1].state = 2;
                    enemies[enemyIndex].children[2].state = 2;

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
                        remapCode(enemies[enemyIndex].children[chd_idx + 3]);
                    }
                }

                // This resets every child, including the three fanned out at tick 8.
                if (tickCount == 39) {
                    for (int i = 0; i < enemies[enemyIndex].children.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        enemies[enemyIndex].children[chd_idx].state = 2;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                // Show ticks place child i at absolute move_amount coordinates. The last hide tick
                // is 63 and the first show tick is 73, so each child is hidden before it is shown.
                for (int chd_idx = 0; chd_idx < show_tick.length; chd_idx++) {
                    if (tickCount == show_tick[chd_idx]) {
                        enemies[enemyIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 12;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                if (tickCount == 101) {
                    for (int i = 0; i < hide_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 18) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 33) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                // The end comes five ticks after the burst, and every frame counter is set to 1,
                // not 0.
                if (tickCount == 14) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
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

                // battleOver is cleared on the first hit tick, 22, not at tick 1.
                if (tickCount == hit_tick[0]) {
                    battleOver = false;
                }
                for (int chd_idx = 0; chd_idx < hit_tick.length; chd_idx++) {
                    if (hit_tick[chd_idx] == tickCount) {
                        // Hit ticks place children at absolute positions. The hide step later
                        // recreates each child as a type 288 actor at the same coordinates.
                        enemies[enemyIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                        enemies[enemyIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                        enemies[enemyIndex].children[chd_idx].state = 7;
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }
                // Replace the children with new actors of type 288.
                if (tickCount > hit_tick[hit_tick.length - 1]) {
                    for (int chd_idx = 0; chd_idx < HIDE_TICK.length; chd_idx++) {
                        if (HIDE_TICK[chd_idx] == tickCount) {
                            // The slot is replaced outright. The new actor must be attached to
                            // module.scene before remapCode runs on it.
                            enemies[enemyIndex].children[chd_idx] = new Actor((short) 288);
                            enemies[enemyIndex].children[chd_idx].attachScene(module.scene);

                            enemies[enemyIndex].children[chd_idx].posX = move_amount[chd_idx << 1];
                            enemies[enemyIndex].children[chd_idx].posY = move_amount[(chd_idx << 1) + 1];
                            enemies[enemyIndex].children[chd_idx].state = 12;
                            remapCode(enemies[enemyIndex].children[chd_idx]);
                        }
                    }
                }

                // The last hide tick is 87, so the reset and battleOver come at tick 90. No return
                // follows.
                if (tickCount == HIDE_TICK[HIDE_TICK.length - 1] + 3) {
                    for (int i = 0; i < HIDE_TICK.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    battleOver = true;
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
                        remapCode(enemies[enemyIndex].children[chd_idx]);
                    }
                }

                if (tickCount == 28) {
                    for (int i = 0; i < hit_tick.length; i++) {
                        enemies[enemyIndex].children[i].state = 0;
                        remapCode(enemies[enemyIndex].children[i]);
                    }

                    animating = true;
                    frameCounters[0] = 0;
                    return;
                }


            }
        }

    }

}
