/*
 * Walks the options menus and checks the music, sound and vibration settings in memory and in the
 * saved record. restart writes 7 into the music and vibration settings and then applies the stored
 * record, so only saved values survive. A check after restart therefore proves the value was kept,
 * not just set.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnEmulator.class)
public class OptionsTest {

	/** Puts other values in the settings, then reads the record back as startApp does. */
	private static void restart() {
		// 7 is a value no menu item sets, so seeing it afterwards would mean the record was not
		// applied.
		GameUtils.vibrationEnabled = GameUtils.musicEnabled = 7;
		// A record must exist for loadSettingsRecord to return the saved values.
		assertFalse(GameUtils.isFirstRun());
		GameUtils.applySettings(GameUtils.loadSettingsRecord());
	}

	@Test
	public void questionAndOptionsSetMusicSoundAndVibrationAndTheRecordKeepsMusicAndVibration() throws Exception {
		Game.toRootMenu(true);
		assertEquals(1, GameUtils.musicEnabled);
		assertEquals(Player.STARTED, Ui.music().getState());

		Ui.open(1, GameScreen2.optionsMenu);
		Ui.open(0, GameScreen2.musicMenu);
		Ui.open(1, GameScreen2.optionsMenu);
		// Music item 1 turns music off and the player is gone.
		assertEquals(0, GameUtils.musicEnabled);
		assertNull(Ui.music());
		restart();
		assertEquals(0, GameUtils.musicEnabled);

		Ui.open(0, GameScreen2.musicMenu);
		Ui.open(0, GameScreen2.optionsMenu);
		assertEquals(Player.STARTED, Ui.music().getState());
		Ui.open(1, GameScreen2.soundMenu);
		Ui.open(0, GameScreen2.optionsMenu);
		assertEquals(1, GameUtils.soundEnabled);
		Ui.open(2, GameScreen2.vibrationMenu);
		Ui.open(0, GameScreen2.optionsMenu);
		restart();
		// Both music and vibration come back as 1 from the record.
		assertArrayEquals(new byte[] {1, 1}, new byte[] {GameUtils.musicEnabled, GameUtils.vibrationEnabled});

		Ui.open(1, GameScreen2.soundMenu);
		Ui.open(1, GameScreen2.optionsMenu);
		assertEquals(0, GameUtils.soundEnabled);
		Ui.open(2, GameScreen2.vibrationMenu);
		Ui.open(1, GameScreen2.optionsMenu);
		restart();
		assertEquals(0, GameUtils.vibrationEnabled);
	}
}
