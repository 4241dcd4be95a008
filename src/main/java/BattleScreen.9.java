/**
 * Holds the actor arrays for a battle; applySkill writes one skill's fixed parameters into a
 * single actor in one of them.
 */
public final class BattleScreen {

    public int[] imageIds = null;
    /**
     * Indexed by actorIndex for skill types 0-31. It must be allocated and hold an Actor at that
     * index before applySkill is called with such a type, or the first write throws
     * NullPointerException or ArrayIndexOutOfBoundsException.
     */
    public Actor[] units = null;

    private int enemyIndex;

    /**
     * Indexed by actorIndex for skill types 32 and above, with the same requirement as units.
     */
    private Actor[] enemies = null;

    public boolean dirty;

    // Sets up the skill parameters of an actor: skills 0-31 belong to the player's units, 32 and above to enemies.
    private void applySkill(int actorIndex, byte skillType) {
        // Runs before the switch, so every call is printed to standard output, including types
        // that have no case.
        System.out.println(new StringBuffer("currentSkill = ").append(skillType).toString());
        // Every handled case writes the same eight fields (level, active, phase, attackDelay,
        // bodyWidth, bodyHeight, laneIndex, timer), so nothing from a previously applied skill
        // survives on that actor. Any type without a case, including negative values of the signed
        // byte, falls to default and changes neither array.
        switch(skillType) {

        case 0:
            // Player skills take their level from SkillTable by skill type; widening the byte to
            // short keeps 0-31 unchanged.
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            // The product is formed before the division, so truncation happens once at the end:
            // maxAttack 47 gives 6110 / 100 = 61. The short cast keeps only the low 16 bits, so a
            // result above 32767 wraps to a negative timer.
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 130 / 100);
            break;
        case 1:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 8;
            units[actorIndex].bodyWidth = 8;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            // Multiplying by 100 and dividing by 100 leaves the value unchanged except for the
            // short cast.
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 100 / 100);
            break;
        case 2:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 12;
            units[actorIndex].bodyWidth = 9;
            units[actorIndex].bodyHeight = 5;
            units[actorIndex].laneIndex = 2;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 150 / 100);
            break;
        case 3:
            // Skills 3 and 4 differ only in laneIndex, 3 versus 4; both leave timer at 0, so it
            // does not depend on either stat.
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 4;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 0;
            units[actorIndex].bodyHeight = 10;
            units[actorIndex].laneIndex = 3;
            units[actorIndex].timer = 0;
            break;
        case 4:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 4;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 0;
            units[actorIndex].bodyHeight = 10;
            units[actorIndex].laneIndex = 4;
            units[actorIndex].timer = 0;
            break;
        case 5:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 5;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 160 / 100);
            break;
        case 6:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 12;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 180 / 100);
            break;
        case 7:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 3;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 10;
            units[actorIndex].laneIndex = 3;
            units[actorIndex].timer = 0;
            break;
        case 8:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 1;
            units[actorIndex].attackDelay = 8;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 9:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 1;
            units[actorIndex].attackDelay = 9;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 10:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 3;
            units[actorIndex].attackDelay = 6;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 11:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 1;
            units[actorIndex].attackDelay = 5;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 12:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 8;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 120 / 100);
            break;
        case 13:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 12;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            // This timer scales maxSpeed rather than maxAttack, e.g. maxSpeed 20 gives 20 * 180 /
            // 100 = 36. Cases from here on mix both stats, so check which one a case reads before
            // copying it.
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 180 / 100);
            break;
        case 14:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 1;
            units[actorIndex].attackDelay = 9;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 15:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 3;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 10;
            units[actorIndex].laneIndex = 4;
            units[actorIndex].timer = 0;
            break;
        case 16:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 130 / 100);
            break;
        case 17:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 1;
            units[actorIndex].laneIndex = 1;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 110 / 100);
            break;
        case 18:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 1;
            units[actorIndex].laneIndex = 2;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 120 / 100);
            break;
        case 19:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 180 / 100);
            break;
        case 20:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 6;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 3;
            units[actorIndex].laneIndex = 1;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 140 / 100);
            break;
        case 21:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 8;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 120 / 100);
            break;
        case 22:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 5;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 1;
            units[actorIndex].laneIndex = 2;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 150 / 100);
            break;
        case 23:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxSpeed * 200 / 100);
            break;
        case 24:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 9;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 120 / 100);
            break;
        case 25:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 3;
            units[actorIndex].attackDelay = 20;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 26:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 6;
            units[actorIndex].bodyWidth = 8;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = (short) (units[actorIndex].maxAttack * 80 / 100);
            break;
        case 27:
            // The only player skill whose level does not come from SkillTable: it is 30% of range,
            // truncated, so range 55 gives 1650 / 100 = 16. Since 27 lies in 0-30, the halving at
            // the end can reduce this further to 8.
            units[actorIndex].level = (short) (units[actorIndex].range * 30 / 100);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 4;
            units[actorIndex].attackDelay = 9;
            units[actorIndex].bodyWidth = 0;
            units[actorIndex].bodyHeight = 10;
            units[actorIndex].laneIndex = 5;
            units[actorIndex].timer = 0;
            break;
        case 28:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 8;
            units[actorIndex].bodyWidth = 2;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            units[actorIndex].timer = 0;
            break;
        case 29:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 2;
            units[actorIndex].attackDelay = 7;
            units[actorIndex].bodyWidth = 8;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            // Copies maxAttack as it is, with no scaling and no cast.
            units[actorIndex].timer = units[actorIndex].maxAttack;
            break;
        case 30:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 0;
            units[actorIndex].attackDelay = 8;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 0;
            units[actorIndex].laneIndex = -1;
            // A fixed timer that ignores both maxAttack and maxSpeed.
            units[actorIndex].timer = 500;
            break;
        case 31:
            units[actorIndex].level = SkillTable.getSkillLevel((short) skillType);
            units[actorIndex].active = 1;
            units[actorIndex].phase = 3;
            units[actorIndex].attackDelay = 15;
            units[actorIndex].bodyWidth = 10;
            units[actorIndex].bodyHeight = 10;
            units[actorIndex].laneIndex = 5;
            units[actorIndex].timer = 0;
            break;
        case 32:
            // Enemy levels are constants written per case rather than read from SkillTable, and
            // the halving after the switch never applies to them.
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[enemyIndex].maxSpeed * 130 / 100);
            break;
        case 33:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 2;
            enemies[actorIndex].laneIndex = 1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 110 / 100);
            break;
        case 34:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 1;
            enemies[actorIndex].laneIndex = 2;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 120 / 100);
            break;
        case 35:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 10;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 10;
            enemies[actorIndex].laneIndex = 0;
            enemies[actorIndex].timer = 0;
            break;
        case 36:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            // This attackDelay of 100 is far above every other case, which stay between 4 and 30.
            enemies[actorIndex].attackDelay = 100;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 10;
            enemies[actorIndex].laneIndex = 6;
            enemies[actorIndex].timer = 0;
            break;
        case 37:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = 0;
            break;
        case 38:
            enemies[actorIndex].level = 25;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 5;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 2;
            enemies[actorIndex].laneIndex = 1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 130 / 100);
            break;
        case 39:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 5;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 170 / 100);
            break;
        case 40:
            enemies[actorIndex].level = 30;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 5;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 3;
            enemies[actorIndex].laneIndex = 2;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 150 / 100);
            break;
        case 41:
            enemies[actorIndex].level = 10;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 15;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 110 / 100);
            break;
        case 42:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 10;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            // The factor is 70 plus a value from GameRandom.randomBelow(140), so the timer can
            // differ each time this skill is applied; with maxAttack 40 and a drawn 50 it is 40 *
            // 120 / 100 = 48.
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * (70 + GameRandom.randomBelow(140)) / 100);
            break;
        case 43:
            enemies[actorIndex].level = 25;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 7;
            enemies[actorIndex].bodyWidth = 7;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 130 / 100);
            break;
        case 44:
            enemies[actorIndex].level = 30;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 6;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 70 / 100);
            break;
        case 45:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 12;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 130 / 100);
            break;
        case 46:
            enemies[actorIndex].level = 40;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 4;
            enemies[actorIndex].bodyWidth = 7;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 120 / 100);
            break;
        case 47:
            enemies[actorIndex].level = 50;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 5;
            enemies[actorIndex].bodyWidth = 5;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 110 / 100);
            break;
        case 48:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 7;
            enemies[actorIndex].bodyHeight = 10;
            enemies[actorIndex].laneIndex = 0;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 100 / 100);
            break;
        case 49:
            enemies[actorIndex].level = 10;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            // Skills 49 and 50 differ only in laneIndex, 3 versus 4.
            enemies[actorIndex].laneIndex = 3;
            enemies[actorIndex].timer = 0;
            break;
        case 50:
            enemies[actorIndex].level = 10;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = 4;
            enemies[actorIndex].timer = 0;
            break;
        case 51:
            enemies[actorIndex].level = 5;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 10;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = 0;
            break;
        case 52:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 7;
            enemies[actorIndex].bodyWidth = 2;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = 0;
            break;
        case 53:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 30;
            enemies[actorIndex].bodyWidth = 9;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 140 / 100);
            break;
        case 54:
            enemies[actorIndex].level = 40;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 20;
            enemies[actorIndex].bodyWidth = 7;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 150 / 100);
            break;
        case 56:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 30;
            enemies[actorIndex].bodyWidth = 9;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 130 / 100);
            break;
        case 57:
            enemies[actorIndex].level = 40;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 15;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 170 / 100);
            break;
        case 58:
            enemies[actorIndex].level = 30;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 10;
            enemies[actorIndex].bodyWidth = 1;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = 0;
            break;
        case 59:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 10;
            enemies[actorIndex].laneIndex = 7;
            enemies[actorIndex].timer = 0;
            break;
        case 60:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 16;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 120 / 100);
            break;
        case 61:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 20;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 3;
            enemies[actorIndex].laneIndex = 0;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 130 / 100);
            break;
        case 62:
            enemies[actorIndex].level = 40;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 10;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 1;
            enemies[actorIndex].laneIndex = 2;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 150 / 100);
            break;
        case 63:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 25;
            enemies[actorIndex].bodyWidth = 9;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 120 / 100);
            break;
        case 64:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 20;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 10;
            enemies[actorIndex].laneIndex = 5;
            enemies[actorIndex].timer = 0;
            break;
        case 65:
            enemies[actorIndex].level = 40;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 10;
            enemies[actorIndex].bodyWidth = 8;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxAttack * 150 / 100);
            break;
        case 66:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 15;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 150 / 100);
            break;
        case 67:
            enemies[actorIndex].level = 20;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 20;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 130 / 100);
            break;
        case 68:
            enemies[actorIndex].level = 35;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 0;
            enemies[actorIndex].laneIndex = -1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 120 / 100);
            break;
        case 69:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 0;
            enemies[actorIndex].attackDelay = 15;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 2;
            enemies[actorIndex].laneIndex = 1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 110 / 100);
            break;
        case 70:
            enemies[actorIndex].level = 30;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 2;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 1;
            enemies[actorIndex].laneIndex = 1;
            enemies[actorIndex].timer = (short) (enemies[actorIndex].maxSpeed * 140 / 100);
            break;
        case 71:
            enemies[actorIndex].level = 15;
            enemies[actorIndex].active = 1;
            enemies[actorIndex].phase = 1;
            enemies[actorIndex].attackDelay = 8;
            enemies[actorIndex].bodyWidth = 10;
            enemies[actorIndex].bodyHeight = 10;
            enemies[actorIndex].laneIndex = 4;
            enemies[actorIndex].timer = 0;
            break;
        // Leaves the actor exactly as it was; the check below can still halve a level only for
        // types 0-30, and all of those are handled above.
        default:
            break;
        }
        // Placed after the switch so it halves the level just written; moved before it, the switch
        // would overwrite the result. It covers types 0-30 only, so skill 31 and all enemy skills
        // keep their full level. ActionTable.values[3] is read on every call, while units is
        // touched only when both conditions hold.
        if((ActionTable.values[3] == 7) && (skillType >= 0) && (skillType <= 30)) {
            // Integer division truncates, so a level of 15 becomes 7. The compound assignment
            // narrows back to the field's type without an explicit cast.
            units[actorIndex].level /= 2;
        }
    }
}
