import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws direction symbols cut from the mm.png sprite sheet, and maps raw key codes to menu
 * actions.
 */
public class WindTile {
	public static final int BACK_KEY = 2222;
	public static final int SELECT_KEY = 11111;

	/** List of rectangles for symbols */
	public static final int[] spriteRects = { 
		117, 0, 19, 20, 
		77, 0, 20, 20,
		134, 0, 20, 22, 
		97, 0, 19, 20, 
		42, 0, 36, 20, 
		0, 0, 42, 20 };

	/* In rectangle list above, where are the various directional symbol values */
	private static int passSlot = 5;
	private static int winSlot = 0;
	private static int selfDrawnSlot = 4;
	private static int chiSlot = 1;
	private static int pongSlot = 2;
	private static int kongSlot = 3;
	public static final String[] windNames = { "东", "南", "西", "北" };
	static Image tileSheet;
	static {
		try {
			tileSheet = Image.createImage("/images/mm.png");
		} catch (Exception ex) {
			System.out.println("erro ImgList init:images/mm.png");
			ex.printStackTrace();
		}
	}

	private int originX; // x coord of upper left corner of the symbol
	private int originY; // y coord of upper left corner of the symbol
	public static int movePause = 200;
	public static int thinkPause = 10;
	public static int startScore = 10;
	public static int maxScore = 1000;
	public static int dealerHandSize = 17;
	public static int handSize = 16;
	public static boolean hasContinue = false;
	public static boolean taiwanRules = true;
	public static int difficulty = 10;
	public static boolean menuEnabled = true;
	public static boolean controllerBusy = true;
	public static boolean seatThinking = false;
	public static boolean dealing = true;
	public static boolean inputBlocked = true;

	/**
	 * Draw the symbol for the given kind at the given position.
	 * 
	 */
	public WindTile(Graphics g, int position, int kind, int startX,
			int startY, int width, int height, int gapY) {
		this.originX = startX;
		this.originY = startY;
		// Kinds 1, 2 and 3 use slots 3, 2 and 1. Kind 4 uses slot 4, kind 5 uses slot 0, and
		// kind 0 uses slot 5. Any other number draws nothing.
		if (kind < 4 && kind > 0) {
			drawTile(g, kind == 1 ? this.kongSlot : kind == 2 ? this.pongSlot
					: this.chiSlot, this.originX, this.originY);
		}
		if (kind >= 4 && kind <= 5) {
		    drawTile(g, kind == 4 ? this.selfDrawnSlot : this.winSlot, startX,
                    startY);
		}
		if (kind == 0) {
			drawTile(g, this.passSlot, startX, startY);
		}
	}

	public static void drawTile(Graphics g, int dir, int x, int y) {
		// Each slot is four ints: x, y, width, height. Example: slot 2 starts at index 8, which is
		// the rectangle (134, 0, 20, 22).
		dir *= 4;
		// Clip to the cell size, then shift the whole sheet so the cell's corner lands on (x, y).
		// The clip is left set afterwards.
		g.setClip(x, y, spriteRects[dir + 2], spriteRects[dir + 3]);
		g.drawImage(tileSheet, x - spriteRects[dir], y - spriteRects[dir + 1],
				0);
	}

	public static int toGameAction(int keyCode, Canvas aPanel) {
		int gameKey;
		// Codes ±22 and ±21 become SELECT_KEY and BACK_KEY before standard game actions are
		// checked. Those constants lie outside the Canvas game-action values, so they cannot
		// collide with them.
		if (keyCode == 22 || keyCode == -22) {
			gameKey = SELECT_KEY;
		} else if (keyCode != 21 && keyCode != -21) {
			gameKey = aPanel.getGameAction(keyCode);
		} else {
			gameKey = BACK_KEY;
		}
		return gameKey;
	}
}
