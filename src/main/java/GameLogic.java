import java.util.Vector;

/**
 * The player's side of the table: seat 1's hand, the melds every seat has laid out and the
 * discards on the table. As an AiPlayer of seat 1 it also keeps the player's meld bookkeeping, so
 * the player's claims and wins are checked and scored the way the computer seats' are.
 */
public class GameLogic extends AiPlayer {
    /** One Vector per seat index, each holding that seat's melds as Vectors of 3 or 4 tiles. */
    public Vector[] piles;
    public CardList discardPile;

    public GameLogic(GameController controller, CardList hand, CardList flowers) {
        super(controller, 1, hand, flowers, WindTile.difficulty);
        this.piles = new Vector[4];
        for (int i = 0; i < 4; i++) {
            this.piles[i] = new Vector();
        }
        this.discardPile = new CardList();
    }

    /** Orders the list by tile number: the suits by rank, then honours, then flowers. */
    public static void sortByValue(CardList list) {
        for (int i = 1; i < list.size(); i++) {
            Tile tile = (Tile) list.elementAt(i);
            int j = i;
            while (j > 0 && ((Tile) list.elementAt(j - 1)).number > tile.number) {
                list.setElementAt(list.elementAt(j - 1), j);
                j--;
            }
            list.setElementAt(tile, j);
        }
    }

    public static void insertSorted(CardList list, Tile tile) {
        int index = 0;
        while (index < list.size() && ((Tile) list.elementAt(index)).number <= tile.number) {
            index++;
        }
        list.insertElementAt(tile, index);
    }

    /**
     * The tiles of the list of the same type as the tile: a pair and at most extra more, so 0
     * gives a pong's two hand tiles and 1 a kong's three.
     */
    public static CardList collectMatching(CardList list, Tile tile, int extra) {
        CardList result = new CardList();
        for (int i = 0; i < list.size() && result.size() < 2 + extra; i++) {
            if (tile.sameType(list.elementAt(i))) {
                result.addElement(list.elementAt(i));
            }
        }
        return result;
    }

    /** The seat before in number, 1 wrapping to 4: the turn order 1, 4, 3, 2. */
    public static int prevSeat(int seat) {
        return seat == 1 ? 4 : seat - 1;
    }
}
