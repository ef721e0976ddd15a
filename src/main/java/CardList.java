import java.util.Vector;

/**
 * A list of tiles (or of score items) that copies itself and adds or removes whole lists.
 */
public class CardList extends Vector {

    public CardList copy() {
        CardList result = new CardList();
        for (int i = 0; i < this.size(); i++) {
            result.addElement(this.elementAt(i));
        }
        return result;
    }

    public CardList appendAll(CardList other) {
        for (int i = 0; i < other.size(); i++) {
            this.addElement(other.elementAt(i));
        }
        return this;
    }

    public CardList subtractAll(CardList other) {
        for (int i = 0; i < other.size(); i++) {
            this.removeElement(other.elementAt(i));
        }
        return this;
    }
}
