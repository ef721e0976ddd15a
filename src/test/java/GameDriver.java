import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;

/**
 * Runs the MIDlet in MicroEmulator's headless host, with the device the README's start command
 * uses, and presses keys the way a player does. Each test class runs in a JVM of its own.
 */
public class GameDriver {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static MJGame game;

    static MJGame start() {
        org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/default/mj-device.xml",
                "--appclassloader", "system", "MJGame" });
        waitUntil("the title menu", () -> current() instanceof MenuCanvas);
        if (LoadingCanvas.elapsedTime < LoadingCanvas.totalTime || LoadingCanvas.progress < 30) {
            throw new AssertionError("the splash screen did not run its time");
        }
        game = LoadingCanvas.game;
        waitUntil("the menu takes keys", () -> !WindTile.inputBlocked);
        return game;
    }

    static Displayable current() {
        return LoadingCanvas.game == null ? null : Display.getDisplay(LoadingCanvas.game).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the MIDlet has handled it. */
    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            display().keyPressed(keyCode);
            display().keyReleased(keyCode);
            settle();
        }
    }

    static SoftButton softButton(String name) {
        Vector buttons = DeviceFactory.getDevice().getSoftButtons();
        for (int i = 0; i < buttons.size(); i++) {
            if (((SoftButton) buttons.elementAt(i)).getName().equals(name)) {
                return (SoftButton) buttons.elementAt(i);
            }
        }
        throw new AssertionError("no soft button " + name);
    }

    /** The left soft key (退出 on the prompt, back in the menus). */
    static void leftSoft() {
        press(((J2SEButton) softButton("SOFT1")).getKeyCode());
    }

    /** The right soft key (发送 on the prompt, the menu during play). */
    static void rightSoft() {
        press(((J2SEButton) softButton("SOFT2")).getKeyCode());
    }

    /** The left soft key on a screen with commands: the command the host put there. */
    static void backCommand() {
        display().commandAction(softButton("SOFT1").getCommand(), current());
        settle();
    }

    /** Waits until the game's threads have handed every event on. */
    static void settle() {
        final boolean[] handled = new boolean[1];
        Display.getDisplay(game).callSerially(() -> handled[0] = true);
        waitUntil("the key is handled", () -> handled[0] || MIDletBridge.getMIDletContext(game) == null);
        waitUntil("the game is idle", () -> game.controller == null || !WindTile.soundOn && !WindTile.paused);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Paints the current screen as the host does, into an image of the phone's screen. */
    static void paint() {
        display().paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
