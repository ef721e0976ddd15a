/*
 * Drives whole rounds under the mainland rules through the GameDriver helpers, and checks the fan
 * scorer directly. Each round test starts with newRound(0), fixes all four hands and the draw
 * order with rig, then presses keys and waits for the game's threads before it checks melds, hand,
 * discard pile and scores. The scorer tests pass score(...) a flag, the concealed tiles, the
 * winning tile and the melds, then search the returned log for fan names. All tests share one
 * MIDlet and its static settings, so each test starts its own round or sets WindTile.taiwanRules
 * itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rounds under the mainland rules (issue 3): the claims on a discard and the wins. */
public class MainlandRoundTest extends GameDriver {
    /**
     * Runs once for the whole class, so the scores carry over from test to test; the payment
     * checks therefore compare against a clone taken just before each round.
     */
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void playerPongsAndChowsTheLeftSeatsDiscardWithAChoiceOfRuns() throws Exception {
        newRound(0);
        // The player's 14-tile hand comes first. Seats then move 0, 3, 2, 1, so the draws go 5z to
        // seat 3, which discards it for the pong; the 6z and 7z pass by; and the 4s reaches the
        // left seat, whose discard the player chows.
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
        // 13 tiles after the first discard, less the two 5z moved into the meld, leave 11; the
        // pile keeps only the player's 7z, because the claimed 5z leaves it.
        assertEquals(11, game.logic.hand.size());
        assertEquals(1, game.logic.discardPile.size());

        press(FIRE);
        waitForOffer();
        options = offered();
        assertTrue(options[3] && options[5]);
        assertFalse(options[0] || options[1] || options[2]);
        press(FIRE);
        // A claimed 4s fits three runs with the 2s 3s 5s 6s held, so FIRE opens the run choice;
        // RIGHT moves from 2s3s4s to 3s4s5s.
        assertEquals(2, subState());
        press(RIGHT, FIRE);
        waitForTurn();
        assertEquals("5z5z5z 3s4s5s", melds(1));
        // The pile holds every discard nobody claimed: the player's 7z and 8s, then 6z and 7z from
        // other seats. The 8 tiles left equal 11 minus the 8s minus the 3s and 5s used in the run.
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
        // Seat 3 throws the drawn 6z onto three 6z in the player's hand; LEFT moves off the
        // default choice onto the kong.
        assertTrue(offered()[1] && offered()[2]);
        press(LEFT, FIRE);
        waitForTurn();
        assertEquals("6z6z6z6z", melds(1));
        // 13 tiles after the first discard, less three 6z, plus one replacement draw, give 11.
        assertEquals(11, game.logic.hand.size());
        press(FIRE);
        waitForOffer();
        assertTrue(offered()[0] && offered()[2]);
        // After the 9m discard, seat 3's 5z would complete the player's hand. RIGHT twice passes
        // it up, so the player still holds 8s 8s when seat 2 throws the 8s that seat 1 wins on;
        // that win comes before any pong of the 8s.
        press(RIGHT, RIGHT, FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertEquals("6z6z6z6z", melds(1));
        assertEquals("1m2m3m4p5p6p8s8s5z5z", names(game.logic.hand));
        assertEquals(1, field(game.table, "overlaySeat"));
        // The discarder alone pays 100 plus 50 per fan. With 3 fan that is 250, taken from seat 2
        // and added to seat 1, while the player's score stays the same.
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
        // After the helper has run, the player holds a pong of 2z.
        pongAndLeaveTheKongToTheHint("2z2z2z");
        press(FIRE);
        waitForOffer();
        boolean[] options = offered();
        // The claim that follows may offer only options 3 and 5; none left over from the earlier
        // kong hint may appear.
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
        // The player's 1m2m3m 4p5p6p 7s8s9s 2z2z 5z5z waits on 5z, and seat 3 throws it straight
        // after the player's 7z.
        assertTrue(offered()[0] && offered()[2]);
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertEquals(0, field(game.table, "overlaySeat"));
        CardList items = (CardList) field(game.table, "scores");
        assertEquals(1, items.size());
        // The mainland table lists a single item, named by its fan total, and that total must
        // equal HandScorer.totalScore.
        assertEquals("番数 " + HandScorer.sumScores(items), ((java.util.Hashtable) items.elementAt(0)).get("name"));
        assertEquals(HandScorer.sumScores(items), HandScorer.totalScore);
        int won = 100 + 50 * HandScorer.sumScores(items);
        assertEquals(before[0] + won, game.scores[0]);
        assertEquals(before[3] - won, game.scores[3]);
        assertEquals(before[1], game.scores[1]);
    }

    @Test
    public void computerSelfDrawnWinIsScoredAsSelfDrawn() throws Exception {
        newRound(0);
        // Seat 3 is first to draw after the player's discard. It gets the 8s that completes its 6s
        // 7s run, so it wins without a claim.
        rig(new String[] { "1m 2m 3m 4p 5p 6p 8s 8s 5z 5z 6z 6z 6z 7z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 1z 3z 4z",
                "1m 1m 1m 2p 3p 4p 6s 7s 2z 2z 2z 3z 3z" }, "8s");
        int[] before = (int[]) game.scores.clone();
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        assertTrue(HandScorer.log.toString(), HandScorer.log.toString().indexOf("自摸") >= 0);
        int paid = 100 + 50 * HandScorer.sumScores((CardList) field(game.table, "scores"));
        // On a self-drawn win each of the three other seats pays the full amount, so the winner
        // gains three times what the player loses.
        assertEquals(before[3] + 3 * paid, game.scores[3]);
        assertEquals(before[0] - paid, game.scores[0]);
    }

    @Test
    public void roundEndsWithNoWinnerWhenTheWallReachesTheReserve() throws Exception {
        newRound(0);
        // With a single tile set to draw, the wall reaches its reserve at once and nobody can win.
        rig(new String[] { "1m 2m 3m 4p 5p 6p 8s 8s 5z 5z 6z 6z 6z 7z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 1z 3z 4z",
                "1m 4m 7m 1p 4p 7p 1s 4s 7s 9m 9p 1z 2z" }, "3m");
        int[] before = (int[]) game.scores.clone();
        int moves = game.dealerStreak;
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
        // A drawn round shows no score, moves no points, keeps the dealer at seat 1 and adds one
        // to the dealer's streak.
        assertFalse((Boolean) field(game.table, "showScore"));
        assertEquals(before[0], game.scores[0]);
        assertEquals(before[3], game.scores[3]);
        assertEquals(1, game.dealerSeat);
        assertEquals(moves + 1, game.dealerStreak);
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
        // Seats are numbered 1 to 4. The player discards first, then play goes 4, 3, 2 and back to
        // 1.
        assertEquals("14321", discardAndFollowTurns());
    }

    @Test
    public void aComputerSeatWokenAsSoonAsItIsSeatedStillMoves() {
        final java.util.Vector posted = new java.util.Vector();
        // postMessage is replaced by a recorder and the controller gets null, so the seat's first
        // message can be seen without a table.
        GameController controller = new GameController(null) {
            public synchronized void postMessage(int code, Object[] data) {
                posted.addElement(new Integer(code));
            }
        };
        AiPlayer seat = new AiPlayer(controller, 2, tiles(INERT[0]), new CardList(), 1);
        // wakeUp is called at once after the seat is built, to show that this early call still
        // brings one message; the first message recorded must carry code 828.
        seat.wakeUp();
        waitUntil("the seat's discard", () -> posted.size() > 0);
        seat.stop();
        controller.destroy();
        assertEquals(828, ((Integer) posted.firstElement()).intValue());
    }

    @Test
    public void playerMovesTheRaisedNewestTileAndDiscardsIt() throws Exception {
        newRound(0);
        rig(INERT, "5z 6z 7z 1m");
        press(FIRE);
        waitForTurn();
        Tile drawn = (Tile) game.logic.hand.lastElement();
        // The drawn 1m is the last tile in the hand and is raised. LEFT lowers it and raises the
        // tile before it, and RIGHT moves back to it so FIRE discards it.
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

    @Test
    public void kongsAreScoredByTheirNumberAndKindAndNotAsPairs() {
        // Scorer tests reset the static rules flag, because an earlier test may have left the
        // Taiwan rules switched on.
        WindTile.taiwanRules = false;
        String log = score(true, "2m 3m 4m 5p", "5p", "h 1s", "h 9s", "k 5z");
        // Three kongs, two listed as h and one as k, must score both three kongs and two concealed
        // kongs, and never seven pairs, even though kongs hold pairs of tiles.
        assertTrue(log, log.contains(" 三个杠 ") && log.contains(" 双暗杠 "));
        assertFalse(log, log.contains(" 七对 "));
        log = score(true, "5p", "5p", "h 1s", "h 9s", "k 5z", "k 2m");
        assertTrue(log, log.contains(" 四个杠 "));
        assertFalse(log, log.contains(" 三个杠 "));
        log = score(false, "4s 4s 4s 4s 5s 6s 8p", "8p", "k 9m", "c 6s 7s 8s");
        // Four 4s spread over a concealed triplet and a chow give the four-of-one-tile fan.
        assertTrue(log, log.contains(" 四归一 "));
    }

    @Test
    public void chowPatternsAreFoundWhateverTheOrderOfTheirSuits() {
        WindTile.taiwanRules = false;
        // The suits come in an odd order in each chow list, so the scorer must find a pattern
        // whatever order the suits arrive in.
        String log = score(false, "2z 2z 2z 5p", "5p", "c 7m 8m 9m", "c 4s 5s 6s", "c 1p 2p 3p");
        assertTrue(log, log.contains(" 花龙 "));
        log = score(false, "2z 2z 2z 5p", "5p", "c 4m 5m 6m", "c 3s 4s 5s", "c 2p 3p 4p");
        assertTrue(log, log.contains(" 三色三步高 "));
        log = score(false, "9p", "9p", "c 5m 6m 7m", "c 7s 8s 9s", "c 2p 3p 4p", "c 5p 6p 7p");
        assertTrue(log, log.contains(" 喜相逢 "));
        log = score(false, "5p", "5p", "c 1m 2m 3m", "c 3m 4m 5m", "c 3s 4s 5s", "c 3p 4p 5p");
        assertTrue(log, log.contains(" 三色三同顺 "));
        // Two identical 123 and two identical 789 chows with a 5m pair score the double dragon,
        // not seven pairs. Swapping one 789 for 456 loses the pattern.
        log = score(false, "5m", "5m", "c 1m 2m 3m", "c 1m 2m 3m", "c 7m 8m 9m", "c 7m 8m 9m");
        assertTrue(log, log.contains(" 一色双龙会 "));
        assertFalse(log, log.contains(" 七对 "));
        log = score(false, "5m", "5m", "c 1m 2m 3m", "c 1m 2m 3m", "c 4m 5m 6m", "c 7m 8m 9m");
        assertFalse(log, log.contains(" 一色双龙会 "));
    }

    @Test
    public void tripletPatternsAreFoundWhateverTheOrderOfTheirSuits() {
        WindTile.taiwanRules = false;
        String log = score(false, "2z 2z 2z 5p", "5p", "p 4m", "p 3s", "p 2p");
        assertTrue(log, log.contains(" 三色三节高 "));
        log = score(false, "5p", "5p", "p 3m", "p 5m", "p 3s", "p 3p");
        // Three triplets of 3 outrank two of the same kind, so only the higher fan is scored.
        assertTrue(log, log.contains(" 三同刻 "));
        assertFalse(log, log.contains(" 双同刻 "));
        log = score(false, "8p 8p 8p 6p", "6p", "p 2m", "p 5m", "p 2s");
        assertTrue(log, log.contains(" 双同刻 "));
    }

    @Test
    public void waitsTerminalsAndTheHandWithNoOtherFan() {
        WindTile.taiwanRules = false;
        String log = score(false, "4p 6p 2z 2z 2z 9s 9s", "5p", "c 1m 2m 3m", "c 7s 8s 9s");
        assertTrue(log, log.contains(" 坎张 "));
        log = score(false, "1m 1m 7m 8m 9m", "1m", "c 1s 2s 3s", "p 9p", "c 7p 8p 9p");
        assertTrue(log, log.contains(" 全带幺 "));
        log = score(false, "3s 4s 8s 8s", "5s", "c 2m 3m 4m", "c 5p 6p 7p", "p 2z");
        // Two chows, a 2z pong and a two-sided wait earn no other fan. The log then holds just the
        // no-fan line, worth 8.
        assertEquals(" 无番和 分值 8\n", log);
        assertEquals(8, HandScorer.totalScore);
    }

    /**
     * Four hands to rig, the first of 14 tiles for the dealing player, used whole or as the seats
     * a test does not set.
     */
    static final String[] INERT = { "1p 2m 3m 4m 2p 3p 4p 2s 3s 4s 6s 7s 8s 9s",
            "1m 2m 4m 5m 7m 8m 9m 1p 3p 4p 6p 7p 9p",
            "2m 5m 8m 2p 5p 8p 3s 6s 9s 1z 2z 3z 4z",
            "1m 4m 7m 1p 4p 7p 1s 9m 9p 1z 2z 3z 4z" };
}
