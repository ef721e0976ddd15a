/*
 * Wraps a MIDP media Player for one bundled MIDI resource. The constructor builds it, startLoop
 * plays it endlessly, stopPlayer stops it only while started, and closePlayer releases it;
 * failures are caught.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class BackgroundMusic {
    DataInputStream stream;
    Player player;
    boolean playing = false;

    public BackgroundMusic() {
        // If creation fails, player stays null and the methods below fail inside their try blocks.
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/youngmastershome.mid"));
        try {
            player = Manager.createPlayer(stream, "audio/midi");
        } catch (MediaException e) {
            System.out.println("加载声音文件失败");
            e.printStackTrace();
        } catch (IOException e) {
        }
    }

    public void closePlayer() {
        try {
            player.close();
        } catch (Exception e) {
            System.out.println("close all of player  error");
        }
    }

    public void startLoop() {
        try {
            // A loop count of -1 makes the Player repeat without end.
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stopPlayer() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("stop all of player  error");
        }
    }
}
