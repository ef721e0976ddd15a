import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It opens the menus, starts each round's GameController, shows the controller's events
 * on the TableCanvas and hands the player's answers back to the controller.
 */
public class MJGame extends MIDlet implements CommandListener {
    /** The background music switch. */
    public boolean soundOn = true;
    /** The seat that deals this round, 1 to 4. */
    public int dealerSeat = 1;
    /** How many rounds in a row the dealer has kept the deal. */
    public int dealerStreak;
    /** Running totals of the four seats. */
    public int[] scores = new int[4];

    private boolean started;
    MenuCanvas menu;
    TableCanvas table;
    GameController controller;
    GameLogic logic;
    private Displayable textBack;
    private int currentTurn = 1;
    private int prevalentWind = 1;
    /** The last tile discarded this round, null before the first discard. */
    private Tile lastDiscard;
    /** The seat whose discard waits for the player's answer, 0 when none waits. */
    private int pendingSeat;
    /** The kongs last offered to the player; the table empties its own list before it answers. */
    private CardList kongs = new CardList();

    public void startApp() {
        if (!this.started) {
            this.started = true;
            new LoadingCanvas(this, 3000, false, false, true, 30);
        } else if (this.soundOn && TableCanvas.mode != 7) {
            LoadingCanvas.playMusic();
        }
    }

    /** The table waits in mode 7 until a key resumes play. */
    public void pauseApp() {
        LoadingCanvas.stopMusic();
        if (this.table != null && TableCanvas.mode == 1 && Display.getDisplay(this).getCurrent() == this.table) {
            TableCanvas.mode = 7;
        }
    }

    public void destroyApp(boolean unconditional) {
        if (this.controller != null) {
            this.controller.destroy();
            this.controller = null;
        }
        if (LoadingCanvas.soundManager != null) {
            LoadingCanvas.soundManager.closePlayer();
        }
    }

    /** Called by the splash screen when its time is up. */
    public void initialize() {
        this.menu = new MenuCanvas(this, true);
        Display.getDisplay(this).setCurrent(this.menu);
        WindTile.inputBlocked = false;
    }

    public void exitGame() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    public void openWebsite() {
        try {
            this.platformRequest("http://wap.sample.example");
        } catch (ConnectionNotFoundException e) {
            System.out.println("open website error");
        }
    }

    public void showTextForm(MJGame midlet, Displayable back, StringBuffer text, String title) {
        Form form = new Form(title);
        form.append(text == null ? "" : text.toString());
        form.addCommand(new Command("返回", Command.BACK, 1));
        form.setCommandListener(this);
        this.textBack = back;
        Display.getDisplay(midlet).setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(this).setCurrent(this.textBack);
    }

    /** The SELECT soft key during play: the menu, with 继续 to come back. */
    public void showMenu(TableCanvas canvas) {
        this.menu.addContinue();
        Display.getDisplay(this).setCurrent(this.menu);
    }

    /** 继续: back to the table. */
    public void showTable() {
        Display.getDisplay(this).setCurrent(this.table);
    }

    public void resumeGame() {
        if (this.soundOn) {
            LoadingCanvas.playMusic();
        }
        this.table.repaint();
    }

    public void newGame() {
        this.scores = new int[4];
        this.dealerSeat = 1;
        this.dealerStreak = 0;
        this.prevalentWind = 1;
        this.table = new TableCanvas(this);
        Display.getDisplay(this).setCurrent(this.table);
        this.startGame();
    }

    public void startGame() {
        if (this.controller != null) {
            this.controller.destroy();
        }
        WindTile.dealing = true;
        this.lastDiscard = null;
        this.pendingSeat = 0;
        this.currentTurn = this.dealerSeat;
        this.controller = new GameController(this);
        this.controller.deal();
    }

    public void seatPlayer(CardList hand, CardList flowers) {
        this.logic = new GameLogic(this.controller, hand, flowers);
        this.table.setState(this.logic);
        WindTile.dealing = false;
    }

    public void selectCard(int seat, Tile tile) {
        this.currentTurn = seat;
        if (seat == 1) {
            this.logic.lastTile = tile;
        }
        this.table.clearSelection(seat, tile);
    }

    public boolean offerClaims(int seat, Tile tile, boolean claimed) {
        this.lastDiscard = tile;
        this.logic.discardPile.addElement(tile);
        this.table.selectCard(seat, tile);
        if (seat == 1) {
            return false;
        }
        boolean offered = false;
        // a pong or kong only when no computer seat claims the win; the kong goes first so that
        // the win, offered next, keeps the focus
        int same = this.controller.hasWinClaim() ? GameLogic.collectMatching(this.logic.hand, tile, 1).size() : 0;
        if (same == 3) {
            this.kongs = new CardList();
            this.kongs.addElement(tile);
            this.table.setMeldCards(this.kongs.copy());
        }
        if (this.controller.hasPriorityClaim() && this.logic.claimKind(tile) == 6) {
            this.table.setSeatReady(0);
            offered = true;
        }
        if (same >= 2) {
            this.table.setSeatReady(2);
            offered = true;
        }
        // only the left seat's discard may be chowed, and only when no other claim comes first
        if (seat == 2 && !claimed) {
            Tile[][] runs = this.logic.findSequences(tile);
            if (runs[0] != null || runs[1] != null || runs[2] != null) {
                this.table.setGroups(runs);
                offered = true;
            }
        }
        if (offered) {
            this.pendingSeat = seat;
            this.table.repaint();
        }
        return offered;
    }

    /** The player's turn after a draw or a claim. */
    public void finishTurn() {
        this.pendingSeat = 0;
        CardList hand = this.logic.hand;
        this.kongs = new CardList();
        for (int i = 0; i < hand.size(); i++) {
            Tile tile = (Tile) hand.elementAt(i);
            if ((GameLogic.collectMatching(hand, tile, 2).size() == 4 || this.logic.matchesClaimed(tile))
                    && GameLogic.collectMatching(this.kongs, tile, 0).size() == 0) {
                this.kongs.addElement(tile);
            }
        }
        if (this.kongs.size() > 0) {
            this.table.setMeldCards(this.kongs.copy());
        }
        if (this.logic.isWinningWith(hand, null)) {
            this.table.setSeatReady(4);
        }
        // the drawn tile goes last, where the table raises it and draws it apart
        Tile drawn = this.logic.lastTile;
        if (drawn != null && hand.removeElement(drawn)) {
            hand.addElement(drawn);
        }
        this.table.selectLastCard();
    }

    /** Lays a meld on the seat's pile and shows the claim; a claimed discard leaves the table. */
    private void addMeld(int seat, Tile discard, CardList tiles, int kind) {
        CardList meld = tiles.copy();
        if (discard != null) {
            GameLogic.insertSorted(meld, discard);
            this.logic.discardPile.removeElement(discard);
        }
        this.logic.piles[seat - 1].addElement(meld);
        this.currentTurn = seat;
        this.table.clearSelection(seat, discard);
        this.table.showOverlay(seat, kind);
    }

    public void layChi(int seat, Tile tile, CardList group) {
        if (seat == 1) {
            this.logic.addChow(tile, group);
        }
        this.addMeld(seat, tile, group, 3);
    }

    public void layPong(int seat, Tile tile, CardList group) {
        if (seat == 1) {
            this.logic.claimPong(tile, group);
        }
        this.addMeld(seat, tile, group, 2);
    }

    public void layKong(int seat, Tile tile, CardList group) {
        if (seat == 1) {
            this.logic.claimKong(tile, group);
        }
        this.addMeld(seat, tile, group, 1);
    }

    public void layConcealedKong(int seat, CardList tiles) {
        for (int i = 0; i < tiles.size(); i++) {
            ((Tile) tiles.elementAt(i)).flagged = true;
        }
        if (seat == 1) {
            this.logic.addConcealedKong(tiles);
        }
        this.addMeld(seat, null, tiles, 1);
    }

    public void addToPong(int seat, CardList tiles) {
        Tile tile = (Tile) tiles.elementAt(0);
        if (seat == 1) {
            this.logic.addToPong(tile);
        }
        Vector pile = this.logic.piles[seat - 1];
        for (int i = 0; i < pile.size(); i++) {
            Vector meld = (Vector) pile.elementAt(i);
            if (meld.size() == 3 && tile.sameType(meld.elementAt(0)) && tile.sameType(meld.elementAt(2))) {
                meld.addElement(tile);
                break;
            }
        }
        this.currentTurn = seat;
        this.table.showOverlay(seat, 1);
    }

    public void finishRound(int winner, boolean selfDrawn, CardList items, int[] roundScores) {
        for (int i = 0; i < 4; i++) {
            this.scores[i] += roundScores[i];
        }
        if (winner == 0 || winner == this.dealerSeat) {
            this.dealerStreak++;
        } else {
            this.dealerStreak = 0;
            this.dealerSeat = GameLogic.prevSeat(this.dealerSeat);
            // the prevalent wind moves on once the deal has gone round all four seats
            if (this.dealerSeat == 1) {
                this.prevalentWind = this.prevalentWind % 4 + 1;
            }
        }
        this.table.showScores(winner, selfDrawn, this.controller.hands, items, roundScores);
    }

    public int getCurrentTurn() {
        return this.currentTurn;
    }

    public CardList[] getFlowers() {
        return this.controller == null ? null : this.controller.flowers;
    }

    public CardList[] getHands() {
        return this.controller.hands;
    }

    public int getPrevalentWind() {
        return this.prevalentWind;
    }

    private void post(int code, Object second, Object third) {
        Object[] data = third == null ? new Object[] { new Integer(1), second }
                : new Object[] { new Integer(1), second, third };
        this.pendingSeat = 0;
        this.controller.postMessage(code, data);
    }

    public void submitCard(Tile tile) {
        // as a computer seat does after its discard (AiPlayer.chooseAction and run)
        this.logic.afterKong = false;
        this.logic.hasDiscarded = true;
        this.logic.lastTile = null;
        GameLogic.sortByValue(this.logic.hand);
        this.post(828, tile, null);
    }

    /** 和 on a discard or 自摸: the player's items, scored as applyWin scores a computer seat's. */
    public void sendWin() {
        boolean selfDrawn = this.pendingSeat == 0;
        if (selfDrawn) {
            GameLogic.sortByValue(this.logic.hand);
            this.logic.isWinningWith(this.logic.hand, null);
        } else {
            this.logic.claimKind(this.lastDiscard);
        }
        CardList items = this.logic.scoreWin(this.lastDiscard, selfDrawn ? 1 : this.pendingSeat,
                this.prevalentWind, this.controller.dealer, this.dealerStreak, this.dealerSeat,
                this.lastDiscard == null, this.controller.remainingTiles() == 0);
        this.post(816, items, null);
    }

    public void sendKong(int choice) {
        Tile tile = (Tile) this.kongs.elementAt(choice - 1);
        CardList held = GameLogic.collectMatching(this.logic.hand, tile, 2);
        if (this.pendingSeat != 0) {
            this.post(820, new Integer(1), held);
        } else if (held.size() == 4) {
            this.post(820, new Integer(2), held);
        } else {
            CardList added = new CardList();
            added.addElement(tile);
            this.post(820, new Integer(3), added);
        }
    }

    public void sendPong(Tile tile) {
        this.post(818, GameLogic.collectMatching(this.logic.hand, tile, 0), null);
    }

    public void sendChi(Tile tile, Tile[] group) {
        CardList pair = new CardList();
        pair.addElement(group[1]);
        pair.addElement(group[2]);
        this.post(822, pair, null);
    }

    /** 过: lets the waiting discard go, or on the player's own turn goes back to discarding. */
    public void sendPass() {
        if (this.pendingSeat != 0) {
            this.pendingSeat = 0;
            this.controller.postMessage(508, null);
        } else {
            this.table.selectLastCard();
        }
    }
}
