/*
 * Holds a list of MenuItems with one current item and turns key codes into menu actions through
 * actionMap: 1 activates, 4 and 5 move the selection, 6 and 7 scroll a ScrollPanel item, and 27
 * returns to the parent screen. Activating an enabled item first runs the side effect for its
 * action code, such as music, sound, vibration or starting and resuming a level, and then switches
 * to the item's target screen. linkScreens walks the submenus to fill in parent links and return
 * targets. paint draws nothing here; subclasses such as ScrollMenu draw the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Menu
extends Screen {
    public MenuItem[] items = new MenuItem[0];
    /**
     * Each pair is {key code, action}: key 4 activates, 1 moves next, 0 moves previous and 6 goes
     * back. ALT_ACTIONS instead sends keys 0 and 1 to the scroll actions 6 and 7.
     */
    public static final int[][] DEFAULT_ACTIONS = new int[][]{{4, 1}, {1, 4}, {0, 5}, {6, 27}};
    public static final int[][] ALT_ACTIONS = new int[][]{{4, 1}, {0, 6}, {1, 7}, {6, 27}};
    MenuItem current;
    // maps key codes to menu actions
    private int[] actionMap = new int[8];

    public Menu() {
    }

    /**
     * Needs at least one item, because the first item becomes current. The actions pairs fill
     * actionMap; a later pair for the same key overwrites an earlier one.
     */
    public Menu(MenuItem[] menuItems, int[][] actions) {
        this.items = menuItems;
        for (int i = 0; i < this.items.length; ++i) {
            menuItems[i].screen = this;
        }
        this.current = this.items[0];
        for (int i = 0; i < actions.length; ++i) {
            this.actionMap[actions[i][0]] = actions[i][1];
        }
    }

    /**
     * Passes this as exclude when recursing, so a submenu does not walk back into the menu that
     * called it. Children whose key 6 means back get this menu as parent. Their items with no
     * target get this menu as target, so activating them returns here.
     */
    public final void linkScreens(Object exclude) {
        for (int i = 0; i < this.items.length; ++i) {
            Screen screen = this.items[i].target;
            if (screen instanceof Menu) {
                if (screen.equals(exclude)) continue;
                Menu menu = (Menu)screen;
                menu.linkScreens(this);
                if (menu.actionMap[6] == 27) {
                    menu.parent = this;
                }
                for (int j = 0; j < menu.items.length; ++j) {
                    if (menu.items[j].target != null) continue;
                    menu.items[j].target = this;
                }
            }
        }
    }

    public final boolean onExit(int reason) {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].hide();
        }
        return true;
    }

    public boolean onEnter() {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].init();
        }
        if (this.items.length > 0) {
            // Re-selects the remembered current item after the items are re-initialised.
            this.select(this.indexOfCurrent() % this.items.length);
        }
        return true;
    }

    public MenuItem next() {
        // Wraps from the last item to the first.
        return this.select((this.indexOfCurrent() + 1) % this.items.length);
    }

    public MenuItem previous() {
        int n = this.indexOfCurrent() - 1;
        // Wraps from the first item to the last.
        return this.select(n < 0 ? this.items.length - 1 : n);
    }

    public final int indexOfCurrent() {
        for (int i = 0; i < this.items.length; ++i) {
            // Compares by identity and returns -1 when current is not among the items.
            if (this.current != this.items[i]) continue;
            return i;
        }
        return -1;
    }

    private MenuItem select(int index) {
        this.current = this.items[index];
        return this.current;
    }

    public void paint(Graphics graphics, int width, int height) {
    }

    public void update() {
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].tick();
        }
        if (this.layer != null) {
            this.layer.tick();
        }
    }

    public final void keyPressed(int key) {
        int action = this.actionMap[key];
        switch (action) {
            case 1: {
                // A disabled item does nothing when activated: no side effect, no click and no
                // screen change.
                if (!this.current.disabled) {
                    switch (this.current.action) {
                        case 20:
                            GameUtils.setMusicEnabled(true);
                            GameUtils.playMusic();
                            break;
                        case 21:
                            GameUtils.stopMusic();
                            GameUtils.setMusicEnabled(false);
                            break;
                        case 22:
                            GameUtils.setSound(true);
                            GameUtils.playClick();
                            break;
                        case 23:
                            GameUtils.setSound(false);
                            break;
                        case 24:
                            GameUtils.setVibrationEnabled(true);
                            break;
                        case 25:
                            GameUtils.setVibrationEnabled(false);
                            break;
                        case 26:
                            GameScreen2.handle.close();
                            break;
                        case 28:
                            Level.start(-1);
                            GameScreen2.load(GameUtils.progress);
                            break;
                        case 35:
                            Level.start(-2);
                            break;
                        case 37:
                            Level.resume();
                            break;
                        case 38:
                            GameScreen2.restart();
                            Level.restarted = true;
                            Level.resume();
                            break;
                        case 39:
                            GameUtils.setMusicEnabled(true);
                            GameUtils.playMusic();
                            Level.resume();
                            break;
                        case 40:
                            GameUtils.setMusicEnabled(false);
                            GameUtils.stopMusic();
                            Level.resume();
                            break;
                        // Starts the level selected in the shared level menu, unless that entry is
                        // disabled.
                        case 41: {
                            int index = GameScreen2.levelMenu.indexOfCurrent();
                            if (!GameScreen2.levelMenu.current.disabled) {
                                Level.start(index);
                            }
                            break;
                        }
                        case 42:
                            Level.start(GameScreen.levelIndex + 1);
                            break;
                        case 43:
                            Level.start(GameScreen.levelIndex);
                            break;
                        default:
                            break;
                    }
                    GameUtils.playClick();
                    // The screen change happens after the side effect, so a level started above is
                    // set up before the switch.
                    if (this.current.target != null) {
                        Screen.currentScreen = this.current.target;
                    }
                    return;
                }
                break;
            }
            case 4: {
                this.next();
                return;
            }
            case 5: {
                this.previous();
                return;
            }
            case 6: {
                if (this.current instanceof ScrollPanel) {
                    ScrollPanel panel = (ScrollPanel)this.current;
                    // Offsets are zero or negative; this moves 40 pixels toward 0 and stops at 0.
                    panel.targetOffset = Math.min(0, panel.offset + 40);
                }
                break;
            }
            case 7: {
                if (this.current instanceof ScrollPanel) {
                    ScrollPanel panel = (ScrollPanel)this.current;
                    int lineStep = -(panel.list.font.lineHeight + 3);
                    // Moves 40 pixels the other way, but no further than three quarters of the
                    // list height. With lineHeight 12 and 20 lines the limit is -15 * 20 * 3 / 4 =
                    // -225.
                    panel.targetOffset = Math.max(lineStep * panel.list.lineCount * 3 / 4, panel.offset - 40);
                }
                return;
            }
            case 27: {
                GameUtils.playClick();
                if (this.parent != null) {
                    Screen.currentScreen = this.parent;
                }
                return;
            }
            default:
                break;
        }
    }
}
