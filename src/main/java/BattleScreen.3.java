import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

    private Game player = null;

    public int[] imageIds = null;

    private short delay;

    private BattleData battleData = null;

    private short[] values = null;

    public int activeIndex;

    public Actor[] units = null;

    private int enemyIndex;

    private static byte enemyCount;

    private Actor[] enemies = null;

    private Actor[] allies = null;

    private byte phase;

    private byte menuState;

    private byte phase2;

    private byte allyCursor;

    private int state;

    public int nextState;

    public static boolean actionReady;

    public static boolean animating;

    private static boolean showEffects;

    public static boolean battleOver;

    public static boolean autoBattle2;

    private boolean blinkRight;

    public short maxHp;

    private short frameCounter;

    private byte attackPhase;

    private byte blinkPhase;

    public static int[] frameCounters;

    private int panelX;

    private int baseX;

    private int offsetY;

    private boolean autoAttackOn;

    private Actor[] summons = null;

    public boolean enabled;

    /**
     * Draws one whole battle frame in a fixed layer order: background, turn gauge, icons, shadows,
     * actors, status panels, the current state's overlay, skill effects, then child actors and
     * summons on top. Every draw sets its own clip because sprite sheets are drawn shifted and
     * clipped to one cell. Anchor 20 is TOP|LEFT. Once imageIds is set, units, enemies, allies and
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

        // The last imageIds entry is a full-screen image, drawn only once battleOver is set.
        Image img = ImageBank.images[this.imageIds[this.imageIds.length - 1]];

        if (battleOver) {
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
        // imageIds[1] is a five-cell strip, and count is one cell's width.
        int count = im.getWidth() / 5;
        int y = im.getHeight();
        // Walks units from last to first, so lower indices are drawn later and overlap higher ones
        // on the gauge.
        for (int i = this.units.length - 1; i >= 0; i--) {
            if (this.units[i].isAlive()) {
                // While an ally target is chosen (state 3, phase 1), the icon under allyCursor is
                // skipped on every frame where frameCounter is a multiple of 5, so it flickers.
                if (this.state == 3 && this.units[this.activeIndex].phase == 1) {
                    if (this.allyCursor == i) {
                        if (this.frameCounter % 5 != 0) {
                            g.setClip(this.units[i].priority + 13, 9, count, y);
                            // Shifts the sheet left 19 pixels per kind above 10, so kind 10 shows
                            // the first cell. The step is a fixed 19 pixels, independent of count.
                            g.drawImage(im, this.units[i].priority + 13 - 19 * (this.units[i].kind - 10), 9, 20);
                        }
                    } else {
                        g.setClip(this.units[i].priority + 13, 9, count, y);
                        g.drawImage(im, this.units[i].priority + 13 - 19 * (this.units[i].kind - 10), 9, 20);
                    }
                } else {
                    g.setClip(this.units[i].priority + 13, 9, count, y);
                    g.drawImage(im, this.units[i].priority + 13 - 19 * (this.units[i].kind - 10), 9, 20);
                }
            }
        }

        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].isAlive()) {
                // The enemy target flicker mirrors the ally one. It is keyed by phase2 when the
                // active unit's phase is 0.
                if (this.state == 3 && this.units[this.activeIndex].phase == 0) {
                    if (this.phase2 == i) {
                        if (this.frameCounter % 5 != 0) {
                            g.setClip(this.enemies[i].score + 21, 35, count, y);
                            // Enemies always show the fifth cell, four cell widths in (count <<
                            // 2).
                            g.drawImage(im, this.enemies[i].score + 21 - (count << 2), 35, 20);
                        }
                    } else {
                        g.setClip(this.enemies[i].score + 21, 35, count, y);
                        g.drawImage(im, this.enemies[i].score + 21 - (count << 2), 35, 20);
                    }
                } else {
                    g.setClip(this.enemies[i].score + 21, 35, count, y);
                    g.drawImage(im, this.enemies[i].score + 21 - (count << 2), 35, 20);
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
            // Green when slotOwners[0] holds 0, red otherwise.
            if (this.units[i].slotOwners[0] == 0) {
                g.setColor(65280);
            } else {
                g.setColor(16711680);
            }
            // Fill width is 34 * hitPoints / speed, multiplied before dividing so small values
            // still show. For example, hitPoints 50 of speed 200 gives 8 pixels. speed must be
            // nonzero, and the clip caps an overfull bar at 34 pixels.
            g.fillRect(i * 76 + i * 3 + 7 + 32, y3 + 7, 34 * this.units[i].hitPoints / this.units[i].speed, 3);

            g.setClip(i * 76 + i * 3 + 7 + 32, y3 + 21, 34, 3);
            if (this.units[i].slotOwners[6] == 6) {
                g.setColor(5573268);
            } else {
                g.setColor(4969718);
            }
            // Works like the HP bar, with defense over range. range must be nonzero.
            g.fillRect(i * 76 + i * 3 + 7 + 32, y3 + 21, 34 * this.units[i].defense / this.units[i].range, 3);

            g.setClip(i * 76 + i * 3 + 7, y3, ImageBank.images[this.imageIds[4]].getWidth(), ImageBank.images[this.imageIds[4]].getHeight());
            g.drawImage(ImageBank.images[this.imageIds[4]], i * 76 + i * 3 + 7, y3, 20);
            // Numbers are right-aligned in a three-digit field: x moves right by (3 - len) digit
            // widths, so a two-digit value shifts by one digit. imageIds[6] is cut into 11 cells
            // and is used while the value is below its maximum. imageIds[8], cut into 10 cells, is
            // used at or above it.
            int len = SkillTable.digitCount(this.units[i].hitPoints);
            g.setClip(i * 76 + i * 3 + 7 + 50, y3 - 2, 3 * ImageBank.images[this.imageIds[6]].getWidth() / 11, ImageBank.images[this.imageIds[6]].getHeight());
            if (this.units[i].hitPoints < this.units[i].speed) {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[6]], this.units[i].hitPoints, i * 76 + i * 3 + 7 + 50 + (3 - len) * ImageBank.images[this.imageIds[6]].getWidth() / 11, y3 - 2, ImageBank.images[this.imageIds[6]].getWidth() / 11, 0, 0, 20);
            } else {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[8]], this.units[i].hitPoints, i * 76 + i * 3 + 7 + 50 + (3 - len) * ImageBank.images[this.imageIds[8]].getWidth() / 10, y3 - 2, ImageBank.images[this.imageIds[8]].getWidth() / 10, 0, 0, 20);
            }
            int hpMax = SkillTable.digitCount(this.units[i].defense);
            g.setClip(i * 76 + i * 3 + 50, y3 + 7 + 13, 3 * ImageBank.images[this.imageIds[6]].getWidth() / 11, ImageBank.images[this.imageIds[6]].getHeight());
            if (this.units[i].defense < this.units[i].range) {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[6]], this.units[i].defense, i * 76 + i * 3 + 7 + 50 + (3 - hpMax) * ImageBank.images[this.imageIds[6]].getWidth() / 11, y3 + 13, ImageBank.images[this.imageIds[6]].getWidth() / 11, 0, 0, 20);
            } else {
                CraftPanel.drawDigits(g, ImageBank.images[this.imageIds[8]], this.units[i].defense, i * 76 + i * 3 + 7 + 50 + (3 - hpMax) * ImageBank.images[this.imageIds[8]].getWidth() / 10, y3 + 13, ImageBank.images[this.imageIds[8]].getWidth() / 10, 0, 0, 20);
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
            if (this.units[i].slotOwners[1] == 1) {
                g.setClip(i * 76 + i * 3 + buffIconW * 0, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 0 - buffIconW * 0, iconY, 20);
            }
            if (this.units[i].slotOwners[1] == 2) {
                g.setClip(i * 76 + i * 3 + buffIconW * 1, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 1 - buffIconW * 1, iconY, 20);
            }
            if (this.units[i].slotOwners[3] == 3) {
                g.setClip(i * 76 + i * 3 + buffIconW * 2, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 2 - buffIconW * 2, iconY, 20);
            }
            if (this.units[i].slotOwners[4] == 4) {
                g.setClip(i * 76 + i * 3 + buffIconW * 3, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 3 - buffIconW * 3, iconY, 20);
            }
            if (this.units[i].slotOwners[5] == 5) {
                g.setClip(i * 76 + i * 3 + buffIconW * 4, iconY, buffIconW, buffIconH);
                g.drawImage(imBuffIcons, i * 76 + i * 3 + buffIconW * 4 - buffIconW * 4, iconY, 20);
            }
        }

        g.setColor(16776960);
        // The yellow outline is hidden on frames where maxHp is a multiple of 10, so it blinks.
        // This outline frames the gauge, and the next one frames the blue tail.
        if (autoBattle2 && maxHp % 10 != 0) {
            g.setClip(26, 27, 146, 3);
            g.fillRect(26, 27, 146, 3);
            g.setClip(26, 39, 146, 3);
            g.fillRect(26, 39, 146, 3);
            g.setClip(26, 27, 3, 12);
            g.fillRect(26, 27, 3, 12);
            g.setClip(170, 27, 3, 12);
            g.fillRect(170, 27, 3, 12);
        }
        if (blinkRight && maxHp % 10 != 0) {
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
        if (player.direction != 0 && attackPhase >= 0) {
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
            // direction -1 shows labels[0] and 1 shows labels[1]. Any other nonzero value draws
            // the box with no text.
            if (player.direction == -1) {
                g.drawString(Strings.labels[0], x3 + 30, y5 + 64 + GameCanvas.margin, 20);
            } else if (player.direction == 1) {
                g.drawString(Strings.labels[1], x3 + 30, y5 + 64 + GameCanvas.margin, 20);
            }
        }

        // Draws the same box with a fixed text while blinkPhase is positive.
        if (blinkPhase > 0) {
            Image im4 = ImageBank.images[this.imageIds[11]];
            int x2 = im4.getWidth() / 3;
            int y4 = im4.getHeight() / 3;
            int x3 = 120 - x2 * 3 - 12;
            int y5 = 7 + GameCanvas.textOffset;
            Math.max(GameCanvas.largeFont.stringWidth(SkillTable.getName(this.units[this.activeIndex].frameCounter)), ImageBank.images[this.imageIds[11]].getWidth() / 3 << 2);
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

                // The command menu appears only once the active unit's priority reaches 144, the
                // gauge width.
                if (this.units[this.activeIndex].priority >= 144) {

                    // menuState 5 highlights the lower extra button and 6 the upper one. Both are
                    // two-cell sheets sized from imageIds[17]; the lower button shows cell 1 and
                    // the upper cell 0.
                    if (this.menuState == 5) {
                        g.setClip(cx - 3, 140 + y7 + h10 - 12 - 6, w10, h10);
                        g.drawImage(im9, cx - w10 - 3, 140 + y7 + h10 - 12 - 6, 20);
                    } else {
                        g.setClip(cx - 3, 140 + y7 + h9 - 12 - 6, w9, h9);
                        g.drawImage(im8, cx - w9 - 3, 140 + y7 + h9 - 12 - 6, 20);
                    }
                    // The upper button is left out when the first enemy is kind 21 on stage 31.
                    if (this.enemies[0].kind == 21 && Game.stage == 31) {
                    } else if (this.menuState == 6) {
                        g.setClip(cx - 3, 140 - y7 * 2 + 4 + 6, w10, h10);
                        g.drawImage(im9, cx - 3, 140 - y7 * 2 + 4 + 6, 20);
                    } else {
                        g.setClip(cx - 3, 140 - y7 * 2 + 4 + 6, w9, h9);
                        g.drawImage(im8, cx - 3, 140 - y7 * 2 + 4 + 6, 20);
                    }

                    // Five buttons form a cross around cx: centre shows cell 2, above cell 1,
                    // right cell 0, below cell 3 and left cell 4. The button matching menuState is
                    // taken from imageIds[3] instead of imageIds[2]. Cell sizes for both come from
                    // imageIds[2], so the two sheets must share one layout.
                    if (this.menuState == 0) {
                        g.setClip(cx, 140, x5, y7);
                        g.drawImage(im7, cx - x5 * 2, 140, 20);
                    } else {
                        g.setClip(cx, 140, x4, y6);
                        g.drawImage(im6, cx - x4 * 2, 140, 20);
                    }
                    if (this.menuState == 2) {
                        g.setClip(cx, 140 - y7 + 6, x5, y7);
                        g.drawImage(im7, cx - x5, 140 - y7 + 6, 20);
                    } else {
                        g.setClip(cx, 140 - y6 + 6, x4, y6);
                        g.drawImage(im6, cx - x4, 140 - y6 + 6, 20);
                    }
                    if (this.menuState == 3) {
                        g.setClip(cx + x5 - 6, 140, x5, y7);
                        g.drawImage(im7, cx + x5 - 6, 140, 20);
                    } else {
                        g.setClip(cx + x4 - 6, 140, x4, y6);
                        g.drawImage(im6, cx + x4 - 6, 140, 20);
                    }
                    if (this.menuState == 4) {
                        g.setClip(cx, y7 + 140 - 6, x5, y7);
                        g.drawImage(im7, cx - x5 * 3, y7 + 140 - 6, 20);
                    } else {
                        g.setClip(cx, y6 + 140 - 6, x4, y6);
                        g.drawImage(im6, cx - x4 * 3, y6 + 140 - 6, 20);
                    }
                    if (this.menuState == 1) {
                        g.setClip(cx - x5 + 6, 140, x5, y7);
                        g.drawImage(im7, cx - x5 - x5 * 4 + 6, 140, 20);
                    } else {
                        g.setClip(cx - x4 + 6, 140, x4, y6);
                        g.drawImage(im6, cx - x4 - x4 * 4 + 6, 140, 20);
                    }
                }
                break;
            case 3:
                // Phase 0 shows the HP bar of the enemy under phase2, and phase 2 shows bars for
                // every living enemy. The fill is 35 * hitPoints / speed, so 30 of 60 gives 17
                // pixels.
                if (units[this.activeIndex].phase == 0) {
                    int x6 = this.enemies[this.phase2].posX - 10;
                    int y8 = this.enemies[this.phase2].posY - 60;
                    g.setColor(0);
                    g.setClip(x6, y8, 39, 7);
                    g.fillRect(x6, y8, 39, 7);
                    g.setColor(16711680);
                    g.setClip(x6 + 2, y8 + 2, 35, 3);
                    g.fillRect(x6 + 2, y8 + 2, 35 * this.enemies[this.phase2].hitPoints / this.enemies[this.phase2].speed, 3);
                } else if (this.units[this.activeIndex].phase == 2) {
                    for (int i = 0; i < this.enemies.length; i++) {
                        if (this.enemies[i].isAlive()) {
                            int x6 = this.enemies[i].posX - 10;
                            int y8 = this.enemies[i].posY - 60;
                            g.setColor(0);
                            g.setClip(x6, y8, 39, 7);
                            g.fillRect(x6, y8, 39, 7);
                            g.setColor(16711680);
                            g.setClip(x6 + 2, y8 + 2, 35, 3);
                            g.fillRect(x6 + 2, y8 + 2, 35 * this.enemies[i].hitPoints / this.enemies[i].speed, 3);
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

                // A hit draws the value in the active unit's allies[0]; otherwise the block image
                // is drawn.
                if (animating) {
                    if (this.units[this.activeIndex].hitFlags[0]) {
                        g.setClip(numX, numY, hitW * 3, hitH);
                        CraftPanel.drawNumber(g, hitIm, this.units[this.activeIndex].allies[0], numX, numY, frameCounters[0]);
                        int[] tmpFrameCounters = frameCounters;
                        // Painting advances the damage-number animation. frameCounters is static,
                        // so each painted frame of state 5 moves the shared counter on by one, and
                        // extra repaints make it run faster.
                        tmpFrameCounters[0] = tmpFrameCounters[0] + 1;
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
                paintState6(g);
                break;
            case 7:
                paintState7(g);
                break;
            case 8:
                paintState8(g);
                break;
            case 10:
                this.player.overlay.drawOverlay(g);
                break;
            case 11:
                paintState11(g);
                break;
            case 13:
                paintState13(g);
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
                GameCanvas.gaugeTop.drawGauge(g, 20, 160, 5, -1, true);
                break;
            case 15:
                paintState15(g);
                break;
            case 16:
                paintState16(g);
                break;
        }

        for (int i = 0; i < this.allies.length; i++) {
            // Each entry of allies stacks the column 32 pixels higher (i << 5, so i = 2 lifts it
            // by 64). The first child's currentFrame 20 to 24 picks a narrower sheet cell at each
            // step: widths 56, 40, 24, 16 and 16 at sheet offsets 0, 56, 96, 120 and 136. Frames
            // 21 to 24 are placed on units[targetIndex], not on the child.
            if (this.units[this.activeIndex].frameCounter == 11) {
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

            if (this.units[this.activeIndex].frameCounter == 13) {
                Image image = ImageBank.images[this.imageIds[10]];

                // Needs allies to hold at least 13 entries. The band is drawn only while the first
                // child has the same kind as allies[12] and its posX is above -200.
                if (this.units[this.activeIndex].children[0] != null && this.units[this.activeIndex].children[0].kind == this.allies[12].kind && this.units[this.activeIndex].children[0].posX >= -200) {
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

}
