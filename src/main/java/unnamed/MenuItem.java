/*
 * Menu entry with a label, an action code read by Menu.keyPressed and an optional target screen.
 * The empty init, hide, paint and tick methods are hooks called by Menu and ScrollMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem {
    public boolean disabled = false;
    int action;
    public Screen target;
    Screen screen;
    GameText label;

    public MenuItem(GameText label, int action) {
        this.label = label;
        this.action = action;
    }

    public MenuItem(GameText label) {
        this.label = label;
        this.action = -1;
    }

    /**
     * Registers this item as the target's layer, which ScrollMenu uses as the source of its title.
     */
    public MenuItem(GameText label, Screen target, int action) {
        this(label, action);
        this.target = target;
        if (target.parent == null) {
            target.parent = this.screen;
        }
        target.layer = this;
    }

    public void init() {
    }

    public void hide() {
    }

    public void paint(Graphics graphics, int width, int height) {
    }

    public void tick() {
    }
}
