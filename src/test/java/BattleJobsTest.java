import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * Battles as a user plays them from the start screen (jobs J13-J17): keys go to Game, Game drives
 * BattleScreen. Game.stage 0 meets BattleData.encounters[0] and GameCanvas.random is seeded, so
 * every run goes the same way; but for the tutorial's own test, the tutorial is marked done (flags 1-13).
 */
public class BattleJobsTest {
    private Play play;
    private BattleScreen battle;

    @After
    public void unpaid() {
        SmsBilling.service = new SmsBilling();
    }

    /** A new game on the start screen that will meet these enemy kinds. */
    private void newGame(long seed, int... kinds) {
        play = new Play();
        for (int i = 1; i <= 13; i++) {
            AchievementTable.flags[i] = 1;
        }
        GameCanvas.random = new Random(seed);
        BattleData.encounters[0] = new short[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            BattleData.encounters[0][i] = (short) kinds[i];
        }
    }

    /** Fire on the start screen starts the battle. */
    private void fight() {
        play.key(5);
        battle = play.game.battle;
        assertEquals(Game.BATTLE, play.game.state);
    }

    /** Ticks until the battle is in state s. */
    private void until(int s) {
        for (int t = 0; t < 2000 && battle.state != s; t++) {
            play.tick();
        }
        assertEquals(s, battle.state);
    }

    /** Attacks with every fighter (fire in the command cross and on the target) until the result. */
    private void attackUntilResult() {
        for (int t = 0; t < 3000 && battle.state != 13 && battle.state != 16; t++) {
            if (battle.state == 2 || battle.state == 3) {
                play.key(5);
            } else {
                play.tick();
            }
        }
    }

    private Actor[] enemies() throws Exception {
        return (Actor[]) field("enemies");
    }

    private Object menuField(String name) throws Exception {
        Field f = CraftPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(play.game.menu);
    }

    private Object field(String name) throws Exception {
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(battle);
    }

    private static int count(int id) {
        for (int i = 0; i < ActionTable.itemCount; i++) {
            if (ActionTable.items[i].id == id) {
                return ActionTable.items[i].count;
            }
        }
        return 0;
    }

    @Test
    public void battleWonByAttackingWritesRewardsAndReturnsToStart() {
        newGame(1, 30);
        ActionTable.exp[0] = 990;
        fight();
        attackUntilResult();
        assertEquals(13, battle.state);
        assertTrue(battle.won);
        // exp, gold and the drops of kind 30 (items 0 and 136) are written on entering the result
        assertEquals(2, ActionTable.level[0]);
        assertTrue(ActionTable.levelUp[0]);
        assertTrue(ActionTable.money >= 550 && ActionTable.money <= 650);
        assertEquals(6, count(0));
        assertEquals(1, count(136));
        // the reward text, then a level-up page per member that levelled, then the start screen
        while (play.game.state == Game.BATTLE) {
            play.key(5);
        }
        assertEquals(Game.FIELD, play.game.state);
        assertFalse(Game.inBattle);
    }

    @Test
    public void autoAttackActsWithoutKeysUntilFire() throws Exception {
        newGame(1, 30, 31);
        for (int m = 0; m < 2; m++) {
            ActionTable.maxHp[m] = 500;
            ActionTable.hp[m] = 500;
        }
        fight();
        until(2);
        play.key(3);
        Actor enemy = enemies()[0];
        short hp = enemy.hitPoints;
        // a plain attack, and now and then the fighter's first skill
        boolean skill = false;
        for (int t = 0; t < 2000 && (enemy.hitPoints == hp || !skill); t++) {
            play.tick();
            skill |= battle.state == 7;
        }
        assertTrue(enemy.hitPoints < hp);
        assertTrue(skill);
        // fire leaves auto-attack: the next fighter waits in the command cross again
        play.key(5);
        until(2);
    }

    @Test
    public void tutorialHintsPauseTheFirstBattleOfANewGame() {
        play = new Play();
        GameCanvas.random = new Random(1);
        BattleData.encounters[0] = new short[] {30};
        fight();
        int hints = 0;
        for (int t = 0; t < 5000 && play.game.state != Game.FIELD; t++) {
            if (play.game.state == Game.HINT) {
                // the battle stands still under the hint until fire
                short gauge = battle.units[0].partyGauge;
                play.tick();
                assertEquals(gauge, battle.units[0].partyGauge);
                hints++;
                play.key(5);
            } else if (play.game.state == Game.MENU || battle.state == 2 || battle.state == 3
                    || battle.state == 10 || battle.state == 13) {
                play.key(5);
            } else {
                play.tick();
            }
        }
        assertEquals(6, hints);
        assertTrue(battle.won);
        assertEquals(Game.FIELD, play.game.state);
    }

    @Test
    public void skillSpendsMpAndDealsDamage() throws Exception {
        newGame(2, 30);
        ActionTable.partySlots[1] = -1;
        ActionTable.memberCount = 1;
        fight();
        until(2);
        Actor hero = battle.units[0];
        Actor enemy = enemies()[0];
        short mp = hero.mp;
        short hp = enemy.hitPoints;
        play.keys(6, 5);
        assertEquals(10, battle.state);
        // the first row of the skill list: skill 0, one enemy
        play.key(5);
        assertEquals(3, battle.state);
        play.key(5);
        until(7);
        int damage = hero.damage[0];
        until(1);
        assertEquals(mp - SkillTable.mpCostOf((short) 0), hero.mp);
        assertTrue(damage > 10);
        assertEquals(hp - damage, enemy.hitPoints);
    }

    @Test
    public void healSkillWithoutBattleMpLeavesThePartyTable() throws Exception {
        newGame(2, 30);
        ActionTable.hp[0] = 50;
        short mp = ActionTable.mp[1];
        fight();
        until(2);
        while (battle.activeIndex != 1) {
            play.keys(4, 5);
            until(2);
        }
        // hero 1's battle MP runs short; the party table still holds the MP the battle began with
        battle.units[1].mp = 2;
        // skill, the third row of hero 1's list (skill 10, the whole party's heal), fire
        play.keys(6, 5, 8, 8, 5);
        assertEquals("魔法不够", menuField("message"));
        assertEquals(50, ActionTable.hp[0]);
        assertEquals(mp, ActionTable.mp[1]);
    }

    @Test
    public void itemIsConsumedAndHealsItsTarget() {
        newGame(5, 30);
        ActionTable.partySlots[1] = -1;
        ActionTable.memberCount = 1;
        ActionTable.hp[0] = 60;
        fight();
        until(2);
        play.keys(2, 5);
        // the menu's item list over the battle; fire picks the first row (item 0, 30 % of max HP)
        play.tick();
        assertEquals(Game.MENU, play.game.state);
        assertTrue(Game.pickingItem);
        play.key(5);
        assertEquals(3, battle.state);
        assertEquals(0, battle.units[0].item.id);
        play.key(5);
        assertEquals(4, count(0));
        until(11);
        short hp = battle.units[0].hitPoints;
        until(1);
        assertEquals(hp + battle.units[0].maxHp * 30 / 100, battle.units[0].hitPoints);
    }

    @Test
    public void fleeFailsAgainstABoss() {
        newGame(4, 20);
        fight();
        until(2);
        play.keys(8, 5);
        until(9);
        play.tick();
        assertEquals(1, battle.state);
        assertEquals(Game.BATTLE, play.game.state);
        assertFalse(battle.units[battle.activeIndex].commandChosen);
    }

    @Test
    public void fleeEscapesAfterTheFade() {
        newGame(5, 30, 31);
        fight();
        int money = ActionTable.money;
        for (int t = 0; t < 3000 && battle.state != 13; t++) {
            if (battle.state == 2) {
                play.keys(8, 5);
            } else {
                play.tick();
            }
        }
        assertEquals(13, battle.state);
        assertFalse(battle.won);
        for (int t = 0; t < Game.TRANSITION_TICKS - 1; t++) {
            play.tick();
            assertEquals(Game.BATTLE, play.game.state);
        }
        play.ticks(2);
        assertEquals(Game.FIELD, play.game.state);
        assertFalse(Game.inBattle);
        assertEquals(money, ActionTable.money);
    }

    @Test
    public void enemySkillDamagesAndPushesBackTheGauge() throws Exception {
        // kind 72 picks skill 56: damage to one member, whose gauge is pushed back
        newGame(7, 72);
        for (int m = 0; m < 2; m++) {
            ActionTable.maxHp[m] = 500;
            ActionTable.hp[m] = 500;
        }
        fight();
        for (int t = 0; t < 2000 && battle.state != 8; t++) {
            if (battle.state == 2 || battle.state == 3) {
                play.key(5);
            } else {
                play.tick();
            }
        }
        Actor enemy = enemies()[0];
        assertEquals(56, enemy.actionType);
        Actor target = battle.units[enemy.targetIndex];
        short hp = target.hitPoints;
        short gauge = target.partyGauge;
        until(1);
        assertEquals(hp - enemy.damage[0], target.hitPoints);
        assertTrue(target.partyGauge < gauge);
    }

    @Test
    public void defeatWithBillingUnpaidEndsInGameOver() {
        newGame(7, 30);
        ActionTable.hp[0] = 1;
        ActionTable.hp[1] = 1;
        fight();
        attackUntilResult();
        assertEquals(16, battle.state);
        // "send SMS" on the revive offer: the stand-in answers unpaid
        play.key(5);
        assertEquals(13, battle.state);
        play.key(5);
        assertEquals(Game.BATTLE, play.game.state);
        play.ticks(Game.TRANSITION_TICKS);
        play.key(5);
        assertEquals(Game.FIELD, play.game.state);
        assertFalse(Game.inBattle);
        assertEquals(ActionTable.maxHp[0], ActionTable.hp[0]);
        assertEquals(500, ActionTable.money);
    }

    @Test
    public void paidReviveRestoresTheParty() throws Exception {
        SmsBilling.service = new SmsBilling() {
            public boolean send(int request) {
                return request == 5;
            }
        };
        newGame(3, 30);
        ActionTable.hp[0] = 1;
        ActionTable.hp[1] = 1;
        fight();
        attackUntilResult();
        assertEquals(16, battle.state);
        play.key(5);
        assertEquals(15, battle.state);
        assertTrue(battle.dirty);
        // the left soft key leaves the service's message, then the revive plays
        play.key(10);
        assertEquals(2, ((Byte) field("deathPhase")).intValue());
        until(1);
        assertFalse(battle.dirty);
        for (int i = 0; i < battle.units.length; i++) {
            assertEquals(battle.units[i].maxHp, battle.units[i].hitPoints);
            assertEquals(4, battle.units[i].state);
        }
        play.ticks(100);
        assertEquals(Game.BATTLE, play.game.state);
    }
}
