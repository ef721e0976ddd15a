/*
 * Covers what follows a round on the shared MIDlet: the end-of-round menu and its score views, how
 * finishRound moves the dealer, the streak and the prevalent wind, and the round played next. It
 * also covers the in-play views, the tap counter, pausing and resuming, and the in-game menu.
 * playToAWin sets up a known win that the first two tests start from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The round's end, the score views, the in-game menu and resuming after a pause (issue 4). */
public class RoundEndTest extends GameDriver {
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    /** Seat 4 wins on its first draw. */
    private static void playToAWin() throws Exception {
        newRound(0);
        rig(new String[] { "1m 2m 3m 4p 5p 6p 8s 8s 5z 5z 6z 6z 6z 7z",
                "1m 3m 5m 7m 9m 1p 3p 5p 7p 9p 1s 3s 5s",
                "2m 4m 6m 8m 2p 4p 6p 8p 2s 4s 1z 3z 4z",
                "1m 1m 1m 2p 3p 4p 6s 7s 2z 2z 2z 3z 3z" }, "8s");
        press(FIRE);
        waitUntil("the round to end", () -> TableCanvas.mode == 2);
    }

    @Test
    public void roundMenuOffersTheScoreViewsAndEachKeyReturnsToIt() throws Exception {
        playToAWin();
        Vector entries = (Vector) field(game.table, "menuEntries");
        assertEquals("[下局, 看各家牌, 看总分, 看番数]", entries.toString());
        paint();
        press(DOWN, FIRE);
        // Each score view has its own mode, and FIRE or LEFT returns to the menu at mode 2.
        assertEquals(5, TableCanvas.mode);
        paint();
        press(FIRE);
        assertEquals(2, TableCanvas.mode);
        press(DOWN, FIRE);
        assertEquals(3, TableCanvas.mode);
        paint();
        press(LEFT);
        assertEquals(2, TableCanvas.mode);
        press(DOWN, FIRE);
        Form form = (Form) current();
        assertEquals("番数", form.getTitle());
        // The fan form shows the scorer's log word for word, and its back command returns to the
        // table at mode 2.
        assertEquals(HandScorer.log.toString(), ((javax.microedition.lcdui.StringItem) form.get(0)).getText());
        backCommand();
        assertSame(game.table, current());
        assertEquals(2, TableCanvas.mode);
    }

    @Test
    public void nextRoundMovesTheDealAndTheWindGoesOnAfterAFullCircle() throws Exception {
        playToAWin();
        assertEquals(4, game.dealerSeat);
        assertEquals(0, game.dealerStreak);
        int[] none = new int[4];
        // Seats are numbered 1 to 4, and 0 stands for no winner. When the dealer wins, or nobody
        // does, the dealer keeps the deal and the streak grows.
        game.finishRound(4, true, new CardList(), none);
        assertEquals(4, game.dealerSeat);
        assertEquals(1, game.dealerStreak);
        game.finishRound(0, false, new CardList(), none);
        assertEquals(2, game.dealerStreak);
        assertEquals(1, game.getPrevalentWind());
        for (int seat = 3; seat >= 1; seat--) {
            // A win by another seat passes the deal 4, 3, 2, 1, the same way play moves, and sets
            // the streak back to 0. When the deal comes round to seat 1 the prevalent wind goes
            // from 1 to 2.
            game.finishRound(1, false, new CardList(), none);
            assertEquals(seat, game.dealerSeat);
            assertEquals(0, game.dealerStreak);
        }
        assertEquals(2, game.getPrevalentWind());
        game.finishRound(2, false, new CardList(), none);
        assertEquals(4, game.dealerSeat);

        GameLogic old = game.logic;
        while (((Byte) field(game.table, "menuSel")).intValue() != 0) {
            press(UP);
        }
        // A long pause slows the computer seats, so after dealer 4 discards, seats 4, 3 and 1 are
        // still at 13 tiles when they are checked.
        WindTile.movePause = 3000;
        display().keyPressed(FIRE);
        waitUntil("seat 4 deals and discards", () -> game.logic != old && game.logic.discardPile.size() == 1);
        assertEquals(13, game.controller.hands[3].size());
        assertEquals(13, game.controller.hands[2].size());
        assertEquals(13, game.controller.hands[0].size());
    }

    @Test
    public void playViewsTheMenuAndResumingAfterAPause() throws Exception {
        newRound(0);
        // Key '1' opens the view at mode 4, and FIRE returns to play at mode 1 with the hand
        // unchanged.
        press('1');
        assertEquals(4, TableCanvas.mode);
        paint();
        press(FIRE);
        assertEquals(1, TableCanvas.mode);
        assertEquals(14, game.logic.hand.size());
        press('9', '9', '9', '9', '9', '9');
        // Each '9' adds one to tapCount, and a different key sets it back to 0.
        assertEquals(6, ((Byte) field(game.table, "tapCount")).intValue());
        press('7');
        assertEquals(0, ((Byte) field(game.table, "tapCount")).intValue());

        MIDletBridge.getMIDletAccess().pauseApp();
        // Pausing switches the table to mode 7. After a restart, FIRE resumes play without
        // touching the hand.
        assertEquals(7, TableCanvas.mode);
        MIDletBridge.getMIDletAccess().startApp();
        paint();
        press(FIRE);
        assertEquals(1, TableCanvas.mode);
        assertEquals(14, game.logic.hand.size());

        rightSoft();
        assertSame(game.menu, current());
        press(FIRE);
        assertSame(game.table, current());
        rightSoft();
        leftSoft();
        assertSame(game.table, current());
        TableCanvas table = game.table;
        game.scores[0] = 500;
        rightSoft();
        press(DOWN, FIRE);
        // A new game from the in-game menu builds a new table and sets the scores back to 0, so
        // the 500 set just before must be gone.
        assertTrue(current() instanceof TableCanvas && current() != table);
        assertEquals(0, game.scores[0]);
    }
}
