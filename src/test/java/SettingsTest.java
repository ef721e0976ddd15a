/*
 * Drives the settings screen from the title menu and checks the static values each row sets:
 * sound, the move pause and difficulty. It also plays a rigged round to show the chosen difficulty
 * changes which tile a computer seat discards. Both tests set the statics first, because the
 * MIDlet and its settings are shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings screen and what it sets (issue 5). */
public class SettingsTest extends GameDriver {
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void settingsChangeSoundSpeedAndDifficulty() throws Exception {
        MenuCanvas.inMainMenu = true;
        WindTile.movePause = 200;
        WindTile.difficulty = 10;
        // FIRE, DOWN, FIRE goes from the title menu through the list menu to the settings screen,
        // where FIRE on the first row switches sound.
        press(FIRE, DOWN, FIRE);
        SettingsCanvas settings = (SettingsCanvas) current();
        boolean sound = game.soundOn;
        press(FIRE);
        assertEquals(!sound, game.soundOn);
        press(DOWN, RIGHT);
        // The speed row cycles RIGHT from 200 to 400 to 100, wrapping, and LEFT steps back to 400.
        assertEquals(400, WindTile.movePause);
        press(RIGHT);
        assertEquals(100, WindTile.movePause);
        press(LEFT);
        assertEquals(400, WindTile.movePause);
        press(DOWN, RIGHT);
        assertEquals(100, WindTile.difficulty);
        // Three UP presses wrap round the three rows back to difficulty, where LEFT takes it from
        // 100 to 10.
        press(UP, UP, UP, LEFT);
        assertEquals(10, WindTile.difficulty);
        paint();
        leftSoft();
        assertTrue(current() instanceof MenuCanvas);
        assertFalse(current() == settings);
    }

    @Test
    public void chosenDifficultyDecidesTheComputerSeatsDiscardInTheNextRound() throws Exception {
        MenuCanvas.inMainMenu = true;
        WindTile.difficulty = 10;
        press(FIRE, DOWN, FIRE, DOWN, DOWN, RIGHT);
        assertEquals(100, WindTile.difficulty);
        leftSoft();
        newRound(0);
        rig(new String[] { "1p 2m 3m 4m 2p 3p 4p 2s 3s 4s 6s 7s 8s 9s",
                "1m 2m 4m 5m 7m 8m 9m 1p 3p 4p 6p 7p 9p",
                "2m 5m 8m 2p 5p 8p 3s 6s 9s 2z 3z 4z 5z",
                "1m 4m 7m 1p 4p 7p 1s 4s 9m 9p 1z 7z 7z" }, "2m 6z 6z 1m");
        press(FIRE);
        waitForTurn();
        // 初级 would throw the highest tile (7z); 高级 throws the lone wind first
        assertEquals("9s1z2z6z", names(game.logic.discardPile));
        rightSoft();
        press(UP, FIRE);
        assertTrue(MenuCanvas.inMainMenu);
    }
}
