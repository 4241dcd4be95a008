/**
 * Hears the battle's SMS requests: 5 revives the party (the offer after a defeat), 6 defeats
 * every enemy (the kill command). It asks the SMS billing service; when paid the battle plays its
 * success sequence (state 15), when not the revive offer ends in the defeat result.
 */
public class BattleEndListener {
    private Game game;

    public BattleEndListener(Game game) {
        this.game = game;
    }

    public void onBattleEnd(int waitType, World stage) {
        if (SmsBilling.service.send(waitType)) {
            game.messages = new String[] {"短信已发送"};
            game.messageCount = 1;
            game.messageIndex = 0;
            // The end check waits while the sequence runs; the sequence clears it.
            game.battle.dirty = true;
            game.battle.nextState = 15;
        } else if (waitType == 5) {
            game.battle.nextState = 13;
        }
    }
}
