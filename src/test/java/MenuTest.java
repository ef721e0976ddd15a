/*
 * Walks the title menu and the list menu with key presses on the shared MIDlet. It checks which
 * rules each title entry sets, the help and about forms and their back command, the return to the
 * title menu, and exit. cursor() reads the current screen's private selectedIndex to follow the
 * highlight.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash screen, the title menu and the list menu (issue 2). */
public class MenuTest extends GameDriver {
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    private static int cursor() throws Exception {
        return ((Integer) field(current(), "selectedIndex")).intValue();
    }

    @Test
    public void titleMenuPicksTheRulesAndListMenuOpensItsScreens() throws Exception {
        press(UP);
        // UP from the first entry wraps to the last, index 3, and DOWN wraps back to 0.
        assertEquals(3, cursor());
        press(DOWN);
        assertEquals(0, cursor());
        press(DOWN, FIRE);
        // The Taiwan entry deals 16 tiles, and 17 to the dealer, and leaves the title menu for the
        // list menu.
        assertTrue(WindTile.taiwanRules);
        assertEquals(17, WindTile.dealerHandSize);
        assertEquals(16, WindTile.handSize);
        assertFalse(MenuCanvas.inMainMenu);

        press(DOWN, DOWN, FIRE);
        assertEquals("帮助", ((Form) current()).getTitle());
        backCommand();
        assertTrue(current() instanceof MenuCanvas);
        press(DOWN, FIRE);
        assertEquals("关于", ((Form) current()).getTitle());
        backCommand();

        press(DOWN, FIRE);
        assertTrue(MenuCanvas.inMainMenu);
        press(FIRE);
        assertFalse(WindTile.taiwanRules);
        assertEquals(14, WindTile.dealerHandSize);
        assertEquals(13, WindTile.handSize);

        // UP then FIRE on the list menu returns to the title menu; UP then FIRE there, on the last
        // entry, ends the MIDlet.
        press(UP, FIRE);
        assertTrue(MenuCanvas.inMainMenu);
        press(UP, FIRE);
        waitUntil("the MIDlet exits", () -> MIDletBridge.getMIDletContext(game) == null);
    }
}
