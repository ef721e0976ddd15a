/*
 * Plays rounds under the Taiwan rules on the shared MIDlet. It checks the 16 and 17 tile deal with
 * flowers moved to their own lists, a concealed kong at the start of the player's turn, a pong
 * later raised to a kong, and a self-drawn win. The last test calls the scorer directly for three
 * Taiwan fan rules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rounds under the Taiwan rules (issue 3): the deal with flowers, the player's own turn and win. */
public class TaiwanRoundTest extends GameDriver {
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void dealsSixteenAndSeventeenWithFlowersSetAside() throws Exception {
        newRound(1);
        assertTrue(WindTile.taiwanRules);
        for (int seat = 0; seat < 4; seat++) {
            CardList hand = game.controller.hands[seat];
            // The dealer, seat index 0, holds 17 tiles and the others 16; no flower stays in any
            // hand.
            assertEquals(seat == 0 ? 17 : 16, hand.size());
            for (int i = 0; i < hand.size(); i++) {
                assertFalse(((Tile) hand.elementAt(i)).isFlower());
            }
            for (int i = 0; i < game.controller.flowers[seat].size(); i++) {
                assertTrue(((Tile) game.controller.flowers[seat].elementAt(i)).isFlower());
            }
        }
        assertSame(game.controller.flowers[0], game.getFlowers()[0]);
        paint();
    }

    @Test
    public void playerKongsOnOwnTurnAddsToAPongAfterTheHintAndWinsSelfDrawn() throws Exception {
        newRound(1);
        rig(new String[] { "1m 1m 1m 1m 2p 3p 4p 5s 6s 7s 7z 7z 8m 9m 2z 3z 4z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s 7s 9s 2m",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 6s 8s 1z 2z 3z 4z",
                "1m 4m 7m 1p 4p 7p 4s 7s 9s 9m 9p 1z 2z 3z 4z 6m" },
                "1s 7z 5z 6z 1z 7z 5z 6z 1z 2z 7m 9s 9s 9s 9s");
        assertEquals(1, subState());
        // The player is dealt four 1m, so the kong is offered before any discard; the kong's first
        // tile is then flagged.
        assertTrue(offered()[1]);
        press(FIRE);
        waitForTurn();
        assertEquals("1m1m1m1m", melds(1));
        assertTrue(((Tile) ((java.util.Vector) game.logic.piles[0].elementAt(0)).elementAt(0)).flagged);

        pongAndLeaveTheKongToTheHint("1m1m1m1m 7z7z7z");
        paint();
        // Key '3', then FIRE, adds the drawn 7z to the pong, which becomes 7z7z7z7z; the draw that
        // follows brings the self-drawn win offer.
        press('3', FIRE);
        waitUntil("the self-drawn win offered", () -> subState() == 1 && offered()[4]);
        assertEquals("1m1m1m1m 7z7z7z7z", melds(1));
        int[] before = (int[]) game.scores.clone();
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        CardList items = (CardList) field(game.table, "scores");
        assertEquals(HandScorer.totalScore, HandScorer.sumScores(items));
        // All three other seats pay the winner 100 plus 50 per fan.
        assertEquals(before[0] + 3 * (100 + 50 * HandScorer.sumScores(items)), game.scores[0]);
        assertEquals(4, ((java.util.Vector) field(game.table, "menuEntries")).size());
    }

    @Test
    public void outsideHandsNeedATerminalOrHonorInEveryGroupAndAllClaimedNeedsADiscard() {
        WindTile.taiwanRules = true;
        // All terminal pongs with a terminal pair score the 8 tai fan. A hand of middle chows must
        // not score the outside-hand fan.
        String log = score(false, "1s 1s 1s 9s", "9s", "p 1m", "p 9m", "p 1p", "p 9p");
        assertTrue(log, log.contains("清老头八台"));
        log = score(false, "4m 5m 6m 7z", "7z", "c 4s 5s 6s", "c 4p 5p 6p", "c 2p 3p 4p", "c 2s 3s 4s");
        assertFalse(log, log.contains("混全带么"));
        log = score(false, "9s", "9s", "p 1m", "p 5m", "p 2p", "p 9p", "p 3s");
        assertTrue(log, log.contains("全求人两台"));
        // The all-claimed fan needs a win on a discard: the same hand drawn by the player, flag
        // true, loses it.
        log = score(true, "9s", "9s", "p 1m", "p 5m", "p 2p", "p 9p", "p 3s");
        assertFalse(log, log.contains("全求人"));
    }
}
