package unnamed;

/**
 * Base of every Vehicle: its kind and the pushes it gives and takes.
 */
public class Steering extends Vec3 {

	/**
	 * Gravity in 16.16 world units, added to velocity.z each tick off the ground.
	 */
	public static final int ORIGIN_OFFSET = -(16 << 16);
	/**
	 * A row weight of this size pushes at a full speed.
	 */
	private static final long FULL_WEIGHT = 800L << 16;
	/**
	 * Shared scratch vectors: each computeDelta call overwrites the last result, so callers copy
	 * it before calling again.
	 */
	private static final Vec3 delta = new Vec3();
	private static final Vec3 between = new Vec3();

	/**
	 * 1 Spinner, 2 Lever, 4 and 8 Hunter, 512 Tower, 1024 Mine.
	 */
	public int kind;
	/**
	 * Rows of {near radius, near weight, far radius, far weight, kind mask}: how this vehicle
	 * pushes the kinds in the mask.
	 */
	public int[][] pushRules;
	public boolean moved;
	int speed;

	public int getState() {
		return kind;
	}

	/**
	 * The push that other gives this one: along the line between them, away for a negative weight
	 * and toward for a positive one. Sets moved when there is one.
	 */
	public final Vec3 computeDelta(Vehicle other) {
		delta.set(0, 0, 0);
		int[][] rows = other.pushRules;
		if (rows == null) {
			return delta;
		}
		between.setXY(other.x - x, other.y - y);
		int dist = between.lengthXY();
		// Two vehicles at the same spot give no push, which keeps dist out of the divisions.
		if (dist <= 0) {
			return delta;
		}
		for (int i = 0; i < rows.length; i++) {
			int[] row = rows[i];
			if ((row[4] & kind) == 0) {
				continue;
			}
			// The near weight applies inside row[0], the far weight inside row[2], and nothing
			// applies beyond.
			int weight = dist < row[0] ? row[1] : dist < row[2] ? row[3] : 0;
			if (weight != 0) {
				// Computed in long so weight * speed cannot overflow. A weight of 800 << 16 scales
				// the unit direction by speed.
				long scale = (long) weight * speed / FULL_WEIGHT;
				delta.offset((int) (between.x * scale / dist), (int) (between.y * scale / dist));
				moved = true;
			}
		}
		return delta;
	}
}
