/*
 * Checks the prompt that opens from the third game on, counted through SaveData. newGameFromMenu
 * opens the in-game menu and picks entry 1. The test scrolls the prompt's wrapped text. It refuses
 * the SMS connection and then lets it accept, using the test handler's static accept and sent
 * fields. With sending refused again, the left soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The trial prompt from the third game on (issue 6). */
public class TrialTest extends GameDriver {
    private static int screen() throws Exception {
        return game.table.screen;
    }

    /** 新局 from the in-game menu. */
    private static void newGameFromMenu() throws Exception {
        rightSoft();
        while (((Integer) field(game.menu, "selectedIndex")).intValue() != 1) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void thirdGameOpensOnThePromptWhichScrollsSendsAndExits() throws Exception {
        start();
        newRound(0);
        assertEquals(0, screen());
        newGameFromMenu();
        assertEquals(0, screen());
        // Two games started so far leave the saved stage at 2. The third game opens on the prompt
        // screen 888 rather than 0.
        assertEquals(2, new SaveData().getStage());
        newGameFromMenu();
        assertEquals(888, screen());

        paint();
        press(DOWN);
        // DOWN moves only if the wrapped lines exceed a page.
        assertEquals(game.table.lines.length > game.table.linesPerPage ? 1 : 0, field(game.table, "scrollOffset"));
        // on a screen half as high the text no longer fits: DOWN scrolls to its end, UP back
        String text = game.table.lastText.substring(0, game.table.lastText.length() - 1);
        game.table.lastText = "";
        game.table.wrapText(javax.microedition.lcdui.Image.createImage(1, 1).getGraphics(), text, 12, 30, 150, 100);
        for (int i = 0; i < 20; i++) {
            press(DOWN);
        }
        // Twenty DOWN presses stop at the last full page, lines minus linesPerPage, and one UP
        // moves back a line.
        assertEquals(game.table.lines.length - game.table.linesPerPage, field(game.table, "scrollOffset"));
        press(UP);
        assertEquals(game.table.lines.length - game.table.linesPerPage - 1, field(game.table, "scrollOffset"));

        rightSoft();
        // With the connection refused, the right soft key leaves the prompt open.
        assertEquals(888, screen());
        assertSame(game.table, current());
        org.microemu.cldc.sms.Connection.accept = true;
        rightSoft();
        assertEquals("MJ", org.microemu.cldc.sms.Connection.sent);
        // Once the handler accepts, "MJ" is sent and play returns at mode 1.
        assertEquals(0, screen());
        assertEquals(1, TableCanvas.mode);

        org.microemu.cldc.sms.Connection.accept = false;
        newGameFromMenu();
        assertEquals(888, screen());
        assertNotNull(MIDletBridge.getMIDletContext(game));
        leftSoft();
        waitUntil("the MIDlet exits", () -> MIDletBridge.getMIDletContext(game) == null);
    }
}
