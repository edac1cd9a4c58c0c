/*
 * A menu item that only draws its label at the given position, while init, hide and tick do
 * nothing. The constructor taking a screen but no mode passes mode -1 to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Overlay
extends MenuItem
{

    public Overlay (GameText txt, int mode)
    {
        super(txt, mode);
    }

    public Overlay (GameText txt)
    {
        super(txt);
    }

    public Overlay (GameText txt, Screen screen, int mode)
    {
        super(txt, screen, mode);
    }

    public Overlay (GameText txt, Screen screen)
    {
        super(txt, screen, -1);
    }

    public final void init () {}

    public final void hide () {}

    public final void tick () {}

    public final void paint (Graphics g, int x, int y)
    {
        label.draw(g, x, y, 0);
    }

}
