public final class BattleScreen {
	
	private Game player = null;
	public int[] imageIds = null;
	private short delay;
	private AnimationData aiController = null;
	private short[] cooldowns = null;
	public int activeIndex;
	public static byte defaultMode;
	public Actor[] units = null;
	private int enemyIndex;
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
	private ActionSlot[] slots;
	private int turnCount;
	private int clipY;
	private int baseX;
	private int clipHeight;
	private boolean autoBattle;
	private boolean autoAttackOn;
	private int elapsedFrames;
	private int imageBase;
	private Actor[] summons = null;
	public boolean dirty;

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
				autoBattle = true;
				// For these enemy kinds a defeat still leads to state 13 with units restored. Kind
				// 96 restores them in full and sets allDead; kind 21 restores them at half, with
				// integer division, so speed 75 gives 37.
				if (enemies[0].kind == 96) {
					autoBattle = false;
					allDead = true;
					for (int idx = 0; idx < units.length; idx++) {
						units[idx].hitPoints = units[idx].speed;
						units[idx].defense = units[idx].range;
					}
					this.nextState = 13;
					return;
				}
				if (enemies[0].kind == 21 && AchievementTable.entries[7].value == 1) {
					autoBattle = false;
					allDead = false;
					for (int idx = 0; idx < units.length; idx++) {
						units[idx].hitPoints = (short) (units[idx].speed / 2);
						units[idx].defense = (short) (units[idx].range / 2);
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
		BattleScreen self = this;
		for (int idx = 0; idx < self.units.length; idx++) {
			for (int slot = 0; slot < self.units[idx].slotOwners.length; slot++) {
				if (self.units[idx].slotOwners[slot] != -1) {
					// Slots with owner -1 are empty. An active slot expires once its timer reaches
					// its duration, and slots 3 to 5 then restore the stat they changed. Timers
					// advance only in state 1, so effects do not run out during an action.
					if (self.units[idx].cooldownTimers[slot] >= self.units[idx].durations[slot]) {
						self.units[idx].cooldownTimers[slot] = 0;
						self.units[idx].durations[slot] = 0;
						self.units[idx].slotOwners[slot] = -1;
						if (slot == 3) {
							self.units[idx].maxAttack = self.units[idx].baseMaxHp;
						}
						if (slot == 4) {
							self.units[idx].maxDefense = self.units[idx].baseRange;
						}
						if (slot == 5) {
							self.units[idx].maxRange = self.units[idx].cost;
						}
					} else if (self.state == 1) {
						self.units[idx].cooldownTimers[slot]++;
					}
				}
			}
		}
		for (int idx = 0; idx < self.enemies.length; idx++) {
			for (int slot = 0; slot < self.enemies[idx].slotOwners.length; slot++) {
				if (self.enemies[idx].slotOwners[slot] != -1) {
					if (self.enemies[idx].cooldownTimers[slot] >= self.enemies[idx].durations[slot]) {
						self.enemies[idx].cooldownTimers[slot] = 0;
						self.enemies[idx].durations[slot] = 0;
						self.enemies[idx].slotOwners[slot] = -1;
						if (slot == 3) {
							self.enemies[idx].maxAttack = self.enemies[idx].baseMaxHp;
						}
						if (slot == 4) {
							self.enemies[idx].maxDefense = self.enemies[idx].baseRange;
						}
						if (slot == 5) {
							self.enemies[idx].maxRange = self.enemies[idx].cost;
						}
						if (idx == 7) {
							self.enemies[idx].maxAttack = self.enemies[idx].baseMaxHp;
							self.enemies[idx].maxDefense = self.enemies[idx].baseRange;
							self.enemies[idx].maxRange = self.enemies[idx].cost;
						}
					} else if (self.state == 1) {
						self.enemies[idx].cooldownTimers[slot]++;
					}
				}
			}
		}
		BattleScreen self1 = this;
		// Both phases count down to -1 and stop there. blinkPhase is set to 10 after a failed try
		// in case 9.
		if (attackPhase >= 0) {
			self1.attackPhase--;
		}
		BattleScreen self2 = this;
		if (blinkPhase >= 0) {
			self2.blinkPhase--;
		}
		outer: switch (state) {
			case 1: {
				// wait gauges: below 144 a fighter charges, from 144 up to 180 it prepares its chosen action
				BattleScreen self3 = this;
				self3.menuState = 0;
				for (int idx = 0; idx < self3.units.length; idx++) {
					if (self3.units[idx].isAlive()) {
						// While attackPhase is 0 or more, gauges do not gain speed. Slot 5 adds 3
						// per frame, slot 1 cuts that to 2, slot 1 alone gives 1, and no slot
						// gives 2.
						if (self3.attackPhase < 0) {
							if (self3.units[idx].slotOwners[5] == 5) {
								if (self3.units[idx].slotOwners[1] != 1) {
									self3.units[idx].goldCost += 3;
								} else {
									self3.units[idx].goldCost += 2;
								}
							} else if (self3.units[idx].slotOwners[1] == 1) {
								self3.units[idx].goldCost += 1;
							} else {
								self3.units[idx].goldCost += 2;
							}
						}
						// Slot 0 drains 1 hit point per frame but never takes a unit below 1.
						if (self3.units[idx].slotOwners[0] == 0 && --self3.units[idx].hitPoints <= 0) {
							self3.units[idx].hitPoints = 1;
						}
						// The alive flag marks that an action has been chosen. It stays false
						// while the gauge charges to 144, and line 317 sets it so this branch runs
						// once per turn.
						if (self3.units[idx].spawnDelay >= 144 && !self3.units[idx].alive) {
							// Each sound message plays once. It is gated on the previous flag in
							// the chain, so the messages play in a fixed order across battles.
							if (AchievementTable.flags[2] == 0) {
								self3.player.soundId = 226;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								self3.blinkRight = true;
								self3.maxHp = 0;
								AchievementTable.flags[2] = 1;
								self3.menuState = 0;
							} else if (AchievementTable.flags[4] == 1 && AchievementTable.flags[5] == 0) {
								self3.player.soundId = 229;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[5] = 1;
								self3.menuState = 3;
							} else if (AchievementTable.flags[5] == 1 && AchievementTable.flags[6] == 0) {
								self3.player.soundId = 230;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[6] = 1;
								self3.menuState = 1;
							} else if (AchievementTable.flags[7] == 1 && AchievementTable.flags[8] == 0) {
								self3.player.soundId = 232;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[8] = 1;
								self3.menuState = 2;
							} else if (AchievementTable.flags[8] == 1 && AchievementTable.flags[9] == 0) {
								self3.player.soundId = 233;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[9] = 1;
								self3.menuState = 4;
							} else if (AchievementTable.flags[11] == 1 && AchievementTable.flags[12] == 0) {
								self3.menuState = 3;
							}
							if (!self3.autoAttackOn) {
								self3.nextState = 2;
							} else {
								int slot = idx;
								BattleScreen self4 = self3;
								int choice = 0;
								self4.activeIndex = slot;
								// Automatic choice: below 30% of speed the unit uses the first
								// table entry of type 0, 1, 2 or 13, if one exists. For example,
								// speed 200 gives a threshold of 60.
								if (self4.units[slot].hitPoints < self4.units[slot].speed * 30 / 100 && ActionTable.available > 1) {
									int scan = -1;
									for (int inner = 0; inner < ActionTable.entries.length; inner++) {
										if (ActionTable.entries[inner].type == 0 || ActionTable.entries[inner].type == 1 || ActionTable.entries[inner].type == 2
												|| ActionTable.entries[inner].type == 13) {
											scan = inner;
											break;
										}
									}
									if (scan != -1) {
										choice = 2;
										self4.units[slot].target = ActionTable.entries[scan];
									}
								}
								if (choice != 2) {
									Actor actor = self4.units[slot];
									BattleScreen self5 = self4;
									int[] alive = null;
									byte pick;
									// The unit targets the living enemy with the fewest hit
									// points. With a single enemy, or with none alive, it targets
									// index 0.
									if (self5.enemies != null && self5.enemies.length != 1) {
										for (int scan = 0; scan < self5.enemies.length; scan++) {
											if (self5.enemies[scan].isAlive()) {
												alive = CraftPanel.appendInt(alive, scan);
											}
										}
										if (alive != null) {
											// order living enemies by hit points, weakest first
											for (int scan = 0; scan < alive.length - 1; scan++) {
												for (int inner = scan + 1; inner < alive.length; inner++) {
													if (self5.enemies[alive[scan]].hitPoints > self5.enemies[alive[inner]].hitPoints) {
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
									actor.priority = pick;
									int roll;
									if ((roll = CraftPanel.randomBelow(80)) >= 100 && self4.units[slot].defense > 0) {
										self4.units[slot].actionType = self4.units[slot].cardSlots[0];
										self4.applySkill(slot, self4.units[slot].actionType);
										// The skill is kept only when defense covers its level.
										// Otherwise the unit falls back to a plain attack.
										if (self4.units[slot].defense < self4.units[slot].level) {
											choice = 0;
										} else {
											choice = 1;
										}
									} else {
										choice = 0;
									}
								}
								if (choice == 0) {
									self4.units[slot].subState = 1;
									byte hit = 0;
									// This picks the last ids index equal to kind - 10, or 0 if
									// none matches.
									for (byte j = 0; j < ActionTable.ids.length; j++) {
										if (ActionTable.ids[j] == self4.units[slot].kind - 10) {
											hit = j;
										}
									}
									if (ActionTable.ids[3] != 8 && ActionTable.rows[ActionTable.ids[hit]][2] != 111 && ActionTable.rows[ActionTable.ids[hit]][3] != 111) {
										self4.units[self4.activeIndex].flags[0] = rollChance100(95);
									} else {
										self4.units[self4.activeIndex].flags[0] = rollChance100(101);
									}
									self4.units[slot].attackDelay = 180;
									self4.units[slot].phase = 0;
								} else if (choice == 1) {
									self4.units[slot].subState = 4;
									self4.applySkill(slot, self4.units[self4.activeIndex].actionType);
									for (int j = 0; j < self4.units[slot].flags.length; j++) {
										self4.units[slot].flags[j] = rollChance10(self4.units[slot].bodyWidth);
									}
									self4.units[slot].spawnDelay = 144;
									self4.units[slot].phase = 0;
								} else if (choice == 2) {
									self4.units[slot].subState = 6;
									self4.units[slot].spawnDelay = 144;
									self4.units[slot].attackDelay = 180;
									self4.units[slot].priority = (byte) slot;
									self4.units[slot].phase = 1;
									ActionTable.applyAction(self4.units[slot].target, 1);
								}
								self4.units[slot].alive = true;
							}
							self3.activeIndex = idx;
							BattleScreen self4 = self3;
							byte hit = 0;
							if (self4.units[self4.activeIndex].isAlive()) {
								for (byte j = 0; j < ActionTable.ids.length; j++) {
									if (ActionTable.ids[j] == self4.units[self4.activeIndex].kind - 10) {
										hit = j;
									}
								}
								// Row codes 113 to 117 in column 2 or 3 regenerate stats after
								// each choice. 113 gives +5% of speed to hit points, 114 gives +5%
								// of range to defense, 115 and 116 give +8% (shift by 3 is times
								// 8), and 117 gives +10% to both. The gain is at least 1 and is
								// capped at speed or range; speed 15 gives 0, so +1.
								if (ActionTable.rows[ActionTable.ids[hit]][2] == 113 || ActionTable.rows[ActionTable.ids[hit]][3] == 113) {
									if (self4.units[self4.activeIndex].speed * 5 / 100 <= 0) {
										self4.units[self4.activeIndex].hitPoints++;
									} else {
										self4.units[self4.activeIndex].hitPoints += self4.units[self4.activeIndex].speed * 5 / 100;
									}
									if (self4.units[self4.activeIndex].hitPoints > self4.units[self4.activeIndex].speed) {
										self4.units[self4.activeIndex].hitPoints = self4.units[self4.activeIndex].speed;
									}
								}
								if (ActionTable.rows[ActionTable.ids[hit]][2] == 114 || ActionTable.rows[ActionTable.ids[hit]][3] == 114) {
									if (self4.units[self4.activeIndex].range * 5 / 100 <= 0) {
										self4.units[self4.activeIndex].defense++;
									} else {
										self4.units[self4.activeIndex].defense += self4.units[self4.activeIndex].range * 5 / 100;
									}
									if (self4.units[self4.activeIndex].defense > self4.units[self4.activeIndex].range) {
										self4.units[self4.activeIndex].defense = self4.units[self4.activeIndex].range;
									}
								}
								if (ActionTable.rows[ActionTable.ids[hit]][2] == 115 || ActionTable.rows[ActionTable.ids[hit]][3] == 115) {
									if ((self4.units[self4.activeIndex].speed << 3) / 100 <= 0) {
										self4.units[self4.activeIndex].hitPoints++;
									} else {
										self4.units[self4.activeIndex].hitPoints += (self4.units[self4.activeIndex].speed << 3) / 100;
									}
									if (self4.units[self4.activeIndex].hitPoints > self4.units[self4.activeIndex].speed) {
										self4.units[self4.activeIndex].hitPoints = self4.units[self4.activeIndex].speed;
									}
								}
								if (ActionTable.rows[ActionTable.ids[hit]][2] == 116 || ActionTable.rows[ActionTable.ids[hit]][3] == 116) {
									if ((self4.units[self4.activeIndex].range << 3) / 100 <= 0) {
										self4.units[self4.activeIndex].defense++;
									} else {
										self4.units[self4.activeIndex].defense += (self4.units[self4.activeIndex].range << 3) / 100;
									}
									if (self4.units[self4.activeIndex].defense > self4.units[self4.activeIndex].range) {
										self4.units[self4.activeIndex].defense = self4.units[self4.activeIndex].range;
									}
								}
								if (ActionTable.rows[ActionTable.ids[hit]][2] == 117 || ActionTable.rows[ActionTable.ids[hit]][3] == 117) {
									if (self4.units[self4.activeIndex].speed * 10 / 100 <= 0) {
										self4.units[self4.activeIndex].hitPoints++;
									} else {
										self4.units[self4.activeIndex].hitPoints += self4.units[self4.activeIndex].speed * 10 / 100;
									}
									if (self4.units[self4.activeIndex].hitPoints > self4.units[self4.activeIndex].speed) {
										self4.units[self4.activeIndex].hitPoints = self4.units[self4.activeIndex].speed;
									}
									if (self4.units[self4.activeIndex].range * 10 / 100 <= 0) {
										self4.units[self4.activeIndex].defense++;
									} else {
										self4.units[self4.activeIndex].defense += self4.units[self4.activeIndex].range * 10 / 100;
									}
									if (self4.units[self4.activeIndex].defense > self4.units[self4.activeIndex].range) {
										self4.units[self4.activeIndex].defense = self4.units[self4.activeIndex].range;
									}
								}
							}
							// Only one unit can pick its action per frame. Leaving the whole
							// switch here also skips the remaining units and all enemies this
							// frame.
							break outer;
						}
						if (self3.units[idx].spawnDelay < 144 && !self3.units[idx].alive) {
							if (AchievementTable.flags[1] == 0) {
								self3.player.soundId = 225;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								autoBattle2 = true;
								self3.maxHp = 0;
								AchievementTable.flags[1] = 1;
							} else if (AchievementTable.flags[3] == 1 && AchievementTable.flags[4] == 0) {
								self3.player.soundId = 228;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[4] = 1;
							} else if (AchievementTable.flags[6] == 1 && AchievementTable.flags[7] == 0) {
								self3.player.soundId = 231;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[7] = 1;
							} else if (AchievementTable.flags[10] == 1 && AchievementTable.flags[11] == 0) {
								self3.player.soundId = 235;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[11] = 1;
								self3.menuState = 3;
							} else if (AchievementTable.flags[12] == 1 && AchievementTable.flags[13] == 0) {
								self3.player.soundId = 237;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[13] = 1;
							}
							// Charging: spawnDelay = maxRange * goldCost / 10 + initialDelay,
							// capped at 144. goldCost keeps growing each frame, so the gauge
							// rises. For example, maxRange 12 and goldCost 40 give 48 plus
							// initialDelay.
							self3.units[idx].spawnDelay = (short) (self3.units[idx].maxRange * self3.units[idx].goldCost * 1000 / 10000 + self3.units[idx].initialDelay);
							if (self3.units[idx].spawnDelay > 144) {
								self3.units[idx].spawnDelay = 144;
							}
						} else if (self3.units[idx].spawnDelay >= 180 && self3.units[idx].alive) {
							if (AchievementTable.flags[9] == 1 && AchievementTable.flags[10] == 0) {
								self3.player.soundId = 234;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[10] = 1;
							}
							// A unit in subState 3 does not act when full. Its gauge restarts, and
							// maxDefense goes back to baseRange.
							if (self3.units[idx].subState != 3) {
								self3.nextState = 4;
								self3.activeIndex = idx;
								// Only one actor acts at a time. Later actors wait until the state
								// returns to 1.
								break outer;
							}
							self3.units[idx].sellValue = 0;
							self3.units[idx].maxDefense = self3.units[idx].baseRange;
							self3.resetUnit(idx, true);
						} else if (self3.units[idx].spawnDelay >= 144 && self3.units[idx].alive) {
							if (AchievementTable.flags[3] == 0) {
								self3.maxHp = -1;
								self3.player.soundId = 227;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[3] = 1;
							} else if (AchievementTable.flags[11] == 1 && AchievementTable.flags[12] == 0) {
								self3.player.soundId = 236;
								self3.player.soundTime = Clock.now();
								self3.player.soundMode = 46;
								AchievementTable.flags[12] = 1;
							}
							self3.units[idx].getClass();
							if (self3.units[idx].slotOwners[2] == 2) {
								self3.units[idx].sellValue++;
							} else {
								self3.units[idx].sellValue += 2;
							}
							// Preparing: spawnDelay = attackDelay * sellValue / 10 + 144, capped
							// at 180. With attackDelay 180, a sellValue of 2 already gives 144 +
							// 36 = 180, so the unit acts on a following pass.
							self3.units[idx].spawnDelay = (short) (self3.units[idx].attackDelay * self3.units[idx].sellValue * 1000 / 10000 + 144);
							if (self3.units[idx].spawnDelay >= 180) {
								self3.units[idx].spawnDelay = 180;
							}
						} else {
							System.out.println(" role wait error!!!!!!");
						}
					}
				}
				for (int idx = 0; idx < self3.enemies.length; idx++) {
					if (self3.enemies[idx].isAlive()) {
						if (self3.attackPhase < 0) {
							// For enemies, slot 7 speeds the gauge the same way slot 5 does.
							if (self3.enemies[idx].slotOwners[5] == 5) {
								if (self3.enemies[idx].slotOwners[1] != 1) {
									self3.enemies[idx].goldCost += 3;
								} else {
									self3.enemies[idx].goldCost += 2;
								}
							} else if (self3.enemies[idx].slotOwners[7] == 7) {
								if (self3.enemies[idx].slotOwners[1] != 1) {
									self3.enemies[idx].goldCost += 3;
								} else {
									self3.enemies[idx].goldCost += 2;
								}
							} else if (self3.enemies[idx].slotOwners[1] == 1) {
								self3.enemies[idx].goldCost += 1;
							} else {
								self3.enemies[idx].goldCost += 2;
							}
						}
						if (self3.enemies[idx].turnDelay >= 144 && !self3.enemies[idx].visible) {
							self3.enemies[idx].visible = true;
							if (SkillTable.isSpecial(self3.enemies[idx].kind)) {
								self3.enemies[idx].subState = 2;
								self3.enemies[idx].attackDelay = 180;
								self3.enemies[idx].flags[0] = rollChance10(9);
							} else {
								self3.enemies[idx].priority = (byte) CraftPanel.randomBelow(self3.units.length);
								self3.enemies[idx].actionType = SkillTable.pickSkill(self3.enemies[idx].kind);
								self3.applySkill(idx, self3.enemies[idx].actionType);
								// An enemy that cannot cover its skill's level with its defense
								// makes a plain attack (subState 2) instead of using the skill
								// (subState 5).
								if (self3.enemies[idx].level > self3.enemies[idx].defense) {
									self3.enemies[idx].subState = 2;
									self3.enemies[idx].attackDelay = 180;
									self3.enemies[idx].flags[0] = rollChance10(9);
								} else {
									self3.enemies[idx].subState = 5;
								}
							}
						} else if (self3.enemies[idx].turnDelay < 144 && !self3.enemies[idx].visible) {
							self3.enemies[idx].turnDelay = (short) (self3.enemies[idx].maxRange * self3.enemies[idx].goldCost * 1000 / 10000 + self3.enemies[idx].initialDelay);
							if (self3.enemies[idx].turnDelay > 144) {
								self3.enemies[idx].turnDelay = 144;
							}
						} else {
							if (self3.enemies[idx].turnDelay >= 180 && self3.enemies[idx].visible) {
								if (self3.enemies[idx].subState == 5) {
									for (int slot = 0; slot < self3.enemies[idx].flags.length; slot++) {
										self3.enemies[idx].flags[slot] = rollChance10(self3.enemies[idx].bodyWidth);
									}
								}
								self3.nextState = 4;
								self3.enemyIndex = idx;
								// This break leaves only the enemy loop, which also ends case 1,
								// so at most one enemy starts acting per frame.
								break;
							}
							if (self3.enemies[idx].turnDelay >= 144 && self3.enemies[idx].visible) {
								if (self3.enemies[idx].slotOwners[2] == 2) {
									self3.enemies[idx].sellValue++;
								} else {
									self3.enemies[idx].sellValue += 2;
								}
								self3.enemies[idx].turnDelay = (short) (self3.enemies[idx].attackDelay * self3.enemies[idx].sellValue * 1000 / 10000 + 144);
								if (self3.enemies[idx].turnDelay >= 180) {
									self3.enemies[idx].turnDelay = 180;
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
				BattleScreen self3 = this;
				BattleScreen self4 = this;
				// scroll the hint line to the left and wrap it around once it has left the screen
				actionTimer -= 4;
				if (self4.actionTimer < 0
						- GameCanvas.largeFont.stringWidth("\u63093\u8fdb\u5165\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f                    \u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u77ed\u4fe1\u5546\u5e97")) {
					self4.actionTimer = 240;
				}
				break;
			}
			case 3: {
				BattleScreen self3 = this;
				frameCounter++;
				break;
			}
			case 4: {
				// If both a unit and an enemy are ready, the enemy check runs second and its
				// nextState wins. Each index keeps its last value, so the gauge and flag checks
				// guard against a stale index.
				BattleScreen self3 = this;
				if (units[self3.activeIndex].spawnDelay >= 180 && self3.units[self3.activeIndex].alive) {
					switch (self3.units[self3.activeIndex].subState) {
						case 1:
							self3.nextState = 5;
							break;
						case 4:
							self3.nextState = 7;
							break;
						case 6:
							self3.nextState = 11;
							break;
						case 7:
							self3.nextState = 9;
							break;
						default:
							break;
					}
				}
				if (self3.enemies[self3.enemyIndex].turnDelay >= 180 && self3.enemies[self3.enemyIndex].visible) {
					switch (self3.enemies[self3.enemyIndex].subState) {
						case 2:
							self3.nextState = 6;
							break;
						case 5:
							self3.nextState = 8;
							break;
						default:
							break;
					}
				}
				break;
			}
			case 5:
				updateTargets();
				break;
			case 6: {
				BattleScreen self3 = this;
				if (phase == 1) {
					self3.phase = 2;
					self3.enemies[self3.enemyIndex].priority = (byte) CraftPanel.randomBelow(self3.units.length);
					for (int idx = 0; idx < self3.enemies[self3.enemyIndex].subChildren.length; idx++) {
						self3.enemies[self3.enemyIndex].subChildren[idx] = new Actor((short) 350);
						self3.enemies[self3.enemyIndex].subChildren[idx].attachScene(self3.player.animData);
						self3.enemies[self3.enemyIndex].subChildren[idx].posX = self3.units[self3.enemies[self3.enemyIndex].priority].posX;
						self3.enemies[self3.enemyIndex].subChildren[idx].posY = self3.units[self3.enemies[self3.enemyIndex].priority].posY - 30;
						self3.enemies[self3.enemyIndex].subChildren[idx].state = 0;
					}
					if ((self3.enemies[self3.enemyIndex].kind == 37 || self3.enemies[self3.enemyIndex].kind == 52 || self3.enemies[self3.enemyIndex].kind == 67
							|| self3.enemies[self3.enemyIndex].kind == 82) && self3.enemies[self3.enemyIndex].flags[0]) {
						// For enemy kinds 37, 52, 67 and 82, a hit also pushes the target's gauge
						// back on every animation frame. From spawnDelay 158 the step is (158 -
						// 108) / 5 = 10 per frame, stopping at 108. Below 108 the expression is 10
						// / 5 = 2 per frame.
						if (self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay >= 108) {
							self3.enemies[self3.enemyIndex].targetIds[0] = (short) ((self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay - 108) / 5);
						} else {
							self3.enemies[self3.enemyIndex].targetIds[0] = (short) ((self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay
									- (self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay - 10)) / 5);
						}
						// This is the floor for the push-back below 108: 10 under the gauge at
						// setup, never below 0.
						self3.minHp[0] = (short) (self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay - 10);
						if (self3.minHp[0] < 0) {
							self3.minHp[0] = 0;
						}
					}
				}
				if (!self3.units[self3.enemies[self3.enemyIndex].priority].isAlive()) {
					// retarget to the next living unit, wrapping around to the start
					byte next;
					// This search wraps around from the current target. If no unit is alive, the
					// second loop stops at the old priority, so the index ends back on the
					// original target.
					for (next = self3.enemies[self3.enemyIndex].priority; next < self3.units.length && !self3.units[next].isAlive(); next++) {
					}
					if (next >= self3.units.length) {
						for (next = 0; next < self3.enemies[self3.enemyIndex].priority && !self3.units[next].isAlive(); next++) {
						}
					}
					self3.enemies[self3.enemyIndex].priority = next;
				}
				self3.enemies[self3.enemyIndex].subChildren[0].posX = self3.units[self3.enemies[self3.enemyIndex].priority].posX;
				self3.enemies[self3.enemyIndex].subChildren[0].posY = self3.units[self3.enemies[self3.enemyIndex].priority].posY - 30;
				if (!self3.enemies[self3.enemyIndex].ranged) {
					self3.enemies[self3.enemyIndex].posX = self3.units[self3.enemies[self3.enemyIndex].priority].posX - 80;
					self3.enemies[self3.enemyIndex].posY = self3.units[self3.enemies[self3.enemyIndex].priority].posY;
				}
				self3.enemies[self3.enemyIndex].allies[0] = self3.units[self3.enemies[self3.enemyIndex].priority];
				// Damage is computed only on a hit. With d = maxAttack*10 - maxDefense*5 it is d/2
				// + d/2/16 + 1. For example, maxAttack 20 and maxDefense 10 give d = 150, so 75 +
				// 4 + 1 = 80. Against a target in subState 3 it is maxAttack*10 - maxDefense*10,
				// which is 100 here.
				if (self3.enemies[self3.enemyIndex].flags[0]) {
					if (self3.enemies[self3.enemyIndex].allies[0].subState == 3) {
						self3.enemies[self3.enemyIndex].cooldowns[0] = (short) (self3.enemies[self3.enemyIndex].maxAttack * 10 - self3.enemies[self3.enemyIndex].allies[0].maxDefense * 10);
					} else {
						self3.enemies[self3.enemyIndex].cooldowns[0] = (short) ((self3.enemies[self3.enemyIndex].maxAttack * 10 - self3.enemies[self3.enemyIndex].allies[0].maxDefense * 5) / 2
								+ (self3.enemies[self3.enemyIndex].maxAttack * 10 - self3.enemies[self3.enemyIndex].allies[0].maxDefense * 5) / 2 / 16 + 1);
					}
				}
				// This floor of 10 also catches negative results when defense exceeds attack. The
				// value is only subtracted from hit points when flags[0] is set.
				if (self3.enemies[self3.enemyIndex].cooldowns[0] < 10) {
					self3.enemies[self3.enemyIndex].cooldowns[0] = 10;
				}
				// Target animation: state 6 for subState 3, 11 once a hit effect child is running,
				// otherwise 4.
				if (self3.enemies[self3.enemyIndex].allies[0].subState != 3) {
					if (self3.enemies[self3.enemyIndex].subChildren[0].state != 0) {
						if (self3.enemies[self3.enemyIndex].flags[0]) {
							self3.enemies[self3.enemyIndex].allies[0].state = 11;
						} else {
							self3.enemies[self3.enemyIndex].allies[0].state = 4;
						}
					} else {
						self3.enemies[self3.enemyIndex].allies[0].state = 4;
					}
				} else {
					self3.enemies[self3.enemyIndex].allies[0].state = 6;
				}
				// The hit animation lasts 10 frames before the result is applied.
				if (animating) {
					self3.animTimer++;
					if (self3.animTimer >= 10) {
						animating = false;
						actionReady = true;
					}
					if (self3.enemies[self3.enemyIndex].targetIds[0] != -1) {
						if (self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay >= 108) {
							self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay -= self3.enemies[self3.enemyIndex].targetIds[0];
							if (self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay <= 108) {
								self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay = 108;
							}
							showEffects = true;
						} else {
							self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay -= self3.enemies[self3.enemyIndex].targetIds[0];
							if (self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay <= self3.minHp[0]) {
								self3.units[self3.enemies[self3.enemyIndex].priority].spawnDelay = self3.minHp[0];
							}
						}
					}
				}
				// Runs once per attack. A target that drops to 0 hit points loses all slots and
				// its action, and gets defense 0 and state 12.
				if (actionReady) {
					actionReady = false;
					showEffects = false;
					self3.phase = 1;
					self3.animTimer = 0;
					self3.nextState = 1;
					if (self3.enemies[self3.enemyIndex].allies[0].state != 6) {
						self3.enemies[self3.enemyIndex].allies[0].state = 4;
					}
					if (self3.enemies[self3.enemyIndex].flags[0]) {
						self3.units[self3.enemies[self3.enemyIndex].priority].hitPoints -= self3.enemies[self3.enemyIndex].cooldowns[0];
						if (self3.units[self3.enemies[self3.enemyIndex].priority].hitPoints < 0) {
							self3.units[self3.enemies[self3.enemyIndex].priority].hitPoints = 0;
						}
					}
					if ((self3.enemies[self3.enemyIndex].kind == 37 || self3.enemies[self3.enemyIndex].kind == 52 || self3.enemies[self3.enemyIndex].kind == 67
							|| self3.enemies[self3.enemyIndex].kind == 82) && self3.enemies[self3.enemyIndex].flags[0]) {
						self3.resetTimers(false);
					}
					self3.resetUnit(self3.enemyIndex, false);
					if (!self3.units[self3.enemies[self3.enemyIndex].priority].isAlive()) {
						for (int idx = 0; idx < self3.units[self3.enemies[self3.enemyIndex].priority].slotOwners.length; idx++) {
							self3.units[self3.enemies[self3.enemyIndex].priority].cooldownTimers[idx] = 0;
							self3.units[self3.enemies[self3.enemyIndex].priority].durations[idx] = 0;
							self3.units[self3.enemies[self3.enemyIndex].priority].slotOwners[idx] = -1;
						}
						self3.resetUnit((int) self3.enemies[self3.enemyIndex].priority, true);
						self3.clearUnitAction(self3.enemies[self3.enemyIndex].priority, true);
						self3.units[self3.enemies[self3.enemyIndex].priority].defense = 0;
						self3.units[self3.enemies[self3.enemyIndex].priority].state = 12;
					}
				}
				break;
			}
			case 7:
				runTurn();
				break;
			case 8:
				advanceTurn();
				break;
			case 9: {
				BattleScreen self3 = this;
				// If the first enemy is ranged this never ends the battle. If it is not, the
				// battle always ends unless flag 13 is set, in which case the outcome depends on a
				// roll.
				if (!enemies[0].ranged) {
					if (AchievementTable.flags[13] == 1) {
						if (CraftPanel.randomBelow(10) <= 5) {
							self3.nextState = 13;
							break;
						}
						self3.blinkPhase = 10;
						self3.nextState = 1;
						self3.resetUnit(self3.activeIndex, true);
						self3.clearUnitAction(self3.activeIndex, true);
						break;
					}
					self3.nextState = 13;
					break;
				}
				self3.blinkPhase = 10;
				self3.nextState = 1;
				self3.resetUnit(self3.activeIndex, true);
				self3.clearUnitAction(self3.activeIndex, true);
				break;
			}
			case 10: {
				BattleScreen self3 = this;
				player.scene.step();
				break;
			}
			case 11:
				updateActions();
				break;
			case 13: {
				BattleScreen self3 = this;
				// Here the timer only counts down, and releaseBattle is never called from this
				// state.
				if (autoBattle) {
					if (GameCanvas.transitionTimer > 0) {
						GameCanvas.transitionTimer--;
					}
					break;
				}
				if (!self3.allDead) {
					// Releases the battle once, on the frame the timer reaches 0. Setting it to -1
					// keeps this from running again.
					if (GameCanvas.transitionTimer > 0 && --GameCanvas.transitionTimer == 0) {
						self3.player.soundMode = Game.resetMode;
						self3.releaseBattle();
						GameCanvas.transitionTimer = -1;
					}
					break;
				}
				if (self3.allDead) {
					GameCanvas.scrollDown();
				}
				break;
			}
			case 14: {
				BattleScreen self3 = this;
				if (imageBase == self3.elapsedFrames) {
					self3.nextState = 1;
					break;
				}
				self3.elapsedFrames++;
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
}
