/**
 * Plays one seat by itself. For every seat except seat 1, a thread waits for wakeUp. chooseAction
 * then picks a win with the current hand, adding the chosen tile to a claimed set, or a discard,
 * and posts it to the controller as message 816, 820 or 828. Offers on other seats' discards are
 * answered on the caller's thread through claimKind, improvesWith and getPendingGroup, which leave
 * the tiles to use in extraTiles. Hand quality comes from evaluateGroups. Discard choices are
 * cached per suit and recomputed only for suits flagged stale, so any change to a suit's tiles
 * must set its flag.
 */
public class AiPlayer extends HandScorer implements Runnable {
    /**
     * Clamped to at least 1. Below 100, chooseAction discards the last tile of the sorted hand;
     * from 100 up it uses pickDiscard.
     */
    private int difficulty;
    // 每个花色的最佳弃牌候选。
    private Tile[] candidates = new Tile[3];
    private Tile chosenTile;
    // 标记某个花色是否需要重新计算弃牌候选。
    private boolean[] stale = new boolean[3];
    private GameController controller;
    private Thread thread;
    // 记录当前评估函数找到的最佳牌组。
    private CardList bestGroup;
    // 递归搜索时的临时牌组。
    private CardList scratch;
    /**
     * Per suit, the largest drop in evaluateGroups score from removing one tile, kept alongside
     * candidates. -10000 means no tile was tried, as for an empty suit.
     */
    private int[] deltas = new int[3];
    private int[] baseScores;
    // Set by wakeUp and cleared when run takes the turn, so a wake-up that comes before run waits
    // is not lost.
    private boolean woken;

    public AiPlayer(GameController controller, int seat, CardList hand, CardList flowers, int difficulty) {
        this.controller = controller;
        this.seat = seat;
        this.hand = hand;
        this.flowers = flowers;
        this.difficulty = difficulty;
        if (this.difficulty < 1) {
            this.difficulty = 1;
        }
        // 1 号座位不启动思考线程。
        if (seat != 1) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Marks the drawn tile's suit stale (only suits 1 to 3 are cached), then re-sorts so the
     * hand's last element is the one the low-difficulty path discards.
     */
    public void onTileReceived(Tile tile) {
        if (tile.suitKind <= 3) {
            this.stale[tile.suitKind - 1] = true;
        }
        addDrawnTile(tile);
        GameLogic.sortByValue(this.hand);
    }

    /**
     * Synchronized, so it blocks while run holds the monitor during a move and takes effect at
     * run's next wait check.
     */
    public synchronized void wakeUp() {
        this.woken = true;
        notifyAll();
    }

    /**
     * Scores how closely next follows current in rank; the suit is not checked. A gap of two
     * scores 10. A consecutive pair scores 60, or 20 when it starts at 1 or ends at 9. Equal ranks
     * score 60, anything else 0. So 4 then 5 gives 60, and 8 then 9 gives 20.
     */
    private int adjacencyScore(Tile current, Tile next) {
        if (next.rank == current.rank + 2) {
            return 10;
        }
        if (next.rank == current.rank + 1) {
            return (current.rank == 1 || next.rank == 9) ? 20 : 60;
        }
        return next.rank == current.rank ? 60 : 0;
    }

    /**
     * Returns the codes the controller stores in seatStates: 6 for a win, 2 for a worthwhile pong,
     * else 0. The win is tested first, so a tile that does both reports 6.
     */
    public int claimKind(Tile tile) {
        if (isWinning(tile)) {
            return 6;
        }
        return canPong(tile) ? 2 : 0;
    }

    /**
     * Each run shape from findSequences removes its two hand tiles from the tiles matched with the
     * discard, and isBetter keeps the best result. True only when some shape beats the untouched
     * baseline; extraTiles then holds that run's two tiles.
     */
    public boolean improvesWith(Tile tile) {
        Tile[][] runCandidates = findSequences(tile);
        if (runCandidates[0] == null && runCandidates[1] == null && runCandidates[2] == null) {
            return false;
        }
        // best starts as the same object as baseline, so the reference test at the end tells
        // whether any candidate replaced it.
        CardList baseline = tilesMatching(this.hand, tile);
        CardList best = baseline;
        int idx = 0;
        while (true) {
            if (runCandidates[idx] != null) {
                CardList candidateHand = baseline.copy();
                candidateHand.removeElement(runCandidates[idx][1]);
                candidateHand.removeElement(runCandidates[idx][2]);
                if (isBetter(best, candidateHand)) {
                    best = candidateHand;
                    this.extraTiles = new CardList();
                    this.extraTiles.addElement(runCandidates[idx][1]);
                    this.extraTiles.addElement(runCandidates[idx][2]);
                }
            }
            idx++;
            if (idx >= 3) {
                break;
            }
        }
        return best != baseline;
    }

    /**
     * Works on a copy with the tile inserted in order, so the hand is untouched. With null it
     * tests the hand as it stands, as chooseAction does on its own turn. robbedKong is reset on
     * every test.
     */
    private boolean isWinning(Tile tile) {
        this.robbedKong = false;
        CardList testHand = this.hand.copy();
        if (tile != null) {
            GameLogic.insertSorted(testHand, tile);
        }
        return isWinningWith(testHand, tile);
    }

    /**
     * Pongs only when collectMatching finds at least two matching tiles and removing them leaves a
     * group that isBetter judges an improvement; extraTiles then holds those tiles.
     */
    private boolean canPong(Tile tile) {
        CardList pattern = GameLogic.collectMatching(this.hand, tile, 0);
        if (pattern.size() < 2) {
            return false;
        }
        CardList current = tilesMatching(this.hand, tile);
        CardList reduced = current.copy().subtractAll(pattern);
        if (isBetter(current, reduced)) {
            this.extraTiles = pattern;
            return true;
        }
        return false;
    }

    /**
     * Clearing thread ends run's loop. notifyAll wakes a waiting run so it reaches the thread
     * check and exits.
     */
    protected synchronized void stop() {
        this.thread = null;
        notifyAll();
        this.controller = null;
    }

    /**
     * Returns 6 for a win, 5 when chosenTile matches a claimed set (extraTiles is reduced to that
     * tile), and 0 for a plain discard of chosenTile.
     */
    private int chooseAction() {
        int action = 0;
        if (isWinning(null)) {
            action = 6;
        } else {
            if (this.difficulty < 100) {
                this.chosenTile = (Tile) this.hand.lastElement();
            } else {
                this.chosenTile = pickDiscard();
            }
            if (matchesClaimed(this.chosenTile)) {
                this.extraTiles.removeAllElements();
                this.extraTiles.addElement(this.chosenTile);
                action = 5;
            }
        }
        // afterKong is kept only when the action is a win.
        if (action != 6) {
            this.afterKong = false;
        }
        this.lastTile = null;
        return action;
    }

    /**
     * Each neighbouring pair is counted twice, once from each side. For ranks 3, 4, 9 the 3-4 pair
     * adds 60 twice and 4-9 adds 0, giving 120.
     */
    private int totalAdjacency(CardList group) {
        int total = 0;
        for (int i = 0; i < group.size(); i++) {
            if (i != 0) {
                total += adjacencyScore((Tile) group.elementAt(i - 1), (Tile) group.elementAt(i));
            }
            if (i != group.size() - 1) {
                total += adjacencyScore((Tile) group.elementAt(i), (Tile) group.elementAt(i + 1));
            }
        }
        return total;
    }

    /**
     * A lone tile in any of groups 3 to 9 from splitBySuit is thrown at once. Otherwise, for suits
     * 0 to 2, it finds the tile whose removal lowers evaluateGroups most, and the suit with the
     * biggest drop wins. Ties go to the lower suit and the earlier position. Only stale suits are
     * recomputed.
     */
    private Tile pickDiscard() {
        Tile result = null;
        CardList[] suits = HandScorer.splitBySuit(this.hand);
        // Groups 3 to 9 are tested in order. Reaching idx 10 without a single-tile group falls
        // into the full evaluation.
        int idx = 3;
        while (suits[idx].size() != 1) {
            idx++;
            if (idx >= 10) {
                if (this.baseScores == null) {
                    this.baseScores = new int[3];
                    int suit = 0;
                    do {
                        this.baseScores[suit] = evaluateGroups(suits[suit], true);
                        this.stale[suit] = true;
                        suit++;
                    } while (suit < 3);
                }
                int suit = 0;
                do {
                    if (this.stale[suit]) {
                        this.stale[suit] = false;
                        this.baseScores[suit] = evaluateGroups(suits[suit], true);
                        this.deltas[suit] = -10000;
                        for (int pos = 0; pos < suits[suit].size(); pos++) {
                            CardList group = suits[suit].copy();
                            group.removeElementAt(pos);
                            // A higher delta means the suit scores lower, that is better, without
                            // the tile. For ranks 2, 3, 9 with no triplet or run, base is 300 -
                            // 120 = 180. Dropping 9 leaves 200 - 120 = 80, delta 100; dropping 2
                            // or 3 leaves 200, delta -20; so 9 is the candidate.
                            int delta = this.baseScores[suit] - evaluateGroups(group, true);
                            if (delta > this.deltas[suit]) {
                                this.deltas[suit] = delta;
                                this.candidates[suit] = (Tile) suits[suit].elementAt(pos);
                            }
                        }
                    }
                    suit++;
                } while (suit < 3);
                int bestDelta = -10000;
                int bestSuit = -1;
                int k = 0;
                do {
                    if (this.deltas[k] > bestDelta) {
                        bestDelta = this.deltas[k];
                        bestSuit = k;
                    }
                    k++;
                } while (k < 3);
                // The chosen tile is about to leave the hand, so its candidate is consumed and the
                // suit marked stale to force a recount next time.
                if (bestSuit != -1) {
                    result = this.candidates[bestSuit];
                    this.candidates[bestSuit] = null;
                    this.stale[bestSuit] = true;
                }
                // No suit produced a candidate, for example when every suit group is empty.
                if (result == null) {
                    result = (Tile) this.hand.lastElement();
                }
                return result;
            }
        }
        return (Tile) suits[idx].firstElement();
    }

    /**
     * extraTiles is replaced only when a pong, run or claimed-set choice is made, so after other
     * outcomes it still holds the previous group.
     */
    public CardList getPendingGroup() {
        return this.extraTiles;
    }

    /**
     * Each claim override defers to HandScorer and then marks the tile's suit stale so pickDiscard
     * re-evaluates it.
     */
    protected void addChow(Tile tile, CardList group) {
        super.addChow(tile, group);
        if (tile.suitKind <= 3) {
            this.stale[tile.suitKind - 1] = true;
        }
    }

    protected void addConcealedKong(CardList group) {
        super.addConcealedKong(group);
        int suit = ((Tile) group.firstElement()).suitKind;
        if (suit <= 3) {
            this.stale[suit - 1] = true;
        }
    }

    /**
     * Stores the winning tile for scoreHand, derives the dealer, dealer-discard and self-draw
     * flags from the seats, and returns scoreHand's score items.
     */
    public CardList scoreWin(Tile winTile, int turnSeat, int prevalentWind, int dealer, int streak, int dealerSeat, boolean firstTurn, boolean lastWall) {
        this.currentTile = winTile;
        boolean isDealer = dealerSeat == this.seat;
        // dealerDiscarded needs a win tile and dealerSeat equal to turnSeat; selfDrawn holds when
        // turnSeat is this seat.
        boolean dealerDiscarded = winTile != null && dealerSeat == turnSeat;
        boolean selfDrawn = turnSeat == this.seat;
        int seatWind = 1;
        int next = dealer;
        // seatWind is 1 plus the number of prevSeat steps from dealer to this seat.
        while (next != this.seat) {
            seatWind++;
            next = GameLogic.prevSeat(next);
        }
        return scoreHand(seatWind, prevalentWind, streak, isDealer, dealerDiscarded, selfDrawn, firstTurn, lastWall);
    }

    protected void claimKong(Tile tile, CardList group) {
        super.claimKong(tile, group);
        if (tile.suitKind <= 3) {
            this.stale[tile.suitKind - 1] = true;
        }
    }

    protected void claimPong(Tile tile, CardList group) {
        super.claimPong(tile, group);
        if (tile.suitKind <= 3) {
            this.stale[tile.suitKind - 1] = true;
        }
    }

    /**
     * Reads the suit from the first tile only. For suits 1 to 3, searchGroups finds the
     * triplet-and-run split leaving the fewest tiles; for others, three or more tiles count as
     * complete. With score false the leftover count is returned, else 100 per leftover minus their
     * totalAdjacency; lower is better either way.
     */
    private int evaluateGroups(CardList source, boolean score) {
        if (source.size() == 0) {
            return 0;
        }
        CardList work = source.copy();
        int leftovers = 0;
        Tile first = (Tile) work.firstElement();
        if (first.suitKind <= 3) {
            // bestGroup and scratch are shared fields reset here, so a result must be read before
            // another evaluation starts.
            this.bestGroup = null;
            this.scratch = new CardList();
            searchGroups(work);
            if (this.bestGroup != null) {
                leftovers = this.bestGroup.size();
                work = this.bestGroup.copy();
            }
        } else if (work.size() < 3) {
            leftovers = work.size();
        }
        if (!score) {
            return leftovers;
        }
        int value = leftovers * 100;
        if (first.suitKind <= 3) {
            value -= totalAdjacency(work);
        }
        return value;
    }

    /**
     * Depth-first search with three moves per step: set the first tile aside as a leftover, take a
     * triplet via removeTriplet, or take a run via removeRun. scratch holds the current path's
     * leftovers and is restored before each return. bestGroup keeps the smallest leftover set, the
     * first found on ties.
     */
    private void searchGroups(CardList remaining) {
        if (remaining.size() < 3) {
            for (int idx = 0; idx < remaining.size(); idx++) {
                this.scratch.addElement(remaining.elementAt(idx));
            }
            if (this.bestGroup == null) {
                this.bestGroup = this.scratch.copy();
            } else if (this.scratch.size() < this.bestGroup.size()) {
                this.bestGroup = this.scratch.copy();
            }
            for (int idx = 0; idx < remaining.size(); idx++) {
                this.scratch.removeElement(this.scratch.lastElement());
            }
            return;
        }
        CardList firstSetAside = remaining.copy();
        this.scratch.addElement(firstSetAside.firstElement());
        firstSetAside.removeElementAt(0);
        searchGroups(firstSetAside);
        this.scratch.removeElementAt(this.scratch.size() - 1);
        CardList tripletRemoved = removeTriplet(remaining);
        // A removal counts only when exactly three tiles came out.
        if (tripletRemoved.size() == remaining.size() - 3) {
            searchGroups(tripletRemoved);
        }
        CardList runRemoved = removeRun(remaining);
        if (runRemoved.size() == remaining.size() - 3) {
            searchGroups(runRemoved);
        }
    }

    /**
     * Waits until wakeUp, unless it came first, or stop. WindTile.seatThinking is set for the whole
     * move and cleared on exit.
     */
    public synchronized void run() {
        Thread current = Thread.currentThread();
        while (current == this.thread) {
            try {
                if (!this.woken) {
                    wait();
                }
            } catch (InterruptedException ignored) {
            }
            this.woken = false;
            WindTile.seatThinking = true;
            if (this.thread == null) {
                WindTile.seatThinking = false;
                break;
            }
            try {
                // The pause and the action below run while the monitor is held, so wakeUp and stop
                // wait until run waits again.
                Thread.sleep(WindTile.thinkPause);
            } catch (InterruptedException ignored) {
            }
            switch (chooseAction()) {
                case 5:
                    this.controller.postMessage(820, new Object[]{new Integer(this.seat), new Integer(3), this.extraTiles});
                    break;
                case 6:
                    this.controller.postMessage(816, new Object[]{new Integer(this.seat), null});
                    break;
                default:
                    this.controller.postMessage(828, new Object[]{new Integer(this.seat), this.chosenTile});
                    this.hand.removeElement(this.chosenTile);
                    this.hasDiscarded = true;
                    break;
            }
            WindTile.seatThinking = false;
        }
    }

    /**
     * Fewer leftovers wins outright. Otherwise the weighted scores decide, so a candidate with
     * equal or more leftovers still counts as better when its weighted score is lower.
     */
    private boolean isBetter(CardList baseline, CardList candidate) {
        int baseScore = evaluateGroups(baseline, false);
        if (evaluateGroups(candidate, false) < baseScore) {
            return true;
        }
        int weightedBase = evaluateGroups(baseline, true);
        return evaluateGroups(candidate, true) < weightedBase;
    }
}
