import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    private StartScreen scrGame;
    public int[] imgIds;
    private BattleBackground battleBg;
    public int selectedCard;
    public Enemy[] cards;
    private Enemy[] minions;
    private Enemy[] walls;
    private byte cursorX;
    private byte cursorY;
    public static boolean phaseProcessing;
    public static boolean hitInProgress;
    public static boolean advancing;
    private short[] cardCooldowns;
    public static boolean autoBattle;
    public short hit;
    private byte subState;
    public static int counterSubState;
    private int hintX;
    private boolean messageOpen;
    private int drawX;
    private int drawY;
    private int panelW;
    private int panelH;
    private ActionSlot[] cmd;
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    private int boxMode;
    private byte[] meleeHitFrames;
    private byte pauseFrame;
    private boolean attackingEnemy;
    private boolean autoAttackMode;
    private int scrollMargin;
    private Enemy[] npcs;
    public boolean active;

    private void drawBattleUI(Graphics g) {
        // Nothing is drawn while minions[0].hit is 21 and achievement slot 7 has state 1.
        if (minions[0].hit == 21 && AchievementTable.slots[7].state == 1) return;

        // Resets to the full 240x320 screen, because earlier draws may have left a smaller clip.
        g.setClip(0, 0, 240, 320);
        g.setFont(GameCanvas.largeFont);

        // In this mode the panel is drawn only when screenState is 0. The method returns either
        // way, so the message box is never drawn here.
        if (attackingEnemy) {
            if (GameCanvas.screenState == 0) {
                CraftPanel.drawTiledFrame(g, imgIds[11], drawX, drawY, panelW, panelH);
                GameCanvas.gaugeTop.drawGauge(g, drawX, drawY, 17, scrGame.wallLine.image, true);
                // Shift binds looser than minus, so this is (rowHeight - 14) / 2. With rowHeight
                // 30 the button sits 8 pixels above the panel bottom.
                GameCanvas.drawButton(g, drawX + 4, drawX + panelW - 5,
                        drawY + panelH - (GameCanvas.rowHeight - 14 >> 1), (byte) 1);
            }
            return;
        }

        if (messageOpen) {
            if (boxMode == 0) {
                CraftPanel.drawPanel(g, boxX, boxY, boxW, boxH);
                g.setClip(drawX, drawY, panelW, panelH);
                CraftPanel.drawInsetFrame(g, drawX, drawY, panelW - scrollMargin, panelH, 5182976, 5182976, 1, 2);
            } else {
                CraftPanel.drawTiledFrame(g, imgIds[11], drawX, drawY, panelW, panelH);
            }
        } else {
            CraftPanel.drawInsetFrame(g, drawX, drawY, panelW, panelH, 5182976, 15981980, 1, 2);
        }

        g.setColor(16777215);

        if (messageOpen) {
            if (boxMode == 0) {
                // scrolling text with scroll bar
                g.setClip(drawX, drawY, boxW - (GameCanvas.padding << 1), GameCanvas.gaugeTop.max);
                GameCanvas.gaugeTop.drawGauge(g, drawX,
                        drawY + GameCanvas.textOffset - GameCanvas.scrollOffset, 17, -1, true);
                g.setClip(boxX, boxY, boxW, boxH);
                // Position and visible length are capped at the content value, so the thumb stays
                // inside the track when scrollOffset or max exceeds the content.
                CraftPanel.drawScrollBar(g, drawX + panelW - (GameCanvas.padding >> 1) - 8,
                        drawY + (GameCanvas.padding << 2), 8, panelH - (GameCanvas.padding << 3),
                        Math.min(GameCanvas.gaugeTop.value(), GameCanvas.scrollOffset),
                        GameCanvas.gaugeTop.value(),
                        Math.min(GameCanvas.gaugeTop.value(), GameCanvas.gaugeTop.max));
                GameCanvas.drawButton(g, boxX + 4, boxX + boxW - 5,
                        boxY + boxH - (GameCanvas.rowHeight - 14 >> 1), (byte) 1);
            } else {
                g.drawString(String.valueOf(Strings.names[meleeHitFrames[pauseFrame]]) + Strings.suffixes[4],
                        drawX + (panelW >> 1), drawY + GameCanvas.textOffset, 17);
                GameCanvas.drawButton(g, drawX + 6, drawX + panelW - 7, drawY + panelH - 4, (byte) 1);
            }
        } else {
            GameCanvas.gaugeTop.drawGauge(g, drawX, drawY, 17, scrGame.wallLine.image, true);
        }
    }

    private void closeBattle() {
        // Each card is reset before its images are released. imgIds, cards and the other arrays
        // are then nulled, so a second call skips those loops. The first loop needs every cards
        // entry to be non-null.
        StartScreen.releaseSlots(cmd);
        if (cards != null) {
            for (int i = 0; i < cards.length; i++) {
                resetEnemyState(i, true);
                resetEnemyAttack(i, true);
            }
        }
        if (imgIds != null) {
            for (int i = 0; i < imgIds.length; i++) {
                PoolManager.release(imgIds[i]);
                imgIds[i] = -1;
            }
            PoolManager.collect();
            imgIds = null;
            System.out.println("--------------battle over close------------");
        }
        if (cards != null) {
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] != null) {
                    cards[i].sprite = null;
                }
            }
        }
        cards = null;
        if (minions != null) {
            for (int i = 0; i < minions.length; i++) {
                if (minions[i] != null) {
                    minions[i].sprite = null;
                }
            }
        }
        minions = null;
        if (walls != null) {
            for (int i = 0; i < walls.length; i++) {
                if (walls[i] != null) {
                    walls[i].sprite = null;
                }
            }
        }
        walls = null;
        if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] != null) {
                    npcs[i].sprite = null;
                }
            }
        }
        npcs = null;
        if (battleBg != null) {
            battleBg.release();
            battleBg = null;
        }
        StartScreen.battleActive = false;
        if (GameCanvas.extraImageId >= 0) {
            PoolManager.release(GameCanvas.extraImageId);
        }
        // Always set to -1, so a repeated close doesn't release the extra image twice.
        GameCanvas.extraImageId = -1;
        // The world is resumed and reloaded only when the battle was not started by
        // attackingEnemy.
        if (!attackingEnemy) {
            scrGame.resumeWorld();
            scrGame.world.reload();
        }
    }

    private void drawTargetCursor(Graphics g) {
        // The clip is half the image wide. For minions the left half shows. For cards the image is
        // shifted left by halfWidth, so the right half shows instead.
        Image image = PoolManager.images[imgIds[5]];
        int halfWidth = PoolManager.images[imgIds[5]].getWidth() / 2;
        int height = PoolManager.images[imgIds[5]].getHeight();
        // Phases 0 and 1 mark one minion or card under the cursor. Phases 2 and 3 mark every
        // living minion or card. Any other phase marks the selected card itself. Anchor 20 is TOP
        // | LEFT.
        if (cards[selectedCard].phase == 0) {
            g.setClip(minions[cursorX].damagePopupX + 10, minions[cursorX].damagePopupY - 35, halfWidth, height);
            g.drawImage(image, minions[cursorX].damagePopupX + 10, minions[cursorX].damagePopupY - 35, 20);
            return;
        }
        if (cards[selectedCard].phase == 1) {
            g.setClip(cards[cursorY].damagePopupX - 32, cards[cursorY].damagePopupY - 35, halfWidth, height);
            g.drawImage(image, cards[cursorY].damagePopupX - 32 - halfWidth, cards[cursorY].damagePopupY - 35, 20);
            return;
        }
        if (cards[selectedCard].phase == 2) {
            for (int i = 0; i < minions.length; i++) {
                if (minions[i].isAlive()) {
                    g.setClip(minions[i].damagePopupX + 10, minions[i].damagePopupY - 35, halfWidth, height);
                    g.drawImage(image, minions[i].damagePopupX + 10, minions[i].damagePopupY - 35, 20);
                }
            }
            return;
        }
        if (cards[selectedCard].phase == 3) {
            for (int i = 0; i < cards.length; i++) {
                if (cards[i].isAlive()) {
                    g.setClip(cards[i].damagePopupX - 32, cards[i].damagePopupY - 35, halfWidth, height);
                    g.drawImage(image, cards[i].damagePopupX - 32 - halfWidth, cards[i].damagePopupY - 35, 20);
                }
            }
            return;
        }
        g.setClip(cards[selectedCard].damagePopupX - 32, cards[selectedCard].damagePopupY - 35, halfWidth, height);
        g.drawImage(image, cards[selectedCard].damagePopupX - 32 - halfWidth, cards[selectedCard].damagePopupY - 35, 20);
    }

    private void drawAutoHint(Graphics g) {
        // The hint row sits above two stacked images and a text row, measured up from the
        // 320-pixel bottom edge.
        int y = 320 - PoolManager.images[imgIds[4]].getHeight() - 2
                - PoolManager.images[imgIds[15]].getHeight() - GameCanvas.rowHeight;
        if (AchievementTable.flags[13] == 1) {
            // At -20 with width 280, the frame overhangs both sides of the 240-pixel screen.
            CraftPanel.drawTiledFrame(g, imgIds[11], -20, y, 280, GameCanvas.rowHeight);
            g.setFont(GameCanvas.largeFont);
            g.setColor(16777215);
            if (!autoAttackMode) {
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
    private byte findNextCard(byte from) {
        // Returns the starting index plus one only when no living target sits at or below the
        // starting index. For example, from = 1 with entries 0 and 1 dead gives 2, and from = -1
        // gives 0. Otherwise a living entry is always reached before the index drops below 0.
        // Phase 0 searches minions; every other phase searches cards.
        while (true) {
            boolean found = false;
            if (cards[selectedCard].phase == 0) {
                for (int i = 0; i <= from; i++)
                    if (minions[i].isAlive()) found = true;
                if (!found) return (byte) (from + 1);
                if (minions[from].isAlive()) return from;
                from--;
            } else {
                for (int i = 0; i <= from; i++)
                    if (cards[i].isAlive()) found = true;
                if (!found) return (byte) (from + 1);
                if (cards[from].isAlive()) return from;
                from--;
            }
        }
    }

    // nearest living target at or above the given index, searching upwards
    private byte findPrevCard(byte from) {
        // Mirror of findNextCard. If nothing from the starting index to the end is alive, it
        // returns the starting index minus one, so from = length with nothing alive gives length -
        // 1.
        while (true) {
            boolean found = false;
            if (cards[selectedCard].phase == 0) {
                for (int i = minions.length - 1; i >= from; i--)
                    if (minions[i].isAlive()) found = true;
                if (!found) return (byte) (from - 1);
                if (minions[from].isAlive()) return from;
                from++;
            } else {
                for (int i = cards.length - 1; i >= from; i--)
                    if (cards[i].isAlive()) found = true;
                if (!found) return (byte) (from - 1);
                if (cards[from].isAlive()) return from;
                from++;
            }
        }
    }

    /**
     * Passes when the draw from randomBelow(10) is less than threshold. If the draw stays within 0
     * to 9, a threshold of 10 or more always passes.
     */
    private static boolean randomProc10(int threshold) {
        return CraftPanel.randomBelow(10) < threshold;
    }

    private static boolean randomProc100(int threshold) {
        return CraftPanel.randomBelow(100) < threshold;
    }

    private void resetEnemyState(int id, boolean isEnemy) {
        if (isEnemy) {
            cards[id].damagePopupX = cards[id].initX;
            cards[id].damagePopupY = cards[id].initY;
            // Draws a fresh cooldown, and the same value seeds laneY, so reset combatants don't
            // all start in step.
            cards[id].animCooldown = (short) CraftPanel.randomBelow(36);
            cards[id].laneY = cards[id].animCooldown;
            cards[id].goldSpent = 0;
            cards[id].alive = false;
            cards[id].subState = 0;
            cards[id].state = 4;

            // -1 marks each element slot as empty.
            for (int a = 0; a < cards[id].elementType.length; a++) {
                cards[id].elementType[a] = -1;
            }
        } else {
            minions[id].damagePopupX = minions[id].initX;
            minions[id].damagePopupY = minions[id].initY;
            minions[id].minionCooldown = (short) CraftPanel.randomBelow(36);
            minions[id].laneY = minions[id].minionCooldown;
            minions[id].goldSpent = 0;
            minions[id].visible = false;
            minions[id].subState = 0;
            minions[id].state = 4;

            for (int b = 0; b < minions[id].elementType.length; b++) {
                minions[id].elementType[b] = -1;
            }
        }

        // Resetting any one combatant also clears the shared turn flags and every card cooldown.
        subState = 0;
        hitInProgress = false;
        phaseProcessing = false;
        counterSubState = 0;

        for (int c = 0; c < cardCooldowns.length; c++) {
            cardCooldowns[c] = 0;
        }
    }

    private void resetEnemyAttack(int id, boolean isEnemy) {
        if (isEnemy) {
            cards[id].actionType = -1;
            cards[id].lane = -1;
            // Subtract eDef from eAtk before zeroing eDef. In the other order, eAtk would keep the
            // amount.
            cards[id].eAtk -= cards[id].eDef;
            cards[id].eDef = 0;
            cards[id].eSpd = 0;
        } else {
            minions[id].actionType = -1;
            minions[id].lane = -1;
            minions[id].eAtk -= minions[id].eDef;
            minions[id].eDef = 0;
            minions[id].eSpd = 0;
        }
    }

    /**
     * Several types share one walls entry, for example 3, 7 and 49 all use walls[3]. Types 2, 24,
     * 29, 41–44, 52 and 53 use a fixed 350. Any type not listed returns 0. walls must hold at
     * least 36 entries.
     */
    private short getEnemyHpByType(byte type) {
        short hp = 0;
        switch (type) {
            case 0: hp = walls[0].hit; break;
            case 1: hp = walls[1].hit; break;
            case 2: hp = 350; break;
            case 3:
            case 7:
            case 49: hp = walls[3].hit; break;
            case 4:
            case 15: hp = walls[4].hit; break;
            case 5: hp = walls[5].hit; break;
            case 6: hp = walls[6].hit; break;
            case 8:
            case 37: hp = walls[7].hit; break;
            case 9: hp = walls[8].hit; break;
            case 10: hp = walls[9].hit; break;
            case 11: hp = walls[10].hit; break;
            case 12: hp = walls[11].hit; break;
            case 13: hp = walls[12].hit; break;
            case 14: hp = walls[13].hit; break;
            case 16: hp = walls[14].hit; break;
            case 17: hp = walls[15].hit; break;
            case 18: hp = walls[16].hit; break;
            case 19: hp = walls[17].hit; break;
            case 20: hp = walls[18].hit; break;
            case 21: hp = walls[19].hit; break;
            case 22:
            case 23: hp = walls[20].hit; break;
            case 24: hp = 350; break;
            case 25:
            case 51: hp = walls[21].hit; break;
            case 26: hp = walls[22].hit; break;
            case 27: hp = walls[30].hit; break;
            case 28: hp = walls[21].hit; break;
            case 29: hp = 350; break;
            case 30: hp = walls[23].hit; break;
            case 31:
            case 64: hp = walls[30].hit; break;
            case 32:
            case 46:
            case 66: hp = walls[14].hit; break;
            case 33:
            case 69: hp = walls[15].hit; break;
            case 34:
            case 60: hp = walls[16].hit; break;
            case 35: hp = walls[34].hit; break;
            case 36: hp = walls[35].hit; break;
            case 38:
            case 70: hp = walls[15].hit; break;
            case 39:
            case 68: hp = walls[33].hit; break;
            case 40:
            case 62: hp = walls[20].hit; break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 52: hp = 350; break;
            case 45:
            case 67: hp = walls[32].hit; break;
            case 48:
            case 61: hp = walls[28].hit; break;
            case 50:
            case 71: hp = walls[4].hit; break;
            case 53: hp = 350; break;
            case 54: hp = walls[24].hit; break;
            case 56: hp = walls[25].hit; break;
            case 57: hp = walls[26].hit; break;
            case 58: hp = walls[27].hit; break;
            case 59: hp = walls[3].hit; break;
            case 63: hp = walls[29].hit; break;
            case 65: hp = walls[31].hit; break;
        }
        return hp;
    }

    /**
     * Cost maps to an index as follows: up to 5 and 18–25 give 8, 6–11 gives 9, 12–14 gives 11, 15
     * gives 16, and 16 gives 17. Everything else, including 17 and anything above 25, gives 18.
     */
    private static byte getTierIndex(ActionSlot item) {
        byte index = 0;
        short tier = item.cost;

        if (item != null) {
            if (tier <= 5) {
                index = 8;
            } else if (tier > 5 && tier <= 11) {
                index = 9;
            } else if (tier > 11 && tier <= 14) {
                index = 11;
            } else if (tier >= 18 && tier <= 25) {
                index = 8;
            } else if (tier == 15) {
                index = 16;
            } else if (tier == 16) {
                index = 17;
            } else {
                index = 18;
            }
        }
        return index;
    }
}
