/*
 * Static helpers shared by the game: image loading, menu music and feedback, persisted settings
 * and scores, random numbers and fixed-point angle lookups. Images are kept as a compact chunk
 * stream that readPngBytes and copyChunk turn back into PNG bytes for Image.createImage. Settings
 * live in one record of the "data" store: saveSettings writes the flags, progress and highScores,
 * and loadSettingsRecord then applySettings read them back, so highScores must be allocated first,
 * as resetHighScores does.
 */
package unnamed;

import app.MainMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameUtils {

	public static int progress = 0;
	public static int loadingProgress = 0;
	private static Random random = new Random();

	// Lookup table indexed by whole degrees (0..359)
	public static int[] angleTable;
	public static int[] sineTable = {
		0,
		1143,
		2287,
		3429,
		4571,
		5711,
		6850,
		7986,
		9120,
		10252,
		11380,
		12504,
		13625,
		14742,
		15854,
		16961,
		18064,
		19160,
		20251,
		21336,
		22414,
		23486,
		24550,
		25606,
		26655,
		27696,
		28729,
		29752,
		30767,
		31772,
		32768,
		33753,
		34728,
		35693,
		36647,
		37589,
		38521,
		39440,
		40347,
		41243,
		42125,
		42995,
		43852,
		44695,
		45525,
		46340,
		47142,
		47929,
		48702,
		49460,
		50203,
		50931,
		51643,
		52339,
		53019,
		53683,
		54331,
		54963,
		55577,
		56175,
		56755,
		57319,
		57864,
		58393,
		58903,
		59395,
		59870,
		60326,
		60763,
		61183,
		61583,
		61965,
		62328,
		62672,
		62997,
		63302,
		63589,
		63856,
		64103,
		64331,
		64540,
		64729,
		64898,
		65047,
		65176,
		65286,
		65376,
		65446,
		65496,
		65526,
		65535,
	};
	private static Player music;

	/**
	 * Loads a PNG image from the game resources.
	 */
	public static Image loadImage(int resourceId) {
		Image img;
		try {
			// The name is the id after a slash, so id 12 opens "/12"; any failure yields null.
			String imgName = new StringBuffer().append("/").append(resourceId).toString();
			DataInputStream dis = GameUtils.openResource(imgName);
			byte[] pngData = GameUtils.readPngBytes(dis, true);
			img = Image.createImage(pngData, 0, pngData.length);
		} catch (Exception e) {
			e.printStackTrace();
			img = null;
		}
		return img;
	}
	/**
	 * Rebuilds a complete PNG file from the compact chunk stream
	 * (signature, chunk headers and the end chunk are added back).
	 */
	public static final byte[] readPngBytes(DataInputStream stream, boolean closeStream)
	throws Exception {
		// Chunks come in a fixed order: one header, one palette and one transparency chunk, then
		// data chunks until one is shorter than 8192 bytes. The input is closed before the end
		// chunk is appended.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
		dos.writeInt(-1991225785);
		dos.writeInt(218765834);
		int i = 1229472850,
			j = 1347179589,
			k = 1951551059,
			l = 1229209940;
		GameUtils.copyChunk(stream, dos, i);// "IHDR"
		GameUtils.copyChunk(stream, dos, j);// "PLTE"
		GameUtils.copyChunk(stream, dos, k);// "tRNS"
		while (GameUtils.copyChunk(stream, dos, l) == 0) {} // "IDAT"
		if (closeStream) {
			stream.close();
		}
		dos.writeInt(0);
		dos.writeInt(1229278788);//"IEND" 
		dos.writeInt(-1371381630);
		return byteArrayOutputStream.toByteArray();
	}
	/**
	 * Copies one chunk; returns 0 when a further chunk of the same type follows.
	 */
	private static final short copyChunk(DataInputStream dis, DataOutputStream dos, int chunkType)
	throws Exception {
		// Each stored chunk is a 2-byte length, the payload and its 4-byte CRC; the output adds a
		// 4-byte length and the type. Length -1 marks an absent chunk and writes nothing. Example:
		// data stored as 8192, 8192 and 500 bytes gives three data chunks, the last returning -1.
		short bytesLen;
		if ((bytesLen = dis.readShort()) == -1) {
			return (short)-1;
		}
		byte[] pngChunkBuffer = new byte[bytesLen + 4];
		dis.readFully(pngChunkBuffer);
		dos.writeInt(bytesLen);
		dos.writeInt(chunkType);
		dos.write(pngChunkBuffer);
		if (bytesLen < 8192) {
			return -1;
		} 
		return 0;
	}
	/**
	 * Plays the menu music if enabled. 
	 * If music is already playing, it does nothing. If music is stopped, it starts playing.
	 */
	public static void playMusic() {
		if (GameUtils.musicEnabled == 0) {
			return;
		}
		
		// A running player is kept; a stopped one is closed so a fresh one is built.
		if (music != null) {
			if (music.getState() == Player.STARTED) {
				return;
			} 
			GameUtils.stopMusic();
		}
		InputStream stream;
		try {
			stream = new Object().getClass().getResourceAsStream("/menu.mid");
			music = Manager.createPlayer(stream, "audio/midi");
			music.realize();
			music.prefetch();
			stream.close();
			music.setLoopCount(-1);
			music.getControl("VolumeControl");
			music.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		GameScreen2.lastFrameTime = System.currentTimeMillis();
	}
	/**
	 * Stops playing the menu music if it's playing, does nothing if it's not
	 */
	public static void stopMusic() {
		try {
			if (music != null) {
				if (music.getState() == Player.STARTED) {
					music.stop();
				}
				music.close();
				music = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void vibrate() {
		if (vibrationEnabled == 1) {
			MainMidlet.vibrate(100);
		}
	}

	/**
	 * Flags hold 1 for on and 0 for off; soundEnabled is not part of the saved record.
	 */
	public static byte vibrationEnabled = 0;
	public static byte musicEnabled = 0;
	public static byte soundEnabled = 0;
	public static int[] highScores = null;
	public static void setMusicEnabled(boolean enabled) {
		GameUtils.musicEnabled = (byte)(enabled ? 1 : 0);
		GameUtils.saveSettings();
	}     
	public static void setSound(boolean enabled) {
		GameUtils.soundEnabled = (byte)(enabled ? 1 : 0);
		GameUtils.saveSettings();
	}
	/**
	 * A short click while sound effects are on.
	 */
	public static void playClick() {
		if (soundEnabled == 1) {
			try {
				Manager.playTone(84, 40, 60);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void setVibrationEnabled(boolean enabled) {
		GameUtils.vibrationEnabled = (byte)(enabled ? 1 : 0);
		GameUtils.saveSettings();
	}
	public static void resetHighScores(boolean shouldSave) {
		progress = 0;
		if (highScores == null) {
			// Allocated once with 16 slots, which fixes the record size saveSettings writes and
			// applySettings expects.
			highScores = new int[16];
		}
		for (int i = 0; i < highScores.length; i++) {
			highScores[i] = 3000000;
		}
		if (shouldSave) {
			saveSettings();
		}
	}
	/**
	 * Record layout: vibration, music, a zero byte, progress in one byte, then each score as a
	 * 4-byte int, so 16 scores give 68 bytes. The first save adds the record, which gets id 1 in
	 * an empty store; later saves overwrite id 1.
	 */
	public static void saveSettings() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("data", true);
			int recordCount = recordStore.getNumRecords();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.write(vibrationEnabled);
			dos.write(musicEnabled);
			dos.write(0);
			// Only the low 8 bits are kept; applySettings masks with 255, so 200 is stored as -56
			// and read back as 200.
			dos.write((byte)progress);
			for (int i = 0; i < highScores.length; ++i) {
				dos.writeInt(highScores[i]);
			}
			dos.close();
			byte[] values = baos.toByteArray();
			baos.close();
			if (recordCount < 1) {
				recordStore.addRecord(values, 0, values.length);
			} else {
				recordStore.setRecord(1, values, 0, values.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static byte[] loadSettingsRecord() {
		// If record 1 is missing, getRecord throws and these three zero bytes are returned;
		// applySettings then clears both flags and stops at the progress byte.
		byte[] values = new byte[3];
		try {
			RecordStore store = RecordStore.openRecordStore("data", true);
			store.getNumRecords();
			values = store.getRecord(1);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return values;
	}
	public static void applySettings(byte[] data) {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			vibrationEnabled = dis.readByte();
			musicEnabled = dis.readByte();
			dis.readByte();
			progress = dis.readByte() & 255;
			for (int i = 0; i < highScores.length; i++) {
				highScores[i] = dis.readInt();
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static int getHighScoreCount() {
		if (highScores != null) {
			return highScores.length;
		}
		return 0;
	}
	public static boolean isFirstRun() {
		boolean isFirstRun = false;
		// Stays 0 when the store cannot be opened, which also reports a first run.
		int numRecords = 0;
		try {
			RecordStore recordStore = RecordStore.openRecordStore("data", true);
			numRecords = recordStore.getNumRecords();
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		if (numRecords == 0) {
			isFirstRun = true;
		}
		return isFirstRun;
	}
	public static int compareByDistance(Vec3 vec1, Vec3 vec2) {
		// Manhattan distance of each point from (center, center), negative when vec1 is closer.
		// Example: center 10, vec1 (12,9) gives 3, vec2 (5,10) gives 5, result -2.
		int v = Level.center;
		return (Math.abs(vec1.x - v) + Math.abs(vec1.y - v)) - (Math.abs(vec2.x - v) + Math.abs(vec2.y - v));
	}
	public static final void copyPoint(int[] dst, int[] src) {
		dst[0] = src[0];
		dst[1] = src[1];
	}
	public static int nextRandom(int maxValue) {
		// The unsigned shift clears the sign bit, so the result lies in 0 to maxValue - 1;
		// maxValue 0 throws ArithmeticException.
		return (random.nextInt() >>> 1) % maxValue;
	}
	public static DataInputStream openResource(String name) {
		try {
			return new DataInputStream(new Object().getClass().getResourceAsStream(name));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static int sinOffset(int angle) {

		return sinFixed(angle - GameScreen2.viewAngle);
	}
	// angle is 16.16 fixed point in degrees
	public static int sinFixed(int angle) {
		// The shift floors to whole degrees and Java's % keeps the sign, so negatives are moved
		// up: -90 degrees gives 270, and 370 gives 10.
		int index = (angle >> 16) % 360;
		return angleTable[(index < 0) ? 360 + index : index];
	}
}
