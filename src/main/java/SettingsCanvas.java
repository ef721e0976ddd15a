/*
 * Full-screen settings page with three rows: sound, speed and difficulty. Each row's value is kept
 * on MJGame.soundOn, WindTile.movePause and WindTile.difficulty, not on this canvas. Labels are
 * rebuilt from those fields at every paint, so other code that changes them is shown too.
 * keyPressed moves the selection or calls change, then repaints; the back key shows the screen
 * passed in without repainting.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The settings list: sound (the music), speed (the pause after each discard) and difficulty (how
 * the computer seats pick their discard). UP/DOWN pick a row, LEFT/RIGHT or FIRE change it, and
 * the back key returns to the menu it came from.
 */
public class SettingsCanvas extends Canvas {
    private static final String[] speedNames = { "快", "中", "慢" };
    /**
     * Pause values for 快, 中 and 慢, in rising order, matched by index to speedNames; speedIndex
     * needs the ascending order.
     */
    private static final int[] speedPauses = { 100, 200, 400 };

    private final MJGame game;
    private final Displayable back;
    private int selectedIndex;

    public SettingsCanvas(MJGame game, Displayable back) {
        this.game = game;
        this.back = back;
        this.setFullScreenMode(true);
    }

    /**
     * Returns the first index whose pause is at least movePause, capped at the last index. A pause
     * of 10 maps to 快, 150 to 中, and 500 to 慢.
     */
    private int speedIndex() {
        int index = 0;
        while (index < speedPauses.length - 1 && speedPauses[index] < WindTile.movePause) {
            index++;
        }
        return index;
    }

    private String label(int row) {
        switch (row) {
            case 0:
                return "音效: " + (this.game.soundOn ? "开" : "关");
            case 1:
                return "速度: " + speedNames[this.speedIndex()];
            default:
                // Any value below 100 reads as 初级; change only ever sets 10 or 100.
                return "难度: " + (WindTile.difficulty < 100 ? "初级" : "高级");
        }
    }

    private void change(int step) {
        switch (this.selectedIndex) {
            case 0:
                this.game.soundOn = !this.game.soundOn;
                if (this.game.soundOn) {
                    LoadingCanvas.playMusic();
                } else {
                    LoadingCanvas.stopMusic();
                }
                break;
            case 1:
                // Steps through the three speeds with wrap-around. LEFT on 快 gives (0 - 1 + 3) % 3
                // = 2, which is 400 (慢). Adding the length keeps the remainder from going
                // negative.
                WindTile.movePause = speedPauses[(this.speedIndex() + step + speedPauses.length) % speedPauses.length];
                break;
            default:
                // 初级 throws the highest tile, 高级 weighs the hand (AiPlayer.chooseAction)
                WindTile.difficulty = WindTile.difficulty < 100 ? 100 : 10;
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        switch (WindTile.toGameAction(keyCode, this)) {
            case Canvas.UP:
                // Adding 2 modulo 3 moves up one row and wraps from the first row to the last.
                this.selectedIndex = (this.selectedIndex + 2) % 3;
                break;
            case Canvas.DOWN:
                this.selectedIndex = (this.selectedIndex + 1) % 3;
                break;
            case Canvas.LEFT:
                this.change(-1);
                break;
            case Canvas.RIGHT:
            case Canvas.FIRE:
                this.change(1);
                break;
            case WindTile.BACK_KEY:
                Display.getDisplay(this.game).setCurrent(this.back);
                // Returns before the repaint, since this canvas is no longer shown.
                return;
            default:
                return;
        }
        this.repaint();
    }

    protected void paint(Graphics g) {
        int x = 38;
        int y = 60;
        int width = 100;
        int rowHeight = g.getFont().getHeight() + 2;
        g.setColor(94, 169, 95);
        // Clears the whole screen first, then draws a box tall enough for three rows plus 8 pixels
        // of padding.
        g.fillRect(0, 0, 176, 208);
        g.setColor(16777199);
        g.fillRect(x, y, width, rowHeight * 3 + 8);
        g.setColor(0);
        g.drawRect(x, y, width, rowHeight * 3 + 8);
        for (int row = 0; row < 3; row++) {
            int rowY = y + 4 + row * rowHeight;
            if (row == this.selectedIndex) {
                g.setColor(11530239);
                g.fillRect(x + 2, rowY, width - 3, rowHeight - 2);
                g.setColor(0);
            }
            g.drawString(this.label(row), x + 8, rowY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
