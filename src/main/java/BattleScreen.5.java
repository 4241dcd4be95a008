/**
 * Drives the acting unit's skill one tick at a time: it builds the effects once, counts the
 * animation, then applies the result and closes the action.
 */
public final class BattleScreen {
	private Game player = null;

	public int[] values = null;

	/**
	 * Index of the acting unit in attacker.
	 */
	public int sequence;

	/**
	 * The party. Ally targets are also looked up here by targetIndex.
	 */
	public Actor[] attacker = null;

	private static byte enemyCount;

	private Actor[] enemies = null;

	/**
	 * 1 = effects for the current action still need building, 2 = built.
	 */
	private byte jobshow;

	private byte mode;

	/**
	 * Set to 1 after a finished action and to 13 after skill 25.
	 */
	public int tipcount;

	/**
	 * Static, so shared by every BattleScreen. Once true, the result is applied at the next check,
	 * which resets it.
	 */
	public static boolean updateCursor;

	/**
	 * Static. While true, ticks are counted in actionTimes.
	 */
	public static boolean attackValid;

	private static boolean magicSkill;

	/**
	 * Per-enemy gauge floor used by pushback, indexed like enemies.
	 */
	private short[] valuedamage;

	/**
	 * Ticks counted while attackValid holds. At 10 the result is applied.
	 */
	private byte actionTimes;

	public static int tickCount;

	public boolean active;

	/**
	 * Called once per tick. targetMode picks the branch: 0 one enemy, 1 one ally, 2 all enemies, 3
	 * all allies, and any other value the acting unit itself.
	 */
	private void run() {
		tickCount++;

		// single enemy target
		if (this.attacker[this.sequence].targetMode == 0) {
			// move on to the next living enemy when the chosen one is down
			if (!this.enemies[this.attacker[this.sequence].targetIndex].isAlive()) {
				// Search forward from the current target for a living enemy, then wrap from 0 up
				// to the old index. If none is alive, the wrap loop stops at the old index, so
				// targetIndex is left unchanged.
				byte i;
				for (i = this.attacker[this.sequence].targetIndex; i < this.enemies.length
						&& !this.enemies[i].isAlive(); i++) {
				}
				if (i >= this.enemies.length) {
					for (i = 0; i < this.attacker[this.sequence].targetIndex && !this.enemies[i].isAlive(); i++) {
					}
				}
				this.attacker[this.sequence].targetIndex = i;
			}
			this.attacker[this.sequence].targets[0] = this.enemies[this.attacker[this.sequence].targetIndex];

			magicSkill = AppearEvent.ifscore((short) this.attacker[this.sequence].skillId);

			if (this.attacker[this.sequence].flags[0]) {
				if (!magicSkill) {
					// cooldowns[0] holds the hit damage: (attack*10 - defense*5)/2. For example,
					// attack 20 and defense 10 give (200-50)/2 = 75. Magic skills use magicDefense
					// instead. It is recomputed every tick, and only when flags[0] is set.
					this.attacker[this.sequence].cooldowns[0] = (short) ((this.attacker[this.sequence].attack * 10
							- this.attacker[this.sequence].targets[0].defense * 5) / 2);
				} else {
					this.attacker[this.sequence].cooldowns[0] = (short) ((this.attacker[this.sequence].attack * 10
							- this.attacker[this.sequence].targets[0].magicDefense * 5) / 2);
				}
			}

			// minimum damage
			if (this.attacker[this.sequence].cooldowns[0] < 10 && this.attacker[this.sequence].skillId != 28) {
				this.attacker[this.sequence].cooldowns[0] = 10;
			}

			// position the attacker next to its target
			if (this.attacker[this.sequence].kind == 10) {
				if (this.attacker[this.sequence].skillId == 6) {
					this.attacker[this.sequence].posX = this.enemies[this.attacker[this.sequence].targetIndex].posX + 8;
				} else if (this.attacker[this.sequence].skillId == 2) {
					this.attacker[this.sequence].posX = this.enemies[this.attacker[this.sequence].targetIndex].posX + 9;
				} else if (this.attacker[this.sequence].skillId == 0) {
					this.attacker[this.sequence].posX = this.enemies[this.attacker[this.sequence].targetIndex].posX + 100;
				} else {
					this.attacker[this.sequence].posX = this.enemies[this.attacker[this.sequence].targetIndex].posX + 50;
				}
				this.attacker[this.sequence].posY = this.enemies[this.attacker[this.sequence].targetIndex].posY;
			}
			if (this.attacker[this.sequence].kind == 11 || this.attacker[this.sequence].kind == 12) {
				this.attacker[this.sequence].posX = this.enemies[this.attacker[this.sequence].targetIndex].posX + 100;
				this.attacker[this.sequence].posY = this.enemies[this.attacker[this.sequence].targetIndex].posY;

				if (this.attacker[this.sequence].skillId == 12) {
					this.attacker[this.sequence].posX = this.enemies[this.attacker[this.sequence].targetIndex].posX + 40;
				}
			}

			// jobshow 1 means effects still need building. Setting it to 2 first makes this block
			// run once per action, until the action is closed with jobshow = 1.
			if (this.jobshow == 1) {
				this.jobshow = 2;

				this.attacker[this.sequence].state = AppearEvent.actionStateOf(this.attacker[this.sequence].skillId);

				for (int i = 0; i < this.attacker[this.sequence].effects.length; i++) {
					// Each effect starts as the skill's default type. Some skills swap in other
					// kinds for particular slots before init.
					this.attacker[this.sequence].effects[i] = new Actor(this.effectTypeOf(this.attacker[this.sequence].skillId));
					if (this.attacker[this.sequence].skillId == 0) {
						if (i == 1) {
							this.attacker[this.sequence].effects[i] = new Actor((short) 350);
						}
					} else if (this.attacker[this.sequence].skillId == 17) {
						if (i >= 3) {
							this.attacker[this.sequence].effects[i] = new Actor((short) 288);
						}
					} else if (this.attacker[this.sequence].skillId != 13 && this.attacker[this.sequence].skillId != 28
							&& this.attacker[this.sequence].skillId != 21) {
						if (this.attacker[this.sequence].skillId == 19 && i != 0) {
							this.attacker[this.sequence].effects[i] = new Actor((short) 284);
						}
					} else if (i != 0) {
						this.attacker[this.sequence].effects[i] = new Actor((short) 350);
					}

					this.attacker[this.sequence].effects[i].init(this.player.resources);
					this.attacker[this.sequence].effects[i].targets[0] = this.enemies[this.attacker[this.sequence].targetIndex];

					// Kinds 270 and 291 anchor on the attacker and the listed kinds anchor on the
					// target. Kinds 282 and 287 use a fixed base of 240. Any other kind keeps the
					// x set by init.
					if (this.attacker[this.sequence].effects[i].kind != 270 && this.attacker[this.sequence].effects[i].kind != 291) {
						if (this.attacker[this.sequence].effects[i].kind != 350
								&& this.attacker[this.sequence].effects[i].kind != 281
								&& this.attacker[this.sequence].effects[i].kind != 284
								&& this.attacker[this.sequence].effects[i].kind != 285
								&& this.attacker[this.sequence].effects[i].kind != 286
								&& this.attacker[this.sequence].effects[i].kind != 288
								&& this.attacker[this.sequence].effects[i].kind != 289
								&& this.attacker[this.sequence].effects[i].kind != 293) {
							if (this.attacker[this.sequence].effects[i].kind == 282
									|| this.attacker[this.sequence].effects[i].kind == 287) {
								this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
										this.attacker[this.sequence].effects[i].kind, 240);
							}
						} else {
							this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
									this.attacker[this.sequence].effects[i].kind,
									this.attacker[this.sequence].targets[0].posX);
						}
					} else {
						this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
								this.attacker[this.sequence].effects[i].kind,
								this.attacker[this.sequence].posX);
					}

					// Same grouping for y, except that 282 and 287 follow the target's y here.
					if (this.attacker[this.sequence].effects[i].kind != 270 && this.attacker[this.sequence].effects[i].kind != 291) {
						if (this.attacker[this.sequence].effects[i].kind == 350
								|| this.attacker[this.sequence].effects[i].kind == 281
								|| this.attacker[this.sequence].effects[i].kind == 282
								|| this.attacker[this.sequence].effects[i].kind == 284
								|| this.attacker[this.sequence].effects[i].kind == 285
								|| this.attacker[this.sequence].effects[i].kind == 286
								|| this.attacker[this.sequence].effects[i].kind == 287
								|| this.attacker[this.sequence].effects[i].kind == 288
								|| this.attacker[this.sequence].effects[i].kind == 289
								|| this.attacker[this.sequence].effects[i].kind == 293) {
							this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
									this.attacker[this.sequence].effects[i].kind,
									this.attacker[this.sequence].targets[0].posY);
						}
					} else {
						this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
								this.attacker[this.sequence].effects[i].kind,
								this.attacker[this.sequence].posY);
					}
				}

				// skills that push back the target's gauge
				if ((this.attacker[this.sequence].skillId == 0
						|| this.attacker[this.sequence].skillId == 2
						|| this.attacker[this.sequence].skillId == 6
						|| this.attacker[this.sequence].skillId == 12
						|| this.attacker[this.sequence].skillId == 13
						|| this.attacker[this.sequence].skillId == 19
						|| this.attacker[this.sequence].skillId == 21
						|| this.attacker[this.sequence].skillId == 24)
						&& this.attacker[this.sequence].flags[0]) {
					if (this.enemies[this.attacker[this.sequence].targetIndex].gauge >= 108) {
						// Above 108 the gauge drops by a fifth of its excess each tick. For
						// example, gauge 158 gives (158-108)/5 = 10 and reaches the floor of 108
						// after 5 ticks.
						this.attacker[this.sequence].targetIds[0] = (short) ((this.enemies[this.attacker[this.sequence].targetIndex].gauge - 108) / 5);
					} else {
						// Below 108 this is always 10/5 = 2 per tick, whatever the gauge is.
						this.attacker[this.sequence].targetIds[0] = (short) ((this.enemies[this.attacker[this.sequence].targetIndex].gauge - (this.enemies[this.attacker[this.sequence].targetIndex].gauge - 10)) / 5);
					}

					// The floor for the below-108 case is the gauge minus 10, never below 0. For
					// example, gauge 50 falls by 2 per tick to 40.
					this.valuedamage[0] = (short) (this.enemies[this.attacker[this.sequence].targetIndex].gauge - 10);
					if (this.valuedamage[0] < 0) {
						this.valuedamage[0] = 0;
					}
				}
			}

			// Nudge the first effect left while it is in state 2: by 15 for skill 19 and by 35 for
			// skill 13. This repeats on every tick it stays there.
			if (this.attacker[this.sequence].effects != null
					&& this.attacker[this.sequence].effects[0].state == 2) {
				if (this.attacker[this.sequence].skillId == 19) {
					this.attacker[this.sequence].effects[0].posX -= 15;
				} else if (this.attacker[this.sequence].skillId == 13) {
					this.attacker[this.sequence].effects[0].posX -= 35;
				}
			}

			this.playSkillEffect(true);

			this.resetUnit(this.attacker[this.sequence].skillId, true);

			// attackValid and updateCursor are static, so this handshake is shared by every
			// instance. Once actionTimes reaches 10 the counting ends and the result is applied on
			// the same tick.
			if (attackValid) {
				// animation times counter
				this.actionTimes++;
				if (this.actionTimes >= 10) {
					attackValid = false;
					updateCursor = true;
				}

				// targetIds[0] of -1 means no pushback. Otherwise the gauge drops by the step on
				// each tick while attackValid holds, clamped at 108 or at the stored floor.
				if (this.attacker[this.sequence].targetIds[0] != -1) {
					if (this.enemies[this.attacker[this.sequence].targetIndex].gauge >= 108) {
						this.enemies[this.attacker[this.sequence].targetIndex].gauge -= this.attacker[this.sequence].targetIds[0];
						if (this.enemies[this.attacker[this.sequence].targetIndex].gauge <= 108) {
							this.enemies[this.attacker[this.sequence].targetIndex].gauge = 108;
						}
					} else {
						this.enemies[this.attacker[this.sequence].targetIndex].gauge -= this.attacker[this.sequence].targetIds[0];
						if (this.enemies[this.attacker[this.sequence].targetIndex].gauge <= this.valuedamage[0]) {
							this.enemies[this.attacker[this.sequence].targetIndex].gauge = this.valuedamage[0];
						}
					}
				}
			}

			if (updateCursor) {
				updateCursor = false;

				// Each of the hitCount passes deals the full damage, may apply a status and closes
				// the action again. With hitCount 0, nothing here runs.
				for (int i = 0; i < this.attacker[this.sequence].hitCount; i++) {
					if (this.attacker[this.sequence].flags[0]) {
						this.enemies[this.attacker[this.sequence].targetIndex].hp -= this.attacker[this.sequence].cooldowns[0];

						// rollChance takes bodyHeight as the chance. statusSlot is both the array
						// index and the stored status id, and the duration is 540.
						if (rollChance(this.attacker[this.sequence].bodyHeight)) {
							this.enemies[this.attacker[this.sequence].targetIndex].statusTimer[this.attacker[this.sequence].statusSlot] = 0;
							this.enemies[this.attacker[this.sequence].targetIndex].statusId[this.attacker[this.sequence].statusSlot] = this.attacker[this.sequence].statusSlot;
							this.enemies[this.attacker[this.sequence].targetIndex].statusDuration[this.attacker[this.sequence].statusSlot] = 540;
						}

						if (this.attacker[this.sequence].skillId == 0
								|| this.attacker[this.sequence].skillId == 2
								|| this.attacker[this.sequence].skillId == 6
								|| this.attacker[this.sequence].skillId == 12
								|| this.attacker[this.sequence].skillId == 13
								|| this.attacker[this.sequence].skillId == 19
								|| this.attacker[this.sequence].skillId == 21
								|| this.attacker[this.sequence].skillId == 24) {
							this.resetTimers(true);
						}

						if (this.attacker[this.sequence].skillId == 28
								&& !this.attacker[this.sequence].targets[0].immune) {
							this.enemies[this.attacker[this.sequence].targetIndex].hp = 0;
						}

						if (this.attacker[this.sequence].skillId == 30) {
							// This is charged once per hit, so hitCount multiplies the 3000.
							ActionTable.balance -= 3000;
						}
					}

					this.jobshow = 1;
					this.tipcount = 1;

					this.resetUnit(this.sequence, true);

					this.clearUnitAction(this.sequence, true);

					this.attacker[this.sequence].targets[0].state = 4;
				}
				return;
			}
		} else if (this.attacker[this.sequence].targetMode == 1) {
			// single ally target
			if (this.jobshow == 1) {
				this.jobshow = 2;

				this.attacker[this.sequence].state = AppearEvent.actionStateOf(this.attacker[this.sequence].skillId);

				for (int i = 0; i < this.attacker[this.sequence].effects.length; i++) {
					this.attacker[this.sequence].effects[i] = new Actor(this.effectTypeOf(this.attacker[this.sequence].skillId));

					this.attacker[this.sequence].effects[i].init(this.player.resources);

					if (this.attacker[this.sequence].effects[i].kind == 277
							|| this.attacker[this.sequence].effects[i].kind == 278
							|| this.attacker[this.sequence].effects[i].kind == 280
							|| this.attacker[this.sequence].effects[i].kind == 283) {
						this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
								this.attacker[this.sequence].effects[i].kind,
								this.attacker[this.attacker[this.sequence].targetIndex].posX);
					}

					if (this.attacker[this.sequence].effects[i].kind == 277
							|| this.attacker[this.sequence].effects[i].kind == 278
							|| this.attacker[this.sequence].effects[i].kind == 280
							|| this.attacker[this.sequence].effects[i].kind == 283) {
						this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
								this.attacker[this.sequence].effects[i].kind,
								this.attacker[this.attacker[this.sequence].targetIndex].posY);
					}
				}
			}

			if (attackValid) {
				this.actionTimes++;
				if (this.actionTimes >= 10) {
					attackValid = false;
					updateCursor = true;
				}
			}

			if (updateCursor) {
				updateCursor = false;

				// Heal, cleanse and charge need a living ally. Revive (skill 11) acts only when
				// the ally is down.
				if (this.attacker[this.attacker[this.sequence].targetIndex].isAlive()) {
					if (this.attacker[this.sequence].flags[0]) {
						switch (this.attacker[this.sequence].skillId) {
							case 8:
								// Heals 60% of maxHp plus healBonus, capped at maxHp. For example,
								// maxHp 200 and bonus 5 give +125.
								this.attacker[this.attacker[this.sequence].targetIndex].hp += this.attacker[this.attacker[this.sequence].targetIndex].maxHp
										* 60 / 100 + this.attacker[this.sequence].healBonus;

								if (this.attacker[this.attacker[this.sequence].targetIndex].hp > this.attacker[this.attacker[this.sequence].targetIndex].maxHp) {
									this.attacker[this.attacker[this.sequence].targetIndex].hp = this.attacker[this.attacker[this.sequence].targetIndex].maxHp;
								}
								break;

							case 9:
								// Clears status slots 0 to 2 and slot 6. An id of -1 marks a slot
								// as empty.
								for (int i = 0; i <= 2; i++) {
									this.attacker[this.attacker[this.sequence].targetIndex].statusTimer[i] = 0;
									this.attacker[this.attacker[this.sequence].targetIndex].statusDuration[i] = 0;
									this.attacker[this.attacker[this.sequence].targetIndex].statusId[i] = -1;
								}
								this.attacker[this.attacker[this.sequence].targetIndex].statusTimer[6] = 0;
								this.attacker[this.attacker[this.sequence].targetIndex].statusDuration[6] = 0;
								this.attacker[this.attacker[this.sequence].targetIndex].statusId[6] = -1;
								break;

							case 14:
								// Raises charge to at least 144 and never lowers it.
								if (this.attacker[this.attacker[this.sequence].targetIndex].charge < 144) {
									this.attacker[this.attacker[this.sequence].targetIndex].charge = 144;
								}
								break;

							default:
								break;
						}
					}
				} else if (this.attacker[this.sequence].skillId == 11) {
					// revive with half hp and mp
					this.attacker[this.attacker[this.sequence].targetIndex].hp = (short) (this.attacker[this.attacker[this.sequence].targetIndex].maxHp
							* 50 / 100);
					this.attacker[this.attacker[this.sequence].targetIndex].mp = (short) (this.attacker[this.attacker[this.sequence].targetIndex].maxMp
							* 50 / 100);

					this.attacker[this.attacker[this.sequence].targetIndex].state = 4;
				}

				this.jobshow = 1;
				this.tipcount = 1;

				this.resetUnit(this.sequence, true);

				this.clearUnitAction(this.sequence, true);
				return;
			}
		} else {
			// all enemies
			if (this.attacker[this.sequence].targetMode == 2) {
				// targets must have room for every enemy. Filling by index keeps targets[i] in
				// step with enemies[i], flags[i] and cooldowns[i].
				for (int i = 0; i < this.enemies.length; i++) {
					this.attacker[this.sequence].targets[i] = this.enemies[i];
				}

				magicSkill = AppearEvent.ifscore((short) this.attacker[this.sequence].skillId);
				for (int i = 0; i < this.attacker[this.sequence].targets.length; i++) {
					if (this.attacker[this.sequence].flags[i]) {
						if (!magicSkill) {
							this.attacker[this.sequence].cooldowns[i] = (short) ((this.attacker[this.sequence].attack * 10
									- this.attacker[this.sequence].targets[i].defense * 5) / 2);
						} else {
							this.attacker[this.sequence].cooldowns[i] = (short) ((this.attacker[this.sequence].attack * 10
									- this.attacker[this.sequence].targets[i].magicDefense * 5) / 2);
						}
					}

					// In this branch every skill, 28 included, gets the floor of 10.
					if (this.attacker[this.sequence].cooldowns[i] < 10) {
						this.attacker[this.sequence].cooldowns[i] = 10;
					}
				}

				// Skills 29 and 23 keep their own position. Every other skill acts from the fixed
				// point (120, 160).
				if (this.attacker[this.sequence].skillId != 29 && this.attacker[this.sequence].skillId != 23) {
					this.attacker[this.sequence].posX = 120;
					this.attacker[this.sequence].posY = 160;
				}

				if (this.jobshow == 1) {
					this.jobshow = 2;

					this.attacker[this.sequence].state = AppearEvent.actionStateOf(this.attacker[this.sequence].skillId);

					for (int i = 0; i < this.attacker[this.sequence].effects.length; i++) {
						this.attacker[this.sequence].effects[i] = new Actor(this.effectTypeOf(this.attacker[this.sequence].skillId));

						if (this.attacker[this.sequence].skillId == 1 && i != 0) {
							this.attacker[this.sequence].effects[i] = new Actor((short) 350);
						}

						this.attacker[this.sequence].effects[i].init(this.player.resources);

						if (this.attacker[this.sequence].effects[i].kind != 271
								&& this.attacker[this.sequence].effects[i].kind != 275
								&& this.attacker[this.sequence].effects[i].kind != 290
								&& this.attacker[this.sequence].effects[i].kind != 350) {
							if (this.attacker[this.sequence].effects[i].kind == 292) {
								this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
										this.attacker[this.sequence].effects[i].kind, 240);
							} else if (this.attacker[this.sequence].effects[i].kind == 288) {
								// Kind 288 is spread across the enemies by slot index through
								// positionX.
								this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
										this.attacker[this.sequence].effects[i].kind, AppearEvent.positionX(i));
							}
						} else {
							this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
									this.attacker[this.sequence].effects[i].kind, 0);
						}

						if (this.attacker[this.sequence].effects[i].kind != 271
								&& this.attacker[this.sequence].effects[i].kind != 275
								&& this.attacker[this.sequence].effects[i].kind != 288
								&& this.attacker[this.sequence].effects[i].kind != 290
								&& this.attacker[this.sequence].effects[i].kind != 350) {
							if (this.attacker[this.sequence].effects[i].kind == 292) {
								// random height inside the enemy area
								this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
										this.attacker[this.sequence].effects[i].kind,
										ScreenLayout.areas[0][1] - 50 + CraftPanel.random(ScreenLayout.areas[2][1] - 100));
							}
						} else {
							this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
									this.attacker[this.sequence].effects[i].kind, 0);
						}

						if (this.attacker[this.sequence].skillId == 29) {
							// enemyCount is static and bounds this loop and the gauge loop below.
							// It must not exceed enemies.length or the sizes of targetIds, flags
							// and valuedamage.
							for (int j = 0; j < enemyCount; j++) {
								if (this.attacker[this.sequence].flags[j]) {
									if (this.enemies[j].gauge >= 108) {
										this.attacker[this.sequence].targetIds[j] = (short) ((this.enemies[j].gauge - 108) / 5);
									} else {
										this.attacker[this.sequence].targetIds[j] = (short) ((this.enemies[j].gauge - (this.enemies[j].gauge - 10)) / 5);
									}

									this.valuedamage[j] = (short) (this.enemies[j].gauge - 10);
									if (this.valuedamage[j] < 0) {
										this.valuedamage[j] = 0;
									}
								}
							}
						}
					}
				}

				this.playSkillEffect(true);

				this.resetUnit(this.attacker[this.sequence].skillId, true);

				if (attackValid) {
					this.actionTimes++;
					if (this.actionTimes >= 10) {
						attackValid = false;
						updateCursor = true;
					}

					for (int i = 0; i < enemyCount; i++) {
						if (this.attacker[this.sequence].targetIds[i] != -1) {
							if (this.enemies[i].gauge >= 108) {
								this.enemies[i].gauge -= this.attacker[this.sequence].targetIds[i];
								if (this.enemies[i].gauge <= 108) {
									this.enemies[i].gauge = 108;
								}
							} else {
								this.enemies[i].gauge -= this.attacker[this.sequence].targetIds[i];
								if (this.enemies[i].gauge <= this.valuedamage[i]) {
									this.enemies[i].gauge = this.valuedamage[i];
								}
							}
						}
					}
				}

				if (updateCursor) {
					updateCursor = false;

					for (int i = 0; i < this.enemies.length; i++) {
						if (this.enemies[i].isAlive()) {
							if (this.attacker[this.sequence].flags[i]) {
								this.enemies[i].hp -= this.attacker[this.sequence].cooldowns[i];

								if (this.attacker[this.sequence].skillId == 29 && this.enemies[i].gauge >= 108) {
									// For skill 29 targets at 108 or above, the gauge restarts
									// with step = 1080000/(speed*1000). For example, speed 10
									// gives 108. speed must not be 0.
									this.enemies[i].gaugeStep = (short) (1080000 / (this.enemies[i].speed * 1000));
									this.enemies[i].gaugeTimer = 0;

									this.enemies[i].waitTimer = 0;

									this.enemies[i].gaugeTimer = 0;
									this.enemies[i].waiting = false;
									this.enemies[i].gauge = 108;
								}
							}

							// The status roll runs for every living enemy, whether or not flags[i]
							// is set.
							if (rollChance(this.attacker[this.sequence].bodyHeight)) {
								this.enemies[i].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

								this.enemies[i].statusId[this.attacker[this.sequence].statusSlot] = this.attacker[this.sequence].statusSlot;
								this.enemies[i].statusDuration[this.attacker[this.sequence].statusSlot] = 540;
							}
						}
					}

					this.jobshow = 1;
					this.tipcount = 1;

					this.resetUnit(this.sequence, true);

					this.clearUnitAction(this.sequence, true);

					// The attacker itself is skipped, and only living targets get state 4.
					for (int i = 0; i < this.attacker[this.sequence].targets.length; i++) {
						if (this.attacker[this.sequence].targets[i] != this.attacker[this.sequence]
								&& this.attacker[this.sequence].targets[i].isAlive()) {
							this.attacker[this.sequence].targets[i].state = 4;
						}
					}
					return;
				}
				return;
			}

			// all allies
			if (this.attacker[this.sequence].targetMode == 3) {
				if (this.jobshow == 1) {
					this.jobshow = 2;

					this.attacker[this.sequence].state = AppearEvent.actionStateOf(this.attacker[this.sequence].skillId);

					// There is one effect per party member, so effects must hold at least
					// attacker.length entries. For kinds 279 and 291, effect i is placed on ally
					// i.
					for (int i = 0; i < this.attacker.length; i++) {
						this.attacker[this.sequence].effects[i] = new Actor(this.effectTypeOf(this.attacker[this.sequence].skillId));
						this.attacker[this.sequence].effects[i].init(this.player.resources);

						if (this.attacker[this.sequence].effects[i].kind != 279
								&& this.attacker[this.sequence].effects[i].kind != 291) {
							if (this.attacker[this.sequence].effects[i].kind == 273
									|| this.attacker[this.sequence].effects[i].kind == 274
									|| this.attacker[this.sequence].effects[i].kind == 300) {
								this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
										this.attacker[this.sequence].effects[i].kind, 0);
							}
						} else {
							this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
									this.attacker[this.sequence].effects[i].kind, this.attacker[i].posX);
						}

						if (this.attacker[this.sequence].effects[i].kind != 279
								&& this.attacker[this.sequence].effects[i].kind != 291) {
							if (this.attacker[this.sequence].effects[i].kind == 273
									|| this.attacker[this.sequence].effects[i].kind == 274
									|| this.attacker[this.sequence].effects[i].kind == 300) {
								this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
										this.attacker[this.sequence].effects[i].kind, 0);
							}
						} else {
							this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
									this.attacker[this.sequence].effects[i].kind, this.attacker[i].posY);
						}
					}
				}

				this.playSkillEffect(true);

				if (attackValid) {
					this.actionTimes++;
					if (this.actionTimes >= 10) {
						attackValid = false;
						updateCursor = true;
					}
				}

				if (!updateCursor) {
					return;
				}
				updateCursor = false;

				// Skill 25 with a non-immune first enemy only pays mpCost and sets tipcount to 13.
				// It returns without closing the action, so jobshow stays 2.
				if (this.attacker[this.sequence].skillId == 25 && !this.enemies[0].immune) {
					this.attacker[this.sequence].mp -= this.attacker[this.sequence].mpCost;

					this.tipcount = 13;
					return;
				}

				for (int i = 0; i < this.attacker.length; i++) {
					if (this.attacker[this.sequence].skillId == 10) {
						if (this.attacker[i].isAlive()) {
							// Heals 30% of maxHp plus healBonus, capped at maxHp. For example,
							// maxHp 200 and bonus 5 give +65.
							this.attacker[i].hp += this.attacker[i].maxHp * 30 / 100
									+ this.attacker[this.sequence].healBonus;
							if (this.attacker[i].hp > this.attacker[i].maxHp) {
								this.attacker[i].hp = this.attacker[i].maxHp;
							}

							System.out.println("---------------running role"
									+ this.sequence
									+ " own skill use "
									+ this.attacker[this.sequence].skillId
									+ "-------------");
						}
					} else if (this.attacker[this.sequence].skillId == 7) {
						if (this.attacker[i].isAlive()) {
							// statusId uses the fixed slot 3, while timer and duration use the
							// caster's statusSlot. Strength gains 30 on every cast.
							this.attacker[i].statusId[3] = 3;

							this.attacker[i].strength += 30;

							this.attacker[i].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

							this.attacker[i].statusDuration[this.attacker[this.sequence].statusSlot] = 540;
						}
					} else if (this.attacker[this.sequence].skillId == 15) {
						if (this.attacker[i].isAlive()) {
							this.attacker[i].statusId[4] = 4;

							// Defense gains 20 on every cast.
							this.attacker[i].defense += 20;

							this.attacker[i].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

							this.attacker[i].statusDuration[this.attacker[this.sequence].statusSlot] = 540;
						}
					} else if (this.attacker[this.sequence].skillId == 31 && this.attacker[i].isAlive()) {
						this.attacker[i].statusId[5] = 5;

						// The speed status lasts 180 instead of 540.
						this.attacker[i].speed += 10;

						this.attacker[i].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

						this.attacker[i].statusDuration[this.attacker[this.sequence].statusSlot] = 180;
					}
				}
			} else {
				// self
				if (this.jobshow == 1) {
					this.jobshow = 2;

					this.attacker[this.sequence].state = AppearEvent.actionStateOf(this.attacker[this.sequence].skillId);

					for (int i = 0; i < this.attacker[this.sequence].effects.length; i++) {
						this.attacker[this.sequence].effects[i] = new Actor(this.effectTypeOf(this.attacker[this.sequence].skillId));
						this.attacker[this.sequence].effects[i].init(this.player.resources);

						this.attacker[this.sequence].effects[i].posX = AppearEvent.effectX(
								this.attacker[this.sequence].effects[i].kind,
								this.attacker[this.sequence].posX);

						this.attacker[this.sequence].effects[i].posY = AppearEvent.effectY(
								this.attacker[this.sequence].effects[i].kind,
								this.attacker[this.sequence].posY);
					}
				}

				this.playSkillEffect(true);

				// Self skills do no attackValid counting, so they resolve only once updateCursor
				// is already true.
				if (!updateCursor) {
					return;
				}
				updateCursor = false;

				if (this.attacker[this.attacker[this.sequence].targetIndex].isAlive()) {
					switch (this.attacker[this.sequence].skillId) {
						case 3:
							if (rollChance(this.attacker[this.sequence].bodyHeight)) {
								// The bonus is added only when the status is not already set, so a
								// recast refreshes the timer without stacking.
								if (this.attacker[this.sequence].statusId[3] != 3) {
									this.attacker[this.sequence].strength += 30;
								}

								this.attacker[this.sequence].statusId[3] = 3;

								this.attacker[this.sequence].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

								this.attacker[this.sequence].statusDuration[this.attacker[this.sequence].statusSlot] = 540;
							}
							break;

						case 4:
							if (rollChance(this.attacker[this.sequence].bodyHeight)) {
								if (this.attacker[this.sequence].statusId[4] != 4) {
									this.attacker[this.sequence].defense += 20;
								}

								this.attacker[this.sequence].statusId[4] = 4;

								this.attacker[this.sequence].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

								this.attacker[this.sequence].statusDuration[this.attacker[this.sequence].statusSlot] = 540;
							}
							break;

						case 27:
							if (rollChance(this.attacker[this.sequence].bodyHeight)) {
								if (this.attacker[this.sequence].statusId[5] != 5) {
									this.attacker[this.sequence].speed += 10;
								}
								this.attacker[this.sequence].statusId[5] = 5;

								this.attacker[this.sequence].statusTimer[this.attacker[this.sequence].statusSlot] = 0;

								this.attacker[this.sequence].statusDuration[this.attacker[this.sequence].statusSlot] = 180;
							}
							break;

						default:
							break;
					}
					System.out.println("---------------running role"
							+ this.sequence
							+ " own skill use "
							+ this.attacker[this.sequence].skillId
							+ "on role"
							+ this.attacker[this.sequence].targetIndex
							+ "-------------");
				}
			}

			// Shared close for the all-ally and self branches. jobshow 1 lets the next action
			// build its effects again.
			this.jobshow = 1;
			this.tipcount = 1;

			this.resetUnit(this.sequence, true);

			this.clearUnitAction(this.sequence, true);
		}
	}

}
