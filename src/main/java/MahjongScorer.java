/*
 * Scores a finished mahjong hand by turning the caller's card lists into byte tile codes and
 * testing them against a long list of fan patterns. The constructor converts each card with
 * indexToTile. It keeps the loose hand tiles, records grouped pieces as parallel tile and type
 * arrays, and expands everything into one sorted tile array. Fixed pairs, chows and pungs, and any
 * seven-pair split, go into the meld table. calculateFan must then be called: it adds one meld row
 * per piece and runs scoreHand, whose checks read these shared arrays, and several of those checks
 * re-sort the meld table in place.
 */
import java.util.Vector;

public class MahjongScorer {
    /**
     * Tile codes of the loose hand tiles. When the hand is self-drawn, buildHand removes the
     * winning card from its working list before converting, so the winning tile enters sortedTiles
     * only through winTile.
     */
    private byte[] handTiles;
    /**
     * Code of the winning tile: taken from winTileRef when self-drawn and from discardTileRef
     * otherwise. It keeps the byte default of 0 when the chosen reference is null.
     */
    private byte winTile;
    /**
     * Every tile of the hand as codes in ascending order: hand tiles, the winning tile, and each
     * piece expanded to three or four tiles. Tiles from addFixedMelds never enter this array. The
     * tile-level checks (size ranges, simples, suits, seven pairs) read only this array.
     */
    private byte[] sortedTiles;
    // Each row: {kind (1 chow, 2 pung/kong, 3 pair), tile code, flag}
    private byte[][] melds;

    /**
     * Parallel to pieceTypes: piece i was built from the card with code pieceTiles[i], and
     * pieceTypes[i] tells expandPieces and buildMeldTable how to grow it. buildHand assigns type
     * 10 to chows, 13 to pungs, 14 to open kongs and 15 to hand kongs.
     */
    private byte[] pieceTiles;
    /**
     * Number of pieces. addPieces keeps it equal to the length of both piece arrays, and every
     * piece scan uses it as the loop bound.
     */
    private byte pieceCount;
    private byte[] pieceTypes;

    /**
     * Holds the placeholder text until calculateFan replaces it with the buffer that scoreHand
     * filled, one line per matched pattern.
     */
    public StringBuffer scoreText = new StringBuffer("番数");

    /**
     * Chooses the winning-tile source in buildHand and gates the self-draw, closed-hand and
     * fully-concealed checks.
     */
    private boolean selfDrawn;

    /**
     * The steps run in a fixed order. buildHand must fill handTiles, winTile and the piece arrays
     * before sortedTiles is assembled. sortedTiles must be sorted before addSevenPairs pairs up
     * neighbouring entries. The meld table is left without piece rows; calculateFan adds them.
     */
    public MahjongScorer(boolean selfDrawn, CardList hand, CardList handPungs,
                         CardList handKongs, CardList handChows,
                         CardList openKongs, Tile winTileRef, Tile discardTileRef,
                         Tile pair, CardList chows, CardList pungs) {

        // Drops from handPungs every card whose code equals the code of any card in openKongs, so
        // a pung later made a kong is only counted as a kong.
        CardList openPungs = removeMatchingTiles(handPungs, openKongs);
        this.selfDrawn = selfDrawn;
        this.handTiles = new byte[0];
        this.pieceCount = 0;
        this.pieceTypes = new byte[0];
        this.pieceTiles = new byte[0];
        this.melds = new byte[0][];

        buildHand(selfDrawn, hand, openPungs, handKongs, handChows,
                  openKongs, winTileRef, discardTileRef, pair, chows, pungs);

        // Starts the full tile list with the loose tiles plus the winning tile; this first sort
        // orders them before the pieces are appended.
        this.sortedTiles = appendByte(this.handTiles, this.winTile);
        sortBytes(this.sortedTiles);

        // After this, sortedTiles holds three tiles per chow or pung and four per kong, in
        // addition to the loose tiles.
        expandPieces();

        // Sorting again puts equal tiles next to each other, which findDuplicateTiles and
        // addSevenPairs depend on.
        sortBytes(this.sortedTiles);

        // Adds pair rows only when there are no pieces and exactly seven pairs; otherwise the meld
        // table keeps just the fixed melds.
        addSevenPairs();
    }

    /**
     * True when no row is a chow and every pung or pair is a suited tile of even rank; an empty
     * table gives true. Because a suited code is suit * 10 + rank, code % 2 equals rank % 2, so 24
     * passes and 13 fails. Any code above 30 fails at once.
     */
    private boolean isAllEvenTriplets() {
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][1] > 30) return false;
            switch (this.melds[i][0]) {
                case 1: return false;
                case 2:
                case 3:
                    if (this.melds[i][1] % 2 == 1) return false;
                    break;
                default: break;
            }
        }
        return true;
    }

    /**
     * Appends the remaining tiles of each piece after its own code, using the piece type to pick
     * them. A type 10 piece on 14 adds 14, 15, 16, and a type 11 piece on 14 adds 14, 13, 15. Type
     * 13 adds the code three times in total, and types 14 and 15 add it four times.
     */
    private void expandPieces() {
        for (byte i = 0; i < this.pieceCount; ++i) {
            this.sortedTiles = appendByte(this.sortedTiles, this.pieceTiles[i]);
            switch (this.pieceTypes[i]) {
                case 10:
                    this.sortedTiles = appendByte(this.sortedTiles,
                            (byte) (this.pieceTiles[i] + 1));
                    this.sortedTiles = appendByte(this.sortedTiles,
                            (byte) (this.pieceTiles[i] + 2));
                    break;
                case 11:
                    this.sortedTiles = appendByte(this.sortedTiles,
                            (byte) (this.pieceTiles[i] - 1));
                    this.sortedTiles = appendByte(this.sortedTiles,
                            (byte) (this.pieceTiles[i] + 1));
                    break;
                case 12:
                    this.sortedTiles = appendByte(this.sortedTiles,
                            (byte) (this.pieceTiles[i] - 1));
                    this.sortedTiles = appendByte(this.sortedTiles,
                            (byte) (this.pieceTiles[i] - 2));
                case 13:
                    for (byte j = 0; j < 2; ++j)
                        this.sortedTiles = appendByte(this.sortedTiles,
                                this.pieceTiles[i]);
                    break;
                case 14:
                case 15:
                    for (byte j = 0; j < 3; ++j)
                        this.sortedTiles = appendByte(this.sortedTiles,
                                this.pieceTiles[i]);
                    break;
                default: break;
            }
        }
    }

    /**
     * Appends one row per piece, flagged 1, so these rows can be told apart from the flag-0 rows
     * of addFixedMelds and addSevenPairs. Each call appends the piece rows again, so the table
     * grows with every call.
     */
    private void buildMeldTable() {
        for (byte i = 0; i < this.pieceCount; ++i) {
            byte[] meld = new byte[3];
            if (this.pieceTypes[i] == 10 || this.pieceTypes[i] == 11
                    || this.pieceTypes[i] == 12)
                meld[0] = 1;
            else
                meld[0] = 2;

            // A chow row stores its lowest tile, derived from the piece type; for example, a type
            // 11 piece on 15 stores 14. Every other type keeps the piece's own code.
            meld[1] = (byte) (this.pieceTiles[i]
                    + (this.pieceTypes[i] == 10 ? 0
                    : (this.pieceTypes[i] == 11 ? -1
                    : (this.pieceTypes[i] == 12 ? -2 : 0) )));
            meld[2] = 1;
            this.melds = appendRow(this.melds, meld);
        }
        // Sorting by kind puts chows first, then pungs and kongs, then pairs; later checks may
        // re-sort by tile code.
        sortRowsByColumn(this.melds, (byte) 0);
    }

    /**
     * Records one piece per card in the list, all with the given type, converting each card's
     * typeIndex with indexToTile.
     */
    private void addPieces(CardList cards, byte type) {
        for (byte i = 0; i < cards.size(); ++i) {
            ++this.pieceCount;
            this.pieceTiles = appendByte(this.pieceTiles,
                    indexToTile(((Tile) cards.elementAt(i)).typeIndex));
            this.pieceTypes = appendByte(this.pieceTypes, type);
        }
    }

    /**
     * Returns a new array that is one element longer, with val at the end; the input array is not
     * changed, so callers must keep the returned array. Every append copies the whole array.
     */
    public static byte[] appendByte(byte[] arr, byte val) {
        byte[] newArr = new byte[arr.length + 1];
        for (byte i = 0; i < arr.length; ++i) {
            newArr[i] = arr[i];
        }
        newArr[arr.length] = val;
        return newArr;
    }

    /**
     * Works like appendByte for rows. Only the row references are copied, so a row changed through
     * one table is seen through the other.
     */
    public static byte[][] appendRow(byte[][] mat, byte[] row) {
        byte[][] newMat = new byte[mat.length + 1][];
        for (byte i = 0; i < mat.length; ++i) {
            newMat[i] = mat[i];
        }
        newMat[mat.length] = row;
        return newMat;
    }


    /**
     * Returns a copy without the final element. An empty input makes the new length -1, which
     * throws NegativeArraySizeException.
     */
    public static byte[] removeLast(byte[] arr) {
        byte[] newArr = new byte[arr.length - 1];
        for (byte i = 0; i < newArr.length; ++i) {
            newArr[i] = arr[i];
        }
        return newArr;
    }

    /**
     * Exchange sort, ascending and in place: position i swaps with any later smaller value until
     * it holds the minimum of the rest. Arrays of length 0 or 1 are left as they are.
     */
    public static void sortBytes(byte[] arr) {
        for (byte i = 0; i < arr.length - 1; ++i) {
            for (byte j = (byte) (i + 1); j < arr.length; ++j) {
                if (arr[i] > arr[j]) {
                    byte tmp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = tmp;
                }
            }
        }
    }

    /**
     * Reorders whole rows, ascending by column col, in place. The swaps are not stable: for keys
     * 2a, 2b, 1 the result is 1, 2b, 2a.
     */
    public static void sortRowsByColumn(byte[][] mat, byte col) {
        for (byte i = 0; i < mat.length - 1; ++i) {
            for (byte j = (byte) (i + 1); j < mat.length; ++j) {
                if (mat[i][col] > mat[j][col]) {
                    byte[] tmp = mat[i];
                    mat[i] = mat[j];
                    mat[j] = tmp;
                }
            }
        }
    }

    // Maps a tile type index to a code of suit * 10 + rank; the first two suits are swapped
    public byte indexToTile(int index) {
        byte code = 0;
        // Indices 0 to 26 form three runs of nine. Index 9 gives 1 * 10 + 0 + 1 = 11 before the
        // swap below.
        if (index < 27) {
            code = (byte) (index / 9 * 10 + index % 9 + 1);
        }
        else if (index < 31) {
            // Indices 27 to 30 give 31 to 34; for example, 29 % 9 = 2 gives 33.
            code = (byte) (30 + index % 9 + 1);
        }
        else if (index < 34) {
            // Indices 31 to 33 give 41 to 43.
            code = (byte) (index + 10);
        }
        else {
            // Any other index leaves code at 0, and 0 is returned.
            System.out.println("index change error");
        }

        // Exchanges the 11 to 19 and 21 to 29 ranges: index 9 ends as 21 and index 18, first 21,
        // ends as 11. Codes 1 to 9 and those above 30 pass through unchanged.
        if (code > 10 && code < 20) {
            return (byte) (code + 10);
        } else if (code > 20 && code < 30) {
            return (byte) (code - 10);
        } else {
            return code;
        }
    }

    /**
     * Converts the caller's lists into tile state. The winning card is removed from the working
     * list only on a self-drawn win, because the constructor appends winTile to sortedTiles
     * separately. Pieces are added in a fixed order (chows, pungs, open kongs, hand kongs), and
     * getKongs and expandPieces see them in that order.
     */
    private void buildHand(boolean selfDrawn, CardList hand,
                           CardList handPungs, CardList handKongs,
                           CardList handChows, CardList openKongs,
                           Tile winTileRef, Tile discardTileRef,
                           Tile pair, CardList chows, CardList pungs) {

        CardList tiles = hand.copy();
        if (selfDrawn && winTileRef != null) {
            this.winTile = indexToTile(winTileRef.typeIndex);
            tiles.removeElement(winTileRef);
        } else if (!selfDrawn && discardTileRef != null) {
            this.winTile = indexToTile(discardTileRef.typeIndex);
        }
        for (byte i = 0; i < tiles.size(); ++i) {
            this.handTiles = appendByte(this.handTiles,
                    indexToTile(((Tile) tiles.elementAt(i)).typeIndex));
        }
        // Giving handChows type 10 treats each card as the lowest tile of its chow.
        addPieces(handChows, (byte) 10);
        addPieces(handPungs, (byte) 13);
        addPieces(openKongs, (byte) 14);
        addPieces(handKongs, (byte) 15);

        addFixedMelds(pair, chows, pungs);
    }

    /**
     * Compares cards by converted tile code, not by identity, so every source card that shares a
     * code with any filter card is dropped. If either list is empty, the copy is returned without
     * changes.
     */
    private CardList removeMatchingTiles(CardList sourceCards, CardList filterCards) {
        CardList result = sourceCards.copy();
        if (filterCards.size() > 0 && sourceCards.size() > 0) {
            for (int filterIdx = 0; filterIdx < filterCards.size(); ++filterIdx) {
                for (int sourceIdx = 0; sourceIdx < sourceCards.size(); ++sourceIdx) {
                    if (this.indexToTile(((Tile) filterCards.elementAt(filterIdx)).typeIndex)
                            == this.indexToTile(((Tile) sourceCards.elementAt(sourceIdx)).typeIndex)) {
                        // The loops keep indexing sourceCards while removals happen on result, so
                        // a removal never shifts the positions still being scanned.
                        result.removeElement(sourceCards.elementAt(sourceIdx));
                    }
                }
            }
        } else {
            return result;
        }
        return result;
    }

    /**
     * Reads the count slot of getKongs; true only with exactly four pieces of type 14 or 15.
     */
    private boolean hasFourKongs() {
        if (getKongs()[0][0] == 4) return true;
        else return false;
    }

    /**
     * Runs every pattern check in a fixed order, adding its value and appending one label line per
     * match to the given buffer. No check here suppresses another, so a hand that fits several
     * related patterns collects each value. Some checks re-sort this.melds by tile code as a side
     * effect, and the checks after them read the rows in that order.
     */
    public int scoreHand(StringBuffer scoreText) {
        int score = 0;
        if (this.isSelfDrawn()) {
            scoreText.append(" 自摸 分值 1\n");
            ++score;
        }
        if (this.isClosedHand()) {
            scoreText.append(" 门前清 分值 2 \n");
            score += 2;
        }
        if (this.isPingHu()) {
            scoreText.append(" 平和 分值 2 \n");
            score += 2;
        }
        if (this.hasStraightDragon()) {
            scoreText.append(" 清龙 分值 16 \n");
            score += 16;
        }
        if (this.isMixedTerminals()) {
            scoreText.append(" 混幺九 分值 32 \n");
            score += 32;
        }
        if (this.hasThreeConcealedTriplets()) {
            scoreText.append(" 三暗刻 分值 16 \n");
            score += 16;
        }
        if (this.isAllTriplets()) {
            scoreText.append(" 碰碰和 分值 6 \n");
            score += 6;
        }
        if (this.isSmallThreeDragons()) {
            scoreText.append(" 小三元 分值 64 \n");
            score += 64;
        }
        if (this.isSevenPairs()) {
            scoreText.append(" 七对 分值 24 \n");
            score += 24;
        }
        if (this.isHalfFlush()) {
            scoreText.append(" 混一色 分值 6 \n");
            score += 6;
        }
        if (this.isAllTerminals()) {
            scoreText.append(" 清幺九 分值 64 \n");
            score += 64;
        }
        if (this.isFullFlush()) {
            scoreText.append(" 清一色 分值 24 \n");
            score += 24;
        }
        if (this.isBigThreeDragons()) {
            scoreText.append(" 大三元 分值 88 \n");
            score += 88;
        }
        if (this.isBigFourWinds()) {
            scoreText.append(" 大四喜 分值 88 \n");
            score += 88;
        }
        if (this.isAllGreen()) {
            scoreText.append(" 绿一色 分值 88 \n");
            score += 88;
        }
        if (this.isConsecutiveSevenPairs()) {
            scoreText.append(" 连七对 分值 88 \n");
            score += 88;
        }
        if (this.hasFourKongs()) {
            scoreText.append(" 四个杠 分值 88 \n");
            score += 88;
        }
        if (this.isSmallFourWinds()) {
            scoreText.append(" 小四喜 分值 64 \n");
            score += 64;
        }
        if (this.isFourConcealedTriplets()) {
            scoreText.append(" 四暗刻 分值 64 \n");
            score += 64;
        }
        if (this.isAllHonors()) {
            scoreText.append(" 字一色 分值 64 \n");
            score += 64;
        }
        if (this.isTwoDragonsPattern()) {
            scoreText.append(" 一色双龙会 分值 64 \n");
            score += 64;
        }
        if (this.hasFourSameSequence()) {
            scoreText.append(" 一色四同顺 分值 48 \n");
            score += 48;
        }
        if (this.hasOneSuitFourTripleStep()) {
            scoreText.append(" 一色四节高 分值 48 \n");
            score += 48;
        }
        if (this.hasOneSuitFourStep()) {
            scoreText.append(" 一色四步高 分值 32 \n");
            score += 32;
        }
        if (this.hasThreeKongs()) {
            scoreText.append(" 三个杠 分值 32 \n");
            score += 32;
        }
        if (this.isAllEvenTriplets()) {
            scoreText.append(" 全双刻 分值 24 \n");
            score += 24;
        }
        if (this.hasOneSuitSameSequence()) {
            scoreText.append(" 一色三同顺 分值 24 \n");
            score += 24;
        }
        if (this.hasOneSuitTripleStep()) {
            scoreText.append(" 一色三节高 分值 24 \n");
            score += 24;
        }
        if (this.isAllBig()) {
            scoreText.append(" 全大 分值 24 \n");
            score += 24;
        }
        if (this.isAllMiddle()) {
            scoreText.append(" 全中 分值24 \n");
            score += 24;
        }
        if (this.isAllSmall()) {
            scoreText.append(" 全小 分值 24 \n");
            score += 24;
        }
        if (this.hasOneSuitStep()) {
            scoreText.append(" 一色三步高 分值 16 \n");
            score += 16;
        }
        if (this.isAllWithFive()) {
            scoreText.append(" 全带五 分值 16 \n");
            score += 16;
        }
        if (this.hasThreeSameTriplets()) {
            scoreText.append(" 三同刻 分值 16 \n");
            score += 16;
        }
        if (this.isAllAboveFive()) {
            scoreText.append(" 大于五 分值 12 \n");
            score += 12;
        }
        if (this.isAllBelowFive()) {
            scoreText.append(" 小于五 分值 12 \n");
            score += 12;
        }
        if (this.hasThreeWindTriplets()) {
            scoreText.append(" 三风刻 分值 12 \n");
            score += 12;
        }
        if (this.isFlowerDragon()) {
            scoreText.append(" 花龙 分值 8\n");
            score += 8;
        }
        if (this.isUnbreakable()) {
            scoreText.append(" 推不倒 分值 8\n");
            score += 8;
        }
        if (this.hasThreeSuitSameSequence()) {
            scoreText.append(" 三色三同顺 分值 8\n");
            score += 8;
        }
        if (this.hasThreeSuitTripleStep()) {
            scoreText.append(" 三色三节高 分值 8\n");
            score += 8;
        }
        if (this.hasThreeSuitStep()) {
            scoreText.append(" 三色三步高 分值 6\n");
            score += 6;
        }
        if (this.hasAllFiveSuits()) {
            scoreText.append(" 五门齐 分值 6\n");
            score += 6;
        }
        if (this.hasTwoDragonTriplets()) {
            scoreText.append(" 双箭刻 分值 6\n");
            score += 6;
        }
        if (this.isAllWithOneNine()) {
            scoreText.append(" 全带幺 分值 4\n");
            score += 4;
        }
        if (this.isFullyConcealedSelfDraw()) {
            scoreText.append(" 不求人 分值 4\n");
            score += 4;
        }
        if (this.hasTwoDarkKongs()) {
            scoreText.append(" 双暗杠 分值 8\n");
            score += 8;
        }
        if (this.hasTwoOpenKongs()) {
            scoreText.append(" 双明杠 分值 6\n");
            score += 6;
        }
        if (this.hasAnyDragon()) {
            scoreText.append(" 箭刻 分值 2\n");
            score += 2;
        }
        if (this.hasTwoSameTriplets()) {
            scoreText.append(" 双同刻 分值 2\n");
            score += 2;
        }
        if (this.hasTwoConcealedTriplets()) {
            scoreText.append(" 双暗刻 分值 2\n");
            score += 2;
        }
        if (this.hasConcealedKong()) {
            scoreText.append(" 暗杠 分值 2\n");
            score += 2;
        }
        if (this.isAllSimples()) {
            scoreText.append(" 断幺 分值 2\n");
            score += 2;
        }
        if (this.hasIdenticalSequences()) {
            scoreText.append(" 一般高 分值 1\n");
            score += 1;
        }
        if (this.hasMirrorSequences()) {
            scoreText.append(" 喜相逢 分值 1\n");
            score += 1;
        }
        if (this.hasSixSequence()) {
            scoreText.append(" 连六 分值 1\n");
            score += 1;
        }
        if (this.hasOneAndSevenSameSuit()) {
            scoreText.append(" 老少副 分值 1\n");
            score += 1;
        }
        if (this.hasTerminalTriplet()) {
            scoreText.append(" 幺九刻 分值 1\n");
            score += 1;
        }
        if (this.hasOpenKong()) {
            scoreText.append(" 明杠 分值 1\n");
            score += 1;
        }
        if (this.isMissingOneSuit()) {
            scoreText.append(" 缺一门 分值 1\n");
            score += 1;
        }
        if (this.hasNoHonors()) {
            scoreText.append(" 无字 分值 1\n");
            score += 1;
        }
        if (this.isEdgeWait()) {
            scoreText.append(" 边张 分值 1\n");
            score += 1;
        }
        if (this.isClosedWait()) {
            scoreText.append(" 坎张 分值 1\n");
            score += 1;
        }
        if (this.isSinglePairWait()) {
            scoreText.append(" 单钓将 分值 1\n");
            score += 1;
        }
        if (this.hasFourIdenticalTiles()) {
            scoreText.append(" 四归一 分值 2\n");
            score += 2;
        }
        // Every value added above is positive, so a total of zero means that no pattern matched.
        if (score == 0) {
            scoreText.append(" 无番和 分值 8\n");
            score += 8;
        }
        return score;
    }

    /**
     * Adds the piece rows to the meld table, scores into a fresh buffer and publishes that buffer
     * as scoreText.
     */
    public int calculateFan() {
        int total = 0;
        buildMeldTable();
        StringBuffer scoreBuffer = new StringBuffer();
        total = this.scoreHand(scoreBuffer);
        this.scoreText = scoreBuffer;
        return total;
    }

    /**
     * Slot [0][0] holds the count and kongs fill rows 1..count, so at most four fit. Column 0
     * stores the tile, and column 1 is 1 for type 14 and 0 for type 15.
     */
    private byte[][] getKongs() {
        byte count = 0;
        byte[][] result = new byte[5][2];
        for (byte i = 0; i < this.pieceCount; ++i) {
            switch (this.pieceTypes[i]) {
                case 14:
                    ++count;
                    result[count][0] = this.pieceTiles[i];
                    result[count][1] = 1;
                    break;
                case 15:
                    ++count;
                    result[count][0] = this.pieceTiles[i];
                    result[count][1] = 0;
                    break;
                default: break;
            }
        }
        result[0][0] = count;
        return result;
    }

    /**
     * Returns the pair's code only when the table holds exactly one pair row. With no pair row, or
     * with the seven rows from addSevenPairs, it returns 0.
     */
    private byte getPairValue() {
        byte count = 0;
        byte val = 0;
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] == 3) {
                ++count;
                val = this.melds[i][1];
            }
        }
        return (count == 1) ? val : (byte) 0;
    }

    private byte countPairs() {
        return countEntriesOfType((byte) 3);
    }

    /**
     * Scans sorted tiles two at a time, so four equal tiles count as two pairs and three count as
     * one. For example, 5,5,5,7,7 gives the pairs 5 and 7. Slot 0 holds the count, and there is
     * an entry for every two tiles, so a hand of four kongs fits too.
     */
    private byte[] findDuplicateTiles() {
        byte count = 0;
        byte[] result = new byte[this.sortedTiles.length / 2 + 1];
        byte i = 0;
        while (i < this.sortedTiles.length - 1) {
            if (this.sortedTiles[i] == this.sortedTiles[i + 1]) {
                ++count;
                result[count] = this.sortedTiles[i];
                // Stepping past both tiles keeps a third equal tile from pairing again with the
                // second.
                i += 2;
            } else {
                ++i;
            }
        }
        result[0] = count;
        return result;
    }

    /**
     * Lists chow start codes in ascending order, with the count in slot 0, and sorts this.melds by
     * code as a side effect. Because rows are sorted, equal starts are adjacent, so comparing with
     * the last kept entry drops repeats. For example, starts 12, 12, 15 give a count of 3 with
     * repeats and 2 without. There are five entry slots.
     */
    private byte[] getSequenceTiles(boolean includeRepeats) {
        byte count = 0;
        byte[] result = new byte[6];
        sortRowsByColumn(this.melds, (byte) 1);
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] != 1) continue;
            if (!includeRepeats) {
                if (count == 0 || (count > 0 && this.melds[i][1] != result[count])) {
                    ++count;
                    result[count] = this.melds[i][1];
                }
            } else {
                ++count;
                result[count] = this.melds[i][1];
            }
        }
        result[0] = count;
        sortTiles(result);
        result[0] = count;
        return result;
    }

    public StringBuffer getScoreText() {
        return this.scoreText;
    }

    private byte countTriplets() {
        return countEntriesOfType((byte) 2);
    }

    /**
     * Collects pung and kong rows (kind 2) as their code, a fixed 17, and the row's flag. The flag
     * is 0 for rows from the pungs list and 1 for rows built from pieces. The count sits in
     * [0][0], with entries sorted ascending by code in rows 1 to 4.
     */
    private byte[][] getTriplets() {
        byte count = 0;
        byte[][] result = new byte[5][3];
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] == 2) {
                switch (this.melds[i][2]) {
                    case 0:
                        ++count;
                        result[count][0] = this.melds[i][1];
                        result[count][1] = 17;
                        result[count][2] = 0;
                        break;
                    case 1:
                        ++count;
                        result[count][0] = this.melds[i][1];
                        result[count][1] = 17;
                        result[count][2] = 1;
                        break;
                    default: break;
                }
            }
        }
        result[0][0] = count;
        sortRows(result);
        result[0][0] = count;
        return result;
    }

    /**
     * Counts meld rows whose kind column equals val.
     */
    private byte countEntriesOfType(byte val) {
        byte count = 0;
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] == val) ++count;
        }
        return count;
    }

    /**
     * Counts kind-2 rows with flag 0, which come only from the pungs argument. Only exactly three
     * such rows give true, so four such rows give false.
     */
    private boolean hasThreeConcealedTriplets() {
        byte[][] result = getTriplets();
        byte count = 0;
        for (byte i = 1; i <= result[0][0]; ++i) {
            if (result[i][2] == 0) ++count;
        }
        return count == 3 ? true : false;
    }

    private boolean hasWhiteDragonTriplet() {
        return hasTripletOf((byte) 43);
    }

    private boolean hasRedDragonTriplet() {
        return hasTripletOf((byte) 41);
    }

    /**
     * Keeps only chows whose start rank % 3 is 1, which means ranks 1, 4 and 7. It then asks
     * whether one suit holds all three starts, for example 11, 14 and 17. With fewer than three
     * such chows no suit can match, so false is returned.
     */
    private boolean hasStraightDragon() {
        boolean result = false;
        byte[][] matrix = new byte[0][];
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] != 1) continue;
            if (this.melds[i][1] % 10 % 3 == 1) {
                matrix = appendRow(matrix, this.melds[i]);
            }
        }
        if (matrix.length >= 3) {
            sortRowsByColumn(matrix, (byte) 1);
            Vector<Byte> vec = new Vector<Byte>();
            for (byte i = 0; i < matrix.length; ++i) {
                vec.addElement(new Byte(matrix[i][1]));
            }
            result = ((vec.contains(new Byte((byte) 1))) && (vec.contains(new Byte((byte) 4))) && (vec.contains(new Byte((byte) 7)))
                    || (vec.contains(new Byte((byte) 11))) && (vec.contains(new Byte((byte) 14))) && (vec.contains(new Byte((byte) 17)))
                    || (vec.contains(new Byte((byte) 21))) && (vec.contains(new Byte((byte) 24))) && (vec.contains(new Byte((byte) 27))));
            return result;
        }
        return result;
    }

    private boolean hasGreenDragonTriplet() {
        return hasTripletOf((byte) 42);
    }

    /**
     * True when any kind-2 row has exactly this code; chow and pair rows are ignored.
     */
    private boolean hasTripletOf(byte val) {
        boolean result = false;
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] == 2 && this.melds[i][1] == val) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True exactly when there are no pieces and sortedTiles yields seven adjacent pairs.
     */
    private boolean isSevenPairs() {
        if (this.pieceCount != 0 || this.findDuplicateTiles()[0] != 7) return false;
        else return true;
    }

    /**
     * True when every tile is suited with rank 4, 5 or 6; any code above 30 fails.
     */
    private boolean isAllMiddle() {
        int i = 0;
        while (true) {
            if (i < this.sortedTiles.length) {
                if ((this.sortedTiles[i] > 30) || (this.sortedTiles[i] % 10 > 6) || (this.sortedTiles[i] % 10 < 4)) {
                    return false;
                }
                i++;
            } else {
                return true;
            }
        }
    }

    /**
     * True when every tile is suited with rank 7, 8 or 9.
     */
    private boolean isAllBig() {
        for (int i = 0; i < this.sortedTiles.length; i++) {
            if ((this.sortedTiles[i] > 30) || (this.sortedTiles[i] % 10 < 7)) return false;
        }
        return true;
    }

    /**
     * True when every tile is suited with rank 1, 2 or 3.
     */
    private boolean isAllSmall() {
        for (int i = 0; i < this.sortedTiles.length; i++) {
            if ((this.sortedTiles[i] > 30) || (this.sortedTiles[i] % 10 > 3)) return false;
        }
        return true;
    }

    /**
     * True once any piece has type 15; the count == 0 test ends the loop at the first hit.
     */
    private boolean hasConcealedKong() {
        byte count = 0;
        for (byte i = 0; count == 0 && i < this.pieceCount; ++i) {
            switch (this.pieceTypes[i]) {
                case 15:
                    ++count;
                    break;
                default: break;
            }
        }
        if (count != 0) return true;
        return false;
    }

    /**
     * The first case is a win on rank 3 with a chow starting two codes lower, such as 13 with chow
     * 11-12-13, where either no chow starts on 13 or the win tile is also the pair tile. The
     * second case mirrors it for rank 7: a chow starting on the win tile, such as 17-18-19, where
     * either no chow starts two codes lower or the win is the pair tile. The < 30 tests exclude
     * honors.
     */
    private boolean isEdgeWait() {
        if ((this.winTile % 10 == 3)
                && this.winTile < 30
                && containsSequenceTile((byte) (this.winTile - 2))
                && (!containsSequenceTile(this.winTile) || isPairTile(this.winTile))) {
            return true;
        }
        if ((this.winTile % 10 == 7)
                && this.winTile < 30
                && containsSequenceTile(this.winTile)
                && (!containsSequenceTile((byte) (this.winTile - 2)) || isPairTile(this.winTile))) {
            return true;
        }
        return false;
    }

    /**
     * Needs kind-2 rows on all three of codes 41, 42 and 43.
     */
    private boolean isBigThreeDragons() {
        return hasRedDragonTriplet() && hasGreenDragonTriplet() && hasWhiteDragonTriplet();
    }

    /**
     * Counts kind-2 rows coded 30 to 35 and returns true only for exactly four.
     */
    private boolean isBigFourWinds() {
        byte count = 0;
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] != 2) continue;
            if ((this.melds[i][1] < 30) || (this.melds[i][1] > 35)) continue;
            ++count;
        }
        return count == 4 ? true : false;
    }

    /**
     * True when every tile is suited with rank 6 to 9.
     */
    private boolean isAllAboveFive() {
        int i = 0;
        while (true) {
            if (i < this.sortedTiles.length) {
                if ((this.sortedTiles[i] > 30) || (this.sortedTiles[i] % 10 <= 5)) {
                    return false;
                }
                i++;
            } else {
                return true;
            }
        }
    }

    /**
     * Needs a self-drawn win and every piece of type 15. Any other piece type returns false at
     * once, and the counter advances only on type 15. With no pieces, any self-drawn win passes.
     * Fixed melds are not inspected.
     */
    private boolean isFullyConcealedSelfDraw() {
        int i;
        if (!isSelfDrawn()) return false;
        for (i = 0; i < this.pieceCount;) {
            switch (this.pieceTypes[i]) {
                case 15:
                    ++i;
                    break;
                default: return false;
            }
        }
        return true;
    }

    /**
     * Compares with getPairValue, so when there is not exactly one pair row only a win code of 0
     * matches.
     */
    private boolean isSinglePairWait() {
        if (isPairTile(this.winTile)) return true;
        return false;
    }

    /**
     * Rejects honors and ranks 1 or 9; every other tile passes.
     */
    private boolean isAllSimples() {
        int i = 0;
        while (true) {
            if (i < this.sortedTiles.length) {
                if (this.sortedTiles[i] > 30) return false;
                switch (this.sortedTiles[i] % 10) {
                    case 1:
                    case 9:
                        return false;
                }
                i++;
            } else {
                return true;
            }
        }
    }

    /**
     * Four kind-2 rows with no pieces at all means all four came from the pungs argument.
     */
    private boolean isFourConcealedTriplets() {
        if (getTriplets()[0][0] == 4 && this.pieceCount == 0) return true;
        return false;
    }

    /**
     * Uses chow starts, repeats included, sorted again by rank alone, and requires the first three
     * to have ranks r, r + 3 and r + 6 in three different suits. For starts 21, 4 and 17, the rank
     * order is 21, 4, 17 (ranks 1, 4, 7) in suits 2, 0 and 1, so the check passes. Only the array
     * from getSequenceTiles is reordered.
     */
    private boolean isFlowerDragon() {
        byte[] seq = getSequenceTiles(true);
        if (seq[0] < 3) return false;
        for (byte i = 1; i < seq[0]; ++i) {
            for (byte j = (byte) (i + 1); j <= seq[0]; ++j) {
                if (seq[i] % 10 > seq[j] % 10) {
                    byte tmpVal = seq[i];
                    seq[i] = seq[j];
                    seq[j] = tmpVal;
                }
            }
        }
        // With more than three starts, seq[2] or seq[3] is overwritten from the next slot when
        // neighbouring entries are not three codes apart, so the final test reads a chosen three
        // of the first four.
        if (seq[0] > 3) {
            if (seq[1] != seq[2] - 3) {
                seq[2] = seq[3];
                seq[3] = seq[4];
            } else if (seq[2] != seq[3] - 3) {
                seq[3] = seq[4];
            }
        }
        return seq[1] % 10 == seq[2] % 10 - 3
                && seq[1] % 10 == seq[3] % 10 - 6
                && seq[1] / 10 != seq[2] / 10
                && seq[1] / 10 != seq[3] / 10
                && seq[3] / 10 != seq[2] / 10;
    }

    /**
     * True when some kong piece has exactly the given code; the loop stops after the first hit.
     */
    private boolean containsKongType(byte type) {
        byte[][] kongs = this.getKongs();
        byte count = 0;
        if (kongs[0][0] < 1) return false;
        for (byte i = 1; count == 0 && i <= kongs[0][0]; ++i) {
            if (kongs[i][0] == type) ++count;
        }
        if (count > 0) return true;
        return false;
    }

    private boolean isPairTile(byte tile) {
        return tile == this.getPairValue();
    }

    /**
     * Matches chow start codes only, so 14 is found for chow 14-15-16 but not for 13-14-15.
     */
    private boolean containsSequenceTile(byte tile) {
        byte[] seq = this.getSequenceTiles(true);
        for (byte i = 1; i <= seq[0]; ++i) {
            if (seq[i] == tile) return true;
        }
        return false;
    }

    /**
     * Matches kind-2 rows by code, through getTriplets.
     */
    private boolean containsTripletType(byte type) {
        byte[][] trip = this.getTriplets();
        for (byte i = 1; i <= trip[0][0]; ++i) {
            if (trip[i][0] == type) return true;
        }
        return false;
    }

    /**
     * True when any of codes 41, 42 or 43 has a kind-2 row.
     */
    private boolean hasAnyDragon() {
        return this.hasGreenDragonTriplet() || this.hasWhiteDragonTriplet()
                || this.hasRedDragonTriplet();
    }

    /**
     * True when a suited win tile has a chow starting one code lower, such as 15 with chow
     * 14-15-16, and the win is not the pair tile.
     */
    private boolean isClosedWait() {
        if (this.winTile < 30
                && containsSequenceTile((byte) (this.winTile - 1))
                && !isPairTile(this.winTile)) {
            return true;
        }
        return false;
    }

    /**
     * Gathers distinct suited chow starts of rank 1 and of rank 7, then tries every pairing for a
     * shared suit. So 21 with 27 matches, but 1 with 17 does not.
     */
    private boolean hasOneAndSevenSameSuit() {
        byte[] seq = this.getSequenceTiles(false);
        byte[] aces = new byte[0];
        byte[] sevens = new byte[0];
        for (byte i = 1; i <= seq[0]; ++i) {
            if (seq[i] % 10 == 1 && seq[i] < 30) {
                aces = appendByte(aces, seq[i]);
            }
            if (seq[i] % 10 == 7 && seq[i] < 30) {
                sevens = appendByte(sevens, seq[i]);
            }
        }
        if (aces.length == 0 || sevens.length == 0) return false;
        for (byte i = 0; i < aces.length; ++i) {
            for (byte j = 0; j < sevens.length; ++j) {
                if (aces[i] / 10 == sevens[j] / 10) return true;
            }
        }
        return false;
    }

    /**
     * Walks distinct chow starts in ascending order and counts suited neighbours exactly three
     * codes apart, such as 12 and 15, which together cover 12 to 17. Only exactly one such
     * neighbour pair gives true, so 11, 14, 17 (two pairs) fails.
     */
    private boolean hasSixSequence() {
        byte[] seq = getSequenceTiles(false);
        if (seq[0] < 2) return false;
        byte count = 0;
        for (byte i = 1; i < seq[0]; ++i) {
            if (seq[i] == seq[i + 1] - 3 && seq[i] < 30) ++count;
        }
        if (count == 1) return true;
        return false;
    }

    /**
     * Needs seven pairs and no pieces, with each pair code one more than the last, as 22 through
     * 28. Pair codes come out of sortedTiles in ascending order, so checking neighbours is enough.
     */
    private boolean isConsecutiveSevenPairs() {
        byte[] s = findDuplicateTiles();
        if (s[0] != 7 || this.pieceCount != 0) return false;
        for (byte i = 1; i < s[0]; ++i) {
            if (!(s[i] == s[i + 1] - 1)) return false;
        }
        return true;
    }

    /**
     * Needs a win that was not self-drawn and every piece of type 15; with no pieces, any discard
     * win passes. Fixed melds are not inspected.
     */
    private boolean isClosedHand() {
        int i;
        if (this.isSelfDrawn()) return false;
        for (i = 0; i < this.pieceCount;) {
            switch (this.pieceTypes[i]) {
                case 15:
                    ++i;
                    break;
                default: return false;
            }
        }
        return true;
    }

    /**
     * True once any piece has type 14.
     */
    private boolean hasOpenKong() {
        byte count = 0;
        for (byte i = 0; count == 0 && i < this.pieceCount; ++i) {
            switch (this.pieceTypes[i]) {
                case 14:
                    ++count;
                    break;
                default: break;
            }
        }
        if (count != 0) return true;
        return false;
    }

    /**
     * Any chow returns false at once. Every other row must be an honor (code above 30) or a suited
     * tile of rank 1 or 9, and the loop ends at the first row that fails. An empty table gives
     * true.
     */
    private boolean isMixedTerminals() {
        boolean result = true;
        for (byte i = 0; result && i < this.melds.length; ++i) {
            if (this.melds[i][0] == 1)
                return false;
            else if (this.melds[i][1] > 30)
                result = true;
            else if (this.melds[i][1] < 30
                    && (this.melds[i][1] % 10 == 1
                    || this.melds[i][1] % 10 == 9))
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * Exactly one pair row and no kind-2 rows, so every other row is a chow; seven-pair hands are
     * excluded.
     */
    private boolean isPingHu() {
        return this.countPairs() == 1 && this.countTriplets() == 0
                && !this.isSevenPairs();
    }

    /**
     * Needs exactly one pair row, and every row must be a pung or a pair; the first chow ends the
     * loop with false.
     */
    private boolean isAllTriplets() {
        boolean result = false;
        if (this.countPairs() == 1) {
            result = true;
            for (byte i = 0; result && i < this.melds.length; ++i) {
                if (this.melds[i][0] == 2) result = true;
                else if (this.melds[i][0] == 3) result = true;
                else result = false;
            }
        }
        return result;
    }

    /**
     * Every row must be a suited non-chow of rank 1 or 9. Honors fail because code / 10 is 3 or 4.
     * An empty table gives true.
     */
    private boolean isAllTerminals() {
        boolean result = true;
        for (byte i = 0; result && i < this.melds.length; ++i) {
            if ((this.melds[i][1] / 10 < 3)
                    && (this.melds[i][0] != 1)
                    && (this.melds[i][1] % 10 == 1 || this.melds[i][1] % 10 == 9)) {
                result = true;
            } else result = false;
        }
        return result;
    }

    /**
     * Every row must hold a 5: a chow starting on rank 3, 4 or 5 (one of start, start + 1, start +
     * 2 equals 5), or a pung or pair of rank 5. Honors fail at once.
     */
    private boolean isAllWithFive() {
        int i = 0;
        while (true) {
            if (i < this.melds.length) {
                if (this.melds[i][1] > 30) return false;
                switch (this.melds[i][0]) {
                    case 1:
                        if (!(this.melds[i][1] % 10 == 5
                                || this.melds[i][1] % 10 + 1 == 5
                                || this.melds[i][1] % 10 + 2 == 5)) return false;
                        break;
                    case 2:
                    case 3:
                        if (this.melds[i][1] % 10 == 5) break;
                        else return false;
                    default: break;
                }
                i++;
            } else {
                return true;
            }
        }
    }

    /**
     * Every row must hold a 1 or a 9: chows must start on rank 1 or 7 (1-2-3 or 7-8-9), and pungs
     * and pairs must be rank 1 or 9. Honors fail at once.
     */
    private boolean isAllWithOneNine() {
        for (int i = 0; i < this.melds.length; i++) {
            if (this.melds[i][1] > 30) return false;
            switch (this.melds[i][0]) {
                case 1:
                    if (!((this.melds[i][1] % 10 == 1) || (this.melds[i][1] % 10 == 7))) return false;
                    break;
                case 2:
                case 3:
                    if (this.melds[i][1] % 10 == 1 || this.melds[i][1] % 10 == 9) break;
                    else return false;
                default: break;
            }
        }
        return true;
    }

    /**
     * Marks which of suits 0, 1 and 2 (code / 10) appear among all tiles, skipping honors. True
     * when exactly one suit is absent.
     */
    private boolean isMissingOneSuit() {
        boolean[] suits = new boolean[3];
        byte count = 0;
        for (byte i = 0; i < 3; ++i) {
            suits[i] = false;
        }
        for (byte i = 0; i < this.sortedTiles.length; ++i) {
            if (this.sortedTiles[i] / 10 < 3) suits[this.sortedTiles[i] / 10] = true;
        }
        for (byte i = 0; i < 3; ++i) {
            if (suits[i] == false) ++count;
        }
        if (count == 1) return true;
        else return false;
    }

    /**
     * Sorts the table by code, so the last row holds the highest code; any honor row pushes that
     * above 30 and the check fails. Otherwise every row must share the suit of the first. The new
     * order stays for later checks.
     */
    private boolean isFullFlush() {
        boolean result;
        if (this.melds.length == 0) return false;
        else result = true;

        sortRowsByColumn(this.melds, (byte) 1);
        if (this.melds[this.melds.length - 1][1] <= 30) {
            for (byte i = 0; result && i < this.melds.length; ++i) {
                if (this.melds[i][1] / 10 == this.melds[0][1] / 10) result = true;
                else result = false;
            }
        } else result = false;
        return result;
    }

    /**
     * Sorts distinct chow starts by rank, then looks for three neighbours with ranks r, r + 1 and
     * r + 2 in three different suits. Starts 2, 13 and 24 have ranks 2, 3, 4 in suits 0, 1, 2, so
     * they match. The reordering touches only the returned array.
     */
    private boolean hasThreeSuitStep() {
        byte[] seq = this.getSequenceTiles(false);
        if (seq[0] < 3) return false;
        for (byte i = 1; i < seq[0]; ++i) {
            for (byte j = (byte) (i + 1); j <= seq[0]; ++j) {
                if (seq[i] % 10 > seq[j] % 10) {
                    byte tmpVal = seq[i];
                    seq[i] = seq[j];
                    seq[j] = tmpVal;
                }
            }
        }
        for (byte i = 1; i < seq[0] - 1; ++i) {
            if (seq[i] % 10 == seq[i + 1] % 10 - 1
                    && seq[i] % 10 == seq[i + 2] % 10 - 2
                    && seq[i] / 10 != seq[i + 1] / 10
                    && seq[i] / 10 != seq[i + 2] / 10
                    && seq[i + 2] / 10 != seq[i + 1] / 10) return true;
        }
        return false;
    }

    /**
     * Runs the same test as hasThreeSuitStep on pung and kong codes, for example 5, 16 and 27.
     * getTriplets builds a new table, so the rank sort does not reorder the meld table.
     */
    private boolean hasThreeSuitTripleStep() {
        byte[][] trip = this.getTriplets();
        if (trip[0][0] < 3) return false;
        for (byte i = 1; i < trip[0][0]; ++i) {
            for (byte j = (byte) (i + 1); j <= trip[0][0]; ++j) {
                if (trip[i][0] % 10 > trip[j][0] % 10) {
                    byte[] tmpVal = trip[i];
                    trip[i] = trip[j];
                    trip[j] = tmpVal;
                }
            }
        }
        for (byte i = 1; i < trip[0][0] - 1; ++i) {
            if (trip[i][0] % 10 == trip[i + 1][0] % 10 - 1
                    && trip[i][0] % 10 == trip[i + 2][0] % 10 - 2
                    && trip[i][0] / 10 != trip[i + 1][0] / 10
                    && trip[i][0] / 10 != trip[i + 2][0] / 10
                    && trip[i + 2][0] / 10 != trip[i + 1][0] / 10) return true;
        }
        return false;
    }

    /**
     * Tries every ordered choice of three different chow entries and stops at the first with one
     * rank in three suits, as 3, 13 and 23. At least three chow rows are needed.
     */
    private boolean hasThreeSuitSameSequence() {
        byte[] seq = this.getSequenceTiles(true);
        boolean result = false;
        if (seq[0] < 3) return false;
        for (byte i = 1; !result && i < seq[0] + 1; ++i) {
            for (byte j = 1; !result && j < seq[0] + 1; ++j) {
                for (byte k = 1; !result && k < seq[0] + 1; ++k) {
                    if (i != j && i != k && j != k) {
                        result = (seq[i] % 10 == seq[j] % 10
                                && seq[i] % 10 == seq[k] % 10
                                && seq[i] / 10 != seq[k] / 10
                                && seq[i] / 10 != seq[j] / 10
                                && seq[j] / 10 != seq[k] / 10);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts pairs of triplets that share a rank. Rows are sorted by code, so when the later row j
     * is suited, the earlier row i is suited too. Three triplets of one rank, such as 4, 14 and
     * 24, form three pairs, and exactly three pairs are required.
     */
    private boolean hasThreeSameTriplets() {
        byte count = 0;
        byte[][] trip = this.getTriplets();
        if (trip[0][0] < 3) return false;
        for (byte i = 1; i < trip[0][0]; ++i) {
            for (byte j = (byte) (i + 1); j <= trip[0][0]; ++j) {
                if (trip[i][0] % 10 == trip[j][0] % 10
                        && trip[j][0] / 10 < 3) ++count;
            }
        }
        if (count == 3) return true;
        return false;
    }

    /**
     * Exactly two kind-2 rows with flag 0, that is, rows from the pungs argument; three or four
     * such rows give false.
     */
    private boolean hasTwoConcealedTriplets() {
        byte[][] result = this.getTriplets();
        byte count = 0;
        for (byte i = 1; i <= result[0][0]; ++i) {
            if (result[i][2] == 0) ++count;
        }
        if (count == 2) return true;
        return false;
    }

    /**
     * Uses the same pair count as hasThreeSameTriplets but is true only for exactly one matching
     * pair. So 5 and 15 match, while 5, 15 and 25 (three pairs) do not.
     */
    private boolean hasTwoSameTriplets() {
        byte[][] result = this.getTriplets();
        byte count = 0;
        for (byte i = 1; i < result[0][0]; ++i) {
            for (byte j = (byte) (i + 1); j <= result[0][0]; ++j) {
                if (result[i][0] % 10 == result[j][0] % 10
                        && result[j][0] / 10 < 3) ++count;
            }
        }
        if (count == 1) return true;
        return false;
    }

    /**
     * For each tile not used by a kong, adds up the copies the table accounts for: 2 for a pair on
     * it, 1 for a chow starting on it and 3 for a pung on it. It returns true when the sum is 4;
     * for example, a pung of 16 plus chow 16-17-18 gives 3 + 1. Chows holding the tile in second
     * or third place add nothing, because containsSequenceTile matches starts only.
     */
    private boolean hasFourIdenticalTiles() {
        byte count = 0;
        for (byte i = 0; i < this.sortedTiles.length; ++i) {
            if (containsKongType(this.sortedTiles[i])) continue;
            if (isPairTile(this.sortedTiles[i])) count += 2;
            if (containsSequenceTile(this.sortedTiles[i])) ++count;
            if (containsTripletType(this.sortedTiles[i])) count += 3;
            if (count == 4) return true;
            else count = 0;
        }
        return false;
    }

    /**
     * Finds the first pair row. The continue leaves i unchanged, and the loop then ends because
     * pairRow is set. The result is true when two of codes 41, 42 and 43 have kind-2 rows and the
     * pair is the third; with no pair row it is false.
     */
    private boolean isSmallThreeDragons() {
        byte[] pairRow = null;
        byte i = 0;
        while (pairRow == null && i < this.melds.length) {
            if (this.melds[i][0] == 3) {
                pairRow = this.melds[i];
                continue;
            }
            i++;
        }
        boolean hasRed = hasRedDragonTriplet();
        boolean hasGreen = hasGreenDragonTriplet();
        boolean hasWhite = hasWhiteDragonTriplet();
        if (pairRow != null) {
            return hasRed && hasGreen && pairRow[1] == 43
                    || hasRed && pairRow[1] == 42 && hasWhite
                    || pairRow[1] == 41 && hasGreen && hasWhite;
        }
        return false;
    }

    /**
     * True when every tile is suited with rank 1 to 4.
     */
    private boolean isAllBelowFive() {
        for (int i = 0; i < this.sortedTiles.length; i++) {
            if ((this.sortedTiles[i] > 30) || (this.sortedTiles[i] % 10 >= 5)) return false;
        }
        return true;
    }

    /**
     * Counts triplets coded 31 to 34, and exactly three are required, so four such triplets give
     * false.
     */
    private boolean hasThreeWindTriplets() {
        byte count = 0;
        byte[][] trip = this.getTriplets();
        if (trip[0][0] < 3) return false;
        for (byte i = 1; i < trip[0][0] + 1; ++i) {
            if (trip[i][0] > 30 && trip[i][0] < 35) ++count;
        }
        if (count == 3) return true;
        return false;
    }

    /**
     * Reads the count slot of getKongs; true only with exactly three kong pieces.
     */
    private boolean hasThreeKongs() {
        if (this.getKongs()[0][0] == 3) return true;
        else return false;
    }

    /**
     * A tile fails when it is coded 1 to 9, coded 31 to 42, or is 21, 23 or 27. So among produced
     * codes, 11 to 19, 22, 24, 25, 26, 28, 29 and 43 pass. The loop stops at the first failing
     * tile.
     */
    private boolean isUnbreakable() {
        boolean result = true;
        int i = 0;
        while (result && i < this.sortedTiles.length) {
            result = (this.sortedTiles[i] <= 0 || this.sortedTiles[i] >= 10)
                    && (this.sortedTiles[i] <= 30 || this.sortedTiles[i] >= 43)
                    && this.sortedTiles[i] != 21 && this.sortedTiles[i] != 23
                    && this.sortedTiles[i] != 27;
            i++;
        }
        return result;
    }

    /**
     * Counts kongs flagged 0 (type 15 pieces); exactly two are required, whatever the other kongs
     * are.
     */
    private boolean hasTwoDarkKongs() {
        byte[][] kongs = this.getKongs();
        byte count = 0;
        if (kongs[0][0] < 2) return false;
        for (byte i = 1; i <= kongs[0][0]; ++i) {
            if (kongs[i][1] == 0) ++count;
        }
        if (count == 2) return true;
        return false;
    }

    /**
     * Counts triplets coded 41 to 43; exactly two are required, so a hand holding all three gives
     * false here.
     */
    private boolean hasTwoDragonTriplets() {
        byte[][] trip = this.getTriplets();
        byte count = 0;
        if (trip[0][0] < 2) return false;
        for (byte i = 1; i <= trip[0][0]; ++i) {
            if (trip[i][0] > 40 && trip[i][0] < 44) ++count;
        }
        if (count == 2) return true;
        return false;
    }

    /**
     * Counts kongs flagged 1 (type 14 pieces); exactly two are required.
     */
    private boolean hasTwoOpenKongs() {
        byte[][] kongs = this.getKongs();
        byte count = 0;
        if (kongs[0][0] < 2) return false;
        for (byte i = 1; i <= kongs[0][0]; ++i) {
            if (kongs[i][1] == 1) ++count;
        }
        if (count == 2) return true;
        return false;
    }

    /**
     * Sorts rows by code so honor rows, above 30, sit at the end; this order stays for later
     * checks.
     */
    private boolean isHalfFlush() {
        if (this.melds.length == 0) return false;
        boolean result = true;
        sortRowsByColumn(this.melds, (byte) 1);
        // An honor meld is required; all suited melds must share one suit
        if (this.melds[this.melds.length - 1][1] <= 30) return false;
        // The loop stops at the first honor row, so only suited rows are compared with the first
        // row's suit. A table made only of honors passes.
        for (byte i = 0; result && i < this.melds.length && this.melds[i][1] < 30; ++i) {
            result = this.melds[i][1] / 10 == this.melds[0][1] / 10;
        }
        return result;
    }

    /**
     * Buckets each tile by code / 10: 0, 1 and 2 for the suits, 3 for 31 to 34 and 4 for 41 to 43.
     * All five buckets must appear.
     */
    private boolean hasAllFiveSuits() {
        boolean[] suits = new boolean[5];
        for (byte i = 0; i < suits.length; ++i) {
            suits[i] = false;
        }
        for (byte i = 0; i < this.sortedTiles.length; ++i) {
            suits[this.sortedTiles[i] / 10] = true;
        }
        return suits[0] && suits[1] && suits[2] && suits[3] && suits[4];
    }

    /**
     * True only when every tile code is below 30.
     */
    private boolean hasNoHonors() {
        for (byte i = 0; i < this.sortedTiles.length; ++i) {
            if (this.sortedTiles[i] / 10 < 3) continue;
            return false;
        }
        return true;
    }

    /**
     * Sorts all chow starts, repeats included, by rank and counts neighbours of one rank in
     * different suits, as 3 and 13. Exactly one such neighbour pair is required, so the same start
     * in three suits (two pairs) fails.
     */
    private boolean hasMirrorSequences() {
        byte[] s = this.getSequenceTiles(true);
        if (s[0] < 2) return false;
        byte count = 0;
        for (byte i = 1; i < s[0]; ++i) {
            for (byte j = (byte) (i + 1); j <= s[0]; ++j) {
                if (s[i] % 10 > s[j] % 10) {
                    byte tmpVal = s[i];
                    s[i] = s[j];
                    s[j] = tmpVal;
                }
            }
        }
        for (byte i = 1; i < s[0]; ++i) {
            if (s[i] % 10 == s[i + 1] % 10 && s[i] < 30
                    && s[i] / 10 != s[i + 1] / 10) ++count;
        }
        if (count == 1) return true;
        return false;
    }

    /**
     * Every pung or pair must be coded 30 to 34, or the result is false; chows are not checked.
     * True when exactly three pungs fall in that range, with any pair inside the range too.
     */
    private boolean isSmallFourWinds() {
        byte count = 0;
        for (byte i = 0; i < this.melds.length; ++i) {
            switch (this.melds[i][0]) {
                case 2:
                    if ((this.melds[i][1] >= 30)
                            && (this.melds[i][1] <= 34)) {
                        ++count;
                        break;
                    } else return false;
                case 3:
                    if ((this.melds[i][1] >= 30)
                            && (this.melds[i][1] <= 34)) {
                        break;
                    } else return false;
                default: break;
            }
        }
        if (count == 3) return true;
        return false;
    }

    /**
     * Returns false whenever a 41, 42 or 43 triplet exists. Otherwise it is true for the first
     * triplet whose last digit is 1 or 9, which also covers code 31.
     */
    private boolean hasTerminalTriplet() {
        if (hasAnyDragon()) {
            return false;
        }
        byte[][] trip = this.getTriplets();
        for (byte i = 1; i <= trip[0][0]; ++i) {
            if (trip[i][0] / 10 > 3) return true;
            switch (trip[i][0] % 10) {
                case 1:
                case 9: return true;
            }
        }
        return false;
    }

    /**
     * Counts neighbouring equal suited chow starts, such as two chows on 14. Exactly one such pair
     * is required, so three equal chows (two pairs) give false.
     */
    private boolean hasIdenticalSequences() {
        byte[] s = getSequenceTiles(true);
        if (s[0] < 2) return false;
        byte count = 0;
        for (byte i = 1; i < s[0]; ++i) {
            if (s[i] == s[i + 1] && s[i] < 30) ++count;
        }
        if (count == 1) {
            return true;
        }
        return false;
    }

    /**
     * Uses distinct chow starts in ascending order and yields to hasOneSuitFourStep. Since the
     * starts are distinct, every gap is at least 1. It counts gaps of 1 or 2 and stops at the
     * first larger gap once a run has begun. Two counted gaps mean three starts stepping upward,
     * as 3, 4, 5 or 2, 4, 6.
     */
    private boolean hasOneSuitStep() {
        byte count = 0;
        byte[] seq = getSequenceTiles(false);
        if (seq[0] < 3 || hasOneSuitFourStep()) return false;
        else for (byte i = 1; i < seq[0]; ++i) {
            if (seq[i + 1] - seq[i] <= 2) {
                ++count;
            } else if (count > 0) {
                break;
            }
        }
        if (count == 2) {
            return true;
        }
        return false;
    }

    /**
     * Rejects four triplets with consecutive codes, which hasOneSuitFourTripleStep scores. It then
     * looks for three neighbours in code order with codes c, c + 1 and c + 2, such as 14, 15 and
     * 16.
     */
    private boolean hasOneSuitTripleStep() {
        boolean result = false;
        byte[][] trip = getTriplets();
        if (trip[0][0] < 3) return false;
        else if (trip[0][0] > 3 && trip[1][0] == trip[2][0] - 1
                && trip[1][0] == trip[3][0] - 2
                && trip[1][0] == trip[4][0] - 3) return false;
        else for (byte i = 1; !result && i < trip[0][0] - 1; ++i) {
            if (trip[i][0] == trip[i + 1][0] - 1
                    && trip[i][0] == trip[i + 2][0] - 2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Needs exactly three chow rows with one start code; a fourth chow makes the count 4 and the
     * result false.
     */
    private boolean hasOneSuitSameSequence() {
        byte[] s = getSequenceTiles(true);
        if (s[0] != 3) return false;
        else for (byte i = 1; i < s[0]; ++i) {
            if (!(s[i] == s[i + 1])) return false;
        }
        return true;
    }

    /**
     * Needs a single pair of rank 5 in the suit of the lowest chow, every chow in that suit, and
     * exactly two chows starting on rank 1 and two on rank 7, as 1, 1, 7, 7 with pair 5. Without
     * exactly one pair row, getPairValue gives 0 and the rank test fails.
     */
    private boolean isTwoDragonsPattern() {
        byte[] seq = getSequenceTiles(true);
        byte[] aces = new byte[0];
        byte[] sevens = new byte[0];
        byte pairTile = getPairValue();
        if (pairTile % 10 == 5 && seq[0] != 0 && pairTile / 10 == seq[1] / 10) {
            for (byte i = 1; i <= seq[0]; ++i) {
                if (seq[i] / 10 != seq[1] / 10) return false;
                if (seq[i] % 10 == 1 && seq[i] < 30) {
                    aces = appendByte(aces, seq[i]);
                }
                if (seq[i] % 10 == 7 && seq[i] < 30) {
                    sevens = appendByte(sevens, seq[i]);
                }
            }
            if (aces.length != 2 || sevens.length != 2) return false;
            return true;
        }
        return false;
    }

    /**
     * Needs exactly four distinct chow starts, each within 2 codes of the one before, as 1, 3, 5,
     * 7.
     */
    private boolean hasOneSuitFourStep() {
        byte[] seq = getSequenceTiles(false);
        if (seq[0] != 4) return false;
        for (byte i = 1; i < 4; ++i) {
            if (seq[i + 1] - seq[i] > 2) return false;
        }
        return true;
    }

    /**
     * Needs four triplets whose sorted codes run from c to c + 3, as 12 to 15.
     */
    private boolean hasOneSuitFourTripleStep() {
        byte[][] trip = getTriplets();
        if (trip[0][0] < 4) return false;
        return trip[1][0] == trip[2][0] - 1
                && trip[1][0] == trip[3][0] - 2
                && trip[1][0] == trip[4][0] - 3;
    }

    /**
     * Counts chow rows and returns false as soon as one differs from the first start seen. True
     * only for exactly four, as four chows on 23.
     */
    private boolean hasFourSameSequence() {
        byte count = 0;
        byte firstTile = 0;
        for (byte i = 0; i < this.melds.length; ++i) {
            if (this.melds[i][0] == 1) {
                ++count;
                if (firstTile == 0) {
                    firstTile = this.melds[i][1];
                } else if (firstTile != this.melds[i][1]) {
                    return false;
                }
            }
        }
        if (count != 4) return false;
        return true;
    }

    private boolean isSelfDrawn() {
        return selfDrawn;
    }

    /**
     * Any chow gives false, and every pung and pair must be coded 30 or more. An empty table gives
     * true.
     */
    private boolean isAllHonors() {
        for (byte i = 0; i < this.melds.length; ++i) {
            switch (this.melds[i][0]) {
                case 1: return false;
                case 2:
                    if (this.melds[i][1] >= 30) break;
                    else return false;
                case 3:
                    if (this.melds[i][1] >= 30) break;
                    else return false;
                default: break;
            }
        }
        return true;
    }

    /**
     * Every row code must be one of 22, 23, 24, 26, 28 or 42; for a chow, its start code is what
     * is tested. The loop stops at the first row outside the set, and an empty table gives true.
     */
    private boolean isAllGreen() {
        boolean result = true;
        for (byte i = 0; result && i < this.melds.length; ++i) {
            if (this.melds[i][1] == 22 || this.melds[i][1] == 23
                    || this.melds[i][1] == 24 || this.melds[i][1] == 26
                    || this.melds[i][1] == 28 || this.melds[i][1] == 42) {
                result = true;
            } else result = false;
        }
        return result;
    }

    /**
     * Sorts entries 1 to values[0] ascending and leaves the count in slot 0 untouched.
     */
    private void sortTiles(byte[] values) {
        for (byte i = 1; i < values[0]; ++i) {
            for (byte j = (byte) (i + 1); j <= values[0]; ++j) {
                if (values[i] > values[j]) {
                    byte tmpVal = values[i];
                    values[i] = values[j];
                    values[j] = tmpVal;
                }
            }
        }
    }

    /**
     * Sorts rows 1 to values[0][0] by column 0, leaving row 0, which holds the count, in place.
     */
    private void sortRows(byte[][] values) {
        for (byte i = 1; i < values[0][0]; ++i) {
            for (byte j = (byte) (i + 1); j <= values[0][0]; ++j) {
                if (values[i][0] > values[j][0]) {
                    byte[] tmpVal = values[i];
                    values[i] = values[j];
                    values[j] = tmpVal;
                }
            }
        }
    }

    /**
     * Turns each two neighbouring entries of the sorted tiles into a pair row flagged 0, so 14
     * tiles give seven rows. isSevenPairs has already required no pieces and seven pairs.
     */
    private void addSevenPairs() {
        if ((this.isSevenPairs())) {
            for (int i = 0; i < this.sortedTiles.length; i += 2) {
                this.melds = appendRow(this.melds,
                        new byte[] { 3, this.sortedTiles[i], 0 });
            }
        }
    }

    /**
     * Adds the caller's finished groups as flag-0 rows: the pair when present, then one chow row
     * per chows card and one kind-2 row per pungs card. Each card's converted code goes straight
     * into the code column, which the chow checks read as the start. These rows never enter
     * sortedTiles.
     */
    private void addFixedMelds(Tile pair, CardList chows, CardList pungs) {
        if (pair != null) {
            this.melds = appendRow(this.melds, new byte[] { 3,
                    this.indexToTile(pair.typeIndex), 0 });
        }
        for (int i = 0; i < chows.size(); i++) {
            this.melds = appendRow(this.melds, new byte[] { 1,
                    this.indexToTile(((Tile) chows.elementAt(i)).typeIndex), 0 });
        }
        for (int i = 0; i < pungs.size(); i++) {
            this.melds = appendRow(this.melds, new byte[] { 2,
                    this.indexToTile(((Tile) pungs.elementAt(i)).typeIndex), 0 });
        }
    }
}
