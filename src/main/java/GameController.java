/*
 * Runs one round for four seats on its own thread. The constructor builds and shuffles 144 tiles,
 * deal hands them out, and seats then drive play by posting coded messages that run handles in
 * order. A discard asks the other seats for claims, kept in seatStates and seatHands. advanceTurn
 * resolves them by priority, clears them and, if nobody claims, passes the turn to nextSeat, which
 * draws. Seat 1 has no thread, so its turns go to game.finishTurn.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class GameController implements Runnable {
    public int dealer;
    /**
     * On a discard this is still the discarder while claims are resolved, so claim searches start
     * after it and it alone pays for a won discard.
     */
    private int turnSeat;
    /**
     * Seat that sent the latest message, from data[0]; advanceTurn moves on from it.
     */
    private int currentSeat;
    private CardList wall;
    private int reserveCount;
    public CardList[] hands;
    public CardList[] flowers;
    private MJGame game;
    private AiPlayer[] seats;
    // 各家的宣告状态，0 表示无宣告、6 表示和。
    private int[] seatStates;
    // 各家宣告时使用的牌组。
    private CardList[] seatHands;
    /**
     * Hashtables with a code and optional data, added by postMessage and handled oldest first by
     * run.
     */
    private Vector messages;
    private int activeSeat;
    private Tile lastTile;
    /**
     * Set by a discard and not cleared in this class, so applyWin passes firstTurn true only
     * before any discard.
     */
    private boolean turnPending;
    private Thread thread;

    public GameController(MJGame game) {
        this.seats = new AiPlayer[4];
        this.dealer = 1;
        this.turnSeat = 1;
        this.currentSeat = 1;
        this.wall = new CardList();
        int idx;
        // 牌墙末尾保留、不再摸取的牌数。
        this.reserveCount = 8;
        this.hands = new CardList[4];
        this.flowers = new CardList[4];
        this.seatStates = new int[4];
        this.seatHands = new CardList[4];
        this.messages = new Vector();
        this.game = game;
        // 生成 144 张麻将牌。
        idx = 0;
        do {
            Tile tile = new Tile(idx + 1);
            this.wall.addElement(tile);
            idx++;
        } while (idx < 144);
        // 洗牌。
        Random random = new Random();
        // Fisher-Yates on indices: each pass swaps a random slot from 0 to 143 - swaps into the
        // last unfixed slot, fixing all 144 after 143 passes.
        int[] order = new int[144];
        int slot = 0;
        do {
            order[slot] = slot;
            slot++;
        } while (slot < 144);
        int swaps = 0;
        do {
            int r = Math.abs(random.nextInt()) % (144 - swaps);
            int tmp = order[144 - swaps - 1];
            order[144 - swaps - 1] = order[r];
            order[r] = tmp;
            swaps++;
        } while (swaps < 143);
        CardList shuffled = new CardList();
        int pos = 0;
        do {
            shuffled.addElement(this.wall.elementAt(order[pos]));
            pos++;
        } while (pos < 144);
        this.wall = shuffled;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * findWinSeat gives 0 when no seat holds state 6. So this is true for no win claim or for seat
     * 1 as nearest claimer, and false only when seat 2, 3 or 4 is.
     */
    public boolean hasWinClaim() {
        if (findWinSeat() > 1) {
            return false;
        }
        return true;
    }

    /**
     * True when seat 1 comes before the nearest win claimer in the walk after turnSeat, or when
     * nobody claims a win and seat 1 is among the seats walked.
     */
    public boolean hasPriorityClaim() {
        if (!isSeatBefore(1, findWinSeat())) {
            return false;
        }
        return true;
    }

    int remainingTiles() {
        return this.wall.size() - this.reserveCount;
    }

    /**
     * data[0] is the sending seat. 816, 818, 822 and an 820 of kind 1 record a claim for
     * advanceTurn to weigh against the others. A self-drawn 816 and 820 kinds 2 and 3 take effect
     * at once.
     */
    private void handleMessage(int code, Object[] data) {
        if (data != null) {
            this.currentSeat = ((Integer) data[0]).intValue();
        }
        switch (code) {
            case 508:
                advanceTurn();
                return;
            case 816:
                this.seatStates[this.currentSeat - 1] = 6;
                this.seatHands[this.currentSeat - 1] = (CardList) data[1];
                if (this.turnSeat == this.currentSeat) {
                    this.activeSeat = this.currentSeat;
                    applyWin();
                    return;
                }
                advanceTurn();
                return;
            case 818:
                this.seatStates[this.currentSeat - 1] = 2;
                this.seatHands[this.currentSeat - 1] = (CardList) data[1];
                advanceTurn();
                return;
            case 820:
                int intValue = ((Integer) data[1]).intValue();
                CardList cards = (CardList) data[2];
                // Every 820, of any kind, holds back two more tiles at the wall's end.
                this.reserveCount += 2;
                if (intValue == 1) {
                    this.seatStates[this.currentSeat - 1] = 1;
                    this.seatHands[this.currentSeat - 1] = cards;
                    advanceTurn();
                    return;
                }
                if (intValue == 2) {
                    // Concealed or added kong: shown and recorded, then the same seat draws a
                    // replacement through continueGame without passing the turn.
                    this.game.layConcealedKong(this.currentSeat, cards);
                    this.seats[this.currentSeat - 1].addConcealedKong(cards);
                } else {
                    this.game.addToPong(this.currentSeat, cards);
                    this.seats[this.currentSeat - 1].addToPong((Tile) cards.elementAt(0));
                }
                continueGame();
                return;
            case 822:
                this.seatStates[this.currentSeat - 1] = 3;
                this.seatHands[this.currentSeat - 1] = (CardList) data[1];
                advanceTurn();
                return;
            case 828:
                this.turnPending = true;
                this.lastTile = (Tile) data[1];
                boolean claimed = false;
                // Seats 2 to 4 are polled, skipping the discarder; seat 1 is not asked.
                int i = 1;
                do {
                    if (i + 1 != this.currentSeat) {
                        this.seatStates[i] = this.seats[i].claimKind(this.lastTile);
                        this.seatHands[i] = this.seats[i].getPendingGroup();
                        if (this.seatStates[i] != 0) {
                            claimed = true;
                        }
                    }
                    i++;
                } while (i < 4);
                // Only when no seat wins or pongs is the next seat in play order asked about a
                // run, never seat 1.
                if (!claimed) {
                    int next = nextSeat(this.currentSeat);
                    if (next != 1) {
                        this.seatStates[next - 1] = this.seats[next - 1].improvesWith(this.lastTile) ? 3 : 0;
                        this.seatHands[next - 1] = this.seats[next - 1].getPendingGroup();
                    }
                }
                // AI seats remove their own discard in run; seat 1's is removed here.
                if (this.currentSeat == 1) {
                    this.seats[0].removeTile(this.lastTile);
                }
                // When offerClaims returns true, resolution is left to a later message instead of
                // advancing here.
                if (this.game.offerClaims(this.currentSeat, this.lastTile, claimed)) {
                    return;
                }
                try {
                    Thread.sleep(WindTile.movePause);
                } catch (InterruptedException e) {
                }
                advanceTurn();
                return;
            default:
                return;
        }
    }

    /**
     * Walks the three seats after turnSeat and reports whether first appears before second.
     * turnSeat itself is never checked, and false is returned when neither appears. With turnSeat
     * 1 the order is 4, 3, 2, so isSeatBefore(3, 2) is true.
     */
    public boolean isSeatBefore(int first, int second) {
        int seat = nextSeat(this.turnSeat);
        int count = 0;
        do {
            if (seat == first) {
                return true;
            }
            if (seat == second) {
                return false;
            }
            seat = nextSeat(seat);
            count++;
        } while (count < 3);
        return false;
    }

    public void deal() {
        // 随机选择庄家
        this.dealer = Math.abs(new Random().nextInt()) % 4 + 1;
        int seat = 0;
        do {
            this.hands[seat] = new CardList();
            this.flowers[seat] = new CardList();
            // Hand size follows game.dealerSeat, not the random dealer above. Flowers go aside
            // and don't count, so every hand ends with handSize non-flower tiles.
            int handSize = seat + 1 == this.game.dealerSeat ? WindTile.dealerHandSize : WindTile.handSize;
            int drawn = 0;
            while (drawn < handSize) {
                Tile tile = drawTile();
                if (tile.isFlower()) {
                    this.flowers[seat].addElement(tile);
                } else {
                    this.hands[seat].addElement(tile);
                    drawn++;
                }
            }
            GameLogic.sortByValue(this.hands[seat]);
            seat++;
        } while (seat < 4);
        this.turnSeat = this.game.dealerSeat;
        int seatIndex = 0;
        do {
            // Seat 1 also gets an AiPlayer, which tracks its tiles but starts no thread.
            this.seats[seatIndex] = new AiPlayer(this, seatIndex + 1, this.hands[seatIndex], this.flowers[seatIndex], WindTile.difficulty);
            seatIndex++;
        } while (seatIndex < 4);
        this.game.seatPlayer(this.hands[0], this.flowers[0]);
        if (this.turnSeat != 1) {
            try {
                Thread.sleep(WindTile.movePause);
            } catch (InterruptedException e) {
            }
        }
        notifySeat();
    }

    /**
     * Stops every seat, then clears thread and notifies so run leaves its loop once its wait
     * returns.
     */
    protected synchronized void destroy() {
        int idx = 0;
        do {
            if (this.seats[idx] != null) {
                this.seats[idx].stop();
            }
            idx++;
        } while (idx < 4);
        this.thread = null;
        notifyAll();
        this.wall.removeAllElements();
        this.wall = null;
        this.game = null;
    }

    /**
     * Priority is win, pong, kong, chi, with codes 6, 2, 1, 3. Each search starts at the seat
     * after turnSeat and checks the other three, so the nearest claimer wins ties.
     */
    public int resolveClaims() {
        this.activeSeat = findWinSeat();
        if (this.activeSeat != 0) {
            applyWin();
            return 6;
        }
        this.activeSeat = findPongSeat();
        if (this.activeSeat != 0) {
            applyPong();
            return 2;
        }
        this.activeSeat = findKongSeat();
        if (this.activeSeat != 0) {
            applyKong();
            return 1;
        }
        this.activeSeat = findChiSeat();
        if (this.activeSeat != 0) {
            applyChi();
            return 3;
        }
        return 0;
    }

    private void applyChi() {
        this.seats[this.activeSeat - 1].addChow(this.lastTile, this.seatHands[this.activeSeat - 1]);
        this.game.layChi(this.activeSeat, this.lastTile, this.seatHands[this.activeSeat - 1]);
        this.turnSeat = this.activeSeat;
        notifySeat();
    }

    /**
     * After a kong the claimer draws before acting, while chi and pong hand over the turn without
     * a draw.
     */
    private void applyKong() {
        this.seats[this.activeSeat - 1].claimKong(this.lastTile, this.seatHands[this.activeSeat - 1]);
        this.game.layKong(this.activeSeat, this.lastTile, this.seatHands[this.activeSeat - 1]);
        this.turnSeat = this.activeSeat;
        continueGame();
    }

    /**
     * On a self-draw each other seat pays 100 + 50 * sum. When taiwanRules is set, the dealer among
     * them pays bonus * 50 more, with bonus = 1 + 2 * streak. With sum 3 and streak 1 the others pay
     * 250, 250 and 400, and the winner gets 900. On a discard only turnSeat pays: 250 for sum 3.
     */
    private void applyWin() {
        int streak = this.game.dealerStreak;
        int[] scores;
        CardList cards;
        // AI seats compute their score items now; seat 1's come from the hand it sent with 816.
        if (this.activeSeat != 1) {
            // lastWall is true when only the reserve remains.
            cards = this.seats[this.activeSeat - 1].scoreWin(this.lastTile, this.currentSeat, this.game.getPrevalentWind(), this.dealer, streak, this.game.dealerSeat, !this.turnPending, this.wall.size() == this.reserveCount);
        } else {
            cards = this.seatHands[this.activeSeat - 1];
        }
        // 基础分: 台数 * 50 + 100
        int sum = HandScorer.sumScores(cards);
        scores = new int[4];
        String label;
        if (this.activeSeat == this.turnSeat) {
            int total = 0;
            int bonus = 0;
            int k = 0;
            do {
                if (k + 1 != this.activeSeat) {
                    scores[k] = -100 - 50 * sum;
                    if (k + 1 == this.game.dealerSeat && WindTile.taiwanRules) {
                        bonus = 1 + streak * 2;
                        scores[k] -= bonus * 50;
                    }
                    total += scores[k];
                }
                k++;
            } while (k < 4);
            scores[this.activeSeat - 1] = -total;
            // 展示庄家加分台数
            if (bonus > 0 && WindTile.taiwanRules) {
                label = "(庄家一台";
                if (streak > 0) {
                    label = new StringBuffer().append(label).append("+连").append(streak).append("拉").append(streak).append("=").append(bonus).append("台").toString();
                }
                cards.addElement(HandScorer.createScoreItem(new StringBuffer().append(label).append(")").toString(), bonus));
            }
        } else {
            scores[this.activeSeat - 1] = 100 + 50 * sum;
            scores[this.turnSeat - 1] = -scores[this.activeSeat - 1];
        }
        this.game.finishRound(this.activeSeat, this.activeSeat == this.turnSeat, cards, scores);
    }

    /**
     * Draws until a non-flower arrives, showing each tile, flowers included, and giving it to the
     * seat. Returns false once only the reserve is left, even after flowers were drawn.
     */
    private boolean drawNext() {
        boolean done = false;
        while (!done) {
            Tile tile = drawTile();
            if (tile == null) {
                return false;
            }
            this.game.selectCard(this.turnSeat, tile);
            this.seats[this.turnSeat - 1].onTileReceived(tile);
            if (!tile.isFlower()) {
                done = true;
            }
        }
        return true;
    }

    private void applyPong() {
        this.seats[this.activeSeat - 1].claimPong(this.lastTile, this.seatHands[this.activeSeat - 1]);
        this.game.layPong(this.activeSeat, this.lastTile, this.seatHands[this.activeSeat - 1]);
        this.turnSeat = this.activeSeat;
        notifySeat();
    }

    private int findChiSeat() {
        int seat = nextSeat(this.turnSeat);
        int count = 0;
        do {
            if (this.seatStates[seat - 1] == 3) {
                return seat;
            }
            seat = nextSeat(seat);
            count++;
        } while (count < 3);
        return 0;
    }

    private int findWinSeat() {
        int seat = nextSeat(this.turnSeat);
        int count = 0;
        do {
            if (this.seatStates[seat - 1] == 6) {
                return seat;
            }
            seat = nextSeat(seat);
            count++;
        } while (count < 3);
        return 0;
    }

    private int findKongSeat() {
        int seat = nextSeat(this.turnSeat);
        int count = 0;
        do {
            if (this.seatStates[seat - 1] == 1) {
                return seat;
            }
            seat = nextSeat(seat);
            count++;
        } while (count < 3);
        return 0;
    }

    private int findPongSeat() {
        int seat = nextSeat(this.turnSeat);
        int count = 0;
        do {
            if (this.seatStates[seat - 1] == 2) {
                return seat;
            }
            seat = nextSeat(seat);
            count++;
        } while (count < 3);
        return 0;
    }

    /**
     * Draws from the front, so the last reserveCount tiles are never handed out; null means only
     * they remain.
     */
    public Tile drawTile() {
        if (this.wall.size() <= this.reserveCount) {
            return null;
        }
        Tile tile = (Tile) this.wall.elementAt(0);
        this.wall.removeElementAt(0);
        return tile;
    }

    /**
     * Claims are resolved before the states are cleared, so none carries over to the next discard.
     * With no claim the turn passes from currentSeat to the next seat, which draws.
     */
    public void advanceTurn() {
        int result = resolveClaims();
        int idx = 0;
        do {
            this.seatStates[idx] = 0;
            idx++;
        } while (idx < 4);
        if (result != 0) {
            return;
        }
        this.turnSeat = this.currentSeat;
        this.turnSeat = nextSeat(this.turnSeat);
        continueGame();
    }

    private void continueGame() {
        if (!drawNext()) {
            int[] scores = new int[4];
            this.game.finishRound(0, false, new CardList(), scores);
            return;
        }
        notifySeat();
    }

    /**
     * Play order runs 1, 4, 3, 2 and back to 1.
     */
    private int nextSeat(int seat) {
        if (seat == 1) {
            return 4;
        }
        return seat - 1;
    }

    private void notifySeat() {
        if (this.turnSeat != 1) {
            this.seats[this.turnSeat - 1].wakeUp();
        } else {
            this.game.finishTurn();
        }
    }

    /**
     * controllerBusy stays true until the queue has been drained.
     */
    public synchronized void postMessage(int code, Object[] data) {
        Hashtable message = new Hashtable();
        message.put("code", new Integer(code));
        if (data != null) {
            // With data left out, run's lookup yields null.
            message.put("data", data);
        }
        this.messages.addElement(message);
        WindTile.controllerBusy = true;
        notifyAll();
    }

    /**
     * Handles messages oldest first while holding the monitor, so other threads' postMessage calls
     * block until the queue is empty. Messages posted during handling on this thread are handled
     * in the same pass.
     */
    public synchronized void run() {
        Thread current = Thread.currentThread();
        while (current == this.thread) {
            while (this.messages.size() > 0) {
                Hashtable hashtable = (Hashtable) this.messages.firstElement();
                handleMessage(((Integer) hashtable.get("code")).intValue(), (Object[]) hashtable.get("data"));
                this.messages.removeElementAt(0);
            }
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
            WindTile.controllerBusy = false;
            try {
                // wait releases the monitor; the notifyAll in postMessage or destroy resumes the
                // loop.
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }
}
