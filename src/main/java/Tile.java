/**
 * Decodes a tile number from 1 to 144. 1-36, 37-72 and 73-108 are suits 1 to 3, four copies of
 * ranks 1-9. 109-136 are suit 4, four copies of ranks 1-7, where 1-4 are winds and 5-7 dragons.
 * 137-144 are suit 5, two per rank 1-4. typeIndex is (number - 1) / 4 through 136, else 34-41, so
 * copies share it. kindIndex is the suit, or 4-10 for suit 4. Number 41 gives suit 2, rank 2,
 * typeIndex 10.
 */
public class Tile {
    public int kindIndex;
    public boolean flagged;
    public int typeIndex;
    public int number;
    public boolean revealed;
    public int suitKind;
    public int rank;

    public Tile(int number) {
        this.number = number;
        int[] bounds = new int[]{0, 36, 72, 108, 136, 144};
        int[] suitValues = new int[]{1, 2, 3, 4, 5};
        int index = 0;
        while (index < suitValues.length) {
            if (number > bounds[index] && number <= bounds[index + 1]) {
                this.suitKind = suitValues[index];
                this.rank = (number - bounds[index] - 1) / (index >= 4 ? 2 : 4) + 1;
                this.kindIndex = this.suitKind;
                if (this.kindIndex == 4) {
                    this.kindIndex = 4 + this.rank - 1;
                }
                break;
            }
            index++;
        }
        if (number <= 136) {
            this.typeIndex = (number - 1) / 4;
        } else {
            this.typeIndex = (number - 137) + 34;
        }
    }

    public boolean sameType(Object o) {
        return this.typeIndex == ((Tile) o).typeIndex;
    }

    public boolean isTerminal() {
        return this.suitKind < 4 && (this.rank == 1 || this.rank == 9);
    }

    public boolean isDragon() {
        return this.suitKind == 4 && this.rank >= 5;
    }

    public boolean isFlower() {
        return this.suitKind == 5;
    }

    public boolean isWind() {
        return this.suitKind == 4 && this.rank < 5;
    }

    public boolean isHonor() {
        return this.suitKind == 4;
    }

    public boolean sameKind(Tile tile) {
        return tile.kindIndex == this.kindIndex;
    }

    public boolean sameSuit(Tile tile) {
        return tile.suitKind == this.suitKind;
    }
}
