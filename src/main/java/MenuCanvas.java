/*
 * Draws and drives the start menu on a fixed 176 by 208 area in two levels. While the static
 * inMainMenu is true, paint shows a title image with a cursor beside one of four game types.
 * Confirming a game type sets the rule flags and hand sizes in WindTile and switches to a boxed
 * list of the items Vector, whose confirmed string is dispatched by handleSelection. Keys go
 * through WindTile.toGameAction and are ignored while WindTile.inputBlocked is set;
 * WindTile.menuEnabled and hasContinue are shared with the game to decide whether BACK acts and
 * whether a continue entry is listed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas {

    private final MJGame game;
    private int selectedIndex;
    private int menuWidth;
    private int menuHeight;
    private Image titleImage;
    
    private static final String[] mainMenuItems;
    private static final String[] gameTypeItems;
    private Vector items;
    
    /**
     * Static, so the current level survives when a new MenuCanvas is built.
     */
    public static boolean inMainMenu;
    private boolean initialized;
    public static Image cursorImage;
    
    static {
        mainMenuItems = new String[] { "新局", "设置", "帮助", "关于", "初始" };
        gameTypeItems = new String[] { "大陆麻将", "台湾麻将", "更多游戏", "退出游戏" };
        MenuCanvas.inMainMenu = true;
        MenuCanvas.cursorImage = null;
    }
    
    public MenuCanvas(final MJGame g, final boolean showMainMenu) {
        // With menuEnabled true, BACK does nothing in this menu until a game starts.
        WindTile.menuEnabled = true;
        this.initialized = false;
        this.menuWidth = 80;
        this.menuHeight = 120;
        this.items = new Vector();
        this.selectedIndex = 0;
        this.setFullScreenMode(true);
        this.game = g;
        try {
            // Music follows the current sound setting each time a menu is built; failures are
            // ignored.
            if (this.game.soundOn) {
                LoadingCanvas.playMusic();
            }
            else {
                LoadingCanvas.stopMusic();
            }
        }
        catch (Exception ex) {}
        for (int i = 0; i < MenuCanvas.mainMenuItems.length; ++i) {
            this.items.addElement(MenuCanvas.mainMenuItems[i]);
        }
        this.initialized = true;
    }
    
    private void handleKey(final int keyCode) {
        final int keyAction = WindTile.toGameAction(keyCode, this);
        switch (keyAction) {
            // Moving up from the first entry wraps to the last entry of whichever list is showing:
            // index 3 on the title, items.size()-1 in the list.
            case Canvas.UP: {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    if (MenuCanvas.inMainMenu) {
                        this.selectedIndex = MenuCanvas.gameTypeItems.length - 1;
                    }
                    else {
                        this.selectedIndex = this.items.size() - 1;
                    }
                }
                this.repaint();
                return;
            }
            case Canvas.DOWN: {
                if ((!MenuCanvas.inMainMenu && this.selectedIndex < this.items.size() - 1) || (MenuCanvas.inMainMenu && this.selectedIndex < MenuCanvas.gameTypeItems.length - 1)) {
                    ++this.selectedIndex;
                }
                else {
                    this.selectedIndex = 0;
                }
                this.repaint();
                return;
            }
            default:
                // Continues only for FIRE or SELECT with a selection, or for BACK once menuEnabled
                // is false, which handleSelection sets when a game starts; every other key is
                // ignored.
                if ((keyAction != Canvas.FIRE && keyAction != WindTile.SELECT_KEY || this.selectedIndex == -1) && (keyAction != WindTile.BACK_KEY || WindTile.menuEnabled)) {
                    return;
                }
                if (MenuCanvas.inMainMenu) {
                    MenuCanvas.inMainMenu = false;
                    // The title image is dropped to free memory; drawTitle reloads it if the title
                    // is shown again.
                    this.titleImage = null;
                    System.gc();
                    // Title index 0 picks taiwanRules false with hands of 14 and 13 tiles. Index 1
                    // picks taiwanRules true with hands of 17 and 16. Index 2 opens the website,
                    // then exits. Index 3 exits.
                    if (this.selectedIndex % 4 < 3) {
                        if (this.selectedIndex % 4 < 2) {
                            WindTile.taiwanRules = (this.selectedIndex % 4 != 0);
                            WindTile.dealerHandSize = ((this.selectedIndex % 4 == 0) ? 14 : 17);
                            WindTile.handSize = ((this.selectedIndex % 4 == 0) ? 13 : 16);
                            // The list opens on its first entry.
                            this.selectedIndex = 0;
                            this.repaint();
                        }
                        else {
                            this.game.openWebsite();
                            this.game.exitGame();
                            this.selectedIndex = 0;
                        }
                    }
                    else {
                        this.game.exitGame();
                    }
                }
                else {
                    // BACK acts as choosing the first entry: after addContinue that is the
                    // continue entry, which returns to the table; otherwise it starts a new game.
                    if (keyAction == WindTile.BACK_KEY) {
                        this.selectedIndex = 0;
                    }
                    this.handleSelection((String)this.items.elementAt(this.selectedIndex));
                }
        }
    }
    
    private void drawTitle(final Graphics g) {
        final int x = 55;
        final int y = 92;
        if (this.titleImage == null) {
            try {
                this.titleImage = Image.createImage("/images/title.png");
            }
            catch (Exception ex) {
                System.out.println("load titleimage error");
            }
        }
        // Anchor 20 is TOP|LEFT, so the title is drawn from the corner.
        g.drawImage(this.titleImage, 0, 0, 20);
        // Only the row equal to selectedIndex modulo 4 gets the cursor, placed just left of x 55
        // at 17 pixels per row: index 2 puts its top at 92+34+2 = 128.
        for (int i = 0; i < 4; ++i) {
            if (i == this.selectedIndex % 4) {
                g.drawImage(MenuCanvas.cursorImage, x - MenuCanvas.cursorImage.getWidth(), y + 17 * i + 2, 20);
            }
        }
    }
    
    private void drawMenu(final Graphics g) {
        // Centred on the fixed 176 by 208 area: width 80 and height 120 give x 48 and y 44, though
        // the box is drawn 135 tall.
        final int x = (176 - this.menuWidth) / 2;
        final int y = (208 - this.menuHeight) / 2;
        g.setColor(16777199);
        g.fillRect(x, y, this.menuWidth, 135);
        g.setColor(0);
        g.drawRect(x, y, this.menuWidth, 135);
        final int itemX = x + 20;
        int itemY = y + 4;
        for (int i = 0; i < this.items.size(); ++i) {
            // The selected row gets a fill offset one pixel down and right, then the highlight
            // over it, then black again for the text.
            if (i == this.selectedIndex) {
                g.setColor(7303023);
                g.fillRect(x + 3, itemY + 1, this.menuWidth - 4, g.getFont().getHeight());
                g.setColor(11530239);
                g.fillRect(x + 2, itemY, this.menuWidth - 2, g.getFont().getHeight());
                g.setColor(0);
            }
            g.drawString((String)this.items.elementAt(i), itemX, itemY + 1, 20);
            // Rows step by the font height plus 2 pixels.
            itemY += g.getFont().getHeight() + 2;
        }
    }
    
    /**
     * The continue entry is inserted at the front only if not already there, so repeated calls
     * keep one copy; hasContinue lets the return-to-title choice remove it later.
     */
    public void addContinue() {
        WindTile.hasContinue = true;
        if (!this.items.elementAt(0).equals("继续")) {
            this.items.insertElementAt("继续", 0);
        }
    }
    
    /**
     * Reports a fixed height matching the 208 used when drawing, whatever the real screen size.
     */
    public int getHeight() {
        return 208;
    }
    
    public void handleSelection(final String selection) {
        if (selection.equals("新局")) {
            System.gc();
            // Starting a game sets menuEnabled false, which lets BACK act in this menu, and clears
            // the cursor so paint reloads it.
            this.game.newGame();
            WindTile.menuEnabled = false;
            MenuCanvas.cursorImage = null;
        }
        else if (selection.equals("设置")) {
            // The settings screen is given this canvas to return to.
            Display.getDisplay(this.game).setCurrent(new SettingsCanvas(this.game, this));
        }
        else if (selection.equals("帮助")) {
            final StringBuffer msg = new StringBuffer("游戏介绍：\n一个适合大多数人玩的麻将游戏，有两种玩法可选，难度分为初级和高级两种，如果你觉得初级容易的话，就去玩高级吧，电脑可不是好对付的哦!\n");
            msg.append(" 按键帮助\n↓、↑、2、8键:\n菜单选择\n→、←、4、6键:\n玩牌选择\n1键：\n玩牌过程中看各家牌\n左软键：\n弹出菜单\n右软键：\n返回\n5键:\n确认选择\n");
            msg.append("操作示例：\n进入游戏开始界面以后，您可按上下键选择要玩大陆麻将还是台湾麻将，按五键确定后就进入下一级菜单，在这个菜单中，您可通过按上下键和确定键选择您所感兴趣的选项，如看帮助、进入游戏音效设置、速度设置和难度设置画面等；\n");
            msg.append("在游戏过程中，您可按一键看其他玩家牌的情况，为了知己知彼起见，建议您还是经常按的好，按左软键则可弹出菜单，若有吃碰杠牌的情况，您可按左右键选择吃、碰、杠或不选，然后按5键确认;\n");
            msg.append("一局玩完后，您可通过按上下键和确认键来选择看分，看牌，看番数或看台数\n");
            msg.append("客户服务\n ");
            msg.append("电话：\n000-00000000\n");
            msg.append("邮件：\nsupport@mail.example\n ");
            this.game.showTextForm(this.game, this, msg, "帮助");
        }
        else if (selection.equals("初始")) {
            // Returns to the title level; when hasContinue is set, entry 0 is the continue entry
            // from addContinue and is removed.
            MenuCanvas.inMainMenu = true;
            WindTile.menuEnabled = true;
            this.selectedIndex = 0;
            if (WindTile.hasContinue) {
                WindTile.hasContinue = false;
                this.items.removeElementAt(0);
            }
            this.repaint();
        }
        else if (selection.equals("继续")) {
            MenuCanvas.cursorImage = null;
            this.game.showTable();
        }
        // A separate check, matched only by the about entry.
        if (selection.equals("关于")) {
            final StringBuffer msg = new StringBuffer("");
            msg.append("中华麻将\n\n开发商：示例软件工作室\n     更多精彩请访问示例站点:wap.sample.example");
            this.game.showTextForm(this.game, this, msg, "关于");
        }
    }
    
    @Override
    protected void keyPressed(final int keyCode) {
        if (!WindTile.inputBlocked) {
            this.handleKey(keyCode);
        }
    }
    
    @Override
    protected void paint(final Graphics g) {
        System.gc();
        // The cursor is loaded lazily because starting or continuing a game clears it.
        if (MenuCanvas.cursorImage == null) {
            try {
                MenuCanvas.cursorImage = Image.createImage("/images/ms.png");
            }
            catch (Exception ex) {
                System.out.println("creat image ms error ");
            }
        }
        g.setColor(94, 169, 95);
        g.fillRect(0, 0, 176, 208);
        if (MenuCanvas.inMainMenu) {
            this.drawTitle(g);
        }
        else {
            this.drawMenu(g);
        }
    }
}
