import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rounds under the mainland rules (issue 3): the claims on a discard and the wins. */
public class MainlandRoundTest extends GameDriver {
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void playerPongsAndChowsTheLeftSeatsDiscardWithAChoiceOfRuns() throws Exception {
        newRound(0);
        rig(new String[] { "2m 3m 4m 2p 3p 4p 2s 3s 5s 6s 8s 5z 5z 7z",
                "1m 2m 4m 5m 7m 8m 9m 1p 3p 4p 6p 7p 9p",
                "2m 5m 8m 2p 5p 8p 3s 6s 9s 1z 2z 3z 6z",
                "1m 4m 7m 1p 4p 7p 1s 9m 9p 1z 2z 3z 4z" }, "5z 6z 7z 4s");
        press(FIRE);
        waitForOffer();
        boolean[] options = offered();
        assertTrue(options[2] && options[5]);
        assertFalse(options[0] || options[1] || options[3]);
        press(FIRE);
        waitForTurn();
        assertEquals("5z5z5z", melds(1));
        assertEquals(11, game.logic.hand.size());
        assertEquals(1, game.logic.discardPile.size());

        press(FIRE);
        waitForOffer();
        options = offered();
        assertTrue(options[3] && options[5]);
        assertFalse(options[0] || options[1] || options[2]);
        press(FIRE);
        assertEquals(2, subState());
        press(RIGHT, FIRE);
        waitForTurn();
        assertEquals("5z5z5z 3s4s5s", melds(1));
        assertEquals("7z8s6z7z", names(game.logic.discardPile));
        assertEquals("2m3m4m2p3p4p2s6s", names(game.logic.hand));
    }

    @Test
    public void playerKongsAndPassesAndAComputerWinComesBeforeThePlayersClaims() throws Exception {
        newRound(0);
        rig(new String[] { "1m 2m 3m 4p 5p 6p 8s 8s 5z 5z 6z 6z 6z 7z",
                "1m 1m 1m 2p 3p 4p 6s 7s 2z 2z 2z 3z 3z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 1z 3z 4z" }, "6z 9m 5z 8s 9s 9s");
        int[] before = (int[]) game.scores.clone();
        press(FIRE);
        waitForOffer();
        assertTrue(offered()[1] && offered()[2]);
        press(LEFT, FIRE);
        waitForTurn();
        assertEquals("6z6z6z6z", melds(1));
        assertEquals(11, game.logic.hand.size());
        press(FIRE);
        waitForOffer();
        assertTrue(offered()[0] && offered()[2]);
        press(RIGHT, RIGHT, FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertEquals("6z6z6z6z", melds(1));
        assertEquals("1m2m3m4p5p6p8s8s5z5z", names(game.logic.hand));
        assertEquals(1, field(game.table, "menuIndex"));
        int won = 100 + 50 * HandScorer.sumScores((CardList) field(game.table, "scores"));
        assertEquals(before[1] + won, game.scores[1]);
        assertEquals(before[2] - won, game.scores[2]);
        assertEquals(before[0], game.scores[0]);
    }

    @Test
    public void aKongHintLeftByADiscardIsNotOfferedOnTheNextClaim() throws Exception {
        newRound(0);
        rig(new String[] { "1m 2m 3m 4p 5p 6p 7s 8s 9s 2z 2z 5z 6z 7z", INERT[1],
                "2m 5m 8m 2p 5p 8p 3s 4s 9s 3m 6m 3p 6p",
                "1m 4m 7m 1p 4p 7p 1s 4s 7s 9m 9p 2s 5s" },
                "2z 1z 1z 1z 2z 3z 3z 3z 4z 4z 4z 6s");
        pongAndLeaveTheKongToTheHint("2z2z2z");
        press(FIRE);
        waitForOffer();
        boolean[] options = offered();
        assertTrue(options[3] && options[5]);
        assertFalse(options[0] || options[1] || options[2]);
    }

    @Test
    public void playerWinsOnADiscardScoredInFanAndPaidByTheDiscarder() throws Exception {
        newRound(0);
        rig(new String[] { "1m 2m 3m 4p 5p 6p 7s 8s 9s 2z 2z 5z 5z 7z", INERT[1], INERT[2], INERT[3] }, "5z");
        int[] before = (int[]) game.scores.clone();
        press(FIRE);
        waitForOffer();
        assertTrue(offered()[0] && offered()[2]);
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertEquals(0, field(game.table, "menuIndex"));
        CardList items = (CardList) field(game.table, "scores");
        assertEquals(1, items.size());
        assertEquals("番数 " + HandScorer.sumScores(items), ((java.util.Hashtable) items.elementAt(0)).get("name"));
        int won = 100 + 50 * HandScorer.sumScores(items);
        assertEquals(before[0] + won, game.scores[0]);
        assertEquals(before[3] - won, game.scores[3]);
        assertEquals(before[1], game.scores[1]);
    }

    @Test
    public void computerSelfDrawnWinIsScoredAsSelfDrawn() throws Exception {
        newRound(0);
        rig(new String[] { "1m 2m 3m 4p 5p 6p 8s 8s 5z 5z 6z 6z 6z 7z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 1z 3z 4z",
                "1m 1m 1m 2p 3p 4p 6s 7s 2z 2z 2z 3z 3z" }, "8s");
        int[] before = (int[]) game.scores.clone();
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertTrue(HandScorer.log.toString(), HandScorer.log.toString().indexOf("自摸") >= 0);
        int paid = 100 + 50 * HandScorer.sumScores((CardList) field(game.table, "scores"));
        assertEquals(before[3] + 3 * paid, game.scores[3]);
        assertEquals(before[0] - paid, game.scores[0]);
    }

    @Test
    public void roundEndsWithNoWinnerWhenTheWallReachesTheReserve() throws Exception {
        newRound(0);
        rig(new String[] { "1m 2m 3m 4p 5p 6p 8s 8s 5z 5z 6z 6z 6z 7z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 1z 3z 4z",
                "1m 4m 7m 1p 4p 7p 1s 4s 7s 9m 9p 1z 2z" }, "3m");
        int[] before = (int[]) game.scores.clone();
        int moves = game.moveCount;
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertFalse((Boolean) field(game.table, "showScore"));
        assertEquals(before[0], game.scores[0]);
        assertEquals(before[3], game.scores[3]);
        assertEquals(1, game.dealerSeat);
        assertEquals(moves + 1, game.moveCount);
    }

    @Test
    public void dealsThirteenAndFourteenAndPlaysInTurnOrder() throws Exception {
        newRound(0);
        assertEquals(14, game.controller.hands[0].size());
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(13, game.controller.hands[seat].size());
        }
        paint();
        rig(INERT, "5z 6z 7z 1m");
        assertEquals("14321", discardAndFollowTurns());
    }

    @Test
    public void playerMovesTheRaisedNewestTileAndDiscardsIt() throws Exception {
        newRound(0);
        rig(INERT, "5z 6z 7z 1m");
        press(FIRE);
        waitForTurn();
        Tile drawn = (Tile) game.logic.hand.lastElement();
        assertEquals(1, drawn.rank);
        assertEquals(1, drawn.suitKind);
        assertTrue(drawn.revealed);
        press(LEFT);
        assertFalse(drawn.revealed);
        assertTrue(((Tile) game.logic.hand.elementAt(game.logic.hand.size() - 2)).revealed);
        press(RIGHT, FIRE);
        waitUntil("the discard", () -> game.logic.discardPile.lastElement() == drawn);
        assertFalse(game.logic.hand.contains(drawn));
        assertEquals(13, game.logic.hand.size());
    }

    static final String[] INERT = { "1p 2m 3m 4m 2p 3p 4p 2s 3s 4s 6s 7s 8s 9s",
            "1m 2m 4m 5m 7m 8m 9m 1p 3p 4p 6p 7p 9p",
            "2m 5m 8m 2p 5p 8p 3s 6s 9s 1z 2z 3z 4z",
            "1m 4m 7m 1p 4p 7p 1s 9m 9p 1z 2z 3z 4z" };
}
