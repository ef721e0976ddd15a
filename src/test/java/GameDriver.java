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
        waitUntil("the game is idle", () -> game.controller == null || !WindTile.controllerBusy && !WindTile.seatThinking);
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

    /**
     * Starts a round with seat 1 dealing: the first one through the menus (新局 under the rules
     * at that title index), later ones as 下局 does.
     */
    static void newRound(int rules) {
        WindTile.movePause = 10;
        game.dealerSeat = 1;
        final GameLogic old = game.logic;
        if (game.table == null) {
            MenuCanvas.inMainMenu = true;
            for (int i = 0; i < rules; i++) {
                press(DOWN);
            }
            press(FIRE, FIRE);
        } else {
            Display.getDisplay(game).callSerially(() -> game.startGame());
        }
        waitUntil("the player's turn", () -> game.logic != old && game.logic.hand.size() % 3 == 2 && handOpen());
    }

    static boolean handOpen() throws Exception {
        return ((Boolean) field(game.table, "handOpen")).booleanValue();
    }

    /** Tiles written as rank and suit: 1m-9m, 1p-9p, 1s-9s, 1z-7z (winds, dragons), 1f-8f. */
    static CardList tiles(String text) {
        CardList result = new CardList();
        String[] names = text.trim().split(" +");
        for (int i = 0; i < names.length; i++) {
            int rank = names[i].charAt(0) - '0';
            int suit = "mpszf".indexOf(names[i].charAt(1));
            result.addElement(new Tile(suit == 4 ? 136 + rank : suit * 36 + (rank - 1) * 4 + 1));
        }
        return result;
    }

    /**
     * At the player's first turn, lays out the four hands (seats 1 to 4) and the wall in drawing
     * order (eight tiles of reserve are added behind it), then gives the player the turn again.
     */
    static void rig(String[] hands, String wall) throws Exception {
        final GameController controller = game.controller;
        final CardList rest = (CardList) field(controller, "wall");
        Display.getDisplay(game).callSerially(() -> {
            for (int seat = 0; seat < 4; seat++) {
                controller.hands[seat].removeAllElements();
                controller.hands[seat].appendAll(tiles(hands[seat]));
                GameLogic.sortByValue(controller.hands[seat]);
                controller.flowers[seat].removeAllElements();
            }
            rest.removeAllElements();
            rest.appendAll(tiles(wall + " 9m 9m 9m 9m 9p 9p 9p 9p"));
            game.table.setState(game.logic);
            game.finishTurn();
        });
        settle();
    }

    /** Discards the raised tile and notes who holds the turn until it comes back to the player. */
    static String discardAndFollowTurns() throws Exception {
        int pause = WindTile.movePause;
        WindTile.movePause = 150;
        StringBuilder turns = new StringBuilder("1");
        display().keyPressed(FIRE);
        while (turns.length() < 2 || game.getCurrentTurn() != 1) {
            int turn = game.getCurrentTurn();
            if (turns.charAt(turns.length() - 1) != '0' + turn) {
                turns.append(turn);
            }
            Thread.sleep(5);
        }
        WindTile.movePause = pause;
        waitForTurn();
        return turns.append(1).toString();
    }

    static boolean[] offered() throws Exception {
        return (boolean[]) field(game.table, "enabled");
    }

    static int subState() throws Exception {
        return ((Integer) field(game.table, "subState")).intValue();
    }

    static void waitForOffer() {
        waitUntil("an offer to the player", () -> subState() != 0);
    }

    static void waitForTurn() {
        waitUntil("the player's turn", () -> game.logic.hand.size() % 3 == 2 && handOpen() && subState() == 0);
    }

    /**
     * Pongs the discard on offer and discards, then takes 过 on the kong of the fourth tile drawn
     * and discards the tile before it: at the next draw the kong is left to the hint.
     */
    static void pongAndLeaveTheKongToTheHint(String melds) throws Exception {
        press(FIRE);
        waitForOffer();
        press(FIRE);
        waitForTurn();
        org.junit.Assert.assertEquals(melds, melds(1));
        press(FIRE);
        waitForOffer();
        org.junit.Assert.assertTrue(offered()[1]);
        press(RIGHT, FIRE, LEFT, FIRE);
        waitForTurn();
        org.junit.Assert.assertTrue((Boolean) field(game.table, "hintVisible"));
    }

    /** The seat's melds as text, such as "5z5z5z". */
    static String melds(int seat) {
        StringBuilder text = new StringBuilder();
        Vector pile = game.logic.piles[seat - 1];
        for (int i = 0; i < pile.size(); i++) {
            text.append(i > 0 ? " " : "").append(names((Vector) pile.elementAt(i)));
        }
        return text.toString();
    }

    static String names(Vector list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Tile tile = (Tile) list.elementAt(i);
            text.append(tile.rank).append("mpszf".charAt(tile.suitKind - 1));
        }
        return text.toString();
    }

    /** Paints the current screen as the host does, into an image of the phone's screen. */
    static void paint() throws Exception {
        final Displayable screen = current();
        final java.lang.reflect.Method paint = screen.getClass().getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
        paint.setAccessible(true);
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(game).callSerially(() -> {
            try {
                paint.invoke(screen, javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
            } catch (Throwable e) {
                failure[0] = e;
            }
            done[0] = true;
        });
        waitUntil("the paint", () -> done[0]);
        if (failure[0] != null) {
            throw new AssertionError("painting failed", failure[0]);
        }
    }

    /**
     * Scores the player's finished hand as 和 and 自摸 do (MJGame.sendWin), under the rules
     * in force. A self-drawn win tile joins the concealed tiles as a draw does. Each call is laid as
     * the seat's own calls lay it: "p 5z" a pong, "k 5z" a kong of a discard, "h 5z" a concealed
     * kong, "c 1m 2m 3m" a chow. Returns the log the round's score view shows.
     */
    static String score(boolean selfDrawn, String concealed, String win, String... calls) {
        AiPlayer seat = new AiPlayer(null, 1, tiles(concealed), new CardList(), 1);
        for (String call : calls) {
            CardList group = tiles(call.substring(2));
            Tile first = (Tile) group.firstElement();
            group.removeElementAt(0);
            switch (call.charAt(0)) {
                case 'p': seat.claimPong(first, group); break;
                case 'k': seat.claimKong(first, group); break;
                case 'h': seat.addConcealedKong(tiles(call.substring(2))); break;
                default: seat.addChow(first, group);
            }
        }
        Tile tile = (Tile) tiles(win).firstElement();
        if (selfDrawn) {
            GameLogic.insertSorted(seat.hand, tile);
            seat.lastTile = tile;
            seat.isWinningWith(seat.hand, null);
        } else {
            seat.claimKind(tile);
        }
        seat.scoreWin(selfDrawn ? null : tile, selfDrawn ? 1 : 2, 1, 1, 0, 1, false, false);
        return HandScorer.log.toString();
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
