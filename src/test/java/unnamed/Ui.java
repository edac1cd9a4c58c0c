package unnamed;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/** Menu steps and what the screen shows, for the menu tests (on top of Game). */
final class Ui {
	/** Moves the current menu to item i, fires it and waits for screen s. */
	static void open(int i, Screen s) {
		Menu m = (Menu) Screen.currentScreen;
		while (m.indexOfCurrent() != i) {
			// Steps toward i from either side; this loops forever if item i never becomes current.
			Game.press(m.indexOfCurrent() < i ? Game.DOWN : Game.UP);
		}
		Game.press(Game.FIRE);
		Game.waitForScreen(s);
	}

	/** The pixels of screen s painted alone on black, or of the canvas's last frame (s null). */
	static int[] pixels(Screen s) {
		int w = GameScreen2.screenWidth, h = GameScreen2.screenHeight;
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		// Painted under the canvas lock, so the game does not change state partway through a
		// frame.
		synchronized (Game.canvas) {
			if (s == null) {
				Game.canvas.paint(g);
			} else {
				s.paint(g, w, h);
			}
		}
		int[] px = new int[w * h];
		img.getRGB(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			// Alpha is dropped, so callers compare RGB only.
			px[i] &= 0xFFFFFF;
		}
		return px;
	}

	/** Whether the last frame shows text t drawn at x, y with the given alignment. */
	static boolean shows(GameText t, int x, int y, int align) {
		int w = GameScreen2.screenWidth, h = GameScreen2.screenHeight;
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		// Pixels left at 0x123456 count as not drawn by the text, so only the text's own pixels
		// are compared with the frame.
		g.setColor(0x123456);
		g.fillRect(0, 0, w, h);
		t.draw(g, x, y, align);
		int[] want = new int[w * h];
		img.getRGB(want, 0, w, 0, 0, w, h);
		int[] got = pixels(null);
		for (int i = 0; i < want.length; i++) {
			if ((want[i] & 0xFFFFFF) != 0x123456 && (want[i] & 0xFFFFFF) != got[i]) {
				return false;
			}
		}
		return true;
	}

	/** The music player (GameUtils keeps it private; nothing else shows whether one exists). */
	static Player music() throws Exception {
		// Read by reflection, since the field is private.
		Field f = GameUtils.class.getDeclaredField("music");
		f.setAccessible(true);
		return (Player) f.get(null);
	}
}
