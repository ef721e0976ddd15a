/*
 * Shows a splash screen for a fixed time, optionally with a progress bar, then hands control to
 * the game. The constructor stores its settings in static fields and starts a thread. That
 * thread's run method makes this canvas current, repaints every sleepInterval milliseconds, and
 * counts one progress step per tick until elapsedTime reaches totalTime. It then stops any music
 * and calls game.initialize() on that same thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas implements Runnable  
{
    private boolean running;
    
    static Image splashImage;
    
    static final byte[] packedData;
    
    static {
        packedData = new byte[] { 2, 74, 58, 64, 4, 0, 119, 36, -126, 48, 33, 4, -111, 98, 11, 68, -61, 9, -59, 36, -40, -126, -47, 48, -62, 48, 33, 4, -111, 98, 11, 68, -61, 9, -59, 36, -40, -126, -47, 48, -61, 113, 52, -61, 108, 73, 26, 19, -127, 24, -88, -117, 18, 90, 38, 24, 78, 42, 38, -60, -106, -119, -122, 17, -118, -120, -79, 37, -94, 97, -124, -32, 66, 10, 38, -60, -106, -119, -124, 0, 0 };
        LoadingCanvas.splashImage = null;
    }
    
    private BackgroundMusic musicPlayer;
    static int totalTime;
    static int elapsedTime;
    static boolean loopEnabled;
    static boolean showProgress;
    static boolean active;
    public static MJGame game;
    static BackgroundMusic soundManager;
    static int progressMax;
    static int progress;
    static boolean sleepFlag;
    static int sleepInterval;
    private Thread thread;
    
    public LoadingCanvas(final MJGame game, final int time, final boolean loop, final boolean sleep, final boolean progress, final int maxsteps) {
        this.musicPlayer = null;
        LoadingCanvas.loopEnabled = loop;
        LoadingCanvas.showProgress = progress;
        LoadingCanvas.progressMax = maxsteps;
        // progressMax is at least 3, and 30 whenever the bar is hidden; it only scales the bar.
        if (LoadingCanvas.progressMax < 3) {
            LoadingCanvas.progressMax = 3;
        }
        if (!LoadingCanvas.showProgress) {
            LoadingCanvas.progressMax = 30;
        }
        LoadingCanvas.sleepFlag = sleep;
        this.setFullScreenMode(true);
        LoadingCanvas.elapsedTime = 0;
        LoadingCanvas.progress = 0;
        LoadingCanvas.totalTime = time;
        LoadingCanvas.active = true;
        this.running = true;
        LoadingCanvas.game = game;
        this.setFullScreenMode(true);
        // The interval uses the raw maxsteps, not the clamped progressMax: time 3000 with maxsteps
        // 10 gives 300 ms ticks, so ten ticks reach totalTime and progress 10 of 10 draws a full
        // bar. Without a bar each tick is 10 ms, so time 2000 takes 200 ticks.
        if (progress) {
            LoadingCanvas.sleepInterval = time / maxsteps;
        }
        else {
            LoadingCanvas.sleepInterval = 10;
        }
        (this.thread = new Thread(this)).start();
    }
    
    /**
     * One BackgroundMusic is created on first use and reused afterwards; any exception is
     * swallowed, so a failure just leaves no sound.
     */
    public static void playMusic() {
        try {
            if (LoadingCanvas.soundManager == null) {
                LoadingCanvas.soundManager = new BackgroundMusic();
            }
            LoadingCanvas.soundManager.startLoop();
        }
        catch (Exception ex) {}
    }
    
    public static void stopMusic() {
        if (LoadingCanvas.soundManager != null) {
            LoadingCanvas.soundManager.stopPlayer();
        }
    }
    
    /**
     * cx is half the canvas width, so the bar spans from x 10 to 10 short of the right edge, 18
     * pixels below y; on a 176-wide canvas the span is 156 and 50 percent fills 156*50/100-1 = 77
     * pixels.
     */
    void drawProgressBar(final Graphics g, final int cx, final int y, final int progress) {
        g.setColor(6702148);
        g.fillRect(10, y + 18, cx * 2 - 20, 3);
        g.setColor(4491434);
        g.drawRect(9, y + 18, cx * 2 - 20, 3);
        g.setColor(6711039);
        g.fillRect(10, y + 19, (cx * 2 - 20) * progress / 100 - 1, 2);
    }
    
    void drawProgress(final Graphics g) {
        final int ix = this.getWidth() / 2;
        final int iy = this.getHeight() / 2 + 50;
        // Integer percentage of ticks done, e.g. progress 4 of progressMax 10 gives 40.
        final int p = LoadingCanvas.progress * 100 / LoadingCanvas.progressMax;
        this.drawProgressBar(g, ix, iy, p);
    }
    
    int paintCount = 0;
    
    @Override
    public void paint(final Graphics g) {
        ++this.paintCount;
        // The image is loaded again on every repaint; if loading fails the background is not
        // cleared and only the bar, if shown, is drawn.
        Image splashImage = null;
        try {
            splashImage = Image.createImage("/images/mocoo.png");
        }
        catch (Exception ex) {}
        if (splashImage != null) {
            final int ix = this.getWidth() / 2;
            final int iy = this.getHeight() / 2;
            g.setColor(16777215);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            // Anchor 3 combines HCENTER and VCENTER, so the image is centred on the canvas.
            g.drawImage(splashImage, ix, iy, 3);
        }
        if (LoadingCanvas.showProgress) {
            this.drawProgress(g);
        }
    }
    
    @Override
    public void run() {
        Display.getDisplay(LoadingCanvas.game).setCurrent(this);
        while (this.running) {
            this.repaint();
            try {
                Thread.sleep(LoadingCanvas.sleepInterval);
            }
            catch (Exception ex) {}
            // Time advances by the nominal interval, not by measured time, so the tick count is
            // fixed by totalTime and sleepInterval.
            LoadingCanvas.elapsedTime += LoadingCanvas.sleepInterval;
            ++LoadingCanvas.progress;
            if (LoadingCanvas.elapsedTime >= LoadingCanvas.totalTime) {
                this.running = false;
            }
        }
        if (LoadingCanvas.soundManager != null) {
            stopMusic();
        }
        LoadingCanvas.game.initialize();
        LoadingCanvas.splashImage = null;
        this.thread = null;
    }
}
