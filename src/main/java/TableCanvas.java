/*
 * Draws a four-seat tile table on a fixed 176 by 208 area and turns key presses into calls on
 * MJGame. The game drives the canvas through setState, selectCard, selectLastCard, setSeatReady,
 * setGroups, setMeldCards, showOverlay and showScores; each sets fields that paint reads, and most
 * force an immediate repaint. Keys arrive in keyPressed, which handles the prompt screen (screen
 * 888) itself and otherwise passes to handleKey. handleKey dispatches on the static mode: 1 table,
 * 2 round-end menu, 3 totals, 4 other seats' rows, 5 all hands, 7 resume. In mode 1 it also
 * dispatches on subState: 0 discard choice, 1 option menu, 2 chi group choice, 3 kong choice. Tile
 * images are cut once in the static initializer and shared by every instance, and wrapText with
 * the scroll methods pages the prompt text.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TableCanvas extends Canvas {
    /**
     * mapKey returns this value for soft key codes 22 and -22. It lies far above the small MIDP
     * game action constants, so it cannot collide with any action in the same switch.
     */
    static final int startKey = 6666;
    /**
     * Indexed by seat 0 to 3, where seat 0 is the local player; drawHands and drawTotals use these
     * as row labels.
     */
    private static final String[] seatNames = {
        "\u8d4c\u5723", "\u5de6\u90bb", "\u5bf9\u5bb6", "\u53f3\u820d"
    };
    static final int exitKey = 7777;
    /**
     * Header texts for the three columns drawTotals draws, placed 40 pixels apart.
     */
    private static final String[] columnTitles = {"\u73a9\u5bb6", "\u672c\u5c40", "\u7d2f\u8ba1"};
    /**
     * Set by showOverlay and showScores and cleared when the player acts or the round menu opens.
     * paint draws the overlay only while this is true and mode is below 3.
     */
    private boolean overlayVisible;
    /**
     * Layout tables hold one row per seat, indexed 0 to 3, as x,y pairs. The plain table is
     * used when WindTile.taiwanRules is true and the Alt table otherwise.
     */
    private static final int[][] overlayPos = {
        {
            80, 120
        },
        {
            0, 80
        },
        {
            80, 0
        },
        {
            140, 60
        }
    };
    private static final int[][] overlayPosAlt = {
        {
            80, 120
        },
        {
            0, 31
        },
        {
            49, 0
        },
        {
            105, 31
        }
    };
    /**
     * Kind value passed to WindTile when the overlay is drawn. showOverlay turns 0 into 5, and
     * showScores uses 4 for a self-drawn win and 5 otherwise.
     */
    private int overlayKind;
    /**
     * 0-based seat of the overlay. The callers receive 1-based seats and subtract one.
     */
    private int overlaySeat;
    /**
     * Shared by three sub-states with different ranges: an index into enabled (0 to 5) in subState
     * 1, into groups (0 to 2, or -1 before the first move) in subState 2, and into meldCards in
     * subState 3. Each entry into a sub-state must set it, because the ranges differ.
     */
    private int cursor;
    /**
     * Tile just offered by activeSeat. drawMelds draws it at lastTilePos, and it is the tile
     * handed to sendPong and sendChi.
     */
    private Tile selectedCard;
    private int pendingCount;
    /**
     * Local hand tile currently raised. Its revealed flag is cleared before the next one is set,
     * so at most one hand tile is lifted by drawCard.
     */
    private Tile handSelected;
    /**
     * Start of each seat's concealed row. Tiles are drawn from here leftwards, tileStep apart.
     */
    private static final int[][] handRowPos = {
        {
            130, 155
        },
        {
            107, 5
        },
        {
            107, 48
        },
        {
            107, 90
        }
    };
    private static final int[][] handRowPosAlt = {
        {
            145, 155
        },
        {
            107, 5
        },
        {
            107, 48
        },
        {
            107, 90
        }
    };
    /**
     * Start of each seat's exposed meld row. Tiles run rightwards from here.
     */
    private static final int[][] meldRowPos = {
        {
            0, 125
        },
        {
            30, 23
        },
        {
            30, 66
        },
        {
            30, 108
        }
    };
    private static final int[][] meldRowPosAlt = {
        {
            0, 155
        },
        {
            40, 23
        },
        {
            40, 66
        },
        {
            40, 108
        }
    };
    /**
     * x and y step between neighbouring tiles; a zero y step keeps rows horizontal.
     */
    private static final int[] tileStep = {
        12, 0
    };
    private static final int[] tileStepAlt = {
        12, 0
    };
    /**
     * Start of each seat's flower row, used only when WindTile.taiwanRules is true.
     */
    private static final int[][] flowerRowPos = {
        {
            0, 74
        },
        {
            42, 0
        },
        {
            42, 43
        },
        {
            42, 85
        }
    };
    private static final int[][] flowerRowPosAlt = {
        {
            0, 95
        },
        {
            42, 0
        },
        {
            42, 43
        },
        {
            42, 85
        }
    };
    /**
     * Step between flower tiles in a row.
     */
    private static final int[] flowerStep = {
        12, 0
    };
    private static final int[] flowerStepAlt = {
        12, 0
    };
    /**
     * Concealed row starts in mode 5, 32 pixels apart vertically so all four seats fit on one
     * screen.
     */
    private static final int[][] shownHandRowPos = {
        {
            107, 2
        },
        {
            107, 34
        },
        {
            107, 66
        },
        {
            107, 98
        }
    };
    private static final int[][] shownHandRowPosAlt = {
        {
            107, 2
        },
        {
            107, 34
        },
        {
            107, 66
        },
        {
            107, 98
        }
    };
    /**
     * Meld row starts in mode 5, each 13 pixels below the matching concealed row start.
     */
    private static final int[][] shownMeldRowPos = {
        {
            30, 15
        },
        {
            30, 47
        },
        {
            30, 79
        },
        {
            30, 111
        }
    };
    private static final int[][] shownMeldRowPosAlt = {
        {
            30, 15
        },
        {
            30, 47
        },
        {
            30, 79
        },
        {
            30, 111
        }
    };
    /**
     * Where selectedCard is drawn, indexed by activeSeat.
     */
    private static final int[][] lastTilePos = {
        {
            80, 130
        },
        {
            0, 80
        },
        {
            80, 0
        },
        {
            155, 80
        }
    };
    private static final int[][] lastTilePosAlt = {
        {
            80, 130
        },
        {
            0, 80
        },
        {
            80, 0
        },
        {
            155, 80
        }
    };
    /**
     * Dealer marker position, indexed by game.dealerSeat - 1.
     */
    private static final int[][] dealerMarkPos = {
        {
            130, 135
        },
        {
            0, 51
        },
        {
            47, 0
        },
        {
            155, 19
        }
    };
    private static final int[][] dealerMarkPosAlt = {
        {
            130, 135
        },
        {
            0, 70
        },
        {
            47, 0
        },
        {
            155, 19
        }
    };
    /**
     * Turn marker position, indexed by getCurrentTurn() - 1; drawTable uses it only in the main
     * layout.
     */
    private static final int[][] turnMarkPos = {
        {
            120, 135
        },
        {
            0, 65
        },
        {
            36, 0
        },
        {
            155, 8
        }
    };
    private static final int[][] turnMarkPosAlt = {
        {
            120, 135
        },
        {
            0, 62
        },
        {
            36, 0
        },
        {
            155, 8
        }
    };
    /**
     * Offset of the fourth kong tile from the middle tile, 2 pixels up for every seat.
     */
    private static final int[][] stackOffset = {
        {
            0, -2
        },
        {
            0, -2
        },
        {
            0, -2
        },
        {
            0, -2
        }
    };
    public static boolean loaded = false;
    /**
     * Static selector read by drawCard: 0 puts backCard 4 pixels above the face, 1 puts tileMark
     * under it, and any other value (3 here) draws the face alone. Callers set it just before each
     * draw because it is shared.
     */
    private static byte drawMode = 0;
    /**
     * Width used to lay out discards and the kong picker. cardImages are cut with tileWidthAlt.
     */
    private static int tileWidth = 11;
    private static int tileWidthAlt = 11;
    private static int tileHeight = 15;
    /**
     * Vertical gap when a concealed row wraps to a second line.
     */
    private static int rowGap = 20;
    /**
     * Width and height of each flower cut from the flower strip.
     */
    private static int flowerWidth = 12;
    private static int flowerH = 22;
    /**
     * After setGroups, the index of the last non-null group. When groupCount is 1 it is the only
     * group.
     */
    private int groupIndex;
    private int groupCount;
    /**
     * One flag per option index used by handleMenuAction. Index 5 (pass) starts true, and neither
     * clearSeatFlags nor setState clears it, so cycleSeat always has a stop.
     */
    private boolean[] enabled;
    /**
     * When true, drawMelds shows a hint and key 3 opens the option menu on the kong option.
     */
    private boolean hintVisible;
    /**
     * Up to three candidate chi groups, with null where a shape is not possible. Elements 1 and 2
     * of the chosen group are raised while picking.
     */
    private Tile[][] groups;
    /**
     * Kong candidates given by setMeldCards. The kong picker indexes them with cursor, and
     * sendKong receives cursor + 1.
     */
    private Vector meldCards;
    private boolean dirty;
    /**
     * Fixed round-end entries. showScores adds a fourth entry, whose text depends on taiwanRules,
     * when there is a winner. handleMenuItem compares entries against these same strings.
     */
    private static final String[] menuItems = {
        "\u4e0b\u5c40", "\u770b\u5404\u5bb6\u724c", "\u770b\u603b\u5206"
    };
    /**
     * Selection marker for the round menu. It is loaded lazily in drawScoreScreen and dropped when
     * the next round starts.
     */
    private Image msImage;

    /**
     * Entries listed by drawScoreScreen and chosen with menuSel.
     */
    private Vector menuEntries;
    private final int maxHeight;
    private final int boxSize;
    /**
     * Index of the highlighted menu entry. Up and down wrap it around the ends.
     */
    private byte menuSel;
    private static Image sheet;
    /**
     * 42 tile faces, indexed by Tile.typeIndex.
     */
    public static Image[] cardImages = new Image[42];
    public static Image emptyCard;
    private static Image backCard;
    private static Image tileMark;
    private static Image downImage;
    private static Image dealerMark;
    private static Image turnMark;
    /**
     * Eight flower faces. drawCard indexes them with typeIndex - 34, so flower tiles carry
     * typeIndex 34 to 41.
     */
    private static Image[] flowers = new Image[8];
    private static Image flowerImage;
    private final int count = 8;
    /**
     * Kong tiles already offered this round. setState clears it, and setMeldCards uses it to
     * decide whether to only show the hint.
     */
    private CardList offeredKongs;
    /**
     * Round state from setState. drawHands reads hand and piles, and drawDiscards reads
     * discardPile, so it must be set before the table modes are painted.
     */
    private GameLogic gameState;
    /**
     * Text paging state owned by wrapText and drawText: lines holds the wrapped lines,
     * linesPerPage how many fit, and lastText the padded text they came from.
     */
    int lineCount;
    String[] lines;
    int linesPerPage;
    boolean textReset;
    String lastText = "";

    int boxHeight;
    int boxWidth;
    /**
     * Index of the first visible line. It is kept between paints and reset only when the text
     * changes.
     */
    int scrollOffset;
    /**
     * Sub-state of mode 1; see cursor for what each value means.
     */
    private int subState;
    /**
     * Set by selectLastCard. Left, right and fire pick a discard only while this is true.
     */
    private boolean handOpen;
    /**
     * True when the round had a winner. drawScoreScreen then shows the summed score instead of the
     * no-winner label.
     */
    private boolean showScore;
    /**
     * 888 puts the canvas on the prompt screen, which replaces all table drawing and key handling.
     */
    int screen = 0;

    private MJGame game;

    /**
     * 0-based seat whose offered tile is shown, indexing lastTilePos.
     */
    private int activeSeat;
    /**
     * Key 9 counter; see handleKey.
     */
    private byte tapCount;
    SaveData saveData;
    /**
     * One Hashtable per scoring item, each holding an Integer under "score".
     */
    private Vector scores;
    /**
     * Per-seat scores for the round, shown in the middle column of drawTotals.
     */
    private int[] finalScores;

    /**
     * Top left of the discard grid: 11 tiles per row, 16 pixels between rows.
     */
    private static final int[] discardPos = {
        25, 19
    };

    /**
     * Only the y value at index 1 is read. The total line is drawn 5 pixels below it.
     */
    private static final int[] scoreBox = {
        8, 25, 112, 75
    };

    private static final int[] scoreBoxAlt = {
        8, 8, 112, 75
    };
    private static final int[] discardPosAlt = {
        25, 19
    };

    /**
     * Static, so the current view is shared by every instance; see the overview for its values.
     */
    protected static int mode = 1;

    private Thread repaintThread;

    // x, y, width, height of each piece cut from the sheet image
    private static final int[] sheetRects = {
        12, 0, 13, 22,
        36, 0, 15, 14,
        36, 14, 14, 13,
        24, 0, 12, 23,
        0, 0, 12, 23
    };

    static {
        try {
            // Any failed load skips the rest of this block and only prints a message.
            sheet = Image.createImage("/images/su.png");
            downImage = Image.createImage("/images/down.png");
            flowerImage = Image.createImage("/images/flower.png");
            // The pieces must be cut before sheet is set to null below, because cropSheet draws
            // from it.
            emptyCard = cropSheet(0);
            backCard = cropSheet(4);
            tileMark = cropSheet(3);
            dealerMark = cropSheet(1);
            turnMark = cropSheet(2);
            int flower = 0;
            // The flower strip holds eight 12-pixel faces side by side. Flower k is drawn shifted
            // left by 12·k, so for k = 2 the strip starts at x = -24 and its pixels 24 to 35 fill
            // the new image. Anchor 20 is TOP|LEFT.
            do {
                flowers[flower] = Image.createImage(flowerWidth, flowerH);
                flowers[flower].getGraphics().drawImage(flowerImage, -flowerWidth * flower, 0, 20);
            } while (++flower < 8);
            int card = 0;
            // Tile faces are cut the same way, 11 pixels each: face 41 shifts the strip by -451.
            do {
                cardImages[card] = Image.createImage(tileWidthAlt, tileHeight);
                cardImages[card].getGraphics().drawImage(downImage, -tileWidthAlt * card, 0, 20);
            } while (++card < 42);
            // the source sheets are no longer needed once cut up
            downImage = null;
            flowerImage = null;
            sheet = null;
        } catch (Exception e) {
            System.out.println("load image error");
        }
    }

    public TableCanvas(MJGame game) {
        // Only pass (index 5) is enabled at first.
        this.enabled = new boolean[] {
            false, false, false, false, false, true
        };

        this.menuSel = 0;
        this.boxSize = 90;
        this.maxHeight = 100;
        this.tapCount = 0;
        this.dirty = false;
        this.saveData = new SaveData();
        // The first two launches only raise the stored stage. Stage 2 or 3 opens the prompt
        // screen, and any higher stage does neither.
        int stage = this.saveData.getStage();
        if (stage < 2) {
            this.saveData.setStage(stage + 1);
        } else if (stage == 2 || stage == 3) {
            // show the payment prompt instead of the table
            this.screen = 888;
        }

        this.menuEntries = new Vector();

        this.groups = new Tile[3][];
        this.meldCards = new Vector();
        this.offeredKongs = new CardList();
        this.game = game;
        // Full screen mode lets the fixed 176 by 208 layout start at the top edge.
        this.setFullScreenMode(true);
    }

    public boolean hasMoreLines() {
        // True while the last visible page does not reach the final line. lines must exist, so
        // drawText has to have run first.
        return this.scrollOffset + this.linesPerPage < this.lines.length;
    }

    public boolean hasPrevLines() {
        return this.scrollOffset > 0;
    }

    public void scrollDown() {
        // Scrolling stops when the page already shows the final line.
        if (this.scrollOffset + this.linesPerPage < this.lines.length) {
            ++this.scrollOffset;
        }

    }

    /**
     * wrapText reuses its cached lines when the text is unchanged, so calling this on every paint
     * keeps the scroll position.
     */
    public void drawText(Graphics graphics, String text, int x, int y, int width, int height) {
        this.wrapText(graphics, text, x, y, width, height);
        graphics.setClip(x, y, width, height);

        // One line more than a page is drawn, so a partly fitting line at the bottom shows clipped
        // instead of missing.
        for (int line = this.scrollOffset; line < this.lines.length && line < this.scrollOffset + this.linesPerPage + 1;
                ++line) {
            graphics.drawString(this.lines[line], x, y, 20);
            y += graphics.getFont().getHeight() + 2;
        }

        // Resets the clip to a 220 by 220 area, larger than the drawn screen, so later drawing is
        // not limited to the text box.
        graphics.setClip(0, 0, 220, 220);
    }

    public void resetScroll() {
        // Sets the scroll position and line count back to zero; wrapText calls it whenever the
        // text changes.
        this.textReset = true;
        this.scrollOffset = 0;
        this.lineCount = 0;
    }

    // Splits text into lines at '^' and wherever a line would reach the given width.
    public void wrapText(Graphics graphics, String text, int x, int y, int width, int height) {
        String padded;
        // A space is appended because the end-of-text branch drops the final character. The
        // appended space is what gets dropped, so the real text is kept whole. Null text becomes a
        // single space and gives one empty line.
        if (text == null) {
            padded = " ";
        } else {
            padded = text + " ";
        }

        // Wrapping is redone only when the text differs from the previous call, which also
        // restarts scrolling at the top.
        if (this.lastText.compareTo(padded) != 0) {
            this.lastText = padded;
            this.resetScroll();
            this.boxWidth = width;
            this.boxHeight = height;
            // The loop stops taking parts once partCount passes 98, and the final branch adds at
            // most two, so at most 100 slots are used.
            String[] parts = new String[100];
            int start = 0;
            int partCount = 0;
            // Each line takes the font height plus 2 pixels. For example, a 12-pixel font and a
            // height of 200 give 200 / 14 = 14 lines per page.
            this.linesPerPage = height / (graphics.getFont().getHeight() + 2);

            String part;
            for (int pos = 0; pos < padded.length() && partCount <= 98; ++pos) {
                // A caret ends the line before it and is itself skipped. Two carets in a row give
                // an empty line.
                if (padded.charAt(pos) == '^') {
                    part = padded.substring(start, pos);
                    start = pos + 1;
                    parts[partCount++] = part;
                } else if (pos == padded.length() - 1) {
                    part = padded.substring(start, pos);
                    // If the final piece is too wide, its last character moves to a line of its
                    // own.
                    if (graphics.getFont().stringWidth(part) >= width) {
                        part = padded.substring(start, pos - 1);
                        parts[partCount++] = part;
                        part = padded.substring(pos - 1, pos);
                        parts[partCount++] = part;
                        break;
                    }

                    parts[partCount++] = part;
                    break;
                } else {
                    part = padded.substring(start, pos);
                    // When the text up to pos reaches the width, the line ends one character
                    // earlier and the next line starts there. With 12-pixel characters and a width
                    // of 150, the 13th character reaches 156, so the line keeps 12 characters (144
                    // pixels).
                    if (graphics.getFont().stringWidth(part) >= width) {
                        part = padded.substring(start, pos - 1);
                        start = pos - 1;
                        parts[partCount++] = part;
                    }
                }
            }

            // The old lines are dropped before the new array is built, and System.gc asks for the
            // memory back.
            if (this.lines != null) {
                for (int i = 0; i < this.lines.length; ++i) {
                    this.lines[i] = null;
                }

                this.lines = null;
                System.gc();
            }

            if (this.lines == null) {
                this.lines = new String[partCount];

                for (int i = 0; i < this.lines.length; ++i) {
                    this.lines[i] = parts[i];
                }
            }

            // lines is sized exactly to the parts found, so lines.length equals lineCount.
            this.lineCount = partCount;
            if (parts != null) {
                for (int i = 0; i < parts.length; ++i) {
                    parts[i] = null;
                }

                parts = null;
                System.gc();
            }

        }
    }

    public void scrollUp() {
        if (this.scrollOffset > 0) {
            --this.scrollOffset;
        }

    }

    /**
     * Turns the option menu cursor into the kind value that drawMelds passes to WindTile: 0
     * becomes 5, 1 to 4 pass through, and anything else becomes 0.
     */
    private byte toSeatCode(byte choice) {
        switch (choice) {
            case 0:
                return 5;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Piece k uses the four values sheetRects[4k] to sheetRects[4k+3]. For piece 1, offset 4 gives
     * a 15 by 14 image, and drawing the sheet at (-36, 0) copies the region starting at x = 36.
     * sheet is non-null only during the static initializer, so calls must happen there.
     */
    public static Image cropSheet(int piece) {
        int offset = piece * 4;
        Image image = Image.createImage(sheetRects[offset + 2], sheetRects[offset + 3]);
        image.getGraphics().drawImage(sheet, -sheetRects[offset], -sheetRects[offset + 1], 0);
        return image;
    }

    /**
     * The action is the index of the enabled option that was chosen. 0 and 4 declare a win, 1
     * a kong, 2 a pong, 3 a chi with the selected tile and a group, and 5 passes.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 0:
            case 4:
                this.game.sendWin();
                this.selectedCard = null;
                break;
            case 1:
                // With one candidate the kong is sent as number 1, the same cursor + 1 numbering
                // the picker uses, and the raised hand tile is lowered. With several candidates
                // the picker opens, and cycleMeld(0) only keeps the cursor, already reset to 0, in
                // range.
                if (this.meldCards.size() == 1) {
                    this.meldCards.removeAllElements();
                    this.game.sendKong(1);
                    if (this.handSelected != null) {
                        this.handSelected.revealed = false;
                        this.handSelected = null;
                    }

                    this.selectedCard = null;
                } else {
                    this.subState = 3;
                    this.cycleMeld(0);
                }
                break;
            case 2:
                this.game.sendPong(this.selectedCard);
                this.selectedCard = null;
                break;
            case 3:
                // With one group, groupIndex already holds its index from setGroups. Otherwise
                // cursor is set to -1, so cycleGroup(1) starts at 0 and lowers nothing before
                // raising the first non-null group.
                if (this.groupCount == 1) {
                    this.game.sendChi(this.selectedCard, this.groups[this.groupIndex]);
                    this.selectedCard = null;
                } else {
                    this.subState = 2;
                    this.cursor = -1;
                    this.cycleGroup(1);
                }
                break;
            case 5:
                // Passing leaves selectedCard in place; it is cleared later through
                // clearSelection, setState or showScores.
                this.game.sendPass();
                break;
            default:
                break;
        }

        // serviceRepaints makes the repaint finish before the key handler returns.
        this.repaint();
        this.serviceRepaints();
    }

    private void cycleGroup(int step) {
        // The previous group's two raised tiles are lowered first, except on the first move when
        // cursor is -1.
        if (this.cursor != -1) {
            this.groups[this.cursor][1].revealed = false;
            this.groups[this.cursor][2].revealed = false;
        }

        // Walks cyclically over the three slots and skips null groups. The loop only ends on a
        // non-null group, so at least one must exist. Example: cursor -1, step 1, groups[0] null
        // gives 0, then 1.
        do {
            this.cursor += step;
            if (this.cursor > 2) {
                this.cursor = 0;
            }

            if (this.cursor < 0) {
                this.cursor = 2;
            }
        } while (this.groups[this.cursor] == null);

        this.groups[this.cursor][1].revealed = true;
        this.groups[this.cursor][2].revealed = true;
        this.repaint();
        this.serviceRepaints();
    }

    private void cycleMeld(int step) {
        // Wraps at both ends. For example, with 2 candidates, cursor 1 and step 1 give 0. A step
        // of 0 only pulls the cursor back into range.
        this.cursor += step;
        if (this.cursor >= this.meldCards.size()) {
            this.cursor = 0;
        }

        if (this.cursor < 0) {
            this.cursor = this.meldCards.size() - 1;
        }

        this.repaint();
        this.serviceRepaints();
    }

    private void cycleSeat(int step) {
        // Walks the six option flags cyclically and skips disabled ones. enabled[5] stays true, so
        // the loop always ends.
        do {
            this.cursor += step;
            if (this.cursor > 5) {
                this.cursor = 0;
            }

            if (this.cursor < 0) {
                this.cursor = 5;
            }
        } while (!this.enabled[this.cursor]);

        this.repaint();
        this.serviceRepaints();
    }

    private void cycleHand(int step) {
        CardList hand = this.gameState.hand;
        int size = hand.size();
        // Needs handSelected to be in the hand, which selectLastCard ensures. With 14 tiles and
        // the selection at index 13, a step of 1 gives 14, which wraps to 0.
        int index = hand.indexOf(this.handSelected) + step;
        if (index >= size) {
            index = 0;
        }

        if (index < 0) {
            index = size - 1;
        }

        this.handSelected.revealed = false;
        this.handSelected = (Tile) hand.elementAt(index);
        this.handSelected.revealed = true;
        this.repaint();
        this.serviceRepaints();
    }

    private void handleKey(int keyCode, int action) {
        // Each '9' raises tapCount until it passes 6, after which it swings between 6 and 7. '7'
        // sets it back to 0, and drawHands shows faces in views 4 and 2 only while it is exactly 6.
        if (keyCode == Canvas.KEY_NUM9) {
            // Sequence from 0: 1, 2, ..., 7, then 6, 7, 6 and so on.
            if (this.tapCount > 6) {
                this.tapCount = 6;
            } else {
                ++this.tapCount;
            }
        }

        if (keyCode == Canvas.KEY_NUM7) {
            this.tapCount = 0;
        }

        // In mode 1 this key opens the game menu before any other handling.
        if (mode == 1 && action == WindTile.SELECT_KEY) {
            this.game.showMenu(this);
            return;
        }

        // Key 3 turns the kong hint into the option menu with the kong option (1) highlighted.
        if (this.hintVisible && keyCode == Canvas.KEY_NUM3) {
            this.hintVisible = false;
            this.subState = 1;
            this.cursor = 1;
            this.repaint();
            this.serviceRepaints();
            return;
        }

        switch (mode) {
            case 1:
                // Key 1 switches to the view of the other seats (mode 4), and any key there
                // returns to mode 1.
                if (keyCode == Canvas.KEY_NUM1) {
                    mode = 4;
                    this.overlayVisible = false;
                    this.repaint();
                    this.serviceRepaints();
                    return;
                }

                int pick;
                switch (this.subState) {
                    case 0:
                        // A hand count of the form 3n + 2, such as 14, means the player holds an
                        // extra tile. Only then can a discard be chosen.
                        if (this.handOpen && this.gameState.hand != null && this.gameState.hand.size() % 3 == 2) {
                            this.overlayVisible = false;
                            switch (action) {
                                case Canvas.LEFT:
                                    this.cycleHand(-1);
                                    return;
                                case Canvas.RIGHT:
                                    this.cycleHand(1);
                                    return;
                                case Canvas.FIRE:
                                    this.handOpen = false;
                                    this.hintVisible = false;
                                    // The kong option is withdrawn with the discard, so it is not
                                    // offered again on a later turn.
                                    this.enabled[1] = false;
                                    this.game.submitCard(this.handSelected);
                                    this.handSelected = null;
                                    return;
                                default:
                                    // Raw key code -1 also discards, as fire does.
                                    if (keyCode == -1) {
                                        this.handOpen = false;
                                        this.hintVisible = false;
                                        this.enabled[1] = false;
                                        this.game.submitCard(this.handSelected);
                                        this.handSelected = null;
                                        return;
                                    }
                                    break;
                            }
                        }
                        break;
                    case 1:
                        switch (action) {
                            case Canvas.LEFT:
                                this.cycleSeat(-1);
                                return;
                            case Canvas.RIGHT:
                                this.cycleSeat(1);
                                return;
                            case Canvas.FIRE:
                                // Flags are cleared and cursor reset before handleMenuAction,
                                // because that method may set cursor again for the chi or kong
                                // picker. pick keeps the chosen option.
                                this.clearSeatFlags();
                                pick = this.cursor;
                                this.cursor = 0;
                                this.handleMenuAction(pick);
                                return;
                            default:
                                if (keyCode == -1) {
                                    this.clearSeatFlags();
                                    pick = this.cursor;
                                    this.cursor = 0;
                                    this.handleMenuAction(pick);
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (action) {
                            case Canvas.LEFT:
                                this.cycleGroup(-1);
                                return;
                            case Canvas.RIGHT:
                                this.cycleGroup(1);
                                return;
                            case Canvas.FIRE:
                                // The group under cursor is sent, and groupIndex goes back to 0
                                // ready for the next setGroups.
                                this.subState = 0;
                                this.groupIndex = 0;
                                this.game.sendChi(this.selectedCard, this.groups[this.cursor]);
                                this.selectedCard = null;
                                this.cursor = 0;
                                return;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (action) {
                            case Canvas.LEFT:
                                this.cycleMeld(-1);
                                return;
                            case Canvas.RIGHT:
                                this.cycleMeld(1);
                                return;
                            case Canvas.FIRE:
                                this.subState = 0;
                                this.meldCards.removeAllElements();
                                // Kong candidates are numbered from 1, so cursor 0 sends 1.
                                this.game.sendKong(this.cursor + 1);
                                this.selectedCard = null;
                                this.cursor = 0;
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (action) {
                    // menuSel wraps: up from 0 goes to the last entry, and down from the last goes
                    // to 0.
                    case Canvas.UP:
                        if (this.menuSel == 0) {
                            this.menuSel = (byte) (this.menuEntries.size() - 1);
                        } else {
                            --this.menuSel;
                        }

                        this.repaint();
                        return;
                    case Canvas.DOWN:
                        if (this.menuSel == (byte) (this.menuEntries.size() - 1)) {
                            this.menuSel = 0;
                        } else {
                            ++this.menuSel;
                        }

                        this.repaint();
                        return;
                    case Canvas.FIRE:
                    case WindTile.SELECT_KEY:
                        this.handleMenuItem((String) this.menuEntries.elementAt(this.menuSel));
                        return;
                    default:
                        break;
                }
                break;
            // Modes 3, 4, 5 and 7 return to another view on any key: totals and the all-hands view
            // go back to the round menu, mode 4 goes back to the table, and mode 7 also resumes
            // the game.
            case 3:
                mode = 2;
                this.repaint();
                return;
            case 4:
                mode = 1;
                this.repaint();
                this.serviceRepaints();
                return;
            case 5:
                mode = 2;
                this.repaint();
                this.serviceRepaints();
                return;
            case 7:
                mode = 1;
                this.game.resumeGame();
                return;
            default:
                break;
        }
    }

    // When flat is false a revealed tile is drawn raised by 3 pixels.
    private void drawCard(Graphics graphics, Tile tile, int x, int y, boolean flat) {
        // A null tile is never raised and is drawn as emptyCard.
        if (tile != null && !flat && tile.revealed) {
            y -= 3;
        }

        if (tile != null) {
            int index = tile.typeIndex;
            // Suit kind 5 draws a flower face with no underlay. For example, typeIndex 36 uses
            // flowers[2]. Other tiles get the underlay chosen by drawMode, then their face.
            if (tile.suitKind != 5) {
                if (drawMode == 0) {
                    graphics.drawImage(backCard, x, y - 4, Graphics.LEFT | Graphics.TOP);
                } else if (drawMode == 1) {
                    graphics.drawImage(tileMark, x, y, Graphics.LEFT | Graphics.TOP);
                }

                graphics.drawImage(cardImages[index], x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(flowers[index - 34], x, y, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            graphics.drawImage(emptyCard, x, y, Graphics.LEFT | Graphics.TOP);
        }

    }

    private void drawCardAt(Graphics graphics, Tile tile, int x, int y) {
        // Raised form of drawCard, so a revealed tile is lifted by 3 pixels.
        this.drawCard(graphics, tile, x, y, false);
    }

    private void drawPromptScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawString("\u7cfb\u7edf\u63d0\u793a", 60, 10, 20);
        // Drawn through drawText in a 150 by 200 box, so carets in the text force line breaks and
        // up and down scroll it.
        this.drawText(graphics, "        \u60a8\u53ef\u4ee5\u6309 \"\u53d1\u9001\" \u8f6f\u952e\u53d1\u9001\u77ed\u4fe1(\u6536\u8d39\u4e00\u5143)\u540e\uff0c\u8fdb\u5165\u6e38\u620f,\u4e5f\u53ef\u4ee5\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u6e38\u620f\uff0c\u4ece\u5934\u5f00\u59cb\u6e38\u620f.^\u6b22\u8fce\u52a0\u5165\u661f\u6cb3\u5de5\u4f5c\u5ba4\u73a9\u5bb6\u7fa4\uff1a12345678\u3002^^^^^^",
                12, 30, 150, 200);
        // Soft key labels sit in the bottom corners, their baseline area ending at y = 204.
        graphics.drawString("\u9000\u51fa", 5, 204 - graphics.getFont().getHeight(), 20);
        graphics.drawString("\u53d1\u9001", 146, 204 - graphics.getFont().getHeight(), 20);
    }

    private void drawOverlay(Graphics graphics) {
        // No overlay is drawn for the local seat with a kind of 3 or below. Win kinds 4 and 5 show
        // for every seat. The WindTile instance is created only for the drawing its constructor
        // does.
        if (this.overlaySeat != 0 || this.overlayKind > 3) {
            new WindTile(graphics, this.overlaySeat, this.overlayKind,
                    overlayPos[this.overlaySeat][0], overlayPos[this.overlaySeat][1],
                    80, this.getWidth(), this.getHeight());
            System.gc();
        }
    }

    private void drawScoreScreen(Graphics graphics) {
        int width = this.getWidth();
        graphics.setColor(3381606);
        graphics.fillRect(0, 0, 176, 208);
        // The marker image is loaded once per round, and handleMenuItem drops it when the next
        // round starts.
        if (this.msImage == null) {
            try {
                this.msImage = Image.createImage("/images/ms.png");
            } catch (Exception e) {
                System.out.println("load huimage error");
            }
        }

        int left = 43;
        int top = 28;
        // The box is 90 by 128 at (43, 28); the selected row gets a shadowed highlight and the
        // marker image.
        graphics.fillRect(left + 1, 0, 90, 128);
        graphics.setColor(16777199);
        graphics.fillRect(left, top, 90, 128);
        graphics.setColor(0);
        graphics.drawRect(left, top, 90, 128);
        int textX = left + 20;
        int rowY = top + 20;

        for (int item = 0; item < this.menuEntries.size(); ++item) {
            if (item == this.menuSel) {
                graphics.setColor(7303023);
                graphics.fillRect(left + 3, rowY + 1, 86, graphics.getFont().getHeight());
                graphics.setColor(11530239);
                graphics.fillRect(left + 2, rowY, 88, graphics.getFont().getHeight());
                graphics.drawImage(this.msImage, left + 4, rowY + graphics.getFont().getHeight() / 4 - 2, Graphics.LEFT | Graphics.TOP);
                graphics.setColor(0);
            }

            graphics.drawString((String) this.menuEntries.elementAt(item), textX, rowY + 1, 20);
            // Each entry takes the font height plus 2 pixels.
            rowY += graphics.getFont().getHeight() + 2;
        }

        graphics.setColor(0, 0, 0);
        if (this.showScore) {
            int total = 0;
            // Up to six score entries are summed, and the text is centred. For example, scores 2,
            // 3 and 1 give a total of 6. The unit suffix depends on taiwanRules.
            if (this.scores != null && this.scores.size() != 0) {
                for (int i = 0; i < this.scores.size() && i < 6; ++i) {
                    Hashtable entry = (Hashtable) this.scores.elementAt(i);
                    Integer score = (Integer) entry.get("score");
                    total += score.intValue();
                }

                graphics.drawString("\u5408\u8ba1" + total + (WindTile.taiwanRules ? "\u53f0" : "\u756a"),
                        (width - graphics.getFont().stringWidth("\u5408\u8ba1" + total + (WindTile.taiwanRules ? "\u53f0" : "\u756a"))) / 2,
                        scoreBox[1] + 5, 20);
            }
        } else {
            // Without a winner a fixed label is centred in the same place.
            int labelWidth = graphics.getFont().stringWidth("\u6d41\u5c40");
            graphics.drawString("\u6d41\u5c40", (width - labelWidth) / 2, scoreBox[1] + 5, 20);
        }

    }

    private void drawTable(Graphics graphics, boolean mainLayout) {
        // dealerSeat is 1-based, so seat 1 uses row 0 of the tables.
        graphics.drawImage(dealerMark,
                mainLayout ? dealerMarkPos[this.game.dealerSeat - 1][0] : dealerMarkPosAlt[this.game.dealerSeat - 1][0],
                mainLayout ? dealerMarkPos[this.game.dealerSeat - 1][1] : dealerMarkPosAlt[this.game.dealerSeat - 1][1],
                Graphics.LEFT | Graphics.TOP);

        graphics.setColor(16763904);
        if (mainLayout) {
            graphics.drawImage(turnMark,
                    turnMarkPos[this.game.getCurrentTurn() - 1][0],
                    turnMarkPos[this.game.getCurrentTurn() - 1][1],
                    Graphics.LEFT | Graphics.TOP);
        }

        // Flowers are drawn only under taiwanRules and only when getFlowers returns piles.
        if (WindTile.taiwanRules) {
            graphics.setColor(0, 0, 0);
            CardList[] piles = this.game.getFlowers();
            if (piles != null) {
                int pile = 0;

                do {
                    int x = mainLayout ? flowerRowPos[pile][0] : flowerRowPosAlt[pile][0];
                    int y = mainLayout ? flowerRowPos[pile][1] : flowerRowPosAlt[pile][1];
                    if (piles[pile] != null) {
                        for (int i = 0; i < piles[pile].size(); ++i) {
                            Tile tile = (Tile) piles[pile].elementAt(i);
                            this.drawCardAt(graphics, tile, x, y);
                            x += mainLayout ? flowerStep[0] : flowerStepAlt[0];
                            y += mainLayout ? flowerStep[1] : flowerStepAlt[1];
                        }
                    }
                } while (++pile < 1);
            }
        }

    }

    private void drawHands(Graphics graphics, boolean mainLayout) {
        // Mode 1 draws only seat 0, mode 4 seats 1 to 3, and modes 2 and 5 all four seats. played
        // must hold a CardList for every other seat drawn.
        CardList[] played = this.game.getHands();

        // concealed tiles, drawn right to left
        for (int seat = mode != 4 ? 0 : 1; seat < (mode != 1 ? 4 : 1); ++seat) {
            graphics.setColor(0);
            // Seat names are shown only when other seats are visible, beside the concealed row for
            // that mode.
            if (mode != 1) {
                graphics.drawString(seatNames[seat], 1, mode != 5 ? handRowPos[seat][1] : shownHandRowPos[seat][1], 20);
            }

            // Seat 0 is the local hand. Other seats read their tiles from getHands at the
            // same index.
            int total = seat != 0 ? played[seat].size() : this.gameState.hand.size();
            int shown;
            if (mode == 5) {
                shown = total;
            } else {
                // Outside mode 5, a count of the form 3n + 2 leaves its last tile out of the row.
                // For example, 14 tiles give a row of 13, and mode 1 draws the fourteenth apart at
                // (160, 155).
                shown = total % 3 != 2 ? total : total - 1;
            }

            int x;
            int y;
            if (mode == 5) {
                x = mainLayout ? shownHandRowPos[seat][0] : shownHandRowPosAlt[seat][0];
                y = mainLayout ? shownHandRowPos[seat][1] : shownHandRowPosAlt[seat][1];
            } else {
                // The row moves 3 pixels right unless 16 tiles are shown.
                x = (mainLayout ? handRowPos[seat][0] : handRowPosAlt[seat][0]) + (shown != 16 ? 3 : 0);
                y = mainLayout ? handRowPos[seat][1] : handRowPosAlt[seat][1];
            }

            int stepX = mainLayout ? tileStep[0] : tileStepAlt[0];

            for (int i = shown - 1; i >= 0; --i) {
                // drawMode is static and reset for every tile, because the meld and discard passes
                // change it.
                drawMode = 0;
                // After 8 tiles the row continues one row lower, from the right edge again. With
                // 13 tiles this happens at i = 4, giving rows of 8 and 5. The local hand in view 1
                // stays on a single row when taiwanRules is false.
                if (i == shown - 1 - 8 && (mainLayout || seat != 0 || mode != 1)) {
                    if (mode == 5) {
                        y += 14;
                        x = (mainLayout ? shownHandRowPos[seat][0] : shownHandRowPosAlt[seat][0]) + (shown != 16 ? 3 : 0);
                    } else {
                        y += rowGap;
                        x = (mainLayout ? handRowPos[seat][0] : handRowPosAlt[seat][0]) + (shown != 16 ? 3 : 0);
                    }
                }

                if (mode == 5) {
                    drawMode = 1;
                }

                // Mode 4 shows backs for the other seats until tapCount is exactly 6. Mode 1 and
                // mode 5 always show faces.
                if (mode != 1 && mode != 5 && this.tapCount != 6) {
                    graphics.drawImage(emptyCard, x, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    Tile tile;
                    if (seat == 0) {
                        tile = (Tile) this.gameState.hand.elementAt(i);
                    } else {
                        tile = (Tile) played[seat].elementAt(i);
                    }

                    if (tile != null) {
                        this.drawCardAt(graphics, tile, x, y);
                    }
                }

                x -= stepX;
            }

            // In mode 1 the extra tile of a 3n + 2 hand is drawn separately as the newest tile.
            if (mode == 1 && total % 3 == 2) {
                Tile drawn = (Tile) this.gameState.hand.lastElement();
                if (mainLayout) {
                    this.drawCardAt(graphics, drawn, 160, 155);
                } else {
                    this.drawCardAt(graphics, drawn, 160, 155);
                }
            }
        }

        // exposed melds
        for (int seat = mode != 4 ? 0 : 1; seat < (mode != 1 ? 4 : 1); ++seat) {
            int meldNumber = 0;
            int x;
            int y;
            if (mode == 5) {
                x = mainLayout ? shownMeldRowPos[seat][0] : shownMeldRowPosAlt[seat][0];
                y = mainLayout ? shownMeldRowPos[seat][1] : shownMeldRowPosAlt[seat][1];
            } else {
                x = mainLayout ? meldRowPos[seat][0] : meldRowPosAlt[seat][0];
                y = mainLayout ? meldRowPos[seat][1] : meldRowPosAlt[seat][1];
            }

            int stepX = mainLayout ? tileStep[0] : tileStepAlt[0];
            int stepY = mainLayout ? tileStep[1] : tileStepAlt[1];

            // Each pile entry is a Vector of tiles. Three tiles are always drawn, and a fourth
            // counts only through the stacked image below.
            for (int meldIndex = 0; meldIndex < this.gameState.piles[seat].size(); ++meldIndex) {
                Vector meld = (Vector) this.gameState.piles[seat].elementAt(meldIndex);

                int i = 0;
                do {
                    Tile tile = (Tile) meld.elementAt(i);
                    // A flagged tile shows its back in mode 4, and its stacked copy shows a back
                    // in every mode.
                    boolean hidden = tile.flagged;
                    if (i * 3 + meldIndex == 8 && (mainLayout || seat != 0 || mode != 1)) {
                        if (mode == 5) {
                            y -= 15;
                            x = mainLayout ? shownMeldRowPos[seat][0] : shownMeldRowPosAlt[seat][0];
                        } else {
                            y -= rowGap + 2;
                            x = mainLayout ? meldRowPos[seat][0] : meldRowPosAlt[seat][0];
                        }
                    }

                    if (meldNumber == 0) {
                        drawMode = 1;
                    } else {
                        drawMode = 3;
                    }

                    if (hidden && mode == 4) {
                        graphics.drawImage(emptyCard, x, y, Graphics.LEFT | Graphics.TOP);
                    } else {
                        this.drawCard(graphics, tile, x, y, true);
                    }

                    // a fourth tile of a kong sits on top of the middle one
                    if (meld.size() % 3 == 1 && i == 1) {
                        int stackX = x + stackOffset[seat][0];
                        int stackY = y + stackOffset[seat][1];
                        if (hidden) {
                            graphics.drawImage(emptyCard, stackX, stackY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            this.drawCard(graphics, tile, stackX, stackY, true);
                        }
                    }

                    x += stepX;
                    y += stepY;
                } while (++i < 3);
            }
        }
    }

    private void drawMelds(Graphics graphics) {
        // The offered tile uses the main or Alt table by taiwanRules and is never raised.
        if (this.selectedCard != null) {
            this.drawCard(graphics, this.selectedCard,
                    WindTile.taiwanRules ? lastTilePos[this.activeSeat][0] : lastTilePosAlt[this.activeSeat][0],
                    WindTile.taiwanRules ? lastTilePos[this.activeSeat][1] : lastTilePosAlt[this.activeSeat][1],
                    true);
        }

        int left = 0;
        int top = 74;
        switch (this.subState) {
            case 1:
                // In subState 1 the option menu is drawn through WindTile at the local seat's
                // overlay spot, with the kind derived from the highlighted option.
                new WindTile(graphics, 0, this.toSeatCode((byte) this.cursor),
                        overlayPos[0][0], overlayPos[0][1],
                        80, this.getWidth(), this.getHeight());
                System.gc();
                break;
            case 3:
                // The kong picker band is tileWidth·size + (size + 1)·margin wide. For example, 2
                // candidates give 11·2 + 3·4 = 34 pixels, and the band is tileWidth + 8 = 19
                // pixels tall. A bar of the same width is drawn under it.
                int size = this.meldCards.size();
                int margin = 4;
                int x = left + margin;
                int y = top - margin;
                graphics.setColor(0, 102, 51);
                graphics.fillRect(x - margin, y - margin, tileWidth * size + (size + 1) * margin, tileWidth + 2 * margin);

                for (int i = 0; i < size; ++i) {
                    Tile tile = (Tile) this.meldCards.elementAt(i);
                    this.drawCardAt(graphics, tile, x, y);
                    x += tileWidth + margin;
                }

                graphics.fillRect(0, top - margin + 15, tileWidth * size + (size + 1) * margin, margin);
                break;
            default:
                break;
        }

        if (this.hintVisible) {
            graphics.setColor(16776960);
            graphics.drawString("\u6760\u724c\u8bf7\u6309\u4e09", 35, 55, 20);
        }

    }

    private void drawDiscards(Graphics graphics, boolean mainLayout) {
        // Discard i goes to column i % 11 and row i / 11. For example, discard 13 lands in column
        // 2, row 1, at (25 + 22, 19 + 16) = (47, 35).
        for (int i = 0; i < this.gameState.discardPile.size(); ++i) {
            drawMode = 1;
            this.drawCard(graphics, (Tile) this.gameState.discardPile.elementAt(i),
                    (mainLayout ? discardPos[0] : discardPosAlt[0]) + i % 11 * tileWidth,
                    (mainLayout ? discardPos[1] : discardPosAlt[1]) + i / 11 * 16,
                    true);
        }

        // The dealer streak count shows only in the main layout and only when above zero.
        if (this.game.dealerStreak > 0 && mainLayout) {
            graphics.setColor(16711680);
            graphics.drawString("\u8fde" + this.game.dealerStreak, 106, 55, 20);
        }

    }

    private void handleMenuItem(String item) {
        // The first menu entry starts the next round and clears the scoring log and the marker
        // image. The second shows all hands (mode 5), the third shows totals (mode 3), and the
        // extra entry from showScores opens the scoring log in a text form.
        if (item.equals("\u4e0b\u5c40")) {
            HandScorer.log = null;
            this.msImage = null;
            this.game.startGame();
        } else if (!item.equals("\u770b\u756a\u6570") && !item.equals("\u770b\u53f0\u6570")) {
            if (item.equals("\u770b\u603b\u5206")) {
                mode = 3;
                // HandScorer.totalScore is set to 0 each time the totals view opens.
                HandScorer.totalScore = 0;
                this.repaint();
                this.serviceRepaints();
            } else if (item.equals("\u770b\u5404\u5bb6\u724c")) {
                mode = 5;
                this.repaint();
                this.serviceRepaints();
            }
        } else {
            this.game.showTextForm(this.game, this, HandScorer.log, WindTile.taiwanRules ? "\u53f0\u6570" : "\u756a\u6570");
        }

    }

    public void keyPressed(int keyCode) {
        if (this.screen == 888) {
            // On the prompt screen, up and down scroll the text, and the two soft keys send the
            // report or exit. No key goes on to the table behind the prompt.
            switch (this.mapKey(keyCode)) {
                case Canvas.UP:
                    if (this.hasPrevLines()) {
                        this.scrollUp();
                    }
                    break;
                case Canvas.DOWN:
                    if (this.hasMoreLines()) {
                        this.scrollDown();
                    }
                    break;
                case startKey:
                    SmsReporter reporter = new SmsReporter();
                    int stage = this.saveData.getStage();
                    // A result of 0 from sendReport counts as success. The prompt is closed and
                    // the table view is shown; any other result keeps the prompt.
                    if (reporter.sendReport() == 0) {
                        this.saveData.setStage(stage++);
                        this.screen = 0;
                        mode = 1;
                        this.repaint();
                        return;
                    }
                    break;
                case exitKey:
                    this.game.exitGame();
                    return;
                default:
                    break;
            }
            return;
        }

        // Keys are dropped while any of the WindTile busy flags is set, so input cannot overlap
        // controller work, dealing or another seat's turn.
        if (!WindTile.controllerBusy && !WindTile.seatThinking && !WindTile.dealing) {
            int action = WindTile.toGameAction(keyCode, this);
            this.handleKey(keyCode, action);
        }

    }

    public void setSeatReady(int option) {
        // The highlight moves to the new option only if the win option (0) was not already
        // enabled. For example, if win is enabled first and pong (2) arrives, the cursor stays on
        // 0.
        boolean first = this.enabled[0];
        this.enabled[option] = true;
        this.subState = 1;
        if (!first) {
            this.cursor = option;
        }

    }

    public void setGroups(Tile[][] groups) {
        // Counts the non-null groups. groupIndex ends on the last one found, which is the only one
        // when the count is 1.
        this.groupCount = 0;
        for (int i = 0; i < 3; ++i) {
            if (groups[i] != null) {
                this.groupIndex = i;
                ++this.groupCount;
            }
        }

        this.groups = groups;
        this.enabled[3] = true;
        this.subState = 1;
        // Chi takes the highlight unless win or pong is already enabled.
        if (!this.enabled[0] && !this.enabled[2]) {
            this.cursor = 3;
        }

    }

    /**
     * The hint stays only if every tile offered was offered before in this round. Any new tile is
     * recorded in offeredKongs and opens the seat menu on option 1 straight away.
     */
    public void setMeldCards(Vector cards) {
        this.meldCards = cards;
        this.hintVisible = true;

        for (int i = 0; i < cards.size(); ++i) {
            Tile tile = (Tile) cards.elementAt(i);
            // Tiles are matched by suit kind and rank, so any earlier offer of the same tile keeps
            // only the hint.
            if (HandScorer.findTile(this.offeredKongs, tile.suitKind, tile.rank) == null) {
                this.hintVisible = false;
                this.offeredKongs.addElement(tile);
            }
        }

        this.enabled[1] = true;
        if (!this.hintVisible) {
            this.subState = 1;
            this.cursor = 1;
        }

        this.repaint();
        this.serviceRepaints();
    }

    public int mapKey(int keyCode) {
        // Soft keys arrive as 21, 22 or their negatives depending on the handset. Every other code
        // goes through the standard game action mapping.
        if (keyCode == 22 || keyCode == -22) {
            return startKey;
        } else if (keyCode == 21 || keyCode == -21) {
            return exitKey;
        } else {
            return this.getGameAction(keyCode);
        }
    }

    public void setState(GameLogic state) {
        // Starts a new round view: mode 1, no sub-state, hand closed and no offered tile.
        this.gameState = state;
        mode = 1;
        this.subState = 0;
        this.pendingCount = 0;
        this.handOpen = false;
        this.selectedCard = null;
        this.overlayVisible = false;

        // offeredKongs is cleared below so the meld hint in setMeldCards starts fresh each round.
        for (int i = 0; i < 4; ++i) {
            // Options 0 to 3 are cleared; pass at index 5 is left enabled.
            this.enabled[i] = false;
        }

        this.offeredKongs.removeAllElements();
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Draw order matters: table markers, then hands, discards and melds, then the overlay last so it
     * covers them. The prompt screen and the totals replace everything.
     */
    public void paint(Graphics graphics) {
        // Fills the whole 176 by 208 area first, so each view starts from a plain background.
        System.gc();
        boolean mainLayout = WindTile.taiwanRules;
        graphics.setColor(3381606);
        graphics.fillRect(0, 0, 176, 208);
        if (this.screen == 888) {
            this.drawPromptScreen(graphics);
        } else if (mode == 3) {
            this.drawTotals(graphics);
        } else {
            if (mode == 1) {
                this.drawTable(graphics, mainLayout);
            }

            if (mode == 1 || mode == 4 || mode == 5) {
                this.drawHands(graphics, mainLayout);
            }

            if (mode == 1) {
                this.drawDiscards(graphics, mainLayout);
            } else if (mode == 2) {
                this.drawScoreScreen(graphics);
            }

            if (mode == 1) {
                this.drawMelds(graphics);
            }

            // The overlay only shows on the table and the round menu.
            if (this.overlayVisible && mode < 3) {
                this.drawOverlay(graphics);
            }

        }
    }

    public void clearSelection(int seat, Tile tile) {
        // The seat and tile arguments are not used; the offered tile is simply removed from view.
        this.selectedCard = null;
        this.repaint();
        this.serviceRepaints();
    }

    public void selectLastCard() {
        if (this.handSelected != null) {
            this.handSelected.revealed = false;
        }

        // The hand must not be empty. Its last element is the newest tile, the same one drawHands
        // draws apart, and it becomes the raised selection that opens discard choice.
        this.handSelected = (Tile) this.gameState.hand.lastElement();
        this.handSelected.revealed = true;
        this.repaint();
        this.serviceRepaints();
        this.handOpen = true;
    }

    public void selectCard(int seat, Tile tile) {
        this.overlayVisible = false;
        // Seat numbers arrive 1-based, while lastTilePos is indexed from 0.
        this.activeSeat = seat - 1;
        this.selectedCard = tile;
        this.repaint();
        this.serviceRepaints();
    }

    private void clearSeatFlags() {
        // Stops one short of the end so pass (index 5) stays enabled, and returns to subState 0.
        for (int i = 0; i < this.enabled.length - 1; ++i) {
            this.enabled[i] = false;
        }

        this.subState = 0;
    }

    public void showOverlay(int seat, int kind) {
        this.overlayVisible = true;
        this.overlayKind = kind;
        this.overlaySeat = seat - 1;
        // Kind 0 is stored as 5.
        if (kind == 4) {
            this.overlayKind = 4;
        }

        if (kind == 0) {
            this.overlayKind = 5;
        }

        // For another seat's claim the caller's thread repaints and then sleeps one second so the
        // overlay stays visible. The local seat and win kinds do not pause here.
        if (this.overlayKind < 4 && this.overlaySeat > 0) {
            this.repaint();
            this.serviceRepaints();

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }

    }

    public void showScores(int winner, boolean selfDrawn, Vector[] hands, Vector scores, int[] roundScores) {
        // The menu is rebuilt each round, so entries never pile up. winner is 1-based, and 0 means
        // no winner.
        this.menuEntries.removeAllElements();

        for (int i = 0; i < menuItems.length; ++i) {
            this.menuEntries.addElement(menuItems[i]);
        }

        if (winner != 0) {
            this.overlayVisible = true;
            this.overlayKind = selfDrawn ? 4 : 5;
            this.overlaySeat = winner - 1;
            this.showScore = true;
            this.menuEntries.addElement(WindTile.taiwanRules ? "\u770b\u53f0\u6570" : "\u770b\u756a\u6570");
        } else {
            this.showScore = false;
        }

        this.repaint();
        this.serviceRepaints();

        // The winner overlay stays on the table for one second, and then the round menu (mode 2)
        // replaces it with the overlay hidden.
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
        }

        mode = 2;
        this.selectedCard = null;
        this.overlayVisible = false;
        this.scores = scores;
        this.finalScores = roundScores;
        this.repaint();
        this.serviceRepaints();
    }

    private void drawTotals(Graphics graphics) {
        // Five bands of 25 pixels: a header and one row per seat, with seat rows alternating two
        // colours.
        int colWidth = 40;
        int top = 0;
        int textY = top + 3;
        int rowHeight = 25;
        graphics.setColor(191, 191, 0);
        graphics.fillRect(0, top, this.getWidth(), rowHeight);
        graphics.setColor(16777215);
        graphics.fillRect(0, top + rowHeight, this.getWidth(), rowHeight);
        graphics.fillRect(0, top + rowHeight * 3, this.getWidth(), rowHeight);
        graphics.setColor(16777130);
        graphics.fillRect(0, top + rowHeight * 2, this.getWidth(), rowHeight);
        graphics.fillRect(0, top + rowHeight * 4, this.getWidth(), rowHeight + 1);
        graphics.setColor(16776960);
        graphics.drawRect(0, top, this.getWidth(), rowHeight * 5 + 1);
        int colX = 1;

        for (int col = 0; col < 3; ++col) {
            graphics.setColor(col != 0 ? 16724736 : 0);
            graphics.drawString(columnTitles[col], colX, textY, 20);
            colX += 40;
        }

        for (int seat = 0; seat < 4; ++seat) {
            graphics.setColor(0);
            // Seat s is drawn at y = 3 + 25·(s + 1); for example, seat 2 is at y = 78. The round
            // score is drawn at x = 42 and the running total from game.scores at x = 80.
            graphics.drawString(seatNames[seat], 1, textY + rowHeight * (seat + 1), 20);
            graphics.setColor(16724736);
            graphics.drawString("" + this.finalScores[seat], colWidth + 2, textY + rowHeight * (seat + 1), 20);
            graphics.drawString("" + this.game.scores[seat], colWidth * 2, textY + rowHeight * (seat + 1), 20);
        }

    }
}
