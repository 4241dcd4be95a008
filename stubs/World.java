import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN: the game's field (map) is not part of this code. This plain start screen takes its
 * place: it is the screen the menu and the battle return to, and the background behind the menu.
 * Game handles its keys: left soft key opens the menu, left/right step through the maps, fire
 * starts a battle on the current map (Game.stage). The field's parts the code reaches (its
 * controller, HUD, wall line and event dialog) are plain stand-ins below.
 */
public class World {
    /** Hears the battle's SMS requests (the battle calls it the stage's listener). */
    public BattleEndListener listener;
    public Controller controller = new Controller();

    /** Called when a battle has ended and the field takes over again. */
    public void reload() {
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x102030);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.drawString("地图 " + Game.stage, 120, 100, Graphics.TOP | Graphics.HCENTER);
        g.drawString("左软键：菜单", 120, 150, Graphics.TOP | Graphics.HCENTER);
        g.drawString("5：战斗", 120, 180, Graphics.TOP | Graphics.HCENTER);
    }
}

/** STAND-IN: the field's screen controller; the menu modes it would show are not in this code. */
class Controller {
    public void show(int menuMode, World screen) {
    }
}

/** STAND-IN: the field's HUD; the battle result resets its offset. */
class Hud {
    public int offset;
}

/** STAND-IN: the field's wall line; its image is handed to the result text (-1: none). */
class WallLine {
    public int image = -1;
}

/** STAND-IN: the field's event dialog; a shop opened by an event returns to its step. */
class Dialog {
    public int step;
}
