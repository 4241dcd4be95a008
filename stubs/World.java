import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN: the game's field (map) is not part of this code. This plain start screen takes its
 * place: it is the screen the menu and the battle return to, and the background behind the menu.
 * Left soft key opens the menu, fire starts a battle on the current map (Game.stage).
 */
public class World {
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
