public final class BattleScreen {

    private static final int PHASE_ATTACK = 2;
    private static final int PHASE_HIT_REACTION = 5;
    private static final int PHASE_STUNNED = 11;
    private static final int PHASE_BUFF = 12;

    private static final int VISUAL_FROZEN_ALT = 3;

    private static final int ACTION_MELEE = 1;
    private static final int ACTION_BUFF_AREA = 6;
    private static final int ACTION_AOE = 5;
    private static final int ACTION_BUFF = 12;
    private static final int ACTION_GROWTH = 13;
    private static final int ACTION_HEAL = 20;
    private static final int ACTION_TRANSFORM_A = 30;
    private static final int ACTION_TRANSFORM_B = 29;
    private static final int ACTION_TRANSFORM_C = 26;
    private static final int ACTION_TRANSFORM_D = 16;
    private static final int ACTION_UNIT_BUFF_A = 17;
    private static final int ACTION_UNIT_BUFF_B = 18;
    private static final int ACTION_UNIT_BUFF_C = 19;
    private static final int ACTION_UNIT_BUFF_D = 21;
    private static final int ACTION_UNIT_BUFF_E = 23;
    private static final int ACTION_UNIT_BUFF_F = 24;

    private static final int ACTION_ENEMY_SUMMON = 53;
    private static final int ACTION_ENEMY_BUFF = 54;
    private static final int ACTION_ENEMY_CHANNEL = 56;
    private static final int ACTION_AURA_A = 34;
    private static final int ACTION_AURA_B = 60;
    private static final int ACTION_HEAL_SELF = 48;
    private static final int ACTION_HEAL_SELF_2 = 61;
    private static final int ACTION_DAMAGE_UP = 40;
    private static final int ACTION_DAMAGE_UP_2 = 62;
    private static final int ACTION_HEAL_LINE = 63;
    private static final int ACTION_DOUBLE_HIT = 65;
    private static final int ACTION_SPELL_A = 32;
    private static final int ACTION_SPELL_B = 66;
    private static final int ACTION_SPELL_C = 45;
    private static final int ACTION_SPELL_D = 67;
    private static final int ACTION_PROJECTILE_A = 39;
    private static final int ACTION_PROJECTILE_B = 68;
    private static final int ACTION_BEAM = 33;
    private static final int ACTION_BEAM_B = 69;
    private static final int ACTION_BARRIER = 38;
    private static final int ACTION_BARRIER_B = 70;
    private static final int ACTION_BURST = 41;
    private static final int ACTION_BURST_B = 42;
    private static final int ACTION_BURST_C = 43;
    private static final int ACTION_EXPLOSION = 44;
    private static final int ACTION_LIGHT = 46;

    public int[] imageIds = null;
    public int activeIndex;
    public Actor[] units = null;
    private int enemyIndex;
    private Actor[] enemies = null;

    private byte phase2;
    public static boolean battleOver;

    private short[] minHp;

    public short maxHp;
    public static int[] frameCounters;
    public static int tickCount;
    public boolean dirty;

// Picks the animation for an actor's current state, depending on the actor's kind range.
public static void remapCode(Actor entity) {
	// The kind ranges 270 to 305, 0 to 99 and 350 do not overlap, so at most one block runs. A
	// state with no entry leaves the current animation as it is.
	if (entity.kind>=270 && entity.kind<=305) {
		if (entity.state == PHASE_ATTACK) entity.setAnimation(1);
		else if (entity.state == 13) entity.setAnimation(2);
		else if (entity.state == 14) entity.setAnimation(3);
		else if (entity.state == 15) entity.setAnimation(4);
		else if (entity.state == 16) entity.setAnimation(5);
		else if (entity.state == PHASE_HIT_REACTION) entity.setAnimation(6);
		else if (entity.state == PHASE_BUFF) entity.setAnimation(9);
		else if (entity.state == 7) entity.setAnimation(10);
		else if (entity.state == 8) entity.setAnimation(11);
		else if (entity.state == 9) entity.setAnimation(12);
		else if (entity.state == 10) entity.setAnimation(13);
	}
	if (entity.kind>=0 && entity.kind<=99) {
		if (entity.state == 4) entity.setAnimation(1);
		else if (entity.state == PHASE_HIT_REACTION) entity.setAnimation(6);
		else if (entity.state == 6) entity.setAnimation(7);
		else if (entity.state == PHASE_STUNNED) entity.setAnimation(8);
		else if (entity.state == PHASE_BUFF) entity.setAnimation(9);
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
		if (entity.state == PHASE_ATTACK) entity.setAnimation(1);
		else if (entity.state == 7) entity.setAnimation(10);
		else if (entity.state == 8) entity.setAnimation(11);
	}
}
// Marks the targets of the current attack as hit once the tick counter is inside the attack's hit window.
private void applyEffect(byte effId, boolean isTowerAttack) {
	// When true, the active unit attacks and its flagged enemies are marked. When false,
	// enemies[enemyIndex] is the attacker and marks its allies entries.
	if (isTowerAttack) {
		if (effId==0) {
			// For effect 0 the hit depends on the first child's horizontal position, not on the
			// tick: it lands while posX is between 10 and 30 inclusive.
			if (units[activeIndex].children[0].posX<=30 && units[activeIndex].children[0].posX>=10) markFirstTarget();
		} else {
			// The unit's actionType is checked before effId, so actions 1, 2 and 6 use these
			// timings whatever effId is passed.
			if (units[activeIndex].actionType==ACTION_MELEE) {
				// Equality windows fire on a single tick, so tickCount has to pass through exactly
				// that value for the hit to register.
				if (tickCount==20) markAllTargets();
			} else if (units[activeIndex].actionType==2) {
				if (tickCount==19) markFirstTarget();
			} else if (units[activeIndex].actionType==ACTION_BUFF_AREA) {
				if (tickCount==19) markFirstTarget();
			} else if (effId==ACTION_AOE) {
				// Ranges are inclusive: 22 to 60 marks targets on 39 consecutive ticks. Setting
				// the same state again on later ticks changes nothing further.
				if (tickCount>=22 && tickCount<=60) markAllTargets();
			} else if (effId==ACTION_BUFF) {
				if (tickCount==12) markFirstTarget();
			} else if (effId==ACTION_GROWTH) {
				if (tickCount>=12 && tickCount<=14) markFirstTarget();
			} else if (effId==ACTION_TRANSFORM_D) {
                if (tickCount>=26 && tickCount<=33) markFirstTarget();
            } else if (effId==ACTION_UNIT_BUFF_A) {
				if (tickCount==35) markFirstTarget();
			} else if (effId==ACTION_UNIT_BUFF_B) {
				if (tickCount>=30 && tickCount<=33) markFirstTarget();
			} else if (effId==ACTION_UNIT_BUFF_C) {
				if (tickCount>=34 && tickCount<=38) markFirstTarget();
			} else if (effId==ACTION_HEAL) {
				if (tickCount>=33 && tickCount<=34) markAllTargets();
			} else if (effId==ACTION_UNIT_BUFF_D) {
				if (tickCount==28) markFirstTarget();
			} else if (effId==ACTION_UNIT_BUFF_E) {
				if (tickCount>=35 && tickCount<=107) markAllTargets();
			} else if (effId==ACTION_UNIT_BUFF_F) {
				if (tickCount==28) markFirstTarget();
			} else if (effId==ACTION_TRANSFORM_B) {
				// No tick window here: every flagged live target is marked on each call until
				// battleOver is set.
				if (!battleOver) markAllTargets();
			} else if (effId==ACTION_TRANSFORM_A) {
				if (tickCount>=45 && tickCount<=47) markFirstTarget();
			} else if (effId==ACTION_TRANSFORM_C) {
				if (tickCount>=17 && tickCount<=30) markAllTargets();
			}
		}
	} else {
		if (enemies[enemyIndex].actionType==ACTION_ENEMY_SUMMON) {
			if (tickCount==11) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_ENEMY_BUFF) {
			if (tickCount>=52 && tickCount<=56) {
				for (int i=0;i<enemies[enemyIndex].allies.length;++i) {
					// The attacker can appear in its own allies array; it is skipped so it never
					// marks itself. flags is indexed in parallel with allies.
					if (enemies[enemyIndex].allies[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].flags[i] && enemies[enemyIndex].allies[i].isAlive()) {
						// Targets in subState VISUAL_FROZEN_ALT get state 6 instead of
						// PHASE_STUNNED. For kinds 0 to 99, remapCode shows 6 as animation 7 and
						// 11 as animation 8.
						if (enemies[enemyIndex].allies[i].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[i].state = PHASE_STUNNED;
						else enemies[enemyIndex].allies[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==ACTION_ENEMY_CHANNEL) {
			if (tickCount==11) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==58) {
			// Action 58 hits allies[0] on ticks 1 through 50 without consulting flags[0].
			if (tickCount>0 && tickCount<=50 && enemies[enemyIndex].allies[0]!=enemies[enemyIndex]) {
				if (enemies[enemyIndex].allies[0].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[0].state = PHASE_STUNNED;
				else enemies[enemyIndex].allies[0].state = 6;
			}
		} else if (enemies[enemyIndex].actionType==ACTION_AURA_A || enemies[enemyIndex].actionType==ACTION_AURA_B) {
			if (tickCount>=10 && tickCount<=18) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_HEAL_SELF || enemies[enemyIndex].actionType==ACTION_HEAL_SELF_2) {
			if (tickCount>=8 && tickCount<=28) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_DAMAGE_UP || enemies[enemyIndex].actionType==ACTION_DAMAGE_UP_2 ) {
			if (tickCount>=26 && tickCount<=50) {
				for (int i=0;i<enemies[enemyIndex].allies.length;++i) {
					if (enemies[enemyIndex].allies[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].flags[i] && enemies[enemyIndex].allies[i].isAlive()) {
						if (enemies[enemyIndex].allies[i].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[i].state = PHASE_STUNNED;
						else enemies[enemyIndex].allies[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==ACTION_HEAL_LINE) {
			if (tickCount>=20 && tickCount<=28) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_DOUBLE_HIT) {
			if (tickCount>=25 && tickCount<=60) {
				for (int i=0;i<enemies[enemyIndex].allies.length;++i) {
					if (enemies[enemyIndex].allies[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].flags[i] && enemies[enemyIndex].allies[i].isAlive()) {
						if (enemies[enemyIndex].allies[i].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[i].state = PHASE_STUNNED;
						else enemies[enemyIndex].allies[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==ACTION_SPELL_A || enemies[enemyIndex].actionType==ACTION_SPELL_B)	{
			if (tickCount>=9 && tickCount<=15) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_SPELL_C || enemies[enemyIndex].actionType==ACTION_SPELL_D) {
			if (tickCount>=20 && tickCount<=38) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_PROJECTILE_A || enemies[enemyIndex].actionType==ACTION_PROJECTILE_B) {
			if (tickCount>=73 && tickCount<=97) {
				for (int i=0;i<enemies[enemyIndex].allies.length;++i) {
					if (enemies[enemyIndex].allies[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].flags[i] && enemies[enemyIndex].allies[i].isAlive()) {
						if (enemies[enemyIndex].allies[i].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[i].state = PHASE_STUNNED;
						else enemies[enemyIndex].allies[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==ACTION_BEAM || enemies[enemyIndex].actionType==ACTION_BEAM_B) {
			if (tickCount>=17 && tickCount<=25) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_BURST || enemies[enemyIndex].actionType==ACTION_BURST_B || enemies[enemyIndex].actionType==ACTION_BURST_C) {
			if (tickCount>=12 && tickCount<=16) markSelfTarget();
		} else if (enemies[enemyIndex].actionType==ACTION_LIGHT) {
			// ACTION_LIGHT also requires flags[0], so an unflagged first target is not hit.
			if (tickCount>=9 && tickCount<=13 && enemies[enemyIndex].allies[0]!=enemies[enemyIndex] && enemies[enemyIndex].flags[0] ) {
				if (enemies[enemyIndex].allies[0].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[0].state = PHASE_STUNNED;
				else enemies[enemyIndex].allies[0].state = 6;
			}
		} else if (enemies[enemyIndex].actionType==ACTION_BARRIER || enemies[enemyIndex].actionType==ACTION_BARRIER_B) {
			if (tickCount>=60 && tickCount<=87) {
				for (int i=0;i<enemies[enemyIndex].allies.length;++i) {
					if (enemies[enemyIndex].allies[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].flags[i] && enemies[enemyIndex].allies[i].isAlive()) {
						if (enemies[enemyIndex].allies[i].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[i].state = PHASE_STUNNED;
						else enemies[enemyIndex].allies[i].state = 6;
					}
				}
			}
		} else if (enemies[enemyIndex].actionType==ACTION_EXPLOSION) {
			if (tickCount>=15 && tickCount<=30) {
				for (int i=0;i<enemies[enemyIndex].allies.length;++i) {
					if (enemies[enemyIndex].allies[i]==enemies[enemyIndex]) continue;
					if (enemies[enemyIndex].flags[i] && enemies[enemyIndex].allies[i].isAlive()) {
						if (enemies[enemyIndex].allies[i].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[i].state = PHASE_STUNNED;
						else enemies[enemyIndex].allies[i].state = 6;
					}
				}
			}
		}
	}
}
private void markFirstTarget() {
	// Only the first target is considered. Unlike markSelfTarget, it always gets PHASE_STUNNED
	// whatever its subState, with no alive check.
	if (units[activeIndex].allies[0]!=units[activeIndex] && units[activeIndex].flags[0]) {
		units[activeIndex].allies[0].state = PHASE_STUNNED;
	}
}
private void markAllTargets() {
	for (int i=0;i<enemies.length;++i) {
		// flags is read with indexes of the enemies array, so it must be at least enemies.length
		// long. Dead enemies are left untouched.
		if (units[activeIndex].flags[i] && enemies[i].isAlive()) {
			enemies[i].state = PHASE_STUNNED;
		}
	}
}
private void markSelfTarget() {
	if (enemies[enemyIndex].allies[0]!=enemies[enemyIndex] && enemies[enemyIndex].flags[0]) {
		if (enemies[enemyIndex].allies[0].subState!=VISUAL_FROZEN_ALT) enemies[enemyIndex].allies[0].state = PHASE_STUNNED;
		else enemies[enemyIndex].allies[0].state = 6;
	}
}
/**
 * Settles the actor targeted by the current attacker. With a tower target it is enemies[priority
 * of the active unit]; otherwise it is units[priority of the current enemy]. sellValue and
 * initialDelay are zeroed and goldCost is recomputed.
 */
private void resetTimers(boolean isTowerTarget) {
	if (isTowerTarget) {
		if (enemies[units[activeIndex].priority].score>=108) {
			// Once the score reaches the 108 cap, goldCost comes from the capped value: 10800*100
			// = 1,080,000, so with maxRange 60 it is 1,080,000 / 60,000 = 18. maxRange must be
			// nonzero or the division throws ArithmeticException.
			int scrapVisual = 10800*100;
			enemies[units[activeIndex].priority].goldCost = (short) (scrapVisual/(enemies[units[activeIndex].priority].maxRange*1000));

			enemies[units[activeIndex].priority].sellValue = 0;

			enemies[units[activeIndex].priority].initialDelay = 0;

			enemies[units[activeIndex].priority].visible = false;
			enemies[units[activeIndex].priority].score = 108;
			return;
		}
		// Kind 98 keeps its goldCost, sellValue, delay and visibility below the cap; only the
		// score clamp below still applies to it.
		if (enemies[units[activeIndex].priority].kind!=98) {
			// minHp[0] is a short widened to int, so even 32767*10000 fits in an int. The quotient
			// is cast back to short and wraps above 32767, for example with maxRange 1. With
			// minHp[0] = 54 and maxRange 60, goldCost is 540,000 / 60,000 = 9.
			int scrapVisual = (int) (minHp[0]*10000);
			enemies[units[activeIndex].priority].goldCost = (short) (scrapVisual/(enemies[units[activeIndex].priority].maxRange*1000));

			enemies[units[activeIndex].priority].sellValue = 0;

			enemies[units[activeIndex].priority].initialDelay = 0;

			enemies[units[activeIndex].priority].visible = false;
		}
		// Negative scores are clamped to 0.
		if (enemies[units[activeIndex].priority].score<=0) {
			enemies[units[activeIndex].priority].score = 0;
			return;
		}
	} else {
		// Mirror of the tower branch for the unit targeted by the current enemy. At or above 108,
		// spawnDelay is clamped to 108 and the method returns before the regular update.
		if (units[enemies[enemyIndex].priority].spawnDelay>=108) {
			int scrapVisual = 10800*100;
			units[enemies[enemyIndex].priority].goldCost = (short) (scrapVisual/(units[enemies[enemyIndex].priority].maxRange*1000));

			units[enemies[enemyIndex].priority].sellValue = 0;

			units[enemies[enemyIndex].priority].initialDelay = 0;

			units[enemies[enemyIndex].priority].alive = false;
			units[enemies[enemyIndex].priority].spawnDelay = 108;
			// State 4 is what remapCode turns into animation 1 for kinds 0 to 99. subState is
			// cleared so the frozen variant no longer applies.
			units[enemies[enemyIndex].priority].state = 4;
			units[enemies[enemyIndex].priority].subState = 0;
			return;
		}
		int scrapVisual = minHp[0]*10000;
		units[enemies[enemyIndex].priority].goldCost = (short) (scrapVisual/(units[enemies[enemyIndex].priority].maxRange*1000));

		units[enemies[enemyIndex].priority].sellValue = 0;

		units[enemies[enemyIndex].priority].initialDelay = 0;

		units[enemies[enemyIndex].priority].alive = false;
		// Clamped after alive is cleared, so a negative spawnDelay never survives this call.
		if (units[enemies[enemyIndex].priority].spawnDelay<=0) {
			units[enemies[enemyIndex].priority].spawnDelay = 0;
		}
	}
}
}
