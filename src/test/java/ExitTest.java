/*
 * Runs the game in the emulator and checks that the music player follows the sound setting. It
 * also checks that the menu entry that opens the website ends the MIDlet. A proxy around the
 * emulator records the URL passed to platformRequest and then forwards the call. The test reads
 * the player from LoadingCanvas.soundManager to check its state after each step. It ends once the
 * MIDlet context is gone, with the player closed by destroyApp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The music follows the sound setting; 更多游戏 opens the site and exits, closing the player. */
public class ExitTest extends GameDriver {
    private static String requested;

    @Test
    public void musicFollowsTheSwitchAndTheWebsiteEntryExits() throws Exception {
        start();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        // Records the argument before forwarding, so the request still reaches the
                        // emulator.
                        requested = (String) args[0];
                    }
                    return method.invoke(host, args);
                }));
        Player player = (Player) field(LoadingCanvas.soundManager, "player");
        assertEquals(Player.STARTED, player.getState());

        // After these presses soundOn must be false and the player stopped; one more FIRE must
        // restart it.
        press(FIRE, DOWN, FIRE, FIRE);
        assertEquals(false, game.soundOn);
        assertNotSame(Player.STARTED, player.getState());
        press(FIRE);
        assertEquals(Player.STARTED, player.getState());

        leftSoft();
        press(DOWN, DOWN, DOWN, FIRE);
        press(DOWN, DOWN, FIRE);
        // The MIDlet context disappears only after exitGame calls notifyDestroyed.
        waitUntil("the MIDlet exits", () -> MIDletBridge.getMIDletContext(game) == null);
        assertEquals("http://wap.sample.example", requested);
        assertEquals(Player.CLOSED, player.getState());
    }
}
